/*
 * Builds an XML workspace listing the papers and experiments whose coordinates fall in the
 * non-zero voxels of a NIfTI image. Each image voxel is mapped into the grid of the mask
 * voxels_1x1.nii.gz, each kept voxel names a "x,y,z.txt" entry in voxels_1x1.zip, and the unique
 * lines of those entries are sorted and grouped into the XML by paper and experiment. run fills
 * the workspace field and finish writes it beside the image with a ".work" extension.
 */
package org.vallavik.meta;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.vallavik.gui.View;
import org.vallavik.image.NiftiImage;
import org.vallavik.image.NiftiUtils;
import org.vallavik.util.Foci;
import org.vallavik.util.ProgressThread;
import org.vallavik.util.Sort;
import org.vallavik.util.StringUtilities;

public class getImageWorkspace extends ProgressThread
{
	private NiftiImage original;
	private NiftiImage maskImage;
	private String workspace;
	
	public getImageWorkspace()
	{
		setThreadName("getImageWorkspace");
	}

	public void initThread(View v, NiftiImage nii)
	{
		setView(v);
		if (nii == null)
		{
			System.out.println("getClusters.setImage(NiftiImage): can't set a null image");
			this.stop = true;
			return;
		}
	
		original = new NiftiImage(nii);
		
		// Relative name, so the mask is read from the working directory; if it is missing, run
		// falls back to the image's own voxel coordinates.
		String name = "voxels_1x1.nii.gz";
		maskImage = NiftiImage.readNiftiImage(name);
		System.err.println();
		if (maskImage == null)
		{
			System.err.println(name + " is null");
		}
		else
		{
			System.err.println(name + " has " + maskImage.getNonZeroVoxels() + " voxels");
		}
		
		this.stop = false;
	}
	
	/**
	 * Returns the distinct lines from all zip entries whose names are in names, in first-seen
	 * order. An IOException is printed and whatever was read so far is returned.
	 */
	private ArrayList<String> readZip(ArrayList<String> names)
	{
		int nNames = names.size();
		ArrayList<String> idList = new ArrayList<String>(nNames);
		int nLines = 0;
		int nFilesHit = 0;
		
		try
		{
			ZipFile zf = new ZipFile("voxels_1x1.zip");
			Enumeration<? extends ZipEntry> entries = zf.entries();
			while (entries.hasMoreElements())
			{
				ZipEntry ze = entries.nextElement();
				String name = ze.getName();
				// Entry names must match exactly the "x,y,z.txt" strings built in run.
				if (names.contains(name) == false) continue;
				nFilesHit++;
				
				BufferedReader br = new BufferedReader(new InputStreamReader(zf.getInputStream(ze)));
				String line;
				
				while ((line = br.readLine()) != null)
				{
					nLines++;
					if (idList.contains(line) == false)
					{
						idList.add(line);
					}
				}
				br.close();
			} 
			zf.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		System.err.println("\t" + nFilesHit + " voxels list IDs");
		System.err.println("\t" + nLines + " lines read");
		System.err.println("\t" + idList.size() + " unique IDs");
		return idList;
	}
	
	
	/**
	 * Each line must hold a paper field and an experiment field split at the first whitespace.
	 * Consecutive lines with the same paper share one simplePaper element, and an experiment is
	 * written only when it differs from the line before, so the grouping relies on the sort
	 * placing equal IDs together.
	 */
	private String getWorkspace(String[] idArray)
	{
		StringBuffer buff = new StringBuffer();
		String tab = "   ";
		buff.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE workspace SYSTEM \"http://dtd.example/DTDs/Workspace-1.0.dtd\">\n");
		buff.append("<workspace>\n");
		buff.append(tab + "<color>\n");
		buff.append(tab + tab + "<colorName>Black</colorName>\n");
		buff.append(tab + tab + "<r>0</r>\n");
		buff.append(tab + tab + "<g>0</g>\n");
		buff.append(tab + tab + "<b>0</b>\n");
		buff.append(tab + "</color>\n");
		buff.append(tab + "\n");
		
		int lastPaperID = -1;
		int lastExpID = -1;
		
		for (int i=0; i<idArray.length; i++)
		{
			String[] ids = idArray[i].split("\\s", 2);
			String paper = ids[0];
			String exp = ids[1];
			
			int parsed;
			try
			{
				parsed = Integer.parseInt(paper);
			}
			catch (Exception e)
			{
				// Non-numeric IDs become -1; the experiment name still shows the original text.
				parsed = -1;
			}
			
			if (lastPaperID != parsed)
			{
				if (lastPaperID != -1)
				{
					buff.append(tab + "</simplePaper>\n");
				}
				lastPaperID = parsed;
				// Reset so the first experiment of a new paper is always written, even if its
				// number equals the previous paper's last one.
				lastExpID = -1;
				buff.append(tab + "<simplePaper>\n");
				buff.append(tab + tab + "<id>" + lastPaperID + "</id>\n");
				buff.append(tab + tab + "<colorName>Black</colorName>\n");
	            buff.append(tab + tab + "<shape>Small Square</shape>\n");
	            buff.append(tab + tab + "<shown/>\n");
			}
			
			try
			{
				parsed = Integer.parseInt(exp);
			}
			catch (Exception e)
			{
				parsed = -1;
			}

			if (lastExpID != parsed)
			{
				lastExpID = parsed;
				buff.append(tab + tab + "<simpleExperiment>\n");
	            buff.append(tab + tab + tab + "<name>ExpID=" + exp+ "</name>\n");
	            buff.append(tab + tab + tab + "<shown/>\n");
	            buff.append(tab + tab + "</simpleExperiment>\n");
			}
		}
		
		if (lastPaperID != -1)
		{
			buff.append(tab + "</simplePaper>\n");
		}
        buff.append("</workspace>\n");
		return buff.toString();
	}
	
