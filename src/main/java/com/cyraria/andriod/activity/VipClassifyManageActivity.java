/*
 * Manages merchant categories stored through MerchantCategoryDBHelper: the user can add a category
 * by name, and can rename or delete user categories from a list. getCategoryMapList reloads every
 * category except the first stored row, in reverse order, into categoryMapList, which backs the
 * SimpleAdapter. Each add, rename and delete refills that list and notifies the adapter.
 * Categories with cid 10 or lower are system categories and are refused on click and in the delete
 * path. getName serves as the uniqueness test, and a false result is treated as a name already
 * taken.
 */
package com.cyraria.andriod.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.cyraria.andriod.activity.db.helper.MerchantCategoryDBHelper;
import com.cyraria.andriod.util.DWConstants;
import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.openfire.model.MerchantCategory;

import java.util.ArrayList;
import java.util.WeakHashMap;

public class VipClassifyManageActivity extends Activity {

	private EditText vipClassify;
	private Button addButton;
	private ListView vipListView;
	private SimpleAdapter vipAdapter;
	private MerchantCategoryDBHelper merchantCategoryDBHelper;
	/**
	 * A single instance is reused for every add; its name and cid are overwritten before each
	 * save.
	 */
	private MerchantCategory merchantCategory;
	private boolean isDel = true;

