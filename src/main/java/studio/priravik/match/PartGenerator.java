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
	default boolean accepts(boolean shouldStop) { throw new UnsupportedOperationException(); }
	
	default String getOutputType() { throw new UnsupportedOperationException(); }
	
	default List getSlices(int chunkX, int chunkZ) { throw new UnsupportedOperationException(); }
	
	/**
	 * Should the foliage part attempt to place in an origin
	 *
	 * @param schematic the schematic to place in
	 * @param avRelX    the x position
	 * @param avRelY    the y position
	 * @param avRelZ    the z position
	 * @return whether the foliage part can be placed
	 */
	default boolean canPlace(Schematic schematic, int avRelX, int avRelY, int avRelZ) { throw new UnsupportedOperationException(); }
	
	/**
	 * place foliage part in a schematic
	 *
	 * @param schematic the schematic to place in
	 * @param x         the x offset
	 * @param y         the y offset
	 * @param z         the z offset
	 */
	default void place(Schematic schematic, int x, int y, int z) { throw new UnsupportedOperationException(); }
	
	/**
	 * @return the width of the foliage part
	 */
	default int getWidth() { throw new UnsupportedOperationException(); }
	
	/**
	 * @return the height of the foliage part
	 */
	default int getHeight() { throw new UnsupportedOperationException(); }
	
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
	
	default PartGenerator getBase() { throw new UnsupportedOperationException(); }
	
	/**
	 * @return a handle to the RNG seed of the part
	 */
	default long getSeed() { throw new UnsupportedOperationException(); }
	
	/**
	 * @param context a context to read parameters from
	 * @return the context given
	 */
	default BlockContext withParams(BlockContext context) { throw new UnsupportedOperationException(); }
	
	default String getName() { throw new UnsupportedOperationException(); }
	
	default String getCategory() { throw new UnsupportedOperationException(); }
	
	/**
	 * generate a part at the specified origin identified by the
	 * block context
	 *
	 * @param schematic target schematic to generate in
	 * @param context   the point to generate at
	 * @return a set of contexts for sub-branches
	 */
	default Set<BlockContext> generate(Schematic schematic, BlockContext context) { throw new UnsupportedOperationException(); }
	
	/**
	 * @return a copy of the types handled by this generator
	 */
	default Set<String> getTypes() { throw new UnsupportedOperationException(); }
	
	/**
	 * @return the offset of the origin block from the origin of this slice
	 */
	default int[] getOrigin() { throw new UnsupportedOperationException(); }
	
	default Coupling getDistribution() { throw new UnsupportedOperationException(); }
	
	default double sampleHeight(int x, int z) { throw new UnsupportedOperationException(); }
	
	default double sampleSlope(int x, int z) { throw new UnsupportedOperationException(); }
	
	default double sampleDensity(int x, int z) { throw new UnsupportedOperationException(); }
	
	default double sampleRoughness(int x, int z) { throw new UnsupportedOperationException(); }
	
	default double sampleDensityBand(int x, int y, int z, double bottom, double top) { throw new UnsupportedOperationException(); }
	
	default double sampleSlopeBand(int x, int y, int z, double bottom, double top) { throw new UnsupportedOperationException(); }
	
	default double sampleHeightLimitBand(int x, int y, int z, double bottom, double top) { throw new UnsupportedOperationException(); }
	
	default double sampleHeightBand(int x, int y, int z, double bottom, double top) { throw new UnsupportedOperationException(); }
	
	default double sampleRoughnessBand(int x, int y, int z) { throw new UnsupportedOperationException(); }
	
	default NamedBlock getSurfaceBlock(int band, int y) { throw new UnsupportedOperationException(); }
	
	default NamedBlock getBlockAt(int band, int x, int y, int z) { throw new UnsupportedOperationException(); }
	
	default NamedBlock getShellBlock(int band, int x, int y, int z) { throw new UnsupportedOperationException(); }
	
	default NamedBlock getCoreBlock(int band, int x, int y, int z) { throw new UnsupportedOperationException(); }
	
	default List getParts() { throw new UnsupportedOperationException(); }
	
	default Biome getBiome(int x, int z) { throw new UnsupportedOperationException(); }
	
}
