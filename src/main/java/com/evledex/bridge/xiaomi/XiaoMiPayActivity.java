/*
 * Shows a full-screen payment page for a TV: a WebView on the left half loads a QR-code image and
 * a text panel on the right gives instructions. On creation it builds a device ID, asks the
 * billing server to create a payment, loads the returned QR image, and then polls the server every
 * 10 seconds until payment is confirmed, the poll budget runs out, or the user presses Back. Every
 * outcome is sent to the AIR side through the static _context as a PAY status event, 0 for paid
 * and -18003 otherwise, after which the activity finishes.
 */
package com.evledex.bridge.xiaomi;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adobe.fre.FREContext;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class XiaoMiPayActivity extends Activity {

	public static final String MYACTIVITY_ACTION = "com.evledex.bridge.xiaomi.XiaoMiPayActivity";
	/**
	 * Set by XiaoMiPayANEFunction before launch; it must be non-null by the time any outcome is
	 * dispatched, since every exit path calls it.
	 */
	public static FREContext _context;
	
	private static final String TAG = "XiaoMiPayActivity";
	private WebView webView;
	private TextView mContentView;
	private String uuid;
	/**
	 * Created lazily inside onPostExecute, so the delayed polls are posted to the UI thread.
	 */
	private Handler queryHandler = null;
	/**
	 * Poll budget: each unpaid result with budget left schedules one more query and decrements it,
	 * so at most 30 re-queries follow the first, roughly 300 seconds of waiting.
	 */
	private int waitCount = 30;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        RelativeLayout ui = new RelativeLayout(this);
        ui.setBackgroundColor(Color.parseColor("#3490DB"));

        webView = new WebView(this);
        // QR side in pixels, 340 by default and 512 when the screen density is above DENSITY_TV.
        int qrSize = 340;
        int densityDpi = getResources().getDisplayMetrics().densityDpi;
		if(densityDpi > DisplayMetrics.DENSITY_TV){
			qrSize = 512;
		}
        // Centres the square in the left half: with width 1920 and qrSize 340, x is (960 - 340) /
        // 2 = 310; with height 1080, y is (1080 - 340) / 2 = 370.
        webView.setX((width/2 - qrSize)/2);
        webView.setY((height - qrSize)/2);
        webView.setLayoutParams(new ViewGroup.LayoutParams(qrSize, qrSize));
        //不在浏览器打开url
        webView.setWebViewClient(new WebViewClient() {
            // Keeps any followed link inside this WebView rather than handing it to a browser.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true; // 截取url不跳转
            }
        });
        WebSettings settings = webView.getSettings();
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        ui.addView(webView);
		mContentView = new TextView(this);
		mContentView.setWidth(width/2);
		mContentView.setHeight(height);
		// The text panel fills the right half, starting 200 pixels down.
		mContentView.setX(width/2);
		mContentView.setY(200);
		mContentView.setTextSize(30);
		mContentView.setText("\n       【蜂蜂拼音乐园完整版】 30￥ \n 请使用【支付宝】扫描左侧二维码购买。\n           取消购买请按【返回键】");
		ui.addView(mContentView);

		setContentView(ui);
		// The device ID must be ready before createPay, since both server requests send it as the
		// uuid parameter.
		uuid = getDeviceID(this);
		createPay();
    }

    /**
     * Consumes every key by returning true; only Back has an effect, reporting -18003 and closing.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
			_context.dispatchStatusEventAsync("PAY", "-18003");
            finish();
        }
        return true;
    }

    /**
     * Builds XiaoMi_, followed by the Wi-Fi manager's MAC only when both the eth0 and wlan0 files
     * give nothing, then the Android ID and the serial number; a null part is appended by
     * StringBuilder as the text null.
     */
    private String getDeviceID(Context context){
        String macAddress = null;
        StringBuilder deviceId = new StringBuilder();
        deviceId.append("XiaoMi_");
        macAddress = DeviceUtil.getEthernetMac();
        if(TextUtils.isEmpty(macAddress) && TextUtils.isEmpty(DeviceUtil.getWlanMac())){
            macAddress = DeviceUtil.getWifiMacAddress(context);
            deviceId.append(macAddress);
        }
        deviceId.append(Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        deviceId.append(DeviceUtil.getSerialNumber());
        return deviceId.toString();
    }

	/**
	 * Asks whether the payment for uuid has been made; a state of 1 means paid, anything else
	 * waits 10 seconds and asks again while waitCount lasts. A missing or non-JSON response makes
	 * the parser throw, which is reported as -18003.
	 */
	public void checkPay(){
		new AsyncTask<Void, Void, String>() {
			@Override
	    	protected String doInBackground(Void... params) {		        	
				String response = "";
				try {
					String url="http://billing.example/qrcode/querypay.jsp?uuid="+uuid;
					response = executeHttpGet(url);
				} catch (Exception e) {
					e.printStackTrace();
					_context.dispatchStatusEventAsync("PAY", "-18003");
		            XiaoMiPayActivity.this.finish();
				}			        
				return response;
			}

			@Override
			protected void onPostExecute(String result) {
				Log.d(TAG, "checkPay Result"+result);
				try {
					JSONObject jsonObj=new JSONObject(result);
					if(jsonObj.getInt("state")==1){
						_context.dispatchStatusEventAsync("PAY", "0");
						XiaoMiPayActivity.this.finish();
					}else{
						if(queryHandler == null){
							queryHandler = new Handler();
						}
						if(waitCount <= 0){
							_context.dispatchStatusEventAsync("PAY", "-18003");
							XiaoMiPayActivity.this.finish();
						}else{
							queryHandler.postDelayed(new Runnable(){
	 				        	 public void run(){
	 				        		checkPay();
	 				        	 }
	 				         }, 10000);
							waitCount--;
						}
					}			        		
				} catch (Exception e) {
					e.printStackTrace();
					_context.dispatchStatusEventAsync("PAY", "-18003");
		            XiaoMiPayActivity.this.finish();
				}
				super.onPostExecute(result);
			}
		}.execute();
	}

	/**
	 * Asks the server to create the payment. A true pay field means it is already paid; otherwise
	 * error 0 supplies a QR image URL to show and starts polling, and any other error ends with
	 * -18003.
	 */
	public void createPay(){
		new AsyncTask<Void, Void, String>() {
			@Override
	    	protected String doInBackground(Void... params) {		        	
				String response = "";
				try {
					String url="http://billing.example/qrcode/checkpay_alipay.jsp?uuid="+uuid;
					response = executeHttpGet(url);
				} catch (Exception e) {
					e.printStackTrace();
					_context.dispatchStatusEventAsync("PAY", "-18003");
		            XiaoMiPayActivity.this.finish();
				}			        
				return response;
			}

			@Override
			protected void onPostExecute(String result) {
				Log.d(TAG, "createPay Result"+result);
				try {
					JSONObject jsonObj=new JSONObject(result);
					if(jsonObj.getBoolean("pay")){
						_context.dispatchStatusEventAsync("PAY", "0");
						XiaoMiPayActivity.this.finish();
					}else{
						if(jsonObj.getInt("error") == 0){
							webView.loadUrl(jsonObj.getString("qrcode_img_url"));
							// Polling begins only once the QR code is being shown, and this first
							// query runs without the 10-second delay.
							checkPay();
						}else{
							_context.dispatchStatusEventAsync("PAY", "-18003");
							XiaoMiPayActivity.this.finish();
						}
					}			        		
				} catch (Exception e) {
					e.printStackTrace();
					_context.dispatchStatusEventAsync("PAY", "-18003");
		            XiaoMiPayActivity.this.finish();
				}
				super.onPostExecute(result);
			}
		}.execute();
	}

    /**
     * Reads the whole response body into one string, with line breaks dropped because readLine
     * strips them; on any failure it reports -18003, finishes the activity and returns null.
     */
    public String executeHttpGet(String weburl) {
        BufferedReader buffer=null;
        StringBuffer sb = new StringBuffer();
        HttpURLConnection connection = null;
        String data=null;
        InputStreamReader inputReader=null;
        try {
            URL url = new URL(weburl);
            connection=(HttpURLConnection)url.openConnection();
            inputReader=new InputStreamReader(connection.getInputStream());
            buffer=new BufferedReader(inputReader);
            String value=null;
            while((value = buffer.readLine())!=null){
                sb.append(value);
            }
            data =sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, e.getMessage());
            _context.dispatchStatusEventAsync("PAY", "-18003");
            XiaoMiPayActivity.this.finish();
        }finally{
            // Both cleanup steps run whether or not reading succeeded; the connection is
            // disconnected before the reader is closed.
            if(connection!=null){
                connection.disconnect();
            }

            if(inputReader!=null){
                try{
                    inputReader.close();
                }catch(IOException e){
                    e.printStackTrace();
                }
            }
        }
        return data;
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the WebView when the activity is destroyed.
		webView.removeAllViews(); 
        webView.destroy(); 
	}
}
