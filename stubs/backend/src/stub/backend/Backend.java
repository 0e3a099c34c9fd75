// Backend stand-in: a plain XMPP (:5222), HTTP (:80) and anonymous FTP (:21, Apache FtpServer) server on the address stubs/hosts gives the app's hosts (127.0.0.1) answering from a data file, for the tests and the start.
package stub.backend;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.xmlpull.v1.XmlPullParser;

/**
 * Start with {@link #start(File)} (or with other ports), stop with {@link #stop()}. What it answers is
 * computed from the data file and the requests; what the app sent is kept for the caller to read.
 *
 * <p>Store attributes in the data file: {@code ns} namespaces served from the pool; {@code list} and
 * {@code item} the list and item element names of replies and new items; {@code key} the field(s) that
 * identify an item (a SET with it replaces, without it gets the next number); {@code auto} more
 * fields numbered on a SET; {@code random} fields given a random 4-digit number; {@code stamp} fields
 * given the time; {@code session} the field that holds the signed-in user; {@code ignore} request
 * fields not used to match; {@code match} {@code request:item} field names a GET matches on;
 * {@code rename} {@code from:to} field names of a SET; {@code check} the namespace that must hold an
 * item matching a SET (else error {@code fail}); {@code unique} and
 * {@code conflict} the fields no two items share and the error code when they would; {@code pick}
 * the namespace whose matching item (a random one, weighted by the field {@code weight}) a SET
 * copies (only the fields {@code copy} names, when given); {@code hide} fields kept but left out
 * of replies; {@code same} the namespace whose items this pool shares; {@code reply="item"} a SET answers with the stored item; {@code message}, {@code award} a
 * SET reply's message and award integral. The root's {@code ignore} and {@code wildcard} (values
 * that match anything) apply to all pools; {@code files} names the folder served over HTTP. Files the app
 * uploads over FTP go to a temporary folder that HTTP serves as /image/ftp/.
 */
public final class Backend {
	final Store store;
	private final ServerSocket xmpp;
	private final ServerSocket http;
	private final File uploads = Files.createTempDirectory("backend-files").toFile();
	private FtpServer ftp;
	private final List<Session> sessions = Collections.synchronizedList(new ArrayList<Session>());
	private final List<String> received = Collections.synchronizedList(new ArrayList<String>());
	private final List<Map<String, String>> messages = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	private final List<Map<String, String>> orders = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	private final Map<String, String> codes = Collections.synchronizedMap(new LinkedHashMap<String, String>());
	private final Random random = new Random();
	private volatile boolean running = true;

	private Backend(File dataFile, int xmppPort, int httpPort) throws Exception {
		store = new Store(dataFile);
		InetAddress local = InetAddress.getByName("dwserver.example");
		xmpp = listen(local, xmppPort);
		try {
			http = listen(local, httpPort);
		} catch (Exception e) {
			xmpp.close();
			throw e;
		}
		try {
			ftp = ftp(local);
		} catch (Exception e) {
			stop();
			throw e;
		}
		accept(xmpp, true);
		accept(http, false);
	}

	/**
	 * A listening socket that a new start can bind again after a stop. A stopped socket is released
	 * only once its accept thread has woken, which can lag under load, so a busy address is tried
	 * again for up to a second.
	 */
	private static ServerSocket listen(InetAddress local, int port) throws Exception {
		for (int tries = 0;; tries++) {
			ServerSocket s = new ServerSocket();
			s.setReuseAddress(true);
			try {
				s.bind(new InetSocketAddress(local, port), 50);
				return s;
			} catch (BindException e) {
				s.close();
				if (tries == 50)
					throw e;
				Thread.sleep(20);
			}
		}
	}

	/** Anonymous FTP with write access on port 21, rooted at the uploads' image/ftp. */
	private FtpServer ftp(InetAddress local) throws Exception {
		File root = new File(uploads, "image/ftp");
		root.mkdirs();
		FtpServerFactory f = new FtpServerFactory();
		ListenerFactory l = new ListenerFactory();
		l.setServerAddress(local.getHostAddress());
		l.setPort(21);
		f.addListener("default", l.createListener());
		BaseUser u = new BaseUser();
		u.setName("anonymous");
		u.setHomeDirectory(root.getPath());
		u.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
		f.getUserManager().save(u);
		FtpServer s = f.createServer();
		s.start();
		return s;
	}

