/*
 * Carves branching tunnels into a schematic, and noisy rooms when a settings group enables
 * branching. place seeds one Random from the start position and config seed, then runs two loops
 * that each choose a start offset and a rotated start direction per index and pass them to
 * carveTunnel with that loop's settings and blocks. carveTunnel steps a WobbleParticle, carving a
 * sphere at each step, queueing side branches, and calling carveRoom where a tunnel's value drops
 * to its height. The one Random is shared by every call in turn, so the output depends on loop
 * order and on every earlier draw.
 */
package studio.priravik.feature.tree;

import java.util.LinkedList;
import java.util.Objects;
import java.util.Random;

import studio.priravik.vegetation.Distance;
import studio.priravik.generation.api.Coupling;
import studio.priravik.match.PartGenerator;
import studio.priravik.material.Blocks;
import studio.priravik.material.NamedBlock;
import studio.priravik.particle.Vec3;
import studio.priravik.particle.WobbleParticle;
import studio.priravik.schematic.Schematic;

/**
 * Cave carver generator. Carves tunnels and rooms with pillars, stalactites
 * and wall decorations.
 */
public final class CaveCarver implements PartGenerator {

	private CaveConfig config;
	private RoomSettings roomConfig;

	private CarverSettings tunnelConfig;
	private CarverBlocks tunnelBlocks;

	private CarverSettings altTunnelConfig;
	private CarverBlocks altTunnelBlocks;

	private Coupling biomeSource;

	/**
	 * Only biomeSource is checked here; the other arguments are stored as given and first read
	 * when place runs.
	 */
	public CaveCarver(CaveConfig config, RoomSettings roomConfig, CarverSettings tunnelConfig,
			CarverSettings altTunnelConfig, CarverBlocks tunnelBlocks, CarverBlocks altTunnelBlocks,
			Coupling biomeSource) {
		if (biomeSource == null) {
			throw new NullPointerException();
		}

		this.config = config;
		this.roomConfig = roomConfig;
		this.tunnelConfig = tunnelConfig;
		this.altTunnelConfig = altTunnelConfig;
		this.tunnelBlocks = tunnelBlocks;
		this.altTunnelBlocks = altTunnelBlocks;
		this.biomeSource = biomeSource;
	}

