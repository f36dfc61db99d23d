/*
 * Shows a 27-slot view with a player's three AutoTool settings and applies clicks in it. openGUI
 * reads the current PlayerSettings and places the on/off toggle at slot 11, the PvP axe option at
 * 13 and the enchant preference at 15. onInventoryClick recognises the view by its title and
 * changes the setting for the clicked slot. It then calls openGUI again so the item labels show
 * the new state.
 */
package moe.branerel.autoTool;

import java.util.Arrays;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class AutoToolGUI implements Listener {

    private final AutoTool plugin;

    public AutoToolGUI(AutoTool plugin) {
        this.plugin = plugin;
    }

    public static void openGUI(AutoTool plugin, Player player) {
        // The title is the only thing onInventoryClick uses to recognise this view, so both
        // strings must stay identical.
        Inventory gui = Bukkit.createInventory(null, 27, ChatColor.DARK_GRAY + "AutoTool Settings");
        PlayerSettings settings = plugin.getPlayerSettings(player);

        // Toggle
        ItemStack toggleItem = new ItemStack(settings.isEnabled() ? Material.EMERALD_BLOCK : Material.REDSTONE_BLOCK);
        ItemMeta toggleMeta = toggleItem.getItemMeta();
        toggleMeta.setDisplayName(ChatColor.GOLD + "AutoTool: " + (settings.isEnabled() ? ChatColor.GREEN + "ON" : ChatColor.RED + "OFF"));
        toggleMeta.setLore(Arrays.asList(ChatColor.GRAY + "Click to toggle AutoTool."));
        toggleItem.setItemMeta(toggleMeta);
        gui.setItem(11, toggleItem);

        // Axe for PvP
        ItemStack axeItem = new ItemStack(Material.IRON_AXE);
        ItemMeta axeMeta = axeItem.getItemMeta();
        axeMeta.setDisplayName(ChatColor.GOLD + "Use Axe for PvP: " + (settings.isUseAxeForPvP() ? ChatColor.GREEN + "ON" : ChatColor.RED + "OFF"));
        axeMeta.setLore(Arrays.asList(ChatColor.GRAY + "Click to toggle using an axe for PvP."));
        axeItem.setItemMeta(axeMeta);
        gui.setItem(13, axeItem);

        // Preference
        ItemStack enchantItem = new ItemStack(Material.ENCHANTED_BOOK);
        ItemMeta enchantMeta = enchantItem.getItemMeta();
        // Any preference other than the two named ones is shown as None.
        String currentPref = "None";
        if (settings.getEnchantPreference() == PlayerSettings.EnchantPreference.SILK_TOUCH) currentPref = "Silk Touch";
        else if (settings.getEnchantPreference() == PlayerSettings.EnchantPreference.FORTUNE) currentPref = "Fortune";
        
        enchantMeta.setDisplayName(ChatColor.GOLD + "Prefer Enchant: " + ChatColor.AQUA + currentPref);
        enchantMeta.setLore(Arrays.asList(ChatColor.GRAY + "Click to cycle enchant preference."));
        enchantItem.setItemMeta(enchantMeta);
        gui.setItem(15, enchantItem);

        player.openInventory(gui);
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!event.getView().getTitle().equals(ChatColor.DARK_GRAY + "AutoTool Settings")) return;
        // Cancelled before any slot check, so no item can be moved while this view is open,
        // wherever the click lands.
        event.setCancelled(true);

        if (!(event.getWhoClicked() instanceof Player)) return;
        Player player = (Player) event.getWhoClicked();
        // Raw slots number the top inventory first, so 11, 13 and 15 are the positions filled in
        // openGUI. Clicks in the player's own inventory get higher numbers and match no branch.
        int slot = event.getRawSlot();
        PlayerSettings settings = plugin.getPlayerSettings(player);

        if (slot == 11) {
            boolean newState = !settings.isEnabled();
            // Goes through the plugin instead of the settings object so a pending switch-back is
            // cleared on disable. This toggle needs no permission.
            plugin.setAutoToolEnabled(player, newState);
            player.sendMessage(ChatColor.GOLD + "AutoTool is now " + (newState ? ChatColor.GREEN + "enabled" : ChatColor.RED + "disabled") + ChatColor.GOLD + ".");
            openGUI(plugin, player);
        } else if (slot == 13) {
            if (!player.hasPermission("autotool.settings.axe")) {
                player.sendMessage(ChatColor.RED + "You do not have permission to change this setting.");
                return;
            }
            settings.setUseAxeForPvP(!settings.isUseAxeForPvP());
            player.sendMessage(ChatColor.GOLD + "Use Axe for PvP is now " + (settings.isUseAxeForPvP() ? ChatColor.GREEN + "ON" : ChatColor.RED + "OFF") + ChatColor.GOLD + ".");
            openGUI(plugin, player);
        } else if (slot == 15) {
            if (!player.hasPermission("autotool.settings.enchant")) {
                player.sendMessage(ChatColor.RED + "You do not have permission to change this setting.");
                return;
            }
            // Cycles NONE to SILK_TOUCH to FORTUNE and back to NONE.
            if (settings.getEnchantPreference() == PlayerSettings.EnchantPreference.NONE) {
                settings.setEnchantPreference(PlayerSettings.EnchantPreference.SILK_TOUCH);
            } else if (settings.getEnchantPreference() == PlayerSettings.EnchantPreference.SILK_TOUCH) {
                settings.setEnchantPreference(PlayerSettings.EnchantPreference.FORTUNE);
            } else {
                settings.setEnchantPreference(PlayerSettings.EnchantPreference.NONE);
            }
            // Reports the enum constant name, such as SILK_TOUCH, not the label shown in the GUI.
            player.sendMessage(ChatColor.GOLD + "Enchant preference set to " + ChatColor.AQUA + settings.getEnchantPreference().name() + ChatColor.GOLD + ".");
            openGUI(plugin, player);
        }
    }
}
