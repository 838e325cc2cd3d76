// Stand-in of Paper's InventoryHolder: who an inventory belongs to.
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