	/**
	 * Name field inside the rename dialog, rebound each time deleteAlertDialog builds a new
	 * dialog.
	 */
	private EditText vipCategory;
	// 显示数据库中的商户类型
	private ArrayList<WeakHashMap<String, Object>> merchantCategoryMapList = new ArrayList<WeakHashMap<String, Object>>();
	// 列表显示用的商户类型（去掉第一项）
	private ArrayList<WeakHashMap<String, Object>> categoryMapList = new ArrayList<WeakHashMap<String, Object>>();
	/**
	 * Highest stored cid from getLastCid, used to number the next user category.
	 */
	private int cid;
	private String vipCid;
	/**
	 * Shared by the add path (the name-free result of getName) and the rename path (the update
	 * result).
	 */
	private boolean isExist = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_classify_manage);
		merchantCategory = new MerchantCategory();
		vipClassify = (EditText) findViewById(R.id.classify_name);
		addButton = (Button) findViewById(R.id.add_classify);
		vipListView = (ListView) findViewById(R.id.vip_classify_list);
		// 链接数据库
		merchantCategoryDBHelper = new MerchantCategoryDBHelper(
				getApplicationContext(), "merchantCategoryDBHelper", null,
				DWConstants.SQLite_VERSION);
		// 加载商户类型列表
		categoryMapList.clear();
		// Must run after the helper above exists, since it reads from the database.
		getCategoryMapList(categoryMapList);
		// 为listView设置适配器
		vipAdapter = new SimpleAdapter(this, categoryMapList,
				R.layout.vip_classify_list,
				new String[] { "name", "img" }, new int[] {
						R.id.classify_name, R.id.del_classify });
		vipListView.setAdapter(vipAdapter);

		addButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A trimmed empty name only shows the prompt; no database call is made.
				if (SystemUtil.isStrNull(vipClassify.getText()).trim()
						.equals("")) {
					Toast.makeText(VipClassifyManageActivity.this,
							getString(R.string.classify).toString(), Toast.LENGTH_SHORT).show();
				} else {
					// 判断库中是否已经有该类型
					isExist = merchantCategoryDBHelper.getName(SystemUtil
							.isStrNull(vipClassify.getText()).trim());

					if (!isExist) {
						Toast.makeText(getApplicationContext(),
								getString(R.string.classify_exist).toString(),
								Toast.LENGTH_SHORT).show();
						vipClassify.setText("");
					} else {
						// 得到最后一个cid
						cid = merchantCategoryDBHelper.getLastCid();
						// System categories have cid 10 or lower. The first user category therefore
						// jumps to 100, and later ones continue from the highest cid, for example
						// 100 gives 101.
						if (cid <= 10) {
							// 系统分类之后，用户分类从100开始编号
							vipCid = "100";
						} else {
							vipCid = Integer.toString(cid + 1);
						}
						merchantCategory.setName(SystemUtil.isStrNull(
								vipClassify.getText()).trim());
						// vipCid is always produced from an int above, so parseInt cannot fail
						// here.
						merchantCategory.setCid(Integer.parseInt(vipCid));
						boolean b = merchantCategoryDBHelper
								.save(merchantCategory);
						if (b) {
							Toast.makeText(VipClassifyManageActivity.this,
									getString(R.string.classify_succeed)
											.toString(), Toast.LENGTH_SHORT).show();

						} else {
							Toast.makeText(VipClassifyManageActivity.this,
									getString(R.string.classify_error)
											.toString(), Toast.LENGTH_SHORT).show();
						}
					}
					// 清空editText中的值
					vipClassify.setText("");
					// 关闭软键盘
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), 0);
					// The list is rebuilt from the database after every add attempt, whether the
					// save succeeded or not, and the adapter is notified.
					categoryMapList.clear();
					//重置数据
					getCategoryMapList(categoryMapList);
					vipAdapter.notifyDataSetChanged();
					vipListView.setAdapter(vipAdapter);
				}
			}
		});
		vipListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int item,
					long arg3) {		
				// The stored cid goes through isStringNull for parseInt. For example, cid 7 only
				// shows the system-category toast, while cid 101 opens the edit dialog.
				if (Integer.parseInt(SystemUtil.isStringNull(categoryMapList
						.get(item).get("cid"))) <= 10) {
					Toast.makeText(VipClassifyManageActivity.this,getString(R.string.system_classify).toString(), Toast.LENGTH_SHORT).show();
				}
				else{
					deleteAlertDialog(item);
				}
			}
		});

	}

	// 加载商户类型（去掉第一项），倒序放入mapList
	public void getCategoryMapList(
			ArrayList<WeakHashMap<String, Object>> mapList) {
		
		// 去掉第一项
		merchantCategoryMapList.clear();//重新加载分组数据，清空list
		merchantCategoryDBHelper.loadAll(merchantCategoryMapList);
		// Drops the first row that loadAll returns, so it never appears in the list. loadAll must
		// yield at least one row, or remove throws IndexOutOfBoundsException.
		merchantCategoryMapList.remove(0);

		
		// Walks backwards so rows come out in reverse load order; for example, loaded A, B, C
		// become C, B, A. Each row is copied into a fresh map holding only cid, name and img.
		for (int i = merchantCategoryMapList.size() - 1; i >= 0; i--) {
			WeakHashMap<String, Object> map = new WeakHashMap<String, Object>();
			map.put("cid", merchantCategoryMapList.get(i).get("cid"));
			map.put("name", merchantCategoryMapList.get(i).get("name"));
			map.put("img", merchantCategoryMapList.get(i).get("img"));
			mapList.add(map);
		}
	}

	/**
	 * Builds one dialog for the category at position that offers delete, rename and cancel.
	 * Position indexes categoryMapList as currently shown.
	 */
	private void deleteAlertDialog(final int position) {
		StringBuilder  dialogMsg=new StringBuilder();
		 	//分类:
		    dialogMsg.append(getString(R.string.vip_classify).toString());
		  	dialogMsg.append(getString(R.string.everything_maohao).toString());
		    dialogMsg.append(categoryMapList.get(position).get("name"));
		
		AlertDialog.Builder builder3 = new AlertDialog.Builder(this);
		builder3.setTitle(getString(R.string.vip_vipcategory));
		builder3.setMessage(SystemUtil.isStrNull(dialogMsg));
		builder3.setPositiveButton(getString(R.string.delete).toString(),new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
				// Repeats the system-category check, so a cid of 10 or lower is never deleted even
				// if the dialog were opened for it.
				if (Integer.parseInt(SystemUtil
						.isStringNull(categoryMapList.get(position).get("cid"))) <= 10) {
					Toast.makeText(getApplicationContext(),getString(R.string.system_classify),Toast.LENGTH_SHORT).show();// 不能删除系统分类
				} else {
					// 数据库中删除该商户类型
					isDel = merchantCategoryDBHelper.delete(SystemUtil
							.isStrNull(categoryMapList.get(position).get("name")));
					if (isDel) {
						Toast.makeText(getApplicationContext(),getString(R.string.delete_friend_succeed),Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getApplicationContext(),	getString(R.string.classify_fail),Toast.LENGTH_SHORT).show();
					}
					categoryMapList.clear();
					//刷新数据
					getCategoryMapList(categoryMapList);
					vipAdapter.notifyDataSetChanged();
				}
									dialog.dismiss();
							}
			}
		);
		LayoutInflater inflater = getLayoutInflater();
		// The inflated layout supplies the text field for the new name shown inside this dialog.
		View layout = inflater.inflate(R.layout.vipcategory,
				(ViewGroup) findViewById(R.id.dialog));
		vipCategory = (EditText) layout.findViewById(R.id.etname);
		builder3.setView(layout).setNeutralButton(getString(R.string.updatevip),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int arg1) {
						if (SystemUtil.isStrNull(vipCategory.getText()).trim()
								.equals("")) {
							Toast.makeText(getApplicationContext(),
									getString(R.string.classify).toString(),
									Toast.LENGTH_SHORT).show();
						} else if (!merchantCategoryDBHelper.getName(SystemUtil
								.isStrNull(vipCategory.getText()).trim())) {
							// getName returns false when the name already exists
							Toast.makeText(getApplicationContext(),
									getString(R.string.classify_exist).toString(),
									Toast.LENGTH_SHORT).show();
						} else {
							// 根据cid修改成新的名称
							String cid = SystemUtil.isStrNull(categoryMapList
									.get(position).get("cid"));
							// The rename is keyed by cid, so the category keeps its number and
							// stays on the same side of the system cutoff.
							isExist = merchantCategoryDBHelper.update(SystemUtil
											.isStrNull(vipCategory.getText())
											.trim(), cid);
							if (isExist) {
								Toast.makeText(
										VipClassifyManageActivity.this,
										getString(
												R.string.update_vipclassify_succeed)
												.toString(), Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(
										VipClassifyManageActivity.this,
										getString(
												R.string.update_vipclassify_fail)
												.toString(), Toast.LENGTH_SHORT).show();
							}
						}
						// The dialog closes and the list reloads in every branch, including empty
						// or duplicate names.
						dialog.dismiss();
						//刷新
						categoryMapList.clear();
						//刷新数据
						getCategoryMapList(categoryMapList);
						vipAdapter.notifyDataSetChanged();
					}
				});
		builder3.setNegativeButton(
				getString(R.string.negative_button).toString(),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder3.create().show();
	}

}
