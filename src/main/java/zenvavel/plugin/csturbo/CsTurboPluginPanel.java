/*
 * Edits the values of a Turbo 2000 or Super Turbo item. fill copies an item's fields onto the
 * controls, and getRecord reads them back together with the input file, output file and pulses
 * from the IO provider. That provider is set after construction by setIOProvider and is needed
 * before getRecord or the Auto set header button runs. The button fills the name and, for the
 * monolithic and data conversions, the numeric header fields. It reads them from the analysed
 * binary or from the file size.
 */
package zenvavel.plugin.csturbo;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import zenvavel.Utils;
import zenvavel.dtb.DOS2Binary;
import zenvavel.dtb.DOS2BinaryException;
import zenvavel.dtb.DOS2BinaryProcessingException;
import zenvavel.plugin.InOutProvider;
import zenvavel.plugin.ItemPanel;
import zenvavel.plugin.NameCreationProvider;
import zenvavel.plugin.SilenceListPanel;

/**
 * Options panel shared by the Turbo 2000 and Super Turbo plugins: the conversion type (its index
 * is the CV_ constant of {@link CsTurboPlaylistItem}), the header fields, the binary loader switch
 * and the silence list.
 */
public class CsTurboPluginPanel extends JPanel implements ItemPanel<CsTurboPlaylistItem> {

    /**
     * Null until setIOProvider runs; onGuessHeader and getRecord dereference it, so both need the
     * provider set first.
     */
    private InOutProvider ioProvider;

    /**
     * Used only by onGuessHeader, which makes the header name from the input file name.
     */
    private final NameCreationProvider nameCreationProvider;

    /**
     * Creates the panel.
     *
     * @param nmProvider creates the name from the input file
     */
    public CsTurboPluginPanel(NameCreationProvider nmProvider) {
        // initComponents does not touch the name provider, so building the controls before storing
        // it is harmless.
        initComponents();
        this.nameCreationProvider = nmProvider;
    }

