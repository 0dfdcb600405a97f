/*
 * Adds Android Parcel support to RegionSelectionOptions: it writes the starting bounds and then
 * the camera position, and CREATOR reads them back in that order.
 */
package com.mapbox.mapboxsdk.plugins.offline.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;

final class AutoValue_RegionSelectionOptions extends $AutoValue_RegionSelectionOptions {

  AutoValue_RegionSelectionOptions(
    LatLngBounds startingBounds,
    CameraPosition statingCameraPosition) {
    super(startingBounds, statingCameraPosition);
  }

  public static final Parcelable.Creator<AutoValue_RegionSelectionOptions> CREATOR
    = new Parcelable.Creator<AutoValue_RegionSelectionOptions>() {
    @Override
    public AutoValue_RegionSelectionOptions createFromParcel(Parcel in) {
      // Uses this package's class loader to resolve the LatLngBounds and CameraPosition classes;
      // the order must match writeToParcel.
      return new AutoValue_RegionSelectionOptions(
        in.readParcelable(RegionSelectionOptions.class.getClassLoader()),
        in.readParcelable(RegionSelectionOptions.class.getClassLoader())
      );
    }

    @Override
    public AutoValue_RegionSelectionOptions[] newArray(int size) {
      return new AutoValue_RegionSelectionOptions[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // writeParcelable also records a null value, so an unset bounds or camera position comes back
    // as null from readParcelable.
    dest.writeParcelable(startingBounds(), flags);
    dest.writeParcelable(statingCameraPosition(), flags);
  }
}
