package org.vallavik.scribe;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.StringTokenizer;

import javax.swing.JComboBox;

import org.vallavik.gui.ScrollList;
import org.vallavik.paperio.SearchList;
import org.vallavik.paperio.SearchListXML;
import org.w3c.dom.Document;

public class BuildVisualLists
{
    private String listVersion="http://lists.example/lists/searchList.txt";
    private String listURL="http://lists.example/lists/SearchList3.xml";
    /**
     * The filter admits only classes under org.vallavik (including subpackages) and classes
     * directly in java.lang and java.util. The trailing !* rejects every other class, so
     * readObject fails if the stream names anything else.
     */
    private static final ObjectInputFilter LIST_FILTER =
        ObjectInputFilter.Config.createFilter("org.vallavik.**;java.lang.*;java.util.*;!*");
    SearchList mylist;

    String[] overtResponseType;
    String[] stimulusSubtype;

    /**
     * If the file cannot be read the list stays null. Of the methods below, only getLocalVersion
     * checks for that.
     */
    public BuildVisualLists(String path) {
        setList(loadList(path));
    }
    public BuildVisualLists(SearchList list) {
        setList(list);
    }
    public void setList(SearchList list) {
        mylist=list;
    }
    public SearchList getList() {
        return mylist;
    }
    /**
     * Returns the deserialized list, or null when opening, reading, the filter or the cast fails.
     * The exception itself is not reported.
     */
    public SearchList loadList(String fname) {
	try {
	    ObjectInputStream objIn = new ObjectInputStream(new FileInputStream(fname));
	    // The filter has to be installed before the first readObject call. ObjectInputStream
	    // refuses to change it once reading has started.
	    objIn.setObjectInputFilter(LIST_FILTER);
	    Object tmp = objIn.readObject();
	    SearchList list = (SearchList)tmp;
	    objIn.close();
	    return list;
	} catch (Exception e) {
            // When the file cannot be read, the path is cut down to its last segment so it can be
            // looked up as a resource name, e.g. "a/b/list.dat" becomes "list.dat".
            String sep = System.getProperty("file.separator");
            // A forward slash takes priority, so slash-separated paths are still split on
            // platforms whose separator is a backslash. A separator only at position 0 does not
            // trigger the split.
            if (fname.indexOf("/")>0)
                sep="/";
            if (fname.indexOf(sep)>0) {
                StringTokenizer st = new StringTokenizer(fname, sep);
                while (st.hasMoreTokens())
                    fname = st.nextToken();
            }
            InputStream in= null;

            in = BuildVisualLists.class.getResourceAsStream(fname);
            if (in!=null) {
                System.out.println("ImageFinder.class worked");
                return null;
            }
            ClassLoader cl= this.getClass().getClassLoader();
            in = cl.getResourceAsStream(fname);
            if (in!=null) {
                System.out.println("ClassLoader worked");
                return null;
            }
	}
	return null;
    }
    /**
     * Check for newer lists on the server
     * @return version number of the list on the server, or -1 on failure
     */
    public int getLatestListVersion(){
    try {
        // A syntactically bad address throws URISyntaxException, which also ends in the general
        // handler and returns -1.
        URL url = new URI(listVersion).toURL();
        InputStreamReader in = new InputStreamReader(url.openStream());
        BufferedReader inStream = new BufferedReader( in );
        // Only the first line is used, and it must be a plain decimal integer. An empty reply or
        // non-numeric text throws NumberFormatException, and the last handler turns that into -1.
        String result = inStream.readLine();
        Integer i = Integer.valueOf(result);
        return i;
    } catch (MalformedURLException e) { return -1;
    } catch (IOException e){ return -1; }
    catch (Exception e){return -1;}
    }