	public void run()
	{
		if (stop || original == null) return;
		
		setProgressString("Reading Image: %");
		setProgress(0);

		// Indices of the image's non-zero voxels, used as the set of locations to look up.
		int[] maskHash = NiftiUtils.getMaskHash(original);
		int nVoxels =  maskHash.length;
		System.err.println("\n" + original.getName());
		System.err.println("\t" + nVoxels + " non-zero voxels");

		ArrayList<String> fileNames = new ArrayList<String>(nVoxels);
		for (int v=0; v<nVoxels; v++)
		{
			int index = maskHash[v];
			Foci foci = original.getVoxel(index);
			
			if (maskImage != null)
			{
				// Looks up the same coordinate in the mask grid; voxels outside the mask are
				// dropped and kept ones take the mask's voxel coordinates, so several image voxels
				// can share one file name.
				index = maskImage.getIndex(foci);
				if (maskImage.isVoxelZero(index))
				{
					continue;
				}
				foci = maskImage.getVoxel(index);
			}
			
			String fociName = foci.getString(",",0) + ".txt";
			if (fileNames.contains(fociName) == false) fileNames.add(fociName);
		}
		
		int nFiles = fileNames.size();
		setProgressString("Reading " + nFiles + " Voxels: %");
		setProgress(1f / 3f);
	
		ArrayList<String> ids = readZip(fileNames);
		
		String[] idArray = ids.toArray(new String[ids.size()]);
		Sort.bubble(idArray);
		
		setProgressString("Creating Workspace: %");
		setProgress(2f / 3f);
		updateUI();
		
		workspace = getWorkspace(idArray);
		
		setDone();
		updateUI();
	}
	
	public static void main(String[] args)
	{
		if (args == null || args.length < 1)
		{
			System.out.println("required arguments: a NIfTI image");
			System.exit(0);
		}
	
		// Each image gets its own thread and its own ".work" file.
		for (int i=0; i<args.length; i++)
		{
			String imageName = args[i];
			NiftiImage image = NiftiImage.readNiftiImage(imageName);
			if (image == null)
			{
				System.out.println();
				System.out.println("unable to read image: " + imageName);
			}
			else
			{
				getImageWorkspace work = new getImageWorkspace();
				TextView text = new TextView(work);
				work.initThread(text, image);
				work.start();
			}
		}       
	}
	
	public void finish()
	{
		String name = original.getName();
		name = NiftiImage.removeExtension(name);
		StringUtilities.writeLines(new File(name + ".work"), workspace);
	}
}
