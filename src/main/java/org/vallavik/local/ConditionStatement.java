/*
 * Holds four lists of terms (stimuli, responses, instructions and external variables) and renders
 * the non-empty ones as bracketed groups joined by " AND ". The lists are public and can also be
 * filled through the add_to methods and emptied together by clear_all.
 */
package org.vallavik.local;

import java.io.Serializable;
import java.util.Vector;

public class ConditionStatement extends GenericStatement implements Serializable {

    public Vector Stimulus;
    public Vector Response;
    public Vector Instruction;
    public Vector External;
    Stimulus stm_type = new Stimulus();
    Effect rsp_type = new Effect();

    public ConditionStatement() {
        Stimulus = new Vector();
        Response = new Vector();
        Instruction = new Vector();
        External = new Vector();
    }

    /**
     * to_string puts "\n" after each group, while to_long_string and toString put nothing.
     */
    public String to_string() {
        return (toString("\n"));
    }

    public String to_long_string() {
        return (toString(""));
    }

    public String toString() {
        return (toString(""));
    }

    /**
     * Each non-empty list becomes "[Label= a b ]" followed by delimiter, except External, which
     * gets none. When Stimulus is empty the text starts with " AND ", which is cut off: if only
     * Response holds "x" and delimiter is "", the result is "[Response= x ]".
     */
    public String toString(String delimiter) {
        String tmp = "";
        tmp += vectorToString("[Stimulus= ", Stimulus, delimiter);
        tmp += vectorToString(" AND [Response= ", Response, delimiter);
        tmp += vectorToString(" AND [Instruction= ", Instruction, delimiter);
        tmp += vectorToString(" AND [External Variable= ", External, "");

        if (tmp.indexOf(" AND ") == 0) {
            tmp = tmp.substring(5);
        }

        return (tmp);
    }

    public boolean is_stim_empty() {
        return Stimulus.size() == 0;
    }

    public boolean is_resp_empty() {
        return Response.size() == 0;
    }

    public boolean is_inst_empty() {
        return Instruction.size() == 0;
    }

    public boolean is_extern_empty() {
        return External.size() == 0;
    }

    public boolean is_all_empty() {
        return is_stim_empty() && is_resp_empty() &&
                is_inst_empty() && is_extern_empty();
    }

    public void add_to_stim(Object stm) {
        Stimulus.addElement(stm);
    }

    public void add_to_resp(Object rsp) {
        Response.addElement(rsp);
    }

    /**
     * Instructions and external variables take Strings, while stimuli and responses accept any
     * Object, which is rendered through its toString.
     */
    public void add_to_inst(String auth) {
        Instruction.addElement(auth);
    }

    public void add_to_extr(String auth) {
        External.addElement(auth);
    }

    public void clear_all() {
        Stimulus.removeAllElements();
        Response.removeAllElements();
        Instruction.removeAllElements();
        External.removeAllElements();
    }
}
