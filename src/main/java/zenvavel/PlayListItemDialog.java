package zenvavel;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;

import zenvavel.config.StringConfigEntry;
import zenvavel.generator.FullPulseCrate;
import zenvavel.playlist.AbstractPlayListItem;
import zenvavel.plugin.InOutProvider;
import zenvavel.plugin.Plugin;

/**
 * Dialog for creating and editing playlist items.
 */
public class PlayListItemDialog extends javax.swing.JDialog implements InOutProvider, UIPersistor {

    /**
     * Configuration entry for 'favorite output directory'.
     */
    private StringConfigEntry cfgFavoriteWaveDirectory; 
    
    /**
     * Additional list of references to instances of {@link JFileChooser} used in this dialog and installed from plugins.
     */
    private ArrayList<JFileChooser> auxFileChoosers;

    /**
     * Index of selected plugin for persistence.
     */
    private int persistenceSelectedIndex;
    
    
    /**
     * Were persistence defaults used?
     * */
    private boolean werePersistenceDefaultsUsed;
    
    /* *****************************************************************************************************************
     * NetBeans generated fields. 
     **************************************************************************************************************** */
    /* DO NOT MODIFY THE METHODS AND FIELDS BELOW THIS LINE */
    
    // Variables declaration - do not modify                     
    private javax.swing.JPanel PMain;
    private javax.swing.ButtonGroup btgrTypes;
    private javax.swing.JButton btnBrowseIn;
    private javax.swing.JButton btnBrowseOut;
    private javax.swing.JButton btnCancel;
    private javax.swing.JButton btnClear;
    private javax.swing.JButton btnOK;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JPanel jPanel1;
    public javax.swing.JComboBox<Plugin> jcoPlugins;
    private javax.swing.JComboBox<FullPulseCrate> jcoPulses;
    private javax.swing.JFileChooser jfcAltInputFile;
    private javax.swing.JFileChooser jfcAltOutputFile;
    private javax.swing.JFileChooser jfcInputFile;
    private javax.swing.JFileChooser jfcOutputFile;
    private javax.swing.JLabel jlbInFile;
    private javax.swing.JLabel jlbOutFile;
    private javax.swing.JTextField jtfInFile;
    private javax.swing.JTextField jtfOutFile;
    private javax.swing.JLabel lblPulses;
    private javax.swing.JPanel pCommonPart;
    private javax.swing.JPanel pControls;
    private javax.swing.JPanel pItemSettings;
    private javax.swing.JPanel pMainPart;
    private javax.swing.JPanel pPlugin;
    private javax.swing.JPanel pPulsePart;      
    /**
     * Result of the last successful OK; null before any OK and after Cancel or a window close.
     */
    AbstractPlayListItem tmpRecord;

    
    /* END OF NETBEANS GENERATED FIELDS. Don't modify fields above, and add any manually created fields below.         */
    /* *****************************************************************************************************************
     * 
     **************************************************************************************************************** */
    
    /**
     * Create new instance of playlist item dialog. 
     * @param owner owner frame to use as parent of this dialog
     */
    @SuppressWarnings("empty-statement")
    public PlayListItemDialog(JFrame owner) {
        // The dialog is modal, so setVisible(true) blocks the caller until OK, Cancel or a window
        // close hides it. The caller then reads the result through getLastItem.
        super(owner,true);
        initComponents();
        // Pressing Enter in any field runs OK, including its validation.
        getRootPane().setDefaultButton(btnOK);
        cfgFavoriteWaveDirectory = new StringConfigEntry(
            "favoriteOutputDirectory",
            "Favorite output directory",
            null
        );
        // The entry is added to the global configuration, where synchronizeOutputFile reads the
        // favorite output folder from.
        Zenvavel.cfcZenvavel.addEntry(cfgFavoriteWaveDirectory);
        // Plugins add their own choosers here through registerFileChooser so that
        // updateFileDialogUI refreshes them too.
        auxFileChoosers = new ArrayList<JFileChooser>();
        werePersistenceDefaultsUsed = false;
    }
    
    /**
     * Create new item dialog. 
     */
    public PlayListItemDialog() {
        // Unlike the owner constructor, this one creates no config entry and no auxiliary chooser
        // list. It backs main.
        setModal(true);
        initComponents();
    } 

