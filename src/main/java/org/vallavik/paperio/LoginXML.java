/*
 * Stores and retrieves a user name and password in a login element of a DOM document, which may be
 * the root itself or a direct child of it. setLogin finds or creates that element and rewrites its
 * children, and the getters read them back. The byte-key variants Base64-encode the key on write
 * and decode it on read, so setLogin with a key pairs with getLoginKey, while getPassword returns
 * the stored text as it is.
 */
package org.vallavik.paperio;

import javax.swing.JFrame;

import org.vallavik.util.Base64;
import org.vallavik.util.BasicXML;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LoginXML extends BasicXML 
{
	private static String LOGIN = "login";
	private static String NAME = "name";
	private static String PASSWORD = "password";
	
	public LoginXML(JFrame frame)
	{
		super(frame);
		rootTag = LOGIN;
		systemLOCAL = "Login-1.0.dtd";
		systemURL = "http://www.vallavik.org/DTDs/" + systemLOCAL;
	}

	@Override
	public void print( Document d ) {
		System.out.println( "Login: " + getLoginName( d ) );
		// The password itself is never printed: a present one shows as asterisks and a missing one
		// as null.
		System.out.println( "Pword: " + ( getPassword( d ) != null ? "********" : null ) );
	}

	private Node getLoginNode( Document d, boolean createOne ) 
	{
		Node login = null;
		Node root = getRoot( d );
		if( root == null ) return null;
		// If the root itself is named login, it is used and the sibling search below is skipped.
		if( LOGIN.equals( root.getNodeName() ) ) login = root;

		Node first = root.getFirstChild();
		Node child = first;
		while(login == null && child != null && !LOGIN.equals( child.getNodeName() ) ) {
			child = child.getNextSibling();
		}

		// child is null here when no direct child is named login, so login stays null unless
		// createOne asks for a new element.
		if(login == null) login = child;
		if(createOne && login == null) {
			login = d.createElement(LOGIN);
			if(first != null) {
				// Inserting before the first child puts the new login element, preceded by its
				// text node, at the start of the root.
				root.insertBefore( d.createTextNode( n + t ), first );
				root.insertBefore(login, first);
			} else {
				root.appendChild( d.createTextNode( n + t ) );
				root.appendChild(login);
			}
		}

		return login;
	}

	public void setLogin(Document d, String name, byte[] key)
	{
		String password = null;
		// A null or empty key stores no password element, and the rewrite removes any existing
		// one.
		if( key != null && key.length > 0 )
		{
			password = Base64.encodeBytes(key, 2);
		}
		setLogin( d, name, password );
	}


	public void setLogin( Document d, String name, String password ) {
		Node loginNode = getLoginNode( d, true );
		
		if( loginNode == null ) {
			System.err.println( "LoginXML.setLogin - unable to get login ndoe" );
			return;
		}
		
		// All existing children are removed first, so a value left out of this call, such as a
		// null name or password, disappears from the document.
		while( loginNode.hasChildNodes() ) {
			loginNode.removeChild( loginNode.getFirstChild() );
		}
		
		if( name != null ) {
			loginNode.appendChild( d.createTextNode( n + t + t ) );
			Element nameNode = d.createElement( NAME );
			nameNode.appendChild( d.createTextNode( name ) );
			loginNode.appendChild( nameNode );
		}
		
		if( password != null ) {
			loginNode.appendChild( d.createTextNode( n + t + t ) );
			Element pwordNode = d.createElement( PASSWORD );
			pwordNode.appendChild( d.createTextNode( password ) );
			loginNode.appendChild( pwordNode );
		}
		
		loginNode.appendChild( d.createTextNode( n + t ) );
	}
	
	private String getLoginProperty( Document d, String property ) {
		Node login = getLoginNode( d, false );
		if( login == null ) {
			System.err.println(  "LoginXML - unable to find login information in XML document" );
			return null;
		}

		NodeList nodes = login.getChildNodes();
		int size = 0;
		if( nodes != null ) size = nodes.getLength();
		
		for( int i = 0; i < size; i++ ) {
			Node child = nodes.item(i);
			// Only direct children are searched, and the first match wins; an element with no text
			// returns null.
			if (property.equals( child.getNodeName() )) {
				Node text = child.getFirstChild();
				if( text == null ) return null;
				return text.getNodeValue();
			}
		}
		
		System.err.println(  "LoginXML - login information does not contain " + property );
		return null;
	}

	public String getLoginName(Document d)
	{
		return getLoginProperty(d, NAME);
	}

	public byte[] getLoginKey(Document d)
	{
		// Reverses the Base64 encoding that setLogin applies to a byte key.
		String encoded = getLoginProperty(d, PASSWORD);
		if(encoded == null) return null;

		return Base64.decode(encoded);
	}
	
	public String getPassword(Document d)
	{
		// Returns the raw element text, which is the Base64 form when the password was written
		// from a key.
		return getLoginProperty(d, PASSWORD);
	}
}
