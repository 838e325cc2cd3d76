/*
 * Guides each player toward one saved GPS location with a repeating Bukkit task per player, which
 * refreshes an action bar with a direction arrow and rounded distance, plays periodic navigation
 * sounds and draws particle rings at the target. All tuning lives in mutable fields that each task
 * run reads, and reloadFromConfig refreshes them from the plugin config. Per-player state sits in
 * a concurrent map keyed by UUID. start replaces any earlier session. The task removes its own
 * entry when the player goes offline, the target disappears, its world is unloaded or the player
 * arrives. stop, shutdown and the quit handler cancel tasks from outside.
 */
package id.lorvivel.simplegps.tracking;

import id.lorvivel.simplegps.SimpleGPS;
import id.lorvivel.simplegps.storage.GpsLocation;
import id.lorvivel.simplegps.util.TextUtil;
import id.lorvivel.simplegps.util.TextUtil.FontStyle;

import java.time.Duration;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public final class TrackerService implements Listener {

    private final SimpleGPS plugin;
    private final MiniMessage mm = MiniMessage.miniMessage();

    /**
     * Presence of a key is what isTracking reports; entries are removed together with cancelling
     * their task, either here or inside the task itself.
     */
    private final ConcurrentHashMap<UUID, State> tracking = new ConcurrentHashMap<>();

    /**
     * Defaults below match the fallbacks in reloadFromConfig, so behaviour is the same before the
     * first reload.
     */
    private int updateIntervalTicks = 10;
    private double stopRadius = 2.5;
    private boolean allowCrossWorld = true;

    private boolean particlesEnabled = true;
    private int markerIntervalTicks = 20;
    private double ringRadius = 1.8;
    private int ringPoints = 18;
    private int floatingPoints = 6;
    private double floatingHeight = 1.35;

    private Particle ringParticle = Particle.DUST;
    private Particle floatingParticle = Particle.ELECTRIC_SPARK;
    private Color dustRgb = Color.fromRGB(190, 245, 255);
    private float dustSize = 1.2f;

    private boolean soundsEnabled = true;

    private Sound startSound = Sound.UI_BUTTON_CLICK;
    private float startVol = 0.65f;
    private float startPitch = 1.25f;

    private Sound navSound = Sound.BLOCK_NOTE_BLOCK_PLING;
    private float navVol = 0.15f;
    private float navPitch = 1.85f;
    private int navEveryUpdates = 6;

    private Sound reachedSound = Sound.ENTITY_PLAYER_LEVELUP;
    private float reachedVol = 0.55f;
    private float reachedPitch = 1.15f;

    private long chatCooldownMs = 600;
    private long titleCooldownMs = 900;

    private String startTitle = "GPS START";
    private String reachedTitle = "DESTINATION REACHED";
    private String reachedSubtitle = "You have arrived at your location";

    public TrackerService(SimpleGPS plugin) {
        this.plugin = plugin;
    }

    public void reloadFromConfig() {
        FileConfiguration cfg = plugin.getConfig();

        // Floor of 2 ticks; the timer period is fixed when start schedules a task, so a new value
        // only changes the period of sessions started afterwards.
        updateIntervalTicks = Math.max(2, cfg.getInt("tracking.update_interval_ticks", 10));
        stopRadius = Math.max(0.5, cfg.getDouble("tracking.auto_stop_radius", 2.5));
        allowCrossWorld = cfg.getBoolean("tracking.allow_cross_world", true);

        startTitle = cfg.getString("tracking.titles.start_title", "GPS START");
        reachedTitle = cfg.getString("tracking.titles.reached_title", "DESTINATION REACHED");
        reachedSubtitle = cfg.getString("tracking.titles.reached_subtitle", "You have arrived at your location");

        particlesEnabled = cfg.getBoolean("tracking.particles.enabled", true);
        // Markers fire when the accumulated tick count is a multiple of this; with 10-tick updates
        // and 20 here, every second update draws one.
        markerIntervalTicks = Math.max(5, cfg.getInt("tracking.particles.marker_interval_ticks", 20));
        ringRadius = Math.max(0.5, cfg.getDouble("tracking.particles.ring_radius", 1.8));
        ringPoints = Math.max(6, cfg.getInt("tracking.particles.ring_points", 18));
        floatingPoints = Math.max(0, cfg.getInt("tracking.particles.floating_points", 6));
        floatingHeight = Math.max(0.1, cfg.getDouble("tracking.particles.floating_height", 1.35));
        dustSize = (float) Math.max(0.1, cfg.getDouble("tracking.particles.dust_size", 1.2));

        // Any name Particle does not know makes valueOf throw, which falls back to the default
        // particle.
        try { ringParticle = Particle.valueOf(cfg.getString("tracking.particles.ring_particle", "DUST").toUpperCase(Locale.ROOT)); }
        catch (Exception ignored) { ringParticle = Particle.DUST; }

        try { floatingParticle = Particle.valueOf(cfg.getString("tracking.particles.floating_particle", "ELECTRIC_SPARK").toUpperCase(Locale.ROOT)); }
        catch (Exception ignored) { floatingParticle = Particle.ELECTRIC_SPARK; }

        // Each channel is clamped to 0..255 before building the colour, so out-of-range config
        // values still give a valid Color.
        int r = clamp(cfg.getInt("tracking.particles.dust_rgb.r", 190), 0, 255);
        int g = clamp(cfg.getInt("tracking.particles.dust_rgb.g", 245), 0, 255);
        int b = clamp(cfg.getInt("tracking.particles.dust_rgb.b", 255), 0, 255);
        dustRgb = Color.fromRGB(r, g, b);

        soundsEnabled = cfg.getBoolean("tracking.sounds.enabled", true);

        startSound = soundOr(cfg.getString("tracking.sounds.start", "UI_BUTTON_CLICK"), Sound.UI_BUTTON_CLICK);
        // Volumes and pitches are taken as configured, without clamping.
        startVol = (float) cfg.getDouble("tracking.sounds.start_volume", 0.65);
        startPitch = (float) cfg.getDouble("tracking.sounds.start_pitch", 1.25);

        navSound = soundOr(cfg.getString("tracking.sounds.navigation", "BLOCK_NOTE_BLOCK_PLING"), Sound.BLOCK_NOTE_BLOCK_PLING);
        navVol = (float) cfg.getDouble("tracking.sounds.navigation_volume", 0.15);
        navPitch = (float) cfg.getDouble("tracking.sounds.navigation_pitch", 1.85);
        // Zero disables the periodic navigation sound, since the task checks for a positive value
        // before using it as a modulus.
        navEveryUpdates = Math.max(0, cfg.getInt("tracking.sounds.navigation_every_updates", 6));

        reachedSound = soundOr(cfg.getString("tracking.sounds.reached", "ENTITY_PLAYER_LEVELUP"), Sound.ENTITY_PLAYER_LEVELUP);
        reachedVol = (float) cfg.getDouble("tracking.sounds.reached_volume", 0.55);
        reachedPitch = (float) cfg.getDouble("tracking.sounds.reached_pitch", 1.15);

        // Zero turns the matching cooldown off in shouldChat and showTitle.
        chatCooldownMs = Math.max(0, cfg.getLong("anti_spam.chat_cooldown_ms", 600));
        titleCooldownMs = Math.max(0, cfg.getLong("anti_spam.title_cooldown_ms", 900));
    }

    public boolean isTracking(UUID uuid) {
        return tracking.containsKey(uuid);
    }

    public Optional<String> currentTargetKey(UUID uuid) {
        State s = tracking.get(uuid);
        return s == null ? Optional.empty() : Optional.ofNullable(s.targetKey);
    }

    /**
     * Stopping first guarantees one task per player. The state is stored before the start feedback
     * so showTitle finds it and records the title time.
     */
    public void start(Player player, GpsLocation target) {
        stop(player.getUniqueId(), false);

        State state = new State(target.key());
        tracking.put(player.getUniqueId(), state);

        // Yields -1 when the player is in another world or the target world is not loaded, and
        // that value reaches the start feedback as the rounded distance.
        double initialDist = estimateDistance(player, target);
        showStartFeedback(player, target, initialDist);

        // tick and updates are per-task counters that start at zero for each session.
        state.task = new BukkitRunnable() {
            int tick = 0;
            int updates = 0;

            @Override
            public void run() {
                // The player is looked up again on each run so a logged-out player ends the
                // session instead of being updated through a stale reference.
                Player p = Bukkit.getPlayer(player.getUniqueId());
                if (p == null || !p.isOnline()) {
                    cancel();
                    tracking.remove(player.getUniqueId());
                    return;
                }

                // The target is re-read by key on every run, so deleting the location ends
                // tracking without any message.
                Optional<GpsLocation> opt = plugin.locationStore().byKey(state.targetKey);
                if (opt.isEmpty()) {
                    cancel();
                    tracking.remove(player.getUniqueId());
                    return;
                }

                GpsLocation loc = opt.get();

                World targetWorld = Bukkit.getWorld(loc.world());
                if (targetWorld == null) {
                    // The chat message goes through the per-session cooldown before the session
                    // ends.
                    if (shouldChat(p, state)) plugin.messages().send(p, "errors.world_not_loaded", Map.of());
                    cancel();
                    tracking.remove(player.getUniqueId());
                    return;
                }

                Location targetLoc = new Location(targetWorld, loc.x(), loc.y(), loc.z());

                boolean sameWorld = p.getWorld().equals(targetWorld);
                // Unlike the other exits, this keeps the task alive, so tracking resumes once the
                // player enters the target world; the counters do not advance meanwhile.
                if (!sameWorld && !allowCrossWorld) {
                    sendActionbar(p, loc, -1, "✦", "<#FFB3C6>Different world");
                    return;
                }

                // -1 marks "other world"; the distance is full 3D, so height difference counts
                // toward the stop radius.
                double d = sameWorld ? p.getLocation().distance(targetLoc) : -1;
                // onArrive runs while the state is still in the map, so its title is subject to
                // the title cooldown started by the start title.
                if (sameWorld && d <= stopRadius) {
                    onArrive(p, loc, targetLoc);
                    cancel();
                    tracking.remove(player.getUniqueId());
                    return;
                }

                String arrow = sameWorld ? directionArrow(p.getLocation(), targetLoc) : "✦";
                // Whole blocks, rounded; a player in another world sees the infinity sign.
                String distance = sameWorld ? String.valueOf((int) Math.round(d)) : "∞";
                sendActionbar(p, loc, d, arrow, distance);

                updates++;
                // With 10-tick updates and a setting of 6, the sound plays every 60 ticks, about
                // every three seconds.
                if (soundsEnabled && navEveryUpdates > 0 && (updates % navEveryUpdates == 0)) {
                    p.playSound(p.getLocation(), navSound, navVol, navPitch);
                }

                // Counts game ticks elapsed by adding the configured interval rather than counting
                // runs.
                tick += updateIntervalTicks;
                if (particlesEnabled && sameWorld && (tick % markerIntervalTicks == 0)) {
                    spawnMarker(p, loc, targetLoc);
                }
            }
        }.runTaskTimer(plugin, 1L, updateIntervalTicks);
    }

    /**
     * Removing before cancelling means a missing entry is a no-op.
     */
    public void stop(UUID uuid, boolean silent) {
        State s = tracking.remove(uuid);
        if (s != null && s.task != null) s.task.cancel();
    }

    /**
     * Cancels every session task and empties the map.
     */
    public void shutdown() {
        for (var e : tracking.entrySet()) {
            State s = e.getValue();
            if (s != null && s.task != null) s.task.cancel();
        }
        tracking.clear();
    }

    /**
     * Ends tracking on quit so no task keeps running for an absent player.
     */
    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        stop(e.getPlayer().getUniqueId(), false);
    }

    /**
     * Colour and font come from the target with fallbacks; the distance appears both in the title
     * subtitle and as the DIST placeholder in the chat message.
     */
    private void showStartFeedback(Player p, GpsLocation target, double distance) {
        if (soundsEnabled) p.playSound(p.getLocation(), startSound, startVol, startPitch);

        String colorMini = TextUtil.toMiniColorSpec(target.color()).orElse("<#BFE9FF>");
        FontStyle style = FontStyle.parse(target.font()).orElse(FontStyle.BOLD);

        String sub = TextUtil.styledNameMini(target.displayNamePlain(), colorMini, style) +
                " <#EAF7FF>• <#BFE9FF>" + (int) Math.round(distance) + "<#EAF7FF> blocks";

        showTitle(p, startTitle, sub);
        plugin.messages().send(p, "success.tracking_started", Map.of(
                "NAME", target.displayNamePlain(),
                "DIST", String.valueOf((int) Math.round(distance))
        ));
    }

    /**
     * The burst variant draws doubled ring and floating points to mark arrival.
     */
    private void onArrive(Player p, GpsLocation target, Location targetLoc) {
        if (soundsEnabled) p.playSound(p.getLocation(), reachedSound, reachedVol, reachedPitch);

        String colorMini = TextUtil.toMiniColorSpec(target.color()).orElse("<#BFE9FF>");
        FontStyle style = FontStyle.parse(target.font()).orElse(FontStyle.BOLD);

        String sub = TextUtil.styledNameMini(reachedSubtitle, colorMini, style);
        showTitle(p, reachedTitle, sub);

        if (particlesEnabled) spawnMarker(p, target, targetLoc, true);
    }

    /**
     * Builds a MiniMessage line such as arrow, styled name, then distance followed by "m", and
     * strips italics before sending.
     */
    private void sendActionbar(Player p, GpsLocation target, double dist, String arrow, String distanceText) {
        String colorMini = TextUtil.toMiniColorSpec(target.color()).orElse("<#BFE9FF>");
        FontStyle style = FontStyle.parse(target.font()).orElse(FontStyle.BOLD);

        String nameStyled = TextUtil.styledNameMini(target.displayNamePlain(), colorMini, style);

        String line =
                "<#EAF7FF><bold>" + arrow + "</bold> " +
                        nameStyled +
                        " <#EAF7FF>• <#BFE9FF>" + distanceText + "<#EAF7FF>m";

        p.sendActionBar(TextUtil.noItalic(mm.deserialize(line)));
    }

    /**
     * The cooldown is tracked per session; a player with no state gets the title with no cooldown
     * check.
     */
    private void showTitle(Player p, String title, String subtitle) {
        State s = tracking.get(p.getUniqueId());
        long now = System.currentTimeMillis();
        if (s != null && titleCooldownMs > 0 && (now - s.lastTitleMs) < titleCooldownMs) return;
        if (s != null) s.lastTitleMs = now;

        Component t = TextUtil.noItalic(mm.deserialize("<#BFE9FF><bold>" + title + "</bold>"));
        Component st = TextUtil.noItalic(mm.deserialize(subtitle));

        // Fade in 150 ms, stay 1100 ms, fade out 250 ms.
        Title.Times times = Title.Times.times(
                Duration.ofMillis(150),
                Duration.ofMillis(1100),
                Duration.ofMillis(250)
        );

        p.showTitle(Title.title(t, st, times));
    }

    /**
     * Returns true and stamps the time only when the cooldown has passed; a fresh State has time
     * 0, so its first message always passes.
     */
    private boolean shouldChat(Player p, State s) {
        long now = System.currentTimeMillis();
        if (chatCooldownMs <= 0) return true;
        if (now - s.lastChatMs < chatCooldownMs) return false;
        s.lastChatMs = now;
        return true;
    }

    private void spawnMarker(Player p, GpsLocation target, Location targetLoc) {
        spawnMarker(p, target, targetLoc, false);
    }

    /**
     * Particles are spawned for this player only, in a ring 0.15 above the target plus an optional
     * smaller floating circle.
     */
    private void spawnMarker(Player p, GpsLocation target, Location targetLoc, boolean burst) {
        Location base = targetLoc.clone();
        base.setY(base.getY() + 0.15);

        Particle.DustOptions options = null;
        // DUST needs DustOptions. The target colour is used when its MiniMessage spec has the form
        // of a hex tag, otherwise the configured dust colour.
        if (ringParticle == Particle.DUST) {
            Optional<String> colorOpt = TextUtil.toMiniColorSpec(target.color());
            Color c = dustRgb;

            if (colorOpt.isPresent()) {
                String s = colorOpt.get();
                if (s.startsWith("<#") && s.endsWith(">")) {
                    // Takes the six hex digits after the tag opener; a spec like "<#BFE9FF>" gives
                    // 191, 233, 255. A parse failure keeps the fallback colour.
                    String hex = s.substring(2, 8);
                    try {
                        int rgb = Integer.parseInt(hex, 16);
                        c = Color.fromRGB((rgb >> 16) & 255, (rgb >> 8) & 255, rgb & 255);
                    } catch (Exception ignored) {}
                }
            }

            options = new Particle.DustOptions(c, dustSize);
        }

        // Burst doubles the point count: 18 becomes 36.
        int pts = burst ? ringPoints * 2 : ringPoints;
        for (int i = 0; i < pts; i++) {
            // Points are spaced evenly around the circle; 18 points sit 20 degrees apart.
            double a = (Math.PI * 2) * ((double) i / pts);
            double x = Math.cos(a) * ringRadius;
            double z = Math.sin(a) * ringRadius;

            Location pLoc = base.clone().add(x, 0, z);

            if (options != null) {
                p.spawnParticle(ringParticle, pLoc, 1, 0, 0, 0, 0, options);
            } else {
                p.spawnParticle(ringParticle, pLoc, 1, 0, 0, 0, 0);
            }
        }

        int flPts = burst ? floatingPoints * 2 : floatingPoints;
        // A floating count of zero skips the inner circle.
        if (flPts <= 0) return;

        Location flBase = targetLoc.clone().add(0, floatingHeight, 0);
        for (int i = 0; i < flPts; i++) {
            double a = (Math.PI * 2) * ((double) i / flPts);
            // The inner circle uses 55% of the ring radius, 0.99 blocks with the default 1.8.
            double x = Math.cos(a) * (ringRadius * 0.55);
            double z = Math.sin(a) * (ringRadius * 0.55);
            // Every other point is raised 0.15 so the circle looks staggered.
            Location pLoc = flBase.clone().add(x, (i % 2 == 0 ? 0.15 : 0.0), z);
            p.spawnParticle(floatingParticle, pLoc, 1, 0, 0, 0, 0);
        }
    }

    /**
     * Returns -1 when the target world is not loaded or the player is in a different world.
     */
    private static double estimateDistance(Player p, GpsLocation target) {
        World w = Bukkit.getWorld(target.world());
        if (w == null || !p.getWorld().getName().equals(target.world())) return -1;
        Location a = p.getLocation();
        Location b = new Location(w, target.x(), target.y(), target.z());
        return a.distance(b);
    }

    /**
     * atan2(-dx, dz) gives a bearing in the same convention as Minecraft yaw, where 0 faces +Z and
     * 90 faces -X. A target due +X gives atan2(-1, 0) = -90, shifted to 270, which matches a
     * player yaw of 270 facing +X, so relative is 0 and the arrow points up.
     */
    private static String directionArrow(Location from, Location to) {
        double dx = to.getX() - from.getX();
        double dz = to.getZ() - from.getZ();
        double angle = Math.toDegrees(Math.atan2(-dx, dz));
        if (angle < 0) {
            angle += 360;
        }

        // Bearing to the target relative to the player's facing, in [-180, 180)
        double yaw = (from.getYaw() % 360 + 360) % 360;
        // Example: bearing 10 and yaw 350 give (10 - 350 + 540) % 360 - 180 = 20, inside the
        // forward sector.
        double relative = ((angle - yaw + 540) % 360) - 180;

        // Eight 45-degree sectors centred on each arrow; positive angles are to the player's
        // right, as facing +Z with the target at -X gives +90 and the right arrow.
        if (relative >= -22.5 && relative < 22.5) return "⬆";
        if (relative >= 22.5 && relative < 67.5) return "↗";
        if (relative >= 67.5 && relative < 112.5) return "➡";
        if (relative >= 112.5 && relative < 157.5) return "↘";
        if (relative >= 157.5 || relative < -157.5) return "⬇";
        if (relative >= -157.5 && relative < -112.5) return "↙";
        if (relative >= -112.5 && relative < -67.5) return "⬅";
        return "↖";
    }

    /**
     * A null, blank-padded or lower-case name is handled; anything Sound does not know returns the
     * default.
     */
    private static Sound soundOr(String name, Sound def) {
        if (name == null) return def;
        try {
            return Sound.valueOf(name.trim().toUpperCase(Locale.ROOT));
        } catch (Exception ignored) {
            return def;
        }
    }

    private static int clamp(int v, int min, int max) {
        return Math.min(max, Math.max(min, v));
    }

    /**
     * One tracking session. The key is fixed for its life, the task is attached after scheduling,
     * and zero timestamps let the first chat message and title through.
     */
    private static final class State {
        final String targetKey;
        BukkitTask task;
        long lastChatMs = 0;
        long lastTitleMs = 0;

        State(String targetKey) {
            this.targetKey = targetKey;
        }
    }
}
