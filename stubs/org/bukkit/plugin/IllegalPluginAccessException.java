// Stand-in for the Bukkit server API (org.bukkit.plugin.IllegalPluginAccessException): only the members this plug-in and its example call.
package org.bukkit.plugin;

/** Thrown when a plug-in that is not enabled asks the server for something. */
public class IllegalPluginAccessException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public IllegalPluginAccessException(String message) {
        super(message);
    }
}
