/*
 * Scatters sugar cane over a 16 by 16 area starting at the given corner, seeded from the position
 * and seed so results repeat. It makes zero to nine attempts. Each attempt picks a column and asks
 * a SurfaceFinder, built from the soil and neighbour sets, for a ceiling with seaLevel 71. It then
 * requires sand on a side of the block below and copies a built plant schematic there.
 */
package studio.priravik.feature.tree;

import java.util.HashSet;
import java.util.Objects;
import java.util.Random;
import java.util.Set;

import studio.priravik.vegetation.PlantType;
import studio.priravik.match.PartGenerator;
import studio.priravik.generation.api.Coupling;
import studio.priravik.material.Blocks;
import studio.priravik.schematic.Schematic;
import studio.priravik.schematic.SurfaceFinder;
import studio.priravik.util.WeightedList;
import studio.priravik.worldgen.EmptyGenerator;

public final class SugarCanePopulator implements PartGenerator {

    /**
     * Raw sets handed to createFinder: the soil set holds dirt and grass, and the neighbour set
     * holds stone, clay, gravel and podzol.
     */
    private Set soilTypes, neighbourTypes;
    private WeightedList<PlantType> chooser;
    private int maxAttempts, seaLevel;
    private long seed;

    public SugarCanePopulator(long seed) {
        soilTypes = new HashSet();
        neighbourTypes = new HashSet();
        chooser = new WeightedList<>();
        maxAttempts = 10;
        seaLevel = 71;
        this.seed = seed;
        soilTypes.add(Blocks.DIRT);
        soilTypes.add(Blocks.GRASS);
        neighbourTypes.add(Blocks.STONE);
        neighbourTypes.add(Blocks.CLAY);
        neighbourTypes.add(Blocks.GRAVEL);
        neighbourTypes.add(Blocks.PODZOL);

        // With a single entry, pick always returns SUGAR_CANE; the immutable flag is set only
        // after filling.
        chooser.add(PlantType.SUGAR_CANE, 1);
        chooser.immutable = true;
    }

    @Override
    public final void place(Schematic t, int x, int y, int z) {
        if (t == null)
            throw new NullPointerException();
        // y only enters the seed, while columns come from x and z; attempts is nextInt(10), so 0
        // to 9.
        Random r = new Random(Objects.hash(x, y, z, seed));
        int attempts = r.nextInt(maxAttempts);
        SurfaceFinder sf = t.createFinder(soilTypes, neighbourTypes);
        for (int i = 0; i < attempts; i++) {
            // get x and z coordinates
            int x1 = r.nextInt(16) + x;
            int z1 = r.nextInt(16) + z;
            Integer ceiling = sf.findCeiling(x1, z1, seaLevel, 2);
            if (ceiling == null)
                continue;
            // the block below has to border on sand
            boolean check =
                        t.hasValueAt(x1 + 1, ceiling - 1, z1, Blocks.SAND) ||
                                    t.hasValueAt(x1 - 1, ceiling - 1, z1, Blocks.SAND) ||
                                    t.hasValueAt(x1, ceiling - 1, z1 + 1, Blocks.SAND) ||
                                    t.hasValueAt(x1, ceiling - 1, z1 - 1, Blocks.SAND);
            if (!check)
                continue;

            PlantType val = chooser.pick(r);
            Schematic sk = val.build();
            // The built plant is offset by the negated column and ceiling coordinates before
            // copyFrom merges it into t.
            sk.setOrigin(-x1, -ceiling, -z1);
            t.copyFrom(sk);
        }

    }

    @Override
    public final int getWidth() {
        return 1;
    }

    @Override
    public final int getHeight() {
        return 1;
    }

    @Override
    public final int[] getOrigin() {
        return new int[]{ 0, 0, 0 };
    }

    @Override
    public final Coupling getDistribution() {
        return EmptyGenerator.getInstance();
    }
} // SugarCanePopulator class
