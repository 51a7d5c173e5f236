/*
 * Computes terrain shape and block choices from a set of seeded Bukkit simplex octave noises, and
 * builds the ordered list of parts that getParts hands out. The constructor first creates every
 * noise field and sampler, then appends sources in a fixed order: veins, quad, complex (given the
 * highland and river masks), static, a chance source filtered by the beach sampler, ores gated by
 * the mountain sampler, and three density chains that place props on block faces. The sample
 * methods turn a column or voxel into a height or a signed band value, while the block methods
 * pick materials by part id and y, each starting with the same bedrock floor. maskValue and
 * ridgeAt are shared helpers that feed heights, band values, both masks and getBiome, so changing
 * their curves moves all of these together.
 */
package studio.priravik.terrain;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.Set;

import org.bukkit.block.Biome;
import org.bukkit.util.noise.SimplexOctaveGenerator;

import studio.priravik.source.ChanceBiomeSource;
import studio.priravik.source.ComplexBiomeSource;
import studio.priravik.source.OreGenerator;
import studio.priravik.source.QuadBiomeSource;
import studio.priravik.source.SingleBiomeSource;
import studio.priravik.source.StaticBiomeSource;
import studio.priravik.source.VeinListGenerator;
import studio.priravik.biome.BiomeFace;
import studio.priravik.vegetation.DensityChain;
import studio.priravik.vegetation.Distance;
import studio.priravik.match.PartGenerator;
import studio.priravik.generation.api.NoiseSampler;
import studio.priravik.material.Blocks;
import studio.priravik.material.NamedBlock;
import studio.priravik.sampling.SampleMask;
import studio.priravik.schematic.Schematic;
import studio.priravik.worldgen.LowestHeightGenerator;
import studio.priravik.worldgen.RandomHeightGenerator;

public final class TerrainGenerator implements PartGenerator
{
    /**
     * Ordered parts, filled only by the constructor and returned by getParts without copying.
     */
    private List biomeSources;
    /**
     * Each noise field is built once in the constructor from a derived seed, an octave count and a
     * scale; detailNoise, ridgeNoise and depthNoise get identical seed, octaves and scale, so they
     * differ only in how they are sampled.
     */
    private SimplexOctaveGenerator shallowNoise;
    private SimplexOctaveGenerator coastNoise;
    private SimplexOctaveGenerator hillNoise;
    private SimplexOctaveGenerator depthNoise;
    private SimplexOctaveGenerator cliffNoiseA;
    private SimplexOctaveGenerator cliffNoiseB;
    private SimplexOctaveGenerator mountainNoise;
    private SimplexOctaveGenerator erosionNoise;
    private SimplexOctaveGenerator ridgeNoise;
    private SimplexOctaveGenerator extraNoise;
    private SimplexOctaveGenerator peakNoise;
    private SimplexOctaveGenerator maskNoise;
    private SimplexOctaveGenerator detailNoise;
    private SimplexOctaveGenerator densityNoise;
    private SimplexOctaveGenerator thresholdNoise;
    private SimplexOctaveGenerator plateauNoise;
    /**
     * Only x and z affect its value; the y argument is accepted but ignored by the lambda.
     */
    private NoiseSampler mountainSampler;
    /**
     * Read by the complex biome source and by getBlockAt for parts 1 and 2.
     */
    private SampleMask highlandMask;
    /**
     * Read by the complex biome source and by getBiome.
     */
    private SampleMask riverMask;
    /**
     * When true, rows y 1 and 2 get no bedrock, leaving only the solid floor at y 0.
     */
    private boolean excludeSpecial;

