/*
 * Coder and author contact details; PaperToHtml prints only the coder fields and isAuthor.
 */
package org.vallavik.paper2;

import java.io.Serializable;

public class Submitter implements Serializable {
    public String Coder_Name, Coder_Email, Coder_Phone, Coder_Address, coderType;
    public String Auth_Name, Auth_Email, Auth_Phone, Auth_Address;
    public boolean isAuthor, coding_present;
}
