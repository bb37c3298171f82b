/*
 * Shows a modal preferences dialog for an HTTP proxy, with a checkbox that turns the proxy on and
 * fields for host and port, all loaded from PreferenceIO. Each checkbox click and each edit in
 * either field is written straight back to the preferences and sets proxyChanged. Closing the
 * window disposes it, and only if something changed does it ask the ScribeFrame to apply the proxy
 * settings.
 */
package org.vallavik.scribe;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.vallavik.gui.JFloatField;

public class ProxyDialog extends JDialog implements ActionListener, DocumentListener, WindowListener {

    ScribeFrame frame;
    private PreferenceIO prefs;
    /**
     * Set by any checkbox click or field edit, even one that is later undone, and read once when
     * the window closes.
     */
    private boolean proxyChanged = false;
    private JCheckBox proxyCheck;
    private JTextField proxyHost;
    private JTextField proxyPort;

    public ProxyDialog(ScribeFrame frame) {

        super(frame);
        this.frame = frame;

        // Get Proxy
        prefs = new PreferenceIO("Scribe");
        boolean proxyEnabled = prefs.getProxyEnabled();
        proxyCheck = new JCheckBox("Use HTTP Proxy:", proxyEnabled);

        String host = prefs.getProxyHost();
        proxyHost = new JTextField(host, 20);

        String port = prefs.getProxyPort();
        proxyPort = new JFloatField(3, port, 4);

        proxyCheck.addActionListener(this);
        // Each document is tagged with a Name property so that documentEventFired can tell which
        // field raised the event.
        proxyHost.getDocument().putProperty("Name", "proxyHost");
        proxyPort.getDocument().putProperty("Name", "proxyPort");
        proxyHost.getDocument().addDocumentListener(this);
        proxyPort.getDocument().addDocumentListener(this);

        // The fields start enabled only when the stored proxy flag is on, and actionPerformed
        // keeps them in step with the checkbox afterwards.
        proxyHost.setEnabled(proxyEnabled);
        proxyPort.setEnabled(proxyEnabled);

        JPanel proxyData = new JPanel(new GridBagLayout());
        GridBagConstraints grid = new GridBagConstraints();
        grid.weightx = 1.;
        grid.gridy = 0;
        grid.gridx = 0;
        grid.gridwidth = 4;
        grid.fill = GridBagConstraints.HORIZONTAL;
        proxyData.add(proxyCheck, grid);
        grid.gridwidth = 1;
        grid.gridy = 1;
        grid.gridx = 0;
        proxyData.add(new JLabel("Host:"), grid);
        grid.gridx = 1;
        proxyData.add(proxyHost, grid);
        grid.gridx = 2;
        proxyData.add(new JLabel("Port:"), grid);
        grid.gridx = 3;
        proxyData.add(proxyPort, grid);

        JPanel content = new JPanel(new GridBagLayout());
        grid = new GridBagConstraints();
        grid.fill = GridBagConstraints.BOTH;
        grid.weightx = 1.;
        grid.weighty = 1.;
        grid.gridy = 0;
        content.add(proxyData, grid);



        setContentPane(content);
        pack();
        frame.setCentered(this);
        // Closing goes through windowClosing instead of a default action, so the change check
        // always runs. setModal must come before setVisible(true), which then blocks this
        // constructor until the dialog is disposed, so all setup has to come before that call.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        addWindowListener(this);
        setTitle(frame.getProductName() + " Preferences");
        setModal(true);
        setResizable(false);
        setVisible(true);

    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object obj = e.getSource();

        if (proxyCheck.equals(obj)) {
            proxyChanged = true;
            boolean selected = proxyCheck.isSelected();
            proxyHost.setEnabled(selected);
            proxyPort.setEnabled(selected);
            // Unchecking only disables the fields, and the stored host and port keep their values.
            prefs.setProxyEnabled(selected);
        }
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        documentEventFired(e);
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        documentEventFired(e);
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        documentEventFired(e);
    }

    private void documentEventFired(DocumentEvent de) {

        // This runs on every keystroke, so the full current text of the field is stored each time.
        // A document without the Name property would throw here and only have its stack trace
        // printed.
        try {
            String name = (String) de.getDocument().getProperty("Name");

            if (name.equals("proxyHost")) {
                prefs.setProxyHost(proxyHost.getText());
            }

            if (name.equals("proxyPort")) {
                prefs.setProxyPort(proxyPort.getText());
            }

            if (name.startsWith("proxy")) {
                proxyChanged = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This and the other empty window callbacks exist only to satisfy WindowListener.
     */
    @Override
    public void windowActivated(WindowEvent e) {
    }

    @Override
    public void windowClosed(WindowEvent e) {
    }

    @Override
    public void windowClosing(WindowEvent e) {
        // The proxy is reapplied through the frame only when proxyChanged was set during this
        // dialog's life.
        dispose();

        if (proxyChanged) {
            frame.setHttpProxy();
        }
    }

    @Override
    public void windowDeactivated(WindowEvent e) {
    }

    @Override
    public void windowDeiconified(WindowEvent e) {
    }

    @Override
    public void windowIconified(WindowEvent e) {
    }

    @Override
    public void windowOpened(WindowEvent e) {
    }
}
