// Stand-in of Paper's Event: what a PluginManager delivers to listeners.
package org.bukkit.event;

public abstract class Event {
}
