/*
 * Rebuilds a rectangle of chunks between two points by running the world's registered generator
 * again and writing the result over the live world. regenerate checks on the main thread that the
 * player is online, holds the regen permission and that the world uses a registered generator. It
 * then starts an asynchronous task. That task generates each chunk into a detached Schematic and a
 * BiomeColumns grid, then schedules a main-thread task to copy the blocks and biomes into the
 * world. A static semaphore lets only one regeneration run at a time across all players. A per-run
 * semaphore keeps at most one chunk waiting to be applied on the main thread.
 */
package studio.priravik.plugin.command;

import java.util.UUID;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.bukkit.Chunk;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.plugin.IllegalPluginAccessException;
import org.bukkit.plugin.java.JavaPlugin;

import studio.priravik.vegetation.Distance;
import studio.priravik.columns.WorldChunkGenerator;
import studio.priravik.material.NamedBlock;
import studio.priravik.plugin.WorldPoint;
import studio.priravik.schematic.Schematic;

public final class RegenTask {
    private UUID playerId;private WorldPoint start, end;
    private JavaPlugin plugin;private WorldChunkGenerator registry;
    private Distance messenger;
    /**
     * Shared by every instance. A second regen blocks in its async thread until the running one
     * releases.
     */
    private static final Semaphore regionLock = new Semaphore(1);

    public RegenTask(JavaPlugin plugin, UUID playerId, WorldPoint start, WorldPoint end, WorldChunkGenerator registry, Distance messenger) {
        if(plugin == null || playerId == null || start == null || end == null || registry == null || messenger == null) {
            // The message lists all six arguments so the null one can be seen.
            throw new NullPointerException(plugin + " " + playerId + " " + start + " " + end + " " + registry + " " + messenger);
        }
        // The chunk loop reads one world from start.worldId, so both points must lie in it.
        if(!start.worldId.equals(end.worldId)) {
            throw new IllegalArgumentException("locations in different worlds");
        }
        this.registry = registry;this.playerId = playerId;
        this.plugin = plugin;this.start = start;this.end = end;
        this.messenger = messenger;
    }

