/*
 * Decides, for a world coordinate, whether a sampler layer keeps the cell there.
 */
package studio.priravik.sampling;

public interface SampleMask {
    public boolean getValue(int x, int z);
}
