/*
 * Wraps one JDBC connection, one SQL text, the statement that runs it and the last result set. A
 * caller sets the connection and SQL (through a constructor or setC and setSql), runs doQuery or
 * doInsert, reads rows through the pass-through getters, and releases everything with doClose. The
 * two constructors differ only in whether the statement is forward-only or scroll-insensitive and
 * read-only. SQL failures in the action methods are caught, printed to standard output with state
 * and vendor code, and appended to errors for getError instead of being thrown. The row getters
 * are the exception and pass SQLException on to the caller.
 */
package org.vallavik.paperio.sql;

import java.sql.Array;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

public class SQLEngine
{

    String                       sql;
    ResultSet                    rs;
    Statement          statement;
    Connection         connection;
    /**
     * Holds the affected-row count of the last successful doInsert.
     */
    public int numberRows;
    /**
     * Collects each caught error message followed by a space, across all calls on this object.
     */
    String errors;
    

    
    public void setSql(String sql)
    {
        this.sql = sql;
    }
    
    
    /**
     * Used with the no-argument constructor; no statement exists yet, so doQuery or doInsert
     * creates one on first use.
     */
    public void setC(Connection conn)
    {
        this.connection = conn;
    }
    
    public String getError()
    {
        return this.errors;
    }
    
    public SQLEngine()
    {
        sql = "";
    }
    public int getNumberRows()
    {
        return this.numberRows;
    }

