package zenvavel.plugin;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.function.Function;
import java.util.function.ToIntFunction;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import zenvavel.SilenceList;
import zenvavel.generator.FullPulseCrate;
import zenvavel.playlist.AbstractPlayListItem;
import zenvavel.plugin.plturbo.PlTurboPluginPanel;

/**
 * Options panel shared by the plugins whose items hold a name, one choice from a list (the
 * conversion type or the loader) and a silence list: the choice above the Turbo panel, which
 * holds the name and the silence list. The index of the choice is what the items store.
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
	
	private final ItemMaker<T> maker;
	private final Function<T, String> nameOf;
	private final ToIntFunction<T> choiceOf;
	
	private JComboBox<String> jcoChoice;
	private JLabel jlbChoice;
	private JPanel pChoice;
	private PlTurboPluginPanel pNameAndSilences;
	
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
		// Must exist before initComponents, which adds it to the CENTER of this panel; adding a
		// null component would throw.
		pNameAndSilences = new PlTurboPluginPanel(nmProvider);
		initComponents();
		this.maker = maker;
		this.nameOf = nameOf;
		this.choiceOf = choiceOf;
		// Caption and entries are set only after initComponents has created the label and the
		// list.
		jlbChoice.setText(choiceCaption);
		jcoChoice.setModel(new DefaultComboBoxModel<>(choices));
	}
	
	private void initComponents() {
		pChoice = new JPanel();
		jlbChoice = new JLabel();
		jcoChoice = new JComboBox<>();
		setLayout(new java.awt.BorderLayout());
		pChoice.setBorder(BorderFactory.createEtchedBorder());
		pChoice.setLayout(new java.awt.GridBagLayout());
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(4, 4, 4, 0);
		pChoice.add(jlbChoice, gridBagConstraints);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(4, 4, 4, 0);
		pChoice.add(jcoChoice, gridBagConstraints);
		add(pChoice, java.awt.BorderLayout.NORTH);
		add(pNameAndSilences, java.awt.BorderLayout.CENTER);
	}
	
	/**
	 * Clears the name and the silence list and selects the first choice.
	 */
	@Override
	public void clear() {
		// Needs at least one choice: on an empty list, index 0 makes JComboBox throw
		// IllegalArgumentException.
		jcoChoice.setSelectedIndex(0);
		pNameAndSilences.clear();
	}
	
	@Override
	public void fill(T item) {
		// The stored index must lie inside the choice list, otherwise setSelectedIndex throws
		// IllegalArgumentException.
		jcoChoice.setSelectedIndex(choiceOf.applyAsInt(item));
		// The Turbo panel shows only the name and silence list, so the item is rewrapped as a
		// SimplePlaylistItem carrying just those values and the files.
		pNameAndSilences.fill(new SimplePlaylistItem(item.inFile, item.outFile, item.pulses, nameOf.apply(item), item.silenceList));
	}
	
	@Override
	public T getRecord() {
		SimplePlaylistItem r = pNameAndSilences.getRecord();
		// Files, pulses, name and silences come from the Turbo panel's record; only the choice
		// index comes from this panel.
		return maker.make(r.inFile, r.outFile, r.pulses, r.fname, jcoChoice.getSelectedIndex(), r.silenceList);
	}
	
	/**
	 * Always returns null, so this panel never reports a validation error.
	 */
	@Override
	public String verify() {
		return null;
	}
	
	/**
	 * The Turbo panel gets the same provider, so both read the same files.
	 */
	@Override
	public void setIOProvider(InOutProvider provider) {
		pNameAndSilences.setIOProvider(provider);
	}
}
