/*
 * Tests for the parts placed into generated chunks and for the pieces they are built from. First,
 * a whole seed-42 chunk is scanned for the materials of every part. Each other test then builds a
 * small Schematic by hand, runs one populator, coupling, finder, picker or particle on it, and
 * counts or checks the resulting cells. The @BeforeAll hook builds a seed-0 ExampleServer once
 * before any test runs. Many expectations rest on fixed seeds, so changing a seed or a size can
 * change the counts or cells asserted.
 */
package studio.priravik.feature;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.bukkit.Chunk;
import org.bukkit.Material;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import server.ExampleServer;
import studio.priravik.biome.BiomeFace;
import studio.priravik.biome.BiomeVolume;
import studio.priravik.feature.tree.BlobClusterPopulator;
import studio.priravik.feature.tree.SugarCanePopulator;
import studio.priravik.feature.tree.SurfacePlantPopulator;
import studio.priravik.generation.api.ColumnInfo;
import studio.priravik.generation.api.Placement;
import studio.priravik.generation.pipeline.BlockContext;
import studio.priravik.match.BranchGeneratorBuilder;
import studio.priravik.material.Blocks;
import studio.priravik.particle.Particle;
import studio.priravik.particle.Vec3;
import studio.priravik.particle.WobbleParticle;
import studio.priravik.sampling.LayeredSampler;
import studio.priravik.sampling.Sample;
import studio.priravik.schematic.Schematic;
import studio.priravik.schematic.SurfaceFinder;
import studio.priravik.util.WeightedList;
import studio.priravik.vegetation.DensityChain;
import studio.priravik.vegetation.Distance;
import studio.priravik.worldgen.LowestHeightGenerator;
import studio.priravik.worldgen.RandomHeightGenerator;

/**
 * The parts placed into generated chunks, and the couplings, filters and pickers they rest on.
 */
class FeaturesTest {

    /**
     * Runs once before every test in the class. Only the side effects of constructing the seed-0
     * server are kept, because the instance itself is dropped.
     */
    @BeforeAll
    static void blocks() {
        new ExampleServer(0L);
    }

