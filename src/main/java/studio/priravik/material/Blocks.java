/*
 * Holds every block the generator writes or filters on, each a NamedBlock made once at class
 * initialization from a block-data string by Bukkit.createBlockData. That call goes through the
 * running server, so a server must exist before any field here is read, as the column test
 * arranges first. A field that aliases an earlier field holds that same instance, so a reference
 * comparison such as the vein copy's value != Blocks.EMPTY treats all its names as one block. An
 * alias must follow the field it names, since Java rejects a forward reference to a static field
 * by simple name.
 */
package studio.priravik.material;

import org.bukkit.Bukkit;

/**
 * The block registry. Names that stand for one block are one instance, since filters compare
 * blocks by identity; the terrain's names come first and the other parts name the same blocks
 * under their own words.
 */
public final class Blocks {

    // air and liquids

    public static final NamedBlock AIR = block("minecraft:air");
    /**
     * CAVE_AIR is its own instance, distinct from AIR, so a check for open cells must list both,
     * as the vine strand does with isAnyOf(AIR, CAVE_AIR).
     */
    public static final NamedBlock CAVE_AIR = block("minecraft:cave_air");
    public static final NamedBlock WATER = block("minecraft:water");
    public static final NamedBlock LAVA = block("minecraft:lava");
    /** Skipped when a chunk is written, so whatever the chunk holds there stays. */
    public static final NamedBlock EMPTY = block("minecraft:structure_void");

    // the parts' words for the empty cells they grow into and the liquid they fill

    public static final NamedBlock defaultBlock = AIR;
    /**
     * All of these but OPEN_SPACE_ALT are AIR itself, so a cell written as cavityBlock matches a
     * test for OPEN_SPACE or defaultBlock; OPEN_SPACE_ALT is the separate cave air.
     */
    public static final NamedBlock OPEN_SPACE = AIR;
    public static final NamedBlock OPEN_SPACE_ALT = CAVE_AIR;
    public static final NamedBlock cavityBlock = AIR;
    /**
     * cavityFill and LIQUID are both the same instance as WATER.
     */
    public static final NamedBlock cavityFill = WATER;
    public static final NamedBlock LIQUID = WATER;

    // terrain

    public static final NamedBlock BEDROCK = block("minecraft:bedrock");
    /**
     * Each call to block makes a new NamedBlock, so two fields built from the same string would
     * not be identical under reference comparison; a second name for a block must reuse the first
     * field instead.
     */
    public static final NamedBlock STONE = block("minecraft:stone");
    public static final NamedBlock GRAVEL = block("minecraft:gravel");
    public static final NamedBlock SAND = block("minecraft:sand");
    public static final NamedBlock SANDSTONE = block("minecraft:sandstone");
    public static final NamedBlock SANDSTONE_ACCENT = block("minecraft:smooth_sandstone");
    public static final NamedBlock DIRT = block("minecraft:dirt");
    /**
     * The three strata are granite, diorite and andesite, each its own instance.
     */
    public static final NamedBlock UPPER_STRATUM = block("minecraft:granite");
    public static final NamedBlock MIDDLE_STRATUM = block("minecraft:diorite");
    public static final NamedBlock LOWER_STRATUM = block("minecraft:andesite");
    public static final NamedBlock STONE_ACCENT = block("minecraft:cobblestone");
    public static final NamedBlock CLAY = block("minecraft:clay");

    /**
     * HIGHLAND_SURFACE is DIRT and LOWLAND_SURFACE is SAND, not new blocks.
     */
    public static final NamedBlock HIGHLAND_SURFACE = DIRT;
    public static final NamedBlock LOWLAND_SURFACE = SAND;
    /**
     * SUBSOIL, SEABED_DEPOSIT, MID_DEPTH_DEPOSIT and packedStone below are all CLAY, so a filter
     * on any one of them also matches the others.
     */
    public static final NamedBlock SUBSOIL = CLAY;
    public static final NamedBlock SEABED_DEPOSIT = CLAY;
    public static final NamedBlock MID_DEPTH_DEPOSIT = CLAY;

    /**
     * HOST_STONE and hostStone are both STONE, and HOST_STONE_UPPER and hardStone are both the
     * upper stratum, so once written they cannot be told apart.
     */
    public static final NamedBlock HOST_STONE = STONE;
    public static final NamedBlock HOST_STONE_UPPER = UPPER_STRATUM;
    public static final NamedBlock HOST_STONE_LOWER = LOWER_STRATUM;
    public static final NamedBlock hostStone = STONE;
    public static final NamedBlock hardStone = UPPER_STRATUM;
    /**
     * denseStone is the cobblestone of STONE_ACCENT and coarseStone the GRAVEL instance.
     */
    public static final NamedBlock denseStone = STONE_ACCENT;
    public static final NamedBlock packedStone = CLAY;
    public static final NamedBlock coarseStone = GRAVEL;

    // soils

