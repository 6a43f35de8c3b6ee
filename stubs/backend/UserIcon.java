/*
 * Part of the backend replacement: tlsuser.php's newSetUserIcon, the avatar upload (the picture is
 * the raw request body, the user in the query), and the avatars it serves at
 * /upload/usericon/<username>.jpg. The avatar's address becomes the user's usericon.
 */
package backend;

import java.util.HashMap;
import java.util.Map;

public class UserIcon implements Backend.Script {

    static final Map<String, byte[]> pictures = new HashMap<String, byte[]>();

    @Override
    public void handle(Backend.Request r) throws Exception {
        String dir = "/upload/usericon/";
        if (r.path.startsWith(dir)) {
            String name = r.path.substring(dir.length());
            byte[] picture;
            synchronized (Users.class) {
                picture = name.endsWith(".jpg") ? pictures.get(name.substring(0, name.length() - 4)) : null;
            }
            if (picture == null) {
                r.send(404, "text/plain", ("no picture " + name).getBytes("UTF-8"));
            } else {
                r.send(200, "image/jpeg", picture);
            }
            return;
        }
        String username = r.param("username");
        synchronized (Users.class) {
            if (!Users.passwords.containsKey(username) || r.body.length == 0) {
                username = null;
            } else {
                pictures.put(username, r.body);
                Users.icons.put(username, "http://" + r.exchange.getRequestHeaders().getFirst("Host")
                        + dir + username + ".jpg");
            }
        }
        if (username == null) {
            r.reply(1, "上传失败", null);
        } else {
            r.reply(0, "上传成功", null);
        }
    }
}
