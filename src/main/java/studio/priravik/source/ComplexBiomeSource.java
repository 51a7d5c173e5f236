/*
 * Chooses which generators from six weighted lists run in each chunk. The constructor fills those
 * lists and builds four layered samplers whose masks are thresholded simplex noise. getSlices
 * reads the elevation and humidity masks at the chunk centre, then collects samples either from
 * the mountain and lowland samplers or from the two vein samplers. Each sample is moved to one
 * column, and a slice is emitted only when that column lies inside the chunk. The jitter and the
 * generator pick are seeded from the sample's own origin, so neighbouring chunks agree on where a
 * sample lands and at most one of them emits it.
 */
package studio.priravik.source;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.Set;

import org.bukkit.util.noise.SimplexOctaveGenerator;

import studio.priravik.biome.BiomeFace;
import studio.priravik.biome.BiomeVolume;
import studio.priravik.vegetation.VeinBuilder;
import studio.priravik.match.PartGenerator;
import studio.priravik.feature.tree.CarverBlocks;
import studio.priravik.feature.tree.CarverSettings;
import studio.priravik.feature.tree.CaveCarver;
import studio.priravik.feature.tree.CaveConfig;
import studio.priravik.feature.tree.CaveGenerator;
import studio.priravik.feature.tree.CaveVariantGenerator;
import studio.priravik.feature.tree.RootPopulator;
import studio.priravik.feature.tree.RoomSettings;
import studio.priravik.feature.tree.SimplexNoiseFunction;
import studio.priravik.feature.tree.TreeFeature;
import studio.priravik.feature.tree.TunnelGenerator;
import studio.priravik.generation.api.ColumnRef;
import studio.priravik.sampling.LayeredSampler;
import studio.priravik.sampling.Sample;
import studio.priravik.sampling.SampleMask;
import studio.priravik.material.Blocks;
import studio.priravik.material.NamedBlock;
import studio.priravik.particle.Vec3;
import studio.priravik.util.WeightedList;
import studio.priravik.worldgen.LowestHeightGenerator;
import studio.priravik.worldgen.RandomHeightGenerator;

public final class ComplexBiomeSource implements PartGenerator
{
	/**
	 * Each Sample these produce carries an index that selects a slot in biomeLists. Mountains and
	 * lowlands serve elevated chunks; the two vein samplers serve low, humid ones.
	 */
	private LayeredSampler mountains, lowlands, smallVeins, largeVeins;
	/**
	 * Both masks are read only at the chunk centre in getSlices, and the constructor rejects null
	 * for either.
	 */
	private SampleMask elevationMask, humidityMask;
	/**
	 * There are six slots, each holding a weighted list of generators. A sample's index must fall
	 * in 0 to 5, and every slot is given at least one entry, since pick throws on an empty list.
	 */
	private WeightedList<PartGenerator>[] biomeLists;
	
