/*
 * Holds one database reference to an object of the type named in _SQL_BASETYPE, and maps it to and
 * from Java through ORAData. The shared factory instance builds wrappers in create. getValue
 * dereferences the REF into a ContextTyp, and setValue writes a ContextTyp back through the same
 * REF.
 */
package view;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.OracleTypes;
import oracle.sql.Datum;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;
import oracle.sql.REF;
import oracle.sql.STRUCT;

/**
 ContextTyp references
 */
public class ContextTypRef implements ORAData, ORADataFactory
{
  public static final String _SQL_BASETYPE = "VALLAVIK.CONTEXT_TYP";
  public static final int _SQL_TYPECODE = OracleTypes.REF;
  REF _ref;
  private static final ContextTypRef _ContextTypRefFactory = new ContextTypRef();
	
  public static ORADataFactory getORADataFactory()
	{ return _ContextTypRefFactory; }
		
  @Override
  public Datum toDatum(Connection c) throws SQLException
	{ return _ref; }
			
  @Override
  public ORAData create(Datum d, int sqlType) throws SQLException 
	{ 
		// A null datum yields null, and a datum that is not a REF fails the cast below.
		if (d == null) return null;
		ContextTypRef r = new ContextTypRef();
		r._ref = (REF)d;
		return r;
	}
		
  public static ContextTypRef cast(ORAData o) throws SQLException
	{
		if (o == null) return null;
		try
		{
			// toDatum is called with a null connection. Any exception, including a failed REF
			// cast, is rethrown as SQLException naming the source class.
			return (ContextTypRef)getORADataFactory().create(
				o.toDatum(null), _SQL_TYPECODE);
		} 
		catch (Exception exn)
		{
			throw new SQLException("Unable to convert "+o.getClass().getName()+" to ContextTypRef: "+exn.toString());
		}
	}
		
	public ContextTyp getValue() throws SQLException
		{ return (ContextTyp)ContextTyp.getORADataFactory().create(
			_ref.getSTRUCT(), _SQL_TYPECODE); }
			
	/**
	 * Converts the value on the REF's own connection before storing it, so _ref must be set by
	 * create or cast.
	 */
	public void setValue(ContextTyp c) throws SQLException 
		{ _ref.setValue((STRUCT)c.toDatum(_ref.getJavaSqlConnection())); }
}
