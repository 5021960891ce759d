package zenvavel.plugin;

import zenvavel.plugin.cskblock.KBlockPlugin;
import zenvavel.plugin.csturbo.SuperTurboPlugin;
import zenvavel.plugin.csturbo.Turbo2000Plugin;
import zenvavel.plugin.gbrambit.GBRambitPlugin;
import zenvavel.plugin.omicron.OmicronTurboPlugin;
import zenvavel.plugin.plturbo.PlASTPlugin;
import zenvavel.plugin.plturbo.PlHardTurboPlugin;
import zenvavel.plugin.plturbo.PlLowerSilesianTurbo2000Plugin;
import zenvavel.plugin.plturbo.PlTurboPlugin;
import zenvavel.plugin.plturbo.PlTurboROMPlugin;

/**
 * The built-in plugins, found by their class names.
 */
public class PluginManager {

    private final Plugin[] plugins;

    /**
     * Creates every built-in plugin.
     */
    public PluginManager() {
        // This order is the order of the plugin list; getPlugin returns the first plugin of a
        // class, so each class appears once.
        plugins = new Plugin[]{
            new Turbo2000Plugin(),
            new SuperTurboPlugin(),
            new KBlockPlugin(),
            new OmicronTurboPlugin(),
            new GBRambitPlugin(),
            new PlASTPlugin(),
            new PlLowerSilesianTurbo2000Plugin(),
            new PlTurboPlugin(),
            new PlHardTurboPlugin(),
            new PlTurboROMPlugin(),
            new TapeImagePlugin()
        };
    }

    /**
     * Returns the plugins in the order of the plugin list.
     *
     * @return plugins
     */
    public Plugin[] getPlugins() {
        // Returns the array itself, so a caller that changes its entries changes the manager's
        // list.
        return plugins;
    }

    /**
     * Finds a plugin by its class name.
     *
     * @param className class name
     * @return the plugin, or null when none has that name
     */
    public Plugin getPlugin(String className) {
        for (Plugin p : plugins) {
            // Compares the fully qualified name, so moving or renaming a plugin class makes items
            // that stored the old name unfindable, and getPlugin returns null for them.
            if (p.getClass().getName().equals(className)) {
                return p;
            }
        }
        return null;
    }

    /**
     * Returns the class name of a plugin, under which items, pulses and dialog cards know it.
     *
     * @param plugin the plugin
     * @return class name, or null for no plugin
     */
    public String getPluginClassName(Plugin plugin) {
        return plugin == null ? null : plugin.getClass().getName();
    }
}