    /**
     * veins is checked before anything is built, so a null list fails without leaving a half-made
     * generator. Shifting or multiplying the one seed gives each noise its own field while the
     * whole layout stays reproducible for that seed.
     */
    public TerrainGenerator(long seed, List veins, boolean excludeSpecial)
    {
        if (null == veins)
        {
            throw new NullPointerException();
        }

        this.biomeSources = new ArrayList();
        this.excludeSpecial = excludeSpecial;

        this.shallowNoise = new SimplexOctaveGenerator(seed, 8);
        this.shallowNoise.setScale(0.01D);

        this.coastNoise = new SimplexOctaveGenerator(seed << 1, 8);
        this.coastNoise.setScale(0.01D);

        this.maskNoise = new SimplexOctaveGenerator(seed, 4);
        this.maskNoise.setScale(0.0016666666666666668D);

        this.detailNoise = new SimplexOctaveGenerator(seed, 5);
        this.detailNoise.setScale(0.014285714285714285D);

        this.mountainNoise = new SimplexOctaveGenerator(seed, 3);
        this.mountainNoise.setScale(0.002D);

        this.erosionNoise = new SimplexOctaveGenerator(seed, 6);
        this.erosionNoise.setScale(0.006666666666666667D);

        this.ridgeNoise = new SimplexOctaveGenerator(seed, 5);
        this.ridgeNoise.setScale(0.014285714285714285D);

        this.extraNoise = new SimplexOctaveGenerator(seed << 2, 8);
        this.extraNoise.setScale(0.008333333333333333D);

        this.peakNoise = new SimplexOctaveGenerator(seed * 5L, 8);
        this.peakNoise.setScale(0.008333333333333333D);

        this.hillNoise = new SimplexOctaveGenerator(seed * 3L, 4);
        this.hillNoise.setScale(0.005D);
        
        this.depthNoise = new SimplexOctaveGenerator(seed, 5);
        this.depthNoise.setScale(0.014285714285714285D);
        
        this.cliffNoiseA = new SimplexOctaveGenerator(seed, 3);
        this.cliffNoiseA.setScale(0.0014285714285714286D);
        
        this.cliffNoiseB = new SimplexOctaveGenerator(seed << 1, 3);
        this.cliffNoiseB.setScale(0.0014285714285714286D);
        
        this.densityNoise = new SimplexOctaveGenerator(seed << 2, 6); 
        this.densityNoise.setScale(0.1D / 10.0D);
        
        this.thresholdNoise = new SimplexOctaveGenerator(seed << 2, 5); 
        this.thresholdNoise.setScale(0.01694915254237288D);
        
        // Local generator captured only by the lambda below; it has the same seed and octaves as
        // peakNoise but a smaller scale.
        SimplexOctaveGenerator mountain = new SimplexOctaveGenerator(seed * 5L, 8);
        mountain.setScale(0.0025D);
        // Shifted by +0.35 so that only fairly low noise gives a negative value; the beach
        // sampler, the ore predicate and sampleRoughnessBand all treat a value <= 0 as the
        // mountain-free zone.
        this.mountainSampler = (x, y, z) ->
            mountain.noise(x, z, 1.9D, 0.5D, true) + 0.35D;
            
        this.plateauNoise = new SimplexOctaveGenerator(seed * 6L, 2);
        this.plateauNoise.setScale(2.0D / 20.0D);
        
        this.highlandMask = (x, z) -> {
            // True where 0.65 * maskValue exceeds 0.5, that is where maskValue > ~0.77. This is
            // the same mask term that sampleHeightBand subtracts, so the highland surface matches
            // the eroded areas.
            double highlands = -maskValue(x, z, 0.55D, 0.63D, 1.0D);
            highlands *= 0.65D;
            highlands = highlands + 0.5D;
            if (highlands < 0.0D)
            {
                return true;
            }
            return false;
        };
        
        // ridgeAt with exponent 6 sums two cliff terms of at most 0.5 each, so a river needs both
        // cliff noises near their zero lines: 0.5 from one term needs just over 0.01 from the
        // other to pass 0.51.
        this.riverMask = (x, z) -> {
            double ridge = -ridgeAt(x, z, 6.0D);
            ridge += 0.51D;
            if (ridge < 0.0D)
            {
                return true;
            }
            return false;         
        };
        
        this.biomeSources.add(new VeinListGenerator(seed, veins));
        this.biomeSources.add(new QuadBiomeSource(seed));
        this.biomeSources.add(new ComplexBiomeSource(seed, this.highlandMask, this.riverMask));    
        this.biomeSources.add(new StaticBiomeSource(seed));
        
        // chance in [0, 1], rising just below the mountain sampler's zero line
        NoiseSampler beachSampler = (x, y, z) ->  
        {
            // Worked values: a mountain value of -0.09 becomes 0.05 after the shift and returns
            // 0.5; anything at or above -0.04 clamps to 1, and anything at or below -0.14 gives 0.
            double beach = this.mountainSampler.apply(x, y, z) + 0.14D;
            beach = Math.max(beach, 0.0D);
            beach = Math.min(beach, 0.1D);
            return beach * 10.0D;
        };
        
        ChanceBiomeSource chance = new ChanceBiomeSource(seed, Blocks.LAVA);
        chance.common.addFilter(beachSampler);
        chance.rare.addFilter(beachSampler);
        this.biomeSources.add(chance);
        // Sampled at y 0 because the mountain sampler ignores y; ores are allowed only where that
        // value is below zero.
        this.biomeSources.add(new OreGenerator(seed, (x, z) -> {
            if (this.mountainSampler.apply(x, 0.0D, z) < 0.0D)
            {
                return true;
            }
            return false;
        }));

        // Each face filter below pairs an open set with a solid set; the sea grass filter uses the
        // water set on the open side instead.
        Set open = new HashSet(2);
        open.add(Blocks.AIR);
        open.add(Blocks.CAVE_AIR);
        
        Set floor = new HashSet(5);
        floor.add(Blocks.STONE);
        floor.add(Blocks.GRAVEL);
        floor.add(Blocks.SUBSOIL);
        floor.add(Blocks.STONE_ACCENT);
        floor.add(Blocks.MID_DEPTH_DEPOSIT);
        
        Set water = new HashSet(1);
        water.add(Blocks.WATER);
        
        LowestHeightGenerator seaGrassGen = new LowestHeightGenerator(0, 37, 42)
            .addFilter(new BiomeFace(water, floor, 'B'));
        LowestHeightGenerator mushroomGen = new LowestHeightGenerator(0, 40, 50)
            .addFilter(new BiomeFace(open, floor, 'B'));

        // The result of each add is reassigned, and only the final chain is registered as a part.
        // The sea grass entry is added with 5.0 against 1.0 for each mushroom, and both mushroom
        // entries share one height generator.
        DensityChain chain = new DensityChain(seed, 4, 10);
        Schematic brownMushroom = new Schematic("brown_mushroom_prop", 1, 1, 1, 0, 0, 0);
        brownMushroom.setAt(Blocks.BROWN_MUSHROOM, 0, 0, 0);
        chain = chain
            .add(Distance.of(
                    brownMushroom, 
                    mushroomGen
                ), 1.0D);
        Schematic redMushroom = new Schematic("red_mushroom_prop", 1, 1, 1, 0, 0, 0);
        redMushroom.setAt(Blocks.RED_MUSHROOM, 0, 0, 0);
        chain = chain
            .add(Distance.of(
                    redMushroom, 
                    mushroomGen
                ), 1.0D);
        Schematic seaGrass = new Schematic("sea_grass_prop", 1, 1, 1, 0, 0, 0);
        seaGrass.setAt(Blocks.SEA_GRASS, 0, 0, 0);
        chain = chain
            .add(Distance.of(
                    seaGrass,
                    seaGrassGen
                ), 5.0D); 
        this.biomeSources.add(new SingleBiomeSource(chain));

        // Same members as open and floor, but held in separate set instances.
        Set beach = new HashSet(2);
        beach.add(Blocks.AIR);
        beach.add(Blocks.CAVE_AIR);
        
        Set beach2 = new HashSet(5);
        beach2.add(Blocks.STONE);
        beach2.add(Blocks.GRAVEL);
        beach2.add(Blocks.SUBSOIL);
        beach2.add(Blocks.STONE_ACCENT);
        beach2.add(Blocks.MID_DEPTH_DEPOSIT);

        // One edge generator per face direction; each is used twice below, once in the seeded
        // Distance form with 15 and once on its own with 0.03.
        LowestHeightGenerator edgeGenW = new LowestHeightGenerator(0, 44, 55)
            .addFilter(new BiomeFace(beach, beach2, 'W'));
        LowestHeightGenerator edgeGenE = new LowestHeightGenerator(0, 44, 55)
            .addFilter(new BiomeFace(beach, beach2, 'E'));
        LowestHeightGenerator edgeGenN = new LowestHeightGenerator(0, 44, 55)
            .addFilter(new BiomeFace(beach, beach2, 'N'));
        LowestHeightGenerator edgeGenS = new LowestHeightGenerator(0, 44, 55)
            .addFilter(new BiomeFace(beach, beach2, 'S'));
        
        DensityChain dc = new DensityChain(seed, 6, 15)
            .add(Distance.of(
                    seed,
                    15,
                    edgeGenW,
                    'W'
                ), 1.0D);
                dc = dc
                    .add(Distance.of(
                        seed,
                        15,
                        edgeGenE,
                        'E'
                    ), 1.0D);
                dc = dc
                    .add(Distance.of(
                        seed,
                        15,
                        edgeGenN,
                        'N'
                    ), 1.0D);
                dc = dc
                    .add(Distance.of(
                        seed,
                        15,
                        edgeGenS,
                        'S'
                    ), 1.0D);
                dc = dc
                    .add(Distance.of(edgeGenW), 0.03D);
                dc = dc
                    .add(Distance.of(edgeGenE), 0.03D);
                dc = dc
                    .add(Distance.of(edgeGenN), 0.03D);
                dc = dc
                    .add(Distance.of(edgeGenS), 0.03D);
                
        this.biomeSources.add(new SingleBiomeSource(dc));

        // Covers the stone, strata, subsoil and surface blocks that getBlockAt, getShellBlock and
        // getCoreBlock place; unlike the earlier sets, only plain air (not cave air) is used as
        // the open side here.
        Set walls = new HashSet();   
        walls.add(Blocks.STONE);
        walls.add(Blocks.UPPER_STRATUM);
        walls.add(Blocks.LOWER_STRATUM);
        walls.add(Blocks.MIDDLE_STRATUM);
        walls.add(Blocks.SUBSOIL);
        walls.add(Blocks.HIGHLAND_SURFACE);
        walls.add(Blocks.LOWLAND_SURFACE);

        Set air = new HashSet();
        air.add(Blocks.AIR);

        // All four generators share the seed and ranges, so they differ only in the face their
        // filter checks.
        RandomHeightGenerator hpSouth = new RandomHeightGenerator(0, 70, 100, seed)
            .addFilter(new BiomeFace(air, walls, 'S'));
        RandomHeightGenerator hpNorth = new RandomHeightGenerator(0, 70, 100, seed)
            .addFilter(new BiomeFace(air, walls, 'N'));
        RandomHeightGenerator hpEast = new RandomHeightGenerator(0, 70, 100, seed)
            .addFilter(new BiomeFace(air, walls, 'E'));
        RandomHeightGenerator hpWest = new RandomHeightGenerator(0, 70, 100, seed)
            .addFilter(new BiomeFace(air, walls, 'W'));
        
        // Despite the variable name, this chain ends up with entries for all four faces (S, N, W,
        // E), each built with 20.
        DensityChain densitySouth = new DensityChain(seed, 0, 50)
            .add(Distance.of(
                seed,
                20,
                hpSouth,
                'S'
            ), 1.0D);
        densitySouth = densitySouth
            .add(Distance.of(
                seed,
                20,
                hpNorth,
                'N'
            ), 1.0D);
        densitySouth = densitySouth
            .add(Distance.of(
                seed,
                20,
                hpWest,
                'W'
            ), 1.0D);
        densitySouth = densitySouth
            .add(Distance.of(
                seed,
                20,
                hpEast,
                'E'
            ), 1.0D);

        this.biomeSources.add(new SingleBiomeSource(densitySouth));
    }
    
