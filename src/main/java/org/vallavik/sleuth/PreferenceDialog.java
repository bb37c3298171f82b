/*
 * Modal preferences dialog that loads current values from SleuthPrefs into check boxes, radio
 * buttons and text fields. Each change is written back to SleuthPrefs as soon as its control
 * fires, so there is no separate confirm or cancel step. Account options are enabled only if
 * SleuthIO reported a login when the dialog was built. The Clear button resets the account through
 * SleuthIO, SleuthPrefs and the frame. Proxy edits go into prefs at once, but the proxy is applied
 * through SleuthIO only when the window closes, guided by the proxyChanged flag that the listeners
 * set.
 */
package org.vallavik.sleuth;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import lombok.SneakyThrows;

import org.vallavik.gui.JFloatField;
import org.vallavik.gui.MessageDialog;
import org.vallavik.util.StringUtilities;

/**
 * Acts as its own listener for buttons, document edits and window events, and each handler works
 * out what changed from the event source or from a document property.
 */
public class PreferenceDialog extends JDialog implements ActionListener,DocumentListener,WindowListener {
    private SleuthPrefs prefs;
    private SleuthFrame frame;
    private SleuthIO io;

    private JCheckBox saveLoginName;
    private JCheckBox saveLoginPassword;
    private JCheckBox savePapers;
    private JCheckBox saveROI;
    private JCheckBox saveColors;
    private JCheckBox showPlot;
    
    private JRadioButton tal;
    private JRadioButton mni;
    private JRadioButton exp;
    private JRadioButton subj;
    private JRadioButton auto;
    
    private JButton clearAll;
    
    private JTextField appDataPath;
    private JButton browseAppData;
    
    /**
     * Set by the proxy check box and by edits to either proxy field; windowClosing reads it to
     * decide whether to reapply the HTTP proxy.
     */
    private boolean proxyChanged=false;
    private JCheckBox proxyCheck;
    private JTextField proxyHost;
    private JTextField proxyPort;
    
    /**
     * Sampled once at construction, so a login change while the dialog is open does not alter
     * which controls are enabled.
     */
    private boolean isLoggedIn;
    
