/*
 * Keeps a Paper record together with the display and selection state used to show it: one
 * LocalExperiment per experiment for color, shape, font and size, an ActivePaper that marks the
 * paper, its experiments and its locations as active, and one inclusion flag per experiment. Every
 * constructor and merge goes through setExperiments, which resizes these structures to match
 * paper.experiments. The experiment and location counts that most methods use are read back from
 * activity, so activity and paper.experiments must stay the same size. Active, included foci are
 * gathered into FociList groups, either by experiment or by population, and their coordinates can
 * be converted through a TranslateToRenvarel88 that is built on first use. The same data is also
 * rendered as HTML fragments through PaperToHtml and written out as plain-text citation and
 * tab-separated exports.
 */
package org.vallavik.sleuth;

import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.Arrays;

import org.vallavik.paper2.Citation;
import org.vallavik.paper2.Effect;
import org.vallavik.paper2.Experiment;
import org.vallavik.paper2.Locations;
import org.vallavik.paper2.Paper;
import org.vallavik.paperio.PaperToHtml;
import org.vallavik.paperio.ResultObject;
import org.vallavik.util.Foci;
import org.vallavik.util.FociList;
import org.vallavik.util.StringUtilities;
import org.renvarel.TranslateToRenvarel88;

/**
 *  LocalPaper stores Paper2 data within Sleuth.  It adds information
 *  about colors, sizes, and activity, and provides methods to make
 *  group lists out of paper objects.
 *
 */
public class LocalPaper {

    /**  An array of availabe font names **/
    private String[] fonts;

    /**
     * Holds the paper flag, one flag per experiment (activity.experiments) and one per location
     * (activity.locations[e][l]). getCount reads its array lengths, so this object decides how
     * many experiments and locations the other methods walk over.
     */
    private ActivePaper activity;

    /**
     * Holds one flag per experiment. initExperiments sets every flag back to true each time it
     * runs. An experiment needs to be both active and included before its foci enter the FociList
     * groups.
     */
    private boolean[] included;

    /** An array of experiment properties **/
    private LocalExperiment[] experiments;

    /**
     * Holds paper-wide fallbacks for color, shape, size and font. The per-experiment getters
     * return them when their lookup throws, for example on an out-of-range index. Each setXAll
     * method stores its value here and also copies it into every current LocalExperiment.
     */
    private int paperColor;
    private int paperShape;
    private int paperSize;
    private int paperFont;

    /** The paper object corresponding to this entry **/
    public Paper paper;

    /**
     * Holds per-experiment subject counts used when the paper has no population groups. A null
     * value means subject totals are worked out from populations. The FociList constructor, the
     * count constructor and setExperimentInfo fill it.
     */
    private int[] subjectCounts;

    /**
     * Stays null until getMNI or translateCoordinates calls initTranslation. From then on the same
     * translator is reused for every location of this paper.
     */
    private TranslateToRenvarel88 ttt88 = null;

    /**
     * init must run first so that activity exists before setExperiments resizes it. With a null
     * paper only a message is printed, so the experiments and included arrays stay null.
     */
    public LocalPaper(Paper p) {
        init();
        paper = p;

        if (p == null)
            System.out.println("LocalPaper(Paper2): null paper object passed to constructor!");
	else
	    setExperiments(paper.experiments);
    }

    /**
     * getPaper copies each focus's coordinates into both the raw and the translated fields of a
     * new Paper. Subject counts are copied only when the list has them for every experiment;
     * otherwise subjectCounts stays null and counts fall back to population groups.
     */
    public LocalPaper(FociList list) {
	init();
	paper = getPaper(list);

	setExperiments(paper.experiments);
	if (list.hasAllSubjectData()) {
	    subjectCounts = new int[experiments.length];
	    for (int i=0; i<subjectCounts.length; i++)
		subjectCounts[i] = list.getSubjectsByExperiment(i);
	}
    }

    /**
     * Delegates with id 0. setExperimentInfo reads a zero id as "citation fields not yet filled",
     * so papers built this way take their citation from the first result applied.
     */
    public LocalPaper(int nExp) {
        this(0, nExp);
    }

    /**
     * Builds an empty Paper with nExp null experiment slots. setExperiments then replaces each
     * slot with a new Experiment numbered 0 to nExp-1, with no locations. Every subject count
     * starts at 0.
     */
    public LocalPaper(int id, int nExp) {
	init();
	paper = new Paper();
	paper.paper_id = id;

	subjectCounts = new int[nExp];
	for (int i=0; i<nExp; i++)
	    subjectCounts[i] = 0;

	setExperiments(new Experiment[nExp]);
    }


    /**
     * Reads the font family names once per instance. The font numbers stored in LocalExperiment
     * are positions in this array, and getFontIndex searches it. A fresh ActivePaper is also
     * created, so constructors start with nothing active.
     */
    private void init() {
    	GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
    	fonts = ge.getAvailableFontFamilyNames();

        activity = new ActivePaper();
    }

    // initialize our internal experiment arrays
    private void initExperiments(final int nExp) {
    	// Create the LocalExperiment array of experiment attributes
    	if ((experiments == null) || (experiments.length != nExp))
    	    experiments = new LocalExperiment[nExp];

    	// set up experiment attributes (plus we need to initialize)
    	for (int i=0; i < nExp; i++) {
            // Each slot gets a new LocalExperiment even when the array is reused, so earlier
            // colors, shapes, fonts and sizes are lost. This is why merge saves the old objects
            // before it calls setExperiments.
            experiments[i] = new LocalExperiment();
    	}   

    	if (activity == null)
	    activity = new ActivePaper();

	// Sizes the experiment flags to nExp. setExperiments then sets each location count through
	// initLocations.
	activity.setExperimentCount(nExp);

	// The flags are rebuilt as all true on every call, so earlier setIncluded choices are lost
	// whenever the experiment set is rebuilt, merge included.
	included = new boolean[nExp];
	Arrays.fill(included, true);
    }   // end initExperiments


    /**
     * initLocations (int expIndex, int nLoc)
     * @param int expIndex - experiment subscript
     * @param int nLoc - number of locations in this experiment
     * 
     * This method checks the array of location objects,
     * and adds more objects if needed.
     */
    public void initLocations (int expIndex, int nLoc) {
    	// A locations array of a different length is replaced as a whole, which drops its existing
    	// Locations. An array of the right length is kept, and only its null slots are filled.
    	// setExperiments passes the current length so that existing foci survive.
    	if (paper != null) {
    	    // ensure that we have an adequate number of Locations
    	    if ((paper.experiments[expIndex].locations == null) ||
    			(paper.experiments[expIndex].locations.length != nLoc))
    	    {
	    		paper.experiments[expIndex].locations = new Locations[nLoc];
    	    }
    	    // ensure that individual locations are populated
    	    for (int i=0; i<nLoc; i++) {
	    		if (paper.experiments[expIndex].locations[i] == null) {
	    		    paper.experiments[expIndex].locations[i] = new Locations();
	    		}
    	    }
    	}
    	// Runs even when paper is null, so the location count in activity always ends up equal to
    	// nLoc for this experiment.
    	activity.setLocationCount(expIndex, nLoc);
    }   // end initLocations     

    /**
     * Groups results by getBMapID into one LocalPaper per paper, in order of first appearance.
     * Each group's size becomes that paper's experiment count, one result per experiment. For
     * example, IDs [7, 7, 9] give paper 7 with two experiments and paper 9 with one. The input
     * list is emptied as it is consumed. A null input returns null, and an empty list returns an
     * empty list.
     */
    public static ArrayList<LocalPaper> convertFromResults(ArrayList<ResultObject> results) {
		if (results == null)
	    	return null;

		ArrayList<LocalPaper> paperArray = new ArrayList<LocalPaper>();

		while (!results.isEmpty()) {
	    	// The first remaining element always belongs to its own group, so every pass removes
	    	// at least that element and the loop ends.
	    	int currentID = results.get(0).getBMapID();
	    	ArrayList<ResultObject> fromThisPaper = new ArrayList<ResultObject>();
	    	for (ResultObject r: results) {
				if (r.getBMapID() == currentID)
		    		fromThisPaper.add(r);
	    	}	// end for

	    	LocalPaper currentPaper = new LocalPaper(fromThisPaper.size());

	    	for (ResultObject r: fromThisPaper) {
				currentPaper.setExperimentInfo(r);
	    	}	// end for

	    	paperArray.add(currentPaper);
	    	// removeAll drops every element that equals one in the group, including entries that
	    	// were added to the group more than once.
	    	results.removeAll(fromThisPaper);
		}	// end while

		return paperArray;
    }	// end convertFromResults


    /**
     * Citation fields are copied only while paper_id is still 0, so the first result applied to a
     * new paper supplies them. getExperimentID is 1-based: ID 1 fills experiments[0]. An ID
     * outside 1 to getCount() throws from initLocations. subjectCounts must already exist, which
     * the count constructors ensure.
     */
    public void setExperimentInfo(ResultObject info) {
	if (paper == null) {
	    System.err.println("LocalPaper.setExperimentInfo: paper is null");
	    return;
	}

	if (paper.paper_id == 0) {
	    paper.paper_id = info.getBMapID();
	    paper.authors = info.getAuthors();
	    paper.journal = info.getJournal();
	    paper.Year = info.getYear();
	    paper.Prose_description = info.getProseDescription();
	}

	int expIndex = info.getExperimentID() - 1;
	int nLoc = info.getLocationCount();
	// Creates nLoc blank Locations for the experiment, replacing any of a different count, and
	// sizes its activity row before the experiment flag is set.
	initLocations(expIndex, nLoc);
	setActive(expIndex, info.isSearchHit());

	Experiment e = paper.experiments[expIndex];
	e.Name = info.getName();
	subjectCounts[expIndex] = info.getSubjectCount();

	String[] domains = info.getBehavioralDomains();
	int nDomains = (domains == null) ? 0 : domains.length;

	// Replaces the domain list as a whole. When the result has no domains (null), an empty array
	// is stored instead of null.
	e.Behavioral_domain = new Effect[nDomains];
	for (int i=0; i<nDomains; i++) {
	    e.Behavioral_domain[i] = new Effect();
	    e.Behavioral_domain[i].effect = domains[i];
	}
    }

