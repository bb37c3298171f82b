/*
 * Finds voxels that are local maxima or minima of a NIfTI image and writes a table of them. cli
 * parses options and loads the image, initThread stores a copy, and run clamps infinite values and
 * tests every non-zero voxel against growing cube shells, collecting passing voxels in extrema.
 * finish, through getExtremaText and getExtremaFoci, merges touching extrema into averaged foci,
 * picks how many to report, and writes one row per focus with its radius-weighted peak. Extremum
 * flags, threshold, radius and output prefix are fields shared between these steps, so run must
 * finish before the text is built.
 */
package org.vallavik.meta;

import java.io.File;
import java.util.ArrayList;

import org.vallavik.gui.View;
import org.vallavik.image.NiftiImage;
import org.vallavik.image.NiftiUtils;
import org.vallavik.util.Foci;
import org.vallavik.util.ProgressThread;
import org.vallavik.util.Sort;
import org.vallavik.util.StringUtilities;

public class getExtrema extends ProgressThread
{
	/**
	 * Result codes from isLocalExtrema; checkExtrema only tests for NOT_EXTREMA, so IS_EQUAL still
	 * lets a shell pass.
	 */
	private static int IS_EXTREMA = 3;
	private static int NOT_EXTREMA = -2;
	private static int IS_EQUAL = 0;

	/**
	 * Private copy of the input image; run rewrites its infinite voxels without touching the
	 * caller's image.
	 */
	private NiftiImage image;
	/**
	 * Voxels found by run, later replaced by the condensed list in getExtremaFoci.
	 */
	ArrayList<Foci> extrema;

	private boolean checkForMin;
	private boolean checkForMax;
	
	/**
	 * When set, threshold turns off minima search if positive and sets how many foci
	 * getExtremaText reports.
	 */
	private boolean thresholdSet = false;
	private float threshold;
	
	/**
	 * Sphere radius handed to NiftiUtils.getWeightedPeak for each reported focus.
	 */
	private float radius;
	private String outputPrefix;
	
	
	public getExtrema() 
	{
		setThreadName("getExtrema");
	}
	
	public void initThread(View v, NiftiImage nii)
	{
		setView(v);
		// A null image sets stop, so run returns at once.
		if (nii == null)
		{
			System.err.println("getExtrema.initThread: can't set a null image");
			this.stop = true;
			return;
		}
	
		image = new NiftiImage(nii);
		extrema = new ArrayList<Foci>();
		this.stop = false;
	}
	
	public static void main(String[] args)
	{
		getExtrema peaks = new getExtrema();
		peaks.cli(args);
		peaks.start();
	}
	
