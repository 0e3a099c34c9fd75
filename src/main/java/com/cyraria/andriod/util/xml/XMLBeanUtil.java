/*
 * Sets bean properties by reflection from string values and turns beans into one-line XML with
 * XStream. Both setProperty overloads go through invoke, which looks up the setter by exact method
 * name in getSetMethod. It then converts each String argument to the setter's declared parameter
 * type, writing back into the caller's array, and calls the setter. Found setters are kept in one
 * static map shared by every caller until clearBeanMap empties it. Lookup and invoke times are
 * logged at verbose level.
 */
package com.cyraria.andriod.util.xml;

import com.cyraria.andriod.util.SystemUtil;
import com.thoughtworks.xstream.XStream;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.Map;
import java.util.WeakHashMap;

public class XMLBeanUtil {

	/**
	 * Keys are the class name joined directly to the method name, and getMethod also appends
	 * parameter class names. Because this is a WeakHashMap, an entry can drop out once its key
	 * string is collected, so every lookup must handle a miss by rebuilding.
	 */
	private static Map<String, Method> cachedMethod = new WeakHashMap<String, Method>();

	/**
	 * fieldName is matched against method names as given, so it must be the whole setter name,
	 * e.g. "setAge", not "age".
	 */
	public static void setProperty(Object obj, String fieldName, Object value) {
		invoke(obj, fieldName, new Object[] { value });
	}

	public static void setProperty(Object obj, String fieldName, Object[] value) {
		invoke(obj, fieldName, value);
	}

	/**
	 * Does nothing for a null obj. Every exception, from lookup, parsing or the setter itself, is
	 * logged and swallowed, so a failure leaves the bean as it was and the caller is not told.
	 */
	private static void invoke(Object obj, String fieldName, Object[] value) {
		if (obj != null) {
			try {
				long start = System.currentTimeMillis();
				Class<?> classes[] = new Class[value.length];
				int i = 0;
				for (Object valObj : value) {
					classes[i++] = valObj.getClass();
				}
				// The lookup uses the name only; if a class declares overloaded setters with one
				// name, the one cached last for that key is used.
				Method method = getSetMethod(obj,fieldName);
				long middle = System.currentTimeMillis();
				SystemUtil.Log("XMLBeanUtil",
						"getMethod time: " + (middle - start), "v");
				Class<?>[] paramClass = null;
				if (method != null && method.getParameterTypes() != null)
					paramClass = method.getParameterTypes();
				// convert string values to the setter's parameter types
				if (paramClass != null && paramClass.length > 0) {
					int j = 0;
					for (Class<?> c : paramClass) {
						// Conversion runs only when the argument's class differs from the
						// parameter type, and such an argument is treated as a String. For
						// example, "42" for an int parameter becomes 42, and "" becomes 0.
						if (!value[j].getClass().equals(c)) {
							if (c.equals(Integer.class)) {
								String tempValue = (String) value[j];
								if (tempValue == null || tempValue.equals("")) {
									value[j] = 0;
								} else {
									value[j] = Integer
											.valueOf(((String) value[j]));
								}
							} else if (c.equals(Date.class)) {
								value[j] = SystemUtil
										.getDate(((String) value[j]));
							} else if (c.equals(Double.class)) {
								String tempValue = (String) value[j];
								if (tempValue == null || tempValue.equals("")) {
									value[j] = 0.00;
								} else {
									value[j] = Double
											.valueOf(((String) value[j]));
								}
							} else if (c.equals(Boolean.class)) {
								// Boolean.valueOf gives true only for "true", ignoring case; any
								// other text, including "", gives false.
								value[j] = Boolean.valueOf((String) value[j]);
							} else if (c.equals(double.class)) {
								String tempValue = (String) value[j];
								if (tempValue == null || tempValue.equals("")) {
									value[j] = 0.00;
								} else {
									value[j] = Double
											.parseDouble(((String) value[j]));
								}
							} else if (c.equals(int.class)) {
								String tempValue = (String) value[j];
								if (tempValue == null || tempValue.equals("")) {
									value[j] = 0;
								} else {
									value[j] = Integer
											.parseInt(((String) value[j]));
								}
							} else if (c.equals(boolean.class)) {
								value[j] = Boolean.parseBoolean((String) value[j]);
							}
						}
						j++;
					}
				}
				// If no setter was found, the arguments have still been converted in place, but
				// nothing is invoked.
				if (method!=null) {
					method.invoke(obj, value);
				}
				long end = System.currentTimeMillis();
				SystemUtil.Log("XMLBeanUtil", "invoke time: " + (end - middle),
						"v");
			} catch (Exception e) {
				SystemUtil.Log(e);
			}
		}
	}

	/**
	 * Unlike getSetMethod, this also looks up by parameter types, e.g. key "com.a.User" + "setAge"
	 * + "java.lang.Integer". On a miss, Class.getMethod finds public methods, inherited ones
	 * included, and throws NoSuchMethodException when there is no match.
	 */
	private static <T> Method getMethod(Object obj, String methodName,
			Class<?>[] classes) throws NoSuchMethodException {
		StringBuilder sb = new StringBuilder();
		sb.append(obj.getClass().getName()).append(methodName);
		for (Class<?> clazz : classes) {
			sb.append(clazz.getName());
		}
		String key = SystemUtil.isStrNull(sb);
		Method method = cachedMethod.get(key);
		if (method == null) {
			method = obj.getClass().getMethod(methodName, classes);
			cachedMethod.put(key, method);
		}
		return method;
	}

	/**
	 * On a miss, every method declared on the class whose name starts with "set" is cached, and
	 * then the key is read again. getDeclaredMethods leaves out inherited methods, so a setter
	 * defined only in a superclass yields null.
	 */
	private static <T> Method getSetMethod(Object obj, String methodName)
			throws NoSuchMethodException {
		StringBuilder sb = new StringBuilder();
		sb.append(obj.getClass().getName()).append(methodName);
		String key = SystemUtil.isStrNull(sb);
		Method method = cachedMethod.get(key);
		if (method == null) {
			// cache every declared setter of the class on first lookup
			Method[] meths = obj.getClass().getDeclaredMethods();
			for (Method meth : meths) {
				if (meth.getName().startsWith("set")) {
					sb = new StringBuilder();
					sb.append(obj.getClass().getName()).append(meth.getName());
					cachedMethod.put(SystemUtil.isStrNull(sb), meth);
				}
			}
			method = cachedMethod.get(key);
			return method;
		} else {
			return method;
		}

	}

	/**
	 * The fully qualified class name in XStream's output becomes the lowercase simple name, e.g.
	 * com.a.UserInfo becomes userinfo, and newlines are removed. clazz must be the model's class
	 * for the root tag to be renamed.
	 */
	public static <T> String converModelTXml(Object model, Class<T> clazz) {
		XStream xstream = new XStream();
		String xml = xstream.toXML(model);
		return xml.replace(clazz.getName(), clazz.getSimpleName().toLowerCase())
				.replace("\n", "");
	}

	/**
	 * Clears the cache that all callers share; later lookups rebuild it on demand.
	 */
	public static void clearBeanMap() {
		cachedMethod.clear();
	}
}
