/*
 * Switches a player's held hotbar slot to a chosen tool or weapon and later back, and keeps each
 * player's AutoTool settings. On enable it registers the listener, the settings GUI and the
 * autotool command, then starts a repeating task. triggerAction records the slot held before
 * switching and stamps the time. updateActionTime refreshes that stamp, and cancelSwitchBack drops
 * it. The task restores the recorded slot once the stamp is over a second old.
 */
package moe.branerel.autoTool;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public final class AutoTool extends JavaPlugin {

    private final Map<UUID, PlayerSettings> playerSettingsMap = new HashMap<>();
    private final Map<UUID, Integer> previousSlots = new HashMap<>();
    private final Map<UUID, Long> lastActionTimes = new HashMap<>();
    /**
     * Holds a UUID only while this class is setting that player's held slot, so cancelSwitchBack
     * can tell these switches from the player's own.
     */
    private final Set<UUID> programmaticSwitches = new HashSet<>();

    @Override
    public void onEnable() {
        getServer().getPluginManager().registerEvents(new AutoToolListener(this), this);
        getServer().getPluginManager().registerEvents(new AutoToolGUI(this), this);
        getCommand("autotool").setExecutor(new CommandAutoTool(this));
        
        // Switch players back to their previous slot after a second without tool actions
        getServer().getScheduler().runTaskTimer(this, () -> {
            long now = System.currentTimeMillis();
            Iterator<Map.Entry<UUID, Long>> it = lastActionTimes.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<UUID, Long> entry = it.next();
                // Runs every 5 ticks, and an entry is due once its last action is more than 1000
                // ms old.
                if (now - entry.getValue() > 1000) {
                    UUID uuid = entry.getKey();
                    it.remove();
                    
                    Integer prevSlot = previousSlots.remove(uuid);
                    Player p = getServer().getPlayer(uuid);
                    // Offline players and slots that already match get no switch, but their
                    // entries were still cleared above.
                    if (p != null && prevSlot != null && prevSlot != p.getInventory().getHeldItemSlot()) {
                        programmaticSwitches.add(uuid);
                        p.getInventory().setHeldItemSlot(prevSlot);
                        programmaticSwitches.remove(uuid);
                    }
                }
            }
        }, 5L, 5L);

        getLogger().info("AutoTool has been enabled!");
    }

    @Override
    public void onDisable() {
        getLogger().info("AutoTool has been disabled!");
    }

    public PlayerSettings getPlayerSettings(Player player) {
        // Creates default settings on first lookup, so callers always get a non-null object, kept
        // only in this map.
        return playerSettingsMap.computeIfAbsent(player.getUniqueId(), k -> new PlayerSettings());
    }

    public boolean isAutoToolEnabled(Player player) {
        return getPlayerSettings(player).isEnabled();
    }

    public void setAutoToolEnabled(Player player, boolean enabled) {
        getPlayerSettings(player).setEnabled(enabled);
        // Clearing pending state on disable stops the timer from moving the slot afterwards.
        if (!enabled) {
            previousSlots.remove(player.getUniqueId());
            lastActionTimes.remove(player.getUniqueId());
        }
    }

    public void triggerAction(Player player, int newSlot) {
        UUID uuid = player.getUniqueId();
        lastActionTimes.put(uuid, System.currentTimeMillis());
        
        int currentSlot = player.getInventory().getHeldItemSlot();
        // If the best item is already held, only the timestamp is refreshed and no restore slot is
        // recorded.
        if (currentSlot == newSlot) return;

        // putIfAbsent keeps the slot held before the first switch, so a pickaxe then a sword still
        // returns to the original slot.
        previousSlots.putIfAbsent(uuid, currentSlot);
        
        programmaticSwitches.add(uuid);
        player.getInventory().setHeldItemSlot(newSlot);
        programmaticSwitches.remove(uuid);
    }

    public void updateActionTime(Player player) {
        if (previousSlots.containsKey(player.getUniqueId())) {
            lastActionTimes.put(player.getUniqueId(), System.currentTimeMillis());
        }
    }

    public void cancelSwitchBack(Player player) {
        UUID uuid = player.getUniqueId();
        // A slot change outside the programmatic window counts as the player's choice and cancels
        // the restore.
        if (!programmaticSwitches.contains(uuid)) {
            previousSlots.remove(uuid);
            lastActionTimes.remove(uuid);
        }
    }
}
