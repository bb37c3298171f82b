/*
 * Holds a list of KeywordTyp values for the KEYWORDS_TBL_TYP collection in a MutableArray that
 * converts each element with KeywordTyp's factory. Instances come from the constructors, with a
 * Java array or with none, or from create on the shared factory wrapping a fetched ARRAY. toDatum
 * converts the contents back under _SQL_NAME for binding.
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
 * Java view of the VALLAVIK.KEYWORDS_TBL_TYP collection of KeywordTyp elements.
 */
public class KeywordsTblTyp implements ORAData, ORADataFactory
{
  public static final String _SQL_NAME = "VALLAVIK.KEYWORDS_TBL_TYP";

  public static final int _SQL_TYPECODE = OracleTypes.ARRAY;

  MutableArray _array;

  /**
   * This is the shared instance the driver calls create on; its own _array is built with a null
   * element array.
   */
  private static final KeywordsTblTyp _KeywordsTblTypFactory = new KeywordsTblTyp();

  public static ORADataFactory getORADataFactory()
  {
  ; return _KeywordsTblTypFactory; }

  public KeywordsTblTyp()
  {
    this(null);
  }

  public KeywordsTblTyp(KeywordTyp[] a)
  {
    _array = new MutableArray(2002, a, KeywordTyp.getORADataFactory());  
  }

  @Override
  public Datum toDatum(Connection c) throws SQLException
  {
    return _array.toDatum(c, _SQL_NAME);
  }


  @Override
  public ORAData create(Datum d, int sqlType) throws SQLException
  {
    if (d == null) return null;
    KeywordsTblTyp a = new KeywordsTblTyp(); 
    // Replaces the null-backed array set by the no-argument constructor.
    a._array = new MutableArray(2002, (ARRAY) d, KeywordTyp.getORADataFactory()); 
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

  public KeywordTyp[] getArray() throws SQLException
  {
    // Sizing the typed array from length() lets the result be cast to KeywordTyp[].
    return (KeywordTyp[]) _array.getObjectArray(new KeywordTyp[_array.length()]);
  }

  public KeywordTyp[] getArray(long index, int count) throws SQLException
  {
    // Allocates only as many slots as sliceLength reports for count elements starting at index.
    return (KeywordTyp[]) _array.getObjectArray(index, new KeywordTyp[_array.sliceLength(index, count)]);
  }

  public void setArray(KeywordTyp[] a) throws SQLException
  {
    // Replaces the whole contents with a; the overload with an index writes a starting at that
    // position.
    _array.setObjectArray(a);
  }

  public void setArray(KeywordTyp[] a, long index) throws SQLException
  {
    _array.setObjectArray(a, index);
  }

  public KeywordTyp getElement(long index) throws SQLException
  {
    return (KeywordTyp) _array.getObjectElement(index);
  }

  public void setElement(KeywordTyp a, long index) throws SQLException
  {
    _array.setObjectElement(a, index);
  }

}