    /**
     * Builds and lays out every control, then shows the dialog; because the dialog is modal,
     * setVisible(true) at the end blocks, so the constructor returns only after the dialog has
     * been closed.
     */
    public PreferenceDialog(SleuthFrame frame,SleuthIO io,SleuthPrefs p) {
        super(frame);
        this.frame=frame;
        this.io=io;
        this.prefs=p;
        
        isLoggedIn=io.isLoggedIn();
        
        // The stored path is absolute with a trailing separator, while the field shows the
        // relative form from StringUtilities; the field is read-only, so it changes only through
        // Browse.
        String path=StringUtilities.relativePath(new File(prefs.getPath()));
        appDataPath=new JTextField(path);
        appDataPath.setEditable(false);
        browseAppData=new JButton("Browse");
        browseAppData.addActionListener(this);
        
        saveLoginName=new JCheckBox("Remember Login Name");
        saveLoginName.setSelected(prefs.getSaveLogin());
        saveLoginName.addActionListener(this);
        
        saveLoginPassword=new JCheckBox("Login Automatically");
        saveLoginPassword.setSelected(prefs.getSavePassword());
        saveLoginPassword.addActionListener(this);
        
        savePapers=new JCheckBox("Remember Papers");
        savePapers.setSelected(prefs.getLoadWorkspace());
        savePapers.addActionListener(this);
        
        saveROI=new JCheckBox("Remember ROIs");
        saveROI.setSelected(prefs.getSaveROI());
        saveROI.addActionListener(this);
        
        saveColors=new JCheckBox("Colors");
        saveColors.setSelected(prefs.getSaveColors());
        saveColors.addActionListener(this);
        
        showPlot=new JCheckBox("Show Plot tab (Changes take effect on restart)");
        showPlot.setSelected(prefs.getShowPlot());
        showPlot.addActionListener(this);
        
        clearAll=new JButton("Clear & Log out");
        clearAll.addActionListener(this);
        
        // One flag drives both buttons: true selects Renvarel, false selects MNI, and the
        // ButtonGroup keeps only one of them selected.
        boolean talBool=prefs.getRenvarel();
        mni=new JRadioButton("MNI",!talBool);
        tal=new JRadioButton("Renvarel",talBool);
        mni.addActionListener(this);
        tal.addActionListener(this);
        
        ButtonGroup referenceSpace=new ButtonGroup();
        referenceSpace.add(mni);
        referenceSpace.add(tal);
        
        // export group types: 20 = experiment, 21 = subject, 22 = automatic
        int exportType = prefs.getExportGroups();
        // If the stored value is none of the three codes, no button starts selected, and the
        // preference stays as it is until one is clicked.
        subj=new JRadioButton("Subject Groups", (exportType==21) );
        exp=new JRadioButton("Experiment Groups", (exportType==20) );
        auto=new JRadioButton("Automatic Grouping", (exportType==22) );
        subj.addActionListener(this);
        exp.addActionListener(this);
        auto.addActionListener(this);

        ButtonGroup fociGroup=new ButtonGroup();
        fociGroup.add(subj);
        fociGroup.add(exp);
        fociGroup.add(auto);
        
        JLabel loginLabel = new JLabel();
        loginLabel.setAlignmentX(0.5f);
        
        // Parsed whether or not the user is logged in, though the date appears only in the
        // logged-in label.
        String date=io.parseDate(prefs.getLoginDate());            
        
        Border border;
        if(isLoggedIn) {
            border=BorderFactory.createTitledBorder(io.getUserName());
            loginLabel.setText(" You have been logged in since "+date);
        } else {
            border=BorderFactory.createTitledBorder("Not Logged In");
            loginLabel.setText(" Some options will be disabled: ");
        }

        // Only the account-bound options depend on login; Show Plot, the reference space, export
        // grouping, the data path and the proxy stay usable either way.
        saveLoginName.setEnabled(isLoggedIn);
        saveLoginPassword.setEnabled(isLoggedIn);
        savePapers.setEnabled(isLoggedIn);
        saveROI.setEnabled(isLoggedIn);
        saveColors.setEnabled(isLoggedIn);
        clearAll.setEnabled(isLoggedIn);
        
        //Add all the components to a panel
        GridBagConstraints grid = new GridBagConstraints();
        // One constraints object is reused for every add; GridBagLayout copies the constraints
        // when a component is added, so later changes to grid affect only components added after
        // them.
        grid.insets=new Insets(10, 8, 6, 8);
        grid.anchor = GridBagConstraints.NORTHWEST;
        grid.fill = GridBagConstraints.BOTH;
        grid.weightx=1.0;
        grid.weighty=1.0;

        // Path row: the label and Browse keep their preferred width, while the text field,
        // weighted 20, takes the extra horizontal space.
        JPanel appData = new JPanel(new GridBagLayout());

        grid.gridy=0;
        grid.gridx=0;
        grid.weightx=0;
        appData.add(new JLabel("Application Data Path: "),grid);
        
        grid.gridx=1;
        grid.weightx=20;
        appData.add(appDataPath,grid);
        
        grid.gridx=2;
        grid.weightx=0;
        appData.add(browseAppData,grid);
        
        grid.weightx=1;
        // Login panel grid: row 0 holds the status label across three columns, rows 2 to 4 pair
        // the account check boxes, row 5 the reference space, row 6 the export grouping and row 7
        // the clear button.
        JPanel login = new JPanel(new GridBagLayout());
        login.setBorder(border);
        
        grid.anchor = GridBagConstraints.NORTHWEST;
        grid.gridheight=1;
        grid.gridwidth=3;
        grid.gridx = 0;
        grid.gridy = 0;
        login.add(loginLabel,grid);
        
        grid.gridwidth=1;
        grid.gridx=0;
        grid.gridy=2;
        login.add(saveLoginPassword,grid);
        
        grid.gridx=1;
        grid.gridwidth=2;
        login.add(saveROI,grid);
        
        grid.gridwidth=1;
        grid.gridy=3;

        grid.gridx=0;
        login.add(saveLoginName,grid);
        grid.gridx=1;
        grid.gridwidth=2;
        login.add(savePapers,grid);
        grid.gridwidth=1;
        
        grid.gridy=4;
        grid.gridx=0;
        login.add(saveColors,grid);
        grid.gridx=1;
        grid.gridwidth=2;
        login.add(showPlot,grid);
        grid.gridwidth=1;

        grid.gridy=5;
        grid.gridx = 0;
        login.add(new JLabel("Export Locations using: "),grid);
        grid.gridx=1;
        login.add(tal,grid);
        grid.gridx=2;
        login.add(mni,grid);
        
        grid.gridy=6;
        grid.gridx = 0;
        login.add(auto,grid);
        grid.gridx = 1;
        login.add(exp,grid);
        grid.gridx = 2;
        login.add(subj,grid);

        grid.gridy=7;
        grid.gridx=1;
        grid.gridwidth=2;
        login.add(clearAll,grid);
        grid.gridwidth=1;
        grid.gridx=0;
        login.add(new JLabel("Clear all preferences: "),grid);
        
        grid.gridy=0;
        grid.gridx=2;
        grid.fill=GridBagConstraints.HORIZONTAL;
        grid.weightx=1.0;
        login.add(new JPanel(),grid);

        //Net Handling
        grid.gridwidth=2;
        grid.gridy = 6;
        grid.gridx = 0;
        boolean proxyEnabled=prefs.getProxyEnabled();
        proxyCheck = new JCheckBox("Use HTTP Proxy:",proxyEnabled);
        String host=prefs.getProxyHost();
        proxyHost = new JTextField(host,20);
        String port=prefs.getProxyPort();
        // Host and port are kept in prefs as strings; the port field is a JFloatField built from
        // the stored port text.
        proxyPort = new JFloatField(3,port,4);
        proxyCheck.addActionListener(this);

        // The Name property lets the shared documentEventFired handler tell which of the two
        // documents changed.
        proxyHost.getDocument().putProperty("Name","proxyHost");
        proxyPort.getDocument().putProperty("Name","proxyPort");
        
        proxyHost.getDocument().addDocumentListener(this);
        proxyPort.getDocument().addDocumentListener(this);
        
        // The fields follow the check box, disabled while the proxy is off; actionPerformed
        // toggles them together with the preference.
        proxyHost.setEnabled(proxyEnabled);
        proxyPort.setEnabled(proxyEnabled);
        
        JPanel proxyData=new JPanel(new GridBagLayout());
        
        grid.weightx=1.0;
        grid.gridy=0;
        grid.gridx=0;
        grid.gridwidth=4;
        proxyData.add(proxyCheck,grid);
        
        grid.gridwidth=1;
        grid.gridy=1;
        grid.gridx=0;
        proxyData.add(new JLabel("Host:"),grid);
        
        grid.gridx=1;
        proxyData.add(proxyHost,grid);
        
        grid.gridx=2;
        proxyData.add(new JLabel("Port:"),grid);
        
        grid.gridx=3;
        proxyData.add(proxyPort,grid);

        JPanel content = new JPanel(new GridBagLayout());
        
        // Fresh constraints, so insets, spans and fill left over from the inner panels don't
        // apply. Login goes in row 0, the application data path in row 1 and proxy in row 2.
        grid = new GridBagConstraints();
        grid.fill = GridBagConstraints.BOTH;
        grid.weightx=1.0;
        grid.weighty=1.0;
        grid.gridy=0;
        content.add(login,grid);
        grid.gridy=1;
        content.add(appData,grid);
        grid.gridy=2;
        content.add(proxyData,grid);

        setContentPane(content);

        pack();

        frame.setCentered(this);
        // Closing is routed through windowClosing instead of the default action, so the proxy can
        // be reapplied as the dialog goes away.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(this);

        setTitle(SleuthFrame.getProductName()+" Preferences");
        setModal(true);
        setResizable(false);
        setVisible(true);
    }

