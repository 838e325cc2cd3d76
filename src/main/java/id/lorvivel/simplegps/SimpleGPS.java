/*
 * Starts and stops the plug-in and holds its shared services. onEnable copies three default files
 * into the data folder where they are absent. It then builds the messages, GUI settings, location
 * store (whose loading starts asynchronously), tracker and menu, and registers the tracker and
 * menu as event listeners. One GpsCommand serves as both executor and tab completer of /gps, and
 * the other parts reach the services through the accessors below.
 */
package id.lorvivel.simplegps;

import id.lorvivel.simplegps.command.GpsCommand;
import id.lorvivel.simplegps.gui.GpsMenu;
import id.lorvivel.simplegps.storage.LocationStore;
import id.lorvivel.simplegps.tracking.TrackerService;

import java.io.File;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

public final class SimpleGPS extends JavaPlugin {
    private Messages messages;
    private GuiConfig guiConfig;
    private LocationStore locationStore;
    private TrackerService trackerService;
    private GpsMenu gpsMenu;

    @Override
    public void onEnable() {
        for (String path : List.of("config.yml", "gui.yml", "message/en_us.yml")) {
            if (!new File(getDataFolder(), path).exists()) saveResource(path, false);
        }

        messages = new Messages(this);
        guiConfig = new GuiConfig(this);
        locationStore = new LocationStore(this);
        locationStore.loadAllAsync();

        trackerService = new TrackerService(this);
        trackerService.reloadFromConfig();
        Bukkit.getPluginManager().registerEvents(trackerService, this);

        gpsMenu = new GpsMenu(this);
        Bukkit.getPluginManager().registerEvents(gpsMenu, this);

        GpsCommand gps = new GpsCommand(this);
        PluginCommand command = getCommand("gps");
        command.setExecutor(gps);
        command.setTabCompleter(gps);
    }

    @Override
    public void onDisable() {
        // The null checks let onDisable run even when onEnable stopped before creating these
        // services; the tracker is shut down before the store it may use.
        if (trackerService != null) trackerService.shutdown();
        if (locationStore != null) locationStore.shutdown();
    }

    public Messages messages() {
        return messages;
    }

    public GuiConfig guiConfig() {
        return guiConfig;
    }

    public LocationStore locationStore() {
        return locationStore;
    }

    public TrackerService trackerService() {
        return trackerService;
    }

    public GpsMenu gpsMenu() {
        return gpsMenu;
    }
}
