/*
 * Builds a branching structure of LOG, WOOD and MOSS blocks into a Schematic: two to four paths
 * grow upward and four to six grow downward from points two blocks off the origin. Each path is
 * traced by a WobbleParticle and stamped as a chain of overlapping layered spheres by fillSphere.
 * Every Random is seeded from the origin and the stored seed, so the same origin and seed
 * reproduce the same blocks. When an upward path's size falls to 1.62 or below, placeFeature adds
 * a noisy flattened blob at its end; downward paths get none. Both helpers share one simplex noise
 * generator.
 */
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

public final class CaveGenerator
  implements PartGenerator
{
  /**
   * Returned unchanged by getDistribution; the constructor rejects null.
   */
  private Coupling world;
  /**
   * Mixed into every Random seed in place, so different seeds place differently at the same
   * origin.
   */
  private long seed;
  private SimplexOctaveGenerator noiseGenerator;
  
  public CaveGenerator(long seed, Coupling world)
  {
    if (world == null) {
      throw new NullPointerException();
    }
    this.world = world;
    
    this.seed = seed;
    
    // setScale multiplies input coordinates, so with the frequency 1.9 both helpers pass, one
    // block steps about 0.24 in noise space.
    this.noiseGenerator = new SimplexOctaveGenerator(seed, 8);
    this.noiseGenerator.setScale(0.125D);
  }
  
  @Override
  public final void place(Schematic schematic, int originX, int originY, int originZ)
  {
    if (schematic == null) {
      throw new NullPointerException();
    }
    // Only the branch and root counts come from this generator; each path gets its own Random
    // below.
    Random random = new Random(Objects.hash(new Object[] { Integer.valueOf(originX), Integer.valueOf(originY), Integer.valueOf(originZ), Long.valueOf(this.seed) }));
    // upward branches
    int branchCount = 2 + random.nextInt(3);
    for (int branch = 0; branch < branchCount; branch++)
    {
      // Objects.hash yields an int, and the multiply by branch + 1 is int arithmetic that may wrap
      // before widening to the long seed; branch 0 gets the same seed as random above.
      Random r = new Random(Objects.hash(new Object[] { Integer.valueOf(originX), Integer.valueOf(originY), Integer.valueOf(originZ), Long.valueOf(this.seed) }) * (branch + 1));
      

      double offX = 0.0D;
      double offZ = 0.0D;
      // With 2 + nextInt(3) branches, indices 0 to 3 start two blocks off in +X, -Z, +Z and -X;
      // the test order matters, since 4 would match % 4 before % 2.
      if (branch % 4 == 0)
      {
        offX = 2.0D;
      }
      else if (branch % 3 == 0)
      {
        offX = -2.0D;
      }
      else if (branch % 2 == 0)
      {
        offZ = 2.0D;
      }
      else
      {
        offZ = -2.0D;
      }
      Vec3 dir = new Vec3(0.0D, 1.0D, 0.0D);
      // up to 20 degrees, in radians
      double maxTilt = 0.3490658503988659D;
      double tilt = 0.0D + r.nextDouble() * maxTilt;
      // Tests run from % 8 down so each index picks one axis: 0 uses Z with -tilt, 1 falls to the
      // last case, 2 uses (0.5, 0, -0.5), 3 uses (-0.5, 0, 0.5); index 4 and 5 occur only in the
      // root loop.
      if (branch % 8 == 0)
      {
        dir.rotateAroundAxis(new Vec3(0.0D, 0.0D, 1.0D), -tilt);
      }
      else if (branch % 7 == 0)
      {
        dir.rotateAroundAxis(new Vec3(0.0D, 0.0D, 1.0D), tilt);
      }
      else if (branch % 6 == 0)
      {
        dir.rotateAroundAxis(new Vec3(1.0D, 0.0D, 0.0D), -tilt);
      }
      else if (branch % 5 == 0)
      {
        dir.rotateAroundAxis(new Vec3(1.0D, 0.0D, 0.0D), tilt);
      }
      else if (branch % 4 == 0)
      {
        dir.rotateAroundAxis(new Vec3(-0.5D, 0.0D, -0.5D), tilt);
      }
      else if (branch % 3 == 0)
      {
        dir.rotateAroundAxis(new Vec3(-0.5D, 0.0D, 0.5D), tilt);
      }
      else if (branch % 2 == 0)
      {
        dir.rotateAroundAxis(new Vec3(0.5D, 0.0D, -0.5D), tilt);
      }
      else
      {
        dir.rotateAroundAxis(new Vec3(0.5D, 0.0D, 0.5D), tilt);
      }
      Vec3 mostDeceleration = new Vec3(0.04D, 0.09D, 0.04D);
      Vec3 leastDeceleration = new Vec3(1.02D, 1.02D, 1.02D);
      
      WobbleParticle root = new WobbleParticle(r, dir, mostDeceleration, 0.5D, originX + offX, originY + 0.0D, originZ + offZ, 3, 6);
      root.setDamping(leastDeceleration);
      // Upward paths use consistency bounds 3 and 6 and factors (0, 0.7, 0); the root loop differs
      // only in these, the direction, the size range and the multiplier.
      root.setFactors(0.0D, 0.7D, 0.0D);
      
      // Size 6 to 9 gives a first sphere radius of 3 to 4.5, since the loop uses half of
      // values[0].
      double length = 6.0D + 3.0D * r.nextDouble();
      
      // values[0] is the size the loop reads; 0.99 is passed as its multiplier.
      root.setValues(new double[] { length }, new double[] { 0.99D });
      


      // Split-off copies wait here and are traced in FIFO order only after the current path ends.
      LinkedList<WobbleParticle> particles = new LinkedList();
      particles.add(root);
      boolean finished = false;
      // The loop ends only once update() brings the current size to 1.62 or below with nothing
      // queued, so it relies on update() shrinking values[0].
      WobbleParticle current = particles.removeFirst();
      while (!finished)
      {
        // Roughly 2% of steps queue a copy, turned randomly and started at 80% of the current
        // size, e.g. size 5 becomes 4.
        boolean doDoubleComponent = r.nextDouble() < 0.02D;
        if (doDoubleComponent)
        {
          WobbleParticle doubleComponent = current.duplicate();
          doubleComponent.randomRotate(0.5D, 0.5D);
          doubleComponent.setConsistency(3, 8);
          double[] values = doubleComponent.getValues();
          values[0] *= 0.8D;
          doubleComponent.setValues(values, doubleComponent.getMultipliers());
          particles.addLast(doubleComponent);
        }
        double radius = current.getValues()[0] / 2.0D;
        double px = current.getPosX();
        double py = current.getPosY();
        double pz = current.getPosZ();
        
        // Stamped at the position read before update(); padding 1 leaves a one-cell band where
        // MOSS may form.
        fillSphere(schematic, Blocks.LOG, Blocks.MOSS, Blocks.WOOD, 1, px, py, pz, radius);
        
        current.update();
        // Centred on the last stamped position, once for each path that ends, queued copies
        // included.
        if (current.getValues()[0] <= 1.62D) {
          placeFeature(new Random(r.nextInt()), schematic, Blocks.LEAVES, Blocks.LOG, px, py, pz);
        }
        if ((current.getValues()[0] <= 1.62D) && (particles.isEmpty())) {
          finished = true;
        }
        else if (current.getValues()[0] <= 1.62D) {
          current = particles.removeFirst();
        }
      }
    }
    // downward roots
    int rootCount = 4 + random.nextInt(3);
    for (int branch = 0; branch < rootCount; branch++)
    {
      // Same seed formula as the upward loop, so root i draws the same sequence as branch i.
      Random r = new Random(Objects.hash(new Object[] { Integer.valueOf(originX), Integer.valueOf(originY), Integer.valueOf(originZ), Long.valueOf(this.seed) }) * (branch + 1));
      

      double offX = 0.0D;
      double offZ = 0.0D;
      if (branch % 4 == 0)
      {
        offX = 2.0D;
      }
      else if (branch % 3 == 0)
      {
        offX = -2.0D;
      }
      else if (branch % 2 == 0)
      {
        offZ = 2.0D;
      }
      else
      {
        offZ = -2.0D;
      }
      Vec3 dir = new Vec3(0.0D, -1.0D, 0.0D);
      // up to 20 degrees, in radians
      double maxTilt = 0.3490658503988659D;
      double tilt = 0.0D + r.nextDouble() * maxTilt;
      if (branch % 8 == 0)
      {
        dir.rotateAroundAxis(new Vec3(0.0D, 0.0D, 1.0D), -tilt);
      }
      else if (branch % 7 == 0)
      {
        dir.rotateAroundAxis(new Vec3(0.0D, 0.0D, 1.0D), tilt);
      }
      else if (branch % 6 == 0)
      {
        dir.rotateAroundAxis(new Vec3(1.0D, 0.0D, 0.0D), -tilt);
      }
      else if (branch % 5 == 0)
      {
        dir.rotateAroundAxis(new Vec3(1.0D, 0.0D, 0.0D), tilt);
      }
      else if (branch % 4 == 0)
      {
        dir.rotateAroundAxis(new Vec3(-0.5D, 0.0D, -0.5D), tilt);
      }
      else if (branch % 3 == 0)
      {
        dir.rotateAroundAxis(new Vec3(-0.5D, 0.0D, 0.5D), tilt);
      }
      else if (branch % 2 == 0)
      {
        dir.rotateAroundAxis(new Vec3(0.5D, 0.0D, -0.5D), tilt);
      }
      else
      {
        dir.rotateAroundAxis(new Vec3(0.5D, 0.0D, 0.5D), tilt);
      }
      Vec3 mostDeceleration = new Vec3(0.04D, 0.09D, 0.04D);
      Vec3 leastDeceleration = new Vec3(1.02D, 1.02D, 1.02D);
      
      WobbleParticle root = new WobbleParticle(r, dir, mostDeceleration, 0.5D, originX + offX, originY + 0.0D, originZ + offZ, 3, 8);
      root.setDamping(leastDeceleration);
      // Roots take consistency bounds 3 and 8 and factors (1, 0, 0).
      root.setFactors(1.0D, 0.0D, 0.0D);
      
      // Roots start at size 3 to 6 (radius 1.5 to 3) and shrink by a 0.98 multiplier.
      double length = 3.0D + 3.0D * r.nextDouble();
      
      root.setValues(new double[] { length }, new double[] { 0.98D });
      


      LinkedList<WobbleParticle> particles = new LinkedList();
      particles.add(root);
      boolean finished = false;
      WobbleParticle current = particles.removeFirst();
      while (!finished)
      {
        boolean doDoubleComponent = r.nextDouble() < 0.02D;
        if (doDoubleComponent)
        {
          WobbleParticle doubleComponent = current.duplicate();
          doubleComponent.randomRotate(0.5D, 0.5D);
          doubleComponent.setConsistency(3, 8);
          double[] values = doubleComponent.getValues();
          values[0] *= 0.8D;
          doubleComponent.setValues(values, doubleComponent.getMultipliers());
          particles.addLast(doubleComponent);
        }
        double radius = current.getValues()[0] / 2.0D;
        double px = current.getPosX();
        double py = current.getPosY();
        double pz = current.getPosZ();
        
        // Padding 0 leaves the band (radius, radius) empty, so roots get no MOSS, only LOG walls
        // and WOOD cores.
        fillSphere(schematic, Blocks.LOG, Blocks.MOSS, Blocks.WOOD, 0, px, py, pz, radius);
        
        current.update();
        if ((current.getValues()[0] <= 1.62D) && (particles.isEmpty())) {
          finished = true;
        }
        else if (current.getValues()[0] <= 1.62D) {
          current = particles.removeFirst();
        }
      }
    }
  }
  
  /**
   * Cells within radius - 1.2 of the centre become inner, cells from there out to radius become
   * wall unless already inner, and air cells in the padding band past radius may become edge. The
   * inner check keeps cores of earlier overlapping spheres from being walled over as a path
   * advances; e.g. radius 3 gives wall between 1.8 and 3 and a core inside 1.8, while radius 1.2
   * or less has no core.
   */
  private void fillSphere(Schematic schematic, NamedBlock wall, NamedBlock edge, NamedBlock inner, int padding, double px, double py, double pz, double radius)
  {
    if ((schematic == null) || (wall == null)) {
      throw new NullPointerException();
    }
    // Skips spheres wholly outside the schematic, widened by padding so a band reaching inside
    // still counts.
    if (schematic.distanceOutside(px, py, pz) > radius + padding) {
      return;
    }
    // E.g. px 10.4, radius 3, padding 1 scans x from round(7.4) - 1 = 6 to round(13.4) + 1 = 14.
    int minX = (int)Math.round(px - radius) - padding;
    int maxX = (int)Math.round(px + radius) + padding;
    int minY = (int)Math.round(py - radius) - padding;
    int maxY = (int)Math.round(py + radius) + padding;
    int minZ = (int)Math.round(pz - radius) - padding;
    int maxZ = (int)Math.round(pz + radius) + padding;
    // Both ends are inclusive, so the scanned box reaches as far on each side of each axis.
    for (int x = minX; x <= maxX; x++) {
      for (int y = minY; y <= maxY; y++) {
        for (int z = minZ; z <= maxZ; z++)
        {
          double dist = Distance.between(px, py, pz, x, y, z);
          if (!(dist > radius + padding))
          {

            if ((dist > radius) && (dist < radius + padding) && (schematic.inBounds(x, y, z)) && (((NamedBlock)schematic.getAt(x, y, z)).isAnyOf(new PartGenerator[] { Blocks.AIR, Blocks.CAVE_AIR })))
            {
              // 0.2 - |noise| is non-negative only where the noise magnitude is at most 0.2, so
              // edge forms patches rather than a full shell.
              double amount = -Math.abs(this.noiseGenerator.noise(x, y, z, 1.9D, 0.5D, true)) + 0.2D;
              if (amount >= 0.0D) {
                schematic.setAt(edge, x, y, z);
              }
            }
            else if ((dist <= radius) && (dist > radius - 1.2D) && (schematic.inBounds(x, y, z)) && (!((NamedBlock)schematic.getAt(x, y, z)).isAnyOf(new PartGenerator[] { inner })))
            {
              schematic.setAt(wall, x, y, z);
            }
            else if (dist <= radius - 1.2D)
            {
              schematic.setAt(inner, x, y, z);
            }
          }
        }
      }
    }
  }
  
  /**
   * Sets short lines of the second block along each axis through the point, then fills a noisy
   * flattened ellipsoid around it with the first block, writing only air cells, now and then
   * hanging a column below a cell and adding side blocks. The caller passes LEAVES as the first
   * block and LOG as the second.
   */
  private void placeFeature(Random r, Schematic schematic, NamedBlock vine, NamedBlock lantern, double px, double py, double pz)
  {
    if ((schematic == null) || (vine == null)) {
      throw new NullPointerException();
    }
    double[] rad = new double[3];
    rad[0] = 6.0D;rad[1] = 2.0D;rad[2] = 6.0D;
    // Skips when the point lies farther outside the schematic than Distance.magnitude of (6, 2,
    // 6).
    if (schematic.distanceOutside(px, py, pz) > Distance.magnitude(rad)) {
      return;
    }
    int rpx = (int)Math.round(px);
    int rpy = (int)Math.round(py);
    int rpz = (int)Math.round(pz);
    double dist;
    // Each X and Z loop sets round(p) and one more cell when round(p) plus or minus 5 stays inside
    // p plus or minus 5: px 10.4 adds 15, px 9.6 adds 5.
    for (dist = (int)Math.round(px); dist < px + 6.0D - 1.0D; dist += 5.0D) {
      schematic.setAt(lantern, (int)dist, rpy, rpz);
    }
    for (dist = (int)Math.round(px); dist > px - 6.0D + 1.0D; dist -= 5.0D) {
      schematic.setAt(lantern, (int)dist, rpy, rpz);
    }
    // Only round(py) is set on Y, since it always lies within one of py and a step of 5
    // overshoots.
    for (dist = (int)Math.round(py); dist < py + 2.0D - 1.0D; dist += 5.0D) {
      schematic.setAt(lantern, rpx, (int)dist, rpz);
    }
    for (dist = (int)Math.round(py); dist > py - 2.0D + 1.0D; dist -= 5.0D) {
      schematic.setAt(lantern, rpx, (int)dist, rpz);
    }
    for (dist = (int)Math.round(pz); dist < pz + 6.0D - 1.0D; dist += 5.0D) {
      schematic.setAt(lantern, rpx, rpy, (int)dist);
    }
    for (dist = (int)Math.round(pz); dist > pz - 6.0D + 1.0D; dist -= 5.0D) {
      schematic.setAt(lantern, rpx, rpy, (int)dist);
    }
    int minX = (int)Math.round(px - 6.0D);
    int maxX = (int)Math.round(px + 6.0D);
    int minY = (int)Math.round(py - 2.0D);
    int maxY = (int)Math.round(py + 2.0D);
    int minZ = (int)Math.round(pz - 6.0D);
    int maxZ = (int)Math.round(pz + 6.0D);
    for (int x = minX; x <= maxX; x++) {
      for (int y = minY; y <= maxY; y++) {
        for (int z = minZ; z <= maxZ; z++) {
          // noisy ellipsoid with radii 6, 2, 6
          if ((schematic.inBounds(x, y, z)) && (!(-Math.abs(this.noiseGenerator.noise(x, y, z, 1.9D, 0.5D, true)) + 0.1D + (1.0D - ((x - px) * (x - px) / 36.0D + (y - py) * (y - py) / 4.0D + (z - pz) * (z - pz) / 36.0D)) < 0.0D))) {
            if (((NamedBlock)schematic.getAt(x, y, z)).isAnyOf(new PartGenerator[] { Blocks.AIR, Blocks.CAVE_AIR }))
            {
              schematic.setAt(vine, x, y, z);
              // Both draws happen for every placed cell even without a column, keeping the random
              // sequence per cell fixed.
              boolean festoon = r.nextDouble() < 0.025D;
              int festoonLength = 7 + r.nextInt(3);
              // Fills air from y down to rpy - festoonLength + 1, e.g. rpy 40 and length 8 stop at
              // 33; cell y was just set, so filling starts below it.
              for (int j = y; (festoon) && (j > rpy - festoonLength); j--) {
                if ((schematic.inBounds(x, j, z)) && (((NamedBlock)schematic.getAt(x, j, z)).isAnyOf(new PartGenerator[] { Blocks.AIR, Blocks.CAVE_AIR }))) {
                  schematic.setAt(vine, x, j, z);
                }
              }
              if (festoon) {
                // Caps the column by overwriting its top cell with the second block.
                schematic.setAt(lantern, x, y, z);
              }
              // One 10% draw decides all four side placements, each only into air within bounds.
              boolean leaves = r.nextDouble() < 0.1D;
              if ((leaves) && (schematic.inBounds(x + 1, y, z)) && (((NamedBlock)schematic.getAt(x + 1, y, z)).isAnyOf(new PartGenerator[] { Blocks.AIR, Blocks.CAVE_AIR }))) {
                schematic.setAt(Blocks.VINE_EAST, x + 1, y, z);
              }
              if ((leaves) && (schematic.inBounds(x - 1, y, z)) && (((NamedBlock)schematic.getAt(x - 1, y, z)).isAnyOf(new PartGenerator[] { Blocks.AIR, Blocks.CAVE_AIR }))) {
                schematic.setAt(Blocks.VINE_WEST, x - 1, y, z);
              }
              if ((leaves) && (schematic.inBounds(x, y, z + 1)) && (((NamedBlock)schematic.getAt(x, y, z + 1)).isAnyOf(new PartGenerator[] { Blocks.AIR, Blocks.CAVE_AIR }))) {
                schematic.setAt(Blocks.VINE_SOUTH, x, y, z + 1);
              }
              if ((leaves) && (schematic.inBounds(x, y, z - 1)) && (((NamedBlock)schematic.getAt(x, y, z - 1)).isAnyOf(new PartGenerator[] { Blocks.AIR, Blocks.CAVE_AIR }))) {
                schematic.setAt(Blocks.VINE_NORTH, x, y, z - 1);
              }
            }
          }
        }
      }
    }
  }
  
  @Override
  public final int getWidth()
  {
    // Fixed extent reported to the caller; place does not read it.
    return 70;
  }
  
  @Override
  public final int getHeight()
  {
    return 70;
  }
  
  @Override
  public final int[] getOrigin()
  {
    // Fixed offset reported to the caller; place works from the origin it is given.
    int[] origin = new int[3];
    origin[0] = 35;origin[1] = 30;origin[2] = 35;
    return origin;
  }
  
  @Override
  public final Coupling getDistribution()
  {
    return this.world;
  }
}