    /**
     * Download new lists from server
     * @return true if successful, otherwise false
     */
    public boolean downloadList(){
     try {
        URL myurl = new URI(listURL).toURL();
        // mylist is assigned only after the read and the cast both succeed. On any failure the
        // previously loaded list stays in place.
        ObjectInputStream inStream = new ObjectInputStream(myurl.openStream());
        // The same filter as loadList is applied before reading, so a list taken from the server
        // is held to the same class limits as a local file.
        inStream.setObjectInputFilter(LIST_FILTER);
        mylist = (SearchList)inStream.readObject();
        return true;
    } catch(Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    /**
     * Download new lists from server
     * @return true if successful, otherwise false
     */
    public boolean downloadXmlList(){
     try {
        URL myurl = new URI(listURL).toURL();
        SearchListXML sXml = new SearchListXML(null);
        Document xmlDoc = sXml.parse(myurl.openStream());
        // As with downloadList, the current list is replaced only when parsing and conversion both
        // complete without throwing.
        mylist = sXml.getObject(xmlDoc);
        return true;
    } catch(Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Writes plain Java serialization, the format loadList reads back. Errors are printed rather
     * than thrown, so callers cannot tell whether the file was written.
     */
    public void saveList(String path){
        try {
            FileOutputStream fileOut = new FileOutputStream(path);
            ObjectOutputStream objOut = new ObjectOutputStream(fileOut);
            objOut.writeObject(mylist);
            objOut.close();
        } catch (Exception e){System.out.println(e.toString());}
    }
    /**
     * -1 is the same value getLatestListVersion returns on failure.
     */
    public int getLocalVersion(){
        if (mylist==null)
            return -1;
        return mylist.getVersion();
    }
    public void buildJournals(JComboBox<String> list) {buildListOther(mylist.journals, list);}
    public void buildKeywords(ScrollList list) {list.setItems(mylist.keywords);}
    public void buildAuthors(ScrollList list) {list.setItems(mylist.authors);}
    public void buildExternalVariables(ScrollList list) {list.setItems(mylist.externalVariable);}

    public String[] getPharm(){return mylist.pharmacology;}
    public String[] getAuthors(){return mylist.authors;}
    public String[] getKeywords(){return mylist.keywords;}
    public String[] getExternalVariables(){return mylist.externalVariable;}
    public String[] getContext(){return mylist.context;}
    public String[] getParadigmClass(){return mylist.paradigmClass;}

    public void buildMonth(JComboBox<String> list){
	for (int i=0;i<mylist.months.length;i++)
	    list.addItem(mylist.months[i]);
    }

    public void buildYear(JComboBox<String> list) {
	for (int i=0;i<mylist.years.length;i++)
	    list.addItem(mylist.years[i]);
	// Make the year field default year 2005
	list.setSelectedItem("2005");
    }
    public void buildCity(JComboBox<String> list) {buildListOther(mylist.city, list);}
    public void buildCounty(JComboBox<String> list) {buildListOther(mylist.country,list);}
     public void buildLab(JComboBox<String> list) {buildListOther(mylist.laboratory, list);}
    public void build_pos_prim_stimulus(JComboBox<String> list) {buildUnknownNoneListOther(mylist.stimulusModality, list);}
    public void build_pos_secnd_stimulus(JComboBox<String> list) {buildUnknownNoneListOther(mylist.stimulusType, list);}
    public void build_pos_response(JComboBox<String> list) {buildNoneUnknownListOther(mylist.responseModality, list);}
    public void build_pos_maj_effcts(JComboBox<String> list) {buildNoneUnknownListOther(mylist.responseModality, list);}
    public void build_language(JComboBox<String> list) {buildUnknownListOther(mylist.nativeLanguage, list);}
    public void buildDiagnosis(JComboBox<String> list) {buildListDiagnosis(mylist.diagnosis, list);}
    public void build_stim_modality(JComboBox<String> list) {buildNoneUnknownListOther(mylist.stimulusModality, list);}
    public void build_stim_type(JComboBox<String> list) {buildNoneUnknownListOther(mylist.stimulusType, list);}
    public void build_response(JComboBox<String> list) {buildNoneUnknownListOther(mylist.responseModality, list);}
    public void build_task_class(ScrollList list) {list.setItems(mylist.paradigmClass);
        list.setSelectedIndex(0);}
    public void build_instractions(JComboBox<String> list) {buildNoneUnknownListOther(mylist.instruction, list);}
    /**
     * Exact, case-sensitive match. name must not be null.
     */
    public boolean is_instruction_there(String name){
        for (int i=0;i<mylist.instruction.length;i++){
            if (name.equals(mylist.instruction[i])) return true;
        }
        return false;
    }
    public void build_brain(ScrollList list) {buildUnknownListOther(mylist.templateBrain, list);}
    public void build_brain(JComboBox<String> list) {buildUnknownListOther(mylist.templateBrain, list);}
    public void build_origin(JComboBox<String> list) {
	// A null origin array leaves the combo box empty instead of throwing.
	if (mylist.origin!=null)
	    for (int i=0;i<mylist.origin.length;i++)
		list.addItem(mylist.origin[i]);
    }
    public void build_soft(ScrollList list) {buildUnknownList(mylist.snSoftware, list);}
    /**
     * "No" is added first and explicitly selected so it is the default.
     */
    public void build_yes_no(JComboBox<String> list) {list.addItem("No");list.addItem("Yes"); list.setSelectedItem("No");}
    public void build_anatomical(ScrollList list) {buildUnknownNoneList(mylist.anatomicalModalities, list);}
    public void build_context(ScrollList list) {
        list.setItems(mylist.context);
        list.setSelectedIndex(0);
    }
    public void build_physiology(JComboBox<String> list) {
        for (int i=0;i<mylist.measurementVariable.length;i++)
                list.addItem(mylist.measurementVariable[i]);
    }
    public void build_external(ScrollList list) {buildUnknownNoneListOther(mylist.externalVariable, list);}
    public void build_external(JComboBox<String> list) {
        buildUnknownNoneListOther(mylist.externalVariable, list);
    }
    public void build_SN_type(JComboBox<String> list) {
        buildUnknownList(mylist.snAffineType, list);
        for (int i=0;i<mylist.snNonAffineType.length;i++)
            list.addItem(mylist.snNonAffineType[i]);
    }
    public void build_publ_type(JComboBox<String> list) {
        for (int i=0;i<mylist.publicationType.length;i++)
                list.addItem(mylist.publicationType[i]);
    }
    public void build_anal_type(JComboBox<String> list) {
        for (int i=0;i<mylist.years.length;i++)
                list.addItem(mylist.years[i]);
    }

    public void build_design(JComboBox<String> list) {
        buildUnknownListOther(mylist.experimentDesign, list);
    }

    public void build_Stat_pack(ScrollList list) {
        buildUnknownList(mylist.statisticalAnalysisPackage, list);
    }

    public void build_data_access(JComboBox<String> list){
        // A fixed set of choices that does not depend on the loaded list.
        String[] l={"Unknown","None","Collaborative","Public"};
        for (int i=0;i<l.length;i++)
            list.addItem(l[i]);
    }
    public void build_site_type(JComboBox<String> list){
        if (mylist.siteType!=null)
            for (int i=0;i<mylist.siteType.length;i++)
                list.addItem(mylist.siteType[i]);
    }
    public void exp_rel_chance(JComboBox<String> list) {
	if (mylist.experienceDependentChange!=null)
	    for (int i=0;i<mylist.experienceDependentChange.length;i++)
		list.addItem(mylist.experienceDependentChange[i]);
    }

    public void exp_univar(JComboBox<String> list) {
	buildUnknownListOther(mylist.univariateAnalysis, list);
    }

    public void exp_multvar(JComboBox<String> list) {
	buildUnknownListOther(mylist.multiConditionContrast, list);
    }

    public void exp_overt_resp_type(JComboBox<String> list) {
	buildNoneUnknownListOther(mylist.responseType, list);
    }
    public void build_exp_depend_ch(JComboBox<String> list) {
        for (int i=0;i<mylist.experienceDependentChange.length;i++)
           list.addItem(mylist.experienceDependentChange[i]);
    }
    public void build_hand(JComboBox<String> list) {buildUnknownList(mylist.handedness, list);}
    public void build_gender(JComboBox<String> list) {buildUnknownList(mylist.gender, list);}

    // Other is the last
    public void buildListOther(String[] ary, ScrollList list) {
	for (int i=0;i<ary.length;i++)
	    if (!ary[i].equals("Other"))
		list.addItem(ary[i]);
	list.addItem("Other");
    }

    public void buildListOther(String[] ary, JComboBox<String> list) {
	// With a null array nothing is added, not even "Other".
	if (ary!=null) {
	    for (int i=0;i<ary.length;i++)
		if (!ary[i].equals("Other"))
		    list.addItem(ary[i]);
	    list.addItem("Other");
	}
    }
    private String[] addOther(String[] list){
        return list;
    }

    // Normals comes first and Other last
    public void buildListDiagnosis(String[] ary, JComboBox<String> list) {
	// "Normals" is always first, even when the array lacks it. Copies of "Normals" and "Other"
	// inside the array are skipped so each appears once.
	list.addItem("Normals");
	for (int i=0;i<ary.length;i++)
	    if (!(ary[i].equals("Other") || ary[i].equals("Normals")))
		list.addItem(ary[i]);
	list.addItem("Other");
    }

    // Same as buildListOther, but Unknown comes at the beginning and "other" as the last element
    public void buildUnknownListOther(String[] ary, ScrollList list) {
	// "Unknown" is added unconditionally, so it appears even for an empty array. ary must not be
	// null here.
	list.addItem("Unknown");
	for (int i=0;i<ary.length;i++)
	    if (!(ary[i].equals("Unknown") || ary[i].equals("Other")))
		list.addItem(ary[i]);
	list.addItem("Other");
    }

    public void buildUnknownListOther(String[] ary, JComboBox<String> list) {
	if (ary!=null) {
	    list.addItem("Unknown");
	    for (int i=0;i<ary.length;i++)
		if (!(ary[i].equals("Unknown") || ary[i].equals("Other")))
		    list.addItem(ary[i]);
	    list.addItem("Other");
	}
    }
    //Same as buildUnknownListOther, but without other
    public void buildUnknownList(String[] ary, ScrollList list) {
        // Only this variant skips null entries; the others call equals on every entry and throw on
        // a null.
        if (ary!=null){
            list.addItem("Unknown");
            for (int i=0;i<ary.length;i++)
                if (ary[i]!=null && !(ary[i].equals("Unknown") || ary[i].equals("Other")))
                    list.addItem(ary[i]);
        }
    }
    public void buildUnknownList(String[] ary, JComboBox<String> list) {
        if (ary!=null){
            list.addItem("Unknown");
            for (int i=0;i<ary.length;i++)
                if (!(ary[i].equals("Unknown") || ary[i].equals("Other")))
                    list.addItem(ary[i]);
        }
    }

    // Unknown and None come at the beginning and Other as the last element
    public void buildUnknownNoneListOther(String[] ary, ScrollList list) {
	if (ary!=null) {
	    // The fixed entries go first in this order, and array copies of them are filtered out so
	    // none is repeated.
	    list.addItem("Unknown");
	    list.addItem("None");
	    for (int i=0;i<ary.length;i++)
		if (!(ary[i].equals("Unknown") || ary[i].equals("None") || ary[i].equals("Other")))
		    list.addItem(ary[i]);
	    list.addItem("Other");
	}
    }

    public void buildUnknownNoneListOther(String[] ary, JComboBox<String> list) {
	if (ary!=null) {
	    list.addItem("Unknown");
	    list.addItem("None");
	    for (int i=0;i<ary.length;i++)
		if (!(ary[i].equals("Unknown") || ary[i].equals("None")|| ary[i].equals("Other")))
		    list.addItem(ary[i]);
	    list.addItem("Other");
	}
    }

    // None comes before Unknown, Other as the last element
    public void buildNoneUnknownListOther(String[] ary, ScrollList list) {
	if (ary!=null) {
	    // Same as buildUnknownNoneListOther except that "None" precedes "Unknown".
	    list.addItem("None");
	    list.addItem("Unknown");
	    for (int i=0;i<ary.length;i++)
		if (!(ary[i].equals("Unknown") || ary[i].equals("None")|| ary[i].equals("Other")))
		    list.addItem(ary[i]);
	    list.addItem("Other");
	}
    }
    public void buildNoneUnknownListOther(String[] ary, JComboBox<String> list) {
	if (ary!=null) {
	    list.addItem("None");
	    list.addItem("Unknown");
	    for (int i=0;i<ary.length;i++)
		if (!(ary[i].equals("Unknown") || ary[i].equals("None")|| ary[i].equals("Other")))
		    list.addItem(ary[i]);
	    list.addItem("Other");
	}
    }
    /**
     * works like buildUnknownNoneListOther but returns an array as opposed to
     * populating a GUI widget.
     * @param ary the entries to place between Unknown/None and Other
     */
    public String[] returnUnknownNoneListOther(String[] ary) {
        // The result has two fixed entries in front, the other entries of ary in their order, and
        // "Other" at the end. For example, {"Alcohol", "Other"} gives {"Unknown", "None",
        // "Alcohol", "Other"}. A null ary returns null.
        String[] tmp = null;
        if (ary!=null)
            {tmp = new String[ary.length+3];
            tmp[0] = new String("Unknown");
            tmp[1] = new String("None");
            int n = 2;
            for (int i=0;i<ary.length;i++)
                if (!(ary[i].equals("Unknown") || ary[i].equals("None")|| ary[i].equals("Other")))
                    tmp[n++] = new String(ary[i]);
            tmp[n] = new String("Other");
            tmp = java.util.Arrays.copyOf(tmp, n+1);
        }
        return tmp;
    }

    public void buildUnknownNoneList(String[] ary, ScrollList list) {
        if (ary!=null){
            list.addItem("Unknown");
            list.addItem("None");
            for (int i=0;i<ary.length;i++)
                if (!(ary[i].equals("Unknown") || ary[i].equals("None")))
                   list.addItem(ary[i]);
        }
    }
}
