/*
 * Presents a dialog for entering a session's name and description, blank for a new session or
 * filled from a given one. The constructor creates the widgets, then lays them out, copies the
 * session in and centers the window; this order matters because the layout adds widgets that init
 * creates. OK runs verify, which builds a fresh Sessions object from the fields, supplies a
 * default name, and refuses a name already used by the owner frame's sessions. It then renames
 * matching references in the owner's experiments and closes. Afterwards curr_session holds the new
 * object after OK or null after Cancel; the passed-in session itself is never modified.
 */
package org.vallavik.vbmscribe;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.vallavik.gui.HtmlLabel;
import org.vallavik.gui.JLimitedTextField;
import org.vallavik.gui.MsgBox;
import org.vallavik.gui.ScrollText;
import org.vallavik.paper2.Sessions;
import org.vallavik.scribe.ScribeFrame;

/**
 * Dialog for adding or editing a session
 * 
 */
public class SessionDialog extends JDialog implements ActionListener {
	protected JPanel panel1;
	// List Panel components
	protected JLimitedTextField tf_name;
	private ScrollText notes;
	protected HtmlLabel label1;
	protected HtmlLabel label3;
	protected JButton but_ok, but_cancel;
	
	/**
	 * Session being edited, or null when adding; verify replaces it with a new object on success.
	 */
	Sessions curr_session;
	/**
	 * Owner frame that supplies the debug flag, the existing sessions for the uniqueness check,
	 * and the experiments renamed in verify.
	 */
	ScribeFrame father;
	
	/**
	 * can pass a null session to add session
	 * @param parent
	 * @param sess
	 */
	public SessionDialog(ScribeFrame parent, Sessions sess) {
		super(parent);
		father = parent;
		curr_session = sess;

		// systematically add the components.
		init();
		initLayout();
	}

	void init() {
		setTitle("Session");
		setSize(new Dimension(600, 400));
		// This position is overridden by centerScreen at the end of initLayout.
		setLocation(new Point(200, 200));
		
		tf_name = new JLimitedTextField(50);
		
		but_ok = new JButton();
		but_ok.setText("OK");
		but_ok.addActionListener(this);
		
		but_cancel = new JButton();
		but_cancel.setText("Cancel");
		but_cancel.addActionListener(this);

		notes = new ScrollText(500);
		notes.setEditable(true);
		notes.setRows(15);

		label1 = new HtmlLabel();
		label1.setHtmlColor("Black");
		label1.buildHtmlLabel("Session Name");

		label3 = new HtmlLabel();
		label3.setHtmlColor("Black");
		label3.buildHtmlLabel("Description");

		panel1 = new JPanel();
		panel1.setLayout(new GridBagLayout());
	}


	
	void initLayout() {
		GridBagConstraints grid = new GridBagConstraints();
		
		grid.insets = new Insets(5, 5, 5, 5);
		grid.fill = GridBagConstraints.HORIZONTAL;
		grid.anchor = GridBagConstraints.NORTHWEST;
		grid.gridheight = 1;
		grid.gridwidth = 1;
		grid.weightx = 1;
		grid.weighty = 0;
		
		grid.gridx = 0;
		grid.gridy = 0;
		panel1.add(label1, grid);
		grid.gridx = 1;
		// The name field spans columns 1 to 4 and gets more horizontal weight than its label.
		grid.weightx = 2;
		grid.gridwidth = 4;
		panel1.add(tf_name, grid);

		grid.weightx = 1;
		grid.gridy = 1;
		grid.gridx = 0;
		grid.gridwidth = 1;
		panel1.add(label3, grid);
		grid.gridwidth = 3;
		grid.fill = GridBagConstraints.BOTH;		
		grid.gridx = 1;
		grid.weightx = 4;
		// The notes area is the only cell with vertical weight, so it absorbs any extra dialog
		// height.
		grid.weighty = 4;
		panel1.add(notes, grid);


		grid.gridy = 2;
		grid.fill = GridBagConstraints.HORIZONTAL;
		grid.gridwidth = 1;
		grid.gridx = 0;
		grid.weightx = 1;
		grid.weighty = 0;
		
		panel1.add(new JLabel(""), grid); // filler
		grid.weightx = 0;
		grid.gridx = 1;
		panel1.add(but_cancel, grid);

		grid.gridx = 2;
		panel1.add(but_ok, grid);

		grid.gridx = 3;
		panel1.add(new JLabel(""), grid); // filler


		getContentPane().add(panel1);
		// Fill the components from the given session.
		if (curr_session != null) build_session();
		centerScreen();
	}
	
	
	public void actionPerformed(ActionEvent e) {

		Object src = e.getSource();

		// scan buttons
		if (but_ok.equals(src)) verify();

		if (but_cancel.equals(src)) cancel();

	}

