package studio.priravik.feature.tree;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Random;

import org.bukkit.util.noise.SimplexOctaveGenerator;

import studio.priravik.material.Blocks;
import studio.priravik.material.NamedBlock;
import studio.priravik.worldgen.EmptyGenerator;
import studio.priravik.match.PartGenerator;
import studio.priravik.generation.api.Coupling;
import studio.priravik.generation.api.NoiseSampler;
import studio.priravik.particle.Vec3;
import studio.priravik.particle.WobbleParticle;
import studio.priravik.schematic.Schematic;

/**
 * Populates a square area with noisy blobs placed along two wandering particle paths.
 */
public final class BlobClusterPopulator implements PartGenerator 
{
	/**
	 * Used as base for randomization, guaranteeing reproducible results for given inputs.
	 */
	private long seed;
	/**
	 * Noise used for blob shape randomization.
	 */
	private SimplexOctaveGenerator noise;
	/**
	 * Samplers whose values are multiplied into the density at each particle position.
	 */
	private List<NoiseSampler> filters;
	/**
	 * The height below which no blobs are placed.
	 */
	private int minHeight;
	/**
	 * The height at and above which no blobs are placed.
	 */
	private int maxHeight;
	/**
	 * The base particle density for all blob particles.
	 */
	private double baseDensity;
	/**
	 * Scale of the random amount added to the base density.
	 */
	private double densityJitter;
	/**
	 * The horizontal span of the area to populate.
	 */
	private int spanHeight;
	/**
	 * The minimum path length of the blob particles.
	 */
	private int baseY;
	/**
	 * The range of the random length added to the minimum path length.
	 */
	private int yRange;
	/**
	 * The block placed instead of the blob material in the lower half of each blob.
	 */
	private NamedBlock block;

	/**
	 * yRange must be positive because it is passed to nextInt; a null block or negative density is
	 * rejected with NullPointerException.
	 */
	public BlobClusterPopulator(long seed, int yRange, double baseDensity, NamedBlock block)
	{
		if(block == null) throw new NullPointerException();
		if(yRange <= 0) throw new IllegalArgumentException("invalid length");
		if(baseDensity < 0) throw new NullPointerException();
		this.minHeight = 20;
		this.maxHeight = 64;
		this.spanHeight = 144;
		this.seed = seed;
		this.baseY = 50;
		this.yRange = yRange;
		this.baseDensity = baseDensity;
		this.densityJitter = 1.5;
		this.block = block;
		this.filters = new ArrayList<>(0);
		// The noise is seeded from the same seed, so blob shapes repeat with the placement.
		this.noise = new SimplexOctaveGenerator(seed, 8);
		noise.setScale(0.1D);
	}
	
	public final BlobClusterPopulator addFilter(NoiseSampler sampler)
	{
		if(sampler == null) 
			throw new NullPointerException();
		this.filters.add(sampler);
		return this;
	}
	
	@Override
	public final void place(Schematic s, int snapX, int y, int snapZ)
	{
		if(s == null) 
			throw new NullPointerException();
		Random random = new Random(Objects.hash(snapX, y, snapZ, this.seed));
		// This is the starting height: with 20 and 64 the span is 44, a third is
		// 14, so the start lies in 34 to 47.
		int startY = minHeight + (maxHeight - minHeight) / 3 + random.nextInt((maxHeight - minHeight) / 3);
		// This is the path length each particle travels, between baseY and baseY plus yRange minus
		// one.
		int pathLength = baseY + random.nextInt(yRange);
		// Blobs never overwrite bedrock.
		NamedBlock[] protectedBlocks = new NamedBlock[]{ Blocks.BEDROCK };
		// The jitter adds up to 1.5, so the density lies in baseDensity up to baseDensity plus
		// 1.5.
		final double particleDensity = baseDensity + random.nextDouble() * densityJitter;
		Vec3 initialHeading = new Vec3(1, 0, 0), scale = new Vec3(1, 0.5, 1), noise3D = new Vec3(0.08, 0.15, 0.08);
		WobbleParticle particleA, particleB;
		(particleA = new WobbleParticle(random, initialHeading, noise3D, 1, snapX, startY, snapZ, 3, 20)).randomRotate(1, 1);
		particleA.setMultiplier(scale);
		// the second particle starts as a copy heading the opposite way
		(particleB = particleA.duplicate()).setVelocity(particleB.getVelocity().negate());
		
		// Both paths run for the same length from the same start, so the cluster grows in two
		// opposite directions.
		while(particleA.getAge() < pathLength)
		{
			final double x = particleA.getPosX();
			final double y2 = particleA.getPosY();
			final double z = particleA.getPosZ();
			double density = particleDensity * this.densityAt(x, y2, z, snapX, snapZ);
			for(NoiseSampler sampler : this.filters)
				density *= sampler.apply(x, y2, z);
			if(density > 0)
				this.placeBlob(s, Blocks.CAVE_AIR, protectedBlocks, x, y2, z, density, block);
			particleA.update();
		}
		
		while(particleB.getAge() < pathLength)
		{
			final double x = particleB.getPosX();
			final double y2 = particleB.getPosY();
			final double z = particleB.getPosZ();
			double density = particleDensity * this.densityAt(x, y2, z, snapX, snapZ);
			for(NoiseSampler sampler : this.filters)
				density *= sampler.apply(x, y2, z);
			if(density > 0)
				this.placeBlob(s, Blocks.CAVE_AIR, protectedBlocks, x, y2, z, density, block);
			particleB.update();
		}
	}
	
