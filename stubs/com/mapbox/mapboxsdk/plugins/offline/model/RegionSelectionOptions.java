// Stand-in for com.mapbox.mapboxsdk.plugins.offline.model.RegionSelectionOptions of the legacy
// Mapbox offline plug-in (mapbox-android-plugin-offline-v9, not served): the abstract value type and
// Builder that the AutoValue classes in src/main/java extend.
package com.mapbox.mapboxsdk.plugins.offline.model;

import android.os.Parcelable;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;

public abstract class RegionSelectionOptions implements Parcelable {

  public abstract LatLngBounds startingBounds();

  public abstract CameraPosition statingCameraPosition();

  public abstract Builder toBuilder();

  public abstract static class Builder {

    public abstract Builder startingBounds(LatLngBounds startingBounds);

    public abstract Builder statingCameraPosition(CameraPosition statingCameraPosition);

    public abstract RegionSelectionOptions build();
  }
}
