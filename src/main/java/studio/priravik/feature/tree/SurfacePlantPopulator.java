/*
 * Scatters cacti and ferns over a 16 by 16 area starting at the given corner, seeded from the
 * position and seed so results repeat. It makes 20 to 69 attempts, each picking a column and
 * asking a SurfaceFinder, built from the sand soil set and the neighbour set, for a ceiling with
 * height 62. Columns without a ceiling are skipped; the rest get a cactus or a fern with equal
 * odds.
 */
package studio.priravik.feature.tree;

import java.util.HashSet;
import java.util.Objects;
import java.util.Random;
import java.util.Set;

import studio.priravik.match.PartGenerator;
import studio.priravik.generation.api.Coupling;
import studio.priravik.material.Blocks;
import studio.priravik.schematic.Schematic;
import studio.priravik.schematic.SurfaceFinder;
import studio.priravik.worldgen.EmptyGenerator;

/**
 * Places cacti and ferns on the surface.
 */
public final class SurfacePlantPopulator implements PartGenerator {

    private Set soilTypes, neighbourTypes;
    /**
     * The attempt count is baseAttempts plus nextInt(extraAttempts), so 20 to 69.
     */
    private int baseAttempts, extraAttempts, surfaceHeight;
    private long seed;

    public SurfacePlantPopulator(long seed) {
        soilTypes = new HashSet();
        neighbourTypes = new HashSet();
        baseAttempts = 20;
        extraAttempts = 50;
        surfaceHeight = 62;
        this.seed = seed;

        soilTypes.add(Blocks.SAND);
        neighbourTypes.add(Blocks.COARSE_DIRT);
        neighbourTypes.add(Blocks.CLAY);
        neighbourTypes.add(Blocks.GRAVEL);
        neighbourTypes.add(Blocks.SNOW_BLOCK);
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

    @Override
    public final void place(Schematic t, int x, int y, int z) {
        if (t == null)
            throw new NullPointerException();
        Random r = new Random(Objects.hash(x, y, z, seed));
        int attempts = r.nextInt(extraAttempts);
        SurfaceFinder sf = t.createFinder(soilTypes, neighbourTypes);
        // Each attempt draws x and z, plus one more double only when a ceiling is found, so later
        // columns depend on earlier results.
        for (int i = 0; i < attempts + baseAttempts; i++) {
            // get x and z coordinates
            int x1 = r.nextInt(16) + x;
            int z1 = r.nextInt(16) + z;
            Integer ceiling = sf.findCeiling(x1, z1, surfaceHeight, 1);
            if (ceiling == null)
                continue;

            // randomly generate
            if (r.nextDouble() < 0.5) {
                // simply place cactus straight up
                int y1 = ceiling;
                // The cactus replaces sand from the ceiling upward until a non-sand block, so
                // nothing is placed if the ceiling block is not sand; a fern, by contrast, is set
                // at the ceiling without any check.
                while (t.hasValueAt(x1, y1, z1, Blocks.SAND)) {
                    t.setAt(Blocks.CACTUS, x1, y1, z1);
                    y1++;
                }
            } else
                t.setAt(Blocks.FERN, x1, ceiling, z1);
        }

    }
} // SurfacePlantPopulator class
