/*
 * Compares two search-list XML files, the previous and the current, and records which string
 * values were added to or removed from each field. The constructor parses both files through
 * SearchListXML into SearchList objects and takes the version from the current one.
 * compareSearchLists then runs an additions pass and a removals pass through compareStringArrays,
 * appending tab-separated lines to a static output string, and finally writes that string to a
 * text file through saveDiffFile. output, version and paperType are static, so every instance
 * shares them, a later constructor call replaces the type and version, and output keeps growing
 * across calls.
 */
package org.vallavik.paperio;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.TreeSet;

import org.vallavik.paper2.Paper;
import org.w3c.dom.Document;

public class DiffSearchList 
{
	/**
	 * The file handles and the parsed forms of both inputs; after construction only curSL and
	 * prevSL are read.
	 */
	private File current, previous;
	private Document curDoc, prevDoc;
	private SearchList curSL, prevSL;
	/**
	 * Accumulated diff text; it starts empty once per class load and compareSearchLists appends to
	 * it without ever clearing it, so repeated runs add their lines after earlier ones.
	 */
	private static String output = "";
	/**
	 * Set by the constructor from the current list's version and used only to build the output
	 * file name.
	 */
	private static String version = "";
	/**
	 * Paper type of the most recently constructed instance; it selects which fields are compared
	 * and the prefix of the file name.
	 */
	private static int paperType;
	
	/**
	 * Each file gets its own SearchListXML, whose parse yields a DOM Document that getObject turns
	 * into a SearchList. Construction must come before compareSearchLists, because it sets the
	 * static paperType and version that the comparison and saveDiffFile read.
	 */
	DiffSearchList( File previousFile, File currentFile, int type ) {
		current = currentFile;
		previous = previousFile;
		paperType = type;
		
		SearchListXML curXML = new SearchListXML( null );
		SearchListXML prevXML = new SearchListXML( null );
		
		curDoc = curXML.parse( current );
		prevDoc = prevXML.parse( previous );
		
		curSL = curXML.getObject( curDoc );
		prevSL = prevXML.getObject( prevDoc );
		
		// Concatenating with an empty string turns the version into text whatever its declared
		// type, so 7 becomes "7".
		version = "" + curSL.version;
	}

	/**
	 * Returns the shared static text, which includes lines from any earlier instance or run, not
	 * just this comparison.
	 */
	public String getOutput() { return output; }
	
	public void diffXml() {
		
	}
	
