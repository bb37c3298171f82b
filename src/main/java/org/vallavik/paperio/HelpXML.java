/*
 * Reads help entries from XML whose root is helpSection and keeps them, in document order, as
 * HelpText objects in a Vector that getPv returns. Each constructor first sets the root tag and
 * the DTD identifiers, then loads from a string, an input stream or a file. The string route
 * passes through the checkInput shown here, which rejects an unexpected doctype system id or root
 * name; the file route uses an inherited checkInput for files, and the stream route needs only a
 * root. When loading fails or is skipped, pv stays null, so callers of getPv must handle null.
 */
package org.vallavik.paperio;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import org.vallavik.gui.MessageDialog;
import org.vallavik.util.BasicXML;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * XML for /DTDs/HelpText-1.0.dtd
 */
public class HelpXML extends BasicXML
{
	private Vector<HelpText> pv=null;

	public Vector<HelpText> getPv(){return pv;}
	
	/**
	 * rootTag and the system ids must be set before loading, because checkInput compares the
	 * parsed document against them.
	 */
	public HelpXML( String xml ) {
		super( null );
		rootTag = "helpSection";
		systemLOCAL = "HelpText-1.0.dtd";
		systemURL = "http://www.vallavik.org/DTDs/" + systemLOCAL;
		openHelpText( xml );
	}
	
	/**
	 * The stream is parsed and then closed here, so callers cannot reuse it; a failure to close
	 * only prints a stack trace.
	 */
	public HelpXML( InputStream in ) {
		super( null );
		rootTag = "helpSection";
		systemLOCAL = "HelpText-1.0.dtd";
		systemURL = "http://www.vallavik.org/DTDs/" + systemLOCAL;
		Document doc = parse( in );
		openHelpText( doc );
		try {
			in.close();
		}
		catch( IOException e ) {
			e.printStackTrace();
		}
	}

	public HelpXML( File f ) {
		super( null );
		rootTag = "helpSection";
		systemLOCAL = "HelpText-1.0.dtd";
		systemURL = "http://www.vallavik.org/DTDs/" + systemLOCAL;
		openFile( f );
	}

	/**
	 * Only names ending in lowercase .xml are loaded; any other existing file is ignored without a
	 * message, and pv stays null.
	 */
	public void openFile( File f ) {
		if( f != null && f.exists() ) {
			String name = f.getName();
			if( name.endsWith( ".xml" ) )
				openHelpTextDoc( f );
		} else {
			System.err.println( f.getAbsolutePath() + " doesn't exist!?!" );
		}
	}

	/**
	 * Stream route: there is no doctype or root-name check here, only the root of the parsed
	 * document.
	 */
	private void openHelpText( Document d ) {
		Node root = getRoot( d );
		if( root == null ) return;
		pv = getHelpElement( root );
	}
	
	private void openHelpText( String x ) {
		Node root = checkInput( x, "helpSection" );
		if( root == null ) return;
		pv = getHelpElement( root );
		for( int i = 0; i < pv.size(); i++ )
		{
		}
	}
	
	private void openHelpTextDoc( File f ) {
		Node root = checkInput( f, "helpSection" );
		if( root == null ) return;
		pv = getHelpElement( root );
		for( int i = 0; i < pv.size(); i++ )
		{
		}
	}
	
	private Vector<HelpText> getHelpElement( Node root ) {
		// The child count is read once up front. getHelpText removes only nodes inside each
		// helpElement, never its siblings, so walking with getNextSibling stays in step with this
		// count.
		int length = root.getChildNodes().getLength();
		Node child = root.getFirstChild();
		HelpText he = null;
		Vector<HelpText> pv = new Vector<HelpText>();
		for( int i = 0; i < length; i++ ) {
			if( "helpElement".equals( child.getNodeName() ) ) {
				he = getHelpText( child );
				pv.add( he );
			}
			child = child.getNextSibling();
		}
		return pv;
	}
	
	/**
	 * Consumes the element: every child is removed as it is read, so the DOM node is empty
	 * afterwards. Missing children leave the defaults of empty strings and coding level 0, and a
	 * repeated child overwrites the earlier value. Each recognised child must have a text child,
	 * because getFirstChild is dereferenced directly.
	 */
	private HelpText getHelpText( Node paper ) {
		String secname = "";
		int codLev = 0;
		String lang = "";
		String txt ="";
		while( paper.hasChildNodes() ) {
			Node child = paper.getFirstChild();
			if ( "#text".equals( child.getNodeName() ) ) {
				paper.removeChild( child );
				continue;
			}
			else if( "sectionName".equals( child.getNodeName() ) ) {
				Node text = child.getFirstChild();
				secname = text.getNodeValue();
				paper.removeChild( child );
				continue;		
			}
			else if( "language".equals( child.getNodeName() ) ) {
				Node text = child.getFirstChild();
				lang = text.getNodeValue();
				paper.removeChild( child );
				continue;	
			}
			else if( "codingLevel".equals( child.getNodeName() ) ) {
				Node in = child.getFirstChild();
				// The text must be a decimal integer, so "2" gives 2, and anything else makes
				// Integer.valueOf throw NumberFormatException.
				codLev = Integer.valueOf(in.getNodeValue());
				paper.removeChild( child );
				continue;
			}
			else if( "htmlText".equals( child.getNodeName() ) ) {
				Node text = child.getFirstChild();
				txt = text.getNodeValue();
				paper.removeChild( child );
				continue;	
			}
			// skip any other node (comments etc.) so the loop can finish
			paper.removeChild( child );
		}
		return new HelpText(secname,lang,codLev,txt);
			
	}
	
	protected Node checkInput(String xml, String type) 
	{
		Document in = parse( xml );
	
		// A parse failure is reported through checkError before null is returned.
		if(in == null)
		{
			checkError(true);
			return null;
		}
	
		// A document with no doctype passes this check; otherwise the system id must equal
		// systemURL or start with the vallavik host.
		if(in.getDoctype() != null)
		{
			String sys = in.getDoctype().getSystemId();
			// Example: a system id equal to systemURL or beginning with the vallavik host passes.
			// Any other id returns null and shows a dialog only when frame is set.
			if(!sys.equals(systemURL) && !sys.startsWith("http://www.vallavik.org"))
			{
				if(frame != null)
				{
					MessageDialog m = new MessageDialog(frame);
					m.setIconError();
					m.setOneButton("Invalid DTD", "Unable to read the " + type , MessageDialog.OKAY, true);
				}
				return null;
			}
		}
	
		Node root = getRoot(in);
		String rootName = root.getNodeName();
		// The root must be named rootTag exactly; type is used only in the dialog text.
		if(!rootName.equals(rootTag))
		{
			if(frame != null)
			{
				MessageDialog m = new MessageDialog(frame);
				m.setIconError();
				m.setOneButton("Invalid Root Type", "Unable to read the " + type, MessageDialog.OKAY, true);
			}
			return null;
		}
	
		return root;
	}

}
