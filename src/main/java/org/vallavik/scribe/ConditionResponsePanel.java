/*
 * Builds the "Response" section of a task dialog, where the user assembles an ordered list of
 * Effect records. Each record holds a modality, a response type, an optional laterality and a
 * description. The constructor creates the widgets in init, places them with optionalLayout, then
 * enables or disables editing from the parent's sparse flag. Buttons and mouse events keep
 * Effect_storage and the visible list_effects in step by index. getResponse and setResponse move
 * the records in and out of the panel, and check_resp lets the user add new response types to the
 * owning frame's shared lists.
 */
package org.vallavik.scribe;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.vallavik.gui.HtmlLabel;
import org.vallavik.gui.JLimitedTextField;
import org.vallavik.gui.MsgBox;
import org.vallavik.gui.ScrollList;
import org.vallavik.gui.ScrollText;
import org.vallavik.paper2.Effect;
import org.vallavik.paper2.Paper;

@SuppressWarnings("serial")
public class ConditionResponsePanel extends JPanel implements ActionListener, MouseListener, ItemListener {
    protected JPanel responsePanel;
	/**
	 * Of these labels, only four are placed on screen by optionalLayout; lab_resp_rate is built in
	 * init but never added there.
	 */
	protected HtmlLabel lab_resp1, lab_eff_descr, lab_resp_rate, lab_ovr_resp_mod, responseLateralityLbl;
	protected JComboBox<String> responseLateralityJCB;
	protected JComboBox<String> ch_resp1, ch_overt_resp_mod;
	protected JButton but_add_eff, but_rem_eff, btnRespUp, btnRespDown;
	protected ScrollText tf_resp_descr;
	/**
	 * Created with a limit of 100, but not placed in the panel by optionalLayout.
	 */
	protected JLimitedTextField tf_resp_rate = new JLimitedTextField(100);
	private ScrollList list_effects;		
	/**
	 * Element i must always be the record shown at row i of list_effects, since every handler maps
	 * a list selection index straight into this vector.
	 */
	Vector<Effect> Effect_storage = new Vector<Effect>();	
	TaskDialog parent;
	/**
	 * When true, optionalLayout leaves out the laterality label and combo, and addToResponseList
	 * leaves laterality out of each row's text.
	 */
	boolean hideGui;
	
	public ConditionResponsePanel(TaskDialog parent, boolean hide) {
			super();
			this.parent = parent;
			hideGui = hide;
	    	init();
	    	// init must run first: optionalLayout adds the components it creates to responsePanel,
	    	// and setSparse then toggles them.
	    	optionalLayout();
	    	setSparse(parent.sparse);
	    	
	}
	
	/**
	 * In sparse mode the panel becomes read-only: editors, list and buttons are disabled and the
	 * description text cannot be edited.
	 */
	private void setSparse(boolean sparse) {
		if (sparse) {
			but_add_eff.setEnabled(false);
			but_rem_eff.setEnabled(false);
			ch_overt_resp_mod.setEnabled(false);
			ch_resp1.setEnabled(false);
			list_effects.setEnabled(false);
			tf_resp_descr.setEditable(false);
			btnRespDown.setEnabled(false);
			btnRespUp.setEnabled(false);
		} else {
			but_add_eff.setEnabled(true);
			but_rem_eff.setEnabled(true);
			ch_overt_resp_mod.setEnabled(true);
			ch_resp1.setEnabled(true);
			list_effects.setEnabled(true);
			tf_resp_descr.setEditable(true);
			// Only this branch calls setEnabled on the description; the sparse branch just makes
			// it non-editable.
			tf_resp_descr.setEnabled(true);
			btnRespDown.setEnabled(true);
			btnRespUp.setEnabled(true);
		}
	}
		