    /**
     * Prints, to standard output, a line for each problem it finds: a null paper, no experiments,
     * null or empty location arrays, missing labels, or translated coordinates that are all zero.
     * It changes no state.
     */
    public void debugPaper() {
	String pre = "LocalPaper.debug(" + getBMapID() + ")";

	if (paper == null) {
	    System.out.println(pre + " null paper");
	    return;
	}

	if (paper.experiments == null) {
	    System.out.println(pre + " null experiments");
	    return;
	}

	if (paper.experiments.length == 0) {
	    System.out.println(pre + " empty experiments");
	    return;
	}

	for (int i=0; i<experiments.length; i++) {
	    debug(paper.experiments[i], pre + " exp " + (i+1));
	}
    }

    private void debug(Experiment e, String prefix) {
	if (e == null) {
	    System.out.println(prefix + " null");
	    return;
	}

	if (e.locations == null) {
	    System.out.println(prefix + " has null locations");
	    return;
	}

	if (e.locations.length == 0) {
	    System.out.println(prefix + " has empty locations");
	    return;
	}

	for (int i=0; i<e.locations.length; i++)
	    debug(e.locations[i], prefix + " loc " + (i+1));
    }

    /**
     * The all-zero test matches the one translateCoordinates uses to decide that a location still
     * needs translating.
     */
    private void debug(Locations l, String prefix) {
	if (l.Renvarel_label == null)
	    System.out.println(prefix + " null label");
	else
	    if (l.Renvarel_label.length() == 0)
		System.out.println(prefix + " empty label");

	if ((l.Xtrans == 0) && (l.Ytrans == 0) && (l.Ztrans == 0))
	    System.out.println(prefix + " translated coordinates are 0");
    }

    /**
     * A null array is ignored and leaves all state as it was. Otherwise the array itself becomes
     * paper.experiments, attribute and activity arrays are resized to its length, and null slots
     * are filled. Each experiment's location count is read from what it already holds, so its foci
     * are kept. paper must be non-null.
     */
    private void setExperiments (Experiment []exp) {
	if (exp == null)
	    return;

    	int nExp = exp.length;
    	initExperiments(nExp);

	paper.experiments = exp;
    	for (int i=0; i<nExp; i++) {
	    	if (paper.experiments[i] == null)
				paper.experiments[i] = new Experiment();

		    // Overwrites any stored ID with the 0-based position, so IDs always match array
		    // indices after this call.
		    paper.experiments[i].Experiment_ID = i;
		    int nLoc = 0;
		    if(paper.experiments[i].locations != null)
			   nLoc = paper.experiments[i].locations.length;
	    	initLocations(i, nLoc);
    	}
    }   // end  setExperiments

    /**
     * Fills defaults for imported data. The user becomes the only author when there are none, the
     * journal becomes "Local Data" when unset, and every experiment is renamed "Imported Data #n"
     * (1-based), overwriting existing names. Exceptions are printed, and any fields already
     * changed stay changed.
     */
    public void setLocalData(final String user) {
		try {
	    	if ((paper.authors == null) || (paper.authors.length == 0))
				paper.authors = new String[] {user};

		    if(paper.journal == null) 
		    	paper.journal = "Local Data";

		    // One Effect array is shared by every experiment of a functional paper, so a later
		    // change to one experiment's domain entry shows in all of them.
		    Effect[] e = new Effect[1]; 
		    e[0] = new Effect();
	    	e[0].effect = "Unknown";
	
		    int nExp = getCount();
		    for (int i=0; i<nExp; i++) {
		    	if (paper.paperType == Paper.PAPER_TYPE_FUNC)
		    		paper.experiments[i].Behavioral_domain = e; 
	
				paper.experiments[i].Name = "Imported Data #" + (i+1);
		    }
		} catch (Exception e) {
	    	e.printStackTrace();
		}

    }   // end setLocalData

    /**
     * Also sets Location_ID to the location's index. A null paper, missing locations or an
     * out-of-range index are all caught and reported as missing paper data.
     */
    public void setLabel(int expIndex, int locIndex, String label) {
		try {
	    	paper.experiments[expIndex].locations[locIndex].Renvarel_label = label;
	    	paper.experiments[expIndex].locations[locIndex].Location_ID = locIndex;
		}
		catch (Exception e) {
			System.out.println("LocalPaper.setLabel - no paper data");
		}
    }   // end setLabel


    /**
     * Appends the other paper's experiments after this one's. For example, with 3 local and 2
     * incoming, incoming experiment 0 becomes index 3. setExperiments rebuilds the activity and
     * attribute arrays, so both sides' activity, colors, shapes, fonts and sizes are captured
     * first and replayed afterwards. Inclusion flags all end up true.
     */
    public void merge (LocalPaper local) {
        if(local == null)
            return;
	
        // if no experiment data is on the paper, just re-use that object
        Paper p = local.getPaperObject();
	
        // A source without experiments contributes nothing, so this paper is left untouched.
        if ((p == null) || (p.experiments == null) || (p.experiments.length <= 0))
            return;
	
        // When this side has no experiment data, the other Paper object is adopted directly. Its
        // experiments start with new default attributes and whatever activity setExperiments and
        // initLocations set, not the source's settings.
        if ((paper == null) || (paper.experiments == null)) {
	    paper = p;
	    setExperiments(paper.experiments);
	    return;
        }

        int nExp1 = paper.experiments.length;
        int nExp2 = p.experiments.length;

        // The Experiment objects are shared with the source paper, not copied, so later edits
        // through either LocalPaper affect both.
        Experiment []combo = new Experiment[nExp1 + nExp2];
        for (int i=0; i<nExp1; i++)
            combo[i] = paper.experiments[i];
        for (int i=0; i<nExp2; i++)
            combo[nExp1 + i] = p.experiments[i];
	
        // Save the Activity and LocalExperiment objects
        ActivePaper activeObject = activity;
        LocalExperiment []expObjects = experiments;

	// A fixed local switch. When set to true it prints the activity array sizes before and after
	// the experiment set is rebuilt.
	boolean debuggingMerge = false;

	if (debuggingMerge) {
	    System.out.println("LocalPaper.merge exp=" + activity.experiments.length);
	    System.out.println("LocalPaper.merge loc=" + activity.locations.length);
	    for (int e=0; e<activity.experiments.length; e++)
		System.out.println("LocalPaper.merge exp " + e + " has " +
				   activity.locations[e].length + " foci");
	}
	
	// Saving the Experiments array and adding the Activity and LocalExperiment objects
        setExperiments (combo);

	if (debuggingMerge) {
	    System.out.println("LocalPaper exp=" + activity.experiments.length);
	    System.out.println("LocalPaper loc=" + activity.locations.length);
	    for (int e=0; e<activity.experiments.length; e++)
		System.out.println("LocalPaper exp " + e + " has " +
				   activity.locations[e].length + " foci");
	}
	
        // Merge in the Activity and LocalExperiment objects
        for (int i=0; i<nExp1; i++) {
            // Replays this paper's saved flags and attributes onto the first nExp1 slots, using
            // the objects captured before setExperiments replaced them.
            setActive(i, activeObject.experiments[i]);
            setColor(expObjects[i].getColor(), i);
            setShape(expObjects[i].getShape(), i);
            setFont(expObjects[i].getFont(), i);
            setSize(expObjects[i].getSize(), i);
            // The location count comes from the saved activity. setExperiments kept each
            // experiment's locations, so this count matches the rebuilt rows.
            int nLoc = activeObject.locations[i].length;
            for (int j = 0; j<nLoc; j++) {
                setActive(i, j, activeObject.locations[i][j]);
            }
        }
        for (int i=0; i<nExp2; i++) {
            // The incoming paper's values are read through its public getters, and its indices are
            // shifted by nExp1.
            setActive(nExp1+i, local.isActive(i));
            setColor(local.getColor(i), nExp1+i);
            setShape(local.getShape(i), nExp1+i);
            setFont(local.getFont(i), nExp1+i);
            // getFontSize returns the size attribute, so this copies size into size.
            setSize(local.getFontSize(i), nExp1+i);
            int nLoc = local.getCount(i);
            for (int j=0; j<nLoc; j++) {
                setActive(nExp1+i, j, local.isActive(i, j));
            }
        }

    }   // end merge

    /**
     * This overloads equals and does not override Object.equals, so collections and hash-based
     * lookups will not use it. p must be non-null, because p.paper is read outside any exception
     * handling.
     */
    public boolean equals(LocalPaper p) {
        if (equals(p.paper))
            return true;
        else
            return false;
    }   // end equals
	
    /**
     * Author and keyword arrays are compared element by element only when both sides have them; a
     * null on either side skips that check. Abstract, city, comments, completion, country, journal
     * and year must then all match. Any exception, such as a null field on this side, gives false.
     * IDs and experiments are not compared.
     */
    public boolean equals(Paper p) {

    	try {
    	    if(paper == null) return false;
	    
    	    if ((paper.authors != null) && (p.authors != null)) {
    		if (paper.authors.length != p.authors.length)
    		    return false;
    		for(int i=0; i<paper.authors.length; i++) {
    		    if (!paper.authors[i].equals(p.authors[i]))
    			return false;
    		}
    	    }
	    
    	    if ((paper.keywords != null) && (p.keywords != null)) {
    		if (paper.keywords.length != p.keywords.length)
    		    return false;
    		for (int i=0; i<paper.keywords.length; i++) {
    		    if (!paper.keywords[i].equals(p.keywords[i]))
    			return false;
    		}
    	    }
	    
    	    if (!paper.abstractBody.equals(p.abstractBody)) 
    		return false;
    	    if (!paper.City.equals(p.City)) 
    		return false;
    	    if (!paper.Comments.equals(p.Comments))
    		return false;
    	    if (paper.Completion != p.Completion)
    		return false;
    	    if (!paper.Country.equals(p.Country))
    		return false;
    	    if (!paper.journal.equals(p.journal)) 
		return false;
    	    if (paper.Year.equals(p.Year))
		return true;
    	    else
    		return false;
    	}
	catch(Exception e) {
	    e.printStackTrace();
	    return false;
	}
    }   // end equals

