/*
 * Keeps one FIFO list per tier number 0 to tiers - 1 in a map keyed by boxed ints;
 * GenerationPipeline reads and removes entries through the package-private fields.
 */
package studio.priravik.generation.pipeline;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public final class TieredQueue {

    Map tiers;
    int tierCount;

    public TieredQueue(int tiers) {
        if (tiers <= 0) {
            throw new IllegalArgumentException("invalid tier");
        }
        this.tierCount = tiers;
        this.tiers = new HashMap(tiers);
        for (int i = 0; i < tiers; ++i) {
            this.tiers.put(i, new LinkedList());
        }
    }

    public final void enqueue(Object task, int tier) {
        // Any tier outside that range throws, e.g. tier 3 with three tiers.
        if (!this.tiers.containsKey(tier)) {
            throw new IllegalArgumentException("no such tier");
        }
        LinkedList queue = (LinkedList) this.tiers.get(tier);
        queue.addLast(task);
    }
}
