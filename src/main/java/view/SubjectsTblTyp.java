/*
 * Converts between Java arrays of SubjectTyp and Oracle ARRAY values of VALLAVIK.SUBJECTS_TBL_TYP
 * by delegating to a MutableArray held in _array. Rows read from the database arrive through
 * create on the shared factory instance, which wraps the incoming ARRAY. Values sent back go out
 * through toDatum under the collection's SQL name. The length, descriptor and element accessors
 * all read or change that same _array.
 */
package view;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.jpub.runtime.MutableArray;
import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.sql.Datum;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;

/**
 * Wraps the Oracle collection type VALLAVIK.SUBJECTS_TBL_TYP, whose elements are SubjectTyp
 * structs; one shared instance also serves as the factory.
 */
public class SubjectsTblTyp implements ORAData, ORADataFactory {
    static final public String _SQL_NAME="VALLAVIK.SUBJECTS_TBL_TYP";
    /**
     * 2003 is the value of java.sql.Types.ARRAY, which marks this type as a SQL collection.
     */
    static final public int _SQL_TYPECODE=2003;


    /**
     * Every accessor delegates to this field, so each instance must have it set before use.
     */
    MutableArray _array;

    private static final SubjectsTblTyp _SubjectsTblTypFactory = new SubjectsTblTyp();

    public static ORADataFactory getORADataFactory() { return _SubjectsTblTypFactory; }

    /* constructors */
    public SubjectsTblTyp() // default constructor
    {
        this((SubjectTyp[])null);
    }


    public SubjectsTblTyp(SubjectTyp[] a) // constructor from an element array
    {
        // 2002 is java.sql.Types.STRUCT, telling MutableArray that each element is a struct, built
        // through SubjectTyp's factory.
        _array = new MutableArray(2002, a, SubjectTyp.getORADataFactory() );
    }

    /* ORAData interface */
    public oracle.sql.Datum toDatum(Connection c) throws SQLException
    {
        // The name passed here must match _SQL_NAME, or the driver would bind a different
        // collection type.
        return _array.toDatum(c,"VALLAVIK.SUBJECTS_TBL_TYP");
    }

    /* ORAData factory */
    public ORAData create(Datum d, int  sqlType) throws SQLException
    {
        // A SQL NULL collection becomes Java null rather than an empty wrapper, so callers must
        // check for null.
        if(  d == null) return null;

        SubjectsTblTyp a = new SubjectsTblTyp();
        // Replaces the element array set up by the default constructor with one backed by the
        // database ARRAY.
        a._array = new MutableArray( 2002, (ARRAY)d, SubjectTyp.getORADataFactory() );

        return a;
    }

    public int length() throws SQLException { return _array.length();   }
    public int getBaseType() throws SQLException{ return _array.getBaseType();  }
    public String getBaseTypeName() throws SQLException{ return _array.getBaseTypeName();  }
    public ArrayDescriptor getDescriptor() throws SQLException{ return _array.getDescriptor();  }

    /* array accessor methods */
    public SubjectTyp [] getArray() throws SQLException
    {
        // The target array is sized from length() so getObjectArray fills a typed SubjectTyp[] and
        // the cast succeeds.
        return (SubjectTyp []) _array.getObjectArray( new SubjectTyp [ _array.length() ] );
    }


    public SubjectTyp [] getArray(long index, int count) throws SQLException
    {
        // The slice array is sized by sliceLength(index, count), so the result's length comes from
        // that call rather than directly from count.
        return (SubjectTyp []) _array.getObjectArray(index,
                new SubjectTyp [ _array.sliceLength(index, count) ] );
    }

    public void setArray(SubjectTyp [] a) throws SQLException
    {
        _array.setObjectArray( a );
    }

    public void setArray(SubjectTyp [] a, long index) throws SQLException
    {
        _array.setObjectArray( a, index );
    }

    public SubjectTyp getElement(long index) throws SQLException
    {
        return (SubjectTyp)_array.getObjectElement(index);
    }

    public void setElement(SubjectTyp a, long index) throws SQLException
    {
        _array.setObjectElement(a, index);
    }

}
