package studio.priravik.match;

import java.util.List;
import java.util.Set;

import org.bukkit.block.Biome;

import studio.priravik.generation.api.Coupling;
import studio.priravik.generation.pipeline.BlockContext;
import studio.priravik.material.NamedBlock;
import studio.priravik.schematic.Schematic;

/**
 * A generator that writes blocks into a schematic and returns contexts for further parts to
 * handle.
 */
public interface PartGenerator {
	
	/**
	 * Receives whether the calling branch is on its final step and returns whether this part
	 * spawns there.
	 */
	boolean accepts(boolean shouldStop);
	
	String getOutputType();
	
	public abstract List getSlices(int width, int depthOffset);
	
	/**
	 * Should the foliage part attempt to place in an origin
	 *
	 * @param schematic the schematic to place in
	 * @param avRelX    the x position
	 * @param avRelY    the y position
	 * @param avRelZ    the z position
	 * @return whether the foliage part can be placed
	 */
	public abstract boolean canPlace(Schematic schematic, int avRelX, int avRelY, int avRelZ);
	
	/**
	 * place foliage part in a schematic
	 *
	 * @param schematic the schematic to place in
	 * @param YzeroX    the x offset
	 * @param YzeroY    the y offset
	 * @param YzeroZ    the z offset
	 */
	public abstract void place(Schematic schematic, int YzeroX, int YzeroY, int YzeroZ);
	
	/**
	 * @return the width of the foliage part
	 */
	public abstract int getWidth();
	
	/**
	 * @return the height of the foliage part
	 */
	public abstract int getHeight();
	
	/**
	 * Tests x/z overlap between this part, shifted by its origin, and the schematic bounds; width
	 * runs along x and height along z.
	 */
	public default boolean intersects(Schematic s, int relativeX, int relativeZ) {
		if(s == null) throw new NullPointerException();
		
		int ax = relativeX - getOrigin()[0];
		int az = relativeZ - getOrigin()[2];
		
		// With relativeX 10, origin x 2 and width 5, the part spans x from 8 to 13.
		int bx = relativeX - getOrigin()[0] + this.getWidth();
		int bz = relativeZ - getOrigin()[2] + this.getHeight();
		
		int rax = s.minX();
		int raz = s.minZ();
		
		int rbx = s.maxX();
		int rbz = s.maxZ();
		
		// The upper side is strict and the lower side inclusive, so touching at the schematic max
		// does not count as overlap.
		return ((ax < rbx) &&
				(az < rbz) &&
				(bx >= rax) &&
				(bz >= raz));
	}
	
	/**
	 * Uses equals on each entry; an empty array gives false and a null array throws.
	 */
	public default boolean isAnyOf(PartGenerator... arr) {
		if(arr == null) throw new NullPointerException();
		
		for(PartGenerator other : arr) {
			if(equals(other)) return true;
		}
		
		return false;
	}
	
	public abstract PartGenerator getBase();
	
	/**
	 * @return a handle to the RNG seed of the part
	 */
	public abstract long getSeed();
	
	/**
	 * @param context a context to read parameters from
	 * @return the context given
	 */
	public abstract BlockContext withParams(BlockContext context);
	
	public abstract String getName();
	
	public abstract String getCategory();
	
	/**
	 * generate a part at the specified origin identified by the
	 * block context
	 *
	 * @param schematic target schematic to generate in
	 * @param context   the point to generate at
	 * @return a set of contexts for sub-branches
	 */
	public abstract Set<BlockContext> generate(Schematic schematic, BlockContext context);
	
	/**
	 * @return a copy of the types handled by this generator
	 */
	public abstract Set<String> getTypes();
	
	/**
	 * @return the offset of the origin block from the origin of this slice
	 */
	int[] getOrigin();
	
	Coupling getDistribution();
	
	double sampleHeight(int x, int z);
	
	double sampleSlope(int x, int z);
	
	double sampleDensity(int x, int z);
	
	double sampleRoughness(int x, int z);
	
	double sampleDistance(int x, int y, int z, double width, double sd);
	
	double sampleBias(int x, int y, int z, double width, double sd);
	
	double sampleFalloff(int x, int y, int z, double d, double h);
	
	double sampleWarp(int x, int y, int z, double nx, double ny);
	
	double sampleField(int x, int y, int z);
	
	NamedBlock getSurfaceBlock(int x, int z);
	
	NamedBlock getBlockAt(int x, int y, int z, int scale);
	
	NamedBlock getShellBlock(int x, int y, int z, int sc);
	
	NamedBlock getCoreBlock(int x, int y, int z, int sc);
	
	List getParts();
	
	Biome getBiome(int x, int z);
	
}
