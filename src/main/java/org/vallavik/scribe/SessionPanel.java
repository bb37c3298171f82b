/*
 * Lets the user choose between a single session and several, and manage the list of sessions in
 * the latter case. Sessions live in session_storage and list_session shows their names in the same
 * order, so a list index is also a storage index; add, edit and remove keep the two in step. The
 * two checkboxes act as a pair, and their events call enable_sessions or disable_sessions, which
 * set multisession and the buttons. Add and edit open a modal SessionDialog; remove also strips
 * the session name from the paper's experiments. setSessions loads a paper's sessions and
 * getSessions returns them.
 */
package org.vallavik.scribe;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.vallavik.gui.HtmlLabel;
import org.vallavik.gui.MsgBox;
import org.vallavik.gui.ScrollList;
import org.vallavik.paper2.Paper;
import org.vallavik.paper2.Sessions;

/**
 * Session Panel
 */

public class SessionPanel extends JPanel implements ActionListener, ItemListener{

	/**
	 * Parallel to list_session: element i is the session whose Name is shown at list row i.
	 */
	private Vector<Sessions> session_storage;
	/**
	 * True while multiple-session mode is on; set by enable_sessions, disable_sessions and
	 * setSessions, and read by getSessions to decide whether to return anything.
	 */
	boolean multisession;
	/**
	 * When true, switching to multiple sessions pops up a reminder; setSessions clears it so
	 * loading a paper shows no message.
	 */
	boolean showMessage;
	private ScribeFrame frame;

	private ScrollList list_session;
	private HtmlLabel lab_session;
	private JButton but_new_session;
	private JButton but_edit_session;
	private JButton but_delet_session;
	private JCheckBox chbox_single;
	private JCheckBox chbox_multi;
	private Font currentFont;  // Keep a copy so that we can pass to pop-ups

	public SessionPanel(ScribeFrame frame) {
		this.frame=frame;
		init();
		initLayout();
	}

	void init() {
		session_storage = new Vector<Sessions>();
		list_session = new ScrollList();
		list_session.setSize( new Dimension( 607, 390 ) );
		list_session.setLocation( new Point( 15, 70 ) );
		
		 // A double-click on a row opens the same editor as the Edit button.
		 MouseListener mouseListenerList_session = new MouseAdapter() {
			 @Override
			 public void mouseClicked(MouseEvent e) {
				 if (e.getClickCount()== 2 ) {
					edit_session();
				 }
			 }
		  };
		  list_session.addMouseListener(mouseListenerList_session);

		String s = "Session refers to the period of time between the scanning/recording set-up and the release of the subject.";
		lab_session = new HtmlLabel();
	    lab_session.setHtmlColor("Black");
	    lab_session.buildHtmlLabel( s );
		lab_session.setSize( new Dimension( 900 , 23 ) );
		lab_session.setLocation( new Point( 15, 8 ) );

		but_new_session = new JButton( "Add Session");
		but_new_session.setSize( new Dimension( 155 , 20 ) );
		but_new_session.setLocation( new Point( 712, 94 ) );
		but_new_session.addActionListener(this);

		but_edit_session = new JButton( "Edit Session");
		but_edit_session.setSize( new Dimension( 156 , 20 ) );
		but_edit_session.setLocation( new Point( 712, 130 ) );
		but_edit_session.addActionListener(this);


		but_delet_session = new JButton( "Remove Session");
		but_delet_session.setSize( new Dimension( 154 , 20 ) );
		but_delet_session.setLocation( new Point( 714, 174 ) );
		but_delet_session.addActionListener(this);

		chbox_single = new JCheckBox();
		chbox_single.setText( "Single Session");
		chbox_single.setSize( new Dimension( 185 , 20 ) );
		chbox_single.setLocation( new Point( 15, 35 ) );
		// Selected before the item listener is attached, so no event fires; initLayout therefore
		// calls disable_sessions itself to match this state.
		chbox_single.setSelected(true);
		chbox_single.addItemListener(this);

		chbox_multi = new JCheckBox();
		chbox_multi.setText( "Multiple Sessions");
		chbox_multi.setSize( new Dimension( 186 , 20 ) );
		chbox_multi.setLocation( new Point( 230, 35 ) );
		chbox_multi.addItemListener(this);
		
		but_new_session.setToolTipText("Click to create a Session.");
		but_edit_session.setToolTipText("Click to edit a Session.");
		but_delet_session.setToolTipText("Click to delete a Session.");
		chbox_single.setToolTipText("Click if there is only one session (most common).");
		chbox_multi.setToolTipText("Click if there are multiple sessions.");
	}