    /**
     * This method is called from within the constructor to initialize the dialog.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
    private void initComponents() {//GEN-BEGIN:initComponents
        btgrTypes = new javax.swing.ButtonGroup();
        jfcInputFile = new javax.swing.JFileChooser();
        jfcOutputFile = new javax.swing.JFileChooser();
        jfcAltInputFile = new javax.swing.JFileChooser();
        jfcAltOutputFile = new javax.swing.JFileChooser();
        pMainPart = new javax.swing.JPanel();
        pCommonPart = new javax.swing.JPanel();
        pPlugin = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        jcoPlugins = new javax.swing.JComboBox<Plugin>();
        PMain = new javax.swing.JPanel();
        jlbInFile = new javax.swing.JLabel();
        jtfInFile = new javax.swing.JTextField();
        btnBrowseIn = new javax.swing.JButton();
        jlbOutFile = new javax.swing.JLabel();
        jtfOutFile = new javax.swing.JTextField();
        btnBrowseOut = new javax.swing.JButton();
        pItemSettings = new javax.swing.JPanel();
        jPanel1 = new javax.swing.JPanel();
        jLabel2 = new javax.swing.JLabel();
        pPulsePart = new javax.swing.JPanel();
        lblPulses = new javax.swing.JLabel();
        jcoPulses = new javax.swing.JComboBox<FullPulseCrate>();
        pControls = new javax.swing.JPanel();
        btnOK = new javax.swing.JButton();
        btnCancel = new javax.swing.JButton();
        btnClear = new javax.swing.JButton();

        // Closing the window does nothing by itself. dialogClosing handles it, so a close acts
        // like Cancel.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle("Playlist Item");
        setModal(true);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                dialogClosing(evt);
            }
        });

        pMainPart.setMinimumSize(new java.awt.Dimension(0, 0));
        pMainPart.setLayout(new java.awt.BorderLayout());

        pCommonPart.setLayout(new java.awt.BorderLayout());

        pPlugin.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        pPlugin.setToolTipText("Select plugin here");
        pPlugin.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 4, 4));

        jLabel1.setText("Plugin:");
        pPlugin.add(jLabel1);

        jcoPlugins.setMaximumRowCount(12);
        jcoPlugins.setToolTipText("Choose plugin that you want to use");
        jcoPlugins.setRenderer(new  PluginCellRenderer<Plugin>());
        jcoPlugins.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                on_plugin_changed(evt);
            }
        });
        pPlugin.add(jcoPlugins);

        pCommonPart.add(pPlugin, java.awt.BorderLayout.NORTH);

        PMain.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        PMain.setToolTipText("");
        PMain.setLayout(new java.awt.GridBagLayout());

        jlbInFile.setForeground(java.awt.Color.blue);
        jlbInFile.setText("Input file:");
        jlbInFile.setToolTipText("Click to obtain information about input file");
        jlbInFile.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                onInputFileLabelClicked(evt);
            }
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                on_inFile_mouseEntered(evt);
            }
            public void mouseExited(java.awt.event.MouseEvent evt) {
                on_inFile_mouseExited(evt);
            }
        });
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 4, 0, 0);
        PMain.add(jlbInFile, gridBagConstraints);

        jtfInFile.setColumns(24);
        jtfInFile.setToolTipText("File that will be converted");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.3;
        gridBagConstraints.insets = new Insets(4, 4, 0, 0);
        PMain.add(jtfInFile, gridBagConstraints);

        btnBrowseIn.setMnemonic('b');
        btnBrowseIn.setText("Browse");
        btnBrowseIn.setToolTipText("Specify input file using file chooser");
        btnBrowseIn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                on_input_browse(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(4, 4, 0, 4);
        PMain.add(btnBrowseIn, gridBagConstraints);

        jlbOutFile.setForeground(java.awt.Color.blue);
        jlbOutFile.setText("Output file:");
        jlbOutFile.setToolTipText("Click to automatically set output file");
        jlbOutFile.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                output_file_label_clicked(evt);
            }
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                on_outputFile_mouseEntered(evt);
            }
            public void mouseExited(java.awt.event.MouseEvent evt) {
                on_outFile_mouseExited(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 4, 0, 0);
        PMain.add(jlbOutFile, gridBagConstraints);

        jtfOutFile.setColumns(24);
        jtfOutFile.setToolTipText("Output file (WAVE file or tape image)");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.3;
        gridBagConstraints.insets = new Insets(4, 4, 0, 0);
        PMain.add(jtfOutFile, gridBagConstraints);

        btnBrowseOut.setMnemonic('o');
        btnBrowseOut.setText("Browse");
        btnBrowseOut.setToolTipText("Specify output file using file chooser");
        btnBrowseOut.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                on_output_browse(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(4, 4, 0, 4);
        PMain.add(btnBrowseOut, gridBagConstraints);

        pCommonPart.add(PMain, java.awt.BorderLayout.CENTER);

        pMainPart.add(pCommonPart, java.awt.BorderLayout.NORTH);

        pItemSettings.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        pItemSettings.setLayout(new java.awt.CardLayout());

        jPanel1.setLayout(new java.awt.GridLayout(1, 0));

        // Placeholder card of eleven lines. CardLayout sizes the panel to its largest card, so
        // this label sets a minimum height for the settings area. As the first card added, it is
        // also the one shown until a plugin card is selected.
        jLabel2.setText("<html>\n0<br> \n0<br> \n0<br> \n0<br> \n0<br> \n0<br> \n0<br> \n0<br> \n0<br> \n0<br> \n0<br> \n</html>");
        jPanel1.add(jLabel2);

        // setupPlugin adds the plugin cards later under their class names. "card3" is never shown
        // by name.
        pItemSettings.add(jPanel1, "card3");

        pMainPart.add(pItemSettings, java.awt.BorderLayout.CENTER);

        pPulsePart.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        pPulsePart.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        lblPulses.setText("Pulses:");
        pPulsePart.add(lblPulses);
        pPulsePart.add(jcoPulses);

        pMainPart.add(pPulsePart, java.awt.BorderLayout.SOUTH);

        getContentPane().add(pMainPart, java.awt.BorderLayout.CENTER);

        btnOK.setForeground(java.awt.Color.blue);
        btnOK.setText("OK");
        btnOK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnOKActionPerformed(evt);
            }
        });
        pControls.add(btnOK);

        btnCancel.setForeground(java.awt.Color.red);
        btnCancel.setText("Cancel");
        btnCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCancelActionPerformed(evt);
            }
        });
        pControls.add(btnCancel);

        btnClear.setForeground(new java.awt.Color(0, 157, 0));
        btnClear.setText("Clear");
        btnClear.setToolTipText("Clear this dialog");
        btnClear.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnClearActionPerformed(evt);
            }
        });
        pControls.add(btnClear);

        getContentPane().add(pControls, java.awt.BorderLayout.SOUTH);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Called when output file browse button is clicked.
     * @param evt ignored modifiers: <code>InputEvent.CTRL_MASK</code>.
     * If <code>InputEvent.SHIFT_MASK</code> is set as modifier then
     * selected file in chooser will be as currently specified
     */
   