    /**
     * Compares the source with each control in turn, and each branch writes straight to prefs, so
     * a click takes effect in prefs immediately.
     */
    public void actionPerformed(ActionEvent e) {
        Object obj=e.getSource();

        if(browseAppData.equals(obj)) {
            browseAppDataPath();
        }

        if(proxyCheck.equals(obj)) {
            proxyChanged=true;
            boolean selected=proxyCheck.isSelected();
            proxyHost.setEnabled(selected);
            proxyPort.setEnabled(selected);
            prefs.setProxyEnabled(selected);
        }
        
        if(saveLoginName.equals(obj)) {
            prefs.setSaveLogin(saveLoginName.isSelected());
        }
        
        if(saveLoginPassword.equals(obj)) {
            setSavePassword();
        }
        
        // The three workspace boxes share one writer that copies all three states, so clicking any
        // of them rewrites all three preferences.
        if(savePapers.equals(obj) || saveROI.equals(obj) || saveColors.equals(obj)) {
            setSaveWorkspace();
        }
        
        if(showPlot.equals(obj)) {
            prefs.setShowPlot(showPlot.isSelected());
        }
        
        // Both buttons report here, and tal.isSelected() alone decides the value because the group
        // allows a single choice.
        if(tal.equals(obj) || mni.equals(obj)) {
            prefs.setRenvarel(tal.isSelected());
        }
        
        if(exp.equals(obj) || subj.equals(obj) || auto.equals(obj)) {
            // Example: clicking Subject Groups leaves only subj selected, so 21 is written;
            // group_type stays 0 only when no button in the group is selected.
            int group_type = 0;
            if(exp.isSelected()){
                group_type = 20;
            } else if(subj.isSelected()) {
                group_type = 21;
            } else if(auto.isSelected()) {
                group_type = 22;
            } else {
                System.err.println("PreferenceDialog - unexpected group type");
            }
            prefs.setExportGroups(group_type);
        }
        
        // Clearing wipes the stored account data in SleuthIO and resets the account in prefs, then
        // logs out through the frame and closes this dialog.
        if(clearAll.equals(obj)) {
            if(!isLoggedIn) { dispose(); frame.showLogin(); }
            io.clearAccountData();
            prefs.resetCurrentAccount();
            prefs.setDebug(true);
            frame.logout(this);
            dispose();
        }
    }
    
