/*
 * Keeps an XMPP (Smack) session alive in the background, turns incoming packets into local
 * database updates, and posts status-bar notifications for them. onCreate starts a two-minute
 * presence timer. Each onStart reads an "isout" extra. "logout" cancels that timer and arms an
 * hourly reconnect timer; any other value restores the presence timer and starts a looper thread
 * that registers packetListener. The listener runs on the connection's thread and classifies each
 * packet into an integer type. It performs the database side effects, then posts a snapshot to the
 * showMsg Handler, which rebuilds the shared fields and calls showNotification. Both sides lock on
 * the service, and the type number doubles as the notification ID.
 */
package com.cyraria.andriod.activity.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.cyraria.andriod.activity.FavoritesDiscountActivity;
import com.cyraria.andriod.activity.FriendRecommendActivity;
import com.cyraria.andriod.activity.MainPageTabActivity;
import com.cyraria.andriod.activity.MedalActivity;
import com.cyraria.andriod.activity.MyVipActivity;
import com.cyraria.andriod.activity.NewsActivity;
import com.cyraria.andriod.activity.PayDiscountTabBarActivity;
import com.cyraria.andriod.activity.PrizeListActivity;
import com.cyraria.andriod.activity.R;
import com.cyraria.andriod.activity.UserManorActivity;
import com.cyraria.andriod.activity.UserRosterChatActivity;
import com.cyraria.andriod.activity.UserRostersActivity;
import com.cyraria.andriod.activity.UserRostersTabBarActivity;
import com.cyraria.andriod.activity.db.helper.CurrentUserDBHelper;
import com.cyraria.andriod.activity.db.helper.MagezineDBHelper;
import com.cyraria.andriod.activity.db.helper.MerchantPromotionDBHelper;
import com.cyraria.andriod.activity.db.helper.MerchantUnionDBHelper;
import com.cyraria.andriod.activity.db.helper.MessageServiceDBHelper;
import com.cyraria.andriod.activity.db.helper.MyVipDBHelper;
import com.cyraria.andriod.activity.db.helper.UserPhoneBookDBHelper;
import com.cyraria.andriod.activity.db.helper.UserPrizeDBHelper;
import com.cyraria.andriod.activity.db.helper.UserRosterChatDBHelper;
import com.cyraria.andriod.activity.db.helper.UserRostersDBHelper;
import com.cyraria.andriod.util.DWConstantVariable;
import com.cyraria.andriod.util.DWConstants;
import com.cyraria.andriod.util.SetUrlXmlUtil;
import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.andriod.util.XMPPConnections;
import com.cyraria.andriod.xmpp.XMPPClient;
import com.cyraria.andriod.xmpp.provider.XmlParser;
import com.cyraria.openfire.model.User;
import com.cyraria.openfire.model.UserPrize;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.WeakHashMap;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;

public class MessageService extends Service {
	/**
	 * Assigned in onCreate; every notify and the cancel calls in onDestroy go through it, so
	 * nothing may post before onCreate has run.
	 */
	NotificationManager mNM;
	/**
	 * Working state shared by the listener thread and the main-thread handler. It is only read or
	 * written inside synchronized (MessageService.this), and it is overwritten by every packet.
	 */
	String body;
	Message userMsg=null;
	/**
	 * Packet category chosen by the listener: 0 for plain chat, 1–29 for known extension
	 * namespaces, 100 for unknown ones. showNotification uses it both to pick a branch and as the
	 * notification ID.
	 */
	int type=0;
	Presence presence=null;
	
	boolean isLiner=true;
	/**
	 * Holds the result of the last exisMerchantUnion lookup made for add or delete merchant-union
	 * packets.
	 */
	boolean bool;
	// 在线
	Timer presentTimer=null;
	// 接收
	Timer receiveTimer=null;
	
	/**
	 * Mode switch set by onStart. "logout" selects the disconnect-when-idle and hourly-reconnect
	 * behaviour; any other value, including null or empty, means online mode. It is also read from
	 * the presence timer thread in timeMessage.
	 */
	String isout="";
	
	/**
	 * Wall-clock milliseconds when the last Message packet was handled. The initial 0 makes the
	 * idle test in timeMessage pass on its first logout-mode run.
	 */
	Long lastReceiveTime=0l;
	
	String rosters="";
	
	/**
	 * Created anew in every onStart. The listener, reStarLogin and the prize helpers read the
	 * current user's name, password and uid from it, so they depend on onStart having run.
	 */
	CurrentUserDBHelper currentUserDBHelper;
	
	/**
	 * Connection ID captured each time a connection is obtained or re-obtained.
	 */
	String sockeId="";
	
	@Override
	public void onCreate() {
		mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Arms the presence timer immediately, so the first onStart in online mode finds
		// presentTimer non-null and does not start a second one.
		sendPresent();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Bundle extras;
		try {
			// Rebuilt on every start command, replacing any helper from an earlier start.
			currentUserDBHelper = new CurrentUserDBHelper(MessageService.this, "currentUserDBHelper",null, DWConstants.SQLite_VERSION);
			extras = intent.getExtras();
			// A start with no extras falls back to online mode.
			if(extras==null||"".equals(extras)||"null".equals(extras)){
				isout="";
			}else{
				// May yield null when the key is absent; the next test treats null like any
				// non-logout value.
				isout = extras.getString("isout");
			}
			
			// Logout mode. With DWConstants.pushSwitch set, stopSelf is requested, but the rest of
			// this block still runs in this call.
			if(isout!=null&&"logout".equals(isout)){
				if(DWConstants.pushSwitch){
					this.stopSelf();
				}
				// Stops the two-minute presence heartbeat so no further presence packets are sent
				// after logout.
				if(presentTimer!=null){
					presentTimer.cancel();
					presentTimer=null;
				}
				// Starts the hourly reconnect timer only if none exists, so repeated logout starts
				// do not stack timers.
				if(receiveTimer==null){
					receiveMessage();
				}
			}else{
				// Online mode: drops the hourly reconnect timer and ensures the presence heartbeat
				// is running.
				if(receiveTimer!=null){
					receiveTimer.cancel();
					receiveTimer=null;
				}
				if(presentTimer==null){
					sendPresent();
				}
				// Every online-mode start launches another MessageServiceTask, and each one
				// fetches the connection and registers packetListener.
				new MessageServiceTask().start();
			}
		} catch (Exception e) {
			SystemUtil.Log( e);
		}
	}

