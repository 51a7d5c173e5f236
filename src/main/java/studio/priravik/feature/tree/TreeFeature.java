/*
 * Grows a branching stem into a Schematic around the point passed to place, seeded from that point
 * and the stored seed so the same inputs give the same structure. A WobbleParticle walks from the
 * point, and at each step placeLeafBlob stamps a sphere of stem blocks whose radius is half the
 * particle's thickness. Branches are queued now and then as thinner duplicates. Once the walker's
 * thickness reaches 1.62 or less, placeVineCross puts a noisy ellipsoid cap there and the next
 * queued branch takes over. Both placement methods read the one simplex noise field built in the
 * constructor.
 */
package studio.priravik.feature.tree;

import java.util.LinkedList;
import java.util.Objects;
import java.util.Random;

import org.bukkit.util.noise.SimplexOctaveGenerator;

import studio.priravik.vegetation.Distance;
import studio.priravik.match.PartGenerator;
import studio.priravik.generation.api.Coupling;
import studio.priravik.material.Blocks;
import studio.priravik.material.NamedBlock;
import studio.priravik.particle.Vec3;
import studio.priravik.particle.WobbleParticle;
import studio.priravik.schematic.Schematic;

public final class TreeFeature implements PartGenerator {

	private long seed;
	private Coupling settings;
	/**
	 * Eight-octave simplex field seeded with the tree seed, read by both placement methods to
	 * roughen shell and cap edges.
	 */
	private SimplexOctaveGenerator noise;
	
	public TreeFeature(long seed, Coupling settings) {
		if(settings == null)
			throw new NullPointerException();
	
		this.settings = settings;
		this.seed = seed;
		// The 1/8 scale spreads noise features over about eight blocks.
		noise = new SimplexOctaveGenerator(seed, 8);
		noise.setScale(1 / 8D);
	}
	
