/*
 * Builds a chest menu of saved locations for one player and handles clicks in it. open sorts the
 * store's locations by plain display name and gives each one an item in the next configured slot.
 * It then fills the still-empty slots with a nameless pane when that is enabled. It records in a
 * Holder which location key sits in which slot. onClick recognises the menu only by that Holder
 * and cancels every click in it. It then uses the slot-to-key map to stop tracking the clicked
 * location if it is the current target, or to start tracking it otherwise.
 */
package id.lorvivel.simplegps.gui;

import id.lorvivel.simplegps.GuiConfig;
import id.lorvivel.simplegps.SimpleGPS;
import id.lorvivel.simplegps.storage.GpsLocation;
import id.lorvivel.simplegps.tracking.TrackerService;
import id.lorvivel.simplegps.util.TextUtil;
import id.lorvivel.simplegps.util.TextUtil.FontStyle;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/** The /gps menu: one item a saved location; a click tracks it, a click on the tracked one stops tracking. */
public final class GpsMenu implements Listener {
    private final SimpleGPS plugin;

    public GpsMenu(SimpleGPS plugin) {
        this.plugin = plugin;
    }

    public void open(Player p) {
        GuiConfig gui = plugin.guiConfig();
        Holder holder = new Holder();
        // Size is rows times 9, so the default of 4 rows gives 36 slots. The Holder is the owner
        // so onClick can recognise this inventory, and its inventory field is set here before
        // anything reads it.
        holder.inventory = Bukkit.createInventory(holder, gui.integer("menu.rows", 4) * 9,
                plugin.messages().parsePlain(gui.string("menu.title", "GPS")));

        List<GpsLocation> locations = plugin.locationStore().list();
        // Case-insensitive order by plain name, so Anvil comes before Home and takes the first
        // configured slot.
        locations.sort(Comparator.comparing(GpsLocation::displayNamePlain, String.CASE_INSENSITIVE_ORDER));
        List<Integer> slots = gui.intList("menu.slots");
        // Locations beyond the number of configured slots get no item, and unused slots stay empty
        // for the filler.
        for (int i = 0; i < Math.min(slots.size(), locations.size()); i++) {
            GpsLocation loc = locations.get(i);
            // Only the key is kept, so a click looks the location up afresh.
            holder.keys.put(slots.get(i), loc.key());
            holder.inventory.setItem(slots.get(i), item(p.getUniqueId(), loc));
        }

        // The material is matched before the enabled check; an unknown name gives null, which
        // skips the filler just as enabled false does.
        Material filler = Material.matchMaterial(gui.string("menu.filler.material", "GRAY_STAINED_GLASS_PANE"));
        if (gui.bool("menu.filler.enabled", false) && filler != null) {
            for (int slot = 0; slot < holder.inventory.getSize(); slot++) {
                // Runs after the location items are placed, so only slots still empty get a pane.
                if (holder.inventory.getItem(slot) != null) continue;
                ItemStack pane = new ItemStack(filler);
                ItemMeta meta = pane.getItemMeta();
                // The pane shows an empty name instead of its material's name.
                meta.displayName(Component.empty());
                pane.setItemMeta(meta);
                holder.inventory.setItem(slot, pane);
            }
        }
        p.openInventory(holder.inventory);
    }

    private ItemStack item(UUID viewer, GpsLocation loc) {
        Material icon = Material.matchMaterial(loc.icon());
        // A missing or unknown icon name, or a material that is not an item, falls back to a
        // compass.
        ItemStack item = new ItemStack(icon == null || !icon.isItem() ? Material.COMPASS : icon);

        // The sky-blue colour and bold font are used when the stored values don't parse.
        String colorMini = TextUtil.toMiniColorSpec(loc.color()).orElse("<#BFE9FF>");
        FontStyle style = FontStyle.parse(loc.font()).orElse(FontStyle.BOLD);
        // Coordinates are rounded to whole blocks, so x 12.5 shows as 13. Map.of rejects null
        // values, so each of these getters must return non-null.
        Map<String, String> ph = Map.of(
                "DESC", loc.description(),
                "WORLD", loc.world(),
                "X", String.valueOf(Math.round(loc.x())),
                "Y", String.valueOf(Math.round(loc.y())),
                "Z", String.valueOf(Math.round(loc.z())),
                "OWNER", loc.ownerName());

        List<String> lines = new ArrayList<>(plugin.guiConfig().list("menu.lore"));
        TrackerService tracker = plugin.trackerService();
        // orElse("") lets the comparison run when the viewer has no target; only the current
        // target's entry counts as tracked.
        boolean tracked = tracker.isTracking(viewer) && tracker.currentTargetKey(viewer).orElse("").equals(loc.key());
        // The shared lore comes first, then one of two trailing sections, so the tracked entry
        // shows its tracking text instead of the prompt to track.
        lines.addAll(plugin.guiConfig().list(tracked ? "menu.tracking_lore" : "menu.track_lore"));
        List<Component> lore = new ArrayList<>();
        for (String line : lines) lore.add(plugin.messages().parse(line, ph));

        ItemMeta meta = item.getItemMeta();
        // The name is first built as MiniMessage text with colour and font, then parsed into a
        // component.
        meta.displayName(plugin.messages().parsePlain(TextUtil.styledNameMini(loc.displayNamePlain(), colorMini, style)));
        meta.lore(lore);
        item.setItemMeta(meta);
        return item;
    }

    @EventHandler
    public void onClick(InventoryClickEvent e) {
        // Inventories not owned by a Holder belong to something else and are left untouched.
        if (!(e.getInventory().getHolder() instanceof Holder holder)) return;
        // Cancelled before the slot lookup, so no click anywhere in this menu moves an item,
        // filler included.
        e.setCancelled(true);

        // Filler, empty slots and raw slots in the player's own inventory have no entry and give
        // null.
        String key = holder.keys.get(e.getRawSlot());
        if (key == null || !(e.getWhoClicked() instanceof Player p)) return;
        // The menu closes on every click on a location, whether it starts or stops tracking.
        p.closeInventory();

        TrackerService tracker = plugin.trackerService();
        if (tracker.currentTargetKey(p.getUniqueId()).orElse("").equals(key)) {
            tracker.stop(p.getUniqueId(), false);
            return;
        }
        // If the location was removed since the menu opened, byKey finds nothing and the click
        // does nothing more.
        plugin.locationStore().byKey(key).ifPresent(loc -> tracker.start(p, loc));
    }

    /**
     * One is made per open, so each open menu carries its own slot-to-key map.
     */
    private static final class Holder implements InventoryHolder {
        private final Map<Integer, String> keys = new HashMap<>();
        private Inventory inventory;

        @Override
        public Inventory getInventory() {
            return inventory;
        }
    }
}
