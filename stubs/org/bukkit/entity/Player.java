// Stand-in for the Bukkit server API (org.bukkit.entity.Player): only the members this plug-in and its example call.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;

/** A player: a name, an id, a location, granted permissions, and every message it was sent. */
public class Player implements CommandSender {
    private final String name;
    private final UUID id;
    private volatile Location location;
    private final Set<String> permissions = ConcurrentHashMap.newKeySet();
    private final List<String> messages = new ArrayList<>();
    private int taken;

    public Player(String name, UUID id, Location location) {
        if (name == null || id == null || location == null) {
            throw new NullPointerException();
        }
        this.name = name;
        this.id = id;
        this.location = location;
    }

    @Override
    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return id;
    }

    public Location getLocation() {
        // The stored object itself is returned, so changing it moves the player; Bukkit hands out
        // a fresh copy each call.
        return location;
    }

    public boolean teleport(Location location) {
        if (location == null || location.getWorld() == null) {
            throw new NullPointerException("location and its world");
        }
        this.location = location;
        return true;
    }

    public boolean hasPermission(String permission) {
        return permissions.contains(permission);
    }

    /** Grants (true) or takes (false) a permission. */
    public void setPermission(String permission, boolean granted) {
        if (granted) {
            permissions.add(permission);
        } else {
            permissions.remove(permission);
        }
    }

    @Override
    public synchronized void sendMessage(String message) {
        messages.add(message);
    }

    @Override
    public synchronized void sendMessage(String[] lines) {
        for (String line : lines) {
            messages.add(line);
        }
    }

    /** Every message sent so far, oldest first. */
    public synchronized List<String> getMessages() {
        return new ArrayList<>(messages);
    }

    /** The messages sent since the last call, oldest first. */
    public synchronized List<String> takeNewMessages() {
        List<String> fresh = new ArrayList<>(messages.subList(taken, messages.size()));
        taken = messages.size();
        return fresh;
    }
}
