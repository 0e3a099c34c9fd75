/*
 * Builds and shows a bottom-anchored dialog that hosts a WebView loading the given URL under a
 * title. The page runs with JavaScript on and, from API 17 onward, receives the supplied object as
 * "nativeMethod". A chrome client shows or hides the progress bar as the page loads and calls the
 * page's invokedByJava function on each progress update. The dialog is shown before the URL starts
 * loading and is returned so the caller can dismiss it.
 */
package com.cyraria.andriod.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 显示自动推荐内容对话框
 * 
 */
public class AutoRecommendAlter {

	/**
	 * @param context  当前的activity
	 * @param Url 加载的url地址
	 * @param title 要显示的标题
	 * @param obj 注入网页的 nativeMethod 对象
	 * @param listener 未使用
	 * @return 显示的对话框，activity 正在结束时为 null
	 */
	public static Dialog showWebAlert(final Activity context, String Url,
			final String title, final Object obj,
			final DialogInterface.OnClickListener listener) {
		if (context instanceof Activity && context.isFinishing()) {
			// A finishing activity can no longer host a window, so no dialog is built.
			return null;
		}
		final Dialog dlg = new Dialog(context, R.style.Autorecommend_Theme);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with a null parent because the dialog's content view supplies the container.
		final LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.autorecommend, null);
		final WebView webView=(WebView) layout.findViewById(R.id.webview);
		TextView tv_Title=(TextView) layout.findViewById(R.id.title);
		final ProgressBar pBar = (ProgressBar) layout.findViewById(R.id.progressBar);
		tv_Title.setText(title);
		WebSettings settings=webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(true);
		// Before 4.2 a page reaches every public method of the bridge through reflection, so the
		// bridge is given only where the page sees just its @JavascriptInterface methods.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			webView.addJavascriptInterface(obj, "nativeMethod");
		}
		// The alert and confirm overrides just defer to the default handling.
		WebChromeClient wvcc = new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
			@Override
			public boolean onJsConfirm(WebView view, String url, String message,
					JsResult result) {
				return super.onJsConfirm(view, url, message, result);
			}
			
			//获取网页的加载进度 
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Progress runs from 0 to 100 and only 100 hides the bar, so a later load shows it
				// again.
				if (newProgress >= 100) {
					pBar.setVisibility(View.GONE); //webview加载完成，隐藏进度条这时候
				} else{
					pBar.setVisibility(View.VISIBLE);
				}
				
				super.onProgressChanged(view, newProgress);
				// This is sent on every progress update, so invokedByJava('android') can run
				// several times during one load.
				webView.loadUrl("javascript:invokedByJava('android')");
			}
								
		};
		webView.setWebChromeClient(wvcc);
		final Window w = dlg.getWindow();
		final WindowManager.LayoutParams lp = w.getAttributes();
		lp.x = 0;
		final int FUDGE = 1000;
		// The offset is measured from the bottom edge because gravity is BOTTOM.
		lp.y = -FUDGE;
		lp.gravity=Gravity.BOTTOM;
		dlg.setContentView(layout);
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();	
		// Loading starts after show(), with the chrome client already attached so the first
		// progress updates reach the bar.
		webView.loadUrl(Url);
		return dlg;
	}
}