    public static final NamedBlock PODZOL = block("minecraft:podzol");
    public static final NamedBlock COARSE_DIRT = block("minecraft:coarse_dirt");
    public static final NamedBlock GRASS_BLOCK = block("minecraft:grass_block");
    public static final NamedBlock RED_SAND = block("minecraft:red_sand");
    public static final NamedBlock TERRACOTTA = block("minecraft:terracotta");
    public static final NamedBlock RED_TERRACOTTA = block("minecraft:red_terracotta");
    public static final NamedBlock ORANGE_TERRACOTTA = block("minecraft:orange_terracotta");
    public static final NamedBlock YELLOW_TERRACOTTA = block("minecraft:yellow_terracotta");
    public static final NamedBlock SNOW_BLOCK = block("minecraft:snow_block");

    /**
     * FLOOR_GROUND, FLOOR_SOIL and SOIL_D are all DIRT, the same as HIGHLAND_SURFACE; FLOOR_COVER
     * and SOIL_C are GRASS_BLOCK, FLOOR_LOOSE is COARSE_DIRT and SOIL_E is PODZOL.
     */
    public static final NamedBlock FLOOR_GROUND = DIRT;
    public static final NamedBlock FLOOR_LOOSE = COARSE_DIRT;
    public static final NamedBlock FLOOR_COVER = GRASS_BLOCK;
    public static final NamedBlock FLOOR_SOIL = DIRT;
    public static final NamedBlock SOIL_C = GRASS_BLOCK;
    public static final NamedBlock SOIL_D = DIRT;
    public static final NamedBlock SOIL_E = PODZOL;

    // plants

    public static final NamedBlock GRASS = block("minecraft:grass");
    /**
     * Two-block plants get one instance per half, told apart by the half property in their
     * strings, so each half goes in its own cell.
     */
    public static final NamedBlock TALL_GRASS_LOWER = block("minecraft:tall_grass[half=lower]");
    public static final NamedBlock TALL_GRASS_UPPER = block("minecraft:tall_grass[half=upper]");
    public static final NamedBlock FERN = block("minecraft:fern");
    public static final NamedBlock LARGE_FERN_LOWER = block("minecraft:large_fern[half=lower]");
    public static final NamedBlock LARGE_FERN_UPPER = block("minecraft:large_fern[half=upper]");
    public static final NamedBlock DANDELION = block("minecraft:dandelion");
    public static final NamedBlock POPPY = block("minecraft:poppy");
    public static final NamedBlock ALLIUM = block("minecraft:allium");
    public static final NamedBlock AZURE_BLUET = block("minecraft:azure_bluet");
    public static final NamedBlock BLUE_ORCHID = block("minecraft:blue_orchid");
    public static final NamedBlock CORNFLOWER = block("minecraft:cornflower");
    public static final NamedBlock LILY_OF_THE_VALLEY = block("minecraft:lily_of_the_valley");
    public static final NamedBlock OXEYE_DAISY = block("minecraft:oxeye_daisy");
    public static final NamedBlock PINK_TULIP = block("minecraft:pink_tulip");
    public static final NamedBlock ORANGE_TULIP = block("minecraft:orange_tulip");
    public static final NamedBlock WHITE_TULIP = block("minecraft:white_tulip");
    public static final NamedBlock RED_TULIP = block("minecraft:red_tulip");
    public static final NamedBlock LILAC_LOWER = block("minecraft:lilac[half=lower]");
    public static final NamedBlock LILAC_UPPER = block("minecraft:lilac[half=upper]");
    public static final NamedBlock PEONY_LOWER = block("minecraft:peony[half=lower]");
    public static final NamedBlock PEONY_UPPER = block("minecraft:peony[half=upper]");
    public static final NamedBlock ROSE_BUSH_LOWER = block("minecraft:rose_bush[half=lower]");
    public static final NamedBlock ROSE_BUSH_UPPER = block("minecraft:rose_bush[half=upper]");
    public static final NamedBlock SUNFLOWER_LOWER = block("minecraft:sunflower[half=lower]");
    public static final NamedBlock SUNFLOWER_UPPER = block("minecraft:sunflower[half=upper]");
    public static final NamedBlock BAMBOO = block("minecraft:bamboo");
    public static final NamedBlock LILY_PAD = block("minecraft:lily_pad");
    public static final NamedBlock SUGAR_CANE = block("minecraft:sugar_cane");
    public static final NamedBlock RED_MUSHROOM = block("minecraft:red_mushroom");
    public static final NamedBlock BROWN_MUSHROOM = block("minecraft:brown_mushroom");
    public static final NamedBlock DEAD_BUSH = block("minecraft:dead_bush");
    public static final NamedBlock CACTUS = block("minecraft:cactus");
    public static final NamedBlock SEA_GRASS = block("minecraft:seagrass");

    // vines, each on the face of the block beside it that its name gives

    public static final NamedBlock VINE = block("minecraft:vine");
    /**
     * Field name and state property point opposite ways: VINE_NORTH carries south=true and
     * VINE_EAST carries west=true; Distance.of maps face 'N' to VINE_SOUTH, whose state is
     * north=true.
     */
    public static final NamedBlock VINE_NORTH = block("minecraft:vine[south=true]");
    public static final NamedBlock VINE_SOUTH = block("minecraft:vine[north=true]");
    public static final NamedBlock VINE_EAST = block("minecraft:vine[west=true]");
    public static final NamedBlock VINE_WEST = block("minecraft:vine[east=true]");

