/*
 * Handles the /dwg command for players. "a" and "b" record the player's current block position in
 * two per-player maps. "regen" checks that both points exist and lie in the same world, then hands
 * them to a RegenTask, which performs its own permission and world checks. "help" sends a fixed
 * block of help text, and any other input, including no arguments, sends the info text. All
 * replies go through the Distance messenger, whose prefix and plain fields are spliced into the
 * texts to switch formatting.
 */
package studio.priravik.plugin.command;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import studio.priravik.vegetation.Distance;
import studio.priravik.columns.WorldChunkGenerator;
import studio.priravik.plugin.Plugin;
import studio.priravik.plugin.WorldPoint;

/** The root command processor of the world generator.
  */
public final class DwgCommand implements CommandExecutor {
    /** Sender of plugin messages. */
    private Distance messenger;
    /** Registry of default worlds. */
    private WorldChunkGenerator registry;
    /** Reference to the plugin. */
    private Plugin plugin;
    /** Locations 'a' and 'b' which players select. */
    private Map<UUID, WorldPoint> firstLocations, secondLocations;
    /** Info lines about the demo. */
    private final String[] infoLines;
    /** Help lines for the DWG suite. */
    private final String[] helpLines;

    /**
     * The plugin is not null-checked, but it is dereferenced at once for its version string, so a
     * null plugin also fails here.
     */
    public DwgCommand(Plugin p, Distance d, WorldChunkGenerator reg) {
        if(d == null || reg == null) {
            throw new NullPointerException();
        }
        this.registry = reg;
        // Both maps are keyed by player UUID and hold at most one point per player. A new
        // selection overwrites the old one, and nothing ever removes an entry.
        this.firstLocations = new HashMap<>();
        this.secondLocations = new HashMap<>();
        this.messenger = d;this.plugin = p;
        // Built once at construction with the plugin's version embedded. It is the reply to any
        // input not matched below.
        this.infoLines = new String[]{
            d.prefix + "Example World Generator",
            d.prefix + "Oasis Desert Demo [Version " + p.getDescription().getVersion() + "]",
            d.prefix + "(c) 2020 Alex Sample. All rights reserved.",
            d.prefix + "Contact: contact@mail.example",
            "This terrain is a demonstration of a much larger project to which you can contribute and follow on my Patreon (link below).",
            "This plugin generates an infinite desert with occasional oasis jungles. The overgrown jungles are made up of plants which are grown individually in real time as the world generates, and are hydrated by the desert's underground rivers. This means that every tree is unique, and nature looks so much more organic! The terrain provides an exciting and rough survival experience embellished by the beautiful scenery.",
            "This is a small piece of a much larger project which aims at bringing a big upgrade to Minecraft's world generation. The larger project is called Example World Generator, and will bring biomes that have currently only been possible by hand-building them. I go in more depth on my Patreon page's intro (you don't have to pay). The development process is extremely time consuming and I sadly can't afford to develop this by myself. This is why I opened a Patreon page for those who are really interested in the future of this project and want to support it's development.",
            d.prefix + "Larger project on my Patreon link:",
            d.prefix + "https://patreon.example/exampleproject",
            d.prefix + "https://forum.example/members/example.1/"
        };
        // Explains the a/b then regen workflow. The inline prefix and plain markers switch the
        // formatting around the command names.
        this.helpLines = new String[]{
            d.prefix + "Example World Generator Help",
            d.prefix + "Regeneration Commands",
            "DWG allows for regeneration of chunks. This feature works in worlds that use DWG. To use this feature select an area using " + d.prefix + "/dwg [a/b] " + d.plain + "then use " + d.prefix + "/dwg regen " + d.plain + "to start the regeneration process. The process is slow to allow Minecraft to process the lighting as the chunks come in."
        };
    }

    /**
     * Null arguments throw. Non-player senders get false, which Bukkit treats as a usage failure.
     * Every player input returns true.
     */
    public final boolean onCommand(CommandSender s, Command cmd, String lbl, String[] args) {
        if(s == null || cmd == null || lbl == null || args == null) {
            throw new NullPointerException();
        }
        if(!(s instanceof Player)) {
            return false;
        }
        Player p = (Player) s;
        // "a", "b" and "regen" must match exactly and stand alone. Only "help" ignores case.
        if(args.length == 1 && args[0].equals("a")) {
            UUID worldId = p.getLocation().getWorld().getUID();
            double x = p.getLocation().getBlockX();
            p.getLocation().getBlockY();
            // Block coordinates pass through double and back to int unchanged. For example, block
            // x = -7 is stored as -7.
            WorldPoint point = new WorldPoint(worldId, x, p.getLocation().getBlockZ());
            firstLocations.put(p.getUniqueId(), point);
            this.messenger.send(p, new String[]{"Location 'a' saved."});
            return true;
        } else if(args.length == 1 && args[0].equals("b")) {
            UUID worldId = p.getLocation().getWorld().getUID();
            double x = p.getLocation().getBlockX();
            p.getLocation().getBlockY();
            WorldPoint point = new WorldPoint(worldId, x, p.getLocation().getBlockZ());
            secondLocations.put(p.getUniqueId(), point);
            this.messenger.send(p, new String[]{"Location 'b' saved."});
            return true;
        } else if(args.length == 1 && args[0].equals("regen")) {
            UUID playerId;
            // Both points must have been set by this same player. Otherwise the player is told to
            // set them and nothing runs.
            if(this.firstLocations.containsKey(playerId = p.getUniqueId()) && this.secondLocations.containsKey(playerId)) {
                WorldPoint a = this.firstLocations.get(playerId);
                WorldPoint b = this.secondLocations.get(playerId);
                // Points taken in different worlds are rejected here with a message. RegenTask
                // would otherwise throw IllegalArgumentException for them.
                if(!a.worldId.equals(b.worldId)) {
                    this.messenger.send(p, new String[]{"Both locations 'a' and 'b' must be inside the same world."});
                    return true;
                }
                // regenerate returns at once after scheduling. The permission and registered-world
                // checks happen inside it.
                new RegenTask(
                    this.plugin,
                    playerId,
                    a,
                    b,
                    this.registry,
                    this.messenger
                ).regenerate();
            } else {
                this.messenger.send(p, new String[]{"Both locations 'a' and 'b' must be set using " + this.messenger.prefix + "/dwg [a/b]"});
                return true;
            }
            return true;
        } else if(args.length == 1 && args[0].equalsIgnoreCase("help")) {
            this.messenger.send(p, this.helpLines);
            return true;
        }
        // Reached by no arguments, several arguments or an unknown word.
        this.messenger.send(p, this.infoLines);
        return true;
    }
}