    @Override
    public final double sampleHeight(int x, int z) 
    {
        // Each noise is mapped from roughly [-1, 1] to [0, 1] and then raised to a power, so most
        // columns stay close to 140 and only high values push toward the 190 maximum. With both
        // noises at 0: 140 + 30 * 0.5^5 + 20 * 0.5^4 = 140 + 0.94 + 1.25 ≈ 142.2.
        return 140 + 30 * Math.pow(this.mountainNoise.noise(x, z, 1.9D, 0.2D, true) * 0.5D + 0.5D, 5) + 20 * Math.pow(this.peakNoise.noise(x, z, 1.9D, 0.5D, true) * 0.5D + 0.5D, 4);
    }

    @Override
    public final double sampleSlope(int x, int z)
    {
        // The noise is not shifted here, so the result spans about 75 to 145 around a centre of
        // 110.
        return 110D + 70D * 
                this.hillNoise.noise(x, z, 1.9D, 0.5D, true) * 0.5D;
    }

    @Override
    public final double sampleDensity(int x, int z)
    {
        // Ranges from 70 to 73.
        return 70D + 3D *
            (this.coastNoise.noise(x, z, 1.9D, 0.5D, true) * 0.5D + 0.5D);
    }

    @Override
    public final double sampleRoughness(int x, int z)
    {
        // Ranges from 60 to 62.
        return 60D + 2D *
            (this.shallowNoise.noise(x, z, 1.9D, 0.5D, true) * 0.5D + 0.5D);
    }

