/*
 * Immutable vertical span of one column; arguments come as top then bottom, and top below bottom
 * is rejected while top equal to bottom is allowed.
 */
package studio.priravik.generation.api;

public final class ColumnInfo {

    public final int x;
    public final int z;
    public final int top;
    public final int bottom;

    public ColumnInfo(int x, int z, int top, int bottom) {
        if (top < bottom) {
            throw new IllegalArgumentException("top smaller than bottom");
        }
        this.x = x;
        this.z = z;
        this.bottom = bottom;
        this.top = top;
    }
}
