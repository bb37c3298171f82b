/*
 * Writes five JSP pages (citation, subjects, conditions, experiments, locations) into the working
 * directory, all from inside the constructor, using the option arrays of a SearchList. Each page
 * is three strings written in order: writeHeader opens the document, adds the navigation list and
 * declares five session-scoped beans; a page-specific content method adds a scriptlet that updates
 * that page's bean and handles Clear, then a form that posts back to the same page; writeLinks
 * prints every bean's current state, adds a GET form to "search" and closes the document. The
 * content and footer scriptlets use bean variables that the header declares, so the header must
 * come first. The select boxes are built by the create...Combo helpers, which all go through
 * makeList.
 */
package org.vallavik.paperio;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Calendar;

public class CreateBMapOnlineJSP {

    File   citationF;
    /**
     * The names are relative, so FileWriter resolves them against the JVM's working directory. The
     * header's nav hrefs and each form's action repeat these names as literals rather than reading
     * these fields, so a rename has to be made in both places.
     */
    String citationFname      = "Citation.jsp";
    String subjectsFname      = "Subjects.jsp";
    String conditionsFname    = "Conditions.jsp";
    String experimentsFname   = "Experiments.jsp";
    String locationsFname     = "Locations.jsp";

    /**
     * Supplies the option arrays that the create...Combo helpers read. The constructor assigns it
     * before building any content, and it must be non-null by then.
     */
    SearchList entryList;

    /**
     * Assigns the list and then writes the five files in a fixed order, each as header, content
     * and footer. Everything runs in one try block, so the first exception skips every file after
     * it, while files already closed stay on disk. The exception is printed to stderr and not
     * rethrown, so the caller gets an object back even when no page was written.
     */
    public CreateBMapOnlineJSP(SearchList list) {
        entryList = list;
        try {
            // FileWriter truncates any existing file of that name. close() flushes the
            // BufferedWriter; without it the buffered page text might never reach the file.
            PrintWriter cout = new PrintWriter(
                    new BufferedWriter(new FileWriter(citationFname)));
            // The body id passed here is the same as the id on this page's own link in the nav
            // list.
            cout.write(writeHeader("citation"));
            cout.write(writeCitationContent());
            cout.write(writeLinks());
            cout.close();

            PrintWriter sout = new PrintWriter(
                    new BufferedWriter(new FileWriter(subjectsFname)));
            sout.write(writeHeader("subjects"));
            sout.write(writeSubjectsContent());
            sout.write(writeLinks());
            sout.close();

            PrintWriter cdout = new PrintWriter(
                    new BufferedWriter(new FileWriter(conditionsFname)));
            cdout.write(writeHeader("conditions"));
            cdout.write(writeConditionsContent());
            cdout.write(writeLinks());
            cdout.close();

            PrintWriter subout = new PrintWriter(
                    new BufferedWriter(new FileWriter(experimentsFname)));
            subout.write(writeHeader("experiments"));
            subout.write(writeExperimentContent());
            subout.write(writeLinks());
            subout.close();

            PrintWriter lout = new PrintWriter(
                    new BufferedWriter(new FileWriter(locationsFname)));
            lout.write(writeHeader("locations"));
            lout.write(writeLocationsContent());
            lout.write(writeLinks());
            lout.close();
        }
        catch (Exception e) {
            System.err.println("Error Opening file, " + citationFname
                    + " to write.");
            e.printStackTrace();
        }
    }

