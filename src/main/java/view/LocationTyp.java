/*
 * Maps the LOCATION_TYP object to Java as an eleven-attribute record kept in a MutableStruct.
 * Position 0 holds an id, positions 1 to 3 the raw x, y and z coordinates, positions 4 to 6 the
 * translated x, y and z, and positions 7 to 10 the text fields. The full constructor fills every
 * position through the setters, while the driver calls create on the shared factory to wrap a
 * fetched STRUCT without copying attributes. toDatum converts the struct back under _SQL_NAME, and
 * each getter casts its position to BigDecimal or String.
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
 * Java view of VALLAVIK.LOCATION_TYP with eleven attributes: an id, raw and translated x, y, z
 * coordinates, then four text fields.
 */
public class LocationTyp implements ORAData, ORADataFactory
{
  public static final String _SQL_NAME = "VALLAVIK.LOCATION_TYP";

  public static final int _SQL_TYPECODE = OracleTypes.STRUCT;

  protected MutableStruct _struct;

  /**
   * Eleven SQL type codes, one per position in attribute order: seven for the BigDecimal positions
   * 0 to 6, then four for the String positions 7 to 10. This order must match the positions used
   * by the getters and setters.
   */
  protected static int[] _sqlType =  { 2,2,2,2,2,2,2,12,12,12,12 };
  /**
   * Every entry stays null, since no attribute here is itself an ORAData type.
   */
  protected static ORADataFactory[] _factory = new ORADataFactory[11];
  /**
   * Declared after _sqlType and _factory so that both are set when this instance's constructor
   * calls _init_struct.
   */
  protected static final LocationTyp _LocationTypFactory = new LocationTyp();

  public static ORADataFactory getORADataFactory()
  {
  ; return _LocationTypFactory; }
  /**
   * With init false, _struct is left unset, so such an instance is only usable after create
   * assigns one.
   */
  protected void _init_struct(boolean init)
  { if (init) _struct = new MutableStruct(new Object[11], _sqlType, _factory); }
  public LocationTyp()
  {
    _init_struct(true);
  }
  /**
   * Argument order follows attribute position; for example, xTranslated goes to position 4 and
   * tdLabel to position 7.
   */
  public LocationTyp(BigDecimal id, BigDecimal xCoordinate, BigDecimal yCoordinate, BigDecimal zCoordinate, BigDecimal xTranslated, BigDecimal yTranslated, BigDecimal zTranslated, String tdLabel, String spiValue, String spiUnit, String extent) throws SQLException
  {
    _init_struct(true);
    setId(id);
    setXCoordinate(xCoordinate);
    setYCoordinate(yCoordinate);
    setZCoordinate(zCoordinate);
    setXTranslated(xTranslated);
    setYTranslated(yTranslated);
    setZTranslated(zTranslated);
    setTdLabel(tdLabel);
    setSpiValue(spiValue);
    setSpiUnit(spiUnit);
    setExtent(extent);
  }

  @Override
  public Datum toDatum(Connection c) throws SQLException
  {
    return _struct.toDatum(c, _SQL_NAME);
  }


  @Override
  public ORAData create(Datum d, int sqlType) throws SQLException
  { return create(null, d, sqlType); }

  protected ORAData create(LocationTyp o, Datum d, int sqlType) throws SQLException
  {
    if (d == null) return null;
    // Without a target a fresh instance is made, and the empty struct from its constructor is then
    // discarded for one built over d. sqlType plays no part.
    if (o == null) o = new LocationTyp(); 
    o._struct = new MutableStruct((STRUCT) d, _sqlType, _factory);
    return o; 
  }


  public java.math.BigDecimal getId() throws SQLException
  {
    return (java.math.BigDecimal) _struct.getAttribute(0);
  }

  public void setId(java.math.BigDecimal id) throws SQLException
  {
    _struct.setAttribute(0, id);
  }

  public java.math.BigDecimal getXCoordinate() throws SQLException
  {
    return (java.math.BigDecimal) _struct.getAttribute(1);
  }

  public void setXCoordinate(java.math.BigDecimal xCoordinate) throws SQLException
  {
    _struct.setAttribute(1, xCoordinate);
  }

  public java.math.BigDecimal getYCoordinate() throws SQLException
  {
    return (java.math.BigDecimal) _struct.getAttribute(2);
  }

  public void setYCoordinate(java.math.BigDecimal yCoordinate) throws SQLException
  {
    _struct.setAttribute(2, yCoordinate);
  }

  public java.math.BigDecimal getZCoordinate() throws SQLException
  {
    return (java.math.BigDecimal) _struct.getAttribute(3);
  }

  public void setZCoordinate(java.math.BigDecimal zCoordinate) throws SQLException
  {
    _struct.setAttribute(3, zCoordinate);
  }

  /**
   * Positions 4 to 6 hold the translated coordinates and are read independently of the raw ones at
   * positions 1 to 3; nothing here derives one from the other.
   */
  public java.math.BigDecimal getXTranslated() throws SQLException
  {
    return (java.math.BigDecimal) _struct.getAttribute(4);
  }

  public void setXTranslated(java.math.BigDecimal xTranslated) throws SQLException
  {
    _struct.setAttribute(4, xTranslated);
  }

  public java.math.BigDecimal getYTranslated() throws SQLException
  {
    return (java.math.BigDecimal) _struct.getAttribute(5);
  }

  public void setYTranslated(java.math.BigDecimal yTranslated) throws SQLException
  {
    _struct.setAttribute(5, yTranslated);
  }

  public java.math.BigDecimal getZTranslated() throws SQLException
  {
    return (java.math.BigDecimal) _struct.getAttribute(6);
  }

  public void setZTranslated(java.math.BigDecimal zTranslated) throws SQLException
  {
    _struct.setAttribute(6, zTranslated);
  }

  public String getTdLabel() throws SQLException
  {
    return (String) _struct.getAttribute(7);
  }

  public void setTdLabel(String tdLabel) throws SQLException
  {
    _struct.setAttribute(7, tdLabel);
  }

  public String getSpiValue() throws SQLException
  {
    return (String) _struct.getAttribute(8);
  }

  public void setSpiValue(String spiValue) throws SQLException
  {
    _struct.setAttribute(8, spiValue);
  }

  public String getSpiUnit() throws SQLException
  {
    return (String) _struct.getAttribute(9);
  }

  public void setSpiUnit(String spiUnit) throws SQLException
  {
    _struct.setAttribute(9, spiUnit);
  }

  public String getExtent() throws SQLException
  {
    return (String) _struct.getAttribute(10);
  }

  public void setExtent(String extent) throws SQLException
  {
    _struct.setAttribute(10, extent);
  }
}
