/*
 * Hosts a two-tab screen under a header bar: each tab runs its own activity, and two radio buttons
 * switch between the tabs by tag. On creation it builds the stacked layout, wires the radios,
 * registers the tabs, cancels notification 8, sets the title and hooks up the header's delete
 * button. That button and its on/off flag live in static fields of DWConstantVariable, so other
 * code shares them. Each press flips the flag, relabels the button and tells the current
 * UserPayDiscountActivity whether delete mode is on.
 */
package com.cyraria.andriod.activity;

import android.app.NotificationManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.cyraria.andriod.util.DWConstantVariable;

public class PayDiscountTabBarActivity extends TabActivity implements CompoundButton.OnCheckedChangeListener{
	private RadioButton mMyMerchantRadio,mMerchantRadio;
	private TabHost mHost;	
	private LayoutInflater layoutinflate;			
	private LayoutInflater listlayout;				
	private static TextView titleText;
	private static NotificationManager mNM;	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_normal);
    	LinearLayout myLayout = new LinearLayout(this); 
        myLayout.setOrientation(LinearLayout.VERTICAL);
        layoutinflate = getLayoutInflater();
        listlayout = getLayoutInflater();
        View more = layoutinflate.inflate(R.layout.header_ay_discount, null);
        View listv = listlayout.inflate(R.layout.tab_normal, null);
        myLayout.addView(more);
        myLayout.addView(listv);
        // The final content is a vertical layout with the header above the inflated tab layout.
        // The lookups below run after this call so that they find views inside it.
        setContentView(myLayout);     
        initRadios();
        setupIntent();
        mNM=(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNM.cancel(8);
 		titleText=(TextView) findViewById(R.id.title);
		titleText.setText(getString(R.string.merchant_pay_discount));
		DWConstantVariable.payDiscountDelButton=(Button)findViewById(R.id.top_delete);
		DWConstantVariable.payDiscountDelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The cast requires the tab activity currently shown to be a
				// UserPayDiscountActivity.
				UserPayDiscountActivity ainfoAct=(UserPayDiscountActivity)getLocalActivityManager().getCurrentActivity();
				// When the flag is true, the button shows merchant_pay_delete1 and the flag
				// becomes false. When it is false, the button shows merchant_pay_delete2 and the
				// flag becomes true.
				if(DWConstantVariable.paydisCountDelBoolean){
        			DWConstantVariable.payDiscountDelButton.setText(getString(R.string.merchant_pay_delete1));
        			DWConstantVariable.paydisCountDelBoolean=false;
				}else{
        			DWConstantVariable.payDiscountDelButton.setText(getString(R.string.merchant_pay_delete2));
        			DWConstantVariable.paydisCountDelBoolean=true;
				}
	        	ainfoAct.deleteDataView(DWConstantVariable.paydisCountDelBoolean);
			}
		});
		
    }    
    private void initRadios(){
     	mMyMerchantRadio= (RadioButton) findViewById(R.id.tab_button0);
    	mMerchantRadio= (RadioButton) findViewById(R.id.tab_button1);

     	mMyMerchantRadio.setOnCheckedChangeListener(this);
     	mMerchantRadio.setOnCheckedChangeListener(this);
    }
    
    /** Called when a radio button is checked */
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Only the newly checked button acts, and the one being unchecked is ignored. tab_button0
        // maps to mydiscount_tab and tab_button1 to merchant_tab, so these tags must match those
        // registered in setupIntent.
        if (isChecked) {
            switch (buttonView.getId()) {
                case R.id.tab_button0:
                	mHost.setCurrentTabByTag("mydiscount_tab");
                    break;
                case R.id.tab_button1:
                	mHost.setCurrentTabByTag("merchant_tab");
                    break;
               default:break;
            }
        }
    }
    
	private void setupIntent() {
         // mHost is assigned only here, so onCheckedChanged relies on setupIntent having already
         // run.
         mHost = getTabHost();
         Intent mMydiscountIntent=new Intent(this,MerchantPayDiscountActivity.class);        
         Intent mMerchantdisIntent=new Intent(this,UserPayDiscountActivity.class);        

         // Tag mydiscount_tab runs MerchantPayDiscountActivity and tag merchant_tab runs
         // UserPayDiscountActivity. Each tab uses a drawable as its indicator icon.
         mHost.addTab(mHost.newTabSpec("mydiscount_tab").
        		 			setIndicator(getString(R.string.m_merchant_pay_discount),
        			         getResources().getDrawable(R.drawable.bg_dot_dashed)).
        			         setContent(mMydiscountIntent));
         mHost.addTab(mHost.newTabSpec("merchant_tab").
         					setIndicator(getString(R.string.user_pay_discount),
				getResources().getDrawable(R.drawable.dashed_line)).
        			         setContent(mMerchantdisIntent));
		
	}    

}
