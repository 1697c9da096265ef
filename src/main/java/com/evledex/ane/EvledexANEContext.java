/*
 * Exposes one function to the AIR app: getFunctions maps "xiaoMiPay" to a new XiaoMiPayANEFunction
 * on each call, and dispose releases nothing.
 */
package com.evledex.ane;

import java.util.HashMap;
import java.util.Map;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

public class EvledexANEContext extends FREContext {

	@Override
	public Map<String, FREFunction> getFunctions() {
		Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
		functions.put("xiaoMiPay", new XiaoMiPayANEFunction());
		return functions;
	}

	@Override
	public void dispose() {}
}
