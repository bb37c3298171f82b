/*
 * Wraps a four-attribute database object, one NUMERIC followed by three VARCHARs, for transfer
 * through the driver. create turns a fetched STRUCT into an instance, and toDatum converts it back
 * under _SQL_NAME.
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
 * Java view of VALLAVIK.BRAIN_TEMPLATE_TYP: a paper's brain template: id, name (software;template;transform;space), origin and description.
 */
public class BrainTemplateTyp implements ORAData, ORADataFactory
{
  public static final String _SQL_NAME = "VALLAVIK.BRAIN_TEMPLATE_TYP";

  public static final int _SQL_TYPECODE = OracleTypes.STRUCT;

  /**
   * No accessors are defined, so the attribute values travel only inside this struct, between
   * create and toDatum.
   */
  protected MutableStruct _struct;

  protected static int[] _sqlType =  { 2,12,12,12 };
  protected static ORADataFactory[] _factory = new ORADataFactory[4];
  protected static final BrainTemplateTyp _BrainTemplateTypFactory = new BrainTemplateTyp();

  public static ORADataFactory getORADataFactory()
  { return _BrainTemplateTypFactory; }
  protected void _init_struct(boolean init)
  { if (init) _struct = new MutableStruct(new Object[4], _sqlType, _factory); }
  public BrainTemplateTyp()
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

  protected ORAData create(BrainTemplateTyp o, Datum d, int sqlType) throws SQLException
  {
    if (d == null) return null;
    // When no target instance is given, a fresh one is made, and the empty struct its constructor
    // built is then replaced by one over the fetched STRUCT.
    if (o == null) o = new BrainTemplateTyp();
    o._struct = new MutableStruct((STRUCT) d, _sqlType, _factory);
    return o;
  }
}