	/**
	 * The additions pass comes first: each call passes the current values as toArray and the
	 * previous ones as the lookup list, so a value found only in the current file yields an A
	 * line; the removals pass below swaps them. The field set depends on paperType: FUNC adds
	 * Conditions, Paradigm Class and Behavioral Domain, ANAT and REST add VBM Analysis and compare
	 * Anatomical Imaging, and every other type compares Functional Imaging. Example: current
	 * diagnosis {X, Y} and previous {Y, Z} give "A Subjects Diagnosis X" here and "R Subjects
	 * Diagnosis Z" later, tab-separated.
	 */
	public void compareSearchLists() {
		// Check for Additions 
		// -------------------
		// first, compare all fields common to every paper type
		
		// SUBJECTS
		output += compareStringArrays( "A", "Subjects", "Diagnosis", curSL.diagnosis, prevSL.diagnosis );
		output += compareStringArrays( "A", "Subjects", "ICD Code", curSL.diseaseCode, prevSL.diseaseCode );
		output += compareStringArrays( "A", "Subjects", "Native Language", curSL.nativeLanguage, prevSL.nativeLanguage );
		output += compareStringArrays( "A", "Subjects", "Gender", curSL.gender, prevSL.gender );
		output += compareStringArrays( "A", "Subjects", "Handedness", curSL.handedness, prevSL.handedness );
		output += compareStringArrays( "A", "Subjects", "Treatment Status", curSL.treatment, prevSL.treatment );
		output += compareStringArrays( "A", "Subjects", "External Assessments", curSL.subjectExternalAssessments, prevSL.subjectExternalAssessments );
		// conditions only for func
		if( paperType == Paper.PAPER_TYPE_FUNC ) {
			// Stimulus, response, instruction and external-variable fields are diffed only for
			// functional papers.
			output += compareStringArrays( "A", "Conditions", "Stimulus Modality", curSL.stimulusModality, prevSL.stimulusModality );
			output += compareStringArrays( "A", "Conditions", "Stimulus Type", curSL.stimulusType, prevSL.stimulusType );
			output += compareStringArrays( "A", "Conditions", "Stimulus Content", curSL.stimulusContent, prevSL.stimulusContent );
			output += compareStringArrays( "A", "Conditions", "Stimulus Laterality", curSL.stimulusLaterality, prevSL.stimulusLaterality );
			output += compareStringArrays( "A", "Conditions", "Response Modality", curSL.responseModality, prevSL.responseModality );
			output += compareStringArrays( "A", "Conditions", "Response Type", curSL.responseType, prevSL.responseType );
			output += compareStringArrays( "A", "Conditions", "Response Laterality", curSL.responseLaterality, prevSL.responseLaterality );
			output += compareStringArrays( "A", "Conditions", "Instruction", curSL.instruction, prevSL.instruction );
			output += compareStringArrays( "A", "Conditions", "External Variable", curSL.externalVariable, prevSL.externalVariable );
		}
		// BrainTemplates
		output += compareStringArrays( "A", "Brain Template", "Brain Template", curSL.templateBrain, prevSL.templateBrain );
		// Experiment
		output += compareStringArrays( "A", "Experiment", "Context", curSL.context, prevSL.context );
		output += compareStringArrays( "A", "Experiment", "Pharmacology", curSL.pharmacology, prevSL.pharmacology );
		// VBM analysis for anat and resting state
		if( paperType == Paper.PAPER_TYPE_ANAT || paperType == Paper.PAPER_TYPE_REST ) {
			// Only anatomical and resting-state papers report VBM software and field strength.
			output += compareStringArrays( "A", "VBM Analysis", "VBM Software", curSL.vbmSoftware, prevSL.vbmSoftware );
			output += compareStringArrays( "A", "VBM Analysis", "MRI Field Strength", curSL.mriFieldStrength, prevSL.mriFieldStrength );
		}
		// functional imaging, or anatomical imaging for anat and resting state
		if( paperType != Paper.PAPER_TYPE_ANAT && paperType != Paper.PAPER_TYPE_REST )
			output += compareStringArrays( "A", "Experiment", "Functional Imaging", curSL.fModality, prevSL.fModality );
		else
			output += compareStringArrays( "A", "Experiment", "Anatomical Imaging", curSL.anatomicalModalities, prevSL.anatomicalModalities );
		// paradigm class and behavioral domain for func
		if( paperType == Paper.PAPER_TYPE_FUNC ) {
			output += compareStringArrays( "A", "Experiment", "Paradigm Class", curSL.paradigmClass, prevSL.paradigmClass );
			output += compareStringArrays( "A", "Experiment", "Behavioral Domain", curSL.behavioralDomain, prevSL.behavioralDomain );
		}

		// Check for Removals 
		// ------------------
		// switch around previous and current to find removed strings

		// first, compare all fields common to every paper type
		
		// SUBJECTS
		output += compareStringArrays( "R", "Subjects", "Diagnosis", prevSL.diagnosis, curSL.diagnosis );
		// The arguments are swapped from the additions pass, so previous values missing from the
		// current list come out as R lines.
		output += compareStringArrays( "R", "Subjects", "ICD Code", prevSL.diseaseCode, curSL.diseaseCode );
		output += compareStringArrays( "R", "Subjects", "Native Language", prevSL.nativeLanguage, curSL.nativeLanguage );
		output += compareStringArrays( "R", "Subjects", "Gender", prevSL.gender, curSL.gender );
		output += compareStringArrays( "R", "Subjects", "Handedness", prevSL.handedness, curSL.handedness );
		output += compareStringArrays( "R", "Subjects", "Treatment Status", prevSL.treatment, curSL.treatment );
		output += compareStringArrays( "R", "Subjects", "External Assessments", prevSL.subjectExternalAssessments, curSL.subjectExternalAssessments );
		// conditions only for func
		if( paperType == Paper.PAPER_TYPE_FUNC ) {
			output += compareStringArrays( "R", "Conditions", "Stimulus Modality", prevSL.stimulusModality, curSL.stimulusModality );
			output += compareStringArrays( "R", "Conditions", "Stimulus Type", prevSL.stimulusType, curSL.stimulusType );
			output += compareStringArrays( "R", "Conditions", "Stimulus Content", prevSL.stimulusContent, curSL.stimulusContent );
			output += compareStringArrays( "R", "Conditions", "Stimulus Laterality", prevSL.stimulusLaterality, curSL.stimulusLaterality );
			output += compareStringArrays( "R", "Conditions", "Response Modality", prevSL.responseModality, curSL.responseModality );
			output += compareStringArrays( "R", "Conditions", "Response Type", prevSL.responseType, curSL.responseType );
			output += compareStringArrays( "R", "Conditions", "Response Laterality", prevSL.responseLaterality, curSL.responseLaterality );
			output += compareStringArrays( "R", "Conditions", "Instruction", prevSL.instruction, curSL.instruction );
			output += compareStringArrays( "R", "Conditions", "External Variable", prevSL.externalVariable, curSL.externalVariable );
		}
		// BrainTemplates
		output += compareStringArrays( "R", "Brain Template", "Brain Template", prevSL.templateBrain, curSL.templateBrain );
		// VBM analysis for anat and resting state
		if( paperType == Paper.PAPER_TYPE_ANAT || paperType == Paper.PAPER_TYPE_REST ) {
			// In this pass the VBM block comes before Context and Pharmacology is compared last,
			// so the R lines appear in a different field order than the A lines.
			output += compareStringArrays( "R", "VBM Analysis", "VBM Software", prevSL.vbmSoftware, curSL.vbmSoftware );
			output += compareStringArrays( "R", "VBM Analysis", "MRI Field Strength", prevSL.mriFieldStrength, curSL.mriFieldStrength );
		}
		// Experiment
		output += compareStringArrays( "R", "Experiment", "Context", prevSL.context, curSL.context );
		// functional imaging, or anatomical imaging for anat and resting state
		if( paperType != Paper.PAPER_TYPE_ANAT && paperType != Paper.PAPER_TYPE_REST )
			output += compareStringArrays( "R", "Experiment", "Functional Imaging", prevSL.fModality, curSL.fModality );
		else
			output += compareStringArrays( "R", "Experiment", "Anatomical Imaging", prevSL.anatomicalModalities, curSL.anatomicalModalities );
		if( paperType == Paper.PAPER_TYPE_FUNC ) {
			output += compareStringArrays( "R", "Experiment", "Paradigm Class", prevSL.paradigmClass, curSL.paradigmClass );
			output += compareStringArrays( "R", "Experiment", "Behavioral Domain", prevSL.behavioralDomain, curSL.behavioralDomain );
		}
		// This is the last comparison before saving; saveDiffFile then writes the whole
		// accumulated output, additions and removals together.
		output += compareStringArrays( "R", "Experiment", "Pharmacology", prevSL.pharmacology, curSL.pharmacology );
		
		// SAVE OUTPUT TO FILE
		saveDiffFile();
	}
	
