// Stand-in for the Bukkit server API (org.bukkit.plugin.PluginDescriptionFile): only the members this plug-in and its example call.
package org.bukkit.plugin;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * What plugin.yml declares. A tiny reader: the top-level "key: value" lines, and under
 * "commands:" each command's name with its own "key: value" lines.
 */
public class PluginDescriptionFile {
    private final Map<String, String> values = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> commands = new LinkedHashMap<>();

    public PluginDescriptionFile(String yaml) {
        String section = null;
        Map<String, String> command = null;
        int commandIndent = -1;
        // Unlike Bukkit, which reads full YAML, only "key: value" lines are read; a list item or
        // any other line without ':' throws.
        for (String line : yaml.split("\r?\n")) {
            String trimmed = line.trim();
            if (trimmed.isEmpty() || trimmed.startsWith("#")) {
                continue;
            }
            int indent = line.indexOf(trimmed);
            int colon = trimmed.indexOf(':');
            if (colon <= 0) {
                throw new IllegalArgumentException("plugin.yml: expected 'key: value' in line: " + line);
            }
            String key = trimmed.substring(0, colon).trim();
            String value = unquote(trimmed.substring(colon + 1).trim());
            if (indent == 0) {
                section = key;
                command = null;
                commandIndent = -1;
                if (!value.isEmpty()) {
                    values.put(key, value);
                }
            } else if ("commands".equals(section)) {
                if (commandIndent < 0 || indent <= commandIndent) {
                    commandIndent = indent;
                    command = new LinkedHashMap<>();
                    commands.put(key.toLowerCase(Locale.ROOT), command);
                } else {
                    command.put(key, value);
                }
            }
        }
        for (String required : new String[] {"name", "version", "main"}) {
            if (!values.containsKey(required)) {
                throw new IllegalArgumentException("plugin.yml has no '" + required + "'");
            }
        }
    }

    private static String unquote(String s) {
        if (s.length() >= 2 && (s.startsWith("\"") && s.endsWith("\"") || s.startsWith("'") && s.endsWith("'"))) {
            return s.substring(1, s.length() - 1);
        }
        return s;
    }

    public String getName() {
        return values.get("name");
    }

    public String getVersion() {
        return values.get("version");
    }

    /** The fully qualified name of the plug-in's main class. */
    public String getMain() {
        return values.get("main");
    }

    /** The declared commands by name, each with its properties (description, usage, ...). */
    public Map<String, Map<String, String>> getCommands() {
        Map<String, Map<String, String>> copy = new LinkedHashMap<>();
        commands.forEach((name, props) -> copy.put(name, Collections.unmodifiableMap(props)));
        return Collections.unmodifiableMap(copy);
    }
}
