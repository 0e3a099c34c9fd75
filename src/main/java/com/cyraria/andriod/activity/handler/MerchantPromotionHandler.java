/*
 * Refreshes one merchant's promotions from Openfire into local SQLite, then asks refreshHandler to
 * redraw. Any message builds a MerchantPromotionXMPPClient from the Vip's mcid, latitude and
 * longitude, plus the literals 0 and 9, with a PromotionHandler as the callback. If handle()
 * reports false, the refresh is sent at once. Otherwise the reply reaches PromotionHandler through
 * xmppCallback, and the refresh follows the database update.
 */
package com.cyraria.andriod.activity.handler;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyraria.andriod.activity.db.helper.MerchantPromotionDBHelper;
import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.andriod.xmpp.MerchantPromotionXMPPClient;
import com.cyraria.andriod.xmpp.packet.AndroidIQPacket;
import com.cyraria.andriod.xmpp.packet.MerchantPromotionPacket;
import com.cyraria.openfire.model.Promotion;
import com.cyraria.openfire.model.Vip;

import java.io.Serializable;
import java.util.List;

import org.jivesoftware.smack.packet.Packet;

public class MerchantPromotionHandler extends Handler {
    Vip vip;
    MerchantPromotionDBHelper  promotionDBHelper;
    Context context;
    /**
     * Receives what 0 in two cases: after a reply has been handled, and when the request could not
     * be sent.
     */
    Handler refreshHandler;
    /**
     * Constructor 
     * @param vip Basic User Info
     * @param merchantPromotionDBHelper Sql Lite
     * @param context Activity
     */
    public MerchantPromotionHandler(Handler refreshHandler,Vip vip,MerchantPromotionDBHelper  merchantPromotionDBHelper,Context context) {
        this.vip = vip;
        this.promotionDBHelper = merchantPromotionDBHelper;
        this.context = context;
        this.refreshHandler = refreshHandler;
    }
    
    /**
     * Query the merchant's promotions; refresh at once if the request could not be sent.
     */
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        PromotionHandler protmotionHandler = new PromotionHandler(); 
        MerchantPromotionXMPPClient merchantPromotionXMPP = new MerchantPromotionXMPPClient(SystemUtil.isStrNull(vip.getMcid()),SystemUtil.isStrNull(vip.getLatitude()),SystemUtil.isStrNull(vip.getLongitude()),0,9,protmotionHandler);
        if (!merchantPromotionXMPP.handle()) {
            refreshHandler.sendEmptyMessage(0);
        }
    }
    
    /**
     * Runs on the outer handler's thread because it is created inside that handler's
     * handleMessage.
     */
    class PromotionHandler extends Handler implements XMPPCallbackInterface {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            AndroidIQPacket promotionResultPacket = (AndroidIQPacket)bundle.getSerializable("data");
            if (promotionResultPacket.isSucceed()) {
                MerchantPromotionPacket promotionPacket = (MerchantPromotionPacket)bundle.getSerializable("data");
                List<Promotion> promotionList = promotionPacket.getPromotionList();
                // replace this merchant's local promotions when Openfire returns any.
                if (promotionList.size()>0) {
                    // Example: three promotions delete the rows for this mcid, then lead to three
                    // saves and one refresh. Zero promotions leave the old rows untouched.
                    promotionDBHelper.delete(SystemUtil.isStrNull(vip.getMcid()));
                }
                for (int i = 0; i < promotionList.size(); i++) {
                    promotionDBHelper.save(promotionList.get(i));
                }
                
            } 
            // This sits outside the success check, so a failed reply still triggers a refresh of
            // what is already stored.
            refreshHandler.sendEmptyMessage(0);
        }
        
        public void xmppCallback(Packet packet) {
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putSerializable("data", (Serializable) packet);
            msg.setData(data);
            sendMessage(msg);
        }
    }
}
