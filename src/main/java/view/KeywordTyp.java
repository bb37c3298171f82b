/*
 * Maps the KEYWORD_TYP object to Java as a two-attribute record held in a MutableStruct, with
 * keyword order at position 0 and the word at position 1. The constructors fill the struct through
 * the setters. The driver instead calls create on the shared factory, which wraps a fetched STRUCT
 * in a new instance.
 */
package view;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.OracleTypes;
import oracle.jpub.runtime.MutableStruct;
import oracle.sql.Datum;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;
import oracle.sql.STRUCT;

/**
 * Java view of VALLAVIK.KEYWORD_TYP with two attributes, keyword order and word.
 */
public class KeywordTyp implements ORAData, ORADataFactory
{
  public static final String _SQL_NAME = "VALLAVIK.KEYWORD_TYP";

  public static final int _SQL_TYPECODE = OracleTypes.STRUCT;

  protected MutableStruct _struct;

  /**
   * One SQL type code per attribute, in position order; the getters cast position 0 to BigDecimal
   * and position 1 to String.
   */
  protected static int[] _sqlType =  { 2,12 };
  protected static ORADataFactory[] _factory = new ORADataFactory[2];
  /**
   * Declared after _sqlType and _factory so that their static initializers have already run when
   * this instance's constructor builds its struct.
   */
  protected static final KeywordTyp _KeywordTypFactory = new KeywordTyp();

  public static ORADataFactory getORADataFactory()
  {
  ; return _KeywordTypFactory; }
  protected void _init_struct(boolean init)
  { if (init) _struct = new MutableStruct(new Object[2], _sqlType, _factory); }
  public KeywordTyp()
  {
    _init_struct(true);
  }
  public KeywordTyp(BigDecimal keywordOrder, String word) throws SQLException
  {
    _init_struct(true);
    setKeywordOrder(keywordOrder);
    setWord(word);
  }

  @Override
  public Datum toDatum(Connection c) throws SQLException
  {
    return _struct.toDatum(c, _SQL_NAME);
  }


  @Override
  public ORAData create(Datum d, int sqlType) throws SQLException
  { return create(null, d, sqlType); }

  protected ORAData create(KeywordTyp o, Datum d, int sqlType) throws SQLException
  {
    if (d == null) return null;
    // Any struct already set up in o is replaced, and sqlType is not used.
    if (o == null) o = new KeywordTyp(); 
    o._struct = new MutableStruct((STRUCT) d, _sqlType, _factory);
    return o; 
  }


  public java.math.BigDecimal getKeywordOrder() throws SQLException
  {
    return (java.math.BigDecimal) _struct.getAttribute(0);
  }

  public void setKeywordOrder(java.math.BigDecimal keywordOrder) throws SQLException
  {
    _struct.setAttribute(0, keywordOrder);
  }

  public String getWord() throws SQLException
  {
    return (String) _struct.getAttribute(1);
  }

  public void setWord(String word) throws SQLException
  {
    _struct.setAttribute(1, word);
  }
}
