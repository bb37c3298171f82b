/*
 * Maps the two-attribute object type named in _SQL_NAME to a Java bean through SQLData. readSQL
 * and writeSQL move the modality and description strings in one fixed order, and ExperimentTyp
 * reads and writes it as a nested attribute.
 */
package view;

import java.sql.SQLData;
import java.sql.SQLException;
import java.sql.SQLInput;
import java.sql.SQLOutput;

import oracle.jdbc.OracleTypes;

/**
 기능영상객체
 */
public class FunctionalImagingTyp implements SQLData
{
	public static final String _SQL_NAME = "VALLAVIK.FUNCTIONAL_IMAGING_TYP";
	public static final int _SQL_TYPECODE = OracleTypes.STRUCT;

	private String m_modality;
	private String m_description;

	/* constructor */
	public FunctionalImagingTyp() 
	{
		
	}
	public FunctionalImagingTyp
	(
		String modality,
		String description
	)
	throws SQLException	
	{
		setModality(modality);
		setDescription(description);		
	}
			
	// ** SQLData interface

	/* read JAVA DATATYPE FROM SQL STREAM */
	@Override
	public void readSQL (SQLInput stream, String typeName) throws SQLException	
	{
		// The modality is read first and the description second. writeSQL keeps the same order so
		// the values round-trip into the same fields.
		setModality(stream.readString());
		setDescription(stream.readString());
	}
	
	/* write JAVA DATATYPE TO SQL STREAM */
	@Override
	public void writeSQL (SQLOutput stream) throws SQLException	
	{
		stream.writeString(getModality());
		stream.writeString(getDescription());
	}
							
	@Override
	public String getSQLTypeName() throws SQLException
	{
		// The driver uses this name to choose the database type when an instance is written.
		return _SQL_NAME;
	}
		
	/* accessor methods */
	public String getModality()
	{
		return m_modality;
	}

	public void setModality(String modality)
	{
		m_modality = modality;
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
