/*
 * An axis-aligned box kept as two float corners per axis, which may be stored in either order. The
 * min/max getters sort each pair, so callers get ordered corners. The single-axis setters follow
 * one convention: x is anchored at x1 and its width extends up, while y and z are anchored at y2
 * and z2 and their widths extend down. This is why xt returns the minimum but yt and zt return the
 * maximum. Only the no-argument constructor builds the three SimpleSquare views.
 */
package org.vallavik.paperio.obj;

import java.awt.Color;

public class SimpleCube {

        public boolean rewritten = true;

        public SimpleSquare X;
        public SimpleSquare Y;
        public SimpleSquare Z;

        private String Name = "";
        private String Color_Name = "Blue";
        private Color color = java.awt.Color.blue;

        public float x1 = 0, x2 = 0, y1 = 0, y2 = 0, z1 = 0, z2 = 0;
        /**
         * Bounds handed to each square's setMax in the no-argument constructor.
         */
        public int min_x = 0, min_y = 0, max_x = 700, max_y = 700;
        public java.awt.Color defaultColor = java.awt.Color.blue;

        public int s;
        public int t;
        public int b;
        public int o;

		/**
		 * With b = -5 and t = 5, case 0 sets every corner to 5 (0 - (-5) and 0 + 5), giving a
		 * zero-size box at (5,5,5).
		 */
		public SimpleCube() {
			rewritten = false;

			s = 0;
			t = 5;
			b = -5;
			o=0;

		    switch(o) {
		       case 0:
		    	   x1 = 0 - b; x2 = 0 + t;
		    	   y1 = 0 - b; y2 = 0 + t;
		    	   z1 = s - b; z2 = s + t;
		    	   break;
		       case 1:
		    	   x1 = 0 - b; x2 = 0 + t;
		    	   y1 = s - b; y2 = s + t;
		    	   z1 = 0 - b; z2 = 0 + t;
		    	   break;
		       case 2:
		    	   x1 = s - b; x2 = s + t;
		    	   y1 = 0 - b; y2 = 0 + t;
		    	   z1 = 0 - b; z2 = 0 + t;
		    	   break;
		   }

		   	// The squares get orientations 0, 1 and 2 for Z, Y and X, and each one keeps a
		   	// reference back to this cube.
		   	Z = new SimpleSquare(this);
	        Y = new SimpleSquare(this);
	        X = new SimpleSquare(this);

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

        /**
         * Builds no squares, so X, Y and Z stay null and rewritten stays true. For example,
         * (10,20,30,5,5,5) spans 10..15, 20..25 and 30..35.
         */
        public SimpleCube(int x, int y, int z, int x_size, int y_size, int z_size, java.awt.Color c) {
			setColor(c);

			x1 = x; x2 = x + x_size;
			y1 = y; y2 = y + y_size;
			z1 = z; z2 = z + z_size;
        }

        public String getName() { return Name; }

        public void setName(String s) { Name = s; }

        public String getColorName() { return Color_Name; }

        public void setColorName(String s) { Color_Name = s; }

        public Color getColor() { return color; }

        /**
         * Updates only the Color object; Color_Name is set separately, so the two can disagree.
         */
        public void setColor(Color c) {
 
					color = c;

					// the squares are not created by every constructor
					if (X != null) X.setColor(c);
					if (Y != null) Y.setColor(c);
					if (Z != null) Z.setColor(c);
        }

        public String toString() {
        	int[] min = getMinPoint();
        	int[] max = getMaxPoint();
           return Name + ", " + Color_Name + ", (" + min[0] + ", " + min[1] + ", " + min[2] + ") to (" 
						    + max[0] + ", " + max[1] + ", " + max[2] + ")";
        }

		public String getString() {
			// Uses min x but max y and z, which matches the anchors the single-axis setters write.
			return Name + ", " + Color_Name + ", X=" + xt() + ", Y=" + yt() + ", Z=" + zt() + ", X_wdth=" + xt_w()
			+ ", Y_wdth=" + yt_w() + ", Z_wdth=" + zt_w();
		}

		public void setPoints(int x1, int y1, int z1, int x2, int y2, int z2) {
			this.x1 = x1; this.x2 = x2; this.y1 = y1; this.y2 = y2; this.z1 = z1; this.z2 = z2;
		}

		public void setPoints(float x1, float y1, float z1, float x2, float y2, float z2) {
			this.x1 = x1; this.x2 = x2; this.y1 = y1; this.y2 = y2; this.z1 = z1; this.z2 = z2;
		}

		public float[] getMinFloat() { return new float[] { Math.min(x1, x2), Math.min(y1, y2), Math.min(z1, z2) }; }
		public float[] getMaxFloat() { return new float[] { Math.max(x1, x2), Math.max(y1, y2), Math.max(z1, z2) }; }

		/**
		 * Math.round on a float rounds half up, so 2.5 becomes 3 and -2.5 becomes -2.
		 */
		public int[] getMinPoint() { return new int[] { Math.round(Math.min(x1, x2)), Math.round(Math.min(y1, y2)), Math.round(Math.min(z1, z2)) }; }
		public int[] getMaxPoint() { return new int[] { Math.round(Math.max(x1, x2)), Math.round(Math.max(y1, y2)), Math.round(Math.max(z1, z2)) }; }

		public int xt() { return Math.round(Math.min(x1, x2)); }
		public int xt_w() { return Math.round(Math.abs(x2 - x1)); }
		public int yt() { return Math.round(Math.max(y1, y2)); }
		public int yt_w() { return Math.round(Math.abs(y2 - y1)); }
		public int zt() { return Math.round(Math.max(z1, z2)); }
		public int zt_w() { return Math.round(Math.abs(z2 - z1)); }

		public void setX(int x) { x1 = x; }
		public void setY(int y) { y2 = y; }
		public void setZ(int z) { z2 = z; }

		public void setXw(int xw) { x2 = x1 + xw; }
		public void setYw(int yw) { y1 = y2 - yw; }
		public void setZw(int zw) { z1 = z2 - zw; }

		/**
		 * Order matters: each width setter reads the anchor just written, so
		 * setSize(10,20,30,4,5,6) gives x 10..14, y 15..20 and z 24..30.
		 */
		public void setSize(int x, int y, int z, int w, int h, int d) { setX(x); setY(y); setZ(z); setXw(w); setYw(h); setZw(d); }

		/**
		 * Inclusive on every face, so a point lying exactly on a corner value counts as inside.
		 */
		public boolean is_it_in(float x, float y, float z) {
			float a1 = Math.min(x1, x2);
			float a2 = Math.max(x1, x2);

			float b1 = Math.min(y1, y2);
			float b2 = Math.max(y1, y2);

			float c1 = Math.min(z1, z2);
			float c2 = Math.max(z1, z2);

			if((a1 <= x) && (x <= a2) && (b1 <= y) && (y <= b2) && (c1 <= z) && (z <= c2)) return true;
			else return false;
		}
    }
