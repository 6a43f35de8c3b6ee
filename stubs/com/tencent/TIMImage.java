/* Stand-in for the Tencent IM SDK (not published in any registry); see TIMManager. */
package com.tencent;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** One size of a picture that a message carries; its bytes come from the sender's file. */
public class TIMImage {
    private final TIMImageType type;
    private final String path;

    TIMImage(TIMImageType type, String path) {
        this.type = type;
        this.path = path;
    }

    public TIMImageType getType() {
        return type;
    }

    public String getUuid() {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public void getImage(TIMValueCallBack<byte[]> callBack) {
        byte[] data;
        try {
            data = Files.readAllBytes(new File(path).toPath());
        } catch (IOException e) {
            callBack.onError(6004, e.toString());
            return;
        }
        callBack.onSuccess(data);
    }
}
