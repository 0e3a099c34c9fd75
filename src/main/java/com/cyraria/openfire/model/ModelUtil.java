/*
 * Turns model values into text for the hand-built toXML methods, mapping null to an empty string
 * and a Date to the yyyy-MM-dd HH:mm:ss pattern of one shared formatter. The argument's static
 * type fixes which overload runs at compile time. The toXML loops pass Object values, so they
 * reach toString(Object), which repeats the Date handling itself.
 */
package com.cyraria.openfire.model;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ModelUtil {

    /**
     * SimpleDateFormat is not thread-safe; this one static instance is shared, so each use locks it.
     */
    private static SimpleDateFormat dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public static String toString(Object d) {
        String s;
        if (d instanceof Date) {
            s = "";
            if (d != null) {
                try {
                    synchronized (dateTime) {
                        s = dateTime.format(d);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            s = d == null ? "" : d.toString();
        }
        return s;
    }

    public static String toString(Integer i) {
        return i == null ? "" : i.toString();
    }

    public static String toString(Date date) {
        return getDateString(date);
    }

    public static String getDateString(Date date) {
        String dstr = "";
        if (date != null) {
            try {
                synchronized (dateTime) {
                    dstr = dateTime.format(date);
                }
            } catch (Exception e) {
            }
        }
        return dstr;
    }

    public static String toString(Double d) {
        return d == null ? "" : d.toString();
    }

    public static String toString(String d) {
        return d == null ? "" : d;
    }

}
