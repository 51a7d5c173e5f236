// Example server for the stand-in Bukkit API: loads the plug-in named in plugin.yml and plays a server for it, from standard input or from tests.
package server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.generator.ChunkGenerator;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * A one-world server with one player. Input lines: {@code gen CX CZ}, {@code column X Z},
 * {@code at X Y Z}, {@code set X Y Z MATERIAL}, {@code perm on|off} and commands such as
 * {@code /dwg help}.
 */
public class ExampleServer {
    public static final String VERSION = "stand-in (MC: 1.16.5)";
    public static final String REGEN_PERMISSION = "dwg_oasisdesert.command.regen";

    private final Server server;
    private final JavaPlugin plugin;
    private final World world;
    private final Player player;

    /** Loads and enables the plug-in, makes the world "world" with this seed, and puts a player in it. */
    public ExampleServer(long seed) {
        ClassLoader loader = ExampleServer.class.getClassLoader();
        PluginDescriptionFile description = new PluginDescriptionFile(readResource(loader, "plugin.yml"));
        server = new Server(VERSION);
        Bukkit.setServer(server);
        try {
            Class<? extends JavaPlugin> main = Class.forName(description.getMain(), true, loader).asSubclass(JavaPlugin.class);
            plugin = main.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new IllegalStateException("cannot create the plug-in's main class " + description.getMain(), e);
        }
        plugin.init(server, description);
        plugin.enable();
        ChunkGenerator generator = plugin.getDefaultWorldGenerator("world", null);
        world = new World("world", seed, generator);
        server.addWorld(world);
        // A server loads the spawn chunk when it loads the world.
        world.getChunkAt(0, 0);
        UUID id = UUID.nameUUIDFromBytes("OfflinePlayer:player".getBytes(StandardCharsets.UTF_8));
        player = new Player("player", id, new Location(world, 0, 80, 0));
        server.addPlayer(player);
    }

    public Server getServer() {
        return server;
    }

    public JavaPlugin getPlugin() {
        return plugin;
    }

    public World getWorld() {
        return world;
    }

    public Player getPlayer() {
        return player;
    }

