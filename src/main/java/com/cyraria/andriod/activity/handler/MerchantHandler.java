/*
 * Loads the merchants for one category id (mcid) from the XMPP server into local SQLite and tells
 * a caller-supplied handler how it went. Any message starts a MerchantXMPPClient request with a
 * fresh MerchantCallback. xmppCallback posts the returned packet to that callback, whose
 * handleMessage saves each merchant. It then signals the caller with what 0 when rows were saved,
 * or 1 when the list was null or empty. A failed reply sends no signal to the caller.
 */
package com.cyraria.andriod.activity.handler;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyraria.andriod.activity.db.helper.UserMerchantDBHelper;
import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.xmpp.MerchantXMPPClient;
import com.cyraria.andriod.xmpp.packet.AndroidIQPacket;
import com.cyraria.andriod.xmpp.packet.MerchantListPacket;
import com.cyraria.openfire.model.Merchant;

import java.io.Serializable;
import java.util.List;

import org.jivesoftware.smack.packet.Packet;

public class MerchantHandler extends Handler {
    UserMerchantDBHelper userMerchantDBHelper;
    Context context;
    Handler handler;
    /**
     * The category id sent with every request, fixed for the life of this handler.
     */
    Integer mcid;
    /**
     * Constructor 
     * @param userMerchantDBHelper Sql Lite
     * @param context Activity
     */
    public MerchantHandler(UserMerchantDBHelper userMerchantDBHelper,Integer mcid,Handler handler,Context context) {
        this.userMerchantDBHelper = userMerchantDBHelper;
        this.mcid = mcid;
        this.handler = handler;
        this.context = context;
    }
    /**
     * Send a query request to Openfire for the merchant list.
     */
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Created inside this handler's handleMessage, so the callback's saving runs on the same
        // Looper thread.
        MerchantCallback callbackHandler = new MerchantCallback(); 
        MerchantXMPPClient merchantXMPPClient = new MerchantXMPPClient(mcid,callbackHandler);
        merchantXMPPClient.handle();
    }
    /**
     * Callback Handler for  getting the client's feedback.
     *
     */
    class MerchantCallback extends Handler implements XMPPCallbackInterface {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            AndroidIQPacket merchantResultPacket = (AndroidIQPacket)bundle.getSerializable("data");
            if (merchantResultPacket.isSucceed()) {
                // Get the result from XMPP Server.
                MerchantListPacket merchantListPacket = (MerchantListPacket)bundle.getSerializable("data");
                List<Merchant> merchantList = merchantListPacket.getMerchantList();
                if (merchantList != null && merchantList.size() >= 1) {
                    for (int i = 0 ; i < merchantList.size(); i++) {
                        Merchant merchant = merchantList.get(i);
                        // Rows are added without clearing earlier ones, and each merchant is saved
                        // with its own cid and the flag false.
                        userMerchantDBHelper.save(merchant,merchant.getCid(),false);
                    }
                    handler.sendEmptyMessage(0);
                } else {
                    handler.sendEmptyMessage(1);
                }            
            } 
        }
        
        public void xmppCallback(Packet packet) {
            Message msg = new Message();
            Bundle data = new Bundle();
            // The cast requires the packet to implement Serializable.
            data.putSerializable("data", (Serializable) packet);
            msg.setData(data);
            sendMessage(msg);
        }
    }
   
}
