/*
 * Maps a database collection of ResponseTyp objects to and from Java by keeping them in a
 * MutableArray that converts each element with ResponseTyp's factory. The driver calls create with
 * a fetched ARRAY to get a wrapper, toDatum turns the current elements back into an array named
 * _SQL_NAME, and the accessors between them read and replace elements in the one shared
 * MutableArray.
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
 * Java wrapper for the SQL collection VALLAVIK.RESPONSES_TBL_TYP; the static instance is the
 * factory the driver calls to wrap fetched arrays.
 */
public class ResponsesTblTyp implements ORAData, ORADataFactory
{
  public static final String _SQL_NAME = "VALLAVIK.RESPONSES_TBL_TYP";
  public static final int _SQL_TYPECODE = OracleTypes.ARRAY;

  /**
   * Backing store for all elements; create replaces it outright instead of editing it.
   */
  MutableArray _array;

  /**
   * Shared factory instance returned by getORADataFactory.
   */
  private static final ResponsesTblTyp _ResponsesTblTypFactory = new ResponsesTblTyp();

  public static ORADataFactory getORADataFactory()
  { return _ResponsesTblTypFactory; }
  /* constructors */
  public ResponsesTblTyp()
  {
    this((ResponseTyp[])null);
  }

  public ResponsesTblTyp(ResponseTyp[] a)
  {
    _array = new MutableArray(2002, a, ResponseTyp.getORADataFactory());
  }

  public Datum toDatum(Connection c) throws SQLException
  {
    return _array.toDatum(c, _SQL_NAME);
  }

  public ORAData create(Datum d, int sqlType) throws SQLException
  {
    // SQL NULL yields a null wrapper rather than an empty collection.
    if (d == null) return null;
    ResponsesTblTyp a = new ResponsesTblTyp();
    // The empty array made by the constructor is discarded for one backed by the fetched ARRAY.
    a._array = new MutableArray(2002, (ARRAY)d, ResponseTyp.getORADataFactory());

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
  public ResponseTyp[] getArray() throws SQLException
  {
    // Sizing the target to length() gives a full copy whose runtime type is ResponseTyp[], so the
    // cast holds.
    return (ResponseTyp[])_array.getObjectArray(
      new ResponseTyp[_array.length()]);
  }

  public ResponseTyp[] getArray(long index, int count) throws SQLException
  {
    // The result length comes from sliceLength(index, count), not from count directly.
    return (ResponseTyp[])_array.getObjectArray(
      index, new ResponseTyp[_array.sliceLength(index, count)]);
  }

  public void setArray(ResponseTyp[] a) throws SQLException
  {
    _array.setObjectArray(a);
  }

  public void setArray(ResponseTyp[] a, long index) throws SQLException
  {
    _array.setObjectArray(a, index);
  }

  public ResponseTyp getElement(long index) throws SQLException
  {
    return (ResponseTyp)_array.getObjectElement(index);
  }

  public void setElement(ResponseTyp a, long index) throws SQLException
  {
    _array.setObjectElement(a, index);
  }
}
