/*
 * Holds and edits one external provider setting (a sync flag, an account and a password) and shows
 * it as three list rows. onCreate seeds the shared userProvider model from the Intent through
 * createProviderData, lets saved instance state override the editable fields, and then builds the
 * rows in initUI. A tap toggles the flag or opens a dialog whose callback writes the new value
 * into userProvider and calls initUI again. onDestroy hands the final model to
 * UserExtProviderXMPPClient.handle and shows a toast if that call throws.
 */
package com.cyraria.andriod.activity.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.cyraria.andriod.activity.BaseActivity;
import com.cyraria.andriod.activity.R;
import com.cyraria.andriod.activity.common.ActionCallback;
import com.cyraria.andriod.activity.common.CommonDialog;
import com.cyraria.andriod.activity.db.helper.CurrentUserDBHelper;
import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.util.DWConstants;
import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.andriod.xmpp.UserExtProviderXMPPClient;
import com.cyraria.openfire.model.UserExtProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public class UserExtProviderActivity extends BaseActivity {

	Context context;

	TextView testtitle;

	/**
	 * Rows for the adapter; each map uses the keys "userinfo_lable" and "userinfo_value", which
	 * must match the from array in initUI.
	 */
	List<WeakHashMap<String, Object>> userProviderList = new ArrayList<WeakHashMap<String, Object>>();

	SimpleAdapter adapter = null;

	/**
	 * Single model shared by every step: seeded in createProviderData, changed by clicks and
	 * dialog callbacks, written in onSaveInstanceState and sent in onDestroy.
	 */
	private UserExtProvider userProvider = new UserExtProvider();

	/**
	 * Row positions; these must match the order in which getListData adds rows (sync, account,
	 * password), or clicks act on the wrong field.
	 */
	private static final int FUNC_ISSYNC = 0;

	private static final int FUNC_ACCOUNT = 1;

	private static final int FUNC_PASSWORD = 2;



	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Android requires window features to be requested before setContentView, or it throws.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		// The Intent values form the baseline, so this runs before the saved-state restore;
		// restored values then replace only issyn, account and password.
		createProviderData();
		if (savedInstanceState != null) {
			userProvider.setIssyn(savedInstanceState.getInt("issyn"));
			userProvider.setAccount(savedInstanceState.getString("account"));
			userProvider.setPassword(savedInstanceState.getString("password"));
		}

		setContentView(R.layout.user_ext_provider);
		setTitle(getString(R.string.user_ext_provider_desc));
		// Kept for onDestroy, where it is passed to the XMPP client.
		context = getApplicationContext();
		// Must follow setContentView, because initUI looks up the list view in that layout.
		initUI();

		TextView descText = (TextView) this
				.findViewById(R.id.user_ext_provider_desc);
		descText.setText(userProvider.getDesc());

		// 使自定义的标题生效
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.discountinfo_header);

		testtitle = (TextView) this.findViewById(R.id.dis_title);
		testtitle.setText(R.string.user_setting_provider);

	}

	private void initUI() {

		// Rebuilds the rows from the current model; every edit calls initUI again, which creates a
		// fresh adapter and rebinds the listener.
		getListData(userProvider);

		String[] from = new String[] { "userinfo_lable", "userinfo_value" };
		// 建立一个适配器
		adapter = new SimpleAdapter(this, userProviderList,
				R.layout.userinfo_grid_item, from, new int[] {
						R.id.userinfo_lable, R.id.userinfo_value });

		// 定义列表对应的組件
		ListView listView = (ListView) findViewById(R.id.user_ext_provider_gride);
		// 添加适配器
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(listener);

		adapter.notifyDataSetChanged();
	}

	OnItemClickListener listener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			switch (position) {
			case FUNC_ISSYNC:

				// Any positive issyn becomes 0 and anything else becomes 1; for example, 2 turns
				// into 0 and -1 turns into 1.
				if (!(userProvider.getIssyn() > 0)) {
					userProvider.setIssyn(1);
				} else {
					userProvider.setIssyn(0);
				}
				initUI();
				break;
			case FUNC_ACCOUNT:			
				// The dialog passes back the entered text; storing it and then calling initUI
				// makes the account row show the new value.
				ActionCallback accountActionCallback = new ActionCallback(){
					@Override
					public void callback(String newValue) {
						userProvider.setAccount(newValue);
						initUI();

					}
				};
				CommonDialog.openDialog(UserExtProviderActivity.this,
								getString(R.string.user_ext_provider_account),
								userProvider.getAccount(),
								accountActionCallback,
								false);


				break;
			case FUNC_PASSWORD:	
				ActionCallback passwordActionCallback = new ActionCallback(){
					@Override
					public void callback(String newValue) {
						userProvider.setPassword(newValue);
						initUI();
					}
				};
				// The dialog receives the plain password, while the list row only ever shows it
				// masked.
				CommonDialog.openPasswordDialog(UserExtProviderActivity.this,
						getString(R.string.user_ext_provider_password),
						userProvider.getPassword(),
						passwordActionCallback,
						false);

				break;
			default:
				break;
			}
		}
	};

	/**
	 * 新建个人登录信息
	 */
	private void createProviderData() {
		// Reads the "value" bundle with the keys pid, providerDesc, issyn, account and password;
		// Bundle returns 0 for any int key that is missing.
		Bundle bundle = getIntent().getBundleExtra("value");
		int pid = bundle.getInt("pid");
		String providerDesc = bundle.getString("providerDesc");
		int issyn = bundle.getInt("issyn");
		String account = bundle.getString("account");
		String password = bundle.getString("password");

		CurrentUserDBHelper currentUserDBHelper = new CurrentUserDBHelper(this,
				"currentUserDBHelper", null, DWConstants.SQLite_VERSION);

		// The uid comes from the local current-user database, not from the Intent.
		int uid = currentUserDBHelper.getCurrentUid();

		userProvider.setUid(uid);
		userProvider.setPid(pid);
		userProvider.setIssyn(issyn);

		// Both null and the literal text "null" become "", so the row and the dialog start blank.
		if (account == null || account.equals("null"))
			account = "";

		if (password == null || password.equals("null"))
			password = "";

		userProvider.setAccount(account);
		userProvider.setPassword(password);
		userProvider.setDesc(providerDesc);
	}

	/**
	 * 创建个人登录信息
	 * 
	 * @param userProvider
	 */
	private void getListData(UserExtProvider userProvider) {

		// Cleared first so that repeated initUI calls replace the three rows instead of adding
		// duplicates.
		userProviderList.clear();
		int issync = userProvider.getIssyn();
		String account = userProvider.getAccount();
		String password = userProvider.getPassword();

		WeakHashMap<String, Object> isSyncData = new WeakHashMap<String, Object>();
		isSyncData.put("userinfo_lable",
				getString(R.string.user_ext_provider_issyn));
		// Uses the same greater-than-zero rule as the toggle in onItemClick.
		if (issync > 0) {
			isSyncData.put("userinfo_value",
					getString(R.string.user_ext_provider_issyn_yes));

		} else {
			isSyncData.put("userinfo_value",
					getString(R.string.user_ext_provider_issyn_no));
		}
		userProviderList.add(isSyncData);

		WeakHashMap<String, Object> accountData = new WeakHashMap<String, Object>();
		accountData.put("userinfo_lable",
				getString(R.string.user_ext_provider_account));
		accountData.put("userinfo_value", account);
		userProviderList.add(accountData);

		WeakHashMap<String, Object> passwordData = new WeakHashMap<String, Object>();
		passwordData.put("userinfo_lable",
				getString(R.string.user_ext_provider_password));
		// Masks the password with one '*' per character; for example, "abc" is shown as "***".
		if (password != null && password.length() > 0) {
			int length = password.length();
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < length; i++) {
				sb.append("*");
			}
			passwordData.put("userinfo_value", SystemUtil.isStrNull(sb));
		} else {
			passwordData.put("userinfo_value", "");

		}
		userProviderList.add(passwordData);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the editable fields are saved; pid, uid and desc are rebuilt from the Intent when
		// the activity is recreated.
		outState.putInt("issyn", userProvider.getIssyn());
		outState.putString("account", userProvider.getAccount());
		outState.putString("password", userProvider.getPassword());
	}

	/***
	 * 离开时 保存信息
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// A null callback is passed, so the only failure reported here is an exception thrown by
		// handle, which is shown as a toast.
		XMPPCallbackInterface callback = null;
		UserExtProviderXMPPClient uep = new UserExtProviderXMPPClient(
				userProvider, callback);
		try {
			// onDestroy also runs when the activity is recreated, for example on rotation, so the
			// model is sent each time that happens.
			uep.handle(context);
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.internet_error), Toast.LENGTH_SHORT)
					.show();
		}

	}


}
