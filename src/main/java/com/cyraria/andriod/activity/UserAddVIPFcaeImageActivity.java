/*
 * Captures a card image by camera or from the gallery and saves it to a new timestamped file under
 * .dwcache/vip on external storage, then passes the path to UserAddVIPActivity. The camera writes
 * straight to the file through the "output" extra, while a gallery pick is copied into it in
 * onActivityResult. The field f links the button tap to the result, and only a file that exists is
 * passed on. With a facepath extra the new image is sent as backpath along with the front path;
 * otherwise it is sent as path.
 */
package com.cyraria.andriod.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.cyraria.andriod.util.SystemUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 添加贵宾卡第一步：拍摄（或从图库选择）卡的正面；带 facepath 时拍摄背面。图片交给 UserAddVIPActivity 裁剪
 */
public class UserAddVIPFcaeImageActivity extends BaseActivity {
	/** 已拍好的正面图片，拍背面时才有 */
	String facePath;
	private File f;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called before setContentView, which is the point Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ActivityHeader.title(this, R.layout.header, R.layout.user_add_vip_face));
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getString(R.string.add_my_vip));

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			facePath = extras.getString("facepath");
		}
		TextView tip = (TextView) findViewById(R.id.add_vip_face_tip);
		if (facePath != null) {
			tip.setText(getString(R.string.add_vip_back_tip));
		}

		Button cameraBtn = (Button) findViewById(R.id.add_vip_camera);
		cameraBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 拍照
				f = newImageFile();
				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
				intent.putExtra("output", Uri.fromFile(f));
				startActivityForResult(intent, 0);
			}
		});
		Button picsBtn = (Button) findViewById(R.id.add_vip_pics);
		picsBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 从图库选择
				f = newImageFile();
				Intent intent = new Intent("android.intent.action.GET_CONTENT");
				intent.setType("image/*");
				startActivityForResult(intent, 1);
			}
		});
	}

	private File newImageFile() {
		File file = new File(Environment.getExternalStorageDirectory(),
				"/.dwcache/vip/" + System.currentTimeMillis() + ".jpg");
		// Creates the folder so the camera app and the copy can write the file.
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		return file;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Nothing happens when the user cancels or when no button has chosen a target file.
		if (resultCode != RESULT_OK || f == null) {
			return;
		}
		// Request 1 is the gallery pick; for request 0 the camera has already written f itself.
		if (requestCode == 1 && data != null && data.getData() != null) {
			// 图库图片复制到卡片文件
			try {
				InputStream in = getContentResolver().openInputStream(data.getData());
				OutputStream out = new FileOutputStream(f);
				byte[] buf = new byte[4096];
				int len;
				// read returns -1 at end of stream, which ends the loop.
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
				in.close();
				out.close();
			} catch (Exception e) {
				// A copy error is only logged; the existence check below decides whether to go on.
				SystemUtil.Log(e);
			}
		}
		// For the camera, the file exists only if the camera app wrote it.
		if (f.exists()) {
			Intent intent = new Intent();
			intent.setClass(UserAddVIPFcaeImageActivity.this, UserAddVIPActivity.class);
			if (facePath != null) {
				intent.putExtra("backpath", f.getAbsolutePath());
				intent.putExtra("facepath", facePath);
			} else {
				intent.putExtra("path", f.getAbsolutePath());
			}
			startActivity(intent);
			// Finishing removes this step, so Back from the next screen skips it.
			finish();
		}
	}
}
