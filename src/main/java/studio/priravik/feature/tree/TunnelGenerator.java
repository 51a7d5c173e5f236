/*
 * Carves a branching cluster of tunnels into a schematic around an anchor point, using a random
 * sequence that depends only on the anchor and the seed. place runs two passes. The first traces 2
 * or 3 tunnels from the start vector (0,1,0); the second traces 3 or 4 from (0,-1,0), tilted by a
 * random angle. Each tunnel is a WobbleParticle that is stepped over and over, with carveSphere
 * writing fill, shell and noise-gated edge blocks at each position; branches it spawns wait in a
 * queue and are traced after it. The fixed size and origin values and the coupling are returned by
 * the overridden getters.
 */
package studio.priravik.feature.tree;

import java.util.LinkedList;
import java.util.Objects;
import java.util.Random;

import org.bukkit.util.noise.SimplexOctaveGenerator;

import studio.priravik.vegetation.Distance;
import studio.priravik.generation.api.Coupling;
import studio.priravik.match.PartGenerator;
import studio.priravik.material.Blocks;
import studio.priravik.material.NamedBlock;
import studio.priravik.particle.Vec3;
import studio.priravik.particle.WobbleParticle;
import studio.priravik.schematic.Schematic;

public final class TunnelGenerator implements PartGenerator {
    
    /**
     * The seed goes into every Random in place, and one noise generator serves all calls, so a
     * given schematic cell always gets the same edge-noise value.
     */
    private long seed; private SimplexOctaveGenerator noise; 
    private Coupling coupling;
    
    /**
     * A null coupling fails here, at construction, so getDistribution never returns null;
     * setScale(0.125) multiplies block coordinates before each noise sample.
     */
    public TunnelGenerator(long seed, Coupling coupling) {
	if(coupling == null) throw new NullPointerException();
	this.coupling = coupling;
	this.seed = seed;
	this.noise = new SimplexOctaveGenerator(seed, 8);
	noise.setScale(0.125);
    }
    