	@Override
	public final void place(Schematic surface, int x, int y, int z) {
		if(surface == null)
			throw new NullPointerException();
		
		// Objects.hash boxes the arguments, so the same position and seed always give the same
		// sequence of trees.
		Random random = new Random(Objects.hash(x, y, z, seed));
		
		final int stemCount = 1 + random.nextInt(1);
		
		for(int i = 0; i < stemCount; i++) {
			// Each stem gets its own generator, which drives its growth, splits and caps, so a
			// stem's shape does not depend on draws made for earlier stems.
			Random r = new Random(Objects.hash(x, y, z, seed) * (i + 1));
			
			double offsetX = 0;
			double offsetZ = 0;
			
			if(i % 4 == 0) offsetX = 0; 
			else if(i % 3 == 0) offsetX = -0D; 
			else if(i % 2 == 0) offsetZ = 0;
			else offsetZ = -0D;
			
			// The random angle in [0, 1) scales the tilt of the up vector; i modulo 8 down to 2
			// picks the axis and sign.
			double angle = r.nextDouble();
			Vec3 direction = new Vec3(0, 1, 0);
			
			if(i % 8 == 0) direction.rotateAroundAxis(new Vec3(0, 0, 1), 0 + (-angle * 0.3490658503988659)); 
			else if(i % 7 == 0) direction.rotateAroundAxis(new Vec3(0, 0, 1), 0 + (angle * 0.3490658503988659)); 
			else if(i % 6 == 0) direction.rotateAroundAxis(new Vec3(1, 0, 0), 0 + (-angle * 0.3490658503988659)); 
			else if(i % 5 == 0) direction.rotateAroundAxis(new Vec3(1, 0, 0), 0 + (angle * 0.3490658503988659)); 
			else if(i % 4 == 0) direction.rotateAroundAxis(new Vec3(-0.5, 0, -0.5), 0 + (angle * 0.3490658503988659)); 
			else if(i % 3 == 0) direction.rotateAroundAxis(new Vec3(-0.5, 0, 0.5), 0 + (angle * 0.3490658503988659)); 
			else if(i % 2 == 0) direction.rotateAroundAxis(new Vec3(0.5, 0, -0.5), 0 + (angle * 0.3490658503988659)); 
			else direction.rotateAroundAxis(new Vec3(0.5, 0, 0.5), 0 + (angle * 0.3490658503988659));
			
			Vec3 wobble = new Vec3(4 / 100D, 9 / 100D, 4 / 100D);
			Vec3 multipliers = new Vec3(1.020, 1.020, 1.020);
			WobbleParticle trunk = new WobbleParticle(r, direction, wobble, 0.5, x + offsetX, y + 0, z + offsetZ, 3, 6);
			trunk.setDamping(multipliers);
			trunk.setFactors(0, (7 / 10D), 0);
			
			// Starting thickness falls in [2.5, 3.2), so the first sphere radius is between 1.25
			// and 1.6.
			double thickness = 2.5 + (r.nextDouble() * (7 / 10D));
			double thicknessFactor = 0.97;
			
			trunk.setValues(new double[] {thickness}, new double[] {thicknessFactor});
			
			LinkedList<WobbleParticle> particles = new LinkedList<WobbleParticle>();
			
			particles.add(trunk);
			
			boolean finished = false;
			
			// The trunk is taken out at once, so the queue holds only branches that have not yet
			// grown.
			WobbleParticle current = particles.removeFirst();
			
			while(!finished) {
				
				// One percent chance per step to fork. The copy turns by a random amount and
				// starts at 0.9 of the current thickness, so 3.0 becomes 2.7, and it waits at the
				// back of the queue.
				boolean split = r.nextDouble() < (1 / 100D);
				
				if(split) {
					WobbleParticle duplicate = current.duplicate();
					duplicate.randomRotate(0.5, 0.5);
					duplicate.setConsistency(3, 8);
					
					double[] values = duplicate.getValues();
					
					values[0] *= 0.9;
					
					duplicate.setValues(values, duplicate.getMultipliers());
					particles.addLast(duplicate);
				}
				
				// Drawn from the generator of place rather than the stem's, a four percent chance
				// per step for one vine block beside the sphere.
				boolean vine = random.nextDouble() < (4 / 100D);
				
				double radius = current.getValues()[0] / 2D;
				
				double px = current.getPosX();
				double py = current.getPosY();
				double pz = current.getPosZ();

				// The sphere is stamped at the position held before update, so the first sphere
				// sits at the starting point.
				placeLeafBlob(surface, Blocks.STEM, Blocks.STEM_COAT, Blocks.STEM_CORE, px, py, pz, radius, vine);
				
				current.update();
				
				// once the branch has thinned out, a cap is placed at its tip
				if(current.getValues()[0] <= 1.62) {
					// A fresh generator seeded from one draw of r gives the cap its own random
					// stream; this still uses up one value of r before the next step.
					placeVineCross(new Random(r.nextInt()), surface, Blocks.CAP, Blocks.STEM, px, py, pz);
				}
				
				// The walk ends only when the current branch is thin and nothing is queued, so it
				// stops only if update keeps lowering values[0].
				if(current.getValues()[0] <= 1.62 && particles.isEmpty()) {
					finished = true;
				} else {
					
					if(current.getValues()[0] <= 1.62) {
						// A thin branch is swapped for the oldest queued one; a thick branch keeps
						// growing in the next pass.
						current = particles.removeFirst();
					}
					
				}
				
			}
			
		}
		
		int rootCount = 0;
		
		rootCount += random.nextInt(1);
		
		for(int i = 0; i < rootCount; i++) {
			
			Random r = new Random(Objects.hash(x, y, z, seed) * (i + 1));
			
			double offsetX = 0;
			double offsetZ = 0;
			
			if(i % 4 == 0) offsetX = 1; 
			else if(i % 3 == 0) offsetX = -1; 
			else if(i % 2 == 0) offsetZ = 1;
			else offsetZ = -1;
			
			double angle = r.nextDouble();
			// Roots start pointing down, and their tilt is chosen the way the stems' is.
			Vec3 direction = new Vec3(0, -1, 0);
			
			if(i % 8 == 0) direction.rotateAroundAxis(new Vec3(0, 0, 1), 0 + (-angle * 0.3490658503988659)); 
			else if(i % 7 == 0) direction.rotateAroundAxis(new Vec3(0, 0, 1), 0 + (angle * 0.3490658503988659)); 
			else if(i % 6 == 0) direction.rotateAroundAxis(new Vec3(1, 0, 0), 0 + (-angle * 0.3490658503988659)); 
			else if(i % 5 == 0) direction.rotateAroundAxis(new Vec3(1, 0, 0), 0 + (angle * 0.3490658503988659)); 
			else if(i % 4 == 0) direction.rotateAroundAxis(new Vec3(-0.5, 0, -0.5), 0 + (angle * 0.3490658503988659)); 
			else if(i % 3 == 0) direction.rotateAroundAxis(new Vec3(-0.5, 0, 0.5), 0 + (angle * 0.3490658503988659)); 
			else if(i % 2 == 0) direction.rotateAroundAxis(new Vec3(0.5, 0, -0.5), 0 + (angle * 0.3490658503988659)); 
			else direction.rotateAroundAxis(new Vec3(0.5, 0, 0.5), 0 + (angle * 0.3490658503988659));
			
			Vec3 wobble = new Vec3(4 / 100D, 9 / 100D, 4 / 100D);
			Vec3 multipliers = new Vec3(1.020, 1.020, 1.020);
			WobbleParticle trunk = new WobbleParticle(r, direction, wobble, 0.5, x + offsetX, y + 0, z + offsetZ, 3, 8);
			trunk.setDamping(multipliers);
			trunk.setFactors(1, 0, 0);
			
			// Root thickness is in [3, 6) and shrinks with factor 0.98. Splits are twice as likely
			// and keep 0.8 of the thickness, and roots get no caps or vines.
			double thickness = 3 + (r.nextDouble() * 3);
			double thicknessFactor = 0.98;
			
			trunk.setValues(new double[] {thickness}, new double[] {thicknessFactor});
			
			LinkedList<WobbleParticle> particles = new LinkedList<WobbleParticle>();
			
			particles.add(trunk);
			
			boolean finished = false;
			
			WobbleParticle current = particles.removeFirst();
			
			while(!finished) {
				
				boolean split = r.nextDouble() < (2 / 100D);
				
				if(split) {
					WobbleParticle duplicate = current.duplicate();
					duplicate.randomRotate(0.5, 0.5);
					
					duplicate.setConsistency(3, 8);
					
					double[] values = duplicate.getValues();
					
					values[0] *= 0.8;
					
					duplicate.setValues(values, duplicate.getMultipliers());
					particles.addLast(duplicate);
				}
				
				double radius = current.getValues()[0] / 2D;
				
				double px = current.getPosX();
				double py = current.getPosY();
				double pz = current.getPosZ();
				
				placeLeafBlob(surface, Blocks.STEM, Blocks.STEM_COAT, Blocks.STEM_CORE, px, py, pz, radius, false);
				
				current.update();
				
				// The same end and swap rule as for stems, without placing a cap.
				if(current.getValues()[0] <= 1.62 && particles.isEmpty()) {
					finished = true;
				} else {
					
					if(current.getValues()[0] <= 1.62) {
						current = particles.removeFirst();
					}
					
				}
				
			}
			
		}
		
	}
	
