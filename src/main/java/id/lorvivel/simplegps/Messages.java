/*
 * Loads message templates from message/en_us.yml and turns them into Adventure components. A
 * template is looked up by key, {PREFIX} and {KEY}-style placeholders are filled in as plain text,
 * and the result is parsed as MiniMessage with italics switched off. The constructor calls reload,
 * so the templates and prefix are ready before any send.
 */
package id.lorvivel.simplegps;

import id.lorvivel.simplegps.util.TextUtil;

import java.io.File;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;

public final class Messages {
    private final SimpleGPS plugin;
    private YamlConfiguration yaml;
    private MiniMessage mm;
    private String prefixRaw;

    public Messages(SimpleGPS plugin) {
        this.plugin = plugin;
        this.mm = MiniMessage.miniMessage();
        reload();
    }

    public void reload() {
        File f = new File(plugin.getDataFolder(), "message/en_us.yml");
        this.yaml = YamlConfiguration.loadConfiguration(f);
        // The built-in prefix is used only when the file has no prefix key. It is cached here so
        // that parse does not look it up for every message.
        this.prefixRaw = yaml.getString("prefix", "<#AEEBFF><bold>GPS</bold> <#EAF7FF><bold>»</bold> ");
    }

    public String raw(String key) {
        return yaml.getString(key, "");
    }

    public List<String> list(String key) {
        return yaml.getStringList(key);
    }

    public void send(CommandSender sender, String key, Map<String, String> ph) {
        String raw = raw(key);
        // An empty template, which includes a missing key, sends nothing at all, so a message can
        // be turned off by leaving it blank.
        if (raw == null || raw.isEmpty()) return;
        sender.sendMessage(parse(raw, ph));
    }

    public void sendLines(CommandSender sender, String headerKey, String linesKey, Map<String, String> ph) {
        String header = raw(headerKey);
        if (header != null && !header.isEmpty()) sender.sendMessage(parse(header, ph));

        for (String line : list(linesKey)) {
            // Blank list entries are skipped rather than sent as empty chat lines.
            if (line == null || line.isBlank()) continue;
            sender.sendMessage(parse(line, ph));
        }
    }

    public Component parse(String raw, Map<String, String> ph) {
        // {PREFIX} is filled first, so any placeholder tokens inside the prefix text are also
        // filled by the loop below. All replacement happens on the raw text before MiniMessage
        // parsing, so tags inside values are read as markup. For example, "{PREFIX}Added {NAME}"
        // with NAME=Spawn becomes the prefix followed by "Added Spawn".
        String s = raw.replace("{PREFIX}", prefixRaw);
        if (ph != null) {
            for (var e : ph.entrySet()) {
                // A null value is treated as an empty string, so the token is removed instead of
                // printing "null".
                s = s.replace("{" + e.getKey() + "}", e.getValue() == null ? "" : e.getValue());
            }
        }
        return TextUtil.noItalic(mm.deserialize(s));
    }

    public Component parsePlain(String miniText) {
        return TextUtil.noItalic(mm.deserialize(miniText));
    }

    public String prefixRaw() {
        return prefixRaw;
    }
}