    /**
     * Returns everything from the doctype up to the start of the page's content. It leaves the
     * body, page and content divs open, and writeLinks closes them later. bodyTag is inserted into
     * the id attribute without escaping.
     */
    public String writeHeader(String bodyTag) {
        String html = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0"
            + " Strict//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1"
            + "-strict.dtd\">\n";


        html = html + "<html xmlns=\"http://www.w3.org/1999/xhtml\">\n";
        html = html + "<head>\n";
        html = html + "<meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" />\n";
        html = html + "<meta name=\"keywords\" content=\"vallavik, VallaVik, database,"
            + " neuroinformatics, brain mapping, Northfield Neuroscience Center, Renvarel,"
            + " coordinates, brain function, Alex Carter, Jordan Blake\" />\n";
        html = html + "<title>www.neuro-atlas.example - VallaVikWeb</title>\n";
        html = html + "<meta name=\"robots\" content=\"all\" />\n";
        html = html
                + "<link rel=\"stylesheet\" href=\"http://www.neuro-atlas.example/style.css\"/>\n";
        html = html
                + "<link rel=\"stylesheet\" href=\"style.css\"/>\n";
        html = html + "<!--[if IE]>\n";
        html = html
                + "\t<link rel=\"stylesheet\" type=\"text/css\" href=\"iestyle.css\"/>\n";
        html = html + "<![endif]-->\n";
        html = html
                + "<link rel=\"shortcut icon\" href=\"favicon.ico\"/>\n";
        html = html + "<script type=\"text/javascript\">\n";
        html = html + "  var _gaq = _gaq || [];\n";
        html = html + "  _gaq.push(['_setAccount', 'UA-XXXXXXXX-X']);\n";
        html = html + "  _gaq.push(['_trackPageview']);\n";
        html = html + "  (function() {\n";
        html = html + "    var ga = document.createElement('script'); ga.type = 'text/javascript'; ga.async = true;\n";
        html = html + "    ga.src = ('https:' == document.location.protocol ? 'https://ssl' : 'http://www') + '.google-analytics.com/ga.js';\n";
        html = html + "    var s = document.getElementsByTagName('script')[0]; s.parentNode.insertBefore(ga, s);\n";
        html = html + "  })();\n";
        html = html + "</script>\n";
        html = html + "</head>\n";
        // The body's id is the only part of the header that changes from page to page.
        html = html + "<body id=\""+bodyTag +"\">\n";
        html = html + "<div id=\"page\">\n";
        html = html + "<div id=\"header\"></div>\n";
        html = html + "<div id=\"content\">\n";

        // Every page gets the same five links, and each link's id matches the bodyTag that the
        // constructor passes for that page.
        html = html
                + "\t<div id=\"navcontainer\">\n";
        html = html
                + "\t\t<ul>\n";
        html = html
                + "            <li><a href=\"http://www.neuro-atlas.example/index.html\">Home</a></li>\n";
        html = html
                + "            <li><a href=\"Citation.jsp\" id="

                + "\"citation\"" + ">Citation</a></li>\n";
        html = html
                + "            <li><a href=\"Subjects.jsp\" id="
                + "\"subjects\""
                + ">Subjects</a></li>\n";
        html = html
                + "            <li><a href=\"Conditions.jsp\" id="
                + "\"conditions\""
                + ">Conditions</a></li>\n";
        html = html
                + "            <li><a href=\"Experiments.jsp\" id="
                + "\"experiments\""
                + ">Experiments</a></li>\n";
        html = html
                + "            <li><a href=\"Locations.jsp\" id="
                + "\"locations\""
                + ">Locations</a></li>\n";
        html = html + "        </ul>\n";
        html = html
                + "\t</div><!-- end of nav -->\n";
        // This instruction line is printed above the form on all five pages.
        html = html
                + "\t<p>Select your search parameters and click <strong>\"Add\"</strong>.</p>\n";
        // jsp:useBean with session scope creates the bean only when the session has none yet and
        // reuses it after that, so values carry over from page to page. setProperty with "*"
        // copies each request parameter whose name matches a bean property. That is why the select
        // and input names in the forms carry meaning. All five beans are declared on every page
        // because the Clear scriptlet and the footer touch all five.
        html = html
                + "\t<jsp:useBean id=\"citation\" class=\"bmap.CitationInfo\" scope=\"session\">\n";
        html = html + "\t</jsp:useBean>\n";
        html = html + "\t<jsp:setProperty name=\"citation\" property=\"*\" />\n";
        html = html
                + "\t<jsp:useBean id=\"subjects\" class=\"bmap.SubjectsInfo\" scope=\"session\">\n";
        html = html + "\t</jsp:useBean>\n";
        html = html
                + "\t<jsp:setProperty name=\"subjects\" property=\"*\" />\n";
        html = html
                + "\t<jsp:useBean id=\"conditions\" class=\"bmap.ConditionsInfo\" scope=\"session\">\n";
        html = html + "\t</jsp:useBean>\n";
        html = html
                + "\t<jsp:setProperty name=\"conditions\" property=\"*\" />\n";
        html = html
                + "\t<jsp:useBean id=\"experiment\" class=\"bmap.ExperimentInfo\" scope=\"session\">\n";
        html = html + "\t</jsp:useBean>\n";
        html = html
                + "\t<jsp:setProperty name=\"experiment\" property=\"*\" />\n";
        html = html
                + "\t<jsp:useBean id=\"locations\" class=\"bmap.LocationsInfo\" scope=\"session\">\n";
        html = html + "\t</jsp:useBean>\n";
        html = html
                + "\t<jsp:setProperty name=\"locations\" property=\"*\" />\n";

        return html;
    }