	/**
	 * Null masks are rejected before anything else is built. Every generator and noise field below
	 * receives this same seed.
	 */
	public ComplexBiomeSource( long seed, SampleMask elevationMask, SampleMask humidityMask )
	{
		if ( elevationMask == null || humidityMask == null )
		{
			throw new NullPointerException( );
		}
		
		this.elevationMask = elevationMask;
		this.humidityMask = humidityMask;
		
		Set<NamedBlock> floorblocks = new HashSet<>(3);
		// volumewhitelist is shared by every face and volume filter in this constructor, including
		// the vein filters, so editing it changes all of them. floorblocks is reused by the
		// large-vein face filters.
		Set<NamedBlock> volumewhitelist = new HashSet<>(3);
		
		floorblocks.add( Blocks.FLOOR_COVER );
		floorblocks.add( Blocks.FLOOR_GROUND );
		floorblocks.add( Blocks.FLOOR_LOOSE );
		volumewhitelist.add( Blocks.OPEN_SPACE );
		volumewhitelist.add( Blocks.OPEN_SPACE_ALT );
		
		BiomeFace floorFilter = new BiomeFace( volumewhitelist, floorblocks, 'B' );
		// The four volume filters differ only in their first argument (30, 20, 15, 8). Each one is
		// paired with one height generator below.
		BiomeVolume volumeFilterN1 = new BiomeVolume( 30, volumewhitelist );
		BiomeVolume volumeFilter0 = new BiomeVolume( 20, volumewhitelist );
		BiomeVolume volumeFilter1 = new BiomeVolume( 15, volumewhitelist );
		BiomeVolume volumeFilter2 = new BiomeVolume( 8, volumewhitelist );
		
		// Unlike the three generators below it, this one adds its volume filter before the floor
		// filter.
		LowestHeightGenerator heightGenN1 = new LowestHeightGenerator( 0, 64, 100 ).addFilter( volumeFilterN1 ).addFilter( floorFilter );
		LowestHeightGenerator heightGen0 = new LowestHeightGenerator( 0, 64, 90 ).addFilter( floorFilter ).addFilter( volumeFilter0 );
		LowestHeightGenerator heightGen1 = new LowestHeightGenerator( 0, 64, 85 ).addFilter( floorFilter ).addFilter( volumeFilter1 );
		LowestHeightGenerator heightGen2 = new LowestHeightGenerator( 0, 64, 80 ).addFilter( floorFilter ).addFilter( volumeFilter2 );
		
		// Java cannot create an array of a generic type directly, so a raw array is made and each
		// slot is filled with an empty list. That loop must run before the adds below.
		this.biomeLists = new WeightedList[ 6 ];
		
		for(int i=0;i<this.biomeLists.length;i++)
		{
			this.biomeLists[i] = new WeightedList();
		}
		
		// Slot 0 has a total weight of 100, so about 92% of picks give the first generator and 8%
		// the second. Both use heightGenN1.
		this.biomeLists[ 0 ].add( new CaveGenerator( seed, heightGenN1 ), 92 );
		this.biomeLists[ 0 ].add( new CaveVariantGenerator( seed, heightGenN1 ), 8 );
		// Slot 1 has weights 5 and 95, and the two entries use different height generators.
		this.biomeLists[ 1 ].add( new TunnelGenerator( seed, heightGen0 ), 5 );
		this.biomeLists[ 1 ].add( new TreeFeature( seed, heightGen1 ), 95 );
		// With a single entry, the weight does not matter: slot 2 always yields this generator.
		this.biomeLists[ 2 ].add( new RootPopulator( seed, heightGen2 ), 100 );
		
		{
			// cave carver
			
			CaveConfig c = new CaveConfig();
			
			// CaveConfig's fields are public and are filled directly before the config is handed
			// to the carver below.
			c.seed = seed;
			c.sizeX = 80;
			c.sizeY = 100;
			c.sizeZ = 80;
			c.yOffset = 6.0;
			c.minTunnels = 3;
			c.tunnelRange = 1;
			c.minRooms = 5;
			c.roomRange = 1;
			c.tunnelOffset = 0.0;
			
			SimplexOctaveGenerator gen;
			(gen = new SimplexOctaveGenerator(seed,8)).setScale(0.125);
			
			SimplexNoiseFunction sampler = new SimplexNoiseFunction(gen);
			RoomSettings room = new RoomSettings();
			
			// Throws NullPointerException here if ROOM_WALL is null, before the value is stored in
			// the room settings.
			if ( Blocks.ROOM_WALL == null )
			{
				throw new NullPointerException( );
			}
			
			room.innerBlock = Blocks.ROOM_WALL;
			room.centerBlock = Blocks.ROOM_LINING;
			room.shapeNoise = sampler;
			room.radiusX = 4.0;
			room.radiusY = 3.0;
			room.radiusZ = 4.0;
			
			CarverSettings horiz = new CarverSettings();
			horiz.direction = new Vec3(0.0, 1.0, 0.0);
			
			CarverSettings horizBranch = horiz.withDefaultStep().withOffset(0.0, 0.7).withTallHeight();
			horizBranch.branching = true;
			horizBranch.depth = 15;
			
			CarverSettings horizSize = horizBranch.withBranchChance(0.1).withSizeRange(2, 4);
			horizSize.size = new Vec3(0.03, 0.08, 0.03);
			horizSize.maxScale = new Vec3(1.02, 1.02, 1.02);
			
			CarverSettings horizShape = horizSize.withLargeScale();
			horizShape.decay = 0.983;
			horizShape.withAngleRange(Math.PI/18.0, Math.PI/9.0).withBranchRange(2, 4).withBaseRadius(0.8).withTilt(0.0, 0.9).withBranchOffset(0.1, 0.1);
			
			// This uses the same seed, octave count and scale as the room-shape noise, so llnoise
			// follows the same noise field.
			gen = new SimplexOctaveGenerator(seed,8);
			gen.setScale(0.125);
			
			SimplexNoiseFunction llnoise = new SimplexNoiseFunction(gen);
			// A constant-zero sampler, used as the lower noise of both block sets.
			ZeroNoise zeronoise = new ZeroNoise();
			
			// shallow and deep end up with the same three blocks and the same two noises. shallow
			// sets lowerNoise before withBlocks, and deep sets it on withBlocks' result.
			CarverBlocks shallow = new CarverBlocks();
			shallow.lowerNoise = zeronoise;
			shallow.upperNoise = llnoise;
			shallow.withBlocks(Blocks.CARVER_SURFACE,Blocks.ROOM_LINING,Blocks.ROOM_WALL);
			
			CarverSettings vert = new CarverSettings();
			
			CarverSettings vertBranch = vert.withTallHeight();
			vertBranch.branching = false;
			vertBranch.depth = 15;
			
			CarverSettings vertDecay = vertBranch.withBranchChance(0.025).withDefaultStep();
			vertDecay.decay = 0.98;
			vertDecay.direction = new Vec3(0.0,-1.0,0.0);
			
			CarverSettings vertSize = vertDecay.withAngleRange(Math.PI/6.0,Math.PI/3.0);
			vertSize.size = new Vec3(0.02,0.06,0.02);
			vertSize.maxScale = new Vec3(1.02,1.02,1.02);
			vertSize.withSizeRange(3, 8).withLargeScale().withOffset(1.0,0.0).withTilt(1.0, 0.0).withBranchOffset(0.16, 0.16).withBranchRange(3, 10).withBaseRadius(0.7);
			
			CarverBlocks deep = new CarverBlocks();
			deep.upperNoise = llnoise;
			// withBlocks returns the object whose lowerNoise is set here.
			deep.withBlocks(Blocks.CARVER_SURFACE,Blocks.ROOM_LINING,Blocks.ROOM_WALL).lowerNoise = zeronoise;
			
			// This height generator is used only by the carver; its volume filter (40) is not
			// shared with any other generator.
			LowestHeightGenerator heightGeneric = new LowestHeightGenerator(1,64,120).addFilter(floorFilter).addFilter(new BiomeVolume(40,volumewhitelist));
			PartGenerator factory = new CaveCarver(c,room,horiz,vert,shallow,deep,heightGeneric);
			
			// add to list
			
			this.biomeLists[3].add( factory, 100.0 );
		}
		
		// vein population
    	
    	{
        	// These blocks are the face set for the four small-vein filters, wider than
        	// floorblocks because it also includes the host-stone and soil blocks.
        	Set<NamedBlock> floorwhitelist = new HashSet<>();
			
			floorwhitelist.add( Blocks.HOST_STONE );
			floorwhitelist.add( Blocks.FLOOR_GROUND );
			floorwhitelist.add( Blocks.FLOOR_LOOSE );
			floorwhitelist.add( Blocks.FLOOR_COVER );
			floorwhitelist.add( Blocks.FLOOR_SOIL );
			floorwhitelist.add( Blocks.HOST_STONE_LOWER );
			floorwhitelist.add( Blocks.HOST_STONE_UPPER );
			
			{
				// small veins
				
				RandomHeightGenerator heightGen = new RandomHeightGenerator(1,80,100,seed).addFilter(new BiomeFace(volumewhitelist,floorwhitelist,'W')).addFilter(new BiomeVolume(3,volumewhitelist));
				// The four builders in this block are set up identically except for the face
				// letter given to the height filter ('W', 'E', 'S', 'N'). Each has weight 1, so a
				// slot-4 pick takes each with chance 1/4.
				VeinBuilder builder = new VeinBuilder().withBlocks(Blocks.VEIN_BASE,Blocks.VEIN_MIX,Blocks.VEIN_TRACE);
				builder = builder.withRadius(2.0).withShape(VeinBuilder.SHAPE_DISC).withJitter(0.2).withThickness(7.0);
				builder.angle = 1.8849555921538759;
				// angle and seed are public fields written between the fluent calls; they are set
				// here, ahead of build() further down.
				builder.seed = seed;
				
				PartGenerator factory = builder.withSpread(2.0,1.0).withHeights(heightGen).withTargets(Blocks.HOST_STONE,Blocks.HOST_STONE_UPPER,Blocks.HOST_STONE_LOWER,Blocks.FLOOR_GROUND,Blocks.VEIN_BASE).withExtent(15,15,15).build();
				this.biomeLists[4].add(factory,1.0);
				
				heightGen = new RandomHeightGenerator(1,80,100,seed).addFilter(new BiomeFace(volumewhitelist,floorwhitelist,'E')).addFilter(new BiomeVolume(3,volumewhitelist));
				builder = new VeinBuilder().withBlocks(Blocks.VEIN_BASE,Blocks.VEIN_MIX,Blocks.VEIN_TRACE);
				builder = builder.withRadius(2.0).withShape(VeinBuilder.SHAPE_DISC).withJitter(0.2).withThickness(7.0);
				builder.angle = 1.8849555921538759;
				builder.seed = seed;
				
				factory = builder.withSpread(2.0,1.0).withHeights(heightGen).withTargets(Blocks.HOST_STONE,Blocks.HOST_STONE_UPPER,Blocks.HOST_STONE_LOWER,Blocks.FLOOR_GROUND,Blocks.VEIN_BASE).withExtent(15,15,15).build();
				this.biomeLists[4].add(factory,1.0);
				
				heightGen = new RandomHeightGenerator(1,80,100,seed).addFilter(new BiomeFace(volumewhitelist,floorwhitelist,'S')).addFilter(new BiomeVolume(3,volumewhitelist));
				builder = new VeinBuilder().withBlocks(Blocks.VEIN_BASE,Blocks.VEIN_MIX,Blocks.VEIN_TRACE);
				builder = builder.withRadius(2.0).withShape(VeinBuilder.SHAPE_DISC).withJitter(0.2).withThickness(7.0);
				builder.angle = 1.8849555921538759;
				builder.seed = seed;
				
				factory = builder.withSpread(2.0,1.0).withHeights(heightGen).withTargets(Blocks.HOST_STONE,Blocks.HOST_STONE_UPPER,Blocks.HOST_STONE_LOWER,Blocks.FLOOR_GROUND,Blocks.VEIN_BASE).withExtent(15,15,15).build();
				this.biomeLists[4].add(factory,1.0);
				
				heightGen = new RandomHeightGenerator(1,80,100,seed).addFilter(new BiomeFace(volumewhitelist,floorwhitelist,'N')).addFilter(new BiomeVolume(3,volumewhitelist));
				builder = new VeinBuilder().withBlocks(Blocks.VEIN_BASE,Blocks.VEIN_MIX,Blocks.VEIN_TRACE);
				builder = builder.withRadius(2.0).withShape(VeinBuilder.SHAPE_DISC).withJitter(0.2).withThickness(7.0);
				builder.angle = 1.8849555921538759;
				builder.seed = seed;
				
				factory = builder.withSpread(2.0,1.0).withHeights(heightGen).withTargets(Blocks.HOST_STONE,Blocks.HOST_STONE_UPPER,Blocks.HOST_STONE_LOWER,Blocks.FLOOR_GROUND,Blocks.VEIN_BASE).withExtent(15,15,15).build();
				this.biomeLists[4].add(factory,1.0);
			}
			
			{
				// large veins
				
				LowestHeightGenerator heightGen = new LowestHeightGenerator(1,67,80).addFilter(new BiomeFace(volumewhitelist,floorblocks,'B')).addFilter(new BiomeVolume(10,volumewhitelist));
				// All four large-vein generators use the same height filter ('B' with volume 10).
				// They differ in radius (10, 12, 4, 6), shape, jitter, thickness, spread and in
				// the mix and trace blocks. With equal weights, each is picked a quarter of the
				// time.
				VeinBuilder builder = new VeinBuilder().withBlocks(Blocks.VEIN_BASE,Blocks.VEIN_MIX,Blocks.VEIN_TRACE);
				builder = builder.withRadius(10.0).withShape(VeinBuilder.SHAPE_DISC).withJitter(0.1).withThickness(7.0);
				builder.angle = 2.199114857512855;
				builder.seed = seed;
				
				PartGenerator factory = builder.withSpread(4.0,2.0).withHeights(heightGen).withTargets(Blocks.HOST_STONE,Blocks.HOST_STONE_UPPER,Blocks.HOST_STONE_LOWER,Blocks.FLOOR_GROUND,Blocks.VEIN_BASE).withExtent(15,15,15).build();
				this.biomeLists[5].add(factory,1.0);
				
				heightGen = new LowestHeightGenerator(1,67,80).addFilter(new BiomeFace(volumewhitelist,floorblocks,'B')).addFilter(new BiomeVolume(10,volumewhitelist));
				builder = new VeinBuilder().withBlocks(Blocks.VEIN_BASE,Blocks.VEIN_MIX_ALT,Blocks.VEIN_TRACE_ALT);
				builder = builder.withRadius(12.0).withShape(VeinBuilder.SHAPE_CLUSTER).withJitter(0.07).withThickness(5.0);
				builder.angle = 2.199114857512855;
				builder.seed = seed;
				
				factory = builder.withSpread(3.0,1.8).withHeights(heightGen).withTargets(Blocks.HOST_STONE,Blocks.HOST_STONE_UPPER,Blocks.HOST_STONE_LOWER,Blocks.FLOOR_GROUND,Blocks.VEIN_BASE).withExtent(15,15,15).build();
				this.biomeLists[5].add(factory,1.0);
				
				heightGen = new LowestHeightGenerator(1,67,80).addFilter(new BiomeFace(volumewhitelist,floorblocks,'B')).addFilter(new BiomeVolume(10,volumewhitelist));
				builder = new VeinBuilder().withBlocks(Blocks.VEIN_BASE,Blocks.VEIN_MIX_ALT,Blocks.VEIN_TRACE_ALT);
				builder = builder.withRadius(4.0).withShape(VeinBuilder.SHAPE_LAYER).withJitter(0.07).withThickness(3.0);
				builder.angle = 2.199114857512855;
				builder.seed = seed;
				
				factory = builder.withSpread(2.5,1.4).withHeights(heightGen).withTargets(Blocks.HOST_STONE,Blocks.HOST_STONE_UPPER,Blocks.HOST_STONE_LOWER,Blocks.FLOOR_GROUND,Blocks.VEIN_BASE).withExtent(15,15,15).build();
				this.biomeLists[5].add(factory,1.0);
				
				heightGen = new LowestHeightGenerator(1,67,80).addFilter(new BiomeFace(volumewhitelist,floorblocks,'B')).addFilter(new BiomeVolume(10,volumewhitelist));
				builder = new VeinBuilder().withBlocks(Blocks.VEIN_BASE,Blocks.VEIN_MIX,Blocks.VEIN_TRACE);
				builder = builder.withRadius(6.0).withShape(VeinBuilder.SHAPE_CLUSTER).withJitter(0.07).withThickness(3.0);
				builder.angle = 2.199114857512855;
				builder.seed = seed;
				
				factory = builder.withSpread(2.5,1.4).withHeights(heightGen).withTargets(Blocks.HOST_STONE,Blocks.HOST_STONE_UPPER,Blocks.HOST_STONE_LOWER,Blocks.FLOOR_GROUND,Blocks.VEIN_BASE).withExtent(15,15,15).build();
				this.biomeLists[5].add(factory,1.0);
			}
    	}
    	
    	// initialize biome generation
    	
		this.mountains = new LayeredSampler();
		// All four mountain and lowland layers read one noise field (seed × 5) and differ only in
		// threshold and inversion. The 0.7 mask is true where (1 − |n|)³ exceeds 0.3, while the
		// inverted 0.1 mask is true where that value is below 0.1.
		this.mountains.addLayer( 3, 100, 0, new ThresholdNoise( seed * ( 4 + 1 ), 0.100, true ) );
		this.mountains.addLayer( 0, 22, 1, new ThresholdNoise( seed * ( 4 + 1 ), 0.700, false ) );
		
		this.lowlands = new LayeredSampler();
		// The lowland masks hold where the cubed value exceeds 0.275 and 0.25 respectively, so the
		// 0.75 region contains the 0.725 one.
		this.lowlands.addLayer( 1, 12, 0, new ThresholdNoise( seed * ( 4 + 1 ), 0.725, false ) );
		this.lowlands.addLayer( 2, 6, 0, new ThresholdNoise( seed * ( 4 + 1 ), 0.750, false ) );
		
		this.smallVeins = new LayeredSampler();
		// The vein samplers use other seed multiples, so their masks differ from the mountain
		// ones.
		this.smallVeins.addLayer( 4, 4, 1, new ThresholdNoise( seed * ( 4 + 2 ), 0.725, false ) );
		
		this.largeVeins = new LayeredSampler();
		this.largeVeins.addLayer( 5, 10, 1, new ThresholdNoise( seed * ( 4 + 3 ), 0.725, false ) );
	}

