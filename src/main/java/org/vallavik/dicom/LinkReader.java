package org.vallavik.dicom;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

import org.vallavik.util.ExtensionFilter;

public class LinkReader
{
	//these are the regular paths we find data in
	private String[] allPaths;
	public boolean debug = false;

	public LinkReader()
	{
		allPaths = new String[]
		{
			"/archive/icbm_data00/icbm_archive/",
			"/archive/mri_data00/mri_archive/",
			"/data/biad14_data5/epi_archive/",
			"/site_mri/dicom/temp/",
			"/archive/trio_data0/mri_archive/",
			"/archive/trio_data0/epi_archive/",
			"/archive/trio_data0/temp/"
		};
		// The roots can be moved under another folder; its name must not contain "temp".
		String root = System.getProperty("vallavik.linkreader.root", "");
		for(int i=0; i<allPaths.length; i++)
			allPaths[i] = root + allPaths[i];
	}

	// sometimes the study is going to be in a different track than the session
	// vector or array of strings may be better if there are many hits
	public String[] read(String path)
	{
		return read(path, null);
	}

	public String readStudy(String path, String study)
	{
		File f = new File(path + "/" + study);
		try
		{
			return f.getCanonicalPath();
		}
		catch(IOException io)
		{
			return null;
		}
	}

