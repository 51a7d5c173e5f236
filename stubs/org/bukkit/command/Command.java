// Stand-in for the Bukkit server API (org.bukkit.command.Command): only the members this plug-in and its example call.
package org.bukkit.command;

/** A command by name, with the usage line shown when it is used wrongly. */
public class Command {
    private final String name;
    private final String usage;

    protected Command(String name, String usage) {
        this.name = name;
        this.usage = usage;
    }

    public String getName() {
        return name;
    }

    public String getUsage() {
        return usage;
    }
}
