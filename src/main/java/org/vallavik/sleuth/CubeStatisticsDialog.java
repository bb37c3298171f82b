/*
 * Shows, in a non-modal dialog, per-ROI statistics for each cube held by the parent SleuthFrame.
 * update runs buildStatistics, which walks the active papers, experiments and locations and
 * collects the foci lying inside each cube. It then runs buildText, which turns those lists into a
 * text report with the mean position, the sample standard deviation and a table of matching
 * locations. The three per-cube arrays are the state the two steps share, so buildText must follow
 * buildStatistics. The report is built once on construction and again each time the button is
 * pressed.
 */
package org.vallavik.sleuth;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.vallavik.gui.ScrollText;
import org.vallavik.util.Foci;
import org.vallavik.util.StringUtilities;

/**
 * CubeStatisticsDialog provides statistical information about currently selected ROIs.
 */
public class CubeStatisticsDialog extends JDialog implements ActionListener {


    private ScrollText text;
    private JLabel label;
    private JButton button;

    /**
     * Source of cubes and papers; each rebuild queries it again, so the report reflects its state
     * at the last update.
     */
    private SleuthFrame father;

    /**
     * Parallel arrays indexed by cube position in the parent; buildStatistics replaces all three
     * together and buildText reads them.
     */
    private Vector<RoiStatistics>[] locations;
    private String[] roiNames;
    private String[] roiShapes;

    /**
     * Constructs a JDialog within which to display statistical information.
     *
     * @param parent the parent SleuthFrame
     * @param dialog the parent JDialog
     */
    public CubeStatisticsDialog(SleuthFrame parent, JDialog dialog) {
        super(dialog);
        init(parent);
    }

    /**
     * Constructs a JDialog within which to display statistical information.
     *
     * @param parent the parent SleuthFrame
     * @param frame  JFrame
     */
    public CubeStatisticsDialog(SleuthFrame parent, JFrame frame) {
        super(frame);
        init(parent);
    }

    /**
     * Initialize the dialog
     *
     * @param parent the SleuthFrame supplying cubes and papers
     */
    private void init(SleuthFrame parent) {
        father = parent;

        setTitle("Cube - Statistics for Current Regions of Interest");
        // Width follows the parent frame's current width; height is fixed at 450.
        setSize(parent.getSize().width, 450);
        parent.setCentered(this);
        // Non-modal, so the user can keep editing ROIs in the main window and then press the
        // button to refresh.
        setModal(false);


        label = new JLabel();
        button = new JButton("Update ROI Information");
        button.addActionListener(this);

        text = new ScrollText();
        JPanel MainPanel = new JPanel();
        MainPanel.setLayout(new BorderLayout());

        MainPanel.add(label, BorderLayout.NORTH);
        MainPanel.add(text, BorderLayout.CENTER);
        MainPanel.add(button, BorderLayout.SOUTH);
        setContentPane(MainPanel);

        // The report is filled before the dialog is shown, so it never appears empty.
        update();
        setVisible(true);
    }

    /**
     * Event Handler
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Only the update button is registered with this listener, so any action event triggers a
        // full rebuild.
        update();
    }

    /**
     * Forces an update of the displayed statistics
     */
    public void update() {
        buildStatistics();
        buildText();
    }

