/*
 * Keeps a caller-supplied Vector of Double positions and answers queries on it: exact membership,
 * indexed access, size and two text forms.
 */
package org.renvarel.applet;

import java.util.Vector;

public	class TDZPositions{
	private Vector <Double> _TDZPositions;
	
	public TDZPositions(Vector<Double> TDZPositions) {
		// Stores the caller's Vector itself rather than a copy, so later changes the caller makes
		// to it are seen here.
		_TDZPositions = TDZPositions;	
	}
	
	public boolean findTDZPosition(double pos){
		Double i;
		if (_TDZPositions.isEmpty()){
			return false;
		}
		for (int z = 0; z < _TDZPositions.size(); z++){
			i = (Double) _TDZPositions.elementAt(z);
			// Uses exact double equality, so 2.5 matches 2.5 but not 2.5000001.
			if (pos == i.doubleValue()){
				return true;
			}
		}		
		return false;
	}
	
	public Vector<Double> getTDZPositions() {
		return _TDZPositions;
	}
	
	
	public String getString() {
		String s = "";
		Double i;
		if (_TDZPositions.isEmpty()){
			return s;
		}else{
			for (int z = 0; z < _TDZPositions.size(); z++){
				i = (Double) _TDZPositions.elementAt(z);
				// Each value gets a leading space, so [1.5, 2.0] gives " 1.5 2.0".
				s = s + " " + i.toString();
			}
		}
		return s;
	}
	
	public Double getTDZPositionsAt(int index){
		return _TDZPositions.elementAt(index);
	}
	
	public int getTDZPositionsSize(){
		return _TDZPositions.size();
	}
	
	public String toString (){
		return _TDZPositions.toString();
	}

}
