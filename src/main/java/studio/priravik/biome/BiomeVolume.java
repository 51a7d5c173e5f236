/*
 * Checks that a vertical column of cells holds only biomes from a given set. The column has size
 * cells, starting at y and going up from the given x and z. Any cell outside the schematic fails
 * the check.
 */
package studio.priravik.biome;

import java.util.Set;

import studio.priravik.match.PartGenerator;
import studio.priravik.schematic.Schematic;

public final class BiomeVolume implements PartGenerator {
	private Set biomes;
	private final int size;

	public BiomeVolume(int size, Set biomes) {
		if (biomes == null) throw new NullPointerException();
		// A size of zero is accepted. canPlace then runs no iterations and returns true without
		// touching the schematic.
		if(size < 0) throw new IllegalArgumentException("negative size");
		this.size = size;
		this.biomes = biomes;
	}

	// The byte argument is ignored.
	public BiomeVolume(int size, Set biomes, byte ignored) {
		this(size, biomes);
	}

	@Override
	public boolean canPlace(Schematic schematic, int x, int y, int z) {
		if(schematic == null) throw new NullPointerException();
		// After these shifts the loops cover j = x, k = z and i from y to y+size-1. For example,
		// size 3 at (2,5,8) checks (2,5,8), (2,6,8) and (2,7,8).
		x++;
		z++;
		y += size;
		for(int i = y - size; i < y; i++) {
			for(int j = x - 1; j < x; j++) {
				for(int k = z - 1; k < z; k++) {
					if(!schematic.inBounds(j, i, k)) return false;
					if(!biomes.contains(schematic.getAt(j, i, k))) return false;
				}
			}
		}
		return true;
	}
}
