/*
 * Session id, name and note; the note prints only when non-empty.
 */
package org.vallavik.paper2;

import java.io.Serializable;

public class Sessions implements Serializable {
    public int ID;
    public String Name, Note;
}
