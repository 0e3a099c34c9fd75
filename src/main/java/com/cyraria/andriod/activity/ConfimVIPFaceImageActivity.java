/*
 * Shows the cropped front image of a VIP card, plus the back image once one has been taken. The
 * back button sends the front path to UserAddVIPFcaeImageActivity to capture the other side. The
 * ok button saves a UserVip holding both image paths under the current user name, then opens
 * UserAddVIPInfoActivity with the front path. Both buttons finish this screen so it doesn't stay
 * on the back stack.
 */
package com.cyraria.andriod.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyraria.andriod.activity.db.helper.AddMyVipDBHelper;
import com.cyraria.andriod.util.DWConstants;
import com.cyraria.andriod.util.PicUtil;
import com.cyraria.openfire.model.UserVip;

/**
 * 确认裁剪好的贵宾卡图片：可再拍背面；完成时存入我的贵宾卡表，再去填写卡片资料
 */
public class ConfimVIPFaceImageActivity extends BaseActivity {
	/** 正面图片 */
	String facePath;
	/** 背面图片，未拍时为 null */
	String backPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Here the request comes after super.onCreate but still before setContentView, which is
		// what the window requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ActivityHeader.title(this, R.layout.header, R.layout.confim_vip_face));
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getString(R.string.add_my_vip));

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Extras come in two shapes. When only path is present, it is the front image. When
			// backpath is present, the front comes from facepath and path is ignored.
			facePath = extras.getString("path");
			if (extras.getString("backpath") != null) {
				backPath = extras.getString("backpath");
				facePath = extras.getString("facepath");
			}
		}

		ImageView faceImg = (ImageView) findViewById(R.id.confim_vip_face_img);
		faceImg.setImageBitmap(PicUtil.decodeFile(facePath, 300));
		Button backBtn = (Button) findViewById(R.id.confim_vip_back_btn);
		// Once a back image exists it is shown and the capture button is hidden, so a card never
		// gets a third image.
		if (backPath != null) {
			ImageView backImg = (ImageView) findViewById(R.id.confim_vip_back_img);
			backImg.setImageBitmap(PicUtil.decodeFile(backPath, 300));
			backImg.setVisibility(View.VISIBLE);
			backBtn.setVisibility(View.GONE);
		}

		// 拍摄背面
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ConfimVIPFaceImageActivity.this, UserAddVIPFcaeImageActivity.class);
				intent.putExtra("facepath", facePath);
				startActivity(intent);
				finish();
			}
		});

		// 完成：保存卡片并填写资料
		Button okBtn = (Button) findViewById(R.id.confim_vip_ok_btn);
		okBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				UserVip userVip = new UserVip();
				userVip.setImageSrc(facePath);
				// backPath is null when no back was taken, so the saved card then has no
				// MerImageSrc.
				userVip.setMerImageSrc(backPath);
				AddMyVipDBHelper addMyVipDBHelper = new AddMyVipDBHelper(getApplicationContext(),
						"addMyVipDBHelper", null, DWConstants.SQLite_VERSION);
				addMyVipDBHelper.save(userVip, currentUserDBHelper.getCurrentUserName());
				Intent intent = new Intent();
				intent.setClass(ConfimVIPFaceImageActivity.this, UserAddVIPInfoActivity.class);
				intent.putExtra("imgPath", facePath);
				startActivity(intent);
				finish();
			}
		});
	}
}
