/*
 * Edits one session's name and description and hands the result back through curr_session. The
 * constructor stores the frame and the session to edit (null for a new one), then init builds the
 * widgets and initLayout places them, fills them from the session when editing and centers the
 * dialog. OK runs verify, which builds a fresh Sessions object, gives it a default name when
 * blank, refuses a name held by another session, renames the session inside the experiments, then
 * disposes. Cancel sets curr_session to null and disposes, so a caller reading curr_session after
 * the dialog closes can tell the outcomes apart.
 */
package org.vallavik.scribe;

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
import org.vallavik.paper2.Paper;
import org.vallavik.paper2.Sessions;

/**
 * A dialog box for editing Sessions
 *
 */
public class SessionDialog extends JDialog implements ActionListener {

  protected JPanel panel1;
  protected JLimitedTextField tf_name;
  private ScrollText notes;
  protected HtmlLabel label1;
  protected HtmlLabel label3;
  protected JButton but_ok;
  protected JButton but_cancel;

  /**
   * Session passed in for editing, or null when adding; after OK it holds the new object built by
   * verify, after Cancel it is null.
   */
  Sessions curr_session;
  ScribeFrame father;
  ScribeHelp help;
  /**
   * Name of the edited session when the dialog opened; stays empty for a new session, which verify
   * treats as having no old name.
   */
  String sessionNameAtOpen="";

  /**
   * Constructor
   * @param sf
   */
  public SessionDialog(ScribeFrame sf, Sessions curSession) {
	  super(sf);
	  father=sf;
	  curr_session=curSession;  // used in edit
	  help=new ScribeHelp(this, father.getCodingLevel(), father.helpLang);

    init();
    initLayout();
  }

  /**
   * Build it
   */

  void init() {

    setTitle( "Session" );
    setSize( new Dimension( 600 , 400 ) );
    // This location is replaced by centerScreen at the end of initLayout.
    setLocation( new Point( 200, 200 ) );

    tf_name = new JLimitedTextField( 50 );
    but_ok = new JButton();
    but_ok.setText( "OK" );
    but_ok.addActionListener( this );

    but_cancel = new JButton();
    but_cancel.setText( "Cancel" );
    but_cancel.addActionListener( this );

    notes = new ScrollText( 500);
    notes.setEditable(true);
    notes.setRows(15);

    label1 = new HtmlLabel();
    label1.setHtmlColor( "Black" );
    label1.buildHtmlLabel( "Session Name" );

    label3 = new HtmlLabel();
    label3.setHtmlColor( "Black" );
    label3.buildHtmlLabel( "Description" );

    panel1 = new JPanel();
    panel1.setLayout( new GridBagLayout() );

    tf_name.setToolTipText("Please name your session.");
    notes.setToolTip("Please describe your session.");
  }

  /**
   * Layout it
   */
  void initLayout() {

    GridBagConstraints grid = new GridBagConstraints();
    grid.insets = new Insets( 5, 5, 5, 5 );
    grid.fill = GridBagConstraints.HORIZONTAL;
    grid.anchor = GridBagConstraints.NORTHWEST;
    grid.gridheight = 1;
    grid.gridwidth = 1;

    grid.weightx = 1.0;
    grid.weighty = 0.0;

    // Row 0 holds the name label and a name field spanning four columns; row 1 holds the
    // description label and the notes area, which fills both ways and takes the extra height
    // through weighty 4.
    grid.gridx = 0;
    grid.gridy = 0;
    panel1.add( label1, grid );
    grid.gridx = 1;
    grid.weightx = 2.0;
    grid.gridwidth = 4;
    panel1.add( tf_name, grid );

    grid.weightx = 1.0;
    grid.gridy = 1;
    grid.gridx = 0;
    grid.gridwidth = 1;
    panel1.add( label3, grid );

    grid.gridwidth = 3;
    grid.fill = GridBagConstraints.BOTH;
    grid.gridx = 1;
    grid.weightx = 4.0;
    grid.weighty = 4.0;
    panel1.add( notes, grid );

    // Row 2 places Cancel and OK between two empty labels that pad the row.
    grid.gridy = 2;
    grid.fill = GridBagConstraints.HORIZONTAL;
    grid.gridwidth = 1;
    grid.gridx = 0;
    grid.weightx = 1.0;
    grid.weighty = 0.0;
    panel1.add( new JLabel( "" ) , grid );
    grid.weightx = 0.0;
    grid.gridx = 1;
    panel1.add( but_cancel, grid );
    grid.gridx = 2;
    panel1.add( but_ok, grid );
    grid.gridx = 3;
    panel1.add( new JLabel( "" ), grid );


	getContentPane().add( panel1 );

	// Only in edit mode: remember the starting name and copy the session into the fields.
	if (curr_session!=null) {
      sessionNameAtOpen=curr_session.Name;  // for updating experiment session names
      build_session();  // edit
    }

    centerScreen();
    // help for beginners
    if (father.getCodingLevel()<=1)
    	help.initSessionDialog(this);
  }