    /**
     * The year range is fixed when the generator runs, not when a page is requested. If the
     * generator runs in year Y, nextYear is Y+1 and both year loops emit the years 1987 through
     * Y+1, which is Y-1985 options each.
     */
    public String writeCitationContent() {

        int nextYear = Calendar.getInstance().get(Calendar.YEAR);
        nextYear = nextYear + 1;

        String html = "";
        // updateObject runs on this page's bean before the clear test. On a Clear request the bean
        // is updated first, and then all five beans are cleared.
        html = html + "<%\n";
        html = html + "\tcitation.updateObject();\n";
        // Only the Clear button has name="clear", so this parameter is non-null only when Clear
        // was pressed. The Add button has no name and sends nothing.
        html = html + "\tString c = request.getParameter(\"clear\");\n";
        html = html + "\tif(c!=null) {\n";
        html = html + "\t\tif(citation!=null) citation.clearAll();\n";
        html = html + "\t\tif(subjects!=null) subjects.clearAll();\n";
        html = html + "\t\tif(conditions!=null) conditions.clearAll();\n";
        html = html + "\t\tif(experiment!=null) experiment.clearAll();\n";
        html = html + "\t\tif(locations!=null) locations.clearAll();\n";
        html = html + "\t}      \n";
        html = html + "%>\n";
        // The form posts back to the page that holds it, so setProperty on the next request picks
        // up the fields.
        html = html
                + "<form name=\"CitationForm\" action=\"Citation.jsp\" method=\"post\">\n";
        html = html + "\t<table>\n";
        html = html + "\t\t<tr>\n";
        html = html
                + "\t\t<td class=\"right\" width=15% valign=top>Authors</td>\n";
        html = html + "\t\t<td colspan=4 valign=top>\n";
        // When the authors array is null or empty, makeList returns an error heading instead of a
        // select box, and that heading ends up inside this table cell.
        html = html + createAuthorCombo();
        html = html + "\t\t</td>\n";
        html = html + "\t\t</tr>\n";
        html = html + "\t\t<tr>\n";
        html = html + "\t\t<td class=\"right\" valign=top>Keywords</td>\n";
        html = html + "\t\t<td colspan=4 valign=top>\n";
        html = html + createKeywordCombo();
        html = html + "\t\t</td>\n";
        html = html + "\t</tr>\n";
        html = html + "\t<tr>\n";
        html = html + "\t\t<td class=\"right\" valign=top>Journals</td>\n";
        html = html + "\t\t<td colspan=4 valign=top>\n";
        html = html + createJournalCombo();
        html = html + "\t\t</td>\n";
        html = html + "\t</tr>\n";
        html = html + "\t<tr>\n";
        html = html
                + "\t\t<td class=\"right\" valign=top>Laboratory</td>\n";

        html = html + "\t\t<td colspan=4 valign=top>\n";
        html = html + createLaboratoryCombo();

        html = html + "\t\t</td>\n";
        html = html + "\t</tr>\n";
        html = html + "  \t<tr>\n";
        html = html
                + "\t\t<td class=\"right\" width=15% valign=top>Medline #</td>\n";
        // printAttribute emits a scriptlet, so the field is filled from the session bean each time
        // the page is served, which keeps the typed value after posting.
        html = html
                + "\t\t<td colspan=4 valign=top><input name=medline "
                + "type=text maxlength=20 value=\"" + printAttribute("citation.getMedline()") + "\"></td>\n";
        html = html + "\t</tr>\n";
        html = html + "\t<tr>\n";
        html = html
                + "\t\t<td class=\"right\" width=15% valign=top>VallaVik&nbsp;ID</td>\n";
        html = html
                + "\t\t<td colspan=4 valign=top><input name=bmapid "
                + "type=text maxlength=20 value=\"" + printAttribute("citation.getBmapid()") + "\"></td>\n";
        html = html + "\t</tr>\n";
        html = html + "   <tr>\n";
        html = html
                + "\t\t<td class=\"right\" width=15% valign=top>Date</td>\n";
        html = html + "\t\t<td valign=top>\n";
        // The month options have no value attribute, so a browser submits the option text such as
        // "Jan". The empty first option is preselected, so leaving it alone submits an empty
        // string.
        html = html + "\t\t<select name=begMonth>\n";
        html = html + "\t\t\t<option selected></option>\n";
        html = html + "\t\t\t<option>Jan</option>\n";
        html = html + "\t\t\t<option>Feb</option>\n";
        html = html + "\t\t\t<option>Mar</option>\n";
        html = html + "\t\t\t<option>Apr</option>\n";
        html = html + "\t\t\t<option>May</option>\n";
        html = html + "\t\t\t<option>Jun</option>\n";
        html = html + "\t\t\t<option>Jul</option>\n";
        html = html + "\t\t\t<option>Aug</option>\n";
        html = html + "\t\t\t<option>Sep</option>\n";
        html = html + "\t\t\t<option>Oct</option>\n";
        html = html + "\t\t\t<option>Nov</option>\n";
        html = html + "\t\t\t<option>Dec</option>\n";
        html = html + "\t\t</select>\n";
        html = html + "\t\t<select name=begYear>\n";
        html = html + "\t\t\t<option selected></option>\n";

        // The upper bound is nextYear + 1, so nextYear itself is the last year listed.
        for (int i = 1987; i < nextYear + 1; i++) {
            html = html + "\t\t\t<option>" + i + "</option>\n";
        }
        html = html + "\t\t</select> to </td>\n";
        html = html + "\t\t<td>\n";
        html = html + "\t\t<select name=endMonth>\n";
        html = html + "\t\t\t<option selected></option>\n";
        html = html + "\t\t\t<option>Jan</option>\n";
        html = html + "\t\t\t<option>Feb</option>\n";
        html = html + "\t\t\t<option>Mar</option>\n";
        html = html + "\t\t\t<option>Apr</option>\n";
        html = html + "\t\t\t<option>May</option>\n";
        html = html + "\t\t\t<option>Jun</option>\n";
        html = html + "\t\t\t<option>Jul</option>\n";
        html = html + "\t\t\t<option>Aug</option>\n";
        html = html + "\t\t\t<option>Sep</option>\n";
        html = html + "\t\t\t<option>Oct</option>\n";
        html = html + "\t\t\t<option>Nov</option>\n";
        html = html + "\t\t\t<option>Dec</option>\n";
        html = html + "\t\t</select>\n";
        html = html + "\t\t<select name=endYear>\n";
        html = html + "\t\t\t<option selected></option>\n";
        // Uses the same range as begYear so that any start year can also be picked as an end year.
        for (int i = 1987; i < nextYear + 1; i++) {
            html = html + "\t\t\t<option>" + i + "</option>\n";
        }
        html = html + "\t\t</select>\n";
        html = html + "\t\t</td>\n";
        html = html
                + "\t\t<td class=\"right\"><input type=\"submit\" value=\"Add\"> <input type=\"submit\" value=\"Clear\" name=\"clear\"></td>\n";
        html = html + "\t   </tr>\n";
        html = html + "\t</table>\n";
        html = html + "\t</form>\n";
        return html;
    }

