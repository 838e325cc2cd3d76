// The stand-in Paper server (Minecraft is not rebuilt): it loads a plug-in jar as Paper does and plays
// one player, Steve, from the lines typed on standard input, printing all that the player and console receive.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public final class StandInServer {
    private static final MiniMessage MM = MiniMessage.miniMessage();

    private final PrintStream out;
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Set<String> revoked = ConcurrentHashMap.newKeySet();
    private final Steve steve = new Steve();
    private final Console console = new Console();

    public StandInServer(PrintStream out) {
        this.out = out;
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("usage: java -jar paper-standin-1.0.0-server.jar PLUGIN.jar");
            System.exit(2);
        }
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        new StandInServer(out).run(new File(args[0]), new File("."), new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
        System.exit(0);
    }

    /** Loads the plug-in (a jar or a folder of classes), its data folder in dir/plugins, and carries out the lines of in until stop. */
    public void run(File pluginFile, File dir, BufferedReader in) throws Exception {
        Bukkit.reset();
        Logger root = Logger.getLogger("");
        for (Handler h : root.getHandlers()) root.removeHandler(h);
        root.addHandler(new Handler() {
            @Override public void publish(LogRecord r) {
                out.println("[log] " + r.getLevel() + " [" + r.getLoggerName() + "] " + r.getMessage() + (r.getThrown() == null ? "" : ": " + r.getThrown()));
            }
            @Override public void flush() {}
            @Override public void close() {}
        });
        // Only these two worlds exist, whereas a default Paper server also loads world_the_end,
        // for which getWorld returns null here.
        for (String name : List.of("world", "world_nether")) Bukkit.WORLDS.put(name, new World(name));
        steve.location = new Location(Bukkit.getWorld("world"), 0, 64, 0);
        Bukkit.PLAYERS.put(steve.getUniqueId(), steve);

        URLClassLoader loader = new URLClassLoader(new URL[] {pluginFile.toURI().toURL()}, getClass().getClassLoader());
        Map<String, Object> description;
        try (InputStream s = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(s);
        }
        String name = (String) description.get("name");
        for (Object command : ((Map<?, ?>) description.getOrDefault("commands", Map.of())).keySet()) {
            commands.put(command.toString(), new PluginCommand());
        }
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(name, new File(dir, "plugins/" + name), commands);
        Logger.getLogger("Server").info("Enabling " + name + " v" + description.get("version"));
        // An exception from onEnable ends run, whereas Paper logs it and keeps the server running.
        plugin.onEnable();

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (IOException ignored) {
                // the end of input stops the server, as 'stop' does
            }
            lines.add("stop");
        }, "stdin");
        reader.setDaemon(true);
        reader.start();

        // The main thread: 20 ticks a second, the scheduler's tasks then at most one line a tick.
        // Steve's first line comes 5 ticks after the start, as a player joins a real server after it is up.
        long waitTicks = 5;
        while (true) {
            long next = System.nanoTime() + 50_000_000L;
            Bukkit.getScheduler().tick();
            String line = waitTicks > 0 ? null : lines.poll();
            if (waitTicks > 0) waitTicks--;
            if (line != null && line.strip().equals("stop")) break;
            if (line != null && line.strip().startsWith("wait ")) waitTicks = Long.parseLong(line.strip().substring(5));
            else if (line != null && !line.isBlank()) carryOut(line.stripLeading());
            long sleep = next - System.nanoTime();
            if (sleep > 0) Thread.sleep(sleep / 1_000_000, (int) (sleep % 1_000_000));
        }
        Logger.getLogger("Server").info("Disabling " + name);
        plugin.onDisable();
    }

    private void carryOut(String line) {
        String[] w = line.split("\\s+");
        try {
            switch (w[0]) {
                case "console" -> dispatch(console, line.substring("console ".length()));
                case "tab" -> {
                    String[] parts = line.substring("tab ".length()).split(" ", -1);
                    PluginCommand command = commands.get(parts[0]);
                    List<String> options = command == null ? List.of() : command.tabComplete(steve, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
                    out.println("[tab] " + String.join(", ", options));
                }
                // Steve moves without the PlayerTeleportEvent or PlayerMoveEvent that Paper fires,
                // so listeners learn the new place only through getLocation, and pitch is reset to
                // 0.
                case "tp" -> steve.location = new Location(
                        w.length > 5 ? Objects.requireNonNull(Bukkit.getWorld(w[5]), "no world " + w[5]) : steve.getWorld(),
                        Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3]),
                        w.length > 4 ? Float.parseFloat(w[4]) : steve.location.getYaw(), 0);
                case "perm" -> {
                    if (w[2].equals("off")) revoked.add(w[1]);
                    else revoked.remove(w[1]);
                }
                case "click" -> {
                    if (steve.open == null) {
                        out.println("[server] no inventory is open");
                        return;
                    }
                    InventoryClickEvent click = new InventoryClickEvent(steve, steve.open, Integer.parseInt(w[1]));
                    Bukkit.getPluginManager().callEvent(click);
                    if (!click.isCancelled()) out.println("[server] the click was not cancelled: the item was taken");
                }
                case "quit" -> {
                    Bukkit.getPluginManager().callEvent(new PlayerQuitEvent(steve));
                    Bukkit.PLAYERS.remove(steve.getUniqueId());
                    steve.online = false;
                }
                default -> {
                    if (line.startsWith("/")) dispatch(steve, line.substring(1));
                    else out.println("[server] unknown line: " + line);
                }
            }
        } catch (RuntimeException e) {
            out.println("[error] " + line + ": " + e);
        }
    }

    private void dispatch(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ");
        PluginCommand command = commands.get(parts[0].toLowerCase(Locale.ROOT));
        if (command == null) sender.sendMessage("Unknown command. Type \"/help\" for help.");
        else command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    private static String text(Component component) {
        return component == null ? "" : MM.serialize(component);
    }

    private abstract class Sender implements CommandSender {
        private final String tag;

        Sender(String tag) { this.tag = tag; }

        @Override public void sendMessage(String message) { out.println(tag + message); }

        @Override public void sendMessage(Component message) { out.println(tag + text(message)); }
    }

    private final class Console extends Sender {
        Console() { super("[console] "); }

        @Override public boolean hasPermission(String name) { return true; }

        @Override public String getName() { return "CONSOLE"; }
    }

    private final class Steve extends Sender implements Player {
        private final UUID id = UUID.nameUUIDFromBytes("OfflinePlayer:Steve".getBytes(StandardCharsets.UTF_8));
        volatile Location location;
        volatile boolean online = true;
        volatile Inventory open;

        Steve() { super("[chat] "); }

        /**
         * Steve holds every permission not revoked by a perm line, as an operator would, whereas
         * on Paper a non-operator lacks permissions that default to op.
         */
        @Override public boolean hasPermission(String name) { return !revoked.contains(name); }
        @Override public String getName() { return "Steve"; }
        @Override public UUID getUniqueId() { return id; }
        @Override public World getWorld() { return location.getWorld(); }
        @Override public Location getLocation() { return location.clone(); }
        @Override public boolean isOnline() { return online; }

        @Override public void sendActionBar(Component message) { out.println("[actionbar] " + text(message)); }

        @Override public void showTitle(Title title) { out.println("[title] " + text(title.title()) + " | " + text(title.subtitle())); }

        /**
         * The location is ignored, unlike Paper, where the sound is played at that location.
         */
        @Override public void playSound(Location location, Sound sound, float volume, float pitch) {
            out.println("[sound] " + sound + " " + volume + " " + pitch);
        }

        @Override public void spawnParticle(Particle particle, Location l, int count, double offsetX, double offsetY, double offsetZ, double extra) {
            spawnParticle(particle, l, count, offsetX, offsetY, offsetZ, extra, null);
        }

        /**
         * One line is printed whatever the count, and offsets and extra are ignored, whereas Paper
         * spreads count particles over the offsets.
         */
        @Override public <T> void spawnParticle(Particle particle, Location l, int count, double offsetX, double offsetY, double offsetZ, double extra, T data) {
            String colour = data instanceof Particle.DustOptions dust ? String.format(" #%06X", dust.getColor().asRGB()) : "";
            out.println(String.format(Locale.ROOT, "[particle] %s %.2f %.2f %.2f%s", particle, l.getX(), l.getY(), l.getZ(), colour));
        }

        /**
         * Unlike Paper, no InventoryOpenEvent is fired, and a menu already open is replaced
         * without an InventoryCloseEvent.
         */
        @Override public void openInventory(Inventory inventory) {
            open = inventory;
            out.println("[menu] " + text(inventory.title()));
            for (int slot = 0; slot < inventory.getSize(); slot++) {
                ItemStack item = inventory.getItem(slot);
                if (item == null) continue;
                StringBuilder line = new StringBuilder("slot " + slot + ": " + item.getType() + " " + text(item.getItemMeta().displayName()));
                for (Component lore : item.getItemMeta().lore()) line.append(" | ").append(text(lore));
                out.println(line);
            }
        }

        /**
         * No InventoryCloseEvent is fired here, unlike Paper's closeInventory.
         */
        @Override public void closeInventory() {
            if (open == null) return;
            open = null;
            out.println("[menu] closed");
        }
    }
}
