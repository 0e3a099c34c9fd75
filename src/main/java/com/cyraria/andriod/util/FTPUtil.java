/*
 * Uploads image files over FTP with one FTPClient per instance. Callers call openConnect,
 * optionally mkDirs, then uploading, and finally closeConnect. Every failure is logged and
 * reported as false or ignored rather than thrown.
 */
package com.cyraria.andriod.util;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

import java.io.FileInputStream;
import java.io.InputStream;

/**
 * 上传会员卡图片到FTP
 */
public class FTPUtil {

	private static final String HOST = "dwserver.example";
	private static final int PORT = 21;
	private static final String USER = "anonymous";
	private static final String PASSWORD = "";

	private FTPClient ftpClient = new FTPClient();

	// 连接并登录
	public boolean openConnect() {
		try {
			// A connect attempt gives up after 20 seconds.
			ftpClient.setConnectTimeout(20000);
			ftpClient.connect(HOST, PORT);
			if (!ftpClient.login(USER, PASSWORD)) {
				return false;
			}
			// Passive mode and binary type are set after login, so image bytes transfer unchanged.
			ftpClient.enterLocalPassiveMode();
			return ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
		} catch (Exception e) {
			SystemUtil.Log(e);
			return false;
		}
	}

	// 逐级创建目录
	public void mkDirs(String remoteDir) {
		try {
			String path = "";
			for (String dir : remoteDir.split("/")) {
				// Empty segments from leading, trailing or doubled slashes are skipped, so a/b/
				// creates /a and then /a/b; makeDirectory's result is ignored, so existing
				// directories pass through.
				if (!"".equals(dir)) {
					path += "/" + dir;
					ftpClient.makeDirectory(path);
				}
			}
		} catch (Exception e) {
			SystemUtil.Log(e);
		}
	}

	// 把本地文件上传为 remoteDir/remoteBaseName.jpg
	public boolean uploading(String remoteDir, String localPath, String remoteBaseName) {
		InputStream is = null;
		try {
			is = new FileInputStream(localPath);
			// remoteDir cards and name 42 store /cards/42.jpg; the extension is always .jpg.
			return ftpClient.storeFile("/" + remoteDir + "/" + remoteBaseName + ".jpg", is);
		} catch (Exception e) {
			SystemUtil.Log(e);
			return false;
		} finally {
			try {
				if (is != null) is.close();
			} catch (Exception e) {
				SystemUtil.Log(e);
			}
		}
	}

	public void closeConnect() {
		try {
			// Does nothing when not connected, so it can follow a failed openConnect.
			if (ftpClient.isConnected()) {
				ftpClient.logout();
				ftpClient.disconnect();
			}
		} catch (Exception e) {
			SystemUtil.Log(e);
		}
	}
}
