/*
 * Edits a plain playlist item that holds the input file, output file, pulses, a header name and a
 * silence list, with no conversion-type choice. The panel reads file and pulse data from an
 * InOutProvider that must be set through setIOProvider before the header button or getRecord is
 * used. The only action is naming: the input file is checked with Utils.checkIfHeaderCanBeSet, and
 * the NameCreationProvider then derives the header name from the file's base name. fill and
 * getRecord move a SimplePlaylistItem into and out of the name field and the silence-list panel.
 */
package zenvavel.plugin.plturbo;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import zenvavel.SilenceList;
import zenvavel.Utils;
import zenvavel.plugin.InOutProvider;
import zenvavel.plugin.NameCreationProvider;
import zenvavel.plugin.SilenceListPanel;
import zenvavel.plugin.SimplePlaylistItem;

public class PlTurboPluginPanel extends JPanel implements zenvavel.plugin.ItemPanel<SimplePlaylistItem> {
	
	/**
	 * Never null-checked in this class, so setIOProvider must run first.
	 */
	private InOutProvider ioProvider;
	
	private final NameCreationProvider nameCreationProvider;
	
	private javax.swing.JButton btnGuessHeader;
	private javax.swing.JLabel jLabel1;
	private javax.swing.JLabel jlbName;
	private javax.swing.JLabel jlbPauses;
	private javax.swing.JTextField jtfName;
	private javax.swing.JPanel pBinaryFile;
	private javax.swing.JPanel pHeader;
	private SilenceListPanel pSilenceList;
	
	public PlTurboPluginPanel(NameCreationProvider nmProvider) {
		super();
		initComponents();
		this.nameCreationProvider = nmProvider;
	}
	
	/**
	 * Stacks the header section at gridy 0 and the binary-file section at gridy 1. The empty
	 * jLabel1 at gridy 2 has weighty 1.0, so it takes all leftover height and keeps both sections
	 * at the top.
	 */
	private void initComponents() {
		jLabel1 = new JLabel();
		pHeader = new JPanel();
		jlbName = new JLabel();
		jtfName = new JTextField();
		btnGuessHeader = new JButton();
		pBinaryFile = new JPanel();
		jlbPauses = new JLabel();
		pSilenceList = new SilenceListPanel();
		setLayout(new java.awt.GridBagLayout());
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weighty = 1.0;
		add(jLabel1, gridBagConstraints);
		pHeader.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Header block"));
		pHeader.setLayout(new java.awt.GridBagLayout());
		jlbName.setText("File name:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(4, 4, 0, 0);
		pHeader.add(jlbName, gridBagConstraints);
		jtfName.setFont(new java.awt.Font("Monospaced", 0, 12));
		jtfName.setToolTipText("File name");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 0.5;
		gridBagConstraints.insets = new Insets(4, 4, 0, 0);
		pHeader.add(jtfName, gridBagConstraints);
		btnGuessHeader.setMnemonic('h');
		btnGuessHeader.setText("Auto set header");
		btnGuessHeader.setToolTipText("Automatically create header");
		// The anonymous listener only forwards to onGuessHeader, which holds the logic.
		btnGuessHeader.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent evt){ onGuessHeader(evt); }});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(4, 4, 4, 0);
		pHeader.add(btnGuessHeader, gridBagConstraints);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0;
		add(pHeader, gridBagConstraints);
		pBinaryFile.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Binary file"));
		pBinaryFile.setLayout(new java.awt.GridBagLayout());
		jlbPauses.setText("Silence list:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(4, 4, 4, 0);
		pBinaryFile.add(jlbPauses, gridBagConstraints);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(4, 4, 0, 4);
		pBinaryFile.add(pSilenceList, gridBagConstraints);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0;
		add(pBinaryFile, gridBagConstraints);
	}
	
	/**
	 * Unlike the Lower Silesian panel, this does not clear the field first and does no binary
	 * analysis. If the check returns a message, the existing name stays unchanged. The dialog uses
	 * a null parent, so it is not tied to this panel's window.
	 */
	private void onGuessHeader(ActionEvent evt) {
		File f = new File(ioProvider.getInFile());

		String msg = Utils.checkIfHeaderCanBeSet(f);
		if (msg != null) {
			JOptionPane.showMessageDialog(null, msg, "Unable to set header", JOptionPane.ERROR_MESSAGE);
			return;
		}

		jtfName.setText(nameCreationProvider.createFileName(f.getName()));
	}
	
	/**
	 * Only the name and silence list are reset; the provider and the file fields it holds are left
	 * as they are.
	 */
	public void clear() {
		jtfName.setText("");
		pSilenceList.clear();
	}
	
	/**
	 * The silence list is fetched from the child panel at call time. In, out and pulses come from
	 * the provider, so the record reflects the current state of both sources.
	 */
	public SimplePlaylistItem getRecord() {
		SilenceList silenceList = pSilenceList.getSilenceList();
		return new SimplePlaylistItem(
				ioProvider.getInFile(),
				ioProvider.getOutFile(),
				ioProvider.getPulses(),
				jtfName.getText(),
				silenceList);
	}
	
	public void fill(SimplePlaylistItem dpr) {
		jtfName.setText(dpr.fname);
		pSilenceList.setSilenceList(dpr.silenceList);
	}
	
	public String verify() {
		return null;
	}
	
	/**
	 * The same provider reaches the silence-list panel, which keeps it consistent with this
	 * panel's file data.
	 */
	public void setIOProvider(InOutProvider provider) {
		this.ioProvider = provider;
		pSilenceList.setIOProvider(provider);
	}
}
