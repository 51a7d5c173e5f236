/*
 * Checks whether one schematic cell holds a biome from one set while the cell beside it, on a
 * chosen side, holds a biome from a second set. The constructor checks the side letter once.
 * canPlace then picks the neighbour's offset from that letter and tests the cell first, then its
 * neighbour. A missing cell or a biome outside its set rejects the placement.
 */
package studio.priravik.biome;

import java.util.Set;

import studio.priravik.match.PartGenerator;
import studio.priravik.schematic.Schematic;

public final class BiomeFace implements PartGenerator {
	private Set biomes;
	private Set neighbourBiomes;
	private char direction;

	/**
	 * Any face letter other than S, E, W, N, T or B throws before a field is assigned. The sets
	 * are stored as given, not copied.
	 */
	public BiomeFace(Set biomes, Set targetBiomes, char face) {
		switch(face) {
		case 'S':
		case 'E':
		case 'W':
		case 'N':
		case 'T':
		case 'B':
			break;
		default:
			throw new IllegalArgumentException("invalid direction " + face);
		}

		this.direction = face;
		this.neighbourBiomes = targetBiomes;
		this.biomes = biomes;
	}

	@Override
	public boolean canPlace(Schematic schematic, int x, int y, int z) {
		if(schematic == null) throw new NullPointerException();
		if(!schematic.inBounds(x, y, z)) return false;
		// Every loop's start and end bound are the same coordinate, so each branch tests exactly
		// one cell and then one neighbour. The offsets are N z-1, S z+1, E x+1, W x-1, T y+1 and B
		// y-1. For example, 'E' at (4,10,7) needs (4,10,7) in biomes and (5,10,7) in
		// neighbourBiomes.
		switch(direction) {
		case 'N':
			for(int i = y; i <= y; i++) {
				for(int j = x; j <= x; j++) {
					// Repeats the bounds check made before the switch; the neighbour check below
					// is the one that can newly fail.
					if(!schematic.inBounds(j, i, z)) return false;
					if(!biomes.contains(schematic.getAt(j, i, z))) return false;
				}
			}
			for(int i = y; i <= y; i++) {
				for(int j = x; j <= x; j++) {
					if(!schematic.inBounds(j, i, z - 1)) return false;
					if(!neighbourBiomes.contains(schematic.getAt(j, i, z - 1))) return false;
				}
			}
			break;
		case 'E':
			for(int i = y; i <= y; i++) {
				for(int j = z; j <= z; j++) {
					if(!schematic.inBounds(x, i, j)) return false;
					if(!biomes.contains(schematic.getAt(x, i, j))) return false;
				}
			}
			for(int i = y; i <= y; i++) {
				for(int j = z; j <= z; j++) {
					if(!schematic.inBounds(x + 1, i, j)) return false;
					if(!neighbourBiomes.contains(schematic.getAt(x + 1, i, j))) return false;
				}
			}
			break;
		case 'W':
			for(int i = y; i <= y; i++) {
				for(int j = z; j <= z; j++) {
					if(!schematic.inBounds(x, i, j)) return false;
					if(!biomes.contains(schematic.getAt(x, i, j))) return false;
				}
			}
			for(int i = y; i <= y; i++) {
				for(int j = z; j <= z; j++) {
					if(!schematic.inBounds(x - 1, i, j)) return false;
					if(!neighbourBiomes.contains(schematic.getAt(x - 1, i, j))) return false;
				}
			}
			break;
		case 'S':
			for(int i = y; i <= y; i++) {
				for(int j = x; j <= x; j++) {
					if(!schematic.inBounds(j, i, z)) return false;
					if(!biomes.contains(schematic.getAt(j, i, z))) return false;
				}
			}
			for(int i = y; i <= y; i++) {
				for(int j = x; j <= x; j++) {
					if(!schematic.inBounds(j, i, z + 1)) return false;
					if(!neighbourBiomes.contains(schematic.getAt(j, i, z + 1))) return false;
				}
			}
			break;
		case 'T':
			for(int i = x; i <= x; i++) {
				for(int j = z; j <= z; j++) {
					if(!schematic.inBounds(i, y, j)) return false;
					if(!biomes.contains(schematic.getAt(i, y, j))) return false;
				}
			}
			for(int i = x; i <= x; i++) {
				for(int j = z; j <= z; j++) {
					if(!schematic.inBounds(i, y + 1, j)) return false;
					if(!neighbourBiomes.contains(schematic.getAt(i, y + 1, j))) return false;
				}
			}
			break;
		case 'B':
			for(int i = x; i <= x; i++) {
				for(int j = z; j <= z; j++) {
					if(!schematic.inBounds(i, y, j)) return false;
					if(!biomes.contains(schematic.getAt(i, y, j))) return false;
				}
			}
			for(int i = x; i <= x; i++) {
				for(int j = z; j <= z; j++) {
					if(!schematic.inBounds(i, y - 1, j)) return false;
					if(!neighbourBiomes.contains(schematic.getAt(i, y - 1, j))) return false;
				}
			}
			break;
		// Not reachable through the constructor, since direction is private and only assigned
		// there after validation.
		default:
			throw new IllegalStateException("invalid direction " + direction);
		}
		return true;
	}
}
