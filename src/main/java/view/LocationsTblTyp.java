/*
 * Holds a list of LocationTyp values for the LOCATIONS_TBL_TYP collection, with a MutableArray
 * doing the storage and the per-element conversion through LocationTyp's factory. The driver wraps
 * a fetched ARRAY by calling create on the shared factory. Application code builds one from a
 * LocationTyp array and binds it with toDatum, which converts it under _SQL_NAME.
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
 * Java view of the VALLAVIK.LOCATIONS_TBL_TYP collection of LocationTyp elements.
 */
public class LocationsTblTyp implements ORAData, ORADataFactory
{
  public static final String _SQL_NAME = "VALLAVIK.LOCATIONS_TBL_TYP";

  public static final int _SQL_TYPECODE = OracleTypes.ARRAY;

  MutableArray _array;

  private static final LocationsTblTyp _LocationsTblTypFactory = new LocationsTblTyp();

  public static ORADataFactory getORADataFactory()
  {
  ; return _LocationsTblTypFactory; }

  public LocationsTblTyp()
  {
    this(null);
  }

  public LocationsTblTyp(LocationTyp[] a)
  {
    _array = new MutableArray(2002, a, LocationTyp.getORADataFactory());  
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
    LocationsTblTyp a = new LocationsTblTyp(); 
    // A new instance is made for each datum, so the shared factory's own _array is never touched.
    a._array = new MutableArray(2002, (ARRAY) d, LocationTyp.getORADataFactory()); 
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

  public LocationTyp[] getArray() throws SQLException
  {
    // Sized from length() so that the filled array comes back typed as LocationTyp[].
    return (LocationTyp[]) _array.getObjectArray(new LocationTyp[_array.length()]);
  }

  public LocationTyp[] getArray(long index, int count) throws SQLException
  {
    // sliceLength gives the number of elements the slice from index holds for count, and the array
    // is allocated to exactly that size.
    return (LocationTyp[]) _array.getObjectArray(index, new LocationTyp[_array.sliceLength(index, count)]);
  }

  public void setArray(LocationTyp[] a) throws SQLException
  {
    _array.setObjectArray(a);
  }

  public void setArray(LocationTyp[] a, long index) throws SQLException
  {
    _array.setObjectArray(a, index);
  }

  public LocationTyp getElement(long index) throws SQLException
  {
    return (LocationTyp) _array.getObjectElement(index);
  }

  public void setElement(LocationTyp a, long index) throws SQLException
  {
    _array.setObjectElement(a, index);
  }

}
