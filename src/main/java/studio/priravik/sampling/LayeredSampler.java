/*
 * Keeps its layers sorted by ascending priority value and runs them in that order over a
 * rectangle. Each layer sees all samples kept by the layers before it.
 */
package studio.priravik.sampling;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public final class LayeredSampler {

    private List<SamplerLayer> layers;
    
    public LayeredSampler() { this.layers = new ArrayList<SamplerLayer>(0); }

    public final LayeredSampler addLayer(int index, int scale, int priority, SampleMask mask) {
        if (mask == null) { throw new NullPointerException(); }
        if (scale <= 0) { throw new IllegalArgumentException("scale is smaller than 0"); }
        SamplerLayer layer = new SamplerLayer(index, scale, priority, mask);
        this.layers.add(layer);
        // Re-sorted on every add; List.sort is stable, so equal priorities keep insertion order.
        this.layers.sort(new LayerComparator());
        return this;
    }

    public final List sample(int oriX, int oriZ, int endX, int endZ) {
        if (oriX > endX || oriZ > endZ) { throw new IllegalArgumentException("invalid coordinates"); }

        List<Sample> samples = new LinkedList<Sample>();
        for (var layer : this.layers) {
            // A layer is blocked only by strictly lower priority values, so equal-priority layers
            // never block each other.
            samples.addAll(layer.sampleLayer(samples, oriX, oriZ, endX, endZ));
        }
        return samples;
    }
}
