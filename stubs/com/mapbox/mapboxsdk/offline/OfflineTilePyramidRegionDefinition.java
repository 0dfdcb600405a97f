// Stand-in for com.mapbox.mapboxsdk.offline.OfflineTilePyramidRegionDefinition of the legacy Mapbox
// Maps SDK v9 (not served): a Parcelable value of style, bounds, zoom range and pixel ratio,
// compared by value.
package com.mapbox.mapboxsdk.offline;

import android.os.Parcel;
import android.os.Parcelable;

import com.mapbox.mapboxsdk.geometry.LatLngBounds;

import java.util.Objects;

/**
 * Implements only Parcelable; the SDK's class also implements its OfflineRegionDefinition
 * interface.
 */
public class OfflineTilePyramidRegionDefinition implements Parcelable {

  public final String styleURL;
  public final LatLngBounds bounds;
  public final double minZoom;
  public final double maxZoom;
  public final float pixelRatio;

  public OfflineTilePyramidRegionDefinition(String styleURL, LatLngBounds bounds, double minZoom, double maxZoom,
                                            float pixelRatio) {
    this.styleURL = styleURL;
    this.bounds = bounds;
    this.minZoom = minZoom;
    this.maxZoom = maxZoom;
    this.pixelRatio = pixelRatio;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof OfflineTilePyramidRegionDefinition)) {
      return false;
    }
    OfflineTilePyramidRegionDefinition that = (OfflineTilePyramidRegionDefinition) o;
    return Objects.equals(styleURL, that.styleURL) && Objects.equals(bounds, that.bounds)
        && minZoom == that.minZoom && maxZoom == that.maxZoom && pixelRatio == that.pixelRatio;
  }

  @Override
  public int hashCode() {
    return Objects.hash(styleURL, bounds, minZoom, maxZoom, pixelRatio);
  }

  public static final Parcelable.Creator<OfflineTilePyramidRegionDefinition> CREATOR =
      new Parcelable.Creator<OfflineTilePyramidRegionDefinition>() {
        @Override
        public OfflineTilePyramidRegionDefinition createFromParcel(Parcel in) {
          return new OfflineTilePyramidRegionDefinition(in.readString(),
              in.readParcelable(LatLngBounds.class.getClassLoader()), in.readDouble(), in.readDouble(),
              in.readFloat());
        }

        @Override
        public OfflineTilePyramidRegionDefinition[] newArray(int size) {
          return new OfflineTilePyramidRegionDefinition[size];
        }
      };

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeString(styleURL);
    out.writeParcelable(bounds, flags);
    out.writeDouble(minZoom);
    out.writeDouble(maxZoom);
    out.writeFloat(pixelRatio);
  }
}
