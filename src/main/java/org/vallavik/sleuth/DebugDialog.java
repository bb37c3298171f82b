/*
 * Shows a small modal information dialog with the product name and version, the search-list
 * version for each of PAPER_TYPE_FUNC, PAPER_TYPE_ANAT and PAPER_TYPE_REST, the current database,
 * and the operating system and Java runtime. The constructor gathers every value from system
 * properties, SleuthFrame and the supplied SleuthIO. It then calls setVisible, whose override
 * renders those values as centred HTML in a scrolling pane. Clicking that pane disposes the
 * dialog.
 */
package org.vallavik.sleuth;

import java.awt.Container;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JDialog;
import javax.swing.JPanel;

import org.vallavik.gui.ScrollHtml;
import org.vallavik.paper2.Paper;

public class DebugDialog extends JDialog implements MouseListener {

    private ScrollHtml scroll;

    private String osName;
    private String osVersion;
    private String jvmVendor;
    private String jvmVersion;

    private String title;
    private String version;

    private int funcList;
    private int anatList;
    private int restList;

    private String funcName;
    private String anatName;
    private String restName;

    private String currentDB;

    public DebugDialog(SleuthFrame frame, SleuthIO io) {

        super(frame);

        setTitle("Debugging Information");
        setModal(true);
        setResizable(false);
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setSize(350, 240);
        // Centring must follow setSize, because setCentered reads this dialog's width and height.
        setCentered();

        scroll = new ScrollHtml("");
        JPanel p = (JPanel) getContentPane();
        p.add(scroll);

        osName = System.getProperty("os.name");
        osVersion = System.getProperty("os.version");

        jvmVendor = System.getProperty("java.vendor");
        jvmVersion = System.getProperty("java.version");
        // Keeps at most the first three characters; for example, "1.8.0_292" becomes "1.8" and
        // "17.0.2" becomes "17.".
        jvmVersion = jvmVersion.substring(0, Math.min(3, jvmVersion.length()));

        title = SleuthFrame.getProductName();
        version = SleuthFrame.getVersion();

        funcName = io.getPaperTypeName(Paper.PAPER_TYPE_FUNC);
        anatName = io.getPaperTypeName(Paper.PAPER_TYPE_ANAT);
        restName = io.getPaperTypeName(Paper.PAPER_TYPE_REST);
        // The no-argument call gives the name of the database currently in use, shown apart from
        // the three per-type names.
        currentDB = io.getPaperTypeName();

        funcList = io.getSearchListVersion(Paper.PAPER_TYPE_FUNC);
        anatList = io.getSearchListVersion(Paper.PAPER_TYPE_ANAT);
        restList = io.getSearchListVersion(Paper.PAPER_TYPE_REST);


        // The listener goes on the scroll pane, so a click on the displayed text closes the
        // dialog.
        scroll.addMouseListener(this);
        // Every field is set before this call because the overridden setVisible reads them to
        // build the page; since the dialog is modal, this call blocks until it is closed.
        setVisible(true);
    }

    /**
     * The HTML is rebuilt from the stored fields on every call, including when hiding, before
     * delegating to JDialog.
     */
    @Override
    public void setVisible(boolean b) {
        String text = "<html><body bgcolor=\"#ffffff\"><center>";
        text = text + "<h3>" + "VallaVik " + title + "</h3>";
        text = text + "<h4>" + "Version " + version + "</h4>";
        text = text + "<h4>" + funcName + " Search List: " + funcList + "</h4>";
        text = text + "<h4>" + anatName + " Search List: " + anatList + "</h4>";
        text = text + "<h4>" + restName + " Search List: " + restList + "</h4>";
        text = text + "<h4>" + "Current Database: " + currentDB + "</h4>";
        text = text + "<h4>" + "OS: " + osName + " " + osVersion + "</h4>";
        text = text + "<h4>" + "Java " + jvmVersion + " from " + jvmVendor + "</h4>";
        text = text + "</center></body></html>";
        scroll.setText(text);
        super.setVisible(b);
    }

    /**
     * Places the dialog over the middle of its parent; a 350x240 dialog over an 800x600 parent at
     * (100, 50) lands at (100 + 225, 50 + 180) = (325, 230).
     */
    private void setCentered() {
        Container c = this.getParent();
        int c_x = c.getLocation().x;
        int c_y = c.getLocation().y;
        int c_w = c.getSize().width;
        int c_h = c.getSize().height;

        int a_w = this.getSize().width;
        int a_h = this.getSize().height;

        int a_x = c_x + (c_w - a_w) / 2;
        int a_y = c_y + (c_h - a_h) / 2;

        this.setLocation(a_x, a_y);
    }

    public void mouseMoved(MouseEvent e) {
        // not implemented
    }

    @Override
    public void mouseExited(MouseEvent e) {
        // not implemented
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        // not implemented
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // not implemented
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        // not implemented
    }

    @Override
    public void mouseClicked(MouseEvent e) {

        // Any click releases the dialog's window resources, as DISPOSE_ON_CLOSE does for the close
        // button.
        this.dispose();
    }
}