    /**
     * Builds the subjects form the same way as the citation form. The per-page differences are the
     * bean whose updateObject is called, the form's name and action, and the fields.
     */
    public String writeSubjectsContent() {

        String html = "";
        html = html + "<%\n";
        html = html + "\tsubjects.updateObject();\n";
        html = html + "\tString c = request.getParameter(\"clear\");\n";
        html = html + "\tif(c!=null) {\n";
        html = html + "\t\tif(citation!=null) citation.clearAll();\n";
        html = html + "\t\tif(subjects!=null) subjects.clearAll();\n";
        html = html + "\t\tif(conditions!=null) conditions.clearAll();\n";
        html = html + "\t\tif(experiment!=null) experiment.clearAll();\n";
        html = html + "\t\tif(locations!=null) locations.clearAll();\n";
        html = html + "\t}      \n";
        html = html + "%>\n";

        html = html
                + "<form name=\"SubjectsForm\" action=\"Subjects.jsp\" method=\"post\">\n";
        html = html + "\t<table>\n";
        html = html + "\t\t<tr>\n";
        html = html + "\t\t<td class=\"right\" valign=top>Diagnosis</td>\n";

        html = html + "\t\t<td colspan=4 valign=top>\n";
        // createDiagnosisCombo names this select "diagnosis", so a chosen value reaches the bean
        // property of that name through setProperty.
        html = html + createDiagnosisCombo();
        html = html + "\t\t</td>\n";
        html = html + "\t</tr>\n";
        html = html + "\t<tr>\n";
        html = html + "\t\t<td class=\"right\" valign=top>ICD Code</td>\n";
        html = html + "\t\t<td colspan=4 valign=top>\n";
        html = html + createICDCombo();
        html = html + "\t\t</td>\n";
        html = html + "\t</tr>\n";
        html = html + "\t<tr>\n";
        html = html + "\t\t<td class=\"right\" valign=top>Handedness</td>\n";
        html = html + "\t\t<td colspan=4 valign=top>\n";
        html = html + createHandednessCombo();
        html = html + "\t\t</td>\n";
        html = html + "\t</tr>\n";
        html = html + "\t<tr>\n";
        html = html
                + "\t\t<td class=\"right\" valign=top>Native&nbsp;Language</td>\n";
        html = html + "\t\t<td colspan=4 valign=top>\n";
        html = html + createNativeLanguageCombo();
        html = html + "\t\t</td>\n";
        html = html + "\t</tr>\n";
        html = html + "\t<tr>\n";
        html = html + "\t\t<td class=\"right\" valign=top>Gender</td>\n";
        html = html + "\t\t<td colspan=4 valign=top>\n";
        html = html + createGenderCombo();
        html = html + "\t\t</td>\n";
        html = html + "\t</tr>\n";
        html = html + "  \t<tr>\n";
        html = html
                + "\t\t<td class=\"right\" valign=top>Subject Size</td>\n";
        // These size inputs have no value attribute, so unlike medline and bmapid they come back
        // empty after every post.
        html = html
                + "\t\t<td colspan=2 valign=top><input size=10 name=minSize "
                + "type=text maxlength=10> to <input size=10 name=maxSize "
                + "type=text maxlength=10></td>\n";
        html = html + "\t</tr>\n";
        html = html + "\t<tr>\n";
        html = html
                + "\t\t<td class=\"right\" valign=top>Subject Age</td>\n";
        // The age inputs, like the size inputs, are not refilled from the bean.
        html = html
                + "\t\t<td colspan=2 valign=top><input size=10 name=minAge "
                + "type=text maxlength=10> to <input size=10 name=maxAge "
                + "type=text maxlength=10></td>\n";
        // The Add and Clear buttons share a cell in the same row as the age fields.
        html = html
                + "\t\t<td class=\"right\"><input type=\"submit\" value=\"Add\"></input>"
                + "<input type=\"submit\" value=\"Clear\" name=\"clear\"></input></td>\n";
        html = html + "    </tr>\n";
        html = html + "\t</table>\n";
        html = html + "\t</form>\n";

        return html;
    }

