package studio.priravik.feature.tree;

import java.util.LinkedList;
import java.util.Objects;
import java.util.Random;

import org.bukkit.util.noise.SimplexOctaveGenerator;

import studio.priravik.particle.Vec3;
import studio.priravik.particle.WobbleParticle;
import studio.priravik.vegetation.Distance;
import studio.priravik.match.PartGenerator;
import studio.priravik.generation.api.Coupling;
import studio.priravik.material.Blocks;
import studio.priravik.material.NamedBlock;
import studio.priravik.schematic.Schematic;

/**
 * Part generator that carves tunnels along wobble particle paths.
 * 
 */
public final class CaveVariantGenerator implements PartGenerator {

	/**
	 * The generator's seed.
	 */
	private long seed;

	/**
	 * The world for this part.
	 */
	private Coupling world;
	
	/**
	 * The Simplex noise generator.
	 */
	private SimplexOctaveGenerator noise;
	
	/**
	 * Creates a new part generator.
	 * 
	 * @param seed  The generator's seed.
	 * @param world The part's world.
	 * @throws NullPointerException If the world is null.
	 */
	public CaveVariantGenerator(final long seed, final Coupling world) {
				
		if (world == null) {
			throw new NullPointerException();
		}
		
		this.seed = seed;
		this.world = world;
		// The noise is seeded from the generator's seed alone, so a given cell gets the same shell
		// pattern on every placement with that seed.
		this.noise = new SimplexOctaveGenerator(seed, 8);
		this.noise.setScale(0.125);
	}

