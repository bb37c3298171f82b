/*
 * Maps the experiment object type named in _SQL_NAME to Java through SQLData, holding nineteen
 * attributes of mixed kinds. They are numbers, strings, collections kept as java.sql.Array, two
 * nested objects, and four references kept as java.sql.Ref. readSQL pulls each attribute from the
 * stream in a fixed order, and writeSQL pushes them back in the same order; that order must match
 * the attribute order of the database type. The two nested attributes are read with readObject and
 * cast to FunctionalImagingTyp and ContrastTyp. For a read to succeed, the connection's type map
 * must map those SQL types to these classes. Collections and references are neither expanded nor
 * dereferenced here.
 */
package view;

import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Ref;
import java.sql.SQLData;
import java.sql.SQLException;
import java.sql.SQLInput;
import java.sql.SQLOutput;

import oracle.jdbc.OracleTypes;

/**
 실험객체
 */
public class ExperimentTyp implements SQLData
{
  public static final String _SQL_NAME = "VALLAVIK.EXPERIMENT_TYP";
	public static final int _SQL_TYPECODE = OracleTypes.STRUCT;

	/**
	 * Identifiers are BigDecimal, so any database NUMBER value fits without rounding.
	 */
	private BigDecimal m_paperId;
	private BigDecimal m_experimentId;
	private String m_name;
	/**
	 * Collection attributes stay as java.sql.Array objects and are passed to writeSQL as they are.
	 */
	private Array m_contextColumn;
	private FunctionalImagingTyp m_imaging;
	private Array m_subjectColumn;
	private String m_activations;
	private String m_lowLevelControl;
	private Array m_conditionColumn;
	private Array m_sessionColumn;
	private ContrastTyp m_contrasts;
	private Array m_paradigmClassColumn;
	private Array m_behavioralDomainColumn;

	private String m_areLocsIndividual;
	private Array m_locationColumn;

	/**
	 * Reference attributes stay as java.sql.Ref, so reading this object does not fetch the
	 * referenced rows.
	 */
	private Ref m_citationInfo;
	private Ref m_submitter;
	private Ref m_brainTemplate;
	private Ref m_proseDescription;

	/* constructor */
	public ExperimentTyp()
	{
	
	}	
	public ExperimentTyp
	(
	 		BigDecimal paperId,
			BigDecimal experimentId,
			String name,
			Array contextColumn,
			FunctionalImagingTyp imaging,
			Array subjectColumn,
			String activations,
			String lowLevelControl,
			Array conditionColumn,
			Array sessionColumn,
			ContrastTyp contrasts,
			Array paradigmClassColumn,
			Array behavioralDomainColumn,
			String areLocsIndividual,
			Array locationColumn,
			Ref citationInfo,
			Ref submitter,
			Ref brainTemplate,
			Ref proseDescription
	)
	throws SQLException	
	{
		// Assigns every attribute through its setter. No argument is checked or copied, so the
		// Array and Ref arguments are shared with the caller.
		setPaperId(paperId);
		setExperimentId(experimentId);
		setName(name);
		setContextColumn(contextColumn);
		setImaging(imaging);
		setSubjectColumn(subjectColumn);
		setActivations(activations);
		setLowLevelControl(lowLevelControl);
		setConditionColumn(conditionColumn);
		setSessionColumn(sessionColumn);
		setContrasts(contrasts);
		setParadigmClassColumn(paradigmClassColumn);
		setBehavioralDomainColumn(behavioralDomainColumn);
		setAreLocsIndividual(areLocsIndividual);
		setLocationColumn(locationColumn);
		setCitationInfo(citationInfo);
		setSubmitter(submitter);
		setBrainTemplate(brainTemplate);
		setProseDescription(proseDescription);
	}
			
	// ** SQLData interface
	/* read JAVA DATATYPE FROM SQL STREAM */
	@Override
	public void readSQL (SQLInput stream, String typeName) throws SQLException	
	{
		// Each read consumes the next attribute, and the reader method must match that attribute's
		// SQL kind. So numbers, strings, arrays, objects and refs appear here in the type's
		// attribute order.
		setPaperId(stream.readBigDecimal());
		setExperimentId(stream.readBigDecimal());
		setName(stream.readString());
		setContextColumn(stream.readArray());
		// readObject returns a FunctionalImagingTyp only when the type map maps its SQL type to
		// that class. Otherwise the driver returns a Struct, and this cast throws
		// ClassCastException.
		setImaging((FunctionalImagingTyp)stream.readObject());
		setSubjectColumn(stream.readArray());
		setActivations(stream.readString());
		setLowLevelControl(stream.readString());
		setConditionColumn(stream.readArray());
		setSessionColumn(stream.readArray());
		// The same type-map requirement applies here, for ContrastTyp.
		setContrasts((ContrastTyp)stream.readObject());
		setParadigmClassColumn(stream.readArray());
		setBehavioralDomainColumn(stream.readArray());
		setAreLocsIndividual(stream.readString());
		setLocationColumn(stream.readArray());

		// The four references come last in the stream, after the location collection.
		setCitationInfo(stream.readRef());
		setSubmitter(stream.readRef());
		setBrainTemplate(stream.readRef());
		setProseDescription(stream.readRef());
	}
	
