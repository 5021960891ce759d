/*
 * Groups configuration entries under an id and a display name; Configuration uses the id as the
 * property key prefix and the card name, and the name as list text and page header.
 */
package zenvavel.config;

import java.util.ArrayList;

public class ConfigClass {

    private final String id;
    private final String name;
    private final ArrayList<AbstractConfigEntry> entries;

    public ConfigClass(String id, String name) {
        this.id = id;
        this.name = name;
        entries = new ArrayList<>();
    }

    /**
     * Returns the live list, so entries added through it are treated the same as those added with
     * addEntry.
     */
    public ArrayList<AbstractConfigEntry> getEntries() {
        return entries;
    }

    public void addEntry(AbstractConfigEntry entry) {
        this.entries.add(entry);
    }

    public void addSeparator() {
        this.entries.add(new SeparatorConfigEntry());
    }


    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
