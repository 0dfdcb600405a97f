/*
 * Holds an optional starting map area and an optional starting camera position as an immutable
 * value. A Builder creates it, and toBuilder() copies it so values can be changed. Neither
 * property is checked for null anywhere, so either or both may be absent. equals and hashCode
 * treat null as a value that matches only another null. build() always succeeds and creates the
 * parcelable subclass AutoValue_RegionSelectionOptions.
 */
package com.mapbox.mapboxsdk.plugins.offline.model;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;

abstract class $AutoValue_RegionSelectionOptions extends RegionSelectionOptions {

  private final LatLngBounds startingBounds;
  private final CameraPosition statingCameraPosition;

  $AutoValue_RegionSelectionOptions(
      LatLngBounds startingBounds,
      CameraPosition statingCameraPosition) {
    this.startingBounds = startingBounds;
    this.statingCameraPosition = statingCameraPosition;
  }

  @Override
  public LatLngBounds startingBounds() {
    return startingBounds;
  }

  @Override
  public CameraPosition statingCameraPosition() {
    return statingCameraPosition;
  }

  @Override
  public String toString() {
    return "RegionSelectionOptions{"
        + "startingBounds=" + startingBounds + ", "
        + "statingCameraPosition=" + statingCameraPosition
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof RegionSelectionOptions) {
      RegionSelectionOptions that = (RegionSelectionOptions) o;
      // Each property is compared null-safely: two nulls match, while a null and a non-null do
      // not.
      return ((this.startingBounds == null) ? (that.startingBounds() == null) : this.startingBounds.equals(that.startingBounds()))
          && ((this.statingCameraPosition == null) ? (that.statingCameraPosition() == null) : this.statingCameraPosition.equals(that.statingCameraPosition()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    // Null properties hash as 0, matching the null handling in equals.
    h$ ^= (startingBounds == null) ? 0 : startingBounds.hashCode();
    h$ *= 1000003;
    h$ ^= (statingCameraPosition == null) ? 0 : statingCameraPosition.hashCode();
    return h$;
  }

  @Override
  public RegionSelectionOptions.Builder toBuilder() {
    // Seeds a Builder with both current values, so a caller can replace one and keep the other.
    return new $AutoValue_RegionSelectionOptions.Builder(this);
  }

  static final class Builder extends RegionSelectionOptions.Builder {
    private LatLngBounds startingBounds;
    private CameraPosition statingCameraPosition;
    Builder() {
    }
    private Builder(RegionSelectionOptions source) {
      this.startingBounds = source.startingBounds();
      this.statingCameraPosition = source.statingCameraPosition();
    }
    @Override
    public RegionSelectionOptions.Builder startingBounds(LatLngBounds startingBounds) {
      this.startingBounds = startingBounds;
      return this;
    }
    @Override
    public RegionSelectionOptions.Builder statingCameraPosition(CameraPosition statingCameraPosition) {
      this.statingCameraPosition = statingCameraPosition;
      return this;
    }
    @Override
    public RegionSelectionOptions build() {
      // No required-property check: any mix of set and unset values, including none at all, builds
      // an instance.
      return new AutoValue_RegionSelectionOptions(
          this.startingBounds,
          this.statingCameraPosition);
    }
  }

}
