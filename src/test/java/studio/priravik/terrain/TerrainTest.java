/*
 * Tests for the terrain of a plug-in world and for the block rules behind it. A seed-1 chunk is
 * checked for its bedrock floor, a mixed layer at y 1, a sand top, the desert biome and lava at y
 * 6. A second server with the same seed must produce identical blocks, and LavaPopulator must
 * leave y 6 unchanged. The tests then call TerrainGenerator directly to check its biome map over a
 * 640-block square and its block choice by band and height.
 */
package studio.priravik.terrain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Set;

import org.bukkit.Chunk;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.junit.jupiter.api.Test;

import server.ExampleServer;
import studio.priravik.material.Blocks;
import studio.priravik.plugin.LavaPopulator;

/**
 * The terrain of a plug-in world, and the block rules it rests on.
 */
class TerrainTest {

    @Test
    void aChunkIsBedrockStoneAndDesertTheSameForTheSameSeedThenItsLavaPopulatorRuns() {
        World world = new ExampleServer(1L).getWorld();
        Chunk chunk = world.getChunkAt(5, -3);
        // A second server with the same seed is the reference for determinism and for the
        // populator check.
        World again = new ExampleServer(1L).getWorld();
        Chunk same = again.getChunkAt(5, -3);
        Set<Material> ragged = EnumSet.noneOf(Material.class);
        int lava = 0;
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                assertEquals(Material.BEDROCK, chunk.getBlock(x, 0, z).getType());
                ragged.add(chunk.getBlock(x, 1, z).getType());
                // Walks down from y 255 to the first block that is not air, which must be sand.
                int top = 255;
                while (chunk.getBlock(x, top, z).getType() == Material.AIR) {
                    top--;
                }
                assertEquals(Material.SAND, chunk.getBlock(x, top, z).getType());
                // (5 << 4) + x and (-3 << 4) + z are world coordinates 80 + x and -48 + z.
                assertEquals(Biome.DESERT, world.getBiome((5 << 4) + x, 0, (-3 << 4) + z));
                for (int y = 0; y < 256; y++) {
                    assertTrue(chunk.getBlock(x, y, z).getBlockData().matches(same.getBlock(x, y, z).getBlockData()));
                }
                lava += chunk.getBlock(x, 6, z).getType() == Material.LAVA ? 1 : 0;
            }
        }
        // The y 1 layer must hold bedrock and at least one other material, so the floor is ragged.
        assertTrue(ragged.contains(Material.BEDROCK) && ragged.size() > 1, ragged.toString());
        assertTrue(lava > 0);
        assertTrue(world.getGenerator().getDefaultPopulators(world).get(0) instanceof LavaPopulator);
        // Runs the populator again on an already populated chunk, passing null as the random.
        // Afterwards y 6 must still match the untouched chunk from the second server.
        new LavaPopulator().populate(world, null, chunk);
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                assertEquals(same.getBlock(x, 6, z).getType(), chunk.getBlock(x, 6, z).getType());
            }
        }
    }

    @Test
    void theJungleAndItsRiversLieWhereTheMaskIsHigh() {
        // Only the side effects of constructing the server are kept.
        new ExampleServer(42L);
        TerrainGenerator terrain = new TerrainGenerator(42L, new ArrayList(), false);
        Set<Biome> biomes = EnumSet.noneOf(Biome.class);
        // Samples every 16 blocks from -320 to 304 on both axes, 40 × 40 = 1,600 points. The
        // resulting set must be exactly these three biomes.
        for (int x = -320; x < 320; x += 16) {
            for (int z = -320; z < 320; z += 16) {
                biomes.add(terrain.getBiome(x, z));
            }
        }
        assertEquals(EnumSet.of(Biome.DESERT, Biome.JUNGLE_EDGE, Biome.RIVER), biomes);
    }

    @Test
    void blocksFollowTheBandAndTheHeight() {
        new ExampleServer(0L);
        TerrainGenerator terrain = new TerrainGenerator(5L, new ArrayList(), false);
        // The same seed with the last flag set to true. Below, its low layers must never be
        // bedrock.
        TerrainGenerator flat = new TerrainGenerator(5L, new ArrayList(), true);
        int bedrock = 0;
        for (int x = 0; x < 64; x++) {
            // The loop varies the second argument from 0 to 63 with the last held at 3. The first
            // argument, 0 to 5 here, picks the band.
            assertSame(Blocks.BEDROCK, terrain.getBlockAt(2, x, 0, 3));
            assertSame(Blocks.BEDROCK, terrain.getCoreBlock(4, x, 0, 3));
            bedrock += terrain.getCoreBlock(0, x, 2, 3) == Blocks.BEDROCK ? 1 : 0;
            assertNotEquals(Blocks.BEDROCK, flat.getCoreBlock(0, x, 2, 3));
            assertNotEquals(Blocks.BEDROCK, flat.getShellBlock(0, x, 1, 3));
            assertSame(Blocks.SAND, terrain.getBlockAt(4, x, 160, 3));
            assertSame(Blocks.SAND, terrain.getShellBlock(3, x, 120, 3));
            assertTrue(Set.of(Blocks.SANDSTONE, Blocks.SANDSTONE_ACCENT).contains(terrain.getCoreBlock(5, x, 150, 3)));
            assertTrue(Set.of(Blocks.GRAVEL, Blocks.SEABED_DEPOSIT).contains(terrain.getBlockAt(1, x, 66, 3)));
            assertSame(Blocks.LOWLAND_SURFACE, terrain.getBlockAt(1, x, 69, 3));
            assertSame(Blocks.SUBSOIL, terrain.getShellBlock(1, x, 69, 3));
            assertSame(Blocks.STONE, terrain.getShellBlock(0, x, 40, 3));
        }
        // Bedrock at y 2 in band 0 must be present in more than 10 and fewer than 54 of the 64
        // positions, so it is neither everywhere nor absent.
        assertTrue(bedrock > 10 && bedrock < 54, "ragged bedrock " + bedrock);
        // In band 2, y 110, 99 and 81 give the upper, middle and lower strata, y 92 between them
        // is plain stone, and band 1 at y 110 has no stratum.
        assertSame(Blocks.UPPER_STRATUM, terrain.getCoreBlock(2, 0, 110, 0));
        assertSame(Blocks.MIDDLE_STRATUM, terrain.getCoreBlock(2, 0, 99, 0));
        assertSame(Blocks.LOWER_STRATUM, terrain.getCoreBlock(2, 0, 81, 0));
        assertSame(Blocks.STONE, terrain.getCoreBlock(2, 0, 92, 0));
        assertSame(Blocks.STONE, terrain.getCoreBlock(1, 0, 110, 0));

        // Fluids by band and height: band 1 has water to 70, band 0 water at 37 to 40 and lava at
        // 6. The cells just above, and bands 2 and -1, are air.
        assertSame(Blocks.WATER, terrain.getSurfaceBlock(1, 70));
        assertSame(Blocks.AIR, terrain.getSurfaceBlock(1, 71));
        assertSame(Blocks.WATER, terrain.getSurfaceBlock(0, 37));
        assertSame(Blocks.WATER, terrain.getSurfaceBlock(0, 40));
        assertSame(Blocks.AIR, terrain.getSurfaceBlock(0, 41));
        assertSame(Blocks.LAVA, terrain.getSurfaceBlock(0, 6));
        assertSame(Blocks.AIR, terrain.getSurfaceBlock(0, 7));
        assertSame(Blocks.AIR, terrain.getSurfaceBlock(2, 38));
        assertSame(Blocks.AIR, terrain.getSurfaceBlock(-1, 5));
    }
}