	/**
	 * Worker thread that obtains the shared connection and attaches the packet listener.
	 * Looper.prepare and Looper.loop give the thread a message queue and keep it alive after
	 * registration, because loop does not return until the looper is quit.
	 */
	public class MessageServiceTask extends Thread{
		@Override
		public void run() {
			Looper.prepare();
			try{
				// Stores the connection in the static XMPPClient.connection field, which
				// timeMessage, reStarLogin and onDestroy also read.
				XMPPClient.connection = XMPPClient.getConnection();
				if (XMPPClient.connection != null) {
					// 更新sockeId
					sockeId=XMPPClient.connection.getConnectionID();
					// A null filter means the listener receives every packet type, both Message
					// and Presence.
					XMPPClient.connection.addPacketListener(packetListener, null);
				}
			}catch(Exception e){
				SystemUtil.Log( e);
			}
			Looper.loop();
		}	
		
	};
	
	/**
	 * Records an event row through MessageServiceDBHelper for the given user. It takes a category
	 * code string ("10" shout, "16" userManor, "17" userMedal, "14" friend request, "1" for VIP
	 * audit, detail and ad pushes) and optional uvid and vid. Name, uvid and vid pass through
	 * SystemUtil.isStrNull first.
	 */
	public void vipSava(String name,String type,String uvid,String vid){
	    MessageServiceDBHelper messageServiceDBHelper=new MessageServiceDBHelper(MessageService.this, "MessageServiceDBHelper",null, DWConstants.SQLite_VERSION);
	    messageServiceDBHelper.sava(SystemUtil.isStrNull(name),type,SystemUtil.isStrNull(uvid),SystemUtil.isStrNull(vid));

	}
	/**
	 * Entry point for every incoming packet, called on the connection's thread. Any exception,
	 * including parse failures and missing map keys, is caught at the bottom and logged, and then
	 * no notification is posted for that packet.
	 */
	PacketListener packetListener = new PacketListener() {
				public void processPacket(Packet packet) {
					try {
						// The full packet XML serves two purposes: it detects end of stream, and
						// it is the input that xmlToMap parses for every namespace carrying data
						// fields.
						String result=packet.toXML();
						// A closing stream tag triggers a reconnect and login. Processing of the
						// same packet then continues below.
						if(result!=null&&result.equals("</stream:stream>")){
							reStarLogin();
						}
						String username="";
						// Prefers the in-memory current user name and falls back to the one stored
						// in currentUserDBHelper when it is null or empty.
						if (XMPPClient.currentUserName != null&&!"".equals(XMPPClient.currentUserName)) {
							username=XMPPClient.currentUserName;
						}else{
						    username=currentUserDBHelper.getCurrentUserName();
						}
						// Holds the service lock while mutating userMsg, body, type and presence,
						// so the main-thread handler cannot read a half-updated set.
						synchronized (MessageService.this) {
						if (packet instanceof Message) {
							userMsg = (Message) packet;
							Collection<PacketExtension> pes = userMsg.getExtensions();
							// Only messages carrying at least one extension are classified; a
							// message with none is a plain chat and gets type 0.
							if(pes!=null&&pes.size()>0){
								boolean b=false;
								
								// 只处理第一个扩展
								for (PacketExtension pe : pes) {
										// The flag plus the break after the branch chain restrict
										// handling to the first extension returned by
										// getExtensions; any others are ignored.
										if(!b){
											b=true;
											String typeStr=pe.getNamespace();
											body=userMsg.getBody();
											// Dispatch on the extension namespace. Each branch
											// sets the type code and performs that type's side
											// effects, and the code later selects the
											// notification. For example, namespace "userMedal"
											// gives type 3, a "17" event row, and a MedalActivity
											// notification.
											if("shout".equals(typeStr)){
												type=1;
												vipSava(username, "10", "", "");
											}else if("userManor".equals(typeStr)){
												type=2;
												vipSava(username, "16", "", "");
											}else if("userMedal".equals(typeStr)){
												type=3;
												vipSava(username, "17", "", "");
											}else if("userDiscount".equals(typeStr)){
												type=4;		
											}else if("discountDeliver".equals(typeStr)){
												type=5;		
											}else if("userVipConsume".equals(typeStr)){
												type=6;
												// The whole packet is parsed into a map and handed
												// to MyVipDBHelper.upDataVip.
												setXmltoInfo(result);
											}else if("userPrise".equals(typeStr)){
												type=7;	
												// Parsed field map from the packet XML; each branch
												// that uses it checks it for null before touching
												// the database.
												WeakHashMap<String, String> map=xmlToMap(result); 
												if(map!=null){
													savePushPrise(map);
												}
											}else if("userPayDiscount".equals(typeStr)){
												type=8;		
											}else if("auditPassVip".equals(typeStr)){
//												pass
												type=10;	
												WeakHashMap<String, String> map=xmlToMap(result); 
												if(map!=null){
													// Approval marks the VIP record with status "A"; the
													// rejection branch below writes "R". Both then log a
													// "1" event with the packet's uvid and vid.
													setUserRecStatusFromUvid(map, "A");
													vipSava(username, "1", map.get("uvid"), map.get("vid"));
												}
											}else if("rejectAuditMsgdesc".equals(typeStr)){
//												reject
												type=11;	
												WeakHashMap<String, String> map=xmlToMap(result);
												if(map!=null){
													setUserRecStatusFromUvid(map, "R");
													vipSava(username, "1", map.get("uvid"), map.get("vid"));
												}
											}else if("userVipCustomDetail".equals(typeStr)){
												type=12;
												WeakHashMap<String, String> map=xmlToMap(result); 
												if(map!=null){
													// Stores the customDetail and customDetail2 fields
													// against the uvid from the packet.
													setCustomDetail(map.get("uvid"), map);
												}
                                                vipSava(username, "1", map.get("uvid"), map.get("vid"));
											}else if("pushVipAd".equals(typeStr)){
												type=13;
												WeakHashMap<String, String> map=xmlToMap(result); 
												if(map!=null){
													
													setPushVipAd(map);
													vipSava(username, "1", map.get("uvid"), map.get("vid"));
												}
											}else if("vipCardDeliverToUser".equals(typeStr)){
												type=14;	
											}else if("sendUserContactMessage".equals(typeStr)){
													type=15;
													WeakHashMap<String, String> map=xmlToMap(result);
													if(map!=null){
														setPhoneBook(map.get("uid"), map.get("phone"), map.get("cuid"));
													}
											}else if("addUnionMerchant".equals(typeStr)){
												//		  mcid, rmcid, name, servicedetail, location, longitude, latitude, relationmobile
												type=16;
												WeakHashMap<String, String> map=xmlToMap(result); 
												if(map!=null){
													MerchantUnionDBHelper merchantUnionDBHelper=new MerchantUnionDBHelper(MessageService.this, "merchantUnionDBHelper", null, DWConstants.SQLite_VERSION);
													// The add is performed only when exisMerchantUnion
													// returns true for the mcid/rmcid pair.
													bool=merchantUnionDBHelper.exisMerchantUnion(map.get("mcid"), map.get("rmcid"));
													if(bool){
														setAddMerchantUnion(map.get("mcid"), map.get("rmcid"), map.get("name"), 
																map.get("servicedetail"), map.get("location"), map.get("longitude"), 
																map.get("latitude"), map.get("relationmobile"));
													}
												}
											}else if("delUnionMerchant".equals(typeStr)){
												type=17;
												WeakHashMap<String, String> map=xmlToMap(result); 
												if(map!=null){
													MerchantUnionDBHelper merchantUnionDBHelper=new MerchantUnionDBHelper(MessageService.this, "merchantUnionDBHelper", null, DWConstants.SQLite_VERSION);
													// The delete branch applies the same gate:
													// setDelMerchantUnion runs only when
													// exisMerchantUnion returns true.
													bool=merchantUnionDBHelper.exisMerchantUnion(map.get("mcid"), map.get("rmcid"));
													if(bool){
														setDelMerchantUnion(map.get("mcid"), map.get("rmcid"));
													}
												}
											}else if("deliverPrise".equals(typeStr)){
												/// 奖品---抽奖
												type=18;
												WeakHashMap<String, String> map=xmlToMap(result); 
												if(map!=null){
													 // Builds a prize from the packet fields. Numeric
													 // fields go through SystemUtil.isIntNull and
													 // isDNull, so absent values are converted instead of
													 // parsed strictly.
													 UserPrize userprize=new UserPrize() ;
													 // Dates must match yyyy-MM-dd HH:mm:ss. A
													 // ParseException here is not caught locally, so it
													 // aborts the packet through the outer catch, unlike
													 // savePushPrise, which swallows it.
													 SimpleDateFormat date_formate1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
													 userprize.setUpid(SystemUtil.isIntNull(map.get("upid")));//奖品ID 
													 userprize.setBarcodetype(SystemUtil.isIntNull(map.get("barcodetype")));//条码类型 
													 userprize.setCode(map.get("code"));//优惠码 
													 userprize.setEffectiveday(SystemUtil.isIntNull(map.get("effectiveday")));//有效天数 
													 userprize.setImagesrc(map.get("imagesrc"));//奖品图片 
													 userprize.setName(map.get("name"));//奖品名称 
													 userprize.setPid(SystemUtil.isIntNull(map.get("pid")));//优惠奖品表ID 
													 userprize.setUid(SystemUtil.isIntNull(map.get("uid")));//用户ID 
													 // wintime must be present; an empty value leaves the
													 // win time unset and skips parsing.
													 if(!"".equals(map.get("wintime").toString())&&map.get("wintime").toString()!=null)
													 userprize.setWintime(date_formate1.parse(map.get("wintime").toString()));	//中奖时间 
													 userprize.setLatitude(SystemUtil.isDNull(map.get("latitude")));
													 userprize.setLongitude(SystemUtil.isDNull(map.get("longitude")));
													 userprize.setLocation(map.get("location"));
													 setdwprise(userprize);
												 }
											}else if("grantPrise".equals(typeStr)){
												type=19;		
												WeakHashMap<String, String> map=xmlToMap(result); 
												if(map!=null){
													 UserPrize userprize=new UserPrize() ;
													 SimpleDateFormat date_formate1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
													 // grantPrise parses with Integer.parseInt directly.
													 // An absent or non-numeric upid, barcodetype,
													 // effectiveday, pid or uid throws, and the packet is
													 // dropped without a notification. Location and
													 // coordinates are not copied here.
													 userprize.setUpid(Integer.parseInt(map.get("upid")));//奖品ID 
													 userprize.setBarcodetype(Integer.parseInt(map.get("barcodetype")));//条码类型 
													 userprize.setCode(map.get("code"));//优惠码 
													 userprize.setEffectiveday(Integer.parseInt(map.get("effectiveday")));//有效天数 
													 userprize.setImagesrc(map.get("imagesrc"));//奖品图片 
													 userprize.setName(map.get("name"));//奖品名称 
													 userprize.setPid(Integer.parseInt(map.get("pid")));//优惠奖品表ID 
													 userprize.setUid(Integer.parseInt(map.get("uid")));//用户ID 
													 if(!"".equals(map.get("wintime").toString())&&map.get("wintime").toString()!=null)
													 userprize.setWintime(date_formate1.parse(map.get("wintime").toString()));	//中奖时间 
													 setdwprise(userprize);
												 }
											}else if("warnPrise".equals(typeStr)){
												type=20;
											}else if("pastPrise".equals(typeStr)){
												type=21;
												WeakHashMap<String, String> map=xmlToMap(result); 
												if(map!=null){
													// Expiry deletes the prize by the user name read
													// from the database, not by the username chosen
													// above.
													setDeletePrise(currentUserDBHelper.getCurrentUserName(), map.get("upid"));
												}
											}else if("consumePrise".equals(typeStr)){
												type=22;
												WeakHashMap<String, String> map=xmlToMap(result); 
												if(map!=null){
													// The prize row is deleted only when the upid field
													// is non-empty.
													if(!"".equals(map.get("upid").toString())&&map.get("upid").toString()!=null)
													setConsumePrise(map.get("upid"));
												}
											}else if("pushMagazine".equals(typeStr)){
												type=23;
												WeakHashMap<String, String> map=xmlToMap(result); 
												if(map!=null){
													MagezineDBHelper magezineDBHelper=new MagezineDBHelper(getApplicationContext(), "magezineDBHelper",null,DWConstants.SQLite_VERSION);
													// Removes the locally stored magazine entries for
													// the packet's mcid.
													magezineDBHelper.deleteByMcid(map.get("mcid").toString());
												}
											}else if("pushUpdateVipXml".equals(typeStr)){
												type=24;
												WeakHashMap<String, String> map=xmlToMap(result); 
												if(map!=null){
													MyVipDBHelper myVipDBHelper=new MyVipDBHelper(MessageService.this, "uservipDBHelper", null, DWConstants.SQLite_VERSION);
													// Looks up the cached VIP XML path by vid and
													// deletes that file when SystemUtil.isNullJudge
													// accepts the path. The next branch does the same by
													// uvid.
													String xmlPath=myVipDBHelper.getXmlPath(SystemUtil.isStrNull(map.get("vid")));
													if(SystemUtil.isNullJudge(xmlPath)){
														SetUrlXmlUtil.delXml(MessageService.this, xmlPath);
													}
												}
											}else if("pushUpdateUserVipXml".equals(typeStr)){
												type=25;
												WeakHashMap<String, String> map=xmlToMap(result); 
												if(map!=null){
													MyVipDBHelper myVipDBHelper=new MyVipDBHelper(MessageService.this, "uservipDBHelper", null, DWConstants.SQLite_VERSION);
													String xmlPath=myVipDBHelper.getVipXmlPath( SystemUtil.isStrNull(map.get("uvid")));
													if(SystemUtil.isNullJudge(xmlPath)){
														SetUrlXmlUtil.delXml(MessageService.this, xmlPath);
													}
												}
											}else if("recommendMessage".equals(typeStr)){
												type=26;	
											}else if("sendVipCardMessage".equals(typeStr)){
												type=27;	
											}else if("userVipRechargeable".equals(typeStr)){
												type=28;	
												// Recharge pushes update the VIP data the same way
												// as userVipConsume and share its global flag in
												// showNotification.
												setXmltoInfo(result);
											}else if("pushPromotion".equals(typeStr)){
												type=29;	
												WeakHashMap<String, String> map=xmlToMap(result); 
												// Clears the stored promotions for the packet's
												// mcid.
												MerchantPromotionDBHelper promotionDBHelper=new MerchantPromotionDBHelper(MessageService.this, "merchantpromotionDBHelper", null, DWConstants.SQLite_VERSION);
												promotionDBHelper.delete(SystemUtil.isStrNull(map.get("mcid")));
											}else{
												// Unrecognized namespaces still produce a generic
												// notification that opens the main page.
												type=100;
											}
											break;
										}
								}
							}else{
								type=0;
							}					
							// The values are copied into an array rather than read later from the
							// fields. The handler runs afterwards on the main thread, and by then
							// the next packet may already have overwritten userMsg, body and type.
							showMsg.obtainMessage(0, new Object[]{userMsg, body, presence, type}).sendToTarget();
							// Updated for every Message packet, chat or extension, and read by the
							// logout-mode idle check.
							lastReceiveTime=System.currentTimeMillis();
						}else if(packet instanceof Presence){
							// Every Presence is stored, but only subscription requests lead to a
							// database row and a notification.
							presence=(Presence)packet;
							if(presence.getType()==Presence.Type.subscribe){
								type=9;
								UserRostersDBHelper userRostersDBHelper=new UserRostersDBHelper(MessageService.this, "userRostersDBHelper", null, DWConstants.SQLite_VERSION);
								User user=new User();
								user.setName(MessageService.this.getString(R.string.wait_you));
								// Keeps the part of the sender address before "@"; for example,
								// "bob@host/res" becomes "bob". The row is saved with a
								// placeholder display name from resources.
								user.setUsername(presence.getFrom().split("@")[0]);
								
								// The new roster row is tied to the current uid and status "0".
								userRostersDBHelper.save(user, currentUserDBHelper.getCurrentUid(), "0");
								
								showMsg.obtainMessage(0, new Object[]{userMsg, body, presence, type}).sendToTarget();
								
								vipSava(username, "14", "", "");
								
							}
						}
						}
					} catch (Exception e) {
						SystemUtil.Log( e);
					}
				}
	};
	
