// Stand-in of Paper's Particle: the particles the plug-in spawns.
package org.bukkit;

public enum Particle {
    DUST, ELECTRIC_SPARK, END_ROD;

    public static final class DustOptions {
        private final Color color;
        private final float size;

        public DustOptions(Color color, float size) { this.color = color; this.size = size; }

        public Color getColor() { return color; }
        public float getSize() { return size; }
    }
}
