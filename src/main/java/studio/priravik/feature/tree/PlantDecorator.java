/*
 * Scatters weighted random plants over a 16 by 16 column area starting at the given x and z. A
 * Random seeded from the position and seed picks the attempt count, each column, and each plant. A
 * SurfaceFinder built from the two air blocks as replaceable and three soil blocks looks for a
 * ground height in each column using plantY and 2, and a null result skips that attempt. Each
 * picked plant is built as its own schematic and copied into the target.
 */
package studio.priravik.feature.tree;

import java.util.HashSet;
import java.util.Objects;
import java.util.Random;
import java.util.Set;

import studio.priravik.util.WeightedList;
import studio.priravik.vegetation.PlantType;
import studio.priravik.generation.api.Coupling;
import studio.priravik.match.PartGenerator;
import studio.priravik.material.Blocks;
import studio.priravik.material.NamedBlock;
import studio.priravik.schematic.Schematic;
import studio.priravik.schematic.SurfaceFinder;
import studio.priravik.worldgen.EmptyGenerator;

/**
 * Place plants in a schematic. Skips a spot if no valid surface is found
 * there.
 */
public final class PlantDecorator implements PartGenerator {

	private Set<NamedBlock> replaceableBlocks;

	private Set<NamedBlock> soilBlocks;

	private WeightedList<PlantType> plantWeights;

	private int baseCount = 70;

	private int countRange = 180;

	private int plantY = 70;

	private long seed;

	public PlantDecorator(long seed) {
		replaceableBlocks = new HashSet<>();
		soilBlocks = new HashSet<>();
		plantWeights = new WeightedList<>();

		this.seed = seed;

		replaceableBlocks.add(Blocks.AIR);
		replaceableBlocks.add(Blocks.CAVE_AIR);

		soilBlocks.add(Blocks.SOIL_D);
		soilBlocks.add(Blocks.SOIL_E);
		soilBlocks.add(Blocks.SOIL_C);

		// Weights total 106, of which grass has 68.
		plantWeights.add(PlantType.GRASS, 68);
		plantWeights.add(PlantType.TALL_GRASS, 5);
		plantWeights.add(PlantType.FERN, 15);
		plantWeights.add(PlantType.TALL_FERN, 5);
		plantWeights.add(PlantType.FLOWER_DANDELION, 5);
		plantWeights.add(PlantType.RED_MUSHROOM, 1);
		plantWeights.add(PlantType.BROWN_MUSHROOM, 1);
		plantWeights.add(PlantType.FLOWER_ALLIUM, 1);
		plantWeights.add(PlantType.BAMBOO_BABY, 2);
		plantWeights.add(PlantType.BAMBOO_SHORT, 2);
		plantWeights.add(PlantType.BAMBOO_TALL, 1);

		// Set only after every entry has been added.
		plantWeights.immutable = true;
	}

	@Override
	public final void place(Schematic target, int startX, int startY, int startZ) {
		if (target == null)
			throw new NullPointerException();

		// The same position and seed give the same plants.
		Random random = new Random(Objects.hash(startX, startY, startZ, seed));
		// 70 plus nextInt(180) gives 70 to 249 attempts.
		int count = baseCount + random.nextInt(countRange);

		SurfaceFinder surfaceFinder = target.createFinder(replaceableBlocks, soilBlocks);

		for (int i = 0; i < count; i++) {
			// Draws go x, then z, then the plant, and a skipped column draws no plant, so any
			// reordering changes every later pick.
			int startScanX = random.nextInt(16) + startX;
			int startScanZ = random.nextInt(16) + startZ;

			Integer groundY = surfaceFinder.findCeiling(startScanX, startScanZ, plantY, 2);

			if (groundY == null) {
				continue;
			}

			Schematic picked = plantWeights.pick(random).build();
			picked.setOrigin(-startScanX, -groundY, -startScanZ);
			target.copyFrom(picked);
		}
	}

	/**
	 * A one by one footprint with a zero origin and an empty distribution.
	 */
	@Override
	public final int getWidth() {
		return 1;
	}

	@Override
	public final int getHeight() {
		return 1;
	}

	@Override
	public final int[] getOrigin() {
		return new int[] { 0, 0, 0 };
	}

	@Override
	public final Coupling getDistribution() {
		return EmptyGenerator.getInstance();
	}
}
