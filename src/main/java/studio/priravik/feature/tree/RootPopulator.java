/*
 * Grows roots into a schematic by tracing particles from a start point and stamping blocks along
 * each path. place seeds one Random from the position and the stored seed, then runs an upward-arm
 * loop and a downward-arm loop. Each arm steps a WobbleParticle, calling placeBlob at every
 * position; the upward arms also call placeCross once their width has thinned to 1.62 or less.
 * Branch copies wait in a LinkedList and are taken over in order whenever the current particle
 * thins out. The same seed and position always reproduce the same random draws, and placeCross
 * samples the simplex noise field built in the constructor.
 */
package studio.priravik.feature.tree;

import java.util.LinkedList;
import java.util.Objects;
import java.util.Random;

import org.bukkit.util.noise.SimplexOctaveGenerator;

import studio.priravik.vegetation.Distance;
import studio.priravik.match.PartGenerator;
import studio.priravik.generation.api.Coupling;
import studio.priravik.material.Blocks;
import studio.priravik.material.NamedBlock;
import studio.priravik.particle.Vec3;
import studio.priravik.particle.WobbleParticle;
import studio.priravik.schematic.Schematic;

/**
 * Generates roots
 * @see studio.priravik.match.PartGenerator
 */
public final class RootPopulator implements PartGenerator {

    /**
     * Mixed into every Random seed in place, so the output depends on both this value and the
     * placement coordinates.
     */
    private long seed;
    /**
     * Eight-octave simplex field built from the same seed; setScale(0.125) in the constructor
     * makes it vary slowly across block coordinates, and placeCross uses it to roughen the
     * ellipsoid edge.
     */
    private SimplexOctaveGenerator noise;

    /**
     * Returned as is by getDistribution and read nowhere else in this class.
     */
    private Coupling settings;

    public RootPopulator(long seed, Coupling settings) {
        // getDistribution returns this field unchecked, so it is required here.
        if (settings == null) throw new NullPointerException();
        this.settings = settings;

        this.seed = seed;
        this.noise = new SimplexOctaveGenerator(seed, 8);
        this.noise.setScale(0.125);
    } // RootPopulator(long, Coupling)

