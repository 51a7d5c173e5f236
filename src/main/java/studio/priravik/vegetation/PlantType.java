/*
 * Lists plant kinds, each tied to an int category, and turns one into a one-column Schematic
 * through build. build first chooses the schematic's size from the category, fills it with air and
 * builds soil and air block sets for that case, then a second switch on the constant writes the
 * plant's own blocks. The helper set builders return a fresh HashSet on every call, so no state is
 * shared between builds.
 */
package studio.priravik.vegetation;

import java.util.HashSet;
import java.util.Set;

import studio.priravik.material.Blocks;
import studio.priravik.schematic.Schematic;

public enum PlantType
{
	  BAMBOO_TALL(PlantCategory.TALL)
	, BAMBOO_SHORT(PlantCategory.DOUBLE)
	, BAMBOO_BABY(PlantCategory.SINGLE)
	, LILY_PAD(PlantCategory.WATER)
	, SUGAR_CANE(PlantCategory.DOUBLE)
	, RED_MUSHROOM(PlantCategory.SINGLE)
	, BROWN_MUSHROOM(PlantCategory.SINGLE)
	, CACTUS(PlantCategory.DESERT_DOUBLE)
	, DEAD_BUSH(PlantCategory.DESERT_SINGLE)
	, GRASS(PlantCategory.SINGLE)
	, TALL_GRASS(PlantCategory.DOUBLE)
	, FERN(PlantCategory.SINGLE)
	, TALL_FERN(PlantCategory.DOUBLE)
	, FLOWER_ALLIUM(PlantCategory.SINGLE)
	, FLOWER_AZURE_BLUET(PlantCategory.SINGLE)
	, FLOWER_BLUE_ORCHID(PlantCategory.SINGLE)
	, FLOWER_CORNFLOWER(PlantCategory.SINGLE)
	, FLOWER_DANDELION(PlantCategory.SINGLE)
	, FLOWER_LILAC(PlantCategory.DOUBLE)
	, FLOWER_LILY_OF_THE_VALLEY(PlantCategory.SINGLE)
	, FLOWER_OXEYE_DAISY(PlantCategory.SINGLE)
	, FLOWER_PEONY(PlantCategory.DOUBLE)
	, FLOWER_POPPY(PlantCategory.SINGLE)
	, FLOWER_ROSE_BUSH(PlantCategory.DOUBLE)
	, FLOWER_SUNFLOWER(PlantCategory.DOUBLE)
	, FLOWER_PINK_TULIP(PlantCategory.SINGLE)
	, FLOWER_ORANGE_TULIP(PlantCategory.SINGLE)
	, FLOWER_WHITE_TULIP(PlantCategory.SINGLE)
	, FLOWER_RED_TULIP(PlantCategory.SINGLE);

	/**
	 * values() on an enum already returns a new array per call; the extra clone gives the caller
	 * another copy, so changing it never touches the enum.
	 */
	public static PlantType[] copyValues()
	{
		return PlantType.values().clone();
	}

	/**
	 * Int code from PlantCategory; build subtracts one from it, so a code of 1 picks case 0 and a
	 * code of 6 picks case 5.
	 */
	private int category;

	private PlantType(final int category)
	{
		this.category = category;
	}

	/**
	 * Builds a new raw set of the four dirt-like ground blocks on each call, so a caller that adds
	 * to it changes no other caller's set.
	 */
	private static Set dirtSoils()
	{
		final Set soil;
		(soil = new HashSet())
			.add(Blocks.DIRT);
		soil
			.add(Blocks.GRASS_BLOCK);
		soil
			.add(Blocks.COARSE_DIRT);

		soil
			.add(Blocks.PODZOL);

		return soil;

	}
	/**
	 * Static synchronized locks on the PlantType class, yet each call still makes its own new set
	 * of the two air kinds.
	 */
	private static synchronized Set airBlocks()
	{
		final Set air;
		(air = new HashSet())
			.add(Blocks.AIR);
		air
			.add(Blocks.CAVE_AIR);


		return air;
	}
	/**
	 * Six sand and terracotta ground blocks for the desert cases, again as a fresh set per call.
	 */
	private static synchronized Set sandSoils()
	{
		final Set sand;
		(sand = new HashSet())
			.add(Blocks.SAND);
		sand
			.add(Blocks.TERRACOTTA);
		sand
			.add(Blocks.RED_TERRACOTTA);
		sand
			.add(Blocks.ORANGE_TERRACOTTA);
		sand
			.add(Blocks.RED_SAND);
		sand
			.add(Blocks.YELLOW_TERRACOTTA);

		return sand;
	}


