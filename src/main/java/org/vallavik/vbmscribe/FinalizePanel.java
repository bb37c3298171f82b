package org.vallavik.vbmscribe;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.vallavik.gui.HtmlLabel;
import org.vallavik.gui.JLimitedTextField;
import org.vallavik.gui.ScrollText;
import org.vallavik.scribe.ScribeFrame;
import org.vallavik.util.LimitedDocument;

/**
 * Closing step of a record: the not-fitting flag, free-text comments and a shared workspace URL.
 * Save and Verify clicks are handed to the owning frame.
 */
public class FinalizePanel extends JPanel 
    implements ActionListener
{
    private ScribeFrame frame;
    
    private HtmlLabel lab_subm;
    private HtmlLabel lab_comments;
    
    private JButton but_save;
    private JButton but_subm;

    private ScrollText comments;
    
	private JLabel            	urlLbl;
	private JLimitedTextField   sharedWorkspaceURL;
	private JPanel            	urlPanel;

    private JCheckBox isNotFitting;
    
    public FinalizePanel(ScribeFrame frame)
    {
        this.frame = frame;
        
        init();
        initLayout();
    }
    
    /**
     * Builds the components. Absolute sizes and locations set here have no effect once a component
     * sits in a GridBagLayout container.
     */
    void init()
    {
        isNotFitting = new JCheckBox();
        isNotFitting.setText("This paper did NOT fit the VallaVik coding scheme.  Please explain below.");
        
        comments = new ScrollText(4000);
        comments.setEditable(true);
        comments.setLocation(50, 70);
        comments.setSize(878, 250);

        
        lab_subm = new HtmlLabel();
        lab_subm.setHtmlColor ( "Black" );
        lab_subm.buildHtmlLabel ( "We suggest that you save your work to a local file before verifying for VallaVik submission." );
        lab_subm.setSize( new Dimension(639,23));
        lab_subm.setLocation( new Point (190,350));
        
		urlLbl = new JLabel("Shared Workspace(URL)");
		// The URL field's document is built with a bound of 500.
		sharedWorkspaceURL = new JLimitedTextField( new LimitedDocument(500));

 		urlPanel = new JPanel(new GridBagLayout());
		GridBagConstraints grid = new GridBagConstraints();
		grid.insets = new Insets (5,5,5,5);
		urlPanel.add(urlLbl,grid);
		grid.gridx = 1;
		grid.weightx=2.0;
		grid.fill=GridBagConstraints.HORIZONTAL;
		urlPanel.add(sharedWorkspaceURL,grid);    

        
        lab_comments = new HtmlLabel ();
        lab_comments.setHtmlColor ("Black");
        lab_comments.buildHtmlLabel ("Please provide your comments on any coding scheme problems or on the usability of this program in the space below.");
        lab_comments.setSize ( new Dimension(900,23));
        lab_comments.setLocation ( new Point(150,20));
        
        but_save = new JButton("Save Record");
        but_save.setSize ( new Dimension (172,33));
        but_save.setLocation ( new Point(178,308));
        but_save.addActionListener(this);
        
        but_subm = new JButton("Verify");
        but_subm.setSize ( new Dimension (250,33));
        but_subm.setLocation ( new Point (370,410));
        but_subm.addActionListener(this);
                
    }
    
    /**
     * Five stacked rows, each spanning two columns, then the Save and Verify buttons side by side.
     * Only the comments row gets vertical weight, so it takes all extra height while the other
     * rows keep their preferred height.
     */
    void initLayout()
    {
        setLayout(new GridBagLayout());
        
        GridBagConstraints grid = new GridBagConstraints();
        
		grid.insets = new Insets (5,5,5,5);
		grid.fill = GridBagConstraints.HORIZONTAL;
		grid.anchor=GridBagConstraints.NORTHWEST;
		grid.weightx=1.0;
		grid.weighty=0.0;
		grid.gridheight=1;
		grid.gridwidth=2;
		grid.gridx=0;
		grid.gridy=0;
		add(isNotFitting,grid);
		grid.gridy=1;
		add(lab_comments,grid);
		grid.gridy=2;
		grid.gridx=0;
	    // GridBagLayout copies the constraints when each component is added, so changing weighty
	    // and fill here affects only the comments row.
	    grid.weighty=1.0;
	    grid.fill = GridBagConstraints.BOTH;	    	
        add(comments, grid);
        grid.gridy=3;
        grid.weighty=0.0;
        grid.fill = GridBagConstraints.HORIZONTAL;
        add(urlPanel, grid);
        grid.gridy=4;
        add(lab_subm, grid);
        grid.gridy=5;
        grid.gridwidth=1;
        grid.fill = GridBagConstraints.NONE;
        add(but_save, grid);
        grid.gridx=1;
        add(but_subm, grid);
                
    }
    
    public void actionPerformed ( ActionEvent e )
    {
        Object src = e.getSource();
        
        // The two checks are independent. Each button registers this panel as its listener, so the
        // event source tells them apart.
        if(but_subm.equals(src))
        {
            frame.submit();
        }
        
        if(but_save.equals(src))
        {
            frame.save_as_file(false);
        }
    }
    
    /**
     * getSelectedObjects is null when unchecked and holds the label when checked.
     */
    public boolean getIsNotFitting()
    {
        if(isNotFitting.getSelectedObjects()!=null)
            return true;
        return false;
    }

    public void setIsNotFitting(boolean notFit)
    {
        isNotFitting.setSelected(notFit);
    }
 
    
    public void setComments(String comment)
    {
        comments.setText(comment);
    }
    
    public String getComments()
    {
        return comments.getText();
    }
    
	public void setWUrl(String s)
	{
		sharedWorkspaceURL.setText(s);
	}

	public String getWUrl()
	{
		return sharedWorkspaceURL.getText();
	}
    
    /**
     * HtmlLabel takes its font through setHtmlFont rather than setFont.
     */
    public void setFonts(Font f)
    {
        this.setFont(f);
        lab_subm.setHtmlFont(f);
        lab_comments.setHtmlFont(f);
        but_save.setFont(f);
        but_subm.setFont(f);
        urlLbl.setFont(f);
    }
    
}
