/*
 * Wraps one database REF to a STIMULUS_TYP object for the driver and for Java callers. create and
 * cast produce instances through the shared factory, and getValue and setValue go through the REF
 * to read or overwrite the object it points to.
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
 * Wraps a REF to VALLAVIK.STIMULUS_TYP and doubles as its driver-side factory.
 */
public class StimulusTypRef implements ORAData, ORADataFactory
{
  public static final String _SQL_BASETYPE = "VALLAVIK.STIMULUS_TYP";
  public static final int _SQL_TYPECODE = OracleTypes.REF;

  REF _ref;

  private static final StimulusTypRef _StimulusTypRefFactory = new StimulusTypRef();

  public static ORADataFactory getORADataFactory()
  { return _StimulusTypRefFactory; }
  /* constructor */
  public StimulusTypRef()
  {
  }
  public Datum toDatum(Connection c) throws SQLException
  {
    // Returns the stored REF without using the connection; null before create sets it.
    return _ref;
  }

  public ORAData create(Datum d, int sqlType) throws SQLException
  {
    if (d == null) return null;
    StimulusTypRef r = new StimulusTypRef();
    r._ref = (REF)d;
    return r;
  }

  public static StimulusTypRef cast(ORAData o) throws SQLException
  {
    if (o == null) return null;
    // Calls toDatum with a null connection and rewraps the result; every exception, including a
    // non-REF datum, is rethrown as SQLException.
    try { return (StimulusTypRef)getORADataFactory().create(
              o.toDatum(null), OracleTypes.REF); }
    catch (Exception exn)
    { throw new SQLException("Unable to convert "+o.getClass().getName()+
                             " to StimulusTypRef: "+exn.toString()); }
  }

  public StimulusTyp getValue() throws SQLException
  {
    // Fetches the referenced object as a STRUCT and wraps it with StimulusTyp's factory.
    return (StimulusTyp)StimulusTyp.getORADataFactory().create(
             _ref.getSTRUCT(), OracleTypes.REF);

  }
  public void setValue(StimulusTyp c) throws SQLException
  {
    // Converts the value on the REF's own connection before writing it through the REF.
    _ref.setValue((STRUCT)c.toDatum(_ref.getJavaSqlConnection()));
  }
}
