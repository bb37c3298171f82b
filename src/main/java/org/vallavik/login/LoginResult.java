package org.vallavik.login;

/**
 * What a login gives: the session key and the search and paper URLs to use with it.
 */
public class LoginResult {
	/**
	 * The array is stored and returned as given, so the caller and this object share it.
	 */
	private byte[] key;
	private String searchURL;
	private String getURL;

	public byte[] getKey() { return key; }
	public void setKey(byte[] key) { this.key = key; }
	public String getSearchURL() { return searchURL; }
	public void setSearchURL(String searchURL) { this.searchURL = searchURL; }
	public String getGetURL() { return getURL; }
	public void setGetURL(String getURL) { this.getURL = getURL; }
	}
