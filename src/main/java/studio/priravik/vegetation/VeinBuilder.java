package studio.priravik.vegetation;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.bukkit.util.noise.SimplexOctaveGenerator;

import studio.priravik.feature.tree.SimplexNoiseFunction;
import studio.priravik.generation.api.Coupling;
import studio.priravik.generation.api.NoiseSampler;
import studio.priravik.generation.pipeline.BlockContext;
import studio.priravik.generation.pipeline.GenerationPipeline;
import studio.priravik.generation.pipeline.GenerationPipelineBuilder;
import studio.priravik.match.BranchGeneratorBuilder;
import studio.priravik.match.PartGenerator;
import studio.priravik.material.Blocks;
import studio.priravik.material.NamedBlock;
import studio.priravik.particle.Vec3;
import studio.priravik.schematic.Schematic;

/**
 * Builds a vein: a branch of its blocks that the generation pipeline grows from the place its
 * height coupling finds, one block below it, and that replaces only its target blocks within its
 * extent.
 */
public final class VeinBuilder
{
	/** The heading turns only around the vertical axis, so the vein spreads flat. */
	public static final int SHAPE_DISC = 0;
	/** The heading turns around every axis, so the vein clumps. */
	public static final int SHAPE_CLUSTER = 1;
	/** The vein starts level and turns only around the vertical axis. */
	public static final int SHAPE_LAYER = 2;

	/** Seeds the vein's noise and the randomness of its branch. */
	public long seed;

	/** The angle of the vein's heading from straight up, in radians. */
	public double angle;

	/**
	 * Inner, shell and outer block, in that order. It stays null until withBlocks, and build()
	 * refuses to run without it.
	 */
	private NamedBlock[] blocks;
	private double radius = 1.0;
	private int shape = SHAPE_CLUSTER;
	private double jitter = 0.1;
	private double thickness = 1.0;
	private double horizontalSpread = 1.0;
	private double verticalSpread = 1.0;
	/**
	 * Heights and targets have no default. build() throws IllegalStateException while either is
	 * null.
	 */
	private Coupling heights;
	private Set<NamedBlock> targets;
	/**
	 * Half-sizes on x, y and z. The default of 8 gives a 17-block box on each axis.
	 */
	private int[] extent = { 8, 8, 8 };

	/**
	 * The branch's inner block, the block of its 1.2 block thick shell, and its outer block.
	 */
	public final VeinBuilder withBlocks(NamedBlock inner, NamedBlock shell, NamedBlock outer)
	{
		if (inner == null || shell == null || outer == null)
		{
			throw new NullPointerException();
		}
		this.blocks = new NamedBlock[] { inner, shell, outer };
		return this;
	}

	/**
	 * The radius the vein starts with.
	 */
	public final VeinBuilder withRadius(double radius)
	{
		if (radius <= 0)
		{
			throw new IllegalArgumentException("radius must be positive");
		}
		this.radius = radius;
		return this;
	}

	public final VeinBuilder withShape(int shape)
	{
		if (shape < SHAPE_DISC || shape > SHAPE_LAYER)
		{
			throw new IllegalArgumentException("invalid shape " + shape);
		}
		this.shape = shape;
		return this;
	}

	/**
	 * How far, in radians, the heading may turn each time its wobble is drawn anew.
	 */
	public final VeinBuilder withJitter(double jitter)
	{
		if (jitter < 0)
		{
			throw new IllegalArgumentException("jitter must not be negative");
		}
		this.jitter = jitter;
		return this;
	}

	/**
	 * How long the vein runs: each half-block step keeps t / (t + 1) of its thickness, t being
	 * this value, and the vein ends once it is one block thick.
	 */
	public final VeinBuilder withThickness(double thickness)
	{
		if (thickness <= 0)
		{
			throw new IllegalArgumentException("thickness must be positive");
		}
		this.thickness = thickness;
		return this;
	}

	/**
	 * Scales the turns around the vertical axis (the horizontal spread) and around the level axes
	 * (the vertical spread).
	 */
	public final VeinBuilder withSpread(double horizontal, double vertical)
	{
		if (horizontal < 0 || vertical < 0)
		{
			throw new IllegalArgumentException("spread must not be negative");
		}
		this.horizontalSpread = horizontal;
		this.verticalSpread = vertical;
		return this;
	}

	public final VeinBuilder withHeights(Coupling heights)
	{
		if (heights == null)
		{
			throw new NullPointerException();
		}
		this.heights = heights;
		return this;
	}

	/**
	 * The only blocks the vein replaces.
	 */
	public final VeinBuilder withTargets(NamedBlock... targets)
	{
		// Duplicates collapse into one entry. With no targets at all, no block is ever contained,
		// so the vein replaces nothing.
		this.targets = new HashSet<>(Arrays.asList(targets));
		return this;
	}

	/**
	 * Half the size of the box around its place that the vein may fill, on x, y and z.
	 */
	public final VeinBuilder withExtent(int x, int y, int z)
	{
		if (x < 0 || y < 0 || z < 0)
		{
			throw new IllegalArgumentException("negative extent");
		}
		this.extent = new int[] { x, y, z };
		return this;
	}

