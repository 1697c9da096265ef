// Stand-in for the AIR runtime's FREObject (com.adobe.fre, served by no registry):
// an ActionScript value handed to a function; this project reads none.
package com.adobe.fre;

/**
 * Has no members here, unlike the AIR runtime's FREObject, which reads and builds ActionScript
 * values.
 */
public class FREObject {
}
