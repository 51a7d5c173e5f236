package studio.priravik.generation.api;

/**
 * Where a coupling places a part: valid is false when the column offers no place, and x, y, z
 * are then not a real position.
 */
public final class Placement {

    public final boolean valid;
    public final int x;
    public final int y;
    public final int z;

    /**
     * The fields are final, so a placement keeps the values it was built with.
     */
    public Placement(boolean valid, int x, int y, int z) {
        this.valid = valid;
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
