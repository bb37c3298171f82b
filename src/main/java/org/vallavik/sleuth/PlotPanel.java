package org.vallavik.sleuth;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import lombok.SneakyThrows;

import org.vallavik.util.FileIO;
import org.vallavik.util.FloatDocument;
import org.vallavik.util.Foci;
import org.renvarel.RenvarelUtility;

public class PlotPanel extends JPanel implements ActionListener, MouseListener, ComponentListener, DocumentListener, AdjustmentListener{

	private SleuthFrame frame;
	
	//correspond to saved_mainsIL and saved_outlinesIL
	private int CView; 

	//holds all the drawing elements
	private JPanel pan_top_right = new JPanel();
	private JPanel pan_top_left = new JPanel();
	private JPanel pan_bot_left = new JPanel();
	
	/*
	 * holds all three views (axial, coronal, sagittal) in
	 * the same order as CView
	 */
	private MainCanvasIL[] saved_mainsIL;
	private OutlineCanvasIL[] saved_outlinesIL;
	
	//point to canvases, correspond to respective views in saved_main and saved_outlines
	private MainCanvasIL can_mainIL;
	private OutlineCanvasIL can_tleftIL;
	private OutlineCanvasIL can_bot_leftIL;

	private float delta_pos[] = {5,5,5}; //length from top plane of plots to the center slice of R side, saved in mm, not scroll values.
	private float delta_neg[] = {5,5,5}; //length from center slice to bottom plane of plots in mm
	private float slice[] = {0,0,0};
	private float min_dif = 0; 
	
	//location holder and the location panes drawn over each canvas
	private LocationHolder locations = new LocationHolder();
	private LocationPane mainLocations;
	private LocationPane topOutlineLocations;
	private LocationPane botOutlineLocations;
	
	private RenvarelUtility talDaemon;
	
	//coordinate reporting variables
	private CoordinateReporter reporter;
	private boolean isReporting = false;
	private JPanel pan_report = new JPanel();
	private JButton but_report = new JButton();
	private JButton but_options = new JButton();
	
	//the ImageLayers
	ImageLayer axialIL;
	ImageLayer coronalIL;
	ImageLayer sagittalIL;
	
	//scroll bar variables
	private JPanel pan_scroll = new JPanel();
	private JScrollBar sb_top = new JScrollBar();
	private JScrollBar sb_bottom =new JScrollBar();
	private JScrollBar sb_slice = new JScrollBar();
	
	private Color top_color = new Color(200,0,0);
	private Color slice_color = new Color(0,0,200);
	private Color bot_color = new Color(0,150,0);
	
	private boolean adjustingSlice = false;
	private boolean scrolling = false; //set to true when using a scrollbar
	private int SC_MAX = 1000; //range on scroll bars
	private int SC_WIDTH = 50;
	
	//region of interest and coordinate display
	private JPanel pan_bot_right = new JPanel();
	private JPanel pan_coord = new JPanel(); // holds ROI coordinates in 3 textfields
	
	//ROI coordinates, or current mouse cursor position
	private JTextField tf_X = new JTextField(3);  //fits xxx
	private JTextField tf_Y = new JTextField(3);  //fits xxx
	private JTextField tf_Z = new JTextField(3);  //fits xxx
	
	//slice display
	private JTextField tf_top = new JTextField(3);
	private JTextField tf_bot = new JTextField(3);
	
	//orientation panel with 3 buttons
	private JPanel pan_orient = new JPanel();
	private JToggleButton but_axial = new JToggleButton();
	private JToggleButton but_sag = new JToggleButton();  
	private JToggleButton but_coron = new JToggleButton();
	
	public PlotPanel(SleuthFrame	 SFrame){
		this.frame = SFrame;
		mainLocations = new LocationPane(SFrame.getColors(), false);
		topOutlineLocations = new LocationPane(SFrame.getColors(), false);
		botOutlineLocations = new LocationPane(SFrame.getColors(), false);
		this.talDaemon = new RenvarelUtility();
		// This must run before loadOrientation, which returns without doing anything while the
		// saved arrays are empty. loadOrientation(0) must come before initLayout, because the
		// layout uses the canvases it selects.
		initSavedCanvases(); //only do this once
		loadOrientation(0);
		initLayout();
		addListeners();
	}
	
	public int getOrientation(){
		return CView;
	}
	
	/*
	 * creates all canvases, must be done only once
	 * after these arrays are created, simply move the actual elements
	 * around to change the view
	 */
	private void initSavedCanvases(){
		saved_mainsIL = new MainCanvasIL[3];
		for(int i=0; i<3; i++){
			// All main canvases start at their stored slice distance, which is 0 for each view at
			// this point.
			saved_mainsIL[i] = new MainCanvasIL(this, slice[i], i);
		}
		saved_outlinesIL = new OutlineCanvasIL[3];
		for(int i=0; i<3; i++){
			saved_outlinesIL[i] = new OutlineCanvasIL(this, i);
			saved_outlinesIL[i].setColors(top_color, slice_color, bot_color);
		}
	}
	
	/*
	 * stores the currently shown canvases back into the saved arrays
	 * at the index of their own orientation
	 */
	private void saveOrientation(){
		// Each canvas goes back under its own orientation index, the same index loadOrientation
		// takes it from. This keeps each array holding one canvas per orientation.
		int o = can_mainIL.getOrientation();
		saved_mainsIL[o] = can_mainIL;
	
		o = can_tleftIL.getOrientation();
		saved_outlinesIL[o] = can_tleftIL;
		
		o = can_bot_leftIL.getOrientation();
		saved_outlinesIL[o] = can_bot_leftIL;
	}
	
