/*
 * Collects the biome a generator writes for each column of a single 16 by 16 chunk, so the biomes
 * can be applied to the world later. The 3D setter drops y, so each column holds exactly one
 * biome.
 */
package studio.priravik.plugin.command;

import org.bukkit.block.Biome;
import org.bukkit.generator.ChunkGenerator.BiomeGrid;

final class BiomeColumns implements BiomeGrid {
    /**
     * Indexed [x][z] with local chunk coordinates 0..15. Cells that are never set stay null.
     */
    private final Biome[/* x */][/* z */] biomes;

    BiomeColumns() {
        this.biomes = new Biome[16][16];
    }

    @Override
    public final void setBiome(int x, int z, Biome bio) {
        // A null biome is stored as plains, so a column that was set never reads back null.
        if(bio == null) {
            bio = Biome.PLAINS;
        }
        this.biomes[x][z] = bio;
    }

    @Override
    public final void setBiome(int x, int y, int z, Biome bio) {
        setBiome(x, z, bio);
    }

    public final Biome getBiome(int x, int z) {
        // An x outside 0..15 raises IllegalArgumentException before the array is indexed.
        if(x < 0 || x > 15) {
            throw new IllegalArgumentException("invalid coordiantes");
        }
        return this.biomes[x][z];
    }

    public final Biome getBiome(int x, int y, int z) {
        if(x < 0 || x > 15) {
            throw new IllegalArgumentException("invalid coordiantes");
        }
        return this.biomes[x][z];
    }

}