	/**
	 * Places this part.
	 * 
	 * @param s The schematic to modify.
	 * @param x The anchor x.
	 * @param y The anchor y.
	 * @param z The anchor z.
	 * @throws NullPointerException If the schematic is null.
	 */
	@Override
	public final void place(final Schematic s, final int x, final int y, final int z) {
		
		if (s == null) {
			throw new NullPointerException();
		}
		
		Schematic carved = null;
		// Each bound clips the anchor minus or plus the origin half-extent to the schematic; with
		// the anchor well inside, x runs from x-35 to x+35.
		int[] bounds = {
			Math.max(s.minX(), (x - this.getOrigin()[0])),
			Math.max(s.minY(), (y - this.getOrigin()[1])),
			Math.max(s.minZ(), (z - this.getOrigin()[2])),
			Math.min(s.maxX(), (x + this.getOrigin()[0])),
			Math.min(s.maxY(), (y + this.getOrigin()[1])),
			Math.min(s.maxZ(), (z + this.getOrigin()[2]))
		};
		
		// The flag grid covers only the part's box clipped to the schematic, with offsets so world
		// coordinates index it directly; each extent is at least 1 so an empty clip still yields a
		// valid grid.
		carved = new Schematic(
			"temp_boolean_flags",
			Math.max(1, (bounds[3] - bounds[0])),
			Math.max(1, (bounds[4] - bounds[1])),
			Math.max(1, (bounds[5] - bounds[2])),
			-bounds[0],
			-bounds[1],
			-bounds[2]
		);
		
		// use consistent randomness
		Random rand = new Random(Objects.hash(x, y, z, this.seed));
		
		// generate upward tunnels
		int tunnelCount = 1 + rand.nextInt(3); 
		
		// 1 + nextInt(3) gives one to three upward tunnels. Each seeds its own Random from the
		// anchor hash times l + 1, so tunnel 0 restarts the stream rand began with.
		for(int l = 0; l < tunnelCount; l += 1) {
			
			// use consistent randomness
			Random r = new Random(Objects.hash(x, y, z, this.seed) * (l + 1));
			
			double rx = 0;
			double rz = 0;
			
			// The order of the modulo checks matters: index 0 takes the first branch and only
			// indices below 3 occur here, so starts lie at x+2, z+2 and z-2.
			if (l % 4 == 0) {
				
				rx = 2;
				
			} else if (l % 3 == 0) {
				
				rx = -2;
				
			} else if (l % 2 == 0) {
				
				rz = 2;
				
			} else {
				
				rz = -2;
			}
			
			// base direction
			Vec3 dir = new Vec3(0, 1, 0);
			
			// variable x/z tilt
			double tilt = (0.0 + r.nextDouble() * 0.3490658503988659);
			
			// With l only 0, 1 or 2, tunnel 0 tilts by -tilt about the z axis, tunnel 1 about
			// (0.5, 0, 0.5) and tunnel 2 about (0.5, 0, -0.5).
			if (l % 8 == 0) {
				
				dir.rotateAroundAxis(new Vec3(0, 0, 1), -tilt);
				
			} else if (l % 7 == 0) {
				
				dir.rotateAroundAxis(new Vec3(0, 0, 1), tilt);
				
			} else if (l % 6 == 0) {
				
				dir.rotateAroundAxis(new Vec3(1, 0, 0), -tilt);
				
			} else if (l % 5 == 0) {
				
				dir.rotateAroundAxis(new Vec3(1, 0, 0), tilt);
				
			} else if (l % 4 == 0) {
				
				dir.rotateAroundAxis(new Vec3(-0.5, 0, -0.5), tilt);
				
			} else if (l % 3 == 0) {
				
				dir.rotateAroundAxis(new Vec3(-0.5, 0, 0.5), tilt);
				
			} else if (l % 2 == 0) {
				
				dir.rotateAroundAxis(new Vec3(0.5, 0, -0.5), tilt);
				
			} else {
				
				dir.rotateAroundAxis(new Vec3(0.5, 0, 0.5), tilt);
			}
			
			Vec3 amp = new Vec3(0.04, 0.09, 0.04);
			Vec3 damp = new Vec3(1.02, 1.02, 1.02);
			double length = 0.5;
			
			WobbleParticle tunnel = new WobbleParticle(r, dir, amp, length,
				(x + rx), (y + 0.0), (z + rz),
				3,
				6
			);
		
			tunnel.setDamping(damp);
			tunnel.setFactors(0.0, 0.7, 0.0);
			
			double outerSize = 4.0 + r.nextDouble() * 7.0;
			// The inner radius starts at 70% of the outer, so an upward tunnel is a hollow shell;
			// e.g. an outer value of 10 gives 7.
			double innerSize = outerSize * 0.7;
			tunnel.setValues(new double[] {outerSize, innerSize}, new double[] {0.98, 0.98});
			
			LinkedList<WobbleParticle> next = new LinkedList<WobbleParticle>();
			next.add(tunnel);
			
			boolean done = false;
			// The first particle is taken out at once, so the queue holds only branches still
			// waiting to be walked.
			WobbleParticle curr = next.removeFirst();
			
			while(!done) {
				
				boolean duplicate = r.nextDouble() < 0.02;
				
				if (duplicate) {
					
					// About 2% of steps queue a side branch copied from the current one, turned
					// and shrunk to 80% so it ends sooner.
					WobbleParticle branch = curr.duplicate();
					branch.randomRotate(0.5, 0.5);
					branch.setConsistency(3, 8);
					
					double[] values = branch.getValues();
					values[0] *= 0.8;
					values[1] *= 0.8;
					branch.setValues(values, branch.getMultipliers());
					
					next.addLast(branch);
				}
				
				// The values are diameters: an outer value of 10 with inner 7 carves radius 5 and
				// inner radius 3.5.
				double radius = curr.getValues()[0] / 2.0;
				double innerRadius = curr.getValues()[1] / 2.0;
				double lx = curr.getPosX();
				double ly = curr.getPosY();
				double lz = curr.getPosZ();
				
				// Scale 1 adds a one-cell band beyond the radius where open cells may become
				// subsurface blocks.
				this.carve(s, carved, Blocks.surface, Blocks.subsurface, Blocks.deep, Blocks.AIR,
					1,
					lx, ly, lz, radius, innerRadius
				);
				
				// The shell test below uses the radii of the step just carved, while the size test
				// reads the value after update.
				curr.update();
				// A branch ends once its outer value has decayed to 1.62 or the shell between
				// outer and inner radius is thinner than 0.4; the loop then moves to the next
				// queued branch.
				done = (curr.getValues()[0] <= 1.62 || (radius - 0.4) < innerRadius);
				
				// When no branches remain, done stays true and the loop condition ends the walk.
				if (done && next.isEmpty()) {
					continue;
				} else if (done) {
					curr = next.removeFirst();
					done = false;
				}
			}
		}
		
		// generate downward tunnels
		tunnelCount = 2 + rand.nextInt(1); 
		
		// nextInt(1) always returns 0, so there are always two downward tunnels. Their seeds
		// repeat those of upward tunnels 0 and 1, so each draws the same tilt as the upward tunnel
		// with its index.
		for(int l = 0; l < tunnelCount; l += 1) {
			
			// use consistent randomness
			Random r = new Random(Objects.hash(x, y, z, this.seed) * (l + 1));
			
			double rx = 0;
			double rz = 0;
			
			// Tunnel 0 starts at x+1 and tunnel 1 at z-1.
			if (l % 4 == 0) {
				
				rx = 1;
				
			} else if (l % 3 == 0) {
				
				rx = -1;
				
			} else if (l % 2 == 0) {
				
				rz = 1;
				
			} else {
				
				rz = -1;
			}
			
			// base direction
			Vec3 dir = new Vec3(0, -1, 0);
			
			// variable x/z tilt
			double tilt = (0.0 + r.nextDouble() * 0.3490658503988659);
			
			// Only two cases occur: tunnel 0 tilts by -tilt about the z axis, tunnel 1 about (0.5,
			// 0, 0.5).
			if (l % 8 == 0) {
				
				dir.rotateAroundAxis(new Vec3(0, 0, 1), -tilt);
				
			} else if (l % 7 == 0) {
				
				dir.rotateAroundAxis(new Vec3(0, 0, 1), tilt);
				
			} else if (l % 6 == 0) {
				
				dir.rotateAroundAxis(new Vec3(1, 0, 0), -tilt);
				
			} else if (l % 5 == 0) {
				
				dir.rotateAroundAxis(new Vec3(1, 0, 0), tilt);
				
			} else if (l % 4 == 0) {
				
				dir.rotateAroundAxis(new Vec3(-0.5, 0, -0.5), tilt);
				
			} else if (l % 3 == 0) {
				
				dir.rotateAroundAxis(new Vec3(-0.5, 0, 0.5), tilt);
				
			} else if (l % 2 == 0) {
				
				dir.rotateAroundAxis(new Vec3(0.5, 0, -0.5), tilt);
				
			} else {
				
				dir.rotateAroundAxis(new Vec3(0.5, 0, 0.5), tilt);
			}
			
			Vec3 amp = new Vec3(0.04, 0.09, 0.04);
			Vec3 damp = new Vec3(1.02, 1.02, 1.02);
			double length = 0.5;
			
			WobbleParticle tunnel = new WobbleParticle(r, dir, amp, length,
				(x + rx), (y + 0.0), (z + rz),
				3,
				8
			);
		
			tunnel.setDamping(damp);
			tunnel.setFactors(1.0, 0.0, 0.0);
			double size = 3.0 + r.nextDouble() * 3.0;
			tunnel.setValues(new double[] {size}, new double[] {0.98});
			
			LinkedList<WobbleParticle> next = new LinkedList<WobbleParticle>();
			next.add(tunnel);
			
			boolean done = false;
			WobbleParticle curr = next.removeFirst();
			
			while(!done) {
				
				boolean duplicate = r.nextDouble() < 0.02;
				
				if (duplicate) {
					
					WobbleParticle branch = curr.duplicate();
					branch.randomRotate(0.5, 0.5);
					branch.setConsistency(3, 8);
					
					double[] values = branch.getValues();
					// Only the single value is shrunk, matching the one-element array these
					// particles carry.
					values[0] *= 0.8;
					branch.setValues(values, branch.getMultipliers());
					
					next.addLast(branch);
				}
				
				// Sizes lie in [3, 6); e.g. 5 gives radius 2.5, deep blocks out to 1.3 and a
				// surface rim from 1.3 to 2.5.
				double radius = curr.getValues()[0] / 2.0;
				double lx = curr.getPosX();
				double ly = curr.getPosY();
				double lz = curr.getPosZ();
				
				// A scale of 0 leaves no outer shell band, and an inner radius of 0 means the
				// tunnel is filled solid rather than hollowed.
				this.carve(s, carved, Blocks.surface, Blocks.subsurface, Blocks.deep, Blocks.AIR,
					0,
					lx, ly, lz, radius, 0.0
				);
				
				curr.update();
				// Downward tunnels end only when the single value decays to 1.62.
				done = curr.getValues()[0] <= 1.62;
				
				if (done && next.isEmpty()) {
					continue;
				} else if (done) {
					curr = next.removeFirst();
					done = false;
				}
			}
		}
	}

