/*
 * Adds a second paging window for uploaded cards that moves in step with the parent's VIP paging.
 * refresh resets it to 0–9 and marks an upload refresh. nextPage shifts both windows by pageSize.
 * initTitle also looks up the add, delete and sync buttons after the parent sets up the title.
 */
package com.cyraria.andriod.activity;

import android.os.Bundle;
import android.widget.Button;

import com.cyraria.andriod.activity.db.helper.CurrentUserDBHelper;
import com.cyraria.andriod.activity.db.helper.MyVipDBHelper;
import com.cyraria.andriod.activity.db.helper.UserUploadVipDBHelper;

/**
 * 我的贵宾卡列表的基类：在BaseListVipActivity之上加上传卡的分页和添加、删除、同步按钮
 */
public class BaseVipListActivity extends BaseListVipActivity {
	CurrentUserDBHelper currentUserDB;
	MyVipDBHelper myVipDBHelper;
	UserUploadVipDBHelper userUploadVipDBHelper;
	Button addViptButton;
	Button deleteButton;
	Button synchroButton;
	// 上传卡是否在刷新
	boolean isUpload = false;
	// 服务器上还有没有贵宾卡、上传卡
	boolean vipMore = false;
	boolean upLoadMore = false;
	int upLoadPageStart = 0;
	int upLoadPageEnd = 9;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Refers to the same object as the inherited currentUserDBHelper, read after
		// super.onCreate has run.
		currentUserDB = currentUserDBHelper;
	}

	@Override
	void initTitle() {
		super.initTitle();
		addViptButton = (Button) findViewById(R.id.addvipbutton);
		deleteButton = (Button) findViewById(R.id.deletevipbutton);
		synchroButton = (Button) findViewById(R.id.synchrovipbutton);
	}

	@Override
	protected void refresh() {
		upLoadPageStart = 0;
		upLoadPageEnd = 9;
		isUpload = true;
		// The upload window is reset before super.refresh, so anything the parent triggers already
		// sees the first page.
		super.refresh();
	}

	/**
	 * 贵宾卡和上传卡一起翻到下一页
	 */
	@Override
	protected void nextPage() {
		super.nextPage();
		// If pageSize is 10, the upload window moves from 0–9 to 10–19, the same step the parent
		// takes.
		upLoadPageStart += pageSize;
		upLoadPageEnd += pageSize;
	}

	protected void addFooterViewByLocalData(String vipCid) {
		// vipCid is not used; the call goes to the no-argument version.
		addFooterViewByLocalData();
	}
}
