package org.vallavik.paperio.obj;

import org.vallavik.paper2.Paper;

public class ProseDescription {
    
    public String proseDescription;

    /** Takes the prose description from the given paper. */
    public ProseDescription(Paper p) {
    	// Throws a NullPointerException if the paper is null.
    	proseDescription = p.Prose_description;
    }
    
    public ProseDescription(String pd) {
    	proseDescription = pd;
    }
}
