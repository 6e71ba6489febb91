// Stands in for the app's backend: the CRM inbox (crm/MainCRM, crm/DetailCRM); every call carries the header User-Id.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Messages live in table "crm_messages": {id, id_user ("" = everyone), date ("yyyy-MM-dd HH:mm"),
 * title, highlight, isi (HTML), image, images [paths], statuslike, statusview, site_id, site_name,
 * jenis, polling [{id, response}], tampil_link {apps, ...}}. What users do goes to "crm_reads",
 * "crm_likes" and "crm_votes" ({id, id_user[, option]}).
 */
final class CrmRoutes {
    private static final int PAGE = 10;

    static void register(Router r) {
        final Store s = r.store();

        // GET  api/v1/crm/message[?search=..][&liked=1][&last_id=..]  -> the user's messages, newest first
        // GET  api/v1/crm/message/<id>                                 -> one message; marks it read
        // POST api/v1/crm/message/<id>/like | /unlike                  -> sets or clears the user's like
        // POST api/v1/crm/message/<id>/vote/<optionId>                 -> the user's vote; the percentages
        r.on("crm/message", req -> {
            String user = req.header("User-Id");
            if (LoginRoutes.user(s, user) == null) return fail("User not found");
            if (req.params.isEmpty()) return list(s, req, user);
            JSONObject m = s.first("crm_messages", "id", req.param(0));
            if (m == null || !visible(m, user)) return fail("Message not found");
            String id = m.optString("id");
            String action = req.param(1);
            if (action.isEmpty()) {
                if (s.where("crm_reads", "id", id).stream().noneMatch(x -> x.optString("id_user").equals(user)))
                    s.insert("crm_reads", "id_read", new JSONObject().put("id", id).put("id_user", user));
                return Reply.json(new JSONObject().put("error", false).put("message", "Success").put("read", "1")
                        .put("data", detail(s, req, m, user)));
            }
            if (action.equals("like") || action.equals("unlike")) {
                JSONObject like = userRow(s, "crm_likes", id, user);
                if (action.equals("like") && like == null)
                    s.insert("crm_likes", "id_like", new JSONObject().put("id", id).put("id_user", user));
                if (action.equals("unlike") && like != null) s.remove("crm_likes", like);
                return Reply.json(new JSONObject().put("error", false).put("message", "Success"));
            }
            if (action.equals("vote")) {
                JSONArray options = m.optJSONArray("polling");
                boolean known = false;
                for (int i = 0; options != null && i < options.length(); i++)
                    known |= options.getJSONObject(i).optString("id").equals(req.param(2));
                if (!known) return fail("Option not found");
                if (userRow(s, "crm_votes", id, user) != null) return fail("You have already voted");
                s.insert("crm_votes", "id_vote", new JSONObject().put("id", id).put("id_user", user).put("option", req.param(2)));
                JSONArray data = new JSONArray();
                for (JSONObject o : polling(s, m)) data.put(new JSONObject().put("id", o.getString("id")).put("percentage", o.getString("percentage")));
                return Reply.json(new JSONObject().put("error", false).put("message", "Success").put("data", data));
            }
            return fail("Unknown action");
        });
    }

