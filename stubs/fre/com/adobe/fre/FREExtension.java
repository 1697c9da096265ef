// Stand-in for the AIR runtime's FREExtension (com.adobe.fre, served by no registry):
// the interface that the runtime loads an extension through.
package com.adobe.fre;

public interface FREExtension {

	void initialize();

	void dispose();

	FREContext createContext(String contextType);
}
