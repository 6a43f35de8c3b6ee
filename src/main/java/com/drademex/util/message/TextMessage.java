/*
 * Text message holding the raw text, null until set; its type code equals MESSAGE_TEXT, so
 * sendMessage routes it to sendRobotCode.
 */
package com.drademex.util.message;

public class TextMessage implements MyMessage {

    private String desc = null;

    @Override
    public int getMessagetype() {
        return MyMessage.MESSAGE_STYLE;
    }

    @Override
    public String getMessagedesc() {
        return desc;
    }

    @Override
    public void setMessagedesc(String messagedesc) {
        this.desc = messagedesc;
    }

}
