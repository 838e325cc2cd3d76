// Stand-in of Paper's Color: an RGB colour.
package org.bukkit;

public final class Color {
    private final int rgb;

    private Color(int rgb) { this.rgb = rgb; }

    public static Color fromRGB(int red, int green, int blue) {
        return new Color((red & 255) << 16 | (green & 255) << 8 | (blue & 255));
    }

    public int asRGB() { return rgb; }
}
