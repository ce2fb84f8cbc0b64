/*
 * Sends a text message either directly or through the system messaging app.
 */
package com.teldezo.guobo.entity;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;

public class MessageInterface
{
	private Context mContext;
	
	public MessageInterface(Context context)
	{
		this.mContext=context;
	}
	
	
	/**
	 * Null arguments become empty strings and autoSend defaults to N. Only exactly Y sends at once
	 * through SmsManager, firing the given broadcast when the message is sent; otherwise an SMSTO
	 * intent opens a composer with the body filled in.
	 */
	public void lanchActivity(String dest,String message,String autoSend)
    {
		if(dest==null)	dest="";
		if(message==null) message="";
		if(autoSend==null) autoSend="N";
			
		if("Y".equals(autoSend))
		{
	        SmsManager smsManager = SmsManager.getDefault();
	        
	        PendingIntent pi = PendingIntent.getBroadcast(mContext, 0, new Intent("com.teldezo.guobo.SMS_RECEIVER"), 0);
	        smsManager.sendTextMessage(dest, null, message, pi, null); 
		}
		else
		{
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SENDTO);
			intent.setData(Uri.parse("smsto:" + dest));
			intent.putExtra("sms_body", message);
			mContext.startActivity(intent);	
		}
    } 
	

}
