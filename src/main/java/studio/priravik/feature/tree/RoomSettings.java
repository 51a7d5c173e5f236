/*
 * Shape, pillar and decoration options read by CaveCarver.carveRoom. The radii are the ellipsoid's
 * half-axes, innerBlock fills empty room cells, and centerBlock marks pillars and stalactite tips.
 */
package studio.priravik.feature.tree;

import studio.priravik.generation.api.NoiseSampler;
import studio.priravik.material.Blocks;
import studio.priravik.material.NamedBlock;

/**
 * Settings object for room generation
 */
public final class RoomSettings {

	public NoiseSampler shapeNoise;

	public double radiusX = 6;

	public double radiusY = 2;

	public double radiusZ = 6;

	boolean hasPillars = true;

	boolean hasDecorations = true;

	boolean hasStalactites = true;

	public NamedBlock innerBlock = Blocks.AIR;

	public NamedBlock centerBlock = Blocks.LIQUID;

}
