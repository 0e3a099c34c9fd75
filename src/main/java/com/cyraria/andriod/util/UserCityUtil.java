/*
 * Fills the local city table from a city XML list on a background thread. The bundled city.xml
 * asset is read first, and the server copy is fetched only if that throws. Both sources go through
 * parse, whose SAX handler writes one database row each time it reads a "c" element.
 */
package com.cyraria.andriod.util;

import android.content.Context;

import com.cyraria.andriod.activity.db.helper.UserCitySelectDBHelper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class UserCityUtil {
	public static void getUserCity(final Context context){
		new Thread(){
			public void run() {
				InputStream inputStream = null;
				HttpURLConnection con = null;
				String url = "http://dwserver.example/image/config/city.xml";
				try {
					// Any exception, including a parse error partway through, triggers the network
					// fallback, so rows already saved from the asset stay and more are added.
					try {
						inputStream = context.getAssets().open("city.xml");
						parse(inputStream,context);
					} catch (Exception e) {
						SystemUtil.Log(e);
						// 本地城市列表不可用时，从网络获取
						try {
							// Read timeout is 1500 ms; a failure here is only printed, leaving the
							// table as it was.
							URL url1 = new URL(url);
							con = (HttpURLConnection) url1.openConnection();
							con.setReadTimeout(1500);
							inputStream = con.getInputStream();
							parse(inputStream,context);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
				}
				finally{
					if(inputStream!=null){
						try {
							inputStream.close();
						} catch (IOException e) {
							SystemUtil.Log(e);
						}
					}
					if(con!=null){
						con.disconnect();
					}
				}
			};
		}.start();
	}

	/**
	 * Throws on an XML or parser error; rows saved before the error stay in the table.
	 */
	public static void parse(InputStream inputStream,Context context) throws Exception {
		MySAXHandler inHandler = new MySAXHandler(context);
		SAXParserFactory inFactory = SAXParserFactory.newInstance();
		SAXParser inParser = inFactory.newSAXParser();
		XMLReader inXmlReader = inParser.getXMLReader();
		inXmlReader.setContentHandler(inHandler);
		inXmlReader.parse(new InputSource(inputStream));
	}

	/**
	 * Text is routed by the name of the element that is currently open, and values are held across
	 * elements until a "c" element arrives.
	 */
	static class MySAXHandler extends DefaultHandler {

		private static final String CITY = "city";
		private static final String CITYNO = "cityNo";
		private static final String CITYSTR = "c";
		private String tempString;
		Context context;
		UserCitySelectDBHelper userCitySelectDBHelper;
		String name;
		String id;
		String cityStr;

		public MySAXHandler(Context context) {
			this.context = context;
			userCitySelectDBHelper = new UserCitySelectDBHelper(context,
					"userCitySelectDBHelper", null,
					DWConstants.SQLite_VERSION);
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			// localName is stored, so matching depends on it being filled by the parser.
			tempString = localName;
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			String string = new String(ch, start, length);
			if (CITY.equals(tempString)) {
				name = string;
			} else if (CITYNO.equals(tempString)) {
				id = string;
			} else if (CITYSTR.equals(tempString)) {
				cityStr = string;
				// A row is saved with the most recent city and cityNo values, so within each entry
				// those two elements must come before "c" or the row will carry an earlier entry's
				// values.
				userCitySelectDBHelper.save(name, id, cityStr);
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			super.endElement(uri, localName, qName);
			// Clearing the name makes the whitespace between elements match none of the checks.
			tempString = null;
		}

	}
}
