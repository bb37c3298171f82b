/*
 * Holds one database REF to a SUBJECT_TYP object and links it to the SubjectTyp wrapper. create
 * and cast build instances through the shared factory; getValue reads the referenced object into a
 * SubjectTyp, and setValue writes one back through the REF.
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
 * Wraps a REF to VALLAVIK.SUBJECT_TYP and also acts as its factory for fetched refs.
 */
public class SubjectTypRef implements ORAData, ORADataFactory
{
  public static final String _SQL_BASETYPE = "VALLAVIK.SUBJECT_TYP";
  public static final int _SQL_TYPECODE = OracleTypes.REF;

  REF _ref;

  private static final SubjectTypRef _SubjectTypRefFactory = new SubjectTypRef();

  public static ORADataFactory getORADataFactory()
  { return _SubjectTypRefFactory; }
  /* constructor */
  public SubjectTypRef()
  {
  }
  public Datum toDatum(Connection c) throws SQLException
  {
    // The stored REF is returned unchanged and the connection goes unused; it is null until create
    // sets it.
    return _ref;
  }

  public ORAData create(Datum d, int sqlType) throws SQLException
  {
    if (d == null) return null;
    SubjectTypRef r = new SubjectTypRef();
    r._ref = (REF)d;
    return r;
  }

  public static SubjectTypRef cast(ORAData o) throws SQLException
  {
    if (o == null) return null;
    // Rewraps the REF from toDatum(null); any exception, such as a non-REF datum failing the cast,
    // is rethrown as SQLException.
    try { return (SubjectTypRef)getORADataFactory().create(
              o.toDatum(null), OracleTypes.REF); }
    catch (Exception exn)
    { throw new SQLException("Unable to convert "+o.getClass().getName()+
                             " to SubjectTypRef: "+exn.toString()); }
  }

  public SubjectTyp getValue() throws SQLException
  {
    // SubjectTyp.create ignores its type argument, so passing OracleTypes.REF here does not change
    // how the STRUCT is wrapped.
    return (SubjectTyp)SubjectTyp.getORADataFactory().create(
             _ref.getSTRUCT(), OracleTypes.REF);

  }
  public void setValue(SubjectTyp c) throws SQLException
  {
    // The value is converted to a STRUCT on the REF's own connection before the write.
    _ref.setValue((STRUCT)c.toDatum(_ref.getJavaSqlConnection()));
  }
}
