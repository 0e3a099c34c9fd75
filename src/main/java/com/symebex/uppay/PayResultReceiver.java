/*
 * Turns a payment result broadcast into a dialog. onReceive maps the PayResult extra to a
 * localized message, and showResultDialog displays that message with a confirm button.
 */
package com.symebex.uppay;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.cyraria.andriod.activity.R;

public class PayResultReceiver extends BroadcastReceiver{
    @Override
   	public void onReceive(Context c, Intent intent) {    	
       	// Only the exact values success, fail and cancel show a dialog; any other value is
       	// ignored.
       	String resultMessage = intent.getStringExtra("PayResult");        	 
   		if(resultMessage.equals("success"))
   		{          			     			    
   			String payOkText = c.getString(R.string.uppay_pay_success);        			  
			showResultDialog(payOkText,c);
   		}
   		else if(resultMessage.equals("fail"))
   		{
   			String failOkText = c.getString(R.string.uppay_pay_fail);        			  
			showResultDialog(failOkText,c);

   		}
   		else if(resultMessage.equals("cancel"))
   		{
   			String cancelOkText =c.getString(R.string.uppay_pay_cancel);        			  
			showResultDialog(cancelOkText,c);
   		}
   	}
    
    /**
     * Builds and shows the dialog on the given Context; the confirm button only dismisses it.
     */
    public void showResultDialog(String msg,Context c){
    	  AlertDialog dialog= new AlertDialog(c){
          };        			  
          dialog.setTitle(R.string.uppay_pay_result);
          dialog.setMessage(msg);
          dialog.setButton(c.getString(R.string.uppay_confirm), new DialogInterface.OnClickListener() {
				
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
          });
          dialog.show();	
    }
    
}
