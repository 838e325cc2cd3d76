// Stand-in of Paper's Particle: the particles the plug-in spawns.
package org.bukkit;

public enum Particle {
    DUST, ELECTRIC_SPARK;

    public static final class DustOptions {
        private final Color color;

        public DustOptions(Color color, float size) { this.color = color; }

        public Color getColor() { return color; }
    }
}
