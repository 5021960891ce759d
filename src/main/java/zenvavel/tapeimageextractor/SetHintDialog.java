/*
 * Modal dialog that edits one set of extraction hints, which may stand for several items whose
 * values differ. A caller passes a HintsCrate and its Map to fillValues before showing the dialog.
 * Each field whose flag is false shows "<Different values>" in its spinner, or has a hidden
 * "varying" radio button selected. On OK, createHintsMap reads back which fields still show
 * differing values, and createHintsCrate builds a crate that holds defaults for those fields. On
 * Cancel or window close the result crate becomes null, and getHintsCrate and getHintsMap report
 * the outcome once the modal setVisible(true) returns.
 */
package zenvavel.tapeimageextractor;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerListModel;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.WindowConstants;

public class SetHintDialog extends javax.swing.JDialog {

    /**
     * Result of the dialog; stays null until OK is pressed and is set back to null by Cancel or
     * close.
     */
    private HintsCrate hintsCrate = null;
    /**
     * Set by fillValues and replaced on OK; stays null when the dialog is shown without
     * fillValues, as main does.
     */
    private HintsCrate.Map hintsMap = null;
    private HintSpinnerModel hspSkipHead;
    private HintSpinnerModel hspSkipTail;
    private HintSpinnerModel hspLengthOffsetLow;
    private HintSpinnerModel hspLengthOffsetHigh;
    
    /**
     * The models must exist before initComponents, because initComponents passes them to the
     * spinners' setModel. initComponentsForVaryingValues runs last because it changes components
     * that initComponents creates.
     */
    public SetHintDialog() {
        createSpinnerModels();        
        setModal(true);
        initComponents();
        initComponentsForVaryingValues();
    }

