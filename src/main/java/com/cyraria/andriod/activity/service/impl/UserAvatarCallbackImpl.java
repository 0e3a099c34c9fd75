/*
 * Handles a VCard reply by decoding its base64 image and writing it to
 * cacheDir/<username>_avatar.jpg. It then reads that file back as a Drawable and posts it to the
 * caller's Handler as a message with what 1. Packets of other types, and VCards with no image, are
 * ignored. getFileFromBytes reads the static cacheDir when it creates the directory, so that
 * directory is whatever the most recently constructed instance passed in.
 */
package com.cyraria.andriod.activity.service.impl;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.util.PicUtil;
import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.andriod.xmpp.packet.VCardPacket;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.jivesoftware.smack.packet.Packet;

public class UserAvatarCallbackImpl extends Handler implements XMPPCallbackInterface{

	String username;
	Handler handler;
	/**
	 * Static, so every constructor call replaces the value for all instances.
	 */
	static String cacheDir;
	
	public UserAvatarCallbackImpl(String userName,Handler handler,String cacheDir){
		this.handler = handler;
		this.username = userName;
		UserAvatarCallbackImpl.cacheDir = cacheDir;
	}
	@Override
	public void xmppCallback(Packet p) {
		if(p instanceof VCardPacket){
			String img_base64 = ((VCardPacket)p).getImage_base64();
			if(img_base64!=null){
				byte[] img = SystemUtil.base64Decode(img_base64);
				// Example: cacheDir "/c" and user "u1" give "/c/u1_avatar.jpg", the same path read
				// back on the next line.
				getFileFromBytes(img,cacheDir+"/"+this.username+"_avatar"+".jpg");
				
				File f = new File(cacheDir+"/"+this.username+"_avatar"+".jpg");
				
				Drawable avatar = PicUtil.decodeDrawableFile(f);
				// what is 1 and obj is the decoded Drawable, which the receiving handler reads.
				Message msg = this.handler.obtainMessage(1,avatar);
				this.handler.sendMessage(msg);

			}
		}
	}
	
	public static void getFileFromBytes(byte[] b, String outputFile) {  
        BufferedOutputStream stream = null;  
        FileOutputStream fstream = null;  
        
        try { 
        	
        	File file = new File(outputFile);
        	File dir = new File(cacheDir);
        	// mkdir creates only the last path level, so the parent of cacheDir must already
        	// exist.
        	if(dir.isDirectory()){
        		
        	}else{
        		dir.mkdir();
        	}
        	
    		if(!file.exists()){
    			file.createNewFile();
    		}
    		
            fstream = new FileOutputStream(file);  
            
            stream = new BufferedOutputStream(fstream);  
            
            stream.write(b);  
        } catch (Exception e) {  
        	SystemUtil.Log(e);
        } finally {  
            if (stream != null) {  
                try {  
                    stream.close();  
                } catch (IOException e1) {  
                    e1.printStackTrace();  
                }  
            }  
           
            if (fstream != null) {  
                try {  
                	fstream.close();  
                } catch (IOException e1) {  
                    e1.printStackTrace();  
                }  
            }  
        }  
    } 

}
