package org.renvarel;

/**
 * One atlas label: its levels (hemisphere, lobe, gyrus, tissue type, cell type; "*" where a level
 * is empty).
 */
public class TDLabel {
    public String[] Labels;

    public TDLabel(String[] labels) {
        // The caller's array is kept as is, so later changes to it show through.
        Labels = labels;
    }

    /** The levels joined by sep, e.g. "Left Cerebrum.Frontal Lobe.*.Gray Matter.*". */
    public String getString(String sep) {
        return String.join(sep, Labels);
    }
}