	public void cli(String[] args)
	{
		if (args == null || args.length < 1)
		{
			System.err.println("getExtrema usage: requires a NIfTI image");
			System.exit(0);
		}
		
		String imageName = args[0];
		
		// Default output is the image name without extension plus "_peaks"; finish adds ".xls".
		outputPrefix = NiftiImage.removeExtension(imageName) + "_peaks";
		
		debug = false;
		// Default radius 6 unless -r, -w or -d overrides it.
		radius = 6f;

		for (int i=1; i<args.length; i++)
		{
			String lower = args[i].toLowerCase();
			if (lower.startsWith("-out="))
			{
				// Substring of the original argument, so the path keeps its case even though
				// matching used the lowercased copy.
				outputPrefix = args[i].substring(5);
			}
			else if (lower.equals("-debug"))
			{
				debug = true;
			}
			else if (lower.equals("-all"))
			{
				thresholdSet = true;
				// Negative infinity makes every focus pass the threshold count in getExtremaText.
				threshold = Float.NEGATIVE_INFINITY;
			}
			else if (lower.startsWith("-value="))
			{
				try
				{
					threshold = Float.parseFloat(args[i].substring(7));
					thresholdSet = true;
					System.out.println("threshold value " + threshold);
				}
				catch (Exception e)
				{
					System.err.println("unable to parse threshold value " + args[i]);
				}
			}
			else if (lower.startsWith("-w=") ||
				     lower.startsWith("-d=") ||
				     lower.startsWith("-r="))
			{
				try
				{
					float value = Float.parseFloat(args[i].substring(3));
					if (lower.startsWith("-r"))
					{
						radius = value;
					}
					else
					{
						// Width or diameter is halved to a radius, so -w=12 gives radius 6, the
						// same as -r=6.
						radius = value/2f;
					}
				}
				catch (Exception e)
				{
					System.err.println("unable to parse sphere dimension value " + args[i]);
				}
			}
			else
			{
				System.err.println("unknown parameter: " + args[i]);
			}
		}
		
		imageName = NiftiImage.appendExtension(imageName);
		// Local variable shadows the field; initThread stores its own copy of this image.
		NiftiImage image = NiftiImage.readNiftiImage(imageName);
		if (image == null)
		{
			System.err.println("unable to read image " + imageName);
			System.exit(0);
		}

		TextView text = new TextView(this);
		initThread(text, image);
	}
	
	
	public void run()
	{
		if (stop) return;
		
		// floatValues is the array scanned by checkExtrema, so infinite values must be clamped in
		// it as well as through setVoxelFloatValue.
		float[] floatValues = image.getFloatImage();
		if (floatValues == null)
		{
			System.err.println("getExtrema: image values are null - not float image?");
			return;
		}
		
		int imageSize = image.getVoxelCount();
		short[] dim = image.getDimensions();
		// Index maths in getI/getJ/getK/getIndex assume the voxel count equals
		// dim[1]*dim[2]*dim[3], a single 3D volume.
		if (imageSize != dim[1] * dim[2] * dim[3] )
		{
			System.err.println("getExtrema: image not the proper size");
			return;
		}
		
		setProgressString("Extrema: %");
		setProgress(0);
		updateUI();

		int nonZeroTally = 0;
		double nonZeroVoxels = image.getNonZeroVoxels();
		
		// First pass finds the finite range; second pass replaces +infinity by the finite maximum
		// and -infinity by the finite minimum so comparisons stay meaningful.
		float finiteMax = Float.NEGATIVE_INFINITY;
		float finiteMin = Float.POSITIVE_INFINITY;
		for (int i=0; i<imageSize; i++)
		{
			float value = image.getVoxelFloatValue(i);
			if (Float.isInfinite(value) == false)
			{
				if (value > finiteMax)
				{
					finiteMax = value;
				}
				if (value < finiteMin)
				{
					finiteMin = value;
				}
			}
		}
		
		int infiniteValues = 0;
		for (int i=0; i<imageSize; i++)
		{
			float value = image.getVoxelFloatValue(i);
			if (Float.isInfinite(value))
			{
				try
				{
					infiniteValues++;
					if (value > 0)
					{
						floatValues[i] = finiteMax;
						image.setVoxelFloatValue(i, finiteMax);
					}
					else
					{
						floatValues[i] = finiteMin;
						image.setVoxelFloatValue(i, finiteMin);
					}
				}
				catch (Exception e)
				{
					
				}
				
			}
		}
		if (infiniteValues > 0)
		{
			System.out.println("changed " + infiniteValues + " voxels from infinite value to " + finiteMax + "/" + finiteMin);
		}
		// Maxima are searched only if some value is positive and minima only if some value is
		// negative; for values 0..8 only maxima are sought.
		checkForMax = finiteMax > 0;
		checkForMin = finiteMin < 0;
		
		// A positive threshold means only peaks above it matter, so minima search is dropped.
		if (thresholdSet && threshold > 0)
		{
			checkForMin = false;
		}

		// iterate through voxels looking for extrema
		
		for (int i=0; i<imageSize; i++)
		{
			double p = (double)(nonZeroTally++) / nonZeroVoxels;
			setProgress(p);
			updateUI();
			
			Foci foci = image.getVoxel(i);
			
			// Zero voxels are never extrema, which also keeps background out of the list.
			if (foci.value != 0.0F)
			{
				// Five shells are tested, so a voxel is kept when at least its nearest shell,
				// half-width 1, holds no more extreme value.
				int range = checkExtrema(floatValues, dim, i, 5);
				if (range > 0)
				{
					extrema.add(foci);
					if (debug) System.out.println("range=" + range + "  " + foci.getCoord(",", 1));
				}
			}
		}
		
		setDone();
		updateUI();
	}
	
