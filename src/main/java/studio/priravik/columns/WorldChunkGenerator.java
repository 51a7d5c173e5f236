/*
 * Builds one chunk at a time for registered worlds. generate fills biomes and sixteen 4 by 4
 * column patches of a shared 16 by 256 by 16 render buffer in parallel. It then runs, one after
 * another, every coupling found in the surrounding 11 by 11 chunks so each part can place itself
 * into that buffer. Finally it copies the buffer into the caller's schematic in sixteen parallel
 * height slices and reports timing to every listener. The buffer, timer and registry are shared by
 * all calls, which is why generate runs under a single permit.
 */
package studio.priravik.columns;

import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Semaphore;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.block.Biome;
import org.bukkit.generator.ChunkGenerator;

import studio.priravik.material.Blocks;
import studio.priravik.material.NamedBlock;
import studio.priravik.generation.api.ChunkGenerationListener;
import studio.priravik.generation.api.ColumnInfo;
import studio.priravik.generation.api.ColumnRef;
import studio.priravik.generation.api.Coupling;
import studio.priravik.generation.api.Placement;
import studio.priravik.stats.Statistics;
import studio.priravik.match.PartGenerator;
import studio.priravik.schematic.BooleanSchematic;
import studio.priravik.schematic.Schematic;

public final class WorldChunkGenerator {

    /**
     * Read once when the class loads; any server version string containing 1.14 selects the
     * two-dimensional biome call below.
     */
    public static final boolean useLegacyBiomeApi = Bukkit.getVersion().contains("1.14");
    public WorldRegistry registry;
    SchematicFiller generator;
    /**
     * One buffer reused by every generate call; its origin is moved per chunk, so two calls must
     * not use it at once.
     */
    private BooleanSchematic renderBuffer;
    private Statistics timing;
    public List<ChunkGenerationListener> listeners;
    /**
     * One permit, so generate calls run one at a time; the semaphore is not reentrant, so calling
     * generate again from the same thread while it is held blocks forever.
     */
    private final Semaphore lock;
    private Logger logger;

    public WorldChunkGenerator(Logger logger) {
        if (logger == null) {
            throw new NullPointerException();
        }
        this.logger = logger;
        this.timing = new Statistics();
        this.registry = new WorldRegistry();
        this.generator = new SchematicFiller();
        this.listeners = new LinkedList<>();
        NamedBlock defaultBlock = Blocks.defaultBlock;
        this.renderBuffer = new BooleanSchematic("render_buffer", 16, 256, 16);
        this.renderBuffer.addMetaGrid();
        this.lock = new Semaphore(1);
    }

