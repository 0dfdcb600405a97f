/*
 * Adds Android Parcel support to NotificationOptions, so instances can be written to a Parcel and
 * rebuilt from one through CREATOR.
 */
package com.mapbox.mapboxsdk.plugins.offline.model;

import android.os.Parcel;
import android.os.Parcelable;

final class AutoValue_NotificationOptions extends $AutoValue_NotificationOptions {

  AutoValue_NotificationOptions(
    int smallIconRes,
    String returnActivity,
    String contentTitle,
    String contentText) {
    super(smallIconRes, returnActivity, contentTitle, contentText);
  }

  public static final Parcelable.Creator<AutoValue_NotificationOptions> CREATOR
    = new Parcelable.Creator<AutoValue_NotificationOptions>() {
    @Override
    public AutoValue_NotificationOptions createFromParcel(Parcel in) {
      // Reads in the same order writeToParcel writes: the int icon id, then returnActivity,
      // contentTitle and contentText. A null string read back here would make the superclass
      // constructor throw.
      return new AutoValue_NotificationOptions(
        in.readInt(),
        in.readString(),
        in.readString(),
        in.readString()
      );
    }

    @Override
    public AutoValue_NotificationOptions[] newArray(int size) {
      return new AutoValue_NotificationOptions[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // This order must stay in step with createFromParcel, because a Parcel stores values by
    // position, not by name.
    dest.writeInt(smallIconRes());
    dest.writeString(returnActivity());
    dest.writeString(contentTitle());
    dest.writeString(contentText());
  }
}
