/*
 * Decodes the base64 image in a VCard reply with Smack's Base64 and writes the bytes to
 * cacheDir/<username>_avatar.jpg. Unlike UserAvatarCallbackImpl, it is not a Handler, creates no
 * directory and sends no message, so the write runs on whatever thread delivers the callback.
 * Non-VCard packets and VCards without an image are ignored.
 */
package com.cyraria.andriod.activity.service.impl;

import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.andriod.xmpp.packet.VCardPacket;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.Base64;

public class UserUploadAvatarCallbackImpl implements XMPPCallbackInterface{

	String username;
	String cacheDir;
	
	public UserUploadAvatarCallbackImpl(String userName,String cacheDir){
		this.username = userName;
		this.cacheDir = cacheDir;
	}
	@Override
	public void xmppCallback(Packet p) {
		if(p instanceof VCardPacket){
			String img_base64 = ((VCardPacket)p).getImage_base64();
			if(img_base64!=null){
				byte[] img = Base64.decode(img_base64);
				// Example: cacheDir "/c" and user "u1" write "/c/u1_avatar.jpg".
				getFileFromBytes(img,cacheDir+"/"+this.username+"_avatar"+".jpg");
			}
		}
	}
	
	public static void getFileFromBytes(byte[] b, String outputFile) {  
        BufferedOutputStream stream = null;  
        FileOutputStream fstream = null;  
        
        try { 
        	File file = new File(outputFile);
           
            // FileOutputStream creates or truncates the file but not its directory; if cacheDir is
            // missing, the exception is caught and logged below.
            fstream = new FileOutputStream(file);  
            
            stream = new BufferedOutputStream(fstream);  
            
            stream.write(b);  
        } catch (Exception e) {  
        	SystemUtil.Log(e);
        } finally {  
            // The buffered stream is closed first so its buffer is flushed before the underlying
            // stream closes.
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
