package zenvavel.plugin;

import javax.swing.JPanel;

import zenvavel.playlist.AbstractPlayListItem;

/**
 * A turbo system: its panel in the item dialog, its conversion of items into signal
 * instructions, and its convertors for the Wizard and Batch.
 */
public interface Plugin {

    /**
     * Returns the name shown in the plugin list.
     *
     * @return name
     */
    String getName();

    /**
     * Returns the country of the turbo system: "CS", "PL", "GB", "GDR" or "US".
     *
     * @return country code
     */
    String getCountry();

    /**
     * Returns the panel with the plugin's options.
     *
     * @return panel
     */
    JPanel getItemPanel();

    /**
     * Hands the item dialog to the panel.
     *
     * @param provider the item dialog
     */
    void setIOProvider(InOutProvider provider);

    /**
     * Shows an item of the plugin on its panel.
     *
     * @param item the item
     */
    void fillPanel(AbstractPlayListItem item);

    /**
     * Clears the panel.
     */
    void resetPanel();

    /**
     * Checks the values on the panel.
     *
     * @return null when they are valid, otherwise the reasons
     */
    String validateItemOnPanel();

    /**
     * Creates an item from the panel.
     *
     * @return the item
     */
    AbstractPlayListItem getItemFromPanel();

    /**
     * Tells whether the item dialog uses its alternate file choosers for this plugin.
     *
     * @return true for the alternate choosers
     */
    boolean isUsingAlternateFileChooser();

    /**
     * Converts an item into signal instructions.
     *
     * @param item the item
     * @param sampleRate sample rate of the output
     * @return instructions for the signal generator
     * @throws Exception when the item cannot be converted
     */
    int[] convertItem(AbstractPlayListItem item, int sampleRate) throws Exception;

    /**
     * Returns the plugin's convertors of DOS 2 binaries.
     *
     * @return convertors, maybe none
     */
    BinaryConvertor[] getBinaryConvertors();

    /**
     * Returns the plugin's convertors of tape images.
     *
     * @return convertors, maybe none
     */
    TapeImageConvertor[] getTapeImageConvertors();
}
