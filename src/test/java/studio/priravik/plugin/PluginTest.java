/*
 * Tests for the plug-in as ExampleServer loads it: what it registers, the per-chunk timing log,
 * biome filling and listener failure in the chunk generator, and the dwg command. The run helper
 * feeds scripted console lines to the server and returns all text they printed, so assertions read
 * the combined transcript. Each test builds its own server. Within a test, though, successive run
 * calls share the player's position, the saved corners and the permission state.
 */
package studio.priravik.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.command.CommandSender;
import org.bukkit.generator.ChunkGenerator;
import org.junit.jupiter.api.Test;

import server.ExampleServer;
import studio.priravik.columns.WorldChunkGenerator;
import studio.priravik.generation.api.ChunkGenerationListener;
import studio.priravik.plugin.command.DwgCommand;
import studio.priravik.plugin.generator.BukkitChunkGenerator;

/**
 * The plug-in as the example server loads it: start, timing, and the /dwg command.
 */
class PluginTest {

    /**
     * Hands each line to the server in order and collects everything printed into one string.
     */
    private static String run(ExampleServer example, String... lines) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Auto-flush is on, so each println reaches the buffer before toString reads it. The
        // buffer is decoded with the platform's default charset.
        PrintStream out = new PrintStream(bytes, true);
        for (String line : lines) {
            example.handle(line, out);
        }
        return bytes.toString();
    }

    @Test
    void startRegistersTheCommandTheListenersAndTheGenerator() {
        ExampleServer example = new ExampleServer(1L);
        assertTrue(example.getPlugin() instanceof Plugin);
        assertTrue(example.getPlugin().getCommand("dwg").getExecutor() instanceof DwgCommand);
        List<Class<?>> listeners = new ArrayList<>();
        example.getServer().getPluginManager().getListeners().forEach(l -> listeners.add(l.getClass()));
        // List equality is order-sensitive, so the two listeners must be registered in exactly
        // this order.
        assertEquals(List.of(PluginListener.class, DecorationListener.class), listeners);
        assertTrue(example.getWorld().getGenerator() instanceof BukkitChunkGenerator);
    }

    @Test
    void everyGeneratedChunkIsReportedWithItsTime() {
        ExampleServer example = new ExampleServer(1L);
        List<String> logged = new ArrayList<>();
        // Collects the message of each record logged from now on. Flush and close have nothing to
        // do.
        example.getPlugin().getLogger().addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                logged.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        // Generating chunk (1, 2) must log exactly one record. Its text must report "2 so far" and
        // be followed by the time taken.
        run(example, "gen 1 2");
        assertEquals(1, logged.size());
        assertTrue(logged.get(0).startsWith("Generated chunk 1 2 (2 so far) in "), logged.get(0));
    }

    @Test
    void aChunksBiomesReachEveryHeightAndAFailingListenerLeavesTheNextChunkFree() {
        World world = new ExampleServer(1L).getWorld();
        WorldChunkGenerator registry = new WorldChunkGenerator(Logger.getAnonymousLogger());
        // A generator built directly on a fresh registry, outside the plug-in.
        BukkitChunkGenerator generator = new BukkitChunkGenerator(registry, new ArrayList<>(), false);
        Map<String, Biome> biomes = new HashMap<>();
        // Only the three-coordinate setter records biomes, keyed as "x y z". The two-coordinate
        // setter ignores them, so a lookup at y 255 succeeds only if generation set biomes by
        // height up to the top.
        ChunkGenerator.BiomeGrid grid = new ChunkGenerator.BiomeGrid() {
            public void setBiome(int x, int z, Biome biome) {
            }

            public void setBiome(int x, int y, int z, Biome biome) {
                biomes.put(x + " " + y + " " + z, biome);
            }

            public Biome getBiome(int x, int z) {
                return null;
            }

            public Biome getBiome(int x, int y, int z) {
                return biomes.get(x + " " + y + " " + z);
            }
        };
        // The listener always throws. The call below must still return and fill the grid, or the
        // test fails on the exception.
        registry.listeners.add((ChunkGenerationListener) (x, z, count, nanos, mean) -> {
            throw new IllegalStateException("listener");
        });
        generator.generateChunkData(world, new Random(), 5, -3, grid);
        assertEquals(Biome.DESERT, grid.getBiome(0, 255, 0));
        registry.listeners.clear();
        // Once the throwing listener is removed, the next chunk must finish within 60 seconds. The
        // preemptive form runs the call on another thread and abandons it at the limit.
        assertTimeoutPreemptively(Duration.ofSeconds(60), () -> generator.generateChunkData(world, new Random(), 5, -2, grid));
    }

    @Test
    void dwgShowsInfoAndHelpToPlayersOnly() {
        ExampleServer example = new ExampleServer(1L);
        // A bare /dwg and an unknown subcommand both show the same info banner.
        assertTrue(run(example, "/dwg").contains("Oasis Desert Demo [Version 1.0.0]"));
        assertTrue(run(example, "/dwg anything").contains("Oasis Desert Demo [Version 1.0.0]"));
        String help = run(example, "/dwg help");
        assertTrue(help.startsWith("Example World Generator Help"));
        assertTrue(help.contains("select an area using /dwg [a/b] then use /dwg regen"));
        // The console sender discards messages. It only needs a name, so it is a sender that is
        // not the player.
        CommandSender console = new CommandSender() {
            @Override
            public void sendMessage(String message) {
            }

            @Override
            public void sendMessage(String[] messages) {
            }

            @Override
            public String getName() {
                return "console";
            }
        };
        org.bukkit.command.PluginCommand dwg = example.getPlugin().getCommand("dwg");
        // The executor returns false for a sender that is not a player.
        assertFalse(dwg.getExecutor().onCommand(console, dwg, "dwg", new String[0]));
    }

    @Test
    void regenRefusesWithoutBothCornersPermissionOrOneOfItsWorlds() {
        ExampleServer example = new ExampleServer(1L);
        // Permission alone is not enough: regen without both corners is refused.
        assertTrue(run(example, "perm on", "/dwg regen").contains("Both locations 'a' and 'b' must be set using /dwg [a/b]"));
        // Each "at" line echoes the new position, and each corner command confirms the save.
        assertEquals("player at 5 70 5\nLocation 'a' saved.\nplayer at 40 70 40\nLocation 'b' saved.\n",
            run(example, "at 5 70 5", "/dwg a", "at 40 70 40", "/dwg b"));
        // Both corners are now set, but without permission the command is refused.
        assertTrue(run(example, "perm off", "/dwg regen").contains("Not enough permissions."));

        World other = new World("other", 1L, null);
        example.getServer().addWorld(other);
        example.getPlayer().teleport(new Location(other, 0, 70, 0));
        // Setting b in the other world leaves a in the first world, so the corners disagree.
        assertTrue(run(example, "perm on", "/dwg b", "/dwg regen").contains("Both locations 'a' and 'b' must be inside the same world."));
        // Moving a to the other world puts both corners there. That world was created without the
        // plug-in's generator, so regen is refused.
        assertTrue(run(example, "/dwg a", "/dwg regen").contains("The default world generator of other is not DWG, cannot regenerate."));
    }

    @Test
    void regenWritesEveryChunkOfTheAreaBackAsFreshlyGenerated() {
        ExampleServer example = new ExampleServer(3L);
        // Biomes are set to plains over x -32 to 15 and z -16 to 15, exactly chunks -2 to 0 by -1
        // to 0.
        for (int x = -32; x < 16; x++) {
            for (int z = -16; z < 16; z++) {
                example.getWorld().setBiome(x, z, Biome.PLAINS);
            }
        }
        // The corners -20,-3 and 10,12 fall in chunks x -2 to 0 (-20 >> 4 = -2, 10 >> 4 = 0) and z
        // -1 to 0. Snow is set at both corners, low at y 5 and high at y 140, so both ends of the
        // height range are dirtied.
        String out = run(example, "at -20 70 -3", "/dwg a", "at 10 70 12", "/dwg b",
            "set -20 5 -3 snow_block", "set 10 140 12 snow_block", "perm on", "/dwg regen");
        assertTrue(out.endsWith("Done regenerating the area.\n"), out);
        // A second server with the same seed gives the reference chunks, untouched by the edits.
        ExampleServer fresh = new ExampleServer(3L);
        for (int cx = -2; cx <= 0; cx++) {
            for (int cz = -1; cz <= 0; cz++) {
                Chunk regenerated = example.getWorld().getChunkAt(cx, cz);
                Chunk generated = fresh.getWorld().getChunkAt(cx, cz);
                for (int x = 0; x < 16; x++) {
                    for (int z = 0; z < 16; z++) {
                        // (cx << 4) + x turns chunk and local x into a world x; for example cx -2
                        // and x 3 give -29.
                        Biome biome = fresh.getWorld().getBiome((cx << 4) + x, 0, (cz << 4) + z);
                        // The biome is read at y 0 on the fresh world and at y 64 on the
                        // regenerated one, so the plains set earlier must be gone at that height.
                        assertEquals(biome, example.getWorld().getBiome((cx << 4) + x, 64, (cz << 4) + z));
                        for (int y = 0; y < 256; y++) {
                            assertTrue(generated.getBlock(x, y, z).getBlockData().matches(regenerated.getBlock(x, y, z).getBlockData()),
                                cx + " " + cz + ": " + x + " " + y + " " + z);
                        }
                    }
                }
            }
        }
    }
}
