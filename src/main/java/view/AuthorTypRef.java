/*
 * Lets the Oracle driver pass references to VALLAVIK.AUTHOR_TYP objects as Java values. create
 * wraps an incoming REF datum and toDatum returns that same REF. getValue and setValue dereference
 * it through the AuthorTyp factory to read or replace the referenced object.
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
 * Wraps an Oracle REF to a VALLAVIK.AUTHOR_TYP object; the static instance only serves as the
 * factory the driver calls.
 */
public class AuthorTypRef implements ORAData, ORADataFactory {
    public static final String _SQL_BASETYPE = "VALLAVIK.AUTHOR_TYP";
    public static final int _SQL_TYPECODE = OracleTypes.REF;
    REF _ref;
    private static final AuthorTypRef _AuthorTypRefFactory = new AuthorTypRef();
    
    public static ORADataFactory getORADataFactory() { return _AuthorTypRefFactory; }
    /* constructor */
    public AuthorTypRef() {
    }
    
    public Datum toDatum(Connection c) throws SQLException {
        return _ref;
    }
    
    public ORAData create(Datum d, int sqlType) throws SQLException {
        // A null datum yields a null wrapper rather than an empty one.
        if (d == null) return null;
        AuthorTypRef r = new AuthorTypRef();
        r._ref = (REF) d;
        return r;
    }
    
    public static AuthorTypRef cast(ORAData o) throws SQLException {
        if (o == null) return null;
        // Takes o's datum with a null connection and rewraps it, so a datum that is not a REF
        // fails the cast in create and surfaces as an SQLException naming o's class.
        try { return (AuthorTypRef) getORADataFactory().create(o.toDatum(null), _SQL_TYPECODE); }
        catch (Exception exn)
        { throw new SQLException("Unable to convert "+o.getClass().getName()+" to AuthorTypRef: "+exn.toString()); }
    }
    
    public AuthorTyp getValue() throws SQLException {
        return (AuthorTyp) AuthorTyp.getORADataFactory().create(_ref.getSTRUCT(), _SQL_TYPECODE);
    }
    
    public void setValue(AuthorTyp c) throws SQLException {
        // The new STRUCT is built on the REF's own connection and then written through the
        // reference.
        _ref.setValue((STRUCT) c.toDatum(_ref.getJavaSqlConnection()));
    }
    
}
