package zenvavel;

/**
 * A window whose layout (bounds, chooser folders and the like) is kept between runs by
 * {@link DialogManager}.
 */
public interface UIPersistor {

    /**
     * Returns a serializable object holding the window's current layout.
     *
     * @return persistence data
     */
    Object getPersistenceData();

    /**
     * Restores a layout previously returned by {@link #getPersistenceData}.
     *
     * @param data persistence data
     * @throws Exception when the data does not fit this window
     */
    void setPersistenceData(Object data) throws Exception;

    /**
     * Returns the key under which the layout is stored.
     *
     * @return persistence id
     */
    String getPersistenceId();

    /**
     * Sets a default layout, used when no stored layout is available.
     */
    void setPersistenceDefaults();
}