    @Override
    public final double sampleHeightBand(int x, int y, int z, double lowest, double highest)
    {
        double range = highest - lowest;
        // A zero or inverted span would divide by zero or flip the rating, so it is replaced by 1;
        // rating is 0 at lowest and 1 at highest, and goes outside [0, 1] when y is outside the
        // span.
        if (range <= 0.0D)
        {
            range = 1.0D;
        }
        double rating = (y - lowest) / range;
        double inverse = 1.0D - rating;

        double cliff = Math.abs(this.erosionNoise.noise(x, z, 1.9D, 0.4D, true));

        // cliff is (1 - |n|)^2 and the result below is -(1 - 0.3 * cliff) * cliff, so carving
        // peaks at -0.7 on the erosion noise's zero line: |n| = 0 gives -0.7, |n| = 0.5 gives
        // cliff 0.25 and -0.23, and |n| = 1 gives 0.
        cliff = 1.0D - cliff;
        cliff = Math.pow(cliff, 2.0D);

        double result = -((1.0D - cliff) * 0.3D + 1.0D - 0.3D) * cliff;

        // raise the lower half, cut the top fifth
        double inclineAmount = 0.0D;
        if (rating < 0.5D)
        {
            // At rating 0 this adds (0.3)^2 = 0.09; below lowest it keeps growing, for example
            // rating -0.5 gives incline 2 and adds 0.36.
            double incline = 1.0D - (rating / 0.5D);
            inclineAmount = Math.pow(incline * 0.3D, 2.0D);
        }

        if (inverse < 0.2D)
        {
            // Linear cut of up to 0.2 at highest; above highest inverse turns negative and the cut
            // grows, so rating 1.2 gives incline 2 and subtracts 0.4. The two branches can never
            // both apply, because rating below 0.5 makes inverse above 0.5.
            double incline = 1.0D - (inverse / 0.2D);
            inclineAmount = -Math.pow(incline * 0.2D, 1.0D);
        }

        result += 0.5D;

        result += inclineAmount;

        // Adds 0 to 0.2 from 3D ridge noise whose y is stretched by 1.2.
        result += (0.5D + 0.5D * this.ridgeNoise.noise(x, y * 1.2D, z, 1.9D, 0.4D, true)) * 0.2D;

        // Subtracts up to 0.65 where the mask noise is high, using the same mask term the highland
        // mask tests.
        result += -this.maskValue(x, z, 0.55D, 0.63D, 1.0D) * 0.65D;
        
        return result;
    }
    
