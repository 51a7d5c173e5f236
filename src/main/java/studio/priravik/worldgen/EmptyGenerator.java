/*
 * A coupling that proposes no columns and accepts every column at the schematic's lowest y. One
 * shared instance is created on the first getInstance call and returned afterwards.
 */
package studio.priravik.worldgen;

import java.util.Collections;
import java.util.List;

import studio.priravik.generation.api.Coupling;
import studio.priravik.generation.api.Placement;
import studio.priravik.schematic.Schematic;

public final class EmptyGenerator extends Coupling {
    
    private static EmptyGenerator instance;
    /**
     * The same immutable empty list is returned on every call.
     */
    private List emptyList = Collections.emptyList();
    private EmptyGenerator(){};

    @Override
    public final List getCouplings(int oriX, int oriZ) {
        return this.emptyList;
    }

    @Override
    public final Placement fillColumn(int x, int z, Schematic schematic) {
        return new Placement(true, x, schematic.minY(), z);
    }

    public static EmptyGenerator getInstance() {
        if (instance == null) { instance = new EmptyGenerator(); }
        return instance;
    }
}
