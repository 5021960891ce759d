/*
 * Edits one playlist item for a turbo conversion: the input file name, a conversion type chosen
 * from two combo entries, and a silence list. The host must call setIOProvider before any button
 * is used, because the handlers and getRecord read the input file, output file and pulses from
 * that provider. getRecord builds a PlLowerSilesianTurbo2000PlaylistItem from the fields, and fill
 * pushes one back into them. Changing the conversion type enables or disables the silence-list
 * section. The "Check loader" button runs a loader check on the input file with different fixed
 * arguments for each type.
 */
package zenvavel.plugin.plturbo;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import zenvavel.Utils;
import zenvavel.dtb.DOS2Binary;
import zenvavel.dtb.DOS2BinaryException;
import zenvavel.plugin.InOutProvider;
import zenvavel.plugin.NameCreationProvider;
import zenvavel.plugin.SilenceListPanel;

public class PlLowerSilesianTurbo2000PluginPanel extends javax.swing.JPanel implements zenvavel.plugin.ItemPanel<PlLowerSilesianTurbo2000PlaylistItem> {
	
	/**
	 * Set only through setIOProvider and never null-checked here, so a button press before that
	 * call fails on the first dereference.
	 */
	InOutProvider ioProvider;
	
	/**
	 * Turns the input file's base name into the header name shown in jtfName.
	 */
	private final NameCreationProvider nameCreationProvider;
	
	private javax.swing.JButton btnCheckLoader;
	private javax.swing.JButton btnGuessHeader;
	private javax.swing.JComboBox<String> jcoConversionType;
	private javax.swing.JLabel jlbName;
	private javax.swing.JLabel jlbPauses;
	private javax.swing.ButtonGroup jrbgHandling;
	private javax.swing.JTextField jtfName;
	private javax.swing.JPanel pFiller;
	private javax.swing.JPanel pHandling;
	private javax.swing.JPanel pOther;
	private SilenceListPanel pSilenceList;
	private javax.swing.JPanel pTHeader;
	
	public PlLowerSilesianTurbo2000PluginPanel(NameCreationProvider nmProvider) {
		super();
		initComponents();
		setupToolTips();
		this.nameCreationProvider = nmProvider;
	}
	
