/*
 * Video message whose description is a file path, empty until set; sendMessage routes it to
 * sendVideo, which uploads the file's bytes.
 */
package com.drademex.util.message;

public class VideooMessage implements MyMessage {

    private String videoPath = "";

    @Override
    public void setMessagedesc(String videoPath) {
        this.videoPath = videoPath;
    }

    @Override
    public int getMessagetype() {
        return MyMessage.MESSAGE_VIDEO;
    }

    @Override
    public String getMessagedesc() {
        return videoPath;
    }

}
