package view;

import java.math.BigDecimal;
import java.sql.Array;
import java.sql.SQLData;
import java.sql.SQLException;
import java.sql.SQLInput;
import java.sql.SQLOutput;
import java.sql.Timestamp;

import oracle.jdbc.OracleTypes;

/**
 * Citation Structure Type.
 * This class represent the oracle vallavik.citation_typ.
 */
public class CitationTyp implements SQLData {
    /**
     * Name of the structure. "VALLAVIK.CITATION_TYP".
     */
    public static final String _SQL_NAME = "VALLAVIK.CITATION_TYP";
    /**
     * Type code of the structure. OracleTypes.STRUCT
     */
    public static final int _SQL_TYPECODE = OracleTypes.STRUCT;
    
    /**
     * Field order here matches the attribute order read in readSQL and written in writeSQL; both
     * must follow VALLAVIK.CITATION_TYP.
     */
    private BigDecimal m_id;
    private String m_title;
    private String m_journal;
    private String m_institution;
    private String m_city;
    private String m_country;
    private Timestamp m_publishingDate;
    private String m_volume;
    private BigDecimal m_startPage;
    private BigDecimal m_endPage;
    private BigDecimal m_medline;
    private Array m_keywordColumn;
    private Array m_authorColumn;
    private String m_resultsSynopsis;
    
    /**
     * Default constructor.
     */
    public CitationTyp(){
    }
    
    /**
     * Constructor using fields.
     * @param id id.
     * @param title title.
     * @param journal journal.
     * @param institution institution.
     * @param city city.
     * @param country country.
     * @param publishingDate publishingDate.
     * @param volume volume.
     * @param startPage startPage.
     * @param endPage endPage.
     * @param medline medline.
     * @param keywordColumn keywordColumn.
     * @param authorColumn authorColumn.
     * @param resultsSynopsis resultsSynopsis.
     * @throws SQLException .
     */
    public CitationTyp(
            BigDecimal id,
            String title,
            String journal,
            String institution,
            String city,
            String country,
            Timestamp publishingDate,
            String volume,
            BigDecimal startPage,
            BigDecimal endPage,
            BigDecimal medline,
            Array keywordColumn,
            Array authorColumn,
            String resultsSynopsis)
            throws SQLException {
        // Each setter only assigns, so any field may be null, including the two arrays.
        setId(id);
        setTitle(title);
        setJournal(journal);
        setInstitution(institution);
        setCity(city);
        setCountry(country);
        setPublishingDate(publishingDate);
        setVolume(volume);
        setStartPage(startPage);
        setEndPage(endPage);
        setMedline(medline);
        setKeywordColumn(keywordColumn);
        setAuthorColumn(authorColumn);
        setResultsSynopsis(resultsSynopsis);
    }
    
    /*
     *@see java.sql.SQLData#readSQL(java.sql.SQLInput,java.lang.String)
     */
    public void readSQL(SQLInput stream,String typeName) throws SQLException {
        // SQLInput hands out attributes strictly in declaration order; reordering these reads
        // would assign values to the wrong fields or fail on a type mismatch.
        setId(stream.readBigDecimal());
        setTitle(stream.readString());
        setJournal(stream.readString());
        setInstitution(stream.readString());
        setCity(stream.readString());
        setCountry(stream.readString());
        setPublishingDate(stream.readTimestamp());
        setVolume(stream.readString());
        setStartPage(stream.readBigDecimal());
        setEndPage(stream.readBigDecimal());
        setMedline(stream.readBigDecimal());
        // Keyword and author columns come back as java.sql.Array values; their element types are
        // not checked here.
        setKeywordColumn(stream.readArray());
        setAuthorColumn(stream.readArray());
        setResultsSynopsis(stream.readString());
    }
    
    /*
     *@see java.sql.SQLData#writeSQL(java.sql.SQLOutput)
     */
    public void writeSQL(SQLOutput stream) throws SQLException {
        // Must stay in the same order as readSQL and the database type, or writes put values in
        // the wrong attributes.
        stream.writeBigDecimal(getId());
        stream.writeString(getTitle());
        stream.writeString(getJournal());
        stream.writeString(getInstitution());
        stream.writeString(getCity());
        stream.writeString(getCountry());
        stream.writeTimestamp(getPublishingDate());
        stream.writeString(getVolume());
        stream.writeBigDecimal(getStartPage());
        stream.writeBigDecimal(getEndPage());
        stream.writeBigDecimal(getMedline());
        stream.writeArray(getKeywordColumn());
        stream.writeArray(getAuthorColumn());
        stream.writeString(getResultsSynopsis());
    }
    
