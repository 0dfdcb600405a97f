/*
 * Adds Android Parcel support to OfflineDownloadOptions. writeToParcel flattens all six properties
 * in a fixed order, and CREATOR reads them back in the same order to rebuild an equal instance.
 */
package com.mapbox.mapboxsdk.plugins.offline.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.mapbox.mapboxsdk.offline.OfflineTilePyramidRegionDefinition;

final class AutoValue_OfflineDownloadOptions extends $AutoValue_OfflineDownloadOptions {

  AutoValue_OfflineDownloadOptions(
    OfflineTilePyramidRegionDefinition definition,
    NotificationOptions notificationOptions,
    String regionName,
    byte[] metadata,
    int progress,
    Long uuid) {
    super(definition, notificationOptions, regionName, metadata, progress, uuid);
  }

  public static final Parcelable.Creator<AutoValue_OfflineDownloadOptions> CREATOR
    = new Parcelable.Creator<AutoValue_OfflineDownloadOptions>() {
    @Override
    public AutoValue_OfflineDownloadOptions createFromParcel(Parcel in) {
      // Both nested objects are read with this package's class loader so their Parcelable classes
      // can be resolved.
      return new AutoValue_OfflineDownloadOptions(
        in.readParcelable(OfflineDownloadOptions.class.getClassLoader()),
        in.readParcelable(OfflineDownloadOptions.class.getClassLoader()),
        in.readInt() == 0 ? in.readString() : null,
        in.createByteArray(),
        in.readInt(),
        in.readLong()
      );
    }

    @Override
    public AutoValue_OfflineDownloadOptions[] newArray(int size) {
      return new AutoValue_OfflineDownloadOptions[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeParcelable(definition(), flags);
    dest.writeParcelable(notificationOptions(), flags);
    // A flag int comes before the optional name: 1 means null and nothing follows, 0 means a
    // string follows. createFromParcel reads the string only when it sees 0.
    if (regionName() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      dest.writeString(regionName());
    }
    // createByteArray on the reading side restores the contents into a new array, which equals
    // still matches because it compares contents.
    dest.writeByteArray(metadata());
    dest.writeInt(progress());
    // Unboxes uuid to a primitive long; the constructor has already rejected a null uuid.
    dest.writeLong(uuid());
  }
}
