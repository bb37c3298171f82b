/*
 * Carries a database object of three VARCHAR attributes into Java. The shared factory's create
 * wraps each fetched STRUCT, getModality, getType and getDescription read indices 0 to 2, and
 * toDatum rebuilds the value using the connection given.
 */
package view;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.OracleTypes;
import oracle.jpub.runtime.MutableStruct;
import oracle.sql.Datum;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;
import oracle.sql.STRUCT;

/**
 * Java view of VALLAVIK.STIMULUS_TYP: a stimulus's modality, type and description.
 */
public class StimulusTyp implements ORAData, ORADataFactory
{
  public static final String _SQL_NAME = "VALLAVIK.STIMULUS_TYP";

  public static final int _SQL_TYPECODE = OracleTypes.STRUCT;

  protected MutableStruct _struct;

  /**
   * These are java.sql.Types codes, all VARCHAR (12); the array length must match the Object[3] in
   * _init_struct and the three getter indices.
   */
  protected static int[] _sqlType =  { 12,12,12 };
  protected static ORADataFactory[] _factory = new ORADataFactory[3];
  protected static final StimulusTyp _StimulusTypFactory = new StimulusTyp();

  public static ORADataFactory getORADataFactory()
  { return _StimulusTypFactory; }
  protected void _init_struct(boolean init)
  { if (init) _struct = new MutableStruct(new Object[3], _sqlType, _factory); }
  public StimulusTyp()
  {
    _init_struct(true);
  }

  @Override
  public Datum toDatum(Connection c) throws SQLException
  {
    return _struct.toDatum(c, _SQL_NAME);
  }

  @Override
  public ORAData create(Datum d, int sqlType) throws SQLException
  { return create(null, d, sqlType); }

  /**
   * A null Datum, meaning SQL NULL, returns null; any other value must be a STRUCT, and the
   * sqlType argument is ignored.
   */
  protected ORAData create(StimulusTyp o, Datum d, int sqlType) throws SQLException
  {
    if (d == null) return null;
    if (o == null) o = new StimulusTyp();
    o._struct = new MutableStruct((STRUCT) d, _sqlType, _factory);
    return o;
  }

  public String getModality() throws SQLException
  {
    return (String) _struct.getAttribute(0);
  }

  public String getType() throws SQLException
  {
    return (String) _struct.getAttribute(1);
  }

  public String getDescription() throws SQLException
  {
    return (String) _struct.getAttribute(2);
  }
}
