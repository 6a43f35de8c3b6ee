/*
 * Picture message whose description is the image path, empty until set; TencentMessage.sendMessage
 * routes its type code to sendPicture.
 */
package com.drademex.util.message;

public class PicMessage implements MyMessage {

    String picPath = "";

    @Override
    public void setMessagedesc(String messagedesc) {
        this.picPath = messagedesc;
    }

    @Override
    public int getMessagetype() {
        return MyMessage.MESSAGE_PICTURE;
    }

    @Override
    public String getMessagedesc() {
        return picPath;
    }

}
