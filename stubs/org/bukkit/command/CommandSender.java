// Stand-in for the Bukkit server API (org.bukkit.command.CommandSender): only the members this plug-in and its example call.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);

    void sendMessage(String[] messages);

    String getName();
}
