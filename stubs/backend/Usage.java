/* Part of the backend replacement: englishteach/tbengOpt.php, the app's usage pings (addRecord, editRecord). */
package backend;

import java.util.ArrayList;
import java.util.List;

public class Usage implements Backend.Script {

    /** Every ping received: action, devid and vers. */
    public static final List<String> records = new ArrayList<String>();

    @Override
    public void handle(Backend.Request request) throws Exception {
        String action = request.param("action");
        if (!action.equals("addRecord") && !action.equals("editRecord")) {
            request.reply(1, "unknown action", null);
            return;
        }
        synchronized (records) {
            records.add(action + " " + request.param("devid") + " " + request.param("vers"));
        }
        request.reply(0, "ok", null);
    }
}