	/**
	 * Created in a field initializer, so it binds to the looper of the thread that constructs the
	 * service, which is the main thread. handleMessage therefore posts notifications on the main
	 * thread.
	 */
	Handler showMsg=new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			try {
				synchronized (MessageService.this) {
					// Restores the snapshot in the order the listener packed it: message, body,
					// presence, then type as a boxed Integer.
					Object[] snap=(Object[]) msg.obj;
					userMsg=(Message) snap[0];
					body=(String) snap[1];
					presence=(Presence) snap[2];
					type=(Integer) snap[3];
					showNotification();
				}
			} catch (Exception e) {
				SystemUtil.Log( e);
			}
		}
	};

	/**
	 * Builds a UserPrize from the parsed fields and saves it for the current database user with
	 * status "0". A bad wintime is only printed, and the prize is still saved without a win time.
	 */
	private void savePushPrise(WeakHashMap<String, String> map){
		SimpleDateFormat date_formate1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		 UserPrize userprize=new UserPrize() ;
		 userprize.setUpid(SystemUtil.isIntNull(map.get("upid")));//奖品ID 
		 userprize.setBarcodetype(SystemUtil.isIntNull(map.get("barcodetype")));//条码类型 
		 userprize.setCode(map.get("code"));//优惠码 
		 userprize.setEffectiveday(SystemUtil.isIntNull(map.get("effectiveday")));//有效天数 
		 userprize.setImagesrc(map.get("imagesrc"));//奖品图片 
		 userprize.setName(map.get("name"));//奖品名称 
		 userprize.setPid(SystemUtil.isIntNull(map.get("pid")));//优惠奖品表ID 
		 userprize.setUid(SystemUtil.isIntNull(map.get("uid")));//用户ID 
		 // wintime must be present in the map; an empty value skips parsing.
		 if(!"".equals(map.get("wintime").toString())&&map.get("wintime").toString()!=null)
			try {
				userprize.setWintime( date_formate1.parse(map.get("wintime").toString()));
			} catch (ParseException e) {
				e.printStackTrace();
			}	//中奖时间 
		 userprize.setLatitude(SystemUtil.isDNull(map.get("latitude")));
		 userprize.setLongitude(SystemUtil.isDNull(map.get("longitude")));
		 userprize.setLocation(map.get("location"));
		 UserPrizeDBHelper userPrizeDBHelper= new UserPrizeDBHelper(getApplicationContext(),"userPrizeDBHelper",null,DWConstants.SQLite_VERSION);
		 userPrizeDBHelper.save(userprize, currentUserDBHelper.getCurrentUserName(), "0");
	}
	
	/**
	 * Chooses the notification for the current type and posts it under ID type, so a new
	 * notification of one kind replaces the previous one of that kind. It must run under the
	 * service lock because it reads the shared fields. Types 4 and 5 have no branch, so they post
	 * nothing.
	 */
	private void showNotification() {
		if(type==0){
			ActivityManager activityManager=(ActivityManager)getSystemService(ACTIVITY_SERVICE);;
			boolean ischat=false;
			try{
				// Inspects only the topmost task. If its top activity is the chat screen, no chat
				// notification and no chat record are made.
				List<ActivityManager.RunningTaskInfo> runningTaskInfo = activityManager.getRunningTasks(1);
				for (ActivityManager.RunningTaskInfo rti : runningTaskInfo) {
					if(rti.topActivity.getClassName().equals("com.cyraria.andriod.activity.UserRosterChatActivity")){
						ischat=true;
					}
				}
			}catch(Exception e){
				SystemUtil.Log( e);
			}
			// The sender's local part must be non-null and must not be the literal text "null".
			if(!ischat&&(userMsg.getFrom().split("@")[0]!=null&&!userMsg.getFrom().split("@")[0].equals("null"))){
				String username=userMsg.getFrom().split("@")[0];
				// Messages from this reserved sender name take the else branch and open the main
				// page instead of a chat.
				if(!"cyraria".equals(username)){
					Notification notification = new Notification(R.drawable.default_avatar, userMsg.getBody(),System.currentTimeMillis());
					Intent i = new Intent(this, UserRosterChatActivity.class);
					
					// Messages from "feedback" are neither recorded nor notified.
					if(!username.equals("feedback")){
						String msg=userMsg.getBody();
						i.putExtra("username", username);
						
						//保存记录
						UserRosterChatDBHelper userRosterChatDBHelper=new UserRosterChatDBHelper(this, "userRosterChatDBHelper", null, DWConstants.SQLite_VERSION);
						// Stores the incoming chat line under the sender's name with flag "1"
						// before notifying.
						userRosterChatDBHelper.save(username, username, msg, "1");
						
						// FLAG_UPDATE_CURRENT with request code 0 means later notifications reuse
						// one PendingIntent and replace its extras; for example, the username
						// extra always reflects the newest message.
						PendingIntent contentIntent = PendingIntent.getActivity(this,0, i, PendingIntent.FLAG_UPDATE_CURRENT);
						
						notification.setLatestEventInfo(this, username, msg, contentIntent);
						// Every chat notification uses ID 0, so only the latest chat stays
						// visible.
						mNM.notify(type, notification);
					}
				}else{
					Notification notification = new Notification(R.drawable.icon, userMsg.getBody(),System.currentTimeMillis());
					
					Intent i = new Intent(this, MainPageTabActivity.class);
					
					String msg=userMsg.getBody();
					
					PendingIntent contentIntent = PendingIntent.getActivity(this,0, i, PendingIntent.FLAG_UPDATE_CURRENT);
					
					notification.setLatestEventInfo(this, getString(R.string.app_name), msg, contentIntent);
					mNM.notify(type, notification);
				}
			}
		}else if(type==1){
			Notification notification = new Notification(R.drawable.icon, userMsg.getBody(),System.currentTimeMillis());
			Intent i = new Intent(this, NewsActivity.class);
		    i.putExtra("ismsg", "y");
			
		    PendingIntent contentIntent = PendingIntent.getActivity(this,0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		    // Shout notifications use the sender's local part as the title, not the system-info
		    // string.
		    notification.setLatestEventInfo(this, userMsg.getFrom().split("@")[0], userMsg.getBody(), contentIntent);
		    mNM.notify(type, notification);
		}else if(type==2){
			
			Notification notification = new Notification(R.drawable.icon, body,System.currentTimeMillis());
			
			Intent i = new Intent(this, UserManorActivity.class);
		    i.putExtra("ismsg", "y");
			
		    PendingIntent contentIntent = PendingIntent.getActivity(this,0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		    notification.setLatestEventInfo(this,getString(R.string.system_info), body, contentIntent);
		    mNM.notify(type, notification);
		}else if(type==3){
			Notification notification = new Notification(R.drawable.icon, body,System.currentTimeMillis());
			
			Intent i = new Intent(this, MedalActivity.class);
		    i.putExtra("ismsg", "y");
			
		    PendingIntent contentIntent = PendingIntent.getActivity(this,0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		    notification.setLatestEventInfo(this,getString(R.string.system_info), body, contentIntent);
		    mNM.notify(type, notification);
		}else if(type==6){
			// Sets a global flag for other screens after a VIP consume push; type 28 sets the same
			// flag.
			DWConstantVariable.vipConsumeBoolean=true;
			Notification notification = new Notification(R.drawable.icon, body,System.currentTimeMillis());
			
			Intent i = new Intent(this, MainPageTabActivity.class);
			
			PendingIntent contentIntent = PendingIntent.getActivity(this,0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		    notification.setLatestEventInfo(this,getString(R.string.system_info), body, contentIntent);
		    mNM.notify(type, notification);
		}else if(type==7){
			Notification notification = new Notification(R.drawable.icon, body,System.currentTimeMillis());
			
			Intent i = new Intent(this, FavoritesDiscountActivity.class);
			
			PendingIntent contentIntent = PendingIntent.getActivity(this,0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		    notification.setLatestEventInfo(this,getString(R.string.system_info), body, contentIntent);
		    mNM.notify(type, notification);
		}else if(type==8){
			Notification notification = new Notification(R.drawable.icon, body,System.currentTimeMillis());
			
			Intent i = new Intent(this, PayDiscountTabBarActivity.class);
			
			PendingIntent contentIntent = PendingIntent.getActivity(this,0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		    notification.setLatestEventInfo(this,getString(R.string.system_info), body, contentIntent);
		    mNM.notify(type, notification);
		}else if(type==9){
			// Friend-request text is the requester's local part followed by the add_friend string.
			Notification notification = new Notification(R.drawable.icon, presence.getFrom().split("@")[0]+this.getString(R.string.add_friend),System.currentTimeMillis());
			
			Intent i = new Intent(this, UserRostersActivity.class);
			i.putExtra("ismsg", "y");
			
			PendingIntent contentIntent = PendingIntent.getActivity(this,0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		    notification.setLatestEventInfo(this,getString(R.string.system_info), presence.getFrom().split("@")[0]+this.getString(R.string.add_friend), contentIntent);
		    mNM.notify(type, notification);
			// 清空好友申请信息，以便下次好友申请调用
			presence=null;
		}else if(type==10){
			// Publishes the audit outcome globally ("A" approve, "R" reject) and passes the same
			// letter to MyVipActivity as the ismsg extra.
			DWConstantVariable.listenString="A";
			Notification notification = new Notification(R.drawable.icon, body,System.currentTimeMillis());
			
			Intent i = new Intent(this, MyVipActivity.class);
			
			DWConstantVariable.refreshmyvip=true;
			
			i.putExtra("ismsg", "A");
			
			PendingIntent contentIntent = PendingIntent.getActivity(this,0, i, PendingIntent.FLAG_UPDATE_CURRENT);
			// Approval and rejection also set MerchantRefresh, alongside refreshmyvip.
			DWConstantVariable.MerchantRefresh=true;
		    notification.setLatestEventInfo(this,getString(R.string.system_info), body, contentIntent);
		    
		    mNM.notify(type, notification);
		}else if(type==11){
			DWConstantVariable.listenString="R";
			Notification notification = new Notification(R.drawable.icon, body,System.currentTimeMillis());
			
			Intent i = new Intent(this, MyVipActivity.class);
			
			DWConstantVariable.refreshmyvip=true;
			i.putExtra("ismsg", "R");
			PendingIntent contentIntent = PendingIntent.getActivity(this,0, i, PendingIntent.FLAG_UPDATE_CURRENT);
			
			DWConstantVariable.MerchantRefresh=true;
		    
			notification.setLatestEventInfo(this,getString(R.string.system_info), body, contentIntent);
		    
		    mNM.notify(type, notification);
		}else if(type==12){
			Notification notification = new Notification(R.drawable.icon, body,System.currentTimeMillis());
			Intent i = new Intent(this, MyVipActivity.class);
			DWConstantVariable.refreshmyvip=true;
			PendingIntent contentIntent = PendingIntent.getActivity(this,0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		    notification.setLatestEventInfo(this,getString(R.string.system_info), body, contentIntent);
		    mNM.notify(type, notification);
		}else if(type==13){
			Notification notification = new Notification(R.drawable.icon, body,System.currentTimeMillis());
			Intent i = new Intent(this, MyVipActivity.class);
			DWConstantVariable.refreshmyvip=true;
			PendingIntent contentIntent = PendingIntent.getActivity(this,0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		    notification.setLatestEventInfo(this,getString(R.string.system_info), body, contentIntent);
		    mNM.notify(type, notification);
		}else if(type==14){
			Notification notification = new Notification(R.drawable.icon, body,System.currentTimeMillis());
			
			Intent i = new Intent(this, MainPageTabActivity.class);
			
			PendingIntent contentIntent = PendingIntent.getActivity(this,0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		    notification.setLatestEventInfo(this,getString(R.string.system_info), body, contentIntent);
		    mNM.notify(type, notification);
		}else if(type==15){
			Notification notification = new Notification(R.drawable.icon, body,System.currentTimeMillis());
			
			Intent i = new Intent(this, UserRostersTabBarActivity.class);
			
			PendingIntent contentIntent = PendingIntent.getActivity(this,0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		    notification.setLatestEventInfo(this,getString(R.string.system_info), body, contentIntent);
		    mNM.notify(type, notification);
		}else if(type==16){
			Notification notification = new Notification(R.drawable.icon, body,System.currentTimeMillis());
			
			Intent i = new Intent(this, MyVipActivity.class);
			
			DWConstantVariable.refreshmyvip=true;
			PendingIntent contentIntent = PendingIntent.getActivity(this,0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		    notification.setLatestEventInfo(this,getString(R.string.system_info), body, contentIntent);
		    mNM.notify(type, notification);
		}else if(type==17){
			Notification notification = new Notification(R.drawable.icon, body,System.currentTimeMillis());
			
			Intent i = new Intent(this, MyVipActivity.class);
			
			DWConstantVariable.refreshmyvip=true;
			PendingIntent contentIntent = PendingIntent.getActivity(this,0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		    notification.setLatestEventInfo(this,getString(R.string.system_info), body, contentIntent);
		    mNM.notify(type, notification);
		}else if(type==18){
			Notification notification = new Notification(R.drawable.icon, body,System.currentTimeMillis());
			Intent i = new Intent(this, PrizeListActivity.class);
			PendingIntent contentIntent = PendingIntent.getActivity(this,0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		    notification.setLatestEventInfo(this,getString(R.string.system_info), body, contentIntent);
		    mNM.notify(type, notification);
		}else if(type==19){
			Notification notification = new Notification(R.drawable.vip_record, body,System.currentTimeMillis());
			Intent i = new Intent(this, PrizeListActivity.class);
			PendingIntent contentIntent = PendingIntent.getActivity(this,0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		    notification.setLatestEventInfo(this,getString(R.string.system_info), body, contentIntent);
		    mNM.notify(type, notification);
		}else if(type==20){
			Notification notification = new Notification(R.drawable.icon, body,System.currentTimeMillis());
			Intent i = new Intent(this, PrizeListActivity.class);
			PendingIntent contentIntent = PendingIntent.getActivity(this,0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		    notification.setLatestEventInfo(this,getString(R.string.system_info), body, contentIntent);
		    mNM.notify(type, notification);
		}else if(type==21){
			//pastPrise
			Notification notification = new Notification(R.drawable.icon, body,System.currentTimeMillis());
			Intent i = new Intent(this, PrizeListActivity.class);
			PendingIntent contentIntent = PendingIntent.getActivity(this,0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		    notification.setLatestEventInfo(this,getString(R.string.system_info), body, contentIntent);
		    mNM.notify(type, notification);
		}else if(type==22){
			//consumePrise
			Notification notification = new Notification(R.drawable.icon, body,System.currentTimeMillis());
			Intent i = new Intent(this, PrizeListActivity.class);
			PendingIntent contentIntent = PendingIntent.getActivity(this,0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		    notification.setLatestEventInfo(this,getString(R.string.system_info), body, contentIntent);
		    mNM.notify(type, notification);
		}else if(type==23){
			Notification notification = new Notification(R.drawable.icon, body,System.currentTimeMillis());
			Intent i = new Intent(this, MyVipActivity.class);
			DWConstantVariable.refreshmyvip=true;
			PendingIntent contentIntent = PendingIntent.getActivity(this,0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		    notification.setLatestEventInfo(this,getString(R.string.system_info), body, contentIntent);
		    mNM.notify(type, notification);
		}else if(type==24){
			//升级vip数据推送
			Notification notification = new Notification(R.drawable.icon, body,System.currentTimeMillis());
			Intent i = new Intent(this, MyVipActivity.class);
			DWConstantVariable.refreshmyvip=true;
			PendingIntent contentIntent = PendingIntent.getActivity(this,0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		    notification.setLatestEventInfo(this,getString(R.string.system_info), body, contentIntent);
		    mNM.notify(type, notification);
		}else if(type==25){
			//升级vip数据推送
			Notification notification = new Notification(R.drawable.icon, body,System.currentTimeMillis());
			Intent i = new Intent(this, MyVipActivity.class);
			DWConstantVariable.refreshmyvip=true;
			PendingIntent contentIntent = PendingIntent.getActivity(this,0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		    notification.setLatestEventInfo(this,getString(R.string.system_info), body, contentIntent);
		    mNM.notify(type, notification);
		}else if(type==26){
			Notification notification = new Notification(R.drawable.icon, body,System.currentTimeMillis());
			Intent i = new Intent(this, FriendRecommendActivity.class);
			// ispush="true" tells FriendRecommendActivity the launch came from a push; the
			// send-VIP-card branch passes the same extra to MyVipActivity.
			i.putExtra("ispush", "true");
			PendingIntent contentIntent = PendingIntent.getActivity(this,0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		    notification.setLatestEventInfo(this,getString(R.string.system_info), body, contentIntent);
		    mNM.notify(type, notification);
		}else if(type==27){
			Notification notification = new Notification(R.drawable.icon, body,System.currentTimeMillis());
			Intent i = new Intent(this, MyVipActivity.class);
			DWConstantVariable.refreshmyvip=true;
			i.putExtra("ispush", "true");
			PendingIntent contentIntent = PendingIntent.getActivity(this,0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		    notification.setLatestEventInfo(this,getString(R.string.system_info), body, contentIntent);
		    mNM.notify(type, notification);
		}else if(type==28){
			DWConstantVariable.vipConsumeBoolean=true;
			Notification notification = new Notification(R.drawable.icon, body,System.currentTimeMillis());
			Intent i = new Intent(this, MyVipActivity.class);
			DWConstantVariable.refreshmyvip=true;
			PendingIntent contentIntent = PendingIntent.getActivity(this,0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		    notification.setLatestEventInfo(this,getString(R.string.system_info), body, contentIntent);
		    mNM.notify(type, notification);
		}else if(type==29){
			Notification notification = new Notification(R.drawable.icon, body,System.currentTimeMillis());
			Intent i = new Intent(this, MyVipActivity.class);
			DWConstantVariable.refreshmyvip=true;
			PendingIntent contentIntent = PendingIntent.getActivity(this,0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		    notification.setLatestEventInfo(this,getString(R.string.system_info), body, contentIntent);
		    mNM.notify(type, notification);
		}else if(type==100){
			Notification notification = new Notification(R.drawable.icon, body,System.currentTimeMillis());
			
			Intent i = new Intent(this, MainPageTabActivity.class);
			
			PendingIntent contentIntent = PendingIntent.getActivity(this,0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		    notification.setLatestEventInfo(this,getString(R.string.system_info), body, contentIntent);
		    mNM.notify(type, notification);
		}
		// Clears the message after every call, whatever the type, so a later snapshot without a
		// message does not reuse this one.
		userMsg=null;
	}
	
	private void setUserRecStatusFromUvid(WeakHashMap<String, String> map,String recStaus){
		// Writes the uvid, vnumber, barCode and msgdesc fields and the given status letter to the
		// VIP record.
		MyVipDBHelper myVipDBHelper=new MyVipDBHelper(MessageService.this, "uservipDBHelper", null, DWConstants.SQLite_VERSION);
		myVipDBHelper.setRecStatus(map.get("uvid"), map.get("vnumber"), map.get("barCode"), map.get("msgdesc"), recStaus);
	}
	
	//mcid,rmcid, name,servicedetail, location, longitude, latitude, relationmobile
	private void setAddMerchantUnion(String mcid,String pmcid,String name,String servicedetail,String location,String longitude,String latitude,String relationmobile){
		// The rmcid from the packet arrives here as pmcid and is passed through unchanged.
		MerchantUnionDBHelper merchantUnionDBHelper=new MerchantUnionDBHelper(MessageService.this,"merchantUnionDBHelper", null, DWConstants.SQLite_VERSION);
		merchantUnionDBHelper.setAdd(mcid, pmcid, name, servicedetail, location, longitude, latitude, relationmobile);
	}
	
	//mcid,rmcid
	private void setDelMerchantUnion(String mcid,String pmcid){
		MerchantUnionDBHelper merchantUnionDBHelper=new MerchantUnionDBHelper(MessageService.this,"merchantUnionDBHelper", null, DWConstants.SQLite_VERSION);
		merchantUnionDBHelper.setDel(mcid, pmcid);
	}
	
	//advtitle,vid,advdesc
	private void setPushVipAd(WeakHashMap<String, String> map){
		// Stores the ad title and description against the vid.
		MyVipDBHelper myVipDBHelper=new MyVipDBHelper(MessageService.this, "uservipDBHelper", null, DWConstants.SQLite_VERSION);
		myVipDBHelper.setpushVipAd(map.get("vid"), map.get("advtitle"), map.get("advdesc"));
	}
	
	private void setCustomDetail(String uvid,WeakHashMap<String, String> map){
		MyVipDBHelper myVipDBHelper=new MyVipDBHelper(MessageService.this, "uservipDBHelper", null, DWConstants.SQLite_VERSION);
		myVipDBHelper.setCustomDetail(uvid, map.get("customDetail"), map.get("customDetail2"));
	}
	
	/**
	 * xml转成map
	 * @param result
	 * @return
	 */
	private WeakHashMap<String, String> xmlToMap(String result){
		// XmlParser turns the packet XML into a WeakHashMap; callers null-check the result before
		// use.
		XmlParser xmlParser = new XmlParser(result);
		return xmlParser.getWeakHashMap_xml();
		
	}
	
	private void setXmltoInfo(String result){
		// The map goes straight to upDataVip without a null check here.
		WeakHashMap<String, String> map= xmlToMap(result);
		MyVipDBHelper myVipDBHelper=new MyVipDBHelper(MessageService.this, "uservipDBHelper", null, DWConstants.SQLite_VERSION);
		myVipDBHelper.upDataVip(map);
	}
	
	/**
	 * 向数据库保存通讯录数据
	 * @param uid
	 * @param phone
	 * @param cuid
	 */
	public void setPhoneBook(String uid,String phone,String cuid){
		// Saves the uid, phone and cuid from a contact push through UserPhoneBookDBHelper.
		UserPhoneBookDBHelper userPhoneBookDBHelper=new UserPhoneBookDBHelper(MessageService.this, "userPhoneBookDBHelper", null,DWConstants.SQLite_VERSION);
		userPhoneBookDBHelper.sava(uid, phone, cuid);
		
	}
	/**
	 * 更新数据库用户奖品
	 * @param userprize
	 */
	public void setdwprise(UserPrize userprize ){
		UserPrizeDBHelper userPrizeDBHelper= new UserPrizeDBHelper(getApplicationContext(),"userPrizeDBHelper",null,DWConstants.SQLite_VERSION);
		// Saves the prize for the user name read from the database with status "0"; deliverPrise
		// and grantPrise both end here.
		userPrizeDBHelper.save(userprize, currentUserDBHelper.getCurrentUserName(), "0");
	}
	
	/**
	 * 消费使用
	 * @param upid
	 */
	public void setConsumePrise(String upid){
		UserPrizeDBHelper userPrizeDBHelper= new UserPrizeDBHelper(getApplicationContext(),"userPrizeDBHelper",null,DWConstants.SQLite_VERSION);
		// Deletes by upid alone, while setDeletePrise also filters by user name.
		userPrizeDBHelper.deleteByupid(upid);
	}
	
	/**
	 * 删除过期的用户奖品
	 * @param username
	 * @param upid
	 */
	public void setDeletePrise(String username,String upid ){
		UserPrizeDBHelper userPrizeDBHelper= new UserPrizeDBHelper(getApplicationContext(),"userPrizeDBHelper",null,DWConstants.SQLite_VERSION);
		// Removes the expired prize matching both the user name and the upid.
		userPrizeDBHelper.deleteByupid(username, upid);
	}
	
	/**
	 * 定时发送在线信息
	 */
	public void sendPresent()  {
		// Each call creates a fresh Timer thread and does not cancel an existing one; callers test
		// presentTimer for null first.
		presentTimer=new Timer();
		presentTimer.schedule(new TimerTask(){
			@Override
			public void run() {
				timeMessage();
			}
		}, 120000L, 120000L);
	}
	
	private void timeMessage(){
		// In logout mode the tick disconnects instead of sending presence. It runs on the timer
		// thread, not under the service lock.
		if(isout!=null&&"logout".equals(isout)){
			try{
				// Disconnects when more than 20000 ms have passed since the last message. With
				// two-minute ticks, a message 5 s before a tick keeps the connection, but one 30 s
				// before does not.
				if((System.currentTimeMillis()-lastReceiveTime)>20*1000l){
					XMPPConnections.connection.disconnect();
					XMPPConnections.connection=null;
				}
			}catch(Exception e){
				SystemUtil.Log( e);
			}
		}else{
			try {
				Packet packet=XMPPClient.getPresent();
				// Sends presence only over a live, authenticated connection; otherwise, or on any
				// send error, it logs in again.
				if (XMPPClient.connection != null&&XMPPClient.connection.isConnected()&&XMPPClient.connection.isAuthenticated()) {
					XMPPClient.connection.sendPacket(packet);
				} else {
					reStarLogin();
				}
			} catch (Exception e) {
				SystemUtil.Log( e);
				reStarLogin();
			}
		}
	}
	private void receiveMessage(){
		// Hourly reconnect used in logout mode: first run after 3600000 ms (one hour), then every
		// hour.
		receiveTimer=new Timer();
		receiveTimer.schedule(new TimerTask(){
			@Override
			public void run() {
				reStarLogin();
			}
			
		}, 3600000L, 3600000L);
	}
	/**
	 * Re-establishes the session. It fills missing credentials from the database, gets a fresh
	 * connection, re-attaches packetListener and logs in with a fixed resource string. It can run
	 * from the listener thread or either timer thread.
	 */
	private void reStarLogin(){
		try{
			// The stored user name and password are loaded only when no current user name is in
			// memory.
			if(XMPPClient.currentUserName==null||"".equals(XMPPClient.currentUserName)){
				XMPPClient.currentUserName=currentUserDBHelper.getCurrentUserName();
				XMPPClient.currentPassword=currentUserDBHelper.getCurrentUserPwd();				
			}
			
			XMPPClient.connection=XMPPClient.getReConnection();
			
			if (XMPPClient.connection != null) {
				sockeId=XMPPClient.connection.getConnectionID();
				XMPPClient.connection.addPacketListener(packetListener, null);
			}
			
			// When getReConnection returns null, this call fails and the exception is only logged.
			XMPPClient.connection.login(XMPPClient.currentUserName, XMPPClient.currentPassword,"android_androidplat_2.1");
		}catch(Exception e){
			SystemUtil.Log( e);
		}
	}
	 /**
	  * Binding returns the local binder, so in-process clients can reach the service object.
	  */
	 public IBinder onBind(Intent intent) {
	        return mBinder;
	    }
	 public class LocalBinder extends Binder {
		 /**
		  * Package-private accessor that returns the running service instance to bound clients in
		  * the same package.
		  */
		 MessageService getService() {
            return MessageService.this;
        }
	 }
	 private final IBinder mBinder = new LocalBinder();

	@Override
	public void onDestroy() {
		// Stops both timers so no heartbeat or reconnect runs after destruction.
		if(presentTimer!=null){
			presentTimer.cancel();
			presentTimer=null;
		}
		if(receiveTimer!=null){
			receiveTimer.cancel();
			receiveTimer=null;
		}
		// Detaches the listener from the current static connection; the connection itself is left
		// open.
		if(XMPPClient.connection!=null){
			XMPPClient.connection.removePacketListener(packetListener);
		}
		// Cancels every ID that showNotification can post: 0 through 29 and 100, matching the type
		// codes.
		mNM.cancel(0);
		mNM.cancel(1);
		mNM.cancel(2);
		mNM.cancel(3);
		mNM.cancel(4);
		mNM.cancel(5);
		mNM.cancel(6);
		mNM.cancel(7);
		mNM.cancel(8);
		mNM.cancel(9);
		mNM.cancel(10);
		mNM.cancel(11);
		mNM.cancel(12);
		mNM.cancel(13);
		mNM.cancel(14);
		//手机通讯录
		mNM.cancel(15);
		mNM.cancel(16);
		mNM.cancel(17);
		// 用户奖品
		mNM.cancel(18);
		mNM.cancel(19);
		mNM.cancel(20);
		mNM.cancel(21);
		//消费奖品
		mNM.cancel(22);
		mNM.cancel(23);
		//升级 vip数据推送
		mNM.cancel(24);
		mNM.cancel(25);
		// 推荐
		mNM.cancel(26);
		mNM.cancel(27);
		mNM.cancel(28);
		mNM.cancel(29);
		mNM.cancel(100);
	}

}