	/**
	 * The raw Set types used in the first switch are why the unchecked suppression is needed.
	 */
	@SuppressWarnings("unchecked")
	public final Schematic build()
	{
		// out stays null if category minus one is not 0 to 5; the second switch then calls fill or
		// setAt on null and throws NullPointerException, since every constant has a case there.
		Schematic out = null;
		// size and ground of the schematic depend on the category
		switch(this.category - 1)
		{
			// Only the second size argument differs between cases: 5 here, 2 in cases 1 and 3, 1
			// elsewhere; each case first fills the whole schematic with air so unset cells hold
			// air.
			case 0: {
				(out = new Schematic(this.toString(), 1, 5, 1, 0, 0, 0)	)
					.fill(Blocks.AIR);

				final Set soil = dirtSoils();
				Schematic.requireNonNull(soil);

				final Set air = airBlocks();
				Schematic.requireNonNullSet(air);

				break;
			}
			case 1: {
				(out = new Schematic(this.toString(), 1, 2, 1, 0, 0, 0)	)
					.fill(Blocks.AIR);
				final Set soil = dirtSoils();
				Schematic.requireNonNull(soil);

				final Set air = airBlocks();
				Schematic.requireNonNullSet(air);

				break;
			}
			case 2: {
				(out = new Schematic(this.toString(), 1, 1, 1, 0, 0, 0)	)
					.fill(Blocks.AIR);
				final Set soil = dirtSoils();
				Schematic.requireNonNull(soil);

				final Set air = airBlocks();
				Schematic.requireNonNullSet(air);
				break;
			}
			// Cases 3 and 4 match cases 1 and 2 in size but take the sand set in place of the dirt
			// set.
			case 3: {
				(out = new Schematic(this.toString(), 1, 2, 1, 0, 0, 0)	)
					.fill(Blocks.AIR);
				final Set soil = sandSoils();
				Schematic.requireNonNull(soil);

				final Set air = airBlocks();
				Schematic.requireNonNullSet(air);
				break;
			}
			case 4: {
				(out = new Schematic(this.toString(), 1, 1, 1, 0, 0, 0)	)
					.fill(Blocks.AIR);
				final Set soil = sandSoils();
				Schematic.requireNonNull(soil);

				final Set air = airBlocks();
				Schematic.requireNonNullSet(air);
				break;
			}
			// The only case whose ground set holds water rather than soil, built inline as a
			// one-block set.
			case 5: {
				(out = new Schematic(this.toString(), 1, 1, 1, 0, 0, 0)	)
					.fill(Blocks.AIR);

				final Set water;(water = new HashSet())
					.add(Blocks.WATER);
				Schematic.requireNonNull(water);


				final Set air = airBlocks();
				Schematic.requireNonNullSet(air);

				break;
			}
			default:
				break;
		}
		// Runs after sizing, so its writes land over the air fill; it switches on the constant
		// itself, not on the category.
		switch(this)
		{
			// Bamboo fills every cell, so its height follows only from the category: a code that
			// selects case 0 yields a five-block column.
			case BAMBOO_TALL:
			case BAMBOO_SHORT:
			case BAMBOO_BABY:
				out.fill(Blocks.BAMBOO);
				break;
			case LILY_PAD:
				out.fill(Blocks.LILY_PAD);
				break;
			case SUGAR_CANE:
				out.fill(Blocks.SUGAR_CANE);
				break;
			case RED_MUSHROOM:
				out.fill(Blocks.RED_MUSHROOM);
				break;
			case BROWN_MUSHROOM:
				out.fill(Blocks.BROWN_MUSHROOM);
				break;
			case DEAD_BUSH:
				out.setAt(Blocks.DEAD_BUSH, 0,0,0);
				break;
			// Two-block plants write a lower block at y 0 and a second block at y 1, which needs a
			// schematic at least two blocks high.
			case CACTUS:
				out.setAt(Blocks.CACTUS, 0,0,0);
				out.setAt(Blocks.CACTUS, 0,1,0);
				break;
			case FERN:
				out.setAt(Blocks.FERN, 0,0,0);
				break;
			case FLOWER_ALLIUM:
				out.setAt(Blocks.ALLIUM, 0,0,0);
				break;
			case FLOWER_AZURE_BLUET:
				out.setAt(Blocks.AZURE_BLUET, 0,0,0);
				break;
			case FLOWER_BLUE_ORCHID:
				out.setAt(Blocks.BLUE_ORCHID, 0,0,0);
				break;
			case FLOWER_CORNFLOWER:
				out.setAt(Blocks.CORNFLOWER, 0,0,0);
				break;
			case FLOWER_DANDELION:
				out.setAt(Blocks.DANDELION, 0,0,0);
				break;
			case FLOWER_LILAC:
				out.setAt(Blocks.LILAC_LOWER, 0,0,0);
				out.setAt(Blocks.LILAC_UPPER, 0,1,0);
				break;
			case FLOWER_LILY_OF_THE_VALLEY:
				out.setAt(Blocks.LILY_OF_THE_VALLEY, 0,0,0);
				break;
			case FLOWER_OXEYE_DAISY:
				out.setAt(Blocks.OXEYE_DAISY, 0,0,0);
				break;
			case FLOWER_PEONY:
				out.setAt(Blocks.PEONY_LOWER, 0,0,0);
				out.setAt(Blocks.PEONY_UPPER, 0,1,0);
				break;
			case FLOWER_POPPY:
				out.setAt(Blocks.POPPY, 0,0,0);
				break;
			case FLOWER_ROSE_BUSH:
				out.setAt(Blocks.ROSE_BUSH_LOWER, 0,0,0);
				out.setAt(Blocks.ROSE_BUSH_UPPER, 0,1,0);
				break;
			case FLOWER_SUNFLOWER:
				out.setAt(Blocks.SUNFLOWER_LOWER, 0,0,0);
				out.setAt(Blocks.SUNFLOWER_UPPER, 0,1,0);
				break;
			case FLOWER_PINK_TULIP:
				out.setAt(Blocks.PINK_TULIP, 0,0,0);
				break;
			case FLOWER_ORANGE_TULIP:
				out.setAt(Blocks.ORANGE_TULIP, 0,0,0);
				break;
			case FLOWER_WHITE_TULIP:
				out.setAt(Blocks.WHITE_TULIP, 0,0,0);
				break;
			case FLOWER_RED_TULIP:
				out.setAt(Blocks.RED_TULIP, 0,0,0);
				break;
			case GRASS:
				out.setAt(Blocks.GRASS, 0,0,0);
				break;
			case TALL_FERN:
				out.setAt(Blocks.LARGE_FERN_LOWER, 0, 0, 0);
				out.setAt(Blocks.LARGE_FERN_UPPER, 0, 1, 0);
				break;
			case TALL_GRASS:
				out.setAt(Blocks.TALL_GRASS_LOWER, 0, 0, 0);
				out.setAt(Blocks.TALL_GRASS_UPPER, 0, 1, 0);
				break;
			default:
				break;
		}

		// Each call builds a new schematic, so the caller owns the returned object.
		return out;
	}
}
