// Backend stand-in: the accounts and the items per namespace, loaded from the data file the caller names.
package stub.backend;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;

/**
 * Data file: {@code <backend ignore=".." wildcard=".." files="dir">}, then {@code <accounts>} with one
 * {@code <user>} per account (its fields are the stored profile, plus {@code password}), then one
 * {@code <store ns="ns1 ns2.." list=".." item=".." ...>} per item pool holding its items. See Backend.
 */
final class Store {
	/** An error reply with its legacy code. */
	static final class Err extends Exception {
		final int code;

		Err(int code) {
			super("error " + code);
			this.code = code;
		}
	}

	/** One pool of items, served under one or more namespaces. */
	static final class Pool {
		final El def;
		List<El> items = new ArrayList<El>();

		Pool(El def) {
			this.def = def;
		}

		String opt(String n) {
			String v = def.attrs.get(n);
			return v == null ? "" : v.trim();
		}

		Set<String> set(String n) {
			Set<String> s = new HashSet<String>();
			for (String x : opt(n).split("\\s+"))
				if (x.length() > 0)
					s.add(x);
			return s;
		}
	}

	final File files;
	final Set<String> ignore = new HashSet<String>(Arrays.asList("startRow", "endRow"));
	final Set<String> wildcard = new HashSet<String>();
	final List<El> accounts = new ArrayList<El>();
	final Map<String, Pool> pools = new LinkedHashMap<String, Pool>();
	private final Random random = new Random();

	Store(File dataFile) throws Exception {
		InputStream in = new FileInputStream(dataFile);
		El root;
		try {
			XmlPullParser p = El.parser();
			p.setInput(in, "UTF-8");
			while (p.next() != XmlPullParser.START_TAG) {
			}
			root = El.read(p);
		} finally {
			in.close();
		}
		String f = root.attrs.get("files");
		files = new File(dataFile.getAbsoluteFile().getParentFile(), f == null ? "files" : f);
		Pool r = new Pool(root);
		ignore.addAll(r.set("ignore"));
		wildcard.addAll(r.set("wildcard"));
		for (El k : root.kids) {
			if (k.name.equals("accounts")) {
				accounts.addAll(k.kids);
			} else if (k.name.equals("store")) {
				Pool p = new Pool(k);
				p.items.addAll(k.kids);
				for (String ns : p.opt("ns").split("\\s+"))
					pools.put(ns, p);
			}
		}
		for (Pool p : pools.values())
			if (pools.containsKey(p.opt("same")))
				p.items = pools.get(p.opt("same")).items;
	}

	synchronized El account(String field, String value) {
		if (value == null || value.length() == 0)
			return null;
		for (El a : accounts)
			if (value.equals(a.field(field)))
				return a;
		return null;
	}

	synchronized El addAccount(Map<String, String> fields) {
		El a = new El("user");
		a.set("uid", String.valueOf(next(accounts, "uid")));
		for (Map.Entry<String, String> e : fields.entrySet())
			a.set(e.getKey(), e.getValue());
		accounts.add(a);
		return a;
	}

	synchronized Pool pool(String ns) {
		return pools.get(ns);
	}

	/** Items of the pool whose fields equal the request's fields that they carry, copied. */
	synchronized List<El> find(Pool p, Map<String, String> req, String user) {
		Map<String, String> filter = filter(p, req, user);
		List<El> out = new ArrayList<El>();
		for (El it : p.items)
			if (matches(it, filter))
				out.add(it.copy());
		return out;
	}

	private Map<String, String> filter(Pool p, Map<String, String> req, String user) {
		Set<String> skip = p.set("ignore");
		Map<String, String> match = pairs(p, "match");
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (Map.Entry<String, String> e : req.entrySet()) {
			String v = e.getValue();
			if (ignore.contains(e.getKey()) || skip.contains(e.getKey()) || v.length() == 0 || wildcard.contains(v))
				continue;
			m.put(match.containsKey(e.getKey()) ? match.get(e.getKey()) : e.getKey(), v);
		}
		String sf = p.opt("session");
		if (sf.length() > 0 && user != null && !m.containsKey(sf))
			m.put(sf, user);
		return m;
	}

	private static boolean matches(El it, Map<String, String> filter) {
		for (Map.Entry<String, String> e : filter.entrySet()) {
			String v = it.field(e.getKey());
			if (v != null && !v.equals(e.getValue()))
				return false;
		}
		return true;
	}

