/*
 * Placement strategy: getCouplings lists columns to prefill, and fillColumn chooses a Placement
 * from a filled buffer.
 */
package studio.priravik.generation.api;

import java.util.List;

import studio.priravik.schematic.Schematic;

public abstract class Coupling {

    public Coupling() {
    }

    public abstract List<ColumnInfo> getCouplings(int x, int z);

    public abstract Placement fillColumn(int x, int z, Schematic buffer);
}