    /**
     * Used by merge to reach the other instance's Paper.
     */
    private Paper getPaperObject() {
	return paper;
    }   // end getPaperObject


    /**
     * Counts come from activity, not from paper.experiments. The two only agree after
     * setExperiments has run.
     */
    public int getCount() {
	return activity.experiments.length;
    }   // end getCount

    /**
     * The experiment index must be valid. Out-of-range values throw here; they are not ignored.
     */
    public int getCount(final int experiment) {
	return activity.locations[experiment].length;
    }   // end getCount

    /**
     * Counts active experiments, so it ranges from 0 to getCount().
     */
    public int getActiveCount() {
	int sum = 0;
	int e = activity.experiments.length;
	for (int i=0; i < e; i++)
	    if (activity.experiments[i])
		sum++;
	return sum;
    }   // end getActiveCount

    /**
     * Counts active locations in one experiment. getFociByExperiment uses this count to size each
     * group's array.
     */
    public int getActiveCount(final int exp) {
	int sum = 0;
	int l = activity.locations[exp].length;
	for (int i=0; i < l; i++)
	    if (activity.locations[exp][i])
		sum++;
	return sum;
    }   // end getActiveCount (int exp)

    public ActivePaper getActivity() {
	return activity;
    }

    /**
     * Holds the paper-level flag. When it is false, getPopulationsUsed(boolean[]) reports no
     * populations and getConditionActiveCount returns 0.
     */
    public boolean isActive() {
	return activity.paper;
    }   // end isActive

    public boolean isActive(final int i) {
    	return activity.experiments[i];
    }   // end isActive (experiment)

    public boolean isActive(final int i, final int j) {
    	return activity.locations[i][j];
    }   // end isActive (experiment, location)

    /**
     * True when at least one experiment is included. A paper with zero experiments gives false.
     */
    public boolean isIncluded() {
	boolean any = false;
	for (boolean b : included)
	    if (b)
		any = true;
	return any;
    }	// end isIncluded

    public boolean isIncluded(final int i) {
    return included[i];
    }	// end isIncluded (experiment)

    /**
     * Replaces the tracker as a whole. Its array sizes then decide getCount and getCount(e), so it
     * must match paper.experiments.
     */
    public void setActive(ActivePaper ap) {
    	activity = ap;
    }	// end setActive

    public void setActive(final boolean b) {
	activity.paper = b;
    }	// end setActive (boolean)

    public void setActive(final int i, final boolean b) {
	// Indices outside the experiment range are ignored without any message.
	if ((i>=0) && (i < activity.experiments.length))
	    activity.setExperiment(i, b);
    }	// end setActive (experiment)

    public void setActive(final int i, final int j, final boolean b) {
	// Either index out of range makes the call do nothing.
	if ((i>=0) && (i < activity.locations.length) && (j>=0) && (j < activity.locations[i].length))
	    activity.setLocation(i, j, b);
    }	// end setActive (experiment, location)

    public void setIncluded(final int i, final boolean b) {
	// Out-of-range indices are ignored.
	if ((i>=0) && (i < included.length))
	    included[i] = b;
    }   // end setIncluded

    /**
     * sets activity of all experiments
     **/
    public void setDefaultExperimentActivity (final boolean b) {
    	// expDefault remembers the last default applied. Calling again with the same value returns
    	// early, so changes made to single experiments since then are kept. For example, with
    	// default true and experiment 2 switched off, calling with true leaves experiment 2 off.
    	if (activity.expDefault == b) {
    	    return;
    	}
    	activity.expDefault = b;
    	activity.setAllExperiments(b);
    }   // end setDefaultExperimentActivity     

    public void setActiveAll(final boolean b) {
	// Applies the value to every experiment without checking or updating expDefault.
	activity.setAllExperiments(b);
    }	// end setActiveAll (boolean)

    public void setActiveAll(final int exp, final boolean b) {
	activity.setAllLocations(exp, b);
    }	// end setActiveAll (experiment)

    /**
     * get the color for an experiment
     **/
    public int getColor(final int i) {

    	try {
    	    // Any failure, such as a null array or an index out of range, returns the paper-wide
    	    // color last set by setColorAll.
    	    return experiments[i].getColor();

    	} catch (Exception e) {
    	    return paperColor;
    	}
    }   // end getColor

    /* 
     * get the font idx for this experiment
     *
     * @param int i - experiment index
     * @return int index into fonts, corresponding to assigned font name
     */
    public int getFont(final int i) {
		try {
	    	// Returns a position in the fonts array. Out-of-range experiments get the paper-wide
	    	// font.
	    	return experiments[i].getFont();
		} catch (Exception e) {
	    	return paperFont;
		}
    }	// end getFont

    public int getFontSize(final int i) {
		try {
	    	// Reads the per-experiment size, or the paper-wide size on failure.
	    	return experiments[i].getSize();
		} catch (Exception e) {
	    	return paperSize;
		}
    }	// end getFontSize

    public int getShape(final int i) {
		try {
	    	// Reads the per-experiment shape, or the paper-wide shape on failure.
	    	return experiments[i].getShape();
		} catch (Exception e) {
	    	return paperShape;
		}
    }	// end getShape

    public void setColorAll(final int color) {
		// Stores the fallback and applies it to every current experiment. LocalExperiments created
		// later by initExperiments start from their own defaults, not from this value.
		paperColor = color;
		for (int i=0; i<experiments.length; i++)
	    	experiments[i].setColor(color);
    }	// end setColorAll

    public void setShapeAll(final int shape) {
		paperShape = shape;
		for (int i=0; i<experiments.length; i++)
	    	experiments[i].setShape(shape);
    }	// end setShapeAll

    public void setFontAll (int font) {
		// A font number is a position in the fonts array from init.
		paperFont = font;
		for (int i=0; i<experiments.length; i++)
	    	experiments[i].setFont(font);
    }	// end setFontAll

    public void setFont(String font) {
		// An unknown name maps to index 0, so the first font family is used.
		setFontAll(getFontIndex(font));
    }


    public void setSizeAll (int size) {
		// Also sets the paper-wide size that getFontSize returns on failure.
		paperSize = size;
		for (int i=0; i<experiments.length; i++)
	    	experiments[i].setSize(size);

    }	// end setSizeAll

    public void setColor(final int color, final int exp) {
		try {
	    	// Errors are printed, not thrown, so an out-of-range experiment is skipped. merge
	    	// depends on this when it replays attributes.
	    	experiments[exp].setColor(color);
		} catch (Exception e) {
	    	e.printStackTrace();
		}
    }	// end setColor

    public void setSize(final int size, final int exp) {
		try {
	    	experiments[exp].setSize(size);
		} catch (Exception e) {
	    	e.printStackTrace();
		}
    }	// end setSize

    public void setShape(final int shape, final int exp) {
		try {
	    	experiments[exp].setShape(shape);
		} catch (Exception e) {
	    	e.printStackTrace();
		}
    }	// end setShape

    public void setFont(int font, int exp) {
		try {
	    	experiments[exp].setFont(font);
		} catch (Exception e) {
	    	e.printStackTrace();
		}
    }	// end setFont (experiment)

    public void setFont(String font, int exp) {
		// The name is looked up first. An unknown name sets font index 0 on that experiment.
		setFont(getFontIndex(font), exp);
    }	// end setFont (experiment)

    public int getFontIndex (String font) {
		// Exact, case-sensitive search. Both "not found" and a null name return 0, which cannot be
		// told apart from a match on the first font.
		for (int i=0; i < fonts.length; i++) {
	    	String s = fonts[i];
	    	if (s.equals(font))
				return i;
		}
		return 0;
    }

    public int getBMapID() {
		try {
	    	// Returns -1 when paper is null. A value of 0 means the ID has not been set yet.
	    	return paper.paper_id;
		} catch (Exception e) {
	    	System.out.println("LocalPaper.getBMapID() null paper");
	    	return -1;
		}
    }	// end getBMapID


    /**
     * Repeatedly strips a trailing one-character word, which is treated as an initial. For
     * example, "Smith J K" becomes "Smith J", then "Smith". "Smith JK" is returned unchanged
     * because its last space is not second to last. A null or empty author returns null.
     */
    public static String getLastName2(final String author) {
		// assume the last name is the last one before the initials
		if( (author == null) || (author.length() < 1 ))
	    	return null;

		String retVal = author;

		while (true) {
	    	int length = retVal.length();

	    	int index = retVal.lastIndexOf(" ");
	    	if (index == (length-2))
				retVal = retVal.substring(0, index);
	    	else
				return retVal;
		}
    }	// end getLastName (2)


    /**
     * Name particles in lowercase, each with a trailing space, so they only match whole words in
     * the lowercased author string.
     */
    private final static String[] nonnames = {"de ", "del ", "den ", "di ", "du ",
					      "la ", "le ", "st ", "van ", "von "};

    /**
     *  This routine finds the last name of an author, not an easy task
     *  since a last name may consist of several words, some of them
     *  name particles such as "van", "de" or "st", which are skipped
     *  over when looking for the end of the last name.
     */
    public static String getLastName1(final String author) {

	// Matching is done on the lowercase copy, but the result is cut from the original string, so
	// the original capitalisation is kept. author must be non-null.
	String lower = author.toLowerCase ();
	
	// A single word with no space is returned whole as the last name.
	int index = lower.indexOf(" ");
	if (index == -1)
	    return author;
	String last = lower.substring(0, index);
	String first = lower.substring(index);
	
	// When the first word is a particle, the last name is extended to the next space, unless the
	// next word is a single character (index2 == index+2). For example, "van Gogh V" extends to
	// index 8, giving "van Gogh".
	for (String s : nonnames) {
	    if ((last + " ").equals(s)) {
		int index2 = lower.indexOf(" ", index+1);
		if ((index2 != -1) && (index2 != index+2)) {
		    index = index2;
		    last = lower.substring(0, index);
		    first = lower.substring(index);
		}
	    }
	}   // end for

	boolean found_one = true;
	while (found_one) {
	    found_one = false;
	    for (String s : nonnames) {
		if (first.startsWith(s)) {
		    found_one = true;
		    index = index + s.length();
		    int index2 = lower.indexOf(" ", index);
		    if ((index2 != -1) && (index2 > index+2))
			index = index2;
		}
	    }
	}   // end while

	// For example, "Smith J" stops at index 5 and returns "Smith".
	return author.substring(0, index);
    }	// end getLastName (1)

