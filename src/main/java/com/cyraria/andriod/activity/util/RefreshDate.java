/*
 * Starts one of ten XMPP queries, chosen by a type code from "0" to "9", and writes each reply
 * into local SQLite helpers. It then tells the caller's Handler the outcome, using what = 1 for
 * stored data and what = 0 for failure or an empty result. The reply packet arrives through
 * xmppCallback, is wrapped in a Bundle under "data" and is posted back to the same
 * QueryDetailHandlers. Its handleMessage then runs on that handler's Looper thread. The static
 * callbackhandler is shared with merchantHandler, which relays the results of merchant lookups
 * started for type 0.
 */
package com.cyraria.andriod.activity.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyraria.andriod.activity.db.helper.CurrentUserDBHelper;
import com.cyraria.andriod.activity.db.helper.MerchantPayDiscountDBHelper;
import com.cyraria.andriod.activity.db.helper.MerchantVipBitDBHelper;
import com.cyraria.andriod.activity.db.helper.MerchantVipDBHelper;
import com.cyraria.andriod.activity.db.helper.MyVipDBHelper;
import com.cyraria.andriod.activity.db.helper.NearbyDiscountDBHelper;
import com.cyraria.andriod.activity.db.helper.SpecialDiscountDBHelper;
import com.cyraria.andriod.activity.db.helper.UserMerchantDBHelper;
import com.cyraria.andriod.activity.db.helper.UserPayDiscountDBHelper;
import com.cyraria.andriod.activity.db.helper.UserPrizeDBHelper;
import com.cyraria.andriod.activity.handler.MerchantHandler;
import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.util.DWConstants;
import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.andriod.xmpp.MerchantPayDiscountXMPPClient;
import com.cyraria.andriod.xmpp.MyVipXMPPClient;
import com.cyraria.andriod.xmpp.SpecialDiscountXMPPClient;
import com.cyraria.andriod.xmpp.UserDiscountXMPPClient;
import com.cyraria.andriod.xmpp.UserPayDiscountXMPPClient;
import com.cyraria.andriod.xmpp.UserPrizeXMPPClient;
import com.cyraria.andriod.xmpp.VipInfoXMPPClient;
import com.cyraria.andriod.xmpp.packet.AndroidIQPacket;
import com.cyraria.andriod.xmpp.packet.MerchantPayDiscountPacket;
import com.cyraria.andriod.xmpp.packet.MyVipListPacket;
import com.cyraria.andriod.xmpp.packet.SpecialDiscountListPacket;
import com.cyraria.andriod.xmpp.packet.UserDiscountListPacket;
import com.cyraria.andriod.xmpp.packet.UserPayDiscountPacket;
import com.cyraria.andriod.xmpp.packet.UserPrizeListPacket;
import com.cyraria.andriod.xmpp.packet.VipInfoPacket;
import com.cyraria.openfire.model.MerchantDiscount;
import com.cyraria.openfire.model.MerchantPayDiscount;
import com.cyraria.openfire.model.SpecialDiscount;
import com.cyraria.openfire.model.UserPayDiscount;
import com.cyraria.openfire.model.UserPrize;
import com.cyraria.openfire.model.UserVip;
import com.cyraria.openfire.model.Vip;

import java.io.Serializable;
import java.util.List;

import org.jivesoftware.smack.packet.Packet;

public class RefreshDate {
	/**
	 * Overwritten by every call to Handler. merchantHandler replies to whatever value it holds, so
	 * when requests overlap, merchant results go to the most recent caller's handler.
	 */
	static Handler callbackhandler;

