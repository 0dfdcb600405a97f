// Stand-in for com.mapbox.mapboxsdk.camera.CameraPosition of the legacy Mapbox Maps SDK v9 (not
// served): a Parcelable value of target, zoom, tilt and bearing, compared by value.
package com.mapbox.mapboxsdk.camera;

import android.os.Parcel;
import android.os.Parcelable;

public class CameraPosition implements Parcelable {

  /**
   * The target is held as two plain doubles; the SDK's CameraPosition keeps a LatLng target field
   * and takes a LatLng in its constructor.
   */
  public final double latitude;
  public final double longitude;
  public final double zoom;
  public final double tilt;
  public final double bearing;

  public CameraPosition(double latitude, double longitude, double zoom, double tilt, double bearing) {
    this.latitude = latitude;
    this.longitude = longitude;
    this.zoom = zoom;
    this.tilt = tilt;
    this.bearing = bearing;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof CameraPosition)) {
      return false;
    }
    CameraPosition that = (CameraPosition) o;
    return latitude == that.latitude && longitude == that.longitude && zoom == that.zoom
        && tilt == that.tilt && bearing == that.bearing;
  }

  @Override
  public int hashCode() {
    return java.util.Arrays.hashCode(new double[] {latitude, longitude, zoom, tilt, bearing});
  }

  public static final Parcelable.Creator<CameraPosition> CREATOR = new Parcelable.Creator<CameraPosition>() {
    @Override
    public CameraPosition createFromParcel(Parcel in) {
      return new CameraPosition(in.readDouble(), in.readDouble(), in.readDouble(), in.readDouble(), in.readDouble());
    }

    @Override
    public CameraPosition[] newArray(int size) {
      return new CameraPosition[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeDouble(latitude);
    out.writeDouble(longitude);
    out.writeDouble(zoom);
    out.writeDouble(tilt);
    out.writeDouble(bearing);
  }
}