    public String getFirstAuthor() {
		try {
	    	// Any Throwable, such as a null paper, null authors or an empty array, gives the
	    	// placeholder.
	    	return paper.authors[0];
		} catch (Throwable t) {
	    	return "Unknown Author";
		}
    }	// end getFirstAuthor

    public String getJournal() {
		try {
	    	// The placeholder appears only when paper is null. A null journal on an existing paper
	    	// is returned as null.
	    	return paper.journal;
		} catch (Exception e) {
	    	return "Unknown Journal";
		}
    }   // end getJournal

    public String getYear() {
		try {
	    	// As with getJournal, a null Year field is returned as null. Only a null paper gives
	    	// the placeholder.
	    	return paper.Year;
		} catch (Exception e) {
	    	return "Unknown Year";
		}
    }	// end getYear


    public String getOrigin() {
		// va takes precedence over s_n. paper must be non-null, because no exception handling
		// wraps these reads.
		if (paper.va != null)
	    	return paper.va.getTemplateOrigin();

		if (paper.s_n != null)
	    	return paper.s_n.TheOrigin;

		System.out.println("LocalPaper.getOrigin - no paper data");
		return "Unknown Origin";
    }	// end getOrigin


    public String getReferenceSpace() {
		// With only s_n set: one brain entry gives its name, several give "Multiple References
		// Spaces", and none or a null first entry give the unknown placeholder.
		if (paper.va != null)
	    	return paper.va.getBrain();

		String[] brains = null;
		if (paper.s_n != null)
	    	brains = paper.s_n.Brain_Used;

		if ((brains == null) || (brains.length < 1) || (brains[0] == null))
	    	return "Unknown Reference Space";
		else if (brains.length > 1)
	    	return "Multiple References Spaces";
		else
	    	return brains[0];
    }	// end getReferenceSpace

    /**
     * getExperimentIndex (String name)	
     * @param String name - experiment name
     * @return int index = -1 if not found, otherwise matching experiment subscript
     **/
    public int getExperimentIndex (String name) {
	// Returns the first experiment whose name equals the argument exactly. A null name throws
	// inside the try and gives -1. The loop bound comes from activity.
	try {
	    int nExp = getCount();

	    // loop through to find first match
	    for (int e=0; e<nExp; e++) {
		String expName = paper.experiments[e].Name;
		if (name.equals(expName))
		    return e;
	    }
	} catch (Exception e) {
	}

	return -1;
    }   // end getExperimentIndex

    public void setExperimentName(int index, String s) {
		// When the paper already names this experiment, only a warning is printed and nothing is
		// stored. Otherwise the name goes on the LocalExperiment, which getExperimentName reads
		// only when the paper has no name.
		if ((paper != null) && (paper.experiments != null) && (paper.experiments[index].Name != null)) {
	    	System.err.println("LocalPaper.setExperimentName used when paper data already exists");
		}
		else
			try {
	    		experiments[index].setName(s);
			}
			catch (Exception e){
				e.printStackTrace();
			}
	return;
    }	// end setExperimentName

    /**
     * Tries three sources in order: the paper's name, the LocalExperiment name, then the "Unknown
     * Experiment" placeholder. A bad index falls through to the placeholder.
     */
    public String getExperimentName (int experimentIndex) {
	String name = null;

	try {
	    name = paper.experiments[experimentIndex].Name;
	} catch (Exception e) {
	    // NOP
	}

	if (name != null)
	    return name;


	try {
	    name = experiments[experimentIndex].getName();
	} catch (Exception e) {
	    // NOP
	}

	if (name != null)
	    return name;


	return "Unknown Experiment";
    }   // end getExperimentName       


    /**
     * getPopulationCount()
     * @return the number of populations groups in the paper
     **/
    private int getPopulationCount() {
	try {
	    // A null paper or a null population array counts as no populations.
	    return paper.population.length;
	} catch (Exception e) {
	    return 0;
	}
    }   // end getPopulationCount

    /**
     * getPopulationSize (int popIndex)
     * @param int popIndex - subscript of the desired population
     * @return int - size of the desired population
     **/
    private int getPopulationSize (int popIndex) {
	try {
	    // Errors give 0, so a bad index adds nothing to subject sums.
	    return paper.population[popIndex].Total_Subjects;
	} catch (Exception e) {
	    System.err.println("LocalPaper.getPopulationSize - no paper data");
	    return 0;
	}
    }   // end getPopulationSize

    private String getPopulationDiagnosis (int popIndex) {
    	try {
    	    // Errors give an empty string, and getDiagnosis keeps that string.
    	    return paper.population[popIndex].Diagnosis;
    	} catch (Exception e) {
    	    System.err.println("LocalPaper.getPopulationDiagnosis - no paper data");
    	    return "";
    	}
    }	// end getPopulationDiagnosis

    /**
     * Names are returned in population order. That order is the index used by getPopulationSize,
     * getPopulationDiagnosis and the boolean arrays from getPopulationsUsed.
     */
    private String[] getPopulationNames() {
	int size = getPopulationCount();
	String[] populationNames = new String[size];

	for (int i=0; i<size; i++)
	    populationNames[i] = paper.population[i].Name;

	return populationNames;
    }	// end getPopulationNames

    /**
     * ORs together the per-experiment usage of every experiment whose include flag is true. For
     * example, with populations [A, B], experiment 0 using A, experiment 1 using B, and include
     * [true, false], the result is [true, false]. include must have at least getCount() entries.
     * Everything is false when the paper itself is inactive.
     */
    private boolean[] getPopulationsUsed (boolean[] include) {
	String[] populations = getPopulationNames();
	boolean[] bool = new boolean[populations.length];

	Arrays.fill(bool, false);
	if (!isActive())
	    return bool;

	int nExp = getCount();
	for (int e=0; e < nExp; e++) {
	    if (!include[e])
		continue;

	    boolean[] used = getPopulationsUsed(e);
	    for (int p=0; p < used.length; p++)
		if (used[p])
		    bool[p] = true;
	}	// end for

	return bool;
    }   // end getPopulationsUsed

    /**
     * getPopulationsUsed (int experimentIndex)
     * <br>
     * @param int experimentIndex = subscript of desired experiment
     * @return boolean array - examining all populations, return true
     * <br>
     * where subscripts match populations included in the specified experiment
     **/
    private boolean[] getPopulationsUsed (int experimentIndex) {
	String[] populations = getPopulationNames();
	boolean[] bool = new boolean[populations.length];

	// first, get the list of populations used by this experiment
	String[] usedNames = null;
	try {
	    usedNames = paper.experiments[experimentIndex].population_groups_used;
	} catch (Exception e) {
	    System.err.println("LocalPaper.getPopulationsUsed - no paper data");
	    e.printStackTrace();
	}
	// An experiment with no population list marks no population as used.
	if (usedNames == null)
	    usedNames = new String[0];

	// Now initialize the output array,
	// matching every population to **false**
	for (int i=0; i < populations.length; i++)
	    bool[i] = false;

	// Finally, go through all populations names used by this experiment,
	// and compare to the list of known population names.
	// Return a distingushing boolean array.
	for (int u=0; u < usedNames.length; u++) {
	    for (int p=0; p < populations.length; p++) 
	    {
		// We manage to slog through to find the right population.
		// Return the list, with subscripts for those used by this experiment **true**
		try {
		    // Names must match exactly. The break marks only the first population with a given
		    // name. Used names not found among the populations are ignored, and a null name is
		    // skipped by the catch.
		    if (usedNames[u].equals(populations[p])) {
			bool[p] = true;
			break;
		    }
		} catch (Exception e) {
		    // NOP
		}
	    }
	}   // end for

	return bool;
    }   // end getPopulationsUsed (index)

    /**
     * getSubjectCount (boolean[] subjects)
     * <br>
     * @param boolean[] subjects - true if desired subject is included in calculaion
     * <br>
     * @return the summed size of the selected population groups
     **/
    private int getSubjectCount (boolean[] subjects) {
	// Sums the sizes of the selected populations. It returns 0 and prints the two lengths when the
	// paper has no populations, when the selection is null, or when its length differs from the
	// population count.
	int sum = 0;
	int length = 0;
	int nPop = getPopulationCount();

	if (subjects != null)
	    length = subjects.length;

	if ((nPop == 0) || (subjects == null) || (nPop != subjects.length)) {
	    System.err.println("LocalPaper.getSubjectCount(subject[]): nSubjects=" + nPop + ", subject[" + length + "]");
	    return 0;
	}

	for (int i=0; i < subjects.length; i++)
	    if (subjects[i])
		sum += getPopulationSize(i);

	return sum;
    }   // end getSubjectCount (boolean)


    /**
     * hasFakeSubjectData(void) 
     * <br>
     * @return true if this paper has inaccurate subject data (summed together)
     **/
    private boolean hasFakeSubjectData() {
	// True when the paper lists no population groups but per-experiment counts exist, as for
	// papers built from a FociList with subject data or from search results.
	return ((getPopulationCount()==0) && (subjectCounts != null));
    }	// end hasFakeSubjectData

    /**
     * The parameter shadows the field of the same name. It must have at least subjectCounts.length
     * entries, because every count index is tested.
     */
    private int getSubjectCountsWithoutData(boolean[] experiments) {
	if (!hasFakeSubjectData())
	    System.err.println("LocalPaper.getSubjectCountsWithoutData - why are we here?");

	int sum = 0;
	for (int i=0; i < subjectCounts.length; i++)
	    if (experiments[i])
		sum += subjectCounts[i];
	return sum;
    }   // end getSubjectCountsWithoutData
     

    /**
     * Without populations, every experiment's count is summed. With populations, each population's
     * size is added once, however many experiments use it.
     */
    public int getSubjectTotalCount() {
	if (hasFakeSubjectData()) {
	    boolean[] experiments = new boolean[getCount()];
	    Arrays.fill(experiments, true);
	    return getSubjectCountsWithoutData(experiments);
	}
	else {
	    boolean[] subjects = new boolean[getPopulationCount()];
	    Arrays.fill(subjects, true);
	    return getSubjectCount(subjects);
	}
    }	// end getSubjectTotalCount

