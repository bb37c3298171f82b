/*
 * Holds one experiment of a search result in public fields that callers set directly; init resets
 * them all. The getters read paper id, authors, year and journal through the attached citation, so
 * they give -1 or null while no citation is set.
 */
package org.vallavik.paperio;

import org.vallavik.paper2.Citation;

/**
 * One experiment of a search result (an experimentInfo of Result XML) with its paper's citation
 * and prose.
 */
public class ResultObject {
	public Citation citation;
	public String prose, name, modality;
	public int expID, nSubjects, nLocations;
	public String[] context, paradigmClass, behavioralDomain;
	public boolean searchHit;

	/** Clears every field; expID -1 means no id (ResultXML then writes none). */
	public void init() {
		citation = null;
		prose = name = modality = null;
		expID = -1;
		nSubjects = nLocations = 0;
		context = paradigmClass = behavioralDomain = null;
		searchHit = false;
	}

	/**
	 * The paper id comes from the citation; it is -1 without one, the same no-id value init gives
	 * expID.
	 */
	public int getBMapID() {
		return citation == null ? -1 : citation.paper_id;
	}

	public int getExperimentID() {
		return expID;
	}

	public String[] getAuthors() {
		return citation == null ? null : citation.authors;
	}

	/**
	 * Gives an empty string rather than null when there is no citation or the author array is
	 * empty.
	 */
	public String getFirstAuthor() {
		String[] a = getAuthors();
		return (a == null || a.length == 0) ? "" : a[0];
	}

	public String getYear() {
		return citation == null ? null : citation.Year;
	}

	public String getJournal() {
		return citation == null ? null : citation.journal;
	}

	public String getName() {
		return name;
	}

	public String getProseDescription() {
		return prose;
	}

	public int getSubjectCount() {
		return nSubjects;
	}

	public int getLocationCount() {
		return nLocations;
	}

	public String[] getBehavioralDomains() {
		return behavioralDomain;
	}

	public boolean isSearchHit() {
		return searchHit;
	}

	@Override
	public String toString() {
		// After init this gives "-1_-1 null (, null) 0 subj, 0 loc", because name and year stay
		// null while the first author becomes an empty string.
		return getBMapID() + "_" + expID + " " + name + " (" + getFirstAuthor() + ", " + getYear() + ") "
				+ nSubjects + " subj, " + nLocations + " loc" + (searchHit ? " [hit]" : "");
	}
}
