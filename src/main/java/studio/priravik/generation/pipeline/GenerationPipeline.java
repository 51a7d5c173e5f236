/*
 * A part that places itself by draining a tiered work queue. place seeds one entry per configured
 * context, moved to the target position. It then repeatedly runs the first entry of the lowest
 * non-empty tier against the buffer and queues every returned context whose type id has a link.
 * Lower tiers therefore always empty before higher ones, and place returns only once every tier is
 * empty.
 */
package studio.priravik.generation.pipeline;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import studio.priravik.generation.api.Coupling;
import studio.priravik.match.PartGenerator;
import studio.priravik.schematic.Schematic;

public final class GenerationPipeline implements PartGenerator {

    /**
     * Keyed by the name of each link's output generator and matched against context type ids.
     */
    Map<String, CouplingLink> couplingsByInput;
    List<BlockContext> couplings;
    int tierCount;
    int width;
    int height;
    /**
     * getOrigin returns this array itself, so writes by a caller change the pipeline's origin.
     */
    final int[] offsets = new int[3];
    Coupling source;

    GenerationPipeline() {
    }

    @Override
    public final int getWidth() {
        return this.width;
    }

    @Override
    public final int getHeight() {
        return this.height;
    }

    @Override
    public final int[] getOrigin() {
        return this.offsets;
    }

    @Override
    public final Coupling getDistribution() {
        return this.source;
    }

    @Override
    public final void place(Schematic buffer, int x, int y, int z) {
        // A pipeline built without links has tierCount 0, and this constructor then throws.
        TieredQueue queue = new TieredQueue(this.tierCount);
        this.couplings.forEach(given -> {
            BlockContext translated = given.copy().setCoordinates(x, y, z);
            CouplingEntry entry = new CouplingEntry();
            // Seed contexts must have a linked type; an unknown type gives null here and the next
            // line throws.
            CouplingLink result = this.couplingsByInput.get(translated.typeId);
            entry.coupling = result.output.withParams(translated);
            entry.generator = result.input;
            queue.enqueue(entry, result.tier);
        });
        outer:
        while (true) {
            boolean finished = true;
            Iterator iterator = queue.tiers.values().iterator();
            while (iterator.hasNext()) {
                LinkedList tier = (LinkedList) iterator.next();
                if (tier.isEmpty()) {
                    continue;
                }
                finished = false;
                break;
            }
            if (finished) {
                break;
            }
            // Process one entry from the lowest non-empty tier, then re-check from the start
            for (int tier = 0; tier < queue.tierCount; ++tier) {
                LinkedList tierQueue = (LinkedList) queue.tiers.get(tier);
                if (tierQueue.isEmpty()) {
                    continue;
                }
                CouplingEntry work = (CouplingEntry) tierQueue.removeFirst();
                Set<BlockContext> workResult;
                try {
                    // An IllegalArgumentException from a generator is printed and counts as no
                    // output; other exceptions leave place.
                    workResult = work.generator.generate(buffer, work.coupling);
                } catch (IllegalArgumentException ex) {
                    workResult = new HashSet<>(0);
                    System.out.println("Couldn't feed coupling to generator.");
                    System.out.println(work.coupling);
                    System.out.println(work.generator);
                    ex.printStackTrace();
                }
                for (BlockContext coupling : workResult) {
                    // Returned contexts without a link are not queued further.
                    if (!this.couplingsByInput.containsKey(coupling.typeId)) {
                        continue;
                    }
                    CouplingLink dependency = this.couplingsByInput.get(coupling.typeId);
                    CouplingEntry entry = new CouplingEntry();
                    entry.generator = dependency.input;
                    try {
                        entry.coupling = dependency.output.withParams(coupling);
                    } catch (IllegalArgumentException ex) {
                        System.out.println(coupling);
                        ex.printStackTrace();
                        continue;
                    }
                    queue.enqueue(entry, dependency.tier);
                }
                // Restarts from tier 0, so e.g. with entries in tiers 0 and 2, anything tier 0
                // produces for tier 1 runs before tier 2.
                continue outer;
            }
            // Reached only if the non-empty tier found above lies outside 0 to tierCount - 1.
            throw new IllegalStateException("queue is empty");
        }
    }
}