    /**
     * Silent returns happen when the player is offline or the world is no longer loaded. Only the
     * permission and generator failures are reported to the player.
     */
    public final void regenerate() {
        Player p = this.plugin.getServer().getPlayer(this.playerId);
        if(p == null) {
            return;
        }
        if(!p.hasPermission("dwg_oasisdesert.command.regen")) {
            this.messenger.send(p, new String[]{"Not enough permissions."});
            return;
        }
        World w;
        if((w = this.plugin.getServer().getWorld(this.start.worldId)) == null) {
            return;
        }
        if(!this.registry.isRegistered(w.getName())) {
            this.messenger.send(p, new String[]{"The default world generator of " + this.messenger.prefix + w.getName() + " is not DWG, " + this.messenger.plain + "cannot regenerate. "});
            return;
        }
        // Everything below runs off the main thread. World changes are only made in the nested
        // runTask calls.
        this.plugin.getServer().getScheduler().runTaskAsynchronously(this.plugin, () -> {
            regionLock.acquireUninterruptibly();
            Semaphore chunkLock = new Semaphore(1);
            int sx, sz;
            int ex, ez;
            // An arithmetic shift floors to the chunk index, so x = -1 gives chunk -1 and x = 31
            // gives chunk 1.
            sx = start.x >> 4;
            sz = start.z >> 4;
            ex = end.x >> 4;
            ez = end.z >> 4;
            int smx, smz;
            int emx, emz;
            // Ordering the corners lets the loops run upward no matter which point was taken
            // first.
            smx = Math.min(sx, ex);
            smz = Math.min(sz, ez);
            emx = Math.max(sx, ex);
            emz = Math.max(sz, ez);
            int chunksTraversed = 0;
            // The number of chunks the loops below visit: corners in chunks 0 and 2 give 3*3 = 9.
            int chunksTotal = (emx - smx + 1) * (emz - smz + 1);
            /* Better to have a bit of a slowdown and have Minecraft generate light properly so the
             * lighting doesn't look bad after everything loads in. */
            int sleepTime = 0;
            // Larger areas pause longer per chunk. For example, 120 chunks passes the 50 and 100
            // thresholds, so the pause is 20 ms, and 500 chunks gives 400 ms.
            if(chunksTotal > 50) {
                sleepTime = 5;
            }
            if(chunksTotal > 100) {
                sleepTime = 20;
            }
            if(chunksTotal > 200) {
                sleepTime = 200;
            }
            if(chunksTotal > 400) {
                sleepTime = 400;
            }
            for(int cx = smx; cx <= emx; cx++) {
                for(int cz = smz; cz <= emz; cz++) {
                    chunksTraversed++;
                    // Blocks until the previous chunk's main-thread task has released. Generation
                    // therefore never runs more than one chunk ahead of the writes.
                    chunkLock.acquireUninterruptibly();
                    // Each chunk is generated into a fresh 16x256x16 schematic and a fresh biome
                    // grid, so nothing carries over between chunks.
                    Schematic schema = new Schematic("generated_chunk_" + cx + "_" + cz, 16, 256, 16, 0, 0, 0);
                    BiomeColumns biomeColumns = new BiomeColumns();
                    this.registry.generate(
                        w.getName(),
                        cx,
                        cz,
                        schema,
                        biomeColumns
                    );
                    // The origin is set to the negated block base of the chunk. The main-thread
                    // task then reads minX and minZ as that chunk's world block base.
                    final int columnX = -(cx << 4);
                    final int columnZ = -(cz << 4);
                    schema.setOrigin(columnX, 0, columnZ);
                    try {
                        this.plugin.getServer().getScheduler().runTask(plugin, () -> {
                            Chunk chunk = w.getChunkAt(schema.minX() >> 4, schema.minZ() >> 4);
                            // Cells are visited with world coordinates. A block whose data already
                            // matches is skipped, and the others are set with physics off.
                            schema.forEachCell((value, x, y, z) -> {
                                Block block = w.getBlockAt(x, y, z);
                                if(block.getBlockData().matches(((NamedBlock) value).blockData)) return;
                                block.setBlockData(((NamedBlock) value).blockData, false);
                            });
                            for(int x = 0; x < 16; x++) {
                                for(int z = 0; z < 16; z++) {
                                    // The chunk's own block coordinates, the same columns its
                                    // blocks were written to.
                                    int worldX = schema.minX() + x;
                                    int worldZ = schema.minZ() + z;
                                    // The legacy API takes one biome per column. The newer API
                                    // sets each y from 0 to 255 to the column's single stored
                                    // biome.
                                    if(WorldChunkGenerator.useLegacyBiomeApi) {
                                        chunk.getWorld().setBiome(worldX, worldZ, biomeColumns.getBiome(x, z));
                                    } else {
                                        for(int y = 0; y < 256; y++) {
                                            chunk.getWorld().setBiome(worldX, y, worldZ, biomeColumns.getBiome(x, 0, z));
                                        }
                                    }
                                }
                            }
                            // Release just before freeing the memory of the chunk.
                            chunkLock.release();
                            // The lock is released before unloading, so the async loop can move on
                            // to generating the next chunk.
                            chunk.unload();
                        });
                    } catch(IllegalPluginAccessException e) {
                        // When the plugin is disabled scheduling fails and the task stops, releasing
                        // the region lock for later regenerations.
                        regionLock.release();
                        return;
                    }
                    // Progress is reported every 32 chunks, counted in loop order.
                    if(chunksTraversed % 32 == 0) {
                        this.messenger.send(p, new String[]{"Generated " + this.messenger.prefix + chunksTraversed + this.messenger.plain + " chunks."});
                    }
                    // An interrupt only cuts the current pause short. The loop continues.
                    try {
                        TimeUnit.MILLISECONDS.sleep(sleepTime);
                    } catch(InterruptedException e) {}
                }
            }
            // Sent once every chunk has been queued. The last main-thread write may still be
            // pending at that point.
            regionLock.release();
            this.messenger.send(p, new String[]{this.messenger.prefix + "Done " + this.messenger.plain + "regenerating the area."});
        });
    }
}