    private void on_output_browse(ActionEvent evt) {
        // Plugins that ask for it get a separate chooser, which keeps its own current directory
        // and is persisted separately.
        JFileChooser chooser = jfcOutputFile;
        //use alternate file chooser
        if (getSelectedPlugin() != null && getSelectedPlugin().isUsingAlternateFileChooser()) chooser = jfcAltOutputFile;
        //preselect the current file if shift is pressed
        if ((evt.getModifiers() & ActionEvent.SHIFT_MASK) != 0) {
            // Shift+click preselects the current text only when it names an existing regular file.
            // Otherwise the chooser keeps its last directory.
            File sf = new File(jtfOutFile.getText());
            if (sf.isFile()) chooser.setSelectedFile(sf);
        }
        int r = chooser.showSaveDialog(this);
        if (r == JFileChooser.APPROVE_OPTION) {
            File f = chooser.getSelectedFile();
            if (f != null) {
                // set field
                jtfOutFile.setText(f.getAbsolutePath());
            }
        }             
    }

    /**
     * Called when input file browse button is clicked.
     * @param evt ignored modifiers: <code>InputEvent.CTRL_MASK</code>.
     * If <code>InputEvent.SHIFT_MASK</code> is set as modifier then
     * selected file in chooser will be as currently specified
     */
    private void on_input_browse(ActionEvent evt) {
        // Plugins that ask for it get a separate chooser, which keeps its own current directory
        // and is persisted separately.
        JFileChooser chooser = jfcInputFile;
        //use alternate file chooser
        if (getSelectedPlugin() != null && getSelectedPlugin().isUsingAlternateFileChooser()) chooser = jfcAltInputFile;
        //preselect the current file if shift is pressed
        if ((evt.getModifiers() & ActionEvent.SHIFT_MASK) != 0) {
            File sf = new File(jtfInFile.getText());
            if (sf.isFile()) chooser.setSelectedFile(sf);
        }
        int r = chooser.showOpenDialog(this);
        if (r == JFileChooser.APPROVE_OPTION) {
            File f = chooser.getSelectedFile();
            // The chosen path is put in the field even when it is not a regular file; the user is
            // only warned.
            if (f == null) return;
            // set field
            jtfInFile.setText(f.getAbsolutePath());
            // warn if not a file
            if (!f.isFile()) warn("Selected input file is not a regular file.");            
        }   
    }

