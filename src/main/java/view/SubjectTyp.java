/*
 * Represents one SUBJECT_TYP object as eleven positional attributes in a MutableStruct: text
 * fields for name, diagnosis, code and description, a numeric total, three more text fields, and
 * three numeric ages. Instances start empty, are filled by the eleven-argument constructor, or are
 * built by the driver through create wrapping a fetched STRUCT; toDatum turns the current
 * attributes back into a STRUCT named _SQL_NAME. Each getter and setter is tied to one fixed
 * position, and the getters' casts depend on the code stored at that position in _sqlType, so
 * positions, codes and accessors must change together.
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
 * Java wrapper for the object type VALLAVIK.SUBJECT_TYP, holding 11 attributes by position; the
 * static instance is the factory the driver uses.
 */
public class SubjectTyp implements ORAData, ORADataFactory
{
  public static final String _SQL_NAME = "VALLAVIK.SUBJECT_TYP";
  public static final int _SQL_TYPECODE = OracleTypes.STRUCT;

  /**
   * Holds all eleven attribute values; create replaces it with a struct backed by fetched data.
   */
  protected MutableStruct _struct;

  /**
   * One code per attribute position: positions coded 12 are read back as String and those coded 2
   * as BigDecimal by the getters below.
   */
  protected static int[] _sqlType =  { 12, 12, 12, 12, 2, 12, 12, 12, 2, 2, 2 };
  /**
   * Eleven slots, one per attribute, left null since every attribute here is a String or
   * BigDecimal.
   */
  protected static ORADataFactory[] _factory = new ORADataFactory[11];
  /**
   * Declared after _sqlType and _factory because static fields are initialized in order and this
   * constructor reads both through _init_struct; placed above them, the factory's struct would get
   * null arrays.
   */
  protected static final SubjectTyp _SubjectTypFactory = new SubjectTyp();

  public static ORADataFactory getORADataFactory()
  { return _SubjectTypFactory; }
  /* constructor */
  protected void _init_struct(boolean init)
  { if (init) _struct = new MutableStruct(new Object[11], _sqlType, _factory); }
  /**
   * Gives a struct of eleven unset attributes ready for the setters.
   */
  public SubjectTyp()
  { _init_struct(true);
  }
  public SubjectTyp(String name, String diagnosis, String icdCode, String description, BigDecimal total, String gender, String handedness, String nativeLanguage, BigDecimal minage, BigDecimal maxage, BigDecimal meanage) throws SQLException
  { _init_struct(true);
    // Setters run in attribute order, with minage, maxage and meanage landing at positions 8, 9
    // and 10.
    setName(name);
    setDiagnosis(diagnosis);
    setIcdCode(icdCode);
    setDescription(description);
    setTotal(total);
    setGender(gender);
    setHandedness(handedness);
    setNativeLanguage(nativeLanguage);
    setMinAge(minage);
    setMaxAge(maxage);
    setMeanAge(meanage);
  }
  public Datum toDatum(Connection c) throws SQLException
  {
    return _struct.toDatum(c, _SQL_NAME);
  }

  public ORAData create(Datum d, int sqlType) throws SQLException
  {
    // Passes no target, so the overload below makes a new instance.
    return create(null, d, sqlType);
  }

  protected ORAData create(SubjectTyp o, Datum d, int sqlType) throws SQLException
  {
    if (d == null) return null;
    // Reuses a supplied instance when given; a new one's empty struct is replaced on the next line
    // anyway.
    if (o == null) o = new SubjectTyp();
    // Uses the same type codes and factories as an empty struct, so the getters behave alike for
    // fetched and locally built objects.
    o._struct = new MutableStruct((STRUCT) d, _sqlType, _factory);
    return o;
  }

  public String getName() throws SQLException
  {
    return (String)_struct.getAttribute(0);
  }

  public void setName(String name) throws SQLException
  {
    _struct.setAttribute(0, name);
  }

  public String getDiagnosis() throws SQLException
  {
    return (String)_struct.getAttribute(1);
  }

  public void setDiagnosis(String diagnosis) throws SQLException
  {
    _struct.setAttribute(1, diagnosis);
  }

  public String getIcdCode() throws SQLException
  {
    return (String)_struct.getAttribute(2);
  }

  public void setIcdCode(String icdCode) throws SQLException
  {
    _struct.setAttribute(2, icdCode);
  }

  public String getDescription() throws SQLException
  {
    return (String)_struct.getAttribute(3);
  }

  public void setDescription(String description) throws SQLException
  {
    _struct.setAttribute(3, description);
  }

  public BigDecimal getTotal() throws SQLException
  {
    // Position 4 is coded 2, which is why this value is read as BigDecimal.
    return (BigDecimal)_struct.getAttribute(4);
  }

  public void setTotal(BigDecimal total) throws SQLException
  {
    _struct.setAttribute(4, total);
  }

  public String getGender() throws SQLException
  {
    return (String)_struct.getAttribute(5);
  }

  public void setGender(String gender) throws SQLException
  {
    _struct.setAttribute(5, gender);
  }

  public String getHandedness() throws SQLException
  {
    return (String)_struct.getAttribute(6);
  }

  public void setHandedness(String handedness) throws SQLException
  {
    _struct.setAttribute(6, handedness);
  }

  public String getNativeLanguage() throws SQLException
  {
    return (String)_struct.getAttribute(7);
  }

  public void setNativeLanguage(String nativeLanguage) throws SQLException
  {
    _struct.setAttribute(7, nativeLanguage);
  }

  public BigDecimal getMinAge() throws SQLException
  {
    // Positions 8 to 10 hold the ages as BigDecimal.
    return (BigDecimal)_struct.getAttribute(8);
  }

  public void setMinAge(BigDecimal minage) throws SQLException
  {
    _struct.setAttribute(8, minage);
  }

  public BigDecimal getMaxAge() throws SQLException
  {
    return (BigDecimal)_struct.getAttribute(9);
  }

  public void setMaxAge(BigDecimal maxage) throws SQLException
  {
    _struct.setAttribute(9, maxage);
  }

  public BigDecimal getMeanAge() throws SQLException
  {
    return (BigDecimal)_struct.getAttribute(10);
  }

  public void setMeanAge(BigDecimal meanage) throws SQLException
  {
    _struct.setAttribute(10, meanage);
  }
}