    @Override
    public final double sampleHeightLimitBand(int x, int y, int z, double lowest, double highest)
    {
        double range = highest - lowest;
        if (range <= 0.0D)
        {
            range = 1.0D;
        }
        double rating = (y - lowest) / range;
        
        // In [-1, 0]; the cube (cutoff 3) keeps it near 0 until the mask noise is well past 0.63.
        double noCave = -this.maskValue(x, z, 0.63D, 0.7D, 3.0D);

        // vertical stretch of the depth noise, from 1 at the bottom to 8 at 80% height
        double depth = 8.0D;
        if (rating <= 0.8D)
        {
            // Worked value: rating 0.4 gives 0.5 * 8 + 0.5 = 4.5, so y is sampled at 110 + (y -
            // 110) * 4.5; near y 110 the stretch changes little. Below lowest the factor drops
            // under 1 and turns negative once rating falls below about -0.114.
            depth = (rating / 0.8D) * depth + (1.0D - (rating / 0.8D));
        }
        // Always in [-0.5, 0] when the noise stays in [-1, 1].
        double depthResult = - 0.5D * (
            0.5D + 
            0.5D * this.depthNoise.noise(x, 110 + (y - 110) * depth, z, 1.9D, 0.5D, true));

        double result = noCave + 0.5D + depthResult;
        
        if (rating >= 0.8D)
        {
            // Linear taper that subtracts up to 0.1 at rating 1, and more above highest.
            double tunnelResult = (rating - 0.8D) / (1.0D - 0.8D);
            tunnelResult = tunnelResult * -0.1D;
            result += tunnelResult;
        }
        
        return result;
    }
    
    @Override
    public final double sampleSlopeBand(int x, int y, int z, double lowest, double highest)
    {
        double range = highest - lowest;
        if (range <= 0.0D)
        {
            range = 1.0D;
        }
        double rating = (y - lowest) / range;
        // Flipped so that 1 means lowest and 0 means highest.
        rating = 1.0D - rating;
        
        double mainScale = 1.0D;
        if (rating < 0.8D)
        {
            // Ridge carving keeps full strength in the bottom fifth of the span and fades to 0 at
            // highest; original rating 0.6 (flipped 0.4) gives 1 - 0.5^4 = 0.9375.
            mainScale = 1.0D - Math.pow(1.0D - (rating / 0.8D), 4.0D);
        }
        double depthResult = - 0.5D * (
            0.5D + 
            0.5D * this.depthNoise.noise(x, y, z, 1.9D, 0.5D, true));
        
        // Exponent 25 keeps (1 - |n|)^25 near 1 only very close to each cliff noise's zero line,
        // so these ridges are narrow; this mask term is the same one getBiome tests.
        double result = -this.ridgeAt(x, z, 25.0D) * mainScale
            + 0.5D + depthResult
            + -this.maskValue(x, z, 0.63D, 0.7D, 3.0D);
        
        return result;
    }
    
    @Override
    public final double sampleDensityBand(int x, int y, int z, double lowest, double highest)
    {    
        double range = highest - lowest;
        if (range <= 0.0D)
        {
            range = 1.0D;
        }
        double rating = (y - lowest) / range;
        double inverse = 1.0D - rating;

        double terrain = 0;
        if (rating < 1)
        {
            // Linear term from 0.5 at lowest down to 0 at highest; rating 0.5 gives 0.25.
            terrain = Math.pow((1.0D - rating) * 0.5D, 1.0D);
        }

        // inverse < -1 only holds when y is more than twice the span above lowest; in that case
        // this overrides the linear terrain term.
        if (inverse < -1)
        {
            // The power is even, so the result stays positive and grows quickly: rating 2.5 gives
            // (-0.5 * 1.2)^8 ≈ 0.017, while rating 3 gives 1.2^8 ≈ 4.3.
            terrain = Math.pow((1.0D - (-inverse)) * 1.2D, 8D);
        }

        double result = 0.5D
            - this.ridgeAt(x, z, 30.0D)
            + terrain
            + -0.5D * (
                0.5D + 
                0.5D * this.depthNoise.noise(x, y, z, 1.9D, 0.5D, true));
        
        return result;
    }

