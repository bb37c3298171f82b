/*
 * Holds one database reference to an object of the type named in _SQL_BASETYPE and exposes it to
 * Oracle JDBC as ORAData. The shared factory instance wraps fetched REF datums in create. cast
 * rewraps another ORAData's datum. getValue dereferences the REF into an ExternalVariableTyp, and
 * setValue stores one back through it.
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
 외부변수객체 Ref
 */
public class ExternalVariableTypRef implements ORAData, ORADataFactory
{
  public static final String _SQL_BASETYPE = "VALLAVIK.EXTERNAL_VARIABLE_TYP";
  public static final int _SQL_TYPECODE = OracleTypes.REF;
  REF _ref;
  private static final ExternalVariableTypRef _ExternalVariableTypRefFactory = new ExternalVariableTypRef();
	
  public static ORADataFactory getORADataFactory()
	{ return _ExternalVariableTypRefFactory; }
		
  @Override
  public Datum toDatum(Connection c) throws SQLException
	{ return _ref; }
			
  @Override
  public ORAData create(Datum d, int sqlType) throws SQLException 
	{ 
		// A null datum yields null, and a datum that is not a REF fails the cast below.
		if (d == null) return null;
		ExternalVariableTypRef r = new ExternalVariableTypRef();
		r._ref = (REF)d;
		return r;
	}
		
  public static ExternalVariableTypRef cast(ORAData o) throws SQLException
	{
		if (o == null) return null;
		try
		{
			// The source is converted with a null connection, and any exception is rethrown as
			// SQLException carrying the source class name.
			return (ExternalVariableTypRef)getORADataFactory().create(
				o.toDatum(null), _SQL_TYPECODE);
		} 
		catch (Exception exn)
		{
			throw new SQLException("Unable to convert "+o.getClass().getName()+" to ExternalVariableTypRef: "+exn.toString());
		}
	}
		
	public ExternalVariableTyp getValue() throws SQLException
		{ return (ExternalVariableTyp)ExternalVariableTyp.getORADataFactory().create(
			_ref.getSTRUCT(), _SQL_TYPECODE); }
			
	/**
	 * Uses the REF's own connection for the conversion, so the REF must come from create or cast;
	 * the shared factory instance holds none.
	 */
	public void setValue(ExternalVariableTyp c) throws SQLException 
		{ _ref.setValue((STRUCT)c.toDatum(_ref.getJavaSqlConnection())); }
}
