// Stand-in for the Bukkit server API (org.bukkit.World): only the members this plug-in and its example call.
package org.bukkit;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.generator.BlockPopulator;
import org.bukkit.generator.ChunkGenerator;

/**
 * A world of 256-block-high chunks kept in memory. A chunk is generated the first time anything
 * touches it: the generator's chunk data and biomes are copied in, then its default populators run.
 */
public class World {
    private final String name;
    private final long seed;
    private final UUID uid;
    private final ChunkGenerator generator;
    private final Map<Long, Chunk> chunks = new HashMap<>();

    /** A world with a null generator gets all-air chunks with the plains biome. */
    public World(String name, long seed, ChunkGenerator generator) {
        this.name = name;
        this.seed = seed;
        this.uid = UUID.nameUUIDFromBytes(("world:" + name).getBytes(StandardCharsets.UTF_8));
        this.generator = generator;
    }

    public String getName() {
        return name;
    }

    public long getSeed() {
        return seed;
    }

    public UUID getUID() {
        return uid;
    }

    public ChunkGenerator getGenerator() {
        return generator;
    }

    /** The chunk at these chunk coordinates, generated and populated the first time. */
    public synchronized Chunk getChunkAt(int chunkX, int chunkZ) {
        long key = ((long) chunkX << 32) | (chunkZ & 0xffffffffL);
        Chunk chunk = chunks.get(key);
        if (chunk != null) {
            return chunk;
        }
        chunk = new Chunk(this, chunkX, chunkZ);
        // Bukkit gives a world without a custom generator vanilla terrain. This stub leaves its
        // chunks as air.
        if (generator != null) {
            ChunkGenerator.ChunkData data = generator.generateChunkData(this, chunkRandom(chunkX, chunkZ), chunkX, chunkZ, new ColumnBiomes(chunk));
            if (data == null) {
                throw new IllegalStateException("the generator returned no chunk data for chunk " + chunkX + " " + chunkZ);
            }
            for (int y = 0; y < 256; y++) {
                for (int z = 0; z < 16; z++) {
                    for (int x = 0; x < 16; x++) {
                        chunk.blockData(x, y, z, data.getBlockData(x, y, z));
                    }
                }
            }
        }
        // Stored before populating, so populators that look at this chunk find it.
        chunks.put(key, chunk);
        // In Bukkit, populators run only once the neighbouring chunks exist. This stub runs them
        // as soon as the chunk is generated.
        if (generator != null) {
            for (BlockPopulator populator : generator.getDefaultPopulators(this)) {
                populator.populate(this, chunkRandom(chunkX, chunkZ), chunk);
            }
        }
        return chunk;
    }

    /** A view of the block at these world coordinates. */
    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    public BlockData getBlockData(int x, int y, int z) {
        return getChunkAt(x >> 4, z >> 4).blockData(x & 15, y, z & 15);
    }

    public void setBlockData(int x, int y, int z, BlockData data) {
        getChunkAt(x >> 4, z >> 4).blockData(x & 15, y, z & 15, data);
    }

    /** Biomes are kept per column; y is ignored. */
    public Biome getBiome(int x, int y, int z) {
        return getChunkAt(x >> 4, z >> 4).biome(x & 15, z & 15);
    }

    public void setBiome(int x, int z, Biome biome) {
        getChunkAt(x >> 4, z >> 4).biome(x & 15, z & 15, biome);
    }

    /** Biomes are kept per column, so this sets the whole column. */
    public void setBiome(int x, int y, int z, Biome biome) {
        setBiome(x, z, biome);
    }

    private Random chunkRandom(int chunkX, int chunkZ) {
        return new Random(seed ^ (chunkX * 341873128712L + chunkZ * 132897987541L));
    }

    /** The biome grid handed to the generator: it writes straight into the new chunk's columns. */
    private static final class ColumnBiomes implements ChunkGenerator.BiomeGrid {
        private final Chunk chunk;

        ColumnBiomes(Chunk chunk) {
            this.chunk = chunk;
        }

        @Override
        public void setBiome(int x, int z, Biome biome) {
            chunk.biome(x, z, biome);
        }

        @Override
        public void setBiome(int x, int y, int z, Biome biome) {
            chunk.biome(x, z, biome);
        }

        @Override
        public Biome getBiome(int x, int z) {
            return chunk.biome(x, z);
        }

        @Override
        public Biome getBiome(int x, int y, int z) {
            return chunk.biome(x, z);
        }
    }
}
