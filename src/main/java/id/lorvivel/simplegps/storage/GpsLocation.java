/*
 * Holds one saved place: its world, coordinates and view angles, its owner, a description, two
 * timestamps, an optional tag and three style keywords. The constructor substitutes a default for
 * most null inputs, so key is the only argument that throws, while ownerUuid and tag may stay
 * null. Each with* method builds a new instance through that same constructor, changing one field
 * and setting lastUpdated to the current time while keeping createdAt. LocationStore writes these
 * fields to one YAML file per key and reads them back into this type.
 */
package id.lorvivel.simplegps.storage;

import id.lorvivel.simplegps.util.TextUtil;

import java.time.Instant;
import java.util.Objects;
import java.util.UUID;

/**
 * Represents a saved location entry.
 * Immutable data holder with utility helpers.
 */
public final class GpsLocation {

    /**
     * Every with* copy carries this key unchanged, so an updated copy replaces the same cache
     * entry and overwrites the same file.
     */
    private final String key;         // normalized unique key (file name without .yml)
    private final String displayName; // human-readable name
    private final String world;       // world name
    private final double x, y, z;     // position
    private final float yaw, pitch;   // view direction
    private final String ownerName;   // creator's name
    private final UUID ownerUuid;     // creator's UUID
    private final String description; // optional description
    private final Instant createdAt;  // when created
    private final Instant lastUpdated;// when last modified

    private final String tag;         // optional category/tag
    private final String color;       // style: color keyword
    private final String font;        // style: font keyword
    private final String icon;        // style: item material name

    public GpsLocation(
            String key,
            String displayName,
            String world,
            double x, double y, double z,
            float yaw, float pitch,
            String ownerName,
            UUID ownerUuid,
            String description,
            Instant createdAt,
            Instant lastUpdated,
            String tag,
            String color,
            String font,
            String icon
    ) {
        // A missing key cannot be given a default, because LocationStore uses it to pick the file
        // name and the cache slot.
        this.key = Objects.requireNonNull(key, "key");
        this.displayName = Objects.requireNonNullElse(displayName, "Location");
        this.world = Objects.requireNonNullElse(world, "world");
        this.x = x; this.y = y; this.z = z;
        this.yaw = yaw; this.pitch = pitch;
        this.ownerName = Objects.requireNonNullElse(ownerName, "Unknown");
        // This stays null when unknown; LocationStore saves null as an empty string and reads an
        // empty or malformed value back as null.
        this.ownerUuid = ownerUuid;
        this.description = Objects.requireNonNullElse(description, "");
        // When createdAt is null, lastUpdated falls back to this same instant, so a brand-new
        // entry gets two equal timestamps instead of two separate now() readings.
        this.createdAt = createdAt == null ? Instant.now() : createdAt;
        this.lastUpdated = lastUpdated == null ? this.createdAt : lastUpdated;
        // Unlike the other string fields, tag gets no default and can be null.
        this.tag = tag;
        // These defaults repeat the hard-coded fallbacks LocationStore uses when the plugin config
        // sets no style.
        this.color = Objects.requireNonNullElse(color, "sky");
        this.font = Objects.requireNonNullElse(font, "bold");
        this.icon = Objects.requireNonNullElse(icon, "COMPASS");
    }

    /** @return normalized key name (e.g., "home") */
    public String key() { return key; }

    /** @return display name (may include legacy color codes) */
    public String displayName() { return displayName; }

    /** @return display name without legacy color codes (safe for comparisons) */
    public String displayNamePlain() { return TextUtil.stripLegacyColors(displayName); }

    public String world() { return world; }

    public double x() { return x; }
    public double y() { return y; }
    public double z() { return z; }

    public float yaw() { return yaw; }
    public float pitch() { return pitch; }

    public String ownerName() { return ownerName; }
    public UUID ownerUuid() { return ownerUuid; }

    public String description() { return description; }

    public Instant createdAt() { return createdAt; }
    public Instant lastUpdated() { return lastUpdated; }

    public String tag() { return tag; }

    public String color() { return color; }
    public String font() { return font; }
    public String icon() { return icon; }

    /** Returns a copy with updated description and lastUpdated timestamp. */
    public GpsLocation withDescription(String newDescription) {
        // A null description becomes "", matching the constructor. createdAt is carried over and
        // only lastUpdated moves to now.
        return new GpsLocation(
                key, displayName, world, x, y, z, yaw, pitch,
                ownerName, ownerUuid, Objects.requireNonNullElse(newDescription, ""),
                createdAt, Instant.now(), tag, color, font, icon
        );
    }

    /**
     * Passing null here does not clear the color: the constructor turns it into "sky".
     */
    public GpsLocation withColor(String newColor) {
        return new GpsLocation(
                key, displayName, world, x, y, z, yaw, pitch,
                ownerName, ownerUuid, description, createdAt, Instant.now(), tag,
                newColor, font, icon
        );
    }

    /**
     * Passing null gives the default "bold" through the constructor.
     */
    public GpsLocation withFont(String newFont) {
        return new GpsLocation(
                key, displayName, world, x, y, z, yaw, pitch,
                ownerName, ownerUuid, description, createdAt, Instant.now(), tag,
                color, newFont, icon
        );
    }

    /**
     * The value goes in without being checked against any material list, and null becomes
     * "COMPASS".
     */
    public GpsLocation withIcon(String newIcon) {
        return new GpsLocation(
                key, displayName, world, x, y, z, yaw, pitch,
                ownerName, ownerUuid, description, createdAt, Instant.now(), tag,
                color, font, newIcon
        );
    }
}
