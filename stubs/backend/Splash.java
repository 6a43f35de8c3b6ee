/*
 * Part of the backend replacement: the splash picture the app downloads at each start
 * (/upload/introduce.png on the pictures host) and shows at the next one; the picture on offer
 * is the placeholder file introduce.png beside this script.
 */
package backend;

import java.io.File;
import java.nio.file.Files;

public class Splash implements Backend.Script {

    static final File PICTURE = new File("stubs/backend/introduce.png");

    @Override
    public void handle(Backend.Request r) throws Exception {
        if (PICTURE.isFile()) {
            r.send(200, "image/png", Files.readAllBytes(PICTURE.toPath()));
        } else {
            r.send(404, "text/plain", "no splash picture".getBytes("UTF-8"));
        }
    }
}