	/**
	 * Draws a sphere of radius pr around the point: a shell 1.2 blocks thick of blobBlock over a
	 * core of leafBlock. Box bounds are rounded, and both ends are inclusive.
	 */
	private void placeLeafBlob(Schematic surface, NamedBlock blobBlock, NamedBlock trunkBlock, NamedBlock leafBlock, 
			double px, double py, double pz, double pr, boolean vine) {
		if(surface == null || blobBlock == null)
			throw new NullPointerException();
		
		// A centre farther outside the schematic than the radius is skipped without drawing
		// anything.
		double distOut = surface.distanceOutside(px, py, pz);
		
		double maxWallsThickness = 0;
		
		if(distOut > pr + maxWallsThickness)
			return;
		
		// Rounding each bound: for px 10.4 and pr 1.5 the x range is round(8.9)=9 through
		// round(11.9)=12, both included.
		int startX = (int) Math.round(px - pr);
		int endX = (int) Math.round(px + pr);
		int startY = (int) Math.round(py - pr);
		int endY = (int) Math.round(py + pr);
		int startZ = (int) Math.round(pz - pr);
		int endZ = (int) Math.round(pz + pr);
		
		// Tracks the shell block with the largest x. It starts at the box corner, so it only moves
		// when a shell block lies beyond startX.
		Vec3 lastBlock = new Vec3(startX, startY, startZ);
		
		for(int x = startX; x <= endX; x++) {
			for(int y = startY; y <= endY; y++) {
				for(int z = startZ; z <= endZ; z++) {
					// Distances are measured from the exact centre to each integer block position.
					double distance = Distance.between(px, py, pz, x, y, z);
					
					if(distance > pr + maxWallsThickness)
						continue;
					
					if(distance > pr && distance < pr + maxWallsThickness) {
						if(surface.inBounds(x, y, z) && ((NamedBlock) surface.getAt(x, y, z)).isAnyOf(Blocks.AIR, Blocks.CAVE_AIR)) {
							
							double n = noise.noise(x, y, z, 1.9, 0.5, true);
							
							if(-Math.abs(n) + 0.3 >= 0 ) {
								surface.setAt(trunkBlock, x, y, z);
							}
							
						}
					} else if(distance <= pr && distance > pr - 1.2) {
						
						// Shell band is (pr - 1.2, pr]. For pr 1.5 that is distances above 0.3 up
						// to 1.5, and blocks already holding leafBlock are kept, so cores from
						// earlier steps stay.
						if(surface.inBounds(x, y, z) && !((NamedBlock) surface.getAt(x, y, z)).isAnyOf(leafBlock)) {
							surface.setAt(blobBlock, x, y, z);
							
							// Only shell blocks update the vine spot, and only when vine placement
							// was rolled.
							if(lastBlock.getX() < x && vine) {
								lastBlock.setX(x).setY(y).setZ(z);
							}
						}
						
					} else if(distance <= pr - 1.2) {
						// Blocks within pr - 1.2 of the centre become leafBlock. For a radius of
						// 1.2 or less no such block exists.
						surface.setAt(leafBlock, x, y, z);
					}
					
				}
			}
		}
		
		// One vine beside the shell block farthest along x, once the blob is drawn.
		int lx = lastBlock.getBlockX() + 1;
		int ly = lastBlock.getBlockY();
		int lz = lastBlock.getBlockZ();
		
		// The vine goes one block past that x, only when it is in bounds.
		if(vine && surface.inBounds(lx, ly, lz)) {
			surface.setAt(Blocks.VINE, lx, ly, lz);
		}
		
	}
	