	/** Starts on ports 5222 (XMPP), 80 (HTTP) and 21 (FTP) of the app's host address with the named data file. */
	public static Backend start(File dataFile) throws Exception {
		return start(dataFile, 5222, 80);
	}

	public static Backend start(File dataFile, int xmppPort, int httpPort) throws Exception {
		return new Backend(dataFile, xmppPort, httpPort);
	}

	public static void main(String[] args) throws Exception {
		start(new File(args.length > 0 ? args[0] : "stubs/backend/data/backend.xml"));
		System.out.println("backend stand-in running; stop with Ctrl-C");
	}

	public void stop() {
		running = false;
		try {
			xmpp.close();
		} catch (Exception e) {
		}
		try {
			http.close();
		} catch (Exception e) {
		}
		if (ftp != null)
			ftp.stop();
		try {
			Files.walk(uploads.toPath()).sorted(Collections.reverseOrder()).forEach(p -> p.toFile().delete());
		} catch (Exception e) {
		}
		synchronized (sessions) {
			for (Session s : sessions)
				s.close();
			sessions.clear();
		}
	}

	// ---- what a test reads ----

	/** The items the pool of this namespace holds now (fields only). */
	public List<Map<String, String>> items(String ns) {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		synchronized (store) {
			Store.Pool p = store.pool(ns);
			if (p != null)
				for (El it : p.items)
					out.add(it.fields());
		}
		return out;
	}

	/** The stored account (profile fields and password), or null. */
	public Map<String, String> account(String username) {
		El a = store.account("username", username);
		return a == null ? null : a.fields();
	}

	/** Every stanza and HTTP IQ received, as XML, in order. */
	public List<String> received() {
		synchronized (received) {
			return new ArrayList<String>(received);
		}
	}

	/** The messages the app sent (to, from, type, body, xml). */
	public List<Map<String, String>> messages() {
		synchronized (messages) {
			return new ArrayList<Map<String, String>>(messages);
		}
	}

	/** The payment orders the app requested over HTTP (their parameters, plus the order number). */
	public List<Map<String, String>> orders() {
		synchronized (orders) {
			return new ArrayList<Map<String, String>>(orders);
		}
	}

	/** The last registration code sent to this phone number, as a text message would carry it. */
	public String smsCode(String phone) {
		return codes.get(phone);
	}

	public boolean isOnline(String username) {
		return session(username) != null;
	}

	// ---- pushes ----

	/**
	 * Sends a message to a signed-in user: body, then an extension {@code <x xmlns="ns">} with the
	 * fields as children (no extension when ns is null, i.e. a chat). False when the user is not online.
	 */
	public boolean pushMessage(String toUser, String fromUser, String type, String body, String ns, Map<String, String> fields) {
		Session s = session(toUser);
		if (s == null)
			return false;
		El m = new El("message");
		m.attrs.put("to", toUser + "@" + s.domain);
		m.attrs.put("from", fromUser + "@" + s.domain);
		m.attrs.put("type", type == null ? "normal" : type);
		m.attrs.put("id", "push" + random.nextInt(1000000));
		if (body != null)
			m.set("body", body);
		if (ns != null) {
			El x = new El("x");
			x.attrs.put("xmlns", ns);
			if (fields != null)
				for (Map.Entry<String, String> e : fields.entrySet())
					x.set(e.getKey(), e.getValue());
			m.kids.add(x);
		}
		s.send(m.toXML());
		return true;
	}

	/** Sends a presence (e.g. subscribe) from one user to a signed-in user. */
	public boolean pushPresence(String toUser, String fromUser, String type) {
		Session s = session(toUser);
		if (s == null)
			return false;
		El p = new El("presence");
		p.attrs.put("to", toUser + "@" + s.domain);
		p.attrs.put("from", fromUser + "@" + s.domain);
		if (type != null)
			p.attrs.put("type", type);
		s.send(p.toXML());
		return true;
	}

	private Session session(String user) {
		synchronized (sessions) {
			for (int i = sessions.size() - 1; i >= 0; i--)
				if (user != null && user.equals(sessions.get(i).user))
					return sessions.get(i);
		}
		return null;
	}

