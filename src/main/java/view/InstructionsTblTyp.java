/*
 * Holds a list of InstructionTyp values for the INSTRUCTIONS_TBL_TYP collection. A MutableArray
 * does the storage and converts each element with InstructionTyp's factory. Callers either build
 * it from a Java array and bind it with toDatum, or the driver calls create on the shared factory
 * to wrap a fetched ARRAY. The accessors then read or replace elements in that one _array.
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
 * Java view of the VALLAVIK.INSTRUCTIONS_TBL_TYP collection, holding InstructionTyp elements.
 */
public class InstructionsTblTyp implements ORAData, ORADataFactory
{
  public static final String _SQL_NAME = "VALLAVIK.INSTRUCTIONS_TBL_TYP";

  public static final int _SQL_TYPECODE = OracleTypes.ARRAY;

  MutableArray _array;

  private static final InstructionsTblTyp _InstructionsTblTypFactory = new InstructionsTblTyp();

  public static ORADataFactory getORADataFactory()
  {
  ; return _InstructionsTblTypFactory; }

  public InstructionsTblTyp()
  {
    // Starts with a null element array, and create later replaces _array with one built from the
    // fetched ARRAY.
    this(null);
  }

  public InstructionsTblTyp(InstructionTyp[] a)
  {
    _array = new MutableArray(2002, a, InstructionTyp.getORADataFactory());  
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
    InstructionsTblTyp a = new InstructionsTblTyp(); 
    a._array = new MutableArray(2002, (ARRAY) d, InstructionTyp.getORADataFactory()); 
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

  public InstructionTyp[] getArray() throws SQLException
  {
    // The result is sized from length() so that getObjectArray fills a typed InstructionTyp[]; an
    // empty collection gives an empty array.
    return (InstructionTyp[]) _array.getObjectArray(new InstructionTyp[_array.length()]);
  }

  public InstructionTyp[] getArray(long index, int count) throws SQLException
  {
    // sliceLength works out how many of count elements exist from index, so the allocated array
    // matches the slice that comes back.
    return (InstructionTyp[]) _array.getObjectArray(index, new InstructionTyp[_array.sliceLength(index, count)]);
  }

  public void setArray(InstructionTyp[] a) throws SQLException
  {
    _array.setObjectArray(a);
  }

  public void setArray(InstructionTyp[] a, long index) throws SQLException
  {
    _array.setObjectArray(a, index);
  }

  public InstructionTyp getElement(long index) throws SQLException
  {
    return (InstructionTyp) _array.getObjectElement(index);
  }

  public void setElement(InstructionTyp a, long index) throws SQLException
  {
    _array.setObjectElement(a, index);
  }

}
