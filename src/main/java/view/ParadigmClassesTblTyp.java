/*
 * Maps a database collection of ParadigmClassTyp objects to and from Java through a MutableArray,
 * which holds the elements and converts each one with ParadigmClassTyp's factory. Data comes in
 * through create, which the driver calls with a fetched ARRAY, and goes out through toDatum, which
 * builds a database array named _SQL_NAME on the given connection. Between the two, the accessors
 * read and replace elements in that same MutableArray, so edits made through setArray or
 * setElement are what the next toDatum sends.
 */
package view;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.OracleTypes;
import oracle.jpub.runtime.MutableArray;
import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.sql.Datum;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;

/**
 * Java wrapper for the SQL collection VALLAVIK.PARADIGM_CLASSES_TBL_TYP; one instance doubles as
 * the factory the driver uses to build wrappers from fetched values.
 */
public class ParadigmClassesTblTyp implements ORAData, ORADataFactory
{
  public static final String _SQL_NAME = "VALLAVIK.PARADIGM_CLASSES_TBL_TYP";
  public static final int _SQL_TYPECODE = OracleTypes.ARRAY;

  /**
   * Holds every element; create swaps in a new MutableArray rather than editing this one.
   */
  MutableArray _array;

  /**
   * Shared instance handed out by getORADataFactory; only its create method is meant to be used.
   */
  private static final ParadigmClassesTblTyp _ParadigmClassesTblTypFactory = new ParadigmClassesTblTyp();

  public static ORADataFactory getORADataFactory()
  { return _ParadigmClassesTblTypFactory; }
  /* constructors */
  public ParadigmClassesTblTyp()
  {
    this((ParadigmClassTyp[])null);
  }

  public ParadigmClassesTblTyp(ParadigmClassTyp[] a)
  {
    _array = new MutableArray(2002, a, ParadigmClassTyp.getORADataFactory());
  }

  public Datum toDatum(Connection c) throws SQLException
  {
    return _array.toDatum(c, _SQL_NAME);
  }

  public ORAData create(Datum d, int sqlType) throws SQLException
  {
    // A SQL NULL collection comes back as a null wrapper, not as an empty one.
    if (d == null) return null;
    ParadigmClassesTblTyp a = new ParadigmClassesTblTyp();
    // The array built by the no-argument constructor is dropped and replaced by one backed by the
    // fetched ARRAY, with elements wrapped through ParadigmClassTyp's factory.
    a._array = new MutableArray(2002, (ARRAY)d, ParadigmClassTyp.getORADataFactory());

    return a;
  }

  public int length() throws SQLException
  {
    return _array.length();
  }

  public int getBaseType() throws SQLException
  {
    return _array.getBaseType();
  }

  public String getBaseTypeName() throws SQLException
  {
    return _array.getBaseTypeName();
  }

  public ArrayDescriptor getDescriptor() throws SQLException
  {
    return _array.getDescriptor();
  }

  /* array accessor methods */
  public ParadigmClassTyp[] getArray() throws SQLException
  {
    // The target is sized to length() so that getObjectArray fills it and the result has the
    // runtime type ParadigmClassTyp[], which the cast needs.
    return (ParadigmClassTyp[])_array.getObjectArray(
      new ParadigmClassTyp[_array.length()]);
  }

  public ParadigmClassTyp[] getArray(long index, int count) throws SQLException
  {
    // The slice target is sized by sliceLength(index, count), so the returned length follows that
    // call rather than count alone.
    return (ParadigmClassTyp[])_array.getObjectArray(
      index, new ParadigmClassTyp[_array.sliceLength(index, count)]);
  }

  public void setArray(ParadigmClassTyp[] a) throws SQLException
  {
    _array.setObjectArray(a);
  }

  public void setArray(ParadigmClassTyp[] a, long index) throws SQLException
  {
    _array.setObjectArray(a, index);
  }

  public ParadigmClassTyp getElement(long index) throws SQLException
  {
    return (ParadigmClassTyp)_array.getObjectElement(index);
  }

  public void setElement(ParadigmClassTyp a, long index) throws SQLException
  {
    _array.setObjectElement(a, index);
  }
}
