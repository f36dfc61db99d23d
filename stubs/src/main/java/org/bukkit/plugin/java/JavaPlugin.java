// Stand-in for the Bukkit API.
package org.bukkit.plugin.java;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;

/**
 * Any class loader may build it here; Bukkit's constructor insists on its own plugin class loader.
 */
public abstract class JavaPlugin implements Plugin {

    private Server server;
    private Logger logger;
    private final Map<String, PluginCommand> commands = new HashMap<>();

    /**
     * Called by the stand-in server before onEnable, with the commands that plugin.yml names.
     */
    public final void init(Server server, Logger logger, Collection<String> commandNames) {
        this.server = server;
        this.logger = logger;
        for (String name : commandNames) {
            commands.put(name, new PluginCommand());
        }
    }

    public final Server getServer() {
        return server;
    }

    public PluginCommand getCommand(String name) {
        return commands.get(name);
    }

    public Logger getLogger() {
        return logger;
    }

    public void onEnable() {
    }

    public void onDisable() {
    }
}
