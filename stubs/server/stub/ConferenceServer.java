/*
 * Replacement for the servers that the app talks to, for tests and manual runs:
 * - the conference API server (BlnService), kept in memory and loaded from stubs/data/conference.json;
 *   images (slides, avatars, tickets) are the PNG files in stubs/data/images;
 * - WeChat's OAuth web API (WxService), a plain stand-in under the prefix /sns/;
 * - the SMS gateway (a code sent is printed) and the door scanner (POST /door/checkin?accountId=N
 *   checks that account's ticket in; no app call makes it).
 * Run alone: see README.md.
 */
package stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

public class ConferenceServer {

    private static class Account {
        int id;
        String unionId, nickname, headImage, token, phone;
    }

    private static class Question {
        int id, lectureId, accountId;
        String text, time;
        Set<Integer> likes = new HashSet<>();
    }

    private static class Score {
        int score;
        String comment, time;
    }

    /** An answer with an HTTP status other than 200. */
    private static class Refusal extends RuntimeException {
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private final Gson gson = new Gson();
    private final HttpServer http;
    private final JsonObject data;
    private final File images;
    private final Random random = new Random();

    private final Set<String> usedCodes = new HashSet<>();
    private final Map<String, String> wxTokens = new HashMap<>();
    private final Map<String, JsonObject> wxUsers = new HashMap<>();
    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Set<String> checkedInPhones = new HashSet<>();
    private final List<Question> questions = new ArrayList<>();
    private final Map<Integer, Map<Integer, Score>> scores = new HashMap<>();
    private final List<JsonObject> feedbacks = new ArrayList<>();

