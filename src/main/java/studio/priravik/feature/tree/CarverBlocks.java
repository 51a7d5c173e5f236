/*
 * Holds the noise samplers and blocks that CaveCarver.carveSphere reads: fillBlock for sphere
 * interiors, surfaceBlock for the outer shell where upperNoise allows, and liquidBlock gated by
 * lowerNoise. withBlocks sets all three at once, rejects any null, and returns this for chaining.
 */
package studio.priravik.feature.tree;

import studio.priravik.generation.api.NoiseSampler;
import studio.priravik.material.NamedBlock;

/**
 * Block data for the CaveCarver
 */
public final class CarverBlocks {

	public NoiseSampler upperNoise;

	public NoiseSampler lowerNoise;

	NamedBlock fillBlock;

	NamedBlock surfaceBlock;

	NamedBlock liquidBlock;

	public final CarverBlocks withBlocks(NamedBlock fillBlock, NamedBlock surfaceBlock, NamedBlock liquidBlock) {
		if (fillBlock == null || surfaceBlock == null || liquidBlock == null)
			throw new NullPointerException();

		this.fillBlock = fillBlock;
		this.surfaceBlock = surfaceBlock;
		this.liquidBlock = liquidBlock;
		return this;
	}
}
