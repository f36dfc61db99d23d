/*
 * Holds one player's AutoTool options in memory. By default AutoTool is off, axes count as PvP
 * weapons and there is no enchant preference.
 */
package moe.branerel.autoTool;

public class PlayerSettings {

    public enum EnchantPreference {
        NONE,
        SILK_TOUCH,
        FORTUNE
    }

    /**
     * Because this starts false, the listeners do nothing for a player until AutoTool is switched
     * on.
     */
    private boolean enabled = false;
    private boolean useAxeForPvP = true;
    private EnchantPreference enchantPreference = EnchantPreference.NONE;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isUseAxeForPvP() {
        return useAxeForPvP;
    }

    public void setUseAxeForPvP(boolean useAxeForPvP) {
        this.useAxeForPvP = useAxeForPvP;
    }

    public EnchantPreference getEnchantPreference() {
        return enchantPreference;
    }

    public void setEnchantPreference(EnchantPreference enchantPreference) {
        this.enchantPreference = enchantPreference;
    }
}