    /**
     * Lays the conditions fields out as a table of four columns, with two label and select pairs
     * per row. Every select here uses the "half" style class.
     */
    public String writeConditionsContent() {

        String html = "";
        html = html + "<%\n";
        html = html + "\tconditions.updateObject();\n";
        html = html + "\tString c = request.getParameter(\"clear\");\n";
        html = html + "\tif(c!=null) {\n";
        html = html + "\t\tif(citation!=null) citation.clearAll();\n";
        html = html + "\t\tif(subjects!=null) subjects.clearAll();\n";
        html = html + "\t\tif(conditions!=null) conditions.clearAll();\n";
        html = html + "\t\tif(experiment!=null) experiment.clearAll();\n";
        html = html + "\t\tif(locations!=null) locations.clearAll();\n";
        html = html + "\t}      \n";
        html = html + "%>\n";

        html = html
                + "<form name=\"ConditionsForm\" action=\"Conditions.jsp\" method=\"post\">\n";
        html = html
                + "\t<table class=\"large\">\n";
        html = html + "\t\t<tr>\n";
        html = html
                + "\t\t<td class=\"right\" valign=top>Stimulus&nbsp;Modality</td>\n";
        html = html + "\t\t<td valign=top>\n";
        // The left and right selects on each row come from separate entryList arrays. If one of
        // them is empty, that cell shows only the error heading.
        html = html + createSModalityCombo();
        html = html + "\t\t</td>\n";
        html = html + "\t\t<td class=\"right\" valign=top>Stimulus Content</td>\n";
        html = html + "\t\t<td valign=top>\n";
        html = html + createSContentCombo();
        html = html + "\t\t</td>\n";
        html = html + "\t</tr>\n";
        html = html + "\t<tr>\n";
        html = html + "\t\t<td class=\"right\" valign=top>Stimulus Type</td>\n";
        html = html + "\t\t<td valign=top>\n";
        html = html + createSTypeCombo();
        html = html + "\t\t</td>\n";
        html = html
                + "\t\t<td class=\"right\" valign=top>Stimulus Laterality</td>\n";
        html = html + "\t\t<td valign=top>\n";
        html = html + createSLateralityCombo();
        html = html + "\t\t</td>\n";
        html = html + "\t</tr>\n";
        html = html + "\t<tr>\n";
        html = html + "\t\t<td class=\"right\" valign=top>Response Modality</td>\n";
        html = html + "\t\t<td valign=top>\n";
        html = html + createORModalityCombo();
        html = html + "\t\t</td>\n";
        html = html + "\t\t<td class=\"right\" valign=top>Response Type</td>\n";
        html = html + "\t\t<td valign=top>\n";
        html = html + createORTypeCombo();
        html = html + "\t\t</td>\n";
        html = html + "\t</tr>\n";
        html = html + "\t<tr>\n";
        html = html
                + "\t\t<td class=\"right\" valign=top>Response Laterality</td>\n";
        html = html + "\t\t<td valign=top>\n";
        html = html + createORLateralityCombo();
        html = html + "\t\t</td>\n";
        html = html + "\t\t<td class=\"right\" valign=top>Instructions</td>\n";
        html = html + "\t\t<td valign=top>\n";
        html = html + createInstructionsCombo();
        html = html + "\t\t</td>\n";

        html = html + "\t</tr>\n";
        // colspan=4 stretches the button cell across both label and select pairs.
        html = html
                + "    <tr><td colspan=4 class=\"right\"><input type=\"submit\" "
                + "value=\"Add\">  <input type=\"submit\" value=\"Clear\" "
                + "name=\"clear\"></td></tr>\n";
        html = html + "\t</table>\n";
        html = html + "\t</form>\n";

        return html;

    }

