// Stand-in for the Bukkit API.
package org.bukkit;

/**
 * Six colors only; Bukkit defines more.
 */
public enum ChatColor {
    DARK_GRAY('8'), GOLD('6'), GREEN('a'), RED('c'), GRAY('7'), AQUA('b');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00A7" + code;
    }
}