    /**
     * Builds the ROI information
     */
    public void buildStatistics() {
        int roi_number = father.getCubeCount();
        // Java cannot create an array of a generic type, so a raw Vector array is made and each
        // slot gets a typed Vector in the loop below.
        locations = new Vector[roi_number];
        roiNames = new String[roi_number];
        roiShapes = new String[roi_number];

        for (int cr = 0; cr < roi_number; cr++) {
            Cube c = father.getCube(cr);
            locations[cr] = new Vector<RoiStatistics>();
            // Get Name
            roiNames[cr] = c.getName() + ", " + c.getColorName();

            // Get Shape
            int[] min = c.getMinPoint();
            // The shape line prints the cube's two corner points; for example, min (0, 0, 0) and
            // max (10, 20, 30) give "Dimensions:\t(0, 0, 0) to (10, 20, 30)".
            int[] max = c.getMaxPoint();
            roiShapes[cr] = "Dimensions:\t(" + min[0] + ", " + min[1] + ", " + min[2] + ") to " + "(" + max[0] + ", " + max[1] + ", " + max[2] + ")";

            // Scroll through database looking for foci inside ROI
            int paper_count = father.getPaperCount();
            // A focus is considered only if its paper, its experiment and the location itself are
            // all active; an inactive level is skipped without descending into it.
            for (int i = 0; i < paper_count; i++) {
                LocalPaper paper = father.getPaper(i);
                if (paper.isActive()) {
                    int num_experiments = paper.getCount();
                    for (int j = 0; j < num_experiments; j++) {
                        if (paper.isActive(j)) {
                            int num_locations = paper.getCount(j);
                            for (int k = 0; k < num_locations; k++) {
                                if (paper.isActive(j, k)) {
                                    Foci f = paper.getFoci(j, k);
                                    float xf = f.x;
                                    float yf = f.y;
                                    float zf = f.z;
                                    // Containment is tested on the raw float coordinates and
                                    // rounding happens only afterwards, so a focus at 9.6 inside a
                                    // cube ending at 9.7 is kept and stored as 10.
                                    if (c.is_it_in(xf, yf, zf)) {
                                        // Add to vector
                                        int x = Math.round(xf);
                                        int y = Math.round(yf);
                                        int z = Math.round(zf);

                                        // This local shadows the dialog's JLabel field inside this
                                        // block and holds the focus's own text label; the stored
                                        // record keeps the paper's BMap ID plus the 0-based
                                        // experiment index j and location index k.
                                        String label = f.label;

                                        // Set info
                                        RoiStatistics lc = new RoiStatistics(x, y, z, paper.getBMapID(), j, k, label);


                                        // Add to location list
                                        locations[cr].addElement(lc);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the statistics text for each ROI
     */
    public void buildText() {

        // Clears the previous output, because appendText adds to whatever is already shown.
        text.setText("");
        label.setText("Statistics for " + roiNames.length + " ROIs:");

        for (int cr = 0; cr < roiNames.length; cr++) {
            double x = 0.0;
            double y = 0.0;
            double z = 0.0;
            double xstd = 0.0;
            double ystd = 0.0;
            double zstd = 0.0;

            // Statistics are computed from the rounded integer coordinates stored earlier, not
            // from the original floats.
            Vector<RoiStatistics> current = locations[cr];
            int count = current.size();

            // Print ROI info
            text.appendText("Statistics for " + roiNames[cr] + "\n");
            text.appendText(roiShapes[cr] + "\n");

            // An empty ROI gets only a notice, and its average and location table are skipped.
            if (count == 0) {
                // Negate count
                text.appendText("There were no locations within this ROI\n\n");
                count = -1;
            } else {
                for (int i = 0; i < count; i++) {
                    RoiStatistics tmp = current.elementAt(i);
                    x = x + (double) tmp.x;
                    y = y + (double) tmp.y;
                    z = z + (double) tmp.z;
                }
                // Mean per axis; for example, x values 2, 4 and 6 give 12 / 3 = 4.
                x /= (double) count;
                y /= (double) count;
                z /= (double) count;

                for (int i = 0; i < count; i++) {
                    RoiStatistics tmp = locations[cr].elementAt(i);
                    xstd = xstd + (tmp.x - x) * (tmp.x - x);
                    ystd = ystd + (tmp.y - y) * (tmp.y - y);
                    zstd = zstd + (tmp.z - z) * (tmp.z - z);
                }
                // Sample standard deviation divides by count - 1; for x values 2, 4 and 6 the
                // squared deviations sum to 8, then 8 / 2 = 4, whose square root is 2.
                xstd = Math.sqrt(xstd / (count - 1));
                ystd = Math.sqrt(ystd / (count - 1));
                zstd = Math.sqrt(zstd / (count - 1));
                // Round to 2dp

                int digits = 2;
                String average = "Average:\t";
                average = average + "(" + StringUtilities.round(x, digits);
                // A spread of exactly zero, as when all x values agree, is left out, so only the
                // mean is printed for that axis.
                if (xstd != 0) {
                    average = average + "+/-" + StringUtilities.round(xstd, digits);
                }
                average = average + ", " + StringUtilities.round(y, digits);
                if (ystd != 0) {
                    average = average + "+/-" + StringUtilities.round(ystd, digits);
                }
                average = average + ", " + StringUtilities.round(z, digits);
                if (zstd != 0) {
                    average = average + "+/-" + StringUtilities.round(zstd, digits);
                }
                average = average + ")\n";

                // The average line appears only with two or more locations; with one location
                // count - 1 is zero and no spread is shown.
                if (count > 1) {
                    text.appendText(average);
                }
                text.appendText("\n");

                text.appendText("Locations found within this ROI:\n");
                text.appendText("Paper ID\tExperiment\tX\tY\tZ\tRenvarel Label\n");

                for (int i = 0; i < count; i++) {
                    RoiStatistics tmp = locations[cr].elementAt(i);
                    // The experiment index is printed 1-based, while the paper column shows the
                    // BMap ID recorded earlier.
                    text.appendText(tmp.paper_number + "\t" + (tmp.experiment_number + 1) + "\t" + tmp.x + "\t" + tmp.y + "\t" + tmp.z + "\t" + tmp.label + "\n");
                }
                text.appendText("\n\n");
            }
        }
        // Scrolls back to the top after appending, so the report opens at the first ROI.
        text.scrollUp();
    }
}
