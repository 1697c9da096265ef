/*
 * Starts the payment activity from the AIR side: the caller's context is stored in the activity's
 * static field, then the activity is launched by its action string.
 */
package com.evledex.ane;

import android.content.Intent;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.evledex.bridge.xiaomi.XiaoMiPayActivity;

public class XiaoMiPayANEFunction implements FREFunction {
	
	private String TAG = "XiaoMiPayANEFunction";
	private FREContext _context;

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		this._context = context;
		try{
			XiaoMiPayActivity._context = this._context;
			Intent myIntent = new Intent(XiaoMiPayActivity.MYACTIVITY_ACTION);
			_context.getActivity().startActivity(myIntent);
		}catch(Exception e){
			// A launch failure is reported with this class's tag as the event code and the
			// exception message as the level.
			_context.dispatchStatusEventAsync(TAG, e.getMessage());
		}
		// Returns null at once; the payment outcome arrives later as a PAY status event sent by
		// the activity.
		return null;
	}

	public static void main(String[] args) {}

}