    /**
     * Activity flags select what is counted; inclusion flags are not consulted. Only the
     * population path also returns 0 when the paper-level flag is off.
     */
    public int getSubjectActiveCount() {
	if (hasFakeSubjectData()) {
	    return getSubjectCountsWithoutData(activity.experiments);
	}
	else {
	    boolean[] subjActive = getPopulationsUsed(activity.experiments);
	    return getSubjectCount(subjActive);
	}
    }	// end getSubjectActiveCount

    /**
     * Works like getSubjectActiveCount but takes the caller's experiment flags. The array must be
     * at least getCount() long.
     */
    public int getSubjectCountByExperiment (boolean[] experiments) {
	if (hasFakeSubjectData())
	    return getSubjectCountsWithoutData(experiments);
	boolean[] subjects = getPopulationsUsed(experiments);
	return getSubjectCount(subjects);
    }	// end getSubjectCountByExperiment

    /**
     * getSubjectCount (int experimentIndex)
     * <br>
     * @param int experimentIndex = subscript of desired experiment
     * <br>
     * @return number of subjects for this experiment,
     * <br>
     * which is the minimum number of subjects in any population used
     **/
    public int getSubjectCount (final int experimentIndex) {

	// Stored counts take precedence whenever they cover this index, even when the paper also lists
	// populations.
	if (subjectCounts != null && subjectCounts.length > experimentIndex) {
	    return subjectCounts[experimentIndex];
	}
	
	// Without a stored count, the result is the smallest size among the populations this
	// experiment uses. For example, sizes 12 and 9 give 9. No matching population gives 0.
	boolean[] used = getPopulationsUsed(experimentIndex);

	int usedCount = 0;
	for (int i=0; i<used.length; i++)
	    if (used[i]) {
		usedCount++;
	    }

	if (usedCount == 0)
	    return 0;

	int[] usedSizes = new int[usedCount];
	usedCount = 0;

	for (int i=0; i<used.length; i++)
	    if (used[i])
		usedSizes[usedCount++] = getPopulationSize(i);

	int minSubjects = Integer.MAX_VALUE;
	for (int i=0; i<usedSizes.length; i++)
	    if (minSubjects > usedSizes[i])
		minSubjects = usedSizes[i];

	return minSubjects;
    }	// end getSubjectCount (int)


    /**
     * Joins diagnoses with a tab after each. Repeats are skipped by substring containment, so
     * ["AD", "AD", "PD"] gives "AD\tPD\t", and "control" after "healthy control" is dropped as
     * well.
     */
    public String getDiagnosis (final int experimentIndex) {
	String diagnosis = "";
	String[] diagnoses = getDiagnoses(experimentIndex);
	for  (int i=0; i<diagnoses.length; i++) {
	    if (!diagnosis.contains(diagnoses[i]))
		diagnosis += diagnoses[i] + "\t";
	}
	return diagnosis;
    }   // end getDiagnosis

    /**
     * getDiagnoses (int experimentIndex)
     * <br>
     * @param int experimentIndex = subscript of desired experiment
     * <br>
     * @return list of different diagnoses for this experiment
     **/
    public String[] getDiagnoses (final int experimentIndex) {
	// Diagnoses come in population order and may repeat. A population whose lookup fails
	// contributes an empty string.
	boolean[] used = getPopulationsUsed(experimentIndex);

	int nDiagnoses = 0;
	for (int i=0; i<used.length; i++)
	    if (used[i]) {
		nDiagnoses++;
	    }
	String[] diagnoses = new String[nDiagnoses];

	int index = 0;
	for (int i=0; i<used.length; i++)
	    if (used[i]) {
		diagnoses[index++] = getPopulationDiagnosis(i);
	    }
	return diagnoses;
    }	// end getDiagnoses

    private String[] getConditions() {
	// Any failure, such as a null paper or null tasks, gives an empty list.
	try {
	    String[] conditions = new String[paper.tasks.length];
	    for (int i=0; i<conditions.length; i++)
		conditions[i] = paper.tasks[i].task_name;
	    return conditions;
	} catch (Exception e) {
	    return new String[0];
	}
    }	// end getConditions

    /**
     * Returns -1 when the name is not found. The count and list methods then throw internally on
     * index -1 and treat it as 0, so an unknown condition adds nothing.
     */
    private int getConditionIndex (String condition) {
	try {
	    String[] conditions = getConditions();
	    for (int i=0; i<conditions.length; i++)
		if (condition.equals(conditions[i]))
		    return i;
	    return -1;
	} catch (Exception e) {
	    return -1;
	}
    }	// end getConditionIndex

    /**
     * Counts every task the paper lists, whether or not any experiment refers to it.
     */
    public int getConditionTotalCount() {
	return getConditions().length;
    }	// end getConditionTotalCount

    public int getConditionActiveCount() {
	// Uses activity flags directly, so an experiment that is active but excluded still counts
	// here.
	if (!isActive())
	    return 0;
	return getConditionCountByExperiment(activity.experiments);
    }	// end getConditionActiveCount    
 
    private int getConditionStimulusCount (final int conditionIndex) {
	try {
	    // A bad index, or a null stimulus array, gives a count of 0.
	    return paper.tasks[conditionIndex].stimuly.length;
	} catch (Exception e) {
	    return 0;
	}
    }	// end getConditionStimulusCount

    private String[] getConditionStimulusModalities (final int conditionIndex) {
	int nStimulus = getConditionStimulusCount(conditionIndex);
	String[] modalities = new String[nStimulus];

	// A slot whose read fails is left null rather than ending the loop.
	for (int i=0; i<nStimulus; i++)
	    try {
		modalities[i] = paper.tasks[conditionIndex].stimuly[i].Stimulus_modality;
	    } catch (Exception e) {
	    }

	return modalities;
    }	// end getConditionStimulusModalities

    private String[] getConditionStimulusTypes (final int conditionIndex) {
	int nStimulus = getConditionStimulusCount(conditionIndex);
	String[] types = new String[nStimulus];

	for (int i=0; i<nStimulus; i++)
	    try {
		types[i] = paper.tasks[conditionIndex].stimuly[i].Stimulus_type;
	    } catch (Exception e) {
	    }

	return types;
    }	// end getConditionStimulusTypes

    private int getConditionResponseCount (final int conditionIndex) {
	try {
	    return paper.tasks[conditionIndex].response.length;
	} catch (Exception e) {
	    return 0;
	}
    }	// end getConditionResponseCount

    private String[] getConditionResponseModalities (final int conditionIndex) {
	int nResponse = getConditionResponseCount(conditionIndex);
	String[] modalities = new String[nResponse];

	for (int i=0; i<nResponse; i++)
	    try {
		modalities[i] = paper.tasks[conditionIndex].response[i].effect;
	    } catch (Exception e) {
	    }

	return modalities;
    }	// end getConditionResponseModalities

    private String[] getConditionResponseTypes (final int conditionIndex) {
	int nResponse = getConditionResponseCount(conditionIndex);
	String[] types = new String[nResponse];

	for (int i=0; i<nResponse; i++)
	    try {
		types[i] = paper.tasks[conditionIndex].response[i].Responce_type;
	    } catch (Exception e) {
	    }

	return types;
    }	// end getConditionResponseTypes

    private int getConditionInstructionCount (final int conditionIndex) {
	try {
	    return paper.tasks[conditionIndex].instractions.length;
	} catch (Exception e) {
	    return 0;
	}
    }	// end getConditionInstructionCount

    private String[] getConditionInstructions (final int conditionIndex) {
	int nInstructions = getConditionInstructionCount(conditionIndex);
	String[] instructions = new String[nInstructions];

	for (int i=0; i<nInstructions; i++)
	    try {
		instructions[i] = paper.tasks[conditionIndex].instractions[i].Instruction;
	    } catch (Exception e) {
	    }

	return instructions;
    }	// end getConditionInstructions

    /**
     * Counts are summed per listed condition, so a condition listed twice counts twice. This keeps
     * the total equal to the number of entries getStimulusModalities writes.
     */
    private int getStimulusCount (final String[] conditions) {
	int count = 0;
	for (int c=0; c<conditions.length; c++) {
	    int conditionIndex = getConditionIndex(conditions[c]);
	    count += getConditionStimulusCount(conditionIndex);
	}
	return count;
    }	// end getStimulusCount

    private String[] getStimulusModalities (final String[] conditions) {
	int nStimuli = getStimulusCount(conditions);
	// The size comes from the same per-condition counts the fill loop uses, so index never runs
	// past the end.
	String[] stimuliTotal = new String[nStimuli];
	int index=0;
	for (int c=0; c<conditions.length; c++) {
	    int conditionIndex = getConditionIndex(conditions[c]);
	    String[] stimuli = getConditionStimulusModalities(conditionIndex);
	    for (int s=0; s<stimuli.length; s++)
		stimuliTotal[index++] = stimuli[s];
	}
	return stimuliTotal;
    }	// end getStimulusModalities

    private String[] getStimulusTypes (final String[] conditions) {
	int nStimuli = getStimulusCount(conditions);
	String[] stimuliTotal = new String[nStimuli];
	int index=0;
	for (int c=0; c<conditions.length; c++) {
	    int conditionIndex = getConditionIndex(conditions[c]);
	    String[] stimuli = getConditionStimulusTypes(conditionIndex);
	    for (int s=0; s<stimuli.length; s++)
		stimuliTotal[index++] = stimuli[s];
	}
	return stimuliTotal;
    }	// end getStimulusTypes

    /**
     * Same summing as getStimulusCount, over response entries.
     */
    private int getResponseCount (final String[] conditions) {
	int count = 0;
	for (int c=0; c<conditions.length; c++) {
	    int conditionIndex = getConditionIndex(conditions[c]);
	    count += getConditionResponseCount(conditionIndex);
	}
	return count;
    }	// end getResponseCount

    private String[] getResponseModalities (final String[] conditions) {
	int nResponses = getResponseCount(conditions);
	String[] responsesTotal = new String[nResponses];
	int index = 0;

	for (int c=0; c<conditions.length; c++) {
	    int conditionIndex = getConditionIndex(conditions[c]);
	    String[] responses = getConditionResponseModalities(conditionIndex);
	    for (int r=0; r<responses.length; r++)
		responsesTotal[index++] = responses[r];
	}

	return responsesTotal;
    }	// end getResponseModalities

