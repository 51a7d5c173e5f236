/*
 * One queued unit of pipeline work: the generator to run and the context it is fed.
 */
package studio.priravik.generation.pipeline;

import studio.priravik.match.PartGenerator;

final class CouplingEntry {

    PartGenerator generator;
    BlockContext coupling;

    CouplingEntry() {
    }
}
