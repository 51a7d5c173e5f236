/*
 * Places ore veins chunk by chunk. The constructor builds a two-layer noise sampler and one
 * weighted list of vein generators for each layer. getSlices turns the cells the sampler returns
 * for a chunk's 16×16 area into column references. For each cell, a Random seeded only from the
 * cell's coordinates fixes both the vein center and the vein chosen, so every chunk that sees the
 * same cell gets the same result. Layer indexes double as indexes into zones, so the two must stay
 * in step.
 */
package studio.priravik.source;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.function.Consumer;

import org.bukkit.util.noise.SimplexOctaveGenerator;

import studio.priravik.biome.BiomeFace;
import studio.priravik.biome.BiomeVolume;
import studio.priravik.generation.api.ColumnRef;
import studio.priravik.sampling.LayeredSampler;
import studio.priravik.sampling.Sample;
import studio.priravik.sampling.SampleMask;
import studio.priravik.material.Blocks;
import studio.priravik.material.NamedBlock;
import studio.priravik.util.WeightedList;
import studio.priravik.vegetation.VeinBuilder;
import studio.priravik.match.PartGenerator;
import studio.priravik.worldgen.LowestHeightGenerator;
import studio.priravik.worldgen.RandomHeightGenerator;

public final class OreGenerator implements PartGenerator {

    /**
     * Holds one weighted list per sampler layer. getSlices indexes it with sample.index, so its
     * length must cover every layer index added to regions (0 and 1 here).
     */
    private WeightedList<PartGenerator>[] zones;
    private LayeredSampler regions;
    /**
     * Column test applied to each vein center; a false value drops that vein from the chunk.
     */
    private SampleMask mask;