    /**
     * If createStatement fails, statement stays null and doQuery or doInsert will try to create it
     * again.
     */
    public SQLEngine(Connection conn, String sqlStatement)
    {
        this.connection = conn;
        this.sql = sqlStatement;

        try
        {
            statement = connection.createStatement();
        }
        catch (java.sql.SQLException e)
        {
            System.out.println("\n --- SQLException Caught ---\n");
            // Follows getNextException so that every chained driver error is printed and recorded,
            // not only the first.
            for (SQLException ex = e; ex != null; ex = ex
                    .getNextException())
            {
                System.out.println("SQLState:\t" + ex.getSQLState());
                System.out.println("Message:\t" + ex.getMessage());
                System.out.println("Vendor code:\t" + ex.getErrorCode());
                ex.printStackTrace(System.out);
                this.errors += ex.getMessage() + " ";
                System.out.println(ex.getMessage());
            }

        }
    }
    /**
     * Creates a scroll-insensitive, read-only statement, which getRowCount needs because it moves
     * the cursor to the last row and back.
     */
    public SQLEngine(Connection conn, String sqlStatement, boolean scrollable)
    {
        this.connection = conn;
        this.sql = sqlStatement;

        try
        {
            statement = connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
                										ResultSet.CONCUR_READ_ONLY);
        }
        catch (java.sql.SQLException e)
        {
            System.out.println("\n --- SQLException Caught ---\n");
            for (SQLException ex = e; ex != null; ex = ex
                    .getNextException())
            {
                System.out.println("SQLState:\t" + ex.getSQLState());
                System.out.println("Message:\t" + ex.getMessage());
                System.out.println("Vendor code:\t" + ex.getErrorCode());
                ex.printStackTrace(System.out);
                this.errors += ex.getMessage() + " ";
                System.out.println(ex.getMessage());
            }

        }
    }
    
    /**
     * Applies to the statement made by a constructor, so it has to be called after one that
     * created a statement and before the query runs.
     */
    public void setQueryTimeout(int sec)
    {
        try
        {
            statement.setQueryTimeout(sec);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            errors += e.getMessage() + " ";
            
        }
       
    }
    
    public void doCommit()
    {
        try
        {
            // Commits the connection's current transaction; a failure is only recorded in errors.
            this.connection.commit();
        }
        catch (java.sql.SQLException e)
        {
            System.out.println("\n --- SQLException Caught ---\n");
            for (SQLException ex = e; ex != null; ex = ex
                    .getNextException())
            {
                System.out.println("SQLState:\t" + ex.getSQLState());
                System.out.println("Message:\t" + ex.getMessage());
                System.out.println("Vendor code:\t" + ex.getErrorCode());
                ex.printStackTrace(System.out);
                this.errors += ex.getMessage() + " ";
                System.out.println(ex.getMessage());

            }
        }
    }

    /**
     * Executing on the same statement again replaces rs, and JDBC closes the statement's previous
     * result set. On failure rs keeps its previous value, which is null for a fresh engine.
     */
    public void doQuery()
    {
        try
        {
            if (statement == null)
                statement = connection.createStatement();
            this.rs = statement.executeQuery(sql);
        }
        catch (java.sql.SQLException e)
        {
            System.out.println("\n --- SQLException Caught ---\n");
            for (SQLException ex = e; ex != null; ex = ex
                    .getNextException())
            {
                System.out.println("SQL Statement:  " + sql);
                System.out.println("SQLState:\t" + ex.getSQLState());
                System.out.println("Message:\t" + ex.getMessage());
                System.out.println("Vendor code:\t" + ex.getErrorCode());
                ex.printStackTrace(System.out);
                this.errors += ex.getMessage() + " ";
                System.out.println(ex.getMessage());

            }

        }
    }

    /**
     * Runs the SQL as an update and stores the number of affected rows; on failure numberRows
     * keeps its previous value.
     */
    public void doInsert()
    {
        try
        {
            if (statement == null)
                statement = connection.createStatement();
            this.numberRows = statement.executeUpdate(sql);
        }
        catch (java.sql.SQLException e)
        {
            System.out.println("\n --- SQLException Caught ---\n");
            for (SQLException ex = e; ex != null; ex = ex
                    .getNextException())
            {
                System.out.println("SQL Statement:  " + sql);
                System.out.println("SQLState:\t" + ex.getSQLState());
                System.out.println("Message:\t" + ex.getMessage());
                System.out.println("Vendor code:\t" + ex.getErrorCode());
                ex.printStackTrace(System.out);
                this.errors += ex.getMessage() + " ";
                System.out.println(ex.getMessage());

            }

        }
    }

    /**
     * Closes the result set, statement and connection in that order, so the engine cannot be used
     * afterwards.
     */
    public void doClose()
    {
        try
        {
            if (this.rs != null)
                this.rs.close();
            if (this.statement != null)
                this.statement.close();
            if (this.connection != null)
                this.connection.close();

        }
        catch (java.sql.SQLException e)
        {
            System.out.println("\n --- SQLException Caught ---\n");
            for (SQLException ex = e; ex != null; ex = ex
                    .getNextException())
            {
                System.out.println("SQLState:\t" + ex.getSQLState());
                System.out.println("Message:\t" + ex.getMessage());
                System.out.println("Vendor code:\t" + ex.getErrorCode());
                ex.printStackTrace(System.out);
                this.errors += ex.getMessage() + " ";
                System.out.println(ex.getMessage());

            }

        }
    }
    
    public void closeStatement()
    {
        try
        {
            if(this.statement != null)
                this.statement.close();
        }
        catch (java.sql.SQLException e)
        {
            System.out.println("\n --- SQLException Caught ---\n");
            for (SQLException ex = e; ex != null; ex = ex
                    .getNextException())
            {
                System.out.println("SQLState:\t" + ex.getSQLState());
                System.out.println("Message:\t" + ex.getMessage());
                System.out.println("Vendor code:\t" + ex.getErrorCode());
                ex.printStackTrace(System.out);
                this.errors += ex.getMessage() + " ";
                System.out.println(ex.getMessage());

            }

        }
    }
    
    /**
     * Moves to the last row, reads its number and rewinds so that the next nextResult starts at
     * the first row. For example, five rows give 5. An empty result gives 0, and a forward-only
     * result set throws on last(), which is caught here and also gives 0.
     */
    public int getRowCount()
    {
        int numberOfRows = 0;
        try
        {
            rs.last();
            numberOfRows = rs.getRow();
            rs.beforeFirst();
        }
        catch (java.sql.SQLException e)
        {
            System.out.println("\n --- SQLException Caught ---\n");
            for (SQLException ex = e; ex != null; ex = ex
                    .getNextException())
            {
                System.out.println("SQLState:\t" + ex.getSQLState());
                System.out.println("Message:\t" + ex.getMessage());
                System.out.println("Vendor code:\t" + ex.getErrorCode());
                this.errors += ex.getMessage() + " ";
                ex.printStackTrace(System.out);
                System.out.println(ex.getMessage());

            }

        }
        return numberOfRows;
    }

    public ResultSet getResultSet()
    {
        return this.rs;
    }

    /**
     * These getters pass straight to rs and let SQLException reach the caller, unlike the action
     * methods above.
     */
    public boolean nextResult()
        throws SQLException
    {
        return rs.next();
    }

    public String getResultString(String columnName)
        throws SQLException
    {
        return rs.getString(columnName);
    }
    
    public String getResultString(int columnIndex)
    throws SQLException
    {
        return rs.getString(columnIndex);
    }
    
    public Array getResultArray(String columnName)
    throws SQLException
    {
        return rs.getArray(columnName);
    }
    
    
    public int getResultInt(int columnIndex) throws SQLException {
    	return rs.getInt(columnIndex);
    }
    
    /**
     * Prints the column names and then every row, separated by tabs. This consumes the cursor, so
     * later nextResult calls return false on a forward-only result.
     */
    public void dumpResultSet()
    {
        try
        {
            ResultSetMetaData rsmd = this.rs.getMetaData();
            for(int j=1; j<=rsmd.getColumnCount(); j++)
            {
                System.out.print(rsmd.getColumnName(j) + "\t");
            }
            System.out.print("\n");
            while (rs.next()){
                for(int i=1; i<=rsmd.getColumnCount(); i++)
                {
                    System.out.print(rs.getString(i) + "\t");
                }
                System.out.print("\n");                
            }
        }
        catch (Exception e)
        {
            System.out.println("** Error getting MetaData or getting ResultSet data. **");
            this.errors += e.getMessage() + " ";
            e.printStackTrace();
        }

    }
}
