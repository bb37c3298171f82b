/*
 * Wraps a database REF to a PARADIGM_CLASS_TYP object. The driver calls create on the shared
 * factory to wrap each fetched REF, with a null datum giving null, and toDatum returns the REF
 * itself when binding. getValue fetches the referenced STRUCT and builds a ParadigmClassTyp
 * through its factory, and setValue converts one with the REF's own connection and stores it
 * through the REF. The static factory instance has no REF, so only instances made by create or
 * cast can be dereferenced.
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
 * Wraps a database REF to a VALLAVIK.PARADIGM_CLASS_TYP object; also serves as the factory the
 * driver calls.
 */
public class ParadigmClassTypRef implements ORAData, ORADataFactory
{
  public static final String _SQL_BASETYPE = "VALLAVIK.PARADIGM_CLASS_TYP";

  public static final int _SQL_TYPECODE = OracleTypes.REF;

  REF _ref;

  private static final ParadigmClassTypRef _ParadigmClassTypRefFactory = new ParadigmClassTypRef();

  public static ORADataFactory getORADataFactory()
  {
  ; return _ParadigmClassTypRefFactory; }

  @Override
  public Datum toDatum(Connection c) throws SQLException
  {
    return _ref;
  }


  @Override
  public ORAData create(Datum d, int sqlType) throws SQLException
  {
    if (d == null) return null;
    ParadigmClassTypRef r = new ParadigmClassTypRef(); 
    r._ref = (REF)d; 
    return r; 
  }


  public static ParadigmClassTypRef cast(ORAData o) throws SQLException
  {
    if (o == null) return null;
    try { return (ParadigmClassTypRef)getORADataFactory().create(o.toDatum(null), OracleTypes.REF); }
    catch (Exception e)
    { throw new SQLException("Unable to convert "+o.getClass().getName()+" to ParadigmClassTypRef: "+e.toString()); }
  }

  
  public ParadigmClassTyp getValue() throws SQLException
  { return (ParadigmClassTyp)ParadigmClassTyp.getORADataFactory().create(_ref.getSTRUCT(), OracleTypes.REF); }

  
  public void setValue(ParadigmClassTyp c) throws SQLException
  { _ref.setValue((STRUCT)c.toDatum(_ref.getJavaSqlConnection())); }

}
