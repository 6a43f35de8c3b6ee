/* Stand-in for the Tencent IM SDK (not published in any registry); see TIMManager. */
package com.tencent;

public class TIMFileElem extends TIMElem {
    private byte[] data;
    private String fileName;

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    @Override
    public TIMElemType getType() {
        return TIMElemType.File;
    }
}
