/*
 * Immutable reference to a column position produced by a part generator; the chunk generator uses
 * source to test overlap, fetch its distribution and place it.
 */
package studio.priravik.generation.api;

import studio.priravik.match.PartGenerator;

public final class ColumnRef {

    public final PartGenerator source;
    public final int x;
    public final int z;

    public ColumnRef(PartGenerator part, int x, int z) {
        if (part == null) {
            throw new NullPointerException();
        }
        this.source = part;
        this.x = x;
        this.z = z;
    }
}