    /**
     * Builds the experiment form from five selects, one per row. Four come from entryList arrays,
     * and the contrast list comes from a fixed array inside createContrastCombo.
     */
    public String writeExperimentContent() {

        String html = "";
        html = html + "<%\n";
        html = html + "\texperiment.updateObject();\n";
        html = html + "\tString c = request.getParameter(\"clear\");\n";
        html = html + "\tif(c!=null) {\n";
        html = html + "\t\tif(citation!=null) citation.clearAll();\n";
        html = html + "\t\tif(subjects!=null) subjects.clearAll();\n";
        html = html + "\t\tif(conditions!=null) conditions.clearAll();\n";
        html = html + "\t\tif(experiment!=null) experiment.clearAll();\n";
        html = html + "\t\tif(locations!=null) locations.clearAll();\n";
        html = html + "\t}      \n";
        html = html + "%>\n";

        html = html
                + "<form name=\"ExperimentForm\" action=\"Experiments.jsp\" method=\"post\">\n";
        html = html + "\t<table>\n";
        html = html + "\t\t<tr>\n";
        html = html + "\t\t<td class=\"right\" valign=top>Context</td>\n";
        html = html + "\t\t<td valign=top>\n";
        html = html + createContextCombo();
        html = html + "\t\t</td>\n";
        html = html + "\t</tr>\n";
        html = html + "\t<tr>\n";
        html = html + "\t\t<td class=\"right\"  valign=top>Paradigm Class</td>\n";
        html = html + "\t\t<td valign=top>\n";
        html = html + createPClassCombo();
        html = html + "\t\t</td>\n";
        html = html + "\t</tr>\n";
        html = html + "\t<tr>\n";
        html = html + "\t\t<td class=\"right\"  valign=top>Experiment&nbsp;Contrast</td>\n";
        html = html + "\t\t<td valign=top>\n";
        // This select can never show the error heading, because its options are the nine fixed
        // labels rather than entryList data.
        html = html + createContrastCombo();
        html = html + "\t\t</td>\n";
        html = html + "\t</tr>\n";
        html = html + "\t<tr>\n";
        html = html
                + "\t\t<td class=\"right\"  valign=top>Behavioral&nbsp;Domain</td>\n";
        html = html + "\t\t<td valign=top>\n";
        html = html + createBDomainCombo();
        html = html + "\t\t</td>\n";
        html = html + "\t</tr>\n";
        html = html + "\t<tr>\n";
        html = html
                + "\t\t<td class=\"right\" valign=top>Imaging Modality</td>\n";
        html = html + "\t\t<td valign=top>\n";
        html = html + createImagingCombo();
        html = html + "\t\t</td>\n";
        html = html + "\t</tr>\n";
        html = html + "   <tr>\n";
        html = html
                + "\t\t<td colspan=4  class=\"right\" valign=bottom>"
                + "<input type=\"submit\" value=\"Add\">  "
                + "<input type=\"submit\" value=\"Clear\" name=\"clear\"></td>\n";

        html = html + "\t</tr>\n";
        html = html + "\t</table>\n";
        html = html + "\t</form>\n";
        return html;
    }

    /**
     * The locations scriptlet sets renvarel from the request directly, before updateObject runs.
     * Under the Servlet API, getParameter returns only the first value when the multiple-select
     * box submits several, and null when it submits none.
     */
    public String writeLocationsContent() {

        String html = "";
        html = html + "<%\n";
        html = html + "   // For some reason the renvarel string doesn't get set automatically.\n";
        html = html + "   locations.setRenvarel(request.getParameter(\"renvarel\"));\n";
        html = html + "\tlocations.updateObject();\n";
        html = html + "\tString c = request.getParameter(\"clear\");\n";
        html = html + "\tif(c!=null) {\n";
        html = html + "\t\tif(citation!=null) citation.clearAll();\n";
        html = html + "\t\tif(subjects!=null) subjects.clearAll();\n";
        html = html + "\t\tif(conditions!=null) conditions.clearAll();\n";
        html = html + "\t\tif(experiment!=null) experiment.clearAll();\n";
        html = html + "\t\tif(locations!=null) locations.clearAll();\n";
        html = html + "\t}      \n";
        html = html + "%>\n";

        html = html
                + "<form action=\"Locations.jsp\" method=\"post\">\n";
        html = html + "<table class=\"large\">\n";
        // The six coordinate inputs x1 to z2 form three range pairs. They have no value attribute,
        // so they do not show the session values after posting.
        html = html
                + "<tr><td colspan=\"2\">Coordinate&nbsp;Range&nbsp;Search:</td></tr>\n"
                + "<tr><td>X1<input size=10 type=\"text\" name=\"x1\"></td>\n"
                + "<td>X2<input size=10 type=\"text\" name=\"x2\"></td></tr>\n";

        html = html
                + "<tr><td>Y1<input size=10 type=\"text\" name=\"y1\"></td>"
                + "<td>Y2<input size=10 type=\"text\" name=\"y2\"></td></tr>\n";
        html = html
                + "<tr><td>Z1<input size=10 type=\"text\" name=\"z1\"></td>"
                + "<td>Z2<input size=10 type=\"text\" name=\"z2\"></td></tr>\n";
        html = html + "\t<tr>\n";
        // This label row has one cell, and the select on the next row spans both columns.
        html = html + "\t\t<td valign=top>Renvarel&nbsp;Daemon&nbsp;Labels</td>\n";
        html = html + "\t</tr>\n";
        html = html + "\t<tr>\n";
        html = html + "\t\t<td colspan=2>\n";
        html = html + createRenvarelLabelsCombo();
        html = html + "\t\t</td>\n";
        html = html + "\t</tr>\n";
        html = html
                + "\t<tr><td colspan=2 class=\"right\"><input type=\"submit\" "
                + "value=\"Add\">  <input type=\"submit\" value=\"Clear\" "
                + "name=\"clear\"></td></tr>\n";
        html = html + "</table>\n";
        html = html + "\t</form>\n";
        return html;
    }

