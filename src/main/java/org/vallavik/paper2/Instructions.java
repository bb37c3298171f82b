/*
 * One instruction of a condition; PaperToHtml prints both strings.
 */
package org.vallavik.paper2;

import java.io.Serializable;

public class Instructions implements Serializable {
    public String Instruction, Instruction_descr;
}
