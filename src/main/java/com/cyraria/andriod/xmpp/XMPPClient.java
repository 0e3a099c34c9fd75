/*
 * Base class for request clients: a subclass queues IQ packets and registers a callback per packet
 * ID, then handle or registerHandle sends them. handle sends each packet on its own thread, over
 * HTTP when SystemUtil.searchHandle gives a path for its XML and otherwise over the shared XMPP
 * connection. HTTP replies reach the callback directly, while XMPP replies reach it through the
 * packet listener. Packets sent over XMPP have their send time recorded, and a repeating timer
 * fails callbacks still waiting after about 20 seconds. The connection, callback map, send times
 * and reply flags are static and shared by every instance.
 */
package com.cyraria.andriod.xmpp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.cyraria.andriod.activity.service.MessageService;
import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.util.DWConstantVariable;
import com.cyraria.andriod.util.DWConstants;
import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.andriod.util.XMPPConnections;
import com.cyraria.andriod.xmpp.packet.AndroidIQPacket;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class XMPPClient {	
	/**
	 * Shared by all clients; getConnection and getReConnection replace it, and disconnect clears
	 * it.
	 */
	public static XMPPConnection connection;	
	/**
	 * After the listener runs, holds one entry: true or false for whether the last packet without
	 * a registered callback had no error.
	 */
	static List<Boolean> success = new ArrayList<Boolean>();
	/**
	 * Maps packet ID to callback; the entry is removed once a reply, failure or timeout is
	 * delivered for that ID.
	 */
	static Map<String, XMPPCallbackInterface> handlerMap = Collections.synchronizedMap(new HashMap<String, XMPPCallbackInterface>());	
	static{
		SystemUtil.systemInit();
		SystemUtil.initHandleHashmap();
	}
	XMPPCallbackInterface replyHandler;
	/**
	 * Cleared by replyTimeout, so later sends do not start another timer while it stays false.
	 */
	public static boolean isReply = true;
	public static int isRestar = 0;
	public static String currentUserName = "";
	public static String currentPassword = "";
	/**
	 * Row window that subclasses put into their queries.
	 */
	private int startRow = 0;
	private int maxRow = 99;
	/**
	 * Filled by addPacket; the HTTP path removes a packet after its reply or status has been
	 * handled.
	 */
	protected List<Packet> packet = new ArrayList<Packet>();
	/**
	 * Keyed by send time in milliseconds; a packet sent in a millisecond already used takes the
	 * next free key, so every packet ID is kept for the timeout check.
	 */
	static Map<Long, String> sendMap = new ConcurrentHashMap<Long, String>();

	/** Records packetID in map under its send time, or the next millisecond that is free. */
	public static synchronized void putSendTime(Map<Long, String> map, String packetID){
		if (packetID==null)
			return;
		long time = System.currentTimeMillis();
		// Example: two IDs sent in millisecond 1000 are stored under 1000 and 1001.
		while (map.containsKey(time))
			time++;
		map.put(time, packetID);
	}

	/**
	 * Used for toasts and for starting the service; set by handle(Context).
	 */
	Context context;	

	/**
	 * 是否允许启动重新登录线程
	 */
	public boolean isReLogin = true;

	/**
	 * Drops the old connection, logs in again with the stored credentials, starts the message
	 * service and posts 0 on success or 1 on failure to toastHandler.
	 */
	class RestarLoginThread extends Thread {
		@Override
		public void run() {
			try {
				connection = getReConnection();
				connection.login(currentUserName, currentPassword,
						"android_androidplat_2.1");
				showService();
				toastHandler.sendEmptyMessage(0);
			} catch (Exception e) {
				SystemUtil.Log(e);
				toastHandler.sendEmptyMessage(1);
			} finally {
				// Re-arms the flag whether or not login worked, so a later handle call may start
				// another attempt.
				isReLogin = true;
			}
		}
	}

	/**
	 * The Handler binds to the looper of the thread that builds the client, so the login thread's
	 * results are shown on that thread.
	 */
	Handler toastHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				Toast.makeText(context, "服务器已连接", Toast.LENGTH_SHORT).show();
			} else if (msg.what == 1) {
				Toast.makeText(context, "服务器连接失败", Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/**
	 * Receives timeout failures from the timer thread and runs the callback on this handler's
	 * thread.
	 */
	Handler xmppHandler  = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			 AndroidIQPacket iqpacket = (AndroidIQPacket) bundle
						.getSerializable("data");
			 String timeout = bundle.getString("timeout");
			 XMPPCallbackInterface replyHandler = XMPPClient.handlerMap.get(timeout);
			 if(iqpacket != null && replyHandler != null && !"".equals(iqpacket))
				 replyHandler.xmppCallback(iqpacket);
			 // The entry is dropped even when no callback was delivered.
			 XMPPClient.handlerMap.remove(timeout);
		}
	};
	/**
	 * 处理接收消息和请求，并以http方式提交
	 * 
	 * @return
	 */
	public boolean handle(Context ct) {
		boolean islogin = true;
		context = ct;
		// 若不为3g,wifi网络返回false
		boolean isNet = SystemUtil.isHaveNet(context);
		if (isNet) {
			try {
				// && binds tighter than ||, so this reads: no connection, or (not authenticated
				// and logintype 1), or not connected.
				if (connection == null || !connection.isAuthenticated()
						&& DWConstantVariable.logintype == 1
						|| !connection.isConnected()) {
					if (DWConstantVariable.isResLogin) {
						// Only one relogin thread runs at a time; the flag is reset in its finally
						// block.
						if (isReLogin) { // 外循环只需启动一次
							isReLogin = false;
							new RestarLoginThread().start();
						}
					}
				}
				// Sending does not wait for the relogin thread, and each packet goes out on its
				// own thread, so the result only shows whether dispatching threw.
				for (Packet p : packet) {
					httpSendmessage(p);
				}
				if(isReply)
					replyTimeout();
			} catch (Exception e) {
				islogin = false;
				Toast.makeText(context, "请重新刷新", Toast.LENGTH_SHORT).show();
				SystemUtil.Log(e);
			}
		} else {
			// Without a network nothing is sent.
			islogin = false;
			Toast.makeText(context, "没有可用的网络,请开启GPRS或WIFI网络连接", Toast.LENGTH_SHORT).show();
		}
		return islogin;
	}
	
	/**
	 * Sends one packet on a new thread and reports its result through the callback registered
	 * under the packet's ID.
	 */
	public void httpSendmessage(Packet p){
		final Packet tempPacket = p;	
		final String xml1 = tempPacket.toXML(); 
		final String  packageid = tempPacket.getPacketID();
		new Thread() {				
			public void run() {
				try {
								
					XmlPullParser xmlPullParser = XmlPullParserFactory
							.newInstance().newPullParser();
					// 发送数据以及获取数据

					DefaultHttpClient httpClient = new DefaultHttpClient();;
					HttpParams httpParameters = new BasicHttpParams();
					// 设置连接超时
					HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
					httpClient.setParams(httpParameters);
					String xml = URLEncoder.encode(xml1);
					String strhandle = SystemUtil.searchHandle(xml1);
					if(strhandle !=""){
						// The packet XML is URL-encoded and sent as the QUERY parameter of a GET
						// to the base URL plus the handle path.
						HttpGet get = new HttpGet(DWConstants.HTTPCONNECTION_URL_+strhandle+"?QUERY="+xml);
						HttpResponse response = httpClient.execute(get);	
				 
						if (HttpStatus.SC_OK == response.getStatusLine()
								.getStatusCode()) {
							HttpEntity entity = response.getEntity();
							InputStream is = entity.getContent();
							// parseIQ reads element namespaces, which the parser reports only with
							// this feature on.
							xmlPullParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
							xmlPullParser.setInput(is, "UTF-8");
							IQ iq = PacketParserUtils.parseIQ(
									xmlPullParser, null);
							// The HTTP reply is delivered on this worker thread, not through
							// xmppHandler.
							XMPPClient.handlerMap.get(packageid)
									.xmppCallback(iq);
							XMPPClient.handlerMap.remove(packageid);
						}else{
							// A non-200 status is reported as a failed packet.
							sendFailPackage(packageid);
						}
						packet.remove(tempPacket);
					}else{
						// Over XMPP the reply arrives through the packet listener; the recorded
						// send time lets replyTimeout fail it if no reply comes.
						connection.sendPacket(tempPacket);
						putSendTime(sendMap, p.getPacketID());
					}
				} catch (Exception e) {
					try {
						// Any exception in the exchange is reported to the callback as a failed
						// packet.
						sendFailPackage(packageid);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					e.printStackTrace();
				}
			}
		}.start();
	}
	//发送不成功
	public void sendFailPackage(String packageid){
		// The failure packet carries only succeed=false, with no error set.
		AndroidIQPacket iqpacket = new AndroidIQPacket();
		iqpacket.setSucceed(false);
		handlerMap.get(packageid).xmppCallback(iqpacket);
		handlerMap.remove(packageid);
	}
	/**
	 * 处理接收消息和请求(不重连)
	 * 
	 * @return
	 */
	public boolean handle() {
		boolean islogin = true;
		try {
			// Same connection test as handle(Context), but returns false at once instead of
			// starting a relogin.
			if (connection == null
					|| !connection.isAuthenticated()
					&& DWConstantVariable.logintype == 1
					|| !connection.isConnected()) {
				return false;
			}
			for (Packet p : packet) {
				httpSendmessage(p);
			}
			if(isReply)
				replyTimeout();
		} catch (Exception e) {
			islogin = false;
			SystemUtil.Log(e);
		}
		return islogin;
	}

	/**
	 * 启动服务
	 */
	protected void showService() {
		Intent intent = new Intent(context, MessageService.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startService(intent);
	}
	/**
	 * 判断是否超过20s未返回发送的packetID
	 */
	public void replyTimeout() {
		// Fires first after 10 s and then every 10 s, with a strict 20000 ms test, so a packet
		// sent at t=0 passes the checks at 10 s and 20 s and fails at 30 s; the real wait is 20 to
		// 30 s.
		isReply = false;
		Timer mTimer = new Timer();// 定时器
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				try {
					Long endTime =  System.currentTimeMillis();		
					// While no callback is registered, the check is skipped and old send times
					// stay in sendMap.
					if(XMPPClient.handlerMap !=null && XMPPClient.handlerMap.size()> 0){
						if(sendMap != null && sendMap.size()> 0){
							for(Iterator<Long> iterator = sendMap.keySet().iterator();iterator.hasNext();){
								Long temp = iterator.next();
								// Entries older than 20 s are dropped whether or not their ID
								// still has a callback, e.g. one already answered.
								if(endTime - temp > 20000){
									String timeout = sendMap.get(temp);
									XMPPCallbackInterface replyHandler = XMPPClient.handlerMap.get(timeout);
									if(replyHandler != null){
										AndroidIQPacket iq = new AndroidIQPacket();
										iq.setSucceed(false);
										XMPPError error = new XMPPError(88);
										iq.setError(error);
										Message msg = new Message();
										Bundle data = new Bundle();
										data.putSerializable("data", iq);
										data.putString("timeout", timeout);
										msg.setData(data);
										// The failure is posted to xmppHandler rather than called
										// here, so the callback does not run on the timer thread.
										xmppHandler.sendMessage(msg);
										
									}
									iterator.remove(); // 避免出现ConcurrentModificationException
								}
							}
						}
					}
				} catch (Exception e) {
					SystemUtil.Log(e);
				}				
			}
		}, 10000,10000);
	}

	/**
	 * 获得connection(初次连接)
	 * 
	 * @return
	 */
	public static synchronized XMPPConnection getConnection()throws Exception {
		// A live connection is reused; a new one gets the packet listener attached.
		if (connection == null || !connection.isConnected()) {
			connection = XMPPConnections.getInstance().getConnection();
			connection.addPacketListener(getPacketListener(), null);
		}
		return connection;
	}

	/**
	 * 重新连接并重置connection(重新登录)
	 * 
	 * @return
	 */
	public static synchronized XMPPConnection getReConnection()throws Exception {

			// Always discards the current connection, even one still connected, before making a
			// new one.
			disconnect();// 重置全局连接
			connection = XMPPConnections.getInstance().getConnection();
			connection.addPacketListener(getPacketListener(), null);

			return connection;
	}

	/**
	 * 处理注册 返回true表示注册成功，false表示失败
	 */
	public boolean registerHandle() {
		boolean islogin = true;
		try {
			// Registration sends directly over XMPP, with no HTTP path, and disconnects on
			// failure.
			connection = getConnection();
			for (Packet p : packet) {
				connection.sendPacket(p);
				putSendTime(sendMap, p.getPacketID());
			}
			if(isReply)
				replyTimeout();
		} catch (Exception e) {
			islogin = false;
			SystemUtil.Log(e);
			disconnect();
		}
		return islogin;
	}

	/**
	 * 断开连接
	 */
	public static void disconnect() {
		if (connection != null) {
			// Only the static reference is cleared here; the socket is closed through
			// XMPPConnections.connection below.
			connection = null;
		}
		if (XMPPConnections.connection != null) {
			XMPPConnections.connection.disconnect();
			XMPPConnections.connection = null;
		}
	}

	/**
	 * list添加需要发送的packet
	 * 
	 * @param packet
	 */
	public void addPacket(Packet packet) {
		// Null packets are ignored.
		if (packet != null)
			this.packet.add(packet);
	}

	/**
	 * 获得发送反馈
	 */
	public List<Boolean> getSuccess() {
		return success;
	}

	/**
	 * 获得PacketListener
	 * 
	 * @return
	 */
	protected static PacketListener getPacketListener() {
		// Routes each incoming packet: one with a registered ID goes to its callback, and any
		// other only updates success.
		return new PacketListener() {
			public void processPacket(Packet packet) {
				String packetID = packet.getPacketID();
				XMPPCallbackInterface callbackHandler = handlerMap.get(packetID);
				if (callbackHandler != null) {
					// Removed before the call, so a second reply with the same ID falls into the
					// success branch.
					handlerMap.remove(packetID);
					callbackHandler.xmppCallback(packet);
				} else {
					XMPPError error = packet.getError();
					success.clear();
					if (error == null) {
						success.add(true);
					} else {
						success.add(false);
					}
				}		
			}	
		};
	}

	/**
	 * 获得Present packet
	 * 
	 * @return
	 */
	public static Packet getPresent() {
		Presence pp = new Presence(Presence.Type.available);
		pp.setFrom(currentUserName + "@xmpp.example");
		return pp;
	}

	public int getStartRow() {
		return startRow;
	}

	public void setStartRow(int startRow) {
		this.startRow = startRow;
	}

	public int getMaxRow() {
		return maxRow;
	}

	public void setMaxRow(int maxRow) {
		this.maxRow = maxRow;
	}
	public String getpacketID(){
		// IDs are random, not sequential; if two IDs ever matched, the later callback would
		// replace the earlier one in handlerMap.
		return String.valueOf(Math.abs(SystemUtil.random.nextLong()));
	}
	public void addCallbackHandler(String packetID, XMPPCallbackInterface callBackHandler){
		// A null ID or callback is ignored.
		if(packetID != null && callBackHandler != null)
			handlerMap.put(packetID, callBackHandler);
	}
	public void removeCallbackHandler(){
		// handlerMap is static, so this drops pending callbacks for every client, not just this
		// one.
		handlerMap.clear();
	}
	public void appendXML(StringBuilder xml, String label, String value){
		// The value is not escaped here; callers escape free text before passing it in.
		xml.append("<" + label + ">");
		xml.append(value);
		xml.append("</" + label + ">");
	}
}