	/**
	 * Returns true when type is not one of "0" to "9", in which case no request is made, or when
	 * the client's handle() returns false. It returns false once a request has been dispatched.
	 * Each branch creates a QueryDetailHandlers on the calling thread, so that thread must have a
	 * Looper.
	 */
	public static boolean Handler(String type, Handler handler,
			Context context, int radar_id, String last_id) {
		callbackhandler = handler;
		if ("0".equals(type)) {
			// 获取用户周边的优惠信息
			QueryDetailHandlers callback = new QueryDetailHandlers(handler,
					context, type);
			// Only type 0 passes radar_id. Every other branch ignores it.
			UserDiscountXMPPClient client = new UserDiscountXMPPClient(
					radar_id, last_id, callback);
			if (!client.handle())
				return true;
		} else if ("1".equals(type)) {
			// 获取商户的vip信息
			QueryDetailHandlers callback = new QueryDetailHandlers(handler,
					context, type);
			// Types 1, 3 and 5 send the same VipInfoXMPPClient request and differ only in how
			// handleMessage treats the reply.
			VipInfoXMPPClient client = new VipInfoXMPPClient(last_id, callback);
			if (!client.handle())
				return true;
		} else if ("2".equals(type)) {
			// 获取用户的vip
			CurrentUserDBHelper currentUserDBHelper = new CurrentUserDBHelper(
					context, "currentUserDBHelper", null,
					DWConstants.SQLite_VERSION);
			QueryDetailHandlers callback = new QueryDetailHandlers(handler,
					context, type);
			MyVipXMPPClient client = new MyVipXMPPClient(last_id,
					currentUserDBHelper.getCurrentUid(), callback);
			if (!client.handle())
				return true;
		} else if ("3".equals(type)) {
			// 获取商户的vip信息
			QueryDetailHandlers callback = new QueryDetailHandlers(handler,
					context, type);
			VipInfoXMPPClient client = new VipInfoXMPPClient(last_id, callback);
			if (!client.handle())
				return true;
		} else if ("4".equals(type)) {
			// 获取特殊优惠信息
			QueryDetailHandlers callback = new QueryDetailHandlers(handler,
					context, type);
			SpecialDiscountXMPPClient client = new SpecialDiscountXMPPClient(
					last_id, callback);
			if (!client.handle())
				return true;
		} else if ("5".equals(type)) {
			// 获取商户的vip信息
			QueryDetailHandlers callback = new QueryDetailHandlers(handler,
					context, type);
			VipInfoXMPPClient client = new VipInfoXMPPClient(last_id, callback);
			if (!client.handle())
				return true;
		} else if ("6".equals(type)) {
			// 获取商户支付打折信息
			QueryDetailHandlers callback = new QueryDetailHandlers(handler,
					context, type);
			MerchantPayDiscountXMPPClient client = new MerchantPayDiscountXMPPClient(
					last_id, callback);
			if (!client.handle())
				return true;
		} else if ("7".equals(type)) {
			// 获取用户支付打折信息
			QueryDetailHandlers callback = new QueryDetailHandlers(handler,
					context, type);
			// Integer.parseInt throws NumberFormatException for a non-numeric last_id, and nothing
			// here catches it.
			UserPayDiscountXMPPClient client = new UserPayDiscountXMPPClient(
					Integer.parseInt(last_id), callback);
			if (!client.handle()) {
				return true;
			}
		} else if ("8".equals(type)) {
			// 获取用户奖品信息
			QueryDetailHandlers callback = new QueryDetailHandlers(handler,
					context, type);
			CurrentUserDBHelper currentUserDB = new CurrentUserDBHelper(
					context, "currentUserDBHelper", null,
					DWConstants.SQLite_VERSION);
			UserPrizeXMPPClient client = new UserPrizeXMPPClient(
					SystemUtil.isStrNull(last_id),
					currentUserDB.getCurrentUid(), callback);
			if (!client.handle()) {
				return true;
			}
		} else if ("9".equals(type)) {
			// 获取用户的vip
			CurrentUserDBHelper currentUserDBHelper = new CurrentUserDBHelper(
					context, "currentUserDBHelper", null,
					DWConstants.SQLite_VERSION);
			QueryDetailHandlers callback = new QueryDetailHandlers(handler,
					context, type);
			MyVipXMPPClient client = new MyVipXMPPClient(last_id,
					currentUserDBHelper.getCurrentUid(), callback);
			if (!client.handle())
				return true;
		} else
			return true;
		// Reached only after the request was dispatched and handle() returned true.
		return false;
	}

