/*
 * Callback invoked after an entry's value is set by setEntryValue.
 */
package zenvavel.config;

public interface ConfigEntryListener {

    void onConfigEntryChange(AbstractConfigEntry entry);

}
