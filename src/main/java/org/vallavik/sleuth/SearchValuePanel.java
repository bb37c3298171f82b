package org.vallavik.sleuth;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;

import org.vallavik.gui.JFloatField;
import org.vallavik.gui.KeyPrimedSelectionManager;

public class SearchValuePanel extends JPanel
                              implements ActionListener {


        /**
         * Layout tags record which inputs are currently shown, and the getters read them; the two
         * weight tags only choose the column weights for two lists.
         */
        private int LAYOUT_NUMBER = 1;
        private int LAYOUT_LIST = 2;
        private int LAYOUT_LISTS = 3;
        private int WEIGHT_EVEN = 4;
        private int WEIGHT_SHIFT = 5;

        private JComboBox<String> comboOne;
        private JComboBox<String> comboTwo;
        private JFloatField numbOne;
        private GridBagConstraints gbc;

        private int layout;

        private boolean listening = true;
        private String lastItem = null;

        /**
         * Operator chooser; setOperator swaps its choices, and the getters map the chosen text
         * back to a code and a symbol.
         */
        private JComboBox<String> equals;

        private String[] is;
        private String[] not;
        private String[] date;
        private String[] more;
        private String[] inside;

        private String[] values;
        private String[][] subvalues;




        public SearchValuePanel() {
                super();
                initComponents();
                initLayout();
        }

        public void setNumberValue() {
                setNumberInput();
        }

        public void setList(String[] list) {
                setSingleList(list);
        }

        public void setLists(String[] list1, String[] list2) {
                setDoubleLists(list1, list2, false, WEIGHT_EVEN);
        }

        public void setListsVertical(String[] list1, String[][] list2) {
                this.values = list1;
                this.subvalues = list2;
                // Only the first sublist is shown at first; updateSubvalues changes comboTwo when
                // comboOne changes.
                setDoubleLists(values, subvalues[0], true, WEIGHT_EVEN);
        }

        public void setListsWeighted(String[] list1, String[][] list2) {
                this.values = list1;
                this.subvalues = list2;
                setDoubleLists(values, subvalues[0], false, WEIGHT_SHIFT);
        }

        private void initComponents() {
                is = new String[1];
                is[0] = "is";
                not = new String[2];
                not[0] = "is";
                not[1] = "is not";
                more = new String[2];
                more[0] = "is less than";
                more[1] = "is more than";
                date = new String[2];
                date[0] = "is before";
                date[1] = "is after";
                inside = new String[2];
                inside[0] = "is inside";
                inside[1] = "is not inside";

                equals = new JComboBox<String>(not);

                numbOne = new JFloatField(2, "", 20);

                comboOne = new JComboBox<String>();
                comboTwo = new JComboBox<String>();

                comboOne.setKeySelectionManager(new KeyPrimedSelectionManager());
                comboTwo.setKeySelectionManager(new KeyPrimedSelectionManager());

                comboOne.addActionListener(this);
        }

        private void initLayout() {
                setLayout(new GridBagLayout());
                gbc = new GridBagConstraints();
                gbc.insets = new Insets(0,0,0,5);

                /* Equals Combo */
                gbc.fill =  gbc.HORIZONTAL;
                gbc.anchor =  gbc.WEST;
                gbc.gridy =  0;
                gbc.weightx = 0;
                gbc.gridx =  0;
                add(equals, gbc);
        }

        /**
         * Each setter adds to column 1 but never removes what is there, so the layout is meant to
         * be chosen once per panel.
         */
        private void setSingleList(String[] list) {
                if (list == null) {
                        list = new String[0];
                }
                // A null list becomes an empty model, so the combo shows no choices instead of
                // failing.
                comboOne.setModel(new DefaultComboBoxModel<String>(list));

                gbc.gridx =  1;
                gbc.weightx = 10;
                add(comboOne, gbc);
                updateUI();

                layout = LAYOUT_LIST;
        }

        private void setDoubleLists(String[] one, String[] two, boolean vertical, int weight) {
                if (one == null) {
                        one = new String[0];
                }
                if (two == null) {
                        two = new String[0];
                }
                comboOne.setModel(new DefaultComboBoxModel<String>(one));
                comboTwo.setModel(new DefaultComboBoxModel<String>(two));

                int w1;
                int w2 = 10;
                // With WEIGHT_SHIFT the first combo gets weight 0, so the second takes all the
                // extra width.
                if (weight == WEIGHT_EVEN) {
                        w1 = 10;
                } else {
                        w1 = 0;
                }

                gbc.gridx =  1;
                gbc.gridy =  0;
                gbc.weightx = w1;
                add(comboOne, gbc);
                if (vertical) {
                        gbc.gridx =  1;
                        gbc.gridy =  1;
                } else {
                        gbc.gridx =  2;
                        gbc.gridy =  0;
                }
                gbc.weightx = w2;
                add(comboTwo, gbc);
                layout = LAYOUT_LISTS;
                updateUI();
        }

        private void setNumberInput() {

                numbOne.setText("");

                gbc.gridx =  1;
                gbc.weightx = 10;
                add(numbOne, gbc);
                updateUI();
                layout = LAYOUT_NUMBER;
        }

        public void setOperator(int op) {
                // Codes 107, 104, 103 and 100 pick the matching operator texts; any other code
                // gives "is" and "is not".
                switch (op) {
                case 107:
                        equals.setModel(new DefaultComboBoxModel<String>(inside));
                        break;
                case 104:
                        equals.setModel(new DefaultComboBoxModel<String>(more));
                        break;
                case 103:
                        equals.setModel(new DefaultComboBoxModel<String>(date));
                        break;
                case 100:
                        equals.setModel(new DefaultComboBoxModel<String>(is));
                        break;
                default:
                        equals.setModel(new DefaultComboBoxModel<String>(not));
                }
        }

        public int getOperator() {
                // Pairs that read alike share a code, e.g. "is before" and "is less than" both
                // give 106; an unknown choice gives -1.
                String selected = (String) equals.getSelectedItem();
                if ("is".equals(selected) || "is inside".equals(selected)) {
                        return 100;
                }
                else if ("is not".equals(selected) || "is not inside".equals(selected)) {
                        return 101;
                }
                else if ("is less than".equals(selected)  ||
                         "is before".equals(selected)) {
                        return 106;
                }
                else if ("is more than".equals(selected) ||
                         "is after".equals(selected)) {
                        return 105;
                }
                return -1;
        }

        public String getOperatorString() {
                String selected = (String) equals.getSelectedItem();
                // Same pairs as getOperator, given as symbols; an unknown choice gives "?".
                if ("is".equals(selected) || "is inside".equals(selected)) {
                        return "=";
                }
                else if ("is not".equals(selected) || "is not inside".equals(selected)) {
                        return "!=";
                }
                else if ("is less than".equals(selected)  ||
                                 "is before".equals(selected)) {
                        return "<";
                }
                else if ("is more than".equals(selected) ||
                                 "is after".equals(selected)) {
                        return ">";
                }
                return "?";
        }


        public int getFirstIndex() {
                if (layout == LAYOUT_NUMBER) {
                        return -1;
                }
                return comboOne.getSelectedIndex();
        }

        public String getFirstValue() {
                if (layout == LAYOUT_NUMBER) {
                        return numbOne.getText();
                }
                return (String) comboOne.getSelectedItem();
        }

        public String getSecondValue() {
                if (layout == LAYOUT_LISTS) {
                        return (String) comboTwo.getSelectedItem();
                }
                return null;
        }

        /**
         * Makes a string that starts with ":", e.g. ":is:Gray Matter". setValues reads its first
         * character as the separator.
         */
        public String getValues() {
                String s = "";
                String sep = ":";
                s += sep + equals.getSelectedItem();
                if (layout == LAYOUT_NUMBER) {
                        s += sep + numbOne.getText();
                } else  {
                        s += sep + comboOne.getSelectedItem();
                }
                if (layout == LAYOUT_LISTS) {
                        s += sep + comboTwo.getSelectedItem();
                }
                return s;
        }

        /**
         * Listening is turned off so that setting comboOne does not trigger a second subvalue
         * refresh while values are being restored.
         */
        public void setValues(String s) {
                listening = false;
                try {
                        // split uses a regex, so the separator must not be a regex metacharacter.
                        // The leading separator is skipped, so the operator is array[0] and the
                        // values follow it; any exception, such as a number input that is not an
                        // integer, is printed and the rest of the values are skipped.
                        String sep = s.charAt(0)+"";
                        String[] array = s.substring(1).split(sep);
                        if (array.length > 0) {
                                equals.setSelectedItem(array[0]);
                        }
                        if (array.length > 1) {
                                if (layout == LAYOUT_NUMBER) {
                                        numbOne.setInt(Integer.parseInt(array[1]));
                                } else {
                                        comboOne.setSelectedItem(array[1]);
                                }
                        }
                        if (array.length > 2) {
                                if (layout == LAYOUT_LISTS) {
                                        // Subvalues are refreshed before choosing in comboTwo, so
                                        // the saved second value exists in its model.
                                        updateSubvalues();
                                        comboTwo.setSelectedItem(array[2]);
                                }
                        }
                } catch (Exception e) {
                        e.printStackTrace();
                }
                listening = true;
        }
        public void actionPerformed(ActionEvent e) {
                if (!listening) {
                        return;
                }
                Object obj = e.getSource();
                if (comboOne.equals(obj)) {
                        if (layout == LAYOUT_LISTS) {
                                updateSubvalues();
                        }
                }
        }


        private void updateSubvalues() {
                if (layout != LAYOUT_LISTS ||
                    values == null ||
                    subvalues == null){
                        return;
                }
                String chosen = (String) comboOne.getSelectedItem();
                // lastItem skips rebuilding when the choice has not changed. A null selection
                // throws here.
                if (chosen.equals(lastItem)) {
                        return;
                }
                lastItem = chosen;
                for (int i=0; i<values.length; i++) {
                        if (chosen.equals(values[i])) {
                                comboTwo.setModel(new DefaultComboBoxModel<String>(subvalues[i]));
                                return;
                        }
                }
                System.err.println("SearchValuePanel.updateSubvalues() - no subvalues found");
        }
}
