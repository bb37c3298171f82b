/*
 * Declares an empty class with no members in this package.
 */
package org.vallavik.sleuth;

public class SearchServletIO {
}
