/*
 * Converts a keyword object between the Oracle JDBC driver and Java. The driver calls the shared
 * factory's create to wrap a fetched STRUCT, and toDatum turns the held MutableStruct back into a
 * database value. The getters and setters read and write attribute slots 0 and 1 of that struct.
 */
package org.vallavik.local;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;

import oracle.jpub.runtime.MutableStruct;
import oracle.sql.Datum;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;
import oracle.sql.STRUCT;

/**
 * Maps the database object type VALLAVIK.KEYWORD_TYP, with the keyword order at attribute 0 and
 * the word at 1. It is its own factory, so one class both reads and writes the type.
 */
public class KeywordTyp implements ORAData, ORADataFactory
{
  public static final String _SQL_NAME = "VALLAVIK.KEYWORD_TYP";
  /**
   * The JDBC code for a structured type, as in java.sql.Types.STRUCT.
   */
  public static final int _SQL_TYPECODE = 2002;
  
  protected MutableStruct _struct;
  
  /**
   * JDBC type codes of the two attributes in slot order, NUMERIC then VARCHAR, matching the
   * BigDecimal and String accessors.
   */
  protected static int[] _sqlType =  { 2, 12 };
  /**
   * Both entries stay null, so neither attribute is built through a nested factory.
   */
  protected static ORADataFactory[] _factory = new ORADataFactory[2];
  protected static final KeywordTyp _KeywordTypFactory = new KeywordTyp();
  
  public static ORADataFactory getORADataFactory()
  { return _KeywordTypFactory; }
  /* constructors */
  protected void _init_struct(boolean init)
  { if (init) _struct = new MutableStruct(new Object[2], _sqlType, _factory); }
  public KeywordTyp()
  { _init_struct(true); }
  /**
   * Builds the empty two-slot struct first so the setters have somewhere to write.
   */
  public KeywordTyp(BigDecimal keywordOrder, String word) throws SQLException
  { _init_struct(true);
    setKeywordOrder(keywordOrder);
    setWord(word);
  }
  /* ORAData interface */
  public Datum toDatum(Connection c) throws SQLException
  { return _struct.toDatum(c, _SQL_NAME); }
  /* ORADataFactory interface */
  public ORAData create(Datum d, int sqlType) throws SQLException
  { return create(null, d, sqlType); }
  /**
   * Returns null for a null datum. Otherwise it reuses o, or makes a new instance, and replaces
   * its struct with one built over d, which must be a STRUCT or the cast fails.
   */
  protected ORAData create(KeywordTyp o, Datum d, int sqlType) throws SQLException
  { if (d == null) return null;
    if (o == null) o = new KeywordTyp();
    o._struct = new MutableStruct((STRUCT) d, _sqlType, _factory);
    return o;
  }
  /* accessor methods */
  public BigDecimal getKeywordOrder() throws SQLException
  { return (BigDecimal) _struct.getAttribute(0); }
  
  public void setKeywordOrder(BigDecimal keywordOrder) throws SQLException
  { _struct.setAttribute(0, keywordOrder); }
  
  public String getWord() throws SQLException
  { return (String) _struct.getAttribute(1); }
  
  public void setWord(String word) throws SQLException
  { _struct.setAttribute(1, word); }
}
