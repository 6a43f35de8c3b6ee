/*
 * Part of the backend replacement: the splash picture the app downloads at each start
 * (/upload/introduce.png on the pictures host) and shows at the next one; the picture on offer
 * is the placeholder file introduce.png beside this script.
 */
package backend;

import java.io.File;

public class Splash implements Backend.Script {

    static final File PICTURE = new File(Backend.DIR, "introduce.png");

    @Override
    public void handle(Backend.Request r) throws Exception {
        r.file(PICTURE, "image/png");
    }
}
