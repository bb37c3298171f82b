/*
 * Maps the Oracle struct VALLAVIK.SUBMITTER_TYP to seven Java fields through the JDBC SQLData
 * contract. When a type map links the SQL name to this class, the driver calls readSQL to fill a
 * new instance and writeSQL to send one back. Both methods move the attributes in the same fixed
 * order: id first as a BigDecimal, then six strings. The full constructor and both stream methods
 * store and read the fields only through the setters and getters.
 */
package view;

import java.math.BigDecimal;
import java.sql.SQLData;
import java.sql.SQLException;
import java.sql.SQLInput;
import java.sql.SQLOutput;

/**
 * Corresponds to the Oracle database struct type VALLAVIK.SUBMITTER_TYP.
 */
public class SubmitterTyp implements SQLData {
    /* constructors */
    public SubmitterTyp() // default constructor
    {
    }
    /**
     * The arguments follow the struct's attribute order, which is also the order used by readSQL
     * and writeSQL.
     */
    public SubmitterTyp(BigDecimal id, String isAuthor, String name, String email, String address, String phone, String type)
            throws SQLException {
        setId(id);
        setIsAuthor(isAuthor);
        setName(name);
        setEmail(email);
        setAddress(address);
        setPhone(phone);
        setType(type);
    }

    /* SQLData interface */
    public void readSQL(SQLInput stream, String type) throws SQLException
    {
        // Reads must follow the attribute order of VALLAVIK.SUBMITTER_TYP exactly; reordering
        // these lines shifts every value into the wrong field.
        this.setId(stream.readBigDecimal());
        this.setIsAuthor(stream.readString());
        this.setName(stream.readString());
        this.setEmail(stream.readString());
        this.setAddress(stream.readString());
        this.setPhone(stream.readString());
        this.setType(stream.readString());
    }
    /**
     * Writes must follow the same attribute order as readSQL; a mismatch would store values under
     * the wrong attributes.
     */
    public void writeSQL(SQLOutput stream) throws SQLException
    {
        stream.writeBigDecimal(getId());
        stream.writeString(getIsAuthor());
        stream.writeString(getName());
        stream.writeString(getEmail());
        stream.writeString(getAddress());
        stream.writeString(getPhone());
        stream.writeString(getType());
    }
    /**
     * The driver uses this name to pick the struct type when writing an instance.
     */
    public String getSQLTypeName() throws SQLException { return _SQL_NAME; }

    /* accessor methods */
    public BigDecimal getId() { return m_id; }
    public void setId(BigDecimal id) { m_id = id; }
    public String getIsAuthor() { return m_isAuthor; }
    public void setIsAuthor(String arg) { m_isAuthor = arg; }
    public String getName() { return m_name; }
    public void setName(String arg) { m_name = arg; }
    public String getEmail() { return m_email; }
    public void setEmail(String arg) { m_email = arg; }
    public String getAddress() { return m_address; }
    public void setAddress(String arg) { m_address = arg; }
    public String getPhone() { return m_phone; }
    public void setPhone(String arg) { m_phone = arg; }
    public String getType() { return m_type; }
    public void setType(String arg) { m_type = arg; }

    /* type fields */
    private BigDecimal m_id;
    /**
     * The author flag is kept as the string read from the stream, with no conversion to boolean.
     */
    private String m_isAuthor;
    private String m_name;
    private String m_email;
    private String m_address;
    private String m_phone;
    private String m_type;
    public static final String _SQL_NAME = "VALLAVIK.SUBMITTER_TYP";
    /**
     * 2002 is the value of java.sql.Types.STRUCT.
     */
    public static final int _SQL_TYPECODE = 2002;

}