	/**
	 * Creates every widget and registers this panel as its listener. Items for the combos are not
	 * added here.
	 */
	void init() {
		responsePanel = new JPanel(new GridBagLayout());
		tf_resp_descr = new ScrollText(500);
		responseLateralityJCB = new JComboBox<String>();
	 	responseLateralityJCB.addItemListener(this);
		ch_resp1			= new JComboBox<String>();
	    // Fixed locations and sizes like this are overwritten once the GridBagLayout in
	    // optionalLayout lays out the panel.
	    ch_resp1.setLocation(270,279);
	    ch_resp1.setSize(190,21);
		ch_resp1.addItemListener(this);
		ch_overt_resp_mod = new JComboBox<String>();
		ch_overt_resp_mod.addItemListener(this);
		list_effects 		= new ScrollList();
	    list_effects.setSize(267,129);
    	list_effects.setLocation(480,264);
    	list_effects.setHorizontalScrollBarAsNeeded();
    	// Clicks on the list go to mouseClicked, where a double-click pulls an entry back into the
    	// editors.
    	list_effects.addMouseListener(this);
    	btnRespUp			= new JButton();
    	btnRespUp.setText("Up");
    	btnRespUp.addActionListener(this);
    	btnRespDown			= new JButton();
    	btnRespDown.setText("Down");
    	btnRespDown.addActionListener(this);
		but_add_eff 		= new JButton();
		but_add_eff.setText("Add Response");
    	but_add_eff.setSize(150,20);
		but_add_eff.setLocation(270,391);
	    but_add_eff.addActionListener(this);
	    but_rem_eff 		= new JButton();
	    but_rem_eff.setText("Remove Response");
	    but_rem_eff.setSize(170,20);
	    but_rem_eff.setLocation(580,403);
	    but_rem_eff.addActionListener(this);
	    
	    lab_resp1 			= new HtmlLabel();
		lab_resp1.setHtmlColor("Black");
		lab_resp1.buildHtmlLabel("Choose Response Modality");
		lab_resp1.setLocation(5, 281);
		lab_resp1.setSize(235, 20);
	    
		
		lab_eff_descr 		= new HtmlLabel();
		lab_eff_descr.setHtmlColor("Black");
		lab_eff_descr.buildHtmlLabel("Description");
		lab_eff_descr.setSize(235,30);
		lab_eff_descr.setLocation(5,359);
		
		responseLateralityLbl			= new HtmlLabel();
		responseLateralityLbl.setHtmlColor("Black");
		responseLateralityLbl.buildHtmlLabel("Choose Response Laterality");

		lab_resp_rate			= new HtmlLabel();
	    lab_resp_rate.setHtmlColor("Black");
		lab_resp_rate.buildHtmlLabel("Response Rate");
		lab_resp_rate.setSize(235,20);
		lab_resp_rate.setLocation(5,306);
		
		lab_ovr_resp_mod	= new HtmlLabel();
	    lab_ovr_resp_mod.setHtmlColor("Black");
		lab_ovr_resp_mod.buildHtmlLabel("Choose Response Type");
		lab_ovr_resp_mod.setSize(235,20);
		lab_ovr_resp_mod.setLocation(5,333);
		
		
		but_add_eff.setToolTipText("Click to add the Response.");
		but_rem_eff.setToolTipText("Click to remove the Response.");
		ch_overt_resp_mod.setToolTipText("Select your Response Type.");
		ch_resp1.setToolTipText("Select your Response Modality.");
		tf_resp_descr.setToolTipText("Describe your Response.");
		btnRespDown.setToolTipText("Click to move your Response down the list.");
		btnRespUp.setToolTipText("Click to move your Response up the list.");
		
		
	}
	
