/*
 * Turns references to VALLAVIK.BRAIN_TEMPLATE_TYP objects into Java values and back. create wraps
 * a REF handed over by the driver, and toDatum returns it as is. getValue and setValue go through
 * the BrainTemplateTyp factory to fetch or replace the object the REF points to.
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
 * Wraps an Oracle REF to a VALLAVIK.BRAIN_TEMPLATE_TYP object; the static instance is only the
 * driver factory.
 */
public class BrainTemplateTypRef implements ORAData, ORADataFactory {
    public static final String _SQL_BASETYPE = "VALLAVIK.BRAIN_TEMPLATE_TYP";
    public static final int _SQL_TYPECODE = OracleTypes.REF;
    REF _ref;
    private static final BrainTemplateTypRef _BrainTemplateTypRefFactory = new BrainTemplateTypRef();
    
    public static ORADataFactory getORADataFactory() { return _BrainTemplateTypRefFactory; }
    /* constructor */
    public BrainTemplateTypRef() {
    }
    
    public Datum toDatum(Connection c) throws SQLException {
        return _ref;
    }
    
    public ORAData create(Datum d, int sqlType) throws SQLException {
        // A null datum gives a null result instead of a wrapper around nothing.
        if (d == null) return null;
        BrainTemplateTypRef r = new BrainTemplateTypRef();
        r._ref = (REF) d;
        return r;
    }
    
    public static BrainTemplateTypRef cast(ORAData o) throws SQLException {
        if (o == null) return null;
        // Relies on o.toDatum(null) returning a REF. Anything else fails the cast in create and
        // comes back as an SQLException naming o's class.
        try { return (BrainTemplateTypRef) getORADataFactory().create(o.toDatum(null), _SQL_TYPECODE); }
        catch (Exception exn)
        { throw new SQLException("Unable to convert "+o.getClass().getName()+" to BrainTemplateTypRef: "+exn.toString()); }
    }
    
    public BrainTemplateTyp getValue() throws SQLException {
        return (BrainTemplateTyp) BrainTemplateTyp.getORADataFactory().create(_ref.getSTRUCT(), _SQL_TYPECODE);
    }
    
    public void setValue(BrainTemplateTyp c) throws SQLException {
        // The STRUCT is created on the REF's connection and then stored at the referenced object.
        _ref.setValue((STRUCT) c.toDatum(_ref.getJavaSqlConnection()));
    }
    
}