	/*
	 * emphasis categories:
	 * 0) axial: main is axial, top is coronal, bottom is sagittal
	 * 1) coronal: main is coronal, top is axial, bottom is sagittal
	 * 2) sagittal: main is sagittal, top is axial, bottom is coronal
	 * 
	 * loads the correct data for the three plotting components
	 * (textfields should be loaded w/ updateComponents() after this)
	 */
	private void loadOrientation(int ori){
		//if uninitialized, stop here
		if(saved_mainsIL==null || saved_outlinesIL==null || 
				saved_mainsIL[0]==null || saved_outlinesIL[0]==null ||
				saved_mainsIL[1]==null || saved_outlinesIL[1]==null ||
				saved_mainsIL[2]==null || saved_outlinesIL[2]==null) return;
		// CView is changed only after the guard, so an early return leaves the previous
		// orientation in place.
		CView = ori;
		
		//select the 3 canvases that will be made visible
		switch(ori){
		
		//axial -> main:axial, top:coronal, bottom:sagittal
		case(0):
			can_mainIL = saved_mainsIL[0]; //this saved value is the canvas with the parameters of view
			can_tleftIL = saved_outlinesIL[1];
			can_tleftIL.setRotated(false);
			can_bot_leftIL = saved_outlinesIL[2];
			can_bot_leftIL.setRotated(false);
			
			axialIL = can_mainIL;
			coronalIL = can_tleftIL;
			sagittalIL = can_bot_leftIL;
		
			axialIL.setOtherOutline(null);
			coronalIL.setOtherOutline(null);
			sagittalIL.setOtherOutline(null);
			
			break;
			
		//coronal -> main:coronal, top:axial, bottom:saggital
		case(1):
			can_mainIL = saved_mainsIL[1];
			can_tleftIL = saved_outlinesIL[0];
			can_tleftIL.setRotated(false);
			can_bot_leftIL = saved_outlinesIL[2];
			can_bot_leftIL.setRotated(true);

			coronalIL = can_mainIL;
			axialIL = can_tleftIL;
			sagittalIL = can_bot_leftIL;
			
			axialIL.setOtherOutline(null);
			coronalIL.setOtherOutline(null);
			sagittalIL.setOtherOutline(null);
			
			break;

		//sagittal -> main:sagittal, top:axial, bottom:coronal
		case(2):
			can_mainIL = saved_mainsIL[2];
			can_tleftIL = saved_outlinesIL[0];
			can_tleftIL.setRotated(true);
			can_bot_leftIL = saved_outlinesIL[1];
			can_bot_leftIL.setRotated(true);

			sagittalIL = can_mainIL;
			axialIL = can_tleftIL;
			coronalIL = can_bot_leftIL;
			
			// Only the sagittal emphasis links the axial and coronal outlines to each other. The
			// other two cases clear every link.
			axialIL.setOtherOutline(coronalIL);
			coronalIL.setOtherOutline(axialIL);
			sagittalIL.setOtherOutline(null);
			
			break;
		
		// Any value other than 0, 1 or 2 ends the process. changeOrientation wraps its argument
		// into 0..2 before calling here.
		default:System.exit(0);
		}

		if(isReporting()) can_mainIL.setCrosshairCursor();
		
		// point to the correct the correct locations pane
		can_mainIL.setLocationPane(mainLocations);
		mainLocations.setParent(can_mainIL);

		can_tleftIL.setLocationPane(topOutlineLocations);
		topOutlineLocations.setParent(can_tleftIL);

		can_bot_leftIL.setLocationPane(botOutlineLocations);
		botOutlineLocations.setParent(can_bot_leftIL);

		//set up all the parameters
		for(int i=0; i<3; i++){
			// Each saved canvas gets the values stored under its own orientation index. This
			// includes canvases not shown now, so a later switch shows the values last set for
			// that orientation.
			saved_mainsIL[i].setTopDist(delta_pos[i]);
			saved_mainsIL[i].setSliceDist(slice[i]);
			saved_mainsIL[i].setBotDist(delta_neg[i]);
			
			saved_outlinesIL[i].setTopDist(delta_pos[i]);
			saved_outlinesIL[i].setSliceDist(slice[i]);
			saved_outlinesIL[i].setBotDist(delta_neg[i]);

		}	
		
		but_axial.setSelected(ori==0);
		but_coron.setSelected(ori==1);
		but_sag.setSelected(ori==2);
	}
	
	/* 
	 * wraps i into the range 0..m-1
	 * possible values for emphasis: 0,1,2,-1,-2, or any other integer
	 */
	private int mod(int i, int m){
		while(i<0) i+=m;
		while(i>=m) i-=m;
		return i;
	}
	
	/*
	 * setup code to discards the current view
	 * and loads the selected view, this involves
	 * swapping the three image canvases,
	 * saving just the appropriate parameters,
	 * and reinitializing the view
	 * this function saves the current orientation,
	 * and calls loadOrientation()
	 */
	private void changeOrientation(int view){
		//make any nonvalid view valid
		view = mod(view, 3);
		// mod wraps first, e.g. -1 becomes 2 and 4 becomes 1. Picking the current view does
		// nothing, which also leaves the panels untouched.
		if(getOrientation()==view) return; //already zoomed on the selection
		
		//save all the near field variables of the current orientation
		saveOrientation();
		
		// The shown canvases must be taken out of their panels before loadOrientation reassigns
		// the fields. After that, these references are lost and the old canvases would stay in the
		// panels next to the new ones.
		pan_top_right.remove(can_mainIL);
		pan_bot_left.remove(can_bot_leftIL);
		pan_top_left.remove(can_tleftIL);

		loadOrientation(view);

		// These calls reuse index 1, so each re-added canvas goes back under the locations pane
		// still held at index 0.
		addOutlineImage(pan_bot_left, can_bot_leftIL);
		addOutlineImage(pan_top_left, can_tleftIL);
		addMainImage(pan_top_right, can_mainIL);
		
		// The main canvas is flagged right after the swap, before updateComponents renders it.
		can_mainIL.setJustChanged(true);
		updateComponents();
		// This clears the flag in case a slice update was left unfinished, so the next scroll
		// event starts from a stable state.
		adjustingSlice = false; //always change slices in a stable state
	}
	
	
	public void updateComponents(){
		// The scrollbars are placed from the stored values first. The outlines, text fields and
		// ROIs then follow those values, and rendering comes last.
		updateScrollbars();
		updateOutlines();
		update_Z_bot();
		update_Z_top();
		updateSliceTextField();
		updateROI();
		renderCanvases();
	}
	
	public void renderCanvases(){
		can_bot_leftIL.render();
		can_tleftIL.render();
		can_bot_leftIL.repaint();
		can_tleftIL.repaint();
		
		can_mainIL.render();
		can_mainIL.repaint();
	}
	
	/**
	 * resets the main view canvas to the slice distance given by the
	 * current position of the slice scrollbar
	 * @param change_slice true to also set the slice number from that distance
	 */
	public void reset_main_view(boolean change_slice){
		can_mainIL.setWaitCursor();
		// The slice distance is taken from the slice bar's position, not from the stored slice
		// array. The bar must therefore already be up to date.
		float sc = getSliceScrollPercent();
		float dist = PixelMeasurer.percentToDistance(sc, getOrientation());
		if(change_slice) can_mainIL.setSliceNumber(dist);
		can_mainIL.setSliceDist(dist);
		can_mainIL.render();
		can_mainIL.repaint();
		can_mainIL.setDefaultCursor();
	}
	
