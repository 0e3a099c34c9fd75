/*
 * Keeps one XMPP connection shared by every activity that extends this class, queues outgoing
 * packets per instance and routes replies to callbacks registered by packet ID. Subclasses queue
 * packets with addPacket and register callbacks with addCallbackHandler, then call handle, or
 * registerHandle to reconnect first. The static listener hands each reply to its callback or
 * records an unmatched packet's outcome in success. A timer started by the first send reports
 * packets unanswered after 20 seconds through xmppHandler.
 */
package com.cyraria.andriod.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyraria.andriod.activity.db.helper.CurrentUserDBHelper;
import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.util.DWConstants;
import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.andriod.xmpp.XMPPClient;
import com.cyraria.andriod.xmpp.packet.AndroidIQPacket;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.XMPPError;

public class BaseLoginListActivity extends Activity {
	
	/**
	 * Static, so all instances share it; getConnection creates it lazily and registerHandle
	 * replaces it.
	 */
	public static XMPPConnection connection;
 	static CurrentUserDBHelper currentUserDBHelper;
	/**
	 * After the listener handles a packet with no callback, this holds one entry: true if the
	 * packet had no error, false otherwise.
	 */
	protected static final List<Boolean> success = new ArrayList<Boolean>();
	/**
	 * Static and shared by all instances; an entry leaves when its reply arrives or when the
	 * timeout sweep reports it.
	 */
	protected static Map<String,XMPPCallbackInterface> handlerMap = Collections.synchronizedMap(new WeakHashMap<String, XMPPCallbackInterface>());

	public static boolean isReply = true;
	public static int isRestar = 0;//是否重新启动
	public static String currentUserName = "";
	
	/**
	 * Used by xmppHandler when a message carries no callback; the timeout sweep overwrites it with
	 * each callback it reports.
	 */
	XMPPCallbackInterface replyHandler;
	private boolean timeoutStarted = false;
	private int startRow = 0;
	private int maxRow = 99;
	protected List<Packet> packet = new ArrayList<Packet>();
	/**
	 * Keyed by send time in milliseconds; a packet sent in a millisecond already used takes the
	 * next free key, so every packet ID is kept for the timeout check.
	 */
	protected Map<Long,String> sendMap = new ConcurrentHashMap<Long, String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Returns false without sending when the connection is missing, unauthenticated or closed,
	 * leaving the queue intact; if a send throws, the queue is not cleared either.
	 */
	public boolean handle(){
		try {
			if (connection==null || !connection.isAuthenticated() || !connection.isConnected()) {
				return false;
			}
			SystemUtil.Log(connection.getConnectionID(),"packet===================================","v");
			for (Packet p:packet) {
				connection.sendPacket(p);
				XMPPClient.putSendTime(sendMap, p.getPacketID());
			}
			packet.clear();
			// replyTimeout marks this instance, so only its first send starts its timeout timer.
			if(!timeoutStarted)
				replyTimeout();
			return true;				
		}catch (Exception e) {
			try {
				SystemUtil.Log(e);
				return false;
			}catch (Exception e1) {
				SystemUtil.Log(e1);
				return false;
			}
		}
	}
	