    /**
     * The seed feeds both noise generators and every vein builder, so the same seed and mask
     * rebuild the same veins. A null mask is rejected before anything is built.
     */
    public OreGenerator(final long seed, final SampleMask sampleMask) {
        if (sampleMask == null) {
            throw new NullPointerException();
        }

        mask = sampleMask;
        zones = new WeightedList[2];
        regions = new LayeredSampler();

        // base layered sampler

        final SimplexOctaveGenerator terrainGen;
        (terrainGen = new SimplexOctaveGenerator(seed, 3)).setScale(0.125);
        // Humidity noise uses seed << 1 so its pattern differs from the terrain noise. Both
        // generators use three octaves at scale 0.125.
        final SimplexOctaveGenerator humidityGen;
        (humidityGen = new SimplexOctaveGenerator(seed << 1, 3)).setScale(0.125);

        zones[0] = new WeightedList();
        // Layer 0 is on wherever the terrain noise is positive, roughly half the area; its index
        // must match zones[0] because getSlices picks from zones[sample.index].
        regions.addLayer(0, 10, 0, (x, z) -> {
            if (terrainGen.noise(x, z, 1.9, 0.5, true) > 0.0) {
                return true;
            } else {
                return false;
            }
        });
        zones[1] = new WeightedList();
        // Layer 1 is on wherever the humidity noise exceeds -0.4, a lower threshold than layer 0's
        // 0, so it covers more ground.
        regions.addLayer(1, 6, 0, (x, z) -> {
            if (humidityGen.noise(x, z, 1.9, 0.5, true) + 0.4 > 0.0) {
                return true;
            } else {
                return false;
            }
        });

        // Holds the solid host rocks, while the next set holds the two cavity blocks. Zone 0
        // passes them to BiomeFace in (cavity, solid) order and zone 1 in (solid, cavity) order.
        final Set<NamedBlock> filterSolidRight;
        (filterSolidRight = new HashSet<>()).add(Blocks.hostStone);
        filterSolidRight.add(Blocks.denseStone);
        filterSolidRight.add(Blocks.packedStone);
        filterSolidRight.add(Blocks.hardStone);
        filterSolidRight.add(Blocks.coarseStone);
        
        final Set<NamedBlock> filterSolidLeft;
        (filterSolidLeft = new HashSet<>()).add(Blocks.cavityBlock);
        filterSolidLeft.add(Blocks.cavityFill);


        // zone 0:

        final LowestHeightGenerator height00 = (new LowestHeightGenerator(0, 35, 55)).addFilter(new BiomeFace(filterSolidLeft, filterSolidRight, 'B')).addFilter(new BiomeVolume(5, filterSolidLeft, (byte) 0));
        // The angle and seed fields are assigned between the with-calls and build(). Every vein
        // builder here takes the generator's own seed.
        final VeinBuilder vein00;
        (vein00 = (new VeinBuilder()).withBlocks(Blocks.veinCore, Blocks.veinInner, Blocks.veinOuter).withRadius(5.0).withShape(VeinBuilder.SHAPE_CLUSTER).withJitter(0.1).withThickness(3.0)).angle = 2.0734511513692637;
        vein00.seed = seed;

        // With weights 0.8 and 0.2, this vein is four times as heavy as vein01 in zone 0. All
        // veins in this class target only hostStone and veinCore.
        zones[0].add(vein00.withSpread(3.0, 1.2).withHeights(height00).withTargets(new NamedBlock[]{Blocks.hostStone, Blocks.veinCore}).withExtent(10, 20, 10).build(), 0.8);

        // Differs from height00 only in the BiomeVolume first argument, 7 instead of 5.
        final LowestHeightGenerator height01 = (new LowestHeightGenerator(0, 35, 55)).addFilter(new BiomeFace(filterSolidLeft, filterSolidRight, 'B')).addFilter(new BiomeVolume(7, filterSolidLeft, (byte) 0));
        // Richer variant of vein00, using the rich inner and outer blocks, radius 8 instead of 5,
        // jitter 0.05 and thickness 3.4.
        final VeinBuilder vein01;
        (vein01 = (new VeinBuilder()).withBlocks(Blocks.veinCore, Blocks.richVeinInner, Blocks.richVeinOuter).withRadius(8.0).withShape(VeinBuilder.SHAPE_CLUSTER).withJitter(0.05).withThickness(3.4)).angle = 2.199114857512855;
        vein01.seed = seed;

        // Uses a wider spread (3.5) and a taller extent (30 against 20) than vein00.
        zones[0].add(vein01.withSpread(3.5, 1.2).withHeights(height01).withTargets(new NamedBlock[]{Blocks.hostStone, Blocks.veinCore}).withExtent(10, 30, 10).build(), 0.2);

        // zone 1:

        final RandomHeightGenerator height10 = (new RandomHeightGenerator(1, 45, 50, seed)).addFilter(new BiomeFace(filterSolidRight, filterSolidLeft, 'W'));
        // Zone 1 holds eight disc veins of radius 1 with equal weight 1.0 and the same angle. They
        // differ only in the BiomeFace direction letter and in thickness. The letters cycle W, E,
        // N, S twice; thickness is 3.0 for the first three, 2.5 for the next two and 2.0 for the
        // last three.
        final VeinBuilder vein10;
        (vein10 = (new VeinBuilder()).withBlocks(Blocks.veinCore, Blocks.veinInner, Blocks.veinOuter).withRadius(1.0).withShape(VeinBuilder.SHAPE_DISC).withJitter(0.1).withThickness(3.0)).angle = 1.5707963267948966;
        vein10.seed = seed;

        // Spread (0.5, 0.1) is far narrower than the zone 0 values of 3.0 and 3.5.
        zones[1].add(vein10.withSpread(0.5, 0.1).withHeights(height10).withTargets(new NamedBlock[]{Blocks.hostStone, Blocks.veinCore}).withExtent(10, 30, 10).build(), 1.0);

        // Each height generator is built anew with identical arguments, so only the direction
        // letter passed to BiomeFace changes.
        final RandomHeightGenerator height11 = (new RandomHeightGenerator(1, 45, 50, seed)).addFilter(new BiomeFace(filterSolidRight, filterSolidLeft, 'E'));
        final VeinBuilder vein11;
        (vein11 = (new VeinBuilder()).withBlocks(Blocks.veinCore, Blocks.veinInner, Blocks.veinOuter).withRadius(1.0).withShape(VeinBuilder.SHAPE_DISC).withJitter(0.1).withThickness(3.0)).angle = 1.5707963267948966;
        vein11.seed = seed;

        zones[1].add(vein11.withSpread(0.5, 0.1).withHeights(height11).withTargets(new NamedBlock[]{Blocks.hostStone, Blocks.veinCore}).withExtent(10, 30, 10).build(), 1.0);

        final RandomHeightGenerator height12 = (new RandomHeightGenerator(1, 45, 50, seed)).addFilter(new BiomeFace(filterSolidRight, filterSolidLeft, 'N'));
        final VeinBuilder vein12;
        (vein12 = (new VeinBuilder()).withBlocks(Blocks.veinCore, Blocks.veinInner, Blocks.veinOuter).withRadius(1.0).withShape(VeinBuilder.SHAPE_DISC).withJitter(0.1).withThickness(3.0)).angle = 1.5707963267948966;
        vein12.seed = seed;

        zones[1].add(vein12.withSpread(0.5, 0.1).withHeights(height12).withTargets(new NamedBlock[]{Blocks.hostStone, Blocks.veinCore}).withExtent(10, 30, 10).build(), 1.0);

        final RandomHeightGenerator height13 = (new RandomHeightGenerator(1, 45, 50, seed)).addFilter(new BiomeFace(filterSolidRight, filterSolidLeft, 'S'));
        // Thickness drops to 2.5 for this vein and the next.
        final VeinBuilder vein13;
        (vein13 = (new VeinBuilder()).withBlocks(Blocks.veinCore, Blocks.veinInner, Blocks.veinOuter).withRadius(1.0).withShape(VeinBuilder.SHAPE_DISC).withJitter(0.1).withThickness(2.5)).angle = 1.5707963267948966;
        vein13.seed = seed;

        zones[1].add(vein13.withSpread(0.5, 0.1).withHeights(height13).withTargets(new NamedBlock[]{Blocks.hostStone, Blocks.veinCore}).withExtent(10, 30, 10).build(), 1.0);

        final RandomHeightGenerator height14 = (new RandomHeightGenerator(1, 45, 50, seed)).addFilter(new BiomeFace(filterSolidRight, filterSolidLeft, 'W'));
        final VeinBuilder vein14;
        (vein14 = (new VeinBuilder()).withBlocks(Blocks.veinCore, Blocks.veinInner, Blocks.veinOuter).withRadius(1.0).withShape(VeinBuilder.SHAPE_DISC).withJitter(0.1).withThickness(2.5)).angle = 1.5707963267948966;
        vein14.seed = seed;

        zones[1].add(vein14.withSpread(0.5, 0.1).withHeights(height14).withTargets(new NamedBlock[]{Blocks.hostStone, Blocks.veinCore}).withExtent(10, 30, 10).build(), 1.0);


        final RandomHeightGenerator height15 = (new RandomHeightGenerator(1, 45, 50, seed)).addFilter(new BiomeFace(filterSolidRight, filterSolidLeft, 'E'));
        // Thickness drops to 2.0 for this and the last two veins.
        final VeinBuilder vein15;
        (vein15 = (new VeinBuilder()).withBlocks(Blocks.veinCore, Blocks.veinInner, Blocks.veinOuter).withRadius(1.0).withShape(VeinBuilder.SHAPE_DISC).withJitter(0.1).withThickness(2.0)).angle = 1.5707963267948966;
        vein15.seed = seed;

        zones[1].add(vein15.withSpread(0.5, 0.1).withHeights(height15).withTargets(new NamedBlock[]{Blocks.hostStone, Blocks.veinCore}).withExtent(10, 30, 10).build(), 1.0);

        final RandomHeightGenerator height16 = (new RandomHeightGenerator(1, 45, 50, seed)).addFilter(new BiomeFace(filterSolidRight, filterSolidLeft, 'N'));
        final VeinBuilder vein16;
        (vein16 = (new VeinBuilder()).withBlocks(Blocks.veinCore, Blocks.veinInner, Blocks.veinOuter).withRadius(1.0).withShape(VeinBuilder.SHAPE_DISC).withJitter(0.1).withThickness(2.0)).angle = 1.5707963267948966;
        vein16.seed = seed;

        zones[1].add(vein16.withSpread(0.5, 0.1).withHeights(height16).withTargets(new NamedBlock[]{Blocks.hostStone, Blocks.veinCore}).withExtent(10, 30, 10).build(), 1.0);

        final RandomHeightGenerator height17 = (new RandomHeightGenerator(1, 45, 50, seed)).addFilter(new BiomeFace(filterSolidRight, filterSolidLeft, 'S'));
        final VeinBuilder vein17;
        (vein17 = (new VeinBuilder()).withBlocks(Blocks.veinCore, Blocks.veinInner, Blocks.veinOuter).withRadius(1.0).withShape(VeinBuilder.SHAPE_DISC).withJitter(0.1).withThickness(2.0)).angle = 1.5707963267948966;
        vein17.seed = seed;

        zones[1].add(vein17.withSpread(0.5, 0.1).withHeights(height17).withTargets(new NamedBlock[]{Blocks.hostStone, Blocks.veinCore}).withExtent(10, 30, 10).build(), 1.0);
    }

