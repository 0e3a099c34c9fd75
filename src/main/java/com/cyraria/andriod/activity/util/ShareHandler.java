/*
 * Sends share records and merchant share-setting queries through ShareXMPPClient and turns the
 * replies into UI effects on the handler's thread. The client calls xmppCallback, which wraps the
 * packet in a Bundle under "data" and posts it. handleMessage reads the same key and, depending on
 * the isShareset flag fixed at construction, either stores the merchant settings in the static
 * shareset or toasts a point award. The static field is shared by every instance, so getShareset
 * returns the latest getMcid reply, or null until one arrives.
 */
package com.cyraria.andriod.activity.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.cyraria.andriod.activity.R;
import com.cyraria.andriod.activity.db.helper.CurrentUserDBHelper;
import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.util.DWConstants;
import com.cyraria.andriod.xmpp.ShareXMPPClient;
import com.cyraria.andriod.xmpp.packet.AndroidIQPacket;
import com.cyraria.andriod.xmpp.packet.ShateListPacket;
import com.cyraria.openfire.model.Shareset;

import java.io.Serializable;

import org.jivesoftware.smack.packet.Packet;

/**
 * 分享：向服务器记录一次分享，回复里带积分奖励时提示用户；另保存商户的分享设置
 */
public class ShareHandler extends Handler implements XMPPCallbackInterface {
	// 当前商户的分享设置
	private static Shareset shareset;
	private Context context;
	// true 时回复是商户分享设置
	private boolean isShareset;

	private ShareHandler(Context context, boolean isShareset) {
		this.context = context;
		this.isShareset = isShareset;
	}

	/**
	 * 操作成功后的回复：带积分奖励时提示
	 */
	public static ShareHandler getInstance(Context context, Bundle bundle, int vway) {
		ShareHandler shareHandler = new ShareHandler(context, false);
		// The reply is already in the bundle, so any award shows immediately without a network
		// request.
		shareHandler.showAward((AndroidIQPacket) bundle.getSerializable("data"));
		return shareHandler;
	}

	/**
	 * 微博、QQ、微信分享成功后向服务器记录这次分享
	 */
	public static ShareHandler getInstance(Context context, int vway, String share, String merchantinfo,
			String merchantName, String lat, String lng) {
		ShareHandler shareHandler = new ShareHandler(context, false);
		// Supplies the current user's id and name for the share record.
		CurrentUserDBHelper currentUserDBHelper = new CurrentUserDBHelper(context, "currentUserDBHelper", null,
				DWConstants.SQLite_VERSION);
		ShareXMPPClient client = new ShareXMPPClient(currentUserDBHelper.getCurrentUid(), vway, share, merchantinfo,
				merchantName, currentUserDBHelper.getCurrentUserName(), lat, lng, shareHandler);
		client.handle(context);
		return shareHandler;
	}

	/**
	 * 读取商户的分享设置
	 */
	public static void getMcid(Context context, String mcid) {
		// Cleared first, so callers see null rather than a previous merchant's settings until this
		// reply arrives.
		shareset = null;
		ShareXMPPClient client = new ShareXMPPClient(mcid, new ShareHandler(context, true));
		client.handle(context);
	}

	public static Shareset getShareset() {
		return shareset;
	}

	private void showAward(AndroidIQPacket packet) {
		// A null or non-positive score shows nothing; a score of 0 produces no toast.
		if (packet != null && packet.getSorce() != null && packet.getSorce() > 0) {
			Toast.makeText(context, context.getString(R.string.weibo_levelPoint) + packet.getSorce().intValue()
					+ context.getString(R.string.weibo_levelPoint_1), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		AndroidIQPacket packet = (AndroidIQPacket) msg.getData().getSerializable("data");
		// Failed replies are dropped silently, so a failed settings query leaves shareset null.
		if (packet == null || !packet.isSucceed() || packet.getError() != null) {
			return;
		}
		if (isShareset) {
			// Only the first entry is kept; an empty list leaves shareset null.
			if (packet instanceof ShateListPacket && ((ShateListPacket) packet).getSharesetList().size() > 0) {
				shareset = ((ShateListPacket) packet).getSharesetList().get(0);
			}
		} else {
			showAward(packet);
		}
	}

	public void xmppCallback(Packet packet) {
		Message msg = new Message();
		Bundle data = new Bundle();
		// The cast throws if the packet is not Serializable.
		data.putSerializable("data", (Serializable) packet);
		msg.setData(data);
		sendMessage(msg);
	}
}
