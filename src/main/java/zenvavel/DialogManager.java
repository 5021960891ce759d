/*
 * Creates and tracks the application's windows, saves their layout between runs, and reapplies the
 * Swing look and feel when that setting changes. The constructor adds the look-and-feel entry to
 * the global configuration. initDialogs then builds the three resident windows and subscribes to
 * that entry, and loadBounds must run after initDialogs because it walks those windows. Tool
 * dialogs are built on demand, given stored layout through getPersistenceForTransientDialog,
 * shown, and their layout put back into uiPersistenceMap, the one map that every load, save and
 * show path shares. saveBounds closes the decoder frame first so its layout is captured, then
 * serializes the whole map to winlayout.ser in the config directory.
 */
package zenvavel;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import zenvavel.batch.BatchDialog;
import zenvavel.config.AbstractConfigEntry;
import zenvavel.config.ConfigDialog;
import zenvavel.config.ConfigEntryListener;
import zenvavel.config.StringConfigEntry;
import zenvavel.decoder.DecoderFrame;
import zenvavel.dtb.StatisticsDialog;
import zenvavel.tapeimageextractor.ExtractorDialog;
import zenvavel.tapesides.TapeSideDialog;
import zenvavel.wizard.WizardDialog;

public class DialogManager implements ConfigEntryListener {
    public ZenvavelFrame frmZenvavel;
    PlayListItemDialog dlgRecord;
    private MergerDialog dlgMergeBinary;
    ConfigDialog dlgConfig;
    DecoderFrame frmDecoder;
    private StatisticsDialog dlgStatistics;
    private WizardDialog dlgWizard;
    private EmbedBasicDialog dlgEmbedBasic;
    private ExtractorDialog dlgExtractor;
    private BatchDialog dlgBatch;
    private SignalTesterDialog dlgSignalTester;
    private TapeSideDialog dlgTapeSide;
    /**
     * Holds the selected look-and-feel class name; a blank value means the swing.defaultlaf system
     * property is used instead.
     */
    StringConfigEntry cfgLookAndFeel;
    
    /**
     * Returns a new manager on every call rather than a shared one, and each construction adds
     * another look-and-feel entry to the global configuration.
     */
    public static DialogManager getInstance()
    {
        return new DialogManager();
    }
    
    /**
     * Places the container's top-left so it sits mid-screen; for example, a 1920x1080 screen and
     * an 800x600 container give x=(1920-800)/2=560 and y=(1080-600)/2=240.
     */
    public static void centerContainer(Container c) {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        int x = (screenSize.width-c.getBounds().width)/2;
        int y = (screenSize.height-c.getBounds().height)/2;
        c.setLocation(x,y);
    }
    /**
     * Last class name applied; it starts empty, so the first non-blank setting counts as a change.
     */
    private String lastLookAndFeel = "";
    /**
     * Windows kept for the whole session; initDialogs fills it, and loadBounds and saveBounds walk
     * it.
     */
    private UIPersistor residentWindowArray[];
    /**
     * Layout data keyed by persistence id, covering resident windows and every transient window
     * shown this session or loaded from disk; entries are only added or replaced, never removed.
     */
    private final HashMap<String,Object> uiPersistenceMap = new HashMap<>();
    