	/**
	 * Returns a factor from 0 to 1 that fades to zero over 15 blocks at the height limits and at
	 * the square's edges.
	 */
	private double densityAt(double x, double y, double z, double chunkX, double chunkZ)
	{
		if(y >= maxHeight || y < minHeight) 
			return 0D;
		// With 20 and 64, y 59 gives (64 - 59) / 15, about 0.33, and y 25 gives (25 - 20) / 15,
		// about 0.33.
		double yDensityFactor = (y >= this.maxHeight - 15) ? (this.maxHeight - y) / 15D : 
			 (y < this.minHeight + 15) ? (y - this.minHeight) / 15D : 1.0D;
		double xDensityFactor = 1.0D;
		double zDensityFactor = 1.0D;
		// The square is spanHeight wide and centred on the snap position: 144 gives 72 to each
		// side.
		double xMin = chunkX - this.spanHeight / 2.0;
		double xMax = chunkX + this.spanHeight / 2.0;
		double zMin = chunkZ - this.spanHeight / 2.0;
		double zMax = chunkZ + this.spanHeight / 2.0;
		if(x < xMin || x > xMax || z < zMin || z > zMax)
			return 0D;
		double fadeWidth = 15D;
		if(x < xMin + fadeWidth) 
			xDensityFactor = (x - xMin) / fadeWidth;
		else if(x > xMax - fadeWidth) 
			xDensityFactor = (xMax - x) / fadeWidth;
		if(z < zMin + fadeWidth) 
			zDensityFactor = (z - zMin) / fadeWidth;
		else if(z > zMax - fadeWidth)
			zDensityFactor = (zMax - z) / fadeWidth;
		return yDensityFactor * xDensityFactor * zDensityFactor;
	}
	
	private void placeBlob(Schematic s, NamedBlock material, NamedBlock[] targets, double x0, double y0, double z0, double radius, NamedBlock lowerBlock)
	{
		if(s == null || material == null) 
			throw new NullPointerException();
		if(radius < 0.0) 
			throw new IllegalArgumentException("radius can't be negative");
		// Blobs whose centre is farther outside the schematic than their radius are skipped
		// entirely.
		if(s.distanceOutside(x0, y0, z0) <= radius)
		{
			int x_init = (int)Math.round(x0 - radius), x_limit = (int)Math.round(x0 + radius);
			int y_init = (int)Math.round(y0 - radius), y_limit = (int)Math.round(y0 + radius);
			int z_init = (int)Math.round(z0 - radius), z_limit = (int)Math.round(z0 + radius);
			// Both ends are inclusive, so the last rounded row on each axis is visited too.
			for(int x = x_init; x <= x_limit; x++)
				for(int y = y_init; y <= y_limit; y++)
					for(int z = z_init; z <= z_limit; z++)
					{
						if(!s.inBounds(x, y, z))
							continue;
						double ellipsoidDistance = (x - x0)*(x - x0) / (radius * radius) + (y - y0)*(y - y0) / (radius * radius) + (z - z0)*(z - z0) / (radius * radius);
						// Noise carves the sphere's surface; the 0.1 offset lets cells slightly
						// past the radius still fill where the noise is near zero.
						double noise_shaping = -Math.abs(this.noise.noise(x, y, z, 1.9D, 0.5D, true)) + 0.1 + (1.0 - ellipsoidDistance);
						// Only blocks not in targets are replaced; at or below the blob's
						// centre the constructor's block is placed instead of the material.
						if(noise_shaping >= 0 && !((NamedBlock)s.getAt(x, y, z)).isAnyOf(targets))
							s.setAt((y <= y0)? lowerBlock : material, x, y, z);
					}
		}
	}

	@Override
	public final int getWidth() 
	{
		return this.spanHeight;
	}

	@Override
	public final int getHeight() 
	{
		return this.spanHeight;
	}
	
	@Override
	public final Coupling getDistribution()
	{
		return EmptyGenerator.getInstance();
	}
	
	@Override
	public final int[] getOrigin()
	{
		// The origin is the centre of the square and half the height band, 72, 22, 72 for the
		// defaults.
		return new int[] { spanHeight / 2, (maxHeight - minHeight) / 2, spanHeight / 2 };
	}
}
