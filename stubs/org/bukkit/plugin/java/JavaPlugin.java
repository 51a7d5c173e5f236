// Stand-in for the Bukkit server API (org.bukkit.plugin.java.JavaPlugin): only the members this plug-in and its example call.
package org.bukkit.plugin.java;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.generator.ChunkGenerator;
import org.bukkit.plugin.PluginDescriptionFile;

/**
 * The base of a plug-in's main class. The loader calls {@link #init} and then {@link #enable}.
 */
public abstract class JavaPlugin {
    private Server server;
    private PluginDescriptionFile description;
    private Logger logger;
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private volatile boolean enabled;

    /** Gives the plug-in its server and description, and makes the commands plugin.yml declares. */
    public final void init(Server server, PluginDescriptionFile description) {
        if (this.server != null) {
            throw new IllegalStateException("plug-in is initialised already");
        }
        this.server = server;
        this.description = description;
        // A plain java.util.logging logger named after the plug-in; Bukkit gives a PluginLogger
        // that prefixes each record with the plug-in name.
        this.logger = Logger.getLogger(description.getName());
        description.getCommands().forEach((name, props) -> commands.put(name, new PluginCommand(name, props.getOrDefault("usage", "/" + name))));
    }

    /** Marks the plug-in enabled, then calls {@link #onEnable}. */
    public final void enable() {
        if (server == null) {
            throw new IllegalStateException("plug-in is not initialised");
        }
        if (!enabled) {
            enabled = true;
            onEnable();
        }
    }

    public void onEnable() {
    }

    public boolean isEnabled() {
        return enabled;
    }

    public Server getServer() {
        return server;
    }

    public PluginDescriptionFile getDescription() {
        return description;
    }

    public Logger getLogger() {
        return logger;
    }

    /** The command declared in plugin.yml under this name, or null. */
    public PluginCommand getCommand(String name) {
        return commands.get(name.toLowerCase(Locale.ROOT));
    }

    /** The generator for a world that names this plug-in; null means the server's own. */
    public ChunkGenerator getDefaultWorldGenerator(String worldName, String id) {
        return null;
    }
}
