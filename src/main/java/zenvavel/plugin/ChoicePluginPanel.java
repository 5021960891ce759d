package zenvavel.plugin;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import zenvavel.SilenceList;
import zenvavel.Utils;

/**
 * Options panel shared by the plugins whose items hold a name, one choice from a list (the
 * conversion type or the loader) and a silence list. The index of the choice is what the items
 * store.
 */
public class ChoicePluginPanel extends JPanel {
	
	private InOutProvider ioProvider;
	
	private final NameCreationProvider nameCreationProvider;
	
	private JButton btnGuessHeader;
	private JComboBox<String> jcoChoice;
	private JLabel jLabel1;
	private JLabel jlbChoice;
	private JLabel jlbName;
	private JLabel jlbPauses;
	private JTextField jtfName;
	private JPanel pBinaryFile;
	private JPanel pHeader;
	private SilenceListPanel pSilenceList;
	
	/**
	 * Creates the panel.
	 *
	 * @param nmProvider creates the name from the input file
	 * @param choiceCaption caption of the list
	 * @param choices the entries of the list
	 */
	public ChoicePluginPanel(NameCreationProvider nmProvider, String choiceCaption, String[] choices) {
		super();
		initComponents();
		this.nameCreationProvider = nmProvider;
		jlbChoice.setText(choiceCaption);
		jcoChoice.setModel(new DefaultComboBoxModel<>(choices));
	}
	
	private void initComponents() {
		jLabel1 = new JLabel();
		pHeader = new JPanel();
		jlbName = new JLabel();
		jtfName = new JTextField();
		btnGuessHeader = new JButton();
		pBinaryFile = new JPanel();
		jlbChoice = new JLabel();
		jcoChoice = new JComboBox<>();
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
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 0.5;
		gridBagConstraints.insets = new Insets(4, 4, 0, 0);
		pHeader.add(jtfName, gridBagConstraints);
		btnGuessHeader.setMnemonic('h');
		btnGuessHeader.setText("Auto set header");
		btnGuessHeader.setToolTipText("Automatically create header");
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
		gridBagConstraints.weightx = 1.0;
		add(pHeader, gridBagConstraints);
		pBinaryFile.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Binary file"));
		pBinaryFile.setLayout(new java.awt.GridBagLayout());
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(4, 4, 0, 0);
		pBinaryFile.add(jlbChoice, gridBagConstraints);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(4, 4, 0, 0);
		pBinaryFile.add(jcoChoice, gridBagConstraints);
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
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(4, 4, 0, 4);
		pBinaryFile.add(pSilenceList, gridBagConstraints);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		add(pBinaryFile, gridBagConstraints);
	}
	
	private void onGuessHeader(ActionEvent evt) {
		File f = new File(ioProvider.getInFile());
		String msg = Utils.checkIfHeaderCanBeSet(f);
		if (msg != null) {
			JOptionPane.showMessageDialog(this, msg, "Unable to set header", JOptionPane.ERROR_MESSAGE);
			return;
		}
		jtfName.setText(nameCreationProvider.createFileName(f.getName()));
	}
	
	/**
	 * Clears the name and the silence list and selects the first choice.
	 */
	public void clear() {
		jtfName.setText("");
		jcoChoice.setSelectedIndex(0);
		pSilenceList.clear();
	}
	
	/**
	 * Shows an item's values.
	 *
	 * @param name name
	 * @param choice index of the choice
	 * @param silenceList silence list
	 */
	public void fill(String name, int choice, SilenceList silenceList) {
		jtfName.setText(name);
		jcoChoice.setSelectedIndex(choice);
		pSilenceList.setSilenceList(silenceList);
	}
	
	/**
	 * Returns the name.
	 *
	 * @return name as typed
	 */
	public String getFileName() {
		return jtfName.getText();
	}
	
	/**
	 * Returns the index of the choice.
	 *
	 * @return index
	 */
	public int getChoice() {
		return jcoChoice.getSelectedIndex();
	}
	
	/**
	 * Returns the silence list.
	 *
	 * @return silence list
	 */
	public SilenceList getSilenceList() {
		return pSilenceList.getSilenceList();
	}
	
	/**
	 * The silence list panel gets the same provider, so both read the same files.
	 */
	public void setIOProvider(InOutProvider provider) {
		this.ioProvider = provider;
		pSilenceList.setIOProvider(provider);
	}
}
