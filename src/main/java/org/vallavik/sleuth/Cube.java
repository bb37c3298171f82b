/*
 * Models a box in Renvarel coordinates, held in the corner fields x1..z2, and shows it as three
 * Square outlines positioned by updateAxial (x by y), updateCoronal (x by z) and updateSagittal (y
 * by z). A cube lives either on a PlotPanel, using its separate axial, coronal and sagittal
 * layers, or on one LayeredImagePanel, where rewritten is set and every view shares that panel's
 * scale and offsets. Drags arrive as pixel edges through reset_x and reset_y, become coordinates,
 * and the views showing the changed axis are recomputed; rescaleAll recomputes all three.
 */
package org.vallavik.sleuth;

import java.awt.Color;

import org.vallavik.paperio.obj.SimpleCube;

public class Cube extends SimpleCube {

	private LayeredImagePanel panel;

	private PlotPanel father;

	// setup cube based on values in PlotPanel
	public Cube (PlotPanel parent) {

		father = parent;
		
		if (parent == null) {
			s = 0;
			t = 5;
			b = -5;
			o = 0;
		} else {
			s = (int) parent.getSlice();
			t = (int) parent.getTopDiff();
			b = (int) parent.getBotDiff();
			o = parent.getOrientation();
		}

		// Each corner pair runs from minus b to plus t around 0, except the axis o picks, which is
		// centred on s: 0 moves z, 1 moves y, 2 moves x. With getSlice 10, getTopDiff 4,
		// getBotDiff 3 and orientation 2, x spans 7 to 14 and y and z span -3 to 4. Any other o
		// leaves the corners untouched.
		switch (o) {

		case 0:
			x1 = 0 - b;
			x2 = 0 + t;
			y1 = 0 - b;
			y2 = 0 + t;
			z1 = s - b;
			z2 = s + t;
			break;
		case 1:
			x1 = 0 - b;
			x2 = 0 + t;
			y1 = s - b;
			y2 = s + t;
			z1 = 0 - b;
			z2 = 0 + t;
			break;
		case 2:
			x1 = s - b;
			x2 = s + t;
			y1 = 0 - b;
			y2 = 0 + t;
			z1 = 0 - b;
			z2 = 0 + t;
			break;
		}

		// Orientations 0, 1 and 2 go to the squares that updateAxial, updateCoronal and
		// updateSagittal position.
		Z = new Square(this);
		Y = new Square(this);
		X = new Square(this);

		Z.setMax(min_x, min_y, max_x, max_y);
		Y.setMax(min_x, min_y, max_x, max_y);
		X.setMax(min_x, min_y, max_x, max_y);
		
		Z.setColor(defaultColor);
		Y.setColor(defaultColor);
		X.setColor(defaultColor);
		
		Z.setOrientation(0);
		Y.setOrientation(1);
		X.setOrientation(2);
	}
	
	public Cube (LayeredImagePanel parent) {
		
		// Routes every later conversion and repaint to panel; father stays null in this mode.
		this.rewritten = true;
		
		panel = parent; 
		
		s = 0;
		t = 5;
		b = 5;
		o = 0;

		// o was just set to 0, so only the first case runs and each axis spans -5 to 5.
		switch (o) {

		case 0:
			x1 = 0 - b;
			x2 = 0 + t;
			y1 = 0 - b;
			y2 = 0 + t;
			z1 = s - b;
			z2 = s + t;
			break;
		case 1:
			x1 = 0 - b;
			x2 = 0 + t;
			y1 = s - b;
			y2 = s + t;
			z1 = 0 - b;
			z2 = 0 + t;
			break;
		case 2:
			x1 = s - b;
			x2 = s + t;
			y1 = 0 - b;
			y2 = 0 + t;
			z1 = 0 - b;
			z2 = 0 + t;
			break;
		}

		Z = new Square(this);
		Y = new Square(this);
		X = new Square(this);

		Z.setMax(min_x, min_y, max_x, max_y);
		Y.setMax(min_x, min_y, max_x, max_y);
		X.setMax(min_x, min_y, max_x, max_y);
		
		Z.setColor(defaultColor);
		Y.setColor(defaultColor);
		X.setColor(defaultColor);
		
		Z.setOrientation(0);
		Y.setOrientation(1);
		X.setOrientation(2);
		
	}
	