    @Override
    public final void place(Schematic s, int x, int y, int z) {
	if(s == null) throw new NullPointerException();
	
	// First set of tunnels
	Random r1 = new Random(Objects.hash(x, y, z, seed)); 
	// 2 + nextInt(2) gives 2 or 3 tunnels; r1 is seeded from the anchor and seed alone, so the
	// same anchor always gets the same count.
	int initialPlays = 2 + r1.nextInt(2); 
	for(int i = 0; i < initialPlays; i++) {
	    // The per-tunnel seed is the int hash times (i + 1), which wraps on overflow; for i = 0 it
	    // equals r1's seed.
	    Random r2 = new Random(Objects.hash(x, y, z, seed) * (i + 1));
	    
	    // Starting offsets
	    double startingX = 0;
	    double startingZ = 0;
	    
	    // The first matching test wins: i = 0 and 4 shift x by +1, i = 1 shifts z by -1, i = 2
	    // shifts z by +1 and i = 3 shifts x by -1.
	    if (i % 4 == 0)
	    {
		startingX = 1;
	    }
	    else if (i % 3 == 0)
	    {
		startingX = -1;
	    }
	    else if (i % 2 == 0)
	    {
		startingZ = 1;
	    }
	    else
	    {
		startingZ = -1;
	    }
	    // End of starting offsets

	    double offsetRange = 0;
	    Vec3 direction = new Vec3(0, 1, 0);
	    double yawRange = offsetRange * r2.nextDouble();
	    
	    if (i % 8 == 0)
	    {
		direction.rotateAroundAxis(new Vec3(0.5, 0, 0.5), yawRange);
	    }
	    else if (i % 7 == 0)
	    {
		direction.rotateAroundAxis(new Vec3(0.5, 0, -0.5), yawRange);
	    }
	    else if (i % 6 == 0)
	    {
		direction.rotateAroundAxis(new Vec3(-0.5, 0, 0.5), yawRange);
	    }
	    else if (i % 5 == 0)
	    {
		direction.rotateAroundAxis(new Vec3(-0.5, 0, -0.5), yawRange);
	    }
	    else if (i % 4 == 0)
	    {
		direction.rotateAroundAxis(new Vec3(1, 0, 0), yawRange);
	    }
	    else if (i % 3 == 0)
	    {
		direction.rotateAroundAxis(new Vec3(1, 0, 0), -yawRange);
	    }
	    else if (i % 2 == 0)
	    {
		direction.rotateAroundAxis(new Vec3(0, 0, 1), yawRange);
	    }
	    else
	    {
		direction.rotateAroundAxis(new Vec3(0, 0, 1), -yawRange);
	    }

	    
	    Vec3 positionRandomFactors = new Vec3(0.02, 0.09, 0.02);
	    Vec3 randomFactorMultipliers = new Vec3(1.02, 1.02, 1.02);
	    // Each tunnel starts 4 blocks above the anchor, one block off to the side.
	    WobbleParticle wp = new WobbleParticle(r2, direction, positionRandomFactors, 0.5, x + startingX, y + 4.0, z + startingZ, 3, 6);
	    wp.setDamping(randomFactorMultipliers);
	    wp.setFactors(0, 0.7, 0);
	    // The initial diameter is in [2, 6); the carved radius is half of values[0].
	    double size = 2 + r2.nextDouble() * 4;
	    wp.setValues(new double[]{size}, new double[]{0.96});
	    
	    LinkedList<WobbleParticle> wps = new LinkedList<>(); wps.add(wp); 
	    // The queue holds branches waiting to be traced; wpe is the particle being traced now.
	    boolean generate = true; WobbleParticle wpe = wps.removeFirst();
	    while(generate) {	
		//Add branch to this tunnel
		boolean chance = r2.nextDouble() < 0.01;
		// On a 1% chance per step, a copy of the current particle, rotated and with 0.8 of its
		// diameter, is queued and traced once the current path ends.
		if(chance) {
		    WobbleParticle wpm = wpe.duplicate();
		    wpm.randomRotate(0.5, 0.5);
		    wpm.setConsistency(3, 8);
		    double[] radii = wpm.getValues();
		    radii[0] = radii[0] * 0.8;
		    wpm.setValues(radii, wpm.getMultipliers());
		    wps.addLast(wpm);
		}
		
		//Place tunnel block at the position described by this wobble particle
		double rad = wpe.getValues()[0] / 2.0; 
		double nowX = wpe.getPosX();
		double nowY = wpe.getPosY();
		double nowZ = wpe.getPosZ();
		// Spheres less than 10 blocks above the anchor get a one-block margin where empty cells can
		// turn to stone; deeper spheres get no margin.
		boolean groundy = nowY - y < 10;
		carveSphere(s, Blocks.TUNNEL_SHELL, Blocks.TUNNEL_EDGE, Blocks.TUNNEL_FILL, groundy == true ? 1 : 0, nowX, nowY, nowZ, rad);
		
		//Advance position and evaluate if finished
		wpe.update();
		// The loop only moves on when values[0] reaches 1.62 or less: it then switches to the next
		// queued branch, or stops once the queue is empty.
		if(wpe.getValues()[0] <= 1.62 && wps.isEmpty()) 
		    generate = false;
		else if(wpe.getValues()[0] <= 1.62) wpe = wps.removeFirst();
	    }
	}
	
	// Second set of tunnels
	int furtherPlays = 3 + r1.nextInt(2); 
	for(int i = 0; i < furtherPlays; i++) {	    
	    // Uses the same seed formula as the first pass, so tunnel i here draws the same random
	    // sequence as tunnel i there.
	    Random r2 = new Random(Objects.hash(x, y, z, seed) * (i + 1));

	    // Starting offsets
	    double startingX = 0;
	    double startingZ = 0;

	    if (i % 4 == 0)
	    {
		startingX = 1;
	    }
	    else if (i % 3 == 0)
	    {
		startingX = -1;
	    }
	    else if (i % 2 == 0)
	    {
		startingZ = 1;
	    }
	    else
	    {
		startingZ = -1;
	    }
	    // End of starting offsets

	    double offsetRange = Math.PI / 3;
	    // The start vector points along -y and is then tilted by an angle drawn from [0, π/3).
	    Vec3 direction = new Vec3(0, -1, 0);
	    double yawRange = offsetRange * r2.nextDouble(); 
	    
	    // With at most 4 tunnels, i = 0 tilts about (0.5,0,0.5), i = 1 about z negatively, i = 2
	    // about z positively and i = 3 about x negatively.
	    if (i % 8 == 0)
	    {
		direction.rotateAroundAxis(new Vec3(0.5, 0, 0.5), yawRange);
	    }
	    else if (i % 7 == 0)
	    {
		direction.rotateAroundAxis(new Vec3(0.5, 0, -0.5), yawRange);
	    }
	    else if (i % 6 == 0)
	    {
		direction.rotateAroundAxis(new Vec3(-0.5, 0, 0.5), yawRange);
	    }
	    else if (i % 5 == 0)
	    {
		direction.rotateAroundAxis(new Vec3(-0.5, 0, -0.5), yawRange);
	    }
	    else if (i % 4 == 0)
	    {
		direction.rotateAroundAxis(new Vec3(1, 0, 0), yawRange);
	    }
	    else if (i % 3 == 0)
	    {
		direction.rotateAroundAxis(new Vec3(1, 0, 0), -yawRange);
	    }
	    else if (i % 2 == 0)
	    {
		direction.rotateAroundAxis(new Vec3(0, 0, 1), yawRange);
	    }
	    else
	    {
		direction.rotateAroundAxis(new Vec3(0, 0, 1), -yawRange);
	    }
	    
	    Vec3 positionRandomFactors = new Vec3(0.04, 0.09, 0.04);
	    Vec3 randomFactorMultipliers = new Vec3(1.02, 1.02, 1.02);
	    WobbleParticle wp = new WobbleParticle(r2, direction, positionRandomFactors, 0.5, x + startingX, y + 4.0, z + startingZ, 3, 8);
	    wp.setDamping(randomFactorMultipliers);
	    wp.setFactors(1, 0, 0);
	    // Diameter is in [3, 6), and the diameter multiplier is 0.98 against 0.96 in the first
	    // pass.
	    double size = 3 + r2.nextDouble() * 3;
	    wp.setValues(new double[]{size}, new double[]{0.98});
	    
	    LinkedList<WobbleParticle> wps = new LinkedList<>(); wps.add(wp); 
	    boolean generate = true; WobbleParticle wpe = wps.removeFirst();
	    while(generate) {	   
		//Add branch to this tunnel
		boolean chance = r2.nextDouble() < 0.05;
		// Branches here are five times as likely as in the first pass and are turned by smaller
		// amounts (0.2).
		if(chance) {
		    WobbleParticle wpm = wpe.duplicate();
		    wpm.randomRotate(0.2, 0.2);
		    wpm.setConsistency(3, 8);
		    double[] radii = wpm.getValues();
		    radii[0] = radii[0] * 0.8;
		    wpm.setValues(radii, wpm.getMultipliers());
		    wps.addLast(wpm);
		}
		
		//Place tunnel block at the position described by this wobble particle
		double rad = wpe.getValues()[0] / 2.0; 
		double nowX = wpe.getPosX();
		double nowY = wpe.getPosY();
		double nowZ = wpe.getPosZ();
		// Unlike the first pass, every sphere here gets the one-block edge margin, whatever its
		// height.
		carveSphere(s, Blocks.TUNNEL_SHELL, Blocks.TUNNEL_EDGE, Blocks.TUNNEL_FILL, 1, nowX, nowY, nowZ, rad);
		
		wpe.update();
		if(wpe.getValues()[0] <= 1.62 && wps.isEmpty()) 
		    generate = false;
		else if(wpe.getValues()[0] <= 1.62) wpe = wps.removeFirst();
	    }
	}
    }

