// Stand-in for the Bukkit API.
package org.bukkit.inventory;

public interface Inventory {

    void setItem(int index, ItemStack item);

    ItemStack getItem(int index);
}
