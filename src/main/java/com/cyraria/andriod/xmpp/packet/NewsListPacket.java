/*
 * Builds a dw:user:news query from Notice entries, emitting a notices element that holds each
 * entry's toString output in the order added. It uses the same Notice model and notices wrapper as
 * the other notice lists here and differs only in namespace.
 */
package com.cyraria.andriod.xmpp.packet;

import com.cyraria.openfire.model.Notice;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 发送message列表bean
 */
public class NewsListPacket extends AndroidIQPacket implements Serializable{

	private final static long serialVersionUID = 8249036099865330631L;

	private final List<Notice> newsList;
	
	public NewsListPacket() {
		newsList = new ArrayList<Notice>();
	}
	
	public void addNews(Notice notice) {
		newsList.add(notice);
	}
	
	public List<Notice> getNewsList() {
		
		return newsList;
	}
	
	/*
	 *<query xmlns="dw:user:news">
	    <notices>
		    <notice>
		        <mid>uuid</mid>
		        <name>名称</name>
		        ......
		    </notice>
		     <notice>
		        <mid>uuid</mid>
		        <name>名称</name>
		        ......
		    </notice>	    
		</notices>  
	</query> 
	 	 
	 */
	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();

        // An empty list still yields the wrapper: <query xmlns="dw:user:news"
        // ><notices></notices></query>.
        buf.append("<query xmlns=\"").append("dw:user:news").append("\" ").append(">");
       
        synchronized (newsList) {
        	buf.append("<notices>");
            for (Notice entry : newsList) {
            	// Each Notice's toString must already be a complete notice element; a null entry
            	// throws NullPointerException.
            	buf.append(entry.toString());
            }
            buf.append("</notices>");
        }
        
        buf.append("</query>");
        
		return buf.toString();
	}
	
	
}