	void initLayout() {
		setLayout( new GridBagLayout() );
		GridBagConstraints grid = new GridBagConstraints();

		grid.insets = new Insets( 5, 5, 5, 5 );
		grid.fill = GridBagConstraints.HORIZONTAL;
		grid.anchor = GridBagConstraints.NORTHWEST;
		grid.gridheight = 1;
		grid.gridwidth = 2;
		grid.gridx = 0;
		grid.gridy = 0;

		add( lab_session, grid );
		grid.gridwidth = 1;
		grid.gridy = 1;
		add( chbox_single, grid );
		grid.gridx = 1;
		add( chbox_multi, grid );
		grid.gridx = 0;
		grid.weightx = 1.0;
		grid.weighty = 1.0;
		grid.gridy = 2;
		grid.gridwidth = 2;
		grid.gridheight = 5;
		grid.fill = GridBagConstraints.BOTH;

		add( list_session, grid );

		grid.gridwidth = 1;
		grid.gridheight = 1;
		grid.weightx = 0.0;
		grid.weighty = 0.0;
		grid.gridx = 2;
		grid.gridy = 2;
		add( but_new_session, grid );
		grid.weightx = 1.0;
		grid.gridy = 3;
		add( but_edit_session, grid );
		grid.gridy = 4;
		add( but_delet_session, grid );
		grid.gridy =5;
		add( new JLabel( "" ), grid );

		disable_sessions();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object src= e.getSource();
		if (but_new_session.equals(src)) {
			add_session();
		} else if (but_edit_session.equals(src)) {
			edit_session();
		} else if (but_delet_session.equals(src)) {
			rem_session();
		}
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		// The checkboxes are kept exclusive with one always checked. Unchecking single, for
		// example, checks multi; that fires a SELECTED event for multi, which finds single already
		// clear and calls enable_sessions. Unchecking multi checks single, whose event calls
		// disable_sessions.
		Object src=e.getSource();
		if (chbox_multi.equals(src)) {
			if (e.getStateChange() == ItemEvent.SELECTED ) {
				if (chbox_single.isSelected()) chbox_single.setSelected(false);
				enable_sessions();
			} else if (e.getStateChange() == ItemEvent.DESELECTED ) {
				if (!chbox_single.isSelected()) {
          chbox_single.setSelected(true);
        }
			}
		} else if (chbox_single.equals(src)) {
			if (e.getStateChange() == ItemEvent.SELECTED ) {
				if (chbox_multi.isSelected()) {
          chbox_multi.setSelected(false);
        }
				disable_sessions();
			} else if (e.getStateChange() == ItemEvent.DESELECTED ) {
				if (!chbox_multi.isSelected()) {
          chbox_multi.setSelected(true);
        }
			}
		}

	}

	void enable_sessions() {
		lab_session.setEnabled(true);
		but_delet_session.setEnabled(true);
		but_new_session.setEnabled(true);
		but_edit_session.setEnabled(true);
		if (this.showMessage) {
			String error =
					"You must have at least two sessions defined before entering an experiment.";
            MsgBox box = new MsgBox(frame);
			box.showOkayBox(error);
		}
		multisession=true;
	}

	void disable_sessions() {
		but_delet_session.setEnabled(false);
		but_new_session.setEnabled(false);
		but_edit_session.setEnabled(false);
		multisession=false;
	}

