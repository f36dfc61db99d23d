package moe.branerel.autoTool;

import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;

/**
 * Bridges server versions. Blocks are matched by Material name, modern names first and the
 * pre-1.13 ones where they differ, and each block suits at most one tool.
 */
public final class VersionUtils {

    private VersionUtils() {
    }

    /**
     * Returns null when the enchantment is known under neither name.
     */
    public static Enchantment getEnchant(String legacyName, String key) {
        try {
            Enchantment enchant = Enchantment.getByKey(NamespacedKey.minecraft(key));
            if (enchant != null) return enchant;
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            // Servers older than 1.13 have no NamespacedKey, only the legacy names.
        }
        return Enchantment.getByName(legacyName);
    }

    public static boolean isPickaxeTarget(String block) {
        // Matched at the end, so STONE_BRICKS and RED_SANDSTONE count but CONCRETE_POWDER does
        // not. HARD_CLAY and STAINED_CLAY are the legacy terracotta, SMOOTH_BRICK the stone bricks.
        return block.matches(".*(STONE|DEEPSLATE|GRANITE|DIORITE|ANDESITE|_ORE|OBSIDIAN|NETHERRACK"
                + "|TERRACOTTA|HARD_CLAY|STAINED_CLAY|CONCRETE|BRICKS?"
                + "|(IRON|GOLD|DIAMOND|EMERALD|REDSTONE|LAPIS|COAL|COPPER|NETHERITE)_BLOCK)");
    }

    public static boolean isAxeTarget(String block) {
        // LOG_2, WOOD (the legacy planks), WORKBENCH and MELON_BLOCK are legacy names.
        return !block.equals("ENDER_CHEST") && block.matches("(.*_)?(LOG|LOG_2|WOOD|PLANKS|STEM|HYPHAE"
                + "|CHEST|BARREL|CRAFTING_TABLE|WORKBENCH|BOOKSHELF|PUMPKIN|MELON|MELON_BLOCK)");
    }

    public static boolean isShovelTarget(String block) {
        // GRASS is the legacy grass block, MYCEL the mycelium and SOIL the farmland. CLAY stands
        // alone, so terracotta under its legacy names stays with the pickaxe.
        return block.matches(".*(DIRT|SAND|GRAVEL|SNOW|SNOW_BLOCK|SOIL|CONCRETE_POWDER|_PATH)"
                + "|CLAY|GRASS|GRASS_BLOCK|MYCELIUM|MYCEL|PODZOL|FARMLAND|MUD");
    }

    public static boolean isHoeTarget(String block) {
        return block.matches("HAY_BLOCK|.*LEAVES(_2)?|.*SPONGE|.*WART_BLOCK|SHROOMLIGHT|SCULK.*"
                + "|MOSS_BLOCK|TARGET|DRIED_KELP_BLOCK");
    }
}
