package zenvavel.plugin;

/**
 * What a plugin asks of its options panel.
 *
 * @param <T> the plugin's item type
 */
public interface ItemPanel<T extends zenvavel.playlist.AbstractPlayListItem> {

    /**
     * Hands the item dialog to the panel.
     *
     * @param provider the item dialog
     */
    void setIOProvider(InOutProvider provider);

    /**
     * Shows an item's values.
     *
     * @param item the item
     */
    void fill(T item);

    /**
     * Creates an item from the panel; input, output and pulses come from the IO provider.
     *
     * @return the item
     */
    T getRecord();

    /**
     * Clears the panel.
     */
    void clear();

    /**
     * Checks the values on the panel.
     *
     * @return null when they are valid, otherwise the reason
     */
    String verify();
}
