package zenvavel.plugin.csturbo;

/**
 * Super Turbo.
 */
public class SuperTurboPlugin extends CsTurboPlugin {

    /**
     * Creates the plugin.
     */
    public SuperTurboPlugin() {
        // Only the boolean, the string and the two addresses differ from Turbo 2000; both
        // addresses are $100 higher.
        super("Super Turbo", true, "superturbo", 0x9FF, 0xBFF);
    }
}