	/**
	 * Add a second session for multi-session papers
	 */
	void add_session() {
	  // At beginner coding levels the frame's help is hidden while the dialog, which builds its
	  // own help, is open, and shown again afterwards.
	  if (frame.getCodingLevel()<=1)
		  frame.help.setVisible(false);
	  SessionDialog dialog=new SessionDialog(frame, null);
	  dialog.setModal(true);
	  dialog.setTitle("Enter New Session");
	  dialog.setFonts(currentFont);
	  // The dialog is modal, so this call blocks until it is disposed; curr_session is then the
	  // new session, or null if cancelled.
	  dialog.setVisible(true);
	  Sessions tmp=dialog.curr_session;

	  if (tmp!=null) {
		session_storage.addElement(tmp);
		int size=session_storage.size();
		list_session.addItem(tmp.Name);
		// The new session is the last row, so it becomes the selection.
		list_session.setSelectedIndex(size-1);
      }
	 if (frame.getCodingLevel()<=1)
		 frame.help.setVisible(true);
	}

	/**
	 * Edit one of the sessions
	 */
	void edit_session() {
	  int index = list_session.getSelectedIndex();
	  // Does nothing when no row is selected.
	  if (this.list_session.getSelectedValue() == null || index <= -1)
	    return;

	  Sessions tmp;
	  tmp = this.session_storage.elementAt(index);
	  SessionDialog dialog=new SessionDialog(frame, tmp );
	  dialog.setModal(true);
	  dialog.setTitle("Edit Session "+list_session.getSelectedValue() );
	  dialog.setFonts(currentFont);
	  dialog.setVisible(true);
	  tmp = dialog.curr_session;
	  if (tmp != null) {
	    // Puts the dialog's new object at the same index, then rebuilds the whole list so a
	    // changed name is shown.
	    session_storage.removeElementAt(index);
	    session_storage.insertElementAt(tmp, index);
	    int size = session_storage.size();
	    list_session.clear();
	    for (int i = 0; i < size; i++) {
	      tmp = session_storage.elementAt(i);
	      list_session.addItem(tmp.Name);
	    }
	  }
	  // The same row is selected again whether the edit was confirmed or cancelled.
	  list_session.setSelectedIndex(index);
	}

	/**
	 * Remove a session.
	 */
	void rem_session() {
	  boolean debug=frame.debug;
	  if (debug) System.err.println("SessionPanel: rem_session()");
	  int index = list_session.getSelectedIndex();
	  // The name is read before removal; it is what the loop below looks for in the experiments.
	  String selectedSession = list_session.getItemAt(index);
	  if (index != -1) {
	    session_storage.removeElementAt(index);
	    int size = session_storage.size();
	    list_session.clear();

	    for (int i = 0; i < size; i++) {
	      Sessions tmp = session_storage.elementAt(i);
	      list_session.addItem(tmp.Name);
	    }
	    size = list_session.getItemCount();

	    if (size == 0) {
	    } else {
	      // only select something if there is something to select
	      if (index == size) {
	        index--;
	      }
	      list_session.setSelectedIndex(index);
	    }
	    // Structural and resting papers keep their experiments in vbmExperiment.
	    ExperimentPanel experiments = (frame.getLocalPaperType() == Paper.PAPER_TYPE_ANAT || frame.getLocalPaperType() == Paper.PAPER_TYPE_REST) ? frame.vbmExperiment : frame.pan_experiment;
	    // Need to remove it from Experiment list
	    if (frame.local_paper.experiments==null ||
	        frame.local_paper.experiments.length<=0) {
	      // nothing to do
	    } else {
	      // Runs only when the panel holds experiments. Each experiment's Sessions array is
	      // rebuilt without the removed name, keeping the other names in order, and the panel is
	      // then refreshed with the paper's type.
	      if (experiments.experiment_storage.size() > 0) {
	        for (int i = 0; i < frame.local_paper.experiments.length; i++) {
	          if (frame.local_paper.experiments[i].Sessions != null) {
	            Vector<String> tmp = new Vector<String> ();
	            if (debug) {
	              System.err.println(
	                  "SessionPanel: remove() - experiment[" + i + "]");
	            }
	            for (int j = 0;
	                 j < frame.local_paper.experiments[i].Sessions.length; j++) {
	              if (debug) {
	                System.err.println("SessionPanel: remove() - Sessions[" + j +
	                                   "] = " +
	                                   frame.local_paper.experiments[i].Sessions[j]);
	              }

	              if (!frame.local_paper.experiments[i].Sessions[j].equals(
	                  selectedSession)) {
	                tmp.add(frame.local_paper.experiments[i].Sessions[j]);
	              }
	            }
	            if (debug) {
	              System.err.println("Vector Dump...");
	              for (int k = 0; tmp != null && k < tmp.size(); k++) {
	                System.err.println( tmp.get(k));
	              }
	            }
	            // An experiment that listed only this session ends with an empty array rather than
	            // null.
	            frame.local_paper.experiments[i].Sessions = (String[]) tmp.
	                toArray(new String[tmp.size()]);
	          }
	        }
	        // Reset the experiments with the new sessions.
	        experiments.setExperiments(
	            frame.local_paper.experiments, frame.local_paper.paperType);
	      }
	    }

	  }
	}

