/*
 * Keeps saved locations in a ConcurrentHashMap keyed by key and mirrors each one to its own YAML
 * file in the data folder's "locations" directory. Reads come only from the map. Loading, writing
 * and deleting files run on one daemon thread, so queued file tasks run in the order they were
 * submitted. Each mutator changes the map first, then queues the file work and returns a
 * CompletableFuture of StoreResult holding either the location or an i18n error key. Lookups find
 * nothing that was saved earlier until loadAllAsync has finished.
 */
package id.lorvivel.simplegps.storage;

import id.lorvivel.simplegps.SimpleGPS;
import id.lorvivel.simplegps.util.TextUtil;

import java.io.File;
import java.io.IOException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * File-based storage with in-memory cache.
 * Each location is stored as an individual YAML file in the plugin data folder's "locations" subfolder.
 *
 * Thread-safety:
 *  - In-memory ConcurrentHashMap for reads
 *  - Async I/O via a single-thread executor for loads/writes/deletes
 */
public final class LocationStore {

    private final SimpleGPS plugin;
    private final File folder;

    private final ExecutorService io;
    /**
     * This map is the only source for list, the lookups and the duplicate-name check in add.
     */
    private final ConcurrentHashMap<String, GpsLocation> byKey = new ConcurrentHashMap<>();

