/*
 * Wraps the collection type named in _SQL_NAME as a Java object whose elements are
 * ExternalVariableTyp values, so Oracle JDBC can read and write it as ORAData. getORADataFactory
 * returns a shared instance whose create builds a new wrapper around each fetched ARRAY. toDatum
 * converts a wrapper back into an ARRAY of the named type on the given connection. Element access
 * and updates all pass through one MutableArray that maps elements with ExternalVariableTyp's
 * factory.
 */
package view;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.OracleTypes;
import oracle.jpub.runtime.MutableArray;
import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.sql.Datum;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;

/**
 외부변수객체 배열
 */
public class ExternalVariablesTblTyp implements ORAData, ORADataFactory
{
	public static final String _SQL_NAME = "VALLAVIK.EXTERNAL_VARIABLES_TBL_TYP";
	public static final int _SQL_TYPECODE = OracleTypes.ARRAY;
	MutableArray _array;
	/**
	 * Factory instance only; the no-arg constructor leaves its _array wrapping a null element
	 * array.
	 */
	private static final ExternalVariablesTblTyp _ExternalVariablesTblTypFactory = new ExternalVariablesTblTyp();
	
	public static ORADataFactory getORADataFactory()
		{ return _ExternalVariablesTblTypFactory; }
	/* constructor */
	public ExternalVariablesTblTyp()
		{ this((ExternalVariableTyp[])null); }
			
	public ExternalVariablesTblTyp(ExternalVariableTyp[] a)
		{ _array = new MutableArray(2002, a, ExternalVariableTyp.getORADataFactory()); }
		
	@Override
	public Datum toDatum(Connection c) throws SQLException
		{ return _array.toDatum(c, "VALLAVIK.EXTERNAL_VARIABLES_TBL_TYP"); }
			
	@Override
	public ORAData create(Datum d, int sqlType) throws SQLException
	{ 	
		// A null datum gives null instead of an empty collection.
		if (d == null) return null;
		ExternalVariablesTblTyp a = new ExternalVariablesTblTyp();
		// The datum must be an ARRAY, or this cast throws ClassCastException. The fresh wrapper's
		// null-backed array is replaced here.
		a._array = new MutableArray(2002, (ARRAY)d, ExternalVariableTyp.getORADataFactory());
		return a;
	}
		
	public int length() throws SQLException
		{ return _array.length(); }
		
	public int getBaseType() throws SQLException
		{ return _array.getBaseType(); }
			
	public String getBaseTypeName() throws SQLException
		{ return _array.getBaseTypeName(); }
		
	public ArrayDescriptor getDescriptor() throws SQLException
		{ return _array.getDescriptor(); }
			
	/* array accessor methods */
	public ExternalVariableTyp[] getArray() throws SQLException
	{ 
		// The target array is sized from length(), so getObjectArray fills one slot for each
		// element.
		return (ExternalVariableTyp[])_array.getObjectArray(new ExternalVariableTyp[_array.length()]); 
	}
		
	public ExternalVariableTyp[] getArray(long index, int count) throws SQLException
	{ 
		// sliceLength works out how many elements the requested index and count cover, and that
		// sizes the result array.
		return (ExternalVariableTyp[])_array.getObjectArray(
			index, new ExternalVariableTyp[_array.sliceLength(index, count)]); 
	}
		
	public void setArray(ExternalVariableTyp[] a) throws SQLException
		{ _array.setObjectArray(a); }
			
	public void setArray(ExternalVariableTyp[] a, long index) throws SQLException
		{ _array.setObjectArray(a, index); }
			
	public ExternalVariableTyp getElement(long index) throws SQLException
		{ return (ExternalVariableTyp)_array.getObjectElement(index); }
			
	public void setElement(ExternalVariableTyp a, long index) throws SQLException 
		{ _array.setObjectElement(a, index); }
}