	public void repaintAll(){
		can_mainIL.repaint();
		can_tleftIL.repaint();
		can_bot_leftIL.repaint();
	}
	
	//the following functions access the saved arrays
	// or access specifically the originals regardless of original orientation
	public float getSlice(){
		return getSlice(getOrientation());
	}
	public float getSlice(int view){
		return slice[view];
	}
	
	public float getTopDiff(){
		return getTopDiff(getOrientation());
	}
	public float getTopDiff(int view){ 
		return delta_pos[view];
	}
	
	public float getBotDiff(){
		return getBotDiff(getOrientation());
	}
	public float getBotDiff(int view){
		return delta_neg[view];
	}
	
	public void setSliceDist(float slice){
		setSliceDist(getOrientation(), slice);
	}
	public void setSliceDist(int view, float slice){
		// All three shown canvases receive the value, but it is stored only under the given view.
		can_mainIL.setSliceDist(slice);
		can_tleftIL.setSliceDist(slice);
		can_bot_leftIL.setSliceDist(slice);
		this.slice[view] = slice;
	}

	public void setTopDiff(float top){
		setTopDiff(getOrientation(), top);
	}
	public void setTopDiff(int view, float top){
		can_mainIL.setTopDist(top);
		can_tleftIL.setTopDist(top);
		can_bot_leftIL.setTopDist(top);
		delta_pos[view] = top;
	}

	public void setBotDiff(float bot){
		setBotDiff(getOrientation(), bot);
	}
	public void setBotDiff(int view, float bot){
		can_mainIL.setBotDist(bot);
		can_tleftIL.setBotDist(bot);
		can_bot_leftIL.setBotDist(bot);
		delta_neg[view] = bot;
	}

	public float getMinDiff(){
		return min_dif;
	}
	
	public void updateXTextField(float f){
		updateGenericTF(tf_X, f);
	}
	
	public void updateYTextField(float f){
		updateGenericTF(tf_Y, f);
	}
	public void updateZTextField(float f){
		updateGenericTF(tf_Z, f);
	}
	/**
	 * update the top textfield z value
	 */
	public void update_Z_top(){
		updateGenericTF(tf_top, getTopDiff());
	}
	