    // Fills the sphere's core with fill, lines it with gen and, within sp blocks outside it, turns empty cells into stone where the noise allows
    private void carveSphere(Schematic s, NamedBlock gen, NamedBlock stone, NamedBlock fill, int sp, double cx, double cy, double cz, double r) {
	if(s == null || gen == null ) throw new NullPointerException();
	
	// Returns early when even the margin lies wholly outside the schematic.
	if(s.distanceOutside(cx, cy, cz) > r + sp) return;
	
	// Box bounds round the extent and add the margin; both loop bounds are inclusive.
	int x1 = (int)Math.round(cx - r) - sp; int x2 = (int)Math.round(cx + r) + sp;
	int y1 = (int)Math.round(cy - r) - sp; int y2 = (int)Math.round(cy + r) + sp;
	int z1 = (int)Math.round(cz - r) - sp; int z2 = (int)Math.round(cz + r) + sp;
	// Example: cx = 10.4, r = 2.5, sp = 1 gives x1 = round(7.9) - 1 = 7 and x2 = round(12.9) + 1 =
	// 14.
	for(int i = x1; i <= x2; i++)
	    for(int j = y1; j <= y2; j++)
		for(int k = z1; k <= z2; k++)
		    if((Distance.between(cx, cy, cz, i, j, k) > r + sp)) continue;
		    else if(((Distance.between(cx, cy, cz, i, j, k) > r && (Distance.between(cx, cy, cz, i, j, k) < r + sp))) && s.inBounds(i, j, k) && ((NamedBlock) s.getAt(i, j, k)).isAnyOf(Blocks.AIR, Blocks.CAVE_AIR) ) {
			// Edge blocks go only into air or cave air, and only where |noise| ≤ 0.3. With sp = 0
			// the strict test r < d < r has no solution, so no margin cell is touched.
			double noiseVal = Math.abs(noise.noise(i, j, k, 1.9, 0.5, true)); noiseVal = -noiseVal;
			if(noiseVal + 0.3 >= 0) s.setAt(stone, i, j, k);
		    }
		    else if( (Distance.between(cx, cy, cz, i, j, k) <= r && Distance.between(cx, cy, cz, i, j, k) > r - 1.2) && s.inBounds(i, j, k) && !((NamedBlock) s.getAt(i, j, k)).isAnyOf(fill) ) {
			s.setAt(gen, i, j, k);
		    }
		    else if(Distance.between(cx, cy, cz, i, j, k) <= r - 1.2)
			s.setAt(fill, i, j, k);
    }
    
    @Override
    public final int getWidth() {
	// Together with getHeight, gives a 15-block span.
	return 15;
    }

    @Override
    public final int getHeight() {
	return 15;
    }

    @Override
    public final int[] getOrigin() {
	// x and z of 7 put the origin at the middle of the 0–14 span.
	return new int[]{7, 5, 7};
    }
    
    @Override
    public final Coupling getDistribution() {
	// Returns the coupling passed at construction, which is never null.
	return coupling;
    }
}