    private DialogManager() {
        super();
        // Offers each installed look-and-feel class name as an allowed value, with an empty
        // default that leaves the setting blank.
        UIManager.LookAndFeelInfo lafInfos[] = UIManager.getInstalledLookAndFeels();
        String plafClasses[] = new String[lafInfos.length];
        for (int i=0; i<lafInfos.length; i++) {          
            plafClasses[i] = lafInfos[i].getClassName();
        }
        cfgLookAndFeel = new StringConfigEntry("lookAndFeel", "GUI Look and feel", "", plafClasses, true);
        Zenvavel.cfcZenvavel.addEntry(cfgLookAndFeel);
    }
    /**
    *   Initializes the base dialogs and registers for look and feel changes.
    */   
    public void initDialogs() {
        // The main frame is built first because the record and config dialogs take it as their
        // owner.
        frmZenvavel = new ZenvavelFrame();
        
        dlgRecord = new PlayListItemDialog(frmZenvavel);
        dlgConfig = new ConfigDialog(frmZenvavel);
        
        // Only these three windows get their layout applied by loadBounds and re-read by
        // saveBounds; transient windows store their own layout when they close.
        residentWindowArray = new UIPersistor[3];
        residentWindowArray[0]=frmZenvavel;
        residentWindowArray[1]=dlgRecord;
        residentWindowArray[2]=dlgConfig;
        
        // Transient windows start unbuilt, and their show methods create them on demand.
        dlgWizard = null;
        dlgEmbedBasic = null;
        dlgExtractor = null;
        dlgMergeBinary = null;
        dlgBatch = null;
        dlgStatistics = null;
        dlgSignalTester = null;
        dlgTapeSide = null;
        frmDecoder = null;
        
        // Registered last, because the change handler repaints frmZenvavel, dlgRecord and dlgConfig
        // and needs them to exist.
        cfgLookAndFeel.setListener(this);
    }
    void loadBounds() {
        ObjectInputStream ois = null;
        int numObjects;
        // The file holds a leading int count, then for each entry a UTF key, an int byte length
        // and that many bytes holding one serialized object; a count of 2 is followed by two such
        // key/length/bytes groups.
        try (FileInputStream fis = new FileInputStream(Zenvavel.configDir + "winlayout.ser");
             DataInputStream dis = new DataInputStream(fis)) {
            numObjects = dis.readInt();
            for (int i=0; i<numObjects; i++) {
                String key = dis.readUTF();
                int objectLength = dis.readInt();
                byte objectBytes[] = new byte[objectLength];
                dis.read(objectBytes);
                // An entry that fails to deserialize is skipped with its trace printed, and
                // reading goes on with the next key, because its length already consumed its
                // bytes.
                try {
                    ByteArrayInputStream bais = new ByteArrayInputStream(objectBytes);
                    ois = new ObjectInputStream(bais);
                    Object value = ois.readObject();
                    uiPersistenceMap.put(key, value);
                    ois.close();
                } catch (IOException | ClassNotFoundException ex) {
                    ex.printStackTrace();
                    if (ois != null)
                        ois.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception genE) {
            genE.printStackTrace();
        } finally {
            // Runs even when the file is missing or unreadable. Each resident window gets either
            // its stored layout or defaults, and defaults are put back in the map so saveBounds
            // has an entry for each window. residentWindowArray must already be filled by
            // initDialogs.
            for (UIPersistor up : residentWindowArray) {
                if (uiPersistenceMap.containsKey(up.getPersistenceId())) {
                    try {
                        up.setPersistenceData(uiPersistenceMap.get(up.getPersistenceId()));
                    } catch (Exception e) {
                        // Stored data that the window rejects is replaced by its defaults.
                        up.setPersistenceDefaults();
                        uiPersistenceMap.put(up.getPersistenceId(), up.getPersistenceData());
                        e.printStackTrace();
                    }
                } else {
                    // The persistence map does not contain the window for this frame.
                    up.setPersistenceDefaults();
                    uiPersistenceMap.put(up.getPersistenceId(), up.getPersistenceData());
                }
            }
        }
    }
    
    
    void saveBounds() {
        // Closing the decoder frame first puts its current layout into the map before anything is
        // written.
        closeTransientFrames();
        try (FileOutputStream fos = new FileOutputStream(Zenvavel.configDir + "winlayout.ser");
             DataOutputStream dos = new DataOutputStream(fos)) {
            // The count is taken before the resident windows are stored below. It matches the
            // number of entries written only when each resident id is already a key, which
            // loadBounds ensures.
            dos.writeInt(uiPersistenceMap.size());
            for (UIPersistor up : residentWindowArray)
                uiPersistenceMap.put(up.getPersistenceId(), up.getPersistenceData());
            Set<String> keySet = uiPersistenceMap.keySet();
            Iterator<String> it = keySet.iterator();
            while (it.hasNext()) {
                String key = it.next();
                Object value = uiPersistenceMap.get(key);
                // Each value is serialized into its own buffer so its byte length can be written
                // ahead of it, which lets loadBounds step past an entry that fails to deserialize.
                ByteArrayOutputStream baos = new ByteArrayOutputStream(64);
                try (ObjectOutputStream toos = new ObjectOutputStream(baos)) {
                    toos.writeObject(value);
                    toos.flush();
                } 
                byte[] objectBytes = baos.toByteArray();
                dos.writeUTF(key);
                dos.writeInt(objectBytes.length);
                dos.write(objectBytes);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    
    
    @Override
    public void onConfigEntryChange(AbstractConfigEntry entry) {
        final AbstractConfigEntry ace = entry;
        // On the event thread the change is queued and this returns at once; from any other thread
        // the caller blocks until the look and feel has been applied. Either way, Swing is touched
        // only on the event thread.
        if (SwingUtilities.isEventDispatchThread()) {
            try {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        onConfigEntryChangeImpl(ace);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                SwingUtilities.invokeAndWait(new Runnable() {
                    @Override
                    public void run() {
                        onConfigEntryChangeImpl(ace);
                    }
                });
            } catch (InterruptedException|InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }
    
    public void onConfigEntryChangeImpl(AbstractConfigEntry entry) {
        // Expects a string entry; initDialogs registers this listener on cfgLookAndFeel.
        StringConfigEntry sce = (StringConfigEntry) entry;
        String plafClass = sce.getAsString();
        if (sce.isBlank()) {
            // A blank setting falls back to the swing.defaultlaf system property, and with none
            // set the current look and feel is left as it is.
            plafClass = System.getProperty("swing.defaultlaf");
            if (plafClass == null)
                // Could find no default look and feel. set nothing.
                return;
        }
        // Changed value
        if (!lastLookAndFeel.equals(plafClass)) {
            // Recorded before the switch is attempted, so a class that fails to load is not tried
            // again until a different value is chosen.
            lastLookAndFeel = plafClass;
            try {
                UIManager.setLookAndFeel(plafClass);
                
                
                // Refreshes the resident windows and their file dialogs first, then any transient
                // dialog or frame that currently exists.
                SwingUtilities.updateComponentTreeUI(frmZenvavel);
                SwingUtilities.updateComponentTreeUI(dlgRecord);

                SwingUtilities.updateComponentTreeUI(dlgConfig);
                frmZenvavel.updateFileDialogUI();
                dlgRecord.updateFileDialogUI();

                updateTransientDialogsUI();
                updateTransientFramesUI();
            } catch (ClassNotFoundException |IllegalAccessException|InstantiationException|UnsupportedLookAndFeelException e) {
                e.printStackTrace();
            }
        }
        
    }
    
    
    
    /**
     * A transient dialog field is non-null only from its creation until setVisible returns in its
     * show method, so this reaches dialogs that are open while the change happens. Only some
     * dialog types also have their file dialogs refreshed.
     */
    private void updateTransientDialogsUI() {
        if (dlgMergeBinary != null) {
            SwingUtilities.updateComponentTreeUI(dlgMergeBinary);
            dlgMergeBinary.updateFileDialogUI();
        }
        if (dlgEmbedBasic != null) {
            SwingUtilities.updateComponentTreeUI(dlgEmbedBasic);
            dlgEmbedBasic.updateFileDialogUI();
        }
        if (dlgExtractor != null) {
            SwingUtilities.updateComponentTreeUI(dlgExtractor);
            dlgExtractor.updateFileDialogUI();
        }
        if (dlgWizard != null) {
            SwingUtilities.updateComponentTreeUI(dlgWizard);
            dlgWizard.updateFileDialogUI();
        }
        if (dlgBatch != null) {
            SwingUtilities.updateComponentTreeUI(dlgBatch);
            dlgBatch.updateFileDialogUI();
        }
        if (dlgStatistics != null) {
            SwingUtilities.updateComponentTreeUI(dlgStatistics);
        }
        if (dlgSignalTester != null) {
            SwingUtilities.updateComponentTreeUI(dlgSignalTester);
        }
        if (dlgTapeSide != null) {
            SwingUtilities.updateComponentTreeUI(dlgTapeSide);
        }
    }
    
    /**
     * The decoder frame stays built while it is shown, so it is refreshed whenever it exists.
     */
    private void updateTransientFramesUI() {
        if (frmDecoder != null) {
            SwingUtilities.updateComponentTreeUI(frmDecoder);
            frmDecoder.updateFileDialogUI();
        }
    }

   
    
    /*Tool Dialogs*/

    public void setMergeTransientDialogVisible() {
        // Builds the dialog with stored or default layout, shows it, stores its layout once
        // setVisible returns, then drops the reference so the next call builds a fresh one. The
        // other tool-dialog show methods below follow the same steps.
        if (dlgMergeBinary == null) {
            dlgMergeBinary = new MergerDialog(frmZenvavel);
            getPersistenceForTransientDialog(dlgMergeBinary);
        }
        dlgMergeBinary.setVisible(true);
        uiPersistenceMap.put(dlgMergeBinary.getPersistenceId(), dlgMergeBinary.getPersistenceData());
        dlgMergeBinary = null;
    }

    public void setStatisticsTransientDialogVisible(JDialog parent, String filespec) {
        if (dlgStatistics == null){
            dlgStatistics = new StatisticsDialog(parent);
            getPersistenceForTransientDialog(dlgStatistics);
        }
        
        // The dialog is shown only when filling it from filespec succeeds; otherwise it is dropped
        // without storing its layout.
        if (StatisticsDialog.fillStatisticsDialog(filespec,dlgStatistics)) {
            dlgStatistics.setVisible(true);
            uiPersistenceMap.put(dlgStatistics.getPersistenceId(), dlgStatistics.getPersistenceData());
        } 
        dlgStatistics = null;
    }

    public void setEmbedBasicTransientDialogVisible() {
        if (dlgEmbedBasic == null) {
            dlgEmbedBasic = new EmbedBasicDialog(frmZenvavel);
            getPersistenceForTransientDialog(dlgEmbedBasic);
        }
        dlgEmbedBasic.setVisible(true);
        uiPersistenceMap.put(dlgEmbedBasic.getPersistenceId(), dlgEmbedBasic.getPersistenceData());
        dlgEmbedBasic = null;
    }

    public void setExtractorTransientDialogVisible() {
        if (dlgExtractor == null) {
            dlgExtractor = new ExtractorDialog(frmZenvavel);
            getPersistenceForTransientDialog(dlgExtractor);
        }
        dlgExtractor.setVisible(true);
        uiPersistenceMap.put(dlgExtractor.getPersistenceId(), dlgExtractor.getPersistenceData());
        dlgExtractor = null;
    }
    
    public void setWizardTransientDialogVisible(boolean visible) {
        if (dlgWizard == null) {
            dlgWizard = new WizardDialog(frmZenvavel);
            getPersistenceForTransientDialog(dlgWizard);
        }
        dlgWizard.setVisible(true);
        uiPersistenceMap.put(dlgWizard.getPersistenceId(), dlgWizard.getPersistenceData());
        dlgWizard = null;
    }

    public void setBatchTransientDialogVisible(boolean visible) {
        if (dlgBatch == null) {
            dlgBatch = new BatchDialog(frmZenvavel);
            getPersistenceForTransientDialog(dlgBatch);
        }
        dlgBatch.setVisible(true);
        uiPersistenceMap.put(dlgBatch.getPersistenceId(), dlgBatch.getPersistenceData());
        dlgBatch = null;
    }

    public void setSignalTestDialogTransientDialogVisible() {
        if (dlgSignalTester == null) {
            dlgSignalTester = new SignalTesterDialog(frmZenvavel, true);
            getPersistenceForTransientDialog(dlgSignalTester);
        }
        dlgSignalTester.setVisible(true);
        uiPersistenceMap.put(dlgSignalTester.getPersistenceId(), dlgSignalTester.getPersistenceData());
        dlgSignalTester = null;
    }

    public void setTapeSideDialogTransientDialogVisible(JTable playlist) {
        if (dlgTapeSide == null) {
            dlgTapeSide = new TapeSideDialog(frmZenvavel, true, playlist);
            getPersistenceForTransientDialog(dlgTapeSide);
        }
        dlgTapeSide.setVisible(true);
        uiPersistenceMap.put(dlgTapeSide.getPersistenceId(), dlgTapeSide.getPersistenceData());
        dlgTapeSide = null;
    }
    
    /**
     * Creates, then displays the decoder window if visible is true, or hide it
     * and destroy the window otherwise.
     * @param visible the desired visibility parameter
     */
    public void setDecoderTransientFrameVisible(boolean visible) {
        // Unlike the tool dialogs, the decoder frame is kept after setVisible. Its layout is
        // stored and the frame disposed only when it is hidden through this method, and hiding
        // when no frame exists does nothing.
        if (visible) {
            if (frmDecoder == null) {
                frmDecoder = new DecoderFrame();
                getPersistenceForTransientDialog(frmDecoder);
            }
            frmDecoder.setVisible(true);
        } else if (frmDecoder != null) {
            uiPersistenceMap.put(frmDecoder.getPersistenceId(), frmDecoder.getPersistenceData());
            frmDecoder.setVisible(false);
            frmDecoder.dispose();
            frmDecoder = null;
        }
    }
    
    /**
     * Applies stored layout to a newly built window. It falls back to defaults when no entry
     * exists or the stored data is rejected, and records those defaults so later saves include
     * them.
     */
    private void getPersistenceForTransientDialog(UIPersistor p) {
        if (uiPersistenceMap.containsKey(p.getPersistenceId())) {
            try {
                p.setPersistenceData(uiPersistenceMap.get(p.getPersistenceId()));
            } catch (Exception e) {
                e.printStackTrace();
                p.setPersistenceDefaults();
                uiPersistenceMap.put(p.getPersistenceId(), p.getPersistenceData());
            }
        } else {
            // No data for this dialog.
            p.setPersistenceDefaults();
            uiPersistenceMap.put(p.getPersistenceId(), p.getPersistenceData());
        }
    }
    
    
    /**
     * Called by saveBounds so the decoder's layout reaches the map before it is written.
     */
    private void closeTransientFrames() {
        setDecoderTransientFrameVisible(false);
    }

}