	@SuppressWarnings( "boxing" )
    @Override
	public final List getSlices( int x, int z )
	{
		// Nothing is cached, so each call recomputes from the masks and samplers.
		ArrayList slices = new ArrayList( 1 );
		List<Sample> first = new ArrayList<>( 0 ), second = new ArrayList<>( 0 );
		
		// Block bounds of the chunk, with the max exclusive: chunk x = 2 spans blocks 32 to 47,
		// giving xmin 32 and xmax 48.
		int xmin = x << 4, zmin = z << 4, xmax = xmin + 0x10, zmax = zmin + 0x10;
		
		// Each mask is read once, at the centre block (x 40 for chunk 2), so the whole chunk
		// follows one decision even where a mask changes inside it.
		boolean elevation = this.elevationMask.getValue( xmin + 0x08, zmin + 0x08 );
		boolean humidity = this.humidityMask.getValue( xmin + 0x08, zmin + 0x08 );
		
		// Elevated chunks sample mountains into first and lowlands into second. A low but humid
		// chunk samples only the veins into first, and a low, dry chunk returns an empty list.
		if ( elevation )
		{
			first.addAll( this.mountains.sample( xmin, zmin, xmax, zmax ) );
			second.addAll( this.lowlands.sample( xmin, zmin, xmax, zmax ) );
		}
		
		if ( !elevation && humidity )
		{
			first.addAll( this.smallVeins.sample( xmin, zmin, xmax, zmax ) );
			first.addAll( this.largeVeins.sample( xmin, zmin, xmax, zmax ) );
		}
		
		first.forEach( (sample) -> {
			
			int xc = sample.x, zc = sample.z;
			// The Random is seeded from the sample's origin alone, so every chunk that sees this
			// sample computes the same column and the same pick.
			Random random = new Random( Objects.hash( xc, zc, 0L ) );
			
			// The offset lies in the middle half of the sample: size 100 gives 25 plus 0..49, so
			// 25 to 74. A size below 2 makes nextInt throw.
			xc += ( sample.size >> 2 ) + random.nextInt( sample.size >> 1 );
			zc += ( sample.size >> 2 ) + random.nextInt( sample.size >> 1 );
			
			// A sample is kept only when its column falls inside this chunk; a column outside is
			// emitted by the chunk that contains it.
			if ( xc < xmax && zc < zmax && xc >= xmin && zc >= zmin )
			{
				// The pick draws from the same Random after the two offsets, so it is also fixed
				// per sample.
				PartGenerator source = this.biomeLists[sample.index].pick(random);
				ColumnRef ref = new ColumnRef(source,xc,zc);
				
				slices.add(ref);
			}
			
		} );
		
		second.forEach( (sample) -> {
			
			int xc = sample.x, zc = sample.z;
			Random random = new Random( Objects.hash( xc, zc, 0L ) );
			
			// Lowland samples spread over their whole span, 0 to size − 1 (size 12 gives 0..11),
			// and the size must be positive.
			xc += random.nextInt( sample.size );
			zc += random.nextInt( sample.size );
			
			if ( xc < xmax && zc < zmax && xc >= xmin && zc >= zmin )
			{
				PartGenerator source = this.biomeLists[sample.index].pick(random);
				ColumnRef ref = new ColumnRef(source,xc,zc);
				
				slices.add(ref);
			}
			
		} );
		
		return slices;
	}
}