    public LocationStore(SimpleGPS plugin) {
        this.plugin = plugin;
        this.folder = new File(plugin.getDataFolder(), "locations");
        this.folder.mkdirs();

        // A single thread means a write and a later delete for the same file can never run at the
        // same time. The daemon flag stops this thread from keeping the JVM alive.
        this.io = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "SimpleGPS-IO");
            t.setDaemon(true);
            return t;
        });
    }

    /**
     * Tasks already queued still run, but the wait is capped at ten seconds. The interrupt flag is
     * set again if the wait is cut short, and the cache is cleared whether or not the queue
     * finished.
     */
    public void shutdown() {
        io.shutdown();
        try {
            io.awaitTermination(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        byKey.clear();
    }

    // ---------- Reads (in-memory) ----------

    public List<GpsLocation> list() {
        // Returns a copy, so callers can change the list freely; its order follows the hash map,
        // not creation or name.
        return new ArrayList<>(byKey.values());
    }

    public Optional<GpsLocation> byKey(String key) {
        if (key == null) return Optional.empty();
        return Optional.ofNullable(byKey.get(key));
    }

    /** Match by displayName (plain text, case-insensitive). */
    public Optional<GpsLocation> findByName(String rawName) {
        if (rawName == null) return Optional.empty();
        String needle = rawName.trim();
        // Null input, or input that is only whitespace, finds nothing. Otherwise "  Home " is
        // trimmed to "Home" and matches a stored plain name "HOME".
        if (needle.isEmpty()) return Optional.empty();
        String lower = needle.toLowerCase(Locale.ROOT);

        // exact name, ignoring case
        for (GpsLocation l : byKey.values()) {
            // If loaded files share a plain name, whichever entry the map visits first is
            // returned.
            if (l.displayNamePlain().equalsIgnoreCase(needle)) return Optional.of(l);
        }
        // lower-cased name
        for (GpsLocation l : byKey.values()) {
            if (l.displayNamePlain().toLowerCase(Locale.ROOT).equals(lower)) return Optional.of(l);
        }
        return Optional.empty();
    }

    // ---------- Load/Save ----------

    public CompletableFuture<Void> loadAllAsync() {
        // Runs on the io thread, so it starts only after writes queued before it have finished.
        return CompletableFuture.runAsync(() -> {
            folder.mkdirs();
            File[] files = folder.listFiles((dir, name) -> name.endsWith(".yml"));
            // listFiles gives null when the folder cannot be listed; the cache is then left as it
            // was.
            if (files == null) return;

            // Files are collected into a separate map, so a file that fails is simply left out and
            // the cache changes only once at the end.
            Map<String, GpsLocation> loaded = new HashMap<>();
            for (File f : files) {
                try {
                    var cfg = YamlConfiguration.loadConfiguration(f);

                    // A key stored inside the file overrides the file name, so the entry is cached
                    // under the stored key.
                    String key = cfg.getString("key", f.getName().replace(".yml", ""));
                    String displayName = cfg.getString("display-name", key);
                    String world = cfg.getString("world", "world");
                    // Missing coordinates and angles read as 0.0.
                    double x = cfg.getDouble("x");
                    double y = cfg.getDouble("y");
                    double z = cfg.getDouble("z");
                    float yaw = (float) cfg.getDouble("yaw");
                    float pitch = (float) cfg.getDouble("pitch");

                    String ownerName = cfg.getString("owner-name", "Unknown");
                    UUID ownerUuid = null;
                    String ownerUuidStr = cfg.getString("owner-uuid", "");
                    if (ownerUuidStr != null && !ownerUuidStr.isBlank()) {
                        // A malformed UUID leaves the owner as null instead of rejecting the whole
                        // file.
                        try { ownerUuid = UUID.fromString(ownerUuidStr); } catch (Exception ignored) {}
                    }

                    String description = cfg.getString("description", "");
                    String createdAtStr = cfg.getString("created-at", null);
                    String lastUpdatedStr = cfg.getString("last-updated", null);

                    // Missing or unreadable timestamps become null, and the constructor then fills
                    // in the load time.
                    Instant createdAt = parseInstant(createdAtStr);
                    Instant lastUpdated = parseInstant(lastUpdatedStr);

                    String tag = cfg.getString("tag", null);

                    // style
                    String color = cfg.getString("style.color", plugin.getConfig().getString("locations.defaults.color", "sky"));
                    // Priority order: the file's own style value first, then the plugin config
                    // default, then the hard-coded keyword.
                    String font  = cfg.getString("style.font",  plugin.getConfig().getString("locations.defaults.font",  "bold"));
                    String icon  = cfg.getString("style.icon",  plugin.getConfig().getString("locations.defaults.icon",  "COMPASS"));

                    GpsLocation loc = new GpsLocation(
                            key, displayName, world, x, y, z, yaw, pitch,
                            ownerName, ownerUuid, description,
                            createdAt, lastUpdated, tag,
                            color, font, icon
                    );

                    // When two files hold the same key, the one read later replaces the earlier
                    // one.
                    loaded.put(key, loc);

                } catch (Exception ex) {
                    // A file that throws is logged by name and skipped; the other files still
                    // load.
                    plugin.getLogger().warning("Failed to load location file: " + f.getName() + " (" + ex.getMessage() + ")");
                }
            }
            // replace cache contents
            byKey.clear();
            // Entries that existed only in memory are dropped by the clear, so afterwards the
            // cache holds just what was read from disk.
            byKey.putAll(loaded);
        }, io);
    }

    /**
     * Validation and the duplicate check run on the calling thread against the cache. A rejected
     * name completes the future at once without any file work.
     */
    public CompletableFuture<StoreResult> add(Player player, String displayName) {
        if (!TextUtil.isReasonableName(displayName)) {
            return CompletableFuture.completedFuture(StoreResult.fail("errors.name_invalid"));
        }

        // ensure uniqueness by displayName (case-insensitive)
        for (GpsLocation l : byKey.values()) {
            // Compares the trimmed input with plain names, ignoring case, so "home" is refused
            // while "HOME" exists.
            if (l.displayNamePlain().equalsIgnoreCase(displayName.trim())) {
                return CompletableFuture.completedFuture(StoreResult.fail("errors.name_taken"));
            }
        }

        // If normalizing gives "home" and "home" is already in the cache or on disk, uniqueKey
        // tries "home_2", then "home_3", and so on.
        String key = uniqueKey(TextUtil.normalizeKey(displayName));
        // The position is read now on the calling thread, not later on the io thread.
        String world = player.getWorld().getName();
        double x = player.getLocation().getX();
        double y = player.getLocation().getY();
        double z = player.getLocation().getZ();
        float yaw = player.getLocation().getYaw();
        float pitch = player.getLocation().getPitch();

        String defColor = plugin.getConfig().getString("locations.defaults.color", "sky");
        String defFont  = plugin.getConfig().getString("locations.defaults.font",  "bold");
        String defIcon  = plugin.getConfig().getString("locations.defaults.icon",  "COMPASS");

        GpsLocation loc = new GpsLocation(
                key,
                displayName.trim(),
                world, x, y, z, yaw, pitch,
                player.getName(), player.getUniqueId(),
                "",
                Instant.now(), Instant.now(),
                null,
                defColor, defFont, defIcon
        );

        // optimistic insert then persist
        byKey.put(key, loc);
        // Putting the entry in the map first makes it visible to lookups at once. If the write
        // fails, it is removed again and the result is errors.io.
        return writeAsync(loc)
                .thenApply(v -> StoreResult.ok(loc))
                .exceptionally(ex -> {
                    // rollback in-memory if persist failed
                    byKey.remove(key);
                    return StoreResult.fail("errors.io");
                });
    }

    public CompletableFuture<StoreResult> removeByName(String rawName) {
        Optional<GpsLocation> target = findByName(rawName);
        if (target.isEmpty()) {
            return CompletableFuture.completedFuture(StoreResult.fail("errors.not_found"));
        }
        GpsLocation loc = target.get();
        // remove from memory first
        byKey.remove(loc.key());
        // then delete file async
        return CompletableFuture.runAsync(() -> {
            File f = fileOf(loc.key());
            // A file that is already missing counts as success. If delete fails, the entry is put
            // back and the exception makes the result errors.io.
            if (f.exists() && !f.delete()) {
                // if failed, re-add to memory
                byKey.put(loc.key(), loc);
                throw new RuntimeException("Failed to delete file");
            }
        }, io).thenApply(v -> StoreResult.ok(loc))
         .exceptionally(ex -> StoreResult.fail("errors.io"));
    }

    /**
     * The same pattern is shared by all four setters. If the write fails, the updated entry stays
     * in memory while the result reports errors.io.
     */
    public CompletableFuture<StoreResult> setDescription(String rawName, String description) {
        Optional<GpsLocation> opt = findByName(rawName);
        if (opt.isEmpty()) return CompletableFuture.completedFuture(StoreResult.fail("errors.not_found"));
        GpsLocation old = opt.get();
        GpsLocation updated = old.withDescription(description);
        byKey.put(old.key(), updated);
        return writeAsync(updated)
                .thenApply(v -> StoreResult.ok(updated))
                .exceptionally(ex -> StoreResult.fail("errors.io"));
    }

    public CompletableFuture<StoreResult> setColor(String rawName, String color) {
        Optional<GpsLocation> opt = findByName(rawName);
        if (opt.isEmpty()) return CompletableFuture.completedFuture(StoreResult.fail("errors.not_found"));
        GpsLocation old = opt.get();
        GpsLocation updated = old.withColor(color);
        byKey.put(old.key(), updated);
        return writeAsync(updated)
                .thenApply(v -> StoreResult.ok(updated))
                .exceptionally(ex -> StoreResult.fail("errors.io"));
    }

    public CompletableFuture<StoreResult> setFont(String rawName, String font) {
        Optional<GpsLocation> opt = findByName(rawName);
        if (opt.isEmpty()) return CompletableFuture.completedFuture(StoreResult.fail("errors.not_found"));
        GpsLocation old = opt.get();
        GpsLocation updated = old.withFont(font);
        byKey.put(old.key(), updated);
        return writeAsync(updated)
                .thenApply(v -> StoreResult.ok(updated))
                .exceptionally(ex -> StoreResult.fail("errors.io"));
    }

    public CompletableFuture<StoreResult> setIcon(String rawName, String iconName) {
        Optional<GpsLocation> opt = findByName(rawName);
        if (opt.isEmpty()) return CompletableFuture.completedFuture(StoreResult.fail("errors.not_found"));
        GpsLocation old = opt.get();
        GpsLocation updated = old.withIcon(iconName);
        byKey.put(old.key(), updated);
        return writeAsync(updated)
                .thenApply(v -> StoreResult.ok(updated))
                .exceptionally(ex -> StoreResult.fail("errors.io"));
    }

    // ---------- internals ----------

    private CompletableFuture<Void> writeAsync(GpsLocation loc) {
        // Each save builds the file from scratch, so a key not set below is not kept. Yaw and
        // pitch are saved as floats and cast back from double when loaded.
        return CompletableFuture.runAsync(() -> {
            var cfg = new YamlConfiguration();
            cfg.set("key", loc.key());
            cfg.set("display-name", loc.displayName());
            cfg.set("world", loc.world());
            cfg.set("x", loc.x());
            cfg.set("y", loc.y());
            cfg.set("z", loc.z());
            cfg.set("yaw", loc.yaw());
            cfg.set("pitch", loc.pitch());
            cfg.set("owner-name", loc.ownerName());
            cfg.set("owner-uuid", loc.ownerUuid() == null ? "" : loc.ownerUuid().toString());
            cfg.set("description", loc.description());
            cfg.set("created-at", loc.createdAt().toString());
            cfg.set("last-updated", loc.lastUpdated().toString());
            // Setting a null tag leaves the key out of the file, and loading then gives null
            // again.
            cfg.set("tag", loc.tag());
            cfg.set("style.color", loc.color());
            cfg.set("style.font",  loc.font());
            cfg.set("style.icon",  loc.icon());

            try {
                cfg.save(fileOf(loc.key()));
            } catch (IOException e) {
                // Wrapping the error as unchecked makes the future fail, which the callers'
                // exceptionally handlers turn into errors.io.
                throw new RuntimeException(e);
            }
        }, io);
    }

    private File fileOf(String key) {
        return new File(folder, key + ".yml");
    }

    /**
     * Suffixes start at 2. Checking the disk as well as the cache keeps a file that was never
     * loaded from being overwritten.
     */
    private String uniqueKey(String base) {
        String key = base;
        int i = 2;
        while (byKey.containsKey(key) || fileOf(key).exists()) {
            key = base + "_" + i;
            i++;
        }
        return key;
    }

    private static Instant parseInstant(String iso) {
        // Null, blank or unparsable text returns null, so the caller falls back to the constructor
        // defaults.
        if (iso == null || iso.isBlank()) return null;
        try { return Instant.parse(iso.trim()); } catch (Exception ignored) { return null; }
    }
}
