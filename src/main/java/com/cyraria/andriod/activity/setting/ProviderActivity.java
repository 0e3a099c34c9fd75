/*
 * Lists the third-party platforms the server supports and opens the user's binding for the one
 * tapped. onCreate asks the server for the platform list; SystemProviderHandler receives the reply
 * and calls initUI, which stores the list in providerList and fills a ListView. A tap looks up the
 * provider at that position and asks the server for the current user's account on it. UxpHandler
 * takes that reply, packs pid, description, account, password and sync flag into a Bundle and
 * starts UserExtProviderActivity. Both handlers pass packets from xmppCallback to handleMessage in
 * a Message that carries them under the key "data".
 */
package com.cyraria.andriod.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.cyraria.andriod.activity.BaseActivity;
import com.cyraria.andriod.activity.R;
import com.cyraria.andriod.activity.db.helper.CurrentUserDBHelper;
import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.util.DWConstants;
import com.cyraria.andriod.xmpp.ProviderXMPPClient;
import com.cyraria.andriod.xmpp.UserExtProviderXMPPClient;
import com.cyraria.andriod.xmpp.packet.AndroidIQPacket;
import com.cyraria.andriod.xmpp.packet.ProviderPacket;
import com.cyraria.andriod.xmpp.packet.UserExtProviderPacket;
import com.cyraria.openfire.model.Provider;
import com.cyraria.openfire.model.User;
import com.cyraria.openfire.model.UserExtProvider;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import org.jivesoftware.smack.packet.Packet;

/**
 * 该界面显示系统中所有第三方网站
 */
public class ProviderActivity extends BaseActivity{
	
