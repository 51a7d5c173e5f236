package studio.priravik.match;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiFunction;

import studio.priravik.vegetation.Distance;
import studio.priravik.generation.api.NoiseSampler;
import studio.priravik.generation.pipeline.BlockContext;
import studio.priravik.material.NamedBlock;
import studio.priravik.particle.Vec3;
import studio.priravik.schematic.Schematic;

/**
 * Carves a cone-shaped cap around a direction vector and emits contexts for enabled selectors.
 */
public final class MushroomHatGenerator implements PartGenerator {
	
	private Set<String> types;
	
	private double maxAngle;
	private NamedBlock capBlock;
	private NamedBlock rimBlock;
	private java.util.Set ignoredBlocks;
	private BiFunction angleWeight;
	
	private NoiseSampler heightNoise;
	
	private List<Selector> selectors;
	
	public static final NoiseSampler ZERO;
	
	static {
		// cosine weight over the angle, never used
		BiFunction<Double, Double, Double> topHatWeight = (angle, maxAngle) -> (Math.cos((angle / maxAngle) * 2) + 1) * 0.25 + 0.5;
		
		// A sampler that always returns 0, usable as heightNoise for a smooth cap.
		ZERO = (x, y, z) -> 0D;
	}
	
	public MushroomHatGenerator(
			double maxAngle,
			NamedBlock capBlock,
			NamedBlock rimBlock,
			java.util.Set ignoredBlocks,
			BiFunction angleWeight,
			NoiseSampler heightNoise
	) {
		// maxAngle is a primitive and is not checked; the other arguments must not be null.
		if(capBlock == null || angleWeight == null || heightNoise == null || rimBlock == null || ignoredBlocks == null) throw new NullPointerException();
		
		this.maxAngle = maxAngle;
		
		this.capBlock = capBlock;
		this.rimBlock = rimBlock;
		
		this.ignoredBlocks = ignoredBlocks;
		
		this.angleWeight = angleWeight;
		
		this.heightNoise = heightNoise;
		
		this.types = new HashSet<>(1);
		this.types.add("vector_mushroom_hat_input");
		
		// contextual selectors
		selectors = new ArrayList<>(1);
		
	}
	
	@Override
	public final Set<BlockContext> generate(Schematic schematic, BlockContext input) {
		if(schematic == null || input == null) throw new NullPointerException();
		
		// if input type is incorrect
		if(!input.typeId.equals("vector_mushroom_hat_input")) throw new IllegalArgumentException("incorrect type " + input.typeId + " required vector_mushroom_hat_input");
		
		//origin
		double ox = input.x;
		double oy = input.y;
		double oz = input.z;
		
		//main vector direction
		Vec3 direction = new Vec3(
				input.getDouble("directionX"),
				input.getDouble("directionY"),
				input.getDouble("directionZ")
		);
		
		//hat radius
		double radius = input.getDouble("radius");
		
		// A radius of 0 is allowed and places nothing, since no offset passes dx < 0.
		if(radius < 0) throw new IllegalArgumentException("negative radius from input");
		
		// set for layered generation
		Set<BlockContext> ret = new HashSet<>();
		
		// The range is -round(radius) up to but not including radius; for radius 2.5 that is -3 to
		// 2.
		for(int dx = -(int) Math.round(radius); dx < radius; dx++) {
			for(int dy = -(int) Math.round(radius); dy < radius; dy++) {
				for(int dz = -(int) Math.round(radius); dz < radius; dz++) {
					//target position
					int tx = (int) ox + dx;
					// The y and z offsets are swapped when building the target, so dz moves along
					// y and dy along z.
					int ty = (int) oy + dz;
					int tz = (int) oz + dy;
					
					//vector from the origin to the area to generate
					Vec3 exclusionVector = new Vec3(dx, dz, dy);
					
					//calculate angle
					double theta = exclusionVector.angle(direction);
					
					//skip if outside range
					if(theta > maxAngle) continue;
					
					// The weight function receives maxAngle divided by pi, not maxAngle itself,
					// and its result must be a Double.
					double weight = (double) angleWeight.apply(theta, maxAngle / Math.PI);
					
					// For radius 4 and weight 0.75 the cap surface lies 3 blocks out before noise.
					double distance = radius * weight;
					
					//absolute coordinates
					Vec3 unitNearest = exclusionVector
							.copy()
							.setLength(1);
					
					// Noise is sampled on a unit offset from the origin, so all points in one
					// direction share a height value.
					double abx = unitNearest.getX() + ox;
					double aby = unitNearest.getY() + oy;
					double abz = unitNearest.getZ() + oz;
					
					//final distance
					double atDistance = distance - heightNoise.apply(abx, aby, abz);
					
					//distance check
					double currentDistance = Distance.between(dx, dz, dy, 0, 0, 0);
					
					//continue if beyond the mushroom hat distance
					if(currentDistance > atDistance) continue;
					
					// block to place
					NamedBlock place;
					
					// distance to the edge
					double distanceToTop = atDistance - currentDistance;
					
					// if too far away then place the rim block
					if(distanceToTop > 2) {
						// Blocks more than 2 below the surface get the rim block and the outer 2
						// get the cap block.
						place = rimBlock;
					} else {
						place = capBlock;
					}
					
					// if within the schematic
					if(schematic.inBounds(tx, ty, tz)) {
						// Blocks in ignoredBlocks are never overwritten.
						boolean b = ignoredBlocks.contains(schematic.getAt(tx, ty, tz));
						
						//place unless the existing block is ignored
						if(!b) {
							schematic.setAt(place, tx, ty, tz);
						}
					}
					
					// for all selectors
					for(Selector selector : selectors) {
						// if it is enabled
						if(selector.isEnabled()) {
							// connected contextual data
							BlockContext additional = new BlockContext(selector.getTypeName())
									.setCoordinates(tx, ty, tz)
									.putDouble("theta", theta)
									.putDouble("distance_from_center", currentDistance)
									.putDouble("radius_at_theta", atDistance);
							
							// add to the output contexts
							ret.add(additional);
						}
					}
				}
			}
		}
		
		return ret;
	}
	
	@Override
	public final Set<String> getTypes() {
		//copy of the handled types
		return new HashSet<>(this.types);
	}
}
