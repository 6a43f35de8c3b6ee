/*
 * Part of the backend replacement: the robot's activity log, recatLg.php getActInf (a robot's
 * entries, newest first) and delData.php DelTstatistics (drops the entries of days before today).
 * The robot reports its entries itself; here they come from robotlog.txt beside this file, its
 * days counted from the day the server starts.
 */
package backend;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RobotLog implements Backend.Script {

    static final List<Map<String, String>> entries = new ArrayList<Map<String, String>>();

    static {
        try {
            long midnight = Backend.midnight();
            for (String line : Files.readAllLines(new File(Backend.DIR, "robotlog.txt").toPath(),
                    StandardCharsets.UTF_8)) {
                String[] f = line.trim().split("\\s+");
                if (f.length == 5 && !f[0].startsWith("#")) {
                    String[] hm = f[2].split(":");
                    report(f[0], midnight + Integer.parseInt(f[1]) * 86400000L
                            + (Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1])) * 60000L, f[3], f[4]);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("stubs/backend/robotlog.txt", e);
        }
    }

    /** What the robot reports: it began doing app at time (ms), its battery at ele percent. */
    public static synchronized void report(String deviceid, long time, String app, String ele) {
        Map<String, String> e = new LinkedHashMap<String, String>();
        e.put("deviceid", deviceid);
        e.put("time_star", String.valueOf(time));
        e.put("app_name", app);
        e.put("ele_num", ele);
        entries.add(e);
    }

    @Override
    public void handle(Backend.Request r) throws Exception {
        String action = r.param("action");
        synchronized (RobotLog.class) {
            if (action.equals("getActInf")) {
                if (r.param("deviceid").isEmpty()) {
                    r.reply(1, "参数错误", null);
                    return;
                }
                List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                for (Map<String, String> e : entries) {
                    if (e.get("deviceid").equals(r.param("deviceid"))) {
                        Map<String, String> row = new LinkedHashMap<String, String>(e);
                        row.remove("deviceid");
                        rows.add(row);
                    }
                }
                Collections.sort(rows, new Comparator<Map<String, String>>() {
                    @Override
                    public int compare(Map<String, String> a, Map<String, String> b) {
                        return Long.valueOf(b.get("time_star")).compareTo(Long.valueOf(a.get("time_star")));
                    }
                });
                r.reply(0, "ok", Backend.rows(rows));
            } else if (action.equals("DelTstatistics")) {
                long today = Backend.midnight();
                int removed = 0;
                for (Map<String, String> e : new ArrayList<Map<String, String>>(entries)) {
                    if (Long.parseLong(e.get("time_star")) < today) {
                        entries.remove(e);
                        removed++;
                    }
                }
                r.reply(0, "删除" + removed + "条", null);
            } else {
                r.reply(1, "unknown action", null);
            }
        }
    }
}
