/*
 * Tests for veins grown through the generation pipeline. A seed-42 chunk must hold ores only below
 * y 80, and each OreGenerator slice must belong to the chunk that holds its centre. A single vein
 * placed in a hand-built ground may replace only its target stone. Other tests cover a vein list,
 * the builder's refusals, and the order in which a pipeline of recording steps runs. @BeforeAll
 * builds a seed-0 server once, and vein() returns a fresh, fully set builder on each call.
 */
package studio.priravik.vegetation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.bukkit.Chunk;
import org.bukkit.Material;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import server.ExampleServer;
import studio.priravik.biome.BiomeFace;
import studio.priravik.generation.api.ColumnRef;
import studio.priravik.generation.api.Placement;
import studio.priravik.generation.pipeline.BlockContext;
import studio.priravik.generation.pipeline.GenerationPipeline;
import studio.priravik.generation.pipeline.GenerationPipelineBuilder;
import studio.priravik.generation.pipeline.TieredQueue;
import studio.priravik.match.PartGenerator;
import studio.priravik.material.Blocks;
import studio.priravik.schematic.Schematic;
import studio.priravik.source.OreGenerator;
import studio.priravik.source.VeinListGenerator;
import studio.priravik.worldgen.EmptyGenerator;
import studio.priravik.worldgen.LowestHeightGenerator;

/**
 * Veins grown through the generation pipeline: in generated chunks, from a vein list, and the
 * builder's and the pipeline's rules.
 */
class VeinTest {

    /**
     * Runs once before any test. Only the side effects of constructing the server are kept.
     */
    @BeforeAll
    static void blocks() {
        new ExampleServer(0L);
    }