	@Override
	public final void place(Schematic target, int startX, int startY, int startZ) {
		if (target == null)
			throw new NullPointerException();

		Random random = new Random(Objects.hash(startX, startY, startZ, config.seed));

		// Random.nextInt throws unless its bound is positive, so tunnelRange and roomRange must be
		// at least 1; the defaults give 2 to 4 tunnels and 4 to 6 second-loop passes.
		int tunnelCount = config.minTunnels + random.nextInt(config.tunnelRange);
		int roomCount = config.minRooms + random.nextInt(config.roomRange);

		for (int i = 0; i < tunnelCount; i++) {
			// Per-index Random used only for the start angle; the product wraps on int overflow,
			// and for i = 0 it has the same seed as random.
			Random localRandom = new Random(Objects.hash(startX, startY, startZ, config.seed) * (i + 1));

			double offset = config.tunnelOffset;
			double dirX = 0;
			double dirZ = 0;

			// Start offset by index: 0 → +X, 1 → −Z, 2 → +Z, 3 → −X, 4 → +X, and 6 → −X because
			// the %3 test comes before %2.
			if (i % 4 == 0) {
				dirX = offset;
			} else if (i % 3 == 0) {
				dirX = -offset;
			} else if (i % 2 == 0) {
				dirZ = offset;
			} else {
				dirZ = -offset;
			}

			Vec3 startDir = tunnelConfig.direction.copy();

			double angleRange = tunnelConfig.minAngle
					+ (localRandom.nextDouble() * (tunnelConfig.maxAngle - tunnelConfig.minAngle));

			// Rotation axis by index, first match wins: 0 and 8 → Z by −angle, 7 → Z, 6 → X by
			// −angle, 5 → X, 4 → (−0.5, 0, −0.5), 3 → (−0.5, 0, 0.5), 2 → (0.5, 0, −0.5), 1 →
			// (0.5, 0, 0.5).
			if (i % 8 == 0) {
				startDir.rotateAroundAxis(new Vec3(0.0, 0.0, 1.0), -angleRange);
			} else if (i % 7 == 0) {
				startDir.rotateAroundAxis(new Vec3(0.0, 0.0, 1.0), angleRange);
			} else if (i % 6 == 0) {
				startDir.rotateAroundAxis(new Vec3(1.0, 0.0, 0.0), -angleRange);
			} else if (i % 5 == 0) {
				startDir.rotateAroundAxis(new Vec3(1.0, 0.0, 0.0), angleRange);
			} else if (i % 4 == 0) {
				startDir.rotateAroundAxis(new Vec3(-0.5, 0, -0.5), angleRange);
			} else if (i % 3 == 0) {
				startDir.rotateAroundAxis(new Vec3(-0.5, 0, 0.5), angleRange);
			} else if (i % 2 == 0) {
				startDir.rotateAroundAxis(new Vec3(0.5, 0, -0.5), angleRange);
			} else {
				startDir.rotateAroundAxis(new Vec3(0.5, 0, 0.5), angleRange);
			}

			// Passes the shared random, so each tunnel's shape depends on every tunnel carved
			// before it; yOffset shifts only the start height.
			carveTunnel(target, random, startDir, tunnelConfig, roomConfig, tunnelBlocks,
					(int) Math.round(startX + dirX), (int) Math.round(startY + config.yOffset),
					(int) Math.round(startZ + dirZ));
		}

		// Repeats the first loop's offsets and axes index for index, using the alternative
		// settings and blocks for roomCount iterations.
		for (int i = 0; i < roomCount; i++) {
			Random localRandom = new Random(Objects.hash(startX, startY, startZ, config.seed) * (i + 1));

			double offset = config.tunnelOffset;
			double dirX = 0;
			double dirZ = 0;

			if (i % 4 == 0) {
				dirX = offset;
			} else if (i % 3 == 0) {
				dirX = -offset;
			} else if (i % 2 == 0) {
				dirZ = offset;
			} else {
				dirZ = -offset;
			}

			Vec3 startDir = altTunnelConfig.direction.copy();

			double angleRange = altTunnelConfig.minAngle
					+ (localRandom.nextDouble() * (altTunnelConfig.maxAngle - altTunnelConfig.minAngle));

			if (i % 8 == 0) {
				startDir.rotateAroundAxis(new Vec3(0.0, 0.0, 1.0), -angleRange);
			} else if (i % 7 == 0) {
				startDir.rotateAroundAxis(new Vec3(0.0, 0.0, 1.0), angleRange);
			} else if (i % 6 == 0) {
				startDir.rotateAroundAxis(new Vec3(1.0, 0.0, 0.0), -angleRange);
			} else if (i % 5 == 0) {
				startDir.rotateAroundAxis(new Vec3(1.0, 0.0, 0.0), angleRange);
			} else if (i % 4 == 0) {
				startDir.rotateAroundAxis(new Vec3(-0.5, 0, -0.5), angleRange);
			} else if (i % 3 == 0) {
				startDir.rotateAroundAxis(new Vec3(-0.5, 0, 0.5), angleRange);
			} else if (i % 2 == 0) {
				startDir.rotateAroundAxis(new Vec3(0.5, 0, -0.5), angleRange);
			} else {
				startDir.rotateAroundAxis(new Vec3(0.5, 0, 0.5), angleRange);
			}

			carveTunnel(target, random, startDir, altTunnelConfig, roomConfig, altTunnelBlocks,
					(int) Math.round(startX + dirX), (int) Math.round(startY + config.yOffset),
					(int) Math.round(startZ + dirZ));
		}
	}

