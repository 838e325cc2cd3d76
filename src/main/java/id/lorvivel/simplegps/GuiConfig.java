/*
 * Holds the parsed contents of gui.yml from the plugin's data folder and offers typed lookups over
 * it. Each getter falls back to the given default, or to an empty string or list, when the path is
 * absent.
 */
package id.lorvivel.simplegps;

import java.io.File;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;

public final class GuiConfig {
    private final SimpleGPS plugin;
    private YamlConfiguration yaml;

    public GuiConfig(SimpleGPS plugin) {
        this.plugin = plugin;
        reload();
    }

    /**
     * The whole cached tree is replaced, so getters see new values only after this runs. A missing
     * file gives an empty configuration rather than an error.
     */
    public void reload() {
        File f = new File(plugin.getDataFolder(), "gui.yml");
        this.yaml = YamlConfiguration.loadConfiguration(f);
    }

    public String string(String path, String def) {
        return yaml.getString(path, def);
    }

    public String string(String path) {
        return yaml.getString(path, "");
    }

    public int integer(String path, int def) {
        return yaml.getInt(path, def);
    }

    public boolean bool(String path, boolean def) {
        return yaml.getBoolean(path, def);
    }

    public List<String> list(String path) {
        return yaml.getStringList(path);
    }

    public List<Integer> intList(String path) {
        return yaml.getIntegerList(path);
    }
}
