/*
 * Sizes, seed and counts read by CaveCarver. Tunnels number minTunnels plus 0 to tunnelRange − 1,
 * and the second loop likewise, so both ranges must be at least 1 for Random.nextInt.
 */
package studio.priravik.feature.tree;

/**
 * Metadata config for the CaveCarver generator.
 */
public final class CaveConfig {

	public int sizeX = 70;

	public int sizeY = 60;

	public int sizeZ = 70;

	public long seed = 0;

	public double yOffset = 0;

	public int minTunnels = 2;

	public int tunnelRange = 3;

	public int minRooms = 4;

	public int roomRange = 3;

	public double tunnelOffset = 2;
}
