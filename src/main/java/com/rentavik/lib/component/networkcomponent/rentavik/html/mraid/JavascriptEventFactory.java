/*
 * Builds JavaScript statements that call methods on a bridge object whose name is fixed at
 * construction. For example, a bridge named mraid gives
 * mraid.fireChangeEvent({state:'expanded'});. String values are escaped so they stay inside
 * single-quoted literals. Values whose text starts with '{' are inserted as object literals,
 * without quotes or escaping.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html.mraid;

import java.util.Iterator;
import java.util.Map;

final class JavascriptEventFactory {


    private final String mBridgeName;

    JavascriptEventFactory(final String bridgeName) {
        mBridgeName = bridgeName;
    }

    /**
     * The message goes first and the action second in the generated call, and String.valueOf turns
     * a null argument into the text null. With bridge mraid, ("expand", "can't") gives
     * mraid.fireErrorEvent('can\'t','expand');
     */
    String createErrorEvent(final String action, final String message) {
        return mBridgeName + ".fireErrorEvent('" + escapeJsString(String.valueOf(message)) + "','"
                + escapeJsString(String.valueOf(action)) + "');";
    }

    private static String escapeJsString(final String value) {
        final StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            final char c = value.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '<': sb.append("\\u003c"); break;
                case '>': sb.append("\\u003e"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * property is written unescaped as the object key, and a null value throws from toString.
     */
    String createSimpleChangeEvent(final String property, final Object value) {
        final StringBuilder script = new StringBuilder(mBridgeName);
        script.append(".fireChangeEvent({").append(property).append(":");
        final boolean escape = !value.toString().startsWith("{");
        if (escape) {
            script.append("'");
        }
        if (escape) {
            script.append(escapeJsString(value.toString()));
        } else {
            script.append(value);
        }
        if (escape) {
            script.append("'");
        }
        script.append("});");
        return script.toString();
    }

    String createReadyEvent() {
        return mBridgeName + ".fireReadyEvent();";
    }

    /**
     * Entries come out in the map's iteration order, separated by commas. An empty map yields
     * fireChangeEvent({});. Keys are not escaped, and a null value throws.
     */
    String createChangeEvent(final Map<String, Object> params) {
        final StringBuilder event = new StringBuilder(mBridgeName);
        event.append(".fireChangeEvent({");
        String value;
        final Iterator<Map.Entry<String,Object>> iter = params.entrySet().iterator();
        Map.Entry<String,Object> entry = null;
        while (iter.hasNext()) {
            entry = iter.next();
            value = entry.getValue().toString();
            event.append(entry.getKey()).append(": ");
            final boolean escape = !value.startsWith("{");
            if (escape) {
                event.append("'");
            }
            event.append(escape ? escapeJsString(value) : value);
            if (escape) {
                event.append("'");
            }
            if (iter.hasNext()) {
                event.append(",");
            }
        }
        event.append("});");
        return event.toString();
    }


}
