/* Part of the old WeChat SDK stand-in: a shared item with its title, text and thumbnail. */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
    public Object mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;
}
