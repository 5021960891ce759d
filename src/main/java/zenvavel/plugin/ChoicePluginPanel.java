package zenvavel.plugin;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.function.Function;
import java.util.function.ToIntFunction;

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
import zenvavel.generator.FullPulseCrate;
import zenvavel.playlist.AbstractPlayListItem;

/**
 * Options panel shared by the plugins whose items hold a name, one choice from a list (the
 * conversion type or the loader) and a silence list. The index of the choice is what the items
 * store.
 *
 * @param <T> the plugin's item type
 */
public class ChoicePluginPanel<T extends AbstractPlayListItem> extends JPanel implements ItemPanel<T> {
	
	/**
	 * Makes an item of the panel's values.
	 *
	 * @param <T> the item type
	 */
	public interface ItemMaker<T> {
		/**
		 * Makes the item.
		 *
		 * @param inF input file
		 * @param outF output file
		 * @param speed pulses
		 * @param fname name
		 * @param choice index of the choice
		 * @param silenceList silence list
		 * @return the item
		 */
		T make(String inF, String outF, FullPulseCrate speed, String fname, int choice, SilenceList silenceList);
	}
	
	private InOutProvider ioProvider;
	
	private final NameCreationProvider nameCreationProvider;
	private final ItemMaker<T> maker;
	private final Function<T, String> nameOf;
	private final ToIntFunction<T> choiceOf;
	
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
	 * @param maker makes the items
	 * @param nameOf reads an item's name
	 * @param choiceOf reads an item's choice
	 */
	public ChoicePluginPanel(NameCreationProvider nmProvider, String choiceCaption, String[] choices,
			ItemMaker<T> maker, Function<T, String> nameOf, ToIntFunction<T> choiceOf) {
		super();
		initComponents();
		this.nameCreationProvider = nmProvider;
		this.maker = maker;
		this.nameOf = nameOf;
		this.choiceOf = choiceOf;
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
	@Override
	public void clear() {
		jtfName.setText("");
		jcoChoice.setSelectedIndex(0);
		pSilenceList.clear();
	}
	
	@Override
	public void fill(T item) {
		jtfName.setText(nameOf.apply(item));
		jcoChoice.setSelectedIndex(choiceOf.applyAsInt(item));
		pSilenceList.setSilenceList(item.silenceList);
	}
	
	@Override
	public T getRecord() {
		return maker.make(ioProvider.getInFile(), ioProvider.getOutFile(), ioProvider.getPulses(),
				jtfName.getText(), jcoChoice.getSelectedIndex(), pSilenceList.getSilenceList());
	}
	
	/**
	 * Always returns null, so this panel never reports a validation error.
	 */
	@Override
	public String verify() {
		return null;
	}
	
	/**
	 * The silence list panel gets the same provider, so both read the same files.
	 */
	public void setIOProvider(InOutProvider provider) {
		this.ioProvider = provider;
		pSilenceList.setIOProvider(provider);
	}
}
