/*
 * Static registry and persistence for all configuration classes, plus the builder of their editing
 * panel. Classes join through registerClass and receive values from the loaded Properties under
 * keys of the form "classId.entryKey", for example class "net" and entry "port" give "net.port".
 * loadOptions reads the file and pushes values into registered entries; saveOptions rebuilds the
 * Properties from the entries and writes them. The panel is built once: createConfigPanel fills
 * entry2EditorMap, which getConfigPanel, applyChanges and resetCurrentClassToDefaults then use to
 * find each entry's editor. Everything is static and unsynchronised, so calls are expected on one
 * thread.
 */
package zenvavel.config;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import zenvavel.Zenvavel;
import zenvavel.Utils;

public class Configuration {
    // ================================================================================================================
    // Static state
    // ================================================================================================================

    private static Properties prop = null; // Main persistent storage

    /**
     * The map rejects a second class with the same id; the list keeps registration order, which
     * sets the order of the class list, cards, saving and validation.
     */
    private static final HashMap<String, ConfigClass> CLASS_MAP = new HashMap<>();
    private static final ArrayList<ConfigClass> CLASS_LIST = new ArrayList<>();


    /**
     * Filled only by createConfigPanel; classes registered later have no editors here and are
     * skipped by lookups that check for null.
     */
    private static HashMap<AbstractConfigEntry, JComponent> entry2EditorMap;

    private static JPanel configPanel = null;
    /**
     * Kept so the Defaults action knows which class is showing.
     */
    private static JList<ConfigClass> jlsClasses = null;

    // ================================================================================================================
    // Top-level config commands.
    // ================================================================================================================

    /**
     * Creates the config panel on the first call. Later calls refresh the existing editors and return null.
     *
     * @return The newly created panel, or null if it already existed
     */
    public static JPanel getConfigPanel() {
        // The first call builds the panel; later calls refill every editor from the stored values,
        // which discards any unapplied edits, and return null so the caller does not add the panel
        // twice.
        if (configPanel == null) {
            configPanel = createConfigPanel();
            return configPanel;
        } else {
            // Fill existing GUI elements
            Iterator<ConfigClass> cit = CLASS_LIST.iterator();
            while (cit.hasNext()) {
                ConfigClass c = cit.next();
                Iterator<AbstractConfigEntry> eit = c.getEntries().iterator();
                while (eit.hasNext()) {
                    AbstractConfigEntry ace = eit.next();
                    JComponent comp = entry2EditorMap.get(ace);
                    // Entries of classes registered after the panel was built have no editor.
                    if (comp != null) {
                        ace.fillEntryEditor(comp);
                    }
                }
            }

            return null;
        }
    }


    /**
     * A class whose id is already registered is ignored entirely, so the first registration wins.
     * New entries get their values at once, which fires each entry's listener.
     */
    public static void registerClass(ConfigClass c) {
        Object o = CLASS_MAP.get(c.getId());
        if (o == null) {
            CLASS_MAP.put(c.getId(), c);
            CLASS_LIST.add(c);

            Iterator<AbstractConfigEntry> it = c.getEntries().iterator();
            while (it.hasNext()) {
                AbstractConfigEntry ace = it.next();
                if (prop == null) {
                    ace.setEntryValue(null);
                } else {
                    ace.setEntryValue(prop.getProperty(c.getId() + "." + ace.getEntryKey()));
                }
            }
        }
    }


    /**
     * The file is read from Zenvavel.configDir; on any IOException the method returns before
     * updating entries, so registered entries keep their current values while prop becomes null.
     */
    public static void loadOptions() {
        prop = new Properties();

        try (FileInputStream fis = new FileInputStream(Zenvavel.configDir + "zenvavel.properties")) {
            prop.load(fis);
        } catch (IOException e) {
            prop = null;
            return;
        }

        updateRegistredEntries();

    }

    public static String saveOptions() {
        String fspec = Zenvavel.configDir  + "zenvavel.properties";

        // Starts from empty Properties, so the file holds only keys of registered entries; entries
        // whose value is null are left out, and later loads then give them null again.
        prop = new Properties();
        Iterator<ConfigClass> cit = CLASS_LIST.iterator();
        while (cit.hasNext()) {
            ConfigClass c = cit.next();
            Iterator<AbstractConfigEntry> eit = c.getEntries().iterator();
            while (eit.hasNext()) {
                AbstractConfigEntry ace = eit.next();
                String ev = ace.getEntryValue();
                if (ev != null) {
                    prop.setProperty(c.getId() + "." + ace.getEntryKey(), ev);
                }
            }
        }

        try {
            try (FileOutputStream fos = new FileOutputStream(fspec)) {
                // The second argument is written as the comment line at the top of the file.
                prop.store(fos, "ts8");
            }
        } catch (IOException e) {
            // Returns an error message for display instead of throwing; null means success.
            return Utils.getExceptionMessage(e);
        }

        return null;
    }

