/*
 * Shows the signed-in user's profile as a nine-row list and lets the user edit each field or
 * replace the avatar image. Every row is rebuilt from the user stored in CurrentUserDBHelper by
 * getListData, which refills the single list the SimpleAdapter holds. Tapping a row opens an
 * editor; its callback writes the field back to the database, rebuilds the list and sets
 * userisChange. onDestroy sends the whole profile through UserProfileXMPPClient only when that
 * flag is set. The avatar path runs from the vcard click to a camera or gallery activity, then
 * through onActivityResult, which decodes the picture and uploads it on a background thread.
 */
package com.cyraria.andriod.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.cyraria.andriod.activity.common.ActionCallback;
import com.cyraria.andriod.activity.common.CommonDialog;
import com.cyraria.andriod.activity.db.helper.CurrentUserDBHelper;
import com.cyraria.andriod.activity.util.UserInfoUtil;
import com.cyraria.andriod.util.DWConstants;
import com.cyraria.andriod.util.PicUtil;
import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.andriod.xmpp.UserProfileXMPPClient;
import com.cyraria.openfire.model.User;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserInfoActivity extends BaseActivity {
    TextView testtitle;
    /**
     * Adapter data source. The adapter keeps this instance, so getListData clears and refills it
     * instead of replacing it, and notifyDataSetChanged must follow each refill.
     */
    List<WeakHashMap<String, Object>> userInfoList = new ArrayList<WeakHashMap<String, Object>>();
    private LayoutInflater layoutinflate;
    private LayoutInflater listlayout;
    private ImageView userImage;
    /**
     * Refreshed from the database on every getListData call; the avatar upload thread reads the
     * username from here.
     */
    private User user;
    CurrentUserDBHelper currentUserDBHelper;
    Context context;
    SimpleAdapter adapter = null;
    /**
     * Set by any profile edit and checked in onDestroy to decide whether the profile must be sent
     * to the server; avatar changes don't set it because they upload on their own.
     */
    boolean userisChange = false;
    /**
     * Twelve display labels; the stored astro value is a string index into this array (for example
     * "3" shows entry 3).
     */
    String[] SYSTEM_ASTRO_LIST;
    
    
    /**
     * Target avatar file shared between the dialog handler and onActivityResult, under the
     * external storage directory and named after the username.
     */
    private File f;
    /**
     * Dialog entries whose positions match the branches in the item handler: 0 takes a photo, 1
     * picks an existing image.
     */
    private CharSequence[] items = new CharSequence[2];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentUserDBHelper = new CurrentUserDBHelper(getApplicationContext(), "currentUserDBHelper",
                null, DWConstants.SQLite_VERSION);
        context = getApplicationContext();

        // Stacks the header layout above the list layout in one vertical container, because both
        // are inflated separately.
        LinearLayout myLayout = new LinearLayout(this);
        myLayout.setOrientation(LinearLayout.VERTICAL);
        layoutinflate = getLayoutInflater();
        listlayout = getLayoutInflater();
        View topHead = layoutinflate.inflate(R.layout.discountinfo_header, null);
        View list = listlayout.inflate(R.layout.userinfo, null);
        myLayout.addView(topHead);
        myLayout.addView(list);
        setContentView(myLayout);

        testtitle = (TextView) findViewById(R.id.dis_title);
        testtitle.setText(R.string.my_profile);
        userImage=(ImageView) findViewById(R.id.mainpage_image);
        userImage.setOnClickListener(vcardClickListener);
        
        items[0] = getString(R.string.from_camera);
        items[1] = getString(R.string.from_pics);

		// Must be filled before getListData runs, since the astro row indexes into it.
		SYSTEM_ASTRO_LIST = new String[] { getString(R.string.system_astro_0),
				getString(R.string.system_astro_1), getString(R.string.system_astro_2),
				getString(R.string.system_astro_3), getString(R.string.system_astro_4),
				getString(R.string.system_astro_5),   getString(R.string.system_astro_6),
				getString(R.string.system_astro_7), getString(R.string.system_astro_8),
				getString(R.string.system_astro_9), getString(R.string.system_astro_10),
				getString(R.string.system_astro_11),       };
        
        // 生成适配器的Item和动态数组对应的元素
        getListData();

        // Keys must match the ones getListData puts into each row map; they map to the label and
        // value views of each row.
        String[] from = new String[] { "userinfo_lable", "userinfo_value" };

        adapter = new SimpleAdapter(this,
                userInfoList,// 数据源
                R.layout.userinfo_grid_item,// 显示布局
                from,
                new int[] { R.id.userinfo_lable, R.id.userinfo_value });

        // 添加数据并显示
        final ListView listView = (ListView) findViewById(R.id.userinfo_gride);
        listView.setAdapter(adapter);

        // 添加点击事件
        listView.setOnItemClickListener(listener);
        adapter.notifyDataSetChanged();

        listView.setDivider(getResources().getDrawable(R.drawable.dashed_line));
        
  
        UserInfoUtil.initUserInfo(UserInfoActivity.this,false,
				currentUserDBHelper.getCurrentUser(),null);
    }
    
    /**
     * Shared body for the text editors: after the row-specific setValue runs, the list is rebuilt
     * from the database and userisChange is set. Both also happen when setValue returns early on
     * invalid input.
     */
    abstract class UserActionCallback implements ActionCallback{

 		@Override
 		public void callback(String newValue) {
 			setValue(newValue);
 			refreshActivity();
 			userisChange=true;
 		}
 		
 		abstract void setValue(String newValue);
 		
 		/**
 		 * Reloads the user from the database, so the row shows whatever setValue stored, not the
 		 * raw dialog text.
 		 */
 		public void refreshActivity(){
 			getListData();
            adapter.notifyDataSetChanged();
 		}
     }
     
     View.OnClickListener vcardClickListener=new View.OnClickListener(){
 		@Override
 		public void onClick(View arg0) {
 			User user=currentUserDBHelper.getCurrentUser();
 			// Without a username or saved password there is no account to attach an avatar to, so
 			// the registration screen opens instead of the picker.
 			if(user.getUsername() == null
 					|| currentUserDBHelper.getCurrentUserPwd() == null){
 				try{
 					Intent intent = new Intent();
 					intent.setClass(UserInfoActivity.this, RegisterTabBarAcivity.class);
 					startActivity(intent);
 				}catch (Exception e) {
 					SystemUtil.Log(e);
 				}					
 			}else{
 				
 		        AlertDialog.Builder builder = new AlertDialog.Builder(UserInfoActivity.this);
		        builder.setTitle(getString(R.string.upload_userimage));
		        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int id) {
		                dialog.dismiss();
		            }
		        });
		        builder.setItems(items, new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int item) {
		            	if (item == 0) {
		            		// The camera writes its full image straight into f via EXTRA_OUTPUT;
		            		// the parent folder must exist first or the camera can't create the
		            		// file.
		            		f = new File(Environment.getExternalStorageDirectory(),
		            				"/.dwcache/avatars/" + user.getUsername() + "_avatar.jpg");
			            	Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			            	//判断要保存的文件夹是否存在，不存在就创建
							if (!f.getParentFile().exists()) {
								f.getParentFile().mkdirs();
							}
			            	intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
			            	intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);  
			                // Request code 0 is handled in onActivityResult by sending the
			                // captured file to the crop activity.
			                startActivityForResult(intent, 0);
			            }else if (item == 1) {
			                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			                intent.setType("image/*");
			                // Asks the picker to crop; aspectX and aspectY of 3 and 3 give a
			                // square crop.
			                intent.putExtra("crop", "true");
			                intent.putExtra("aspectX", 3);
			                intent.putExtra("aspectY", 3);
			                f = new File(Environment.getExternalStorageDirectory(),
				            		"/.dwcache/avatars/" + user.getUsername() + "_avatar.jpg");
							//判断要保存的文件夹是否存在，不存在就创建
			                if (!f.getParentFile().exists()) {
								f.getParentFile().mkdirs();
							}
							// Removes any earlier avatar so onActivityResult can tell from
							// f.exists() whether the picker wrote its result to EXTRA_OUTPUT.
							f.delete();
							intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
			                intent.putExtra("outputFormat",Bitmap.CompressFormat.JPEG.toString());  
			                startActivityForResult(intent, 1);
			            }
		            }
		        });
		        AlertDialog alert = builder.create();
		        alert.show();
 			}
 		   
 		}
     };
     
   	@Override
   	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
   		// Request code 1 covers both the gallery pick and the crop that follows a camera shot.
   		if (requestCode == 1 && resultCode == RESULT_OK) {
   			File picTempImage = null;
           	// f missing means the picker returned only a content Uri and didn't write to
           	// EXTRA_OUTPUT, so the file path is looked up through the content resolver and the
           	// picture is copied into f. Any failure is only logged and leaves picTempImage null.
           	if(f != null && !f.exists()){
           		try {
           			Uri uri = Uri.parse(SystemUtil.isStrNull(data.getData()));
           			Cursor cursor = getContentResolver().query(uri, null, null,
           					null, null);
           			cursor.moveToFirst();
           			// This reads the file path column of the first row. The copy in
           			// picTempImage is decoded in place of f.
           			picTempImage = new File(cursor.getString(
           					cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)));
           			PicUtil.copyFile(picTempImage, f);
           		} catch (Exception e) {
           			SystemUtil.Log(e);
           		}
           	}
           	
   			Bitmap bm = null;
   			try {
   				// Prefers the file the Uri resolved to; when no lookup was needed, the file
   				// written to f is decoded.
   				if (picTempImage != null) {
   					bm = BitmapFactory.decodeFile(picTempImage.getAbsolutePath());
   				} else {
   					bm = BitmapFactory.decodeFile(f.getAbsolutePath());
   				}
   			} catch (Exception e) {
   				if (f != null && f.getAbsolutePath() != null
   						&& "".equals(f.getAbsolutePath())
   						&& "null".equals(f.getAbsolutePath())) {
   					bm = PicUtil.decodeFile(f.getAbsolutePath(), 200);
   				}
   			}
   			
   			bm = PicUtil.decodeAvatarBitmap(bm);
   			
   			// 判断拍摄或选取的图片是否存在 //
   			if(bm != null && !"null".equals(bm)){
   				userImage.setImageBitmap(bm);
   				// Turns the bitmap into a string so it can travel to UserProfileXMPPClient with
   				// the username.
   				final String scrollImage=PicUtil.bitmaptoString(bm);
   				
   				Thread thread = new Thread() {
   					@Override
   					public void run() {
   						// The network call runs off the UI thread, and a Toast needs a Looper on
   						// the thread that creates it, so one is prepared here and loop() then
   						// processes that thread's messages.
   						Looper.prepare();
   						UserProfileXMPPClient userProfileXMPPClient = new UserProfileXMPPClient(user.getUsername(),scrollImage) ;
   						try {
   							if(!userProfileXMPPClient.handle(context)){
   								Toast.makeText(UserInfoActivity.this,
   										getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
   							}
   						} catch (Exception e) {
   							SystemUtil.Log(e);
   						}
   						Looper.loop();
   					};
   				};
   				thread.start();// 启动线程
   			}
   			
   		} else if (requestCode == 0 && resultCode == RESULT_OK) {
   			// Rebuilds the same path from the username so the crop step reads and writes the file
   			// the camera just saved.
   			f = new File(Environment.getExternalStorageDirectory(),
           			"/.dwcache/avatars/" + user.getUsername() + "_avatar.jpg");
			//判断要保存的文件夹是否存在，不存在就创建
			if (!f.getParentFile().exists()) {
				f.getParentFile().mkdirs();
			}
   			Intent intent = new Intent("com.android.camera.action.CROP");
   			intent.setDataAndType(Uri.fromFile(f), "image/*");
   			intent.putExtra("crop", "true");
   			intent.putExtra("aspectX", 3);
   			intent.putExtra("aspectY", 3);
   			
   			//不传递数据
   			intent.putExtra("return-data", false);
   			
           	startActivityForResult(intent.putExtra(MediaStore.EXTRA_OUTPUT,
           			Uri.fromFile(f)), 1);
   		}
   	}

    /**
     * The row index follows the order in which getListData adds rows: nickname, sex, astro,
     * birthday, mail, phone, introduction, address, home. Reordering either place without the
     * other makes taps edit the wrong field.
     */
    OnItemClickListener listener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int rowIndex, long arg3) {
            // A fresh copy from the database; the callbacks below change and save this object, not
            // the field.
            User user = currentUserDBHelper.getCurrentUser();

            switch (rowIndex) {
                case 0:
                    // nick nname
                    ActionCallback actionCallback = new UserActionCallback() {
            			public void setValue(String newValue) {
            				user.setName(newValue);
            				currentUserDBHelper.updateCurrentUser(user);
            			}
                    };

                    CommonDialog.openDialog(
                    		UserInfoActivity.this,
                    		getString(R.string.userinfo_nickname), 
                    		user.getName(),
                    		actionCallback, false);
                    
                    break;
                case 1:
                	// Toggles with no dialog: null or 0 becomes 1, any other value becomes 0.
                	// getListData shows values above 0 as male, so a null sex flips from showing
                	// female to showing male.
                	Integer sex =user.getSex();
                	if(sex==null || sex == 0)
                		user.setSex(1);
                	else
                		user.setSex(0);
                	currentUserDBHelper.updateCurrentUser(user);
					
                    // 更新data并通知适配器，界面数据
                    userisChange = true;
                    getListData();
                    adapter.notifyDataSetChanged();
                    break;
                case 2:
                     actionCallback = new UserActionCallback() {
            			public void setValue(String newValue) {
            				user.setAstro(newValue);
            				currentUserDBHelper.updateCurrentUser(user);
            			}
                    };
                    
                    CommonDialog.openSpinnerDialog(
                    		UserInfoActivity.this,
                    		getString(R.string.userinfo_astro), 
                    		SYSTEM_ASTRO_LIST,
                    		user.getAstro(),
                    		actionCallback);
                    break;
                case 3:
                	// Opens the picker at the stored birthday, or at 1 January 1980 when none is
                	// stored.
                	Date birthday = user.getBirthday(); 
                	Calendar c = Calendar.getInstance(Locale.CHINA);

    				if(birthday != null){
    					c.setTime(birthday);
    				}else{
        				Date today = new Date();
    					c.setTime(SystemUtil.ConverToDate("1980-01-01 00:00:00"));
    				}
    	            
    	            int year = c.get(Calendar.YEAR);  
    	             // Calendar.MONTH and DatePicker both count months from 0, so the value passes
    	             // through unchanged in both directions.
    	             int month = c.get(Calendar.MONTH);  
    	            int day = c.get(Calendar.DAY_OF_MONTH);  
    	              
    	            OnDateSetListener callBack = new OnDateSetListener() {  
    	                @Override  
    	                public void onDateSet(DatePicker view, int year,  
    	                        int month, int day) {  
    	                	 Calendar c = Calendar.getInstance(Locale.CHINA);
    	                	 // set(year, month, day) changes only the date fields, so the stored
    	                	 // birthday keeps the current time of day from getInstance.
    	                	 c.set(year, month, day);
    	                	 user.setBirthday(c.getTime());
    	                	 currentUserDBHelper.updateCurrentUser(user);
    	                	 // 更新data并通知适配器，界面数据
    	                     userisChange = true;
    	                     getListData();
    	                     adapter.notifyDataSetChanged();
    	                }  
    	            };  
    	            
    	            new DatePickerDialog(  
                            UserInfoActivity.this,  
                            callBack,  
                            year,  
                            month,  
                            day).show();
                    break;
                case 4:
                	ActionCallback actionCallbackMail = new UserActionCallback() {
            			public void setValue(String newValue) {
            				// Rejected input shows a hint and isn't saved; the list is still
            				// refreshed by UserActionCallback, so the old address shows again.
            				if(!isEmail(newValue)){
            					Toast.makeText(UserInfoActivity.this,
            							getString(R.string.user_binding_message_input_mail),
            							Toast.LENGTH_LONG).show();
            					return;
            				}
            				user.setPersonMail(newValue);
            				currentUserDBHelper.updateCurrentUser(user);
            			}
                    };
           
    				CommonDialog.openDialog(
	                		UserInfoActivity.this,
	                		getString(R.string.userinfo_mail), 
	                		user.getPersonMail(),
	                		actionCallbackMail, false);
                	
                    break;
                case 5:
                	ActionCallback actionCallbackPhone = new UserActionCallback() {
            			public void setValue(String newValue) {
            				// Same as mail: an invalid number isn't saved. The last argument to
            				// openDialog differs from the other text rows (true here).
            				if(!isCellphone(newValue)){
            					Toast.makeText(UserInfoActivity.this,
            							getString(R.string.user_binding_message_input_mobile),
            							Toast.LENGTH_LONG).show();
            					return;
            				}
            				user.setPersonMobile(newValue);
            				currentUserDBHelper.updateCurrentUser(user);
            			}
                    };
           
    				CommonDialog.openDialog(
	                		UserInfoActivity.this,
	                		getString(R.string.userinfo_phone), 
	                		user.getPersonMobile(),
	                		actionCallbackPhone, true);
					
                    break;
                case 6:
                	ActionCallback actionCallbackIntro = new UserActionCallback() {
            			public void setValue(String newValue) {
            				user.setIntroduction(newValue);
            				currentUserDBHelper.updateCurrentUser(user);
            			}
                    };
           
    				CommonDialog.openDialog(
	                		UserInfoActivity.this,
	                		getString(R.string.userinfo_intro), 
	                		user.getIntroduction(),
	                		actionCallbackIntro, false);
                    
                    break;
                case 7:
                	ActionCallback actionCallbackAdd = new UserActionCallback() {
            			public void setValue(String newValue) {
            				user.setAddress(newValue);
            				currentUserDBHelper.updateCurrentUser(user);
            			}
                    };
           
    				CommonDialog.openDialog(
	                		UserInfoActivity.this,
	                		getString(R.string.userinfo_address), 
	                		user.getAddress(),
	                		actionCallbackAdd, false);
                    
                    break;
                case 8:
                	ActionCallback actionCallbackHome = new UserActionCallback() {
            			public void setValue(String newValue) {
            				user.setHome(newValue);
            				currentUserDBHelper.updateCurrentUser(user);
            			}
                    };
           
    				CommonDialog.openDialog(
	                		UserInfoActivity.this,
	                		getString(R.string.userinfo_home), 
	                		user.getHome(),
	                		actionCallbackHome, false);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Rebuilds all nine rows from the database copy of the user and returns the shared list. When
     * there is no current user it returns null and leaves the list as it was, so old rows stay
     * displayed.
     */
    private List<WeakHashMap<String, Object>> getListData() {

    	user = currentUserDBHelper.getCurrentUser();
    	if(user == null)
    	{
    		return null;
    	}else{
	        userInfoList.clear();
	        
	        WeakHashMap<String, Object> dataNickName = new WeakHashMap<String, Object>();
	        dataNickName.put("userinfo_lable", getString(R.string.userinfo_nickname));
	        dataNickName.put("userinfo_value", user.getName());
	        userInfoList.add(dataNickName);
	
	        WeakHashMap<String, Object> dataSex = new WeakHashMap<String, Object>();
	        dataSex.put("userinfo_lable", getString(R.string.userinfo_sex));
	        // A null sex is set to 0 only on this in-memory copy so the comparison below can't
	        // unbox null; nothing is saved here.
	        if (user.getSex() == null) {
	            user.setSex(0);
	        }
	
	        dataSex.put("userinfo_value", user.getSex() > 0 ? 
	        		getString(R.string.userinfo_value_male) : 
	        	    getString(R.string.userinfo_value_female));
	        userInfoList.add(dataSex);
	
	        WeakHashMap<String, Object> dataAstro = new WeakHashMap<String, Object>();
	        dataAstro.put("userinfo_lable", getString(R.string.userinfo_astro));
	        if (user.getAstro() == null) {
	        	user.setAstro("0");
	        }
	        
	        
	        // A non-numeric astro string keeps the default 0 and shows the first label; a numeric
	        // one is used directly as the array index, so it must be between 0 and 11.
	        int astroInt= 0;
	        try{
	        	astroInt = Integer.parseInt(user.getAstro());
        	}catch(NumberFormatException nfe){
        	}
        	dataAstro.put("userinfo_value",  SYSTEM_ASTRO_LIST[astroInt]);
	        userInfoList.add(dataAstro);
	
	        WeakHashMap<String, Object> dataBirthday = new WeakHashMap<String, Object>();
	        dataBirthday.put("userinfo_lable", getString(R.string.userinfo_birth));
		    dataBirthday.put("userinfo_value", SystemUtil.getUserBirthday(user));
	        
	        userInfoList.add(dataBirthday);
	        
	        WeakHashMap<String, Object> dataMail = new WeakHashMap<String, Object>();
	        dataMail.put("userinfo_lable", getString(R.string.userinfo_mail));
	        dataMail.put("userinfo_value", user.getPersonMail());
	        userInfoList.add(dataMail);
	        
	        WeakHashMap<String, Object> dataPhone = new WeakHashMap<String, Object>();
	        dataPhone.put("userinfo_lable", getString(R.string.userinfo_phone));
	        dataPhone.put("userinfo_value", user.getPersonMobile());
	        userInfoList.add(dataPhone);
	        
	        WeakHashMap<String, Object> dataIntro = new WeakHashMap<String, Object>();
	        dataIntro.put("userinfo_lable", getString(R.string.userinfo_intro));
	        dataIntro.put("userinfo_value", user.getIntroduction());
	        userInfoList.add(dataIntro);
	        
	        WeakHashMap<String, Object> dataAddress = new WeakHashMap<String, Object>();
	        dataAddress.put("userinfo_lable", getString(R.string.userinfo_address));
	        dataAddress.put("userinfo_value", user.getAddress());
	        userInfoList.add(dataAddress);
	        
	        WeakHashMap<String, Object> dataHome = new WeakHashMap<String, Object>();
	        dataHome.put("userinfo_lable", getString(R.string.userinfo_home));
	        dataHome.put("userinfo_value", user.getHome());
	        userInfoList.add(dataHome);
    	}
        return userInfoList;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sends the full current user at most once per screen, only after an edit, and clears the
        // flag afterwards. A failed send shows a network error toast.
        if (userisChange) {
            User user = currentUserDBHelper.getCurrentUser();
            UserProfileXMPPClient client = new UserProfileXMPPClient(user);
            if (!client.handle(context)) {
            	Toast.makeText(this, getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
            }
            userisChange = false;
        }
    }
    
    //验证是否匹配E_mail格式的函数
  	private boolean isEmail(String strEmail) {
  		String strPattern = "^[a-zA-Z][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$";
  		Pattern p = Pattern.compile(strPattern);
  		Matcher m = p.matcher(strEmail);
  		return m.matches();
  	}
  	
  //验证是否为移动电话
  	private boolean isCellphone(String str) {  
  	    // matches() needs the whole input to be "1" followed by exactly ten digits, eleven
  	    // characters in all: "13800000000" passes, while a leading "+86" or a space fails.
  	    Pattern pattern = Pattern.compile("1[0-9]{10}");  
  	    Matcher matcher = pattern.matcher(str);  
  	    return matcher.matches();  
  	} 
}
