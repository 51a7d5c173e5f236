// Stand-in for the Bukkit server API (org.bukkit.generator.ChunkGenerator): only the members this plug-in and its example call.
package org.bukkit.generator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.block.data.BlockData;

/** Makes the blocks and biomes of new chunks, and names the populators that run afterwards. */
public abstract class ChunkGenerator {

    /** The blocks of one chunk being generated, in chunk-local coordinates. */
    public interface ChunkData {
        void setBlock(int x, int y, int z, BlockData data);

        BlockData getBlockData(int x, int y, int z);
    }

    /** The biomes of one chunk being generated, in chunk-local coordinates. */
    public interface BiomeGrid {
        void setBiome(int x, int z, Biome biome);

        void setBiome(int x, int y, int z, Biome biome);

        Biome getBiome(int x, int z);

        Biome getBiome(int x, int y, int z);
    }

    /** By default the chunk is left empty (all air). */
    public ChunkData generateChunkData(World world, Random random, int x, int z, BiomeGrid biome) {
        // Empty chunk data is returned here; Bukkit's default throws
        // UnsupportedOperationException, so a generator there must override this.
        return createChunkData(world);
    }

    /** A fresh 16 x 256 x 16 chunk data holding only air. */
    protected final ChunkData createChunkData(World world) {
        return new ArrayChunkData();
    }

    public List<BlockPopulator> getDefaultPopulators(World world) {
        return new ArrayList<>();
    }

    /** Whether the server may call this generator from several threads at once. */
    public boolean isParallelCapable() {
        return false;
    }

    /** Chunk data in an array; coordinates outside the chunk read as air and ignore writes. */
    private static final class ArrayChunkData implements ChunkData {
        private final BlockData[] blocks = new BlockData[16 * 256 * 16];

        ArrayChunkData() {
            Arrays.fill(blocks, BlockData.of(Material.AIR));
        }

        @Override
        public void setBlock(int x, int y, int z, BlockData data) {
            if (data == null) {
                throw new NullPointerException("block data");
            }
            if (inside(x, y, z)) {
                blocks[(y << 8) | (z << 4) | x] = data;
            }
        }

        @Override
        public BlockData getBlockData(int x, int y, int z) {
            return inside(x, y, z) ? blocks[(y << 8) | (z << 4) | x] : BlockData.of(Material.AIR);
        }

        private static boolean inside(int x, int y, int z) {
            return x >= 0 && x < 16 && y >= 0 && y < 256 && z >= 0 && z < 16;
        }
    }
}
