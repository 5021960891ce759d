package zenvavel.plugin;

import javax.swing.JFileChooser;

import zenvavel.generator.FullPulseCrate;

/**
 * Gives the plugin panels the input file, output file and pulses chosen in the item dialog.
 */
public interface InOutProvider {

    /**
     * Returns the input file.
     *
     * @return input file name
     */
    String getInFile();

    /**
     * Returns the output file.
     *
     * @return output file name
     */
    String getOutFile();

    /**
     * Returns the chosen pulses.
     *
     * @return pulses
     */
    FullPulseCrate getPulses();

    /**
     * Registers a file chooser of a plugin, so that its look and feel is updated.
     *
     * @param fc file chooser
     */
    void registerFileChooser(JFileChooser fc);
}
