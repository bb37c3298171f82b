/*
 * Modality string plus comments; PaperToHtml prints only Modality.
 */
package org.vallavik.paper2;

import java.io.Serializable;

public class FunctionalModality implements Serializable {
    public String Modality, Comments;
}
