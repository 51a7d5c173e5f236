// Stand-in for the Bukkit server API (org.bukkit.Chunk): only the members this plug-in and its example call.
package org.bukkit;

import java.util.Arrays;

import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;

/** A 16 x 256 x 16 piece of a world: its blocks and one biome per column. */
public class Chunk {
    private final World world;
    private final int x, z;
    private final BlockData[] blocks = new BlockData[16 * 256 * 16];
    private final Biome[] biomes = new Biome[16 * 16];

    Chunk(World world, int x, int z) {
        this.world = world;
        this.x = x;
        this.z = z;
        Arrays.fill(blocks, BlockData.of(Material.AIR));
        Arrays.fill(biomes, Biome.PLAINS);
    }

    public int getX() {
        return x;
    }

    public int getZ() {
        return z;
    }

    public World getWorld() {
        return world;
    }

    /** The block at chunk-local x and z (0 to 15) and height y. */
    public Block getBlock(int x, int y, int z) {
        if (x < 0 || x > 15 || z < 0 || z > 15) {
            throw new IllegalArgumentException("chunk-local coordinates must be 0 to 15: " + x + " " + z);
        }
        return world.getBlockAt((this.x << 4) + x, y, (this.z << 4) + z);
    }

    /** The stand-in keeps every chunk in memory, so unloading neither saves nor loses anything. */
    public void unload() {
    }

    // Storage, local coordinates; heights outside 0 to 255 read as air and ignore writes.

    BlockData blockData(int lx, int y, int lz) {
        return y < 0 || y > 255 ? BlockData.of(Material.AIR) : blocks[(y << 8) | (lz << 4) | lx];
    }

    void blockData(int lx, int y, int lz, BlockData data) {
        if (data == null) {
            throw new NullPointerException("block data");
        }
        if (y >= 0 && y <= 255) {
            blocks[(y << 8) | (lz << 4) | lx] = data;
        }
    }

    Biome biome(int lx, int lz) {
        return biomes[(lz << 4) | lx];
    }

    void biome(int lx, int lz, Biome biome) {
        if (biome == null) {
            throw new NullPointerException("biome");
        }
        biomes[(lz << 4) | lx] = biome;
    }
}