	void initLayout() {
        this.setLayout(new GridBagLayout());
        GridBagConstraints grid = new GridBagConstraints();
        
        grid.insets = new Insets(5, 5, 0, 5);
        grid.fill = GridBagConstraints.HORIZONTAL;
        grid.anchor = GridBagConstraints.NORTHWEST;
        grid.gridheight = 1;
        grid.weighty=1.0;
        grid.weightx=1.0;
        grid.gridx = 0;
        grid.gridy = 0;
        grid.gridwidth = 1;
        grid.fill = GridBagConstraints.HORIZONTAL;
	
        
        responsePanel.add(lab_resp1, grid);
        grid.gridy=1;
        responsePanel.add(lab_ovr_resp_mod, grid);	
        grid.gridy=2;
        responsePanel.add(responseLateralityLbl, grid);		
        grid.gridy=3;
        responsePanel.add(lab_eff_descr, grid);		
                        
        grid.gridx=1;
        grid.gridy=0;
        grid.gridwidth=1; 

        responsePanel.add(ch_resp1, grid);
        grid.gridy=1;
        
        responsePanel.add(ch_overt_resp_mod, grid);
        grid.gridy=2;
        
        responsePanel.add(responseLateralityJCB, grid);
        
        grid.gridy=3;
        grid.gridheight = 3;
        grid.fill=GridBagConstraints.BOTH;
        
        responsePanel.add(tf_resp_descr, grid);
                
        grid.gridheight=1;
        grid.fill=GridBagConstraints.HORIZONTAL;
        grid.gridy=6;
        responsePanel.add(but_add_eff, grid);
        grid.gridy=0;
        grid.gridx=2;
        grid.gridheight = 4;
        grid.fill=GridBagConstraints.BOTH;
        
        responsePanel.add(list_effects, grid);
        grid.gridy=6;
        grid.fill = GridBagConstraints.HORIZONTAL;
        grid.gridheight=1;
        responsePanel.add(but_rem_eff, grid);
        
        grid.gridy=1;
        grid.gridx=3;
        grid.gridheight=1;
        grid.weightx = 0.0;
        grid.fill = GridBagConstraints.NONE;
        responsePanel.add(this.btnRespUp, grid);
        
        grid.gridy=2;
        responsePanel.add(this.btnRespDown, grid);
      
     // Response panel 
        grid.weightx = 1;
        grid.gridy = 2;
        grid.gridx = 0;
        grid.fill = GridBagConstraints.BOTH;
        grid.gridwidth = 2;
        this.add(responsePanel, grid);

 	}
	