    private void initComponents() {
        GridBagConstraints gridBagConstraints;

        pHeader = new JPanel();
        jlbConversionType = new JLabel();
        jcoConversionType = new JComboBox<>();
        jlbName = new JLabel();
        jtfName = new JTextField();
        jlbType = new JLabel();
        jtfType = new JTextField();
        jlbLoad = new JLabel();
        jtfLoad = new JTextField();
        jlbRun = new JLabel();
        jtfRun = new JTextField();
        jlbLength = new JLabel();
        jtfLength = new JTextField();
        btnGuessHeader = new JButton();
        pBinaryFile = new JPanel();
        jchNoLoader = new JCheckBox();
        jlbPauses = new JLabel();
        pSilenceList = new SilenceListPanel();
        jlbFiller = new JLabel();

        // The panel stacks three rows in one column: the header panel, the binary file panel and a
        // filler that takes the spare height.
        setLayout(new java.awt.GridBagLayout());

        // Inside the header panel, row 0 holds the conversion list, row 1 the name, rows 2 and 3
        // the numeric fields two to a row, and row 4 the button.
        pHeader.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Header block"));
        pHeader.setLayout(new java.awt.GridBagLayout());

        jlbConversionType.setText("Conversion:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 4, 0, 0);
        pHeader.add(jlbConversionType, gridBagConstraints);

        // The index of each entry is the CV_ constant stored in the item.
        jcoConversionType.setModel(new DefaultComboBoxModel<>(new String[]{"Monolithic binary", "Chainloading", "Blockloading", "BASIC", "Data", "Binary turbo"}));
        // Spans columns 1 to 3, so it lines up with the name field and with both label and field
        // pairs below it.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 4, 0, 0);
        pHeader.add(jcoConversionType, gridBagConstraints);

        jlbName.setText("File name:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 4, 0, 0);
        pHeader.add(jlbName, gridBagConstraints);

        jtfName.setFont(new java.awt.Font("Monospaced", 0, 12));
        jtfName.setToolTipText("File name");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(4, 4, 0, 4);
        pHeader.add(jtfName, gridBagConstraints);

        jlbType.setText("Type:");
        // With x at 0 and 2, addField lays the four fields out as a two by two grid: Type and Load
        // on row 2, Run and Length on row 3.
        addField(jlbType, jtfType, 0, 2);
        jlbLoad.setText("Load:");
        addField(jlbLoad, jtfLoad, 2, 2);
        jlbRun.setText("Run:");
        addField(jlbRun, jtfRun, 0, 3);
        jlbLength.setText("Length:");
        addField(jlbLength, jtfLength, 2, 3);

        btnGuessHeader.setMnemonic('h');
        btnGuessHeader.setText("Auto set header");
        btnGuessHeader.setToolTipText("Automatically create header");
        btnGuessHeader.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onGuessHeader(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 4, 4, 0);
        pHeader.add(btnGuessHeader, gridBagConstraints);

        // No gridx or gridy is set, so the header panel takes the first cell, row 0, above the
        // binary file panel at row 1.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        add(pHeader, gridBagConstraints);

        pBinaryFile.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Binary file"));
        pBinaryFile.setLayout(new java.awt.GridBagLayout());

        jchNoLoader.setText("No binary loader");
        jchNoLoader.setToolTipText("Record chainloading, blockloading and binary turbo files without the binary loader");
        // Spans both columns of the binary file panel, above the silence list row.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 4, 0, 0);
        pBinaryFile.add(jchNoLoader, gridBagConstraints);

        jlbPauses.setText("Silence list:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 4, 4, 0);
        pBinaryFile.add(jlbPauses, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(4, 4, 0, 4);
        pBinaryFile.add(pSilenceList, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        add(pBinaryFile, gridBagConstraints);

        // The filler's weighty of 1 soaks up extra height, keeping both bordered panels at the
        // top.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weighty = 1.0;
        add(jlbFiller, gridBagConstraints);
    }

    /**
     * Places a label at column x and its field at x + 1; each field gets weightx 0.5, so the two
     * fields of a row share the spare width equally.
     */
    private void addField(JLabel label, JTextField field, int x, int y) {
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = x;
        gridBagConstraints.gridy = y;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 4, 0, 0);
        pHeader.add(label, gridBagConstraints);
        field.setColumns(6);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = x + 1;
        gridBagConstraints.gridy = y;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.insets = new Insets(4, 4, 0, 4);
        pHeader.add(field, gridBagConstraints);
    }

    /**
     * Sets the name from the input file; a monolithic binary also fills type, load, run and
     * length from its analysis, a data file its length.
     */
    private void onGuessHeader(ActionEvent evt) {
        // checkIfHeaderCanBeSet returns a message when the file cannot be used, and the method
        // then stops with every field unchanged.
        File f = new File(ioProvider.getInFile());
        String msg = Utils.checkIfHeaderCanBeSet(f);
        if (msg != null) {
            JOptionPane.showMessageDialog(this, msg, "Unable to set header", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // The combo index is the CV_ constant. Only monolithic and data conversions fill the
        // numeric fields; any other type leaves all four as empty strings, so values from an
        // earlier guess are cleared.
        int cv = jcoConversionType.getSelectedIndex();
        String type = "", load = "", run = "", length = "";
        if (cv == CsTurboPlaylistItem.CV_MONOLITHIC) {
            DOS2Binary dtb = new DOS2Binary(f.getPath());
            try {
                dtb.analyzeFromFile();
                DOS2Binary.MonolithicConversionInfoCrate info = dtb.getMonolithicBinaryFileConversionInfo();
                // Type 3 is CsTurboPlugin.TYPE_BINARY; load and run are written in decimal, so a
                // load address of 0x2000 shows as 8192.
                type = "3";
                load = Integer.toString(info.loadAddress);
                run = Integer.toString(info.runAddress);
                length = Integer.toString(info.data.length);
            } catch (DOS2BinaryException e) {
                // Both catch blocks show the error and return before any field is set, so a failed
                // analysis leaves the old name and header values in place.
                JOptionPane.showMessageDialog(this, e.getFormattedMessage(true, "Unable to auto set header"), "Unable to set header", JOptionPane.ERROR_MESSAGE);
                return;
            } catch (IOException | DOS2BinaryProcessingException e) {
                JOptionPane.showMessageDialog(this, Utils.getTitledExceptionMessage("Unable to auto set header", e), "Unable to set header", JOptionPane.ERROR_MESSAGE);
                return;
            }
        } else if (cv == CsTurboPlaylistItem.CV_DATA) {
            // A data file gets type 4 with load and run 0, and its length is the byte count of the
            // file, so a 3000 byte file shows 3000.
            type = "4";
            load = "0";
            run = "0";
            length = Long.toString(f.length());
        }
        // The name is set for every conversion type, but only when no error has returned early.
        jtfName.setText(nameCreationProvider.createFileName(f.getName()));
        jtfType.setText(type);
        jtfLoad.setText(load);
        jtfRun.setText(run);
        jtfLength.setText(length);
    }

    /**
     * Clears the fields; Monolithic binary and the loader are selected.
     */
    @Override
    public void clear() {
        // Selecting by the CV_ constant works because the list's entry order equals the CV_
        // numbering.
        jcoConversionType.setSelectedIndex(CsTurboPlaylistItem.CV_MONOLITHIC);
        jtfName.setText("");
        jtfType.setText("");
        jtfLoad.setText("");
        jtfRun.setText("");
        jtfLength.setText("");
        jchNoLoader.setSelected(false);
        pSilenceList.clear();
    }

    @Override
    public CsTurboPlaylistItem getRecord() {
        // The header fields are stored as typed, unparsed; CsTurboPlugin.parse later turns type,
        // load and run into numbers, treating blank text as 0 and throwing NumberFormatException
        // on any other non-number.
        return new CsTurboPlaylistItem(ioProvider.getInFile(), ioProvider.getOutFile(), ioProvider.getPulses(),
                jtfType.getText(), jtfName.getText(), jtfLoad.getText(), jtfRun.getText(), jtfLength.getText(),
                jcoConversionType.getSelectedIndex(), pSilenceList.getSilenceList(),
                jchNoLoader.isSelected() ? CsTurboPlaylistItem.SF_NO_BINARY_LOADER : 0);
    }

    @Override
    public void fill(CsTurboPlaylistItem item) {
        // setSelectedIndex throws IllegalArgumentException for an index outside the six entries,
        // so the item's conversionType must be 0 to 5.
        jcoConversionType.setSelectedIndex(item.conversionType);
        jtfName.setText(item.fname);
        jtfType.setText(item.type);
        jtfLoad.setText(item.load);
        jtfRun.setText(item.run);
        jtfLength.setText(item.length);
        // The checkbox shows whether the SF_NO_BINARY_LOADER bit is set; getRecord maps it back to
        // exactly that flag or 0, dropping any other bits of specialFlags.
        jchNoLoader.setSelected((item.specialFlags & CsTurboPlaylistItem.SF_NO_BINARY_LOADER) != 0);
        pSilenceList.setSilenceList(item.silenceList);
    }

    /**
     * Always returns null: the header fields are read as they are typed.
     */
    @Override
    public String verify() {
        // Bad numbers in type, load or run only come to light when the item is converted.
        return null;
    }

    /**
     * The silence list panel gets the same provider, so both read the same files.
     *
     * @param provider the item dialog
     */
    @Override
    public void setIOProvider(InOutProvider provider) {
        // Kept for onGuessHeader, which reads the input file, and for getRecord.
        ioProvider = provider;
        pSilenceList.setIOProvider(provider);
    }

    // Variables declaration
    private JButton btnGuessHeader;
    /**
     * When checked, CsTurboPlugin.convert leaves out the loader record for the chainloading,
     * blockloading and binary turbo conversions; the other conversions never record one.
     */
    private JCheckBox jchNoLoader;
    /**
     * The selected index is stored as conversionType and selects the branch in
     * CsTurboPlugin.convert.
     */
    private JComboBox<String> jcoConversionType;
    private JLabel jlbConversionType;
    private JLabel jlbFiller;
    private JLabel jlbLength;
    private JLabel jlbLoad;
    private JLabel jlbName;
    private JLabel jlbPauses;
    private JLabel jlbRun;
    private JLabel jlbType;
    private JTextField jtfLength;
    private JTextField jtfLoad;
    private JTextField jtfName;
    private JTextField jtfRun;
    private JTextField jtfType;
    private JPanel pBinaryFile;
    private JPanel pHeader;
    /**
     * In the chainloading conversion one entry of this list is used after each segment whose init
     * address is 0 or more, in segment order.
     */
    private SilenceListPanel pSilenceList;
    // End of variables declaration
}
