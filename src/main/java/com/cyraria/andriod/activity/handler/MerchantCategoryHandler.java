/*
 * Fetches the merchant category list from the XMPP server and replaces the local SQLite copy with
 * it. Any message sent to MerchantCategoryHandler starts a request through
 * MerchantCategoryXMPPClient, which gets a fresh MerchantCategoryCallback. The client answers
 * through xmppCallback, which wraps the packet in a Bundle under "data" and posts it. The database
 * write therefore runs in the callback's handleMessage, on the callback's Looper thread. A failed
 * reply changes nothing and reports nothing to the caller.
 */
package com.cyraria.andriod.activity.handler;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyraria.andriod.activity.db.helper.MerchantCategoryDBHelper;
import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.xmpp.MerchantCategoryXMPPClient;
import com.cyraria.andriod.xmpp.packet.AndroidIQPacket;
import com.cyraria.andriod.xmpp.packet.MerchantCategoryListPacket;
import com.cyraria.openfire.model.MerchantCategory;

import java.io.Serializable;
import java.util.List;

import org.jivesoftware.smack.packet.Packet;

public class MerchantCategoryHandler extends Handler {
    MerchantCategoryDBHelper merchantCategoryDBHelper;
    Context context;
    /**
     * Constructor 
     * @param merchantCategoryDBHelper Sql Lite
     * @param context Activity
     */
    public MerchantCategoryHandler(MerchantCategoryDBHelper merchantCategoryDBHelper,Context context) {
        this.merchantCategoryDBHelper = merchantCategoryDBHelper;
        this.context = context;
    }
    
    /**
     * Send a request to XMPP Server for Merchant Category.
     */
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // A new callback is made for each request, created here so that it binds to this handler's
        // Looper thread.
        MerchantCategoryCallback callbackHandler = new MerchantCategoryCallback(); 
        MerchantCategoryXMPPClient merchantCategoryXMPPClient = new MerchantCategoryXMPPClient(callbackHandler);
        merchantCategoryXMPPClient.handle();
    }
        
    /**
     * Callback Handler for  getting the client's feedback.
     *
     */
    class MerchantCategoryCallback extends Handler implements XMPPCallbackInterface {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            // The same bundled object is read twice: first as AndroidIQPacket for the success
            // flag, then as MerchantCategoryListPacket. A successful packet must therefore be of
            // that subtype.
            AndroidIQPacket merchantCategoryResultPacket = (AndroidIQPacket)bundle.getSerializable("data");
            if (merchantCategoryResultPacket.isSucceed()) {
                // Get Merchant-category from openfire.
                MerchantCategoryListPacket merchantCategoryListPacket = (MerchantCategoryListPacket)bundle.getSerializable("data");
                List<MerchantCategory> merchantCategoryList = merchantCategoryListPacket.getMerchantCategoryList();
                // Clearing the table before saving makes the result a full replacement, so a
                // successful reply with zero categories leaves the table empty.
                merchantCategoryDBHelper.deleteTable();
                for (int i = 0 ; i < merchantCategoryList.size(); i++) {
                    MerchantCategory merchantCategory = merchantCategoryList.get(i);
                    merchantCategoryDBHelper.save(merchantCategory);
                }
            }
        }
        
        public void xmppCallback(Packet packet) {
            Message msg = new Message();
            Bundle data = new Bundle();
            // The packet is cast to Serializable so it can go into the Bundle, which means it must
            // implement that interface.
            data.putSerializable("data", (Serializable) packet);
            msg.setData(data);
            sendMessage(msg);
        }
    }
}
