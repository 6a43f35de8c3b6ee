/*
 * Part of the backend replacement: the music API on port 80 over the catalogue music.txt beside
 * this file. tingapi.ting.baidu.com /v1/restserver/ting searches titles and singers
 * (baidu.ting.search.common, 20 a page), ting.baidu.com /data/music/links gives the songs of
 * songIds with their links, and /data/music/file plays a song: every song is the placeholder
 * sound music.wav.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Music implements Backend.Script {

    private static final int PAGE = 20;

    /** The catalogue: song id, title, singer. */
    private static List<String[]> songs() throws Exception {
        List<String[]> songs = new ArrayList<String[]>();
        for (String line : Files.readAllLines(new File(Backend.DIR, "music.txt").toPath(), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#") && line.contains("|")) {
                songs.add(line.split("\\|"));
            }
        }
        return songs;
    }

    @Override
    public void handle(Backend.Request r) throws Exception {
        if (r.path.equals("/data/music/file")) {
            for (String[] song : songs()) {
                if (song[0].equals(r.param("songId"))) {
                    r.file(new File(Backend.DIR, "music.wav"), "audio/wav");
                    return;
                }
            }
            r.send(404, "text/plain", new byte[0]);
            return;
        }
        JSONObject answer = new JSONObject();
        if (r.path.equals("/data/music/links")) {
            List<String> ids = Arrays.asList(r.param("songIds").split(","));
            JSONArray list = new JSONArray();
            for (String[] song : songs()) {
                if (ids.contains(song[0])) {
                    list.put(new JSONObject().put("songId", song[0]).put("songName", song[1])
                            .put("artistName", song[2]).put("songPicSmall", "").put("songPicBig", "")
                            .put("songLink", "http://ting.baidu.com/data/music/file?songId=" + song[0])
                            .put("format", "wav"));
                }
            }
            answer.put("errorCode", 22000).put("data", new JSONObject().put("songList", list));
        } else if (r.param("method").equals("baidu.ting.search.common")) {
            String query = r.param("query").trim().toLowerCase();
            int page = r.param("page_no").matches("[1-9][0-9]*") ? Integer.parseInt(r.param("page_no")) : 1;
            JSONArray list = new JSONArray();
            int found = 0;
            for (String[] song : songs()) {
                if (!query.isEmpty() && (song[1].toLowerCase().contains(query)
                        || song[2].toLowerCase().contains(query)) && found++ / PAGE == page - 1) {
                    list.put(new JSONObject().put("song_id", song[0]).put("title", song[1])
                            .put("author", song[2]));
                }
            }
            answer.put("song_list", list).put("pages", new JSONObject().put("total", found));
        } else {
            answer.put("error_code", 22005).put("error_message", "unknown method");
        }
        r.json(answer);
    }
}
