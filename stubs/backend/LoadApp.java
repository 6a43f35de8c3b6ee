/*
 * Part of the backend replacement: loadapp.php, the update check. The release on offer is the apk
 * file in stubs/backend/release, named <name>_<version>.apk; getVersion answers its version and
 * the address it downloads from, and the file itself is served under /release/.
 */
package backend;

import org.json.JSONObject;

import java.io.File;

public class LoadApp implements Backend.Script {

    static final File RELEASES = new File(Backend.DIR, "release");

    @Override
    public void handle(Backend.Request r) throws Exception {
        if (r.path.startsWith("/release/")) {
            r.file(new File(RELEASES, r.path.substring("/release/".length())),
                    "application/vnd.android.package-archive");
            return;
        }
        File[] apks = RELEASES.listFiles();
        if (!r.param("action").equals("getVersion") || apks == null || apks.length == 0) {
            r.reply(1, "no release", null);
            return;
        }
        String name = apks[0].getName();
        JSONObject json = new JSONObject();
        json.put("statusCode", 0);
        json.put("statusMsg", "ok");
        json.put("version", name.substring(name.lastIndexOf('_') + 1, name.lastIndexOf('.')));
        json.put("file", "http://" + r.exchange.getRequestHeaders().getFirst("Host") + "/release/" + name);
        r.json(json);
    }
}