    @Override
    public final double sampleRoughnessBand(int x, int y, int z)
    {
        double mountain = 0.0D;
        // The three contributions below depend on y range and are summed at the end; any y outside
        // every range returns just the 0.0001 constant.
        double mountainValue = this.mountainSampler.apply(x, 0.0D, z);

        // Only in the mountain-free zone and for y 37 to 59; mountainValue is then at most 0, so
        // the plateau and fade terms are what lift it.
        if (y >= 37 && y < 60 && mountainValue <= 0.0D)
        {
            double rating = (y - 37.0D) / (60.0D - 37.0D);
            double dry = 1.0D - rating;

            double fadeTop = 0.0D;
            if (dry < 0.5D)
            {
                // Rises from 0 at mid-band to just under 0.4 at y 59.
                fadeTop = Math.pow(1.0D - dry / 0.5D, 1.8D) * 0.4D;
            }

            double fadeBottom = 0.0D;
            if (rating < 0.5D)
            {
                // Up to 0.3 at y 37, falling to 0 at mid-band.
                fadeBottom = Math.pow(1.0D - rating / 0.5D, 2.6D) * 0.3D;
            }

            double plateauNoise = this.plateauNoise.noise(x, z, 1.9D, 0.5D, true);
            plateauNoise += 1.0D;
            plateauNoise = 0.5D * plateauNoise;
            // Mapped to [0, 1] and cubed, so the plateau adds at most 0.32; at noise 0 it adds
            // 0.125 * 0.32 = 0.04.
            plateauNoise = Math.pow(plateauNoise, 3.0D);

            mountain = mountainValue + plateauNoise * 0.32D + fadeBottom + fadeTop;
        }

        double forest = 0.0D;
        if (y >= 7 && y < 36)
        {
            double treeScale = this.thresholdNoise.noise(x, z, 1.9D, 0.5D, true);
            // treeScale lies between 0.4 and 0.6 and sets where the side ramp stops.
            treeScale = 0.1D * treeScale + 0.5D;

            double rating = (y - 7) / (36.0D - 7.0D);
            double dryness = 1.0D - rating;

            double fadeTop = 1.0D;
            if (dryness < 0.5D)
            {
                // Full strength over the lower half, falling to 0 at the top of the band.
                fadeTop = 1.0D - Math.pow(1.0D - (dryness / 0.5D), 3.0D);
            }

            double fadeSides = 0.0D;
            if (rating < treeScale)
            {
                // Ramps from 0 to 0.1 as rating approaches treeScale, then drops back to 0 once
                // rating reaches it; treeScale 0.5 and rating 0.25 give 0.05.
                fadeSides = (rating / treeScale) * 0.1D + 0.0D;
            }

            double treeThresholdValue = this.densityNoise.noise(x, z, 1.9D, 0.5D, true);
            treeThresholdValue = treeThresholdValue * fadeTop + 0.35D + fadeSides;

            forest = treeThresholdValue;
        }

        // y 7 is in both ranges, so this later block overwrites the forest value computed above.
        if (y < 8 && y > 0)
        {
            double rating = (y - 7) / (36.0D - 7.0D);
            double dryness = -rating;
            double hole = 1.0D;
            if (rating < 1.0D)
            {
                // For y 1 to 7 rating lies between -6/29 and 0, so this always runs, and the hole
                // term goes from about -0.35 at y 1 to -0.6 at y 7.
                hole = (dryness * 2.0D - 1.0D) * 0.6D;
            }
            forest = this.densityNoise.noise(x, z, 1.9D, 0.5D, true) + 1.05D + hole;
        }

        double shallowScale = 0.0001D;

        double result = forest + shallowScale + mountain;

        return result;
    }

    @Override
    public final NamedBlock getSurfaceBlock(int band, int y)
    {
        // Band 1 is water for y in [0, 71); in band 0, y 37..40 gives water and y 0..6 gives
        // lava.
        if (band == 1 && y >= 0 && y < 71)
        {
            return Blocks.WATER;
        }
        if (band == 0)
        {
            if (y >= 37 && y < 41) return Blocks.WATER;
            if (y >= 0 && y < 7) return Blocks.LAVA;
        }
        // Any other band, or y outside these ranges, gives air.
        return Blocks.AIR;
    }

