package org.vallavik.sleuth;

/** ROI To Be Used by WorkspacePanel
 * <P>
 * Lighter weight than RegionInfo
 */
class WorkspaceROI {

	String name;
   	String color;
   	
   	float minX;
   	float maxX;
   	
   	float minY; 
   	float maxY;
   	
   	float minZ;
   	float maxZ;   	
   		
}
