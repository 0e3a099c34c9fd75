// Backend stand-in: a small XML element tree, read with the XmlPull parser bundled in Smack.
package stub.backend;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;

/** An element: name (with prefix), attributes, children and its own text. */
final class El {
	final String name;
	final Map<String, String> attrs = new LinkedHashMap<String, String>();
	final List<El> kids = new ArrayList<El>();
	String text = "";

	El(String name) {
		this.name = name;
	}

	static XmlPullParser parser() throws Exception {
		XmlPullParser p = new MXParser();
		p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
		return p;
	}

	static El parse(String xml) throws Exception {
		XmlPullParser p = parser();
		p.setInput(new StringReader(xml));
		while (p.next() != XmlPullParser.START_TAG) {
		}
		return read(p);
	}

	/** Reads the element whose start tag the parser is on, up to its end tag. */
	static El read(XmlPullParser p) throws Exception {
		El e = new El(p.getName());
		for (int i = 0; i < p.getAttributeCount(); i++)
			e.attrs.put(p.getAttributeName(i), p.getAttributeValue(i));
		StringBuilder sb = new StringBuilder();
		while (true) {
			int t = p.next();
			if (t == XmlPullParser.START_TAG)
				e.kids.add(read(p));
			else if (t == XmlPullParser.TEXT)
				sb.append(p.getText());
			else if (t == XmlPullParser.END_TAG || t == XmlPullParser.END_DOCUMENT)
				break;
		}
		e.text = e.kids.isEmpty() ? sb.toString() : sb.toString().trim();
		return e;
	}

	String ns() {
		return attrs.get("xmlns");
	}

	El child(String n) {
		for (El k : kids)
			if (k.name.equals(n))
				return k;
		return null;
	}

	El first() {
		return kids.isEmpty() ? null : kids.get(0);
	}

	/** A field of an item: an attribute, or the text of a child without children. */
	String field(String n) {
		if (attrs.containsKey(n))
			return attrs.get(n);
		El k = child(n);
		return k == null || !k.kids.isEmpty() ? null : k.text.trim();
	}

	/** All fields (attributes but xmlns, and texts of children without children). */
	Map<String, String> fields() {
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (Map.Entry<String, String> a : attrs.entrySet())
			if (!a.getKey().startsWith("xmlns"))
				m.put(a.getKey(), a.getValue());
		for (El k : kids)
			if (k.kids.isEmpty())
				m.put(k.name, k.text.trim());
		return m;
	}

	void set(String n, String v) {
		if (attrs.containsKey(n)) {
			attrs.put(n, v);
			return;
		}
		El k = child(n);
		if (k == null) {
			k = new El(n);
			kids.add(k);
		}
		k.kids.clear();
		k.text = v == null ? "" : v;
	}

	void remove(String n) {
		attrs.remove(n);
		El k = child(n);
		if (k != null)
			kids.remove(k);
	}

	El copy() {
		El e = new El(name);
		e.attrs.putAll(attrs);
		e.text = text;
		for (El k : kids)
			e.kids.add(k.copy());
		return e;
	}

	String toXML() {
		StringBuilder sb = new StringBuilder();
		write(sb);
		return sb.toString();
	}

	void write(StringBuilder sb) {
		sb.append('<').append(name);
		for (Map.Entry<String, String> a : attrs.entrySet())
			sb.append(' ').append(a.getKey()).append("=\"").append(esc(a.getValue())).append('"');
		if (kids.isEmpty() && text.length() == 0) {
			sb.append("/>");
			return;
		}
		sb.append('>');
		if (kids.isEmpty())
			sb.append(esc(text));
		for (El k : kids)
			k.write(sb);
		sb.append("</").append(name).append('>');
	}

	static String esc(String s) {
		if (s == null)
			return "";
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