	/**
	 * Lays out a four-column grid. Labels sit in columns 0–1 and inputs in columns 2–3, and the
	 * description box spans rows 4–5 with triple weight so it grows most. The list, with the
	 * Up/Down buttons on its right, sits below in a separate panel.
	 */
	public void optionalLayout() {
		this.setLayout(new GridBagLayout());
		this.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.gray),"Response"));
		GridBagConstraints grid = new GridBagConstraints();
		grid.insets = new Insets(5, 5, 0, 5);	
		 grid.fill = GridBagConstraints.HORIZONTAL;
	        grid.anchor = GridBagConstraints.NORTHWEST;
	        
	        grid.weightx=1.0;
	        grid.weighty=0.0;
	        grid.gridheight = 1;	       
	        grid.gridwidth = 1;
	        
	        grid.weighty=1.0;
	        grid.gridy=1;
	        grid.gridx=0;
	        grid.gridwidth=2;
	        grid.weightx=1.0;
	        responsePanel.add(lab_resp1, grid);
	        grid.gridy=2;
	        responsePanel.add(lab_ovr_resp_mod, grid);	
	        // With hideGui set, row 3 of the grid stays empty rather than shifting the description
	        // up.
	        if (!hideGui) {
	        	grid.gridy=3;
	        	responsePanel.add(responseLateralityLbl, grid);	
	        }
	        grid.gridy=4;
	        responsePanel.add(lab_eff_descr, grid);		
	                        
	        grid.gridx=2;
	        grid.gridy=1;
	        grid.gridwidth=2;

	        responsePanel.add(ch_resp1, grid);
	        grid.gridy=2;
	        
	        responsePanel.add(ch_overt_resp_mod, grid);
	        if (!hideGui) {
	        	grid.gridy=3;
	        	responsePanel.add(responseLateralityJCB, grid);
	        }
	        grid.gridy=4;
	        grid.gridheight = 2;
	        grid.weighty=3.0;
	        grid.weightx=3.0;
	        grid.fill=GridBagConstraints.BOTH;
	        
	        responsePanel.add(tf_resp_descr, grid);
	        
	        grid.weighty=1.0;
	        grid.weightx=1.0;
	        grid.fill=GridBagConstraints.HORIZONTAL;
	        grid.gridheight=1;
	        grid.gridy=6;
	        grid.gridwidth = 1;
	        grid.gridx = 2;
	        responsePanel.add(but_add_eff, grid);
	        grid.gridy=6;
	        grid.gridx=3;
	        grid.fill = GridBagConstraints.HORIZONTAL;
	        grid.gridheight=1;
	        grid.gridwidth = 1;
	        responsePanel.add(but_rem_eff, grid);
	        	        
	        // BorderLayout lets the list take all spare space while the button column keeps its
	        // preferred width.
	        JPanel listPanel = new JPanel(new BorderLayout());
	        listPanel.add(list_effects,BorderLayout.CENTER);
	        JPanel upDownButtons = new JPanel (new GridLayout(2,1,5,5));
	        upDownButtons.add(btnRespUp);
	        upDownButtons.add(btnRespDown);
	        listPanel.add(upDownButtons,BorderLayout.EAST);
	        
	        
	        // Response panel 
	        grid.weightx = 1;
	        grid.gridy = 1;
	        grid.gridx = 0;
	        grid.fill = GridBagConstraints.BOTH;
	        grid.gridwidth = 4;
	        this.add(responsePanel, grid);
	        
	        // Response list panel
	        grid.insets = new Insets(5, 5, 5, 5);
	        grid.gridy = 2;
	        this.add(listPanel, grid);
	        
	      
	}

	
	
	/**
	 * Sends each button to its action. Up and Down move the row in the list and then the same
	 * element in Effect_storage.
	 */
	public void actionPerformed(ActionEvent e) {
		 
        Object src = e.getSource();
        int idx = 0;
        if(but_add_eff.equals(src)) 
        	add_effect();
        if(but_rem_eff.equals(src)) 
        	rem_effect();
        if(btnRespUp.equals(src)) {
        	// The index is read before the list shifts, so the storage move uses the position the
        	// item had when the button was pressed.
        	idx = list_effects.getSelectedIndex();
        	list_effects.shiftUp();
        	shiftStorageVector(true, idx, Effect_storage);
        }
        if(btnRespDown.equals(src)) {
        	idx = list_effects.getSelectedIndex();
        	list_effects.shiftDown();
        	shiftStorageVector(false, idx, Effect_storage);
            
        }
	}

	/**
	 * A double-click loads the selected record back into the combos and description box and then
	 * removes it from the list. Editing therefore means changing the fields and adding the entry
	 * again.
	 */
	public void mouseClicked(MouseEvent e) {
		
		if (e.getClickCount() != 2) 
			return;
		int idx = list_effects.getSelectedIndex();
		Effect responseObj = getResponseObject(idx);
		ch_resp1.setSelectedItem(responseObj.effect);
		ch_overt_resp_mod.setSelectedItem(responseObj.Responce_type);
		responseLateralityJCB.setSelectedItem(responseObj.responseLaterality);
		tf_resp_descr.setText(responseObj.description);
		rem_effect();
		
	}

	private Effect getResponseObject(int idx) {
		return Effect_storage.get(idx);
	}

	/**
	 * Moves one element a single step, mirroring a list shift. A move past either end leaves the
	 * vector unchanged. Example: [A,B,C] with idx 1 and moveUp gives [B,A,C]; idx 2 moving down
	 * does nothing because 3 is not below size 3.
	 */
	void shiftStorageVector(boolean moveUp, int idx, Vector store) {
		Object obj = store.get(idx);
		if (moveUp) {
			if (idx-1 >= 0) {
				store.remove(idx);
				store.insertElementAt(obj, idx-1);
			}
		} else {
			if (idx+1 < store.size()) {
				store.remove(idx);
				store.insertElementAt(obj, idx+1);
			}
		}
	}
	
	/**
	 * Splits s on delimiter d. For idx below expected it returns that single token, trimmed. For
	 * idx equal to expected it joins that token and all later ones with commas, so a description
	 * that itself holds commas stays whole. Example: "a, b, c, d" with d "," and expected 3, idx
	 * 3, yields " c, d" trimmed to "c, d".
	 */
	String getTokenValue(String s, int idx, String d, int expected) {
	    int i=1;
	    String val = "";
	    String prev = "";
	    StringTokenizer st = new StringTokenizer(s, d);
	    // A count different from expected only prints a warning; parsing still continues.
	    if (st.countTokens() != expected)
	    	System.err.println("Might be a problem where there is another comma in string");
	    while(st.hasMoreTokens()) {
	    	val = st.nextToken();
	    	if ((i < expected)&&(i == idx))
	    		break;
	    	if ((i==expected)&&(i == idx))
	    		prev = val+",";
	    	else if (i>expected)
	    		prev = prev + val + ",";
	    	i++;
	    }
	    if (!prev.equals(""))
	    	val = prev.substring(0, prev.lastIndexOf(","));
	    return val.trim();
	}
	
	public void mouseExited(MouseEvent e) {}

	public void mouseEntered(MouseEvent e) {}

	public void mousePressed(MouseEvent e) {}

	public void mouseReleased(MouseEvent e) {}

	/**
	 * Only the response-type combo has extra behaviour; item events from the other combos are
	 * ignored here.
	 */
	public void itemStateChanged(ItemEvent e) {
		Object src = e.getSource();		
		if(ch_overt_resp_mod.equals(src)) 
			check_resp();
	}
		
	 
	 /**
	  * Picking "Other" asks for a new type name. A non-empty answer marks the frame as changed and
	  * is stored in the funcional list, or in the VBM list for anatomical and resting-state
	  * papers. Cancel or an empty answer sets the combo back to its first item.
	  */
	 void check_resp() {
		if(((String) ch_overt_resp_mod.getSelectedItem()).equals("Other")) {
			String newL = JOptionPane.showInputDialog(this, "Please enter in the new overt response.", "New Response", JOptionPane.INFORMATION_MESSAGE);
			if(newL != null && !newL.equals("")) {
				parent.father.setLocalChanges(true);
				// Functional and VBM papers use separate lists
    			 if (parent.father.getLocalPaperType()!= Paper.PAPER_TYPE_ANAT && parent.father.getLocalPaperType()!= Paper.PAPER_TYPE_REST)
    				 parent.father.addToFuncList("responseType",newL);
    			 else 
    				 parent.father.addToVbmList("responseType",newL);
    			 	// Removing and re-adding "Other" keeps it as the last entry after the new name
    			 	// is inserted.
    			 	ch_overt_resp_mod.removeItem("Other");
    					ch_overt_resp_mod.addItem(newL); 
    				ch_overt_resp_mod.addItem("Other"); 	
    					ch_overt_resp_mod.setSelectedItem(newL);
			}
			else ch_overt_resp_mod.setSelectedIndex(0);
		}
	}
    
	 /**
	  * Copies the stored records, in list order, into a new array; the Effect objects themselves
	  * are shared, not cloned.
	  */
	 Effect[] getResponse() {
		Effect[] response = new Effect[Effect_storage.size()];
			
		for(int i=0;i<response.length;i++)
			response[i] = Effect_storage.elementAt(i);
		return response;
	 }	
	 
	 /**
	  * Removes the selected record and then rebuilds the whole list from storage so both stay
	  * aligned. The selection stays at the same index, or moves up one when the last row was
	  * removed. Example: with three rows, removing index 2 leaves two rows, so index 1 is
	  * selected.
	  */
	 void rem_effect() {		
		int index = list_effects.getSelectedIndex();
		if (index < 0)
			return;
		// Storage is changed first because the rebuild loop below reads it.
		Effect_storage.removeElementAt(index);
		int size = Effect_storage.size();
		list_effects.clear();
		for(int i = 0;i < size; i++) {
			Effect tmp = (Effect) Effect_storage.elementAt(i);	
			addToResponseList(tmp.effect, tmp.Responce_type, tmp.responseLaterality, tmp.description);
		}	
		if(index != -1) {
			size = list_effects.getItemCount();
			if(size == 0)
				;
			else if(index == list_effects.getItemCount())
				list_effects.setSelectedIndex(--index);
			else
				list_effects.setSelectedIndex(index);
		}
     }
	
	 /**
	  * Builds a record from the current editor values and appends it to both storage and list. The
	  * combos' selected items are stored as they are, even if nothing is selected.
	  */
	 void add_effect() {
		Effect tmp = new Effect();
		tmp.effect 			= (String) ch_resp1.getSelectedItem();
		tmp.description 	= tf_resp_descr.getText();
		tmp.Responce_type 	= (String) ch_overt_resp_mod.getSelectedItem();
		tmp.responseLaterality = (String) responseLateralityJCB.getSelectedItem();
		// A null description blocks the add with a message box. On Mac OS the box is owned by the
		// dialog's frame, elsewhere by the dialog itself.
		if (tmp.description == null) {
			MsgBox box;
			if ("Mac OS".equals(System.getProperty("os.name")))
				box = new MsgBox(parent.getFrame());
			else
				box = new MsgBox(parent);
			box.showOkayBox("Please provide a short description.");
			box = null;
			return;
		}
		Effect_storage.addElement(tmp);
		addToResponseList(tmp.effect, tmp.Responce_type, tmp.responseLaterality, tmp.description);
	}
	
	/**
	 * Appends the given records to whatever is already stored, without clearing first. Callers
	 * wanting a fresh list must start from an empty panel.
	 */
	void setResponse(Effect[] response) {
		
		for (int i=0; i<response.length; i++) {
			Effect tmp = (Effect) response[i];
			Effect_storage.addElement(tmp);	   
			// Add it to the Response List
			addToResponseList(tmp.effect, tmp.Responce_type, tmp.responseLaterality, tmp.description);
		}
	}

	/**
	 * Formats a row as "modality, type", then adds laterality when it is shown and non-empty, and
	 * the description when non-empty. Example: "Button, Overt, Left, pressed key".
	 */
	void addToResponseList(String rMod, String rType, String rLat, String rDesc) {
		
		String response = rMod + ", " + rType;
		if (!hideGui && (rLat != null && !rLat.equals(""))) {
			response = response + ", " + rLat;
		}
		if (!rDesc.equals(""))
			response = response + ", " + rDesc;
		list_effects.addItem(response);
	}
	
	/**
	 * Applies f to the two main combos, four labels, both add/remove buttons and the list. The
	 * laterality combo, Up/Down buttons and description box keep their own fonts.
	 */
	void setFonts(Font f) {
		ch_resp1.setFont(f);
		ch_overt_resp_mod.setFont(f);
		
		lab_resp1.setHtmlFont(f);
		lab_eff_descr.setHtmlFont(f);
		lab_resp_rate.setHtmlFont(f);
		lab_ovr_resp_mod.setHtmlFont(f);
		
		but_add_eff.setFont(f);
		but_rem_eff.setFont(f);
		list_effects.setFont(f);
	}
	
}
