package zenvavel;

import java.io.File;

import zenvavel.config.ConfigClass;
import zenvavel.config.Configuration;
import zenvavel.generator.PulseCache;
import zenvavel.output.WaveOutput;
import zenvavel.plugin.Plugin;
import zenvavel.plugin.PluginManager;

/**
 * The start of the program and what its parts share.
 */
public class Zenvavel {

    /**
     * File separator.
     */
    public static final String sp = File.separator;
    /**
     * Configuration folder, ending with a separator.
     */
    public static String configDir = System.getProperty("user.home") + sp + ".zenvavel" + sp;
    /**
     * The "General" configuration page.
     */
    public static final ConfigClass cfcZenvavel = new ConfigClass("Zenvavel", "General");
    /**
     * The plugins.
     */
    public static final PluginManager pluginManager = new PluginManager();
    /**
     * The speeds of the plugins.
     */
    public static final PulseCache pulseCache = new PulseCache();
    /**
     * The windows.
     */
    public static DialogManager dlm;

    private Zenvavel() {
    }

    /**
     * Creates the windows, loads the settings and the layout, and shows the main window.
     * Must run on the event thread.
     */
    static void start() {
        // Creates the configuration folder before any settings are loaded or saved. An existing
        // folder is left as it is, and the result is not checked.
        new File(configDir).mkdirs();
        dlm = DialogManager.getInstance();
        dlm.initDialogs();
        WaveOutput.init();
        Configuration.registerClass(cfcZenvavel);
        Configuration.loadOptions();
        // Runs after the options are loaded. Every plugin gets the record dialog before the
        // configuration panel is built and the first plugin is selected.
        for (Plugin p : pluginManager.getPlugins()) {
            p.setIOProvider(dlm.dlgRecord);
            dlm.dlgRecord.setupPlugin(p);
        }
        dlm.dlgConfig.setConfigPanel(Configuration.getConfigPanel());
        // Needs every dialog to exist, so it comes after initDialogs. It also comes before the
        // main window is shown.
        dlm.loadBounds();
        dlm.dlgRecord.selectInitialPlugin();
        dlm.frmZenvavel.setVisible(true);
    }

    /**
     * Program entry point.
     *
     * @param args ignored
     */
    public static void main(String[] args) {
        // Swing components must be created on the event thread, so start is queued there rather
        // than called directly.
        java.awt.EventQueue.invokeLater(Zenvavel::start);
    }
}
