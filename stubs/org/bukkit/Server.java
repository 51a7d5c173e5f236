// Stand-in for the Bukkit server API (org.bukkit.Server): only the members this plug-in and its example call.
package org.bukkit;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/** The server: its worlds, its online players, a scheduler and a plug-in manager. */
public class Server {
    private final String version;
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final Map<UUID, Player> players = new ConcurrentHashMap<>();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final PluginManager pluginManager = new PluginManager();

    public Server(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }

    /** Adds a world; its name must be new to this server. */
    public synchronized void addWorld(World world) {
        if (worlds.containsKey(world.getName())) {
            throw new IllegalArgumentException("a world named " + world.getName() + " exists already");
        }
        worlds.put(world.getName(), world);
    }

    public synchronized World getWorld(String name) {
        // Names match exactly here, whereas CraftBukkit looks worlds up case-insensitively.
        return worlds.get(name);
    }

    public synchronized World getWorld(UUID uid) {
        for (World w : worlds.values()) {
            if (w.getUID().equals(uid)) {
                return w;
            }
        }
        return null;
    }

    /** Puts the player online. */
    public void addPlayer(Player player) {
        players.put(player.getUniqueId(), player);
    }

    /** The online player with this id, or null. */
    public Player getPlayer(UUID id) {
        return players.get(id);
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BlockData createBlockData(String data) {
        return BlockData.parse(data);
    }
}
