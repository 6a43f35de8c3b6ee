/*
 * Part of the backend replacement: tlsuser.php, the accounts and the bindings between users and
 * robots. A binding holds the user's role on that robot and the robot's child details.
 */
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Users implements Backend.Script {

    static final Map<String, String> passwords = new LinkedHashMap<String, String>();
    static final Map<String, String> icons = new LinkedHashMap<String, String>();
    static final List<Map<String, String>> bindings = new ArrayList<Map<String, String>>();

    static final String[] CHILD = {"child_nickname", "child_sex", "child_yearold"};
    static final String[] MEMBER = {"admin", "userrole", "nickname"};

    @Override
    public void handle(Backend.Request r) throws Exception {
        String action = r.param("action");
        String username = r.param("username");
        String deviceid = r.param("deviceid");
        synchronized (Users.class) {
            if (action.equals("usRegist")) {
                if (username.isEmpty() || r.param("password").isEmpty()) {
                    r.reply(2, "用户名或密码为空", null);
                } else if (passwords.containsKey(username)) {
                    r.reply(1, "该用户已注册", null);
                } else {
                    passwords.put(username, r.param("password"));
                    r.reply(0, "注册成功", null);
                }
            } else if (action.equals("newPwd")) {
                if (!passwords.containsKey(username)) {
                    r.reply(1, "该用户不存在", null);
                } else {
                    passwords.put(username, r.param("password"));
                    r.reply(0, "修改成功", null);
                }
            } else if (action.equals("usLogin")) {
                String password = passwords.get(username);
                if (password == null || !password.equals(r.param("password"))) {
                    r.reply(1, "用户名或密码错误", null);
                    return;
                }
                List<Map<String, String>> rows = find(username, "");
                if (rows.isEmpty()) {
                    rows.add(row(binding(username, "")));
                }
                for (Map<String, String> row : rows) {
                    row.put("sig", UserSig.sign(username));
                }
                r.reply(0, "登录成功", Backend.rows(rows));
            } else if (action.equals("getUserDeviceList")) {
                if (username.isEmpty() && deviceid.isEmpty()) {
                    r.reply(1, "参数错误", null);
                } else {
                    r.reply(0, "ok", Backend.rows(find(username, deviceid)));
                }
            } else if (action.equals("equpBind")) {
                if (!passwords.containsKey(username) || deviceid.isEmpty()) {
                    r.reply(1, "绑定失败", null);
                    return;
                }
                Map<String, String> b = bindingOf(username, deviceid);
                if (b == null) {
                    b = binding(username, deviceid);
                    bindings.add(b);
                }
                for (String k : MEMBER) {
                    b.put(k, r.param(k));
                }
                setChild(r, deviceid);
                r.reply(0, "绑定成功", null);
            } else if (action.equals("equpUnBind")) {
                int removed = 0;
                for (Map<String, String> b : new ArrayList<Map<String, String>>(bindings)) {
                    if (b.get("deviceid").equals(deviceid)
                            && (username.isEmpty() || b.get("username").equals(username))) {
                        bindings.remove(b);
                        removed++;
                    }
                }
                r.reply(removed > 0 ? 0 : 1, removed > 0 ? "解绑成功" : "没有该绑定", null);
            } else if (action.equals("equpUpdate")) {
                Map<String, String> b = bindingOf(username, deviceid);
                if (b == null) {
                    r.reply(1, "没有该绑定", null);
                    return;
                }
                for (String k : new String[]{"userrole", "nickname"}) {
                    if (r.params.containsKey(k)) {
                        b.put(k, r.param(k));
                    }
                }
                setChild(r, deviceid);
                r.reply(0, "修改成功", null);
            } else {
                r.reply(1, "unknown action", null);
            }
        }
    }

    /** The child's details are the robot's: they change on every binding of it. */
    private static void setChild(Backend.Request r, String deviceid) {
        for (Map<String, String> b : bindings) {
            if (b.get("deviceid").equals(deviceid)) {
                for (String k : CHILD) {
                    if (r.params.containsKey(k)) {
                        b.put(k, r.param(k));
                    }
                }
            }
        }
    }

    private static Map<String, String> binding(String username, String deviceid) {
        Map<String, String> b = new LinkedHashMap<String, String>();
        b.put("username", username);
        b.put("deviceid", deviceid);
        for (String k : MEMBER) {
            b.put(k, "");
        }
        for (String k : CHILD) {
            b.put(k, "");
        }
        return b;
    }

    private static Map<String, String> bindingOf(String username, String deviceid) {
        for (Map<String, String> b : bindings) {
            if (b.get("username").equals(username) && b.get("deviceid").equals(deviceid)) {
                return b;
            }
        }
        return null;
    }

    private static List<Map<String, String>> find(String username, String deviceid) {
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (Map<String, String> b : bindings) {
            if ((username.isEmpty() || b.get("username").equals(username))
                    && (deviceid.isEmpty() || b.get("deviceid").equals(deviceid))) {
                rows.add(row(b));
            }
        }
        return rows;
    }

    private static Map<String, String> row(Map<String, String> b) {
        Map<String, String> row = new LinkedHashMap<String, String>(b);
        String icon = icons.get(b.get("username"));
        row.put("usericon", icon == null ? "" : icon);
        return row;
    }
}