    /*
     *@see java.sql.SQLData#getSQLTypeName()
     */
    public String getSQLTypeName() throws SQLException {
        // Same string as _SQL_NAME; keep the two in step if the type name changes.
        return "VALLAVIK.CITATION_TYP";
    }
    
    /**
     * Gets the id.
     * @return the id.
     */
    public BigDecimal getId() {
        return m_id;
    }
    
    /**
     * Sets the id.
     * @param id new value.
     */
    public void setId(BigDecimal id) {
        m_id = id;
    }
    
    /**
     * Gets the title.
     * @return the title.
     */
    public String getTitle() {
        return m_title;
    }
    
    /**
     * Sets the title.
     * @param title new value.
     */
    public void setTitle(String title) {
        m_title = title;
    }
    
    /**
     * Gets the journal.
     * @return the journal.
     */
    public String getJournal() {
        return m_journal;
    }
    
    /**
     * Sets the journal.
     * @param journal new value.
     */
    public void setJournal(String journal) {
        m_journal = journal;
    }
    
    /**
     * Gets the institution.
     * @return the institution.
     */
    public String getInstitution() {
        return m_institution;
    }
    
    /**
     * Sets the institution.
     * @param institution new value.
     */
    public void setInstitution(String institution) {
        m_institution = institution;
    }
    
    /**
     * Gets the city.
     * @return the city.
     */
    public String getCity() {
        return m_city;
    }
    
    /**
     * Sets the city.
     * @param city new value.
     */
    public void setCity(String city) {
        m_city = city;
    }
    
    /**
     * Gets the country.
     * @return the country.
     */
    public String getCountry() {
        return m_country;
    }
    
    /**
     * Sets the country.
     * @param country new value.
     */
    public void setCountry(String country) {
        m_country = country;
    }
    
    /**
     * Gets the publishingDate.
     * @return the publishingDate.
     */
    public Timestamp getPublishingDate() {
        return m_publishingDate;
    }
    
    /**
     * Sets the publishingDate.
     * @param publishingDate new value.
     */
    public void setPublishingDate(Timestamp publishingDate) {
        m_publishingDate = publishingDate;
    }
    
    /**
     * Gets the volume.
     * @return the volume.
     */
    public String getVolume() {
        return m_volume;
    }
    
    /**
     * Sets the volume.
     * @param volume new value.
     */
    public void setVolume(String volume) {
        m_volume = volume;
    }
    
    /**
     * Gets the startPage.
     * @return the startPage.
     */
    public BigDecimal getStartPage() {
        return m_startPage;
    }
    
    /**
     * Sets the startPage.
     * @param startPage new value.
     */
    public void setStartPage(BigDecimal startPage) {
        m_startPage = startPage;
    }
    
    /**
     * Gets the endPage.
     * @return the endPage.
     */
    public BigDecimal getEndPage() {
        return m_endPage;
    }
    
    /**
     * Sets the endPage.
     * @param endPage new value.
     */
    public void setEndPage(BigDecimal endPage) {
        m_endPage = endPage;
    }
    
    /**
     * Gets the medline.
     * @return the medline.
     */
    public BigDecimal getMedline() {
        return m_medline;
    }
    
    /**
     * Sets the medline.
     * @param medline new value.
     */
    public void setMedline(BigDecimal medline) {
        m_medline = medline;
    }
    
    /**
     * Gets the keywordColumn.
     * @return the keywordColumn.
     */
    public Array getKeywordColumn() {
        return m_keywordColumn;
    }
    
    /**
     * Sets the keywordColumn.
     * @param keywordColumn new value.
     */
    public void setKeywordColumn(Array keywordColumn) {
        m_keywordColumn = keywordColumn;
    }
    
    /**
     * Gets the authorColumn.
     * @return the authorColumn.
     */
    public Array getAuthorColumn() {
        return m_authorColumn;
    }
    
    /**
     * Sets the authorColumn.
     * @param authorColumn new value.
     */
    public void setAuthorColumn(Array authorColumn) {
        m_authorColumn = authorColumn;
    }
    
    /**
     * Gets the resultsSynopsis.
     * @return the resultsSynopsis.
     */
    public String getResultsSynopsis() {
        return m_resultsSynopsis;
    }
    
    /**
     * Sets the resultsSynopsis.
     * @param resultsSynopsis new value.
     */
    public void setResultsSynopsis(String resultsSynopsis) {
        m_resultsSynopsis = resultsSynopsis;
    }
}
