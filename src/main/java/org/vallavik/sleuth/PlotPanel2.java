/*
 * Drives a three-canvas slice viewer: one large canvas shows the chosen view (axial, coronal or
 * sagittal) and two smaller canvases show the other two views with the slice and its upper and
 * lower bounds drawn as lines. The slice position and the two offsets are kept separately for each
 * orientation, and three scrollbars and five text fields both edit and display them. Scrollbar and
 * text-field events flow into adjustScrollbar and updateFromTextField, which update the stored
 * values, push them to every canvas through setLines, and then rebuild the other controls to
 * match. A press-to-release lock keeps one scrollbar's drag from being overridden by the events
 * that its own updates set off on the other two. A coordinate reporter dialog can be opened to
 * list the focus under the cursor, or a Renvarel lookup of the point.
 */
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

public class PlotPanel2
extends JPanel
implements ActionListener,
                       MouseListener,
                       AdjustmentListener,
                       DocumentListener
{
	
	/**
	 * Owning frame; it supplies papers and cubes, positions the reporter dialog and opens the plot
	 * options.
	 */
	private SleuthFrame frame;
	/**
	 * Current main view: 0 axial, 1 coronal, 2 sagittal. It indexes delta_pos, delta_neg and
	 * slice.
	 */
	private int orientation;
	
	private LayeredImagePanel can_main;	
	private LayeredImagePanel can_top;	
	private LayeredImagePanel can_bot;
	
	/**
	 * Distance above the slice to the top line, one entry per orientation; with the defaults,
	 * slice 0 gives a top line at 5.
	 */
	private float[] delta_pos = new float[] {5,5,5};
	/**
	 * Distance below the slice to the bottom line, one entry per orientation.
	 */
	private float[] delta_neg = new float[] {5,5,5};
	/**
	 * Slice position per orientation, so switching views brings back each view's own slice.
	 */
	private float[] slice = new float[] {0,0,0};
	/**
	 * Smallest allowed offset between slice and bound in adjustScrollbar; at 0 a bound may sit on
	 * the slice but may not cross it.
	 */
	private float min_dif = 0;
	
	/**
	 * The reporter dialog is created on first open and reused after that.
	 */
	private RenvarelUtility talDaemon;             private CoordinateReporter reporter;
	private boolean isReporting = false;                   private JButton but_report = new JButton();
	private JButton but_options = new JButton();
		
	// canvases currently showing each view
	LayeredImagePanel axial;
	/**
	 * These three references are reassigned by setOrientation to whichever canvas shows that view,
	 * so they track views, not screen positions.
	 */
	LayeredImagePanel coronal;
	LayeredImagePanel sagittal;
	
	private JScrollBar  sb_top = new JScrollBar();
	private JScrollBar  sb_bottom = new JScrollBar();
	private JScrollBar  sb_slice = new JScrollBar();
	
	private Color top_color = new Color(200,0,0);
	private Color slice_color = new Color(0,0,200);
	private Color bot_color = new Color(0,150,0);
	
	/**
	 * Drag lock: while set, adjustScrollbar only handles events from the scrollbar whose mode is
	 * stored in using (0 slice, 1 top, 2 bottom).
	 */
	private boolean in_use = false;
	private int using = -1;
	
	/**
	 * Scrollbar range is 0 to SC_MAX; SC_WIDTH is overwritten to SC_MAX/50 = 20 in
	 * setLayoutScrollbar and used as the thumb size and unit increment.
	 */
	private int SC_MAX = 1000;
	private int SC_WIDTH = 50;
	
	// text fields
	private JTextField tf_X = new JTextField( 3 );
	/**
	 * Only the field that matches the current view (Z for axial, Y for coronal, X for sagittal)
	 * moves the slice when edited.
	 */
	private JTextField tf_Y = new JTextField( 3 );
	private JTextField tf_Z = new JTextField( 3 );
	private JTextField tf_top = new JTextField( 3 );
	private JTextField tf_bot = new JTextField( 3 );
			
	// radio buttons
	private JToggleButton but_axial = new JToggleButton();
	private JToggleButton but_sag   = new JToggleButton();
	private JToggleButton but_coron = new JToggleButton();
	
	/**
	 * All three canvases must exist before setOrientation, which does nothing while any of them is
	 * null. Listeners are attached only after initLayout, so the initial updateScrollbars call
	 * during layout cannot reach adjustScrollbar.
	 */
	public PlotPanel2( SleuthFrame SFrame )
	{
		super();
		this.frame = SFrame;        
        
		// create canvases
		talDaemon = new RenvarelUtility();
		can_main = new LayeredImagePanel();
		can_main.setMain( true );
		can_main.setParent( this );
		
		can_top = new LayeredImagePanel();
		can_top.setMain( false );
		can_top.setParent( this );
		
		can_bot = new LayeredImagePanel();
		can_bot.setMain( false );
		can_bot.setParent( this );
		
		setOrientation( 0 );
		
		// layout the panel
		initLayout();
		
		// add listeners
		but_axial.addActionListener( this );
		but_coron.addActionListener( this );
		but_sag.addActionListener( this );
		
		but_report.addActionListener( this );
		but_options.addActionListener( this );
				
		sb_top.addAdjustmentListener( this );
		sb_slice.addAdjustmentListener( this );
		sb_bottom.addAdjustmentListener( this );
		
		sb_top.addMouseListener( this );
		sb_slice.addMouseListener( this );
		sb_bottom.addMouseListener( this );
		
		tf_top.getDocument().addDocumentListener( this );
		tf_bot.getDocument().addDocumentListener( this );
		
	}
	
	public int getOrientation()
	{ return orientation; }
	/**
	 * Assigns the views to the three canvases and rebuilds the axial, coronal and sagittal
	 * references. The side canvases get setRotated in coronal and sagittal mode, and only coronal
	 * mode links the axial and sagittal canvases through setOtherOutline. Any value outside 0 to 2
	 * reaches the default branch, which exits the JVM.
	 */
	private void setOrientation( int ori )
	{
		if( can_main == null || can_top == null || can_bot == null )
			return;
		
		orientation = ori;
		switch( ori )
		{
			case 0: // axial
			{
				can_main.setOrientation( 0 );  // axial
				can_top.setOrientation( 1 ); // coronal
				can_top.setRotated( false );
				can_bot.setOrientation( 2 );// sagittal
				can_bot.setRotated( false );
				
				// update references
				axial = can_main;
				coronal = can_top;
				sagittal = can_bot;				
				
				// reset outlines
				axial.setOtherOutline( null );
				coronal.setOtherOutline( null );
				sagittal.setOtherOutline( null );
				break;
			}
			case 1: // coronal
			{
				can_main.setOrientation( 1 ); // coronal
				can_top.setOrientation( 0 );    // axial
				can_top.setRotated( false );
				can_bot.setOrientation( 2 ); // sagittal
				can_bot.setRotated( true );
				
				// update references
				coronal = can_main;
				axial = can_top;
				sagittal = can_bot;
				
				// reset outlines
				axial.setOtherOutline( sagittal );
				coronal.setOtherOutline( null );
				sagittal.setOtherOutline( axial );
				break;
			}
			case 2: // sagittal
			{
				can_main.setOrientation( 2 ); // sagittal
				can_top.setOrientation( 0 );    // axial
				can_top.setRotated( true );
				can_bot.setOrientation( 1 ); // coronal
				can_bot.setRotated( true );
				
				// update references
				sagittal = can_main;
				axial = can_top;
				coronal = can_bot;
				
				// reset outlines
				axial.setOtherOutline( null );
				coronal.setOtherOutline( null );
				sagittal.setOtherOutline( null );
				break;
			}
			default: System.exit( 0 );
				     break;
		}
		
		// setOrientation reconfigures can_main, so the crosshair is set again here while the
		// reporter is open.
		if( isReporting )
			can_main.setCrosshairCursor();
		
		but_axial.setSelected( ori == 0 );
		but_coron.setSelected( ori == 1 );
		but_sag.setSelected( ori == 2 );
	}
	
	/**
	 * The view is taken modulo 3, and selecting the current view returns at once. After the
	 * switch, the scrollbars, outlines, text fields, cubes and canvases are rebuilt from the
	 * stored per-orientation values.
	 */
	private void changeOrientation( int view )
	{
		view = view%3;
		
		if( getOrientation() == view )
			return;
		
		setOrientation( view );
		can_main.setJustChanged( true );
		
		// Moving the scrollbars here fires adjustment events, which set the drag lock; the in_use
		// reset at the end clears it so the next user drag is not blocked.
		updateScrollbars();
		updateOutlines();
		update_Z_bot();
		update_Z_top();
		updateSliceTextField();
		updateROI();
		renderCanvases();
		
		in_use = false;
	}
	
	/**
	 * Renders the two side canvases before the main one; each is rendered before it is repainted.
	 */
	public void renderCanvases()
	{
		can_bot.render();
		can_top.render();
		can_bot.paintAgain();
		can_top.paintAgain();
		
		can_main.render();
		can_main.paintAgain();
	}
	
	/**
	 * Runs when a scrollbar is released. It maps the slice scrollbar back to a distance for the
	 * current view, changes the displayed slice number only when asked, redraws the locations on
	 * the main canvas and shows a wait cursor meanwhile.
	 */
	private void reset_main_view( boolean change_slice )
	{
		can_main.setWaitCursor();
		
		float sc = getSliceScrollPercent();
		float dist = PixelMeasurer.percentToDistance( sc ,
				                                  getOrientation() );
		if( change_slice )
			can_main.setSliceNumber( dist );
		setSliceDist( dist );
		
		System.out.println( "reset_main_view("+change_slice+")" );
		can_main.wipeLocations();
		can_main.drawLocations();
		can_main.render();
		can_main.repaint();
		can_main.setDefaultCursor();
	}
	
	public void repaintAll()
	{
		can_main.paintAgain();
		can_top.paintAgain();
		can_bot.paintAgain();
	}
	
	public void updateXTextField( float f )
	{ updateGenericTF( tf_X , f ); }
	public void updateYTextField( float f )
	{ updateGenericTF( tf_Y , f ); }
	public void updateZTextField( float f )
	{ updateGenericTF( tf_Z , f ); }
	/**
	 * The top and bottom fields show offsets from the slice, rounded to whole numbers, not
	 * absolute positions.
	 */
	public void update_Z_top()
	{ updateGenericTF( tf_top , getTopDiff() ); }
	public void update_Z_bot()
	{ updateGenericTF( tf_bot , getBotDiff() ); }
	
	private void updateGenericTF( JTextField jtf , float f )
	{ updateGenericTF( jtf , ""+Math.round( f ) ); }
	/**
	 * Replaces the field's document instead of editing it. The text is inserted before this panel
	 * listens, so rebuilding a field does not loop back into updateFromTextField. The field's
	 * component name is copied into the document's "name" property, which updateFromTextField uses
	 * to tell the fields apart, so names must be set before this runs. Exceptions are printed and
	 * the field keeps its old document.
	 */
	private void updateGenericTF( JTextField jtf , String s )
	{
		try
		{
			FloatDocument fd = new FloatDocument( jtf.getWidth()*2 );
			fd.insertString( 0 , s , null );
			fd.putProperty( "name" , jtf.getName() );
			fd.addDocumentListener( this );
			jtf.setDocument( fd );
		}
		catch( Exception e ) { e.printStackTrace(); }
	}
	
	public void updateSliceTextField()
	{ updateSliceTextField( getSlice() );  }
	private void updateSliceTextField( float slice )
	{ updateSliceTextField( slice , orientation ); }
	/**
	 * The slice coordinate goes to the axis the current view cuts: axial to Z, coronal to Y,
	 * sagittal to X.
	 */
	private void updateSliceTextField( float slice , int view )
	{
		if( view == 0 )     // axial
			updateZTextField( slice );
		if( view == 1 )    // coronal
			updateYTextField( slice );
		if( view == 2 )    // sagittal
			updateXTextField( slice );	
	}
	
	/**
	 * Finds the edited field by the document's "name" property. Top and bottom offsets below 0 are
	 * clamped to 0. A coordinate field moves the slice only when it is the axis of the current
	 * view; for example, editing Y while in axial view changes nothing but the outline and
	 * scrollbar refresh. The scrollbars are then moved to match the new values.
	 */
	public void updateFromTextField( FloatDocument d )
	{
		float f = d.getFloatValue();
		String name = (String)( d.getProperty( "name" ) );
		
		// negative numbers are not permitted!
		if( name.equals( tf_top.getName() ) )
		{
			if( f < 0 )
				f = 0;
			setTopDiff( f );
			
			tf_top.revalidate();
			tf_top.repaint();
		}
		
		if( name.equals( tf_bot.getName() ) )
		{
			if( f < 0 )
				f = 0;
			setBotDiff( f );
			
			tf_bot.revalidate();
			tf_bot.repaint();
		}
		
		if( ( name.equals( tf_X.getName() ) && orientation == 2 ) ||
		    ( name.equals( tf_Y.getName() ) && orientation == 1 ) ||
		    ( name.equals( tf_Z.getName() ) && orientation == 0 ) )
		{
			setSliceDist( f );
			can_main.setSliceNumber( f );
			can_main.wipeLocations();
			can_main.drawLocations();
			can_main.render();
			can_main.repaint();
		}

		updateOutlines();
		updateScrollbars();
	}
		
	/**
	 * These three getters read the stored values for the current orientation only.
	 */
	public float getSlice()
	{ return slice[ orientation ]; }	
	public float getTopDiff()
	{ return delta_pos[ orientation ]; }	
	public float getBotDiff()
	{ return delta_neg[ orientation ]; }
	
	/**
	 * Sends the new slice, with the current view's stored offsets, to all three canvases, then
	 * stores it. setLines takes the offsets themselves, not absolute bound positions.
	 */
	public void setSliceDist( float slice )
	{	
		can_main.setLines( delta_pos[ orientation ] , 
				           slice ,
				           delta_neg[ orientation ] );	
		can_top.setLines( delta_pos[ orientation ] ,
				          slice ,
				          delta_neg[ orientation ] );
		can_bot.setLines( delta_pos[ orientation ] ,
				          slice ,
				          delta_neg[ orientation ] );
		this.slice[ orientation ] = slice;
	}
	
	/**
	 * Same as setSliceDist, but replaces the upper offset and keeps the stored slice and lower
	 * offset.
	 */
	public void setTopDiff( float top )
	{
		can_main.setLines( top ,
				           slice[ orientation ] ,
				           delta_neg[ orientation ] );
		can_top.setLines( top ,
				          slice[ orientation ] ,
				          delta_neg[ orientation ] );
		can_bot.setLines( top ,
				          slice[ orientation ] ,
				          delta_neg[ orientation ] );
		delta_pos[ orientation ] = top;
	}
	
	public void setBotDiff( float bot )
	{
		can_main.setLines( delta_pos[ orientation ] ,
				           slice[ orientation ] ,
				           bot );
		can_top.setLines( delta_pos[ orientation ] ,
				          slice[ orientation ] ,
				          bot );
		can_bot.setLines( delta_pos[ orientation ] ,
				          slice[ orientation ] ,
				          bot );
		delta_neg[ orientation ] = bot;
	}
	
	/**
	 * Sets all three values for the current orientation at once and pushes them to every canvas.
	 */
	public void setSliceLines( float top ,
			                   float slice ,
			                   float bot )
	{
		can_main.setLines( top ,
				           slice ,
				           bot );
		can_top.setLines( top ,
				          slice ,
				          bot );
		can_bot.setLines( top ,
				          slice ,
				          bot );
		delta_pos[ orientation ] = top;
		this.slice[ orientation ] = slice;
		delta_neg[ orientation ] = bot;			
	}
	   
	/**
	 * Re-sends the stored values to every canvas and repaints the two side canvases, where the
	 * lines are drawn.
	 */
	public void updateOutlines()
	{
		int o = orientation;
		setSliceLines( delta_pos[ o ] , 
				       slice[ o ] , 
				       delta_neg[ o ] );
		can_top.paintAgain();
		can_bot.paintAgain();
	}
	public void colorOutlines()
	{ colorOutlines( top_color , slice_color , bot_color ); }
	/**
	 * Only the side canvases get line colours; the main canvas is not passed any.
	 */
	private void colorOutlines( Color top , Color slice , Color bot )
	{		
		can_bot.setColors( top , slice , bot );
		can_top.setColors( top , slice , bot );
	}
	
	public void colorScrollbars()
	{ colorScrollbars( top_color , slice_color , bot_color ); }
	private void colorScrollbars( Color top , Color slice , Color bot )
	{
		sb_top.setBackground( top );
		sb_slice.setBackground( slice );
		sb_bottom.setBackground( bot );
		
		sb_top.setForeground( top );
		sb_slice.setForeground( slice );
		sb_bottom.setForeground( bot );
	}
	
	/**
	 * Maps the thumb position to 0..1 over the range the thumb can actually reach. With maximum
	 * 1000 and thumb 20, a value of 490 gives 490/980 = 0.5, and 980 gives 1.0.
	 */
	public float getScrollPercent( JScrollBar jsb )
	{
		return ( (float)jsb.getValue() ) /
							    (  jsb.getMaximum() -
							       jsb.getVisibleAmount() );
	}
	public float getTopScrollPercent()
	{ return getScrollPercent( sb_top ); }
	public float getSliceScrollPercent()
	{ return getScrollPercent( sb_slice ); }
	public float getBotScrollPercent()
	{ return getScrollPercent( sb_bottom ); }
	
	/**
	 * Inverse of getScrollPercent, truncated to an int: 0.5 gives 490. Setting a new value fires
	 * adjustmentValueChanged.
	 */
	public void setScrollPercent( JScrollBar jsb , float percent )
	{ 
		jsb.setValue( (int)( percent*(jsb.getMaximum()-jsb.getVisibleAmount()) ) );
	}
	public void setTopScrollPercent( float percent )
	{ setScrollPercent( sb_top , percent ); }
	public void setSliceScrollPercent( float percent )
	{ setScrollPercent( sb_slice , percent ); }
	public void setBotScrollPercent( float percent )
	{ setScrollPercent( sb_bottom , percent ); }
	
	/**
	 * Places all three thumbs from the stored values. Top and bottom are turned into absolute
	 * positions first: slice 10 with offsets 5 and 5 gives 15 and 5, and each is then converted to
	 * a percent for the current view.
	 */
	public void updateScrollbars()
	{		
		float slice = getSlice();
	   	float top   = slice + getTopDiff();
		float bot   = slice - getBotDiff(); 
		float   slice_p = PixelMeasurer.distanceToPercent( slice ,
				                                           getOrientation() );
		float   top_p = PixelMeasurer.distanceToPercent( top ,
				                                         getOrientation() );
		float   bot_p = PixelMeasurer.distanceToPercent( bot ,
				                                         getOrientation() );
		setTopScrollPercent( top_p );
		setSliceScrollPercent( slice_p );
		setBotScrollPercent( bot_p );
	}
	
	
	/**
	 * Handles a move of one scrollbar (0 slice, 1 top, 2 bottom). It returns while the panel is
	 * not showing, or while another scrollbar holds the drag lock; otherwise it takes the lock for
	 * this mode.
	 */
	public void adjustScrollbar( int Mode )
	{
		if( !isShowing() )
			return;

		if( in_use && Mode != using )
			return;
		in_use = true;
		using = Mode;
		
		float slice = getSlice();
		float top_dif = getTopDiff();
		float bot_dif = getBotDiff();
		
		// 0 means SLICE!
		if( Mode == 0 )
		{
			// Moving the slice keeps both offsets, so the top and bottom thumbs are moved to
			// follow it.
			float slice_scroll = getSliceScrollPercent();
			slice = PixelMeasurer.percentToDistance( slice_scroll ,
					                                 getOrientation() );
			float percent = PixelMeasurer.distanceToPercent( slice+top_dif ,
					                                         getOrientation() );
			setTopScrollPercent( percent );
			
			percent = PixelMeasurer.distanceToPercent( slice-bot_dif ,
					                                   getOrientation() );
			setBotScrollPercent( percent );			
			setSliceDist( slice );
			updateSliceTextField();
		}
		
		// TOP
		if( Mode == 1 )
		{
			try
			{
				float top_scroll = getTopScrollPercent();
				float top_dist = PixelMeasurer.percentToDistance( top_scroll ,
						                                          getOrientation() );
				// The top bound may not fall below slice + min_dif. If it does, the offset is
				// clamped and the thumb pushed back. Otherwise the offset is rounded: slice 10 and
				// top at 17.6 give 8.
				if( top_dist < slice+min_dif ) {
					top_dif = min_dif;
					top_scroll = PixelMeasurer.distanceToPercent( slice+top_dif ,
							                                      getOrientation() );
					setTopScrollPercent( top_scroll );
				}
				else
					top_dif = (float)Math.round( top_dist-slice );				
				setTopDiff( top_dif );
				update_Z_top();
			}
			catch( Exception e ) {}
		}
		
		// BOTTOM
		if( Mode == 2 )
		{
			float bot_scroll = getBotScrollPercent();
			float bot_dist = PixelMeasurer.percentToDistance( bot_scroll ,
					                                          getOrientation() );
			// Mirror of the top rule: a bottom bound above slice − min_dif is clamped. Otherwise,
			// slice 10 and bottom at 3.4 give a rounded offset of 7.
			if( bot_dist > slice-min_dif ){
				bot_dif = min_dif;
				bot_scroll = PixelMeasurer.distanceToPercent( slice-bot_dif ,
						                                      getOrientation() );
				setBotScrollPercent( bot_scroll );
			} else {
				bot_dif = (float)Math.round( slice-bot_dist );
					
			}
			setBotDiff( bot_dif );
			update_Z_bot();
		}
		
		updateOutlines();		
		return;
	}
	
	public boolean isReporting()
	{ return isReporting; }
	
	/**
	 * Reuses a single dialog. The crosshair cursor on the main canvas shows that clicks are being
	 * reported.
	 */
	public void openReporter() {
		if( reporter == null )
			reporter = new CoordinateReporter( frame , 
					                      "Coordinate Reporter" ,
					                      true );
		
		isReporting = true;
		frame.setBelowLeft( reporter );
		reporter.setVisible( true );
		can_main.setCrosshairCursor();
	}
	
	
	/**
	 * Expects openReporter to have created the dialog first. The dialog is cleared and disposed
	 * but kept, so a later open shows it again empty.
	 */
	public void closeReporter()
	{
		isReporting = false;
		reporter.clearText();
		reporter.dispose();
		can_main.setDefaultCursor();
	}
	
	/**
	 * pel holds paper index, experiment index and focus index. Experiment and location numbers are
	 * shown 1-based. The Renvarel lookup on xyz runs only when the focus has no label of its own.
	 */
	public void reportCoordinate( int[] xyz ,
			                      int[] pel )
	{
		// The text is built as the coordinate, a tab, the source description and an optional Z/P
		// value on one line, followed by a tab-indented label or Renvarel result line. For
		// example, pel {2,0,4} in a paper whose id is 0 gives "(coord)\tExpName, Location #5".
		String s = "";
		boolean label = false;
		
		if( pel != null && pel.length == 3 )
		{
			LocalPaper p = getPaper( pel[0] );
			int id = p.getBMapID();
			String expName = p.getExperimentName( pel[1] );
			Foci f = p.getFoci( pel[1] , pel[2] );
			
			s += "(" + f.getCoord( "," , 0 ) + ")\t";
			// A paper id of 0 is shown by experiment name and location number; any other id is
			// shown by paper id and experiment number.
			if( id == 0 ) {
				s += expName;
				s += ", Location #" + (pel[2]+1);
			} else {
				s += "Paper " + id;
				s += ", Experiment #" + (pel[1]+1);
				s += ", " + expName;
			}
			if( f.s != null )
				s += ", Z/P: " + f.s;
			s += "\n";
			if( f.label != null ) {
				s += "\t" + f.label + "\n";
				label = true;
			}
			
		}
		else
		{
			s += "(" +xyz[0]+ "," +xyz[1]+ "," +xyz[2]+ ")\t";
			s += "No location found\n";
		}
		
		// Without a focus, or when the focus has no label, the raw xyz point is passed to the
		// Renvarel lookup. Its reply is appended even when no focus was found.
		if( !label )
		{
			String result = talDaemon.point( xyz[0] , xyz[1] , xyz[2] );
			s += "\t" + result + "\n";
		}
		
		reporter.appendText( s );
	}
	
	public LocalPaper getPaper( int i )
	{ return frame.getPaper( i ); }
	
	public int getPaperCount()
	{ return frame.getPaperCount(); }
	
	public void updatePlotLocations() {
		can_main.drawLocations();
		can_main.paintAgain();
		
		can_top.drawLocations();
		can_top.paintAgain();
		
		can_bot.drawLocations();
		can_bot.paintAgain();
	}
	
	/**
	 * Takes every cube off all canvases, rescales it and adds it back, so cube drawings follow a
	 * change of orientation. addCube also rescales, so each cube is rescaled three times.
	 */
	public void updateROI()
	{
		int count = frame.getCubeCount();
		for( int i = 0 ; i < count ; i++ )
		{
			Cube c = frame.getCube( i );
			removeCube( c );
			c.rescaleAll();
			addCube( c );
			c.rescaleAll();
		}
		renderCanvases();
	}
	
	/**
	 * These scales come from whichever canvas shows that view at the moment, main or side.
	 */
	public float getAxialScale()
	{ return axial.get_Xscale(); }
	public float getCoronalScale()
	{ return coronal.get_Xscale(); }
	public float getSagittalScale()
	{ return sagittal.get_Xscale(); }
	
	/**
	 * Adds the cube to all three canvases, then rescales it and repaints everything.
	 */
	public void addCube( Cube c )
	{
		can_main.addCube( c );
		can_top.addCube( c );
		can_bot.addCube( c );
		
		c.rescaleAll();
		repaintAll();
	}
	
	public void removeCube( Cube c )
	{
		can_main.removeCube( c );
		can_top.removeCube( c );
		can_bot.removeCube( c );
	}
		
	@Override
	public void adjustmentValueChanged( AdjustmentEvent evt ) {
		// Each scrollbar is routed to its mode in adjustScrollbar: slice 0, top 1, bottom 2.
		if( evt.getSource().equals( sb_slice ) ) {
			adjustScrollbar( 0 );
		}
		if( evt.getSource().equals( sb_top ) ) {
			adjustScrollbar( 1 );
		}
		if( evt.getSource().equals( sb_bottom ) ) {
			adjustScrollbar( 2 );
		}
	}

	@Override
	public void mouseEntered( MouseEvent evt ) {}
	@Override
	public void mouseExited( MouseEvent evt ) {}
	/**
	 * Takes the drag lock for the pressed scrollbar, so only its events are handled until release;
	 * a source that is neither top nor bottom counts as the slice.
	 */
	@Override
	public void mousePressed( MouseEvent evt ) {
		in_use = true;
		using = evt.getSource().equals( sb_top ) ? 1 : ( evt.getSource().equals( sb_bottom ) ? 2 : 0 );
	}
	public boolean isScrolling()
	{ return in_use; }
	
	/**
	 * Releasing clears the lock and redraws the main view. Only the slice scrollbar changes the
	 * displayed slice number.
	 */
	@Override
	public void mouseReleased( MouseEvent evt ) {
		in_use = false;
		if( evt.getSource().equals( sb_slice ) ) {
			reset_main_view( true ); }
		if( evt.getSource().equals( sb_top ) ||
			evt.getSource().equals( sb_bottom ) ) {
			reset_main_view( false ); }
	}
	@Override
	public void mouseClicked( MouseEvent evt )
	{ in_use = false; }
	
	/**
	 * The toggle is reselected before changing orientation because clicking an already selected
	 * toggle would deselect it, and changeOrientation returns early for the current view without
	 * touching the buttons.
	 */
	@Override
	public void actionPerformed( ActionEvent e ) {
		Object obj;
		obj = e.getSource();
		if( obj.equals( but_axial ) ) {
			but_axial.setSelected( true );
			changeOrientation( 0 );
		}
		if( obj.equals( but_coron ) ) {
			but_coron.setSelected( true );
			changeOrientation( 1 );
		}
		if( obj.equals( but_sag ) ) {
			but_sag.setSelected( true );
			changeOrientation( 2 );
		}
		if( obj.equals( but_report ) ) {
			openReporter();
		}
		if( obj.equals( but_options ) ) {
			frame.showPlotOptions();
		}
	}
	
	/**
	 * Inserts and removals both re-read the whole field value. Attribute changes are ignored.
	 */
	@Override
	public void insertUpdate( DocumentEvent de ) {
		updateFromTextField( (FloatDocument)(de.getDocument()) );
	}
	@Override
	public void removeUpdate( DocumentEvent de ) {
		updateFromTextField( (FloatDocument)(de.getDocument()) );
	}
	@Override
	public void changedUpdate( DocumentEvent de ) {
	}
	
	/**
	 * Builds the button row, the coordinate fields and the report buttons into one bottom strip,
	 * and puts the scrollbars beside the main canvas.
	 */
	private void initLayout()
	{		
		// controls for orientation
		JPanel orientation = new JPanel();
		setLayoutOrient( orientation , but_axial , but_sag , but_coron );
		
		// controls for coordinate input
		JPanel pan_coord = new JPanel();
		setLayoutCoord( pan_coord ,
				        tf_X , tf_Y , tf_Z , tf_bot , tf_top );
		
		JPanel pan_report = new JPanel();
		pan_report.setName( "report coordinates jpanel" );
		but_report.setName( "report coordinates jbutton" );
		but_options.setName( "plot options jbutton" );
		but_report.setText( "Report Coordinates" );
		but_options.setText( "Plot Options" );
		pan_report.setLayout( new GridBagLayout() );
		
		GridBagConstraints grid = new GridBagConstraints();
		grid.fill = GridBagConstraints.BOTH;
		grid.weightx = 1d;
		grid.weighty = 1d;
		grid.gridx = 0;
		grid.gridy = 0;
		pan_report.add( but_report , grid );
		grid.gridy = 1;
		pan_report.add( but_options , grid );
		
		JPanel bottom = new JPanel();
		bottom.setLayout( new BorderLayout() );
		bottom.add( orientation , BorderLayout.WEST );
		bottom.add( pan_coord , BorderLayout.CENTER );
		bottom.add( pan_report , BorderLayout.EAST );
		
		// panel for scrollbars ( and margins )
		JPanel pan_scroll = new JPanel();
		setLayoutScrollbar( pan_scroll ,
				            sb_top , sb_bottom , sb_slice );
		
		setLayoutPlot( can_main , pan_scroll ,
				       can_top , can_bot ,
				       bottom );
	}
	
	/**
	 * Sets all three scrollbars to range 0 to SC_MAX with a thumb and step of SC_MAX/50, then
	 * places the thumbs from the stored values. From left to right the order is bottom, slice,
	 * top.
	 */
	private void setLayoutScrollbar(JPanel panel, JScrollBar top, JScrollBar bottom, JScrollBar slice) {
		panel.setLayout(new GridBagLayout());
		GridBagConstraints grid = new GridBagConstraints();
		grid.insets = new Insets(0, 0, 0, 0);
		grid.anchor = GridBagConstraints.NORTHWEST;
		grid.fill = GridBagConstraints.VERTICAL;
		grid.weightx = 0;
		grid.weighty = 1;
		grid.gridy = 0;
		// add ALL panels!
		grid.gridx = 0;
		panel.add(bottom, grid);
		grid.gridx = 1;
		panel.add(slice, grid);
		grid.gridx = 2;
		panel.add(top, grid);

		// initialize values
		top.setBackground( top_color );
		slice.setBackground( slice_color );
		bottom.setBackground( bot_color );
	
		top.setCursor( new Cursor( Cursor.HAND_CURSOR ) );
		slice.setCursor( new Cursor( Cursor.HAND_CURSOR ) );
		bottom.setCursor( new Cursor( Cursor.HAND_CURSOR ) );
	
		
		top.setMaximum( SC_MAX );
		slice.setMaximum( SC_MAX );
		bottom.setMaximum( SC_MAX );
	
		top.setMinimum( 0 );
		slice.setMinimum( 0 );
		bottom.setMinimum( 0 );
	
		SC_WIDTH = SC_MAX/50;
		top.setVisibleAmount( SC_WIDTH );
		slice.setVisibleAmount( SC_WIDTH );
		bottom.setVisibleAmount( SC_WIDTH );
	
		top.setUnitIncrement( SC_WIDTH );
		slice.setUnitIncrement( SC_WIDTH );
		bottom.setUnitIncrement( SC_WIDTH );
	
		// The sizes come from the current panel and component sizes; the GridBagLayout of the
		// enclosing panel controls the final size.
		int width = panel.getSize().width;
		int height = getSize().height;
		top.setSize( width/3 , height );
		slice.setSize( width/3 , height );
		bottom.setSize( width/3 , height );
	
		colorScrollbars();
		updateScrollbars();
	} // end setLayoutScrollbar()

	/**
	 * Lombok's SneakyThrows lets any checked exception from the icon loading propagate without a
	 * throws clause.
	 */
	@SneakyThrows
	private void setLayoutOrient(JPanel panel, JToggleButton axial, JToggleButton sag, JToggleButton cor) {
		// axial is default
		panel.setLayout(new GridBagLayout());
		GridBagConstraints grid = new GridBagConstraints();
		grid.insets = new Insets(0, 0, 0, 0);
		grid.anchor = GridBagConstraints.NORTHWEST;
		grid.fill = GridBagConstraints.NONE;
		grid.gridheight = 1;
		grid.gridwidth = 1;
		grid.gridx = 0;
		grid.gridy = 0;

		ImageIcon axIcon = FileIO.openIcon(this, "icon-axial.gif", "Axial View");
		ImageIcon coIcon = FileIO.openIcon(this, "icon-coronal.gif", "Coronal View");
		ImageIcon saIcon = FileIO.openIcon(this, "icon-sagittal.gif", "Sagittal View");
		// set tooltips
		axial.setToolTipText("Axial View");
		cor.setToolTipText("Coronal View");
		sag.setToolTipText("Sagittal View");
		// add buttons
		grid.gridx = 1;
		axial.setIcon(axIcon);
		axial.setName("axial button");
		panel.add(axial, grid);

		grid.gridx = 2;
		cor.setIcon(coIcon);
		cor.setName("coronal button");
		panel.add(cor, grid);
		
		grid.gridx = 3;
		sag.setIcon(saIcon);
		sag.setName("sagittal button");
		panel.add(sag, grid);
	} // end setLayoutOrient()

	/**
	 * Lays out the X/Y/Z fields in a location box and the minus and plus offset fields in a slice
	 * box, with empty labels with ipadx as spacers. Each box has its own GridBagLayout, so gridx
	 * only orders items within it.
	 */
	private void setLayoutCoord(JPanel panel,
			                    JTextField tf_x, JTextField tf_y, JTextField tf_z,
			                    JTextField tf_bot, JTextField tf_top) {
		panel.setLayout(new GridBagLayout());
		GridBagConstraints grid = new GridBagConstraints();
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

		//location panel
		// textfield
		JLabel label = new JLabel("X: ");
		grid.ipadx = 0; // reset spacing
		grid.gridx = 1;
		location.add(label, grid);
		grid.gridx = 2;
		location.add(tf_x, grid);
		// spacer
		grid.gridx = 3;
		grid.ipadx = small;
		location.add(new JLabel(), grid);

		// textfield
		label = new JLabel("Y: ");
		grid.ipadx = 0;
		grid.gridx = 4;
		location.add(label, grid);
		grid.gridx = 5;
		location.add(tf_y, grid);
		// spacer
		grid.gridx = 6;
		grid.ipadx = small;
		location.add(new JLabel(), grid);

		// textfield
		label = new JLabel("Z: ");
		grid.ipadx = 0;
		grid.gridx = 7;
		location.add(label, grid);
		grid.gridx = 8;
		location.add(tf_z, grid);

		//slice panel
		// textfield
		label = new JLabel("- ");
		grid.ipadx = 0;
		grid.gridx = 10;
		slice.add(label, grid);
		grid.gridx = 11;
		slice.add(tf_bot, grid);
		// spacer
		grid.gridx = 12;
		grid.ipadx = small;
		slice.add(new JLabel(), grid);

		// textfield
		label = new JLabel("+ ");
		grid.ipadx = 0;
		grid.gridx = 13;
		slice.add(label, grid);
		grid.gridx = 14;
		slice.add(tf_top, grid);

		// The outer panel puts location, a wider spacer, then the slice box in columns 0 to 2.
		grid.gridx = 0;
		panel.add(location, grid);
		grid.gridx = 1;
		grid.ipadx = filler;
		panel.add(new JLabel(), grid);
		
		grid.gridx = 2;
		panel.add(slice, grid);

		//other things
		tf_top.setForeground(top_color);
		tf_bot.setForeground(bot_color);

		tf_x.setHorizontalAlignment(SwingConstants.RIGHT);
		tf_y.setHorizontalAlignment(SwingConstants.RIGHT);
		tf_z.setHorizontalAlignment(SwingConstants.RIGHT);
		tf_top.setHorizontalAlignment(SwingConstants.CENTER);
		tf_bot.setHorizontalAlignment(SwingConstants.CENTER);

		// names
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

		// add floatdocuments
		updateGenericTF(tf_x, "");
		updateGenericTF(tf_y, "");
		updateGenericTF(tf_z, "");
		updateGenericTF(tf_top, "");
		updateGenericTF(tf_bot, "");

	}
	
	/**
	 * Uses a three-column grid: the main canvas in column 0 across two rows, the scrollbars in
	 * column 1 across the same rows, and the top and bottom side canvases stacked in column 2. The
	 * control strip fills row 2 across all three columns.
	 */
	private void setLayoutPlot(JPanel main, JPanel scrollbar, JPanel top_outline, JPanel bot_outline, JPanel bottom) {
		setLayout(new GridBagLayout());
		this.setName("plot panel");
		main.setName("main canvas");
		top_outline.setName("top outline canvas");
		bot_outline.setName("bottom outline canvas");
		// constants, variables, etc.
		int main_width = 1, scroll_width = 1, outline_width = 1;
		int outline_height = 1, bottom_height = 1;
		// A weighty of 1/1000 for the bottom strip means nearly all extra height goes to the
		// canvases.
		double weighty = 1, bottom_weighty = weighty / 1000;
		// With weights 4 and 2, the main canvas gets twice the share of extra width that the side
		// column gets.
		double main_weightx = 4;
		double outline_weightx = 2;
		GridBagConstraints grid = new GridBagConstraints();
		grid.anchor = GridBagConstraints.NORTHWEST;
		grid.insets = new Insets(1, 1, 1, 1);


		//scrollbars	   
		grid.fill = GridBagConstraints.VERTICAL;
		grid.gridheight = outline_height + outline_height;
		grid.gridwidth = scroll_width;
		grid.gridx = main_width;
		grid.gridy = 0;
		grid.weightx = 0;
		grid.weighty = weighty;
		add(scrollbar, grid);

		// plot
		grid.fill = GridBagConstraints.BOTH;
		grid.gridheight = outline_height + outline_height;
		grid.gridwidth = main_width;
		grid.gridx = 0;
		grid.gridy = 0;
		grid.weightx = main_weightx;
		grid.weighty = weighty;
		add(main, grid);

		// outlines
		grid.gridheight = outline_height;
		grid.gridwidth = outline_width;
		grid.gridx = main_width + scroll_width;
		grid.gridy = 0;
		grid.weightx = outline_weightx;
		grid.weighty = weighty;
		add(top_outline, grid);
	
		grid.gridy = outline_height;
		grid.weightx = outline_weightx;
		grid.weighty = weighty;
		add(bot_outline, grid);

		grid.gridheight = bottom_height;
		grid.gridwidth = main_width + scroll_width + outline_width;
		grid.gridx = 0;
		grid.gridy = outline_height + outline_height;
		grid.weightx = 0;
		grid.weighty = bottom_weighty;
		add(bottom, grid);


	}

} // end class PlotPanel2
