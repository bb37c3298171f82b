/*
 * Carries the VALLAVIK.AUTHORS_TBL_TYP collection between the driver and Java by delegating every
 * call to a MutableArray whose elements are converted with the AuthorTyp factory. An instance is
 * built either from a Java AuthorTyp[] or by create from a driver ARRAY. toDatum turns either kind
 * back into an ARRAY of the type named in _SQL_NAME.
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
 * Wraps the VALLAVIK.AUTHORS_TBL_TYP collection, whose elements are converted with the AuthorTyp
 * factory.
 */
public class AuthorsTblTyp implements ORAData, ORADataFactory {
    public static final String _SQL_NAME = "VALLAVIK.AUTHORS_TBL_TYP";
    public static final int _SQL_TYPECODE = OracleTypes.ARRAY;
    MutableArray _array;
    
    private static final AuthorsTblTyp _AuthorsTblTypFactory = new AuthorsTblTyp();
    
    public static ORADataFactory getORADataFactory() {
        return _AuthorsTblTypFactory;
    }
    /* constructors */
    public AuthorsTblTyp() {
        // Wraps a null element array. The static factory instance keeps this state, and create
        // replaces it on each new instance it returns.
        this((AuthorTyp[]) null);
    }
    
    public AuthorsTblTyp(AuthorTyp[] a) {
        // 2002 is the java.sql.Types code for STRUCT, telling MutableArray that its elements are
        // structs built by the AuthorTyp factory.
        _array = new MutableArray(2002, a, AuthorTyp.getORADataFactory());
    }
    
    public Datum toDatum(Connection c) throws SQLException {
        return _array.toDatum(c, _SQL_NAME);
    }
    
    public ORAData create(Datum d, int sqlType) throws SQLException {
        if (d == null) return null;
        AuthorsTblTyp a = new AuthorsTblTyp();
        // Replaces the placeholder array from the default constructor with one backed by the
        // driver's ARRAY.
        a._array = new MutableArray(2002, (ARRAY) d, AuthorTyp.getORADataFactory());
        return a;
    }
    
    public int length() throws SQLException {
        return _array.length();
    }
    
    public int getBaseType() throws SQLException {
        return _array.getBaseType();
    }
    
    public String getBaseTypeName() throws SQLException {
        return _array.getBaseTypeName();
    }
    
    public ArrayDescriptor getDescriptor() throws SQLException {
        return _array.getDescriptor();
    }
    
    public AuthorTyp[] getArray() throws SQLException {
        // The destination is sized to length(), so it holds the whole collection.
        return (AuthorTyp[]) _array.getObjectArray(new AuthorTyp[_array.length()]);
    }
    
    public AuthorTyp[] getArray(long index, int count) throws SQLException {
        // The destination is sized with sliceLength(index, count), the element count MutableArray
        // gives for that slice.
        return (AuthorTyp[]) _array.getObjectArray(index,
                new AuthorTyp[_array.sliceLength(index, count)]);
    }
    
    public void setArray(AuthorTyp[] a) throws SQLException {
        _array.setObjectArray(a);
    }
    
    public void setArray(AuthorTyp[] a, long index) throws SQLException {
        _array.setObjectArray(a, index);
    }
    
    public AuthorTyp getElement(long index) throws SQLException {
        return (AuthorTyp) _array.getObjectElement(index);
    }
    
    public void setElement(AuthorTyp a, long index) throws SQLException {
        _array.setObjectElement(a, index);
    }
    
}