    @Override
    public final void place(Schematic t, int x, int y, int z) {
        if (t == null) throw new NullPointerException();

        // Seeded from the position and seed, so repeated calls at the same spot draw the same
        // values; this Random only decides the two arm counts.
        Random r = new Random(Objects.hash(x, y, z, seed));

        // create the roots

        // number of arms spinning up
        int n = 1 + r.nextInt(1);
        // Each arm builds its own Random from the position hash multiplied by i + 1, with int
        // overflow simply wrapping, so arm 0 repeats r's seed and later arms differ. Direction,
        // width, branching and cross placement all draw from it.
        for (int i = 0; i < n; i++) {
            // random variant based on seed
            Random rj = new Random(Objects.hash(x, y, z, seed) * (i + 1));
            // offset
            double bx, bz;
            bx = bz = 0;

            if (i % 4 == 0)
                bx = 0;
            else if (i % 3 == 0)
                bx = -0;
            else if (i % 2 == 0)
                bz = 0;
            else
                bz = -0;

            Vec3 spread = new Vec3(0, 1, 0);
            // Tilt angle in [0, π/9), so an arm leans at most about 20 degrees from vertical.
            double a = 0 + rj.nextDouble() * (Math.PI / 9);

            // The first modulus test on i that passes picks the tilt axis: i = 0 matches i % 8 and
            // uses (0.5, 0, 0.5), while i = 4 falls through to i % 4 and uses the x axis.
            if (i % 8 == 0)
                spread.rotateAroundAxis(new Vec3(0.5, 0, 0.5), a);
            else if (i % 7 == 0)
                spread.rotateAroundAxis(new Vec3(0.5, 0, -0.5), a);
            else if (i % 6 == 0)
                spread.rotateAroundAxis(new Vec3(-0.5, 0, 0.5), a);
            else if (i % 5 == 0)
                spread.rotateAroundAxis(new Vec3(-0.5, 0, -0.5), a);
            else if (i % 4 == 0)
                spread.rotateAroundAxis(new Vec3(1, 0, 0), a);
            else if (i % 3 == 0)
                spread.rotateAroundAxis(new Vec3(1, 0, 0), -a);
            else if (i % 2 == 0)
                spread.rotateAroundAxis(new Vec3(0, 0, 1), a);
            else
                spread.rotateAroundAxis(new Vec3(0, 0, 1), -a);

            // spread
            Vec3 stray = new Vec3(0.04, 0.09, 0.04);
            // damping per step
            Vec3 steadiness = new Vec3(1.02, 1.02, 1.02);
            double gravity = 0.5;

            WobbleParticle p;
            (p = new WobbleParticle(rj, spread, stray, gravity, x + bx, y + 0, z + bz, 3, 6)).setDamping(steadiness);
            p.setFactors(0, 0.7, 0);
            // The single tracked value is the arm width, starting in [1.7, 1.9) with multiplier
            // 0.99; the loop below reads it back through getValues()[0].
            double width = 1.7 + 0.2 * rj.nextDouble();
            p.setValues(new double[]{ width }, new double[]{ 0.99 });

            // The start particle is pushed and popped at once, so c is always the particle being
            // traced and the list holds only branches not yet traced, oldest first.
            LinkedList<WobbleParticle> list = new LinkedList<>();
            list.add(p);
            WobbleParticle c = list.removeFirst();

            boolean stop = false;
            while (!stop) {
                // About one step in a hundred spawns a branch: a randomly turned copy whose width
                // is cut to 80%. For example, width 1.8 gives 1.44, so such a branch already
                // begins below the 1.62 cut-off.
                boolean branch = rj.nextDouble() < 0.01;
                if (branch) {
                    WobbleParticle dup = c.duplicate();
                    dup.randomRotate(0.5, 0.5);
                    dup.setConsistency(3, 8);
                    // width is decreased too
                    double[] w = dup.getValues();
                    w[0] *= 0.8;
                    dup.setValues(w, dup.getMultipliers());
                    list.addLast(dup);
                }

                // Radius and position are read before c.update(), so each blob sits where the
                // particle was at the start of this step; width 1.8 gives r1 = 0.9.
                double r1 = c.getValues()[0] / 2;
                double px, py, pz;
                px = c.getPosX();
                py = c.getPosY();
                pz = c.getPosZ();
                // ROOT forms the shell and ROOT_CORE the inside, with ROOT_CAP passed as
                // placeBlob's third block.
                placeBlob(t, Blocks.ROOT, Blocks.ROOT_CAP, Blocks.ROOT_CORE, px, py, pz, r1);

                // The width tests below use the value after this update. Once the width is 1.62 or
                // less, every step also calls placeCross with a fresh Random seeded from
                // rj.nextInt(), so the cross draws from its own generator while staying tied to
                // the arm's sequence.
                c.update();
                // add mesh to the blocks
                if (c.getValues()[0] <= 1.62)
                    placeCross(new Random(rj.nextInt()), t, Blocks.ROOT_CENTRE, Blocks.ROOT, px, py, pz);

                // The loop ends only when the traced particle is at or below 1.62 and no branch
                // waits; while the width stays above 1.62 it keeps stepping the same particle.
                stop = c.getValues()[0] <= 1.62 && list.isEmpty();
                // a thinned-out arm hands over to the next queued branch
                if (!stop && c.getValues()[0] <= 1.62)
                    c = list.removeFirst();
            }
        }

        int k = 0;
        k += r.nextInt(1);
        // Each downward arm seeds rj exactly as the upward loop does, so downward arm i draws the
        // same random sequence as upward arm i.
        for (int i = 0; i < k; i++) {
            // random variant based on seed
            Random rj = new Random(Objects.hash(x, y, z, seed) * (i + 1));
            // offset
            double bx, bz;
            bx = bz = 0;

            // Downward arms start one block off centre, chosen by the first modulus test that
            // passes: i = 0 gives bx = 1, i = 1 gives bz = -1, i = 2 gives bz = 1 and i = 3 gives
            // bx = -1.
            if (i % 4 == 0)
                bx = 1;
            else if (i % 3 == 0)
                bx = -1;
            else if (i % 2 == 0)
                bz = 1;
            else
                bz = -1;

            // Starts pointing straight down, then takes the same kind of tilt as the upward arms.
            Vec3 spread = new Vec3(0, -1, 0);
            double a = 0 + rj.nextDouble() * (Math.PI / 9);

            if (i % 8 == 0)
                spread.rotateAroundAxis(new Vec3(0.5, 0, 0.5), a);
            else if (i % 7 == 0)
                spread.rotateAroundAxis(new Vec3(0.5, 0, -0.5), a);
            else if (i % 6 == 0)
                spread.rotateAroundAxis(new Vec3(-0.5, 0, 0.5), a);
            else if (i % 5 == 0)
                spread.rotateAroundAxis(new Vec3(-0.5, 0, -0.5), a);
            else if (i % 4 == 0)
                spread.rotateAroundAxis(new Vec3(1, 0, 0), a);
            else if (i % 3 == 0)
                spread.rotateAroundAxis(new Vec3(1, 0, 0), -a);
            else if (i % 2 == 0)
                spread.rotateAroundAxis(new Vec3(0, 0, 1), a);
            else
                spread.rotateAroundAxis(new Vec3(0, 0, 1), -a);

            // spread
            Vec3 stray = new Vec3(0.04, 0.09, 0.04);
            // damping per step
            Vec3 steadiness = new Vec3(1.02, 1.02, 1.02);
            double gravity = 0.5;

            WobbleParticle p;
            (p = new WobbleParticle(rj, spread, stray, gravity, x + bx, y + 0, z + bz, 3, 8)).setDamping(steadiness);
            p.setFactors(1, 0, 0);
            // Downward arms start wider, from 3 to 6 with multiplier 0.98, branch twice as often
            // at 0.02 per step, and never call placeCross.
            double width = 3 + 3 * rj.nextDouble();
            p.setValues(new double[]{ width }, new double[]{ 0.98 });

            LinkedList<WobbleParticle> list = new LinkedList<>();
            list.add(p);
            WobbleParticle c = list.removeFirst();

            boolean stop = false;
            while (!stop) {
                boolean branch = rj.nextDouble() < 0.02;
                if (branch) {
                    WobbleParticle dup = c.duplicate();
                    dup.randomRotate(0.5, 0.5);
                    dup.setConsistency(3, 8);
                    // width is decreased too
                    double[] w = dup.getValues();
                    w[0] *= 0.8;
                    dup.setValues(w, dup.getMultipliers());
                    list.addLast(dup);
                }

                // With widths from 3, r1 starts at 1.5 or more, so here placeBlob's inner band r1
                // - 1.2 is positive and core blocks can appear.
                double r1 = c.getValues()[0] / 2;
                double px, py, pz;
                px = c.getPosX();
                py = c.getPosY();
                pz = c.getPosZ();
                placeBlob(t, Blocks.ROOT, Blocks.ROOT_CAP, Blocks.ROOT_CORE, px, py, pz, r1);

                c.update();

                stop = c.getValues()[0] <= 1.62 && list.isEmpty();
                // a thinned-out arm hands over to the next queued branch
                if (!stop && c.getValues()[0] <= 1.62)
                    c = list.removeFirst();
            }
        }
    } // place(Schematic, int, int, int)

