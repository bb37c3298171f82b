/*
 * Maps VALLAVIK.CONDITION_TYP between Oracle STRUCT data and Java by keeping its seven attributes
 * in a MutableStruct: a name, four nested collections (stimuli, responses, instructions, external
 * variables) and two descriptions. create wraps a STRUCT from the driver, the field constructor
 * fills a new struct through the setters, and toDatum converts the struct back. The static tables
 * _sqlType and _factory tell MutableStruct how to convert each attribute by its position.
 */
package view;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.OracleTypes;
import oracle.jpub.runtime.MutableStruct;
import oracle.sql.Datum;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;
import oracle.sql.STRUCT;

/**
 * Mirrors VALLAVIK.CONDITION_TYP as seven attributes held in a MutableStruct, indexed 0 to 6 in
 * the accessors below.
 */
public class ConditionTyp implements ORAData, ORADataFactory {
    public static final String _SQL_NAME = "VALLAVIK.CONDITION_TYP";
    public static final int _SQL_TYPECODE = OracleTypes.STRUCT;
    /* struct */
    protected MutableStruct _struct;
 
    /**
     * Gives the SQL type code for each attribute in java.sql.Types terms: 12 is VARCHAR for the
     * name and the two descriptions, and 2003 is ARRAY for the four collections at indexes 1 to 4.
     */
    protected static int[] _sqlType =  { 12,2003,2003,2003,2003,12,12 };
    /**
     * Holds an element converter for each attribute index. Slots 0, 5 and 6 stay null because
     * plain strings need no ORAData factory.
     */
    protected static ORADataFactory[] _factory = new ORADataFactory[7];
    protected static final ConditionTyp _ConditionTypFactory;
    
    static {
        // These slots must be filled before any ConditionTyp is built, since each new struct takes
        // this array.
        _factory[1] = StimuliTblTyp.getORADataFactory();
        _factory[2] = ResponsesTblTyp.getORADataFactory();
        _factory[3] = InstructionsTblTyp.getORADataFactory();
        _factory[4] = ExternalVariablesTblTyp.getORADataFactory();
        // Created last in the static block, after the collection factories are in place, because
        // the constructor builds a MutableStruct from _factory.
        _ConditionTypFactory = new ConditionTyp();
    }
    
    public static ORADataFactory getORADataFactory() { return _ConditionTypFactory; }
    /* constructors */
    protected void _init_struct(boolean init) { if (init) _struct = new MutableStruct(new Object[7], _sqlType, _factory); }
    /**
     * Always allocates an empty seven-slot struct. create later discards this struct when it wraps
     * a driver STRUCT.
     */
    public ConditionTyp() { _init_struct(true); }
    public ConditionTyp(String name, StimuliTblTyp stimuliColumn, ResponsesTblTyp responseColumn, InstructionsTblTyp instructionColumn
      , ExternalVariablesTblTyp externalVariableColumn, String externalDescription, String description) throws SQLException
    { _init_struct(true);
      // The setters run only after _init_struct(true) has created _struct. Each one writes its
      // value at the index that _sqlType and _factory describe.
      setName(name);
      setStimuliColumn(stimuliColumn);
      setResponseColumn(responseColumn);
      setInstructionColumn(instructionColumn);
      setExternalVariableColumn(externalVariableColumn);
      setExternalDescription(externalDescription);
      setDescription(description);
    }
    /* ORAData interface */
    public Datum toDatum(Connection c) throws SQLException {
        return _struct.toDatum(c, _SQL_NAME);
    }
    /**
     * The public form always passes null, so each call to create returns a new instance.
     */
    public ORAData create(Datum d, int sqlType) throws SQLException { return create(null, d, sqlType); }
    /**
     * Fills the given instance, or a new one when o is null. The empty struct from the default
     * constructor is replaced by one over the driver STRUCT, using the same type and factory
     * tables.
     */
    protected ORAData create(ConditionTyp o, Datum d, int sqlType) throws SQLException {
        if (d == null) return null;
        if (o == null) o = new ConditionTyp();
        o._struct = new MutableStruct((STRUCT) d, _sqlType, _factory);
        return o;
    }
    /* accessor methods */
    public String getName() throws SQLException { return (String) _struct.getAttribute(0); }
    
    public void setName(String name) throws SQLException { _struct.setAttribute(0, name); }
    
    /**
     * The cast depends on _factory[1] being the StimuliTblTyp factory, so the index here and the
     * factory slot must change together.
     */
    public StimuliTblTyp getStimuliColumn() throws SQLException { return (StimuliTblTyp) _struct.getAttribute(1); }
    
    public void setStimuliColumn(StimuliTblTyp stimuliColumn) throws SQLException { _struct.setAttribute(1, stimuliColumn); }
    
    public ResponsesTblTyp getResponseColumn() throws SQLException {return (ResponsesTblTyp) _struct.getAttribute(2);}
    
    public void setResponseColumn(ResponsesTblTyp responseColumn) throws SQLException {_struct.setAttribute(2, responseColumn);}
    
    public InstructionsTblTyp getInstructionColumn() throws SQLException{return (InstructionsTblTyp) _struct.getAttribute(3);}
    
    public void setInstructionColumn(InstructionsTblTyp instructionColumn) throws SQLException{_struct.setAttribute(3, instructionColumn);}
    
    public ExternalVariablesTblTyp getExternalVariableColumn() throws SQLException {return (ExternalVariablesTblTyp) _struct.getAttribute(4);}
    
    public void setExternalVariableColumn( ExternalVariablesTblTyp externalVariableColumn ) throws SQLException{_struct.setAttribute(4, externalVariableColumn);}
    
    /**
     * Index 5 is typed 12 (VARCHAR) in _sqlType, which is why a plain String cast is used.
     */
    public String getExternalDescription() throws SQLException{ return (String) _struct.getAttribute(5); }

    public void setExternalDescription(String externalDescription) throws SQLException{_struct.setAttribute(5, externalDescription);}
    
    public String getDescription() throws SQLException { return (String) _struct.getAttribute(6); }
    
    public void setDescription(String description) throws SQLException { _struct.setAttribute(6, description); }
    
}
