/*
 * Wraps a database REF to an INSTRUCTION_TYP object as a Java value. The driver gets the shared
 * instance from getORADataFactory and calls create to wrap each fetched REF, and toDatum returns
 * that REF unchanged for binding. getValue dereferences it into an InstructionTyp, and setValue
 * writes one back through the REF's own connection, so both need an instance built by create.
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
 * Wraps a database REF to a VALLAVIK.INSTRUCTION_TYP object; the same class is both the value
 * holder and the factory the driver uses to build it.
 */
public class InstructionTypRef implements ORAData, ORADataFactory
{
  public static final String _SQL_BASETYPE = "VALLAVIK.INSTRUCTION_TYP";

  public static final int _SQL_TYPECODE = OracleTypes.REF;

  REF _ref;

  private static final InstructionTypRef _InstructionTypRefFactory = new InstructionTypRef();

  public static ORADataFactory getORADataFactory()
  {
  ; return _InstructionTypRefFactory; }

  @Override
  public Datum toDatum(Connection c) throws SQLException
  {
    return _ref;
  }


  @Override
  public ORAData create(Datum d, int sqlType) throws SQLException
  {
    if (d == null) return null;
    InstructionTypRef r = new InstructionTypRef(); 
    r._ref = (REF)d; 
    return r; 
  }


  public static InstructionTypRef cast(ORAData o) throws SQLException
  {
    if (o == null) return null;
    // Any failure, including a datum that is not a REF, is rethrown as an SQLException that names
    // the source class.
    try { return (InstructionTypRef)getORADataFactory().create(o.toDatum(null), OracleTypes.REF); }
    catch (Exception e)
    { throw new SQLException("Unable to convert "+o.getClass().getName()+" to InstructionTypRef: "+e.toString()); }
  }

  
  public InstructionTyp getValue() throws SQLException
  { return (InstructionTyp)InstructionTyp.getORADataFactory().create(_ref.getSTRUCT(), OracleTypes.REF); }

  
  public void setValue(InstructionTyp c) throws SQLException
  { _ref.setValue((STRUCT)c.toDatum(_ref.getJavaSqlConnection())); }

}
