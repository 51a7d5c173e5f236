/*
 * Grows one branch into a schematic and returns contexts that start child parts. generate reads
 * the "generation" int and the direction, deviation and thickness doubles from the input context,
 * and seeds its RNG from the scaled position, the seed field and the generation. It then steps a
 * WobbleParticle and stamps a sphere at each step, half the particle's thickness in radius, until
 * that thickness falls to the threshold. After every step, each part that accepts the current stop
 * flag gets a new context holding the particle's velocity, wobble, thickness, position and the
 * unchanged generation.
 */
package studio.priravik.match;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.Set;

import studio.priravik.vegetation.Distance;
import studio.priravik.generation.api.NoiseSampler;
import studio.priravik.generation.pipeline.BlockContext;
import studio.priravik.material.Blocks;
import studio.priravik.material.NamedBlock;
import studio.priravik.particle.Vec3;
import studio.priravik.particle.WobbleParticle;
import studio.priravik.schematic.Schematic;

@SuppressWarnings("all")
public final class BranchGenerator implements PartGenerator {
	
	/**
	 * Mixed with the input coordinates, each scaled by 10000, to seed the per-call RNG.
	 */
	long seed;
	double curvature;
	/**
	 * Given to the particle only as a copy, through setDamping; the particle's deviation comes
	 * from the input context.
	 */
	Vec3 maxDeviation;
	// [0, infinity)
	int minLength, maxLength;
	/**
	 * Passed to setFactors after a leading 0.0, with Y before X.
	 */
	double startOffsetX, startOffsetY;
	/**
	 * Passed as the particle's second values array; the input thickness is the first.
	 */
	double thickness;
	
	NamedBlock innerBlock;
	NamedBlock shellBlock;
	NamedBlock coreBlock;
	
	NoiseSampler coreNoise;
	
	NoiseSampler shellNoise;
	
	List<PartGenerator> parts = new ArrayList<>();
	
	/**
	 * The loop ends once the particle's thickness is at or below this value; the builder rejects
	 * any value of 0 or less.
	 */
	double threshold;
	
	/**
	 * Instances are made only through the package-private marker constructor, which the builder
	 * calls.
	 */
	private BranchGenerator() {}
	
	@Override
	@SuppressWarnings("all")
	public final Set<BlockContext> generate(Schematic s, BlockContext i) {
		if(s == null || i == null) throw new NullPointerException();
		
		if(!i.typeId.equals("branch_part_generator")) throw new IllegalArgumentException("wrong input type");
		
		String key = "generation";
		
		// A missing "generation" key fails at once rather than failing in the Integer unboxing
		// below.
		if(!i.ints.containsKey(key)) throw new IllegalArgumentException("key doesn't exist:" + key);
		
		int generation = (Integer) i.ints.get(key);
		
		// deterministic RNG within area
		int hash = Objects.hash(i.x * 10000, i.y * 10000, i.z * 10000, seed);
		
		// The hash is mixed with the generation so each generation at the same point draws a
		// different sequence.
		Random rng = new Random(Objects.hash(hash, generation));
		
		// Collects the child contexts from every step and every accepting part.
		Set<BlockContext> contexts = new HashSet<>();
		
		Vec3 maxDeviation = new Vec3(
				i.getDouble("maxDeviationX"),
				i.getDouble("maxDeviationY"),
				i.getDouble("maxDeviationZ")
		);
		
		Vec3 direction = new Vec3(
				i.getDouble("directionX"),
				i.getDouble("directionY"),
				i.getDouble("directionZ")
		);
		
		// wobble particle
		WobbleParticle wobbleParticle = new WobbleParticle(rng, direction, maxDeviation, curvature,
				i.x, i.y, i.z,
				minLength, maxLength);
		
		// set attributes
		wobbleParticle.setDamping(this.maxDeviation.copy());
		
		wobbleParticle.setFactors(0.0, startOffsetY, startOffsetX);
		
		// get thickness
		double thickness = i.getDouble("thickness");
		
		// The thickness read from the context becomes values[0], and the loop's radius and stop
		// test both use it.
		wobbleParticle.setValues(new double[]{thickness}, new double[]{this.thickness});
		
		// logic
		boolean done = false;
		
		// while not branch end
		while(!done) {
			// generate branch geometry
			double radius = wobbleParticle.getValues()[0] / 2;
			
			// With a thickness of 4 the radius is 2; fillSphere returns early if the centre lies
			// more than 2 outside the schematic.
			fillSphere(s, wobbleParticle.getPosX(), wobbleParticle.getPosY(), wobbleParticle.getPosZ(), radius);
			
			// wobble particle update (thickness, pos, dir, etc.)
			wobbleParticle.update();
			
			// stop once the thickness has dropped to the threshold
			boolean shouldStop = wobbleParticle.getValues()[0] <= threshold;
			
			// check for sub branches
			for(PartGenerator part : parts) {
				// One long is drawn from rng for each part on each step, even when the part is
				// skipped, so the number of parts changes every later draw from rng.
				Random r2 = new Random(rng.nextLong());
				
				double[] particleValues = wobbleParticle.getValues();
				
				int age = wobbleParticle.getAge();
				
				Vec3 velocity = wobbleParticle.getVelocity().copy();
				
				// PartGenerator's default accepts throws UnsupportedOperationException, so every
				// part in the list needs its own accepts.
				if(!part.accepts(shouldStop)) continue;
				
				String type = part.getOutputType();
				
				BlockContext c = new BlockContext(type);
				
				c.putDouble("directionX", wobbleParticle.getVelocity().getX());
				c.putDouble("directionY", wobbleParticle.getVelocity().getY());
				c.putDouble("directionZ", wobbleParticle.getVelocity().getZ());
				c.putDouble("maxDeviationX", wobbleParticle.wobble.getX());
				c.putDouble("maxDeviationY", wobbleParticle.wobble.getY());
				c.putDouble("maxDeviationZ", wobbleParticle.wobble.getZ());
				c.putDouble("thickness", wobbleParticle.getValues()[0]);
				// Children get the same generation number, so a child at the same position as its
				// parent seeds the same RNG.
				c.putInt("generation", generation);
				c.setCoordinates(wobbleParticle.getPosX(), wobbleParticle.getPosY(), wobbleParticle.getPosZ());
				
				contexts.add(c);
			}
			
			// The flag is applied only after child contexts are made, so the final step also emits
			// children with shouldStop true.
			if(shouldStop) done = true;
		}
		
		return contexts;
	}
	
