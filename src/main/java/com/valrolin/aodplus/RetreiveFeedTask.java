/*
 * Fetches a short text response from a URL on a background thread, expecting the form "ip^vendor".
 * The main thread then stores the parts in default shared preferences and broadcasts a success or
 * error intent. doInBackground reads the body into one string, or "error" on any exception.
 * onPostExecute splits it, checks the IP part, and updates the failure counter "sentNumber", which
 * limits broadcasts.
 */
package com.valrolin.aodplus;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

class RetreiveFeedTask extends AsyncTask<String, Void, String> {
	//fetches the external ip address and vendor name from the given url
	public String nChipset = "";
	private Context theContext;
	public RetreiveFeedTask(Context context){
		 this.theContext=context;
	}
	protected void onPreExecute() {
		super.onPreExecute(); 
	}
	protected String doInBackground(String... params) {
		StringBuffer result = new StringBuffer();
		HttpURLConnection connection = null;
		try {
		// Only the first parameter is used, as the URL.
		URL url= new URL(params[0]);
		connection = (HttpURLConnection) url.openConnection();
		// Both timeouts are 1000 ms, so a slow server yields the "error" result.
		connection.setReadTimeout(1000);
		connection.setConnectTimeout(1000);
		        InputStreamReader streamReader = new 
		               InputStreamReader (connection.getInputStream());
		         BufferedReader in = new BufferedReader(streamReader);
		         String inputLine;
		         // Lines are joined without separators, so a multi-line body becomes one string.
		         while ((inputLine = in.readLine()) != null)
		                  result.append(inputLine);
		} catch (Exception e) {
			result = new StringBuffer("error");
			e.toString();
		} finally {
			if (connection != null)
				connection.disconnect();
		}
		
		nChipset=result.toString();
		//the result here is what we send to onPostExecute, in the form "ip^vendor"
		return result.toString();
	}
	protected void onPostExecute(String str){
		//Store the external IP address and vendor and broadcast the result.
		String ipaddress = "";
		String vendor = "";
		try {
			// Without a "^", temp has one element, so temp[1] throws and vendor stays empty while
			// the IP part is kept.
			String[] temp=str.split("\\^");
			ipaddress = temp[0]; //User IP
			vendor = temp[1]; //Vendor Name
			if(vendor==""){
				vendor=" ";
			}
		} catch (Exception e) {
			
		}
		
		final Intent i = new Intent("com.valrolin.android.GOT_EXTERNAL_IP");
		final Intent j = new Intent("com.valrolin.andoird.EXTERNAL_IP_ERROR");
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(theContext);
		SharedPreferences.Editor editor = prefs.edit();
		boolean isError=false;
		i.putExtra("com.valrolin.mywififree.isError", "no");
		final int sentNumber=prefs.getInt("sentNumber", 0);
		try {
			//true : valid address, store it
			if(ipaddress!=""&&ipaddress!=null&&!ipaddress.equals("")&&!ipaddress.equals("error")&&ipaddress.length()<=15){
					editor.putString("externalIP", ipaddress);
					editor.putString("vendorName", vendor);
					editor.putInt("sentNumber", 0);
			}
			//there is an error and should alert the user
			else{
				editor.putString("addressError", "1");
				editor.putString("externalIP", "");
				editor.putString("vendorName", "");
				// Each consecutive failure adds one to the counter; a stored success resets it to
				// 0.
				editor.putInt("sentNumber", sentNumber+1);
				isError=true;
				i.putExtra("com.valrolin.mywififree.isError", "error");
			}
			
			// apply writes asynchronously on API 9 and later; commit is the synchronous path for
			// older versions.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {editor.apply();}
			else {editor.commit();}
			
			// Uses the count read before this update: with 0 to 2 earlier failures a broadcast
			// goes out, and from 3 on neither intent is sent.
			if(sentNumber<3)
				theContext.sendBroadcast((isError?j:i));
		}catch (Exception e) {
				
			
			
		}
	}
}