	// does nothing, so that the squares of each cube don't
	// repaint the parent on every change
	public void repaint(int xmin, int ymin, int xmax, int ymax) {
	
	}

	public Cube(int x, int y, int z, int x_size, int y_size, int z_size,
			Color c, PlotPanel parent) {

		this(parent);
		
		// this(parent) built the default box and squares; the corners are now origin plus size, so
		// x 10 with x_size 6 gives x1 10 and x2 16, and rescaleAll pushes that to all three
		// squares.
		setColor(c);
		x1 = x;
		x2 = x + x_size;
		y1 = y;
		y2 = y + y_size;
		z1 = z;
		z2 = z + z_size;
		
		rescaleAll();
	}

	public Cube(int x, int y, int z, int x_size, int y_size, int z_size,
			Color c, LayeredImagePanel parent) {

		this(parent);

		setColor(c);
		x1 = x;
		x2 = x + x_size;
		y1 = y;
		y2 = y + y_size;
		z1 = z;
		z2 = z + z_size;
		
		rescaleAll();
	}

	/**
	 * x_1 and x_2 are horizontal pixel edges of a drag in view my_plane (0 axial, 1 coronal, 2
	 * sagittal). Axial and coronal both show x horizontally, so a drag in one refreshes the other;
	 * the sagittal view's horizontal axis is y, so its drag sets y and refreshes the axial view.
	 * The dragged view's own square is not moved here.
	 */
	public void reset_x(int x_1, int x_2, int my_plane) {
		if (my_plane == 0) {
			x1 = axialX_to_tal(x_1);
			x2 = axialX_to_tal(x_2);
			updateCoronal();
		}

		if (my_plane == 1) {
			x1 = coronalX_to_tal(x_1);
			x2 = coronalX_to_tal(x_2);
			updateAxial();
		}

		if (my_plane == 2) {
			y1 = sagittalY_to_tal(x_1);
			y2 = sagittalY_to_tal(x_2);
			updateAxial();
		}
	}

	/**
	 * Vertical edges set y in the axial view and refresh the sagittal one; in the coronal and
	 * sagittal views they set z and refresh the other of the two. Ends are stored in drag order;
	 * the update methods sort their pixels.
	 */
	public void reset_y(int y_1, int y_2, int my_plane) {
		if (my_plane == 0) {
			y1 = axialY_to_tal(y_1);
			y2 = axialY_to_tal(y_2);
			updateSagittal();
		}

		if (my_plane == 1) {
			z1 = coronalZ_to_tal(y_1);
			z2 = coronalZ_to_tal(y_2);
			updateSagittal();
		}

		if (my_plane == 2) {
			z1 = sagittalZ_to_tal(y_1);
			z2 = sagittalZ_to_tal(y_2);
			updateCoronal();
		}

	}

	private void updateAxial() {
		int xt1, xt2, yt1, yt2;
		int tmp;

		// Screen axes may run opposite to Renvarel axes, so the pixel ends are swapped to keep
		// the first corner top-left for setXY.
		xt1 = tal_to_axialX(x1);
		xt2 = tal_to_axialX(x2);
		if (xt1 > xt2) {
			tmp = xt1;
			xt1 = xt2;
			xt2 = tmp;
		}

		yt1 = tal_to_axialY(y1);
		yt2 = tal_to_axialY(y2);
		if (yt1 > yt2) {
			tmp = yt1;
			yt1 = yt2;
			yt2 = tmp;
		}

		Z.setXY(xt1, yt1, xt2, yt2);
		
        // With one panel, repaintRoi serves every view; with a PlotPanel only its axial layer
        // repaints, and with neither host nothing does.
        if (rewritten) {
      	    panel.repaintRoi();
        } else if (father != null) {
  		    father.axialIL.repaint();
        }	
	}

