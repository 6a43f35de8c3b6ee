/* Part of the working replacement of xUtils 2's HTTP module (not served by the registry). */
package com.lidroid.xutils.http.client;

public class HttpRequest {

    public enum HttpMethod {
        GET, POST, PUT, DELETE, HEAD
    }
}