	// one line per value of toArray missing from arrayList: Action + Category + Field + Value
	private String compareStringArrays( String action, String category, String field, String[] toArray, String[] arrayList ) {
		// Matching is exact, case-sensitive string equality through the TreeSet's natural
		// ordering. A value that is repeated in toArray and missing from the list is reported once
		// per occurrence, and a null or empty toArray gives an empty string.
		String result = "", val;
		
		// put the List values in a tree set for quick lookups
		TreeSet<String> values = new TreeSet<String>();
		// A null or empty lookup list sends control to the else branch, where nothing can match
		// and all of toArray is reported.
		if( arrayList != null && arrayList.length > 0)
		{
			// A TreeSet with natural ordering throws NullPointerException on null, so the elements
			// of arrayList, and the toArray values checked against them, must be non-null;
			// duplicates collapse into one entry.
			for( int ii = 0; ii < arrayList.length; ii++ )
				values.add( arrayList[ ii ] );

			if( toArray != null && toArray.length > 0)
				// compare list to what's in the array
				for( int jj = 0; jj < toArray.length; jj++ ) {
					val = toArray[ jj ];
					// Example: toArray {X, Y} against the set {Y, Z} reports X in one line and
					// skips Y.
					if( !values.contains( val ) )
						result += action + "\t" + category + "\t" + field + "\t" + val + "\n";
				}
		} else {
			// the list is null/empty, so every value in the array is reported
			if( toArray != null && toArray.length > 0) {
				for( int jj = 0; jj < toArray.length; jj++ ) {
					// Values are appended unchecked here, so a null element is written as the text
					// null.
					result += action + "\t" + category + "\t" + field + "\t" + toArray[ jj ] + "\n";
				}
			}
		}
		return result;
	}

	/**
	 * The method is static, so it reads the static paperType, version and output. The file is
	 * created relative to the working directory, and an existing file with the same name is
	 * overwritten.
	 */
	private static void saveDiffFile() {
		// figure out the file name for the output
		String fname = "";
		// Example: an ANAT paper at version 12 writes vbm_12.txt, a REST paper writes
		// resting_12.txt, and any other type, FUNC included, writes bmap_12.txt.
		if( paperType == Paper.PAPER_TYPE_ANAT ) fname += "vbm_"+version + ".txt";
		else if( paperType == Paper.PAPER_TYPE_REST ) fname += "resting_"+version + ".txt";
		else fname += "bmap_"+version + ".txt";

		// output file
		try { 
			FileOutputStream fos = new FileOutputStream( fname );
			BufferedOutputStream out = new BufferedOutputStream( fos );

			// write(int) keeps only the low eight bits of each char, so characters above U+00FF do
			// not survive unchanged, while ASCII text is written byte for byte.
			for( int i = 0; i < output.length(); i++ )
				out.write( output.charAt( i ) );

			// close file
			out.flush();
			// Closing the buffered stream also closes the underlying FileOutputStream.
			out.close();
		} catch( IOException ie ) {
			// A failed write is only printed to standard output; the caller gets no signal, and
			// output is left as it was.
			System.out.println( ie );
		}
	}
}
