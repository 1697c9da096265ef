/*
 * Native extension entry point whose only work is handing out a new EvledexANEContext for any
 * context type; setup and teardown do nothing.
 */
package com.evledex.ane;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class EvledexANEExtension implements FREExtension {

	@Override
	public void dispose() {}

	@Override
	public void initialize() {}

	@Override
	public FREContext createContext(String contextType) {
		return new EvledexANEContext();
	}
}