	TextView testtitle;
	List<WeakHashMap<String, Object>> userProviderUIList = new ArrayList<WeakHashMap<String, Object>>();
	/**
	 * Refilled by getProviderListData on every initUI call; each map is one row, keyed by the
	 * names in the adapter's from array.
	 */
	List<WeakHashMap<String, Object>> providerUIList = new ArrayList<WeakHashMap<String, Object>>();
	SimpleAdapter adapter;
	/**
	 * This stays null until the first successful platform reply, so taps before then do nothing;
	 * row positions index into it.
	 */
	List<Provider> providerList = null;
	Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A custom title must be requested before setContentView, and its layout is installed with
		// setFeatureInt after it, in the order Android requires.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		this.setContentView(R.layout.provider);
		// context is read by getSystemProvider, so it must be assigned before that request is
		// sent.
		context = this.getApplicationContext();
		//获取所有系统支持的第三方平台
		getSystemProvider();
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.discountinfo_header);
		testtitle = (TextView) findViewById(R.id.dis_title);
		testtitle.setText(R.string.user_setting_provider);
	}
	
		
	/**
	 * 查询用户扩展的第三方平台信息
	 * @param pid
	 * @param providerDesc
	 */
	private void getUserProvider(int pid, String providerDesc){
		//获取用户信息
		CurrentUserDBHelper currentUserDBHelper = new CurrentUserDBHelper(this,"currentUserDBHelper", null,DWConstants.SQLite_VERSION);
		User user = currentUserDBHelper.getCurrentUser();
		XMPPCallbackInterface callback = new UxpHandler(pid, providerDesc);
		// The user id is unboxed with intValue, so the current user must have a uid.
		UserExtProviderXMPPClient uepClient = new UserExtProviderXMPPClient(user.getUid().intValue(), pid, callback);
		//If the current server and user can't connect to openfire
		if (!uepClient.handle(context)) {
			Toast.makeText(this.getApplicationContext(),this.getString(R.string.internet_error),Toast.LENGTH_SHORT).show();
		}
	}
	
	private void getSystemProvider(){
		XMPPCallbackInterface callback = new SystemProviderHandler();
		ProviderXMPPClient uepClient = new ProviderXMPPClient(callback);
		//If the current server and user can't connect to openfire
		if (!uepClient.handle(context)) {
			Toast.makeText(this.getApplicationContext(),this.getString(R.string.internet_error),Toast.LENGTH_SHORT).show();
		}
	}
	
	class UxpHandler extends Handler implements XMPPCallbackInterface{

		private int pid;
		private String providerDesc;
		
		public UxpHandler(int pid, String providerDesc){
			this.pid = pid;
			this.providerDesc = providerDesc;
		}
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = new Bundle();
			bundle.putInt("pid", pid);
			bundle.putString("providerDesc", providerDesc);
			// The same packet is read twice: first as AndroidIQPacket for the success flag, then
			// as UserExtProviderPacket for the account list.
			AndroidIQPacket iqPacket = (AndroidIQPacket) msg.getData().getSerializable("data");
			
			if(!iqPacket.isSucceed()){
				Toast.makeText(ProviderActivity.this, getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
				return;
			}else{
				UserExtProviderPacket packet = (UserExtProviderPacket) msg.getData().getSerializable("data");
				// Only the first entry is used. With no entry, account and password are empty
				// strings and issyn is 0, so the next screen always receives all five keys.
				if(packet!=null && packet.getProviderList() != null && packet.getProviderList().size()>0){
					UserExtProvider uxp = packet.getProviderList().get(0);
					bundle.putString("account",uxp.getAccount());
					bundle.putString("password",uxp.getPassword());
					bundle.putInt("issyn", uxp.getIssyn());
				}else{
					bundle.putString("account","");
					bundle.putString("password","");
					bundle.putInt("issyn", 0);
				}
			}
			
			Intent userProviderIntent = new Intent(ProviderActivity.this, UserExtProviderActivity.class);
			userProviderIntent.putExtra("value", bundle);
			// This brings an existing UserExtProviderActivity to the front instead of stacking
			// another copy.
			userProviderIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(userProviderIntent);
		}
		
		public void xmppCallback(Packet packet) {
			Message msg = new Message();
			Bundle data = new Bundle();
			// The cast requires the packet to be Serializable, since it travels to handleMessage
			// inside the Message's Bundle.
			data.putSerializable("data", (Serializable) packet);
			msg.setData(data);
			this.sendMessage(msg);
		}


		public int getPid() {
			return pid;
		}

		public void setPid(int pid) {
			this.pid = pid;
		}


		public String getProviderDesc() {
			return providerDesc;
		}


		public void setProviderDesc(String providerDesc) {
			this.providerDesc = providerDesc;
		}
	}
	
	class SystemProviderHandler extends Handler implements XMPPCallbackInterface{
		public SystemProviderHandler(){
		}
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			AndroidIQPacket iqPacket = (AndroidIQPacket) msg.getData().getSerializable("data");
			if(!iqPacket.isSucceed()){
				Toast.makeText(ProviderActivity.this, ProviderActivity.this.getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
			}else{
				ProviderPacket packet = (ProviderPacket) msg.getData().getSerializable("data");
				// An error packet is dropped without any message, which leaves the list unfilled.
				if(packet!=null && packet.getError() == null){
					initUI(packet.getProviderList());
				}
				
			}
		}
		
		public void xmppCallback(Packet packet) {
			Message msg = new Message();
			Bundle data = new Bundle();
			msg.setData(data);
			data.putSerializable("data", (Serializable) packet);
			this.sendMessage(msg);
		}
	}
	
	
	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			//获取已绑定第三方平台--
			if(providerList != null){
				// position matches the index in providerList because the adapter rows are built
				// from that list in the same order.
				Provider provider = providerList.get(position);
				getUserProvider(provider.getPid(), provider.getDesc());
			}
		}
	};

    private void initUI(List<Provider> providerList) {
    	this.providerList = providerList;
    	String[] from = {"blog_sync_image", "blog_sync_label","blog_sync_value"};
		// The from keys map by position to the view ids: the image key to blog_sync_image, the
		// label to blog_sync_label and the value to blog_sync_value.
		adapter = new SimpleAdapter(this,
				getProviderListData(providerList), R.layout.blog_sync_grid_item, from, new int[] {
						R.id.blog_sync_image, R.id.blog_sync_label, R.id.blog_sync_value });
        ListView listView = (ListView) findViewById(R.id.blog_sync_gride);
        
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(listener);
        adapter.notifyDataSetChanged();
    }
    
    /**
     * Clears and reuses the same list, so each call replaces all rows; every row shows the
     * provider's icon, name and description.
     */
    private List<WeakHashMap<String, Object>> getProviderListData(List<Provider> providerList) {
    	providerUIList.clear();
    	for(Provider provider : providerList){
    		WeakHashMap<String, Object> dataHome = new WeakHashMap<String, Object>();
			dataHome.put("blog_sync_image", getProviderImageId(provider.getCode()));
			dataHome.put("blog_sync_label", provider.getName());
			dataHome.put("blog_sync_value", provider.getDesc());
			providerUIList.add(dataHome);
    	}
        return providerUIList;
    }
    
    /**
     * Maps a provider code to an icon, with case-sensitive matching. For example, "Sina" gives
     * sina and "RenRen" gives the qq icon, while "sina" or any unknown code gives default_avatar.
     * The initial qq value is always overwritten.
     */
    private int getProviderImageId(String code){
    	int imageid = R.drawable.qq;
    	if("MAIL".equals(code)){
    		imageid = R.drawable.mail;
    	}else if("MSN".equals(code)){
    		imageid = R.drawable.msn;
    	}else if("QQ".equals(code)){
    		imageid =  R.drawable.qq;
    	}else if("RenRen".equals(code)){
    		imageid = R.drawable.qq;
    	}else if("Sina".equals(code)){
    		imageid = R.drawable.sina;
    	}else{
    		imageid = R.drawable.default_avatar;
    	}
    	return imageid;
    }
}