    @Override
    public final NamedBlock getBlockAt(int partID, int x, int y, int z)
    {
        // Seeded only from the coordinates, so the draws are the same across getBlockAt,
        // getShellBlock and getCoreBlock and do not depend on the world seed. At y 1 the y 2 test
        // short-circuits first, so both rows use the first draw and their bedrock patterns match
        // across the three methods. The draw is taken before excludeSpecial is read, so the flag
        // never shifts later draws.
        Random pseudorandom = new Random(Objects.hash(x, y, z, 0L));
        // bedrock floor with a ragged top
        if (y == 2 && pseudorandom.nextBoolean() && !this.excludeSpecial)
        {
            return Blocks.BEDROCK;
        }
        if (y == 1 && pseudorandom.nextBoolean() && !this.excludeSpecial)
        {
            return Blocks.BEDROCK;
        }
        if (y == 0)
        {
            return Blocks.BEDROCK;
        }

        if (partID == 5)
        {
            return Blocks.SAND;
        }

        if (partID == 4)
        {
            return Blocks.SAND;
        }

        if (partID == 3)
        {
            return Blocks.SAND;
        }

        if (partID == 2)
        {
            if (this.highlandMask.getValue(x, z))
            {
                return Blocks.HIGHLAND_SURFACE;
            }
            return Blocks.LOWLAND_SURFACE;
        }

        if (partID == 1)
        {
            // Gravel with a 20% seabed deposit up to y 67, lowland surface for y 68 to 70, and
            // above that the highland mask decides.
            if (y <= 67)
            {
                if (pseudorandom.nextDouble() < 0.2D)
                {
                    return Blocks.SEABED_DEPOSIT;
                }
                return Blocks.GRAVEL;
            }
            if (y <= 70)
            {
                return Blocks.LOWLAND_SURFACE;
            }
            if (this.highlandMask.getValue(x, z))
            {
                return Blocks.HIGHLAND_SURFACE; 
            }
            return Blocks.LOWLAND_SURFACE;
        }

        if (partID == 0)
        {
            // Each test takes a fresh draw, so outcomes cascade: gravel 30%, upper stratum 35%,
            // accent 3.5%, and for y 37 to 59 the mid-depth deposit 3.15%, leaving stone at 28.35%
            // (31.5% outside that range).
            if (pseudorandom.nextDouble() < 0.3D)
            {
                return Blocks.GRAVEL;
            }
            if (pseudorandom.nextDouble() < 0.5D)
            {
                return Blocks.UPPER_STRATUM;
            }
            if (pseudorandom.nextDouble() < 0.1D)
            {
                return Blocks.STONE_ACCENT;
            }
            if (y < 60 && y >= 37 &&  pseudorandom.nextDouble() < 0.1D)
            {
                return Blocks.MID_DEPTH_DEPOSIT;
            }
            return Blocks.STONE;
        }       

        // Any part id other than 0 to 5 falls through to this.
        return Blocks.HIGHLAND_SURFACE;
    }

    @Override
    public final NamedBlock getShellBlock(int partID, int x, int y, int z)
    {
        Random pseudorandom = new Random(Objects.hash(x, y, z, 0L));
        if (y == 2 && pseudorandom.nextBoolean() && !this.excludeSpecial)
        {
            return Blocks.BEDROCK;
        }
        if (y == 1 && pseudorandom.nextBoolean() && !this.excludeSpecial)
        {
            return Blocks.BEDROCK;
        }
        if (y == 0)
        {
            return Blocks.BEDROCK;
        }

        if (partID == 5)
        {
            return Blocks.SAND;
        }

        if (partID == 4)
        {
            return Blocks.SAND;
        }

        if (partID == 3)
        {
            return Blocks.SAND;
        }

        // Part 1 gets subsoil only up to y 70; above that it falls through, as part 2 and unknown
        // ids do, to subsoil as well.
        if (partID == 1 && y <= 70)
        {
            return Blocks.SUBSOIL;
        }

        if (partID == 0)
        {
            return Blocks.STONE;
        }

        return Blocks.SUBSOIL;
    }

