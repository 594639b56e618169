package net.privozo.json;

import java.lang.reflect.Array;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import net.privozo.time.DateUtil;

/**
 * A map of JSON properties, kept in insertion order, that writes itself as JSON text.
 */
public class JsonMap extends LinkedHashMap<String, Object> {

    /** @return a new map holding the one property */
    public static JsonMap create(String key, Object value) {
        JsonMap map = new JsonMap();
        map.put(key, value);
        return map;
    }

    /**
     * Strings and other objects are written as escaped JSON strings, numbers and booleans bare,
     * maps as objects, collections and arrays as arrays, UnquotedString values as their code text
     * and dates in ISO 8601 form, e.g. {"a":1,"b":"x\"y","c":[true,null]}.
     */
    public String toJsonString() {
        StringBuilder sb = new StringBuilder();
        appendValue(sb, this);
        return sb.toString();
    }

    @Override
    public String toString() {
        return toJsonString();
    }

    private static void appendValue(StringBuilder sb, Object value) {
        if (value == null || value instanceof Number || value instanceof Boolean) {
            sb.append(value);
        } else if (value instanceof UnquotedString) {
            sb.append(((UnquotedString) value).getUnquotedString());
        } else if (value instanceof Map) {
            sb.append('{');
            String delim = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                sb.append(delim);
                appendString(sb, String.valueOf(e.getKey()));
                sb.append(':');
                appendValue(sb, e.getValue());
                delim = ",";
            }
            sb.append('}');
        } else if (value instanceof Collection || value.getClass().isArray()) {
            Object[] items = value instanceof Collection ? ((Collection<?>) value).toArray() : null;
            int n = items != null ? items.length : Array.getLength(value);
            sb.append('[');
            for (int i = 0; i < n; i++) {
                if (i > 0) {
                    sb.append(',');
                }
                appendValue(sb, items != null ? items[i] : Array.get(value, i));
            }
            sb.append(']');
        } else if (value instanceof Date) {
            String pattern = DateUtil.getDateFormatString(value.getClass()).replace(" ", "'T'");
            appendString(sb, new SimpleDateFormat(pattern).format((Date) value));
        } else {
            appendString(sb, value.toString());
        }
    }

    /** Writes the text quoted; "</" becomes "<\/" so the JSON can sit inside an HTML script. */
    private static void appendString(StringBuilder sb, String s) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                case '\b': sb.append("\\b"); break;
                case '\f': sb.append("\\f"); break;
                case '/': sb.append(i > 0 && s.charAt(i - 1) == '<' ? "\\/" : "/"); break;
                default:
                    if (c < 0x20 || c == '\u2028' || c == '\u2029') {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        sb.append('"');
    }
}