    /**
     * Stamps a ball of radius r1 at (x, y, z). Cells within r1 - 1.2 of the centre get d, the band
     * from there out to r1 gets b, and cells beyond r1 are left alone; only t and b are checked
     * for null.
     */
    private void placeBlob(Schematic t, NamedBlock b, NamedBlock c, NamedBlock d, double x, double y, double z, double r1) {
        if (t == null)
            throw new NullPointerException();
        if (b == null)
            throw new NullPointerException();

        // Skips the whole ball when the centre lies farther outside the schematic than r1, as
        // measured by distanceOutside.
        double idx = t.distanceOutside(x, y, z);
        if (idx > r1 + 0)
            return;

        // block iteration for local centre and radius
        int x1, x2, y1, y2, z1, z2;
        // Both ends are inclusive. For example, x = 5.3 and r1 = 0.9 give x1 = 4 and x2 = 6, so
        // columns 4 to 6 are visited.
        x1 = (int) Math.round(x - r1);
        x2 = (int) Math.round(x + r1);
        y1 = (int) Math.round(y - r1);
        y2 = (int) Math.round(y + r1);
        z1 = (int) Math.round(z - r1);
        z2 = (int) Math.round(z + r1);

        for (int x11 = x1; x11 <= x2; x11++)
            for (int y11 = y1; y11 <= y2; y11++)
                for (int z11 = z1; z11 <= z2; z11++) {
                    // Shell cells are written only in bounds and never over d, so a later, thinner
                    // blob cannot replace the core a wider one left. With r1 = 0.9, r1 - 1.2 =
                    // -0.3, so no cell counts as core and a 1.8-wide arm leaves only shell.
                    double distance = Distance.between(x, y, z, x11, y11, z11);
                    if (distance > r1 + 0)
                        continue;
                    else if (distance > r1 && distance < r1 + 0 && t.inBounds(x11, y11, z11) && ((NamedBlock) t.getAt(x11, y11, z11)).isAnyOf(Blocks.DIRT, Blocks.GRASS)) {
                        double u = -Math.abs(noise.noise(x11, y11, z11, 1.9, 0.5, true)) + 0.3;
                        if (u >= 0)
                            t.setAt(c, x11, y11, z11);
                    } else if (distance <= r1 && distance > r1 - 1.2 && t.inBounds(x11, y11, z11) && !((NamedBlock) t.getAt(x11, y11, z11)).isAnyOf(d))
                        t.setAt(b, x11, y11, z11);
                    else if (distance <= r1 - 1.2)
                        t.setAt(d, x11, y11, z11);
                } // for

    } // placeBlob(Schematic, NamedBlock, NamedBlock, NamedBlock, double, double, double, double)

