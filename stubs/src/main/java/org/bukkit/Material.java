// Stand-in for the Bukkit API: only the materials AutoTool, its tests and README use.
package org.bukkit;

public enum Material {
    AIR, STONE, DIAMOND_ORE, OAK_LOG, SAND, GLASS, COBWEB, WHITE_WOOL,
    EMERALD_BLOCK, REDSTONE_BLOCK, ENCHANTED_BOOK,
    WOODEN_PICKAXE, IRON_PICKAXE, DIAMOND_PICKAXE, IRON_AXE, IRON_SHOVEL,
    IRON_SWORD, DIAMOND_SWORD, SHEARS
}
