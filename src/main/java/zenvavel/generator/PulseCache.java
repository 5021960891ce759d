package zenvavel.generator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

import zenvavel.Zenvavel;
import zenvavel.plugin.Plugin;

/**
 * The speeds of every plugin, read once from <code>/zenvavel/resources/pulses.txt</code>: one
 * speed a line, <code>plugin class|name|pilot|pilot count|sync 1|sync 2|zero|one|gap</code>.
 */
public class PulseCache {

    private final HashMap<String, ArrayList<FullPulseCrate>> pulses = new HashMap<>();

    /**
     * Reads the pulses data file.
     */
    public PulseCache() {
        try (BufferedReader br = new BufferedReader(new InputStreamReader(
                PulseCache.class.getResourceAsStream("/zenvavel/resources/pulses.txt"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = br.readLine()) != null) {
                // Only lines whose first character is # are comments; a # line indented with
                // spaces is parsed as data.
                if (line.trim().isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.split("\\|");
                int[] v = new int[7];
                for (int i = 0; i < 7; i++) {
                    // Fields 2 to 8 map in constructor order, pilot first and gap last; columns
                    // past the ninth are ignored.
                    v[i] = Integer.parseInt(f[i + 2].trim());
                }
                pulses.computeIfAbsent(f[0].trim(), k -> new ArrayList<>())
                        .add(new FullPulseCrate(f[1].trim(), v[0], v[1], v[2], v[3], v[4], v[5], v[6]));
            }
        } catch (IOException | RuntimeException e) {
            // A missing resource, a line with too few fields or a bad number all end here, so the
            // cache is never half filled.
            throw new IllegalStateException("Unable to read the pulses data file", e);
        }
    }

    /**
     * Returns copies of the speeds of a plugin.
     *
     * @param className class name of the plugin
     * @return the speeds, none for an unknown plugin
     */
    public FullPulseCrate[] getPulsesForPlugin(String className) {
        ArrayList<FullPulseCrate> list = pulses.get(className);
        if (list == null) {
            return new FullPulseCrate[0];
        }
        // Copies let callers edit the returned speeds without changing the cache.
        return list.stream().map(FullPulseCrate::getCopy).toArray(FullPulseCrate[]::new);
    }

    /**
     * Returns copies of the speeds of a plugin.
     *
     * @param plugin the plugin
     * @return the speeds, none for an unknown plugin
     */
    public FullPulseCrate[] getPulsesForPlugin(Plugin plugin) {
        return getPulsesForPlugin(Zenvavel.pluginManager.getPluginClassName(plugin));
    }
}