    /**
     * The authors select is 14 rows tall, twice the 7 used for most other regular lists.
     */
    String createAuthorCombo() {
        return makeList(entryList.authors, "authors", 14, "regular");
    }

    String createJournalCombo() {
        return makeList(entryList.journals, "journal", 7, "regular");
    }

    String createKeywordCombo() {
        return makeList(entryList.keywords, "keywords", 7, "regular");
    }

    String createLaboratoryCombo() {
        return makeList(entryList.laboratory, "laboratory", 7, "regular");
    }

    String createDiagnosisCombo() {
        return makeList(entryList.diagnosis, "diagnosis", 7, "regular");
    }

    /**
     * The request parameter is "icd" even though the array is diseaseCode. The name is what
     * setProperty matches against, so the two do not have to agree.
     */
    String createICDCombo() {
        return makeList(entryList.diseaseCode, "icd", 3, "regular");
    }

    /**
     * Handedness and gender both use a 4-row select.
     */
    String createHandednessCombo() {
        return makeList(entryList.handedness, "handedness", 4, "regular");
    }

    /**
     * The parameter name "language" is matched against bean properties, while nativeLanguage is
     * only where the options come from.
     */
    String createNativeLanguageCombo() {
        return makeList(entryList.nativeLanguage, "language", 5, "regular");
    }

    String createGenderCombo() {
        return makeList(entryList.gender, "gender", 4, "regular");
    }

    /**
     * The "half" class is used for the select boxes of the conditions table, where two selects
     * share each row.
     */
    String createSModalityCombo() {
        return makeList(entryList.stimulusModality, "stimulusModality", 6,
                "half");
    }

    String createSContentCombo() {
        return makeList(entryList.stimulusContent, "stimulusContent", 6, "half");
    }

    String createSTypeCombo() {
        return makeList(entryList.stimulusType, "stimulusType", 6, "half");
    }

    String createSLateralityCombo() {
        return makeList(entryList.stimulusLaterality, "stimulusLaterality", 6,
                "half");
    }

    String createORModalityCombo() {
        return makeList(entryList.responseModality, "responseModality", 6,
                "half");
    }

    String createORTypeCombo() {
        return makeList(entryList.responseType, "responseType", 6, "half");
    }

    String createORLateralityCombo() {
        return makeList(entryList.responseLaterality, "responseLaterality", 6,
                "half");
    }

    String createInstructionsCombo() {
        return makeList(entryList.instruction, "instructions", 6, "half");
    }

    /**
     * Builds a "half" style select of six rows from entryList.externalVariable, named
     * "externalVariable".
     */
    String createExternalVariableCombo() {
        return makeList(entryList.externalVariable, "externalVariable", 6,
                "half");
    }

    /**
     * The experiment page's selects use 7 rows with the regular style, except imaging, which uses
     * 5.
     */
    String createContextCombo() {
        return makeList(entryList.context, "context", 7, "regular");
    }

    String createPClassCombo() {
        return makeList(entryList.paradigmClass, "paradigmClass", 7, "regular");
    }

    String createBDomainCombo() {
        return makeList(entryList.behavioralDomain, "behavioralDomain", 7,
                "regular");
    }

    /**
     * The array is fModality, while the request parameter is named "imagingModality".
     */
    String createImagingCombo() {
        return makeList(entryList.fModality, "imagingModality", 5, "regular");
    }

    /**
     * This is the only list that uses the "large" class and a height of 20 rows.
     */
    String createRenvarelLabelsCombo() {
        return makeList(entryList.renvarel, "renvarel", 20, "large");
    }

    /**
     * The nine labels are fixed in this method and do not depend on entryList. Because the array
     * is never empty, makeList always returns a select box here.
     */
    String createContrastCombo() {
        String[] contrast = { "Stimulus Modality", "Stimulus Type",
                "Response Modality", "Response Type", "Instruction",
                "Extrinsic Variable", "Experience Based", "Based on Group",
                "Based on Session" };
        return makeList(contrast, "contrast", 7, "regular");
    }

