/*
 * Maps an effect, with its description, response rate and response type, to a SQL structured type
 * through the JDBC SQLData interface.
 */
package org.vallavik.local;

import java.io.Serializable;
import java.sql.SQLData;
import java.sql.SQLException;
import java.sql.SQLInput;
import java.sql.SQLOutput;

public class Effect implements SQLData, Serializable {

    public String effect;
    public String description;
    public String Responce_type = "";
    public String Responce_rate = "";
    private String sql_type;

    public Effect() {
    }

    public String getSQLTypeName() {
        return sql_type;
    }

    /**
     * readSQL and writeSQL must keep the same attribute order: effect, description, rate, then
     * type. sql_type stays null until readSQL runs.
     */
    public void readSQL(SQLInput stream, String type)
            throws SQLException {
        sql_type = type;
        effect = stream.readString();
        description = stream.readString();
        Responce_rate = stream.readString();
        Responce_type = stream.readString();
    }

    public void writeSQL(SQLOutput stream)
            throws SQLException {
        stream.writeString(effect);
        stream.writeString(description);
        stream.writeString(Responce_rate);
        stream.writeString(Responce_type);
    }

    public String toString() {
        return (effect + " " + Responce_type);
    }
}
