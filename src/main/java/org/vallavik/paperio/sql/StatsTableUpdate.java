/*
 * Records per-user activity and checks stored login keys over a connection supplied by the caller,
 * which must be set by the constructor or setConnection before any other call. Two insert methods
 * log SQL text and downloads with the current date, and verifyPassword compares a given byte array
 * against each stored key for the user name. SQL errors are printed, and only verifyPassword also
 * saves the message for getError.
 */
package org.vallavik.paperio.sql;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Calendar;

public class StatsTableUpdate
{
    private Connection database;
    String error = "";

    public StatsTableUpdate(Connection conn)
    {
        database = conn;
    }
    
    public StatsTableUpdate()
    {
    }
    
    public void setConnection(Connection conn)
    {
        database = conn;
    }
    
    /**
     * A value longer than 1000 characters is cut to its first 900, so 1500 characters are stored
     * as 900, while exactly 1000 are kept whole.
     */
    public void updateSqlByUserTable(String user, String value)
    {
        // shorten long values
        if(value.length() > 1000)
            value = value.substring(0, 900);
        
        try
        {
            String sql = "insert into sql_by_user_tbl values (?, ?, ?)";
            
            // get the sql ready
            PreparedStatement pstmt = database.prepareStatement(sql);
            
            // set values for the row
            pstmt.setString(1, user);
            // java.sql.Date built from the current time, so the row gets today's date.
            pstmt.setDate(2, new Date(System.currentTimeMillis()));
            pstmt.setString(3, value);
            
            // now put it in the database
            pstmt.executeUpdate();
            pstmt.close();
        }
        catch(SQLException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Writes the day, the upper-cased month abbreviation and the year as a text literal that the
     * database's TO_DATE parses with the 'DD-MON-YYYY' mask; only the user and id are bound as
     * parameters.
     */
    public void updateDownloadByUserTable(String user, int id)
    {
        Calendar now = Calendar.getInstance();
        
        // Date.toString has the form "EEE MMM dd HH:mm:ss zzz yyyy", so 4-7 is the month, 8-10 the
        // day, and the text after the last space the year.
        String date = now.getTime().toString();
        String mon = date.substring(4,7);
        String day = date.substring(8,10);
        String year = date.substring(date.lastIndexOf(' ') + 1);
       
        
        String updateSql = "insert into downloads_by_user_tbl values (?, TO_DATE('" + day + "-"
        + mon.toUpperCase() + "-" + year + "', 'DD-MON-YYYY'), ?)";
        try
        {
            PreparedStatement pstmt = database.prepareStatement(updateSql);
            pstmt.setString(1, user);
            pstmt.setInt(2, id);
            pstmt.executeUpdate();
            pstmt.close();
        }
        catch(SQLException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Matches the user name case-insensitively and returns true once any stored key for that name
     * is byte-for-byte equal to the given array. It returns false when no row matches or a SQL
     * error occurs, and the error message is kept in error.
     */
    public boolean verifyPassword(String userName, byte[] password)
    {
       boolean matches = false;
       String sql = "select key from accounts where UPPER(user_name) = UPPER(?)";
       
       try
       {
           PreparedStatement pstmt = database.prepareStatement(sql);
           pstmt.setString(1, userName);
           ResultSet rs = pstmt.executeQuery();
           while(rs.next() && !matches)
           {
               byte[] pw = rs.getBytes(1);
               if(Arrays.equals(pw, password))
                   matches = true;
           }
           // Closing the statement also closes its result set under JDBC rules.
           pstmt.close();
       }
       catch(SQLException e)
       {
           e.printStackTrace();
           error = e.getMessage();
           matches = false;
       }
    
       return matches;
    }
    
    /**
     * After this call every other method fails with SQLException until setConnection supplies a
     * new connection.
     */
    public void closeConnection()
    {
        try
        {
            database.close();
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
    }
    
    public String getError()
    {
        return error;
    }
    
    public void setError(String error)
    {
        this.error = error;
    }
    
}
