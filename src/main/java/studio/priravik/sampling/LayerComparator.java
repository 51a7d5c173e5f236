/*
 * Orders sampler layers by ascending priority value, so a lower number sorts first.
 */
package studio.priravik.sampling;

import java.util.Comparator;

public final class LayerComparator implements Comparator<SamplerLayer> {
    
    @Override
    public final int compare(SamplerLayer first, SamplerLayer second) {
        return Integer.compare(first.priority, second.priority);
    }
}