	/*
	 * returns 0 if not an extrema, or the range (1-5) of the extrema
	 */
	private int checkExtrema(float[] image, short[] dim, int index, int range)
	{
		int min;
		if (checkForMin) min = range;
		else min = 0;

		int max;
		if (checkForMax) max = range;
		else max = 0;

		for (int i=0; i<range && checkForMax; i++)
		{
			int current = isLocalExtrema(image, dim, index, i+1, true);
			if (current == NOT_EXTREMA)
			{
				max = i;
				break;
			}
		}
		// A voxel counts as a maximum or a minimum, never both; minima are tried only when the
		// maximum test gave 0.
		if (max > 0) return max; // return range of the maximum
		
		for (int i=0; i<range && checkForMin; i++)
		{
			int current = isLocalExtrema(image, dim, index, i+1, false);
			if (current == NOT_EXTREMA)
			{
				min = i;
				break;
			}
		}
		if (min > 0) return min; // return range of the minimum
		
		return 0;
	}
	
		/**
		 * isLocalExtrema - checks the voxels on the shell of a cube centered on the voxel at index
		 * @param index
		 * @param range half-width of the cube
		 * @return IS_EXTREMA if the voxel is a local maximum or minimum on that shell,
		 *         IS_EQUAL if a shell voxel has the same value, NOT_EXTREMA otherwise
		 */
		private int isLocalExtrema(float[] image, short[] dim, int index, int range, boolean maximum)
		{
			if (range == 0) return IS_EQUAL;
			
			float val = image[index];
			if (val == 0.0f)
			{
				// A zero centre is rejected, matching the non-zero test in run.
				return NOT_EXTREMA;
			}
			
			int x = getI(dim, index);
			int y = getJ(dim, index);
			int z = getK(dim, index);
			boolean equalFlag = false;
			float currentVal;

			int k = z + range;
			for(int j=y - range; j <= y + range; j++ )
			{
				for(int i = x - range; i <= x + range; i ++ )
				{
					try
					{
						index = getIndex(dim, i, j, k);
						currentVal = image[index];
					} catch(Exception e)
					{
						continue;
					}
					if (currentVal == val)
					{
						equalFlag = true;
					}
					else if ((currentVal > val) == maximum)
					{
						return NOT_EXTREMA;
					}
				}
			}
			
			k = z - range;
			for(int j=y - range; j <= y + range; j++ )
			{
				for(int i = x - range; i <= x + range; i ++ )
				{
					try
					{
						index = getIndex(dim, i, j, k);
						currentVal = image[index];
					} catch(Exception e)
					{
						continue;
					}
					if (currentVal == val)
					{
						equalFlag = true;
					}
					else if ((currentVal > val) == maximum)
					{
						return NOT_EXTREMA;
					}
				}
			}

			// check the x-z planes, skipping the rows already checked
			int j = y + range;
			for(k = z - range + 1; k <= z + range - 1; k++ )
			{
				for(int i = x - range; i <= x + range; i ++ )
				{
					try
					{
						index = getIndex(dim, i, j, k);
						currentVal = image[index];
					} catch(Exception e)
					{
						continue;
					}
					if (currentVal == val)
					{
						equalFlag = true;
					}
					else if ((currentVal > val) == maximum)
					{
						return NOT_EXTREMA;
					}
				}
			}
			
			j = y - range;
			for(k = z - range + 1; k <= z + range - 1; k++ )
			{
				for(int i = x - range; i <= x + range; i ++ )
				{
					try
					{
						index = getIndex(dim, i, j, k);
						currentVal = image[index];
					} catch(Exception e)
					{
						continue;
					}
					if (currentVal == val)
					{
						equalFlag = true;
					}
					else if ((currentVal > val) == maximum)
					{
						return NOT_EXTREMA;
					}
				}
			}

			// check the y-z planes, skipping the rows already checked
			int i = x + range;
			for(k = z - range + 1; k <= z + range - 1; k++ )
			{
				for(j = y - range + 1; j <= y + range - 1; j ++ )
				{
					try
					{
						index = getIndex(dim, i, j, k);
						currentVal = image[index];
					} catch(Exception e)
					{
						continue;
					}
					if (currentVal == val)
					{
						equalFlag = true;
					}
					else if ((currentVal > val) == maximum)
					{
						return NOT_EXTREMA;
					}
				}
			}
			
			i = x - range;
			for(k = z - range + 1; k <= z + range - 1; k++ )
			{
				for(j = y - range + 1; j <= y + range - 1; j ++ )
				{
					try
					{
						index = getIndex(dim, i, j, k);
						currentVal = image[index];
					} catch(Exception e)
					{
						continue;
					}
					if (currentVal == val)
					{
						equalFlag = true;
					}
					else if ((currentVal > val) == maximum)
					{
						return NOT_EXTREMA;
					}
				}
			}
			// An equal neighbour with none more extreme still passes in checkExtrema, so plateaus
			// yield several extrema that condenseAdjacent later merges.
			if (equalFlag) return IS_EQUAL;
			return IS_EXTREMA;
		}
		
