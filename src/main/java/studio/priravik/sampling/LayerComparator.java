package studio.priravik.sampling;

import java.util.Comparator;

/**
 * Orders layers by ascending priority value; the priority field is package-private, so this must
 * stay in the same package.
 */
public final class LayerComparator implements Comparator {
    
    @Override
    public final int compare(Object object1, Object object2) {
        SamplerLayer sample1 = (SamplerLayer) object1;
        SamplerLayer sample2 = (SamplerLayer) object2;
        return Integer.compare(sample1.priority, sample2.priority);
    }
}
