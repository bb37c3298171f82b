/*
 * Wraps a Locations object by copying each of its field references and adding the first brain
 * template (or an empty string when there is none), the origin, the software, the transform and
 * the brain; only the template and the origin have getters.
 */
package org.vallavik.paperio;

import org.vallavik.paper2.Locations;

/**
 * A Locations object that also carries the brain template, origin,
 * software, transform and brain values known at writing time.
 */
class LocationsPlus extends Locations 
{
	String brainTemplateUsed, origin, software, transform, brain;
	
	/**
	 * loci must be non-null; bts may be null or empty, which leaves the template as an empty
	 * string instead of null.
	 */
	public LocationsPlus( Locations loci, String[] bts, String ori, String sw, String trn, String brn ) {
		String bTmp = "";
		if( bts != null && bts.length > 0 )
			bTmp = bts[ 0 ];
		
		Location_ID = loci.Location_ID;
		Renvarel_label = loci.Renvarel_label;
		Functional_Area = loci.Functional_Area;
		LeftRightType = loci.LeftRightType;
		Xtrans = loci.Xtrans;
		Ytrans = loci.Ytrans;
		Ztrans = loci.Ztrans;
		Percent_SI = loci.Percent_SI;
		SPI_Score = loci.SPI_Score;
		Publ_SPI_Val = loci.Publ_SPI_Val;
		SPI_Unit = loci.SPI_Unit;
		SPI_p_Val = loci.SPI_p_Val;
		SPI_sign = loci.SPI_sign;
		Extend = loci.Extend;
		Coordinates = loci.Coordinates;
		
		brainTemplateUsed = bTmp;
		origin = ori;
		software = sw;
		transform = trn;
		brain = brn;
	}
	
	public String getBrainTemplateUsed() { return brainTemplateUsed; }
	
	public String getOrigin() { return origin; }

}