	/**
	 * update the bottom textfield z value
	 */
	public void update_Z_bot(){
		updateGenericTF(tf_bot, getBotDiff());
	}
	private void updateGenericTF(JTextField jtf, float f){
		// Fields show whole numbers only, e.g. 4.6 is shown as "5".
		updateGenericTF(jtf, "" + Math.round(f));
	}
	private void updateGenericTF(JTextField jtf, String s){
		try{
			// A new document replaces the old one on every update, and listeners on the old
			// document no longer receive events.
			FloatDocument fd = new FloatDocument(jtf.getWidth()*2);
			// The text is inserted before this panel is added as a listener, so filling the field
			// does not call updateFromTextField. The "name" property is what updateFromTextField
			// uses to tell the fields apart.
			fd.insertString(0, s, null);
			fd.putProperty("name", jtf.getName());
			fd.addDocumentListener(this);
			jtf.setDocument(fd);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void updateSliceTextField(){
		updateSliceTextField(getSlice());
	}
	/**
	 * updates the appropriate Z/Y/X label, currently takes curent main view
	 * @param slice the slice distance or the slice pixel number of the current orientation
	 */
	private void updateSliceTextField(float slice){
		updateSliceTextField(slice, getOrientation());
	}
	private void updateSliceTextField(float slice, int view){
		// The slice of each view is shown in the field of that view's axis: axial in Z, coronal in
		// Y, sagittal in X.
		if(view==0) updateZTextField(slice);
		if(view==1) updateYTextField(slice);
		if(view==2) updateXTextField(slice);
	}
	/**
	 * transfers the change occuring in any one of the textfields
	 * 		(the coordinate textfields and the top/bottom textfields)
	 * 		to their correct places
	 * @param d the document connected with the changed values
	 * 
	 * tells the whole system to update because a setting on this module has changed
	 */
	public void updateFromTextField(FloatDocument d){
		// Top and bottom values below min_dif are raised to it, e.g. -3 becomes 0 while min_dif is
		// 0.
		float f = d.getFloatValue();
		String name = (String)d.getProperty("name");
		
		if(name.equals(tf_top.getName())){
			float min_dif = getMinDiff();
			if(f<min_dif) f=min_dif;
			setTopDiff(f);
			tf_top.revalidate();
			tf_top.repaint();
		}
		if(name.equals(tf_bot.getName())){
			float min_dif = getMinDiff();
			if(f<min_dif) f=min_dif;
			setBotDiff(f);
			tf_bot.revalidate();
			tf_bot.repaint();
		}
		
		//move the current slice if the textfield of the main view's axis changed
		if((name.equals(tf_X.getName()) && getOrientation()==2) || 
				(name.equals(tf_Y.getName()) && getOrientation()==1) || 
				(name.equals(tf_Z.getName()) && getOrientation()==0)){
			setSliceDist(f);
			reset_main_view(true);
		}
		
		updateOutlines();
		updateScrollbars();
	}
	
	public void colorOutlines(){
		colorOutlines(top_color, slice_color, bot_color);
	}
	private void colorOutlines(Color top, Color slice, Color bot){
		can_bot_leftIL.setColors(top, slice, bot);
		can_tleftIL.setColors(top, slice, bot);
	}
	
	public void updateOutlines(){
		//make the drawings reflect changes
		float slice = getSlice();
		float top = getTopDiff();
		float bot = getBotDiff();
		
		can_bot_leftIL.setTopDist(top);
		can_bot_leftIL.setSliceDist(slice);
		can_bot_leftIL.setBotDist(bot);
		can_bot_leftIL.repaint();
	
		can_tleftIL.setTopDist(top);
		can_tleftIL.setSliceDist(slice);
		can_tleftIL.setBotDist(bot);
		can_tleftIL.repaint();
	}
	
	public void colorScrollbars(){
		colorScrollbars(top_color, slice_color, bot_color);
	}
	private void colorScrollbars(Color top, Color slice, Color bot){
		//sets the scroll bar colors
		sb_top.setBackground(top);
		sb_slice.setBackground(slice);
		sb_bottom.setBackground(bot);
		
		sb_top.setForeground(top);
		sb_slice.setForeground(slice);
		sb_bottom.setForeground(bot);
	}
	
	public float getScrollPercent(JScrollBar jsb){
		// The fraction runs over value/(maximum-visible). With SC_MAX 1000 and a visible amount of
		// 20, a value of 490 gives 490/980 = 0.5.
		return (float)jsb.getValue() / (float)(jsb.getMaximum()-jsb.getVisibleAmount());
	}
	
	public float getTopScrollPercent(){
		return getScrollPercent(sb_top);
	}
	
	public float getSliceScrollPercent(){
		return getScrollPercent(sb_slice);
	}
	
	public float getBotScrollPercent(){
		return getScrollPercent(sb_bottom);
	}
		
	public void setScrollPercent(JScrollBar jsb, float percent){
		// This is the inverse of getScrollPercent, truncated to an int: 0.5 gives 490, and 0.4999
		// gives 489.
		jsb.setValue((int)(percent * (jsb.getMaximum()-jsb.getVisibleAmount())));
	}
	
	public void setTopScrollPercent(float percent){
		setScrollPercent(sb_top, percent);
	}
	
	public void setSliceScrollPercent(float percent){
		setScrollPercent(sb_slice, percent);
	}
	
	public void setBotScrollPercent(float percent){
		setScrollPercent(sb_bottom, percent);
	}
	
	/**
	 * calculates the scroll bar slice percentage of the scroll bars and the Z value
	 * 		given the global values
	 * this function does not know how the scroll bars work, thus this function must be called
	 * anytime its parameters are changed
	 */
	public void updateScrollbars(){
		float slice = getSlice();
		// Top and bottom are stored as distances from the slice, not as positions. For slice 10,
		// top 5 and bottom 5 the bars are placed at 15 and 5 mm.
		float top = slice + getTopDiff();
		float bot = slice - getBotDiff();
		// Each percent is set on its bar below, which fires an adjustment event for that bar.
		float slice_p = PixelMeasurer.distanceToPercent(slice, getOrientation());
		float top_p = PixelMeasurer.distanceToPercent(top, getOrientation());
		float bot_p = PixelMeasurer.distanceToPercent(bot, getOrientation());

		setTopScrollPercent(top_p);
		setSliceScrollPercent(slice_p);
		setBotScrollPercent(bot_p);
	}

	/**
	 * whenever a scroll bar is changed this function should be called
	 * it "synchronizes" the proper behavior for adjusting the slice
	 * or decreasing the top or bottom offsets
	 * @param source the scroll bar that fired the change
	 * @param inProgress true if a pressed action that may be part of a drag event
	 * 
	 * the main view is only rerendered when not in progress and not scrolling,
	 * the outlines and locations are updated immediately
	 */
	public void adjustScrollbar(JScrollBar source, boolean inProgress){
		// Events that arrive before the panel is on screen are ignored. One case is the
		// updateScrollbars call made while the layout is built in the constructor.
		if(!isShowing()) return; //do nothing nothing when the module is not showing
		//don't do anything if adjusting the slice, slice-system considered final authority
		if(adjustingSlice && !sb_slice.equals(source)) return;

		//get current values from the parameter base (NOT the scroll bars)
		float percent;
		float slice = getSlice();
		float top_dif = getTopDiff();
		float bot_dif = getBotDiff();
		float min_dif = getMinDiff();
		
		// scroll events on slice are final and should determine all other parameters
		// except for when adjustingSlice is true which indicates that this change
		// was caused by an internal update -- no real scroll event
		if( sb_slice.equals(source) ){
			// While this is true, the setTopScrollPercent and setBotScrollPercent calls below fire
			// adjustment events for the top and bottom bars. Those events return early at the
			// check above, so the bars move with the slice and keep the same top and bottom
			// distances.
			adjustingSlice = true;
			float slice_scroll = getSliceScrollPercent();
			slice = PixelMeasurer.percentToDistance(slice_scroll, getOrientation());
			setSliceDist(slice);
			percent = PixelMeasurer.distanceToPercent(slice+top_dif, getOrientation());
			setTopScrollPercent(percent);
			percent = PixelMeasurer.distanceToPercent(slice-bot_dif, getOrientation());
			setBotScrollPercent(percent);
			updateSliceTextField();
			adjustingSlice = false; //reset the adjusting boolean after all tasks are performed
		}
		
		// top changes are allowed but must be checked for viability rules based on slice
		if( sb_top.equals(source) ){
			float top_scroll = getTopScrollPercent();
			float top_dist = PixelMeasurer.percentToDistance(top_scroll, getOrientation());
			// The top plane may not come closer to the slice than min_dif. Then the bar is snapped
			// back to slice+min_dif. Otherwise the distance is rounded to whole mm, e.g. slice 10,
			// top at 17.4 gives a top distance of 7.
			if(top_dist < slice+min_dif){
				top_dif = min_dif;
				top_scroll = PixelMeasurer.distanceToPercent(slice+top_dif, getOrientation());
				setTopScrollPercent(top_scroll);
			}else
				top_dif = Math.round(top_dist - slice);
			setTopDiff(top_dif);
			update_Z_top();
		}
		// bottom changes are allowed but must be checked for viability rules based on slice
		if( sb_bottom.equals(source) ){
			float bot_scroll = getBotScrollPercent();
			float bot_dist = PixelMeasurer.percentToDistance(bot_scroll, getOrientation());
			// The bottom plane is the mirror case: it may not rise above slice-min_dif. Slice 10
			// with the bottom at 2.6 gives round(7.4) = 7.
			if(bot_dist > slice-min_dif){
				bot_dif = min_dif;
				bot_scroll = PixelMeasurer.distanceToPercent(slice-bot_dif, getOrientation());
				setBotScrollPercent(bot_scroll);
			}else
				bot_dif = Math.round(slice-bot_dist);
			setBotDiff(bot_dif);
			update_Z_bot();
		}

		can_mainIL.renderLocations();
		updateOutlines();
		
		//make sure the view adjusts as the scroll bars adjust, they dictate
		//the values according to the requirements of the mouse
		if(inProgress) return;
		// During a drag only the outlines and location points follow the bars. The main view is
		// rendered again when the value settles and no mouse press is active, or in mouseReleased.
		// Only a slice bar change also sets the slice number.
		if(!scrolling) if(sb_slice.equals(source)) reset_main_view(true); else reset_main_view(false);
	}
	
	/*
	 * Get the selected paper from the parent object
	 */
	LocalPaper getPaper(int i){
		return frame.getPaper(i);
	}
	
	/*
	 * get total number of selected papers
	 */
	int getPaperCount(){ return frame.getPaperCount(); }
	
	/*
	 * Clears all stored locations
	 */
	void clearLocations(){ locations.clear(); }
	
	/*
	 * Transfer request for a location to the holder
	 * @param x x click position on canvas
	 * @param y y click position on canvas
	 * @return integer array of [paper, exp, location] or null if none is found
	 */
	int[] getLocation(int x, int y){
		return locations.getLocation(x, y);
	}
	
	/*
	 * Transfer a new location to the holder
	 * @param x x position on canvas
	 * @param y y position on canvas
	 * @param paper Paper number this location refers to
	 * @param experiment Experiment related to this location
	 * @param location Location number on its original selection basis
	 */
	void addLocation(float x, float y, int paper, int experiment, int location){
		//the axial view is drawn horizontally scaled
		if(getOrientation() == 0) x = x * MainCanvasIL.axialScaleHack;
		// Positions are kept as whole canvas pixels. In the axial view the x position is first
		// multiplied by MainCanvasIL.axialScaleHack.
		locations.addLocation(Math.round(x), Math.round(y), paper, experiment, location);
	}
	
	/*
	 * Report status
	 */
	public boolean isReporting(){ return isReporting; }
	
	/*
	 * Generates a small report window
	 */
	public void openReporter(){
		// One reporter is created and reused on later calls.
		if (reporter == null){
			reporter = new CoordinateReporter(frame, "Coordinate Reporter", true );
		}
		isReporting = true;	
		frame.setBottomRight(reporter);
		reporter.setVisible(true);
		can_mainIL.setCrosshairCursor();
	}
	public void closeReporter(){
		// openReporter must have run before this, since the reporter is created there.
		isReporting = false;
		reporter.clearText();
		reporter.dispose();
		can_mainIL.setDefaultCursor();
	}
	
	/*
	 * Report a coordinate's location, hits, and nearest label
	 * @param xyz unedited int array holding the {x, y, z} coordinates
	 * 	retrieved from a click
	 * @param pel unedited int array holding the {paper, experiment, location} 
	 * 	information of a possible foci location
	 */
	public void reportCoordinate(int[] xyz, int[] pel){
		// pel is used only when it holds exactly three entries: paper, experiment and location
		// index.
		boolean label = false;
		String s = "";
		//hit found by responder
		if(pel!=null && pel.length==3){
			LocalPaper p = getPaper(pel[0]);
			int id = p.getBMapID();
			String expName = p.getExperimentName(pel[1]);
			Foci f = p.getFoci(pel[1], pel[2]);	
			s += "(" + f.getCoord(",",0) + ")\t";
			// A VallaVik ID of 0 shows the experiment name with a 1-based location number. Any
			// other ID shows the paper ID with a 1-based experiment number.
			if(id == 0){
				s += expName;
				s += ", Location #" + (pel[2]+1);
			}else{
				s += "Paper " + id;
				s += ", Experiment #" + (pel[1]+1);
				s += ", " + expName;
			}
			if(f.s != null)
				s += ", Z/P: " + f.s;
			s += "\n";
			if(f.label != null ) {
				s += "\t" + f.label + "\n";
				label = true;			
			}
		}else{
			//no foci hit
			s += "("+xyz[0]+","+xyz[1]+","+xyz[2]+")\t"; 
			s += "No location found\n";
		}
		
		// no renvarel label
		if(!label){
			// The Renvarel lookup runs whenever no focus label was appended, including when
			// nothing was hit. It always uses the clicked xyz, not the focus coordinate.
			String result = talDaemon.point(xyz[0], xyz[1], xyz[2]);
			s += "\t" + result + "\n"; 
		}
		reporter.appendText(s);
	}
	
	/*
	 * adds each cube to the plot view:
	 * should be called every time the ROIs are changed
	 */
	public void updateROI(){
		// All ROIs are cleared from the three canvases before the frame's cubes are added again,
		// so no cube shows twice. Each cube is rescaled before and after it is added.
		can_mainIL.removeAllROI();
		can_tleftIL.removeAllROI();
    	can_bot_leftIL.removeAllROI();
		int count = frame.getCubeCount();
		for(int i=0; i<count; i++){
			Cube c = frame.getCube(i);
			c.rescaleAll();
			addCube(c);
			c.rescaleAll();
		}
		renderCanvases();		
	}
	
	/**
	 * sends a message to the frame that the ROI has been updated
	 */
	public void sendRoiUpdate(){
		frame.updateROI();
	}
	
	public void addCube(Cube c){
		can_mainIL.addCube(c);
		can_tleftIL.addCube(c);
		can_bot_leftIL.addCube(c);
		c.rescaleAll();
		repaintAll();
	}
	
	public void removeCube(Cube c){
		can_mainIL.removeCube(c);
		can_tleftIL.removeCube(c);
		can_bot_leftIL.removeCube(c);
	}
	
    /**
     * repaint the main view 
     */
	public void repaintMain(){
		can_mainIL.repaint();
	}
	
	/**
	 * returns the horizontal scale of the axial image layer
	 * @return axialIL.get_Xscale()
	 */
	public float getAxialScale(){
		// This follows the current emphasis, because loadOrientation rebinds axialIL to whichever
		// canvas shows the axial view.
		return axialIL.get_Xscale();
	}
	public float getCoronalScale(){
		return coronalIL.get_Xscale();
	}
	public float getSagittalScale(){
		return sagittalIL.get_Xscale();
	}
	
	private void addListeners(){
		
		but_axial.addActionListener(this);
		but_coron.addActionListener(this);
		but_sag.addActionListener(this);
		but_report.addActionListener(this);
		but_options.addActionListener(this);
		
		//listen for whenever any of the scrollbars is moved...
		sb_top.addAdjustmentListener(this);
		sb_slice.addAdjustmentListener(this);
		sb_bottom.addAdjustmentListener(this);
		//...and for mouse press/release on all three scrollbars
		sb_top.addMouseListener(this);
		sb_slice.addMouseListener(this);
		sb_bottom.addMouseListener(this);

		//texfields on z-difference
		tf_top.getDocument().addDocumentListener(this);
		tf_bot.getDocument().addDocumentListener(this);
		
		//listen for resizing so we can resize our locations
		this.addComponentListener(this);
	}
	
	/**
	 * monitor changes and perform appropriate behavior given
	 * their current scroll percent values
	 */
	public void adjustmentValueChanged(AdjustmentEvent evt){
		JScrollBar sb = (JScrollBar)evt.getSource();
		boolean inProgress = evt.getValueIsAdjusting();
		adjustScrollbar(sb, inProgress);
	}
	
	public boolean isScrolling(){
		return scrolling;
	}
	
	/**
	 * stores whether the user is dragging the mouse or not
	 */
	public void mouseEntered(MouseEvent evt){}
	public void mouseExited(MouseEvent evt){}
	/**
	 * A press on any scrollbar marks a drag, which holds back main view rendering in
	 * adjustScrollbar until the release.
	 */
	public void mousePressed(MouseEvent evt){ scrolling = true; }
	/**
	 * rerenders the main view once a scrollbar has been released
	 */
	public void mouseReleased(MouseEvent evt){
		// Releasing the slice bar sets a new slice number. Releasing the top or bottom bar only
		// renders again.
		scrolling = false;
		//render a new image once the mouse has been released
		//but only when it makes sense to render
		if(evt.getSource().equals(sb_slice))
			reset_main_view(true);
		//if top/bot scroll bars have been moved, rerender without changing the slice
		else if(evt.getSource().equals(sb_top) || evt.getSource().equals(sb_bottom))
			reset_main_view(false);
		else
			System.out.println("unknown source");
	}
	/**
	 * insure that the slice was not seen as still pressed
	 */
	public void mouseClicked(MouseEvent evt){ scrolling = false; }
	
	public void actionPerformed(ActionEvent e){
		Object obj = e.getSource();
		if(obj.equals(but_axial)) {
			// Clicking a selected toggle button would clear it, and changeOrientation does not
			// reset the buttons when the view is unchanged. Setting it here keeps it selected.
			but_axial.setSelected(true);
			changeOrientation(0);
		}
		if(obj.equals(but_coron)) {
			but_coron.setSelected(true);
			changeOrientation(1);
		}
		if(obj.equals(but_sag)) {
			but_sag.setSelected(true);
			changeOrientation(2);
		}
		if(obj.equals(but_report)) {
			openReporter();
		}
		if(obj.equals(but_options)){
			frame.showPlotOptions();
		}
	}
	
	/*
	 * Ensure viewport always fits with window and scaled appropriately to size
	 */
	public void componentResized(ComponentEvent e){
		// Only events on this panel, named "plot panel" in setLayoutPlot, cause an update.
		if(e.getComponent().getName().equals(getName())){
			updateComponents();
		}
	}
	public void componentShown(ComponentEvent e){
		if(e.getComponent().getName().equals(getName())){
			updateComponents();
		}
	}
	public void componentHidden(ComponentEvent e){}
	public void componentMoved(ComponentEvent e){}
	
	// implement all the document values
	public void insertUpdate(DocumentEvent de){
		// Every inserted or removed character applies the field's value at once.
		updateFromTextField((FloatDocument)de.getDocument());
	}
	public void removeUpdate(DocumentEvent de){
		updateFromTextField((FloatDocument)de.getDocument());
	}
	/**
	 * Attribute changes carry no new value, so they are ignored.
	 */
	public void changedUpdate(DocumentEvent de){}
	
	/**
	 * initializes all the other tabs in this content pane
	 */
	private void initLayout(){
		//start with a generic java panel and set it up as intended
		//calls init tabs recursively for all the relevant components in this panel
		setLayoutMainIL(pan_top_right, can_mainIL, mainLocations);
		setLayoutOutlineIL(pan_top_left, can_tleftIL, topOutlineLocations);
		setLayoutOutlineIL(pan_bot_left, can_bot_leftIL, botOutlineLocations);
		setLayoutOrient(pan_orient, but_axial, but_sag, but_coron);
		setLayoutCoord(pan_coord, tf_X, tf_Y, tf_Z, tf_bot, tf_top);
		setLayoutReport(pan_report, but_report, but_options);
		setLayoutBottom(pan_bot_right, pan_orient, pan_coord, pan_report);
		setLayoutScrollbar(pan_scroll, sb_top, sb_bottom, sb_slice);
		setLayoutPlot(pan_top_right, pan_scroll, pan_top_left, pan_bot_left, pan_bot_right);
	}

	/**
	 * set up the layout of the main viewing component using the specified panel
	 * each layout has a corresponding canvas and a set of locations
	 * that appear as points on top of that canvas
	 * @param panel the object panel to be set with the new layout
	 * @param main_canvas the canvas to be the main view of the current orientation
	 * @param locations contains all the necessary location information to plot the points
	 * 	that were in the tables
	 */
	private void setLayoutMainIL(JPanel panel, MainCanvasIL main_canvas, LocationPane locations){
		//setup the main tabs with their proper locations panes
		panel.setLayout(new GridBagLayout());
		panel.setName("main canvas panel");
		locations.setSize(1000, 1000);
		locations.setName("main locations pane");
		locations.setParent(main_canvas);
		// The locations pane goes in before the canvas so that it keeps index 0.
		addMainLocations(panel, locations);
		
		main_canvas.setSize(1000, 1000);
		main_canvas.setName("main canvas");
		main_canvas.setLocationPane(locations);
		addMainImage(panel, main_canvas);
	}
	
	private void setLayoutOutlineIL(JPanel panel, OutlineCanvasIL outline, LocationPane locations){
		panel.setLayout(new GridBagLayout());
		locations.setSize(200, 200);
		locations.setParent(outline);
		addOutlineLocations(panel, locations);
		
		outline.setSize(200, 200);
		outline.setLocationPane(locations);
		addOutlineImage(panel, outline);
	}
	
	/**
	 * adds the main canvas to the main panel
	 */
	private void addMainImage(JPanel panel, JPanel main){
		addImage(panel, main, 120, 1);
	}
	/**
	 * adds the locations pane to the main panel at index 0
	 */
	private void addMainLocations(JPanel panel, JPanel main){
		addImage(panel, main, 120, 0);
	}
	/**
	 * adds the outline canvas to the outline panel
	 */
	private void addOutlineImage(JPanel panel, JPanel outline){
		addImage(panel, outline, 80, 1);
	}
	/**
	 * adds the locations pane to the outline panel at index 0
	 */
	private void addOutlineLocations(JPanel panel, JPanel locations){
		addImage(panel, locations, 80, 0);
	}

	/**
	 * adds an image to the stuff panel
	 * @param panel JPanel to add the image to, usually the tab
	 * @param image_canvas the canvas that will show up in the tab
	 * @param weightx specific weight to make the image visible
	 * @param index the index order to add this image at
	 */
	private void addImage(JPanel panel, JPanel image_canvas, double weightx, int index){
		GridBagConstraints grid = new GridBagConstraints();
		grid.fill = GridBagConstraints.BOTH;
		grid.anchor = GridBagConstraints.NORTHWEST;
		grid.gridx = 0;
		grid.gridy = 0;
		grid.weightx = weightx;
		grid.weighty = 1.0;
		grid.insets = new Insets(0,0,0,0);
		// The locations pane is added at index 0 and the canvas at index 1. In Swing the child at
		// the lower index is painted last, so the location points are drawn over the image. Any
		// re-add must keep these indices.
		panel.add(image_canvas, grid, index);
		image_canvas.setSize(panel.getWidth(), panel.getHeight());
	}
	
	private void setLayoutScrollbar(JPanel panel, JScrollBar top, JScrollBar bottom, JScrollBar slice){
		panel.setLayout(new GridBagLayout());
		
        GridBagConstraints grid = new GridBagConstraints();
        grid.insets = new Insets(0,0,0,0);
        grid.anchor = GridBagConstraints.NORTHWEST;
        grid.fill = GridBagConstraints.VERTICAL;
 
        grid.weightx = 0;
        grid.weighty = 1.0;
        
        grid.gridy = 0;
        grid.gridx = 0;
        // From left to right the bars are bottom, slice, top.
        panel.add(bottom, grid);

        grid.gridx = 1;
        panel.add(slice, grid);

        grid.gridx = 2;
        panel.add(top, grid);

        panel.setName("scrollbar panel");
        top.setName("top scrollbar");
        slice.setName("slice scrollbar");
        bottom.setName("bottom scrollbar");
        
        top.setBackground(top_color);
        slice.setBackground(slice_color);
        bottom.setBackground(bot_color);
        
        top.setCursor(new Cursor(Cursor.HAND_CURSOR));
        slice.setCursor(new Cursor(Cursor.HAND_CURSOR));
        bottom.setCursor(new Cursor(Cursor.HAND_CURSOR));
        
        top.setMaximum(SC_MAX);
        slice.setMaximum(SC_MAX);
        bottom.setMaximum(SC_MAX);
        
        top.setMinimum(0);
        slice.setMinimum(0);
        bottom.setMinimum(0);
 
        // This overrides the field's initial 50: 1000/50 = 20 scroll units for both the thumb size
        // and the unit step.
        SC_WIDTH = SC_MAX / 50;
        
        top.setVisibleAmount(SC_WIDTH);
        slice.setVisibleAmount(SC_WIDTH);
        bottom.setVisibleAmount(SC_WIDTH);
        
        top.setUnitIncrement(SC_WIDTH);
        slice.setUnitIncrement(SC_WIDTH);
        bottom.setUnitIncrement(SC_WIDTH);

        int width = panel.getSize().width;
        // The height comes from this panel, not from the scrollbar panel.
        int height = this.getSize().height;
        
        //it appears as if the size of the scroll bars must be set manually somehow,
        //even though there is no gridbagcontraint to allow it
        top.setSize(width/3, height);
        slice.setSize(width/3, height);
        bottom.setSize(width/3, height);

        colorScrollbars();
        updateScrollbars();
	}

	/**
	 * pass in the orientation panel, offer it three buttons: for axial, sagittal, and coronal views
	 * 
	 */
	@SneakyThrows
	private void setLayoutOrient(JPanel panel, JToggleButton axial, JToggleButton sag, JToggleButton cor){
		// Through @SneakyThrows, a checked exception from loading the icons leaves this method
		// without being declared.
		panel.setLayout(new GridBagLayout());
        GridBagConstraints grid = new GridBagConstraints();
        grid.insets = new Insets(0,0,0,0);
        grid.anchor = GridBagConstraints.NORTHWEST;
        grid.fill = GridBagConstraints.NONE;
        
        grid.gridheight = 1;
        grid.gridwidth = 1;
        grid.gridx = 0;
        grid.gridy = 0;

    	ImageIcon axIcon = FileIO.openIcon(this, "icon-axial.gif", "Axial View");
    	ImageIcon coIcon = FileIO.openIcon(this, "icon-coronal.gif", "Coronal View");
    	ImageIcon saIcon = FileIO.openIcon(this, "icon-sagittal.gif", "Sagittal View");
        axial.setToolTipText("Axial View");
        cor.setToolTipText("Coronal View");
        sag.setToolTipText("Sagittal View");
        
        // Column 0 is left empty, and the buttons take columns 1 to 3.
        grid.gridx = 1;
        axial.setIcon(axIcon);axial.setName("axial button");
        panel.add(axial, grid);
        grid.gridx = 2;
        cor.setIcon(coIcon);cor.setName("coronal button");
        panel.add(cor, grid);
        grid.gridx = 3;
        sag.setIcon(saIcon);sag.setName("sagittal button");
        panel.add(sag, grid);
	}
	
	/**
	 * report panel has a button to toggle the report state of the cursor AND a button for plot options
	 */
	private void setLayoutReport(JPanel panel, JButton report, JButton options){

		panel.setName("report coordinates jpanel");
        report.setName("report coordinates jbutton");
        report.setText("Report Coordinates");
        options.setName("plot options jbutton");
        options.setText("Plot Options");
        
		panel.setLayout(new GridBagLayout());

        GridBagConstraints grid = new GridBagConstraints();
        grid.fill = GridBagConstraints.BOTH;
        grid.weightx = 1.0;
        grid.weighty = 1.0;
        grid.gridx = 0;
        grid.gridy = 0;
		panel.add(report, grid);
		grid.gridy = 1;
		panel.add(options, grid);
	}
	
	/**
	 * ROI coordinates panel has three textfields: x, y, z
	 */
	private void setLayoutCoord(JPanel panel, JTextField tf_x, JTextField tf_y, JTextField tf_z, JTextField tf_bot, JTextField tf_top){
		panel.setLayout(new GridBagLayout());
        GridBagConstraints grid = new GridBagConstraints();
        JLabel label; //used in the construction phase

		int filler = 40;
		int small = 20;
		JPanel location = new JPanel();
		location.setLayout(new GridBagLayout());
		TitledBorder b = BorderFactory.createTitledBorder("Current Location (mm)");
		location.setBorder(b);
		JPanel slice = new JPanel();
		slice.setLayout(new GridBagLayout());
		b = BorderFactory.createTitledBorder("Current Slice");
		slice.setBorder(b);
		grid.fill = GridBagConstraints.NONE;
		grid.gridheight = 1;
		grid.gridwidth = 1;
		grid.weightx = 0;
		grid.weighty = 0;
		grid.gridy = 0;
		label = new JLabel("X: ");
		grid.ipadx = 0;
		grid.gridx = 1;
		location.add(label, grid);
		grid.gridx = 2;
		location.add(tf_x, grid);
		grid.gridx = 3;
		grid.ipadx = small;
		location.add(new JLabel(), grid);
		label = new JLabel("Y: ");
		grid.ipadx = 0;
		grid.gridx = 4;
		location.add(label, grid);
		grid.gridx = 5;
		location.add(tf_y, grid);
		grid.gridx = 6;
		grid.ipadx = small;
		location.add(new JLabel(), grid);
		label = new JLabel("Z: ");
		grid.ipadx = 0;
		grid.gridx = 7;
		location.add(label, grid);
		grid.gridx = 8;
		location.add(tf_z, grid);

		label = new JLabel("- ");
		grid.ipadx = 0;
		// Columns here belong to the slice panel's own grid. Only their relative order affects the
		// layout.
		grid.gridx = 10;
		slice.add(label, grid);
		grid.gridx = 11;
		slice.add(tf_bot, grid);
		grid.gridx = 12;
		grid.ipadx = small;
		slice.add(new JLabel(), grid);
		label = new JLabel("+ ");
		grid.ipadx = 0;
		grid.gridx = 13;
		slice.add(label, grid);
		grid.gridx = 14;
		slice.add(tf_top, grid);
        
		
        grid.gridx = 0;
        panel.add(location, grid);
		grid.gridx = 1;
		grid.ipadx = filler; //filler space
		panel.add(new JLabel(), grid);
        grid.gridx = 2;
        panel.add(slice, grid);
        
        tf_top.setForeground(top_color);
        tf_bot.setForeground(bot_color);
		tf_x.setHorizontalAlignment(SwingConstants.RIGHT);
		tf_y.setHorizontalAlignment(SwingConstants.RIGHT);
		tf_z.setHorizontalAlignment(SwingConstants.RIGHT);
        tf_top.setHorizontalAlignment(SwingConstants.CENTER);
        tf_bot.setHorizontalAlignment(SwingConstants.CENTER);
		tf_x.setName("x textfield");
		tf_y.setName("y textfield");
		tf_z.setName("z textfield");
		tf_top.setName("top textfield"); 
		tf_bot.setName("bottom textfield");
		tf_x.setActionCommand("x tf");
		tf_y.setActionCommand("y tf");
		tf_z.setActionCommand("z tf");
		tf_top.setActionCommand("top tf"); 
		tf_bot.setActionCommand("bot tf"); 
		// All five fields start empty, and each one gets the document whose "name" property
		// updateFromTextField relies on.
		updateGenericTF(tf_x, "");
		updateGenericTF(tf_y, "");
		updateGenericTF(tf_z, "");
		updateGenericTF(tf_top, "");
		updateGenericTF(tf_bot, "");
	}
	
	/**
	 * bottom panel holds the orientation panel, the coordinates panel and the report panel
	 */
	private void setLayoutBottom(JPanel panel, JPanel orient, JPanel coord, JPanel report){
		panel.setLayout(new BorderLayout());
		panel.add(orient,BorderLayout.WEST);
		panel.add(coord, BorderLayout.CENTER);
		panel.add(report, BorderLayout.EAST);
		
		panel.setName("bottom panel");
		orient.setName("orientation subpanel");
		coord.setName("coordinates subpanel");
	}
	
	private void setLayoutPlot(JPanel main, JPanel scrollbar, JPanel top_outline, JPanel bot_outline, JPanel bottom){
        //sets up the dimensions of this component
        //set the dimensions of the main plot panel
        this.setLayout(new GridBagLayout());
        this.setName("plot panel");
 
        int main_width = 1;
        int scroll_width = 1;
        int outline_width = 1;
        int outline_height = 1;
        int bottom_height = 1;
        double weighty = 1.0;
        // 1/1000 of the plots' weight, so nearly all extra height goes to the plots and the bottom
        // panel keeps about its preferred height.
        double bottom_weighty = weighty/1000;
        // Extra width is split 4:2, so the main view grows twice as fast as the outline column.
        // The scrollbars get none.
        double main_weightx = 4.0;
        double outline_weightx = 2.0;
        
        GridBagConstraints grid = new GridBagConstraints();
        grid.anchor = GridBagConstraints.NORTHWEST;
        grid.insets = new Insets(1,1,1,1);
 
        //set up the scrollbar
        grid.fill = GridBagConstraints.VERTICAL;
        // The main view and the scrollbars span both outline rows. The outlines sit in column 2,
        // rows 0 and 1.
        grid.gridheight = outline_height+outline_height;
        grid.gridwidth = scroll_width;
        grid.gridx = main_width;
        grid.gridy = 0;
        grid.weightx = 0.0;
        grid.weighty = weighty;
        this.add(scrollbar, grid);
 
        grid.fill = GridBagConstraints.BOTH;
        
        //set up the main plot panel
        grid.gridheight = outline_height + outline_height;
        grid.gridwidth = main_width;
        grid.gridx = 0;
        grid.gridy = 0;
        grid.weightx = main_weightx;
        grid.weighty = weighty;
        this.add(main, grid);
 
         //set up the top using the named constants:
        grid.gridheight = outline_height;
        grid.gridwidth = outline_width;
        grid.gridx = main_width + scroll_width;
        grid.gridy = 0;
        grid.weightx = outline_weightx;
        grid.weighty = weighty;
        this.add(top_outline, grid);
         
        //set up the bottom outline,
        grid.gridy = outline_height;
        grid.weightx = outline_weightx;
        grid.weighty = weighty;
        this.add(bot_outline, grid);
         
        //set up the bottom panel
        grid.gridheight = bottom_height;
        // The bottom panel spans all three columns in row 2.
        grid.gridwidth = main_width+scroll_width + outline_width;
        grid.gridx = 0;
        grid.gridy = outline_height+outline_height;
        grid.weightx = 0;
        grid.weighty = bottom_weighty;
        this.add(bottom, grid);
	}

}