    /**
     * Returns the footer shared by all five pages and closes the body, page and content divs that
     * writeHeader left open. The search form contains only the submit button, so the request it
     * sends carries nothing but query=Search. The collected parameters stay in the session beans.
     */
    String writeLinks() {
        String html = "";
        html = html
                + "\t\t<div id=\"footer\">\n";
        html = html
                + "\t\t\t<p>\n";
        html = html
                + "\t\t\t<ul>\n";
        html = html
                + "\t\t\t\t<li><span class=\"uline\">Current Search Parameters</span></li>\n";
        // The null checks let the footer render even when a bean is missing. Each bean's toString
        // output is written straight into the list by out.println.
        html = html
                + "\t\t\t\t<%\n"
                + "\t\t\t\t    if(citation!=null) out.println(citation.toString());";
        html = html
                + "\t\t\t\t    if(subjects!=null) out.println(subjects.toString());";
        html = html
                + "\t\t\t\t    if(conditions!=null) out.println(conditions.toString());";
        html = html
                + "\t\t\t\t    if(experiment!=null) out.println(experiment.toString());";
        html = html
                + "\t\t\t\t    if(locations!=null) out.println(locations.toString());";
        html = html + "\t\t\t\t%>\n";
        html = html
                + "\t\t\t</ul>\n";
        html = html
                + "\t\t\t</p>\n";
        // The form's action "search" is relative, so it resolves against the directory the JSP is
        // served from.
        html = html
                + "\t\t\t<form name=\"SearchForm\" action=\"search\" method=\"get\">\n";
        html = html
                + "\t\t\t<p>\n";
        html = html
                + "\t\t\t<ul>\n";
        html = html
                + "\t\t\t\t<li><input type=\"submit\" value=\"Search\" name=\"query\"></li>\n";
        html = html
                + "\t\t\t</ul>\n";
        html = html
                + "\t\t\t</p>\n";
        html = html
                + "\t\t\t</form>\n";
        html = html
                + "\t\t</div>\n";
        html = html
                + "<div id=\"cright\">Copyright &copy; 2003"
                + "<script>new Date().getFullYear()>2003&&document.write(\"-\"+new Date().getFullYear());</script>"
                + " Northfield Neuroscience Center. All rights reserved.</div>\n";
        html = html + "</div><!-- end of content -->\n";
        html = html + "</div><!-- end of page -->\n";
        html = html + "</body>\n";
        html = html + "</html>\n";
        return html;
    }

    /**
     * Returns JSP scriptlet text rather than an escaped value, so the escaping runs on every
     * request against the bean's current value. The "&" replacement comes first so that the
     * entities added by the later steps are not escaped again; for example, a"b becomes a&quot;b.
     * expr is pasted unchanged into the generated Java, so it must be a valid expression over
     * beans declared in the header. String.valueOf prints null as "null".
     */
    private String printAttribute(String expr) {
        return "<% out.print(String.valueOf(" + expr + ").replace(\"&\", \"&amp;\")"
                + ".replace(\"<\", \"&lt;\").replace(\">\", \"&gt;\")"
                + ".replace(\"\\\"\", \"&quot;\").replace(\"'\", \"&#39;\")); %>";
    }

    /**
     * Builds a multiple-select box named lName that is size rows tall, with one option per element
     * of ary. A null or empty ary produces an error heading instead. An empty styleClass leaves
     * out the class attribute, and a null styleClass throws a NullPointerException at the equals
     * call. For example, makeList({"A&B"}, "journal", 7, "regular") gives a select with class
     * "regular", size 7 and name "journal", holding the option A&amp;B.
     */
    String makeList(String[] ary, String lName, int size, String styleClass) {
        String html = "";
        if (ary != null && ary.length > 0) {
            html = "\t\t<select ";
            if (!styleClass.equals("")) {
                html = html + "class=\"" + styleClass + "\"";
            }

            // The leading space in " multiple" separates it from the class attribute, or from
            // "<select" when there is no class, so the two branches above both end up well formed.
            html = html + " multiple size=" + size + " name=\"" + lName
                    + "\">\n";
            // String.valueOf turns a null element into the text "null", so a null entry shows up
            // as an option rather than failing. The "&" is replaced first so that the entities
            // made for "<" and ">" are not escaped twice.
            for (int i = 0; i < ary.length; i++) {
                // escape markup so entries cannot inject HTML or JSP code
                String entry = String.valueOf(ary[i]).replace("&", "&amp;")
                        .replace("<", "&lt;").replace(">", "&gt;");
                // The options have no value attribute, so the browser submits each option's text
                // with the entities decoded, which is the original entry string.
                html = html + "\t\t\t<option>" + entry + "</option>\n";
            }
            html = html + "\t\t</select>\n";
        } else {
            // This heading takes the place of the select box, so the form sends no parameter with
            // this list's name.
            html = html + "<h2>Error Making List</h2>\n";
        }
        return html;

    }
}
