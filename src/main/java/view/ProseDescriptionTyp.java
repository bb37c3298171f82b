/*
 * Carries a database object of a NUMERIC and a VARCHAR attribute through the driver unchanged.
 * create wraps a fetched STRUCT, and toDatum converts an instance back for binding under
 * _SQL_NAME.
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
 * Java view of VALLAVIK.PROSE_DESCRIPTION_TYP: a paper's prose description: id and text.
 */
public class ProseDescriptionTyp implements ORAData, ORADataFactory
{
  public static final String _SQL_NAME = "VALLAVIK.PROSE_DESCRIPTION_TYP";

  public static final int _SQL_TYPECODE = OracleTypes.STRUCT;

  /**
   * Holds the attribute values. With no getters defined, they reach Java code only through this
   * field, and create replaces the field wholesale on each fetch.
   */
  protected MutableStruct _struct;

  protected static int[] _sqlType =  { 2,12 };
  protected static ORADataFactory[] _factory = new ORADataFactory[2];
  protected static final ProseDescriptionTyp _ProseDescriptionTypFactory = new ProseDescriptionTyp();

  public static ORADataFactory getORADataFactory()
  { return _ProseDescriptionTypFactory; }
  protected void _init_struct(boolean init)
  { if (init) _struct = new MutableStruct(new Object[2], _sqlType, _factory); }
  public ProseDescriptionTyp()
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

  protected ORAData create(ProseDescriptionTyp o, Datum d, int sqlType) throws SQLException
  {
    // A SQL NULL object yields null, and the sqlType argument plays no part in the conversion.
    if (d == null) return null;
    if (o == null) o = new ProseDescriptionTyp();
    o._struct = new MutableStruct((STRUCT) d, _sqlType, _factory);
    return o;
  }
}
