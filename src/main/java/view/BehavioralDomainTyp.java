/*
 * Carries a NUMERIC-plus-VARCHAR database object between the driver and Java. The driver calls
 * create on the shared factory to wrap each fetched STRUCT, getName reads the text attribute, and
 * toDatum rebuilds the database value for binding.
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
 * Java view of VALLAVIK.BEHAVIORAL_DOMAIN_TYP: a behavioral domain's order and name.
 */
public class BehavioralDomainTyp implements ORAData, ORADataFactory
{
  public static final String _SQL_NAME = "VALLAVIK.BEHAVIORAL_DOMAIN_TYP";

  public static final int _SQL_TYPECODE = OracleTypes.STRUCT;

  protected MutableStruct _struct;

  protected static int[] _sqlType =  { 2,12 };
  /**
   * Every entry is left null: a factory is consulted only for attributes that are themselves
   * custom object types, and both attributes here are scalars.
   */
  protected static ORADataFactory[] _factory = new ORADataFactory[2];
  protected static final BehavioralDomainTyp _BehavioralDomainTypFactory = new BehavioralDomainTyp();

  public static ORADataFactory getORADataFactory()
  { return _BehavioralDomainTypFactory; }
  protected void _init_struct(boolean init)
  { if (init) _struct = new MutableStruct(new Object[2], _sqlType, _factory); }
  public BehavioralDomainTyp()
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

  protected ORAData create(BehavioralDomainTyp o, Datum d, int sqlType) throws SQLException
  {
    // A SQL NULL object maps to null, not to an empty instance, and the sqlType argument is not
    // consulted.
    if (d == null) return null;
    if (o == null) o = new BehavioralDomainTyp();
    o._struct = new MutableStruct((STRUCT) d, _sqlType, _factory);
    return o;
  }

  public String getName() throws SQLException
  {
    return (String) _struct.getAttribute(1);
  }
}
