// Stand-in for the AIR runtime's FREFunction (com.adobe.fre, served by no registry):
// a function that the app calls on an extension context.
package com.adobe.fre;

public interface FREFunction {

	FREObject call(FREContext context, FREObject[] args);
}
