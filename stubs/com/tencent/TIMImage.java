/* Stand-in for the Tencent IM SDK (not published in any registry); see TIMManager. */
package com.tencent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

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
        File file = new File(path);
        byte[] data = new byte[(int) file.length()];
        try {
            FileInputStream in = new FileInputStream(file);
            int off = 0;
            for (int n; off < data.length && (n = in.read(data, off, data.length - off)) > 0; ) {
                off += n;
            }
            in.close();
            callBack.onSuccess(data);
        } catch (IOException e) {
            callBack.onError(6004, e.toString());
        }
    }
}
