/*
 * Represents an offline region download request as an immutable value: the tile pyramid
 * definition, notification settings, an optional region name, a metadata byte array, a progress
 * value and a numeric id. Instances come from the Builder, whose build() checks the required
 * properties and creates AutoValue_OfflineDownloadOptions. toBuilder() seeds a new Builder from an
 * existing instance, so a single property such as progress can be changed and a fresh instance
 * built. regionName is the only property allowed to be null; the constructor rejects null for the
 * others. Equality and hashing treat metadata by its contents, not by array identity.
 */
package com.mapbox.mapboxsdk.plugins.offline.model;

import com.mapbox.mapboxsdk.offline.OfflineTilePyramidRegionDefinition;

import java.util.Arrays;

abstract class $AutoValue_OfflineDownloadOptions extends OfflineDownloadOptions {

  private final OfflineTilePyramidRegionDefinition definition;
  private final NotificationOptions notificationOptions;
  private final String regionName;
  private final byte[] metadata;
  private final int progress;
  private final Long uuid;

  $AutoValue_OfflineDownloadOptions(
      OfflineTilePyramidRegionDefinition definition,
      NotificationOptions notificationOptions,
      String regionName,
      byte[] metadata,
      int progress,
      Long uuid) {
    if (definition == null) {
      throw new NullPointerException("Null definition");
    }
    this.definition = definition;
    if (notificationOptions == null) {
      throw new NullPointerException("Null notificationOptions");
    }
    this.notificationOptions = notificationOptions;
    this.regionName = regionName;
    if (metadata == null) {
      throw new NullPointerException("Null metadata");
    }
    this.metadata = metadata;
    this.progress = progress;
    if (uuid == null) {
      throw new NullPointerException("Null uuid");
    }
    this.uuid = uuid;
  }

  @Override
  public OfflineTilePyramidRegionDefinition definition() {
    return definition;
  }

  @Override
  public NotificationOptions notificationOptions() {
    return notificationOptions;
  }

  @Override
  public String regionName() {
    return regionName;
  }

  @Override
  public byte[] metadata() {
    return metadata;
  }

  @Override
  public int progress() {
    return progress;
  }

  @Override
  public Long uuid() {
    return uuid;
  }

  @Override
  public String toString() {
    return "OfflineDownloadOptions{"
        + "definition=" + definition + ", "
        + "notificationOptions=" + notificationOptions + ", "
        + "regionName=" + regionName + ", "
        + "metadata=" + Arrays.toString(metadata) + ", "
        + "progress=" + progress + ", "
        + "uuid=" + uuid
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof OfflineDownloadOptions) {
      OfflineDownloadOptions that = (OfflineDownloadOptions) o;
      // regionName is compared null-safely. metadata is compared by contents with Arrays.equals,
      // reading the field directly when the other object is this type and calling metadata()
      // otherwise.
      return (this.definition.equals(that.definition()))
          && (this.notificationOptions.equals(that.notificationOptions()))
          && ((this.regionName == null) ? (that.regionName() == null) : this.regionName.equals(that.regionName()))
          && (Arrays.equals(this.metadata, (that instanceof $AutoValue_OfflineDownloadOptions) ? (($AutoValue_OfflineDownloadOptions) that).metadata : that.metadata()))
          && (this.progress == that.progress())
          && (this.uuid.equals(that.uuid()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= definition.hashCode();
    h$ *= 1000003;
    h$ ^= notificationOptions.hashCode();
    h$ *= 1000003;
    // A null regionName contributes 0, which keeps hashing consistent with equals treating two
    // null names as equal.
    h$ ^= (regionName == null) ? 0 : regionName.hashCode();
    h$ *= 1000003;
    // Arrays.hashCode hashes by contents, so arrays that Arrays.equals finds equal give the same
    // code, as equals requires.
    h$ ^= Arrays.hashCode(metadata);
    h$ *= 1000003;
    h$ ^= progress;
    h$ *= 1000003;
    h$ ^= uuid.hashCode();
    return h$;
  }

  /**
   * Returns a new Builder holding this instance's values; building it with no changes yields an
   * object equal to this one.
   */
  @Override
  public OfflineDownloadOptions.Builder toBuilder() {
    return new $AutoValue_OfflineDownloadOptions.Builder(this);
  }

  static final class Builder extends OfflineDownloadOptions.Builder {
    private OfflineTilePyramidRegionDefinition definition;
    private NotificationOptions notificationOptions;
    private String regionName;
    private byte[] metadata;
    /**
     * Boxed so build() can detect a progress that was never set; a Builder made by toBuilder()
     * always has it set.
     */
    private Integer progress;
    private Long uuid;
    Builder() {
    }
    /**
     * Copies every property from source; progress is auto-boxed from int, and regionName may be
     * copied as null.
     */
    private Builder(OfflineDownloadOptions source) {
      this.definition = source.definition();
      this.notificationOptions = source.notificationOptions();
      this.regionName = source.regionName();
      this.metadata = source.metadata();
      this.progress = source.progress();
      this.uuid = source.uuid();
    }
    @Override
    public OfflineDownloadOptions.Builder definition(OfflineTilePyramidRegionDefinition definition) {
      if (definition == null) {
        throw new NullPointerException("Null definition");
      }
      this.definition = definition;
      return this;
    }
    @Override
    public OfflineDownloadOptions.Builder notificationOptions(NotificationOptions notificationOptions) {
      if (notificationOptions == null) {
        throw new NullPointerException("Null notificationOptions");
      }
      this.notificationOptions = notificationOptions;
      return this;
    }
    /**
     * No null check, because regionName is optional and build() does not require it.
     */
    @Override
    public OfflineDownloadOptions.Builder regionName(String regionName) {
      this.regionName = regionName;
      return this;
    }
    @Override
    public OfflineDownloadOptions.Builder metadata(byte[] metadata) {
      if (metadata == null) {
        throw new NullPointerException("Null metadata");
      }
      this.metadata = metadata;
      return this;
    }
    @Override
    public OfflineDownloadOptions.Builder progress(int progress) {
      this.progress = progress;
      return this;
    }
    @Override
    public OfflineDownloadOptions.Builder uuid(Long uuid) {
      if (uuid == null) {
        throw new NullPointerException("Null uuid");
      }
      this.uuid = uuid;
      return this;
    }
    @Override
    public OfflineDownloadOptions build() {
      // Lists every unset required property in one message; regionName is left out because null is
      // allowed for it.
      String missing = "";
      if (this.definition == null) {
        missing += " definition";
      }
      if (this.notificationOptions == null) {
        missing += " notificationOptions";
      }
      if (this.metadata == null) {
        missing += " metadata";
      }
      if (this.progress == null) {
        missing += " progress";
      }
      if (this.uuid == null) {
        missing += " uuid";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_OfflineDownloadOptions(
          this.definition,
          this.notificationOptions,
          this.regionName,
          this.metadata,
          this.progress,
          this.uuid);
    }
  }

}
