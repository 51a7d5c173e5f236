/*
 * Splits a rectangle into square cells of one size and visits every cell touching it, including
 * partial cells at its edges. It drops each cell that overlaps an earlier sample with a lower
 * priority value. It keeps the rest where the mask holds at the cell centre.
 */
package studio.priravik.sampling;

import java.util.LinkedList;
import java.util.List;

public final class SamplerLayer {

    private int index;

    private int size;

    int priority;

    private SampleMask mask;

    SamplerLayer(int index, int size, int priority, SampleMask mask) {
        if (mask == null) { throw new NullPointerException(); }
        if (size <= 0) { throw new IllegalArgumentException("size can't be smaller than 1"); }

        this.size = size;
        this.priority = priority;
        this.mask = mask;
        this.index = index;
    }

    final List<Sample> sampleLayer(
        List<Sample> otherLayerSamples, 
        int oriX, int oriZ, int endX, int endZ
    ) {
        
        int fromX = toCellIndex(oriX);
        int fromZ = toCellIndex(oriZ);
        int toX = toCellIndex(endX);
        int toZ = toCellIndex(endZ);

        List<Sample> results = new LinkedList<Sample>();

        // Both ends are inclusive, so oriX = 0 and endX = 7 with size 4 visit cells 0 and 1.
        for (int i = fromX; i <= toX; i++) {
            for (int j = fromZ; j <= toZ; j++) {

                Sample sample = new Sample(this.index, this.priority, this.size, i, j);

                // an overlapping sample with a lower priority value blocks this one
                for (Sample other : otherLayerSamples) {
                    
                    // Edges count as overlap: a sample ending exactly where this one starts still
                    // overlaps, since both tests use <= and >=.
                    boolean xOverlap = other.x <= sample.x + sample.size &&
                        other.x + other.size >= sample.x;

                    boolean zOverlap = other.z <= sample.z + sample.size && 
                        other.z + other.size >= sample.z;

                    if (xOverlap && zOverlap) {
                        if (other.priority < sample.priority) { sample.valid = false; break; }
                    }

                }

                if (sample.valid) {
                    // The mask is read at the cell's centre: index 3 with size 4 gives 3 * 4 + 2 = 14.
                    int valueX = i * size + (size >> 1);
                    int valueZ = j * size + (size >> 1);
                    if (this.mask.getValue(valueX, valueZ)) { results.add(sample); }
                } 

            }
        }

        return results;
    }

    /**
     * Floor division by size, so negative values round down rather than toward zero. With size 4,
     * -1 maps to cell -1 and -5 to cell -2, where plain division would give 0 and -1.
     */
    private int toCellIndex(int value) {
        if (value >= 0) { return value / size; }
        return (value - size + 1) / size;
    }
}