    /** Executes one input line, printing the answer to out. */
    public void handle(String line, PrintStream out) {
        String text = line.trim();
        if (text.startsWith("/")) {
            command(text.substring(1), out);
            return;
        }
        String[] w = text.split("\\s+");
        try {
            switch (w[0]) {
                case "gen":
                    if (w.length == 3) {
                        gen(Integer.parseInt(w[1]), Integer.parseInt(w[2]), out);
                        return;
                    }
                    break;
                case "column":
                    if (w.length == 3) {
                        column(Integer.parseInt(w[1]), Integer.parseInt(w[2]), out);
                        return;
                    }
                    break;
                case "at":
                    if (w.length == 4) {
                        Location to = new Location(player.getLocation().getWorld(), Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3]));
                        player.teleport(to);
                        out.println("player at " + to.getBlockX() + " " + to.getBlockY() + " " + to.getBlockZ());
                        return;
                    }
                    break;
                case "set":
                    if (w.length == 5) {
                        set(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]), w[4], out);
                        return;
                    }
                    break;
                case "perm":
                    if (w.length == 2 && (w[1].equals("on") || w[1].equals("off"))) {
                        player.setPermission(REGEN_PERMISSION, w[1].equals("on"));
                        out.println("permission " + REGEN_PERMISSION + " " + w[1]);
                        return;
                    }
                    break;
                default:
                    break;
            }
        } catch (NumberFormatException e) {
            // falls through to "unknown input"
        }
        out.println("unknown input: " + text);
    }

    private void gen(int cx, int cz, PrintStream out) {
        Chunk chunk = world.getChunkAt(cx, cz);
        Map<Material, Integer> blocks = new EnumMap<>(Material.class);
        Map<Biome, Integer> biomes = new EnumMap<>(Biome.class);
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                for (int y = 0; y < 256; y++) {
                    blocks.merge(chunk.getBlock(x, y, z).getType(), 1, Integer::sum);
                }
                biomes.merge(world.getBiome((cx << 4) + x, 0, (cz << 4) + z), 1, Integer::sum);
            }
        }
        out.println("chunk " + cx + " " + cz + " (blocks x " + (cx << 4) + ".." + ((cx << 4) + 15) + ", z " + (cz << 4) + ".." + ((cz << 4) + 15) + ")");
        printCounts("block", blocks, out);
        printCounts("biome", biomes, out);
    }

    private static <E extends Enum<E>> void printCounts(String kind, Map<E, Integer> counts, PrintStream out) {
        counts.entrySet().stream()
                .sorted(Comparator.comparing((Map.Entry<E, Integer> e) -> -e.getValue()).thenComparing(e -> e.getKey().name()))
                .forEach(e -> out.println(kind + " " + lower(e.getKey()) + " " + e.getValue()));
    }

    private void column(int x, int z, PrintStream out) {
        out.println("column " + x + " " + z + " biome " + lower(world.getBiome(x, 0, z)));
        int high = 255;
        String run = blockName(x, 255, z);
        for (int y = 254; y >= -1; y--) {
            String name = y >= 0 ? blockName(x, y, z) : null;
            if (!run.equals(name)) {
                int low = y + 1;
                out.println("y " + (low == high ? String.valueOf(low) : low + "-" + high) + " " + run);
                high = y;
                run = name;
            }
        }
    }

    private String blockName(int x, int y, int z) {
        String s = world.getBlockAt(x, y, z).getBlockData().getAsString();
        return s.startsWith("minecraft:") ? s.substring("minecraft:".length()) : s;
    }

    private void set(int x, int y, int z, String name, PrintStream out) {
        Material material = Material.matchMaterial(name);
        if (material == null) {
            out.println("unknown material: " + name);
            return;
        }
        world.getBlockAt(x, y, z).setType(material);
        out.println("set " + x + " " + y + " " + z + " " + lower(material));
    }

    /** The player types a command; its messages are printed until all of its work is done. */
    private void command(String text, PrintStream out) {
        String[] parts = text.trim().split("\\s+");
        String label = parts[0];
        String[] args = Arrays.copyOfRange(parts, 1, parts.length);
        // Only the plug-in's own command names are looked up here; a real server also resolves
        // aliases and labels prefixed with a plug-in name.
        PluginCommand command = label.isEmpty() ? null : plugin.getCommand(label);
        if (command == null) {
            out.println("unknown command: /" + label);
            return;
        }
        CommandExecutor executor = command.getExecutor();
        if (executor == null) {
            out.println("command /" + label + " has no executor");
            return;
        }
        boolean ok = true;
        try {
            ok = executor.onCommand(player, command, label, args);
        } catch (RuntimeException e) {
            out.println("internal error in /" + label + ": " + e);
            e.printStackTrace();
        }
        printMessages(out);
        if (!ok) {
            out.println(command.getUsage());
        }
        BukkitScheduler scheduler = server.getScheduler();
        boolean idle;
        do {
            idle = scheduler.isIdle();
            int ran = scheduler.runQueuedTasks();
            printMessages(out);
            if (!idle && ran == 0) {
                try {
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        } while (!idle);
    }

    private void printMessages(PrintStream out) {
        List<String> messages = player.takeNewMessages();
        for (String m : messages) {
            out.println(m.replaceAll("§.", ""));
        }
    }

    private static String lower(Enum<?> e) {
        return e.name().toLowerCase(Locale.ROOT);
    }

    private static String readResource(ClassLoader loader, String name) {
        try (InputStream in = loader.getResourceAsStream(name)) {
            if (in == null) {
                throw new IllegalStateException(name + " is not on the class path");
            }
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + name, e);
        }
    }

    /** Seed from args[0] (default 0); executes standard input line by line. */
    public static void main(String[] args) throws IOException {
        long seed = args.length > 0 ? Long.parseLong(args[0]) : 0;
        ExampleServer example = new ExampleServer(seed);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (line.isBlank()) {
                continue;
            }
            try {
                example.handle(line, System.out);
            } catch (RuntimeException e) {
                System.out.println("error: " + e);
                e.printStackTrace();
            }
            System.out.flush();
        }
    }
}
