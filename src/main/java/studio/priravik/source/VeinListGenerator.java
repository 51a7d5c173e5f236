/*
 * Wraps one VeinSampler holding a checked list of vein configurations. getSlices hands that same
 * sampler back for every chunk as a single column reference at the chunk's minimum block corner;
 * for example, chunk (2, -1) gives (32, -16).
 */
package studio.priravik.source;

import java.util.ArrayList;
import java.util.List;

import studio.priravik.generation.api.ColumnRef;
import studio.priravik.vegetation.VeinConfig;
import studio.priravik.vegetation.VeinSampler;
import studio.priravik.match.PartGenerator;

public final class VeinListGenerator implements PartGenerator {

    private VeinSampler generator;

    public VeinListGenerator(final long seed, final List<VeinConfig> list) {
        if (list == null) {
            throw new NullPointerException();
        }

        // create generator & register configurations

        generator = new VeinSampler(seed);
        // A null or invalid entry throws and stops construction at that entry. Valid entries are
        // added in list order.
        list.forEach(config -> {
            if (config == null) {
                throw new NullPointerException();
            }
            if (!config.isValid()) {
                throw new IllegalArgumentException("the vein configuration must be valid before registering");
            }
            generator.configurations.add(config);
        });
    }

    @Override
    public final List getSlices(final int cx, final int cz) {
        final ArrayList slices;
        (slices = new ArrayList<>(1)).add(new ColumnRef(generator, cx << 4, cz << 4));
        return slices;
    }
}