	/**
	 * Acts as both the XMPP callback and the Handler that processes the reply, keeping the
	 * caller's handler, context and type code for that step.
	 */
	static class QueryDetailHandlers extends Handler implements
			XMPPCallbackInterface {
		Handler handler;
		Context context;
		String type;

		public QueryDetailHandlers(Handler handler, Context context, String type) {
			this.handler = handler;
			this.context = context;
			this.type = type;
		}

		/**
		 * Any packet whose isSucceed() is false gets what = 0, whatever the type. On success, the
		 * branch for the type casts the same "data" packet to its concrete list or info class,
		 * saves the contents and replies. Type 5 saves but never replies.
		 */
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle b = msg.getData();
			AndroidIQPacket dataPacket = (AndroidIQPacket) b
					.getSerializable("data");
			if (!dataPacket.isSucceed()) {
				handler.sendEmptyMessage(0);
			} else {
				if ("0".equals(type)) {
					NearbyDiscountDBHelper nearbyDiscountDBHelper = new NearbyDiscountDBHelper(
							context, "nearbyDiscountDBHelper", null,
							DWConstants.SQLite_VERSION);
					List<MerchantDiscount> userDiscountList = ((UserDiscountListPacket) b
							.getSerializable("data")).getUserDiscountList();
					// Duplicates are removed by discount id before saving, so each discount is
					// written once.
					userDiscountList = removeDuplicate(userDiscountList);
					UserMerchantDBHelper userMerchantDBHelper = new UserMerchantDBHelper(
							context, "userMerchantDBHelper", null,
							DWConstants.SQLite_VERSION);
					if (userDiscountList.size() > 0) {
						for (int i = 0; i < userDiscountList.size(); i++) {
							MerchantDiscount userDiscount = userDiscountList
									.get(i);
							nearbyDiscountDBHelper.save(userDiscount,
									SystemUtil.isStringNull(userDiscount
											.getMcid()));
							// Merchants not yet known locally get a MerchantHandler lookup whose
							// result comes back through merchantHandler. These lookups finish
							// after the what = 1 below has already been sent.
							if (!userMerchantDBHelper.queryIsMerchant(userDiscount.getMcid())) {
								MerchantHandler currentHandler = new MerchantHandler(
										userMerchantDBHelper,
										userDiscount.getMcid(),
										merchantHandler, context);
								currentHandler.sendEmptyMessage(0);
							}
						}
						// Sent once after the loop, without waiting for the merchant lookups
						// started above.
						handler.sendEmptyMessage(1);
					} else {
						handler.sendEmptyMessage(0);
					}
				} else if ("1".equals(type)) {
					MerchantVipDBHelper merchantVipDBHelper = new MerchantVipDBHelper(
							context, "merchantsVipDBHelper", null,
							DWConstants.SQLite_VERSION);
					MerchantVipBitDBHelper merchantVipBitDBHelper = new MerchantVipBitDBHelper(
							context, "merchantVipBitDBHelper", null,
							DWConstants.SQLite_VERSION);
					// Types 1 and 3 save the same Vip into both the merchant VIP helper and the
					// VIP bit helper.
					Vip userVip = ((VipInfoPacket) b.getSerializable("data"))
							.getVip();
					if (userVip != null) {
						merchantVipDBHelper.save(userVip);
						merchantVipBitDBHelper.save(userVip);
						handler.sendEmptyMessage(1);
					} else {
						handler.sendEmptyMessage(0);
					}
				} else if ("2".equals(type)) {
					MyVipDBHelper myVipDBHelper = new MyVipDBHelper(context,
							"uservipDBHelper", null, DWConstants.SQLite_VERSION);
					CurrentUserDBHelper currentUserDB = new CurrentUserDBHelper(
							context, "currentUserDBHelper", null,
							DWConstants.SQLite_VERSION);
					// Types 2 and 9 reply with what = 1 and a "data" string built from the first
					// entry's image source when the list is non-empty, else with what = 0.
					Message mse = new Message();
					List<UserVip> userVipList = ((MyVipListPacket) b
							.getSerializable("data")).getUserVipList();
					if (userVipList.size() > 0) {

						for (int i = 0; i < userVipList.size(); i++) {
							// When exisVip returns true the entry goes to save, otherwise to
							// updateVip. Both are keyed by the uvid as a string and the current
							// user name.
							if (myVipDBHelper.exisVip(
									Integer.toString(userVipList.get(i)
											.getUvid()),
									currentUserDB.getCurrentUserName())) {
								myVipDBHelper.save(userVipList.get(i),
										currentUserDB.getCurrentUserName());
							} else {
								myVipDBHelper.updateVip(userVipList.get(i),
										currentUserDB.getCurrentUserName());
							}
						}
						Bundle bunle = new Bundle();
						bunle.putSerializable("data", "http://merchant-host.example/image"
								+ userVipList.get(0).getImageSrc());
						mse.what = 1;
						mse.setData(bunle);
						handler.sendMessage(mse);
					} else {
						handler.sendMessage(mse);
					}

				} else if ("3".equals(type)) {
					MerchantVipDBHelper merchantVipDBHelper = new MerchantVipDBHelper(
							context, "merchantsVipDBHelper", null,
							DWConstants.SQLite_VERSION);
					MerchantVipBitDBHelper merchantVipBitDBHelper = new MerchantVipBitDBHelper(
							context, "merchantVipBitDBHelper", null,
							DWConstants.SQLite_VERSION);
					Vip userVip = ((VipInfoPacket) b.getSerializable("data"))
							.getVip();
					if (userVip != null) {
						merchantVipDBHelper.save(userVip);
						merchantVipBitDBHelper.save(userVip);
						handler.sendEmptyMessage(1);
					} else {
						handler.sendEmptyMessage(0);
					}

				} else if ("4".equals(type)) {
					SpecialDiscountDBHelper specialDiscountDBHelper = new SpecialDiscountDBHelper(
							context, "specialDiscountDBHelper", null,
							DWConstants.SQLite_VERSION);
					List<SpecialDiscount> specialDiscountList = ((SpecialDiscountListPacket) b
							.getSerializable("data")).getSpecialDiscountList();
					// Types 4, 6 and 7 follow the same pattern: save every list entry, then reply
					// 1, or 0 on an empty list.
					if (specialDiscountList.size() > 0) {
						for (int i = 0; i < specialDiscountList.size(); i++) {
							SpecialDiscount specialDiscount = specialDiscountList
									.get(i);
							specialDiscountDBHelper.save(specialDiscount);
						}
						handler.sendEmptyMessage(1);
					} else {
						handler.sendEmptyMessage(0);
					}

				} else if ("5".equals(type)) {
					MerchantVipDBHelper merchantVipDBHelper = new MerchantVipDBHelper(
							context, "merchantsVipDBHelper", null,
							DWConstants.SQLite_VERSION);
					Vip userVip = ((VipInfoPacket) b.getSerializable("data"))
							.getVip();
					// A null Vip is skipped, and no message reaches the caller in either case.
					if (userVip != null) {
						merchantVipDBHelper.save(userVip);
					}
				} else if ("6".equals(type)) {
					MerchantPayDiscountDBHelper merchantPayDiscountDBHelper = new MerchantPayDiscountDBHelper(
							context, "merchantPayDiscountDBHelper", null,
							DWConstants.SQLite_VERSION);
					List<MerchantPayDiscount> merchantPayDiscountList = ((MerchantPayDiscountPacket) b
							.getSerializable("data")).getMerchantPayDiscountList();
					if (merchantPayDiscountList.size() > 0) {
						for (int i = 0; i < merchantPayDiscountList.size(); i++) {
							MerchantPayDiscount merchantPayDiscount = merchantPayDiscountList
									.get(i);
							merchantPayDiscountDBHelper.save(merchantPayDiscount);
						}
						handler.sendEmptyMessage(1);
					} else {
						handler.sendEmptyMessage(0);
					}
				} else if ("7".equals(type)) {
					UserPayDiscountDBHelper userPayDiscountDBHelper = new UserPayDiscountDBHelper(
							context, "userPayDiscountDBHelper", null,
							DWConstants.SQLite_VERSION);
					List<UserPayDiscount> userPayDiscountList = ((UserPayDiscountPacket) b
							.getSerializable("data")).getUserPayDiscountList();
					if (userPayDiscountList.size() > 0) {
						for (int i = 0; i < userPayDiscountList.size(); i++) {
							UserPayDiscount userPayDiscount = userPayDiscountList
									.get(i);
							userPayDiscountDBHelper.save(userPayDiscount);
						}
						handler.sendEmptyMessage(1);
					} else {
						handler.sendEmptyMessage(0);
					}
				} else if ("8".equals(type)) {
					UserPrizeDBHelper userPrizeDBHelper = new UserPrizeDBHelper(context,"userPrizeDBHelper", null,DWConstants.SQLite_VERSION);
					new UserPrizeListPacket();
					// Each prize is saved with the current user name and the literal "0".
					List<UserPrize> userPrize = (((UserPrizeListPacket) b.getSerializable("data")).getaddUserPrize());
					if(userPrize.size()>0){
						for (int i = 0; i < userPrize.size(); i++) {
							UserPrize userprize=userPrize.get(i);
							userPrizeDBHelper.save(userprize, new CurrentUserDBHelper(context, "currentUserDBHelper", null,DWConstants.SQLite_VERSION).getCurrentUserName(),"0");
						}
						handler.sendEmptyMessage(1);
					} else {
						handler.sendEmptyMessage(0);
					}
					
				} else if ("9".equals(type)) {
					// 获取用户的vip
					MyVipDBHelper myVipDBHelper = new MyVipDBHelper(context,
							"uservipDBHelper", null, DWConstants.SQLite_VERSION);
					CurrentUserDBHelper currentUserDB = new CurrentUserDBHelper(
							context, "currentUserDBHelper", null,
							DWConstants.SQLite_VERSION);
					Message mse = new Message();
					List<UserVip> userVipList = ((MyVipListPacket) b
							.getSerializable("data")).getUserVipList();
					if (userVipList.size() > 0) {

						for (int i = 0; i < userVipList.size(); i++) {
							// Same save-or-update rule and reply as type 2.
							if (myVipDBHelper.exisVip(
									Integer.toString(userVipList.get(i)
											.getUvid()),
									currentUserDB.getCurrentUserName())) {
								myVipDBHelper.save(userVipList.get(i),
										currentUserDB.getCurrentUserName());
							} else {
								myVipDBHelper.updateVip(
										userVipList.get(i),
										currentUserDB.getCurrentUserName());
							}
						}
						Bundle bunle = new Bundle();
						bunle.putSerializable("data", "http://merchant-host.example/image"
								+ userVipList.get(0).getImageSrc());
						mse.what = 1;
						mse.setData(bunle);
						handler.sendMessage(mse);
					} else {
						handler.sendMessage(mse);
					}
				}
			}
		}

