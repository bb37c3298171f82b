/*
 * Wraps one database REF to a RESPONSE_TYP object so Java code can pass it to and from the driver
 * and reach the object behind it. create stores a fetched REF, cast converts another ORAData
 * through the same factory, and getValue and setValue go through the REF to read or replace the
 * referenced object.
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
 * Wraps a REF to VALLAVIK.RESPONSE_TYP and also serves as its factory for values fetched from the
 * database.
 */
public class ResponseTypRef implements ORAData, ORADataFactory
{
  public static final String _SQL_BASETYPE = "VALLAVIK.RESPONSE_TYP";
  public static final int _SQL_TYPECODE = OracleTypes.REF;

  REF _ref;

  private static final ResponseTypRef _ResponseTypRefFactory = new ResponseTypRef();

  public static ORADataFactory getORADataFactory()
  { return _ResponseTypRefFactory; }
  /* constructor */
  public ResponseTypRef()
  {
  }
  public Datum toDatum(Connection c) throws SQLException
  {
    // No conversion happens: the stored REF is returned whatever connection is passed.
    return _ref;
  }

  public ORAData create(Datum d, int sqlType) throws SQLException
  {
    if (d == null) return null;
    ResponseTypRef r = new ResponseTypRef();
    r._ref = (REF)d;
    return r;
  }

  public static ResponseTypRef cast(ORAData o) throws SQLException
  {
    if (o == null) return null;
    // toDatum is called with a null connection; any failure, including a non-REF datum failing the
    // cast in create, becomes an SQLException.
    try { return (ResponseTypRef)getORADataFactory().create(
              o.toDatum(null), OracleTypes.REF); }
    catch (Exception exn)
    { throw new SQLException("Unable to convert "+o.getClass().getName()+
                             " to ResponseTypRef: "+exn.toString()); }
  }

  public ResponseTyp getValue() throws SQLException
  {
    // Fetches the referenced object as a STRUCT and wraps it with ResponseTyp's factory.
    return (ResponseTyp)ResponseTyp.getORADataFactory().create(
             _ref.getSTRUCT(), OracleTypes.REF);

  }
  public void setValue(ResponseTyp c) throws SQLException
  {
    // Uses the connection the REF came from to convert the new value before writing it.
    _ref.setValue((STRUCT)c.toDatum(_ref.getJavaSqlConnection()));
  }
}
