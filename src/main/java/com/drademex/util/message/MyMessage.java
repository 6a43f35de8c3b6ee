/*
 * Describes a message as an integer type code plus one string, which TencentMessage sends as text
 * or as a file path.
 */
package com.drademex.util.message;

public interface MyMessage {
    // 消息类型
    public final static int MESSAGE_TEXT = 0;
    /**
     * Shares the value 0 with MESSAGE_TEXT, so either type is sent as text.
     */
    public final static int MESSAGE_STYLE = 0;
    public final static int MESSAGE_VIDEO = 1;
    public final static int MESSAGE_SOUND = 2;
    public final static int MESSAGE_FILE = 3;
    public final static int MESSAGE_PICTURE = 4;

    /**
     * @return 消息类型
     */
    public int getMessagetype();

    public String getMessagedesc();

    public void setMessagedesc(String messagedesc);
}
