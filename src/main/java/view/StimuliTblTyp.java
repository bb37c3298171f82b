/*
 * Maps a database collection of StimulusTyp objects to and from Java through a MutableArray that
 * wraps each element with StimulusTyp's factory. Fetched arrays enter through create, toDatum
 * builds an array named _SQL_NAME from the current elements, and the accessors read and replace
 * elements in the same MutableArray between those two steps.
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
 * Java wrapper for the SQL collection VALLAVIK.STIMULI_TBL_TYP; the static instance is its factory
 * for fetched arrays.
 */
public class StimuliTblTyp implements ORAData, ORADataFactory
{
  public static final String _SQL_NAME = "VALLAVIK.STIMULI_TBL_TYP";
  public static final int _SQL_TYPECODE = OracleTypes.ARRAY;

  /**
   * Backing store for the elements; create installs a fresh one instead of editing it.
   */
  MutableArray _array;

  /**
   * Shared factory instance returned by getORADataFactory.
   */
  private static final StimuliTblTyp _StimuliTblTypFactory = new StimuliTblTyp();

  public static ORADataFactory getORADataFactory()
  { return _StimuliTblTypFactory; }
  /* constructors */
  public StimuliTblTyp()
  {
    this((StimulusTyp[])null);
  }

  public StimuliTblTyp(StimulusTyp[] a)
  {
    _array = new MutableArray(2002, a, StimulusTyp.getORADataFactory());
  }

  public Datum toDatum(Connection c) throws SQLException
  {
    return _array.toDatum(c, _SQL_NAME);
  }

  public ORAData create(Datum d, int sqlType) throws SQLException
  {
    // SQL NULL maps to a null wrapper rather than an empty collection.
    if (d == null) return null;
    StimuliTblTyp a = new StimuliTblTyp();
    // The constructor's empty array is replaced by one backed by the fetched ARRAY.
    a._array = new MutableArray(2002, (ARRAY)d, StimulusTyp.getORADataFactory());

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
  public StimulusTyp[] getArray() throws SQLException
  {
    // Sizing to length() copies every element into a StimulusTyp[], which is what lets the cast
    // work.
    return (StimulusTyp[])_array.getObjectArray(
      new StimulusTyp[_array.length()]);
  }

  public StimulusTyp[] getArray(long index, int count) throws SQLException
  {
    // The slice array takes its size from sliceLength(index, count), not from count alone.
    return (StimulusTyp[])_array.getObjectArray(
      index, new StimulusTyp[_array.sliceLength(index, count)]);
  }

  public void setArray(StimulusTyp[] a) throws SQLException
  {
    _array.setObjectArray(a);
  }

  public void setArray(StimulusTyp[] a, long index) throws SQLException
  {
    _array.setObjectArray(a, index);
  }

  public StimulusTyp getElement(long index) throws SQLException
  {
    return (StimulusTyp)_array.getObjectElement(index);
  }

  public void setElement(StimulusTyp a, long index) throws SQLException
  {
    _array.setObjectElement(a, index);
  }
}
