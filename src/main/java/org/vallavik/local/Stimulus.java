/*
 * Carries one stimulus description and maps it to a database object type through JDBC SQLData,
 * reading and writing the same four string attributes in the same order.
 */
package org.vallavik.local;

import java.io.Serializable;
import java.sql.SQLData;
import java.sql.SQLException;
import java.sql.SQLInput;
import java.sql.SQLOutput;

public class Stimulus implements Serializable,SQLData{
	public String Stimulus_modality;
	public String Stimulus_descr;
	public String Stimulus_type;
	public String Stimulus_rate = "";
	public String Stimulus_subtype = "";
    /**
     * Type name recorded by readSQL; it stays null on an instance that was never read.
     */
    private String sql_type;

    public String getSQLTypeName(){
        return sql_type;
    }

    /**
     * The read order must match the attribute order of the database type and that of writeSQL.
     */
    public void readSQL(SQLInput stream, String type) throws SQLException {
        sql_type = type;
        Stimulus_modality = stream.readString();
        Stimulus_descr = stream.readString();
        Stimulus_type= stream.readString();
        Stimulus_rate= stream.readString();
    }
    public void writeSQL(SQLOutput stream) throws SQLException {
        stream.writeString(this.Stimulus_modality);
        stream.writeString(this.Stimulus_descr);
        stream.writeString(this.Stimulus_type);
        stream.writeString(this.Stimulus_rate);
    }
    /**
     * Stimulus_subtype is never read or written by the SQL methods, so it stays "" unless set
     * directly.
     */
    public String toString() {
    	return (Stimulus_modality+" "+Stimulus_type+" "+Stimulus_subtype);
    }

}
