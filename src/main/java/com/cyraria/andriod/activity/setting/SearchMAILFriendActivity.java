/*
 * Reuses the MSN search page for mail contacts by overriding its title and its two requests; the
 * layout, list and dialogs all come from SearchMSNFriendActivity.
 */
package com.cyraria.andriod.activity.setting;

import com.cyraria.andriod.activity.R;
import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.xmpp.UserExtFriendsXMPPClient;
import com.cyraria.andriod.xmpp.UserExtInviteXMPPClient;

/**
 * 查找邮箱好友：用自己的邮箱帐号取得邮箱联系人，点选后发送邀请邮件
 */
public class SearchMAILFriendActivity extends SearchMSNFriendActivity {

	@Override
	protected int getTitleId() {
		return R.string.search_mail_friend;
	}

	/**
	 * 取得邮箱好友列表
	 */
	@Override
	protected boolean searchFriends(int uid, String account, XMPPCallbackInterface callback) {
		// Unlike the MSN version, this uses the constructor without a network name.
		UserExtFriendsXMPPClient client = new UserExtFriendsXMPPClient(uid, account, 0, 19, callback);
		return client.handle(context);
	}

	/**
	 * 向好友的邮箱发送邀请
	 */
	@Override
	protected boolean inviteFriend(String toUser, String account, String password, XMPPCallbackInterface callback) {
		// The account goes after an empty string here, while the MSN version puts it first and
		// leaves this slot empty.
		UserExtInviteXMPPClient client = new UserExtInviteXMPPClient(toUser, "", account, password,
				getString(R.string.tell_friend_message), callback);
		return client.handle(context);
	}
}