    @Override
    public final NamedBlock getCoreBlock(int partID, int x, int y, int z)
    {
        Random pseudorandom = new Random(Objects.hash(x, y, z, 0L));
        if (y == 2 && pseudorandom.nextBoolean() && !this.excludeSpecial)
        {
            return Blocks.BEDROCK;
        }
        if (y == 1 && pseudorandom.nextBoolean() && !this.excludeSpecial)
        {
            return Blocks.BEDROCK;
        }
        if (y == 0)
        {
            return Blocks.BEDROCK;
        }

        // Parts 3, 4 and 5 behave the same: sandstone with a 10% accent draw.
        if (partID == 5)
        {
            if (pseudorandom.nextDouble() < 0.1D)
            {
                return Blocks.SANDSTONE_ACCENT;
            }
            return Blocks.SANDSTONE;
        }

        if (partID == 4)
        {
            if (pseudorandom.nextDouble() < 0.1D)
            {
                return Blocks.SANDSTONE_ACCENT;
            }
            return Blocks.SANDSTONE;
        }

        if (partID == 3)
        {
            if (pseudorandom.nextDouble() < 0.1D)
            {
                return Blocks.SANDSTONE_ACCENT;
            }
            return Blocks.SANDSTONE;
        }

        // horizontal strata bands
        if (partID == 2)
        {
            // Ranges are half-open, and rows between bands stay stone: y 96 gives stone, y 99
            // middle stratum, y 115 upper stratum.
            if (y>=109 && y<111 || y>=114 && y<120 || y>=123 && y<125)
            {
                return Blocks.UPPER_STRATUM;
            }    
            if (y>=94 && y<95 || y>=98 && y<101 || y>=102 && y<104 || y>=105 && y<106)
            {
                return Blocks.MIDDLE_STRATUM;
            }
            if (y>=76 && y<78|| y>=80 && y<84 || y>=90 && y<91)
            {
                return Blocks.LOWER_STRATUM;
            }
        }
        
        return Blocks.STONE;
    }

    @Override
    public final List getParts()
    {
        // Returns the live list, so callers share it with this generator.
        return this.biomeSources;
    }

    @Override
    public final org.bukkit.block.Biome getBiome(int x, int z)
    {
        // Same mask settings as the no-cave term in sampleHeightLimitBand and sampleSlopeBand; it
        // is positive only where the mask noise, mapped to [0, 1], exceeds 0.63.
        double nocave = this.maskValue(x, z, 0.63D, 0.7D, 3.0D);
        boolean masked = 0 < nocave;
        boolean river = this.riverMask.getValue(x, z);

        // Rivers are only reported inside the masked area; unmasked columns are always desert,
        // whatever the river mask says.
        if (masked && river) return org.bukkit.block.Biome.RIVER;
        if (masked) return org.bukkit.block.Biome.JUNGLE_EDGE;
        return org.bukkit.block.Biome.DESERT;
    }

    private double maskValue(int x, int z, double base, double top, double cutoff)
    {
        // top equal to base passes this check; range is then 0, so a value above base becomes 1
        // after the clamp, while a value at or below base gives NaN.
        if (base < 0.0D || base > 1.0D
            || top < base || top > 1.0D
            || cutoff < 1.0D)
        {
            throw new IllegalArgumentException("arguments outside of bounds");
        }
        // Noise is mapped to [0, 1], shifted by base, clamped at 0, scaled by top - base, clamped
        // at 1, then raised to cutoff. With 0.55 and 0.63, a mapped value of 0.59 gives 0.5; with
        // 0.63, 0.7 and cutoff 3, a mapped 0.665 gives 0.5^3 = 0.125.
        double compare = 0.5D + 0.5D * this.maskNoise.noise(x, z, 1.9D, 0.5D, true);
        compare = compare - base;

        if (compare < 0.0D)
        {
            compare = 0.0D;
        }

        double range = top - base;
        compare = compare / range;
        
        if (compare > 1.0D)
        {
            compare = 1.0D;
        }

        return Math.pow(compare, cutoff);   
    }

    private double ridgeAt(int x, int z, double exp)
    {
        // Each cliff term is c - c^2 / 2 with c = (1 - |n|)^exp, so each lies in [0, 0.5] and the
        // sum in [0, 1]; a larger exp narrows the band. With exp 6 and |n| = 0.1, c ≈ 0.531 and
        // the term ≈ 0.390.
        return this.cliffA(x, z, exp) + this.cliffB(x, z, exp);
    }
    
    private double cliffA(int x, int z, double exp)
    {
        // Same formula as cliffB; only the noise field (seed versus seed << 1) differs.
        double cliff = Math.abs(this.cliffNoiseA.noise(x, z, 1.9D, 0.2D, true));
        cliff = 1.0D - cliff;
        cliff = Math.pow(cliff, exp);
        double result = ((1.0D - cliff) * 0.5D + 1.0D - 0.5D) * cliff;
        return result;
    }
    
    private double cliffB(int x, int z, double exp)
    {
        double cliff = Math.abs(this.cliffNoiseB.noise(x, z, 1.9D, 0.2D, true));
        cliff = 1.0D - cliff;
        cliff = Math.pow(cliff, exp);
        double result = ((1.0D - cliff) * 0.5D + 1.0D - 0.5D) * cliff;
        return result;
    }
}
