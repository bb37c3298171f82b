/*
 * Turns parallel lists of search entries into SQL text. Element i of fieldName, criteria and logic
 * describe one condition, and makeSql also reads tables and prefixes at that same index. Callers
 * fill the lists through the add and set methods, then call one make method. Most make methods
 * write into the string fields tableSql, notTableSql, whereSql and notSql; makeSql instead returns
 * a whole query over experiment_tbl. The builders differ in how they group entries: one alias per
 * entry, pairs of bounds, pairs with 'All' wildcards, or blocks of six. Criteria are pasted into
 * the SQL as given, and several builders strip a first or last character on the assumption that it
 * is a quote.
 */
package org.vallavik.local;

import java.util.Vector;

public class SqlElement
{
    /**
     * Table name written before each alias in the FROM lists that the narrower builders produce;
     * makeSql takes table names from the tables list instead.
     */
    String tblName;
    /**
     * Column names, one per entry. Every builder lines this list up by index with criteria, and
     * most also with logic. It is created at declaration, unlike most of the other lists.
     */
    Vector fieldName = new Vector();
    /**
     * Right-hand sides of the conditions, pasted into SQL unchanged, so quoted text must keep its
     * quotes. The quoted form 'All' works as a wildcard in makeCondition and makeSql;
     * makeRegularSql tests the unquoted word All.
     */
    Vector criteria;
    /**
     * Connector words per entry, such as AND, OR, NOT, AND NOT or OR NOT. Each builder reads them
     * at its own offset from the entry index.
     */
    Vector logic;
    /**
     * Comma-separated "table alias" list produced by the narrower builders; makeSql builds its own
     * FROM text and leaves this field alone.
     */
    String tableSql;
    /**
     * Aliases for negated entries; only the containsNot branch of makeNestedTablesql puts text
     * here.
     */
    String notTableSql;
    /**
     * Condition text. Each builder resets it before writing. makeSql rewrites it only when it has
     * positive conditions.
     */
    String whereSql;
    /**
     * Conditions for negated entries, written by makeNestedTablesql without any NOT. makeSql uses
     * a local variable of the same name, so this field is not touched there.
     */
    String notSql;
    String tblPrefix;
    /**
     * Selects the split branch of makeNestedTablesql. It is set through setContainsNot and nothing
     * in this class clears it.
     */
    boolean containsNot;
    /**
     * Table names per entry, read by makeSql at the same index as fieldName.
     */
    Vector tables = new Vector();
    /**
     * Filled by makeSql with finished positive conditions, in the order in which they are later
     * joined.
     */
    Vector fields = new Vector();
    /**
     * Alias stems per entry for makeSql. A null stem makes the entry use the bare column name and
     * add no table to the FROM list.
     */
    Vector prefixes;
    /**
     * Connectors for fields. Element k is written directly after fields element k during assembly,
     * so connectors land by position.
     */
    Vector sqlLogic;
    /**
     * Connectors for notFields, placed by position in the same way as sqlLogic.
     */
    Vector notLogic;
    Vector notTables;
    /**
     * Negated conditions built by makeSql. They are written in positive form because the whole
     * group is wrapped in a NOT in subquery.
     */
    Vector notFields;
    Vector notPrefixes;
    /**
     * "table alias" text for each fields element, or null when that entry had no prefix. Index i
     * belongs to fields element i.
     */
    Vector _tableSql;
    /**
     * "table alias" text or null for each notFields element, index-aligned with it.
     */
    Vector _notTableSql;
    Vector _whereSql;
    Vector notWhereSql;

    /**
     * Creates empty lists so that the add methods can be used at once. fieldName, tables and
     * fields are already created at their declarations.
     */
    public SqlElement() {
        criteria = new Vector();
        prefixes = new Vector();
        logic = new Vector();
        sqlLogic = new Vector();
        notLogic = new Vector();
        notTables = new Vector();
        notFields = new Vector();
        notPrefixes = new Vector();
        _tableSql = new Vector();
        _notTableSql = new Vector();
        _whereSql = new Vector();
        notWhereSql = new Vector();
    }

    public String getTblName() {
        return tblName;
    }

    public void setTblName(String t) {
        tblName = t;
    }

    /**
     * Returns the live list, so changes made through it show up in later builds.
     */
    public Vector getCriteria() {
        return criteria;
    }

    public void addCriteria(String t) {
        criteria.add(t);
    }

    /**
     * Stores the caller's Vector itself rather than a copy, so later additions through either
     * reference are seen by both.
     */
    public void setCriteria(Vector t) {
        criteria = t;
    }

    public Vector getLogic() {
        return logic;
    }

    public void setLogic(Vector l) {
        logic = l;
    }

    public void addLogic(String l) {
        logic.add(l);
    }

    public void addNotLogic(String l) {
        notLogic.add(l);
    }

    public String getTableSql() {
        return tableSql;
    }

    public void setTableSql(String t) {
        tableSql = t;
    }

    public String getNotTableSql() {
        return notTableSql;
    }

    /**
     * Appends to the _tableSql list that makeSql joins into its FROM text, not to the tableSql
     * string returned by getTableSql.
     */
    public void addTableSql(String t) {
        _tableSql.add(t);
    }

    /**
     * Appends to the _notTableSql list used by makeSql, not to the notTableSql string.
     */
    public void addNotTableSql(String t) {
        _notTableSql.add(t);
    }

    public String getWhereSql() {
        return whereSql;
    }

    public void setWhereSql(String w) {
        whereSql = w;
    }

    /**
     * Null until makeNestedTablesql or makeCondition has run; makeCondition always leaves it
     * empty.
     */
    public String getNotSql() {
        return notSql;
    }

    public String getTblPrefix() {
        return tblPrefix;
    }

    public void setTblPrefix(String p) {
        tblPrefix = p;
    }

    public Vector getFieldName() {
        return fieldName;
    }

    public void setFieldName(Vector f) {
        fieldName = f;
    }

    public Vector getTables() {
        return tables;
    }

    public void setTables(Vector t) {
        tables = t;
    }

    public void addTables(String t) {
        tables.add(t);
    }

    public Vector getFields() {
        return fields;
    }

    public void setFields(Vector f) {
        fields = f;
    }

    public void addFields(String f) {
        fields.add(f);
    }

    public Vector getPrefixes() {
        return prefixes;
    }

    public void setPrefixes(Vector p) {
        prefixes = p;
    }

    public void addPrefixes(String p) {
        prefixes.add(p);
    }

    public Vector getNotTables() {
        return notTables;
    }

    public void setNotTables(Vector t) {
        notTables = t;
    }

    public void addNotTables(String t) {
        notTables.add(t);
    }

    public Vector getNotFields() {
        return notFields;
    }

    public void setNotFields(Vector f) {
        notFields = f;
    }

    public void addNotFields(String f) {
        notFields.add(f);
    }

    public Vector getNotPrefixes() {
        return notPrefixes;
    }

    public void setNotPrefixes(Vector p) {
        notPrefixes = p;
    }

    public void addNotPrefixes(String p) {
        notPrefixes.add(p);
    }

    public Vector get_WhereSql() {
        return _whereSql;
    }

    public void set_WhereSql(Vector w) {
        _whereSql = w;
    }

