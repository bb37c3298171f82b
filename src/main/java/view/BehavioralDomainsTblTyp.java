/*
 * Converts the VALLAVIK.BEHAVIORAL_DOMAINS_TBL_TYP collection between driver ARRAY data and
 * BehavioralDomainTyp objects, delegating storage, slicing and element access to a MutableArray.
 * The driver calls create on the static factory instance to wrap an ARRAY it has read. Java code
 * can instead pass an element array to the constructor. toDatum builds an ARRAY of the _SQL_NAME
 * type from either kind.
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
 * Wraps the VALLAVIK.BEHAVIORAL_DOMAINS_TBL_TYP collection of BehavioralDomainTyp objects.
 */
public class BehavioralDomainsTblTyp implements ORAData, ORADataFactory {
    public static final String _SQL_NAME = "VALLAVIK.BEHAVIORAL_DOMAINS_TBL_TYP";
    public static final int _SQL_TYPECODE = OracleTypes.ARRAY;
    MutableArray _array;
    
    private static final BehavioralDomainsTblTyp _BehavioralDomainsTblTypFactory = new BehavioralDomainsTblTyp();
    
    public static ORADataFactory getORADataFactory() {
        return _BehavioralDomainsTblTypFactory;
    }
    /* constructors */
    public BehavioralDomainsTblTyp() {
        // A null element array is the starting state for the factory instance and for instances
        // that create is about to fill.
        this((BehavioralDomainTyp[]) null);
    }
    
    public BehavioralDomainsTblTyp(BehavioralDomainTyp[] a) {
        // 2002 is java.sql.Types.STRUCT: the elements are structs, each converted by the
        // BehavioralDomainTyp factory.
        _array = new MutableArray(2002, a, BehavioralDomainTyp.getORADataFactory());
    }
    
    public Datum toDatum(Connection c) throws SQLException {
        return _array.toDatum(c, _SQL_NAME);
    }
    
    public ORAData create(Datum d, int sqlType) throws SQLException {
        if (d == null) return null;
        BehavioralDomainsTblTyp a = new BehavioralDomainsTblTyp();
        // Overwrites the array set up by the default constructor with one backed by the driver
        // ARRAY.
        a._array = new MutableArray(2002, (ARRAY) d, BehavioralDomainTyp.getORADataFactory());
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
    
    public BehavioralDomainTyp[] getArray() throws SQLException {
        // The destination holds length() elements, enough for the whole collection.
        return (BehavioralDomainTyp[]) _array.getObjectArray(new BehavioralDomainTyp[_array.length()]);
    }
    
    public BehavioralDomainTyp[] getArray(long index, int count) throws SQLException {
        // The destination is sized by sliceLength for the given index and count.
        return (BehavioralDomainTyp[]) _array.getObjectArray(index,
                new BehavioralDomainTyp[_array.sliceLength(index, count)]);
    }
    
    public void setArray(BehavioralDomainTyp[] a) throws SQLException {
        _array.setObjectArray(a);
    }
    
    public void setArray(BehavioralDomainTyp[] a, long index) throws SQLException {
        _array.setObjectArray(a, index);
    }
    
    public BehavioralDomainTyp getElement(long index) throws SQLException {
        return (BehavioralDomainTyp) _array.getObjectElement(index);
    }
    
    public void setElement(BehavioralDomainTyp a, long index) throws SQLException {
        _array.setObjectElement(a, index);
    }
    
}