    /**
     * Called when the selected plugin changes.
     * @param evt item event
     */
    private void on_plugin_changed(java.awt.event.ItemEvent evt) {
        // JComboBox fires DESELECTED for the old item and SELECTED for the new one. Only SELECTED
        // is handled, so the card switch and the pulse rebuild run once per change.
        if (evt.getStateChange() != ItemEvent.SELECTED) return;
        // switch to corresponding panel
        CardLayout c = (CardLayout)pItemSettings.getLayout();
        String s = Zenvavel.pluginManager.getPluginClassName(
            (Plugin)jcoPlugins.getSelectedItem()
        );
        // Card names are the plugin class names used in setupPlugin. If no name is found, the
        // current card stays.
        if (s != null) c.show(pItemSettings, s);
        //setup new pulses
        jcoPulses.removeAllItems();
        FullPulseCrate[] pulses = Zenvavel.pulseCache.getPulsesForPlugin(s);
        for (FullPulseCrate pulse : pulses) jcoPulses.addItem(pulse);       
    }

    /**
     * Clear current data.
     *        
     * @see #clear
     * @param evt ignored
     */
    private void btnClearActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnClearActionPerformed
        clear(false);
    }//GEN-LAST:event_btnClearActionPerformed

    /**
     * Clears temporary record and sets visible to <code>false</code>.
     *
     * @param evt ignored
     */
    private void dialogClosing(WindowEvent evt) {//GEN-FIRST:event_dialogClosing
        // A null record marks a cancel: getLastItem returns null after this.
        tmpRecord = null;
        setVisible(false);               
    }//GEN-LAST:event_dialogClosing

    /**
     * Clears temporary data and sets visible to <code>false</code>.
     *
     * @param evt ignored
     */
    private void btnCancelActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnCancelActionPerformed
        tmpRecord = null;
        setVisible(false);
    }//GEN-LAST:event_btnCancelActionPerformed

    /**
     * Validates data and copies it to temporary data.
     * If no error, then <code>setVisible(false)</code>
     * is called.
     */
    private void btnOKActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnOKActionPerformed
        // check if input file exists
        File f = new File(getInFile());
        // A missing input file only warns. The item can still be accepted below.
        if (!f.exists()) {
            warn("Input file does not exist, this may result in further errors.");
        }
        Plugin pgn = getSelectedPlugin();
        // With no plugin selected, the dialog stays open and shows no message.
        if (pgn == null) return;
        //validate specified item
        String vdi = pgn.validateItemOnPanel();
        // validateItemOnPanel returns null for a valid item. Otherwise it returns reason text,
        // which is placed inside the HTML warning.
        if (vdi == null) {
            // tmpRecord becomes non-null only here, so a non-null getLastItem means the last close
            // passed validation.
            tmpRecord = pgn.getItemFromPanel();
            setVisible(false);
            // The plugin panels and the fields keep their contents, and the dialog can be shown
            // again.
            dispose();
        } else {
            warn(
                "<HTML>The playlist item is invalid for the following reason(s):<BR>"
                + vdi + "<BR>Correct the data entered.</HTML>"
            );
        }            
    }//GEN-LAST:event_btnOKActionPerformed

    /**
     * Called when output file label was clicked.
     * @param evt 
     */
    private void output_file_label_clicked(MouseEvent evt) {
        // Only a single click reacts. The second event of a double click has a count of 2 and is
        // ignored.
        if (evt.getClickCount() == 1) {
            synchronizeOutputFile();
        }            
    }

    /**
     * Called when input file label was clicked.
     * @param evt 
     */
    private void onInputFileLabelClicked(java.awt.event.MouseEvent evt) {
        // Only a single click opens the statistics. The second event of a double click is ignored.
        if (evt.getClickCount() != 1) return;
        showStatistics();
                              
    }

    /**
     * Hover feedback: the clickable label turns red under the pointer and blue again on exit,
     * matching the color set in initComponents.
     */
    private void on_inFile_mouseEntered(MouseEvent evt) {
        // make it red
        ((Component)evt.getSource()).setForeground(Color.red);
    }

    private void on_outputFile_mouseEntered(MouseEvent evt) {
        // make it red
        ((Component)evt.getSource()).setForeground(Color.red);
    }

    private void on_inFile_mouseExited(MouseEvent evt) {
        // make it blue
        ((Component)evt.getSource()).setForeground(Color.blue);
    }

    private void on_outFile_mouseExited(MouseEvent evt) {
        // make it blue
        ((Component)evt.getSource()).setForeground(Color.blue);
    }


    /**
     * Program entry point.
     * @param args ignored
     */
    public static void main(String args[]) {
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                // Standalone preview with no owner frame, built with the no-arg constructor.
                new PlayListItemDialog().setVisible(true);
            }
        });
    }        

    /**
     * Sets up given plugin in dialog for editing.
     * @param pgn 
     */
    public void setupPlugin(Plugin pgn) {
        // Call this for each plugin before selectInitialPlugin. The order of these calls fixes the
        // index that is persisted as pluginIndex.
        jcoPlugins.addItem(pgn);
        String clsn = Zenvavel.pluginManager.getPluginClassName(pgn);
        // The card is named by the plugin class name. on_plugin_changed and selectInitialPlugin
        // show it by that name.
        pItemSettings.add(clsn,pgn.getItemPanel());
    }

    /**
     * Selects the persisted (or else the first) plugin in list and selects
     * corresponding panel in app settings panel.
     */
    public void selectInitialPlugin() {
        // switch to corresponding panel
        CardLayout c = (CardLayout)pItemSettings.getLayout();
        int count = jcoPlugins.getItemCount();
        // The persisted index comes from setPersistenceData or setPersistenceDefaults, so one of
        // them must run first. If fewer plugins are installed than when it was saved, the first
        // plugin is used; for example, saved index 5 with 3 plugins selects index 0.
        if (count > persistenceSelectedIndex) jcoPlugins.setSelectedIndex(persistenceSelectedIndex);
        else jcoPlugins.setSelectedIndex(0); // persisted index out of range
        // The card is shown explicitly because setSelectedIndex fires no item event when that
        // index is already selected.
        c.show(pItemSettings, Zenvavel.pluginManager.getPluginClassName(
            (Plugin)jcoPlugins.getSelectedItem()
        ));
    }

    /** 
     * Return currently selected plugin in the plugin list.
     * 
     * @return instance of {@link Plugin}
     */
    private Plugin getSelectedPlugin() {
        return (Plugin)jcoPlugins.getSelectedItem();        
    }

    
    /**
     * Show warning message box.
     * @param s message to show
     */
    public void warn(String s) {
        JOptionPane.showMessageDialog(this,s,"Warning",JOptionPane.WARNING_MESSAGE);
    }
    
    /**
     * Get last temporary playlist record.
     * @return  last temporary playlist record or <code>null</code>
     *          if no such record.
     */
    public AbstractPlayListItem getLastItem() {
        return tmpRecord;
    }
    
    /**
     * Prepares dialog for editing or viewing of specified item.
     * 
     * @param apr input playlist item
     * @return 
     *      <code>true</code> if item was correct and
     *      dialog was prepared for viewing or editing
     */
    public boolean prepareEdit(AbstractPlayListItem apr) {
        //check if we find the specified plugin
        Plugin pgn = Zenvavel.pluginManager.getPlugin(apr.pluginClass);
        // Returns false when the plugin named in the item is not installed. The dialog is left
        // unchanged in that case.
        if (pgn == null) {
            return false;
        }
        // The panel is filled before the plugin is selected, so its card already shows the item
        // data when it appears.
        pgn.fillPanel(apr);
        pgn.getItemPanel().invalidate();
        //set selected plugin
        jcoPlugins.setSelectedItem(pgn);
        jtfInFile.setText(apr.inFile);
        jtfOutFile.setText(apr.outFile);
        // A non-editable combo box ignores an item that is not in its list and keeps the current
        // selection.
        jcoPulses.setSelectedItem(apr.pulses);
        revalidateAfterItemChange();
        return true;
    }
       
    /**
     * 
     * Get input file name.
     * 
     * @return current contents of input file edit box
     */
    @Override
    public String getInFile() {
        return jtfInFile.getText();
    }
    
    /**
     * Get output file name.
     * <br>This method is part of <code>{@link InOutProvider}</code>
     * interface.
     * @return current contents of output file edit box
     */
    @Override
    public String getOutFile() {
        return jtfOutFile.getText();
    }
    
    /**
     * Clear item dialog.
     * If <code>all</code> is <code>true</code> then the panels
     * of all plugins are reset. Otherwise, only the panel of the
     * currently selected plugin is reset. In both cases the input
     * and output file edit boxes are cleared.
     * 
     * @param all if <code>true</code> then reset panels of all plugins,
     * otherwise only the panel of the currently selected plugin.
     */
    public void clear(boolean all) {
        if (!all) {
            Plugin pgn = getSelectedPlugin();
            if (pgn != null) pgn.resetPanel();
        } else {
            //we choose to iterate on the list
            int l = jcoPlugins.getItemCount();
            for (int i=0;i<l;i++) {
                // Iterating the combo reaches every plugin added by setupPlugin.
                Plugin pgn = jcoPlugins.getItemAt(i);                    
                pgn.resetPanel();
                pgn.getItemPanel().invalidate();
            }
        }                  
        //reset editboxes
        jtfInFile.setText("");
        // The plugin choice and the pulse selection are left as they are.
        jtfOutFile.setText("");
        validate();                
    }

    /**
     * Updates UI of file choosers.
     */
    void updateFileDialogUI() {
        //update our file choosers
        SwingUtilities.updateComponentTreeUI(jfcInputFile);
        // These choosers are not part of the dialog's component tree, so a look-and-feel update of
        // the windows does not reach them. Each one is updated here instead.
        SwingUtilities.updateComponentTreeUI(jfcOutputFile);
        SwingUtilities.updateComponentTreeUI(jfcAltInputFile);
        SwingUtilities.updateComponentTreeUI(jfcAltOutputFile);
        //update registered file choosers
        Iterator<JFileChooser> it = auxFileChoosers.iterator();
        while(it.hasNext()) SwingUtilities.updateComponentTreeUI(it.next());                       
    }
    
    /**
     * Shows statistics for current input file specified in
     * edit box.
     */
    private void showStatistics() {
        // get current file name
        String fn = jtfInFile.getText().trim();
        // The name is trimmed, so spaces around the typed path do not change the lookup.
        Zenvavel.dlm.setStatisticsTransientDialogVisible(this,fn);
    }
    
    /**
     * Synchronizes output file name using current contents of
     * jtfInFile field.     
     */
    private void synchronizeOutputFile() {
        String outFileName = jtfInFile.getText().trim();
        // check if file exists
        File ef = new File(outFileName);
        // Works only from an existing regular file. Otherwise the output field is left unchanged.
        if (!ef.exists() || !ef.isFile()) {
            return;
        }
        // find last . character
        int j = outFileName.lastIndexOf('.');
        // Example: "/data/game.tap" becomes "/data/game.wav", and a name without a dot,
        // "/data/game", becomes "/data/game.wav".
        String r;
        // make result
        r = (j < 0 ? outFileName : outFileName.substring(0,j));
        // add wave extension
        r = r.concat(".wav");
        // check if we use favorite output folder
        // The no-arg constructor creates no entry, so there is no favorite folder then.
        if (cfgFavoriteWaveDirectory == null || cfgFavoriteWaveDirectory.isBlank()) {
            jtfOutFile.setText(r);
        } else {
            File f = new File(r);
            // With a favorite folder, only the file name of the derived path is kept, e.g.
            // "game.wav".
            String nm = f.getName();
            // use favorite folder
            String fwd = cfgFavoriteWaveDirectory.getAsString();
            // One trailing Zenvavel.sp is dropped so that the join below does not double it. The
            // result is the favorite folder, Zenvavel.sp, then the file name.
            if (fwd.endsWith(Zenvavel.sp)) fwd = fwd.substring(0,fwd.length()-1);
            fwd = fwd + Zenvavel.sp + nm;
            jtfOutFile.setText(fwd);
        }
    }
    
    /**
     * Get selected pulses.
     * @return selected pulses
     */
    @Override
    public FullPulseCrate getPulses() {
        return (FullPulseCrate)jcoPulses.getSelectedItem();
    }

    /**
     * Serialized as a whole. No serialVersionUID is declared, so changing these fields changes the
     * default one and makes earlier saved data fail to deserialize.
     */
    private static class PersistentData implements Serializable {
        Rectangle dialogBounds;
        String fcInputFile;
        String fcOutputFile;
        String fcAltInputFile;
        String fcAltOutputFile;
        /**
         * An index into the plugin combo. It only stays meaningful while the same plugins are
         * added in the same order.
         */
        int pluginIndex;
    }

    /**
     * Get persistence data of this dialog.
     * @return persistence data
     */
    @Override
    public Object getPersistenceData() {
        PersistentData pd = new PersistentData();
        pd.dialogBounds = getBounds();
        // Only the choosers' current directories are saved, not any selected file.
        pd.fcInputFile = jfcInputFile.getCurrentDirectory().getAbsolutePath();
        pd.fcOutputFile = jfcOutputFile.getCurrentDirectory().getAbsolutePath();
        pd.fcAltInputFile = jfcAltInputFile.getCurrentDirectory().getAbsolutePath();
        pd.fcAltOutputFile = jfcAltOutputFile.getCurrentDirectory().getAbsolutePath();
        // -1 when no plugin is selected.
        pd.pluginIndex = jcoPlugins.getSelectedIndex();
        return pd;
    }

    /**
     * Set persistence data previously obtained with <code>getPersistenceData</code>.
     * @param data
     * @throws Exception
     * @see #getPersistenceData
     */
    @Override
    public void setPersistenceData(Object data) throws Exception {
        // Data of any other type throws ClassCastException, which passes out through the declared
        // throws.
        PersistentData pd = (PersistentData) data;
        setBounds(pd.dialogBounds); // use bounds specified by persistence data
        // set start file choosers directory
        jfcInputFile.setCurrentDirectory(new File(pd.fcInputFile));
        jfcOutputFile.setCurrentDirectory(new File(pd.fcOutputFile));
        jfcAltInputFile.setCurrentDirectory(new File(pd.fcAltInputFile));
        jfcAltOutputFile.setCurrentDirectory(new File(pd.fcAltOutputFile));
        // Applied later by selectInitialPlugin, not here.
        persistenceSelectedIndex = pd.pluginIndex;
    }

    @Override
    public String getPersistenceId() {
        // The class name is the persistence key. Renaming or moving the class leaves earlier saved
        // data unused.
        return getClass().getName();
    }

    /**
     * Sets persistence defaults (called when data is not available).
     */
    @Override
    public void setPersistenceDefaults() {        
        werePersistenceDefaultsUsed = true;
        //size to size of contents (no persistent data available)
        pack();
        // pack runs first because centering uses the packed size.
        DialogManager.centerContainer(this);
        // The first plugin in the combo.
        persistenceSelectedIndex = 0;
    }

    /**
     * Register specified file chooser.
     * File chooser is then automatically updated by <code>updateFileDialogUI</code> method.
     * @param fc file chooser to register
     */
    @Override
    public void registerFileChooser(JFileChooser fc) {
        auxFileChoosers.add(fc);
    }
    
    private void revalidateAfterItemChange() {
        validate();
        repaint();
    }
    
    /**
     * List cell renderer for the plugin combo box in this dialog.
     */
    private static class PluginCellRenderer<E> extends JPanel implements ListCellRenderer<Plugin> {
        /**
         * Margin insets.
         */
        private Insets insets = new Insets(1,2,1,2);

        /**
         * Label used to display text.
         */
        private JLabel lblText;
        /**
         * Label used to display country flag icon.
         */
        private JLabel lblIcon;
        
        private ImageIcon csFlag = null;
        private ImageIcon plFlag = null; 
        private ImageIcon gbFlag = null;
        private ImageIcon unFlag = null;
        private ImageIcon gdrFlag = null;
        private ImageIcon usFlag = null;
        
        PluginCellRenderer() {
            setOpaque(true);
            lblText = new JLabel();
            lblIcon = new JLabel();
            // we use border layout
            setLayout(new java.awt.BorderLayout(0,0));
            // make all labels non-opaque
            lblText.setOpaque(false);
            lblIcon.setOpaque(false);
            // add icon label to the east
            add(BorderLayout.EAST,lblIcon);
            add(BorderLayout.CENTER,lblText);
            try {
                // A missing resource makes getResource return null, and ImageIcon then throws. The
                // catch leaves that flag and all later ones null, and the renderer falls back to
                // the unknown flag or to no icon.
                csFlag = new ImageIcon(this.getClass().getResource("/zenvavel/resources/flag_cs.png"));
                plFlag = new ImageIcon(this.getClass().getResource("/zenvavel/resources/flag_pl.png"));
                gbFlag = new ImageIcon(this.getClass().getResource("/zenvavel/resources/flag_gb.png"));
                unFlag = new ImageIcon(this.getClass().getResource("/zenvavel/resources/flag_un.png"));
                gdrFlag = new ImageIcon(this.getClass().getResource("/zenvavel/resources/flag_gdr.png"));
                usFlag = new ImageIcon(this.getClass().getResource("/zenvavel/resources/flag_us.png"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
               
        @Override
        public java.awt.Component getListCellRendererComponent(
            JList<? extends Plugin> list,
            Plugin value,
            int index,
            boolean isSelected,
            boolean cellHasFocus
        ) {            
            Color bg,fg;
            // Index -1 is the closed combo box's own display. Selection colors are used only for
            // rows of the open list.
            if (isSelected && index != -1) {
                // set background to list selection background
                bg = new Color(list.getSelectionBackground().getRGB());
                fg = new Color(list.getSelectionForeground().getRGB());
                setBackground(bg);     
                lblText.setForeground(fg);
            } else {
                // set colors from list (default background)
                bg = new Color(list.getBackground().getRGB());
                fg = new Color(list.getForeground().getRGB());
                setBackground(bg);      
                lblText.setForeground(fg);
            }
            // With no value, only the colors are updated.
            if(value == null) return this;
            // set text
            lblText.setText(value.getName());
            // set flag by country, unknown flag as fallback
            if (unFlag != null) lblIcon.setIcon(unFlag);
            // The checks are independent and the last match wins. Codes are compared exactly, so
            // "cs" keeps the unknown flag.
            if (value.getCountry().equals("CS") && csFlag != null) lblIcon.setIcon(csFlag);
            if (value.getCountry().equals("PL") && plFlag != null) lblIcon.setIcon(plFlag);
            if (value.getCountry().equals("GB") && gbFlag != null) lblIcon.setIcon(gbFlag);
            if (value.getCountry().equals("GDR") && gdrFlag != null) lblIcon.setIcon(gdrFlag);
            if (value.getCountry().equals("US") && usFlag != null) lblIcon.setIcon(usFlag);
            return this;
        }    
        
        @Override
        public Insets getInsets() {
            // Gives each cell a margin of 1 pixel at top and bottom and 2 pixels at left and
            // right.
            return insets;
        }
    }

    /**
     * True once setPersistenceDefaults has run. Nothing in this class resets it.
     */
    public boolean werePersistenceDefaultsUsed() {
        return werePersistenceDefaultsUsed;
    }

    @Override
    public void setVisible(boolean visible) {
        // Only delegates to the superclass.
        super.setVisible(visible);
    }
}
