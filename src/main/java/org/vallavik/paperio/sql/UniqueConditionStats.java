/*
 * Reports, for each distinct combination of stimulus modality, stimulus type, response modality,
 * response type and instruction found in the nested condition tables of experiment_tbl, how many
 * experiments use it, which ones, and the distinct paradigm classes and behavioral domains of
 * those experiments. main fetches the combinations as '+'-joined strings, splits each back into
 * five fields and passes them to six query methods, printing one tab-separated line per
 * combination. Every query method opens the connection if isConnected is false and closes it
 * before returning, so each call works on a fresh connection held in the static conn, which all
 * instances share.
 */
package org.vallavik.paperio.sql;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * This class attempts to grab statistics for each unique condition occuring in the experiment_tbl.
 */
public class UniqueConditionStats {

	/**
	 * Set from the result of DBConnection.openConnection and cleared by closeDbConnection; each
	 * query method reopens the connection when it is false.
	 */
	public boolean isConnected = false;
	public DBConnection dbc;
	/**
	 * Static, so a connection opened by one instance replaces the one seen by every other
	 * instance.
	 */
	public static Connection conn;
	
	public UniqueConditionStats() {
		openDbConnection();
	}
	
	/**
	 * Creates a new DBConnection on every call rather than reusing dbc, and takes conn from it
	 * even when openConnection reports failure.
	 */
	public void openDbConnection() {
		dbc = new DBConnection();
		isConnected = dbc.openConnection();
		conn = dbc.getConnection();
	}
	
	/**
	 * Closes the JDBC connection first and then dbc's own; a failure of the first is only printed,
	 * so the second close and the flag reset still run.
	 */
	public void closeDbConnection() {
		try {conn.close();} catch (SQLException e) {e.printStackTrace();}
		dbc.closeConnection();
		isConnected = false;
	}

