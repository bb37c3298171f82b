/*
 * Bridges a three-attribute database object, a NUMERIC then two VARCHARs, to Java. The driver
 * builds instances through the shared factory's create, getName reads the first text attribute,
 * and toDatum converts back for writing.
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
 * Java view of VALLAVIK.CONTEXT_TYP: an experiment context's order, name and description.
 */
public class ContextTyp implements ORAData, ORADataFactory
{
  public static final String _SQL_NAME = "VALLAVIK.CONTEXT_TYP";

  public static final int _SQL_TYPECODE = OracleTypes.STRUCT;

  protected MutableStruct _struct;

  /**
   * The codes follow java.sql.Types (2 is NUMERIC, 12 is VARCHAR), and their order fixes the
   * attribute indices the getter uses.
   */
  protected static int[] _sqlType =  { 2,12,12 };
  protected static ORADataFactory[] _factory = new ORADataFactory[3];
  protected static final ContextTyp _ContextTypFactory = new ContextTyp();

  public static ORADataFactory getORADataFactory()
  { return _ContextTypFactory; }
  protected void _init_struct(boolean init)
  { if (init) _struct = new MutableStruct(new Object[3], _sqlType, _factory); }
  public ContextTyp()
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

  protected ORAData create(ContextTyp o, Datum d, int sqlType) throws SQLException
  {
    if (d == null) return null;
    if (o == null) o = new ContextTyp();
    o._struct = new MutableStruct((STRUCT) d, _sqlType, _factory);
    return o;
  }

  /**
   * Index 1 is the first VARCHAR; the VARCHAR at index 2 has no accessor and is reachable only
   * through _struct.
   */
  public String getName() throws SQLException
  {
    return (String) _struct.getAttribute(1);
  }
}