	public final PartGenerator build()
	{
		if (this.blocks == null || this.heights == null || this.targets == null)
		{
			throw new IllegalStateException("incomplete builder");
		}
		// Eight octaves at scale 0.125. This one sampler feeds both noise inputs of the branch,
		// and the builder's seed drives both the noise and the branch.
		SimplexOctaveGenerator generator = new SimplexOctaveGenerator(this.seed, 8);
		generator.setScale(0.125);
		NoiseSampler noise = new SimplexNoiseFunction(generator);

		BranchGeneratorBuilder branch = new BranchGeneratorBuilder()
			.withDefaultCurvature()
			.withLength(3, 6)
			.withBlocks(this.blocks[0], this.blocks[1], this.blocks[2])
			.withNoise(noise, noise)
			.withThreshold(1.0);
		branch.seed = this.seed;
		branch.maxDeviation = new Vec3(1.0, 1.0, 1.0);
		// The keep factor per step. Thickness 1 keeps 0.5, thickness 3 keeps 0.75, so larger
		// values run longer before they reach one block.
		branch.thickness = this.thickness / (this.thickness + 1.0);
		branch.typeName = "branch_part_generator";

		Vec3 heading = new Vec3(0.0, 1.0, 0.0);
		// A layer ignores angle and tips the heading a quarter turn from straight up, so it starts
		// level. The other shapes lean by angle.
		heading.rotateAroundZ(this.shape == SHAPE_LAYER ? Math.PI / 2.0 : this.angle);
		// Only a cluster may turn around the level axes x and z. Disc and layer get zero there, so
		// they turn only around y.
		double vertical = this.shape == SHAPE_CLUSTER ? this.jitter * this.verticalSpread : 0.0;
		// The branch starts as generation 1, twice the radius thick: radius 1.0 gives a start 2
		// blocks thick.
		BlockContext start = new BlockContext("initial_root_coupling")
			.putDouble("directionX", heading.getX())
			.putDouble("directionY", heading.getY())
			.putDouble("directionZ", heading.getZ())
			.putDouble("maxDeviationX", vertical)
			.putDouble("maxDeviationY", this.jitter * this.horizontalSpread)
			.putDouble("maxDeviationZ", vertical)
			.putDouble("thickness", 2.0 * this.radius)
			.putInt("generation", 1);

		GenerationPipelineBuilder pipeline = new GenerationPipelineBuilder()
			.addCoupling(branch.build(), new CouplingRoot(this), 0)
			.addOutput(start);
		pipeline.source = this.heights;
		pipeline.worldName = "vein";
		// The pipeline gets its own copy of the array, so neither side sees the other's writes.
		pipeline.offsets = this.extent.clone();
		// Width and height are the horizontal footprint, taken from x and z, not y: an extent of 8
		// on both gives 17 by 17.
		pipeline.width = 2 * this.extent[0] + 1;
		pipeline.height = 2 * this.extent[2] + 1;
		return new Vein(pipeline.build(), this.targets);
	}

	/**
	 * Grows the pipeline in a box of its own and copies onto the target blocks only.
	 */
	private static final class Vein implements PartGenerator
	{
		private GenerationPipeline pipeline;
		private Set<NamedBlock> targets;

		private Vein(GenerationPipeline pipeline, Set<NamedBlock> targets)
		{
			this.pipeline = pipeline;
			this.targets = targets;
		}

		@Override
		public final void place(Schematic schematic, int x, int y, int z)
		{
			// The origin serves as half-sizes. Offsets of extent minus the place centre the
			// scratch box on (x, y, z), so it spans x - e to x + e on each axis.
			int[] extent = this.pipeline.getOrigin();
			Schematic vein = new Schematic("vein", 2 * extent[0] + 1, 2 * extent[1] + 1, 2 * extent[2] + 1,
				extent[0] - x, extent[1] - y, extent[2] - z);
			// Cells still EMPTY afterwards are those the pipeline did not write, and the copy
			// below skips them.
			vein.fill(Blocks.EMPTY);
			this.pipeline.place(vein, x, y, z);
			// A cell is copied only when the vein wrote it, it lies inside the schematic, and the
			// block already there is a target. Every other cell stays as it was.
			vein.forEachCell((value, vx, vy, vz) -> {
				if (value != Blocks.EMPTY && schematic.inBounds(vx, vy, vz) && this.targets.contains(schematic.getAt(vx, vy, vz)))
				{
					schematic.setAt(value, vx, vy, vz);
				}
			});
		}

		@Override
		public final int getWidth()
		{
			return this.pipeline.getWidth();
		}

		@Override
		public final int getHeight()
		{
			return this.pipeline.getHeight();
		}

		@Override
		public final int[] getOrigin()
		{
			return this.pipeline.getOrigin();
		}

		@Override
		public final Coupling getDistribution()
		{
			return this.pipeline.getDistribution();
		}
	}
}