    private String[] getResponseTypes (final String[] conditions) {
	int nResponses = getResponseCount(conditions);
	String[] responsesTotal = new String[nResponses];
	int index = 0;

	for (int c=0; c<conditions.length; c++) {
	    int conditionIndex = getConditionIndex(conditions[c]);
	    String[] responses = getConditionResponseTypes(conditionIndex);
	    for (int r=0; r<responses.length; r++)
		responsesTotal[index++] = responses[r];
	}

	return responsesTotal;
    }	// end getResponseTypes

    /**
     * Same summing, over instruction entries.
     */
    private int getInstructionCount (final String[] conditions) {
	int count = 0;
	for (int c=0; c<conditions.length; c++) {
	    int conditionIndex = getConditionIndex(conditions[c]);
	    count += getConditionInstructionCount(conditionIndex);
	}
	return count;
    }	// end getInstructionCount

    private String[] getInstructions (final String[] conditions) {
	int nInstructions = getInstructionCount(conditions);
	String[] instructionsTotal = new String[nInstructions];
	int index = 0;

	for (int c=0; c<conditions.length; c++) {
	    int conditionIndex = getConditionIndex(conditions[c]);
	    String[] instructions = getConditionInstructions(conditionIndex);
	    for (int i=0; i<instructions.length; i++)
		instructionsTotal[index++] = instructions[i];
	}

	return instructionsTotal;
    }	// end getInstructions

    /**
     * Returns a copy of the experiment's condition names. Any failure gives an empty array.
     */
    private String[] getExperimentConditions (final int expIndex) {
	try {
	    String[] conditions = new String[paper.experiments[expIndex].conditions.length];
	    for (int i=0; i<conditions.length; i++)
		conditions[i] = paper.experiments[expIndex].conditions[i];
	    return conditions;
	} catch (Exception e) {
	    return new String[0];
	}
    }	// end getExperimentConditions

    /**
     * Counts the distinct paper conditions named by at least one flagged experiment. For example,
     * with tasks [A, B, C], experiment 0 using A and B, and experiment 1 using B, flagging both
     * gives 2. Condition names the paper does not list are not counted. A flag array of the wrong
     * size prints a message and gives 0.
     */
    public int getConditionCountByExperiment (boolean[] experiments) {
	String[] conditions = getConditions();
	if (conditions.length == 0)
	    return 0;

	int nExp = getCount();
	if ((experiments == null) || (experiments.length == 0)) {
	    System.err.println("LocalPaper.getConditionsByExperiment - empty input array");
	    return 0;
	}
	if (experiments.length != nExp) {
	    System.err.println("LocalPaper.getConditionsByExperiment - invalid input array " +
			       experiments.length + " != " + nExp);
	    return 0;
	}

	boolean[] used = new boolean[conditions.length];
	for (int e=0; e < nExp; e++) {
	    if (!experiments[e])
		continue;

	    String[] expConditions = getExperimentConditions(e);

	    for (int i=0; i<expConditions.length; i++)
		for (int j=0; j<conditions.length; j++) {
		    if (conditions[j].equals(expConditions[i]))
			used[j] = true;
		}
	}   // end for
	    
	int sum = 0;
	for (int i=0; i<used.length; i++)
	    if (used[i]) {
		sum++;
	    }

	return sum;

    }	// end getConditionCountByExperiment

    /**
     * Each public list method looks up the experiment's condition names and then concatenates the
     * matching entries of every condition, in order.
     */
    public String[] getStimulusModalities (final int experimentIndex) {
	String[] conditions = getExperimentConditions(experimentIndex);
	return getStimulusModalities(conditions);
    }	// end getStimulusModalities

    public String[] getStimulusTypes (final int experimentIndex) {
	String[] conditions = getExperimentConditions(experimentIndex);
	return getStimulusTypes(conditions);
    }	// end getStimulusTypes

    public String[] getResponseModalities (final int experimentIndex) {
	String[] conditions = getExperimentConditions(experimentIndex);
	return getResponseModalities(conditions);
    }	// end getResponseModalities

    public String[] getResponseTypes (final int experimentIndex) {
	String[] conditions = getExperimentConditions(experimentIndex);
	return getResponseTypes(conditions);
    }	// end getResponseTypes

    public String[] getInstructions (final int experimentIndex) {
	String[] conditions = getExperimentConditions(experimentIndex);
	return getInstructions(conditions);
    }	// end getInstructions

    /**
     * Writes each experiment's stimulus, response and instruction lists to standard output, one
     * tab-separated row per kind. The tab-separated export calls it.
     */
    private void printConditionInformation() {
	int nExp = getCount();
	System.out.println("LocalPaper.printConditionInformation(" + nExp + ")");
	for (int i=0; i<nExp; i++) {
	    System.out.println("Experiment #" + (i+1));

	    System.out.print("Stimulus Modalities:\t\t");
	    String[] data = getStimulusModalities(i);
	    for (int j=0; j<data.length; j++)
		System.out.print(data[j] + "\t");
	    System.out.println();
		
	    System.out.print("Stimulus Types:\t\t");
	    data = getStimulusTypes(i);
	    for (int j=0; j<data.length; j++)
		System.out.print(data[j] + "\t");
	    System.out.println();

	    System.out.print("Response Modalities:\t\t");
	    data = getResponseModalities(i);
	    for (int j=0; j<data.length; j++)
		System.out.print(data[j] + "\t");
	    System.out.println();

	    System.out.print("Response Types:\t\t");
	    data = getResponseTypes(i);
	    for (int j=0; j<data.length; j++)
		System.out.print(data[j] + "\t");
	    System.out.println();

	    System.out.print("Instructions:\t\t");
	    data = getInstructions(i);
	    for (int j=0; j<data.length; j++)
		System.out.print(data[j] + "\t");
	    System.out.println();
	}
	
    }	// end printConditionInformation

    public String[] getBehavioralDomains (int experimentIndex) {
	try {
	    // Never returns null. A missing domain array, or a null entry, ends in the catch and gives
	    // an empty array.
	    Effect[] bd = paper.experiments[experimentIndex].Behavioral_domain;
	    String[] domains = new String[bd.length];
	    for (int i=0; i<bd.length; i++)
		domains[i] = bd[i].effect;
	    return domains;

	} catch (Exception e) {
	    return new String [0];
	}
    }   // end getBehavioralDomains

    /**
     * getParadigmClasses(int experimentIndex)
     * <br>
     * @param int experimentIndex - experiment index
     * <br>
     * @return String array of the experiment classes
     **/
    public String[] getParadigmClasses(int experimentIndex) {
	try {
	    // Returns a copy of the class list. A null list or a bad index gives an empty array.
	    String[] paradigms = new String[paper.experiments[experimentIndex].experiment_class.length];
	    for(int i = 0; i < paradigms.length; i++)
		paradigms[i] = paper.experiments[experimentIndex].experiment_class[i];
	    return paradigms;

	} catch (Exception e) {
	    return new String[0];
	}
    }   // end getParadigmClasses

    /**
     * hasSessions()
     * <br>
     * @return true if this paper has any test sessions
     **/
    public boolean hasSessions() {
	try {
	    // Only a null paper can throw here, so a missing session array simply gives false.
	    return (paper.sessions != null) && (paper.sessions.length > 0);
	} catch (Exception e) {
	    System.out.println("LocalPaper.hasSessions() - no paper data");
	    return false;
	}
    }   // end hasSessions

    /**
     * hasSubjects()
     * <br>
     * @return true if this paper lists subject population groups
     **/
    public boolean hasSubjects() {
	return getPopulationCount() > 0;
    } // end hasSubjects()

    /**
     * getContext(int expIndex)
     * <br>
     * @param int expIndex - experiment index
     * <br>
     * @return String array of the experiment context
     **/
    public String[] getContext(int expIndex) {
	try {
	    // Returns the stored array itself, which may be null. Only a null paper or a bad index
	    // gives the empty array.
	    return paper.experiments[expIndex].Contexts;
	} catch (Exception e) {
	    return new String[0];
	}
    } // end getContext

    /**
     * Extract the results of some work from a FociList into a Paper
     * object.
    */
    private static Paper getPaper(FociList list){
	// The same coordinates go into both the raw and the translated fields. Because the translated
	// values are non-zero, translateCoordinates treats these foci as already translated. Only
	// coordinates are carried over, not labels, scores or IDs.
	Paper p = new Paper();
	int nExp = list.getCount();
	p.experiments = new Experiment[nExp];

	for(int i=0; i < nExp; i++) {
            p.experiments[i] = new Experiment();
            int nLoc = list.getCount(i);
	    p.experiments[i].locations = new Locations[nLoc];
	    for(int j=0; j < nLoc; j++) {
                p.experiments[i].locations[j] = new Locations();
                Foci f = list.getFoci(i,j);
                p.experiments[i].locations[j].Xtrans = f.x;
                p.experiments[i].locations[j].Ytrans = f.y;
                p.experiments[i].locations[j].Ztrans = f.z;
		p.experiments[i].locations[j].Coordinates = new float[] {f.x, f.y, f.z};
	    }   // end locations for-loop
	}	// end experiments for-loop
	return p;
    }	// end getPaper