    public void add_WhereSql(String w) {
        _whereSql.add(w);
    }

    public Vector getNotWhereSql() {
        return notWhereSql;
    }

    public void setNotWhereSql(Vector w) {
        notWhereSql = w;
    }

    public void addNotWhereSql(String w) {
        notWhereSql.add(w);
    }

    /**
     * Builds whereSql as one condition per entry on bare column names with no alias, reading logic
     * at the entry's own index. The first entry writes no connector, and each later entry is
     * prefixed by its own word. logic and criteria must be at least as long as fieldName, or
     * Vector.get throws. For example, fields [A, B], criteria ['x', 5] and logic [AND, OR] give A
     * = 'x' OR B = 5.
     */
    public void makeRegularSql() {
        // Starts from empty so that nothing from an earlier build stays in front of the new text.
        setWhereSql("");
        int logicIdx = 0;
        if (fieldName != null) {
            String l = "";
            for (int i = 0; i < getFieldName().size(); i++) {
                String tmp = (String) getFieldName().get(i);
                l = (String) logic.get(i);
             
                // Only exactly AND or OR keep the positive forms; every other word, including NOT,
                // AND NOT and OR NOT, goes to the negated forms below.
                if (l.equals("AND") || l.equals("OR")) {
                    String tmpCriteria = (String) criteria.get(i);
                    if (i == 0) {
                        //first one in set of fields to be searched
                        if (tmp.indexOf("ICD_CODE") > -1) {
                            // ICD_CODE columns match anywhere in the value. The first and last
                            // characters, taken to be quotes, are dropped and the rest is wrapped
                            // in %, so '250' becomes like '%250%'.
                            setWhereSql(tmp + " like '%" +
                                        tmpCriteria.substring(1, tmpCriteria.length() - 1) +
                                        "%'");
                        } else if (tmp.indexOf("TD_LABEL") > -1) {

                            // Dots become SQL wildcards before the quotes are stripped. replace
                            // keeps the length, so tmpCriteria.length() still fits the altered
                            // string; for example 'a.b' becomes like '%a%b%'.
                            String altered = tmpCriteria.replace('.', '%');
                            // Prints the altered criterion to standard error each time a TD_LABEL
                            // entry is handled.
                            System.err.println("New TD_LABEL = " + altered);

                            setWhereSql(tmp + " like '%" +
                                        altered.substring(1,
                                                            tmpCriteria.length() - 1) +
                                        "%'");
                        } else if (tmpCriteria.equals("All")) {
                            // Compared exactly with the unquoted word All, which then matches any
                            // value.
                            setWhereSql(tmp + " like '%' ");
                        } else {
                            // Any other column is an equality with the criterion as given, quotes
                            // included.
                            setWhereSql(tmp + " = " +
                                        tmpCriteria);
                        }
                    } else {
                        //not first in set of fields to be searched
                        if (tmp.indexOf("ICD_CODE") > -1) {
                            // Later entries start with their logic word, for example " OR A like
                            // '%250%'".
                            setWhereSql(getWhereSql() + " " + l + " " + tmp + " like '%" +
                                        tmpCriteria.substring(1, tmpCriteria.length() - 1) +
                                        "%'");
                        } else if (tmp.indexOf("TD_LABEL") > -1) {
                            String altered = tmpCriteria.replace('.', '%');
                            System.err.println("New TD_LABEL = " + altered);
                            setWhereSql(getWhereSql() + " " + l + " " + tmp + " like '%" +
                                        altered.substring(1,
                                                            tmpCriteria.length() - 1) +
                                        "%'");
                        } else if (((String) criteria.get(i)).equals("All")) {
                            setWhereSql(getWhereSql() + " " + l + " " + tmp + " like '%' ");
                        } else {
                            setWhereSql(getWhereSql() + " " + l + " " + tmp + " = " +
                                        (String) criteria.get(i));
                        }
                    }
                } else {
                    // Negated forms: NOT like for ICD_CODE and TD_LABEL, and != for other columns.
                    String tmpCriteria = (String) criteria.get(i);
                    if (i == 0) {
                        if (tmp.indexOf("ICD_CODE") > -1) {
                            setWhereSql(tmp + " NOT like '%" +
                                        tmpCriteria.substring(1, tmpCriteria.length() - 1) +
                                        "%'");
                        } else if (tmp.indexOf("TD_LABEL") > -1) {
                            String altered = tmpCriteria.replace('.', '%');
                            System.err.println("New TD_LABEL = " + altered);
                            setWhereSql(tmp + " NOT like '%" +
                                        altered.substring(1,
                                                            tmpCriteria.length() - 1) +
                                        "%'");
                        } else {
                            setWhereSql(tmp + " != " +
                                        (String) criteria.get(i));
                        }
                    } else {
                        // A bare NOT joins with AND. Otherwise the text before NOT is kept, so OR
                        // NOT gives " OR " followed by an extra space. A word here that contains
                        // no NOT makes indexOf return -1, and substring then throws.
                        if (l.equals("NOT")) {
                            setWhereSql(getWhereSql() + " AND ");
                        } else {
                            setWhereSql(getWhereSql() + " " + l.substring(0, l.indexOf("NOT")) + " ");
                        }
                        if (tmp.indexOf("ICD_CODE") > -1) {
                            setWhereSql(getWhereSql() + tmp + " NOT like '%" +
                                        tmpCriteria.substring(1, tmpCriteria.length() - 1) +
                                        "%'");
                        } else if (tmp.indexOf("TD_LABEL") > -1) {
                            String altered = tmpCriteria.replace('.', '%');
                            System.err.println("New TD_LABEL = " + altered);
                            setWhereSql(getWhereSql() + tmp + " NOT like '%" +
                                        altered.substring(1,
                                                            tmpCriteria.length() - 1) +
                                        "%'");
                        } else {
                            setWhereSql(getWhereSql() + tmp + " != " +
                                        (String) criteria.get(i));
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds a FROM list in which each entry gets its own alias, tblPrefix plus the entry index
     * over tblName, together with matching conditions. When the prefix is bd, comparisons become a
     * starts-with like; otherwise they use = or !=. All four output strings are cleared first.
     * With one entry the result is a single alias. With more entries, containsNot decides whether
     * negated entries are moved into notTableSql and notSql.
     */
    public void makeNestedTablesql() {
        notTableSql = "";
        tableSql = "";
        setWhereSql("");
        notSql = "";
        String l = "";

        if (fieldName.size() == 1) {
            l = (String) logic.get(0);
            tableSql = tblName + " " + tblPrefix + "0";
            String crit;
            String tmp = (String) getFieldName().get(0);
            String tmpCriteria = (String) criteria.get(0);
            // Dropping only the closing quote leaves an open literal, and the appended %' closes
            // it again, so 'F3' becomes like 'F3%'.
            crit = tmpCriteria.substring(0, tmpCriteria.length() - 1);
            // Any word containing NOT negates the single condition in place, unlike the
            // multi-entry split branch below.
            if (l.indexOf("NOT") != -1) {
                // tblPrefix must be set before this call, because equals is called on it.
                if (tblPrefix.equals("bd")) {
                    setWhereSql(tblPrefix + "0." + tmp + " not like " +
                            crit + "%'");
                } else {
                    setWhereSql(tblPrefix + "0." + tmp + " != " +
                            (String) criteria.get(0));
                }
            } else {
                if (tblPrefix.equals("bd")) {
                    setWhereSql(tblPrefix + "0." + tmp + " like " + crit +
                            "%'");

                } else {
                    setWhereSql(tblPrefix + "0." + tmp + " = " +
                            (String) criteria.get(0));

                }
            }
        } else {
                        
            // Without negations, every entry still adds its alias to tableSql, even one whose word
            // is not AND or OR and so adds no condition.
            if (! containsNot) {
                if (fieldName != null) {
                    String crit;        
                    for (int i = 0; i < getFieldName().size(); i++) {
                        String tmpCriteria = (String) criteria.get(i);
                        crit = tmpCriteria.substring(0, tmpCriteria.length() - 1);
                        tableSql = tableSql + tblName + " " + tblPrefix + i + ", ";
                        String tmp = (String) getFieldName().get(i);
                        // A single logic word applies to all entries. Otherwise entry i reads
                        // logic[i+1], and once i reaches logic.size()-1, l keeps the previous
                        // word. For example, logic [x, AND, OR] with three entries gives AND, OR,
                        // OR.
                        if (logic.size() == 1) {
                            l = (String) logic.get(0);   
                        } else {
                            if (i < logic.size() - 1) {
                                l = (String) logic.get(i + 1);   
                            }
                        }
                        // The word decides whether the entry gets a condition at all. From the
                        // second entry on it also joins the entry to the text before it; the first
                        // entry's word is never written.
                        if(l.equals("AND") || l.equals("OR")) {  
                            if (i == 0) {
                                if (tblPrefix.equals("bd")) {
                                    setWhereSql(tblPrefix + i + "." + tmp + " like " + crit + "%' ");
                                } else {
                                    setWhereSql(tblPrefix + i + "." + tmp + " = " + (String) criteria.get(i));
                                }
                            } else {
                                if (tblPrefix.equals("bd")) {
                                    setWhereSql(getWhereSql() + " " + l + " " + tblPrefix + i + "." + tmp + " like " +
                                                    crit + "%' ");
                                } else {
                                    setWhereSql(getWhereSql() + " " + l + " " + tblPrefix + i + "." + tmp + " = " + (String) criteria.get(i));
                                }
                            }
                        }
                    }    
                    // Removes the trailing ", ". With no entries, tableSql is empty here and
                    // substring throws.
                    tableSql = tableSql.substring(0, tableSql.length() - 2); 
                }               
            } else { 
                if (fieldName != null) {
                    for (int i = 0; i < getFieldName().size(); i++) {
                        String tmp = (String) getFieldName().get(i); 
                        // In this branch logic is read at the entry's own index, not one place
                        // ahead.
                        l = (String) logic.get(i);
                        String tmpCriteria = (String) criteria.get(i);
                        String crit;
                        crit = tmpCriteria.substring(0, tmpCriteria.length() - 1);
                              
                        // Negated entries go to notTableSql and notSql as positive conditions
                        // joined by AND. Neither string carries a NOT of its own.
                        if (l.equals("NOT") || l.equals("AND NOT") || l.equals("OR NOT")) {
                            l = l.substring(l.indexOf("NOT"));
                            if (notTableSql.equals("")) {
                                // notTableSql is empty at this point, so adding it to itself
                                // contributes nothing; only the first alias is appended.
                                notTableSql += (notTableSql + tblName + " " +
                                    tblPrefix + i + ", ");
                                if (tblPrefix.equals("bd")) {
                                    notSql += (tblPrefix + i + "." + tmp + " like " + crit + 
                                            "%'");
                                } else {
                                    notSql += (tblPrefix + i + "." + tmp + " = " +
                                            (String) criteria.get(i));    
                                }
                            } else {
                                notTableSql += (tblName + " " + tblPrefix + i +
                                    ", ");
                                if (tblPrefix.equals("bd")) {                                    
                                    notSql += (" AND " + tblPrefix + i + "." + tmp + " like " + crit + 
                                            "%'");
                                } else {
                                    notSql += (" AND " + tblPrefix + i + "." +
                                        tmp + " = " + (String) criteria.get(i));    
                                }
                            }
                        } else if (l.equals("AND") || l.equals("OR")) { 
                            // The first positive entry writes no connector and later ones prefix
                            // their own word, so the first entry's AND or OR never appears.
                            if (tableSql.equals("")) {
                                tableSql += (tblName + " " +
                                    tblPrefix + i + ", ");
                                if (tblPrefix.equals("bd")) { 
                                    setWhereSql(tblPrefix + i + "." + tmp + " like " + crit + 
                                            "%'");
                                } else {
                                    setWhereSql(tblPrefix + i + "." + tmp + " = " +
                                            (String) criteria.get(i));
                                }
                            } else {
                                tableSql += (tblName + " " +
                                    tblPrefix + i + ", ");
                                if (tblPrefix.equals("bd")) {
                                    setWhereSql(getWhereSql() + " " + l + " " + tblPrefix + i + "." + tmp + " like " + crit + 
                                                "%'");    
                                } else {
                                setWhereSql(getWhereSql() + " " + l + " " + tblPrefix + i + "." + tmp + " = " +
                                                (String) criteria.get(i));    
                                }
                            }
                        }
                    }
                    // Only a non-empty list is trimmed. If there are no positive entries, or no
                    // negated ones, that string stays empty instead of causing a throw.
                    if (tableSql.length() > 2) {
                        tableSql = tableSql.substring(0, tableSql.length() - 2);    
                    }
                    
                    if (notTableSql.length() > 2) {
                        notTableSql = notTableSql.substring(0, notTableSql.length() - 2);    
                    }
                }
            }
        }
    }

    /**
     * makeCondition
     *
     * make sql from additional condition set
     */
    public void makeCondition() {
        // Entries come in pairs of columns on one table, and a criterion equal to 'All', quotes
        // included, drops that column's condition. Exactly two entries use the single alias
        // tblPrefix0. Any other count gives one alias per pair, named after the even index of the
        // pair's first entry (tblPrefix0, tblPrefix2, and so on). In that case each pair sits in
        // parentheses and the pairs are joined by logic words.
        notTableSql = "";
        tableSql = "";
        setWhereSql("");
        notSql = "";
        String l = "";

        if (fieldName != null) {
            if (fieldName.size() == 2) {
                l = (String) logic.get(0);
                tableSql = tblName + " " + tblPrefix + "0";
                String tmp = (String) getFieldName().get(0);

                // For a single pair, logic[0] alone chooses != or = for both columns, and the two
                // columns are always joined by AND.
                if (l.indexOf("NOT") != -1) {
                    //first pair
                    if (! ((String) criteria.get(0)).equals("'All'")) {
                        // The AND is appended straight away and cut off again below if the second
                        // column is 'All'.
                        setWhereSql(tblPrefix + "0." + tmp + " != " +
                                    (String) criteria.get(0) + " AND ");
                    }
                    //second pair
                    tmp = (String) getFieldName().get(1);
                    // Trimming 5 characters removes exactly " AND ". Math.max keeps the index at 0
                    // when the first column was also 'All' and whereSql is still empty. For
                    // example, criteria ['x', 'All'] give tblPrefix0.A = 'x'.
                    if (! ((String) criteria.get(1)).equals("'All'")) {
                        setWhereSql(getWhereSql() + tblPrefix + "0." + tmp + " != " +
                                    (String) criteria.get(1));
                    } else {
                        //last pair was all; trim off the logic
                        setWhereSql(getWhereSql().substring(0,
                                Math.max(0, getWhereSql().length() - 5)));
                    }
                } else {
                    //first pair
                    if (! ((String) criteria.get(0)).equals("'All'")) {
                        setWhereSql(tblPrefix + "0." + tmp + " = " +
                                    (String) criteria.get(0) + " AND ");
                    }
                    //second pair
                    tmp = (String) getFieldName().get(1);
                    if (! ((String) criteria.get(1)).equals("'All'")) {
                        setWhereSql(getWhereSql() + tblPrefix + "0." + tmp + " = " +
                                    (String) criteria.get(1));
                    } else {
                        //last pair was all; trim off the logic
                        setWhereSql(getWhereSql().substring(0,
                                Math.max(0, getWhereSql().length() - 5)));
                    }
                }
            } else {
                // Points at the logic word of the current pair and moves in steps of two.
                int logicIdx = 0;              
                // Needs an even number of entries; with an odd count, get(i + 1) throws on the
                // last pair.
                for (int i = 0; i < getFieldName().size(); i = i + 2) {
                    String tmpWhere = "";
                    tableSql = tableSql + tblName + " " + tblPrefix + i + ", ";
                    String tmp = (String) getFieldName().get(i);
                    // When logic has one element, l is still empty for the first column of the
                    // first pair, so that column always uses =.
                    if (logic.size() > 1) {
                        l = (String) logic.get(logicIdx);    
                    }

                    if (l.indexOf("NOT") != -1) {
                        //first
                        if (! ((String) criteria.get(i)).equals("'All'")) {
                            tmpWhere += (tblPrefix + i + "." + tmp + " != " +
                                        (String) criteria.get(i));
                        }
                        //second
                        tmp = (String) getFieldName().get(i + 1);
                        // Reads the same index again, so both columns of a pair normally share one
                        // word; this read matters when logic has a single element.
                        if (logicIdx < logic.size()) {
                            l = (String) logic.get(logicIdx);    
                        }
                        if (l.indexOf("NOT") != -1) {
                            if (! ((String) criteria.get(i + 1)).equals("'All'")) {
                                // AND joins the two columns only when both are present. A pair
                                // with one 'All' yields just the other condition, and a pair with
                                // two yields "() ".
                                if (! tmpWhere.equals("")) {
                                    tmpWhere += " AND ";    
                                }                                
                                tmpWhere += (tblPrefix + i + "." + tmp + " != " +
                                            (String) criteria.get(i + 1));
                            }
                        } else {
                            if (! ((String) criteria.get(i + 1)).equals("'All'")) {
                                if (! tmpWhere.equals("")) {
                                    tmpWhere += " AND ";    
                                }        
                                tmpWhere += (tblPrefix + i + "." + tmp + " = " + (String) criteria.get(i + 1));
                            }
                        }

                    } else {
                        //first
                        if (! ((String) criteria.get(i)).equals("'All'")) {
                            tmpWhere += (tblPrefix + i + "." + tmp + " = " + (String) criteria.get(i));
                        }
                        //second
                        tmp = (String) getFieldName().get(i + 1);
                        if (logicIdx < logic.size()) {
                            l = (String) logic.get(logicIdx);    
                        }
                        if (l.indexOf("NOT") != -1) {
                            if (! ((String) criteria.get(i + 1)).equals("'All'")) {
                                if (! tmpWhere.equals("")) {
                                    tmpWhere += " AND ";    
                                }
                                tmpWhere += (tblPrefix + i + "." + tmp +
                                            " != " +
                                            (String) criteria.get(i + 1));
                            }
                        } else {
                            if (! ((String) criteria.get(i + 1)).equals("'All'")) {
                                if (! tmpWhere.equals("")) {
                                    tmpWhere += " AND ";    
                                }
                                tmpWhere += (tblPrefix + i + "." + tmp +
                                            " = " +
                                            (String) criteria.get(i + 1));
                            }
                        }
                    }
                    
                    // Each pair is wrapped in parentheses so that the connector between pairs does
                    // not bind into a pair's own AND.
                    setWhereSql(getWhereSql() + "(" + tmpWhere + ") ");
                    // After each pair, the next word is taken two places on, but the index
                    // advances only while it is below logic.size()-2, so the last word it reaches
                    // repeats for the remaining pairs. The part before NOT is used as the
                    // connector. For example, logic [AND, AND, OR, OR] with two pairs gives
                    // (first) OR (second).
                    if (logicIdx < logic.size()) {
                        if (logicIdx < logic.size() - 2) {
                            logicIdx += 2;    
                        }
                        l = (String) logic.get(logicIdx); 
                        if (l.indexOf("NOT") != -1) {
                            l = l.substring(0, l.indexOf("NOT"));    
                        }                   
                        setWhereSql(getWhereSql() + " " + l + " ");                    
                    }                   
                }
                // A connector follows every pair, so 5 characters are cut from the end. For AND
                // that is " AND "; for OR it is the space after the parenthesis plus " OR ". With
                // empty logic no connector is written, and the cut falls inside the last group.
                setWhereSql(getWhereSql().substring(0, getWhereSql().length() - 5));
                // Drops the trailing ", " from the alias list.
                tableSql = tableSql.substring(0, tableSql.length() - 2);
            }
        }
    }

    /**
     * Treats entries as (lower, upper) pairs with one alias per pair and ORs the ranges together.
     * For example, columns A, B with criteria 10, 20 give (tblPrefix0.A >= 10 AND tblPrefix0.B <=
     * 20). logic is not read: the connector is fixed to OR, so only the first branch of the if
     * runs. Entries must be non-empty and even in number, or substring or get(i+1) throws.
     */
    public void makeRangeSql() {
        tableSql = "";
        setWhereSql("");
        if (fieldName != null) {
            for (int i = 0; i < getFieldName().size(); i=i+2) {
                tableSql = tableSql + tblName + " " + tblPrefix + i + ", ";
                String tmp = (String) getFieldName().get(i);
                String l = "OR";
                if (l.equals("AND") || l.equals("OR")) {
                    setWhereSql(getWhereSql() + "(" + tblPrefix + i + "." + tmp + " >= " +
                                (String) criteria.get(i) + " AND ");
                    tmp = (String) getFieldName().get(i+1);
                    setWhereSql(getWhereSql() + tblPrefix + i + "." + tmp + " <= " +
                                (String) criteria.get(i + 1) + ") " + l + " ");
                } else {
                    setWhereSql("(" + tblPrefix + i + "." + tmp + " <= " +
                                (String) criteria.get(i) + ") AND ");
                    tmp = (String) getFieldName().get(i+1);
                    setWhereSql(tblPrefix + i + "." + tmp + " >= " +
                                (String) criteria.get(i + 1) + ") " + l + " ");
                }
            }
            tableSql = tableSql.substring(0, tableSql.length() - 2);
            // Cuts the trailing " OR " so that the text ends in the last closing parenthesis.
            setWhereSql(getWhereSql().substring(0, getWhereSql().length() - 4));
        }
    }

    /**
     * Every six consecutive entries share one alias, tblPrefix plus n where n = i / 6. Inside a
     * block, entries form (lower, upper) pairs: even indices open a parenthesis and odd ones close
     * it. The conditions write the alias as l followed by n whatever tblPrefix is, so they match
     * tableSql's aliases only when tblPrefix is l.
     */
    public void makeRoiSql() {
        tableSql = "";
        setWhereSql("");
        String l = "";
        int prefixNumber = 0;
        if (fieldName != null) {
            for (int i = 0; i < getFieldName().size(); i++) {
                if (i % 6 == 0) {
                    prefixNumber = i / 6;
                    tableSql = tableSql + tblName + " " + tblPrefix + prefixNumber + ", ";
                }
                
                String tmp = (String) getFieldName().get(i);
                // Entry i reads logic[i+1] while one is left. After that, l keeps the last value
                // read, and with empty logic it stays empty.
                if (i < getLogic().size() - 1)

                {
                    l = (String) logic.get(i + 1);
                }
                // The word both joins a pair's lower and upper bounds and follows its closing
                // parenthesis. With AND throughout, columns A, B and criteria 1, 9 give (l0.A >= 1
                // AND l0.B <= 9).
                if (l.equals("AND") || l.equals("OR")) {
                    if (i % 2 == 0) {
                        setWhereSql(getWhereSql() + "(l" + prefixNumber + "." + tmp + " >= " +
                                    (String) criteria.get(i) + " " + l + " ");
                    } else {
                        setWhereSql(getWhereSql() + "l" + prefixNumber + "." + tmp + " <= " +
                                    (String) criteria.get(i) +
                                    ") " + l + " ");
                    }
                } else {
                    // Any word other than AND or OR reverses the comparisons to <= for the even
                    // entry and >= for the odd one.
                    if (i % 2 == 0) {
                        setWhereSql(getWhereSql() + "(l" + prefixNumber + "." + tmp + " <= " +
                                    (String) criteria.get(i) + " " + l + " ");
                    } else {
                        setWhereSql(getWhereSql() + "l" + prefixNumber + "." + tmp + " >= " +
                                    (String) criteria.get(i) +
                                    ") " + l + " ");
                    }
                }
            }
            tableSql = tableSql.substring(0, tableSql.length() - 2);
            // Drops 4 trailing characters: ") AND " leaves ") ", and ") OR " leaves ")".
            if (!getWhereSql().equals("")) {
                setWhereSql(getWhereSql().substring(0, getWhereSql().length() - 4));
            }
        }
    }
    
    /**
     * Package-private switch for the split branch of makeNestedTablesql. Nothing here turns it
     * off, so it stays on for later calls on the same instance.
     */
    void setContainsNot() {
        containsNot = true;
    }

    /**
     * Builds the complete query: distinct paper_id and experiment_id from experiment_tbl e,
     * limited to rows whose rowid is in a subquery of positive conditions and not in a subquery of
     * negated ones. The loop sorts each entry by its column or table name into fields, _tableSql
     * and sqlLogic, or into notFields, _notTableSql and notLogic. The code after the loop joins
     * those lists. The lists belong to the instance and are not cleared, so a second call appends
     * to what the first call left.
     */
    public String makeSql() {
        String all = "select distinct e.paper_id, e.experiment_id from experiment_tbl e where ";
        String subCommon = "select distinct e.rowid from experiment_tbl e";
        String notCommon = "e.rowid NOT in ";
        // Alias counters for the grouped kinds. Each advances only when a group closes, so all
        // members of one group share an alias.
        int locationCount =  0;
        int stimCount = 0;
        int respCount = 0;
        int rangeCount = 0;
        // Suppress the connector of the first negated entry and the first positive entry. Because
        // sqlLogic element k follows fields element k, each later entry's word ends up between it
        // and the entry before it.
        boolean firstNot = true;
        boolean firstAnd = true;
        // Each toggle is true while its kind expects the opening member of a group.
        boolean xtoggle = true;
        boolean ytoggle = true;
        boolean ztoggle = true;
        boolean stoggle = true;
        boolean rtoggle = true;
        boolean rangetoggle = true;
        boolean condUsed = false;
        boolean notCondUsed = false;
        // firstPass and sLogic let the later members of a stimuli, response or location group
        // reuse the logic word of the group's first member, so the whole group lands on one side.
        // The three kinds share these variables, so their groups must not interleave.
        boolean firstPass = true;
        String sLogic = "";
        
        for (int i = 0; i < fieldName.size(); i++) {
            
            String tmpLogic = "";
            // logic may be shorter than fieldName, and a missing word counts as empty, which is
            // positive. criteria, prefixes and tables must be at least as long as fieldName, or
            // elementAt throws.
            if (logic.size() > i) {
                tmpLogic = (String) logic.elementAt(i);   
            }
            
            String tmpCriteria = (String) criteria.elementAt(i);
            String tmpField = (String) fieldName.elementAt(i);
            String tmpPrefix = (String) prefixes.elementAt(i);
            String tmpTables = (String) tables.elementAt(i);

            // Age and TOTAL columns are ranges in consecutive pairs: first "(alias.col > c", then
            // "alias.col < c)". Each member's own word picks its side. The word is recorded on the
            // closing member and firstAnd is not consulted, so for a leading pair it lands between
            // the bounds. For example, MIN_AGE 18 then MAX_AGE 65 with prefix a and AND on the
            // second entry give (a0.MIN_AGE > 18 AND a0.MAX_AGE < 65).
            if (tmpField != null && (tmpField.indexOf("MIN_AGE") > -1 || tmpField.indexOf("MAX_AGE") > -1 || 
                                        tmpField.indexOf("TOTAL") > -1)) {
                if (tmpLogic.indexOf("NOT") > -1) {
                    if (rangetoggle) {
                        notFields.add("(" + tmpPrefix + rangeCount + "." +
                                    tmpField + " > " + tmpCriteria);
                        _notTableSql.add(tmpTables + " " +
                                        tmpPrefix + rangeCount);
                        rangetoggle = false;
                    } else {
                        notFields.add(tmpPrefix + rangeCount + "." + tmpField +
                                    " < " + tmpCriteria + ")");
                        _notTableSql.add(tmpTables + " " +
                                        tmpPrefix + rangeCount++);
                        rangetoggle = true;
                        // A bare NOT adds no connector to the negated list.
                        if (! tmpLogic.equals("NOT")) {
                            notLogic.add(tmpLogic.substring(0,tmpLogic.indexOf("NOT")));
                        }
                    }
                } else {
                    if (rangetoggle) {
                        fields.add("(" + tmpPrefix + rangeCount + "." + tmpField +
                                " > " + tmpCriteria);
                        _tableSql.add(tmpTables + " " +
                                        tmpPrefix + rangeCount);
                        rangetoggle = false;
                    } else {
                        fields.add(tmpPrefix + rangeCount + "." + tmpField +
                                " < " + tmpCriteria + ")");
                        _tableSql.add(tmpTables + " " +
                                        tmpPrefix + rangeCount++);
                        rangetoggle = true;
                        sqlLogic.add(tmpLogic);
                    }
                }
            } else if (tmpTables != null && (tmpTables.indexOf("STIMULI") > -1 || 
                                                tmpTables.indexOf("RESPONSE") > -1 ||
                                                tmpTables.indexOf("INSTRUCTION") > -1 || 
                                                tmpTables.indexOf("EXTERNAL_VARIABLE") > -1)) {
                // Stimuli entries come in pairs on one alias, and 'All' becomes like '%'. The
                // opening member records its group's word unless it is first in its list, and the
                // closing member records AND. So two positive pairs with OR on the second give
                // (alias0.a = x AND alias0.b = y) OR (alias1.a = ... AND alias1.b = ...).
                if (tmpTables.indexOf("STIMULI") > -1) {
                    String equation = "";
                    if (tmpCriteria.equals("'All'")) {
                        equation = " like '%'";   
                    } else {
                        equation = " = " + tmpCriteria;  
                    }                    
                    if (firstPass) {
                        sLogic = tmpLogic;      
                    } else {
                        tmpLogic = sLogic;
                    }
                    if (tmpLogic.indexOf("NOT") > -1) {
                        if (stoggle) {
                            notFields.add("(" + tmpPrefix + stimCount + "." + tmpField + 
                                           equation);
                            _notTableSql.add(tmpTables + " " + tmpPrefix + stimCount);
                            if (! firstNot) {
                                if (! tmpLogic.equals("NOT")) {
                                    notLogic.add(tmpLogic.substring(0, tmpLogic.indexOf("NOT")));        
                                } else {
                                    // A bare NOT on an opening member becomes AND NOT in the
                                    // negated list.
                                    notLogic.add("AND NOT");
                                }                                
                            } else {
                                firstNot = false;
                            }
                            stoggle = false;
                            firstPass = false;
                        } else {
                            notLogic.add("AND");
                            notFields.add(tmpPrefix + stimCount + "." + tmpField +
                                    equation + ")");
                            _notTableSql.add(tmpTables + " " + tmpPrefix + stimCount++);
                            stoggle = true;
                            firstPass = true;
                        }
                    } else { 
                        if (stoggle) {
                            fields.add("(" + tmpPrefix + stimCount + "." + tmpField +
                                equation);
                            _tableSql.add(tmpTables + " " + tmpPrefix + stimCount);
                            if (! firstAnd) {
                                sqlLogic.add(tmpLogic);    
                            } else {
                                firstAnd = false;
                            }
                            stoggle = false;
                            firstPass = false;
                        } else {
                            sqlLogic.add("AND");
                            fields.add(tmpPrefix + stimCount + "." + tmpField + equation +
                                    ")");
                            _tableSql.add(tmpTables + " " + tmpPrefix + stimCount++);
                            stoggle = true;
                            firstPass = true;
                        }
                    }
                } else {
                    // Response pairs follow the same scheme as stimuli, with their own counter and
                    // toggle.
                    if (tmpTables != null && tmpTables.indexOf("RESPONSE") > -1) {
                        String equation = "";
                        if (tmpCriteria.equals("'All'")) {
                            equation = " like '%'";   
                        } else {
                            equation = " = " + tmpCriteria;  
                        }                    
                        if (firstPass) {
                            sLogic = tmpLogic;      
                        } else {
                            tmpLogic = sLogic;
                        }
                        if (tmpLogic.indexOf("NOT") > -1) {
                            if (rtoggle) {
                                notFields.add("(" + tmpPrefix + respCount + "." + tmpField + 
                                        equation);
                                _notTableSql.add(tmpTables + " " + tmpPrefix + respCount);
                                if (! firstNot) {
                                    if (! tmpLogic.equals("NOT")) {
                                        notLogic.add(tmpLogic.substring(0, tmpLogic.indexOf("NOT")));
                                    } else {
                                        notLogic.add("AND NOT");
                                    }                                    
                                } else {
                                    firstNot = false;
                                }
                                rtoggle = false;
                                firstPass = false;
                            } else {
                                notLogic.add("AND");
                                notFields.add(tmpPrefix + respCount + "." + tmpField + equation +
                                     ")");
                                _notTableSql.add(tmpTables + " " + tmpPrefix + respCount++);
                                rtoggle = true;
                                firstPass = true;
                            }
                        } else {
                            if (rtoggle) {
                                fields.add("(" + tmpPrefix + respCount + "." + tmpField + equation);
                                _tableSql.add(tmpTables + " " + tmpPrefix + respCount);
                                if (! firstAnd) {
                                    sqlLogic.add(tmpLogic);                                
                                } else {
                                    firstAnd = false;
                                }
                                rtoggle = false;
                                firstPass = false;
                            } else {
                                sqlLogic.add("AND");
                                fields.add(tmpPrefix + respCount + "." + tmpField + equation + ")");
                                _tableSql.add(tmpTables + " " + tmpPrefix + respCount++);
                                rtoggle = true;
                                firstPass = true;
                            }
                        }
                    } else {
                        // Instruction and external-variable entries are single equality
                        // conditions, aliased by the loop index i rather than by a counter.
                        if (tmpTables != null && (tmpTables.indexOf("EXTERNAL_VARIABLE") > -1 ||
                                                    tmpTables.indexOf("INSTRUCTION") > -1)) { 
                            if (tmpLogic.indexOf("NOT") != -1) {
                                if (tmpPrefix != null) {                                                                        
                                    notFields.add(tmpPrefix + i + "." + tmpField + " = " +
                                             tmpCriteria);
                                    _notTableSql.add(tmpTables + " " +
                                                tmpPrefix + i);
                                } else {
                                    notFields.add(tmpField + " = " + tmpCriteria);
                                    // The null entry keeps _notTableSql aligned by index with
                                    // notFields while adding nothing to the FROM list.
                                    _notTableSql.add(null);
                                }
                                if (! firstNot) {  
                                    if (! tmpLogic.equals("NOT")) {
                                        notLogic.add(tmpLogic.substring(0, tmpLogic.indexOf("NOT")));
                                    } else {
                                        notLogic.add("AND NOT");
                                    }                                    
                                } else {
                                    firstNot = false;
                                }
                            } else {
                                if (tmpPrefix != null) { 
                                    fields.add(tmpPrefix + i + "." + tmpField + " = " + tmpCriteria);
                                    _tableSql.add(tmpTables + " " + tmpPrefix + i);
                                } else {
                                    fields.add(tmpField + " = " + tmpCriteria);
                                    _tableSql.add(null);
                                }
                                if (! firstAnd) {
                                    sqlLogic.add(tmpLogic);
                                } else {
                                    firstAnd = false;
                                }
                            }                            
                        }                        
                    }                    
                }
            } else if (tmpTables != null && (tmpTables.indexOf("BEHAVIORAL_DOMAIN") > -1 ||
                                                tmpField.indexOf("ICD_CODE") > -1)) {
                // Behavioral-domain tables, and ICD_CODE columns whose table name is non-null,
                // match by prefix: the closing quote is dropped and %' appended, so 'F3' becomes
                // like 'F3%'.
                if (tmpLogic.indexOf("NOT") != -1) {
                    if (tmpPrefix != null) {
                        notFields.add(tmpPrefix + i + "." + tmpField + " like " +
                                tmpCriteria.substring(0, tmpCriteria.length() - 1) + "%'");
                        _notTableSql.add(tmpTables + " " +
                                        tmpPrefix + i);
                    } else {
                        notFields.add(tmpField + " like " +
                                tmpCriteria.substring(0, tmpCriteria.length() - 1) + "%'");
                        _notTableSql.add(null);
                    }
                    if (! firstNot) {
                        if (! tmpLogic.equals("NOT")) { 
                            notLogic.add(tmpLogic.substring(0, tmpLogic.indexOf("NOT")));
                        } else {
                            notLogic.add("AND NOT");
                        }                        
                    } else {
                        firstNot = false;
                    }
                } else {
                    if (tmpPrefix != null) { 
                        fields.add(tmpPrefix + i + "." + tmpField + " like " +
                                tmpCriteria.substring(0, tmpCriteria.length() - 1) + "%'");
                        _tableSql.add(tmpTables + " " + tmpPrefix + i);
                    } else {
                        fields.add(tmpField + " like " + tmpCriteria.substring(0, tmpCriteria.length() - 1) + "%'");
                        _tableSql.add(null);
                    }
                    if (! firstAnd) {
                        sqlLogic.add(tmpLogic);
                    } else {
                        firstAnd = false;
                    }
                }
            } else if (tmpTables != null && tmpTables.indexOf("LOCATION") > -1) {
            
                // Location entries are X, Y and Z coordinate ranges in pairs, and each axis has
                // its own toggle. The word of the first location entry after the previous Z group
                // closes is reused by every entry until the next Z closes.
                if (firstPass) {
                    sLogic = tmpLogic;    
                } else {
                    tmpLogic = sLogic;    
                }                               
                
                if (tmpLogic.indexOf("NOT") != -1) {

                    // The first X entry writes "(alias.X_COORDINATE >= c" and the second writes
                    // "alias.X_COORDINATE <= c)". Each entry records a table line, so one alias
                    // appears several times in a row, and the adjacent-duplicate check during
                    // assembly merges them.
                    if (tmpField.equals("X_COORDINATE")) {
                        if (tmpPrefix != null) {
                            if (xtoggle) {
                                notFields.add("(" + tmpPrefix + locationCount + "." +
                                        tmpField + " >= " + tmpCriteria);
                                xtoggle = false;
                            }
                            else {
                                notFields.add(tmpPrefix + locationCount + "." +
                                        tmpField + " <= " + tmpCriteria + ")");
                                xtoggle = true;
                            }
                            _notTableSql.add(tmpTables + " " +
                                    tmpPrefix + locationCount);
                        } else {
                            // Without a prefix, the entry becomes a bare equality on the column,
                            // and a message goes to standard error.
                            System.err.println("Okay.  I guess tmpPrefix was null.  Please fix.");
                            notFields.add(tmpField + " = " + tmpCriteria);
                            _notTableSql.add(null);
                        }
                        if (!firstNot)  {
                            if (! tmpLogic.equals("NOT")) {
                                notLogic.add(tmpLogic.substring(0, tmpLogic.indexOf("NOT")));
                            } else {
                                notLogic.add("AND NOT");
                            }
                        } else {
                            firstNot = false;
                        }
                        firstPass = false;
                    } else if (tmpField.equals("Y_COORDINATE")) {
                        if (tmpPrefix != null) {
                            if (ytoggle) {
                                notFields.add("(" + tmpPrefix + locationCount + "." +
                                        tmpField + " >= " + tmpCriteria);
                                ytoggle = false;
                            }
                            else {
                                notFields.add(tmpPrefix + locationCount + "." +
                                        tmpField + " <= " + tmpCriteria + ")");
                                ytoggle = true;
                            }
                            _notTableSql.add(tmpTables + " " +
                                    tmpPrefix + locationCount);
                            
                        } else {
                            System.err.println("Okay.  I guess tmpPrefix was null.  Please fix.");
                            notFields.add(tmpField + " = " + tmpCriteria);
                            _notTableSql.add(null);
                        }
                        if (!firstNot)  {
                            if (! tmpLogic.equals("NOT")) {
                                notLogic.add(tmpLogic.substring(0, tmpLogic.indexOf("NOT")));
                            } else {
                                notLogic.add("AND NOT");
                            }
                        } else {
                            firstNot = false;
                        }
                        firstPass = false;
                    } else if (tmpField.equals("Z_COORDINATE")) {
                        if (tmpPrefix != null) {
                            if (ztoggle) {
                                notFields.add("(" + tmpPrefix + locationCount + "." +
                                        tmpField + " >= " + tmpCriteria);
                                ztoggle = false;
                                _notTableSql.add(tmpTables + " " + tmpPrefix +
                                        locationCount);
                            } else {
                                notFields.add(tmpPrefix + locationCount + "." +
                                        tmpField + " <= " + tmpCriteria + ")");
                                ztoggle = true;
                                _notTableSql.add(tmpTables + " " + tmpPrefix +
                                        locationCount);
                                // locationCount advances only after the closing Z entry, so the X,
                                // Y and Z bounds of one group share alias n.
                                locationCount++;
                            }
                        }
                        else {
                            System.err.println("Okay.  I guess tmpPrefix was null.  Please fix.");
                            fields.add(tmpField + " = " + tmpCriteria);
                            _notTableSql.add(null);
                        }
                        if (!firstNot) {
                            if (! tmpLogic.equals("NOT")) {
                                notLogic.add(tmpLogic.substring(0, tmpLogic.indexOf("NOT")));
                            } else {
                                notLogic.add("AND NOT");
                            }
                        } else {
                            firstNot = false;
                        }
                        // Setting firstPass again lets the next location entry capture a fresh
                        // logic word.
                        firstPass = true;
                    }
                } else {
                    // Positive side, built the same way as the negated branch above but adding to
                    // fields, _tableSql and sqlLogic.
                    if (tmpField.equals("X_COORDINATE")) {
                        if (tmpPrefix != null) {
                            if (xtoggle) {
                                fields.add("(" + tmpPrefix + locationCount + "." +
                                        tmpField + " >= " + tmpCriteria);
                                xtoggle = false;
                            }
                            else {
                                fields.add(tmpPrefix + locationCount + "." +
                                        tmpField + " <= " + tmpCriteria + ")");
                                xtoggle = true;
                            }
                            _tableSql.add(tmpTables + " " +
                                        tmpPrefix + locationCount);
                            
                        } else {
                            System.err.println("Okay.  I guess tmpPrefix was null.  Please fix.");
                            fields.add(tmpField + " = " + tmpCriteria);
                            _tableSql.add(null);
                        }
                        if (! firstAnd) {
                            sqlLogic.add(tmpLogic);    
                        } else {
                            firstAnd = false;
                        }
                        firstPass = false;
                    } else if (tmpField.equals("Y_COORDINATE")) {
                        if (tmpPrefix != null) {
                            if (ytoggle) {
                                fields.add("(" + tmpPrefix + locationCount + "." +
                                        tmpField + " >= " + tmpCriteria);
                                ytoggle = false;
                            }
                            else {
                                fields.add(tmpPrefix + locationCount + "." +
                                        tmpField + " <= " + tmpCriteria + ")");
                                ytoggle = true;
                            }
                            _tableSql.add(tmpTables + " " + tmpPrefix + locationCount);
                            
                        }
                        else {
                            System.err.println("Okay.  I guess tmpPrefix was null.  Please fix.");
                            fields.add(tmpField + " = " + tmpCriteria);
                            _tableSql.add(null);
                        }
                        if (! firstAnd) {
                            sqlLogic.add(tmpLogic);
                        } else {
                            firstAnd = false;
                        }
                        firstPass = false;
                    } else if (tmpField.equals("Z_COORDINATE")) {
                        if (tmpPrefix != null) {
                            if (ztoggle) {
                                fields.add("(" + tmpPrefix + locationCount + "." +
                                        tmpField + " >= " + tmpCriteria);
                                ztoggle = false;
                                _tableSql.add(tmpTables + " " + tmpPrefix +
                                        locationCount);
                            }
                            else {
                                fields.add(tmpPrefix + locationCount + "." +
                                        tmpField + " <= " + tmpCriteria + ")");
                                ztoggle = true;
                                _tableSql.add(tmpTables + " " + tmpPrefix +
                                        locationCount);
                                locationCount++;
                            }
                        }
                        else {
                            System.err.println("Okay.  I guess tmpPrefix was null.  Please fix.");
                            fields.add(tmpField + " = " + tmpCriteria);
                            _tableSql.add(null);
                        }
                        if (! firstAnd) {
                            sqlLogic.add(tmpLogic);    
                        } else {
                            firstAnd = false;
                        }
                        firstPass = true;
                    }
                }      
            } else {
                // Any other entry is a single equality aliased by the loop index.
                if (tmpLogic.indexOf("NOT") != -1) {
                    if (tmpPrefix != null) {
                        notFields.add(tmpPrefix + i + "." + tmpField + " = " + tmpCriteria);
                        _notTableSql.add(tmpTables + " " + 
                                        tmpPrefix + i);
                    } else {
                        notFields.add(tmpField + " = " + tmpCriteria);
                        _notTableSql.add(null);
                    }
                    if (! firstNot) {
                        // Here a bare NOT becomes AND, while the other kinds write AND NOT.
                        notLogic.add(tmpLogic.equals("NOT") ? "AND" : tmpLogic.substring(0, tmpLogic.indexOf("NOT")));
                    } else {
                        firstNot = false;
                    }
                } else {
                    if (tmpPrefix != null) {
                        fields.add(tmpPrefix + i + "." + tmpField + " = " + tmpCriteria);
                        _tableSql.add(tmpTables + " " + tmpPrefix + i);
                    } else {
                        fields.add(tmpField + " = " + tmpCriteria);
                        _tableSql.add(null);
                    }
                    if (! firstAnd) {
                        sqlLogic.add(tmpLogic);
                    } else {
                        firstAnd = false;
                    }
                    
                }
            }
        } //end for
        

        // These locals shadow the notWhereSql and notSql fields, and makeSql leaves those fields
        // unchanged.
        String notWhereSql = "";
        // The leading ", " lets the table list follow experiment_tbl e directly. The final
        // two-character trim then yields an empty string when no table was added.
        String notSql = ", ";
        String notPrev = "";
        String tmpNotTable = "";
        boolean notCondAdded = false;
        
        if (notFields.size() > 0) {
            for (int i = 0; i < notFields.size(); i++) {
                // A table is added only when it is non-null and differs from the last one added.
                // Only adjacent repeats are merged, so an alias that reappears later is listed
                // again.
                if (_notTableSql.elementAt(i) != null && !(notPrev.equals((String) _notTableSql.elementAt(i)))) {
                    tmpNotTable = (String) _notTableSql.elementAt(i);
                    // The first stimuli, response, instruction or external-variable table also
                    // brings in TABLE(e.CONDITION_COLUMN) c, once per subquery.
                    if ((tmpNotTable.indexOf("STIMULI") > -1 ||
                        tmpNotTable.indexOf("RESPONSE") > -1 ||
                        tmpNotTable.indexOf("INSTRUCTION") > -1 ||
                        tmpNotTable.indexOf("EXTERNAL_VARIABLE") > -1) &&
                            !notCondAdded) {
                        notSql = notSql + "TABLE(e.CONDITION_COLUMN) c, ";
                        notCondAdded = true;
                    }
                    notSql = notSql + tmpNotTable + ", ";
                    notPrev = tmpNotTable;
                }
                // notLogic element i follows notFields element i. When notLogic runs short, the
                // remaining conditions are separated only by spaces.
                notWhereSql = notWhereSql + notFields.elementAt(i) + " ";
    
                if (notLogic.size() > 0 && i < notLogic.size()) {
                    notWhereSql = notWhereSql + notLogic.elementAt(i) + " ";
                }
            }
        }
        
        String sql = ", ";
        String prev = "";
        String tmpTable = "";
        boolean condAdded = false;
        
        if (fields.size() > 0) {
            // whereSql is rebuilt only when there are positive conditions; otherwise it keeps
            // whatever an earlier builder left in it.
            whereSql = "";
            for (int i = 0; i < fields.size(); i++) {
                if (_tableSql.elementAt(i) != null && !(prev.equals((String) _tableSql.elementAt(i)))) {
                    tmpTable = (String) _tableSql.elementAt(i);
                    if ((tmpTable.indexOf("STIMULI") > -1 ||
                        tmpTable.indexOf("RESPONSE") > -1 ||
                        tmpTable.indexOf("INSTRUCTION") > -1 ||
                        tmpTable.indexOf("EXTERNAL_VARIABLE") > -1) &&
                            !condAdded) {
                        sql = sql + "TABLE(e.CONDITION_COLUMN) c, ";
                        condAdded = true;
                    }
                    sql = sql + _tableSql.elementAt(i) + ", ";
                    prev = (String) _tableSql.elementAt(i);
                }
                whereSql = whereSql + fields.elementAt(i) + " ";
    
                if (sqlLogic.size() > 0 && i < sqlLogic.size()) {
                    whereSql = whereSql + sqlLogic.elementAt(i) + " ";
                }
            }
        }
        
        String together = all;
        
        if (fields.size() > 0) {
            // For example, one condition a0.X = 1 on table T gives e.rowid in (select distinct
            // e.rowid from experiment_tbl e, T a0 where a0.X = 1 ).
            together += ("e.rowid in (" + subCommon +
                    sql.substring(0, sql.length() - 2) + " where " + 
                    whereSql + ") ");      
        }
       
        // The two subqueries are always joined by AND, whatever words the entries carried.
        if (fields.size() > 0 && notFields.size() > 0) {
            together += " AND ";
        }
        
        if (notFields.size() > 0) {
            together += (notCommon + "(" + subCommon + notSql.substring(0, notSql.length() - 2) + " where " + 
                    notWhereSql + ")"); 
        }
            
        // With no entries at all, the where keyword is followed directly by the order by clause.
        return together + " order by e.paper_id, e.experiment_id";
    }
}