		/**
		 * Inverse of getIndex for x-fastest order: with dims 10x10x10, index 234 gives i=4, j=3,
		 * k=2.
		 */
		private int getI(short[] dim, int index)
		{
			return (index) % dim[1];
		 }
		private int getJ(short[] dim, int index)
		{
			return (index / dim[1]) % dim[2];
		}
		private int getK(short[] dim, int index)
		{
			return (index / (dim[1]*dim[2]));
		}
		private int getIndex(short[] dim, int i, int j, int k)
		{
			return (dim[1]*dim[2] * k) + (dim[1] * j) + i;
		}
		
		
		/**
		 * Groups extrema closer than 1.99 voxel sizes and replaces each group by its mean
		 * position. With 2 mm voxels the limit is 3.98 mm, taking in face, edge and corner
		 * neighbours (about 3.46 mm at most) but not voxels two steps away (4 mm). The passed list
		 * is emptied as groups are removed.
		 */
		private ArrayList<Foci> condenseAdjacent(ArrayList<Foci> list)
		{
			float maxD = 1.99f * image.getVoxelSize();
			if (debug) System.out.println("using " + maxD + " for max distance with " + image.getVoxelSize() + "mm voxels");
			ArrayList<Foci> condensed = new ArrayList<Foci>();
			while (list.isEmpty() == false)
			{
				Foci seed = list.get(0);
				ArrayList<Foci> adjacentVoxels = new ArrayList<Foci>();
				adjacentVoxels.add(seed);
				if (debug) System.out.println("finding voxels within " + maxD + " from " + seed);
				// Passes repeat until one adds nothing, so a chain of touching voxels joins the
				// group even if its ends are far apart.
				while (true)
				{
					int voxelsAdded = 0;
					for (Foci f : list)
					{
						if (adjacentVoxels.contains(f))
						{
							if (debug) System.out.println("skipping " + f.getString(",",0) + " because adjacent[" + adjacentVoxels.indexOf(f) + "]");
							continue;
						}
						for (Foci adj : adjacentVoxels)
						{
							float distance = f.getDistance(adj);
							if (distance <= maxD)
							{
								if (debug) System.out.println("adding " + f.getString(",",0) + " because " + distance + "mm away from " + adj);
								adjacentVoxels.add(f);
								voxelsAdded++;
								break;
							}
						}
					}
					if (debug) System.out.println("found " + voxelsAdded + " voxels near " + seed.getString(",",0));
					if (voxelsAdded == 0) break;
				}
				
				// A lone voxel is kept as is, keeping its original coordinates.
				if (adjacentVoxels.size() == 1)
				{
					if (debug) System.out.println("no adjacent voxels found near " + seed.getString(",",0));
					condensed.add(seed);
				}
				else
				{
					Foci average = new Foci();
					for (Foci adj : adjacentVoxels)
					{
						average.x += adj.x;
						average.y += adj.y;
						average.z += adj.z;
					}
					average.x /= (float)adjacentVoxels.size();
					average.y /= (float)adjacentVoxels.size();
					average.z /= (float)adjacentVoxels.size();

					// The averaged focus keeps the seed's value, not a mean of the group's values.
					average.value = seed.value;
					
					condensed.add(average);
				
					if (debug) 
					{
						System.out.println("replacing " + seed.getString(",",0) + " with average of " + 
								adjacentVoxels.size() + " adjacent voxels -> " + average.getString(",",2));
						System.out.print("[ ");
						for (int idx=0; idx<adjacentVoxels.size(); idx++)
						System.out.print(adjacentVoxels.get(idx).getString(",",0) + " ");
						System.out.println("]");
					}
				}
				
				// Removing the group, seed included, shrinks the list each round, so the outer
				// loop ends.
				list.removeAll(adjacentVoxels);
			}
			return condensed;
		}
		
		
		public Foci[] getExtremaFoci() 
		{
			// Local flag shadows the debug field, so the full list is always printed here.
			boolean debug = true;
			int size = extrema.size();
			if (debug) System.out.println("found " + size + " extrema voxels");
			
		
			if (debug) System.out.println("------------- Start ALL --------------------");
			if (debug)
			{
				for (int i=0; i<size; i++)
				{
					Foci f = extrema.get(i);
					System.out.println(i + "\t" + f.getString(",",0) + " " + f.value);
				}

				System.out.println("-------------- End ALL ---------------------");
			}
			extrema = condenseAdjacent(extrema);
			Foci[] extremArray = new Foci[0];
			extremArray = extrema.toArray(extremArray);
			// Order after sorting comes from Sort.bubble, and getExtremaText takes its rows from
			// the front of this array.
			Sort.bubble(extremArray);
			size = extremArray.length;
			System.out.println("now " + size + " voxels");
			for (int i=0; i<size; i++)
			{
				Foci f = extremArray[i];
				System.out.println(i + "\t" + f.getString(1) + " " + f.value);
			}
			
			return extremArray;
		}
		
		
		/**
		 * Maps each condensed focus back to a voxel index in the image; it runs condensing again
		 * through getExtremaFoci.
		 */
		public int[] getExtremaHash() 
		{
			Foci[] foci = getExtremaFoci();
			int[] hash = new int[foci.length];
			for (int i=0; i<hash.length; i++)
			{
				hash[i] = image.getIndex(foci[i]);
			}
			
			return hash;
		}
		
		
		public String[] getExtremaText()
		{
			Foci[] foci = getExtremaFoci();
			
			System.out.println("Found " + foci.length + " foci:");
			for (Foci f : foci)
			{
				System.out.println(f.getString(1) + " " + f.value );
			}
			
			// Number of foci reported, taken from the front of the array.
			int limit = 0;
			
			if (thresholdSet)
			{
				for (Foci f : foci)
				{
					// With a threshold, limit counts foci whose value exceeds it.
					if (f.value > threshold) limit++;
				}
			}
			else
			{
				// Without a threshold, limit is the larger of the count above half the first
				// focus's value and 10% of all foci. Example: 40 foci, first value 10, 3 above 5;
				// tenthIndex is 4, so 4 rows are reported.
				float half = foci.length > 0 ? foci[0].value / 2f : 0f;
				int halfIndex = 0;
				
				for (Foci f : foci)
				{
					if (f.value > half) halfIndex++;
				}
				
				int tenthIndex = Math.round(foci.length * .1f);
				
				limit =  Math.max(halfIndex, tenthIndex);
				
				if (limit != foci.length)
				{
					if (limit == halfIndex) System.out.println("limiting extrema to > max value/2 = " + half);
					else System.out.println("limiting extrema to first 10% of extrema");
				}
			}
			
			// Row 0 is the header, so rows 1..limit hold foci 0..limit-1.
			String[] text = new String[limit + 1];
			text[0] = "#\tValue   \tX\tY\tZ\twX\twY\twZ\tAvg     \tDist";
			
			for (int i=1; i<text.length; i++)
			{
				Foci peak = foci[i-1];
				// Each row gives the peak, the radius-weighted peak around it, its value and the
				// distance between the two positions.
				Foci weighted = NiftiUtils.getWeightedPeak(image, peak, radius);
				text[i] = i + "\t" + peak.value + "\t" + peak.getString("\t", 1) + "\t" + 
						   weighted.getString("\t", 1) + "\t" + weighted.value + "\t" + peak.getDistance(weighted);
				System.out.println(text[i]);
			}
			
			return text;
		}
		
		public void finish()
		{
			StringUtilities.writeLines(new File(outputPrefix + ".xls"), getExtremaText());
			return;
		}
}
