/*
 * Wraps the database collection type named in _SQL_NAME as a Java object whose elements are
 * ConditionTyp values, so Oracle JDBC can pass it as ORAData. The class also serves as its own
 * ORADataFactory. The driver calls create on the shared instance with an ARRAY read from the
 * database, and toDatum turns a wrapper back into an ARRAY on a given connection. All element work
 * goes through one MutableArray, which converts elements with ConditionTyp's factory.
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
 ConditionTyp 배열체
 */
public class ConditionsTblTyp implements ORAData, ORADataFactory
{
	public static final String _SQL_NAME = "VALLAVIK.CONDITIONS_TBL_TYP";
	public static final int _SQL_TYPECODE = OracleTypes.ARRAY;
	MutableArray _array;
	/**
	 * Instance handed out by getORADataFactory; its own _array wraps a null element array.
	 */
	private static final ConditionsTblTyp _ConditionsTblTypFactory = new ConditionsTblTyp();
	
	public static ORADataFactory getORADataFactory()
		{ return _ConditionsTblTypFactory; }
	/* constructor */
	public ConditionsTblTyp()
		{ this((ConditionTyp[])null); }
			
	public ConditionsTblTyp(ConditionTyp[] a)
		{ _array = new MutableArray(2002, a, ConditionTyp.getORADataFactory()); }
		
	@Override
	public Datum toDatum(Connection c) throws SQLException
		{ return _array.toDatum(c, "VALLAVIK.CONDITIONS_TBL_TYP"); }
			
	@Override
	public ORAData create(Datum d, int sqlType) throws SQLException
	{ 	
		// A null datum maps to a null Java object, not to an empty wrapper.
		if (d == null) return null;
		ConditionsTblTyp a = new ConditionsTblTyp();
		// Replaces the null-backed array from the no-arg constructor with one backed by the
		// fetched ARRAY. A datum that is not an ARRAY fails this cast.
		a._array = new MutableArray(2002, (ARRAY)d, ConditionTyp.getORADataFactory());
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
	public ConditionTyp[] getArray() throws SQLException
	{ 
		// The target array is sized from length(), so it has one slot for each element.
		return (ConditionTyp[])_array.getObjectArray(new ConditionTyp[_array.length()]); 
	}
		
	public ConditionTyp[] getArray(long index, int count) throws SQLException
	{ 
		return (ConditionTyp[])_array.getObjectArray(index, new ConditionTyp[_array.sliceLength(index, count)]);
	}
		
	public void setArray(ConditionTyp[] a) throws SQLException
		{ _array.setObjectArray(a); }
			
	public void setArray(ConditionTyp[] a, long index) throws SQLException
		{ _array.setObjectArray(a, index); }
			
	public ConditionTyp getElement(long index) throws SQLException
		{ return (ConditionTyp)_array.getObjectElement(index); }
			
	public void setElement(ConditionTyp a, long index) throws SQLException 
		{ _array.setObjectElement(a, index); }
}
