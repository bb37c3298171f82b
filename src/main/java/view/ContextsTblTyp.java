/*
 * Wraps the collection type named in _SQL_NAME as a Java object whose elements are ContextTyp
 * values, for exchange with Oracle JDBC as ORAData. The shared instance returned by
 * getORADataFactory builds wrappers from fetched ARRAY datums in create. toDatum rebuilds an ARRAY
 * of the named type on the caller's connection. Element reads and writes are delegated to a single
 * MutableArray that converts each element with ContextTyp's factory.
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
 ContextTyp 배열체
 */
public class ContextsTblTyp implements ORAData, ORADataFactory
{
	public static final String _SQL_NAME = "VALLAVIK.CONTEXTS_TBL_TYP";
	public static final int _SQL_TYPECODE = OracleTypes.ARRAY;
	MutableArray _array;
	/**
	 * Factory instance only; it is built through the no-arg constructor, so its _array wraps a
	 * null element array.
	 */
	private static final ContextsTblTyp _ContextsTblTypFactory = new ContextsTblTyp();
	
	public static ORADataFactory getORADataFactory()
		{ return _ContextsTblTypFactory; }
	/* constructor */
	public ContextsTblTyp()
		{ this((ContextTyp[])null); }
			
	public ContextsTblTyp(ContextTyp[] a)
		{ _array = new MutableArray(2002, a, ContextTyp.getORADataFactory()); }
		
	@Override
	public Datum toDatum(Connection c) throws SQLException
		{ return _array.toDatum(c, "VALLAVIK.CONTEXTS_TBL_TYP"); }
			
	@Override
	public ORAData create(Datum d, int sqlType) throws SQLException
	{ 	
		// A null datum gives null rather than an empty collection.
		if (d == null) return null;
		ContextsTblTyp a = new ContextsTblTyp();
		// The datum must be an ARRAY, or this cast throws ClassCastException.
		a._array = new MutableArray(2002, (ARRAY)d, ContextTyp.getORADataFactory());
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
	public ContextTyp[] getArray() throws SQLException
	{ 
		return (ContextTyp[])_array.getObjectArray(new ContextTyp[_array.length()]); 
	}
		
	public ContextTyp[] getArray(long index, int count) throws SQLException
	{ 
		// sliceLength sizes the target array for the requested index and count before
		// getObjectArray fills it.
		return (ContextTyp[])_array.getObjectArray(
			index, new ContextTyp[_array.sliceLength(index, count)]); 
	}
		
	public void setArray(ContextTyp[] a) throws SQLException
		{ _array.setObjectArray(a); }
			
	public void setArray(ContextTyp[] a, long index) throws SQLException
		{ _array.setObjectArray(a, index); }
			
	public ContextTyp getElement(long index) throws SQLException
		{ return (ContextTyp)_array.getObjectElement(index); }
			
	public void setElement(ContextTyp a, long index) throws SQLException 
		{ _array.setObjectElement(a, index); }
}