	public String[] read(String path, String study)
	{
		// studies are links inside sessions
		int length = -1;
		if(study == null)
			length = new File(path).list().length;
		else
			length = new File(path).list(new ExtensionFilter(study)).length;

		// Returns null from here on if ls fails; path must be a readable directory or list()
		// returns null and this throws.
		String[] realstudylist = new String[length];

		try
		{
			//get every symbolic link (line) in the directory and add them to the list of strings
			int count = 0;
			String ls_l = "ls -l " + path;
			Process p = Runtime.getRuntime().exec(ls_l);
			BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));
			// The array was sized from the directory listing, so collection stops once that many
			// link lines are held; the "total" header and non-link lines are skipped by the "->"
			// test.
			while( count < length )
			{
				String line = input.readLine();
				if(line == null)
					break;
				else if(line.indexOf("->") != -1 && ( study == null || (study != null && line.indexOf(study) != -1) )) // link?
					realstudylist[count++] = line;
			}
		}
		catch(IOException ioe)
		{
			System.out.println("Exception while ls -l");
			ioe.printStackTrace();
			return null;
		}

		//tear apart the link string
		for(int i=0; i<length; i++)
		{
			String s = realstudylist[i];
			// Slots stay null when ls -l printed fewer link lines than the entry count, and
			// callers must skip nulls.
			if(s == null) // fewer links than entries
				continue;
			// The link target is everything after the first two-character arrow.
			int arrow = s.indexOf("->");  //find the pointer;
			if(arrow == -1) //not a link?
			{
				System.out.println("out of tokens");
				// One unparsable line makes the whole result null, discarding links already
				// parsed.
				return null;
			}
			// trip off starting space and trailing slash
			String second = s.substring(arrow + 2);
			// Drops the single space that ls -l prints after the arrow; the first character is
			// assumed to be that space.
			String realstudypath = second.substring(1,second.length());
			if(realstudypath.endsWith("/"))	//chop slash
				realstudypath = realstudypath.substring(0,realstudypath.length()-1);
			realstudylist[i] = realstudypath;
		}

		return realstudylist;
	}

	//  "/archive/icbm/icbm_mr/A00010/02300"
	public void delete(String linksessionpath, String study)
	{
		System.out.println(linksessionpath + " " + study);
		// Reads links inside the study directory with no filter; stops at the first target ending
		// in the study name, else uses the last one.
		String[] list = read(linksessionpath + "/" + study);
		String temp = null;
		if(list == null)
			return;
		for(int i=0; i<list.length; i++)
		{
			if(list[i] == null)
				continue;
			temp = list[i];
			if(temp.endsWith("/"))
				temp = temp.substring(0, temp.length()-1);
			if(temp.endsWith(study))
				break;
		}
		if(temp == null)
			return;
		delete2(linksessionpath + "/" + study, temp);
	}

	/**
	 * Order matters: images first, then the now-empty study and session directories, then the link
	 * and its parent, since File.delete only removes empty directories.
	 */
	public void delete2(String link, String real)
	{
		File realstudy = new File(real);
		File realsession = realstudy.getParentFile();

		File linkstudy = new File(link);
		File linksession = linkstudy.getParentFile();

		//throws a SecurityException

		//First delete the images
		String[] images = null;
		try
		{
			images = realstudy.list();
			for(int i=0; i<images.length; i++)
			{
				File image = new File(realstudy.getAbsolutePath() + "/" + images[i]);
				image.delete();
			}
		}
		catch(SecurityException se)
		{
			if(debug)
				se.printStackTrace();
			// A SecurityException while clearing images stops before any directory or link is
			// removed.
			return;
		}

		//Then delete the studies

		try
		{
			realstudy.delete();
		}
		catch(SecurityException se)
		{
			if(debug)
				se.printStackTrace();
		}

		try
		{
			realsession.delete();
		}
		catch(SecurityException se)
		{
			if(debug)
				se.printStackTrace();
		}

		try
		{
			linkstudy.delete();
		}
		catch(SecurityException se)
		{
			if(debug)
				se.printStackTrace();
		}

		try
		{
			linksession.delete();
		}
		catch(SecurityException se)
		{
			if(debug)
				se.printStackTrace();
		}
	}

	/** Take two lists and return the list of elements in the second that
	 * start elements of the first.
	 */
	public Vector<String> match(String[] list, Vector<String> allowed)
	{
		// do a collision between the two lists by matching characters
		Vector<String> v = new Vector<String>(1,1);
		int size = 0;
		if(list != null)
			size = list.length;
		for(int i=0; i<size; i++)
		{
			for(int j=0; j<allowed.size(); j++)
			{
				String ptemp = allowed.elementAt(j);
				if(list[i].startsWith(ptemp))
					v.addElement(ptemp);
			}
		}
		return v;
	}

	/** Just grabs and returns the session from the fully-specified study
	 */
	public Vector<String> pseudomatch(String[] list)
	{
		Vector<String> v = new Vector<String>(list.length, 1);
		for(int i=0; i<list.length; i++)
		{
			String path = list[i];
			if(path == null)
				continue;

			File stu = new File(path);
			File ses = new File(stu.getParent());
			File part = new File(ses.getParent());
			String temp = part.getAbsolutePath();
			if(temp.endsWith("/"))
				temp = temp.substring(0,temp.length()-1);
			v.addElement(temp);
		}
		return v;
	}

	/** Just removes all dups from the input list.
	 */
	public Vector<String> simplify(Vector<String> list)
	{
		if(list == null)
			return null;
		if(list.size() < 1)
			return null;
		Vector<String> v = list; // why create new vector?
		for(int i=0; i<v.size(); i++)
		{
			int j = i+1;
			while(j<v.size())
			{
				String s1 = v.elementAt(i);
				String s2 = v.elementAt(j);
				if(s1.equals(s2))
				{
					v.removeElementAt(j);
					continue;
				}
				j++;
			}
		}
		return v;
	}

	//returns true if the input format for a session is okay
	public boolean isValid(String session, String study)
	{
		// must include session
		if(session == null)
		{
			System.out.println("Must include a session name");
			return false;
		}

		// make sure the begining is ok
		int length = session.length();
		// An empty session string throws here.
		char c = session.charAt(0);
		if(c == 'A' ||
			c == 'B' ||
			c == 'C' ||
			c == 'D' ||
			c == 'E' ||
			c == 'F' ||
			c == 'M' ||
			c == 'P' ||
			c == 'R' ||
			c == 'S' )
			;
		else
		{
			System.out.println("The session must start with A, B, C, D, E, F, M, P, R, or S");
			return false;
		}

		// make sure each successive letter is okay
		for(int i=1; i<length; i++)
		{
			c = session.charAt(i);
			if(!Character.isLetterOrDigit(c))
			{
				System.out.println("The session name must be only letters or digits");
				return false;
			}
		}

		// need study number
		if(study == null)
			return true;

		//require 5 study number digits
		if(study.length() != 5)
		{
			System.out.println("Study names need to be 5 characters long");
			return false;
		}

		for(int i=0; i<5; i++)
		{
			c = study.charAt(i);
			if(!Character.isDigit(c))
			{
				System.out.println("The study number must be 5 digits");
				return false;
			}
		}

		return true;
	}

	/**
	 * Returns base paths joined with the session that pass every check; on no hits returns an
	 * empty array, never null.
	 */
	public String[] checkPath(String session, String study, boolean write)
	{
		ArrayList<String> list = new ArrayList<String>();

		// look for matching session
		for(int i=0; i<allPaths.length; i++)
		{
			File f = new File(allPaths[i] + "/" + session);
			if(f.exists())
			 list.add(allPaths[i]);
		}

		// no hits?
		if(list.size() == 0)
		{
			char c = session.charAt(0);
			if(c == 'A')
				System.out.println("Type A sessions are not archived");
			if(c == 'M')
			{
				System.out.println("Unable to find " + session + "/" + study);
				System.out.println("You must be on host52.example to see some types of studies");
				System.out.println("\t(e.g. \"M\" studies and studies with unrecognized file names)");
			}
			return new String[0];
		}

		// check paths for studies and permissions - also remove trailing slashes
		for(int i=list.size()-1; i>=0; i--)
		{
			String s = list.get(i);
			while(s.endsWith("/"))
				s = s.substring(0,s.length()-1);

			list.set(i,s);
			File f = new File(s + "/" + session);
			if(!f.exists())
			{
				System.out.println(session + " - does not exist.");
				// The loop runs from the end, so removing an entry leaves the unchecked ones in
				// place.
				list.remove(s);
			}
			else if(!f.canRead())
			{
				System.out.println(session + " - insufficient permissions");
				list.remove(s);
			}
			else if(!f.canWrite() && write)
			{
				System.out.println(session + " - insufficient permissions");
				list.remove(s);
			}
			else if(!f.isDirectory())
			{
				System.out.println(session + " - unexpected format");
				list.remove(s);
			}
			else
			{
				s = s + "/" + session;
				list.set(i, s);
				if(study != null)
				{
					f = new File(s + "/" + study);
					if(!f.exists())
					{
						System.out.println(session + " / "+ study + " - does not exist.");
						list.remove(s);
					}
					else if(!f.canRead())
					{
						System.out.println(session + " / " + study + " - insufficient permissions");
						list.remove(s);
					}
					else if(!f.canWrite() && write)
					{
						System.out.println(session + " / " + study + " - insufficient permissions");
						list.remove(s);
					}
					else if(!f.isDirectory())
					{
						System.out.println(session + " / " + study + " - unexpected format");
						list.remove(s);
					}
				}
			}
		}

		return getStringArray(list);
	}

	private String[] getStringArray(ArrayList<String> list)
	{
		String[] temp = new String[list.size()];
		for(int i=0; i<temp.length; i++)
			temp[i] = list.get(i);
		return temp;
	}

	public static void main(String[] args)
	{
		// On Windows the command line is replaced with fixed arguments.
		if(System.getProperty("os.name").startsWith("Win"))
			args = new String[]{"-delete", "PE123"};
		LinkReader l = new LinkReader();
		l.main2(args);
	}

	public void main2(String[] args)
	{
		boolean help = false;
		boolean delete = false;
		boolean find = false;
		String arg1 = null;
		String arg2 = null;

		if(args.length < 1)
			help = true;
		if(args.length >= 1)
		{
			String flag = args[0];
			help = flag.equals("-help");
			find = flag.equals("-find");
			// Either "-delete", as the usage text says, or "-remove" selects deletion.
			delete = flag.equals("-delete") || flag.equals("-remove");
			if(!help && !find && !delete)
				help = true;
		}
		if(args.length >= 2)
		{
			arg1 = args[1];
			if(arg1.startsWith("-"))
				help = true;
		}
		if(args.length >= 3)
			arg2 = args[2];

		if(help)
		{
			System.out.println("link v1.4 - Aug 24, 2004 - Made by jdoe");
			System.out.println("Usage: link [-help -find -delete] <session> <study>");
			System.out.print("A flag is required.  Session & study are optional.  ");
			System.out.println("Session must start with a recognized character, followed by a letter or number, followed by some number of digits.  Study must be 5 numbers.  After the validity is checked, the session and study are used along with the saved base paths to find the data.");
			return;
		}

		if(!isValid(arg1, arg2))
			return;

		String[] paths = checkPath(arg1, arg2, delete);

		// for each path
		if(paths == null || paths.length == 0)
			return;
		else if(find)
			find(paths, arg1, arg2);
		else if(delete)
		{
			if(arg2 == null)
				deleteAll(paths, arg1);
			else
				delete(paths, arg1, arg2, true);
		}
	}

	private void find(String[] paths, String arg1, String arg2)
	{
		for(int p=0; p<paths.length; p++)
		{
			String[] realpaths = null;
			// Paths under a temp area hold real directories rather than links, so the path is
			// built directly instead of read through ls.
			if(paths[p].indexOf("temp") == -1)
				realpaths = read(paths[p], arg2);
			else
				realpaths = new String[]{paths[p] + "/" + arg1};

			// compile a set of unique session paths
			Vector<String> v = pseudomatch(realpaths);
			v = simplify(v);

			// display the sessions and their studies
			if(v == null)
			{
				System.out.println("null!");
				return;
			}
			for(int i=0; i<v.size(); i++)
			{
				String s = v.elementAt(i);
				while(s.endsWith("/"))
					s = s.substring(0,s.length()-1);
				System.out.print(s);
				System.out.print(": ");
				// Pads the label to a 35-character column; longer names get no padding.
				int diff = 35 - s.length();
				for(int j=0; j<diff; j++)
					System.out.print(" ");
				File f = new File(s + "/" + arg1);
				File[] studies = f.listFiles();
				if(studies == null)
				{
					System.out.println("sorry, unable to read " + s + "/" + arg1);
					return;
				}
				for(int j=0; j<studies.length; j++)
				{
					File study = (File)studies[j];
					if(study == null)
						System.out.print(j + "-null ");
					else
					{
						String name = study.getName();
						System.out.print(name + " ");
					}
				}
				System.out.println();
			}
		}
	}

	private void deleteAll(String[] paths, String arg1)
	{
		System.out.println("deleteAll " + arg1 + " " + paths.length);
		for(int i=0; i<paths.length; i++)
		{
			File f = new File(paths[i]);
			if(!f.exists())
			{
				System.out.println(f.getAbsolutePath() + " doesn't exist");
				continue;
			}
			File[] studies = f.listFiles();
			if(studies == null || studies.length < 1)
			{
				System.out.println(f.getAbsolutePath() + " contains no studies");
				continue;
			}
			// ask confirm delete session
			System.out.print("Found ");
			for(int j=0; j<studies.length; j++)
				System.out.print(studies[j].getName() + " ");
			System.out.println();
			System.out.println("Delete " + studies.length + " studies from " + paths[i] + "? [y/n] ");

			try
			{
				// Reads one byte from stdin; any answer other than y or Y cancels, and the rest of
				// the typed line stays buffered for the next prompt.
				int j = System.in.read();
				char c = (char)j;
				c = Character.toLowerCase(c);
				if(c != 'y')
				{
					System.out.println("Cancelled...");
					continue;
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				continue;
			}

			// delete studies
			for(int j=0; j<studies.length; j++)
			{
				String temp = studies[j].getName();
				delete(new String[]{paths[i]}, arg1, temp, false);
			}
			try
			{
				f.delete();
			}
			catch(Exception e)
			{
			}
		}
	}

	private void delete(String[] paths, String arg1, String arg2, boolean showWarnings)
	{
		if(arg2 == null)
		{
			System.out.println("Study number required");
			return;
		}

		for(int p=0; p<paths.length; p++)
		{
			String[] realpaths = null;
			if(paths[p].indexOf("temp") == -1)
				realpaths = read(paths[p], arg2);
			else
				realpaths = new String[]{paths[p] + "/" + arg2};

			// compile a set of unique session paths
			Vector<String> v = pseudomatch(realpaths);
			v = simplify(v);

			if(v == null)
			{
				return;
			}

			// Deletion proceeds only when exactly one distinct parent directory is found, so one
			// call never clears studies spread over several locations.
			if(v.size() != 1)
			{
				System.out.println("why is there more than one study to be deleted?");
				return;
			}

			if(showWarnings)
			{
				System.out.println("From " + paths[p]);
				System.out.print("Delete " + arg1 + "/" + arg2 + "? [y/n] ");

				try
				{
					int j = System.in.read();
					char c = (char)j;
					if(c == 'y' || c == 'Y')
						;
					else
					{
						System.out.println("Cancelled...");
						continue;
					}
				}
				catch(IOException e)
				{
					return;
				}
			}

			File f = new File(v.elementAt(0) + "/" + arg1 + "/" + arg2);
			File[] images = f.listFiles();

			// listFiles returns null if the study directory is unreadable or missing.
			if(images == null)
			{
				System.out.println("sorry, unable to read " + f.getAbsolutePath());
				continue;
			}
			for(int i=0; i<images.length; i++)
			{
				try
				{
					images[i].delete();
				}
				catch(SecurityException se)
				{
					se.printStackTrace();
				}
			}
		
			try
			{
				// The session directory is only removed once empty, so other studies keep it
				// alive.
				File session = f.getParentFile(); //get ready to remove that session directory too
				f.delete();
				session.delete();
			}
			catch(SecurityException se)
			{
				se.printStackTrace();
			}

			// this was found using a symbolic link, so remove the link too
			if(paths[p].indexOf("temp") == -1)
			{
				f = new File(paths[p] + "/" + arg2);
				try
				{
					f.delete();
				}
				catch(SecurityException se)
				{
					se.printStackTrace();
				}
				System.out.println("Deleted " + arg1 + "/" + arg2);
			}
		}
	}
}
