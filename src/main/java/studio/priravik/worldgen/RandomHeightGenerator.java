/*
 * Proposes every column in a square of side 2 * radius + 1 around an origin, each with a top of
 * top + 4 capped at 255. In each column it places a part at a height drawn from all heights
 * between bottom and top - 1 that every added filter accepts.
 */
package studio.priravik.worldgen;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Random;

import studio.priravik.generation.api.ColumnInfo;
import studio.priravik.generation.api.Coupling;
import studio.priravik.generation.api.Placement;
import studio.priravik.match.PartGenerator;
import studio.priravik.schematic.Schematic;
import studio.priravik.util.WeightedList;

public final class RandomHeightGenerator extends Coupling {

    private long seed;
    private int bottom;
    private int top;
    private int radius;
    private List<PartGenerator> filters;

    public RandomHeightGenerator(int radius, int bottom, int top, long seed) {
        if (top < bottom) { throw new IllegalArgumentException("bottom higher than top"); }
        if (radius < 0) { throw new IllegalArgumentException("negative radius"); }

        this.seed = seed;
        this.radius = radius;
        this.bottom = bottom;
        this.top = top;
        this.filters = new ArrayList<PartGenerator>(1);
    }

    @Override
    public final List getCouplings(int oriX, int oriZ) {
        // Initial capacity only; radius 1 yields 9 entries.
        final ArrayList couplings = new ArrayList<ColumnInfo>(this.radius * this.radius);
        final int t = Math.min(255, this.top + 4);
        for (int i = oriX - this.radius; i <= oriX + this.radius; i++) {
            for (int j = oriZ - this.radius; j <= oriZ + this.radius; j++) {
                couplings.add(new ColumnInfo(i, j, t, this.bottom));
            }
        }
        return couplings;
    }

    @Override
    public final Placement fillColumn(int x, int z, Schematic schematic) {
        if (schematic == null) { throw new NullPointerException(); }
        final WeightedList<Integer> accepted = new WeightedList<>();

        // Every height is tested, not just the first match, and each accepted one is added with
        // the same weight of 1.
        for (int i = this.bottom; i < this.top; i += 1) {
            boolean allowed = true;
            for (var filter : filters) {
                if (!filter.canPlace(schematic, x, i, z)) {
                    allowed = false;
                    break;
                }
            }
            if (allowed) { accepted.add(i, 1.0d); }
        }

        // When no height is accepted, including when top equals bottom, the result is a failed
        // placement at y 0.
        if (accepted.size() == 0) { return new Placement(false, x, 0, z); }
        // The Random is seeded from the column position and the generator seed, so the same x, z
        // and seed give the same random sequence on every call and run.
        final Random random = new Random(Objects.hash(x, z, seed));
        return new Placement(true, x, accepted.pick(random), z);
    }

    public final RandomHeightGenerator addFilter(PartGenerator filter) {
        this.filters.add(filter); return this;
    }
}
