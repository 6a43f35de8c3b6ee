/*
 * Part of the backend replacement: recatLg.php, the child's tasks and homework for a robot
 * (addCmcatlg, edCmcatlg, delCmcatlg, getInfByTimeDesc; getActInf is served apart), and
 * delData.php's DelCmcat, which clears the tasks of days gone by. A row is keyed by its robot
 * (deviceid) and its worktime: milliseconds followed by two random digits.
 */
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Rewards implements Backend.Script {

    public static final List<Map<String, String>> rows = new ArrayList<Map<String, String>>();

    static final String[] FIELDS = {"username", "deviceid", "rewardtype", "deal", "wordtext", "worktime"};

    @Override
    public void handle(Backend.Request r) throws Exception {
        String action = r.param("action");
        String deviceid = r.param("deviceid");
        String worktime = r.param("worktime");
        synchronized (rows) {
            Map<String, String> row = find(deviceid, worktime);
            if (action.equals("addCmcatlg")) {
                if (deviceid.isEmpty() || worktime.isEmpty() || r.param("wordtext").isEmpty()) {
                    r.reply(2, "参数错误", null);
                } else if (row != null) {
                    r.reply(1, "记录已存在", null);
                } else {
                    row = new LinkedHashMap<String, String>();
                    for (String k : FIELDS) {
                        row.put(k, r.param(k));
                    }
                    rows.add(row);
                    r.reply(0, "添加成功", null);
                }
            } else if (action.equals("edCmcatlg")) {
                if (row == null) {
                    r.reply(1, "记录不存在", null);
                } else {
                    for (String k : new String[]{"rewardtype", "deal", "wordtext"}) {
                        row.put(k, r.param(k));
                    }
                    r.reply(0, "修改成功", null);
                }
            } else if (action.equals("delCmcatlg")) {
                if (row == null) {
                    r.reply(1, "记录不存在", null);
                } else {
                    rows.remove(row);
                    r.reply(0, "删除成功", null);
                }
            } else if (action.equals("getInfByTimeDesc")) {
                if (deviceid.isEmpty()) {
                    r.reply(2, "参数错误", null);
                    return;
                }
                List<Map<String, String>> found = new ArrayList<Map<String, String>>();
                for (Map<String, String> each : rows) {
                    if (each.get("deviceid").equals(deviceid)) {
                        found.add(each);
                    }
                }
                Collections.sort(found, new Comparator<Map<String, String>>() {
                    @Override
                    public int compare(Map<String, String> a, Map<String, String> b) {
                        String x = a.get("worktime"), y = b.get("worktime");
                        return x.length() != y.length() ? y.length() - x.length() : y.compareTo(x);
                    }
                });
                r.reply(0, "ok", Backend.rows(found));
            } else if (action.equals("DelCmcat")) {
                long today = Backend.midnight();
                int removed = 0;
                for (Iterator<Map<String, String>> it = rows.iterator(); it.hasNext(); ) {
                    if (millis(it.next()) < today) {
                        it.remove();
                        removed++;
                    }
                }
                r.reply(0, "删除" + removed + "条", null);
            } else {
                r.reply(1, "unknown action", null);
            }
        }
    }

    private static Map<String, String> find(String deviceid, String worktime) {
        for (Map<String, String> row : rows) {
            if (row.get("deviceid").equals(deviceid) && row.get("worktime").equals(worktime)) {
                return row;
            }
        }
        return null;
    }

    /** When a row was made: its worktime without the two random digits. */
    private static long millis(Map<String, String> row) {
        String worktime = row.get("worktime");
        try {
            return Long.parseLong(worktime.substring(0, worktime.length() - 2));
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