    private static Reply list(Store s, Req req, String user) {
        String search = req.query.getOrDefault("search", "").toLowerCase();
        boolean liked = req.query.getOrDefault("liked", "0").equals("1");
        int lastId = toInt(req.query.getOrDefault("last_id", "0"));
        List<JSONObject> rows = s.rows("crm_messages").stream()
                .filter(m -> visible(m, user))
                .filter(m -> lastId <= 0 || m.optInt("id") < lastId)
                .filter(m -> search.isEmpty() || m.optString("title").toLowerCase().contains(search)
                        || m.optString("highlight").toLowerCase().contains(search))
                .filter(m -> !liked || userRow(s, "crm_likes", m.optString("id"), user) != null)
                .sorted(Comparator.comparingInt((JSONObject m) -> m.optInt("id")).reversed())
                .limit(PAGE).collect(Collectors.toList());
        JSONArray data = new JSONArray();
        for (JSONObject m : rows) {
            String id = m.optString("id");
            String read = userRow(s, "crm_reads", id, user) == null ? "0" : "1";
            data.put(new JSONObject().put("id", m.optInt("id")).put("date", listDate(m.optString("date")))
                    .put("title", m.optString("title")).put("highlight", m.optString("highlight"))
                    .put("image", RegionRoutes.url(req, m.optString("image")))
                    .put("statuslike", m.optString("statuslike", "1"))
                    .put("liked", userRow(s, "crm_likes", id, user) == null ? "0" : "1")
                    .put("likes", s.where("crm_likes", "id", id).size())
                    .put("statusview", m.optString("statusview", "1")).put("is_read", read)
                    .put("views", String.valueOf(s.where("crm_reads", "id", id).size()))
                    .put("site_id", m.optString("site_id")).put("site_name", m.optString("site_name"))
                    .put("read_status", read).put("jenis", m.optString("jenis"))
                    .put("polling", m.optJSONArray("polling") != null && m.getJSONArray("polling").length() > 0 ? 1 : 0));
        }
        return Reply.json(new JSONObject().put("error", false).put("message", "Success").put("data", data));
    }

    private static JSONObject detail(Store s, Req req, JSONObject m, String user) {
        JSONObject d = new JSONObject().put("isi", m.optString("isi")).put("highlight", m.optString("highlight"))
                .put("date", m.optString("date"));
        JSONArray images = m.optJSONArray("images");
        if (images != null) {
            JSONArray urls = new JSONArray();
            for (int i = 0; i < images.length(); i++) urls.put(RegionRoutes.url(req, images.getString(i)));
            d.put("images", urls);
        }
        if (m.optJSONArray("polling") != null) {
            JSONArray options = new JSONArray();
            for (JSONObject o : polling(s, m)) options.put(o);
            d.put("polling", options);
            JSONObject vote = userRow(s, "crm_votes", m.optString("id"), user);
            d.put("voted", vote == null ? "" : vote.optString("option"));
        }
        if (m.has("tampil_link")) d.put("tampil_link", m.getJSONObject("tampil_link"));
        return d;
    }

    /** The message's options with their share of the votes, whole percent. */
    private static List<JSONObject> polling(Store s, JSONObject m) {
        JSONArray options = m.getJSONArray("polling");
        List<JSONObject> votes = s.where("crm_votes", "id", m.optString("id"));
        List<JSONObject> out = new java.util.ArrayList<>();
        for (int i = 0; i < options.length(); i++) {
            JSONObject o = options.getJSONObject(i);
            long n = votes.stream().filter(v -> v.optString("option").equals(o.optString("id"))).count();
            long pct = votes.isEmpty() ? 0 : Math.round(n * 100.0 / votes.size());
            out.add(new JSONObject().put("id", o.optString("id")).put("response", o.optString("response"))
                    .put("percentage", String.valueOf(pct)));
        }
        return out;
    }

    private static boolean visible(JSONObject m, String user) {
        return m.optString("id_user").isEmpty() || m.optString("id_user").equals(user);
    }

    private static JSONObject userRow(Store s, String table, String id, String user) {
        for (JSONObject x : s.where(table, "id", id)) if (x.optString("id_user").equals(user)) return x;
        return null;
    }

    /** "yyyy-MM-dd[ HH:mm]" as the list shows it, "dd-MM-yyyy". */
    private static String listDate(String date) {
        if (date.length() < 10) return date;
        return date.substring(8, 10) + "-" + date.substring(5, 7) + "-" + date.substring(0, 4);
    }

    private static int toInt(String v) {
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Reply fail(String message) {
        return Reply.json(new JSONObject().put("error", true).put("message", message));
    }
}
