/*
 * Maps a URL or name onto a local XML file under the ".dwcache/" folder, copies bundled asset
 * templates into place, and downloads remote XML on a background thread. Every path is built the
 * same way: the text from a marker word (magazinexml, merchantfoodxml, userfoodxml, config) to the
 * end becomes the file name. It goes under external storage when that is mounted, otherwise under
 * the app cache directory that makeDirs returns. Callers that trigger a download get the File back
 * at once and learn the outcome only later, through Handler message 0 or 1.
 */
package com.cyraria.andriod.util;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SetUrlXmlUtil {

	/**
	 * Relative folder shared by every path below; on external storage it sits under the storage
	 * root, and the trailing slash lets a suffix be appended directly.
	 */
	static String dir=".dwcache/";
	
	/**
	 * 根据传过来的url中的标记（merchantfoodxml、userfoodxml）删除本地对应的xml
	 * @param context
	 * @param xmlName
	 */
	public static void delXml(Context context,String xmlName){
		// Stays null when the name has neither marker, so nothing is deleted; a null xmlName
		// throws before any check.
		File f=null;
		// merchantfoodxml is tested first, so a name holding both markers resolves to the merchant
		// file.
		if(xmlName.indexOf("merchantfoodxml")!=-1){
			if (android.os.Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED)) {
				f = new File(Environment.getExternalStorageDirectory(), dir + xmlName.subSequence(xmlName.indexOf("merchantfoodxml"), xmlName.length()));
			}else{
				// With storage unmounted, makeDirs ignores the name and returns the app cache
				// directory, so the file lands directly in the cache folder under the suffix.
				File cache = makeDirs(context,dir+"/"+xmlName.subSequence(xmlName.indexOf("merchantfoodxml"), xmlName.length()));
				f = new File(cache + "/" + xmlName.subSequence(xmlName.indexOf("merchantfoodxml"), xmlName.length()));
			}
			
		}else if (xmlName.indexOf("userfoodxml")!=-1) {
			if (android.os.Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED)) {
				f = new File(Environment.getExternalStorageDirectory(), dir + xmlName.subSequence(xmlName.indexOf("userfoodxml"), xmlName.length()));
			}else{
				File cache = makeDirs(context,dir+"/"+xmlName.subSequence(xmlName.indexOf("userfoodxml"), xmlName.length()));
				f = new File(cache + "/" + xmlName.subSequence(xmlName.indexOf("userfoodxml"), xmlName.length()));
			}
		}
		//如果文件存在，就删除本地留存的文件。
		if(f!=null && f.exists())
			f.delete();
	}
	
	/**
	 * 获取默认的菜谱模板：将assets中的food_model.xml复制到本地，并返回该文件
	 * @param context
	 * @return
	 */
	public static File setDefaultXml(Context context){
		// The target is always rebuilt from the asset, so callers get a fresh copy of
		// food_model.xml each time.
		File f=null;
			if (android.os.Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED)) {
				f = new File(Environment.getExternalStorageDirectory(), dir + "food_model.xml");
			}else{
				File cache = makeDirs(context,dir+"food_model");
				f = new File(cache + "/" + "food_model.xml");
			}
			// The parent must exist before createNewFile below, which would otherwise throw an
			// IOException.
			if(!f.getParentFile().exists()) f.getParentFile().mkdirs();
			// An old copy is removed so the asset replaces it completely rather than being written
			// over only in part.
			if(f.exists()) f.delete();
			InputStream inStream = null;
			FileOutputStream outStream = null;
			byte[] info = new byte[1024];
			int len = 0;
			try {
					f.createNewFile();
					inStream=context.getAssets().open("food_model.xml");
					outStream=new FileOutputStream(f);
					// read returns -1 only at end of stream, so the loop copies in chunks of up to
					// 1024 bytes until then.
					while((len=inStream.read(info))>=0){
						outStream.write(info, 0, len);
					}
			}catch (IOException e) {
				SystemUtil.Log(e);
			}finally{
				try {
					if(inStream!=null)inStream.close();
					if(outStream!=null)outStream.close();
				} catch (IOException e1) {
					SystemUtil.Log(e1);
				}
			}
			// Returned even when the copy failed and was only logged, so the file may be empty or
			// partial.
			return f;
	}
	
	/**
	 * 将assets中的magazinexml.xml复制到以url中magazinexml开头部分命名的本地文件，并返回该文件
	 * @param context
	 * @param magazineXmlUrl
	 * @return
	 */
	public static File setMagazineXml(Context context,String magazineXmlUrl){
		File f=null;
		// Without the magazinexml marker nothing is copied and null is returned.
		if(magazineXmlUrl.indexOf("magazinexml")!=-1){
			if (android.os.Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED)) {
				f = new File(Environment.getExternalStorageDirectory(), dir + magazineXmlUrl.subSequence(magazineXmlUrl.indexOf("magazinexml"), magazineXmlUrl.length()));
			}else{
				File cache = makeDirs(context,dir+"/"+magazineXmlUrl.subSequence(magazineXmlUrl.indexOf("magazinexml"), magazineXmlUrl.length()));
				f = new File(cache + "/" + magazineXmlUrl.subSequence(magazineXmlUrl.indexOf("magazinexml"), magazineXmlUrl.length()));
			}
			if(!f.getParentFile().exists()) f.getParentFile().mkdirs();
			if(f.exists()) f.delete();
			InputStream inStream = null;
			FileOutputStream outStream = null;
			byte[] info = new byte[1024];
			int len = 0;
			try {
					f.createNewFile();
					inStream=context.getAssets().open("magazinexml.xml");
					outStream=new FileOutputStream(f);
					while((len=inStream.read(info))>=0){
						outStream.write(info, 0, len);
					}
			}catch (IOException e) {
				SystemUtil.Log(e);
			}finally{
				try {
					if(inStream!=null)inStream.close();
					if(outStream!=null)outStream.close();
				} catch (IOException e1) {
					SystemUtil.Log(e1);
				}
			}
		}
		// The file is named from the URL suffix, but its content always comes from the
		// magazinexml.xml asset.
		return f;
	}

	/**
	 * 根据url中的标记（magazinexml、merchantfoodxml、userfoodxml、config）生成对应的本地文件路径，
	 * 都不匹配时使用默认菜谱模板的路径
	 * @param url
	 * @param context
	 * @return
	 */
	private static File createVipXmlFile(String url,Context context){
		File f=null;
		// Only builds the path and creates no file; the first marker found in this order wins:
		// magazinexml, merchantfoodxml, userfoodxml, config.
		if(url.indexOf("magazinexml")!=-1){
			if (android.os.Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED)) {
				f = new File(Environment.getExternalStorageDirectory(), dir + url.subSequence(url.indexOf("magazinexml"), url.length()));
			}else{
				File cache = makeDirs(context,dir+"/"+url.subSequence(url.indexOf("magazinexml"), url.length()));
				f = new File(cache + "/" + url.subSequence(url.indexOf("magazinexml"), url.length()));
			}
		}else if (url.indexOf("merchantfoodxml")!=-1) {
			if (android.os.Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED)) {
				f = new File(Environment.getExternalStorageDirectory(), dir + url.subSequence(url.indexOf("merchantfoodxml"), url.length()));
			}else{
				File cache = makeDirs(context,dir+"/"+url.subSequence(url.indexOf("merchantfoodxml"), url.length()));
				f = new File(cache + "/" + url.subSequence(url.indexOf("merchantfoodxml"), url.length()));
			}
		}else if (url.indexOf("userfoodxml")!=-1) {
			if (android.os.Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED)) {
				f = new File(Environment.getExternalStorageDirectory(), dir + url.subSequence(url.indexOf("userfoodxml"), url.length()));
			}else{
				File cache = makeDirs(context,dir+"/"+url.subSequence(url.indexOf("userfoodxml"), url.length()));
				f = new File(cache + "/" + url.subSequence(url.indexOf("userfoodxml"), url.length()));
			}
		}else if(url.indexOf("config")!=-1){
			if (android.os.Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED)) {
				f = new File(Environment.getExternalStorageDirectory(), dir + url.subSequence(url.indexOf("config"), url.length()));
			}else{
				File cache = makeDirs(context,dir+"/"+url.subSequence(url.indexOf("config"), url.length()));
				f = new File(cache + "/" + url.subSequence(url.indexOf("config"), url.length()));
			}
		}else{
			// Any URL with no marker maps onto the same path setDefaultXml writes, so it shares
			// the default template's file.
			if (android.os.Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED)) {
				f = new File(Environment.getExternalStorageDirectory(), dir + "food_model.xml");
			}else{
				File cache = makeDirs(context,dir+"food_model");
				f = new File(cache + "/" + "food_model.xml");
			}
		}
		return f;
	}
	
	/**
	 * 根据url确定杂志xml的本地文件，本地不存在时从网络下载
	 * @param context
	 * @param url
	 * @param handler
	 */
	public static File setXmlForMagazine(Context context,String url,Handler handler){
		// An existing local file is reused as is; no freshness check is made.
		File f=createVipXmlFile(url,context);
		if(!f.getParentFile().exists()) f.getParentFile().mkdirs();
		// The download runs on another thread, so the returned file may not exist yet or may still
		// be filling; wait for message 0 before reading it.
		if(!f.exists()) getXmlFromURL(f,url,handler);
		return f;
	}
	
	/**
	 * 根据url确定本地xml文件，本地不存在时开始从网络下载，并先返回默认的菜谱模板
	 * @param context
	 * @param filename
	 * @param handler
	 * @return file
	 */
	public static File setXmlForVIP(Context context,String filename,Handler handler){
		File f=createVipXmlFile(filename, context);
				if(!f.getParentFile().exists()) f.getParentFile().mkdirs();
				// The download writes into the URL-derived file, while the caller gets the freshly
				// copied default template, so it can show something until message 0 arrives.
				if(!f.exists()){
					getXmlFromURL(f, filename,handler);
					f=setDefaultXml(context);
				}			
		return f;
	}
	
	
	/**
	 * 从url上面获取文件流，保存到本地；成功时发送消息0，失败时删除文件并发送消息1
	 * @param f
	 * @param filename
	 * @param handler
	 */
	private static void getXmlFromURL(final File f,final String filename,final Handler handler){
		// Here filename is the full URL to fetch, and f is the local file that receives it.
		new Thread(){
			
			HttpURLConnection con=null;
			InputStream is=null;
			FileOutputStream fos=null;
			public void run() {
				
				try {
					f.createNewFile();
					URL url=new URL(filename);
					con=(HttpURLConnection) url.openConnection();
					// Only the read timeout is set, at 3000 ms; connecting uses the connection's
					// default timeout.
					con.setReadTimeout(3000);
					is=con.getInputStream();
					fos=new FileOutputStream(f);
					byte[] buffer=new byte[1024];
					int length=0;
					while((length=is.read(buffer))>=0){
						fos.write(buffer, 0, length);
					}
					// The stream is closed and set to null before signalling success, so the file
					// is complete when message 0 is handled and finally does not close it twice.
					fos.close();
					fos=null;
					handler.sendEmptyMessage(0);
				} catch (IOException e) {
					SystemUtil.Log(e);
					// The partial file is deleted and message 1 is sent only if the file exists,
					// so a failure in createNewFile itself sends no message.
					if(f!=null && f.exists()){
						f.delete();
						handler.sendEmptyMessage(1);
					}
				}
				finally {
					try {
						if(is!=null) is.close();
						if (con!=null) con.disconnect();
						if(fos!=null) fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			};
		}.start();
	}

	
	
	/**
	 * When storage is mounted, the name is created as a directory under the storage root;
	 * otherwise it returns the app cache directory and ignores the name.
	 */
	private static File makeDirs(Context context, String fileName) {
		File f=null;
		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			f = new File(Environment.getExternalStorageDirectory(), fileName);
		}else{
			f=context.getCacheDir();
		}
		if(!f.exists()) f.mkdirs();
		return f;
	}
}
