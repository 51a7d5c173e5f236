package studio.priravik.vegetation;

/**
 * Plant categories, counted from 1 as PlantType.build() expects: the size of the plant's
 * schematic and the ground it grows on.
 */
final class PlantCategory
{
	/** One by five by one, on dirt. */
	static final int TALL = 1;
	/** Two blocks tall, on dirt. */
	static final int DOUBLE = 2;
	/** One block, on dirt. */
	static final int SINGLE = 3;
	/** Two blocks tall, on sand. */
	static final int DESERT_DOUBLE = 4;
	/** One block, on sand. */
	static final int DESERT_SINGLE = 5;
	/** One block, on water. */
	static final int WATER = 6;
}