    /**
     * The hanging, root and decor names reuse the four vine instances, so a cell written by any of
     * them matches all three names for that side and the matching VINE_ field.
     */
    public static final NamedBlock HANGING_NORTH = VINE_NORTH;
    public static final NamedBlock HANGING_SOUTH = VINE_SOUTH;
    public static final NamedBlock HANGING_EAST = VINE_EAST;
    public static final NamedBlock HANGING_WEST = VINE_WEST;
    public static final NamedBlock ROOT_NORTH = VINE_NORTH;
    public static final NamedBlock ROOT_SOUTH = VINE_SOUTH;
    public static final NamedBlock ROOT_EAST = VINE_EAST;
    public static final NamedBlock ROOT_WEST = VINE_WEST;
    public static final NamedBlock DECOR_NORTH = VINE_NORTH;
    public static final NamedBlock DECOR_SOUTH = VINE_SOUTH;
    public static final NamedBlock DECOR_EAST = VINE_EAST;
    public static final NamedBlock DECOR_WEST = VINE_WEST;

    // trees and tree-like parts: shell, core and edge blocks of each, and their caps

    public static final NamedBlock LOG = block("minecraft:jungle_log");
    public static final NamedBlock WOOD = block("minecraft:jungle_wood");
    public static final NamedBlock LEAVES = block("minecraft:jungle_leaves");
    /**
     * MOSS is LEAVES, the jungle leaves, so moss and those leaves compare as the same block.
     */
    public static final NamedBlock MOSS = LEAVES;
    /**
     * surface, deep and subsurface are the dark oak log, wood and leaves, separate from the jungle
     * set above.
     */
    public static final NamedBlock surface = block("minecraft:dark_oak_log");
    public static final NamedBlock deep = block("minecraft:dark_oak_wood");
    public static final NamedBlock subsurface = block("minecraft:dark_oak_leaves");
    public static final NamedBlock STEM = block("minecraft:mushroom_stem");
    /**
     * STEM_COAT and STEM_CORE are both STEM, so a stem's coat and core cannot be told apart after
     * placement.
     */
    public static final NamedBlock STEM_COAT = STEM;
    public static final NamedBlock STEM_CORE = STEM;
    public static final NamedBlock CAP = block("minecraft:red_mushroom_block");
    public static final NamedBlock ROOT = block("minecraft:oak_log");
    public static final NamedBlock ROOT_CORE = block("minecraft:oak_wood");
    public static final NamedBlock ROOT_CAP = block("minecraft:oak_leaves");
    /**
     * ROOT_CENTRE reuses ROOT_CAP, the oak leaves.
     */
    public static final NamedBlock ROOT_CENTRE = ROOT_CAP;
    /**
     * Tunnel and room blocks use acacia and birch, keeping them distinct from each other and from
     * the tree blocks above.
     */
    public static final NamedBlock TUNNEL_SHELL = block("minecraft:acacia_log");
    public static final NamedBlock TUNNEL_FILL = block("minecraft:acacia_wood");
    public static final NamedBlock TUNNEL_EDGE = block("minecraft:acacia_leaves");
    public static final NamedBlock ROOM_LINING = block("minecraft:birch_log");
    public static final NamedBlock CARVER_SURFACE = block("minecraft:birch_wood");
    public static final NamedBlock ROOM_WALL = block("minecraft:birch_leaves");

    // veins

    public static final NamedBlock veinCore = block("minecraft:coal_ore");
    /**
     * The seven vein blocks are each a distinct ore instance.
     */
    public static final NamedBlock veinInner = block("minecraft:iron_ore");
    public static final NamedBlock veinOuter = block("minecraft:gold_ore");
    public static final NamedBlock richVeinInner = block("minecraft:redstone_ore");
    public static final NamedBlock richVeinOuter = block("minecraft:diamond_ore");
    public static final NamedBlock VEIN_BASE = block("minecraft:emerald_ore");
    public static final NamedBlock VEIN_MIX = block("minecraft:lapis_ore");
    /**
     * These three are aliases: VEIN_TRACE is veinOuter, VEIN_MIX_ALT is richVeinInner and
     * VEIN_TRACE_ALT is richVeinOuter.
     */
    public static final NamedBlock VEIN_TRACE = veinOuter;
    public static final NamedBlock VEIN_MIX_ALT = richVeinInner;
    public static final NamedBlock VEIN_TRACE_ALT = richVeinOuter;

    /**
     * The private constructor keeps the class a holder of constants only.
     */
    private Blocks() {
    }

    /**
     * Runs during static initialization, so a string that Bukkit.createBlockData rejects makes the
     * whole class fail to load.
     */
    private static NamedBlock block(String data) {
        return new NamedBlock(data, Bukkit.createBlockData(data));
    }
}
