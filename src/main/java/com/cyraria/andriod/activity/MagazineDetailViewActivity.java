/*
 * Shows a magazine as a horizontal gallery of page images, with an overlay panel of text for the
 * page currently selected. onCreate reads an XML string from the intent extras, and xmlInfo hands
 * it to SetUrlXmlUtil to get a local file. That file is parsed into mapList and then into
 * hImageIds, which feed MagazineImageAdapter. If the Handler passed along with that request
 * receives message 0, it finishes the same parse later; any other message shows an error line
 * instead. Each gallery selection re-reads the file in parSedXml, picks one of four side panels
 * from the content's position attribute, and fills vipInfoLayout with text views.
 */
package com.cyraria.andriod.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyraria.andriod.activity.db.helper.CurrentUserDBHelper;
import com.cyraria.andriod.util.DWConstants;
import com.cyraria.andriod.util.SetUrlXmlUtil;
import com.cyraria.andriod.util.SystemUtil;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class MagazineDetailViewActivity extends Activity {

	// 不解析外部实体，防止下载的XML读取本地或远程资源
	private static final EntityResolver NO_EXTERNAL_ENTITIES = new EntityResolver() {
		public InputSource resolveEntity(String publicId, String systemId) {
			// Returning an empty stream rather than null matters: under SAX a null return tells
			// the parser to open the systemId itself.
			return new InputSource(new StringReader(""));
		}
	};

	LinearLayout LayoutTop;
	LinearLayout LayoutLeft;
	LinearLayout LayoutRight;
	LinearLayout LayoutBottom;
	Button btnTop;
	Button btnLeft;
	Button btnRight;
	Button btnBottom;
	LayoutInflater layoutinflate;
	Context context;
	ScrollView leftScroll;
	ScrollView rightScroll;
	ScrollView topScroll;
	ScrollView bottomScroll;
	Bundle extras;
	TextView loadingtext;
	ProgressDialog mProgressDialog;
	private DisplayMetrics dm;
	LinearLayout myLayout;

	/**
	 * Image URLs rebuilt from mapList after every parse; the array index is the gallery position
	 * handed to the adapter.
	 */
	String[] hImageIds;

	MagazineImageAdapter mImageAdapter;

	/**
	 * Local XML file obtained through SetUrlXmlUtil, or null while none is available; parSedXml
	 * re-reads it on every selection.
	 */
	File file = null;

	File cacheDir;

	String xml;

	LinearLayout vipInfoLayout;

	/**
	 * Item elements of the content element chosen by the latest selection.
	 */
	List itemList;

	/**
	 * Panel that a gallery tap toggles: 0 left, 1 bottom, 2 right, 3 top; it stays -1, and taps do
	 * nothing, until setInterface sets it.
	 */
	int layoutdirect = -1;

	/**
	 * Shared by the four button listeners: true means the next press shows the panel. Each
	 * selection sets it true after hiding all panels, so the first press after a selection shows
	 * the panel.
	 */
	boolean isbtn = false;

	CurrentUserDBHelper currentUserDBHelper;

	@Override
	@SuppressWarnings("null")
	protected void onCreate(Bundle savedInstanceState) {
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Android requires requestWindowFeature before any content is added, so this call must
		// stay ahead of setContentView below.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.context = this;
		currentUserDBHelper = new CurrentUserDBHelper(getApplicationContext(),
				"currentUserDBHelper", null, DWConstants.SQLite_VERSION);
		// Screen width and height in pixels, handed to the adapter as the size of each image view.
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		myLayout = new LinearLayout(this);
		myLayout.setOrientation(LinearLayout.VERTICAL);
		layoutinflate = this.getLayoutInflater();

		// The inflated layout provides the panels, buttons, scroll views and the gallery that the
		// findViewById calls below look up.
		View topHead = layoutinflate.inflate(R.layout.magazine_datailview, null);
		myLayout.addView(topHead);
		setContentView(myLayout);

		LayoutTop = (LinearLayout) findViewById(R.id.linear_top);
		LayoutLeft = (LinearLayout) findViewById(R.id.linear_left);
		LayoutRight = (LinearLayout) findViewById(R.id.linear_right);
		LayoutBottom = (LinearLayout) findViewById(R.id.linear_bottom);

		btnTop = (Button) findViewById(R.id.btn_top);
		btnLeft = (Button) findViewById(R.id.btn_left);
		btnRight = (Button) findViewById(R.id.btn_right);
		btnBottom = (Button) findViewById(R.id.btn_bottom);

		leftScroll = (ScrollView) findViewById(R.id.scroll_left);
		rightScroll = (ScrollView) findViewById(R.id.scroll_right);
		topScroll = (ScrollView) findViewById(R.id.scroll_top);
		bottomScroll = (ScrollView) findViewById(R.id.scroll_bottom);

		// With no extras, xml stays null and the method still goes on to xmlInfo.
		extras = getIntent().getExtras();
		if (extras != null) {
			xml = extras.getString("xml");
		}

		try {
			if (!"".equals(xml)) {

				xmlInfo();

				// An empty first result deletes the local file and runs xmlInfo once more, so the
				// second lookup starts with no file on disk. If it is still empty, the loading
				// text is shown in place of the gallery, and the Handler may replace it later.
				if (hImageIds.length == 0) {
					if (file != null) {
						file.delete();
					}
					xmlInfo();
					if (hImageIds.length == 0) {
						goneContentView();
					} else {
						setAdapter();
					}
				} else {
					setAdapter();
				}
			} else {
				goneContentView();
			}
		} catch (Exception e) {
			SystemUtil.Log(e);
		}
	}

	/**
	 * Synchronously asks SetUrlXmlUtil for the file and parses it if one came back. It always
	 * leaves hImageIds non-null, because mapList is never null, and onCreate relies on that for
	 * its length check.
	 */
	void xmlInfo() {

		final Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Message 0 means the file can now be obtained; this path parses it, hides the
				// loading text and builds the gallery or shows the empty view.
				if (msg.what == 0) {
					// The second helper is called only when the synchronous call left file null.
					if (file == null) {
						file = SetUrlXmlUtil.setMagazineXml(context, xml);
					}
					if (file != null) {
						try {
							if (loadingtext != null) {
								loadingtext.setVisibility(View.GONE);
							}
							parsedXmlImg(file);
							// Rebuilt here because this runs after onCreate has already decided on
							// the empty view.
							hImageIds = new String[mapList.size()];
							for (int i = 0; i < mapList.size(); i++) {
								hImageIds[i] = SystemUtil.isStrNull(mapList
										.get(i).get("imageSrc"));
							}

							if (hImageIds.length == 0) {
								goneContentView();
							} else {
								setAdapter();
							}
						} catch (Exception e) {
							SystemUtil.Log(e);
						}
					}
				} else {
					if (loadingtext != null) {
						loadingtext.setText(getString(R.string.magazine_no_internet_error));
					}
				}
				super.handleMessage(msg);
			}
		};
		try {
			file = SetUrlXmlUtil.setXmlForMagazine(context, xml, mHandler);
			if (file != null) {
				parsedXmlImg(file);
			}
		} catch (Exception e) {
			SystemUtil.Log(e);
		}
		// When file is null, mapList keeps its earlier contents (empty on the first call), so an
		// empty array results.
		hImageIds = new String[mapList.size()];
		for (int i = 0; i < mapList.size(); i++) {
			hImageIds[i] = SystemUtil.isStrNull(mapList.get(i).get("imageSrc"));
		}
	}

	/**
	 * Builds the adapter with the current user name and screen size, connects tap and selection
	 * handling to the gallery, and dismisses the progress dialog if diaLog created one.
	 */
	void setAdapter() {
		mImageAdapter = new MagazineImageAdapter(
				MagazineDetailViewActivity.this, hImageIds,
				currentUserDBHelper.getCurrentUserName(), dm.widthPixels, dm.heightPixels);
		VipGallery g = (VipGallery) findViewById(R.id.vip_gallery);
		
		// Layout params are set on every view before the gallery first asks the adapter for one.
		mImageAdapter.toSmallScreen();
		g.setAdapter(mImageAdapter);
		g.setAnimationDuration(500);

		g.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// A tap toggles the panel chosen by the last setInterface, using half-transparent
				// black 0x80000000 (alpha 128 of 255). With layoutdirect still -1, the tap does
				// nothing.
				switch (layoutdirect) {
				case 0:
					if (LayoutLeft.getVisibility() == View.GONE) {
						LayoutLeft.setBackgroundColor(0x80000000);
						LayoutLeft.setVisibility(View.VISIBLE);
						leftScroll.setVisibility(View.VISIBLE);
					} else {
						LayoutLeft.setVisibility(View.GONE);
						leftScroll.setVisibility(View.GONE);
					}
					break;
				case 1:
					if (LayoutBottom.getVisibility() == View.GONE) {
						LayoutBottom.setBackgroundColor(0x80000000);
						LayoutBottom.setVisibility(View.VISIBLE);
						bottomScroll.setVisibility(View.VISIBLE);
					} else {
						LayoutBottom.setVisibility(View.GONE);
						bottomScroll.setVisibility(View.GONE);
					}
					break;
				case 2:
					if (LayoutRight.getVisibility() == View.GONE) {
						LayoutRight.setBackgroundColor(0x80000000);
						LayoutRight.setVisibility(View.VISIBLE);
						rightScroll.setVisibility(View.VISIBLE);
					} else {
						LayoutRight.setVisibility(View.GONE);
						rightScroll.setVisibility(View.GONE);
					}
					break;
				case 3:
					if (LayoutTop.getVisibility() == View.GONE) {
						LayoutTop.setBackgroundColor(0x80000000);
						LayoutTop.setVisibility(View.VISIBLE);
						topScroll.setVisibility(View.VISIBLE);
					} else {
						LayoutTop.setVisibility(View.GONE);
						topScroll.setVisibility(View.GONE);
					}
					break;
				default:
					break;
				}
			}
		});
		g.setOnItemSelectedListener(itemSelectedListener);

		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Creates a fresh vipInfoLayout and appends it to the panel named by position, then hides
	 * every panel and shows only that panel's button. A null or empty position falls back to
	 * position(). An unmatched value leaves vipInfoLayout unattached and layoutdirect unchanged.
	 */
	void setInterface(String position) {
		if (position != null && !"".equals(position)) {
			vipInfoLayout = new LinearLayout(this);
			vipInfoLayout.setOrientation(LinearLayout.VERTICAL);
			if ("left".equals(position)) {
				LayoutLeft.addView(vipInfoLayout);
				layoutdirect = 0;
				Layout_Visbility();
				btnLeft.setVisibility(View.VISIBLE);
				btnLeft.setOnClickListener(leftLayou);
			} else if ("bottom".equals(position)) {
				layoutdirect = 1;
				LayoutBottom.addView(vipInfoLayout);
				Layout_Visbility();
				btnBottom.setVisibility(View.VISIBLE);
				btnBottom.setOnClickListener(bottomLayou);
			} else if ("right".equals(position)) {
				layoutdirect = 2;
				LayoutRight.addView(vipInfoLayout);
				Layout_Visbility();
				btnRight.setVisibility(View.VISIBLE);
				btnRight.setOnClickListener(rightLayou);
			} else if ("top".equals(position)) {
				layoutdirect = 3;
				LayoutTop.addView(vipInfoLayout);
				Layout_Visbility();
				btnTop.setVisibility(View.VISIBLE);
				btnTop.setOnClickListener(topLayou);
			}
		} else {
			position();
		}
	}

	/**
	 * Default left panel. Unlike the "left" branch of setInterface, it makes leftScroll visible
	 * and leaves layoutdirect unchanged.
	 */
	void position() {
		vipInfoLayout = new LinearLayout(this);
		vipInfoLayout.setOrientation(LinearLayout.VERTICAL);
		LayoutLeft.addView(vipInfoLayout);
		Layout_Visbility();
		leftScroll.setVisibility(View.VISIBLE);
		btnLeft.setVisibility(View.VISIBLE);
		btnLeft.setOnClickListener(leftLayou);
	}

	/**
	 * Hides every panel, then shows the top panel with a centred loading text. The Handler in
	 * xmlInfo may later hide that text or swap in the error string.
	 */
	void goneContentView() {

		Layout_Visbility();
		vipInfoLayout = new LinearLayout(this);
		vipInfoLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout locationLayout = new LinearLayout(this);
		locationLayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// Margins here are raw pixels, not density-scaled units.
		layout.topMargin = 60;
		loadingtext = new TextView(this);
		loadingtext.setTextColor(Color.BLACK);
		loadingtext.setGravity(android.view.Gravity.CENTER);
		loadingtext.setText(getString(R.string.loading));
		loadingtext.setTextSize(20);
		locationLayout.addView(loadingtext, layout);
		locationLayout.setLayoutParams(layout);
		vipInfoLayout.addView(locationLayout);
		LayoutTop.setVisibility(View.VISIBLE);
		topScroll.setVisibility(View.VISIBLE);
		LayoutTop.addView(vipInfoLayout);

	}

	/**
	 * Builds a spinner dialog anchored bottom-centre, 80 pixels above the bottom edge, but does
	 * not show it; setAdapter dismisses it when present.
	 */
	void diaLog() {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setMessage(getString(R.string.loading));
		WindowManager.LayoutParams lp = mProgressDialog.getWindow()
				.getAttributes();
		lp.height = 16;
		lp.x = android.view.Gravity.CENTER;
		lp.y = 80;
		mProgressDialog.onWindowAttributesChanged(lp);
		mProgressDialog.getWindow().setGravity(
				android.view.Gravity.BOTTOM | android.view.Gravity.CENTER_HORIZONTAL);
	}

	/**
	 * Hides all four panels with their buttons and scroll views; callers then make visible only
	 * what they need.
	 */
	void Layout_Visbility() {
		LayoutLeft.setVisibility(View.GONE);
		btnLeft.setVisibility(View.GONE);
		LayoutTop.setVisibility(View.GONE);
		btnTop.setVisibility(View.GONE);
		LayoutRight.setVisibility(View.GONE);
		btnRight.setVisibility(View.GONE);
		LayoutBottom.setVisibility(View.GONE);
		btnBottom.setVisibility(View.GONE);
		leftScroll.setVisibility(View.GONE);
		rightScroll.setVisibility(View.GONE);
		topScroll.setVisibility(View.GONE);
		bottomScroll.setVisibility(View.GONE);
	}

	/**
	 * Toggles the left panel and flips isbtn. For example, isbtn true shows the panel and sets
	 * false; the next press hides it and sets true.
	 */
	OnClickListener leftLayou = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (isbtn) {
				LayoutLeft.setBackgroundColor(0x80000000);
				LayoutLeft.setVisibility(View.VISIBLE);
				leftScroll.setVisibility(View.VISIBLE);
				isbtn = false;
			} else {
				LayoutLeft.setVisibility(View.GONE);
				leftScroll.setVisibility(View.GONE);
				isbtn = true;
			}
		}

	};
	/**
	 * Same toggle as leftLayou, for the right panel.
	 */
	OnClickListener rightLayou = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (isbtn) {
				LayoutRight.setBackgroundColor(0x80000000);
				LayoutRight.setVisibility(View.VISIBLE);
				rightScroll.setVisibility(View.VISIBLE);
				isbtn = false;
			} else {
				LayoutRight.setVisibility(View.GONE);
				rightScroll.setVisibility(View.GONE);
				isbtn = true;
			}
		}
	};
	/**
	 * Same toggle as leftLayou, for the top panel.
	 */
	OnClickListener topLayou = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (isbtn) {
				LayoutTop.setBackgroundColor(0x80000000);
				LayoutTop.setVisibility(View.VISIBLE);
				topScroll.setVisibility(View.VISIBLE);
				isbtn = false;
			} else {
				LayoutTop.setVisibility(View.GONE);
				topScroll.setVisibility(View.GONE);
				isbtn = true;
			}
		}
	};
	/**
	 * Same toggle as leftLayou, for the bottom panel.
	 */
	OnClickListener bottomLayou = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (isbtn) {
				LayoutBottom.setBackgroundColor(0x80000000);
				LayoutBottom.setVisibility(View.VISIBLE);
				bottomScroll.setVisibility(View.VISIBLE);
				isbtn = false;
			} else {
				LayoutBottom.setVisibility(View.GONE);
				bottomScroll.setVisibility(View.GONE);
				isbtn = true;
			}
		}
	};
	/**
	 * Each selection clears the previous text views and rebuilds the panel from the content
	 * element at the selected position.
	 */
	OnItemSelectedListener itemSelectedListener = new OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {

			isbtn = true;
			try {
				if (vipInfoLayout != null) {
					vipInfoLayout.removeAllViews();
				}

				parSedXml(file, position);
			} catch (Exception e) {
				SystemUtil.Log(e);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}

	};

	/**
	 * Re-reads the file and takes the first magazine element and its content element at index
	 * selected. The content's position attribute chooses the panel, and each item child becomes a
	 * text view: "title" items at size 17 with a 5-pixel bottom margin, all others through
	 * setText. An out-of-range index or any parse failure is caught and logged here, not thrown,
	 * leaving the panel cleared.
	 */
	public void parSedXml(File xml, int selected) throws Exception {
		SAXReader reader = new SAXReader();
		try {
			reader.setEntityResolver(NO_EXTERNAL_ENTITIES);
			reader.setEncoding("utf-8");
			Document document = reader.read(xml);

			Element root = document.getRootElement();
			// 判断读取Xml根节点是不是为空
			if (root != null) {
				List magazines = root.elements("magazine");
				Element magazine = (Element) magazines.get(0);
				List lists = magazine.elements("content");
				Element content = (Element) lists.get(selected);
				if (content != null) {
					String position = content.attributeValue("position");
					setInterface(position);
					itemList = content.elements("item");

					content.clearContent();

					if (itemList.size() >= 1) {
						for (int i = 0; i < itemList.size(); i++) {
							Element itemContent = (Element) itemList.get(i);
							String type = null;
							try {
								// 取节点属性值
								type = itemContent.attribute("type").getValue();
							} catch (Exception e) {
								SystemUtil.Log(e);
								// dom4j returns null for a missing attribute, so getValue throws
								// and the position attribute is used as the type. If that is
								// missing too, the exception reaches the outer catch and the
								// remaining items are skipped.
								type = itemContent.attribute("position").getValue();
							}
							if (type != null) {
								if ("title".equals(type)) {
									String text = itemContent.getText();
									if (text != null && !"".equals(text)) {
										LinearLayout vnumberLayout = new LinearLayout(
												this);
										LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
												LayoutParams.FILL_PARENT,
												LayoutParams.WRAP_CONTENT);
										layout.bottomMargin = 5;
										layout.leftMargin = 5;
										TextView tv = new TextView(this);
										tv.setTextSize(17);
										tv.setTextColor(Color.WHITE);
										tv.setText(text);
										vnumberLayout.addView(tv);
										vnumberLayout.setLayoutParams(layout);
										vipInfoLayout.addView(vnumberLayout);
									}
								} else if ("text".equals(type)) {
									setText(itemContent);
								} else {
									setText(itemContent);
								}
							}
						}
					} else {
						// 数据不存在，隐藏所有布局
						Layout_Visbility();
					}
				}
			} else {
				goneContentView();
			}
		} catch (Exception e) {
			SystemUtil.Log(e);
		}

	}

	/**
	 * Adds one white text view with a 15-pixel bottom margin and the default text size; null or
	 * empty text adds nothing.
	 */
	void setText(Element itemContent) {
		String text = itemContent.getText();
		if (text != null && !"".equals(text)) {
			LinearLayout vnumberLayout = new LinearLayout(this);
			LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			layout.bottomMargin = 15;
			layout.leftMargin = 5;
			TextView tv = new TextView(this);
			tv.setTextColor(Color.WHITE);
			tv.setText(text);
			vnumberLayout.addView(tv);
			vnumberLayout.setLayoutParams(layout);
			vipInfoLayout.addView(vnumberLayout);
		}
	}

	/**
	 * One map per image with the key "imageSrc"; cleared at the start of each parsedXmlImg and in
	 * finish.
	 */
	ArrayList<WeakHashMap<String, Object>> mapList = new ArrayList<WeakHashMap<String, Object>>();

	/**
	 * Collects, from the first magazine element, the image text of each content element into
	 * mapList, prefixed with a fixed base address. Content with no image, or with empty image
	 * text, adds nothing, so three contents with the middle one lacking an image give two entries.
	 */
	public void parsedXmlImg(File xml) throws Exception {
		SAXReader reader = new SAXReader();
		try {
			reader.setEntityResolver(NO_EXTERNAL_ENTITIES);
			reader.setEncoding("utf-8");
			Document d = reader.read(xml);

			Element root = d.getRootElement();
			// 判断读取Xml根节点是不是为空
			if (root != null) {
				List magazines = root.elements("magazine");
				Element magazine = (Element) magazines.get(0);
				List lists = magazine.elements("content");

				mapList.clear();
				for (int i = 0; i < lists.size(); i++) {
					Element content = (Element) lists.get(i);
					if (content != null) {
						Element image = content.element("image");

						// 判断image节点是不是为空
						if (image != null) {
							String text = image.getText();
							if (text != null && !"".equals(text)) {
								WeakHashMap<String, Object> map = new WeakHashMap<String, Object>();
								map.put("imageSrc",
										"http://magazine.example/image" + text);
								mapList.add(map);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			SystemUtil.Log(e);
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event of a press finishes the activity; every other key returns
		// false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return false;
	}

	/**
	 * After finishing, releases the adapter's image caches and clears references; the XML file on
	 * disk is left in place, and only the field is cleared.
	 */
	@SuppressWarnings("unchecked")
	public void finish() {
		super.finish();
		
		if(mImageAdapter != null) {
			mImageAdapter.cleanCache();
		}
		
		if (file != null) {
			file = null;
		}
		if (cacheDir != null) {
			cacheDir = null;
		}

		if (mapList != null) {
			mapList.clear();
		}

		if (vipInfoLayout != null) {
			vipInfoLayout.removeAllViews();
		}
	}

	/**
	 * Image data is released whenever the activity leaves the foreground; getView loads the
	 * current image again when the gallery next draws it.
	 */
	@Override
	protected void onPause() {
        super.onPause();
        if(mImageAdapter != null) {
        	mImageAdapter.cleanCache();
        }
	}

}
