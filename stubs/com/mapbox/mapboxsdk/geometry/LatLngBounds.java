// Stand-in for com.mapbox.mapboxsdk.geometry.LatLngBounds of the legacy Mapbox Maps SDK v9 (not
// served): a Parcelable value of four edges, compared by value.
package com.mapbox.mapboxsdk.geometry;

import android.os.Parcel;
import android.os.Parcelable;

public class LatLngBounds implements Parcelable {

  public final double latitudeNorth;
  public final double longitudeEast;
  public final double latitudeSouth;
  public final double longitudeWest;

  LatLngBounds(double latitudeNorth, double longitudeEast, double latitudeSouth, double longitudeWest) {
    this.latitudeNorth = latitudeNorth;
    this.longitudeEast = longitudeEast;
    this.latitudeSouth = latitudeSouth;
    this.longitudeWest = longitudeWest;
  }

  /**
   * Any four doubles are kept. The SDK's from() throws IllegalArgumentException for a latitude
   * outside -90 to 90 or a north edge below the south one.
   */
  public static LatLngBounds from(double latNorth, double lonEast, double latSouth, double lonWest) {
    return new LatLngBounds(latNorth, lonEast, latSouth, lonWest);
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof LatLngBounds)) {
      return false;
    }
    LatLngBounds that = (LatLngBounds) o;
    return latitudeNorth == that.latitudeNorth && longitudeEast == that.longitudeEast
        && latitudeSouth == that.latitudeSouth && longitudeWest == that.longitudeWest;
  }

  @Override
  public int hashCode() {
    return java.util.Arrays.hashCode(new double[] {latitudeNorth, longitudeEast, latitudeSouth, longitudeWest});
  }

  public static final Parcelable.Creator<LatLngBounds> CREATOR = new Parcelable.Creator<LatLngBounds>() {
    @Override
    public LatLngBounds createFromParcel(Parcel in) {
      return new LatLngBounds(in.readDouble(), in.readDouble(), in.readDouble(), in.readDouble());
    }

    @Override
    public LatLngBounds[] newArray(int size) {
      return new LatLngBounds[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeDouble(latitudeNorth);
    out.writeDouble(longitudeEast);
    out.writeDouble(latitudeSouth);
    out.writeDouble(longitudeWest);
  }
}
