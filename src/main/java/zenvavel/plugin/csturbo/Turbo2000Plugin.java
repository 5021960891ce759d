/*
 * Sets up the shared base plugin for Turbo 2000 with fixed constructor arguments.
 */
package zenvavel.plugin.csturbo;

/**
 * Turbo 2000.
 */
public class Turbo2000Plugin extends CsTurboPlugin {

    /**
     * Creates the plugin.
     */
    public Turbo2000Plugin() {
        super("Turbo 2000", false, "t2000", 0x8FF, 0xAFF);
    }
}
