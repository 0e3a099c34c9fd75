/*
 * Flattens an XML string into a map from tag name to the text right after that tag. It also
 * records every start-tag name in document order, so the same tag list can later be written out
 * with new values. The constructor parses at once, and a parse error is logged, leaving whatever
 * was read so far. hashMapChangeXml treats the first recorded name as the root and each later name
 * as a child, taking values from the caller's map, so deeper nesting is not kept.
 */
package com.cyraria.andriod.xmpp.provider;

import com.cyraria.andriod.util.SystemUtil;

import java.io.IOException;
import java.io.StringReader;
import java.util.Arrays;
import java.util.WeakHashMap;

import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * <p>
 * ClassName: XmlParser<br>
 * <p>
 * Description: 将xml转为weakHashMap，或者由weakHashMap加入信息转换为xml<p>
 */
public class XmlParser
{
    // 用于存放xml键值对
    private WeakHashMap<String, String> xmlParserWeakHashMap = null;
    
    // 用于存放xml解析时所有的键
    private String[] xmltapStrings;
    
    // 用于计算xmltapStrings的大小
    private int count = -1;
    
    // xml解析
    public XmlParser(String xmlString)
    {
        try
        {
            xmlParserWeakHashMap = new WeakHashMap<String, String>();
            xmlParser(xmlString);
        }
        catch (XmlPullParserException e)
        {
            SystemUtil.Log(e);
        }
        catch (IOException e)
        {
            SystemUtil.Log(e);
        }
    }
    
    /**
     * Description: xml解析<br>
     * <p>
     * 
     */
    private void xmlParser(String xmlString) throws XmlPullParserException, IOException
    {
        String value;
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser xpp = factory.newPullParser();
        xpp.setInput(new StringReader(xmlString));
        // Starts with room for 20 tag names and grows when full.
        xmltapStrings = new String[20];
        int eventType = xpp.getEventType();
        
        while (eventType != XmlPullParser.END_DOCUMENT)
        {
            // A tag not followed directly by text keeps "0". For "<a>\n<b>x</b></a>" the newline
            // counts as text, so a maps to "\n" and b to "x".
            value = "0";
            if (eventType == XmlPullParser.START_TAG)
            {
                String key = xpp.getName();
                // A full array doubles. With 20 names stored, count is 19, so the 21st tag copies
                // the array to 40 slots and lands at index 20.
                if (count + 1 == xmltapStrings.length)
                {
                    xmltapStrings = Arrays.copyOf(xmltapStrings, xmltapStrings.length * 2);
                }
                // A repeated tag name is appended again here, but it overwrites its single map
                // entry, so the last text wins.
                xmltapStrings[++count] = key;
                // The event read here is not skipped: if it is a child START_TAG, the next pass of
                // the loop handles it.
                eventType = xpp.next();
                
                if (eventType == XmlPullParser.TEXT)
                {
                    value = xpp.getText();
                }
                // xml的键和值对放入xmlParserWeakHashMap，后边看模块需要再修改
                xmlParserWeakHashMap.put(key, value);
            }
            else
            {
                eventType = xpp.next();
            }
        }
    }
    
    /**
     * Description: 将weakHashMap转为xml<br>
     * <p>
     * 
     */
    public StringBuffer hashMapChangeXml(WeakHashMap<String, String> xmlWeakHashMap)
    {
        StringBuffer xmlStringBuffer = new StringBuffer();
        
        xmlStringBuffer.append("<");
        xmlStringBuffer.append(xmltapStrings[0]);
        xmlStringBuffer.append(">");
        
        // For names [apply, name, tel] and map {name: "A&B"}, the result is
        // <apply><name>A&amp;B</name><tel></tel></apply>; the root never gets a value.
        for (int i = 1; i < count + 1; i++)
        {
            xmlStringBuffer.append("<");
            xmlStringBuffer.append(xmltapStrings[i]);
            xmlStringBuffer.append(">");
            // 避免空值和flase值转移至xml
            if (xmlWeakHashMap.get(xmltapStrings[i]) != null
                && !xmlWeakHashMap.get(xmltapStrings[i]).equals("flase"))
            {
                xmlStringBuffer.append(StringUtils.escapeForXML(xmlWeakHashMap.get(xmltapStrings[i])));
            }
            xmlStringBuffer.append("</");
            xmlStringBuffer.append(xmltapStrings[i]);
            xmlStringBuffer.append(">");
        }
        
        xmlStringBuffer.append("</");
        xmlStringBuffer.append(xmltapStrings[0]);
        xmlStringBuffer.append(">");
        SystemUtil.Log("vip_apply", "applyUserInfo: " + xmlStringBuffer, "v");
        return xmlStringBuffer;
    }
    
    /**
     * Description: 返回WeakHashMap_xml<br>
     * <p>
     * 
     */
    public WeakHashMap<String, String> getWeakHashMap_xml()
    {
        // Returns the map field itself, not a copy.
        return xmlParserWeakHashMap;
    }
}