    private ConferenceServer(int port, File dataDir) throws IOException {
        data = gson.fromJson(new String(Files.readAllBytes(new File(dataDir, "conference.json").toPath()),
                StandardCharsets.UTF_8), JsonObject.class);
        images = new File(dataDir, "images");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on this machine's loopback; port 0 takes a free one. */
    public static ConferenceServer start(int port, File dataDir) throws IOException {
        return new ConferenceServer(port, dataDir);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The code that the SMS gateway last sent to this phone, as a phone's owner would read it. */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    public static void main(String[] args) throws IOException {
        ConferenceServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                new File(args.length > 1 ? args[1] : "stubs/data"));
        System.out.println("Conference API on http://127.0.0.1:" + server.getPort() + "/, WeChat on /sns/");
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        JsonObject body = exchange.getRequestMethod().equals("POST") ? gson.fromJson(new InputStreamReader(exchange.getRequestBody(),
                StandardCharsets.UTF_8), JsonObject.class) : null;
        boolean isImage = path.startsWith("/images/") || path.startsWith("/courses/");
        int status = 200;
        byte[] answer;
        try {
            if (isImage) {
                answer = image(path.split("/"));
            } else {
                answer = gson.toJson(route(exchange.getRequestMethod() + " " + path, query, body, base))
                        .getBytes(StandardCharsets.UTF_8);
            }
        } catch (Refusal refusal) {
            JsonObject error = new JsonObject();
            error.addProperty("errcode", status = refusal.status);
            error.addProperty("errmsg", refusal.getMessage());
            answer = gson.toJson(error).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 400;
            answer = new byte[0];
        }
        exchange.getResponseHeaders().set("Content-Type", isImage && status == 200 ? "image/png" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private Object route(String call, Map<String, String> query, JsonObject body, String base) {
        if (call.equals("GET /sns/oauth2/access_token")) {
            return wxAccessToken(query.get("code"), base);
        } else if (call.equals("GET /sns/userinfo")) {
            String openId = wxTokens.get(query.get("access_token"));
            // A bad token or a mismatched openid gets HTTP 401 in this stub, whereas WeChat
            // answers HTTP 200 with an errcode and errmsg in the body.
            if (openId == null || !openId.equals(query.get("openid"))) {
                throw new Refusal(401, "invalid access_token");
            }
            return wxUsers.get(openId);
        } else if (call.equals("POST /accountapp/wechatlogin")) {
            return weChatLogin(body);
        } else if (call.equals("GET /api/agendas")) {
            JsonObject agendas = new JsonObject();
            agendas.add("days", data.get("days"));
            return agendas;
        } else if (call.startsWith("GET /api/topics/")) {
            return topic(Integer.parseInt(call.substring("GET /api/topics/".length())));
        } else if (call.equals("GET /api/questions")) {
            return questions(integer(query, "lectureId"), integer(query, "accountId"));
        } else if (call.equals("POST /api/questions")) {
            return postQuestion(body);
        } else if (call.equals("POST /api/questionlikes")) {
            return likeQuestion(body.get("questionId").getAsInt(), account(body.get("accountId").getAsInt()));
        } else if (call.equals("GET /api/scores")) {
            return lectureScores(integer(query, "lectureId"), integer(query, "accountId"));
        } else if (call.equals("POST /api/scores")) {
            return postScore(body);
        } else if (call.equals("POST /api/sms/send")) {
            return sendSms(body.get("phone").getAsString());
        } else if (call.equals("POST /api/sms/verify")) {
            return verifySms(account(body.get("accountId").getAsInt()), body.get("phone").getAsString(),
                    body.has("code") ? body.get("code").getAsString() : null);
        } else if (call.equals("GET /api/checkin")) {
            return tickets(account(integer(query, "accountId")), integer(query, "categoryId"), base);
        } else if (call.equals("GET /api/checkin/status")) {
            return status(account(integer(query, "accountId")), integer(query, "categoryId"));
        } else if (call.equals("POST /door/checkin")) {
            Account account = account(integer(query, "accountId"));
            if (account.phone == null) {
                throw new Refusal(404, "no ticket");
            }
            checkedInPhones.add(account.phone);
            return status(account, data.get("categoryId").getAsInt());
        } else if (call.equals("POST /api/feedbacks")) {
            return postFeedback(body);
        }
        throw new Refusal(404, "no such call: " + call);
    }

    private JsonObject wxAccessToken(String code, String base) {
        // Only the code is read here; appid, secret and grant_type go unchecked, while WeChat's
        // access_token call requires and checks them. A reused code also gets HTTP 400 here,
        // unlike WeChat, which answers HTTP 200 with an errcode.
        if (code == null || !usedCodes.add(code)) {
            throw new Refusal(400, "code been used");
        }
        int n = usedCodes.size();
        // This profile holds only openid, unionid, nickname and headimgurl, while WeChat's
        // userinfo also returns fields such as sex, province, city, country and privilege.
        JsonObject user = new JsonObject();
        user.addProperty("openid", "openid-" + n);
        user.addProperty("unionid", "unionid-" + n);
        user.addProperty("nickname", "微信用户" + n);
        user.addProperty("headimgurl", base + "images/avatar.png");
        wxUsers.put("openid-" + n, user);
        // The token never expires in this stub even though expires_in says 7200 seconds, and no
        // refresh_token or scope is returned, both of which WeChat includes.
        String token = UUID.randomUUID().toString();
        wxTokens.put(token, "openid-" + n);
        JsonObject login = new JsonObject();
        login.addProperty("access_token", token);
        login.addProperty("expires_in", 7200);
        login.addProperty("openid", "openid-" + n);
        login.addProperty("unionid", "unionid-" + n);
        return login;
    }

    private JsonObject weChatLogin(JsonObject wxUser) {
        String unionId = wxUser.get("unionid").getAsString();
        Account account = null;
        for (Account known : accounts) {
            if (known.unionId.equals(unionId)) {
                account = known;
            }
        }
        if (account == null) {
            account = new Account();
            account.id = accounts.size() + 1;
            account.unionId = unionId;
            account.token = UUID.randomUUID().toString();
            accounts.add(account);
        }
        account.nickname = wxUser.get("nickname").getAsString();
        account.headImage = wxUser.get("headimgurl").getAsString();
        JsonObject user = new JsonObject();
        user.addProperty("accountId", account.id);
        user.addProperty("token", account.token);
        user.addProperty("nickName", account.nickname);
        user.addProperty("headImage", account.headImage);
        return user;
    }

    private JsonObject topic(int lectureId) {
        JsonObject lecture = lecture(lectureId);
        JsonObject teacher = new JsonObject();
        teacher.add("name", lecture.get("speaker"));
        teacher.add("title", lecture.get("speakerTitle"));
        teacher.addProperty("avatar", "images/" + lecture.get("speakerAvatar").getAsString());
        JsonArray slides = new JsonArray();
        for (JsonElement slide : lecture.getAsJsonArray("slides")) {
            JsonObject index = new JsonObject();
            index.add("index", slide);
            slides.add(index);
        }
        JsonObject topic = new JsonObject();
        topic.add("topic", lecture.get("topic"));
        topic.add("place", lecture.get("place"));
        topic.add("time", lecture.get("time"));
        topic.add("teacher", teacher);
        topic.add("slideFolderPath", lecture.get("slideFolder"));
        topic.add("slides", slides);
        return topic;
    }

    private List<JsonObject> questions(int lectureId, int accountId) {
        List<JsonObject> list = new ArrayList<>();
        for (Question question : questions) {
            if (question.lectureId == lectureId) {
                Account author = account(question.accountId);
                JsonObject account = new JsonObject();
                account.addProperty("nickname", author.nickname);
                account.addProperty("avatar", author.headImage);
                JsonObject row = new JsonObject();
                row.addProperty("id", question.id);
                row.addProperty("question", question.text);
                row.addProperty("createTime", question.time);
                row.addProperty("likedCount", question.likes.size());
                row.addProperty("liked", question.likes.contains(accountId));
                row.add("account", account);
                list.add(0, row);
            }
        }
        return list;
    }

    private JsonObject postQuestion(JsonObject body) {
        Question question = new Question();
        question.lectureId = lecture(body.get("lectureId").getAsInt()).get("lectureId").getAsInt();
        question.accountId = account(body.get("accountId").getAsInt()).id;
        question.text = body.get("question").getAsString();
        question.time = now();
        question.id = questions.size() + 1;
        questions.add(question);
        return message("success");
    }

    private JsonObject likeQuestion(int questionId, Account account) {
        if (questionId < 1 || questionId > questions.size()) {
            throw new Refusal(404, "no such question");
        }
        return message(questions.get(questionId - 1).likes.add(account.id) ? "success" : "already_liked");
    }

    private JsonObject lectureScores(int lectureId, int accountId) {
        Map<Integer, Score> lectureScores = scores.getOrDefault(lecture(lectureId).get("lectureId").getAsInt(),
                new LinkedHashMap<>());
        JsonArray comments = new JsonArray();
        int sum = 0;
        for (Map.Entry<Integer, Score> entry : lectureScores.entrySet()) {
            Score score = entry.getValue();
            sum += score.score;
            if (!score.comment.isEmpty()) {
                Account author = account(entry.getKey());
                JsonObject comment = new JsonObject();
                comment.addProperty("comment", score.comment);
                comment.addProperty("nickname", author.nickname);
                comment.addProperty("avatar", author.headImage);
                comment.addProperty("createTime", score.time);
                comments.add(comment);
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("id", lectureId);
        result.addProperty("avgScore", lectureScores.isEmpty() ? 0 : Math.round(10f * sum / lectureScores.size()) / 10f);
        result.addProperty("scoreAmount", lectureScores.size());
        result.addProperty("hasScored", lectureScores.containsKey(accountId));
        result.add("scores", comments);
        return result;
    }

    private JsonObject postScore(JsonObject body) {
        int lectureId = lecture(body.get("lectureId").getAsInt()).get("lectureId").getAsInt();
        Account account = account(body.get("accountId").getAsInt());
        Score score = new Score();
        score.score = body.get("score").getAsInt();
        score.comment = body.has("comment") ? body.get("comment").getAsString() : "";
        score.time = now();
        if (score.score < 1 || score.score > 5) {
            throw new Refusal(400, "score out of range");
        }
        Map<Integer, Score> lectureScores = scores.computeIfAbsent(lectureId, id -> new LinkedHashMap<>());
        if (lectureScores.containsKey(account.id)) {
            throw new Refusal(409, "already scored");
        }
        lectureScores.put(account.id, score);
        return message("success");
    }

    private JsonObject sendSms(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        System.out.println("[SMS gateway] to " + phone + ": " + code);
        return message("success");
    }

    private JsonObject verifySms(Account account, String phone, String code) {
        String message;
        if (code == null || !code.equals(smsCodes.get(phone))) {
            message = "sms_valid_failed";
        } else if (attendee(phone) == null) {
            message = "ticket_not_found";
        } else if (owner(phone) != null && owner(phone) != account) {
            message = "phone_number_has_been_used";
        } else {
            smsCodes.remove(phone);
            account.phone = phone;
            message = checkedInPhones.contains(phone) ? "is_checked" : "is_not_checked";
        }
        JsonObject result = status(account, data.get("categoryId").getAsInt());
        result.addProperty("message", message);
        result.add("checkedin", result.remove("checkedIn"));
        return result;
    }

    private JsonObject tickets(Account account, int categoryId, String base) {
        JsonArray tickets = new JsonArray();
        JsonObject attendee = account.phone == null ? null : attendee(account.phone);
        if (attendee != null && categoryId == data.get("categoryId").getAsInt()) {
            for (JsonElement element : attendee.getAsJsonArray("tickets")) {
                JsonObject ticket = new JsonObject();
                ticket.add("ticketType", element.getAsJsonObject().get("ticketType"));
                ticket.addProperty("ticketUrl", base + "images/" + element.getAsJsonObject().get("image").getAsString());
                tickets.add(ticket);
            }
        }
        JsonObject result = new JsonObject();
        result.add("tickets", tickets);
        return result;
    }

    private JsonObject status(Account account, int categoryId) {
        boolean member = account.phone != null && categoryId == data.get("categoryId").getAsInt();
        JsonObject result = new JsonObject();
        result.addProperty("categoryMember", member);
        result.addProperty("checkedIn", member && checkedInPhones.contains(account.phone));
        return result;
    }

    private JsonObject postFeedback(JsonObject body) {
        JsonObject feedback = new JsonObject();
        feedback.addProperty("id", feedbacks.size() + 1);
        feedback.addProperty("accountId", account(body.get("accountId").getAsInt()).id);
        feedback.add("comment", body.get("comment"));
        feedbacks.add(feedback);
        System.out.println("[feedback] " + feedback);
        return feedback;
    }

    /** /images/{file}, or /courses/{folder}/{file} for a slide that a lecture lists in that folder. */
    private byte[] image(String[] parts) {
        String file = parts[parts.length - 1];
        boolean listed = parts.length == 3 && parts[1].equals("images");
        if (parts.length == 4) {
            for (JsonObject lecture : lectures()) {
                listed |= lecture.get("slideFolder").getAsString().equals(parts[2])
                        && lecture.getAsJsonArray("slides").toString().contains("\"" + file + "\"");
            }
        }
        File image = new File(images, file);
        try {
            if (listed && image.isFile()) {
                return Files.readAllBytes(image.toPath());
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        throw new Refusal(404, "no such image");
    }

    private List<JsonObject> lectures() {
        List<JsonObject> lectures = new ArrayList<>();
        for (JsonElement day : data.getAsJsonArray("days")) {
            for (JsonElement schedule : day.getAsJsonObject().getAsJsonArray("schedules")) {
                if (schedule.getAsJsonObject().has("lectures")) {
                    for (JsonElement lecture : schedule.getAsJsonObject().getAsJsonArray("lectures")) {
                        lectures.add(lecture.getAsJsonObject());
                    }
                }
            }
        }
        return lectures;
    }

    private JsonObject lecture(int lectureId) {
        for (JsonObject lecture : lectures()) {
            if (lecture.get("lectureId").getAsInt() == lectureId) {
                return lecture;
            }
        }
        throw new Refusal(404, "no such lecture");
    }

    private Account account(int accountId) {
        if (accountId < 1 || accountId > accounts.size()) {
            throw new Refusal(404, "no such account");
        }
        return accounts.get(accountId - 1);
    }

    private JsonObject attendee(String phone) {
        for (JsonElement attendee : data.getAsJsonArray("attendees")) {
            if (attendee.getAsJsonObject().get("phone").getAsString().equals(phone)) {
                return attendee.getAsJsonObject();
            }
        }
        return null;
    }

    private Account owner(String phone) {
        for (Account account : accounts) {
            if (phone.equals(account.phone)) {
                return account;
            }
        }
        return null;
    }

    private static JsonObject message(String message) {
        JsonObject result = new JsonObject();
        result.addProperty("message", message);
        return result;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    private static int integer(Map<String, String> query, String name) {
        return Integer.parseInt(query.get(name));
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] keyValue = pair.split("=", 2);
                query.put(URLDecoder.decode(keyValue[0], "UTF-8"),
                        keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
            }
        }
        return query;
    }
}