    /**
     * Builds the layout: OK and Cancel sit south, and the main panel sits in the center with three
     * titled panels stacked as extraction (row 0), range (row 1) and length (row 2). jLabel5 in
     * row 3 takes the spare height. The defaults selected here are 8-bit and Yes.
     */
    private void initComponents() {

        jrbgLengthWidth = new javax.swing.ButtonGroup();
        jrbgExtractData = new javax.swing.ButtonGroup();
        pButtons = new javax.swing.JPanel();
        jbtOK = new javax.swing.JButton();
        jbtCancel = new javax.swing.JButton();
        pMainControls = new javax.swing.JPanel();
        pExtractionRange = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        jspSkipHead = new javax.swing.JSpinner();
        jLabel2 = new javax.swing.JLabel();
        jspSkipTail = new javax.swing.JSpinner();
        jlbFiller1 = new javax.swing.JLabel();
        pExtractionLength = new javax.swing.JPanel();
        jLabel3 = new javax.swing.JLabel();
        jspLengthOffsetLow = new javax.swing.JSpinner();
        jrbLength8Bit = new javax.swing.JRadioButton();
        jrbLength16Bit = new javax.swing.JRadioButton();
        jspLengthOffsetHigh = new javax.swing.JSpinner();
        jLabel4 = new javax.swing.JLabel();
        jrbLengthNone = new javax.swing.JRadioButton();
        pFiller = new javax.swing.JPanel();
        jrbLengthVarying = new javax.swing.JRadioButton();
        jLabel5 = new javax.swing.JLabel();
        pExtractData = new javax.swing.JPanel();
        jLabel6 = new javax.swing.JLabel();
        jrbExtractDataYes = new javax.swing.JRadioButton();
        jrbExtractDataNo = new javax.swing.JRadioButton();
        jlbFiller2 = new javax.swing.JLabel();
        jrbExtractDataVarying = new javax.swing.JRadioButton();

        // Closing the window does nothing by itself; the listener routes it through onCancel so
        // that a close also clears the result.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle("Set Extraction Hints");
        addWindowListener(new WindowAdapter() {

            public void windowClosing(WindowEvent evt ) {
                onClose(evt);
            }
        });

        jbtOK.setMnemonic('O');
        jbtOK.setText("OK");
        jbtOK.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                onOK(evt);
            }
        });
        pButtons.add(jbtOK);

        jbtCancel.setText("Cancel");
        jbtCancel.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                onCancel(evt);
            }
        });
        pButtons.add(jbtCancel);

        getContentPane().add(pButtons, java.awt.BorderLayout.SOUTH);

        pMainControls.setLayout(new GridBagLayout());

        pExtractionRange.setBorder(BorderFactory.createTitledBorder("Extraction range"));
        pExtractionRange.setLayout(new GridBagLayout());

        jLabel1.setText("Head bytes to skip");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 0, 0, 0);
        pExtractionRange.add(jLabel1, gridBagConstraints);

        jspSkipHead.setModel(hspSkipHead);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 4, 0, 0);
        pExtractionRange.add(jspSkipHead, gridBagConstraints);

        jLabel2.setText("Tail bytes to skip");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 0, 0, 0);
        pExtractionRange.add(jLabel2, gridBagConstraints);

        jspSkipTail.setModel(hspSkipTail);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 4, 0, 0);
        pExtractionRange.add(jspSkipTail, gridBagConstraints);

        // An empty label in column 4 with full weight takes the spare width, so the label and
        // spinner columns stay packed to the left.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        pExtractionRange.add(jlbFiller1, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 4, 0, 0);
        pMainControls.add(pExtractionRange, gridBagConstraints);

        pExtractionLength.setBorder(BorderFactory.createTitledBorder("Number of valid bytes in chunk"));
        pExtractionLength.setLayout(new GridBagLayout());

        jLabel3.setText("Low byte offset");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 0, 0, 0);
        pExtractionLength.add(jLabel3, gridBagConstraints);

        jspLengthOffsetLow.setModel(hspLengthOffsetLow);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 4, 0, 0);
        pExtractionLength.add(jspLengthOffsetLow, gridBagConstraints);

        jrbgLengthWidth.add(jrbLength8Bit);
        jrbLength8Bit.setSelected(true);
        jrbLength8Bit.setText("8-bit");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        pExtractionLength.add(jrbLength8Bit, gridBagConstraints);

        jrbgLengthWidth.add(jrbLength16Bit);
        jrbLength16Bit.setText("16-bit");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        pExtractionLength.add(jrbLength16Bit, gridBagConstraints);

        jspLengthOffsetHigh.setModel(hspLengthOffsetHigh);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 4, 0, 0);
        pExtractionLength.add(jspLengthOffsetHigh, gridBagConstraints);

        jLabel4.setText("High byte offset");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 0, 0, 0);
        pExtractionLength.add(jLabel4, gridBagConstraints);

        // Only the None button gets an item listener; choosing 8-bit or 16-bit does not notify
        // onLengthTypeChanged.
        jrbgLengthWidth.add(jrbLengthNone);
        jrbLengthNone.setText("None");
        jrbLengthNone.addItemListener(new ItemListener() {

        public void itemStateChanged(ItemEvent evt) {
            onLengthTypeChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        pExtractionLength.add(jrbLengthNone, gridBagConstraints);

        pFiller.setLayout(null);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        pExtractionLength.add(pFiller, gridBagConstraints);

        // The varying button shares the width group so that selecting it from code clears the
        // visible width choice. It is disabled, skipped by focus, and hidden later in
        // initComponentsForVaryingValues.
        jrbgLengthWidth.add(jrbLengthVarying);
        jrbLengthVarying.setText("0");
        jrbLengthVarying.setEnabled(false);
        jrbLengthVarying.setFocusable(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        pExtractionLength.add(jrbLengthVarying, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 4, 0, 0);
        pMainControls.add(pExtractionLength, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        pMainControls.add(jLabel5, gridBagConstraints);

        pExtractData.setBorder(BorderFactory.createTitledBorder("Extraction"));
        pExtractData.setLayout(new GridBagLayout());

        jLabel6.setText("Extract data");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        pExtractData.add(jLabel6, gridBagConstraints);

        jrbgExtractData.add(jrbExtractDataYes);
        jrbExtractDataYes.setSelected(true);
        jrbExtractDataYes.setText("Yes");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 4, 0, 0);
        pExtractData.add(jrbExtractDataYes, gridBagConstraints);

        jrbgExtractData.add(jrbExtractDataNo);
        jrbExtractDataNo.setText("No");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 4, 0, 0);
        pExtractData.add(jrbExtractDataNo, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        pExtractData.add(jlbFiller2, gridBagConstraints);

        // Same hidden-member idea as jrbLengthVarying: selecting it from code leaves neither Yes
        // nor No selected.
        jrbgExtractData.add(jrbExtractDataVarying);
        jrbExtractDataVarying.setText("0");
        pExtractData.add(jrbExtractDataVarying, new GridBagConstraints());

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 4, 0, 0);
        // The extraction panel is built last but placed in row 0, above the range and length
        // panels.
        pMainControls.add(pExtractData, gridBagConstraints);

        getContentPane().add(pMainControls, java.awt.BorderLayout.CENTER);

        pack();
    }


    /**
     * A null crate tells the caller the edit was abandoned; dispose releases the window's native
     * resources after hiding it.
     */
    private void onCancel(java.awt.event.ActionEvent evt) {        
        hintsCrate = null;
        setVisible(false);
        dispose();
    }

    private void onClose(WindowEvent evt) {
        onCancel(null);
    }

    /**
     * createHintsCrate recomputes hintsMap from the same widget state, so the map and the crate
     * both reflect the dialog as it stands when OK is pressed.
     */
    private void onOK(java.awt.event.ActionEvent evt) {
        hintsMap = createHintsMap();
        hintsCrate = createHintsCrate();
        setVisible(false);
        dispose();
    }

    /**
     * Runs only for the None button. Deselection events are ignored, so the handler acts only when
     * None becomes selected. The null check covers a dialog that was opened without fillValues.
     */
    private void onLengthTypeChanged(ItemEvent evt) {
        if(evt.getStateChange() == ItemEvent.DESELECTED) return;
        if( hintsMap != null && !hintsMap.lengthType )
            hintsMap.lengthType = true;
    } 

    /**
     * Standalone entry point: it tries the Nimbus look and feel, logs a failure and keeps the
     * default, then shows an unfilled dialog.
     */
    public static void main(String args[]) {
        try {
            for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | UnsupportedLookAndFeelException ex) {
            java.util.logging.Logger.getLogger(SetHintDialog.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        }

        // The dialog is created and shown on the event dispatch thread, as Swing requires.
        java.awt.EventQueue.invokeLater(new Runnable() {

            public void run() {
                SetHintDialog dialog = new SetHintDialog();
                dialog.setVisible(true);
            }
        });
    }
    
    /**
     * Requires non-null c and map. Concrete values are written first and then overwritten with the
     * sentinel for every field whose map flag is false. Example: with c.skipHead = 16 and
     * map.skipHead false, the spinner is set to "16", then to "-1", and so shows "<Different
     * values>". A lengthType matching no case leaves the length widgets as they were.
     */
    void fillValues( HintsCrate c, HintsCrate.Map map ){
        if( c.extractData )
            jrbExtractDataYes.setSelected(true);
        else
            jrbExtractDataNo.setSelected(true);
        
        switch(c.lengthType){                    
            // With an 8-bit length only the low offset matters, so the high spinner is forced to 0
            // whatever c.lengthOffsetHigh holds.
            case HintsCrate.LENGTH_TYPE_8BIT:
                jspLengthOffsetLow.setValue(Integer.toString( c.lengthOffsetLow  ));
                jspLengthOffsetHigh.setValue(Integer.toString(0));
                jrbLength8Bit.setSelected(true);
                break;
                
            case HintsCrate.LENGTH_TYPE_16BIT:
                jspLengthOffsetLow.setValue(Integer.toString( c.lengthOffsetLow  ));
                jspLengthOffsetHigh.setValue(Integer.toString( c.lengthOffsetHigh ));
                jrbLength16Bit.setSelected(true);
                break;
                
            // No length field: both offsets are shown as 0.
            case HintsCrate.LENGTH_TYPE_NONE:
                jspLengthOffsetLow.setValue(Integer.toString( 0  ));
                jspLengthOffsetHigh.setValue(Integer.toString( 0 ));
                jrbLengthNone.setSelected(true);
                break;
        }
        
        jspSkipHead.setValue(Integer.toString( c.skipHead) );
        jspSkipTail.setValue(Integer.toString( c.skipTail) );
        
        // Kept so that onLengthTypeChanged can update it when None is chosen.
        hintsMap = map;
        // The sentinel passes through setValue as the string "-1", which the model then reports as
        // "<Different values>".
        if( !map.skipHead )
            jspSkipHead.setValue(Integer.toString(HintSpinnerModel.DIFFERENT_VALUES));
        if( !map.skipTail )
            jspSkipTail.setValue(Integer.toString(HintSpinnerModel.DIFFERENT_VALUES));
        if( !map.lengthOffsetLow )
            jspLengthOffsetLow.setValue(Integer.toString(HintSpinnerModel.DIFFERENT_VALUES));
        if( !map.lengthOffsetHigh )
            jspLengthOffsetHigh.setValue(Integer.toString(HintSpinnerModel.DIFFERENT_VALUES));
        // Selecting the hidden button clears the visible 8-bit, 16-bit and None choices.
        if( !map.lengthType )
            jrbLengthVarying.setSelected(true);
        if( !map.extractData )
            jrbExtractDataVarying.setSelected(true);
    }
    
    /**
     * Reads each field only where its map flag is true. Other fields keep the defaults below: 0,
     * LENGTH_TYPE_NONE, and true for extractData. A true flag means the spinner no longer shows
     * "<Different values>", so parseInt receives a number string and not the placeholder. Example:
     * with skip tail left at "<Different values>", map.skipTail is false and the crate holds
     * skipTail 0. The caller needs the map to tell such defaults from real values.
     */
    private HintsCrate createHintsCrate() {
        hintsMap = createHintsMap();
        
        int skipHead = 0;
        int skipTail = 0;
        int lengthOffsetLow = 0;
        int lengthOffsetHigh = 0;
        int lengthType = HintsCrate.LENGTH_TYPE_NONE;
        boolean extractData = true;
        
        
        if( hintsMap.extractData )
            extractData = jrbExtractDataYes.isSelected();
        if( hintsMap.skipHead )
            skipHead = Integer.parseInt ((String)jspSkipHead.getValue());
        if( hintsMap.skipTail )
            skipTail = Integer.parseInt ((String)jspSkipTail.getValue());
        if( hintsMap.lengthOffsetLow )
            lengthOffsetLow = Integer.parseInt((String)jspLengthOffsetLow.getValue());
        if( hintsMap.lengthOffsetHigh )        
                lengthOffsetHigh = Integer.parseInt((String)jspLengthOffsetHigh.getValue());
        if( hintsMap.lengthType ){
            // If None is selected neither test matches, and lengthType stays LENGTH_TYPE_NONE.
            if( jrbLength8Bit.isSelected() )
                lengthType = HintsCrate.LENGTH_TYPE_8BIT;
                
            if( jrbLength16Bit.isSelected() )
                lengthType = HintsCrate.LENGTH_TYPE_16BIT;
        }
        
        return new HintsCrate(
                skipHead,
                skipTail,
                lengthOffsetLow,
                lengthOffsetHigh,
                lengthType,
                extractData
        );
    }

    /**
     * Starts with every flag true and clears a flag for each spinner still showing the placeholder
     * string and each hidden varying button still selected. Stepping a placeholder spinner once
     * moves it to its minimum, so its flag comes back true.
     */
    private HintsCrate.Map createHintsMap() {
        HintsCrate.Map map = new HintsCrate.Map(true);
        
        if( jspSkipHead.getValue().equals(HintSpinnerModel.DIFFERENT_VALUES_STRING) )
            map.skipHead = false;
        if( jspSkipTail.getValue().equals(HintSpinnerModel.DIFFERENT_VALUES_STRING) )
            map.skipTail = false;
        if( jspLengthOffsetLow.getValue().equals(HintSpinnerModel.DIFFERENT_VALUES_STRING) )
            map.lengthOffsetLow = false;
        if( jspLengthOffsetHigh.getValue().equals(HintSpinnerModel.DIFFERENT_VALUES_STRING) )
            map.lengthOffsetHigh = false;
        if( jrbExtractDataVarying.isSelected() )
            map.extractData = false;
        if( jrbLengthVarying.isSelected() )
            map.lengthType = false;                    
        
        return map;
    }

    /**
     * Null if the dialog was cancelled or closed, or if OK was never pressed.
     */
    HintsCrate getHintsCrate(){
        return hintsCrate;
    }
    
    /**
     * After OK this reflects the dialog. After Cancel it is whatever fillValues supplied, or null
     * if fillValues was never called.
     */
    HintsCrate.Map getHintsMap(){
        return hintsMap;
    }
    
    /**
     * The varying buttons are hidden but remain selectable from code. The spinner text fields are
     * widened so the placeholder text fits.
     */
    private void initComponentsForVaryingValues() {
        jrbLengthVarying.setVisible(false);
        jrbExtractDataVarying.setVisible(false);
        
        updateSpinnerEditorTextField(jspSkipHead);
        updateSpinnerEditorTextField(jspSkipTail);        
        updateSpinnerEditorTextField(jspLengthOffsetLow);
        updateSpinnerEditorTextField(jspLengthOffsetHigh);        
    }
    
    // Integer spinner working on strings; -1 stands for values that differ across the selection
    static class HintSpinnerModel extends SpinnerListModel{
        /**
         * Every minimum set in createSpinnerModels is 0, so the sentinel cannot equal a value
         * reachable by stepping.
         */
        static final int DIFFERENT_VALUES = -1;                
        static final String DIFFERENT_VALUES_STRING = "<Different values>";

        /**
         * Starts at Java's default of 0, so a spinner that has not been filled shows "0".
         */
        private int currentValue;
        private final int minValue;
        private final int maxValue;
        
        /**
         * The bounds limit only arrow stepping; setValue stores any parsed int without clamping.
         */
        private HintSpinnerModel( int min, int max ){
            minValue = min;
            maxValue = max;
        }        

        /**
         * Always a String: the placeholder for the sentinel, otherwise the decimal value.
         */
        public Object getValue() {
            if(currentValue == DIFFERENT_VALUES)
                return DIFFERENT_VALUES_STRING;
            else
                return Integer.toString(currentValue);
        }

        /**
         * Expects a String holding an int; any other object fails the cast, and a non-numeric
         * string such as the placeholder makes parseInt throw. fireStateChanged makes the
         * spinner's editor redisplay.
         */
        public void setValue(Object value) {
            currentValue = Integer.parseInt((String)value);
            fireStateChanged();
        }

        /**
         * From the sentinel this jumps to the minimum, and at the minimum it returns the minimum
         * again. Example with min 0: -1 gives "0", 5 gives "4", 0 gives "0".
         */
        @Override
        public Object getPreviousValue() {
            int retVal = currentValue;

            if(currentValue == DIFFERENT_VALUES)
                retVal = minValue;

            if(currentValue > minValue)
                retVal--;

            return Integer.toString(retVal);
        }

        /**
         * From the sentinel this returns the minimum without adding one, so the first step shows
         * "0" and not "1". At the maximum it returns the maximum again: 65536 stays 65536 for the
         * skip spinners.
         */
        @Override
        public Object getNextValue() {

            int retVal = currentValue;

            if( currentValue == DIFFERENT_VALUES){
                retVal = minValue;
                return Integer.toString(retVal);
            }

            if(currentValue < maxValue)
                retVal++;

            return Integer.toString(retVal);
        }

        public Object findNextMatch(Object value) {
            return null;
        }

    }

    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JButton jbtCancel;
    private javax.swing.JButton jbtOK;
    private javax.swing.JLabel jlbFiller1;
    private javax.swing.JLabel jlbFiller2;
    private javax.swing.JRadioButton jrbExtractDataNo;
    private javax.swing.JRadioButton jrbExtractDataVarying;
    private javax.swing.JRadioButton jrbExtractDataYes;
    private javax.swing.JRadioButton jrbLength16Bit;
    private javax.swing.JRadioButton jrbLength8Bit;
    private javax.swing.JRadioButton jrbLengthNone;
    private javax.swing.JRadioButton jrbLengthVarying;
    /**
     * Makes Yes, No and the hidden varying button mutually exclusive.
     */
    private javax.swing.ButtonGroup jrbgExtractData;
    /**
     * Makes None, 8-bit, 16-bit and the hidden varying button mutually exclusive.
     */
    private javax.swing.ButtonGroup jrbgLengthWidth;
    private javax.swing.JSpinner jspLengthOffsetHigh;
    private javax.swing.JSpinner jspLengthOffsetLow;
    private javax.swing.JSpinner jspSkipHead;
    private javax.swing.JSpinner jspSkipTail;
    private javax.swing.JPanel pButtons;
    private javax.swing.JPanel pExtractData;
    private javax.swing.JPanel pExtractionLength;
    private javax.swing.JPanel pExtractionRange;
    private javax.swing.JPanel pFiller;
    private javax.swing.JPanel pMainControls;

    /**
     * Must run before initComponents. The skip counts allow 0 to 65536, one more than the offset
     * range of 0 to 65535.
     */
    private void createSpinnerModels() {
        hspSkipHead = new HintSpinnerModel(0,65536);
        hspSkipTail = new HintSpinnerModel(0,65536);
        hspLengthOffsetLow = new HintSpinnerModel(0,65535);
        hspLengthOffsetHigh = new HintSpinnerModel(0,65535);        
    }

    /**
     * The cast holds because JSpinner builds a DefaultEditor subclass for a SpinnerListModel. The
     * column count equals the placeholder's length of 18 characters.
     */
    private void updateSpinnerEditorTextField( JSpinner s ){
        JTextField tf = ((JSpinner.DefaultEditor)s.getEditor()).getTextField();
        tf.setColumns(HintSpinnerModel.DIFFERENT_VALUES_STRING.length());
    }
}
