/*
 * Maps a database collection of SessionTyp objects to and from Java, keeping them in a
 * MutableArray that converts elements with SessionTyp's factory. create wraps a fetched ARRAY for
 * the driver, toDatum builds an array named _SQL_NAME from the current elements, and the accessors
 * in between read or replace elements in that same MutableArray.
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
 * Java wrapper for the SQL collection VALLAVIK.SESSIONS_TBL_TYP; the static instance is the
 * factory that wraps fetched arrays.
 */
public class SessionsTblTyp implements ORAData, ORADataFactory
{
  public static final String _SQL_NAME = "VALLAVIK.SESSIONS_TBL_TYP";
  public static final int _SQL_TYPECODE = OracleTypes.ARRAY;

  /**
   * Holds every element; replaced whole by create.
   */
  MutableArray _array;

  /**
   * Shared instance that getORADataFactory returns for the driver to call create on.
   */
  private static final SessionsTblTyp _SessionsTblTypFactory = new SessionsTblTyp();

  public static ORADataFactory getORADataFactory()
  { return _SessionsTblTypFactory; }
  /* constructors */
  public SessionsTblTyp()
  {
    this((SessionTyp[])null);
  }

  public SessionsTblTyp(SessionTyp[] a)
  {
    _array = new MutableArray(2002, a, SessionTyp.getORADataFactory());
  }

  public Datum toDatum(Connection c) throws SQLException
  {
    return _array.toDatum(c, _SQL_NAME);
  }

  public ORAData create(Datum d, int sqlType) throws SQLException
  {
    // A SQL NULL collection gives a null wrapper, not an empty one.
    if (d == null) return null;
    SessionsTblTyp a = new SessionsTblTyp();
    // Replaces the constructor's empty array with one backed by the fetched ARRAY.
    a._array = new MutableArray(2002, (ARRAY)d, SessionTyp.getORADataFactory());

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
  public SessionTyp[] getArray() throws SQLException
  {
    // The target is sized to length() so the whole collection is copied into a SessionTyp[] and
    // the cast succeeds.
    return (SessionTyp[])_array.getObjectArray(
      new SessionTyp[_array.length()]);
  }

  public SessionTyp[] getArray(long index, int count) throws SQLException
  {
    // The returned length is set by sliceLength(index, count), which may differ from count.
    return (SessionTyp[])_array.getObjectArray(
      index, new SessionTyp[_array.sliceLength(index, count)]);
  }

  public void setArray(SessionTyp[] a) throws SQLException
  {
    _array.setObjectArray(a);
  }

  public void setArray(SessionTyp[] a, long index) throws SQLException
  {
    _array.setObjectArray(a, index);
  }

  public SessionTyp getElement(long index) throws SQLException
  {
    return (SessionTyp)_array.getObjectElement(index);
  }

  public void setElement(SessionTyp a, long index) throws SQLException
  {
    _array.setObjectElement(a, index);
  }
}
