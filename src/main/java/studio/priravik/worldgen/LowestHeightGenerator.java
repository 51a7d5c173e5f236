/*
 * Proposes every column in a square of side 2 * radius + 1 around an origin, each with a top of
 * top + 4 capped at 255. In each column it places a part at the lowest height, from bottom up to
 * top - 1, that every added filter accepts.
 */
package studio.priravik.worldgen;

import java.util.ArrayList;
import java.util.List;

import studio.priravik.generation.api.ColumnInfo;
import studio.priravik.generation.api.Coupling;
import studio.priravik.generation.api.Placement;
import studio.priravik.match.PartGenerator;
import studio.priravik.schematic.Schematic;

public final class LowestHeightGenerator extends Coupling {
    
    private int bottom;
    private int top;
    private int radius;
    private List<PartGenerator> filters;

    public LowestHeightGenerator(int radius, int bottom, int top) {
        // top may equal bottom, in which case fillColumn checks no heights and always reports
        // failure.
        if (top < bottom) { throw new IllegalArgumentException("bottom higher than top"); }
        if (radius < 0) { throw new IllegalArgumentException("negative radius"); }
        
        this.radius = radius;
        this.bottom = bottom;
        this.top = top;
        this.filters = new ArrayList<PartGenerator>(1);
    }
    

    @Override
    public final List getCouplings(int oriX, int oriZ) {
        // The capacity is only a starting size, since the loops add (2r + 1)^2 entries, which is
        // 25 for radius 2.
        final ArrayList couplings = new ArrayList<ColumnInfo>(this.radius * this.radius);
        final int t = Math.min(255, this.top + 4);
        for (int i = oriX - this.radius; i <= oriX + this.radius; i ++) {
            for (int j = oriZ - this.radius; j <= oriZ + this.radius; j ++) {
                couplings.add(new ColumnInfo(i, j, t, this.bottom));
            }
        }
        return couplings;
    }

    @Override
    public final Placement fillColumn(int x, int z, Schematic schematic) {
        if (schematic == null) { throw new NullPointerException(); }
        // Scans upward, so the first accepted height is the lowest. With no filters, bottom itself
        // is accepted whenever top > bottom.
        for (int i = this.bottom; i < this.top; i ++) {
            boolean allowed = true;
            for (var filter : filters) {
                if (!filter.canPlace(schematic, x, i, z)) {
                    allowed = false;
                    break;
                }
            }
            if (allowed) { return new Placement(true, x, i, z); } 
        }
        // A failure carries y 0 rather than a scanned height.
        return new Placement(false, x, 0, z);
    }

    public final LowestHeightGenerator addFilter(PartGenerator filter) {
        this.filters.add(filter); return this;
    }
}