	// ---- sockets ----

	private void accept(final ServerSocket server, final boolean isXmpp) {
		Thread t = new Thread("backend-" + server.getLocalPort()) {
			public void run() {
				while (running) {
					try {
						final Socket c = server.accept();
						if (isXmpp) {
							Session s = new Session(c);
							sessions.add(s);
							s.start();
						} else {
							new Thread("backend-http") {
								public void run() {
									http(c);
								}
							}.start();
						}
					} catch (Exception e) {
						if (running)
							e.printStackTrace();
					}
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	/** One XMPP stream. */
	final class Session extends Thread {
		final Socket socket;
		final String streamId = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
		String domain = "localhost";
		volatile String user;
		String resource;
		private Writer out;

		Session(Socket socket) {
			super("backend-xmpp");
			setDaemon(true);
			this.socket = socket;
		}

		synchronized void send(String xml) {
			try {
				out.write(xml);
				out.flush();
			} catch (Exception e) {
				close();
			}
		}

		void close() {
			try {
				socket.close();
			} catch (Exception e) {
			}
		}

		String jid() {
			return user + "@" + domain + (resource == null ? "" : "/" + resource);
		}

		public void run() {
			try {
				out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
				XmlPullParser p = El.parser();
				p.setInput(new InputStreamReader(socket.getInputStream(), "UTF-8"));
				while (true) {
					int t = p.next();
					if (t == XmlPullParser.END_DOCUMENT || t == XmlPullParser.END_TAG && p.getDepth() <= 1)
						break;
					if (t != XmlPullParser.START_TAG)
						continue;
					if (p.getDepth() == 1) {
						String to = p.getAttributeValue(null, "to");
						if (to != null)
							domain = to;
						// Only legacy iq-auth and in-band registration are offered, with no
						// STARTTLS or SASL as a standard XMPP server offers. A client here signs
						// in with a jabber:iq:auth or dw:user:ext:auth IQ instead.
						send("<?xml version='1.0' encoding='UTF-8'?><stream:stream xmlns:stream=\"http://etherx.jabber.org/streams\""
								+ " xmlns=\"jabber:client\" from=\"" + El.esc(domain) + "\" id=\"" + streamId + "\" version=\"1.0\">"
								+ "<stream:features><auth xmlns=\"http://jabber.org/features/iq-auth\"/>"
								+ "<register xmlns=\"http://jabber.org/features/iq-register\"/></stream:features>");
						continue;
					}
					El stanza = El.read(p);
					received.add(stanza.toXML());
					stanza(stanza);
				}
			} catch (Exception e) {
				// the stream ended
			} finally {
				sessions.remove(this);
				close();
			}
		}

		private void stanza(El st) {
			if (st.name.equals("iq")) {
				String reply = iq(st, this);
				if (reply != null)
					send(reply);
			} else if (st.name.equals("message")) {
				Map<String, String> m = new LinkedHashMap<String, String>();
				m.put("to", st.attrs.get("to"));
				m.put("from", user != null ? user : st.attrs.get("from"));
				m.put("type", st.attrs.get("type"));
				m.put("body", st.field("body"));
				m.put("xml", st.toXML());
				messages.add(m);
				String to = local(st.attrs.get("to"));
				Session dest = session(to);
				if (dest != null && dest != this && user != null) {
					El f = st.copy();
					f.attrs.put("to", to + "@" + dest.domain);
					f.attrs.put("from", jid());
					dest.send(f.toXML());
				}
			} else if (st.name.equals("presence")) {
				String to = local(st.attrs.get("to"));
				Session dest = session(to);
				if (dest != null && user != null) {
					El f = st.copy();
					f.attrs.put("to", to + "@" + dest.domain);
					f.attrs.put("from", user + "@" + domain);
					dest.send(f.toXML());
				}
				String id = st.attrs.get("id");
				// A presence carrying an id and a type is answered with an IQ result bearing that
				// id; an XMPP server sends no reply to a presence.
				if (to != null && id != null && st.attrs.containsKey("type"))
					send("<iq type=\"result\" id=\"" + El.esc(id) + "\"/>");
			}
		}
	}

	static String local(String jid) {
		if (jid == null)
			return null;
		int at = jid.indexOf('@');
		return at < 0 ? jid : jid.substring(0, at);
	}

	// ---- IQs (socket and HTTP) ----

	/** The reply to an IQ, or null when none is due. {@code s} is null for the HTTP gateway. */
	String iq(El iq, Session s) {
		String type = iq.attrs.get("type");
		String id = iq.attrs.get("id");
		if (!"get".equals(type) && !"set".equals(type))
			return null;
		El q = iq.first();
		// A get or set IQ without a child gets an empty result here, where an XMPP server answers
		// such an IQ with an error.
		if (q == null)
			return result(id, "");
		String ns = q.ns() == null ? "" : q.ns();
		boolean set = "set".equals(type);
		try {
			String child;
			if (ns.equals("jabber:iq:auth"))
				child = auth(q, set, s);
			else if (ns.equals("jabber:iq:register"))
				child = register(q, set, s);
			else if (ns.equals("jabber:iq:roster"))
				child = roster(q, set, s);
			else if (ns.equals("dw:user:ext:auth"))
				child = extAuth(q, s);
			else if (ns.equals("dw:user:profile"))
				child = profile(q, set, s);
			else if (ns.equals("vcard-temp"))
				child = vcard(iq, q, set, s);
			else if (ns.startsWith("dw:"))
				child = generic(ns, q, set, s);
			else
				throw new Store.Err(501);
			return result(id, child);
		} catch (Store.Err e) {
			return error(id, q.name, ns, e.code);
		}
	}

	private static String result(String id, String child) {
		return "<iq type=\"result\" id=\"" + El.esc(id) + "\">" + child + "</iq>";
	}

	private static String error(String id, String name, String ns, int code) {
		String cond = "undefined-condition", type = "cancel";
		if (code == 401) {
			cond = "not-authorized";
			type = "auth";
		} else if (code == 400) {
			cond = "bad-request";
			type = "modify";
		} else if (code == 404) {
			cond = "item-not-found";
		} else if (code == 406) {
			cond = "not-acceptable";
			type = "modify";
		} else if (code == 409) {
			cond = "conflict";
		} else if (code == 501) {
			cond = "feature-not-implemented";
		}
		return "<iq type=\"error\" id=\"" + El.esc(id) + "\"><" + name + " xmlns=\"" + El.esc(ns) + "\"/><error code=\"" + code
				+ "\" type=\"" + type + "\"><" + cond + " xmlns=\"urn:ietf:params:xml:ns:xmpp-stanzas\"/></error></iq>";
	}

	private static String query(String ns, String inner) {
		return "<query xmlns=\"" + El.esc(ns) + "\">" + inner + "</query>";
	}

	private boolean passwordOk(El q, String password, Session s) throws Store.Err {
		String digest = q.field("digest");
		if (digest != null && digest.length() > 0 && s != null && digest.equalsIgnoreCase(sha1(s.streamId + password)))
			return true;
		String pw = q.field("password");
		return pw != null && pw.length() > 0 && pw.equals(password);
	}

	private String auth(El q, boolean set, Session s) throws Store.Err {
		String u = q.field("username");
		if (!set)
			return query("jabber:iq:auth", "<username>" + El.esc(u) + "</username><password/><digest/><resource/>");
		El a = store.account("username", u);
		if (a == null || !passwordOk(q, a.field("password"), s))
			throw new Store.Err(401);
		if (s != null) {
			s.user = u;
			s.resource = q.field("resource");
		}
		return "";
	}

	private String register(El q, boolean set, Session s) throws Store.Err {
		if (!set)
			return query("jabber:iq:register", "<username/><password/><name/><email/>");
		String u = q.field("username"), pw = q.field("password"), name = q.field("name");
		synchronized (store) {
			El a = store.account("username", u);
			if (a != null) {
				if (s == null || !u.equals(s.user))
					throw new Store.Err(409);
				if (pw != null && pw.length() > 0)
					a.set("password", pw);
				if (name != null && name.length() > 0)
					a.set("name", name);
			} else {
				if (u == null || u.length() == 0 || pw == null || pw.length() == 0)
					throw new Store.Err(406);
				Map<String, String> f = new LinkedHashMap<String, String>();
				f.put("username", u);
				f.put("password", pw);
				if (name != null)
					f.put("name", name);
				String email = q.field("email");
				if (email != null && email.endsWith(":phone"))
					f.put("mobile", u);
				store.addAccount(f);
			}
		}
		return query("jabber:iq:register", "");
	}

	private String roster(El q, boolean set, Session s) throws Store.Err {
		Store.Pool p = store.pool("jabber:iq:roster");
		String user = s == null ? null : s.user;
		if (user == null)
			throw new Store.Err(401);
		StringBuilder sb = new StringBuilder();
		if (p == null)
			return query("jabber:iq:roster", "");
		String sf = p.opt("session").length() > 0 ? p.opt("session") : "username";
		if (!set) {
			for (El it : store.find(p, new LinkedHashMap<String, String>(), user)) {
				it.attrs.remove(sf);
				sb.append(it.toXML());
			}
			return query("jabber:iq:roster", sb.toString());
		}
		// Every item of a roster set is applied and no roster push follows. An XMPP server accepts
		// one item per set and pushes the change to the user's connected resources.
		for (El it : q.kids) {
			Map<String, String> key = new LinkedHashMap<String, String>();
			key.put(sf, user);
			key.put("jid", it.attrs.get("jid"));
			synchronized (store) {
				store.delete(p, key);
				if (!"remove".equals(it.attrs.get("subscription"))) {
					El n = it.copy();
					n.attrs.put(sf, user);
					if (!n.attrs.containsKey("subscription"))
						n.attrs.put("subscription", "none");
					p.items.add(n);
				}
			}
		}
		return query("jabber:iq:roster", "");
	}

	private String extAuth(El q, Session s) throws Store.Err {
		El a = store.account("mobile", q.field("mobile"));
		if (a == null)
			a = store.account("mail", q.field("mail"));
		if (a == null || !passwordOk(q, a.field("password"), s))
			throw new Store.Err(401);
		if (s != null) {
			s.user = a.field("username");
			s.resource = q.field("resource");
		}
		return query("dw:user:ext:auth", "");
	}

	private String profile(El q, boolean set, Session s) throws Store.Err {
		if (set) {
			El u = null;
			for (El k : q.kids)
				if (!k.kids.isEmpty())
					u = k;
			El a = store.account("uid", q.field("uid"));
			if (a == null && u != null)
				a = store.account("uid", u.field("uid"));
			if (a == null && s != null)
				a = store.account("username", s.user);
			if (a == null)
				throw new Store.Err(404);
			if (u != null) {
				synchronized (store) {
					for (Map.Entry<String, String> e : u.fields().entrySet())
						if (!e.getKey().equals("password") && !e.getKey().equals("uid"))
							a.set(e.getKey(), e.getValue());
				}
			}
			return query("dw:user:profile", "");
		}
		El found = null;
		boolean any = false;
		synchronized (store) {
			for (El a : store.accounts) {
				for (String f : new String[] { "username", "uid", "mail", "mobile" }) {
					String v = q.field(f);
					if (v != null && v.length() > 0) {
						any = true;
						if (found == null && v.equals(a.field(f)))
							found = a;
					}
				}
			}
			if (!any && s != null && s.user != null)
				found = store.account("username", s.user);
			if (found == null)
				throw new Store.Err(404);
			El u = found.copy();
			u.remove("password");
			return query("dw:user:profile", u.toXML());
		}
	}

	private String vcard(El iq, El q, boolean set, Session s) throws Store.Err {
		String owner = local(iq.attrs.get("to"));
		if (owner == null && s != null)
			owner = s.user;
		if (owner == null)
			throw new Store.Err(400);
		Store.Pool p = store.pool("vcard-temp");
		if (p == null) {
			synchronized (store) {
				El def = new El("store");
				def.attrs.put("ns", "vcard-temp");
				p = new Store.Pool(def);
				store.pools.put("vcard-temp", p);
			}
		}
		Map<String, String> key = new LinkedHashMap<String, String>();
		key.put("username", owner);
		if (set) {
			El n = q.copy();
			n.attrs.clear();
			n.attrs.put("username", owner);
			synchronized (store) {
				store.delete(p, key);
				p.items.add(n);
			}
			// A vCard set is answered with an empty vCard element, where an XMPP server answers it
			// with an empty result that has no child.
			return "<vCard xmlns=\"vcard-temp\"/>";
		}
		El out = new El("vCard");
		synchronized (store) {
			for (El it : p.items)
				if (owner.equals(it.attrs.get("username")))
					out.kids.addAll(it.copy().kids);
		}
		out.attrs.put("xmlns", "vcard-temp");
		return out.toXML();
	}

	private String generic(String ns, El q, boolean set, Session s) throws Store.Err {
		String user = s == null ? null : s.user;
		StringBuilder sb = new StringBuilder();
		if (set) {
			El item = store.set(ns, q, user);
			Store.Pool p = store.pool(ns);
			if (p.opt("award").length() > 0)
				sb.append("<award><integral>").append(El.esc(p.opt("award"))).append("</integral></award>");
			if (p.opt("message").length() > 0)
				sb.append("<message>").append(El.esc(p.opt("message"))).append("</message>");
			if (p.opt("reply").equals("item"))
				sb.append(list(p, Collections.singletonList(item)));
			return query(ns, sb.toString());
		}
		Store.Pool p = store.pool(ns);
		if (p == null)
			return query(ns, "");
		Map<String, String> req = q.fields();
		List<El> found = store.find(p, req, user);
		try {
			int start = Integer.parseInt(req.get("startRow").trim());
			int end = Integer.parseInt(req.get("endRow").trim());
			found = found.subList(Math.min(Math.max(start, 0), found.size()), Math.max(Math.min(end + 1, found.size()), Math.min(Math.max(start, 0), found.size())));
		} catch (Exception e) {
			// no paging asked
		}
		return query(ns, list(p, found));
	}

	private static String list(Store.Pool p, List<El> items) {
		StringBuilder sb = new StringBuilder();
		String l = p.opt("list");
		if (l.length() > 0)
			sb.append('<').append(l).append('>');
		for (El it : items) {
			for (String h : p.set("hide"))
				it.remove(h);
			sb.append(it.toXML());
		}
		if (l.length() > 0)
			sb.append("</").append(l).append('>');
		return sb.toString();
	}

	static String sha1(String s) {
		try {
			byte[] d = MessageDigest.getInstance("SHA-1").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d)
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	// ---- HTTP ----

	private void http(Socket c) {
		try {
			c.setSoTimeout(20000);
			InputStream in = c.getInputStream();
			BufferedReader r = new BufferedReader(new InputStreamReader(in, "ISO-8859-1"));
			String line = r.readLine();
			if (line == null)
				return;
			while (true) {
				String h = r.readLine();
				if (h == null || h.length() == 0)
					break;
			}
			String[] parts = line.split(" ");
			String target = parts.length > 1 ? parts[1] : "/";
			if (target.startsWith("http://")) {
				int slash = target.indexOf('/', 7);
				target = slash < 0 ? "/" : target.substring(slash);
			}
			String path = target, qs = "";
			int qm = target.indexOf('?');
			if (qm >= 0) {
				path = target.substring(0, qm);
				qs = target.substring(qm + 1);
			}
			Map<String, String> params = new LinkedHashMap<String, String>();
			for (String kv : qs.split("&")) {
				if (kv.length() == 0)
					continue;
				int eq = kv.indexOf('=');
				params.put(URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), "UTF-8"), eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
			}
			int status = 200;
			String type = "text/xml; charset=UTF-8";
			byte[] body;
			if (params.containsKey("QUERY")) {
				String xml = params.get("QUERY");
				received.add(xml);
				El iq = El.parse(xml);
				String reply = iq(iq, null);
				body = (reply == null ? result(iq.attrs.get("id"), "") : reply).getBytes("UTF-8");
			} else if (params.containsKey("paytype")) {
				body = order(params).getBytes("UTF-8");
				type = "text/plain; charset=UTF-8";
			} else if (params.containsKey("phone") && params.containsKey("type") && store.account("mobile", params.get("phone")) != null) {
				body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><sms><result>-2</result></sms>".getBytes("UTF-8");
			} else if (params.containsKey("phone") && params.containsKey("type")) {
				String code = String.valueOf(1000 + random.nextInt(9000));
				codes.put(params.get("phone"), code);
				body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><sms><securitycode>" + code + "</securitycode></sms>").getBytes("UTF-8");
			} else if (path.endsWith("/place/nearbysearch/json")) {
				body = places(params).getBytes("UTF-8");
				type = "application/json; charset=UTF-8";
			} else {
				File f = served(URLDecoder.decode(path, "UTF-8"));
				if (f != null) {
					body = read(f);
					String n = f.getName().toLowerCase();
					type = n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg"
							: n.endsWith(".gif") ? "image/gif" : n.endsWith(".xml") ? "text/xml; charset=UTF-8" : "application/octet-stream";
				} else {
					status = 404;
					type = "text/plain";
					body = "not found".getBytes("UTF-8");
				}
			}
			OutputStream out = c.getOutputStream();
			out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + type + "\r\nContent-Length: "
					+ body.length + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
			out.write(body);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				c.close();
			} catch (Exception e) {
			}
		}
	}

	/** The file of the data folder, else of the uploads, that an HTTP path names; null when none. */
	private File served(String path) throws Exception {
		for (File root : new File[] { store.files, uploads }) {
			File f = new File(root, path).getCanonicalFile();
			if (f.isFile() && f.getPath().startsWith(root.getCanonicalPath()))
				return f;
		}
		return null;
	}

	/** Records a payment order and answers with its order data: Alipay (paytype 0) wrapped as its plugin reads it. */
	private String order(Map<String, String> params) {
		Map<String, String> o = new LinkedHashMap<String, String>(params);
		String no;
		synchronized (orders) {
			no = String.valueOf(orders.size() + 1);
			o.put("order", no);
			orders.add(o);
		}
		String info = "out_trade_no=\"" + no + "\"&subject=\"" + params.get("name") + "\"&total_fee=\"" + params.get("amount") + "\"";
		return "0".equals(params.get("paytype")) ? "<alipays><alipay><![CDATA[" + info + "]]></alipay></alipays>" : info;
	}

	/** Google's nearby place search: the places (pool maps:place) whose name or location holds the keyword, nearest first. */
	private String places(Map<String, String> params) {
		// Only location and keyword are read; the key and radius parameters are ignored. A missing
		// location throws, and the connection closes with no reply. Each result has only name,
		// vicinity and geometry. Google's nearby search checks the key, answers a bad request with
		// a status such as INVALID_REQUEST, and gives more fields for each place.
		String[] at = params.get("location").split(",");
		final double lat = Double.parseDouble(at[0]), lng = Double.parseDouble(at[1]);
		String key = params.get("keyword");
		List<El> found = new ArrayList<El>();
		synchronized (store) {
			for (El it : store.pool("maps:place").items)
				if (it.field("name").contains(key) || it.field("location").contains(key))
					found.add(it.copy());
		}
		Collections.sort(found, (x, y) -> Double.compare(far(x, lat, lng), far(y, lat, lng)));
		StringBuilder sb = new StringBuilder();
		for (El it : found)
			sb.append(sb.length() == 0 ? "{" : ",{").append("\"name\":\"").append(json(it.field("name"))).append("\",\"vicinity\":\"")
					.append(json(it.field("location"))).append("\",\"geometry\":{\"location\":{\"lat\":").append(it.field("latitude"))
					.append(",\"lng\":").append(it.field("longitude")).append("}}}");
		return "{\"status\":\"" + (found.isEmpty() ? "ZERO_RESULTS" : "OK") + "\",\"results\":[" + sb + "]}";
	}

	/** Squared distance in degrees, longitude shrunk by the latitude: enough to order places near a point. */
	private static double far(El it, double lat, double lng) {
		double dy = Double.parseDouble(it.field("latitude")) - lat;
		double dx = (Double.parseDouble(it.field("longitude")) - lng) * Math.cos(Math.toRadians(lat));
		return dx * dx + dy * dy;
	}

	private static String json(String s) {
		return s.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	private static byte[] read(File f) throws Exception {
		InputStream in = new FileInputStream(f);
		try {
			java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0)
				b.write(buf, 0, n);
			return b.toByteArray();
		} finally {
			in.close();
		}
	}
}
