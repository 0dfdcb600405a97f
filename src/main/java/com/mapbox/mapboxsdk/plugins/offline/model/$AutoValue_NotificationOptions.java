/*
 * Holds a notification setting as an immutable value: an icon resource id and three required
 * strings. A Builder collects the four values before the object is made. The constructor and each
 * string setter on the builder reject null at once. build() checks that every property was set,
 * then creates AutoValue_NotificationOptions, the concrete subclass that adds parceling. equals
 * and hashCode use all four values, so instances built from the same inputs can stand in for each
 * other as map or set keys.
 */
package com.mapbox.mapboxsdk.plugins.offline.model;

abstract class $AutoValue_NotificationOptions extends NotificationOptions {

  private final int smallIconRes;
  private final String returnActivity;
  private final String contentTitle;
  private final String contentText;

  $AutoValue_NotificationOptions(
      int smallIconRes,
      String returnActivity,
      String contentTitle,
      String contentText) {
    this.smallIconRes = smallIconRes;
    if (returnActivity == null) {
      throw new NullPointerException("Null returnActivity");
    }
    this.returnActivity = returnActivity;
    if (contentTitle == null) {
      throw new NullPointerException("Null contentTitle");
    }
    this.contentTitle = contentTitle;
    if (contentText == null) {
      throw new NullPointerException("Null contentText");
    }
    this.contentText = contentText;
  }

  @Override
  public int smallIconRes() {
    return smallIconRes;
  }

  @Override
  String returnActivity() {
    return returnActivity;
  }

  @Override
  public String contentTitle() {
    return contentTitle;
  }

  @Override
  public String contentText() {
    return contentText;
  }

  @Override
  public String toString() {
    return "NotificationOptions{"
        + "smallIconRes=" + smallIconRes + ", "
        + "returnActivity=" + returnActivity + ", "
        + "contentTitle=" + contentTitle + ", "
        + "contentText=" + contentText
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Compares through the accessors of any NotificationOptions rather than only this class, so
    // another subclass holding the same four values counts as equal.
    if (o instanceof NotificationOptions) {
      NotificationOptions that = (NotificationOptions) o;
      return (this.smallIconRes == that.smallIconRes())
          && (this.returnActivity.equals(that.returnActivity()))
          && (this.contentTitle.equals(that.contentTitle()))
          && (this.contentText.equals(that.contentText()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each step multiplies by the prime 1000003 and then XORs in the next field, so field order
    // changes the result. For example, with smallIconRes 5 the first two steps give 1000003 ^ 5 =
    // 1000006, and int overflow in later steps wraps silently.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= smallIconRes;
    h$ *= 1000003;
    h$ ^= returnActivity.hashCode();
    h$ *= 1000003;
    h$ ^= contentTitle.hashCode();
    h$ *= 1000003;
    h$ ^= contentText.hashCode();
    return h$;
  }

  /**
   * Setters store one property each and return the builder for chaining; nothing is checked for
   * completeness until build().
   */
  static final class Builder extends NotificationOptions.Builder {
    /**
     * Boxed Integer so build() can tell an icon that was never set (null) from an explicit 0.
     */
    private Integer smallIconRes;
    private String returnActivity;
    private String contentTitle;
    private String contentText;
    Builder() {
    }
    @Override
    public NotificationOptions.Builder smallIconRes(int smallIconRes) {
      this.smallIconRes = smallIconRes;
      return this;
    }
    @Override
    public NotificationOptions.Builder returnActivity(String returnActivity) {
      if (returnActivity == null) {
        throw new NullPointerException("Null returnActivity");
      }
      this.returnActivity = returnActivity;
      return this;
    }
    @Override
    public NotificationOptions.Builder contentTitle(String contentTitle) {
      if (contentTitle == null) {
        throw new NullPointerException("Null contentTitle");
      }
      this.contentTitle = contentTitle;
      return this;
    }
    @Override
    public NotificationOptions.Builder contentText(String contentText) {
      if (contentText == null) {
        throw new NullPointerException("Null contentText");
      }
      this.contentText = contentText;
      return this;
    }
    @Override
    public NotificationOptions build() {
      // Appends the name of every unset property so one exception reports all of them. For
      // example, if only the first two were set, the message ends " contentTitle contentText".
      String missing = "";
      if (this.smallIconRes == null) {
        missing += " smallIconRes";
      }
      if (this.returnActivity == null) {
        missing += " returnActivity";
      }
      if (this.contentTitle == null) {
        missing += " contentTitle";
      }
      if (this.contentText == null) {
        missing += " contentText";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_NotificationOptions(
          this.smallIconRes,
          this.returnActivity,
          this.contentTitle,
          this.contentText);
    }
  }

}