	// doubles single quotes so a value can be placed inside an SQL string literal
	private static String escape(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Each row is one combination as five fields joined by '+', sorted by that string; after a
	 * read error the rows read so far are returned, and the connection is closed in both cases.
	 */
	public ArrayList<String> getUniqueConditions() {
		String sql = 
			"select distinct(s.modality || '+' || s.type || '+' || r.modality || '+' || r.type || '+' || i.instruction) " +
			"from experiment_tbl e, table(e.condition_column) c, table(c.stimuli_column) s, table(c.response_column) r, table(c.instruction_column) i " +
			"order by 1";
		if (!isConnected) openDbConnection();
		SQLEngine se = new SQLEngine(conn, sql);
		se.doQuery();
		ResultSet rs = se.getResultSet();
		ArrayList<String> result = new ArrayList<String>();
		try {
			while (rs.next()) {
				result.add(rs.getString(1));
			}
			rs.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		closeDbConnection();
		return result;
	}
	
	/**
	 * Counts experiments with at least one condition matching all five values; paper_id and
	 * experiment_id are concatenated so an experiment is counted once even when several of its
	 * conditions match, and any SQLException gives 0.
	 */
	private int getNumberOfExperimentWithCondition(String sm, String st, String rm, String rt, String i) {
		String sql = "select count(distinct paper_id||experiment_id) " +
			"from experiment_tbl e, table(e.condition_column) c, table(c.stimuli_column) s, table(c.response_column) r, table(c.instruction_column) i " +
			"where s.modality = '" + escape(sm) + "' and s.type = '" + escape(st) + "' and " +
					"r.modality = '" + escape(rm) + "' and r.type = '" + escape(rt) + "' and " +
					"i.instruction = '" + escape(i) + "'";
		int result = 0;
		if (!isConnected) openDbConnection();
		SQLEngine se = new SQLEngine(conn, sql);
		se.doQuery();
		ResultSet rs = se.getResultSet();
		try {
			// A count query yields exactly one row, so this keeps its value; with no row the
			// result would stay 0.
			while (rs.next()) {
				result = rs.getInt(1);
			}
			closeDbConnection();
			rs.close();
		} catch (SQLException e) {
			e.printStackTrace();
			closeDbConnection();
			result = 0;
		}
		closeDbConnection();
		return result;
	}

	/**
	 * Lists matching experiments as 'paper_id,experiment_id' entries joined by ';'.
	 */
	private String getExperimentListWithCondition(String sm, String st, String rm, String rt, String i) {
		String result = "";
		int max = 10;
		String sql = "select distinct paper_id || ',' || experiment_id " +
			"from experiment_tbl e, table(e.condition_column) c, table(c.stimuli_column) s, table(c.response_column) r, table(c.instruction_column) i " +
			"where s.modality = '" + escape(sm) + "' and s.type = '" + escape(st) + "' and " +
					"r.modality = '" + escape(rm) + "' and r.type = '" + escape(rt) + "' and " +
					"i.instruction = '" + escape(i) + "'";
		if (!isConnected) openDbConnection();
		SQLEngine se = new SQLEngine(conn, sql);
		se.doQuery();
		ResultSet rs = se.getResultSet();
		try {
			int cnt = 0;
			// The bound is tested before the increment, so up to 11 rows are appended: cnt passes
			// the test at 0 through 10 and the loop stops at 11, after rs.next() has already moved
			// past one more row that is not used.
			while (rs.next() && cnt <= max) {
				cnt++;
				result = result + rs.getString(1) + ";" ;
			}
			rs.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		closeDbConnection();
		// Drops the trailing ';'. With no rows the string is empty and is returned as it is.
		return result.isEmpty() ? result : result.substring(0,result.length()-1);
	}


	/**
	 * The subquery picks the rowids of experiments with a matching condition, and the outer query
	 * counts distinct paradigm class names across those experiments, so a class shared by several
	 * of them counts once.
	 */
	private int getNumberOfParadigmClasses(String sm, String st, String rm, String rt, String i) {
		String sql = "select count(distinct pc.name) from experiment_tbl e, table(e.paradigm_class_column) pc where e.rowid in (" +
			"select e.rowid " +
			"from experiment_tbl e, table(e.condition_column) c, table(c.stimuli_column) s, table(c.response_column) r, table(c.instruction_column) i " +
			"where s.modality = '" + escape(sm) + "' and s.type = '" + escape(st) + "' and " +
					"r.modality = '" + escape(rm) + "' and r.type = '" + escape(rt) + "' and " +
					"i.instruction = '" + escape(i) + "')";
		int result = 0;
		if (!isConnected) openDbConnection();
		SQLEngine se = new SQLEngine(conn, sql);
		se.doQuery();
		ResultSet rs = se.getResultSet();
		try {
			while (rs.next()) {
				result = rs.getInt(1);
			}
			rs.close();
		} catch (SQLException e) {
			e.printStackTrace();
			closeDbConnection();
			result = 0;
		}
		closeDbConnection();
		return result;
	}

	/**
	 * Comma-separated list of up to 11 paradigm class names. Empty results give an empty
	 * string, as with the experiment list.
	 */
	private String getDistinctParadigmClasses(String sm, String st, String rm, String rt, String i) {
		String result = "";
		String sql = "select distinct pc.name from experiment_tbl e, table(e.paradigm_class_column) pc where e.rowid in (" +
			"select e.rowid " +
			"from experiment_tbl e, table(e.condition_column) c, table(c.stimuli_column) s, table(c.response_column) r, table(c.instruction_column) i " +
			"where s.modality = '" + escape(sm) + "' and s.type = '" + escape(st) + "' and " +
					"r.modality = '" + escape(rm) + "' and r.type = '" + escape(rt) + "' and " +
					"i.instruction = '" + escape(i) + "')";
		if (!isConnected) openDbConnection();
		SQLEngine se = new SQLEngine(conn, sql);
		se.doQuery();
		ResultSet rs = se.getResultSet();
		try {
			int cnt = 0;
			while (rs.next() && cnt <= 10) {
				cnt++;
				result = result + rs.getString(1) + ",";
			}
			rs.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		closeDbConnection();
		return result.isEmpty() ? result : result.substring(0,result.length()-1);
	}
	
	/**
	 * Works like getNumberOfParadigmClasses but over the behavioral_domain_column of the same
	 * experiments.
	 */
	private int getNumberOfBehavioralDomains(String sm, String st, String rm, String rt, String i) {
		String sql = "select count(distinct bd.name) from experiment_tbl e, table(e.behavioral_domain_column) bd where e.rowid in (" +
			"select e.rowid " +
			"from experiment_tbl e, table(e.condition_column) c, table(c.stimuli_column) s, table(c.response_column) r, table(c.instruction_column) i " +
			"where s.modality = '" + escape(sm) + "' and s.type = '" + escape(st) + "' and " +
					"r.modality = '" + escape(rm) + "' and r.type = '" + escape(rt) + "' and " +
					"i.instruction = '" + escape(i) + "')";
		int result = 0;
		if (!isConnected) openDbConnection();
		SQLEngine se = new SQLEngine(conn, sql);
		se.doQuery();
		ResultSet rs = se.getResultSet();
		try {
			while (rs.next()) {
				result = rs.getInt(1);
			}
			rs.close();
		} catch (SQLException e) {
			e.printStackTrace();
			closeDbConnection();
			result = 0;
		}
		closeDbConnection();
		return result;
	}

	/**
	 * Up to 11 distinct domain names joined by ','; the trailing comma is dropped and no rows give
	 * an empty string.
	 */
	private String getDistinctBehavioralDomains(String sm, String st, String rm, String rt, String i) {
		String result = "";
		String sql = "select distinct bd.name from experiment_tbl e, table(e.behavioral_domain_column) bd where e.rowid in (" +
			"select e.rowid " +
			"from experiment_tbl e, table(e.condition_column) c, table(c.stimuli_column) s, table(c.response_column) r, table(c.instruction_column) i " +
			"where s.modality = '" + escape(sm) + "' and s.type = '" + escape(st) + "' and " +
					"r.modality = '" + escape(rm) + "' and r.type = '" + escape(rt) + "' and " +
					"i.instruction = '" + escape(i) + "')";
		if (!isConnected) openDbConnection();
		SQLEngine se = new SQLEngine(conn, sql);
		se.doQuery();
		ResultSet rs = se.getResultSet();
		try {
			int cnt = 0;
			while (rs.next() && cnt <= 10) {
				cnt++;
				result = result + rs.getString(1) + ",";
			}
			rs.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		closeDbConnection();
		return result.isEmpty() ? result : result.substring(0,result.length()-1);
	}

	
	/**
	 * The constructor opens a connection, but getUniqueConditions closes it and each later lookup
	 * reopens one, so every combination costs six connect, query and close cycles.
	 */
	public static void main(String[] args) {
		
		UniqueConditionStats ucs = new UniqueConditionStats();
		
		String sModality = "";
		String sType = "";
		String rModality = "";
		String rType = "";
		String instruction = "";
		
		ArrayList<String> conds = ucs.getUniqueConditions();
		
		for (int i=0; i < conds.size(); i++) {
			String uc = conds.get(i);
			// Splitting with a limit of five keeps empty fields and leaves any '+' after the fourth
			// separator in the instruction. A '+' inside an earlier field still splits it wrongly.
			String[] t = uc.split("\\+", 5);
			sModality = t[0];
			sType = t[1];
			rModality = t[2];
			rType = t[3];
			instruction = t[4];
			int numExp = ucs.getNumberOfExperimentWithCondition(sModality, sType, rModality, rType, instruction);
			String expList = ucs.getExperimentListWithCondition(sModality, sType, rModality, rType, instruction);
			int numPC = ucs.getNumberOfParadigmClasses(sModality, sType, rModality, rType, instruction);
			String pcList = ucs.getDistinctParadigmClasses(sModality, sType, rModality, rType, instruction);
			int numBD = ucs.getNumberOfBehavioralDomains(sModality, sType, rModality, rType, instruction);
			String bdList = ucs.getDistinctBehavioralDomains(sModality, sType, rModality, rType, instruction);

			// Columns in order: the five condition fields, then experiment count and list,
			// paradigm class count and list, and behavioral domain count and list.
			System.out.println(
					sModality + "\t" + sType + "\t" +
					rModality + "\t" + rType + "\t" +
					instruction + "\t" +
					numExp + "\t" + expList + "\t" +
					numPC + "\t" + pcList + "\t" +
					numBD + "\t" + bdList);
			
		}
		
	}


}