	/**
	 * Creates a roughly circular tunnel through the stone.
	 * 
	 * @param s           The schematic to edit.
	 * @param carved      The flags of positions already carved.
	 * @param surface     The surface type.
	 * @param subsurface  The subsurface type.
	 * @param deep        The deep type.
	 * @param stone       The stone type.
	 * @param scale       The shell thickness around the radius.
	 * @param x           The x to carve around.
	 * @param y           The y to carve around.
	 * @param z           The z to carve around.
	 * @param radius      The radius.
	 * @param innerRadius The inner radius.
	 * @throws IllegalArgumentException If either radius is negative.
	 * @throws NullPointerException     If the schematic or a block type is null.
	 */
	private void carve(Schematic s, Schematic carved, NamedBlock surface, NamedBlock subsurface, NamedBlock deep, NamedBlock stone,
	int scale, double x, double y, double z, double radius, double innerRadius) {
	
		if (s == null || surface == null || subsurface == null || deep == null || stone == null) {
			throw new NullPointerException();
		}
		
		if (radius < 0 || innerRadius < 0) {
			throw new IllegalArgumentException("radii must be positive");
		}
		 
		// precheck
		// Returns early when the point is farther outside the schematic than the carve reaches, so
		// no loop runs.
		if (s.distanceOutside(x, y, z) > (radius + scale)) {
			return;
		}
		
		// The scan box is the rounded radius plus scale on every side; both ends are inclusive.
		int minx = ((int) Math.round(x - radius)) - scale;
		int minz = ((int) Math.round(z - radius)) - scale;
		int maxx = ((int) Math.round(x + radius)) + scale;
		int maxz = ((int) Math.round(z + radius)) + scale;
		
		int miny = (int) Math.round(y - radius) - scale;
		int maxy = (int) Math.round(y + radius) + scale;
		
		// The box spans about radius + scale cells each way; e.g. x 10.4, radius 3 and scale 1
		// give minx 6 and maxx 14.
		for(int ix = minx; ix <= maxx; ix += 1) {
			for(int iy = miny; iy <= maxy; iy += 1) {
				for(int iz = minz; iz <= maxz; iz += 1) {
					
					double d = Distance.between(x, y, z, ix, iy, iz);
					
					// Positions outside the outer shell are skipped, as are positions already
					// flagged as carved, so later passes never overwrite an opened interior.
					if (d > (radius + scale) 
							|| (carved.inBounds(ix, iy, iz) && carved.getAt(ix, iy, iz) != null 
							&& (boolean) carved.getAt(ix, iy, iz))
					) {
						continue;
					}
					
					// Within the inner radius the position is flagged as carved and blocks of
					// its three types are set to air.
					if (d <= innerRadius) {
						
						// The flag is set even when the block is not one of the three types, so
						// the whole interior stays protected from later passes. Cells outside the
						// flag grid are never flagged and can be rewritten.
						if (carved.inBounds(ix, iy, iz)) {
							carved.setAt(true, ix, iy, iz);
						}
						
						// Each in-bounds cell of s must hold a NamedBlock; a null cell throws a
						// NullPointerException on isAnyOf.
						if (s.inBounds(ix, iy, iz)
						&& ((NamedBlock) s.getAt(ix, iy, iz)).isAnyOf(surface, subsurface, deep)) {
							s.setAt(Blocks.AIR, ix, iy, iz);
						}
						
					} else if (d > radius && d < (radius + scale) 
					&& s.inBounds(ix, iy, iz) 
					&& (((NamedBlock) s.getAt(ix, iy, iz)).isAnyOf(Blocks.AIR, Blocks.CAVE_AIR))) {
						
						// The ridged noise value lies in [-0.8, 0.2], so only spots whose absolute
						// noise is at most 0.2 are converted, giving a patchy shell.
						double noiseAt = 0.2 + (-Math.abs(noise.noise(ix, iy, iz, 1.9, 0.5, true)));
						
						if (noiseAt >= 0.0) {
							s.setAt(subsurface, ix, iy, iz);
						}
						
					} else if (d > innerRadius 
					&& d <= radius && d > (radius - 1.2)
					&& s.inBounds(ix, iy, iz) && !((NamedBlock) s.getAt(ix, iy, iz)).isAnyOf(deep)) {
						// This rim covers cells up to 1.2 inside the radius and leaves deep blocks
						// from earlier passes alone; with radius 5 and inner 3.5 it spans 3.8 to
						// 5.
						s.setAt(surface, ix, iy, iz);
						
					} else if (d > innerRadius && d <= (radius - 1.2)) {
						// The inner test comes first, so these cells lie between the inner radius
						// and the rim; when the inner radius exceeds radius - 1.2 this band is
						// empty, and with radius 5 and inner 3.5 it is only 3.5 to 3.8.
						s.setAt(deep, ix, iy, iz);
					}
				}
			}
		}
	}
	 
	/**
	 * @return The width of this part.
	 */
	@Override
	public final int getWidth() {
		// 70 is twice the x and z half-extents that getOrigin gives.
		return 70;
	}

	/**
	 * @return The height of this part.
	 */
	@Override
	public final int getHeight() {
		return 70;
	}

	/**
	 * @return The origin of this part.
	 */
	@Override
	public final int[] getOrigin() {
		// The origin is the half-extent used to bound the flag grid around the anchor.
		return new int[] {35, 30, 35};
	}

	/**
	 * @return The coupling of this part.
	 */
	@Override
	public final Coupling getDistribution() {
		return this.world;
	}
}
