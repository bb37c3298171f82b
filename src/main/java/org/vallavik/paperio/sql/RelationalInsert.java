/*
 * Builds the text of an INSERT statement from a table name, a column-name array and a value array
 * held in fields. The setters can replace these fields between generateInsertSql calls. Values are
 * joined exactly as given, so quotes and TO_DATE calls must already be inside each value string.
 */
package org.vallavik.paperio.sql;

public class RelationalInsert {

	private String tableName;
	private String[] variables;
	private String[] values;
	
	private String firstSqlPart = "insert into ";
	private String middleSqlPart = " values ";
	
	public void setTableName(String tn) {
		tableName = tn;
	}
	
	public void setVariables(String[] vars) {
		variables = vars;
	}
	
	public void setValues(String[] vals) {
		values = vals;
	}
	
	public String getTableName() {
		return tableName;
	}
	
	public String[] getVariables() {
		return variables;
	}
	
	public String[] getValues() {
		return values;
	}

	public RelationalInsert(String tn, String[] vars, String[] vals) {
		this.setTableName(tn);
		this.setVariables(vars);
		this.setValues(vals);
	}
	
	public String generateInsertSql() {
		// Returns an error string instead of SQL when either array is empty or the name is empty.
		// The column and value counts are not compared.
		if (variables.length == 0 || values.length == 0 || tableName.equals(""))
			return "Error: Missing Data";
		
		String vars = createCommaDelimitedList(variables);
		String vals = createCommaDelimitedList(values);
		
		// E.g. table T, columns {A, B} and values {1, 'x'} give insert into T (A, B)  values (1,
		// 'x'), with two spaces before values from the padded middle part.
		return firstSqlPart + tableName + " (" + vars + ") " + middleSqlPart + "(" + vals + ")";
	}
	
	private String createCommaDelimitedList(String[] sAry) {
		String tmp = "";
		
		for (int i=0; i<sAry.length; i++) {
			tmp += sAry[i] + ", ";
		}
		
		// Drops the trailing comma and space. An empty array would make the end index -2 and
		// throw, which the caller's emptiness check prevents.
		tmp = tmp.substring(0, tmp.length()-2);
		
		return tmp;
	}
	
	public static void main(String[] args) {
		String[] patient_vars = {"SUBJECT_ID", "DOB", "GENDER", "AGE"};
		String[] patient_vals = {"999", "TO_DATE('05-MAY-1970', 'DD-MON-YYYY')", "'F'", "37"};
		String patient_table_name = "PATIENT_INFO";
		
		String[] assessment_vars = {"SUBJECT_ID", "ADMINISTRATOR", "DATE_OF_ASSESSMENT"};
		String[] assessment_vals = {"999", "'Pat Example'", "TO_DATE('28-AUG-2007', 'DD-MON-YYYY')"};
		String assessment_table_name = "ASSESSMENT_INFO";
		
		RelationalInsert ri = new RelationalInsert(patient_table_name, patient_vars, patient_vals);
		String sql = ri.generateInsertSql();
		System.out.println(sql);
		
		// Reuses the same instance by swapping all three fields before generating again.
		ri.setTableName(assessment_table_name);
		ri.setVariables(assessment_vars);
		ri.setValues(assessment_vals);
		sql = ri.generateInsertSql();
		System.out.println(sql);
	}

}
