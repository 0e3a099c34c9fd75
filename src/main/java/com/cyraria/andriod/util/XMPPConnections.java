/*
 * Holds one shared XMPP connection to the fixed server, opening it the first time it is requested
 * and opening a new one whenever the old one has dropped.
 */
package com.cyraria.andriod.util;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;

public class XMPPConnections {

	/**
	 * Public and static, so every caller shares this one connection.
	 */
	public static XMPPConnection connection;
	private static XMPPConnections instance=new XMPPConnections();
	private XMPPConnections(){
		
	}
	public static XMPPConnections getInstance(){
		return instance;
	}
	
	private static XMPPConnection getServerConn() throws Exception{
		String host="dwserver.example";
		int port=DWConstants.CYRARIA_PORT;
		ConnectionConfiguration config=new ConnectionConfiguration(host, port);
		config.setSASLAuthenticationEnabled(false);
		// A global Smack setting, so the 20-second reply timeout applies to all connections.
		SmackConfiguration.setPacketReplyTimeout(20000);
		XMPPConnection connection=new XMPPConnection(config);
		connection.connect();
		return connection;
	}
	
	public XMPPConnection getConnection() throws Exception{
		// If connecting throws, the field keeps its previous value, and the next call tries again.
		if(connection==null || !connection.isConnected()) connection=getServerConn();
		return connection;
	}
}
