/*
 * Carries one database REF to a SESSION_TYP object between Java and the driver and gives access to
 * the object it points to. Instances come from create or cast, both of which go through the shared
 * factory, and getValue and setValue fetch or overwrite the referenced object.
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
 * Wraps a REF to VALLAVIK.SESSION_TYP and serves as its factory; it has only the implicit
 * no-argument constructor.
 */
public class SessionTypRef implements ORAData, ORADataFactory
{
  public static final String _SQL_BASETYPE = "VALLAVIK.SESSION_TYP";
  public static final int _SQL_TYPECODE = OracleTypes.REF;

  REF _ref;

  private static final SessionTypRef _SessionTypRefFactory = new SessionTypRef();

  public static ORADataFactory getORADataFactory()
  { return _SessionTypRefFactory; }

  public Datum toDatum(Connection c) throws SQLException
  {
    // The stored REF is returned unchanged and the connection is not used; it is null until create
    // sets it.
    return _ref;
  }

  public ORAData create(Datum d, int sqlType) throws SQLException
  {
    if (d == null) return null;
    SessionTypRef r = new SessionTypRef();
    r._ref = (REF)d;
    return r;
  }

  public static SessionTypRef cast(ORAData o) throws SQLException
  {
    if (o == null) return null;
    // Rewraps the REF produced by toDatum(null); any exception, such as a datum that is not a REF,
    // is rethrown as SQLException.
    try { return (SessionTypRef)getORADataFactory().create(
              o.toDatum(null), OracleTypes.REF); }
    catch (Exception exn)
    { throw new SQLException("Unable to convert "+o.getClass().getName()+
                             " to SessionTypRef: "+exn.toString()); }
  }

  public SessionTyp getValue() throws SQLException
  {
    // Reads the referenced object as a STRUCT and wraps it through SessionTyp's factory.
    return (SessionTyp)SessionTyp.getORADataFactory().create(
             _ref.getSTRUCT(), OracleTypes.REF);

  }
  public void setValue(SessionTyp c) throws SQLException
  {
    // The value is converted on the REF's own connection, then written through the REF.
    _ref.setValue((STRUCT)c.toDatum(_ref.getJavaSqlConnection()));
  }
}
