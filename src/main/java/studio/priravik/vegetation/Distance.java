package studio.priravik.vegetation;

import java.util.Objects;
import java.util.Random;

import org.bukkit.entity.Player;

import studio.priravik.generation.api.Coupling;
import studio.priravik.match.PartGenerator;
import studio.priravik.material.Blocks;
import studio.priravik.material.NamedBlock;
import studio.priravik.schematic.Schematic;

/**
 * Sends the plug-in's messages, measures distances, and makes the small parts of the density
 * chains: a prop schematic, or a strand of vines on the face of the block its coupling finds.
 */
public final class Distance implements PartGenerator
{
	/** Colour code put before the highlighted words of a message. */
	public final String prefix = "\u00a76";

	/** Colour code that turns a message back to its plain colour. */
	public final String plain = "\u00a77";

	private long seed;
	private int spacing;
	private Coupling coupling;
	private Schematic prop;
	private NamedBlock vine;

	/**
	 * A messenger.
	 */
	public Distance()
	{
	}

	/**
	 * Each factory sets exactly one of prop and vine; place copies the prop when it is set and
	 * hangs vines otherwise.
	 */
	private Distance(long seed, int spacing, Coupling coupling, Schematic prop, NamedBlock vine)
	{
		if (coupling == null)
		{
			throw new NullPointerException();
		}
		this.seed = seed;
		this.spacing = spacing;
		this.coupling = coupling;
		this.prop = prop;
		this.vine = vine;
	}

	/**
	 * A part that copies the prop with its origin cell at the place the coupling finds.
	 */
	public static Distance of(Schematic prop, Coupling coupling)
	{
		if (prop == null)
		{
			throw new NullPointerException();
		}
		return new Distance(0L, 1, coupling, prop, null);
	}

	/**
	 * A part that hangs a strand of 1 to spacing vines down from the place the coupling finds, on
	 * the face of the neighbour named by face (N, S, E or W), its length drawn from the seed and
	 * the place.
	 */
	public static Distance of(long seed, int spacing, Coupling coupling, char face)
	{
		if (spacing < 1)
		{
			throw new IllegalArgumentException("spacing must be at least 1");
		}
		NamedBlock vine;
		switch (face)
		{
			// The face names the neighbour, so 'N' needs the vine on that block's south face,
			// which is VINE_SOUTH.
			case 'N':
				vine = Blocks.VINE_SOUTH;
				break;
			case 'S':
				vine = Blocks.VINE_NORTH;
				break;
			case 'E':
				vine = Blocks.VINE_WEST;
				break;
			case 'W':
				vine = Blocks.VINE_EAST;
				break;
			default:
				throw new IllegalArgumentException("invalid face " + face);
		}
		return new Distance(seed, spacing, coupling, null, vine);
	}

	/**
	 * A part that places a single plain vine at the place the coupling finds.
	 */
	public static Distance of(Coupling coupling)
	{
		// Spacing 1 makes the strand length always 1.
		return new Distance(0L, 1, coupling, null, Blocks.VINE);
	}

	public final void send(Player player, String[] lines)
	{
		player.sendMessage(lines);
	}

	public static double between(double x1, double y1, double z1, double x2, double y2, double z2)
	{
		return magnitude(x2 - x1, y2 - y1, z2 - z1);
	}

	/**
	 * The length of the vector with these components.
	 */
	public static double magnitude(double... components)
	{
		// With no components the length is 0.
		double sum = 0.0;
		for (double component : components)
		{
			sum += component * component;
		}
		return Math.sqrt(sum);
	}

	public static double max(double[] values)
	{
		// An empty array gives negative infinity, and a NaN entry makes the result NaN.
		double max = Double.NEGATIVE_INFINITY;
		for (double value : values)
		{
			max = Math.max(max, value);
		}
		return max;
	}

	@Override
	public final void place(Schematic schematic, int x, int y, int z)
	{
		if (schematic == null)
		{
			throw new NullPointerException();
		}
		if (this.prop != null)
		{
			this.prop.forEachCell((value, px, py, pz) -> schematic.setAt(value, x + px, y + py, z + pz));
			return;
		}
		// Length runs from 1 to spacing; e.g. spacing 4 gives 1 to 4. Unlike DensityChain, the
		// seed includes y.
		int length = 1 + new Random(Objects.hash(x, y, z, this.seed)).nextInt(this.spacing);
		// The strand stops at the first cell that is not air.
		for (int i = 0; i < length && schematic.inBounds(x, y - i, z)
				&& ((NamedBlock) schematic.getAt(x, y - i, z)).isAnyOf(Blocks.AIR, Blocks.CAVE_AIR); i++)
		{
			schematic.setAt(this.vine, x, y - i, z);
		}
	}

	@Override
	public final int getWidth()
	{
		return this.prop == null ? 1 : this.prop.sizeX;
	}

	@Override
	public final int getHeight()
	{
		// getHeight reports the prop's z size, so width and height describe its x-z footprint.
		return this.prop == null ? 1 : this.prop.sizeZ;
	}

	@Override
	public final int[] getOrigin()
	{
		// The origin is 0, so the prop's cell offsets are added straight to the anchor.
		return new int[] { 0, 0, 0 };
	}

	@Override
	public final Coupling getDistribution()
	{
		return this.coupling;
	}
}
