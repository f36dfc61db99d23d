package moe.branerel.autoTool;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * /autotool opens the settings GUI. It has no sub-commands, since the GUI holds every setting.
 */
public class CommandAutoTool implements CommandExecutor {

    private final AutoTool plugin;

    public CommandAutoTool(AutoTool plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The GUI is an inventory, which only a player can open.
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.RED + "Only players can use this command.");
            return true;
        }
        AutoToolGUI.openGUI(plugin, (Player) sender);
        return true;
    }
}