		/**
		 * Runs on whichever thread the XMPP client calls back on. Posting the packet to this
		 * handler moves the database work onto the Looper thread that created it. The cast throws
		 * ClassCastException if the packet is not Serializable.
		 */
		@Override
		public void xmppCallback(Packet packet) {
			Message message = new Message();
			Bundle bunle = new Bundle();
			bunle.putSerializable("data", (Serializable) packet);
			message.setData(bunle);
			this.sendMessage(message);
		}

	}

	/**
	 * Keeps the first entry for each getMcdid() value and removes later ones in place, returning
	 * the same list. Example: ids [5,3,5,3]. With i = 0, j = 2 matches and is removed, leaving
	 * [5,3,3]. With i = 1, j = 2 matches, leaving [5,3].
	 */
	private static List<MerchantDiscount> removeDuplicate(
			List<MerchantDiscount> list) {
		for (int i = 0; i < list.size() - 1; i++) {
			// Walking j downward means a removal only shifts indexes already visited, and
			// list.size() is re-read after each removal.
			for (int j = list.size() - 1; j > i; j--) {
				if (list.get(j).getMcdid().intValue() == list.get(i).getMcdid()
						.intValue()) {
					list.remove(j);
				}
			}
		}
		return list;
	}

	/**
	 * Created when RefreshDate is first initialized and bound to that thread's Looper. It relays
	 * merchant lookup results with the code reversed: what 0 becomes 1, and any other value
	 * becomes 0. callbackhandler must already be set by Handler.
	 */
	static Handler merchantHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				callbackhandler.sendEmptyMessage(1);
			} else {
				callbackhandler.sendEmptyMessage(0);
			}
		}
	};
}
