/*
 * Provides a shared error path for providers whose parsing lives in process. parseIQ returns
 * whatever process builds, and if process throws, it returns an AndroidIQPacket marked not
 * succeeded with XMPPError code 87.
 */
package com.cyraria.andriod.xmpp.provider;

import com.cyraria.andriod.xmpp.packet.AndroidIQPacket;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public abstract class AndroidIQProvider implements IQProvider {

	public IQ parseIQ(XmlPullParser parser) throws Exception {
		IQ iq = null;
		try {
			iq = process(parser);
		} catch (Exception e) {
			iq = new AndroidIQPacket();
			((AndroidIQPacket) iq).setSucceed(false);
			XMPPError error = new XMPPError(87);
			iq.setError(error);
		}

		return iq;
	}

	/**
	 * Package-private, so a concrete subclass must sit in this package to override it.
	 */
	abstract IQ process(XmlPullParser parser) throws Exception;

}