	/**
	 * A voxel stays inner if it is out of bounds or already holds innerBlock, even inside the
	 * 1.2-unit shell band.
	 */
	private void fillSphere(Schematic schematic, double centerX, double centerY, double centerZ, double radius) {
		if(schematic == null) throw new NullPointerException();
		
		//core density noise
		NoiseSampler coreNoise = this.coreNoise;
		
		//edge density noise
		NoiseSampler shellNoise = this.shellNoise;
		
		// Skips the sphere when it is wholly outside the schematic, with no bounds check on the
		// loops.
		if(schematic.distanceOutside(centerX, centerY, centerZ) > radius + 0) return;
		
		// Bounds are rounded and both ends are inclusive, so a radius of 1.5 at 0.0 spans -2 to 2
		// on each axis.
		for(
				int x = (int) Math.round(centerX - radius);
				x <= (int) Math.round(centerX + radius);
				x++
		) {
			for(
					int y = (int) Math.round(centerY - radius);
					y <= (int) Math.round(centerY + radius);
					y++
			) {
				for(
						int z = (int) Math.round(centerZ - radius);
						z <= (int) Math.round(centerZ + radius);
						z++
				) {
					//calculate distance
					double distance = Distance.between(centerX, centerY, centerZ, x, y, z);
					
					//if not printable
					if(distance > radius + 0) continue;
					
					//if core non-empty
					if(distance > radius && distance < radius + 0 &&
							// in bounds
							schematic.inBounds(x, y, z) &&
							// not already filled
							((NamedBlock) schematic.getAt(x, y, z)).isAnyOf(Blocks.AIR, Blocks.CAVE_AIR)) {
						//core density
						double coreDensity = -Math.abs(coreNoise.apply(x, y, z)) + 0.2;
						
						//if overlay, set top block
						if(coreDensity >= 0) schematic.setAt(coreBlock, x, y, z);
						
						continue;
					}
					//if shell empty
					if(distance <= radius && distance > radius - 1.2 &&
							// in bounds
							schematic.inBounds(x, y, z) &&
							// not already filled
							!((NamedBlock) schematic.getAt(x, y, z)).isAnyOf(innerBlock)) {
						//shell density
						double edgeDensity = -Math.abs(shellNoise.apply(x, y, z)) + 0.1 + (1 - (distance / radius));
						
						// edgeDensity is 0.1 minus the absolute shell noise, plus 1 minus
						// distance/radius. At distance 2 in a radius of 3, a noise value of 0.3
						// gives 0.133, so the shell block is placed.
						if(!(edgeDensity < 0)) schematic.setAt(shellBlock, x, y, z);
						
						continue;
					}
					
					if(distance <= radius) schematic.setAt(innerBlock, x, y, z);
				}
			}
		}
	}
	
	/**
	 * Returns a new set whose single type matches the typeId that generate requires.
	 */
	@Override
	public final Set<String> getTypes() {
		Set<String> set = new HashSet<>(1);
		
		set.add("branch_part_generator");
		
		return set;
	}
	
	BranchGenerator(byte marker) {
		this();
	}
	
}
