/*
 * Collects links, seed contexts and size settings, then creates a GenerationPipeline; addCoupling
 * checks each link before storing it, and build copies the settings across and indexes links by
 * output name.
 */
package studio.priravik.generation.pipeline;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import studio.priravik.generation.api.Coupling;
import studio.priravik.match.PartGenerator;

public final class GenerationPipelineBuilder {

    private List<CouplingLink> links = new ArrayList<>();
    private List<BlockContext> outputs = new ArrayList<>(1);
    public int width;
    public int height;
    public int[] offsets = new int[3];
    public Coupling source;
    public String worldName;

    public GenerationPipelineBuilder() {
    }

    public final GenerationPipelineBuilder addCoupling(PartGenerator input, PartGenerator output, int tier) {
        if (input == null) {
            throw new NullPointerException();
        }
        // The input must accept the output's category; a null output throws when its category is
        // read.
        if (!input.getTypes().contains(output.getCategory())) {
            throw new IllegalArgumentException("incompatible coupling and generator");
        }
        // Output names must be unique, so the map built later never overwrites a link.
        if (this.links.parallelStream().filter(link -> link.output.getName().equals(output.getName())).count() > 0L) {
            throw new IllegalArgumentException("coupling input signature " + output.getName() + " is already registered.");
        }
        this.links.add(new CouplingLink(input, output, tier));
        return this;
    }

    public final GenerationPipelineBuilder addOutput(BlockContext output) {
        if (output == null) {
            throw new NullPointerException();
        }
        this.outputs.add(output);
        return this;
    }

    public final GenerationPipeline build() {
        // Outputs, worldName and source are required; width, height and offsets default to 0.
        if (this.outputs.isEmpty() || this.worldName == null || this.source == null) {
            throw new IllegalStateException("some mandatory attributes are not set");
        }
        GenerationPipeline done = new GenerationPipeline();
        // The list is shared, not copied, so outputs added after build also reach this pipeline.
        done.couplings = this.outputs;
        done.offsets[0] = this.offsets[0];
        done.offsets[1] = this.offsets[1];
        done.offsets[2] = this.offsets[2];
        done.source = this.source;
        done.width = this.width;
        done.height = this.height;
        // tierCount is the highest tier plus one, e.g. links at tiers 0 and 2 give 3; with no
        // links it stays 0.
        for (CouplingLink link : this.links) {
            done.tierCount = Math.max(done.tierCount, link.tier + 1);
        }
        done.couplingsByInput = new HashMap<>();
        for (CouplingLink link : this.links) {
            String key = link.output.getName();
            done.couplingsByInput.put(key, link);
        }
        return done;
    }
}