	Handler xmppHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A message without a "data" entry is ignored; otherwise the packet goes to the
			// callback carried in msg.obj, or to replyHandler when none is carried.
			AndroidIQPacket channel = (AndroidIQPacket)msg.getData().getSerializable("data");
			if (channel!=null)
				(msg.obj instanceof XMPPCallbackInterface ? (XMPPCallbackInterface)msg.obj : replyHandler).xmppCallback(channel);	
		}
	};
	
	// Every 10 seconds, fails the callbacks of packets that got no reply within 20 seconds
	public void replyTimeout(){
		// Marking this instance before scheduling keeps its later sends from starting another timer.
		isReply = false;
		timeoutStarted = true;
		// Each call creates its own Timer thread, which first runs after 10 s and then every 10 s.
		Timer mTimer = new Timer();
		TimerTask mTimerTask = new TimerTask() {
			@Override
			public void run() {
				try {
					Long endTime = System.currentTimeMillis();
					// With no callbacks registered, the run returns early and sendMap entries wait
					// for a later run.
					if (handlerMap==null || handlerMap.size()<=0 || sendMap==null || sendMap.size()<=0) 
						return;			
					for (Iterator<Long> iterator = sendMap.keySet().iterator();iterator.hasNext();) {
						Long startTime = iterator.next();
						// Strictly over 20,000 ms, so a packet exactly 20,000 ms old waits one
						// more run; a timeout can be reported up to about 30 s after sending.
						if ((endTime - startTime)>20000) {
							String packetID = sendMap.get(startTime);
							replyHandler = handlerMap.get(packetID);			
							if (replyHandler!=null) {
								AndroidIQPacket iq = new AndroidIQPacket();
								iq.setSucceed(false);
								// Error code 88 is attached, and the result goes through
								// xmppHandler, so the callback runs on the handler's thread, not
								// the timer thread.
								XMPPError error = new XMPPError(88);
								iq.setError(error);		
								Message msg = new Message();
								Bundle data = new Bundle();
								data.putSerializable("data", iq);
								msg.setData(data);
								msg.obj = replyHandler;
								xmppHandler.sendMessage(msg);
							}
							// Removing from both maps reports each packet at most once, and a
							// reply arriving later finds no callback.
							iterator.remove();
							sendMap.remove(startTime);
							handlerMap.remove(packetID);							
						}
					}
				}catch (Exception e) {
					SystemUtil.Log(e);
				}
			}
		};
		mTimer.schedule(mTimerTask, 10*1000, 10*1000);
	}	

	/**
	 * Unlike handle, always drops the current connection and opens a new one, then sends without
	 * checking authentication; on failure the connection is closed and cleared.
	 */
	public boolean registerHandle(){
		try {
			if (connection!=null) {
				connection.disconnect();
				connection = null;
			}
			connection = getConnection();
			for (Packet p:packet) {
				connection.sendPacket(p);
				XMPPClient.putSendTime(sendMap, p.getPacketID());
			}
			packet.clear();
			if(!timeoutStarted)
				replyTimeout();
			return true;				
		}catch (Exception e) {
			SystemUtil.Log(e);
			if (connection!=null) {
				connection.disconnect();
				connection = null;
			}
			return false;
		}
	}
	
	private static XMPPConnection getServerConn()throws Exception {
		String host = "xmpp.example";
		int port = DWConstants.CYRARIA_PORT;
		ConnectionConfiguration config = new ConnectionConfiguration(host, port);
		config.setReconnectionAllowed(true);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);
		config.setSASLAuthenticationEnabled(false);
		// Global Smack setting; it matches the 20 s limit used by replyTimeout.
		SmackConfiguration.setPacketReplyTimeout(20*1000);
		XMPPConnection conn = new XMPPConnection(config);
		conn.connect();

		return conn;
	}

	/**
	 * Synchronized so concurrent callers build one connection; the null filter lets the listener
	 * receive every incoming packet.
	 */
	public static synchronized XMPPConnection getConnection()throws Exception {
		if (connection==null) {
			connection = getServerConn();
			connection.addPacketListener(getPacketListener(), null);
			SystemUtil.Log(connection.getConnectionID(),connection.getHost()+"=============="+connection.isAuthenticated(),"v");
		}
		return connection;
	}
	
	public void addPacket(Packet packet){
		if (packet!=null)
			this.packet.add(packet);
	}
	
	public List<Boolean> getSuccess(){
		return success;
	}	
	
	protected  static PacketListener getPacketListener(){	
		PacketListener myListener = new PacketListener() {			
			@Override
			public void processPacket(Packet packet) { 		
				String packetID = packet.getPacketID();
				XMPPCallbackInterface callbackHandler = handlerMap.get(packetID);
				
				// The callback is removed before it runs, so a second packet with the same ID is
				// recorded in success instead.
				if (callbackHandler!=null) {
					handlerMap.remove(packetID);
					callbackHandler.xmppCallback(packet);
				}else{	
					XMPPError error = packet.getError();
					success.clear();
					if (error==null) {
						success.add(true);
					}else{
						success.add(false);
					}
				}
			}
		};
		return myListener;
	}
	
	public static Packet getPresent(){		
		Presence pp = new Presence(Presence.Type.available);
		pp.setFrom(currentUserName+"@"+"xmpp.example");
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
		// Absolute value of a random long as a decimal string; a nextLong of -42 gives "42".
		return Math.abs(SystemUtil.random.nextLong())+"";
	}
	
	public void addCallbackHandler(String packetID,XMPPCallbackInterface callBackHandler){
		if (packetID==null || callBackHandler==null) 
			return;
		handlerMap.put(packetID, callBackHandler); 
	}
	
	public void removeCallbackHandler(){
		handlerMap.clear();
	}
	
	/**
	 * Label "name" and value "a" append <name>a</name>; value is appended as given.
	 */
	public void appendXML(StringBuilder xml,String label,String value){
		xml.append("<"+label+">");
		xml.append(value);
		xml.append("</"+label+">");
	}
}
