package org.vallavik.gui;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

/**
 * Combo box key selection by typed prefix: keys typed in quick succession build a prefix, and the
 * first item starting with it (ignoring case) is selected.
 */
public class KeyPrimedSelectionManager implements JComboBox.KeySelectionManager {

    private static final long DELAY = 1000;

    private String prefix = "";
    private long lastTime = 0;

    public int selectionForKey(char key, ComboBoxModel<?> model){
        long now = System.currentTimeMillis();
        // Keys more than 1000 ms apart start a new prefix: "c" then "a" within a second searches
        // for "ca".
        if(now - lastTime > DELAY)
            prefix = "";
        lastTime = now;
        prefix += Character.toLowerCase(key);
        for(int i=0; i < model.getSize(); i++){
            Object item = model.getElementAt(i);
            if(item != null && item.toString().toLowerCase().startsWith(prefix))
                return i;
        }
        // -1 means no match, and JComboBox then keeps the current selection.
        return -1;
    }
}
