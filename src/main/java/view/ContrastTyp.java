/*
 * Maps the ten-attribute object type named in _SQL_NAME to a Java bean through the standard
 * SQLData interface. The driver can build it when a type map links that SQL type to this class.
 * readSQL and writeSQL move the ten string attributes in one fixed order, which must match the
 * attribute order of the database type. ExperimentTyp reads and writes an instance of this class
 * as one of its nested attributes.
 */
package view;

import java.sql.SQLData;
import java.sql.SQLException;
import java.sql.SQLInput;
import java.sql.SQLOutput;

import oracle.jdbc.OracleTypes;

/**
 실험속성객체
 */
public class ContrastTyp implements SQLData
{
	public static final String _SQL_NAME = "VALLAVIK.CONTRAST_TYP";
	public static final int _SQL_TYPECODE = OracleTypes.STRUCT;

	/**
	 * Every attribute is held as a String, and values read from the stream are stored unchanged,
	 * including SQL NULL as null.
	 */
	private String m_stimulusModality;
	private String m_stimulusType;
	private String m_responseModality;
	private String m_responseType;

	/**
	 * These six attributes follow the four stimulus and response fields in stream order.
	 */
	private String m_instruction; 
	private String m_externalVariable;
	private String m_experienceDepChange;
	private String m_asGroup;
	private String m_asSession; 
	private String m_description;

	/* constructor */
	public ContrastTyp() 
	{
		
	}
	/**
	 * Fills all ten fields through the setters in stream order. None of the setters checks or
	 * changes its argument.
	 */
	public ContrastTyp
	(		
		String stimulusModality,
		String stimulusType,
		String responseModality,
		String responseType,
		String instruction,
		String externalVariable,
		String experienceDepChange,
		String asGroup,
		String asSession,
		String description
	)
	throws SQLException	
	{
		setStimulusModality(stimulusModality);
		setStimulusType(stimulusType);
		setResponseModality(responseModality);
		setResponseType(responseType);
		setInstruction(instruction);
		setExternalVariable(externalVariable);
		setExperienceDepChange(experienceDepChange);
		setAsGroup(asGroup);
		setAsSession(asSession);
		setDescription(description);
	}
			
	// ** SQLData interface

	/* read JAVA DATATYPE FROM SQL STREAM */
	@Override
	public void readSQL (SQLInput stream, String typeName) throws SQLException	
	{
		// Each readString call consumes the next attribute, so reordering these lines would shift
		// values into the wrong fields. The typeName argument is not used.
		setStimulusModality(stream.readString());
		setStimulusType(stream.readString());
		setResponseModality(stream.readString());
		setResponseType(stream.readString());
		setInstruction(stream.readString());
		setExternalVariable(stream.readString());
		setExperienceDepChange(stream.readString());
		setAsGroup(stream.readString());
		setAsSession(stream.readString());
		setDescription(stream.readString());
	}
	
	/* write JAVA DATATYPE TO SQL STREAM */
	@Override
	public void writeSQL (SQLOutput stream) throws SQLException	
	{
		// Written in exactly the order readSQL reads, so a value written and read back lands in
		// the same field.
		stream.writeString(getStimulusModality());
		stream.writeString(getStimulusType());
		stream.writeString(getResponseModality());
		stream.writeString(getResponseType());
		stream.writeString(getInstruction());
		stream.writeString(getExternalVariable());
		stream.writeString(getExperienceDepChange());
		stream.writeString(getAsGroup());
		stream.writeString(getAsSession());
		stream.writeString(getDescription());
	}
							
	@Override
	public String getSQLTypeName() throws SQLException
	{
		// The driver uses this name to choose the database type when an instance is written.
		return _SQL_NAME;
	}
		
	/* accessor methods */
	public String getStimulusModality()
	{
		return m_stimulusModality;
	}

	public void setStimulusModality(String stimulusModality)
	{
		m_stimulusModality = stimulusModality;
	}

	public String getStimulusType()
	{
		return m_stimulusType;
	}

	public void setStimulusType(String stimulusType)
	{
		m_stimulusType = stimulusType;
	}

	public String getResponseModality()
	{
		return m_responseModality;
	}

	public void setResponseModality(String responseModality)
	{
		m_responseModality = responseModality;
	}

	public String getResponseType()
	{
		return m_responseType;
	}

	public void setResponseType(String responseType)
	{
		m_responseType = responseType;
	}

	public String getInstruction()
	{
		return m_instruction;
	}

	public void setInstruction(String instruction)
	{
		m_instruction = instruction; 
	}

	public String getExternalVariable()
	{
		return m_externalVariable;
	}

	public void setExternalVariable(String externalVariable)
	{
		m_externalVariable = externalVariable;
	}

	public String getExperienceDepChange()
	{
		return m_experienceDepChange;
	}

	public void setExperienceDepChange(String experienceDepChange)
	{
		m_experienceDepChange = experienceDepChange; 
	}

	public String getAsGroup()
	{
		return m_asGroup;
	}

	public void setAsGroup(String asGroup)
	{
		m_asGroup = asGroup; 
	}

	public String getAsSession()
	{
		return m_asSession; 
	}

	public void setAsSession(String asSession)
	{
		m_asSession = asSession; 
	}

	public String getDescription()
	{
		return m_description;
	}

	public void setDescription(String description)
	{
		m_description = description;
	}
}