    @Test
    void oreVeinsLieUndergroundInStone() {
        Chunk chunk = new ExampleServer(42L).getWorld().getChunkAt(7, -3);
        int ores = 0;
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 256; y++) {
                for (int z = 0; z < 16; z++) {
                    Material type = chunk.getBlock(x, y, z).getType();
                    if (type == Material.COAL_ORE || type == Material.IRON_ORE || type == Material.REDSTONE_ORE) {
                        ores++;
                        // Every coal, iron or redstone ore in the chunk must lie below y 80.
                        assertTrue(y < 80, "ore at y " + y);
                    }
                }
            }
        }
        assertTrue(ores > 0);
        // each vein is handed on by the one chunk that holds its centre
        OreGenerator generator = new OreGenerator(42L, (x, z) -> true);
        int veins = 0;
        for (int cx = -3; cx <= 3; cx++) {
            for (int cz = -3; cz <= 3; cz++) {
                for (Object slice : generator.getSlices(cx, cz)) {
                    // x >> 4 is floor division by 16, so negative coordinates map to negative
                    // chunks; for example -1 >> 4 = -1.
                    assertTrue(((ColumnRef) slice).x >> 4 == cx && ((ColumnRef) slice).z >> 4 == cz);
                    veins++;
                }
            }
        }
        assertTrue(veins > 0);
    }

    @Test
    void theRootTurnsItsDirectionALittleAndStartsOneBlockLower() {
        // The root starts at (3,4,5) pointing straight up.
        BlockContext root = new BlockContext("initial_root_coupling").setCoordinates(3, 4, 5)
            .putDouble("directionX", 0).putDouble("directionY", 1).putDouble("directionZ", 0);
        BlockContext branch = new CouplingRoot(vein()).withParams(root);
        assertEquals("branch_part_generator", branch.typeId);
        // The branch starts at y 3, one below the root's 4.
        assertEquals(3.0, branch.y);
        double[] turn = { branch.getDouble("directionX"), branch.getDouble("directionY") - 1, branch.getDouble("directionZ") };
        assertTrue(turn[0] != 0 || turn[1] != 0 || turn[2] != 0);
        for (double d : turn) {
            // Each component of the turn is at most 0.02π ≈ 0.063 in size, yet at least one of
            // them is not zero.
            assertTrue(Math.abs(d) <= 0.02 * Math.PI, String.valueOf(d));
        }
    }

    /** Stone below y 0, air from y 0, x and z from -15 to 15. */
    private static Schematic ground() {
        // Size 31 with offset 15 gives -15 to 15 on every axis.
        Schematic s = new Schematic("ground", 31, 31, 31, 15, 15, 15);
        s.fill(Blocks.AIR);
        for (int x = -15; x <= 15; x++) {
            for (int y = -15; y < 0; y++) {
                for (int z = -15; z <= 15; z++) {
                    // Below y 0, columns with x under 5 are stone and the rest are dirt, so the
                    // vein's stone target has a boundary at x 5.
                    s.setAt(x < 5 ? Blocks.STONE : Blocks.DIRT, x, y, z);
                }
            }
        }
        return s;
    }

    private static VeinBuilder vein() {
        // Heights are searched from -10 to 10 for air on stone, which at (0,0) is y 0. Only stone
        // is replaced, within an extent of 6 on each axis.
        VeinBuilder builder = new VeinBuilder().withBlocks(Blocks.veinCore, Blocks.veinInner, Blocks.veinOuter)
            .withRadius(3.0).withShape(VeinBuilder.SHAPE_CLUSTER).withJitter(0.1).withThickness(3.0).withSpread(2.0, 1.0)
            .withHeights(new LowestHeightGenerator(0, -10, 10).addFilter(new BiomeFace(Set.of(Blocks.AIR), Set.of(Blocks.STONE), 'B')))
            .withTargets(Blocks.STONE).withExtent(6, 6, 6);
        // Angle and seed are public fields, set after the builder calls.
        builder.angle = Math.PI * 0.75;
        builder.seed = 5L;
        return builder;
    }

    @Test
    void aVeinReplacesOnlyItsTargetsWithinItsExtentBelowItsPlace() {
        Schematic s = ground();
        PartGenerator vein = vein().build();
        Placement place = vein.getDistribution().fillColumn(0, 0, s);
        assertTrue(place.valid);
        // The ground's top stone is at y -1, so the first air on stone is y 0.
        assertEquals(0, place.y);
        vein.place(s, place.x, place.y, place.z);
        int core = 0;
        int inner = 0;
        for (int x = -15; x <= 15; x++) {
            for (int y = -15; y <= 15; y++) {
                for (int z = -15; z <= 15; z++) {
                    Object block = s.getAt(x, y, z);
                    if (block == Blocks.veinCore || block == Blocks.veinInner) {
                        core += block == Blocks.veinCore ? 1 : 0;
                        inner += block == Blocks.veinInner ? 1 : 0;
                        // Vein blocks may only appear below y 0, only where stone was (x < 5), and
                        // within 6 of the origin on each axis.
                        assertTrue(y < 0 && x < 5 && Math.abs(x) <= 6 && y >= -6 && Math.abs(z) <= 6, x + " " + y + " " + z);
                    } else {
                        // Every other cell must hold exactly what ground() put there.
                        assertSame(y >= 0 ? Blocks.AIR : x < 5 ? Blocks.STONE : Blocks.DIRT, block);
                    }
                }
            }
        }
        assertTrue(core > 0 && inner > 0, core + " " + inner);
    }

    @Test
    void aVeinListPlacesItsValidConfigurations() {
        VeinConfig config = new VeinConfig();
        // A config with no vein set is refused.
        assertThrows(IllegalArgumentException.class, () -> new VeinListGenerator(1L, List.of(config)));
        config.vein = vein().build();
        VeinListGenerator list = new VeinListGenerator(1L, List.of(config));
        ColumnRef ref = (ColumnRef) list.getSlices(0, 0).get(0);
        // A y offset of 15 gives heights -15 to 15, with stone filled below 0.
        Schematic s = new Schematic("cell", 16, 31, 16, 0, 15, 0);
        s.fill(Blocks.AIR);
        for (int x = 0; x < 16; x++) {
            for (int y = -15; y < 0; y++) {
                for (int z = 0; z < 16; z++) {
                    s.setAt(Blocks.STONE, x, y, z);
                }
            }
        }
        // The slice carries its own source, whose distribution finds the place within this cell.
        Placement cell = ref.source.getDistribution().fillColumn(ref.x, ref.z, s);
        ref.source.place(s, cell.x, cell.y, cell.z);
        boolean placed = false;
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                // Only y -1, the top layer of stone, is checked for vein blocks.
                placed |= s.getAt(x, -1, z) == Blocks.veinCore || s.getAt(x, -1, z) == Blocks.veinInner;
            }
        }
        assertTrue(placed);
    }

    @Test
    void theBuilderRefusesIncompleteOrInvalidSettings() {
        // Building with nothing set is refused.
        assertThrows(IllegalStateException.class, () -> new VeinBuilder().build());
        // With all three blocks the same and empty heights, building is still refused.
        assertThrows(IllegalStateException.class, () -> new VeinBuilder().withBlocks(Blocks.STONE, Blocks.STONE, Blocks.STONE)
            .withHeights(EmptyGenerator.getInstance()).build());
        assertThrows(IllegalArgumentException.class, () -> new VeinBuilder().withRadius(0));
        assertThrows(IllegalArgumentException.class, () -> new VeinBuilder().withThickness(-1));
        // Radius 0, negative thickness and shape 3 are refused as soon as they are set.
        assertThrows(IllegalArgumentException.class, () -> new VeinBuilder().withShape(3));
        assertThrows(NullPointerException.class, () -> new VeinBuilder().withBlocks(Blocks.STONE, null, Blocks.STONE));
    }

    /** A step that records its run and hands on a context of the given type. */
    private static final class Step implements PartGenerator {
        /**
         * The step's name, written to the log each time it runs.
         */
        private final String name;
        /**
         * The type of the one context the step hands on, or null to hand on none.
         */
        private final String next;
        /**
         * A log shared by all steps, so their run order can be checked.
         */
        private final List<String> log;

        Step(String name, String next, List<String> log) {
            this.name = name;
            this.next = next;
            this.log = log;
        }

        @Override
        public String getName() {
            return this.name;
        }

        @Override
        public String getCategory() {
            return "step";
        }

        @Override
        public Set<String> getTypes() {
            return Set.of("step");
        }

        @Override
        public BlockContext withParams(BlockContext context) {
            return context;
        }

        @Override
        public Set<BlockContext> generate(Schematic schematic, BlockContext context) {
            // Logs before returning, so the log order is the order in which the steps ran.
            this.log.add(this.name);
            return this.next == null ? Set.of() : Set.of(new BlockContext(this.next));
        }
    }

    @Test
    void thePipelineDrainsLowerTiersFirst() {
        List<String> log = new ArrayList<>();
        Step late = new Step("late", null, log);
        Step early = new Step("early", "late", log);
        Step first = new Step("first", null, log);
        GenerationPipelineBuilder builder = new GenerationPipelineBuilder()
            .addCoupling(late, late, 2).addCoupling(early, early, 0).addCoupling(first, first, 1);
        // Coupling first again at tier 0 is refused.
        assertThrows(IllegalArgumentException.class, () -> builder.addCoupling(first, first, 0));
        // With no outputs, world name or source set yet, building is refused.
        assertThrows(IllegalStateException.class, builder::build);
        // Contexts named after the steps are queued in this order: early, late, first.
        builder.addOutput(new BlockContext("early")).addOutput(new BlockContext("late")).addOutput(new BlockContext("first"));
        builder.worldName = "world";
        builder.source = EmptyGenerator.getInstance();
        GenerationPipeline pipeline = builder.build();
        pipeline.place(new Schematic("s", 1, 1, 1, 0, 0, 0), 0, 0, 0);
        // Tier 0 runs early first, which hands on a new "late" context. Tier 1 then runs first.
        // Tier 2 runs late twice, once for the queued context and once for the one early handed
        // on.
        assertEquals(List.of("early", "first", "late", "late"), log);
        assertThrows(IllegalArgumentException.class, () -> new TieredQueue(0));
        // Zero tiers are refused, and a two-tier queue refuses tier 2, so its tiers are 0 and 1.
        assertThrows(IllegalArgumentException.class, () -> new TieredQueue(2).enqueue("task", 2));
    }
}