	/* write JAVA DATATYPE TO SQL STREAM */
	@Override
	public void writeSQL (SQLOutput stream) throws SQLException	
	{
		// Mirrors readSQL attribute for attribute. Changing the order in one method but not the
		// other corrupts every later attribute in a round trip.
		stream.writeBigDecimal(getPaperId());
		stream.writeBigDecimal(getExperimentId());
		stream.writeString(getName());
		stream.writeArray(getContextColumn());
		// writeObject hands the nested SQLData object to the driver, which calls that object's own
		// writeSQL.
		stream.writeObject(getImaging());
		stream.writeArray(getSubjectColumn());
		stream.writeString(getActivations());
		stream.writeString(getLowLevelControl());
		stream.writeArray(getConditionColumn());
		stream.writeArray(getSessionColumn());
		stream.writeObject(getContrasts());
		stream.writeArray(getParadigmClassColumn());
		stream.writeArray(getBehavioralDomainColumn());

		stream.writeString(getAreLocsIndividual());
		stream.writeArray(getLocationColumn());

		stream.writeRef(getCitationInfo());
		stream.writeRef(getSubmitter());
		stream.writeRef(getBrainTemplate());
		stream.writeRef(getProseDescription());
	}
							
	@Override
	public String getSQLTypeName() throws SQLException
	{
		// Tells the driver which database type to build when this object is written as a
		// parameter.
		return _SQL_NAME;
	}
		
	/* accessor methods */
	public BigDecimal getPaperId()
	{
		return m_paperId;
	}

	public void setPaperId(BigDecimal paperId)
	{
		m_paperId = paperId;
	}

	public BigDecimal getExperimentId()
	{
		return m_experimentId;
	}

	public void setExperimentId(BigDecimal experimentId)
	{
		m_experimentId = experimentId;
	}

	public String getName()
	{
		return m_name;
	}

	public void setName(String name)
	{
		m_name = name;
	}

	public Array getContextColumn()
	{
		return m_contextColumn;
	}

	public void setContextColumn(Array contextColumn)
	{
		m_contextColumn = contextColumn;
	}

	public FunctionalImagingTyp getImaging()
	{
		return m_imaging;
	}

	public void setImaging(FunctionalImagingTyp imaging)
	{
		m_imaging = imaging;
	}

	public Array getSubjectColumn()
	{
		return m_subjectColumn;
	}

	public void setSubjectColumn(Array subjectColumn)
	{
		m_subjectColumn = subjectColumn;
	}
	
	public String getActivations()
	{
		return m_activations;
	}
	
	public void setActivations(String activations)
	{
		m_activations = activations;
	}

	public String getLowLevelControl()
	{
		return m_lowLevelControl;
	}

	public void setLowLevelControl(String lowLevelControl)
	{
		m_lowLevelControl = lowLevelControl;
	}

	public Array getConditionColumn()
	{
		return m_conditionColumn;
	}

	public void setConditionColumn(Array conditionColumn)
	{
		m_conditionColumn = conditionColumn;
	}

	public Array getSessionColumn()
	{
		return m_sessionColumn;
	}

	public void setSessionColumn(Array sessionColumn)
	{
		m_sessionColumn = sessionColumn;
	}

	public ContrastTyp getContrasts()
	{
		return m_contrasts;
	}

	public void setContrasts(ContrastTyp contrasts)
	{
		m_contrasts = contrasts;
	}

	public Array getParadigmClassColumn()
	{
		return m_paradigmClassColumn;
	}

	public void setParadigmClassColumn(Array paradigmClassColumn)
	{
		m_paradigmClassColumn = paradigmClassColumn;
	}

	public Array getBehavioralDomainColumn()
	{
		return m_behavioralDomainColumn;
	}

	public void setBehavioralDomainColumn(Array behavioralDomainColumn)
	{
		m_behavioralDomainColumn = behavioralDomainColumn;
	}
	public String getAreLocsIndividual()
	{
		return m_areLocsIndividual;
	}

	public void setAreLocsIndividual(String areLocsIndividual)
	{
		m_areLocsIndividual = areLocsIndividual;
	}

	public Array getLocationColumn()
	{
		return m_locationColumn;
	}
	
	public void setLocationColumn(Array locationColumn)
	{
		m_locationColumn = locationColumn;
	}

	public Ref getCitationInfo()
	{
		return m_citationInfo;
	}
	
	public void setCitationInfo(Ref citationInfo)
	{
		m_citationInfo = citationInfo;
	}


	public Ref getSubmitter()
	{
		return m_submitter;
	}
	
	public void setSubmitter(Ref submitter)
	{
		m_submitter = submitter;
	}


	public Ref getBrainTemplate()
	{
		return m_brainTemplate;
	}
	
	public void setBrainTemplate(Ref brainTemplate)
	{
		m_brainTemplate = brainTemplate;
	}


	public Ref getProseDescription()
	{
		return m_proseDescription;
	}
	
	public void setProseDescription(Ref proseDescription)
	{
		m_proseDescription = proseDescription;
	}

}