	/** Stores or replaces the item a SET carries; returns the stored item (a copy). */
	synchronized El set(String ns, El query, String user) throws Err {
		Pool p = pools.get(ns);
		if (p == null) {
			El def = new El("store");
			def.attrs.put("ns", ns);
			p = new Pool(def);
			pools.put(ns, p);
		}
		String itemName = p.opt("item").length() > 0 ? p.opt("item") : "item";
		El item = new El(itemName);
		Map<String, String> req = query.fields();
		String pick = p.opt("pick");
		if (pick.length() > 0 && pools.containsKey(pick)) {
			List<El> found = find(pools.get(pick), req, null);
			if (found.isEmpty())
				throw new Err(404);
			El chosen = choose(found, p.opt("weight"));
			Set<String> copy = p.set("copy");
			for (Map.Entry<String, String> e : chosen.attrs.entrySet())
				if (copy.isEmpty() || copy.contains(e.getKey()))
					item.attrs.put(e.getKey(), e.getValue());
			for (El k : chosen.kids)
				if (copy.isEmpty() || copy.contains(k.name))
					item.kids.add(k);
		}
		String check = p.opt("check");
		if (check.length() > 0 && (!pools.containsKey(check) || find(pools.get(check), req, user).isEmpty()))
			throw new Err(Integer.parseInt(p.opt("fail").length() > 0 ? p.opt("fail") : "400"));
		Map<String, String> rename = pairs(p, "rename");
		for (El k : query.kids) {
			String n = rename.containsKey(k.name) ? rename.get(k.name) : k.name;
			if (k.kids.isEmpty()) {
				item.set(n, k.text.trim());
			} else {
				item.remove(n);
				El c = k.copy();
				item.kids.add(c);
			}
		}
		String sf = p.opt("session");
		if (sf.length() > 0 && user != null && item.field(sf) == null)
			item.set(sf, user);
		Set<String> keys = p.set("key");
		boolean keyed = !keys.isEmpty();
		for (String k : keys) {
			String kv = item.field(k);
			keyed &= kv != null && kv.length() > 0 && !kv.equals("0");
		}
		if (keyed) {
			for (El it : p.items) {
				boolean same = true;
				for (String k : keys)
					same &= item.field(k).equals(it.field(k));
				if (same) {
					for (El k : item.kids)
						if (k.kids.isEmpty())
							it.set(k.name, k.text);
						else {
							it.remove(k.name);
							it.kids.add(k.copy());
						}
					return it.copy();
				}
			}
		}
		Set<String> unique = p.set("unique");
		if (!unique.isEmpty()) {
			for (El it : p.items) {
				boolean same = true;
				for (String u : unique)
					same &= item.field(u) != null && item.field(u).equals(it.field(u));
				if (same)
					throw new Err(Integer.parseInt(p.opt("conflict").length() > 0 ? p.opt("conflict") : "409"));
			}
		}
		if (!keyed && keys.size() == 1) {
			String k = keys.iterator().next();
			item.set(k, String.valueOf(next(p.items, k)));
		}
		for (String a : p.set("auto"))
			if (item.field(a) == null || item.field(a).length() == 0)
				item.set(a, String.valueOf(next(p.items, a)));
		for (String a : p.set("random"))
			item.set(a, String.valueOf(1000 + random.nextInt(9000)));
		for (String a : p.set("stamp"))
			item.set(a, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		p.items.add(item);
		return item.copy();
	}

	/** The {@code a:b} pairs an attribute lists. */
	private static Map<String, String> pairs(Pool p, String attr) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (String r : p.set(attr)) {
			String[] kv = r.split(":");
			if (kv.length == 2)
				m.put(kv[0], kv[1]);
		}
		return m;
	}

	/** A random item, weighted by the named field when the items carry it. */
	private El choose(List<El> found, String weight) {
		double total = 0;
		double[] w = new double[found.size()];
		for (int i = 0; i < w.length; i++) {
			w[i] = 1;
			if (weight.length() > 0) {
				try {
					w[i] = Double.parseDouble(found.get(i).field(weight));
				} catch (Exception e) {
					w[i] = 0;
				}
			}
			total += w[i];
		}
		double r = random.nextDouble() * total;
		for (int i = 0; i < w.length; i++) {
			r -= w[i];
			if (r < 0)
				return found.get(i);
		}
		return found.get(found.size() - 1);
	}

	/** Deletes the items whose fields equal all the given ones; returns how many. */
	synchronized int delete(Pool p, Map<String, String> fields) {
		int n = 0;
		for (int i = p.items.size() - 1; i >= 0; i--) {
			boolean same = true;
			for (Map.Entry<String, String> e : fields.entrySet())
				same &= e.getValue().equals(p.items.get(i).field(e.getKey()));
			if (same) {
				p.items.remove(i);
				n++;
			}
		}
		return n;
	}

	private static long next(List<El> items, String field) {
		long max = 0;
		for (El it : items) {
			try {
				max = Math.max(max, Long.parseLong(it.field(field)));
			} catch (Exception e) {
			}
		}
		return max + 1;
	}
}
