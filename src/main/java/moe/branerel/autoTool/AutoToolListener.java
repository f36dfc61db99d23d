/*
 * Picks the best hotbar item when a player starts damaging a block or hits an entity, and asks
 * AutoTool to switch to it. Each handler stops unless the player has AutoTool enabled. It then
 * scores hotbar slots 0 to 8 and calls triggerAction with the top slot, or updateActionTime when
 * nothing scores above zero. Block scores depend on the tool kind fitting the block, the tier,
 * Efficiency and the player's enchant preference. Weapon scores depend on weapon kind, tier, the
 * axe setting and Sharpness. Every held-slot change is passed to cancelSwitchBack.
 */
package moe.branerel.autoTool;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockDamageEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.inventory.ItemStack;

public class AutoToolListener implements Listener {

    private final AutoTool plugin;

    public AutoToolListener(AutoTool plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onBlockDamage(BlockDamageEvent event) {
        Player player = event.getPlayer();
        if (!plugin.isAutoToolEnabled(player)) return;

        Block block = event.getBlock();
        int bestSlot = getBestToolSlot(player, block);
        if (bestSlot != -1) {
            plugin.triggerAction(player, bestSlot);
        } else {
            // With no suitable tool the current item stays, but a pending switch-back is kept
            // alive while the player keeps working.
            plugin.updateActionTime(player);
        }
    }

    @EventHandler
    public void onEntityDamage(EntityDamageByEntityEvent event) {
        if (event.getDamager() instanceof Player) {
            Player player = (Player) event.getDamager();
            if (!plugin.isAutoToolEnabled(player)) return;

            int bestSlot = getBestWeaponSlot(player);
            if (bestSlot != -1) {
                plugin.triggerAction(player, bestSlot);
            } else {
                plugin.updateActionTime(player);
            }
        }
    }

    @EventHandler
    public void onItemHeld(PlayerItemHeldEvent event) {
        // AutoTool decides whether this change cancels the switch-back, ignoring changes it is
        // making itself.
        plugin.cancelSwitchBack(event.getPlayer());
    }

    private int getBestToolSlot(Player player, Block block) {
        int bestSlot = -1;
        float bestScore = -1.0f;
        Material blockType = block.getType();
        PlayerSettings.EnchantPreference pref = plugin.getPlayerSettings(player).getEnchantPreference();

        for (int i = 0; i < 9; i++) {
            ItemStack item = player.getInventory().getItem(i);
            if (item == null || item.getType() == Material.AIR) continue;

            float score = getToolScore(item, blockType, pref);
            // Strict greater-than keeps the lowest slot when scores tie.
            if (score > bestScore) {
                bestScore = score;
                bestSlot = i;
            }
        }
        // Non-matching items score 0, which beats the starting -1, so a slot may have been chosen.
        // This check turns that case into -1.
        return bestScore > 0 ? bestSlot : -1;
    }

    private float getToolScore(ItemStack item, Material blockType, PlayerSettings.EnchantPreference pref) {
        String itemName = item.getType().name();
        float score = 0;

        boolean isPickaxe = itemName.endsWith("_PICKAXE");
        boolean isAxe = itemName.endsWith("_AXE");
        boolean isShovel = itemName.endsWith("_SHOVEL");
        boolean isHoe = itemName.endsWith("_HOE");

        String blockName = blockType.name();
        
        // Cobwebs, leaves and wool
        boolean isShears = itemName.equals("SHEARS");
        boolean isSword = itemName.endsWith("_SWORD");

        // Only the first matching branch applies. An item that fits none of them keeps score 0 and
        // gets no enchant bonus.
        if (VersionUtils.isPickaxeTarget(blockName) && isPickaxe) { score = getMaterialSpeed(item.getType()); } 
        else if (VersionUtils.isAxeTarget(blockName) && isAxe) { score = getMaterialSpeed(item.getType()); } 
        else if (VersionUtils.isShovelTarget(blockName) && isShovel) { score = getMaterialSpeed(item.getType()); } 
        else if (VersionUtils.isHoeTarget(blockName) && isHoe) { score = getMaterialSpeed(item.getType()); }
        else if ((blockName.equals("COBWEB") || blockName.equals("WEB")) && isSword) { score = 15.0f; }
        else if ((blockName.contains("LEAVES") || blockName.contains("WOOL")) && isShears) { score = 15.0f; }

        if (score > 0) {
            Enchantment eff = VersionUtils.getEnchant("DIG_SPEED", "efficiency");
            if (eff != null) {
                int effLevel = item.getEnchantmentLevel(eff);
                // Efficiency adds its level squared plus one: a diamond pickaxe (8) with
                // Efficiency 3 scores 8 + 9 + 1 = 18.
                if (effLevel > 0) score += (effLevel * effLevel + 1);
            }

            Enchantment silk = VersionUtils.getEnchant("SILK_TOUCH", "silk_touch");
            Enchantment fortune = VersionUtils.getEnchant("LOOT_BONUS_BLOCKS", "fortune");

            // Only the enchant matching the preference counts. At ordinary Efficiency levels the
            // 1000 bonus outweighs tier and Efficiency, so a fitting tool with it beats any
            // fitting tool without it.
            if (pref == PlayerSettings.EnchantPreference.SILK_TOUCH && silk != null && item.getEnchantmentLevel(silk) > 0) {
                score += 1000;
            } else if (pref == PlayerSettings.EnchantPreference.FORTUNE && fortune != null && item.getEnchantmentLevel(fortune) > 0) {
                score += 1000;
            }
        }
        return score;
    }
    
    private float getMaterialSpeed(Material material) {
        String name = material.name();
        if (name.startsWith("GOLDEN_")) return 12.0f;
        if (name.startsWith("NETHERITE_")) return 9.0f;
        if (name.startsWith("DIAMOND_")) return 8.0f;
        if (name.startsWith("IRON_")) return 6.0f;
        if (name.startsWith("STONE_")) return 4.0f;
        if (name.startsWith("WOODEN_")) return 2.0f;
        // Any other prefix, such as an item with no tier, scores 1.
        return 1.0f;
    }

    private int getBestWeaponSlot(Player player) {
        int bestSlot = -1;
        float bestScore = -1.0f;
        boolean allowAxe = plugin.getPlayerSettings(player).isUseAxeForPvP();

        for (int i = 0; i < 9; i++) {
            ItemStack item = player.getInventory().getItem(i);
            if (item == null || item.getType() == Material.AIR) continue;

            float score = getWeaponScore(item, allowAxe);
            if (score > bestScore) {
                bestScore = score;
                bestSlot = i;
            }
        }
        return bestScore > 0 ? bestSlot : -1;
    }

    private float getWeaponScore(ItemStack item, boolean allowAxe) {
        Material type = item.getType();
        String name = type.name();
        float score = 0;

        // Swords score 4 to 8 by tier, and allowed axes 7 to 10, so an iron axe (9) beats a
        // netherite sword (8). A sword with no listed prefix keeps 0.
        if (name.endsWith("_SWORD")) {
            if (name.startsWith("NETHERITE_")) score = 8.0f;
            else if (name.startsWith("DIAMOND_")) score = 7.0f;
            else if (name.startsWith("IRON_")) score = 6.0f;
            else if (name.startsWith("STONE_")) score = 5.0f;
            else if (name.startsWith("WOODEN_") || name.startsWith("GOLDEN_")) score = 4.0f;
        } else if (allowAxe && name.endsWith("_AXE")) {
            if (name.startsWith("NETHERITE_")) score = 10.0f;
            else if (name.startsWith("DIAMOND_")) score = 9.0f;
            else if (name.startsWith("IRON_")) score = 9.0f;
            else if (name.startsWith("STONE_")) score = 9.0f;
            else if (name.startsWith("WOODEN_") || name.startsWith("GOLDEN_")) score = 7.0f;
        } else if (name.equals("TRIDENT")) {
            score = 9.0f;
        } else if (name.equals("MACE")) {
            score = 5.0f;
        }

        if (score > 0) {
             Enchantment sharp = VersionUtils.getEnchant("DAMAGE_ALL", "sharpness");
             if (sharp != null) {
                 int sharpness = item.getEnchantmentLevel(sharp);
                 // Sharpness adds half its level plus 0.5: a diamond sword with Sharpness 5 scores
                 // 7 + 2.5 + 0.5 = 10.
                 if (sharpness > 0) score += (sharpness * 0.5f) + 0.5f;
             }
        }
        return score;
    }
}
