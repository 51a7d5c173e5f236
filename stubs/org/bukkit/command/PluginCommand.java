// Stand-in for the Bukkit server API (org.bukkit.command.PluginCommand): only the members this plug-in and its example call.
package org.bukkit.command;

/** A command declared in a plug-in's plugin.yml; the plug-in sets the executor that runs it. */
public class PluginCommand extends Command {
    private volatile CommandExecutor executor;

    public PluginCommand(String name, String usage) {
        super(name, usage);
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public CommandExecutor getExecutor() {
        // Null until an executor is set; Bukkit falls back to the owning plug-in instead.
        return executor;
    }
}
