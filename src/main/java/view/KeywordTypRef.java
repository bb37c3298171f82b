/*
 * Wraps a database REF to a KEYWORD_TYP object. create on the shared factory wraps each fetched
 * REF in a new instance, returning null for a null datum, and toDatum returns the REF unchanged.
 * getValue fetches the referenced STRUCT and builds a KeywordTyp through its factory, whose create
 * ignores the type code passed. setValue writes a KeywordTyp back using the REF's connection.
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
 * Wraps a database REF to a VALLAVIK.KEYWORD_TYP object; serves as both value holder and driver
 * factory.
 */
public class KeywordTypRef implements ORAData, ORADataFactory
{
  public static final String _SQL_BASETYPE = "VALLAVIK.KEYWORD_TYP";

  public static final int _SQL_TYPECODE = OracleTypes.REF;

  REF _ref;

  private static final KeywordTypRef _KeywordTypRefFactory = new KeywordTypRef();

  public static ORADataFactory getORADataFactory()
  {
  ; return _KeywordTypRefFactory; }

  @Override
  public Datum toDatum(Connection c) throws SQLException
  {
    return _ref;
  }


  @Override
  public ORAData create(Datum d, int sqlType) throws SQLException
  {
    if (d == null) return null;
    KeywordTypRef r = new KeywordTypRef(); 
    r._ref = (REF)d; 
    return r; 
  }


  public static KeywordTypRef cast(ORAData o) throws SQLException
  {
    if (o == null) return null;
    // toDatum is called with no connection; a datum that is not a REF surfaces as a wrapped
    // SQLException.
    try { return (KeywordTypRef)getORADataFactory().create(o.toDatum(null), OracleTypes.REF); }
    catch (Exception e)
    { throw new SQLException("Unable to convert "+o.getClass().getName()+" to KeywordTypRef: "+e.toString()); }
  }

  
  public KeywordTyp getValue() throws SQLException
  { return (KeywordTyp)KeywordTyp.getORADataFactory().create(_ref.getSTRUCT(), OracleTypes.REF); }

  
  public void setValue(KeywordTyp c) throws SQLException
  { _ref.setValue((STRUCT)c.toDatum(_ref.getJavaSqlConnection())); }

}
