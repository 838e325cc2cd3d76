/*
 * Handles the /gps command. With no arguments it opens the menu for a player. Otherwise the first
 * argument picks a subcommand, which checks its own permission and argument count and then calls
 * the location store. Each store call returns a future, and its callback answers with either the
 * result's error key or a success message that carries the stored display name. Subcommands that
 * take a name and a value use splitNameAndRest, which asks the store where a multi-word name ends.
 * onTabComplete suggests subcommands, stored names and values based on the argument position.
 */
package id.lorvivel.simplegps.command;

import id.lorvivel.simplegps.SimpleGPS;
import id.lorvivel.simplegps.storage.GpsLocation;
import id.lorvivel.simplegps.util.TextUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public final class GpsCommand implements CommandExecutor, TabCompleter {
    private final SimpleGPS plugin;

    public GpsCommand(SimpleGPS plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0) {
            // Opening the menu needs a Player, so a console sender gets the players-only error
            // before any permission check.
            if (!(sender instanceof Player p)) {
                plugin.messages().send(sender, "errors.players_only", Map.of());
                return true;
            }
            if (!sender.hasPermission("gps.menu.use")) {
                plugin.messages().send(sender, "errors.no_permission", Map.of());
                return true;
            }
            plugin.gpsMenu().open(p);
            return true;
        }

        // Subcommands are matched without regard to case. Any unknown word falls to default, which
        // points the sender to /gps help.
        String sub = args[0].toLowerCase(Locale.ROOT);
        switch (sub) {
            case "help" -> {
                if (!sender.hasPermission("gps.help")) {
                    plugin.messages().send(sender, "errors.no_permission", Map.of());
                    return true;
                }
                plugin.messages().sendLines(sender, "help.header", "help.lines", Map.of());
                return true;
            }
            case "version" -> {
                // This subcommand has no permission check, so any sender can use it.
                plugin.messages().send(sender, "version", Map.of());
                return true;
            }
            case "add" -> {
                if (!(sender instanceof Player p)) {
                    plugin.messages().send(sender, "errors.players_only", Map.of());
                    return true;
                }
                if (!sender.hasPermission("gps.setup")) {
                    plugin.messages().send(sender, "errors.no_permission", Map.of());
                    return true;
                }
                if (args.length < 2) {
                    plugin.messages().send(sender, "errors.usage", Map.of("USAGE", "/gps add <name>"));
                    return true;
                }
                // Every word after "add" becomes the name, with the edges trimmed, so "/gps add
                // Main Spawn" creates "Main Spawn".
                String name = join(args, 1);
                // The reply is scheduled onto the server's main thread with runTask before the
                // player is messaged. If the future fails, the error is logged and the player gets
                // errors.io.
                plugin.locationStore().add(p, name).thenAccept(r -> Bukkit.getScheduler().runTask(plugin, () -> {
                    if (!r.ok()) {
                        plugin.messages().send(p, r.errorKey(), Map.of());
                        return;
                    }
                    plugin.messages().send(p, "success.added", Map.of("NAME", r.displayName()));
                })).exceptionally(ex -> {
                    Bukkit.getScheduler().runTask(plugin, () -> plugin.messages().send(p, "errors.io", Map.of()));
                    plugin.getLogger().warning("Failed to add GPS location: " + ex.getMessage());
                    return null;
                });
                return true;
            }
            case "remove" -> {
                // Unlike add, remove does not require a player, so the console can also delete a
                // location by name.
                if (!sender.hasPermission("gps.remove")) {
                    plugin.messages().send(sender, "errors.no_permission", Map.of());
                    return true;
                }
                if (args.length < 2) {
                    plugin.messages().send(sender, "errors.usage", Map.of("USAGE", "/gps remove <name>"));
                    return true;
                }
                String name = join(args, 1);
                plugin.locationStore().removeByName(name).thenAccept(r -> Bukkit.getScheduler().runTask(plugin, () -> {
                    if (!r.ok()) {
                        plugin.messages().send(sender, r.errorKey(), Map.of());
                        return;
                    }
                    plugin.messages().send(sender, "success.removed", Map.of("NAME", r.displayName()));
                })).exceptionally(ex -> {
                    Bukkit.getScheduler().runTask(plugin, () -> plugin.messages().send(sender, "errors.io", Map.of()));
                    plugin.getLogger().warning("Failed to remove GPS location: " + ex.getMessage());
                    return null;
                });
                return true;
            }
            case "desc" -> {
                if (!sender.hasPermission("gps.description")) {
                    plugin.messages().send(sender, "errors.no_permission", Map.of());
                    return true;
                }
                if (args.length < 3) {
                    plugin.messages().send(sender, "errors.usage", Map.of("USAGE", "/gps desc <name> <desc>"));
                    return true;
                }
                // The name and the value are separated by asking which locations exist, because
                // names can contain spaces. For example, "/gps desc Main Spawn big hub" with "Main
                // Spawn" stored gives the name "Main Spawn" and the description "big hub".
                Split s = splitNameAndRest(Arrays.copyOfRange(args, 1, args.length));
                if (s == null || s.rest.isEmpty()) {
                    plugin.messages().send(sender, "errors.not_found", Map.of());
                    return true;
                }
                String name = s.name;
                String desc = String.join(" ", s.rest);
                plugin.locationStore().setDescription(name, desc).thenAccept(r -> {
                    if (!r.ok()) {
                        plugin.messages().send(sender, r.errorKey(), Map.of());
                        return;
                    }
                    plugin.messages().send(sender, "success.desc_set", Map.of("NAME", r.displayName()));
                });
                return true;
            }
            case "color" -> {
                if (!sender.hasPermission("gps.color")) {
                    plugin.messages().send(sender, "errors.no_permission", Map.of());
                    return true;
                }
                if (args.length < 3) {
                    plugin.messages().send(sender, "errors.usage", Map.of("USAGE", "/gps color <name> <color>"));
                    return true;
                }
                Split s = splitNameAndRest(Arrays.copyOfRange(args, 1, args.length));
                // color, font and icon take exactly one value word. For example, "/gps color Spawn
                // dark red" with "Spawn" stored splits into "Spawn" plus ["dark","red"], so the
                // usage message is shown.
                if (s == null || s.rest.size() != 1) {
                    plugin.messages().send(sender, "errors.usage", Map.of("USAGE", "/gps color <name> <color>"));
                    return true;
                }

                String name = s.name;
                String colorInput = s.rest.get(0);
                Optional<String> spec = TextUtil.toMiniColorSpec(colorInput);
                // toMiniColorSpec can return the special value "listcolors", which prints the
                // accepted formats and stores nothing. An empty Optional means the input was not
                // recognized.
                if (spec.isEmpty() || spec.get().equals("listcolors")) {
                    if (spec.isPresent() && spec.get().equals("listcolors")) {
                        sender.sendMessage("Named colors: " + String.join(", ", TextUtil.namedColors()));
                        sender.sendMessage("Hex: #RRGGBB");
                        sender.sendMessage("Gradient: grad:#AABBCC:#DDEEFF");
                        return true;
                    }
                    plugin.messages().send(sender, "errors.color_invalid", Map.of());
                    return true;
                }

                // The color is stored as the user typed it, not as the converted spec.
                plugin.locationStore().setColor(name, colorInput).thenAccept(r -> {
                    if (!r.ok()) {
                        plugin.messages().send(sender, r.errorKey(), Map.of());
                        return;
                    }
                    plugin.messages().send(sender, "success.color_set", Map.of("NAME", r.displayName()));
                });
                return true;
            }
            case "font" -> {
                if (!sender.hasPermission("gps.font")) {
                    plugin.messages().send(sender, "errors.no_permission", Map.of());
                    return true;
                }
                if (args.length < 3) {
                    plugin.messages().send(sender, "errors.usage", Map.of("USAGE", "/gps font <name> <font>"));
                    return true;
                }
                Split s = splitNameAndRest(Arrays.copyOfRange(args, 1, args.length));
                if (s == null || s.rest.size() != 1) {
                    plugin.messages().send(sender, "errors.usage", Map.of("USAGE", "/gps font <name> <font>"));
                    return true;
                }

                String name = s.name;
                String font = s.rest.get(0);
                // The font word is checked with FontStyle.parse but stored exactly as typed.
                if (TextUtil.FontStyle.parse(font).isEmpty()) {
                    plugin.messages().send(sender, "errors.font_invalid", Map.of());
                    return true;
                }
                plugin.locationStore().setFont(name, font).thenAccept(r -> {
                    if (!r.ok()) {
                        plugin.messages().send(sender, r.errorKey(), Map.of());
                        return;
                    }
                    plugin.messages().send(sender, "success.font_set", Map.of("NAME", r.displayName()));
                });
                return true;
            }
            case "icon" -> {
                if (!sender.hasPermission("gps.icon")) {
                    plugin.messages().send(sender, "errors.no_permission", Map.of());
                    return true;
                }
                if (args.length < 3) {
                    plugin.messages().send(sender, "errors.usage", Map.of("USAGE", "/gps icon <name> <material>"));
                    return true;
                }
                Split s = splitNameAndRest(Arrays.copyOfRange(args, 1, args.length));
                if (s == null || s.rest.size() != 1) {
                    plugin.messages().send(sender, "errors.usage", Map.of("USAGE", "/gps icon <name> <material>"));
                    return true;
                }

                String name = s.name;
                // The material name is turned to upper case before the lookup and is stored in
                // that form. isItem rejects materials that cannot exist as an item.
                String icon = s.rest.get(0).toUpperCase(Locale.ROOT);
                Material mat = Material.matchMaterial(icon);
                if (mat == null || !mat.isItem()) {
                    plugin.messages().send(sender, "errors.icon_invalid", Map.of());
                    return true;
                }
                plugin.locationStore().setIcon(name, icon).thenAccept(r -> {
                    if (!r.ok()) {
                        plugin.messages().send(sender, r.errorKey(), Map.of());
                        return;
                    }
                    plugin.messages().send(sender, "success.icon_set", Map.of("NAME", r.displayName()));
                });
                return true;
            }
            default -> {
                plugin.messages().send(sender, "errors.usage", Map.of("USAGE", "/gps help"));
                return true;
            }
        }
    }

    /**
     * Takes the words from index from to the end, joins them with single spaces and trims the
     * edges.
     */
    private static String join(String[] args, int from) {
        return String.join(" ", Arrays.copyOfRange(args, from, args.length)).trim();
    }

    private record Split(String name, List<String> rest) {
    }

    // Prefers the longest leading words matching an existing location; otherwise the last word is the rest.
    private Split splitNameAndRest(String[] args) {
        List<String> a = Arrays.asList(args);
        // The loop starts at i = size - 1, so the first candidate is every word but the last, and
        // rest always keeps at least one word. For example, ["Spawn","Town","red"] with "Spawn
        // Town" stored matches at i=2 and gives the rest ["red"]. A single word that matches
        // nothing returns null.
        for (int i = a.size() - 1; i >= 1; i--) {
            String candidate = String.join(" ", a.subList(0, i)).trim();
            if (plugin.locationStore().findByName(candidate).isPresent()) {
                return new Split(candidate, new ArrayList<>(a.subList(i, a.size())));
            }
        }
        if (a.size() >= 2) {
            return new Split(String.join(" ", a.subList(0, a.size() - 1)).trim(), List.of(a.get(a.size() - 1)));
        }
        return null;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Completion depends on the argument position. The first argument suggests subcommand
        // names.
        if (args.length == 1) {
            return partial(args[0], List.of("help", "version", "add", "remove", "desc", "color", "font", "icon"));
        }

        String sub = args[0].toLowerCase(Locale.ROOT);

        // In the second position, name-taking subcommands suggest the plain display names of
        // stored locations, with duplicates removed and sorted without regard to case. Past that
        // position, remove gets no suggestions, because none of the later checks match it.
        if (List.of("remove", "desc", "color", "font", "icon").contains(sub) && args.length >= 2) {
            if (args.length == 2) {
                List<String> names = plugin.locationStore().list().stream()
                        .map(GpsLocation::displayNamePlain)
                        .distinct()
                        .sorted(String.CASE_INSENSITIVE_ORDER)
                        .collect(Collectors.toList());
                return partial(args[1], names);
            }
        }

        // Value suggestions complete the last argument, so they still work after a name of several
        // words. "listcolors" is offered as an extra choice next to the named colors.
        if (sub.equals("color") && args.length >= 3) {
            List<String> opts = new ArrayList<>(TextUtil.namedColors());
            opts.add("listcolors");
            return partial(args[args.length - 1], opts);
        }

        if (sub.equals("font") && args.length >= 3) {
            return partial(args[args.length - 1], List.of("normal", "bold", "smallcaps", "bold_smallcaps"));
        }

        if (sub.equals("icon") && args.length >= 3) {
            // This is a fixed shortlist of suggestions only. The icon subcommand accepts any
            // material that is an item.
            return partial(args[args.length - 1], List.of(
                    "COMPASS", "ENDER_EYE", "BEACON", "MAP", "ENDER_PEARL",
                    "AMETHYST_SHARD", "GLOWSTONE_DUST", "NETHER_STAR", "CLOCK",
                    "RECOVERY_COMPASS", "SPYGLASS"
            ));
        }

        return List.of();
    }

    private static List<String> partial(String input, List<String> options) {
        // Keeps the options that start with the input, ignoring case, in their given order, and
        // caps the list at 50. A null input matches every option.
        String prefix = input == null ? "" : input.toLowerCase(Locale.ROOT);
        return options.stream()
                .filter(s -> s.toLowerCase(Locale.ROOT).startsWith(prefix))
                .limit(50)
                .collect(Collectors.toList());
    }
}
