/*
 * Maps a REF to a VALLAVIK.BEHAVIORAL_DOMAIN_TYP object into Java and back. The driver calls
 * create on the static instance to wrap an incoming REF, and toDatum hands that REF back
 * unchanged. getValue and setValue read or overwrite the referenced object through the
 * BehavioralDomainTyp factory.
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
 * Wraps an Oracle REF to a VALLAVIK.BEHAVIORAL_DOMAIN_TYP object; the static instance is only the
 * factory for the driver.
 */
public class BehavioralDomainTypRef implements ORAData, ORADataFactory {
    public static final String _SQL_BASETYPE = "VALLAVIK.BEHAVIORAL_DOMAIN_TYP";
    public static final int _SQL_TYPECODE = OracleTypes.REF;
    REF _ref;
    private static final BehavioralDomainTypRef _BehavioralDomainTypRefFactory = new BehavioralDomainTypRef();
    
    public static ORADataFactory getORADataFactory() { return _BehavioralDomainTypRefFactory; }
    /* constructor */
    public BehavioralDomainTypRef() {
    }
    
    public Datum toDatum(Connection c) throws SQLException {
        return _ref;
    }
    
    public ORAData create(Datum d, int sqlType) throws SQLException {
        // Null input maps to a null result, so no empty wrapper is produced.
        if (d == null) return null;
        BehavioralDomainTypRef r = new BehavioralDomainTypRef();
        r._ref = (REF) d;
        return r;
    }
    
    public static BehavioralDomainTypRef cast(ORAData o) throws SQLException {
        if (o == null) return null;
        // Passes a null connection to toDatum and rewraps the result. A non-REF datum fails the
        // cast in create and is rethrown as an SQLException with o's class name.
        try { return (BehavioralDomainTypRef) getORADataFactory().create(o.toDatum(null), _SQL_TYPECODE); }
        catch (Exception exn)
        { throw new SQLException("Unable to convert "+o.getClass().getName()+" to BehavioralDomainTypRef: "+exn.toString()); }
    }
    
    public BehavioralDomainTyp getValue() throws SQLException {
        return (BehavioralDomainTyp) BehavioralDomainTyp.getORADataFactory().create(_ref.getSTRUCT(), _SQL_TYPECODE);
    }
    
    public void setValue(BehavioralDomainTyp c) throws SQLException {
        // Builds the STRUCT on the connection that owns the REF before storing it.
        _ref.setValue((STRUCT) c.toDatum(_ref.getJavaSqlConnection()));
    }
    
}
