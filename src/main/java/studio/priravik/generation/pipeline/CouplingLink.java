/*
 * Links a generator to the type it consumes: output's name is the lookup key, output.withParams
 * turns a context into what input receives, and tier sets queue priority.
 */
package studio.priravik.generation.pipeline;

import studio.priravik.match.PartGenerator;

final class CouplingLink {

    PartGenerator input;
    PartGenerator output;
    int tier;

    CouplingLink(PartGenerator i, PartGenerator o, int tier) {
        if (i == null || o == null) {
            throw new NullPointerException();
        }
        this.input = i;
        this.output = o;
        this.tier = tier;
    }
}
