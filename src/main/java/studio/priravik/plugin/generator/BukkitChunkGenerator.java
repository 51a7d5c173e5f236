/*
 * Bukkit chunk generator that feeds server chunk requests into the shared WorldChunkGenerator. On
 * the first request for a world name that is not yet registered, it creates a WorldNoiseSource
 * from the world's seed and the vein list, and adds it to the registry under that name. The check
 * and insert are serialized by a semaphore. Each chunk is then generated straight into the
 * server's ChunkData through a ChunkDataAdapter. Any exception is printed, and an empty chunk is
 * returned instead.
 */
package studio.priravik.plugin.generator;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Semaphore;

import org.bukkit.World;
import org.bukkit.generator.ChunkGenerator;

import studio.priravik.columns.WorldChunkGenerator;
import studio.priravik.columns.WorldRegistry;
import studio.priravik.noise.WorldNoiseSource;
import studio.priravik.plugin.LavaPopulator;

public final class BukkitChunkGenerator extends ChunkGenerator {
    private final WorldChunkGenerator registry;
    /**
     * Passed to every WorldNoiseSource this generator creates. That constructor throws on null, so
     * a null list only fails at the first chunk of a new world.
     */
    private final List veins;
    private final List defaultPopulators;
    private boolean excludeSpecial;
    /**
     * Keeps two threads from both finding a world unregistered and both inserting it, which would
     * hit the already-registered exception.
     */
    private Semaphore registrationLock;

    public BukkitChunkGenerator(WorldChunkGenerator registry, List veins, boolean excludeSpecial) {
        if(registry == null) {
            throw new NullPointerException();
        }
        this.registry = registry;
        this.veins = veins;
        this.defaultPopulators = new ArrayList(1);
        this.excludeSpecial = excludeSpecial;
        this.defaultPopulators.add(new LavaPopulator());
        this.registrationLock = new Semaphore(1);
    }

    /**
     * A generation failure does not reach the server. The stack trace is printed, and a fresh,
     * unfilled ChunkData from createChunkData is returned.
     */
    public final ChunkData generateChunkData(World w, Random r, int chunkX, int chunkZ, BiomeGrid biome) {
        if(w == null || r == null || biome == null) {
            throw new NullPointerException();
        }
        try {
            this.registrationLock.acquireUninterruptibly();
            try {
                if(!registry.isRegistered(w.getName())) {
                    String name = w.getName();
                    WorldNoiseSource source = new WorldNoiseSource(w.getSeed(), veins, excludeSpecial);
                    if(name == null) {
                        throw new NullPointerException();
                    }
                    WorldRegistry worlds = registry.registry;
                    if(worlds.hasWorld(name)) {
                        throw new IllegalArgumentException("world already registered");
                    }
                    worlds.worlds.put(name, source);
                }
            } finally {
                // Released in finally, so an exception during registration cannot leave later
                // chunk requests blocked.
                this.registrationLock.release();
            }
            ChunkData chunkData = createChunkData(w);
            ChunkDataAdapter schema = new ChunkDataAdapter(chunkData);
            registry.generate(w.getName(), chunkX, chunkZ, schema, biome);
            return chunkData;
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        return createChunkData(w);
    }

	public final List getDefaultPopulators(World w) {
		// Returns a copy, so callers that change the list do not affect the shared default
		// populators.
		return new ArrayList(this.defaultPopulators);
	}

    /**
     * Tells the server not to call generateChunkData from several threads at once.
     */
    public final boolean isParallelCapable() {
        return false;
    }

}
