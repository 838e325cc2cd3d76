// Stand-in of Paper's Bukkit facade: the state of the one stand-in server (standin.StandInServer) that runs.
package org.bukkit;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    public static final Map<String, World> WORLDS = new ConcurrentHashMap<>();
    public static final Map<UUID, Player> PLAYERS = new ConcurrentHashMap<>();
    private static BukkitScheduler scheduler;
    private static PluginManager pluginManager;

    private Bukkit() {}

    /** Called by the stand-in server as it starts: no worlds, no players, a new scheduler and plug-in manager. */
    public static void reset() {
        WORLDS.clear();
        PLAYERS.clear();
        scheduler = new BukkitScheduler();
        pluginManager = new PluginManager();
    }

    public static BukkitScheduler getScheduler() { return scheduler; }

    public static PluginManager getPluginManager() { return pluginManager; }

    public static Player getPlayer(UUID id) { return PLAYERS.get(id); }

    public static World getWorld(String name) { return WORLDS.get(name); }

    public static Inventory createInventory(InventoryHolder owner, int size, Component title) {
        return new Inventory(owner, size, title);
    }
}
