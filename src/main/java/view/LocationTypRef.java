/*
 * Wraps a database REF to a LOCATION_TYP object. The shared factory's create wraps each fetched
 * REF, or returns null for a null datum, and toDatum returns the REF as it stands. getValue
 * fetches the referenced STRUCT and turns it into a LocationTyp through that type's factory, which
 * ignores the type code given. setValue converts a LocationTyp using the REF's connection and
 * stores it through the REF.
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
 * Wraps a database REF to a VALLAVIK.LOCATION_TYP object and acts as its own driver factory.
 */
public class LocationTypRef implements ORAData, ORADataFactory
{
  public static final String _SQL_BASETYPE = "VALLAVIK.LOCATION_TYP";

  public static final int _SQL_TYPECODE = OracleTypes.REF;

  REF _ref;

  private static final LocationTypRef _LocationTypRefFactory = new LocationTypRef();

  public static ORADataFactory getORADataFactory()
  {
  ; return _LocationTypRefFactory; }

  @Override
  public Datum toDatum(Connection c) throws SQLException
  {
    return _ref;
  }


  @Override
  public ORAData create(Datum d, int sqlType) throws SQLException
  {
    if (d == null) return null;
    LocationTypRef r = new LocationTypRef(); 
    r._ref = (REF)d; 
    return r; 
  }


  public static LocationTypRef cast(ORAData o) throws SQLException
  {
    if (o == null) return null;
    // Reuses create, so a null datum from o yields null and a non-REF datum yields a wrapped
    // SQLException.
    try { return (LocationTypRef)getORADataFactory().create(o.toDatum(null), OracleTypes.REF); }
    catch (Exception e)
    { throw new SQLException("Unable to convert "+o.getClass().getName()+" to LocationTypRef: "+e.toString()); }
  }

  
  public LocationTyp getValue() throws SQLException
  { return (LocationTyp)LocationTyp.getORADataFactory().create(_ref.getSTRUCT(), OracleTypes.REF); }

  
  public void setValue(LocationTyp c) throws SQLException
  { _ref.setValue((STRUCT)c.toDatum(_ref.getJavaSqlConnection())); }

}
