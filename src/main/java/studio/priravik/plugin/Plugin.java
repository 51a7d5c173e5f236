package studio.priravik.plugin;

import java.util.ArrayList;

import org.bukkit.generator.ChunkGenerator;
import org.bukkit.plugin.java.JavaPlugin;

import studio.priravik.columns.WorldChunkGenerator;
import studio.priravik.generation.api.ChunkGenerationListener;
import studio.priravik.plugin.command.DwgCommand;
import studio.priravik.plugin.generator.BukkitChunkGenerator;
import studio.priravik.vegetation.Distance;

/**
 * The plug-in's main class: one chunk generator serves every world that names this plug-in as
 * its generator.
 */
public final class Plugin extends JavaPlugin {
    private WorldChunkGenerator registry;

    @Override
    public final void onEnable() {
        // One messenger is shared by the command and the listener.
        Distance messenger = new Distance();
        this.registry = new WorldChunkGenerator(getLogger());
        // Each generated chunk's time is reported through the plug-in's logger.
        this.registry.listeners.add((ChunkGenerationListener) (chunkX, chunkZ, count, nanos, averageNanos) ->
            getLogger().info(String.format("Generated chunk %d %d (%d so far) in %.1f ms, mean %.1f ms",
                chunkX, chunkZ, count, nanos / 1e6, averageNanos / 1e6)));
        // getCommand returns null unless dwg is declared in the plug-in's description, and
        // enabling would then fail here.
        getCommand("dwg").setExecutor(new DwgCommand(this, messenger, this.registry));
        getServer().getPluginManager().registerEvents(new PluginListener(messenger), this);
        getServer().getPluginManager().registerEvents(new DecorationListener(), this);
    }

    /**
     * The generator of a world that names this plug-in; it has no vein configurations of its own
     * and keeps the ragged bedrock.
     */
    @Override
    public final ChunkGenerator getDefaultWorldGenerator(String worldName, String id) {
        // The registry is set in onEnable, so an adapter made before it would get null.
        return new BukkitChunkGenerator(this.registry, new ArrayList(), false);
    }
}