	private void updateCoronal() {
		int xt1, xt2, zt1, zt2;
		int tmp;

		xt1 = tal_to_coronalX(x1);
		xt2 = tal_to_coronalX(x2);
		if (xt1 > xt2) {
			tmp = xt1;
			xt1 = xt2;
			xt2 = tmp;
		}

		zt1 = tal_to_coronalZ(z1);
		zt2 = tal_to_coronalZ(z2);
		if (zt1 > zt2) {
			tmp = zt1;
			zt1 = zt2;
			zt2 = tmp;
		}

		Y.setXY(xt1, zt1, xt2, zt2);
		
        if (rewritten) {
      	    panel.repaintRoi();
        } else if (father != null) {
  		    father.coronalIL.repaint();
        }	

	}

	private void updateSagittal() {

		int yt1, yt2, zt1, zt2;
		int tmp;

		// The sagittal view puts y horizontally, so y becomes the first pixel axis and z the
		// second.
		yt1 = tal_to_sagittalY(y1);
		yt2 = tal_to_sagittalY(y2);
		if (yt1 > yt2) {
			tmp = yt1;
			yt1 = yt2;
			yt2 = tmp;
		}

		zt1 = tal_to_sagittalZ(z1);
		zt2 = tal_to_sagittalZ(z2);
		if (zt1 > zt2) {
			tmp = zt1;
			zt1 = zt2;
			zt2 = tmp;
		}

		X.setXY(yt1, zt1, yt2, zt2);
        if (rewritten) {
      	    panel.repaintRoi();
        } else if (father != null) {
  		    father.sagittalIL.repaint();
        }
	}

	/**
	 * In single-panel mode this calls repaintRoi three times, once per view.
	 */
	public void rescaleAll() {
		updateAxial();
		updateCoronal();
		updateSagittal();
	}

	// ********************
	// decode renvarel coordinates to local image coordinates
	// ********************

	private int tal_to_axialX(float xt) {
		// A coordinate becomes a pixel by scaling through distanceToPixels and adding the view's
		// offset: if distanceToPixels gives 40 and getXst gives 12, the pixel is 52. The true flag
		// picks the horizontal scale, false the vertical.
		int pix = axialDistanceToPixels(xt, true);
        if (rewritten) {
        	pix += panel.getXst();
	    } else if (father != null) {
		    pix += father.axialIL.getXst();
        }			
		return pix;
	}

	private int tal_to_axialY(float yt) {
		int pix = axialDistanceToPixels(yt, false);
        if (rewritten) {
        	pix += panel.getYst();
	    } else if (father != null) {
		    pix += father.axialIL.getYst();
        }				
		return pix;
	}

	private int axialDistanceToPixels(float d, boolean x) {
        if (rewritten) {
 		    return panel.distanceToPixels(d, x);		    
        } else if (father != null) {
		    return father.axialIL.distanceToPixels(d, x);
		}
		// With no host at all, every distance maps to 0 pixels.
		return 0;
	}

	private int axialX_to_tal(int x_l) {

		// Inverse of tal_to_axialX: the offset comes off before scaling back, so pixel 52 with
		// offset 12 scales back from 40.
		int pix = x_l;
        if (rewritten) {
        	pix -= panel.getXst();
	    } else if (father != null) {
		    pix -= father.axialIL.getXst();
        }			
		int dist = axialPixelsToDistance(pix, true);
		return dist;
	}

	private int axialY_to_tal(int y_l) {
		
		int pix = y_l;
        if (rewritten) {
        	pix -= panel.getYst();
	    } else if (father != null) {
		    pix -= father.axialIL.getYst();
        }			
		int dist = axialPixelsToDistance(pix, false);		
		return dist;
	}