	/**
	 * Set Sessions
	 * @param s - array of sessions
	 * @param multisession - must be set to false if there are no sessions defined
	 */
	public void setSessions(Sessions[] s, boolean multisession) {


		this.showMessage=false;

		this.list_session.clear();
		session_storage.removeAllElements();

        // Set directly, then again by the checkbox events below: selecting multi leads to
        // enable_sessions, and clearing a selected multi checks single, which leads to
        // disable_sessions.
        this.multisession = multisession;

		if (multisession) {
			// A null array in multiple mode leaves the list empty and returns before the
			// checkboxes are touched.
			if (s==null) return;
			for (int i=0;i<s.length;i++) {
				Sessions tmp= s[i];
			    session_storage.addElement(tmp);
			    this.list_session.addItem(tmp.Name);
			}
			this.chbox_multi.setSelected(true);
		} else {
            this.chbox_multi.setSelected(false);
		}
	}

	/**
	 * Get the Sessions as an array
	 * @return - array of sessions
	 */
	public Sessions[] getSessions(boolean error_report) {
		// Returns null in single-session mode. In multiple mode an empty list gives a message and
		// null when error_report is true, or a zero-length array when it is false; otherwise a new
		// array holding the stored sessions in list order.
		Sessions[] sessions = null;
		if(multisession) {
		    if (this.session_storage.size()==0 && error_report) {
                MsgBox box = new MsgBox(frame);
                box.showOkayBox("Please provide at least two sessions for a multisession paper");
		    	return null;
		    }
		    sessions=new Sessions[this.session_storage.size()];
		    for (int i=0;i<this.session_storage.size();i++) {
		        sessions[i] = this.session_storage.elementAt(i);

		    }
		}
		return sessions;
	}

    /**
     * Return if session panel is set to multisession is enabled
     */
    public boolean isMultiSession() {
        return multisession;
    }

	/**
	 * How many sessions are we managing?
	 * @return int
	 */
	public int getSessionCount() {
	    return this.session_storage.size();
	  }

	/**
	 * Get one by index
	 * @param i index
	 * @return sessions with that index
	 */
	public Sessions getSession(int i) {
	    // Vector.elementAt throws ArrayIndexOutOfBoundsException for an index outside 0 to
	    // getSessionCount()-1.
	    return this.session_storage.elementAt(i);
	  }
	  
	  public void setFonts(Font f) {
			setFont(f);
		  list_session.setFont(f);
		  lab_session.setHtmlFont(f);
		  but_new_session.setFont(f);
		  but_edit_session.setFont(f);
		  but_delet_session.setFont(f);
			chbox_single.setFont(f);
		  chbox_multi.setFont(f);
		  
		  // Kept for add_session and edit_session, which pass it to each dialog they open.
		  currentFont = f;
		}
}
