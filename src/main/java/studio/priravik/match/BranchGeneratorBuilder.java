/*
 * Gathers the settings for a BranchGenerator and copies them into a new instance in build. The
 * setters validate their input: lengths need 0 ≤ min ≤ max, the threshold must be above zero, and
 * blocks and noise must not be null. build throws IllegalStateException unless the blocks, noise,
 * maxDeviation and typeName are set. Any other field left unset keeps its Java default of zero.
 */
package studio.priravik.match;

import java.util.ArrayList;
import java.util.List;

import studio.priravik.generation.api.NoiseSampler;
import studio.priravik.material.NamedBlock;
import studio.priravik.particle.Vec3;

public final class BranchGeneratorBuilder {
	
	public long seed;
	@SuppressWarnings("unused")
	private double curvature;
	public Vec3 maxDeviation;
	@SuppressWarnings("unused")
	private int minLength, maxLength;
	@SuppressWarnings("unused")
	private double startOffsetX, startOffsetY;
	public double thickness;
	
	private NamedBlock innerBlock;
	private NamedBlock shellBlock;
	private NamedBlock coreBlock;
	
	private NoiseSampler coreNoise;
	private NoiseSampler shellNoise;
	/**
	 * build copies this list, so adding to it afterwards does not change an existing generator.
	 */
	public List<PartGenerator> parts = new ArrayList<>();
	private double threshold;
	public String typeName;
	
	public final BranchGenerator build() {
		if(this.shellBlock == null || this.coreBlock == null || this.innerBlock == null || this.maxDeviation == null || this.coreNoise == null || this.shellNoise == null || this.typeName == null) throw new IllegalStateException("incomplete builder");
		
		// The byte argument only selects the package-private constructor.
		BranchGenerator g = new BranchGenerator((byte) 0);
		
		g.seed = this.seed;
		
		g.curvature = this.curvature;
		// The same Vec3 reference is shared; the generator copies it before handing it to the
		// particle.
		g.maxDeviation = this.maxDeviation;
		g.minLength = this.minLength;
		g.maxLength = this.maxLength;
		
		g.startOffsetX = this.startOffsetX;
		g.startOffsetY = this.startOffsetY;
		
		g.thickness = this.thickness;
		
		g.innerBlock = this.innerBlock;
		g.shellBlock = this.shellBlock;
		g.coreBlock = this.coreBlock;
		
		g.coreNoise = this.coreNoise;
		g.shellNoise = this.shellNoise;
		
		g.parts = new ArrayList<>(this.parts);
		
		g.threshold = this.threshold;
		
		return g;
	}
	
	public final BranchGeneratorBuilder withDefaultCurvature() {
		// Curvature stays 0 unless this is called.
		this.curvature = 0.5;
		
		return this;
	}
	
	public final BranchGeneratorBuilder withLength(int min, int max) {
		if(min < 0) throw new IllegalArgumentException("invalid value");
		if(max < min) throw new IllegalArgumentException("invalid value");
		
		this.minLength = min;
		this.maxLength = max;
		
		return this;
	}
	
	public final BranchGeneratorBuilder withStartOffset(double x, double y) {
		this.startOffsetY = y;
		this.startOffsetX = x;
		
		return this;
	}
	
	public final BranchGeneratorBuilder withBlocks(NamedBlock inner, NamedBlock shell, NamedBlock core) {
		if(inner == null || shell == null || core == null) throw new NullPointerException();
		
		this.innerBlock = inner;
		this.shellBlock = shell;
		this.coreBlock = core;
		
		return this;
	}
	
	public final BranchGeneratorBuilder withNoise(NoiseSampler core, NoiseSampler shell) {
		if(core == null || shell == null) throw new NullPointerException();
		
		this.coreNoise = core;
		this.shellNoise = shell;
		
		return this;
	}
	
	public final BranchGeneratorBuilder withThreshold(double stopBelow) {
		// A threshold of 0 or less is rejected, because the loop stops only when thickness reaches
		// the threshold.
		if(stopBelow <= 0) throw new IllegalArgumentException("never stops");
		
		this.threshold = stopBelow;
		
		return this;
	}
	
}