	private int axialPixelsToDistance(int pixels, boolean x) {
        if (rewritten) {
 		    // Rounds to whole millimetres, so a drag then shows the box at integer Renvarel
 		    // coordinates.
 		    return Math.round(panel.pixelsToDistance(pixels, x));		    
        } else if (father != null) {
		    // Math.round sends halves upward, so 2.5 becomes 3 and -2.5 becomes -2.
		    return Math.round(father.axialIL.pixelsToDistance(pixels, x));
		}
		return 0;
	}

	private int tal_to_coronalX(float xt) {
		// Coronal conversions mirror the axial ones on the coronal layer; z uses the vertical
		// scale and getYst.
		int pix = coronalDistanceToPixels(xt, true);
        if (rewritten) {
        	pix += panel.getXst();
	    } else if (father != null) {
		    pix += father.coronalIL.getXst();
        }			
		return pix;
	}

	private int tal_to_coronalZ(float zt) {
		int pix = coronalDistanceToPixels(zt, false);
        if (rewritten) {
        	pix += panel.getYst();
	    } else if (father != null) {
		    pix += father.coronalIL.getYst();
        }			
		return pix;
	}

	private int coronalDistanceToPixels(float d, boolean x) {
        if (rewritten) {
 		    return panel.distanceToPixels(d, x);
        } else if (father != null) {
		    return father.coronalIL.distanceToPixels(d, x);
		}
		return 0;
	}

	private int coronalX_to_tal(int x_l) {
		int pix = x_l;
        if (rewritten) {
        	pix -= panel.getXst();
	    } else if (father != null) {
		    pix -= father.coronalIL.getXst();
        }			
		return coronalPixelsToDistance(pix, true);
	}

	private int coronalZ_to_tal(int z_l) {

		int pix = z_l;
        if (rewritten) {
        	pix -= panel.getYst();
	    } else if (father != null) {
		    pix -= father.coronalIL.getYst();
        }			
		return coronalPixelsToDistance(pix, false);
	}

	private int coronalPixelsToDistance(int pixels, boolean x) {
        if (rewritten) {
 		    return Math.round(panel.pixelsToDistance(pixels, x));
        } else if (father != null) {
		    return Math.round(father.coronalIL.pixelsToDistance(pixels, x));
		}
		return 0;
	}

	private int tal_to_sagittalY(float yt) {
		// In the sagittal view y is horizontal, so it takes the true flag and getXst, while z
		// takes the vertical ones.
		int pix = sagittalDistanceToPixels(yt, true);
        if (rewritten) {
        	pix += panel.getXst();
	    } else if (father != null) {
		    pix += father.sagittalIL.getXst();
        }			
		return pix;
	}

	private int tal_to_sagittalZ(float zt) {
		int pix = sagittalDistanceToPixels(zt, false);
        if (rewritten) {
        	pix += panel.getYst();
	    } else if (father != null) {
		    pix += father.sagittalIL.getYst();
        }			
		return pix;
	}

	private int sagittalDistanceToPixels(float d, boolean x) {
        if (rewritten) {
 		    return panel.distanceToPixels(d, x);
        } else if (father != null) {
		    return father.sagittalIL.distanceToPixels(d, x);
		}
		return 0;
	}

	private int sagittalY_to_tal(int y_l) {
		int pix = y_l;
        if (rewritten) {
        	pix -= panel.getXst();
	    } else if (father != null) {
		    pix -= father.sagittalIL.getXst();
        }			
		return sagittalPixelsToDistance(pix, true);
	}

	private int sagittalZ_to_tal(int z_l) {
		int pix = z_l;
        if (rewritten) {
        	pix -= panel.getYst();
	    } else if (father != null) {
		    pix -= father.sagittalIL.getYst();
        }			
		return sagittalPixelsToDistance(pix, false);
	}

	private int sagittalPixelsToDistance(int pixels, boolean x) {
        if (rewritten) {
 		    return Math.round(panel.pixelsToDistance(pixels, x));
        } else if (father != null) {
		    return Math.round(father.sagittalIL.pixelsToDistance(pixels, x));
		}
		return 0;
	}
}
