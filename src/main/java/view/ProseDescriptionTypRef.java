/*
 * Holds one database REF to a PROSE_DESCRIPTION_TYP object and moves between that REF and the
 * object it points to. The driver builds instances through create, cast rewraps any ORAData whose
 * datum is a REF, and getValue and setValue read or overwrite the referenced object.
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
 * Wraps a REF to VALLAVIK.PROSE_DESCRIPTION_TYP and doubles as the driver-side factory for such
 * refs.
 */
public class ProseDescriptionTypRef implements ORAData, ORADataFactory
{
  public static final String _SQL_BASETYPE = "VALLAVIK.PROSE_DESCRIPTION_TYP";
  public static final int _SQL_TYPECODE = OracleTypes.REF;

  REF _ref;

  private static final ProseDescriptionTypRef _ProseDescriptionTypRefFactory = new ProseDescriptionTypRef();

  public static ORADataFactory getORADataFactory()
  { return _ProseDescriptionTypRefFactory; }
  /* constructor */
  public ProseDescriptionTypRef()
  {
  }
  public Datum toDatum(Connection c) throws SQLException
  {
    // The connection is ignored and the stored REF is returned as is, or null if create never set
    // it.
    return _ref;
  }

  public ORAData create(Datum d, int sqlType) throws SQLException
  {
    if (d == null) return null;
    ProseDescriptionTypRef r = new ProseDescriptionTypRef();
    r._ref = (REF)d;
    return r;
  }

  public static ProseDescriptionTypRef cast(ORAData o) throws SQLException
  {
    if (o == null) return null;
    // Passes a null connection to toDatum and rewraps the result; a datum that is not a REF fails
    // the cast in create and, like any exception here, is rethrown as SQLException naming the
    // source class.
    try { return (ProseDescriptionTypRef)getORADataFactory().create(
              o.toDatum(null), OracleTypes.REF); }
    catch (Exception exn)
    { throw new SQLException("Unable to convert "+o.getClass().getName()+
                             " to ProseDescriptionTypRef: "+exn.toString()); }
  }

  public ProseDescriptionTyp getValue() throws SQLException
  {
    return (ProseDescriptionTyp)ProseDescriptionTyp.getORADataFactory().create(
             _ref.getSTRUCT(), OracleTypes.REF);

  }
  public void setValue(ProseDescriptionTyp c) throws SQLException
  {
    // The new value is turned into a STRUCT on the REF's own connection before being written
    // through the REF.
    _ref.setValue((STRUCT)c.toDatum(_ref.getJavaSqlConnection()));
  }
}