	private void placeVineCross(Random random, Schematic surface, NamedBlock leafBlock, 
			NamedBlock vine, double px, double py, double pz) {
		if(surface == null || leafBlock == null)
			throw new NullPointerException();
		
		int width = 5;
		int height = 4;
		int depth = 5;
		
		// Largest offset from the centre inside the cap's box, used as the reach for the early
		// exit.
		double max = Distance.magnitude(width, height, depth);
		
		double distance = surface.distanceOutside(px, py, pz);
		
		if(distance > max)
			return;
		
		// Rounded centre used by the axis loops below.
		int ix = (int) Math.round(px);
		int iy = (int) Math.round(py);
		int iz = (int) Math.round(pz);
		
		// With a step of 5 and a span under 5, each of these six loops writes only the rounded
		// centre block.
		for(int x = (int) Math.round(px); x < px + width - 1; x += 5) {
			surface.setAt(vine, x, iy, iz);
		}
		
		for(int x = (int) Math.round(px); x > px - width + 1; x -= 5) {
			surface.setAt(vine, x, iy, iz);
		}
		
		for(int y = (int) Math.round(py); y < py + height - 1; y += 5) {
			surface.setAt(vine, ix, y, iz);
		}
		
		for(int y = (int) Math.round(py); y > py - height + 1; y -= 5) {
			surface.setAt(vine, ix, y, iz);
		}
		
		for(int z = (int) Math.round(pz); z < pz + depth - 1; z += 5) {
			surface.setAt(vine, ix, iy, z);
		}
		
		for(int z = (int) Math.round(pz); z > pz - depth + 1; z -= 5) {
			surface.setAt(vine, ix, iy, z);
		}
		
		int sx = (int) Math.round(px - width);
		int ex = (int) Math.round(px + width);
		// The box starts two layers above the ellipsoid's lowest y, so those bottom layers stay
		// empty.
		int sy = (int) Math.round(py - height) + 2;
		int ey = (int) Math.round(py + height);
		int sz = (int) Math.round(pz - depth);
		int ez = (int) Math.round(pz + depth);
		
		for(int x = sx; x <= ex; x++) {
			for(int y = sy; y <= ey; y++) {
				for(int z = sz; z <= ez; z++) {
					if(surface.inBounds(x, y, z)) {
						
						double n = noise.noise(x, y, z, 1.9, 0.5, true);
						
						// ellipsoid falloff, roughened by noise
						double d = (1 - ((x-px)*(x-px)/(25D) + (y-py)*(y-py)/16D + (z-pz)*(z-pz)/(25D)));

						// d is 1 at the centre and 0 on the ellipsoid with semi-axes 5, 4 and 5. A
						// block 4 blocks out on x has d = 0.36 and is kept when |n| is at most
						// 0.46.
						if(-Math.abs(n) + 0.1 + d < 0 ) {
							continue;
						}
						
						// Only air or cave air is replaced, so the cap never overwrites the stem
						// or other solid blocks.
						if(!((NamedBlock) surface.getAt(x, y, z)).isAnyOf(Blocks.AIR, Blocks.CAVE_AIR)) {
							continue;
						}				
						
						surface.setAt(leafBlock, x, y, z);
						
						int r = random.nextInt(3);
						
						// Ten percent of placed leaves try to hang blocks on each of their four
						// horizontal neighbours, each facing away from the leaf, but only into
						// air.
						boolean hanging = random.nextDouble() < (1 / 10D);
						
						if(hanging && surface.inBounds(x + 1, y, z) && ((NamedBlock) surface.getAt(x + 1, y, z)).isAnyOf(Blocks.AIR, Blocks.CAVE_AIR))
							surface.setAt(Blocks.HANGING_EAST, x + 1, y, z);
						
						if(hanging && surface.inBounds(x - 1, y, z) && ((NamedBlock) surface.getAt(x - 1, y, z)).isAnyOf(Blocks.AIR, Blocks.CAVE_AIR))
							surface.setAt(Blocks.HANGING_WEST, x - 1, y, z);
						
						if(hanging && surface.inBounds(x, y, z + 1) && ((NamedBlock) surface.getAt(x, y, z + 1)).isAnyOf(Blocks.AIR, Blocks.CAVE_AIR))
							surface.setAt(Blocks.HANGING_SOUTH, x, y, z + 1);
						
						if(hanging && surface.inBounds(x, y, z - 1) && ((NamedBlock) surface.getAt(x, y, z - 1)).isAnyOf(Blocks.AIR, Blocks.CAVE_AIR))
							surface.setAt(Blocks.HANGING_NORTH, x, y, z - 1);
						
					}
				}
			}
		}
		
	}
	
	@Override
	public final int getWidth() {
		// A fixed 20 by 20 footprint.
		return 20;
	}

	@Override
	public final int getHeight() {
		return 20;
	}

	@Override
	public final int[] getOrigin() {
		// Offset of the placement point within that footprint.
		return new int[] {10, 13, 10};
	}
	
	@Override
	public final Coupling getDistribution() {
		// Returns the Coupling given to the constructor, which never accepts null.
		return settings;
	}

}
