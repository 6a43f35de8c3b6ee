/*
 * Part of the working replacement of xUtils 2's HTTP module (not served by the registry):
 * as in xUtils 2, query-string parameters go into the URL, whatever the method, and body
 * parameters into a form-encoded body.
 */
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RequestParams {

    private final StringBuilder query = new StringBuilder();
    private final StringBuilder body = new StringBuilder();

    public void addQueryStringParameter(String name, String value) {
        add(query, name, value);
    }

    public void addBodyParameter(String name, String value) {
        add(body, name, value);
    }

    private static void add(StringBuilder to, String name, String value) {
        try {
            to.append(to.length() == 0 ? "" : "&").append(URLEncoder.encode(name, "UTF-8"))
                    .append('=').append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The form-encoded body parameters, null when there are none. */
    public String getBody() {
        return body.length() == 0 ? null : body.toString();
    }

    public String appendTo(String url) {
        if (query.length() == 0) {
            return url;
        }
        return url + (url.endsWith("?") || url.endsWith("&") ? "" : url.contains("?") ? "&" : "?") + query;
    }
}
