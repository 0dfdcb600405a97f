// Stand-in for com.mapbox.mapboxsdk.plugins.offline.model.OfflineDownloadOptions of the legacy
// Mapbox offline plug-in (mapbox-android-plugin-offline-v9, not served): the abstract value type and
// Builder that the AutoValue classes in src/main/java extend.
package com.mapbox.mapboxsdk.plugins.offline.model;

import android.os.Parcelable;

import com.mapbox.mapboxsdk.offline.OfflineTilePyramidRegionDefinition;

public abstract class OfflineDownloadOptions implements Parcelable {

  public abstract OfflineTilePyramidRegionDefinition definition();

  public abstract NotificationOptions notificationOptions();

  public abstract String regionName();

  public abstract byte[] metadata();

  public abstract int progress();

  public abstract Long uuid();

  public abstract Builder toBuilder();

  public abstract static class Builder {

    public abstract Builder definition(OfflineTilePyramidRegionDefinition definition);

    public abstract Builder notificationOptions(NotificationOptions notificationOptions);

    public abstract Builder regionName(String regionName);

    public abstract Builder metadata(byte[] metadata);

    public abstract Builder progress(int progress);

    public abstract Builder uuid(Long uuid);

    public abstract OfflineDownloadOptions build();
  }
}
