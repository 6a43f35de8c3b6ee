/*
 * Part of the backend replacement: voiadv.php, the English tests and the voice records. What the
 * robot produced (each question of its English tests: when, grade, unit, what it heard, whether
 * that was right, its recording) is read from voiadv.json beside this file; the phone's uploads
 * (inputRecord) are kept in memory.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class Voiadv implements Backend.Script {

    static final long DAY = 24L * 3600 * 1000;

    /** A recording the phone uploaded: the request's parameters and the sound. */
    public static class Upload {
        public final Map<String, String> params;
        public final byte[] sound;

        Upload(Map<String, String> params, byte[] sound) {
            this.params = params;
            this.sound = sound;
        }
    }

    public static final List<Upload> uploads = new ArrayList<Upload>();
    private final JSONArray answers;

    public Voiadv() {
        try {
            answers = new JSONObject(new String(Files.readAllBytes(new File(Backend.DIR, "voiadv.json").toPath()),
                    "UTF-8")).getJSONArray("answers");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void handle(Backend.Request r) throws Exception {
        String action = r.param("action");
        if (action.equals("inputRecord")) {
            if (r.param("userId").isEmpty() || r.body.length == 0) {
                r.reply(1, "没有录音", null);
                return;
            }
            synchronized (uploads) {
                uploads.add(new Upload(new LinkedHashMap<String, String>(r.params), r.body));
            }
            r.reply(0, "上传成功", null);
        } else if (action.equals("getSoundRecDesc")) {
            r.reply(0, "ok", records(r.param("userId")));
        } else if (action.equals("getSttsNum")) {
            r.reply(0, "ok", stats(r.param("usid"), Integer.parseInt(r.param("timein"))));
        } else if (action.equals("getCensus")) {
            int[] all = new int[2];
            for (JSONObject a : answersOf(r.param("userId"), Integer.MAX_VALUE)) {
                count(all, a);
            }
            r.reply(0, String.valueOf(percent(all)), null);
        } else if (action.equals("getSound") && isRecording(r.param("file"))) {
            r.file(new File(Backend.DIR, r.param("file")), "audio/amr");
        } else {
            r.reply(1, "unknown action", null);
        }
    }

    /** The robot's answers of the last days, newest first. */
    private List<JSONObject> answersOf(String robot, int days) throws Exception {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (int i = 0; i < answers.length(); i++) {
            JSONObject a = answers.getJSONObject(i);
            if (a.getString("robot").equals(robot) && a.getInt("daysAgo") <= days) {
                list.add(a);
            }
        }
        return list;
    }

    private boolean isRecording(String file) throws Exception {
        for (int i = 0; i < answers.length(); i++) {
            if (!file.isEmpty() && answers.getJSONObject(i).getString("file").equals(file)) {
                return true;
            }
        }
        return false;
    }

    private JSONArray records(String robot) throws Exception {
        List<JSONObject> list = answersOf(robot, Integer.MAX_VALUE);
        int stars = 0;
        for (JSONObject a : list) {
            stars += a.getBoolean("right") ? 1 : 0;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        JSONArray rows = new JSONArray();
        for (JSONObject a : list) {
            String file = a.getString("file");
            JSONObject row = new JSONObject();
            row.put("recordResult", a.getString("answer"));
            row.put("className", "阶段" + (a.getInt("grade") + 1) + " 第" + a.getInt("unit") + "课");
            row.put("answerType", a.getString("answer").isEmpty() ? "0" : "1");
            row.put("filePath", file.isEmpty() ? ""
                    : "http://voice.example:88/voiadv.php?action=getSound&file=" + file);
            row.put("createTime", format.format(new Date(System.currentTimeMillis() - a.getInt("daysAgo") * DAY)));
            row.put("askType", a.getString("askType"));
            row.put("ackQuestion", a.getString("question"));
            row.put("startNum", String.valueOf(stars));
            rows.put(row);
        }
        return rows;
    }

    /** Right answers per grade and per unit of each grade, as fractions. */
    private JSONObject stats(String robot, int days) throws Exception {
        Map<Integer, int[]> grades = new TreeMap<Integer, int[]>();
        Map<Integer, Map<Integer, int[]>> units = new TreeMap<Integer, Map<Integer, int[]>>();
        for (JSONObject a : answersOf(robot, days)) {
            int grade = a.getInt("grade");
            if (!grades.containsKey(grade)) {
                grades.put(grade, new int[2]);
                units.put(grade, new TreeMap<Integer, int[]>());
            }
            count(grades.get(grade), a);
            Map<Integer, int[]> ofGrade = units.get(grade);
            if (!ofGrade.containsKey(a.getInt("unit"))) {
                ofGrade.put(a.getInt("unit"), new int[2]);
            }
            count(ofGrade.get(a.getInt("unit")), a);
        }
        JSONArray gradesStb = new JSONArray();
        JSONArray unitsStb = new JSONArray();
        for (int grade : grades.keySet()) {
            gradesStb.put(new JSONObject().put("grade", grade).put("stb", fraction(grades.get(grade))));
            JSONArray grdunits = new JSONArray();
            for (Map.Entry<Integer, int[]> unit : units.get(grade).entrySet()) {
                grdunits.put(new JSONObject().put("unit", unit.getKey()).put("stb", fraction(unit.getValue())));
            }
            unitsStb.put(new JSONObject().put("grade", grade).put("grdunits", grdunits));
        }
        return new JSONObject().put("gradesStb", gradesStb).put("unitsStb", unitsStb);
    }

    private static void count(int[] rightOfAll, JSONObject a) throws Exception {
        rightOfAll[0] += a.getBoolean("right") ? 1 : 0;
        rightOfAll[1]++;
    }

    private static double fraction(int[] rightOfAll) {
        return rightOfAll[0] / (double) rightOfAll[1];
    }

    private static int percent(int[] rightOfAll) {
        return rightOfAll[1] == 0 ? 0 : rightOfAll[0] * 100 / rightOfAll[1];
    }
}