	/**
	 * Builds the panel as a vertical GridBagLayout stack: the conversion-type row at gridy 0, the
	 * header row at gridy 1, the silence-list section at gridy 2, and an empty filler at gridy 3.
	 * The filler's weighty of 1.0 takes all spare height, which keeps the other sections at the
	 * top.
	 */
	private void initComponents() {
		jrbgHandling = new ButtonGroup();
		pTHeader = new JPanel();
		jtfName = new JTextField();
		jlbName = new JLabel();
		btnGuessHeader = new JButton();
		pHandling = new JPanel();
		jcoConversionType = new JComboBox<>();
		btnCheckLoader = new JButton();
		pOther = new JPanel();
		jlbPauses = new JLabel();
		pSilenceList = new SilenceListPanel();
		pFiller = new JPanel();
		setLayout(new java.awt.GridBagLayout());
		pTHeader.setBorder(BorderFactory.createEtchedBorder());
		pTHeader.setLayout(new java.awt.GridBagLayout());
		jtfName.setColumns(22);
		jtfName.setFont(new java.awt.Font("Monospaced", 0, 12));
		jtfName.setToolTipText("File name");
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridwidth = 4;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 0.2;
		gridBagConstraints.insets = new Insets(4, 4, 4, 0);
		pTHeader.add(jtfName, gridBagConstraints);
		jlbName.setText("File name:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(4, 4, 4, 0);
		pTHeader.add(jlbName, gridBagConstraints);
		btnGuessHeader.setMnemonic('h');
		btnGuessHeader.setText("Auto set header");
		btnGuessHeader.setToolTipText("Automatically create header");
		btnGuessHeader.addActionListener(new ActionListener() {
			@Override public void actionPerformed(ActionEvent evt) {
				on_guess_header(evt);
			}});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weighty = 0.2;
		gridBagConstraints.insets = new Insets(4, 4, 4, 0);
		pTHeader.add(btnGuessHeader, gridBagConstraints);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.NORTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(2, 2, 2, 2);
		add(pTHeader, gridBagConstraints);
		pHandling.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Conversion type"));
		pHandling.setLayout(new java.awt.GridBagLayout());
		// The order of these entries defines the stored conversion type: index 0 and index 1 are
		// saved directly by getRecord, so reordering them changes how saved items are read back.
		jcoConversionType.setModel(new DefaultComboBoxModel<>(new String[] { "Auto Turbo", "UE Protected Binary" }));
		// Selecting index 1 happens before the listener is attached, so on_cvTypeChanged does not
		// run here; the silence-list controls keep Swing's default enabled state, which matches
		// index 1.
		jcoConversionType.setSelectedIndex(1);
		jcoConversionType.setToolTipText("Choose conversion type according to the type of the input file");
		jcoConversionType.addItemListener(new ItemListener() {
			@Override public void itemStateChanged(ItemEvent evt) {
				on_cvTypeChanged(evt);
			}});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(2, 4, 2, 0);
		pHandling.add(jcoConversionType, gridBagConstraints);
		btnCheckLoader.setMnemonic('c');
		btnCheckLoader.setText("Check loader");
		btnCheckLoader.addActionListener(new java.awt.event.ActionListener() {
			@Override public void actionPerformed(java.awt.event.ActionEvent evt) {
				btnCheckLoaderActionPerformed(evt);
			}});
		// With no gridx or gridy set, the button takes the next relative cell, which puts it to
		// the right of the combo box in the same row.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(4, 4, 4, 4);
		pHandling.add(btnCheckLoader, gridBagConstraints);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		add(pHandling, gridBagConstraints);
		pOther.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Binary file"));
		pOther.setLayout(new java.awt.GridBagLayout());
		jlbPauses.setText("Silence list:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(4, 4, 4, 0);
		pOther.add(jlbPauses, gridBagConstraints);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(4, 4, 0, 4);
		pOther.add(pSilenceList, gridBagConstraints);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTH;
		gridBagConstraints.insets = new Insets(2, 0, 2, 0);
		add(pOther, gridBagConstraints);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.NORTH;
		gridBagConstraints.weighty = 1.0;
		add(pFiller, gridBagConstraints);
	}
	
	/**
	 * Fills the name field only if the input file passes Utils.checkIfHeaderCanBeSet and, for
	 * either combo entry, DOS2Binary can analyze it without an exception. The field is cleared
	 * first, so any failure leaves it empty rather than showing a stale name. Each error path
	 * shows a dialog and returns before a name is created.
	 */
	private void on_guess_header(ActionEvent evt) {
		int idx = jcoConversionType.getSelectedIndex();
		jtfName.setText("");
		DOS2Binary dtb;
		File f = new File(ioProvider.getInFile());

		String msg = Utils.checkIfHeaderCanBeSet(f);
		if (msg != null) {
			JOptionPane.showMessageDialog(this, msg, "Unable to set header", JOptionPane.ERROR_MESSAGE);
			return;
		}

		// Both listed entries take the same branch. An index outside 0 and 1 skips the analysis
		// and goes straight to name creation.
		switch (idx) {
			case 0:
			case 1:
				dtb = new DOS2Binary(ioProvider.getInFile());

				try {
					// Used here only as a check: the analyzer's result is not read, but an I/O or
					// format exception stops the header from being set.
					dtb.analyzeFromFile();
				} catch (java.io.IOException e) {
					JOptionPane.showMessageDialog(this,
							Utils.getTitledExceptionMessage("Unable to auto set header", e),
							"Unable to auto set header", JOptionPane.ERROR_MESSAGE);
					return;
				} catch (DOS2BinaryException d2be) {
					JOptionPane.showMessageDialog(this,
							d2be.getFormattedMessage(true, "Unable to auto set header"),
							"Unable to auto set header", JOptionPane.ERROR_MESSAGE);
					return;
				}
				break;
		}

		jtfName.setText(nameCreationProvider.createFileName(f.getName()));
	}
	
	/**
	 * Reads the current selection rather than the event, so the deselect and select events of one
	 * change both end in the same state. Index 0 disables the silence-list section and any other
	 * index enables it. An index below zero (no selection) changes nothing.
	 */
	private void on_cvTypeChanged(ItemEvent evt) {
		int index = jcoConversionType.getSelectedIndex();
		if (index < 0)
			return;
		if (index == 0) {
			pSilenceList.setEnabled(false);
			pOther.setEnabled(false);
			jlbPauses.setEnabled(false);
		} else {
			pSilenceList.setEnabled(true);
			pOther.setEnabled(true);
			jlbPauses.setEnabled(true);
		}
	}
	
	/**
	 * Index 0 passes the same 0xFFFF value for all four range arguments and true as the final
	 * flag. Any other index passes the pairs 1792 and 2349 and false. Both use Integer.MAX_VALUE
	 * for the fifth argument. The returned text is shown as-is in an information dialog.
	 */
	private void btnCheckLoaderActionPerformed(ActionEvent evt) {
		int index = jcoConversionType.getSelectedIndex();
		String message;
		if (index == 0) {
			message = Utils.checkForBinaryLoader(ioProvider.getInFile(), 0xFFFF, 0xFFFF,
					0xFFFF, 0xFFFF, Integer.MAX_VALUE, true);
		} else {
			message = Utils.checkForBinaryLoader(ioProvider.getInFile(),
					1792, 2349,
					1792,
					2349, Integer.MAX_VALUE, false);
		}
		JOptionPane.showMessageDialog(this, message, "Loader check", JOptionPane.INFORMATION_MESSAGE);
	}
	
	/**
	 * Resets to the same state the constructor leaves. If index 1 was not already selected, the
	 * listener fires and re-enables the silence-list section.
	 */
	public void clear() {
		jtfName.setText("");
		jcoConversionType.setSelectedIndex(1);
		pSilenceList.clear();
	}
	
	/**
	 * Combines provider data with the panel's fields. The conversion type is stored as the raw
	 * combo index, and the combo entries define its meaning.
	 */
	public PlLowerSilesianTurbo2000PlaylistItem getRecord() {
		PlLowerSilesianTurbo2000PlaylistItem trpi = new PlLowerSilesianTurbo2000PlaylistItem(
				ioProvider.getInFile(),
				ioProvider.getOutFile(),
				ioProvider.getPulses(),
				jtfName.getText(),
				jcoConversionType.getSelectedIndex(),
				pSilenceList.getSilenceList());
		return trpi;
	}
	
	public void fill(PlLowerSilesianTurbo2000PlaylistItem trpi) {
		jtfName.setText(trpi.fname);
		// JComboBox.setSelectedIndex throws IllegalArgumentException for values below -1 or at
		// least 2, so a loaded item must have conversionType 0 or 1. A change here fires
		// on_cvTypeChanged, which updates the silence-list section.
		jcoConversionType.setSelectedIndex(trpi.conversionType);
		pSilenceList.setSilenceList(trpi.silenceList);
	}
	
	public String verify() {
		return null;
	}
	
	private void setupToolTips() {
		
	}
	
	/**
	 * Also passes the provider to the silence-list panel, so both read input and output data from
	 * the same source.
	 */
	public void setIOProvider(InOutProvider p) {
		this.ioProvider = p;
		pSilenceList.setIOProvider(ioProvider);
	}
}
