// Stand-in of Paper's Material: a few blocks and items, looked up by name.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR(false), WATER(false), LAVA(false), STONE, DIAMOND, GRAY_STAINED_GLASS_PANE,
    COMPASS, RECOVERY_COMPASS, ENDER_EYE, ENDER_PEARL, BEACON, MAP, AMETHYST_SHARD,
    GLOWSTONE_DUST, NETHER_STAR, CLOCK, SPYGLASS;

    private final boolean item;

    Material() { this(true); }

    Material(boolean item) { this.item = item; }

    public boolean isItem() { return item; }

    /**
     * A null name throws NullPointerException here, while Bukkit throws IllegalArgumentException.
     */
    public static Material matchMaterial(String name) {
        String n = name.trim().toUpperCase(Locale.ROOT).replaceFirst("^MINECRAFT:", "").replaceAll("\\s+", "_");
        try {
            return valueOf(n);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
