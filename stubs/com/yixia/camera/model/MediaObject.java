/* Stand-in for the Yixia VCamera SDK's MediaObject (not published): where one recording is encoded to. */
package com.yixia.camera.model;

import java.io.File;

public class MediaObject {
    private final String key;
    private final String outputDirectory;

    public MediaObject(String key, String outputDirectory) {
        this.key = key;
        this.outputDirectory = outputDirectory;
    }

    /** The encoded video: <directory>/<key>.mp4. */
    public String getOutputVideoPath() {
        return outputDirectory + File.separator + key + ".mp4";
    }
}