    /**
     * Throws on a null world or biome grid or an unregistered world; every block at local x and z
     * 0 to 15 and y 0 to 255 is then written into the target schematic.
     */
    public final void generate(String world, int chunkX, int chunkZ, Schematic schematic, ChunkGenerator.BiomeGrid biomeGrid) {
        if (world == null || biomeGrid == null) {
            throw new NullPointerException();
        }
        this.lock.acquireUninterruptibly();

        // The check sits before the try block, so the permit is released here by hand; the finally
        // below only covers code after it.
        if (!this.registry.hasWorld(world)) {
            this.lock.release();
            throw new IllegalArgumentException("this world is not registered");
        }
        try {
            this.timing.startTime = System.nanoTime();
            this.timing.running = true;
            final PartGenerator part = this.registry.getWorld(world);
            long worldSeed = part.getSeed();
            Random rand = new Random(worldSeed);
            // Chunk coordinates times 16 give the block offset, and the origin is its negation so
            // columns are addressed by world coordinates while filling, e.g. chunk (2, -1) gives
            // origin (-32, 0, 16).
            this.renderBuffer.setOrigin(-(chunkX << 4), 0, -(chunkZ << 4));
            LinkedList<CompletableFuture<Void>> tasks = new LinkedList();

            // The biome task and the sixteen column tasks below run side by side on the default
            // asynchronous pool; the biome task writes only the grid, the column tasks only the
            // buffer.
            tasks.add(CompletableFuture.runAsync(() -> {
                for (int x = 0; x < 16; ++x) {
                    for (int z = 0; z < 16; ++z) {
                        Biome baseBiome = part.getBase().getBiome(x + (chunkX << 4), z + (chunkZ << 4));
                        if (useLegacyBiomeApi) {
                            biomeGrid.setBiome(x, z, baseBiome);
                        } else {
                            // Newer APIs take a biome per block, so the same biome is written at
                            // all 256 heights of the column.
                            for (int y = 0; y < 256; ++y) {
                                biomeGrid.setBiome(x, y, z, baseBiome);
                            }
                        }
                    }
                }
            }));
            // Offsets 0, 4, 8 and 12 on each axis give sixteen 4 by 4 patches that tile the chunk
            // without overlap.
            for (int x = 0; x < 16; x += 4) {
                for (int z = 0; z < 16; z += 4) {
                    tasks.add(CompletableFuture.runAsync(new GenerationTask(this, x + (chunkX << 4), z + (chunkZ << 4), this.renderBuffer, part, rand)));
                }
            }
            // Waits for all seventeen futures in order; a failure is printed and the loop goes on,
            // so couplings still run over a partly filled buffer.
            while (!tasks.isEmpty()) {
                try {
                    tasks.removeFirst().get();
                } catch (InterruptedException | ExecutionException ex) {
                    ex.printStackTrace();
                }
            }

            LinkedList<CompletableFuture<Void>> couplingTasks = new LinkedList();
            // Scans chunks up to 5 away on each axis, 121 in all, so parts rooted in nearby chunks
            // that reach into this one are placed too; the intersects test below drops those that
            // do not.
            for (int x = chunkX - 5; x <= chunkX + 5; ++x) {
                for (int z = chunkZ - 5; z <= chunkZ + 5; ++z) {
                    for (PartGenerator partGenerator : (Iterable<PartGenerator>) part.getBase().getParts()) {
                        List<ColumnRef> results = partGenerator.getSlices(x, z);
                        for (ColumnRef ref : results) {
                            couplingTasks.add(CompletableFuture.runAsync(() -> {
                                if (this.renderBuffer == null || ref == null) {
                                    throw new NullPointerException();
                                }
                                PartGenerator source = ref.source;
                                int couplingX = ref.x;
                                int couplingZ = ref.z;
                                // Refs whose part does not overlap the buffer at this position are
                                // skipped before any filling work.
                                if (!source.intersects(this.renderBuffer, couplingX, couplingZ)) {
                                    return;
                                }
                                Coupling distribution = ref.source.getDistribution();
                                List<ColumnInfo> couplings = distribution.getCouplings(couplingX, couplingZ);
                                if (couplings.isEmpty()) {
                                    Placement result = distribution.fillColumn(couplingX, couplingZ, this.renderBuffer);
                                    if (result.valid) {
                                        source.place(this.renderBuffer, result.x, result.y, result.z);
                                    }
                                } else {
                                    // Bounding box of the requested columns, e.g. columns at (3,
                                    // 5) spanning 60 to 70 and at (4, 7) spanning 65 to 80 give a
                                    // 2 by 21 by 3 schematic with offsets (-3, -60, -5).
                                    int minX = Integer.MAX_VALUE;
                                    int maxX = Integer.MIN_VALUE;
                                    int minY = Integer.MAX_VALUE;
                                    int maxY = Integer.MIN_VALUE;
                                    int minZ = Integer.MAX_VALUE;
                                    int maxZ = Integer.MIN_VALUE;
                                    for (ColumnInfo columnInfo : couplings) {
                                        // A column whose top equals its bottom passes the
                                        // ColumnInfo constructor but is refused here, and one such
                                        // column abandons the whole coupling, not just that
                                        // column.
                                        if ((columnInfo.top - columnInfo.bottom) <= 0) {
                                            logger.log(Level.SEVERE, "columnInfo with illegal vertical range " + columnInfo.top + " " + columnInfo.bottom);
                                            return;
                                        }
                                        minX = Math.min(minX, columnInfo.x);
                                        maxX = Math.max(maxX, columnInfo.x);
                                        minY = Math.min(minY, columnInfo.bottom);
                                        maxY = Math.max(maxY, columnInfo.top);
                                        minZ = Math.min(minZ, columnInfo.z);
                                        maxZ = Math.max(maxZ, columnInfo.z);
                                    }
                                    // Temporary schematic covering the bounding box of all requested columns
                                    Schematic col = new Schematic("", maxX - minX + 1, maxY - minY + 1, maxZ - minZ + 1, -minX, -minY, -minZ);
                                    couplings.forEach(column -> {
                                        int bx = column.x;
                                        int bz = column.z;
                                        int bottom = column.bottom;
                                        int top = column.top;
                                        if (world != null && col != null) {
                                            if (!registry.hasWorld(world)) {
                                                throw new IllegalArgumentException(String.format("world %s not registered", world));
                                            }
                                            // Each requested column is filled into the temporary
                                            // schematic by the world's own part generator, looked
                                            // up again for every column.
                                            SchematicFiller.fillColumn(bx, bz, bottom, top, col, registry.getWorld(world));
                                        } else {
                                            throw new NullPointerException();
                                        }
                                    });
                                    // The placement is chosen from the temporary schematic, but
                                    // the part is placed into the render buffer at the returned
                                    // position.
                                    Placement result = distribution.fillColumn(couplingX, couplingZ, col);
                                    if (result.valid) {
                                        source.place(this.renderBuffer, result.x, result.y, result.z);
                                    }
                                }
                            // Run in the order they were found, one at a time, since each reads
                            // and places into the shared render buffer.
                            }, Runnable::run));
                        }
                    }
                }
            }
            // Every coupling is joined before copying begins; a failure is only printed.
            while (!couplingTasks.isEmpty()) {
                try {
                    couplingTasks.removeFirst().get();
                } catch (InterruptedException | ExecutionException ex) {
                    ex.printStackTrace();
                }
            }
            this.renderBuffer.setOrigin(0, 0, 0);
            // Sixteen tasks, each copying 16 block layers, e.g. the task for 32 copies heights 32
            // to 47; the emptied coupling list is reused to hold them.
            for (int i = 0; i < 256; i += 16) {
                final int sliceBottom = i;
                couplingTasks.add(CompletableFuture.runAsync(() -> {
                    for (int bx = 0; bx < 16; ++bx) {
                        for (int bz = 0; bz < 16; ++bz) {
                            for (int by = sliceBottom; by < sliceBottom + 16; ++by) {
                                schematic.setAt((NamedBlock) this.renderBuffer.getAt(bx, by, bz), bx, by, bz);
                            }
                        }
                    }
                }));
            }
            // Here the try encloses the loop, so the first failed slice stops the waiting and the
            // remaining slices are not joined.
            try {
                while (!couplingTasks.isEmpty()) {
                    couplingTasks.removeFirst().get();
                }
            } catch (InterruptedException | ExecutionException ex) {
                ex.printStackTrace();
            }
            // Stop the timer; -1 when no measurement was running
            Statistics stats = this.timing;
            long elapsed;
            // Adds this chunk's time to the total and counts it; listeners get the sample count,
            // this chunk's nanoseconds and the mean, e.g. chunks of 4 ms and 6 ms give a mean of 5
            // ms.
            if (!stats.running) {
                elapsed = -1L;
            } else {
                long duration = System.nanoTime() - stats.startTime;
                stats.totalTime += duration;
                stats.samples += 1L;
                stats.running = false;
                elapsed = duration;
            }
            // Listeners run on the calling thread while the permit is still held.
            this.listeners.forEach(listener -> {
                listener.onChunkGeneration(chunkX, chunkZ, (int) this.timing.samples, elapsed,
                        this.timing.samples == 0L ? 0.0 : (double) this.timing.totalTime / this.timing.samples);
            });
        } finally {
            this.lock.release();
        }
    }

    public final boolean isRegistered(String id) {
        return this.registry.hasWorld(id);
    }
}