  /**
   * Button Listener
   * @param e
   */
  @Override
  public void actionPerformed( ActionEvent e ) {

    Object src = e.getSource();
    if ( but_ok.equals( src ) ) {
      verify();
    }
    if ( but_cancel.equals( src ) ) {
      cancel();
    }
  }

  /**
   * Cancel means there's not gonna be a useable session.
   */
  void cancel() {
    curr_session = null;
    dispose();
  }

  /**
   * We don't allow two sessions with the same name
   */
  void verify() {
	  boolean debug=father.debug;
      String Old_name=null;
      // An empty or null opening name means a new session, so Old_name stays null.
      if (sessionNameAtOpen != null && sessionNameAtOpen.length() > 0) Old_name=sessionNameAtOpen;
      // A new object is built on each OK, so the session passed in is not modified; its Name is
      // set here and its Note at the end.
      curr_session = new Sessions();
      String tmp = tf_name.getText();
      // If no session name, make one.
      if (tmp.equals("")) {
    	  int nSess=father.getSessionCount();
    	  // The default name counts existing sessions: with two already in the frame, a blank name
    	  // becomes "Session 3".
    	  tmp="Session "+(nSess+1);
      }
      curr_session.Name=tmp;

      if (Old_name==null || !(curr_session.Name.equals(Old_name))) {
    	// The name must not already belong to another session; an unchanged
    	// name is excluded from this check.

    	for(int i=0;i<father.getSessionCount();i++) {
    		Sessions tmp1 = father.getSession(i);
    		if (tmp1 != null) {    			
    			if (curr_session.Name.equals(tmp1.Name)) {
    				MsgBox box = null;
    				
    				// When os.name is exactly "Mac OS" the message box is parented to the frame,
    				// otherwise to this dialog.
    				if (System.getProperty("os.name").equals("Mac OS")){
    					box=new MsgBox(father);
    				} else {
    					box=new MsgBox(this);
    				}

    				box.showOkayBox("The name has to be unique to this Session");
    				// Returning without dispose keeps the dialog open so another name can be
    				// entered.
    				return;
    			}
    		}
    	}
      }

      // Update other places sessions are used.
      if (curr_session.Name!=null && Old_name!=null && !curr_session.Name.equals(sessionNameAtOpen))
    	  father.updateExpSessionName(sessionNameAtOpen, curr_session.Name);

      // When the paper has experiments, each entry equal to the old name in their Sessions arrays
      // is replaced by the new name and the experiment panel is refreshed; for a new session
      // Old_name is null, so no entry matches.
      if (father.local_paper.experiments==null ||
          father.local_paper.experiments.length<=0) {
    	  // nothing to do
      } else {
        int experimentSize;
        // Anatomical and resting papers keep experiments in vbmExperiment, others in
        // pan_experiment; the replacement runs only when that panel holds at least one experiment.
        if ( (father.getLocalPaperType() == Paper.PAPER_TYPE_ANAT) ||
   	          (father.getLocalPaperType() == Paper.PAPER_TYPE_REST)) {
          experimentSize = father.vbmExperiment.experiment_storage.size();
        } else {
          experimentSize = father.pan_experiment.experiment_storage.size();
        }
        if (experimentSize>0) {
          for(int i=0;i<father.local_paper.experiments.length;i++) {
            if (father.local_paper.experiments[i].Sessions!=null) {
              if(debug) {
                System.err.println(
                    "SessionPanel: change " + Old_name + " to " + curr_session.Name);
              }
              for(int j=0;j<father.local_paper.experiments[i].Sessions.length;j++) {
                if (father.local_paper.experiments[i].Sessions[j].equals(Old_name)) {
                  father.local_paper.experiments[i].Sessions[j]=curr_session.Name;
                }
              }
            }
          }
          // Reset the experiments with the new sessions.
          int pt=father.getLocalPaperType();
          if ( (pt== Paper.PAPER_TYPE_ANAT) || (pt == Paper.PAPER_TYPE_REST)) {
            father.vbmExperiment.setExperiments(father.local_paper.experiments,
                                          pt);

          } else {
            father.pan_experiment.setExperiments(father.local_paper.experiments,
                                          pt);
          }

        }
      }

      // The description is read last, so it is stored only once the name has passed the check.
      tmp = notes.getText();
      curr_session.Note = tmp;
      dispose();
  }

  /**
   * Set the fields from current session
   */
  void build_session() {
    tf_name.setText( curr_session.Name);
    notes.setText(curr_session.Note);
  }

  /**
   * Center the screen.
   */
  public void centerScreen() {
    // Example: a 1920x1080 screen and the 600x400 dialog put the top-left corner at (660, 340).
    Dimension dim = getToolkit().getScreenSize();
    Rectangle abounds = getBounds();
    setLocation( ( dim.width - abounds.width ) / 2,
                 ( dim.height - abounds.height ) / 2);
  }

  public void setFonts(Font f) {
	  tf_name.setFont(f);
	  notes.setFont(f);
	  label1.setHtmlFont(f);
	  label3.setHtmlFont(f);
	  
	  but_ok.setFont(f);
	  but_cancel.setFont(f);
  }
}