    /**
     * Overwrites every registered entry, including with null when a key is absent from the file or
     * no file is loaded.
     */
    public static void updateRegistredEntries() {
        Iterator<ConfigClass> cit = CLASS_LIST.iterator();
        while (cit.hasNext()) {
            ConfigClass c = cit.next();
            Iterator<AbstractConfigEntry> eit = c.getEntries().iterator();
            while (eit.hasNext()) {
                AbstractConfigEntry ace = eit.next();
                if (prop == null) {
                    ace.setEntryValue(null);
                } else {
                    ace.setEntryValue(prop.getProperty(c.getId() + "." + ace.getEntryKey()));
                }
            }
        }
    }

    /**
     * One card per class is added to a CardLayout under the class id, and list selection switches
     * cards by that id. The first card added is the one CardLayout shows, which matches the
     * selection of index 0. Calling this again replaces entry2EditorMap and the list reference,
     * leaving earlier editors unreachable from the other methods.
     */
    public static JPanel createConfigPanel() {
        entry2EditorMap = new HashMap<>();
        JPanel mainPanel = new JPanel(new BorderLayout(1, 1));
        JPanel cardsPanel = new JPanel(new CardLayout());

        JScrollPane jsp = new JScrollPane();

        jlsClasses = new JList<>();
        jsp.setViewportView(jlsClasses);

        Iterator<ConfigClass> cit = CLASS_LIST.iterator();
        while (cit.hasNext()) {
            ConfigClass c = cit.next();
            JPanel px = new JPanel(new BorderLayout());
            px.add("Center", createClassConfigPanel(c));
            cardsPanel.add(c.getId(), px);
        }

        jlsClasses.setListData(CLASS_LIST.toArray(new ConfigClass[CLASS_LIST.size()]));
        jlsClasses.setSelectedIndex(0);

        mainPanel.add("West", jsp);
        mainPanel.add("Center", cardsPanel);

        jlsClasses.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                // A null selection occurs while the list is cleared, so the current card is kept.
                ConfigClass c = ((ConfigClass) ((JList) e.getSource()).getSelectedValue());
                if (c == null) {
                    return;
                }
                ((CardLayout) cardsPanel.getLayout()).show(cardsPanel, c.getId());
            }
        });

        return mainPanel;
    }

    /**
     * Lays out one class in a two-column grid and returns it in a scroll pane under a header label
     * that uses the list selection colours and a font 4 points larger. A plain entry uses two rows
     * (label and editor, then separator); an under-caption entry uses three (label, full-width
     * editor, separator). For example, a plain entry at row 0 puts its separator on row 1; an
     * under-caption entry then takes rows 2, 3 and 4, and the next entry starts at row 5.
     */
    public static JScrollPane createClassConfigPanel(ConfigClass c) {
        JPanel pClassConfig = new JPanel();
        pClassConfig.setLayout(new BorderLayout(0, 4));

        JLabel lClass = new JLabel(c.getName());
        JList jlsDummy = new JList();

        lClass.setBackground(jlsDummy.getSelectionBackground());
        lClass.setForeground(jlsDummy.getSelectionForeground());
        lClass.setOpaque(true);

        lClass.setFont(lClass.getFont().deriveFont(lClass.getFont().getSize() + 4.0F));

        pClassConfig.add("North", lClass);

        JPanel p = new JPanel();
        pClassConfig.add("Center", p);

        GridBagLayout gbl = new GridBagLayout();
        p.setLayout(gbl);

        GridBagConstraints gbc1 = new GridBagConstraints(); // Labels
        gbc1.gridy = 0;
        gbc1.gridx = 0;
        gbc1.anchor = GridBagConstraints.NORTHWEST;
        gbc1.weightx = 0.0;
        gbc1.insets = new Insets(2, 2, 2, 2);

        GridBagConstraints gbc2 = new GridBagConstraints(); // Edit components
        gbc2.gridy = 0;
        gbc2.gridx = 1;
        gbc2.anchor = GridBagConstraints.NORTHWEST;
        gbc2.fill = GridBagConstraints.HORIZONTAL;
        gbc2.weightx = 1.0;
        gbc2.insets = new Insets(2, 2, 2, 2);

        GridBagConstraints gbc4 = new GridBagConstraints(); // Edit components below
        gbc4.gridy = 0;                                         // the caption (2 columns)
        gbc4.gridx = 0;
        gbc4.anchor = GridBagConstraints.NORTHEAST;
        gbc4.fill = GridBagConstraints.HORIZONTAL;
        gbc4.weightx = 1.0;
        gbc4.insets = new Insets(2, 2, 2, 2);
        gbc4.gridheight = 1;
        gbc4.gridwidth = 2;

        GridBagConstraints gbc5 = new GridBagConstraints(); // separators
        gbc5.gridx = 0;
        gbc5.gridy = 0;
        gbc5.anchor = GridBagConstraints.CENTER;
        gbc5.fill = GridBagConstraints.HORIZONTAL;
        gbc5.weightx = 1.0;
        gbc5.insets = new Insets(0, 0, 0, 0);
        gbc5.gridheight = 1;
        gbc5.gridwidth = 2;

        ArrayList<AbstractConfigEntry> v = c.getEntries();
        Iterator<AbstractConfigEntry> it = v.iterator();
        while (it.hasNext()) {
            AbstractConfigEntry cfe = it.next();
            JLabel lbl = new JLabel(cfe.getName() + ":");


            p.add(lbl, gbc1);
            JComponent comp = cfe.createEntryEditor();
            // Registering the editor here is what lets applyChanges, getConfigPanel and the
            // Defaults action reach it later.
            entry2EditorMap.put(cfe, comp);

            if (!cfe.isComponentUnderCaption()) {
                gbc2.gridy = gbc1.gridy;

                // Combo boxes and spinners keep their preferred width instead of stretching across
                // the column.
                if ((comp instanceof JComboBox) || (comp instanceof JSpinner)) {
                    gbc2.fill = GridBagConstraints.NONE;
                } else {
                    gbc2.fill = GridBagConstraints.HORIZONTAL;
                }

                p.add(comp, gbc2);
                gbc5.gridy = gbc1.gridy + 1;
            } else {
                gbc4.gridy = gbc1.gridy + 1;
                p.add(comp, gbc4);
                gbc5.gridy = gbc4.gridy + 1;
                gbc1.gridy++;
            }
            p.add(new JSeparator(SwingConstants.HORIZONTAL), gbc5);
            gbc1.gridy += 2;
        }

        GridBagConstraints gbc3 = new GridBagConstraints();
        gbc3.gridy = gbc1.gridy;
        gbc3.gridx = gbc1.gridx;
        gbc3.gridwidth = 2;
        gbc3.anchor = GridBagConstraints.NORTHWEST;
        gbc3.fill = GridBagConstraints.BOTH;
        gbc3.weightx = 1.0;
        gbc3.weighty = 1.0;
        // A filler with vertical weight 1 takes the spare height, so the rows stay at the top of
        // the page.
        p.add(new JPanel(), gbc3);

        JScrollPane jsp = new JScrollPane(pClassConfig);

        return jsp;
    }

    /**
     * Applies current configuration changes managed by GUI.
     *
     * @return A list of (trivial) user input errors for display purposes or null if everything is cool. Note that this
     * method does not try to save config to disk.
     */
    public static String applyChanges() {
        // Verifies every editor first and flushes only if none failed, so invalid input leaves all
        // stored values unchanged. Each error is prefixed with the entry's description.
        ArrayList<String> msgVect = new ArrayList<>();

        Iterator<ConfigClass> cit = CLASS_LIST.iterator();
        while (cit.hasNext()) {
            ConfigClass c = cit.next();
            Iterator<AbstractConfigEntry> eit = c.getEntries().iterator();
            while (eit.hasNext()) {
                AbstractConfigEntry ace = eit.next();
                JComponent comp = entry2EditorMap.get(ace);
                if (comp != null) {
                    String emsg = ace.verifyEntry(comp);
                    if (emsg != null) {
                        msgVect.add(ace.getEntryDescription() + ": " + emsg);
                    }

                }
            }
        }

        if (msgVect.size() > 0) {
            return Utils.getHtmlFormatedMessageList(msgVect);
        }

        cit = CLASS_LIST.iterator();
        while (cit.hasNext()) {
            ConfigClass c = cit.next();
            Iterator<AbstractConfigEntry> eit = c.getEntries().iterator();
            while (eit.hasNext()) {
                AbstractConfigEntry ace = eit.next();
                JComponent comp = entry2EditorMap.get(ace);
                if (comp != null) {
                    // Flushing fires each entry's listener, even when its value did not change.
                    ace.flushValueFromEditor(comp);
                }
            }
        }

        return null;
    }

    /**
     * Sets the editors of the selected class to their defaults; stored values change only when
     * applyChanges runs on OK. It relies on createConfigPanel having run, because jlsClasses is
     * null before that.
     */
    static void resetCurrentClassToDefaults() {
        ConfigClass selectedClass = jlsClasses.getSelectedValue();
        if (selectedClass == null) {
            return;
        }

        for (AbstractConfigEntry ace : selectedClass.getEntries()) {
            ace.resetEditorToDefault(entry2EditorMap.get(ace));
        }


    }

    /**
     * Private so the class serves only as a static holder.
     */
    private Configuration() {
    }
}