	void cancel() {
		// Clearing the session marks that nothing was entered; the original object stays
		// unchanged.
		curr_session = null;
		dispose();
	}
	
	void verify() {
		boolean debug = father.debug;
		String Old_name = null;

		if (curr_session != null) {
			Old_name = curr_session.Name;
		}

		Sessions old_sess = curr_session;
		// A new object is built rather than editing the original, so only Name and Note are set on
		// it; on a duplicate name the old reference is restored.
		curr_session = new Sessions();
		
		String tmp = tf_name.getText();
		// if name is empty, make up a name
		if (tmp.equals("")) {
			int nSess = father.getSessionCount();
			// Example: with three sessions, an empty name becomes "Session 4", which still goes
			// through the uniqueness check below.
			tmp = "Session " + (nSess + 1);
		}
		curr_session.Name = tmp;

		// is name unique (unless unchanged)?
		if (Old_name == null || !curr_session.Name.equals(Old_name)) {
			for (int i = 0; i < father.getSessionCount(); i++) {
				Sessions tmp1 = father.getSession(i);
				if (curr_session.Name.equals(tmp1.Name)) {
					MsgBox box;
					// The message box is owned by the frame when os.name is exactly "Mac OS", and
					// by this dialog otherwise.
					if (System.getProperty("os.name").equals("Mac OS")) {
						box = new MsgBox(father);
					} else {
						box = new MsgBox(this);
					}
					box.showOkayBox("The name has to be unique to this Session");
					curr_session = old_sess;
					return;
				}

			}
		}

		// see if any experiments reference Old_name and change to new name:
		if (father.local_paper.experiments != null
				&& father.local_paper.experiments.length > 0
				&& father.vbmExperiment.experiment_storage.size() > 0) {
			// Rewrites each experiment's session list in place, then passes the whole array back
			// through setExperiments.
			for (int i = 0; i < father.local_paper.experiments.length; i++) {
				if (father.local_paper.experiments[i].Sessions != null) {
					// change the name in the experiments, if needed
					if (debug)
						System.err.println("SessionPanel: change "
								+ Old_name + " to " + curr_session.Name);
					for (int j = 0; j < father.local_paper.experiments[i].Sessions.length; j++) {
						// When adding, Old_name is null, so no entry matches and nothing is
						// renamed.
						if (father.local_paper.experiments[i].Sessions[j]
								.equals(Old_name)) {
							father.local_paper.experiments[i].Sessions[j] = curr_session.Name;
						}
					}
				}
			}
			// reset it.
			father.vbmExperiment.setExperiments(father.local_paper.experiments,
					father.local_paper.paperType);
		}

		tmp = notes.getText();
		curr_session.Note = tmp;
		
		// The dialog closes only on success; a duplicate name returns earlier and leaves it open
		// for correction.
		dispose();
	}


	void build_session() {
		tf_name.setText(curr_session.Name);
		notes.setText(curr_session.Note);
	}
	
	/**
	 * centerScreen simply centers your screen on the current display
	 */
	public void centerScreen() {
		Dimension dim = getToolkit().getScreenSize();
		Rectangle abounds = getBounds();
		// Example: a 600 by 400 dialog on a 1920 by 1080 screen is placed at (660, 340).
		setLocation((dim.width - abounds.width) / 2,
				(dim.height - abounds.height) / 2);
	}
	
	public void setFonts(Font f) {
		
		tf_name.setFont(f);
		notes.setFont(f);

		// labels
		label1.setHtmlFont(f);
		label3.setHtmlFont(f);
		// Buttons
		but_ok.setFont(f);
		but_cancel.setFont(f);

	}
}
