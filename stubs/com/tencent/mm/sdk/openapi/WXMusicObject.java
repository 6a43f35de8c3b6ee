/* Part of the old WeChat SDK stand-in: a piece of music shared by its address. */
package com.tencent.mm.sdk.openapi;

public class WXMusicObject {
    public String musicUrl;
}
