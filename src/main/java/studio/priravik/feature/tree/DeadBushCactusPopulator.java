/*
 * Scatters dead bushes and cacti over a 16 by 16 area that starts at the snapped X and Z. The
 * constructor fills a source set with air blocks and a target set with sand, red sand and
 * terracotta. place hands both sets to the schematic's surface finder, and each column the finder
 * resolves gets a weighted plant schematic copied into s. The Random is seeded from the snapped
 * coordinates, y and the seed, so the same inputs repeat the same placements.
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

public final class DeadBushCactusPopulator implements PartGenerator 
{
	private Set<NamedBlock> sourceBlocks;
	private Set<NamedBlock> targetBlocks;
	private WeightedList<PlantType> plantChooser;
	private int maxPlants;
	private int maxHeight;
	private long seed;
	
	public DeadBushCactusPopulator(long seed)
	{
		this.sourceBlocks =  new HashSet<>();
		this.targetBlocks =  new HashSet<>();
		this.plantChooser = new WeightedList<>();
		this.maxPlants = 2;
		this.maxHeight = 130;
		this.seed = seed;
		sourceBlocks.add(Blocks.AIR);
		sourceBlocks.add(Blocks.CAVE_AIR);
		targetBlocks.add(Blocks.SAND);
		targetBlocks.add(Blocks.RED_SAND);
		targetBlocks.add(Blocks.TERRACOTTA);
		// Weights 80 and 20 sum to 100, so a dead bush is picked four times as often as a cactus.
		plantChooser.add(PlantType.DEAD_BUSH, 80);
		plantChooser.add(PlantType.CACTUS, 20);
		// Set only after both entries are added.
		plantChooser.immutable = true;
	}

	@Override
	public final void place(Schematic s, int snapX, int y, int snapZ)
	{
		if(s == null) 
			throw new NullPointerException();
		Random random = new Random(Objects.hash(snapX, y, snapZ, this.seed));
		// nextInt excludes its bound, so with maxPlants 2 N is 0 or 1: at most one plant per call.
		int N = random.nextInt(maxPlants);
		SurfaceFinder finder = s.createFinder(sourceBlocks, targetBlocks);
		for(int n = 0; n < N; n++)
		{
			// Offsets 0 to 15 keep each column inside the 16 by 16 square starting at snapX,
			// snapZ.
			final int X = random.nextInt(16) + snapX;
			final int Z = random.nextInt(16) + snapZ;
			Integer Y;
			// A null result leaves that column without a plant; maxHeight 130 is passed to the
			// finder.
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