	/**
	 * Carves one tunnel and all of its branches. The particle's first value acts as a diameter:
	 * each step carves a sphere of half that value at the current position and then advances.
	 * Branches are queued first in, first out, and the loop ends only when the current particle's
	 * value is at or below height and the queue is empty.
	 */
	private static void carveTunnel(Schematic target, Random random, Vec3 startDir, CarverSettings tunnelSettings,
			RoomSettings roomSettings, CarverBlocks tunnelBlocks, int startX, int startY, int startZ) {
		if (target == null || startDir == null || tunnelSettings == null || roomSettings == null || tunnelBlocks == null)
			throw new NullPointerException();

		Vec3 wobble = tunnelSettings.size.copy();
		Vec3 damping = tunnelSettings.maxScale.copy();
		double stepSize = tunnelSettings.stepSize;

		int minConsistency = tunnelSettings.minSize;
		int maxConsistency = tunnelSettings.maxSize;

		WobbleParticle initialP = new WobbleParticle(random, startDir, wobble, stepSize, startX, startY, startZ,
				minConsistency, maxConsistency);
		initialP.setDamping(damping.copy());
		initialP.setFactors(tunnelSettings.offsetX, tunnelSettings.offsetZ, 0);

		// With the defaults, 6 plus up to 3 gives a starting value from 6 to under 9, so the first
		// spheres have a radius from 3 to under 4.5.
		double initialSize = tunnelSettings.scale + (random.nextDouble() * tunnelSettings.scaleRange);
		double[] sizes = { initialSize };
		double[] multipliers = { tunnelSettings.decay };

		initialP.setValues(sizes, multipliers);

		LinkedList<WobbleParticle> particles = new LinkedList<>();
		particles.add(initialP);

		boolean finished = false;
		// p is the tunnel being carved; particles holds the branches waiting their turn.
		WobbleParticle p = particles.removeFirst();

		// Generation is not actually recursive. Branches are queued and carved one
		// after another.
		while (!finished) {
			// The age test is evaluated first, so random.nextDouble is drawn only once age exceeds
			// depth; reordering the test would change every later draw.
			boolean branch = tunnelSettings.depth < p.getAge() && random.nextDouble() < tunnelSettings.branchChance;

			if (branch) {
				WobbleParticle startParticle = p.duplicate();
				startParticle.randomRotate(tunnelSettings.branchOffsetX, tunnelSettings.branchOffsetZ);
				startParticle.setConsistency(tunnelSettings.branchMin, tunnelSettings.branchMax);

				double[] values = startParticle.getValues();
				// Branch size is the parent's value times (baseRadius plus up to radiusJitter). A
				// value of 8 with 0.8 and no jitter gives 6.4; with jitter 0.2 it gives 6.4 to
				// under 8.
				values[0] *= tunnelSettings.baseRadius + (tunnelSettings.radiusJitter * random.nextDouble());
				startParticle.setValues(values, startParticle.getMultipliers());
				startParticle.setFactors(tunnelSettings.tiltX, tunnelSettings.tiltY, 0);

				// Queued at the end, so a branch is carved only after the current tunnel and every
				// earlier branch have finished.
				particles.addLast(startParticle);
			}

			// Position is read before update, so the sphere and any room carved this step sit at
			// the step's starting point.
			double tunnelSize = p.getValues()[0] / 2;
			double tunnelX = p.getPosX();
			double tunnelY = p.getPosY();
			double tunnelZ = p.getPosZ();

			carveSphere(target, tunnelBlocks, tunnelX, tunnelY, tunnelZ, tunnelSize);
			p.update();

			if (tunnelSettings.branching && p.getValues()[0] <= tunnelSettings.height) {
				// The room gets its own Random seeded from a single draw, so its many draws take
				// only one int from random.
				carveRoom(new Random(random.nextInt()), target, roomSettings, tunnelX, tunnelY, tunnelZ);
			}

			// Once the value has dropped to height, the next queued branch takes over, and with
			// none left the tunnel is done. While the value stays above height, p keeps stepping.
			if (p.getValues()[0] <= tunnelSettings.height && particles.isEmpty()) {
				finished = true;
			} else if (p.getValues()[0] <= tunnelSettings.height)
				p = particles.removeFirst();
		}
	}

	/**
	 * Cells more than 1.2 inside the radius become fillBlock. Cells in the outer 1.2 shell become
	 * surfaceBlock where upperNoise allows, provided the cell is in bounds and not already
	 * fillBlock.
	 */
	private static void carveSphere(Schematic target, CarverBlocks blocks, double centerX, double centerY,
			double centerZ, double radius) {
		if (target == null || blocks == null)
			throw new NullPointerException();

		NamedBlock fillerBlock = blocks.fillBlock;
		NamedBlock surfaceBlock = blocks.surfaceBlock;
		NamedBlock liquidBlock = blocks.liquidBlock;

		double bufferSize = 0;

		// Skips a sphere whose centre lies farther outside the schematic than its radius.
		if (target.distanceOutside(centerX, centerY, centerZ) > radius + bufferSize) {
			return;
		}

		// Bounds are rounded and both ends are inclusive, so a sphere with radius below 0.5 covers
		// at most the block at its centre.
		int startX = (int) Math.round(centerX - radius);
		int endX = (int) Math.round(centerX + radius);
		int startY = (int) Math.round(centerY - radius);
		int endY = (int) Math.round(centerY + radius);
		int startZ = (int) Math.round(centerZ - radius);
		int endZ = (int) Math.round(centerZ + radius);
		
		// Loop over the rectangle-sized bounds of the sphere.
		for (int x = startX; x <= endX; x++) {
			for (int y = startY; y <= endY; y++) {
				for (int z = startZ; z <= endZ; z++) {
					double distance = Distance.between(centerX, centerY, centerZ, x, y, z);

					if (distance > radius + bufferSize) {
						// Do nothing. Outside of sphere.
					} else if (distance > radius && distance < radius + bufferSize && target.inBounds(x, y, z)
							&& ((NamedBlock) target.getAt(x, y, z)).isAnyOf(Blocks.AIR, Blocks.CAVE_AIR)) {
						if (-Math.abs(blocks.lowerNoise.apply(x, y, z)) + 0.2 >= 0) {
							target.setAt(liquidBlock, x, y, z);
						}
					} else if (distance <= radius && distance > radius - bufferSize - 1.2 && target.inBounds(x, y, z)
							&& !((NamedBlock) target.getAt(x, y, z)).isAnyOf(fillerBlock)) {
						// Surface blocks are only placed where the noise allows it.
						if (!(-Math.abs(blocks.upperNoise.apply(x, y, z)) + 0.1
								+ (1.0 - (distance / radius)) < 0)) {
							// A cell is kept when 0.1 − |noise| + (1 − distance/radius) ≥ 0. At
							// the rim that needs |noise| ≤ 0.1; at distance 2.8 with radius 4 it
							// needs |noise| ≤ 0.4. Cells already set to fillBlock are skipped, so
							// an earlier sphere's interior is not turned into surface.
							target.setAt(surfaceBlock, x, y, z);
						}
					} else if (distance <= radius - bufferSize - 1.2) {
						// Deep cells take fillBlock whatever they held, so overlapping spheres
						// replace each other's surface shells and join into one passage.
						target.setAt(fillerBlock, x, y, z);
					}
				}
			}
		}
	}

