// Stand-in for the Bukkit API.
package org.bukkit.enchantments;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

public abstract class Enchantment {

    private static final Map<String, Enchantment> BY_KEY = new HashMap<>();
    private static final Map<String, Enchantment> BY_NAME = new HashMap<>();

    static {
        // Only these four exist, unlike Bukkit's full set.
        register("efficiency", "DIG_SPEED");
        register("silk_touch", "SILK_TOUCH");
        register("fortune", "LOOT_BONUS_BLOCKS");
        register("sharpness", "DAMAGE_ALL");
    }

    private static void register(String key, String legacyName) {
        Enchantment enchantment = new Enchantment() {
        };
        BY_KEY.put(key, enchantment);
        BY_NAME.put(legacyName, enchantment);
    }

    public static Enchantment getByKey(NamespacedKey key) {
        // Namespace ignored here, unlike Bukkit.
        return BY_KEY.get(key.getKey());
    }

    public static Enchantment getByName(String name) {
        return BY_NAME.get(name);
    }
}