    /**
     * setLocation (int exp, int loc, float x, float y, float z)
     * <br>
     * Set the translated coordinates for the specified location
     **/
    public void setLocation (int expIndex, int locIndex, float x, float y, float z) {
	// Writes only the translated coordinates; the raw Coordinates array is left as it is. Failures
	// are printed and not thrown.
	try {
	    paper.experiments[expIndex].locations[locIndex].Xtrans = x;
	    paper.experiments[expIndex].locations[locIndex].Ytrans = y;
	    paper.experiments[expIndex].locations[locIndex].Ztrans = z;
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }	// end setLocation

    private void initTranslation() {
	// Builds the translator once per instance. Because of the early return, changing the paper's
	// settings later has no effect on it.
	if (ttt88 != null) {
	    return;
	}

	// With va set, five settings are passed in and checked. A failed check is reported, but the
	// translator is still kept and used.
	if (paper.va != null) {
	    // Analysis Package object takes priority over the old System & Normalizaiton
	    String reference = paper.va.getBrain();
	    String software = paper.va.getVbmSoftware();
	    String template = paper.va.getBrainTemplate();
	    String transform = paper.va.getTransform();
	    String origin = paper.va.getTemplateOrigin();

	    ttt88 = new TranslateToRenvarel88(reference, software, template, transform, origin);
	    boolean ok = ttt88.verifySettings();
	    if (!ok)
		System.err.println(ttt88.getErrorMessage());
	}	// end new style
	else {
	    // Without va, a default translator is used. Atlas and origin are set only when s_n and its
	    // brain are present. paper must be non-null in either branch.
	    ttt88 = new TranslateToRenvarel88();
	    if( (paper.s_n != null) && (paper.s_n.brain != null) ) {
		ttt88.setAtlas(paper.s_n.brain);
		ttt88.setOrigin(paper.s_n.TheOrigin);
	    }	// end old 
	}	// end old style

    } 	// end initTranslation

    /**
     * Fills the translated coordinates of each location whose translated values are all zero,
     * converting from the raw Coordinates. A real focus exactly at the origin is also treated as
     * untranslated. A failed conversion leaves the zeros and prints the settings involved.
     */
    public void translateCoordinates() {
	if (ttt88 == null)
	    initTranslation();

	int nExp = getCount();
	for (int e=0; e<nExp; e++) {
	    int nLoc = getCount(e);
	    for (int l=0; l<nLoc; l++) {
		Foci trans = getFoci(e, l, true);
		if ((trans.x == 0) && (trans.y == 0) && (trans.z == 0)) {
		    Foci f = getFoci(e, l, false);
		    float[] xyz = {f.x, f.y, f.z};

		    /**
		     * Note about *standard coordinates*...
		     *
		     * Analysis Package allows the user to select any combination
		     * as standard coordinates, hence the "newSettings" command.
		     */
		    if (ttt88.newSettings()) {
			// Translate directly to specified "standard" coordinates
			xyz = ttt88.getTal(xyz);
		    } else {
			// Older style
			ttt88.setCoordinates(xyz);
			xyz = ttt88.translateToMniCoordinates();
		    }

		    if (xyz == null) {
			System.err.println("LocalPaper.translateCoordinates: unable to translate " + e + " " + l + " " + f);
			System.err.println("LocalPaper.translateCoordinates: " +
					   paper.va + " " +
					   paper.s_n + " " +
					   ttt88 + " " +
					   ttt88.getErrorMessage());
		    } else {
			setLocation(e, l, xyz[0], xyz[1], xyz[2]);
		    }
		}
		else
		    System.err.println("LocalPaper.translateCoordinates: " + e + " " + l + " already exists");
	    }
	}
    }	// end translateCoordinates


    /**
     * Takes either the translated fields or the first three raw Coordinates. The score text is
     * "score/pValue" only when both are present, and value carries Location_ID. Any failure gives
     * null.
     */
    private Foci getFoci(Locations l, boolean translatedCoordinates) {
    	try {
	    Foci f;
	    if (translatedCoordinates)
		f = new Foci(l.Xtrans, l.Ytrans, l.Ztrans);
	    else
		f = new Foci(l.Coordinates[0], l.Coordinates[1], l.Coordinates[2]);

	    f.label = l.Renvarel_label;
	    f.s = null;
	    if ((l.SPI_Score != null) && (l.SPI_p_Val != null))
		f.s = l.SPI_Score + "/" + l.SPI_p_Val;
	    f.value = l.Location_ID;
	    return f;
	} catch (Exception e) {
	    e.printStackTrace();
	    return null;
	}
    }

    private Foci getFoci (int experiment, int location, boolean convertedToTal) {
	try {
	    Locations l = paper.experiments[experiment].locations[location];
	    return getFoci(l, convertedToTal);
    	} catch (Exception e) {
    	    e.printStackTrace();
    	    return null;
    	}
    }   // end getFoci
    
    /**
     * Returns the stored translated coordinates; it does not convert anything.
     */
    public Foci getFoci(int experiment, int location) {
	return getFoci(experiment, location, true);
    }

    /**
     * Same as getFoci(int, int): it returns the stored translated coordinates, filled by
     * translateCoordinates or by the FociList constructor.
     */
    public Foci getRenvarel(int expIndex, int locIndex) {
	return getFoci(expIndex, locIndex, true);
    }

    /**
     * Converts the raw coordinates on every call, and the result is not stored. The older path
     * keeps the coordinates inside the shared translator between setCoordinates and the
     * conversion. If conversion fails, the returned Foci still holds the untranslated raw values.
     */
    public Foci getMNI(int expIndex, int locIndex) {
	if (ttt88 == null)
	    initTranslation();

	Foci f = getFoci(expIndex, locIndex, false);
	float[] xyz = {f.x, f.y, f.z};
	float[] translated;

	if (ttt88.newSettings())
	    translated = ttt88.getMNI(xyz);
	else {
	    ttt88.setCoordinates(xyz);
	    translated = ttt88.translateToMniCoordinates();
	}

	if (translated == null) {
	    System.err.println("LocalPaper.getMNI - unable to translate coordinates");
	    if (ttt88.newSettings()) {
		System.err.println(ttt88.getErrorMessage());
	    }
	}
	else {
	    f.x = translated[0];
	    f.y = translated[1];
	    f.z = translated[2];
	}

	return f;

    }	// end getMNI

    private String getHeader() {
	// Gives text such as "Author, Year: ", which starts each group's comment.
	return getFirstAuthor () + ", " + getYear() + ": ";
    }	// end getHeader

    // splits a line into comment lines of at most 75 characters, breaking at spaces
    private String wrapLines (String line) {
	String comment ="";
	String lineBreak = StringUtilities.lineBreak();
	int maxLineLength = 75;
	int end;

	// Each chunk ends just after the last space at or before index 75, so it keeps that space and
	// can be up to 76 characters. For example, 100 characters with a space at 70 split into 71 and
	// 29. With no such space, lastIndexOf returns -1, end becomes 0, and the text is cut hard at
	// 75. An empty line gives an empty string.
	while (line.length() > 0) {
	    end = line.length();
	    if (end > maxLineLength)
		end = 1 + line.lastIndexOf(" ", maxLineLength);
	    if (end == 0)
		end = maxLineLength;

	    comment += "// " + line.substring(0, end) + lineBreak;
	    line = line.substring(end);
	}

	return comment;
    }	// end wrapLines

    /**
     * Makes two passes. The first counts experiments that are active, included and have at least
     * one active location, to size the arrays. The second fills one group per such experiment,
     * with its header comment, getSubjectCount and its active foci in location order. Coordinates
     * are the stored translated ones, or MNI values converted on the fly.
     */
    public FociList getFociByExperiment(boolean renvarel) {
	int nExp = getCount();

	int nActiveNonZero = 0;
	for (int e=0; e<nExp; e++)
	    if (isActive(e) && isIncluded(e) && (getActiveCount(e) > 0)) {
		nActiveNonZero++;
	    }

	int[] subjects = new int[nActiveNonZero];
	String[] comments = new String[nActiveNonZero];
	Foci[][] array = new Foci[nActiveNonZero][];

	int index = 0;

	for (int e=0; e<nExp; e++) {
	    if (!isActive(e) || !isIncluded(e) || (getActiveCount(e) == 0))
		continue;

	    String line = getHeader() + getExperimentName(e);
	    comments[index] = wrapLines(line);

	    subjects[index] = getSubjectCount(e);

	    array[index] = new Foci[getActiveCount(e)];

	    int locIndex = 0;

	    int nLoc = getCount(e);
	    for (int l=0; l<nLoc; l++) {
		if (!isActive(e, l))
		    continue;


		if (renvarel) {
		    array[index][locIndex] = getRenvarel(e, l);
		} else {
		    array[index][locIndex] = getMNI(e, l);
		}

		locIndex++;
	    }

	    index++;
	}

	FociList list = new FociList();
	list.initData(comments, subjects, array);

	if (renvarel)
	    list.setReferenceRenvarel();
	else
	    list.setReferenceMNI();

	return list;
    }	// end getFociByExperiment

    /**
     * Builds one group per population used by a qualifying experiment. Each group gathers the
     * active foci of every active, included experiment that uses that population. For example, an
     * experiment using two populations puts each of its foci into both groups. A first pass counts
     * the foci to size the array before the second pass fills it.
     */
    public FociList getFociBySubject(boolean renvarel) {
	int nExp = getCount();

	boolean[] activeAndIncluded = new boolean[nExp];
	for (int e=0; e<nExp; e++)
	    activeAndIncluded[e] = (isActive(e) && isIncluded(e) && (getActiveCount(e) > 0));


	// The population flags are all false when the paper-level flag is off, and the list then has
	// no groups.
	boolean[] activePops = getPopulationsUsed(activeAndIncluded);
	int nActive = 0;
	for (boolean b: activePops)
	    if (b)
		nActive++;


	int[] subjects = new int[nActive];
	String[] comments = new String[nActive];
	Foci[][] array = new Foci[nActive][];

	String header = getHeader();
	String[] names = getPopulationNames();

	int index = 0;
	for (int p=0; p<activePops.length; p++) {
	    if (!activePops[p])
		continue;
	
	    String line = header + names[p];
	    comments[index] = wrapLines(line);

	    subjects[index] = getPopulationSize(p);

	    int sumLoc = 0;
	    for (int e=0; e<nExp; e++) {
		if (!isActive(e) || !isIncluded(e))
		    continue;

		boolean[] usedByExp = getPopulationsUsed(e);
		if (usedByExp[p])
		    sumLoc += getActiveCount(e);
	    }

	    array[index] = new Foci[sumLoc];

	    int locIndex = 0;

	    for (int e=0; e<nExp; e++) {
		if (!isActive(e) || !isIncluded(e))
		    continue;

		boolean[] usedByExp = getPopulationsUsed(e);
		if (!usedByExp[p])
		    continue;

		int nLoc = getCount(e);
		for (int l=0; l<nLoc; l++) {
		    if (!isActive(e, l))
			continue;

		    if (renvarel) {
			array[index][locIndex] = getRenvarel(e, l);
		    } else {
			array[index][locIndex] = getMNI(e, l);
		    }

		    locIndex++;
		}
	    }

	    index++;
	}

	FociList list = new FociList();
	list.initData(comments, subjects, array);

	if (renvarel)
	    list.setReferenceRenvarel();
	else
	    list.setReferenceMNI();

	return list;
    }	// end getFociBySubject

    /**
     * getFociAutomagically(boolean renvarel)
     * @param renvarel
     * @return list of foci representing the current paper's significant locations
     * 
     * If the paper has more than one population, the foci are first
     * grouped by subject; if that list does not duplicate any foci
     * locations, use that. Otherwise, use the experiment list as a
     * single group.
     * 
     */

    public FociList getFociAutomagically(boolean renvarel) {
	// For example, when two populations are both used by the same experiment, their groups share
	// foci, the duplicate count is non-zero, and the single-group experiment list is returned
	// instead.
	int nPop = getPopulationCount();

	if (nPop > 1) {
	    FociList sub = getFociBySubject(renvarel);
	    int duplicates = sub.getDuplicateCount(false);
	    if (duplicates == 0)
		return sub;
	}

	FociList exp = getFociByExperiment(renvarel);
	return exp.getListAsSingleGroup();
    }

    // ---------------------------------------------------------------------
    //
    // Code below concerns Html conversion routines,
    // using the writeXXX methods from PaperToHtml.
    //
    // ---------------------------------------------------------------------

    public String getCitationHtml() {
	try {
	    // Each HTML getter returns an explanatory string instead of throwing when the paper data
	    // is missing.
	    return PaperToHtml.writeCitation(new Citation(paper));
	} catch (Exception e) {
	    return "LocalPaper.getCitationHtml() - no paper data";
	}
    }	// end getCitationHtml

    public String getSubmitterHtml() {
	try {
	    return PaperToHtml.writeSubmitter(paper.submiter);
	} catch (Exception e) {
	    return "LocalPaper.getSubmitterHtml() - no paper data";
	}
    }	// end getSubmitterHtml

    public String getProseHtml() {
	try {
	    return PaperToHtml.writeProseDescription(paper.Prose_description);
	} catch (Exception e) {
	    return "LocalPaper.getProseHtml() - no paper data";
	}
    }	// end getProseHtml

    /**
     * getTemplateHtml(void)
     * @return HTML description of the paper's template
     **/
    public String getTemplateHtml() {
	try {
	    if (paper.va != null)
	    	return PaperToHtml.writeAnalysisPackage(paper.va);

	    return PaperToHtml.writeAnalysisPackage(paper.s_n);

	} catch (Exception e) {
	    return "LocalPaper.getTemplateHtml() - no paper data";
	}
    }	// end getTemplateHtml

    /**
     * getResultsHtml(void)
     * <br>
     * @return string containing the AbstractBody from the paper
     **/
    public String getResultsHtml() {
	try {
	    // String concatenation turns a null abstract into the text "null".
	    return "" + paper.abstractBody;
	} catch (Exception e) {
	    return "LocalPaper.getResultsHtml() - no paper data";
	}
    }	// end getResultsHtml

    public String getSessionHtml() {
	// Returns an empty string when there are no sessions, so callers get no empty list markup.
	if (!hasSessions())
	    return "";

	try {
	    return "<ol>" + PaperToHtml.writeSessions(paper.sessions) + "</ol>";
	} catch (Exception e) {
	    return "LocalPaper.getSessionHtml() - no paper data";
	}
    }	// end getSessionHtml

    public String getConditionHtml() {
	try {
	    // Any failure, including a null paper, gives "N/A" instead of a message.
	    return PaperToHtml.writeConditions(paper.tasks);
	} catch (Exception e) {
	    return "N/A";
	}
    }	// end getConditionHtml

    /**
     * One population is wrapped in an unordered list and several in an ordered list; no
     * populations give an empty string.
     */
    public String getSubjectHtml() {
	String html = "";
	int nPop = getPopulationCount();

	if (nPop == 1)
	    html += "<ul>";

	if (nPop > 1)
	    html += "<ol>";

	for (int i=0; i<nPop; i++)
	    html += PaperToHtml.writeSubjects(paper.population[i]);

	if (nPop == 1)
	    html += "</ul>";

	if (nPop > 1)
	    html += "</ol>";

	return html;
    }	// end getSubjectHtml

    public String getExperimentHtml (int expIndex) {
	try {
	    // Failures are logged and give an empty string, so a bad index renders nothing.
	    return PaperToHtml.writeExperiments(paper, paper.experiments[expIndex]);
	} catch (Exception e) {
	    System.out.println("LocalPaper.getExperimentHtml(" + expIndex + ") - " + e.getMessage());
	    e.printStackTrace();
	    return "";
	}
    }   // end getExperimentHtml

    /**
     * Writes a tagged citation record, one "%X value" line per field, and skips fields that are
     * null. Authors go on one %A line separated by "|", and keywords on one %K line separated by
     * spaces. Month appears only together with year. A Medline number adds a %U lookup address and
     * a %1 line.
     */
    public String getEndnote() {
	String newline = StringUtilities.lineBreak();
	StringBuffer buff = new StringBuffer();

	buff.append ("%0 Journal Article" + newline);
	if ((paper != null) && (paper.title != null))
	    buff.append("%T " + paper.title + newline);

	if ((paper != null) && (paper.journal != null))
	    buff.append("%J " + paper.journal + newline);

	if ((paper != null) && (paper.Year != null))
	    buff.append("%D " + paper.Year + newline);

	if ((paper != null) && (paper.Year != null) && (paper.Month != null))
	    buff.append("%8 " + paper.Month + " " + paper.Year + newline);

	if ((paper != null) && (paper.volume != null))
	    buff.append("%V " + paper.volume + newline);

	if ((paper != null) && (paper.page_from != null) && (paper.page_to != null))
	    buff.append("%P " + paper.page_from + "-" + paper.page_to + newline);

	if ((paper != null) && (paper.keywords != null) && (paper.keywords.length > 0)) {
	    buff.append("%K");
	    for (int i=0; i<paper.keywords.length; i++)
		buff.append(" " + paper.keywords[i]);

	    buff.append(newline);
	}

	if ((paper != null) && (paper.authors != null) && (paper.authors.length > 0)) {
	    buff.append("%A ");
	    for (int i=0; i<paper.authors.length; i++) {
		if (i != 0)
		    buff.append("|");
		buff.append(paper.authors[i]);
	    }
	    buff.append(newline);
	}

	if ((paper != null) && (paper.Medline_number != null)) {
	    String url = "http://www.ncbi.nlm.nih.gov/entrez/";
	    url += "query.fcgi?cmd=Retrieve&db=PubMed&list_uids=";
	    url += paper.Medline_number + "&dopt=Abstract";

	    buff.append("%U " + url + newline);
	    buff.append("%1 Medline Number = " + paper.Medline_number + newline);
	}

	// The ID line is written only for positive IDs, so papers whose ID was never set leave it out.
	if ((paper != null) && (paper.paper_id > 0))
	    buff.append("%2 VallaVik ID = " + paper.paper_id + newline);

	// Experiment names are joined with "|". A null name appears as the text "null".
	if ((paper != null) && (paper.experiments != null) && (paper.experiments.length > 0)) {
	    buff.append("%3 Experiment Names = ");

	    for (int i=0; i<paper.experiments.length; i++) {
		if (i != 0)
		    buff.append("|");
		buff.append(paper.experiments[i].Name);
	    }

	    buff.append(newline);
	}

	if ((paper != null) && (paper.Prose_description != null))
	    buff.append("%Z Prose Description = " + paper.Prose_description + newline);

	return buff.toString();
    }   // end getEndnote

    public String exportSimon() {
	String simon = "";
	String newline = "\n";

	// BMapID, Authors, Year
	String paper = getBMapID() + "\t" + getFirstAuthor() + ", " + getYear() + "\t";

	// Reference Space
	String template = getReferenceSpace() + "\t";
	
	// Experiments are walked by their count in activity, and inactive experiments are skipped;
	// inclusion flags are not checked here.
	int nExperiments = getCount();

	// Writes one tab-separated row per active focus of each active experiment, with a blank line
	// after each experiment. Each row holds ID, first author and year, subject count, Renvarel
	// and MNI coordinates, reference space, 1-based experiment number, domains, contexts and
	// diagnoses.
	for (int e=0; e<nExperiments; e++) {
	    if (!isActive(e))
		continue;

	    // Number of the experiment
	    String exp = template + "" + (e+1) + "\t";
	    String[] array;

	    // getBehavioralDomains returns an empty array and never null, so an experiment without
	    // domains writes no domain columns.
	    array = getBehavioralDomains(e);
	    if (array == null)
		array = new String[] {"Unknown"};
	    for (int b=0; b<array.length; b++)
		exp += array[b] + "\t";

	    // getContext can return null, in which case a single "Unknown" column is written.
	    array = getContext(e);
	    if (array == null)
		array = new String[] {"Unknown"};
	    for (int c=0; c<array.length; c++)
		exp += array[c] + "\t";

	    // getDiagnosis already ends with a tab, so this adds a second one and leaves an empty
	    // column.
	    exp += getDiagnosis(e) + "\t";

	    // Worked out once per experiment and repeated on each of its rows.
	    int nSubjects = getSubjectCount(e);
	    int nLocations = getCount(e);
	    for (int loc=0; loc<nLocations; loc++) {
		if (!isActive(e, loc))
		    continue;

		// Each row carries both the stored translated coordinates and MNI values converted afresh
		// for that location.
		Foci tal = getRenvarel(e, loc);
		Foci mni = getMNI(e, loc);

		String coord = tal.getCoord("\t", 5) + "\t" + mni.getCoord("\t", 5) + "\t";

		simon += paper + nSubjects + "\t" + coord + exp + newline;
	    }

	    // A blank line follows every active experiment, even one with no active locations.
	    simon += newline;
	}

	// Prints condition details to standard output as a side effect; they do not appear in the
	// returned text.
	printConditionInformation();

	return simon;
    }	// end exportSimon

}   // end LocalPaper
