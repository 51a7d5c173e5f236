// Stand-in for the Bukkit server API (org.bukkit.command.CommandExecutor): only the members this plug-in and its example call.
package org.bukkit.command;

public interface CommandExecutor {
    /** Runs the command; false means it was used wrongly and the usage line should be shown. */
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