    /**
     * Opens a directory chooser starting at the current path; if the user cancels, prefs and the
     * field are left untouched.
     */
    private void browseAppDataPath() { 
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle("Choose Application Data Path...");
        chooser.setApproveButtonText("Select");
        chooser.setApproveButtonMnemonic('S');
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        chooser.setSelectedFile(new File(prefs.getPath()));
        int result = chooser.showDialog(frame,"Select");
        File f;
        if (result != JFileChooser.APPROVE_OPTION) { return; }
        f = chooser.getSelectedFile();
        // If the selected entry isn't an existing directory, for example a typed name, the
        // chooser's current directory is used instead.
        if(!f.isDirectory()) { f = chooser.getCurrentDirectory(); }
        String path=f.getAbsolutePath();
        String fileSeparator=System.getProperty("file.separator");
        // Stored paths end in the platform separator: choosing /data/sleuth on Unix stores
        // /data/sleuth/.
        if(!path.endsWith(fileSeparator)) { path+=fileSeparator; }
        prefs.setPath(path);
        appDataPath.setText(StringUtilities.relativePath(f));
    }
    
    private void setSaveWorkspace() {
        prefs.setSaveROI(saveROI.isSelected());
        prefs.setLoadWorkspace(savePapers.isSelected());
        prefs.setSaveColors(saveColors.isSelected());
    }
    
    /**
     * Refuses automatic login on old runtimes by unticking the box and showing an error before the
     * final state is written; SleuthIO is then asked to save the login data either way.
     */
    private void setSavePassword() {
    
        String javaVersion=System.getProperty("java.version");
        // Parses the first three characters of java.version as a float: 1.3.1 gives 1.3 and is
        // refused, while 1.8.0_292 gives 1.8 and 17.0.1 gives 17.0, and both are allowed.
        float jvm=Float.parseFloat(javaVersion.substring(0,Math.min(3,javaVersion.length())));
        if(saveLoginPassword.isSelected() && jvm<=1.3f) {
            saveLoginPassword.setSelected(false);
            MessageDialog message = new MessageDialog(this);
            message.setIconError();
            String title="Can't Save Password Data";
            String messa="Java Version "+javaVersion+" is too old - Can't save password data";
            message.setOneButton(title,messa,MessageDialog.OKAY,true);
        }
        // Written after the version check, so a refused tick is stored as false.
        prefs.setSavePassword(saveLoginPassword.isSelected());
        io.saveLoginData();
    }
    
    public void windowOpened(WindowEvent e) {}
    public void windowClosed(WindowEvent e) {}
    public void windowActivated(WindowEvent e) {}
    public void windowDeactivated(WindowEvent e) {}
    public void windowIconified(WindowEvent e) {}
    public void windowDeiconified(WindowEvent e) {}
    
    /**
     * With DO_NOTHING_ON_CLOSE set, this is how the window closes: it disposes first and then
     * applies the proxy once, only if a proxy control changed; SneakyThrows lets checked
     * exceptions from these calls pass without a throws clause.
     */
    @SneakyThrows
    public void windowClosing(WindowEvent e) {
        dispose();
        if(proxyChanged) io.setHttpProxy();
    }
    
    /**
     * All three document callbacks lead into one handler, so inserts, deletions and attribute
     * changes in either proxy field update prefs on every edit.
     */
    public void insertUpdate(DocumentEvent e) { documentEventFired(e); }
    public void removeUpdate(DocumentEvent e) { documentEventFired(e); }
    public void changedUpdate(DocumentEvent e) { documentEventFired(e); }
    
    private void documentEventFired(DocumentEvent de) {
        try {
            // Copies the whole field text on each event; any exception is printed and otherwise
            // ignored, so editing can go on.
            String name=(String)de.getDocument().getProperty("Name");
            if(name.equals("proxyHost")) prefs.setProxyHost(proxyHost.getText());
            if(name.equals("proxyPort")) prefs.setProxyPort(proxyPort.getText());
            // Both names begin with "proxy", so any event from the two fields marks the proxy as
            // changed.
            if(name.startsWith("proxy")) proxyChanged=true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