    /**
     * Places a small root mesh around the rounded point: block c at the centre, then b in every
     * dirt or grass cell of a noise-roughened ellipsoid with semi-axes 3, 2 and 3, sometimes
     * adding directional root blocks beside those cells.
     */
    private void placeCross(Random r1, Schematic t, NamedBlock b, NamedBlock c, double x, double y, double z) {
        if (t == null)
            throw new NullPointerException();
        if (b == null)
            throw new NullPointerException();

        double[] v = new double[]{ 3, 2, 3 };
        // Skips the mesh when the point lies farther outside the schematic than Distance.magnitude
        // gives for (3, 2, 3).
        double idx = t.distanceOutside(x, y, z);
        if (idx > Distance.magnitude(v))
            return;

        double r1_x, r1_y, r1_z;
        r1_x = 3;
        r1_y = 2;
        r1_z = 3;

        int local_x, local_y, local_z;
        // The six axis loops below step by 5 but reach less than 2 past the centre, so each sets
        // only the rounded centre. For x = 5.3, the first loop sets 5 (since 5 < 7.3) and stops at
        // 10; the second sets 5 (since 5 > 3.3) and stops at 0.
        local_x = (int) Math.round(x);
        local_y = (int) Math.round(y);
        local_z = (int) Math.round(z);

        // along the x axis, small separation
        for (int x1 = (int) Math.round(x); x1 < x + r1_x - 1; x1 += 5)
            t.setAt(c, x1, local_y, local_z);
        for (int x1 = (int) Math.round(x); x1 > x - r1_x + 1; x1 -= 5)
            t.setAt(c, x1, local_y, local_z);

        // along the y axis, smaller separation
        for (int y1 = (int) Math.round(y); y1 < y + r1_y - 1; y1 += 5)
            t.setAt(c, local_x, y1, local_z);
        for (int y1 = (int) Math.round(y); y1 > y - r1_y + 1; y1 -= 5)
            t.setAt(c, local_x, y1, local_z);

        // along the z axis, small separation
        for (int z1 = (int) Math.round(z); z1 < z + r1_z - 1; z1 += 5)
            t.setAt(c, local_x, local_y, z1);
        for (int z1 = (int) Math.round(z); z1 > z - r1_z + 1; z1 -= 5)
            t.setAt(c, local_x, local_y, z1);

        int x1, x2, y1, y2, z1, z2;
        x1 = (int) Math.round(x - r1_x);
        x2 = (int) Math.round(x + r1_x);
        // x and z include both ends, but y runs from round(y - 2) + 1 up to, not including,
        // round(y + 2); for y = 64.4 that gives 63 to 65.
        y1 = (int) Math.round(y - 2) + 1;
        y2 = (int) Math.round(y + 2);
        z1 = (int) Math.round(z - r1_z);
        z2 = (int) Math.round(z + r1_z);

        for (int x11 = x1; x11 <= x2; x11++)
            for (int y11 = y1; y11 < y2; y11++)
                for (int z11 = z1; z11 <= z2; z11++) {
                    if (!t.inBounds(x11, y11, z11))
                        continue;
                    // ellipsoid, roughened by noise
                    double var = (x11 - x) * (x11 - x) / (r1_x * r1_x) + (y11 - y) * (y11 - y) / (r1_y * r1_y) + (z11 - z) * (z11 - z) / (r1_z * r1_z);
                    // var is below 1 inside the ellipsoid, and the noise magnitude eats into the
                    // edge while the 0.1 margin lets cells up to var = 1.1 pass where noise is
                    // zero. For example, var 0.9 with noise 0.15 gives -0.15 + 0.1 + 0.1 = 0.05,
                    // so the cell is kept.
                    double val = -Math.abs(noise.noise(x11, y11, z11, 1.9, 0.5, true)) + 0.1 + (1 - var);
                    if (val < 0)
                        continue;

                    else if (((NamedBlock) t.getAt(x11, y11, z11)).isAnyOf(Blocks.DIRT, Blocks.GRASS)) {
                        // Only dirt or grass is replaced, so root blocks and all other blocks
                        // already present stay.
                        t.setAt(b, x11, y11, z11);

                        int n = r1.nextInt(3);

                        // Each replaced cell draws two values from r1 in turn, so the pattern
                        // depends on the visiting order. With probability 0.1 it also sets
                        // ROOT_EAST at x + 1, ROOT_WEST at x - 1, ROOT_SOUTH at z + 1 and
                        // ROOT_NORTH at z - 1, each only where that neighbour is in bounds and
                        // dirt or grass.
                        boolean give = r1.nextDouble() < 0.1;

                        if (give && t.inBounds(x11 + 1, y11, z11) && ((NamedBlock) t.getAt(x11 + 1, y11, z11)).isAnyOf(Blocks.DIRT, Blocks.GRASS))
                            t.setAt(Blocks.ROOT_EAST, x11 + 1, y11, z11);
                        if (give && t.inBounds(x11 - 1, y11, z11) && ((NamedBlock) t.getAt(x11 - 1, y11, z11)).isAnyOf(Blocks.DIRT, Blocks.GRASS))
                            t.setAt(Blocks.ROOT_WEST, x11 - 1, y11, z11);
                        if (give && t.inBounds(x11, y11, z11 + 1) && ((NamedBlock) t.getAt(x11, y11, z11 + 1)).isAnyOf(Blocks.DIRT, Blocks.GRASS))
                            t.setAt(Blocks.ROOT_SOUTH, x11, y11, z11 + 1);
                        if (give && t.inBounds(x11, y11, z11 - 1) && ((NamedBlock) t.getAt(x11, y11, z11 - 1)).isAnyOf(Blocks.DIRT, Blocks.GRASS))
                            t.setAt(Blocks.ROOT_NORTH, x11, y11, z11 - 1);
                    }
                }


    } // placeCross(Random, Schematic, NamedBlock, NamedBlock, double, double, double)

    @Override
    public final int getWidth() {
        // Fixed 10 by 10 footprint, with origin (5, 7, 5); getOrigin builds a new array on each
        // call.
        return 10;
    }

    @Override
    public final int getHeight() {
        return 10;
    }

    @Override
    public final int[] getOrigin() {
        return new int[]{ 5, 7, 5 };
    }

    @Override
    public final Coupling getDistribution() {
        return this.settings;
    }

} // RootPopulator class
