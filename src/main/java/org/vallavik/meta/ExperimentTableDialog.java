/*
 * Collects a foci text file and a NIfTI cluster image, scans each to show its counts, and then
 * runs a background experiment-table computation whose result is saved as text. Browse picks a
 * file and scans it, while Scan re-reads the typed path. Compute is enabled once both inputs have
 * loaded. The worker reports back through update, and when it is done finishExpTable fetches the
 * table and asks where to save it. The dialog disposes itself only after the file has been
 * written.
 */
package org.vallavik.meta;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.vallavik.gui.MessageDialog;
import org.vallavik.gui.View;
import org.vallavik.image.NiftiImage;
import org.vallavik.util.FociList;
import org.vallavik.util.MatrixTools;

/**
 * Listens to its own buttons and to both file-name documents, and serves as the View that the
 * worker sends progress messages to.
 */
public class ExperimentTableDialog extends JDialog implements ActionListener, DocumentListener, View {
	
// Compute experiment table
private JButton browseImage, readImage;
private JTextField imageName, numClusters;
private NiftiImage nii;
/**
 * Set from the image's largest voxel value, cast to int.
 */
private int nClusters;

private JButton browseFoci, readFoci;
private JTextField fociName, numFoci, numExp;
/**
 * nFoci comes from the list size and nExp from the list's getCount.
 */
private int nFoci, nExp;
private FociList foci;

private JButton computeExpTable;
private JProgressBar progressExpTable;
/**
 * Worker that builds the table; a new one is created for each Compute.
 */
private getExperimentTable gExp;
private int[][] expTable;
/**
 * The worker's progress fraction is scaled by this value, so 0.25 shows as 250 of 1000.
 */
private int maxExp = 1000; // max for progress bar
	
private String compute = "Compute";
private String ready = "Ready...";
private String done = "Done";
private FsnaGui frame;

/**
 * Builds the layout and shows itself at once. All inputs start empty, so Compute stays disabled
 * until both scans succeed.
 */
public ExperimentTableDialog(FsnaGui parent) {
	super(parent);
	frame = parent;
	nii = null;
	foci = null;
	nClusters = 0;
	nFoci = 0;
	nExp = 0;
	int textSize = 12;
	
	// GUI
	browseImage = new JButton("Browse...");
	browseImage.addActionListener(this);
	readImage = new JButton("Scan");
	readImage.addActionListener(this);
	imageName = new JTextField("stroop_clust.nii", textSize);
	// Both documents share one listener, and this "Name" property is how documentChanged tells
	// which field fired.
	imageName.getDocument().putProperty("Name", "image");
	imageName.getDocument().addDocumentListener(this);
	numClusters = new JTextField("", textSize);
	numClusters.setEditable(false);
	JLabel clustersL = new JLabel("Cluster header      ");
	JLabel numClustersL = new JLabel("nClusters");
	
	browseFoci = new JButton("Browse...");
	browseFoci.addActionListener(this);
	readFoci = new JButton("Scan");
	readFoci.addActionListener(this);
	fociName = new JTextField("test_foci2.txt", textSize);
	fociName.getDocument().putProperty("Name", "foci");
	fociName.getDocument().addDocumentListener(this);
	numFoci = new JTextField("", textSize);
	numFoci.setEditable(false);
	numExp = new JTextField("", textSize);
	numExp.setEditable(false);
	JLabel fociL = new JLabel("Foci file");
	JLabel numFociL = new JLabel("nFoci");
	JLabel numExpL = new JLabel("nExp");
	
	computeExpTable = new JButton(compute);
	computeExpTable.addActionListener(this);
	computeExpTable.setEnabled(false);
	progressExpTable = new JProgressBar(0,maxExp);
	progressExpTable.setStringPainted(true);
	progressExpTable.setString(ready);
	
	GridBagConstraints grid = new GridBagConstraints();
	grid.insets = new Insets(1,1,1,1);
	grid.fill = GridBagConstraints.BOTH;
	grid.anchor = GridBagConstraints.NORTHWEST;
	grid.weightx = 1.0;
	grid.weighty = 0.0;
	grid.gridwidth = 1;
	grid.gridheight = 1;
	
	// make panel
	JPanel exp = new JPanel(new GridBagLayout());
	TitledBorder border = BorderFactory.createTitledBorder("Experiment Table");
	exp.setBorder(border);
	// Column 0 holds labels with zero weight, so extra width goes to the text fields (weight 10)
	// and the buttons.
	grid.weightx = 0.0;
	grid.gridx = 0;
	grid.gridy = 0;
	exp.add(fociL,grid);
	grid.gridy = 1;
	exp.add(numFociL,grid);
	grid.gridy = 2;
	exp.add(numExpL,grid);
	grid.gridy = 3;
	exp.add(clustersL,grid);
	grid.gridy = 4;
	exp.add(numClustersL,grid);
	grid.weightx = 10.0;
	grid.gridwidth = 2;
	grid.gridx = 1;
	grid.gridy = 0;
	exp.add(fociName,grid);
	grid.gridy = 1;
	exp.add(numFoci,grid);
	grid.gridy = 2;
	exp.add(numExp,grid);
	grid.gridy = 3;
	exp.add(imageName,grid);
	grid.gridy = 4;
	exp.add(numClusters,grid);
	grid.gridwidth = 1;
	grid.weightx = 1.0;
	grid.gridx = 3;
	grid.gridy = 0;
	exp.add(browseFoci,grid);
	grid.gridy = 1;
	// The foci Scan button spans rows 1 and 2, beside the nFoci and nExp fields.
	grid.gridheight = 2;
	exp.add(readFoci,grid);
	grid.gridheight = 1;
	grid.gridy = 3;
	exp.add(browseImage,grid);
	grid.gridy = 4;
	exp.add(readImage,grid);
	grid.gridy = 6;
	exp.add(computeExpTable,grid);
	// The progress bar fills columns 0 to 2 of row 6, with Compute at column 3 of the same row.
	grid.gridx = 0;
	grid.gridy = 6;
	grid.gridwidth = 3;
	grid.insets = new Insets(10,1,1,1);
	exp.add(progressExpTable,grid);
	
	// frame
	grid.insets = new Insets(1,1,1,1);
	setContentPane(exp);
	setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	pack();
	// Called after pack so that the size is known. For example, a 400x200 dialog on a 1920x1080
	// screen lands at (760, 440).
	centerScreen(this);
	setVisible(true);
}

public void centerScreen(Component c) {
	int screen_w = getToolkit().getScreenSize().width;
	int screen_h = getToolkit().getScreenSize().height;
	int w = c.getSize().width;
	int h = c.getSize().height;
	c.setLocation((screen_w-w)/2,(screen_h-h)/2);
}

public void actionPerformed(ActionEvent e) {
	Object o = e.getSource();
	// The checks are independent ifs, but an event has one source, so at most one action runs.
	if (browseImage.equals(o))
		openImage();
	if (readImage.equals(o))
		scanImage();
	if (browseFoci.equals(o))
		openFoci();
	if (readFoci.equals(o))
		scanFoci();
	if (computeExpTable.equals(o))
		startExpTable();
		
}

/**
 * The message string names the sender; only "experimentTable" from the worker is handled. A
 * progress of 0.5 sets the bar to 500.
 */
public void update(String message) {
	// message sent from gExp
	if ("experimentTable".equals(message)) {
		progressExpTable.setValue((int)(gExp.getProgress()*maxExp));
		progressExpTable.setString(gExp.getProgressString());
		// Finishing is triggered from inside this callback, so the save chooser opens from here.
		if (gExp.isDone())
			finishExpTable();
	}
}

/*****************************************************************************
 *		DOCUMENT LISTENER
 *****************************************************************************/

public void changedUpdate(DocumentEvent e) {
	documentChanged(e);
}

public void removeUpdate(DocumentEvent e) {
	documentChanged(e);
}

public void insertUpdate(DocumentEvent e) {
	documentChanged(e);
}

/**
 * Any edit to the foci path discards the loaded list and its count so that stale numbers are not
 * shown. Edits to the image path leave the loaded image in place.
 */
public void documentChanged(DocumentEvent e) {
	if ("foci".equals(e.getDocument().getProperty("Name"))) {
		foci = null;
		nFoci = 0;
		numFoci.setText("");
	}
	if ("image".equals(e.getDocument().getProperty("Name"))) {
	}
}

/*****************************************************************************
 *		Actions
 *****************************************************************************/

public void openFoci() {
	// The chooser starts at the field text prefixed with "./"; a null result means the user
	// cancelled.
	File f = frame.chooseFileOnly("Open foci", "./"+fociName.getText(), ".txt", "Open");
	if (f == null) {return;}
	if (!(f.exists())) {
		MessageDialog m = new MessageDialog(this);
		String title = "File does not exist";
		String msg = "Could not find foci list: "+f.getName();
		m.setIconError();
		m.setOneButton(title, msg, "Okay", true);
		return;
	}
	fociName.setText(f.getPath());
	scanFoci();
}

public void openImage() {
	File f = frame.chooseFileOnly("Open image", "./"+imageName.getText(), ".nii", "Open");
	if (f == null) {return;}
	if (!(f.exists())) {
		MessageDialog m = new MessageDialog(this);
		String title = "File does not exist";
		String msg = "Could not find foci list: "+f.getName();
		m.setIconError();
		m.setOneButton(title, msg, "Okay", true);
		return;
	}
	imageName.setText(f.getPath());
	scanImage();
}

public void scanFoci() {
	// Reads whatever path is typed, resolved against the working directory.
	File f = new File(fociName.getText());
	if (!f.exists()) {
		MessageDialog m = new MessageDialog(this);
		String title = "File does not exist";
		String msg = "Could not find foci file: "+f.getName();
		m.setIconError();
		m.setOneButton(title, msg, "Okay", true);
		return;
	}
	foci = new FociList();
	foci.read(f);
	nFoci = foci.size();
	nExp = foci.getCount();
	numFoci.setText(""+nFoci);
	numExp.setText(""+nExp);
	// Each scan enables Compute only if the other input is already loaded.
	if (nii != null)
		computeExpTable.setEnabled(true);
}

public void scanImage() {
	String path = imageName.getText();
	// Drops the last four characters, so "a/b.nii" becomes "a/b" for the error message. A name
	// shorter than four characters makes substring throw.
	path = path.substring(0, path.length()-4);
	nii = NiftiImage.readNiftiImage(imageName.getText());
	if (nii == null) {
		MessageDialog m = new MessageDialog(this);
		String title = "Unable to read image";
		String msg = "Could not read image file: "+path+".nii";
		m.setIconError();
		m.setOneButton(title, msg, "Okay", true);
		nii = null;
		return;
	}
	// A maximum of 12.0 gives 12 clusters; any fraction is dropped.
	nClusters = (int)nii.getMax();
	numClusters.setText(""+nClusters);
	if (foci != null)
		computeExpTable.setEnabled(true);
}

public void startExpTable() {
	// Compute can stay enabled after the foci field is edited, so both inputs are checked again
	// here.
	if (nii == null || foci == null)
		return;
	// A zero count in any input means there is nothing to tabulate.
	if (nFoci == 0 || nExp == 0 || nClusters == 0) {
		return;
	}

	// The view is set before start so that the worker's first progress message reaches this
	// dialog.
	gExp = new getExperimentTable();
	gExp.init(nii, foci);
	gExp.setView(this);
	gExp.start();
}
public void finishExpTable() {
	expTable = gExp.getTable();
	progressExpTable.setValue(maxExp);
	progressExpTable.setString(done);
	saveExperimentTable();
}

public void saveExperimentTable() {
	// If the save is cancelled, the dialog stays open and the table is kept in expTable.
	File f = frame.chooseFileOnly("Save Text", "./experimentTable.txt", ".txt", "Save");
	if (f == null) {return;}
	String path = f.getAbsolutePath();

	try {
		FileOutputStream file_out = new FileOutputStream(path) ;
		PrintWriter out = new PrintWriter(file_out);
		// Each string from MatrixTools is written as one line.
		String[] text = MatrixTools.toString(expTable);
		for (int i = 0; i<text.length; i++) {
			out.println(text[i]);
		}
		out.flush();
		out.close();

	} catch (Exception e) {
		// On a write error the message is shown and the dialog stays open.
		MessageDialog msg = new MessageDialog(this);
		msg.setIconError();
		String title = "Error Occured";
		String message = e.toString();
		msg.setOneButton(title, message, "Okay", false);	
		return;
	}
	// The dialog closes only after a successful write.
	dispose();
}

}