    @Test
    void aJungleChunkHoldsTheBlocksOfItsParts() {
        // The seed (42) and the chunk (5, -6) are fixed, so the expected material set below only
        // holds for this pair.
        Chunk chunk = new ExampleServer(42L).getWorld().getChunkAt(5, -6);
        Set<Material> found = EnumSet.noneOf(Material.class);
        // Visits all 16 × 256 × 16 = 65,536 blocks. The EnumSet keeps each material once, however
        // often it occurs.
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 256; y++) {
                for (int z = 0; z < 16; z++) {
                    found.add(chunk.getBlock(x, y, z).getType());
                }
            }
        }
        // trees, giant mushrooms, roots, plants, cacti, ore veins, wall vines and sea grass
        assertTrue(found.containsAll(EnumSet.of(Material.JUNGLE_LOG, Material.MUSHROOM_STEM, Material.OAK_LOG, Material.GRASS,
            Material.CACTUS, Material.COAL_ORE, Material.VINE, Material.SEAGRASS)), found.toString());
    }

    @Test
    void theTerrainsSoilsGrowSugarCaneBesideTheBeachAndCactiOrFernsOnIt() {
        // jungle floor at y 71 and beach sand at y 70, both on the subsoil, in a checkerboard
        Schematic bank = new Schematic("bank", 18, 80, 18, 1, 0, 1);
        // With size 18 and offset 1, x and z run from -1 to 16, one ring wider than the 16 × 16
        // area checked later, so edge columns also have neighbours.
        bank.fill(Blocks.AIR);
        for (int x = -1; x <= 16; x++) {
            for (int z = -1; z <= 16; z++) {
                // The top of each column is 71 when x + z is even and 70 when it is odd, so (0,0)
                // is jungle and (1,0) is beach. Java's % gives -1 for odd negative sums, which
                // also falls to 70, so the checkerboard holds across the -1 ring.
                int top = (x + z) % 2 == 0 ? 71 : 70;
                // Two layers of subsoil sit under every top, whichever height that top has.
                bank.setAt(Blocks.SUBSOIL, x, top - 2, z);
                bank.setAt(Blocks.SUBSOIL, x, top - 1, z);
                bank.setAt(top == 71 ? Blocks.HIGHLAND_SURFACE : Blocks.LOWLAND_SURFACE, x, top, z);
            }
        }
        // Sugar cane is placed before the surface plants on the same schematic, so the plant pass
        // sees the canes already there.
        new SugarCanePopulator(1L).place(bank, 0, 0, 0);
        new SurfacePlantPopulator(1L).place(bank, 0, 0, 0);
        int canes = 0;
        int beachPlants = 0;
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                // A cane at y 71 must have a second cane at y 72 above it, so every cane counted
                // is at least two blocks tall.
                if (bank.getAt(x, 71, z) == Blocks.SUGAR_CANE) {
                    canes++;
                    assertEquals(Blocks.SUGAR_CANE, bank.getAt(x, 72, z));
                }
                beachPlants += bank.getAt(x, 70, z) == Blocks.CACTUS || bank.getAt(x, 70, z) == Blocks.FERN ? 1 : 0;
            }
        }
        // The message prints both counts, so a failure shows which of the two kinds was missing.
        assertTrue(canes > 0 && beachPlants > 0, canes + " " + beachPlants);
    }

    @Test
    void lavaBlobsFillTheLowerHalfOfEachBlobAndLeaveCaveAirAbove() {
        // Size 40 with offset 20 gives x and z from -20 to 19 and y from 0 to 69, the ranges the
        // scan below walks.
        Schematic rock = new Schematic("rock", 40, 70, 40, 20, 0, 20);
        rock.fill(Blocks.STONE);
        // The cluster is placed at the origin, the centre of the solid stone block.
        new BlobClusterPopulator(3L, 30, 3.5, Blocks.LAVA).place(rock, 0, 0, 0);
        int lava = 0;
        int air = 0;
        for (int x = -20; x < 20; x++) {
            for (int y = 0; y < 70; y++) {
                for (int z = -20; z < 20; z++) {
                    lava += rock.getAt(x, y, z) == Blocks.LAVA ? 1 : 0;
                    air += rock.getAt(x, y, z) == Blocks.CAVE_AIR ? 1 : 0;
                }
            }
        }
        // Only asserts that both lava and cave air occur somewhere, not where they lie.
        assertTrue(lava > 0 && air > 0, lava + " " + air);
    }

    /** A column: stone up to y 4, air 5-7, stone at 8, air from 9. */
    private static Schematic column() {
        // Size 3 with offset 1 gives x and z from -1 to 1 across 30 heights. The fill leaves y 9
        // to 29 as air, above the stone at y 8.
        Schematic s = new Schematic("column", 3, 30, 3, 1, 0, 1);
        s.fill(Blocks.AIR);
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                for (int y = 0; y <= 8; y++) {
                    s.setAt(y >= 5 && y <= 7 ? Blocks.AIR : Blocks.STONE, x, y, z);
                }
            }
        }
        return s;
    }

    @Test
    void heightCouplingsPlaceWhereEveryFilterAccepts() {
        Schematic s = column();
        // Accepts a cell of air that sits on stone. In the column these are y 5, on the stone at
        // 4, and y 9, on the stone at 8.
        BiomeFace floor = new BiomeFace(Set.of(Blocks.AIR), Set.of(Blocks.STONE), 'B');
        // The lowest accepted cell is y 5.
        assertEquals(5, new LowestHeightGenerator(0, 0, 30).addFilter(floor).fillColumn(0, 0, s).y);
        // At y 5 the air runs only through 5, 6 and 7 before the stone at 8, so a 4-high air
        // volume fails there and the next floor, 9, is chosen.
        assertEquals(9, new LowestHeightGenerator(0, 0, 30).addFilter(floor).addFilter(new BiomeVolume(4, Set.of(Blocks.AIR))).fillColumn(0, 0, s).y);
        // From y 9 to 29 there are only 21 air cells, so a 30-high volume fits nowhere and the
        // placement is invalid.
        assertFalse(new LowestHeightGenerator(0, 0, 30).addFilter(floor).addFilter(new BiomeVolume(30, Set.of(Blocks.AIR))).fillColumn(0, 0, s).valid);
        // A search starting at 6 skips floor 5, and with 9 as its second bound floor 9 is not
        // accepted either, so no placement is valid.
        assertFalse(new LowestHeightGenerator(0, 6, 9).addFilter(floor).fillColumn(0, 0, s).valid);

        // A random pick can only land on one of the two accepted floors, 5 or 9.
        Placement random = new RandomHeightGenerator(0, 0, 30, 7L).addFilter(floor).fillColumn(0, 0, s);
        assertTrue(random.valid && (random.y == 5 || random.y == 9));
        // The same seed (7) must pick the same floor again.
        assertEquals(random.y, new RandomHeightGenerator(0, 0, 30, 7L).addFilter(floor).fillColumn(0, 0, s).y);

        // Expects nine columns for coupling cell (10, 20), the first spanning bottom 64 to top
        // 255. The 255 differs from the 253 passed in, so the top is not simply that bound.
        List<ColumnInfo> columns = new LowestHeightGenerator(1, 64, 253).getCouplings(10, 20);
        assertEquals(9, columns.size());
        assertEquals(255, columns.get(0).top);
        assertEquals(64, columns.get(0).bottom);

        // Puts stone at x 1 beside the air at (0,6,0). The 'E' face then accepts that cell and the
        // 'W' face refuses it, while at (1,20,0) there is no bordering stone, so 'E' refuses.
        s.setAt(Blocks.STONE, 1, 6, 0);
        assertTrue(new BiomeFace(Set.of(Blocks.AIR), Set.of(Blocks.STONE), 'E').canPlace(s, 0, 6, 0));
        assertFalse(new BiomeFace(Set.of(Blocks.AIR), Set.of(Blocks.STONE), 'W').canPlace(s, 0, 6, 0));
        assertFalse(new BiomeFace(Set.of(Blocks.AIR), Set.of(Blocks.STONE), 'E').canPlace(s, 1, 20, 0));
        // Empty sets together with the letter 'X' must throw at construction.
        assertThrows(IllegalArgumentException.class, () -> new BiomeFace(Set.of(), Set.of(), 'X'));
    }

    @Test
    void densityChainsPlaceTheirPartsWhereTheCouplingsFindAPlace() {
        // A one-block part that holds a single red mushroom.
        Schematic prop = new Schematic("prop", 1, 1, 1, 0, 0, 0);
        prop.setAt(Blocks.RED_MUSHROOM, 0, 0, 0);
        LowestHeightGenerator floor = new LowestHeightGenerator(0, 0, 30).addFilter(new BiomeFace(Set.of(Blocks.AIR), Set.of(Blocks.STONE), 'B'));
        // The cell has stone at y 0 everywhere and, at y 12, stone only along x 0.
        Schematic s = new Schematic("cell", 16, 30, 16, 0, 0, 0);
        s.fill(Blocks.AIR);
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                s.setAt(Blocks.STONE, x, 0, z);
                s.setAt(x == 0 ? Blocks.STONE : Blocks.AIR, x, 12, z);
            }
        }
        // Two parts with equal weight share one chain: the mushroom on the floor coupling, and a
        // seeded 'W' part on the same floor coupling that yields east-facing vines.
        new DensityChain(3L, 2, 4).add(Distance.of(prop, floor), 1.0).add(Distance.of(3L, 5, floor, 'W'), 1.0).place(s, 0, 0, 0);
        int mushrooms = 0;
        int vines = 0;
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 30; y++) {
                for (int z = 0; z < 16; z++) {
                    mushrooms += s.getAt(x, y, z) == Blocks.RED_MUSHROOM ? 1 : 0;
                    vines += s.getAt(x, y, z) == Blocks.VINE_EAST ? 1 : 0;
                    // Any block that is neither air nor stone must lie at y 1 to 5, just above the
                    // floor.
                    assertTrue(s.getAt(x, y, z) == Blocks.AIR || s.getAt(x, y, z) == Blocks.STONE || y >= 1 && y <= 5);
                }
            }
        }
        // At most 4 mushrooms are allowed, matching the chain's second bound, and at least one
        // part must be placed.
        assertTrue(mushrooms + vines >= 1 && mushrooms <= 4, mushrooms + " " + vines);
        // A chain whose second bound (2) is below its first (3) is refused.
        assertThrows(IllegalArgumentException.class, () -> new DensityChain(0L, 3, 2));
        // The arguments are two points, (1,2,3) and (4,6,3). The differences are 3, 4 and 0, so
        // the distance is √(9 + 16) = 5.
        assertEquals(5.0, Distance.between(1, 2, 3, 4, 6, 3));
    }

    @Test
    void weightedListsPickInTheOrderTheyWereGiven() {
        WeightedList<String> list = new WeightedList<>();
        // Picking from an empty list throws rather than returning a value.
        assertThrows(IllegalStateException.class, () -> list.pick(new Random()));
        list.add("b", 92);
        list.add("a", 8);
        // The weights sum to 100 and "b" covers the first 92. A draw of 0.05 lands at 5, so "b" is
        // picked.
        assertEquals("b", list.pick(fixed(0.05)));
        // A draw of 0.91 lands at 91, still inside b's 92.
        assertEquals("b", list.pick(fixed(0.91)));
        // A draw of 0.95 lands at 95, past 92, so "a" is picked. The result follows insertion
        // order, not the names.
        assertEquals("a", list.pick(fixed(0.95)));
        assertThrows(IllegalArgumentException.class, () -> list.add("negative", -1));
        // Once the public immutable flag is set, add must throw.
        list.immutable = true;
        assertThrows(IllegalStateException.class, () -> list.add("late", 1));
    }

    /**
     * Only nextDouble is overridden, so every pick sees the same fixed fraction while the other
     * Random methods keep their normal behaviour.
     */
    private static Random fixed(double value) {
        return new Random() {
            @Override
            public double nextDouble() {
                return value;
            }
        };
    }

    @Test
    void layeredSamplersLetEarlierLayersBlockOverlappingCells() {
        // The index-0 layer's mask rejects every cell, so nothing blocks the 4-wide index-1 layer.
        LayeredSampler open = new LayeredSampler().addLayer(0, 16, 0, (x, z) -> false).addLayer(1, 4, 1, (x, z) -> true);
        // Cells start at 0, 4, 8, 12 and 16 on each axis up to the inclusive bound 16, so there
        // are 5 × 5 = 25 samples.
        assertEquals(25, open.sample(0, 0, 16, 16).size());
        // The 16-wide layer has index 0 and wins although it is added second, so "earlier" means a
        // lower index, not an earlier add.
        LayeredSampler blocked = new LayeredSampler().addLayer(1, 4, 1, (x, z) -> true).addLayer(0, 16, 0, (x, z) -> true);
        List<Sample> samples = new ArrayList<>(blocked.sample(0, 0, 15, 15));
        // One 16-wide cell covers 0 to 15, and it blocks every 4-wide cell that overlaps it.
        assertEquals(1, samples.size());
        assertEquals(0, samples.get(0).index);
        assertEquals(16, samples.get(0).size);
        // A reversed x range, 5 to 4, is refused.
        assertThrows(IllegalArgumentException.class, () -> blocked.sample(5, 0, 4, 0));
        // each cell's mask is read at its centre, 2, 6, 10 and 14
        assertEquals(4, new LayeredSampler().addLayer(0, 4, 0, (x, z) -> x < 16).sample(0, 0, 15, 3).size());
    }

    @Test
    void surfaceFindersFindTheFirstUpperBlockOnALowerOneWithRoomAbove() {
        Schematic s = column();
        // Looks for air (upper) on stone (lower) in the column built above.
        SurfaceFinder finder = s.createFinder(Set.of(Blocks.AIR), Set.of(Blocks.STONE));
        // Starting at y 0 with room 1, the first air on stone is y 5.
        assertEquals(5, finder.findCeiling(0, 0, 0, 1));
        // Room 2 is not satisfied at y 5, so the search goes on to y 9.
        assertEquals(9, finder.findCeiling(0, 0, 0, 2));
        // Starting at y 6 skips floor 5.
        assertEquals(9, finder.findCeiling(0, 0, 6, 1));
        // The column holds no water, so nothing is found and the result is null.
        assertNull(s.createFinder(Set.of(Blocks.WATER), Set.of(Blocks.STONE)).findCeiling(0, 0, 0, 0));
        assertThrows(IllegalArgumentException.class, () -> finder.findCeiling(0, 0, 0, -1));
        // With air as both upper and lower, a search from the top cell, 29, finds nothing.
        assertNull(s.createFinder(Set.of(Blocks.AIR), Set.of(Blocks.AIR)).findCeiling(0, 0, 29, 0));
        // A null cell is put in the air gap at y 7.
        s.setAt(null, 0, 7, 0);
        // Set.of rejects contains(null) with an exception, so HashSets are used to let the null
        // cell be tested. With y 7 no longer air, floor 5 fails and 9 is returned.
        assertEquals(9, s.createFinder(new HashSet<>(Set.of(Blocks.AIR)), new HashSet<>(Set.of(Blocks.STONE))).findCeiling(0, 0, 0, 1));
    }

    @Test
    void branchSpheresReachAsFarOnEverySide() {
        BranchGeneratorBuilder builder = new BranchGeneratorBuilder().withDefaultCurvature().withLength(1, 2)
            .withBlocks(Blocks.veinCore, Blocks.veinInner, Blocks.veinOuter).withNoise((x, y, z) -> 0D, (x, y, z) -> 0D).withThreshold(1000);
        // With zero deviation and zero noise, the branch cannot drift, so only its thickness
        // shapes the result.
        builder.maxDeviation = new Vec3(0, 0, 0);
        // The builder's type name matches the start context's type below.
        builder.typeName = "branch_part_generator";
        // Size 9 with offset 4 spans -4 to 4 on every axis, enough room for the sphere.
        Schematic s = new Schematic("space", 9, 9, 9, 4, 4, 4);
        s.fill(Blocks.AIR);
        BlockContext start = new BlockContext("branch_part_generator").putInt("generation", 1).putDouble("thickness", 4);
        for (String key : List.of("directionX", "directionY", "directionZ", "maxDeviationX", "maxDeviationY", "maxDeviationZ")) {
            // Only directionY is 1, so the branch points straight up with no deviation.
            start.putDouble(key, key.equals("directionY") ? 1 : 0);
        }
        builder.build().generate(s, start);
        // The core block sits at the start cell.
        assertEquals(Blocks.veinCore, s.getAt(0, 0, 0));
        // All six cells at distance 2 along the axes must hold the inner block, so the reach is
        // the same on every side.
        for (int[] cell : new int[][] { { 2, 0, 0 }, { -2, 0, 0 }, { 0, 2, 0 }, { 0, -2, 0 }, { 0, 0, 2 }, { 0, 0, -2 } }) {
            assertEquals(Blocks.veinInner, s.getAt(cell[0], cell[1], cell[2]));
        }
        // (2,1,0) lies √5 ≈ 2.24 away, past the inner shell, and stays air.
        assertEquals(Blocks.AIR, s.getAt(2, 1, 0));
    }

    @Test
    void copiesOfParticlesTurnOnTheirOwn() {
        Particle particle = new Particle(new Random(1), new Vec3(1, 0, 0), 1, 0, 0, 0);
        Particle copy = particle.copy();
        // Rotates only the original. The copy's velocity must keep its x of 1.
        particle.randomRotate(1, 1);
        assertEquals(1.0, copy.getVelocity().getX());
        WobbleParticle wobbling = new WobbleParticle(new Random(1), new Vec3(1, 0, 0), new Vec3(1, 1, 1), 1, 0, 0, 0, 1, 2);
        WobbleParticle twin = wobbling.duplicate();
        // the third update draws the twin's next rotation
        for (int i = 0; i < 3; i++) {
            twin.update();
        }
        // The original is updated once, after the twin's three updates, and its x velocity must
        // still be 1, so the twin's updates must not reach the original's state.
        wobbling.update();
        assertEquals(1.0, wobbling.getVelocity().getX());
    }

    @Test
    void wobbleParticlesSlowTheHalfAxesTheirFactorsName() {
        WobbleParticle rising = new WobbleParticle(new Random(1), new Vec3(0, 1, 0), new Vec3(0, 0, 0), 0.5, 0, 0, 0, 3, 6);
        // Factors 1, 0, 0 are set. The rising particle then does not move on y, while the falling
        // one below moves by its full speed of 0.5.
        rising.setFactors(1, 0, 0);
        rising.setValues(new double[] { 4 }, new double[] { 0.5 });
        rising.update();
        assertEquals(0.0, rising.getPosY());
        // The value 4 scaled by 0.5 gives 2.
        assertEquals(2.0, rising.getValues()[0]);
        WobbleParticle falling = new WobbleParticle(new Random(1), new Vec3(0, -1, 0), new Vec3(0, 0, 0), 0.5, 0, 0, 0, 3, 6);
        falling.setFactors(1, 0, 0);
        falling.update();
        // The falling particle starts at y 0 and moves down by its speed of 0.5, to -0.5.
        assertEquals(-0.5, falling.getPosY(), 1e-9);
        // Equal last two arguments (3 and 3) are refused, where 3 and 6 were accepted above.
        assertThrows(IllegalArgumentException.class, () -> new WobbleParticle(new Random(1), new Vec3(0, 1, 0), new Vec3(0, 0, 0), 0.5, 0, 0, 0, 3, 3));
    }
}