    /**
     * Returns at most one ColumnRef per sampled cell for chunk (cx, cz). The list is empty when no
     * cell's center lands inside the chunk and passes the mask.
     */
    @Override
    public final List getSlices(final int cx, final int cz)
    {
        final ArrayList slices;
        slices = new ArrayList<>(1);

        final int minX;
        // Chunk coordinates become block bounds, with the maximum exclusive: cx=2 gives 32 to 48,
        // and cx=-1 gives -16 to 0.
        minX = cx << 4;
        final int minZ;
        minZ = cz << 4;

        final int maxX;
        maxX = minX + 16;
        final int maxZ;
        maxZ = minZ + 16;

        // Each returned sample supplies its cell origin, its size and the index of the layer it
        // came from.
        regions.sample(minX, minZ, maxX, maxZ).forEach((Consumer<Sample>) sample -> {

            // random generator seeded by the cell position

            final Random rand;
            // Seeding from the cell origin alone makes the center and the vein choice identical
            // whichever chunk samples the cell. The draw order (x, then z, then pick) must stay
            // fixed, or placements shift.
            rand = new Random(Objects.hash(sample.x, sample.z, 0L));

            // vein center inside the cell

            final int centerX;
            // The center falls in the middle third of the cell. For size 12, size/3 is 4 and
            // nextInt(4) gives 0 to 3, so the offset from sample.x is 4 to 7. Size must be at
            // least 3, since nextInt(0) throws IllegalArgumentException.
            centerX=sample.x+rand.nextInt(sample.size/3)+sample.size/3;
            final int centerZ;
            centerZ=sample.z+rand.nextInt(sample.size/3)+sample.size/3;

            // skip centers that fall outside this chunk's bounds, so each vein is placed once

            if (centerX<minX || centerX>=maxX || centerZ<minZ || centerZ>=maxZ)
                return;

            // check inhabitation validity

            if (!mask.getValue(centerX,centerZ)) return;

            // finish & return

            final PartGenerator vein;
            // sample.index must be 0 or 1, or the array access throws. pick continues the same
            // seeded Random after the two center draws.
            vein = zones[sample.index].pick(rand);

            // Records the picked generator together with its center column.
            slices.add(new ColumnRef(vein, centerX,centerZ));
        });

        return slices;
    }
}
