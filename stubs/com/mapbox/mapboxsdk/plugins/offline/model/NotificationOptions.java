// Stand-in for com.mapbox.mapboxsdk.plugins.offline.model.NotificationOptions of the legacy Mapbox
// offline plug-in (mapbox-android-plugin-offline-v9, not served): the abstract value type and
// Builder that the AutoValue classes in src/main/java extend.
package com.mapbox.mapboxsdk.plugins.offline.model;

import android.os.Parcelable;

public abstract class NotificationOptions implements Parcelable {

  public abstract int smallIconRes();

  abstract String returnActivity();

  public abstract String contentTitle();

  public abstract String contentText();

  public abstract static class Builder {

    public abstract Builder smallIconRes(int smallIconRes);

    public abstract Builder returnActivity(String returnActivity);

    public abstract Builder contentTitle(String contentTitle);

    public abstract Builder contentText(String contentText);

    public abstract NotificationOptions build();
  }
}
