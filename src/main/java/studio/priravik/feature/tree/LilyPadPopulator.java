/*
 * Places lily pads over a 16 by 16 area that starts at the snapped X and Z. The surface finder is
 * built with air blocks as sources and water as the only target. Each column it resolves receives
 * a lily pad schematic copied into s. Placement is seeded from the snapped coordinates, y and the
 * seed, so the same inputs give the same pads.
 */
package studio.priravik.feature.tree;

import java.util.HashSet;
import java.util.Objects;
import java.util.Random;
import java.util.Set;

import studio.priravik.material.Blocks;
import studio.priravik.material.NamedBlock;
import studio.priravik.worldgen.EmptyGenerator;
import studio.priravik.vegetation.PlantType;
import studio.priravik.match.PartGenerator;
import studio.priravik.generation.api.Coupling;
import studio.priravik.schematic.Schematic;
import studio.priravik.schematic.SurfaceFinder;
import studio.priravik.util.WeightedList;

public final class LilyPadPopulator implements PartGenerator 
{
	private Set<NamedBlock> sourceBlocks;
	private Set<NamedBlock> targetBlocks;
	private WeightedList<PlantType> plantChooser;
	private int maxPlants;
	private int maxHeight;
	private long seed;
	
	public LilyPadPopulator(long seed)
	{
		this.sourceBlocks =  new HashSet<>();
		this.targetBlocks =  new HashSet<>();
		this.plantChooser = new WeightedList<>();
		this.maxPlants = 8;
		this.maxHeight = 71;
		this.seed = seed;
		sourceBlocks.add(Blocks.AIR);
		sourceBlocks.add(Blocks.CAVE_AIR);
		targetBlocks.add(Blocks.WATER);
		// The list has a single entry, so every pick yields a lily pad.
		plantChooser.add(PlantType.LILY_PAD, 1);
		plantChooser.immutable = true;
	}

	@Override
	public final void place(Schematic s, int snapX, int y, int snapZ)
	{
		if(s == null) 
			throw new NullPointerException();
		Random random = new Random(Objects.hash(snapX, y, snapZ, this.seed));
		// nextInt excludes its bound, so N ranges from 0 to 7 with maxPlants 8.
		int N = random.nextInt(maxPlants);
		SurfaceFinder finder = s.createFinder(sourceBlocks, targetBlocks);
		for(int n = 0; n < N; n++)
		{
			// Offsets 0 to 15 keep each column inside the 16 by 16 square starting at snapX,
			// snapZ.
			final int X = random.nextInt(16) + snapX;
			final int Z = random.nextInt(16) + snapZ;
			Integer Y;
			// A null result skips the column; maxHeight 71 is passed to the finder as its height
			// limit.
			if((Y = finder.findCeiling(X, Z, maxHeight, 2)) != null)
			{
				Schematic plant = plantChooser.pick(random).build();
				plant.setOrigin(-X, -Y, -Z);
				s.copyFrom(plant);
			}
		}
	}

	@Override
	public final int getWidth() 
	{
		return 1;
	}

	@Override
	public final int getHeight() 
	{
		return 1;
	}
	
	@Override
	public final int[] getOrigin()
	{
		return new int[] {0, 0, 0};
	}

	@Override
	public final Coupling getDistribution()
	{
		return EmptyGenerator.getInstance();
	}
}
