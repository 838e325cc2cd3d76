// Stand-in of Paper's Plugin: what owns tasks and listeners.
package org.bukkit.plugin;

public interface Plugin {
    String getName();
}