	/**
	 * Fills the empty cells of a noisy ellipsoid room, with optional pillar lines, stalactites
	 * and wall decorations.
	 */
	private static void carveRoom(Random localRandom, Schematic target, RoomSettings settings, double centerX,
			double centerY, double centerZ) {
		if (target == null || settings == null)
			throw new NullPointerException();

		double sizeX = settings.radiusX;
		double sizeY = settings.radiusY;
		double sizeZ = settings.radiusZ;

		// Skips a room whose centre lies farther outside the schematic than the length of its
		// radius vector; for radii 6, 2, 6 that is √76 ≈ 8.72.
		if (target.distanceOutside(centerX, centerY, centerZ) > Distance.magnitude(new double[] { sizeX, sizeY, sizeZ })) {
			return;
		}

		boolean pillars = settings.hasPillars;
		boolean decorations = settings.hasDecorations;
		boolean stalactites = settings.hasStalactites;

		NamedBlock fillerBlock = settings.innerBlock;
		NamedBlock pillarBlock = settings.centerBlock;

		int centerXInt = (int) Math.round(centerX);
		int centerYInt = (int) Math.round(centerY);
		int centerZInt = (int) Math.round(centerZ);

		// Pillar marks go every 5 blocks from the rounded centre along each axis, in both
		// directions, while within radius − 1. For example, centre x 10.0 with radiusX 12 marks x
		// = 0, 5, 10, 15, 20. Marks are placed before the fill, and the fill replaces only air, so
		// a non-air pillarBlock survives it.
		for (int x = (int) Math.round(centerX); x < centerX + sizeX - 1.0; x += 5) {
			if (!pillars) {
				break;
			}
			target.setAt(pillarBlock, x, centerYInt, centerZInt);
		}

		for (int x = (int) Math.round(centerX); x > centerX - sizeX + 1.0; x -= 5) {
			if (!pillars) {
				break;
			}
			target.setAt(pillarBlock, x, centerYInt, centerZInt);
		}

		for (int y = (int) Math.round(centerY); y < centerY + sizeY - 1.0; y += 5) {
			if (!pillars) {
				break;
			}
			target.setAt(pillarBlock, centerXInt, y, centerZInt);
		}

		for (int y = (int) Math.round(centerY); y > centerY - sizeY + 1.0; y -= 5) {
			if (!pillars) {
				break;
			}
			target.setAt(pillarBlock, centerXInt, y, centerZInt);
		}

		for (int z = (int) Math.round(centerZ); z < centerZ + sizeZ - 1.0; z += 5) {
			if (!pillars) {
				break;
			}
			target.setAt(pillarBlock, centerXInt, centerYInt, z);
		}

		for (int z = (int) Math.round(centerZ); z > centerZ - sizeZ + 1.0; z -= 5) {
			if (!pillars) {
				break;
			}
			target.setAt(pillarBlock, centerXInt, centerYInt, z);
		}

		int startX = (int) Math.round(centerX - sizeX);
		int endX = (int) Math.round(centerX + sizeX);
		int startY = (int) Math.round(centerY - sizeY);
		int endY = (int) Math.round(centerY + sizeY);
		int startZ = (int) Math.round(centerZ - sizeZ);
		int endZ = (int) Math.round(centerZ + sizeZ);

		for (int x = startX; x <= endX; x++) {
			for (int y = startY; y <= endY; y++) {
				for (int z = startZ; z <= endZ; z++) {
					if (!target.inBounds(x, y, z)) {
						continue;
					}

					// A cell is kept when 0.1 − |noise| + 1 − Σ(offset/radius)² ≥ 0. On the plain
					// ellipsoid surface that needs |noise| ≤ 0.1; at the centre it needs |noise| ≤
					// 1.1.
					double noiseCorrection = -Math.abs(settings.shapeNoise.apply(x, y, z)) + 0.1;

					// Skip points outside the noisy ellipsoid.
					if (noiseCorrection
							+ (1.0 - (((x - centerX) * (x - centerX)) / (sizeX * sizeX)
									+ ((y - centerY) * (y - centerY)) / (sizeY * sizeY)
									+ ((z - centerZ) * (z - centerZ)) / (sizeZ * sizeZ))) < 0) {
						continue;
					}

					// Only empty cells are replaced, so other blocks inside the room stay.
					if (((NamedBlock) target.getAt(x, y, z)).isAnyOf(Blocks.AIR, Blocks.CAVE_AIR)) {
						target.setAt(fillerBlock, x, y, z);

						// With hasStalactites false the chance draw is skipped by short-circuit,
						// but the height draw below still happens, so toggling the flag shifts
						// later random choices. Each filled cell has a 2.5% stalactite chance and
						// a height correction of 7 to 9.
						boolean stalactite = stalactites && localRandom.nextDouble() < 0.025;
						int heightCorrection = 7 + localRandom.nextInt(3);

						if (stalactite) {
							// Fills downward from y to about 7 to 9 below the room's centre
							// height, skipping non-empty or out-of-bounds blocks.
							for (int yCorrect = y; yCorrect > centerYInt - heightCorrection; yCorrect--) {
								if (!target.inBounds(x, yCorrect, z) || !((NamedBlock) target.getAt(x, yCorrect, z))
										.isAnyOf(Blocks.AIR, Blocks.CAVE_AIR)) {
									continue;
								}
								target.setAt(fillerBlock, x, yCorrect, z);
							}
							// The column is filled first, then its top cell at y takes
							// pillarBlock. For example, a centre height of 64 with correction 8
							// fills down to y 57.
							target.setAt(pillarBlock, x, y, z);
						}

						// When decorations are on, each filled cell has a 10% chance to place
						// decor into each in-bounds empty horizontal neighbour: +x gets
						// DECOR_EAST, −x DECOR_WEST, +z DECOR_SOUTH and −z DECOR_NORTH.
						if (decorations && localRandom.nextDouble() < 0.1) {
							if (target.inBounds(x + 1, y, z) && ((NamedBlock) target.getAt(x + 1, y, z)).isAnyOf(Blocks.AIR, Blocks.CAVE_AIR)) {
								target.setAt(Blocks.DECOR_EAST, x + 1, y, z);
							}
							
							if (target.inBounds(x - 1, y, z) && ((NamedBlock) target.getAt(x - 1, y, z)).isAnyOf(Blocks.AIR, Blocks.CAVE_AIR)) {
								target.setAt(Blocks.DECOR_WEST, x - 1, y, z);
							}
							
							if (target.inBounds(x, y, z + 1) && ((NamedBlock) target.getAt(x, y, z + 1)).isAnyOf(Blocks.AIR, Blocks.CAVE_AIR)) {
								target.setAt(Blocks.DECOR_SOUTH, x, y, z + 1);
							}

							if (target.inBounds(x, y, z - 1) && ((NamedBlock) target.getAt(x, y, z - 1)).isAnyOf(Blocks.AIR, Blocks.CAVE_AIR)) {
								target.setAt(Blocks.DECOR_NORTH, x, y, z - 1);
							}						
						}
					}
				}
			}
		}
	}

	@Override
	public final int getWidth() {
		// Width is sizeX and height is sizeZ, the horizontal footprint; sizeY is used only in the
		// origin.
		return config.sizeX;
	}

	@Override
	public final int getHeight() {
		return config.sizeZ;
	}

	@Override
	public final int[] getOrigin() {
		// Integer halves, so the defaults 70, 60, 70 give 35, 30, 35, and odd sizes round down.
		return new int[] { config.sizeX / 2, config.sizeY / 2, config.sizeZ / 2 };
	}

	@Override
	public final Coupling getDistribution() {
		return biomeSource;
	}
}
