/*
 * Represents a REF to a VALLAVIK.CONDITION_TYP object. create wraps the REF datum the driver
 * supplies, and toDatum returns it unchanged. getValue and setValue move a ConditionTyp in and out
 * of the referenced object.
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
 * Wraps an Oracle REF to a VALLAVIK.CONDITION_TYP object; the static instance is only the driver
 * factory.
 */
public class ConditionTypRef implements ORAData, ORADataFactory {
  public static final String _SQL_BASETYPE = "VALLAVIK.CONDITION_TYP";
  public static final int _SQL_TYPECODE = OracleTypes.REF;
  REF _ref;
  private static final ConditionTypRef _ConditionTypRefFactory = new ConditionTypRef();

  public static ORADataFactory getORADataFactory() { return _ConditionTypRefFactory; }
  /* constructor */
  public ConditionTypRef() {}
  
  public Datum toDatum(Connection c) throws SQLException {
    return _ref;
  }
  
  public ORAData create(Datum d, int sqlType) throws SQLException {
    if (d == null) return null;
    ConditionTypRef r = new ConditionTypRef();
    r._ref = (REF) d;
    return r;
  }
  
  public static ConditionTypRef cast(ORAData o) throws SQLException {
    if (o == null) return null;
    // Rewraps o's datum taken with a null connection. A non-REF datum makes the cast in create
    // fail, reported as an SQLException with o's class name.
    try { return (ConditionTypRef) getORADataFactory().create(o.toDatum(null), _SQL_TYPECODE); }
    catch (Exception exn)
      { throw new SQLException("Unable to convert "+o.getClass().getName()+" to ConditionTypRef: "+exn.toString()); }
  }
  
  public ConditionTyp getValue() throws SQLException {
    // Fetches the referenced STRUCT and wraps it as a new ConditionTyp through that type's
    // factory.
    return (ConditionTyp) ConditionTyp.getORADataFactory().create(_ref.getSTRUCT(), _SQL_TYPECODE);
  }
  
  public void setValue(ConditionTyp c) throws SQLException {
    // ConditionTyp converts itself on the REF's own connection before the write.
    _ref.setValue((STRUCT) c.toDatum(_ref.getJavaSqlConnection()));
  }
  
}
