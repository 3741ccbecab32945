/*
 * Answers HTTP requests from one in-memory Gson tree that every handler reads and changes. Each
 * request is logged, counted against the rolling-minute limit and turned into a Req: the path, the
 * query, a JSON or multipart body, and the session user found through the cookie. The Req is then
 * matched against the routes in the order routes() added them, and the first route whose method
 * and pattern fit handles it. Handlers run one at a time under the lock on the store. A Refusal
 * thrown by owner() or mine() ends a handler at once with its answer. Payments, e-mails and media
 * are only simulated here.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the eiTV cloud backend ({@code https://<server>.eitvcloud.com/}, server name "centuryplay"),
 * which can't be reached here, and for the card-token endpoints of the payment gateways iugu
 * ({@code POST v1/payment_token}) and Vindi ({@code POST public/payment_profiles}).
 *
 * <p>Use: {@code EitvServer server = EitvServer.start();} loads {@code standin/seed.json} from the classpath into an
 * in-memory store (a Gson JsonObject), listens on 127.0.0.1 on a free port (plain http) and sets the system property
 * {@code eitv.server.url} to {@code http://127.0.0.1:<port>/}, which HttpRequester reads for the eiTV base address and
 * for the gateways'. Tests inspect {@link #store()} and {@link #requests()}, may call {@link #setGatewayAccepts} (the
 * gateways refuse every card by default: nothing gets paid unless a test says so), {@link #setRequestLimit}
 * (HTTP 429 beyond n requests in a rolling minute) and {@link #setMissingSegment}, and end with {@link #stop()}.
 *
 * <p>Every answer is computed from the store and the request: lists are cut into pages, POST/PUT/DELETE change the
 * store, and the cookie {@code _eitv_session} set by {@code POST /sessions.json} identifies the user. Seed strings
 * may hold "{base}", replaced by this server's address when sent. Keys starting with "_" are internal (passwords,
 * id lists, comments, records...) and are never sent. The endpoints are listed in {@link #routes()}; HLS streams
 * ({@code retrieve.m3u8}) are silent AAC, see {@link #hls}.
 */
public class EitvServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String COOKIE = "_eitv_session";

    private final JsonObject store;
    private final HttpServer http;
    private final ExecutorService pool;
    private final String url;
    private final List<Route> routes = new ArrayList<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final Deque<Long> recent = new ArrayDeque<>();
    private volatile boolean gatewayAccepts = false;
    private volatile int requestLimit = 0;
    private volatile String missingSegment;

    // ---------------------------------------------------------------------------------------------- public API

    public static EitvServer start() {
        try {
            EitvServer server = new EitvServer();
            System.setProperty("eitv.server.url", server.url);
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("stand-in eiTV server could not start", e);
        }
    }

    public String url() { return url; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        if (url.equals(System.getProperty("eitv.server.url"))) System.clearProperty("eitv.server.url");
    }

    public JsonObject store() { return store; }
    public void setGatewayAccepts(boolean accept) { gatewayAccepts = accept; }

    /** The segments whose path starts with this (e.g. "/videos/v1/segments/3-") are not found. */
    public void setMissingSegment(String pathStart) { missingSegment = pathStart; }

    /** Counting starts when the limit is set: the rolling minute holds the requests made after this call. */
    public void setRequestLimit(int maxRequestsPerMinute) {
        synchronized (recent) {
            recent.clear();
            requestLimit = maxRequestsPerMinute;
        }
    }

    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    private EitvServer() throws IOException {
        try (InputStream in = EitvServer.class.getResourceAsStream("/standin/seed.json")) {
            if (in == null) throw new IOException("standin/seed.json is not on the classpath");
            store = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        routes();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "eitv-standin");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::exchange);
        http.start();
        url = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    // ---------------------------------------------------------------------------------------------- routes

    /** Every endpoint, tried in this order; "{name}" matches one path segment. */
    private void routes() {
        // instance, home, navigation
        on("GET", "/info.json", r -> ok(o("instance", store.get("instance"))));
        on("GET", "/home.json", this::home);
        on("GET", "/carousel.json", this::carousel);
        on("GET", "/categories.json", r -> ok(o("categories", pubs(arr(store, "categories")))));
        on("GET", "/categories/{id}.json", this::category);
        // channels, live, guide
        on("GET", "/channels.json", r -> ok(paged("channels", "pagination", arr(store, "channels"), r.page("page"), 4, c -> channelInfo(c, r.user))));
        on("GET", "/guide.json", this::guide);
        on("GET", "/channels/{id}/guide.json", this::channelGuide);
        on("GET", "/channels/{id}/program.json", this::program);
        on("GET", "/channels/{ch}/subchannels/{sub}.json", this::subchannel);
        on("GET", "/channels/{id}.json", this::channel);
        on("POST", "/channels/{id}/subscribe.json", r -> follow(r, true));
        on("POST", "/channels/{id}/unsubscribe.json", r -> follow(r, false));
        // media
        on("GET", "/playlists/{id}.json", r -> playlist(r, null));
        on("GET", "/playlists/{id}/{c}/{m}.json", r -> playlist(r, r.p("m")));
        on("GET", "/quizzes/{id}.json", this::quiz);
        on("POST", "/quizzes/{id}.json", this::answerQuiz);
        on("GET", "/{c}/{id}/subtitles.json", this::subtitles);
        on("GET", "/{c}/{id}/subtitles/{sid}.vtt", this::subtitleFile);
        on("GET", "/{c}/{id}/retrieve.m3u8", this::hls);
        on("GET", "/{c}/{id}/segments/{n}", this::segment);
        on("GET", "/soldatec/index.php", this::soldatecStream);
        on("GET", "/{c}/{id}/retrieve", this::retrieve);
        on("GET", "/management/{c}/custom_fields.json", this::customFields);
        // comments, ratings, chat, statistics, notifications
        on("GET", "/{c}/{id}/comments/{cid}.json", this::comment);
        on("POST", "/channels/{ch}/programs/{id}/comments.json", r -> postComment(r, byId("programs", r.p("id"))));
        on("POST", "/{c}/{id}/comments.json", r -> postComment(r, target(r)));
        on("POST", "/channels/{ch}/programs/{id}/ratings.json", r -> rate(r, byId("programs", r.p("id")), null));
        on("POST", "/channels/{ch}/programs/{id}/comments/{cid}/ratings.json", r -> rate(r, byId("programs", r.p("id")), r.p("cid")));
        on("POST", "/{c}/{id}/ratings.json", r -> rate(r, target(r), null));
        on("POST", "/{c}/{id}/comments/{cid}/ratings.json", r -> rate(r, target(r), r.p("cid")));
        on("POST", "/events/{id}/chats", this::chat);
        on("GET", "/events/{id}/live.json", this::live);
        on("POST", "/channels/{ch}/programs/{id}/views.json", this::views);
        on("POST", "/{c}/{id}/views.json", this::views);
        on("POST", "/notifications/{id}/receipts", this::receipt);
        // session and users
        on("POST", "/sessions.json", this::login);
        on("DELETE", "/device_signout", this::logout);
        on("POST", "/password_resets.json", this::passwordReset);
        on("POST", "/email_verifies.json", this::resendCode);
        on("PUT", "/email_verifies/{code}.json", this::verifyEmail);
        on("GET", "/management/users/info.json", this::userInfo);
        on("POST", "/management/users/parental_control.json", this::parentalPin);
        on("POST", "/management/users/{uid}/remove.json", this::removeUser);
        on("GET", "/management/users/{uid}/edit", r -> page(owner(r), "Minha conta", "management/users/" + r.p("uid") + "/edit/success"));
        on("GET", "/profiles.json", r -> r.user == null ? unauthorized() : ok(o("profiles", pubs(arr(r.user, "_profiles")))));
        on("POST", "/profiles/switch.json", this::switchProfile);
        on("GET", "/achievements/leaderboards.json", r -> ok(paged("user_ranks", "pagination", ranking(), r.page("page"), 5, rank -> rank)));
        // user groups, subscriptions, TVOD, payments
        on("GET", "/user_groups.json", r -> ok(paged("user_groups", "pagination", arr(store, "user_groups"), r.page("page"), 4, g -> groupInfo(g, r.user))));
        on("GET", "/user_groups/{id}.json", this::userGroup);
        on("GET", "/user_groups/{id}/pagseguro_session.json", r -> pagseguro(r, "user_groups/" + r.p("id") + "/subscription"));
        on("GET", "/{c}/{id}/payment/pagseguro_session.json", r -> pagseguro(r, r.p("c") + "/" + r.p("id") + "/payment?tvod_type=" + r.q("tvod_type")));
        on("POST", "/user_groups/{id}/subscribe.json", this::subscribe);
        on("POST", "/{c}/{id}/payment.json", this::payTvod);
        on("GET", "/management/users/{uid}/subscriptions.json", r -> userList(r, "_subscriptions", "subscriptions"));
        on("GET", "/management/users/{uid}/subscriptions/{sid}/edit.json", r -> userItem(r, "_subscriptions", "subscription"));
        on("DELETE", "/management/users/{uid}/subscriptions/{sid}.json", this::cancelSubscription);
        on("PUT", "/management/users/{uid}/subscriptions/{sid}.json", this::changeCard);
        on("POST", "/management/users/{uid}/subscriptions/{sid}/reactivate.json", this::reactivate);
        on("GET", "/management/users/{uid}/tvods.json", r -> userList(r, "_tvods", "tvods"));
        on("GET", "/management/users/{uid}/tvods/{sid}.json", r -> userItem(r, "_tvods", "tvod"));
        on("GET", "/management/users/{uid}/donations.json", r -> userList(r, "_donations", "donations"));
        on("POST", "/v1/payment_token", this::iuguToken);
        on("POST", "/public/payment_profiles", this::vindiToken);
        // web pages, documents and images that the app opens
        on("GET", "/users/{uid}/achievements/{aid}/play",
                r -> page(byId("achievements", r.p("aid")), "Conquista", "users/" + r.p("uid") + "/achievements/" + r.p("aid") + ".pdf"));
        on("GET", "/users/{uid}/achievements/{aid}.pdf", this::certificate);
        // An invoice is a one-line PDF of text, with none of the contents of a real payment slip.
        on("GET", "/invoices/{id}.pdf", r -> pdf("Boleto " + r.p("id") + " - CenturyPlay"));
        on("GET", "/management/users/{uid}/subscriptions/{sid}/pix", this::pixPage);
        on("GET", "/user_groups/{id}/subscription", r -> page(byId("user_groups", r.p("id")), "Assinatura do plano", "user_groups/" + r.p("id") + ".json"));
        on("GET", "/playlists/{p}/{c}/{id}/embed", r -> page(target(r), "Player", r.p("c") + "/" + r.p("id") + "/retrieve.m3u8"));
        on("GET", "/{c}/{id}/embed", r -> page(target(r), "Player", r.p("c") + "/" + r.p("id") + "/retrieve.m3u8"));
        on("GET", "/{c}/{id}/donation", r -> page(target(r), "Doacao", r.p("c") + "/" + r.p("id") + ".json"));
        on("GET", "/{c}/{id}/payment", r -> page(target(r), "Pagamento", r.p("c") + "/" + r.p("id") + ".json"));
        // Every picture is a solid-colour 64x64 PNG made from the file name, whatever size or
        // content the file would really have; the real backend serves the stored image.
        on("GET", "/images/{dir}/{file}", r -> new Ans(200, "image/png", Documents.png(r.p("file"), 64, 64)));
        on("GET", "/{c}/{id}.json", this::media);
        on("GET", "/{c}/{id}", r -> page(target(r), "Conteudo", r.p("c") + "/" + r.p("id") + ".json"));
    }

    // ---------------------------------------------------------------------------------------------- home and lists

    /** Home: a page of its medias (6 a page); user groups, channels and quizzes with the first page. */
    private Ans home(Req r) {
        int page = r.page("page");
        JsonObject home = obj(store, "home");
        JsonArray none = new JsonArray();
        return ok(merge(paged("medias", "pagination", items(null, arr(home, "_medias")), page, 6, mediaView(r)),
                o("user_groups", page == 1 ? map(arr(store, "user_groups"), g -> groupInfo(g, r.user)) : none,
                        "channels", page == 1 ? map(arr(store, "channels"), c -> channelInfo(c, r.user)) : none,
                        "quizzes", page == 1 ? map(items(null, arr(home, "_quizzes")), mediaView(r)) : none)));
    }

    /** The medias of a page item ("page_item"), carousel_num_items a page. */
    private Ans carousel(Req r) {
        JsonObject item = byId("page_items", r.q("page_item"));
        if (item == null) return notFound();
        int size = Math.max(1, i(obj(item, "page_item_values"), "carousel_num_items"));
        return ok(merge(o("page", s(item, "_page")), paged("medias", "pagination", items(null, arr(item, "_medias")), r.page("page"), size, mediaView(r))));
    }

    private Ans category(Req r) {
        JsonObject c = byId("categories", r.p("id"));
        if (c == null) return notFound();
        return ok(merge(o("category", pub(c)), paged("medias", "pagination", items(null, arr(c, "_medias")), r.page("page"), 4, mediaView(r))));
    }

    // ---------------------------------------------------------------------------------------------- channels, guide, programs

    /** A channel with a page of its medias ("page") and of its quizzes ("quiz_page"); "restricted" is computed. */
    private Ans channel(Req r) {
        JsonObject c = byId("channels", r.p("id"));
        if (c == null) return notFound();
        return ok(merge(o("channel", channelInfo(c, r.user), "subchannels", pubs(arr(c, "subchannels")),
                        "restricted", restricted(c, r.user), "user_parental_permission", true),
                paged("medias", "pagination", items(null, arr(c, "_medias")), r.page("page"), 4, mediaView(r)),
                paged("quizzes", "quiz_pagination", items(null, arr(c, "_quizzes")), r.page("quiz_page"), 4, mediaView(r))));
    }

    /** Follow / unfollow: the channel's id in the user's followed channels. */
    private Ans follow(Req r, boolean follow) {
        if (r.user == null) return unauthorized();
        JsonObject c = byId("channels", r.p("id"));
        if (c == null) return notFound();
        remove(arr(r.user, "_channels"), s(c, "id"));
        if (follow) arr(r.user, "_channels").add(s(c, "id"));
        return ok(o("status", "true", "subscribed", follow));
    }

    private Ans subchannel(Req r) {
        JsonObject c = byId("channels", r.p("ch"));
        JsonObject sc = c == null ? null : byId(arr(c, "subchannels"), r.p("sub"));
        if (sc == null) return notFound();
        return ok(merge(o("subchannel", pub(sc)), paged("medias", "pagination", items(null, arr(sc, "_medias")), r.page("page"), 4, mediaView(r))));
    }

    private Ans guide(Req r) {
        JsonArray list = new JsonArray();
        for (JsonElement c : arr(store, "channels")) if (b(c.getAsJsonObject(), "live_linear")) list.add(channelInfo(c.getAsJsonObject(), r.user));
        return ok(o("channels", list, "pagination", o("current", 1, "last", true)));
    }

    private Ans channelGuide(Req r) {
        if (byId("channels", r.p("id")) == null) return notFound();
        JsonArray programs = new JsonArray();
        for (JsonElement p : arr(store, "programs")) {
            if (s(p.getAsJsonObject(), "channel_id").equals(r.p("id"))) programs.add(programInfo(p.getAsJsonObject()));
        }
        return ok(o("programs", programs));
    }

    /** The program asked for ("program"), or the channel's program on air now, with a page of its comments. */
    private Ans program(Req r) {
        JsonObject program = byId("programs", r.q("program"));
        long now = System.currentTimeMillis();
        for (JsonElement p : arr(store, "programs")) {
            JsonObject po = p.getAsJsonObject();
            if (program == null && s(po, "channel_id").equals(r.p("id")) && now >= start(po) && now < end(po)) program = po;
        }
        if (program == null) return notFound();
        JsonObject answer = o("program", programInfo(program), "rating", rating(r.user, "program:" + s(program, "id")), "user_parental_permission", true);
        return ok(withComments(answer, program, r.user, r.page("page")));
    }

    // ---------------------------------------------------------------------------------------------- media

    /** GET /{collection}/{id}.json: a media with its neighbours and a page of comments ("comments_page"). */
    private Ans media(Req r) {
        JsonObject m = target(r);
        if (m == null || r.p("c").equals("programs") || r.p("c").equals("channels")) return notFound();
        JsonArray neighbours = new JsonArray();
        for (JsonElement c : arr(store, "channels")) {
            if (neighbours.size() == 0 && indexOf(arr(c.getAsJsonObject(), "_medias"), s(m, "id")) >= 0) neighbours = arr(c.getAsJsonObject(), "_medias");
        }
        int at = indexOf(neighbours, s(m, "id"));
        JsonObject previous = at > 0 ? item(neighbours.get(at - 1).getAsString()) : null;
        JsonObject next = at >= 0 && at + 1 < neighbours.size() ? item(neighbours.get(at + 1).getAsString()) : null;
        JsonObject answer = o("media", mediaInfo(m, r.user, r.q("tvod").equals("true")),
                "previous_media", previous == null ? null : mediaInfo(previous, r.user, false),
                "next_media", next == null ? null : mediaInfo(next, r.user, false), "previous_subchannel", null, "next_subchannel", null,
                "rating", rating(r.user, "media:" + s(m, "id")), "user_parental_permission", parentalOk(r.user, s(m, "parental_rating")));
        return ok(withComments(answer, m, r.user, r.page("comments_page")));
    }

    /** A playlist, its medias cut by "media_page"; with force_list each media unblocks the next once completed. */
    private Ans playlist(Req r, String mediaId) {
        JsonObject p = byId("medias", r.p("id"));
        if (p == null || !s(p, "type").equals("playlist")) return notFound();
        JsonArray ids = arr(p, "_medias"), unblocked = new JsonArray();
        for (JsonElement id : ids) {
            unblocked.add(id.getAsString());
            if (b(p, "force_list") && (r.user == null || indexOf(arr(r.user, "_completed"), id.getAsString()) < 0)) break;
        }
        if (mediaId != null && indexOf(ids, mediaId) < 0) return notFound();
        JsonObject current = item(mediaId != null ? mediaId : unblocked.get(unblocked.size() - 1).getAsString());
        int mediaPage = r.q("media_page").isEmpty() ? r.page("page") : r.page("media_page");
        JsonObject page = paged("media", "media_pagination", items(null, ids), mediaPage, 4, mediaView(r));
        boolean audioOnly = true;
        for (JsonElement m : items(null, ids)) audioOnly &= b(m.getAsJsonObject(), "audio_only");
        JsonObject commented = mediaId != null ? current : p;
        JsonObject answer = merge(page, o("playlist", mediaInfo(p, r.user, false), "videos", page.get("media"),
                "initial_media", mediaInfo(current, r.user, false), "initial_video", mediaInfo(current, r.user, false),
                "audio_only", audioOnly, "view_percent", i(p, "view_percent"), "unblocked_media", unblocked,
                "rating", rating(r.user, "media:" + s(commented, "id")), "user_parental_permission", parentalOk(r.user, s(current, "parental_rating"))));
        return ok(withComments(answer, commented, r.user, mediaId != null ? 1 : r.page("page")));
    }

    /** A quiz with the user's last result and its answers. */
    private Ans quiz(Req r) {
        JsonObject q = byId("medias", r.p("id"));
        if (q == null || !s(q, "type").equals("quiz")) return notFound();
        JsonObject last = null;
        for (JsonElement result : arr(r.user, "_quiz_results")) if (s(result.getAsJsonObject(), "quiz_id").equals(s(q, "id"))) last = result.getAsJsonObject();
        return ok(o("quiz", mediaInfo(q, r.user, false), "quiz_result", last == null ? null : pub(last), "answers", last == null ? new JsonArray() : pubs(arr(last, "_answers"))));
    }

    /**
     * POST (multipart form): the answers of quiz_result[quiz_attributes][questions_attributes][n][answers_attributes][0]
     * (value, comment, upload file). Every question needs an answer, else 422 with the questions' errors and nothing is
     * recorded; the score counts the questions answered with a correct value; the quiz then counts as completed.
     */
    private Ans answerQuiz(Req r) {
        JsonObject q = byId("medias", r.p("id"));
        if (q == null || !s(q, "type").equals("quiz")) return notFound();
        if (r.user == null) return unauthorized();
        JsonArray results = arr(r.user, "_quiz_results");
        int attempts = 0;
        for (JsonElement result : results) if (s(result.getAsJsonObject(), "quiz_id").equals(s(q, "id"))) attempts++;
        if (i(q, "max_attempts") > 0 && attempts >= i(q, "max_attempts")) {
            return new Ans(422, o("status", false, "errors", o("quiz_result", o("FIELD", list("Numero maximo de tentativas atingido")))));
        }
        JsonObject sent = obj(obj(obj(r.body, "quiz_result"), "quiz_attributes"), "questions_attributes");
        JsonArray answers = new JsonArray(), missing = new JsonArray();
        double score = 0, total = 0;
        for (JsonElement e : arr(q, "questions")) {
            JsonObject question = e.getAsJsonObject(), answer = null;
            for (String k : sent == null ? List.<String>of() : sent.keySet()) {
                JsonObject given = obj(obj(sent, k), "answers_attributes");
                if (s(obj(sent, k), "id").equals(s(question, "id")) && given != null && !given.keySet().isEmpty()) answer = obj(given, given.keySet().iterator().next());
            }
            JsonObject upload = obj(answer, "upload");
            if (s(answer, "value").isBlank() && upload == null) {
                missing.add(o("question_id", s(question, "id"), "errors", o("value", list("Resposta obrigatoria"))));
                continue;
            }
            boolean scored = false, correct = false;
            for (JsonElement v : arr(question, "answers_values")) {
                scored |= b(v.getAsJsonObject(), "correct");
                correct |= b(v.getAsJsonObject(), "correct") && s(v.getAsJsonObject(), "text").equals(s(answer, "value"));
            }
            total += scored ? i(question, "question_score") : 0;
            score += correct ? i(question, "question_score") : 0;
            answers.add(o("id", nextId(), "collection", "answers", "type", "answer", "question_id", s(question, "id"), "score", correct ? i(question, "question_score") : 0,
                    "value", s(answer, "value"), "comment", s(answer, "comment"), "upload", upload == null ? null
                            : o("id", nextId(), "type", s(upload, "content_type"), "_name", s(upload, "filename"), "_data", s(upload, "data"))));
        }
        if (missing.size() > 0) return new Ans(422, o("status", false, "errors", o("quiz_result", o("quiz.questions.answers", missing))));
        double percent = total == 0 ? 100 : 100 * score / total;
        results.add(o("id", nextId(), "collection", "quiz_results", "type", "quiz_result", "quiz_id", s(q, "id"), "score", score, "score_percent", percent,
                "status", percent >= i(q, "min_score") ? "approved" : "reproved", "num_attempts", attempts + 1,
                "max_attempts", i(q, "max_attempts") > 0 && attempts + 1 >= i(q, "max_attempts"), "_answers", answers));
        remove(arr(r.user, "_completed"), s(q, "id"));
        arr(r.user, "_completed").add(s(q, "id"));
        return ok(o("status", true));
    }

    private Ans subtitles(Req r) {
        JsonObject m = target(r);
        if (m == null) return notFound();
        JsonArray list = pubs(arr(m, "_subtitles"));
        for (JsonElement st : list) {
            st.getAsJsonObject().addProperty("url", "{base}" + r.p("c") + "/" + r.p("id") + "/subtitles/" + s(st.getAsJsonObject(), "id") + ".vtt");
        }
        return ok(o("subtitles", list));
    }

    private Ans subtitleFile(Req r) {
        JsonObject m = target(r), st = m == null ? null : byId(arr(m, "_subtitles"), r.p("sid"));
        if (st == null) return notFound();
        String vtt = "WEBVTT\n\n00:00:00.000 --> 00:00:05.000\n" + s(m, "name") + " (" + s(st, "name") + ")\n";
        return new Ans(200, "text/vtt; charset=utf-8", vtt.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * HLS: a stream of silent AAC (ADTS) segments of SEGMENT_SECONDS. A media plays as VOD for its
     * duration_in_seconds (a program asked for with "program" for its length); a channel (or an event that streams)
     * plays live: a window of three segments ending now.
     */
    private Ans hls(Req r) {
        JsonObject m = target(r);
        if (m == null) return notFound();
        JsonObject program = byId("programs", r.q("program"));
        boolean live = program == null && (r.p("c").equals("channels") || b(m, "streaming") || b(m, "permanent"));
        long seconds = program != null ? (end(program) - start(program)) / 1000 : i(m, "duration_in_seconds");
        // Every stream, video or audio, is made of silent AAC frames. The real backend serves the
        // media's own recording.
        return playlist(r.p("c") + "/" + r.p("id") + "/segments/", live, seconds);
    }

    /** A Soldatec DRM channel's top-level playlist (its CAS server is this stand-in): live, like a channel. */
    private Ans soldatecStream(Req r) {
        for (JsonElement c : arr(store, "channels")) {
            if (s(c.getAsJsonObject(), "_soldatec_service_id").equals(r.q("streamId")) && r.q("requestMode").equals("m3u8")) {
                // The segments are plain, unencrypted AAC, and no key exchange takes place, unlike
                // a stream that is actually DRM-protected.
                return playlist("channels/" + s(c.getAsJsonObject(), "id") + "/segments/", true, 0);
            }
        }
        return notFound();
    }

    private static final int SEGMENT_SECONDS = 10, SAMPLE_RATE = 44100, FRAME_SAMPLES = 1024;

    private Ans playlist(String segmentPath, boolean live, long seconds) {
        StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + SEGMENT_SECONDS + "\n");
        long first = live ? System.currentTimeMillis() / 1000 / SEGMENT_SECONDS - 3 : 0;
        long count = live ? 3 : (seconds + SEGMENT_SECONDS - 1) / SEGMENT_SECONDS;
        m3u8.append("#EXT-X-MEDIA-SEQUENCE:").append(first).append("\n");
        if (!live) m3u8.append("#EXT-X-PLAYLIST-TYPE:VOD\n");
        for (long n = first; n < first + count; n++) {
            long length = live ? SEGMENT_SECONDS : Math.min(SEGMENT_SECONDS, seconds - n * SEGMENT_SECONDS);
            m3u8.append(String.format(Locale.ROOT, "#EXTINF:%.3f,\n", frames(length) * (double) FRAME_SAMPLES / SAMPLE_RATE));
            m3u8.append(url).append(segmentPath).append(n).append("-").append(length).append(".aac\n");
        }
        if (!live) m3u8.append("#EXT-X-ENDLIST\n");
        return new Ans(200, "application/vnd.apple.mpegurl", m3u8.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static long frames(long seconds) { return (seconds * SAMPLE_RATE + FRAME_SAMPLES - 1) / FRAME_SAMPLES; }

    /**
     * A segment "{sequence}-{seconds}.aac": ADTS frames (AAC LC, 44.1 kHz, stereo) of a silent payload, after the ID3
     * tag that HLS packed audio carries: a PRIV "com.apple.streaming.transportStreamTimestamp" with the segment's
     * start (90 kHz, 33 bits; every segment before it is full length), by which players line up the segments.
     */
    private Ans segment(Req r) {
        Matcher name = Pattern.compile("(\\d+)-(\\d+)\\.aac").matcher(r.p("n"));
        if (!name.matches() || missingSegment != null && r.path.startsWith(missingSegment)) return notFound();
        byte[] payload = {0x21, 0x10, 0x04, 0x60, (byte) 0x8C, 0x1C};
        int length = 7 + payload.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        long start = Long.parseLong(name.group(1)) * frames(SEGMENT_SECONDS) * FRAME_SAMPLES * 90000 / SAMPLE_RATE & 0x1FFFFFFFFL;
        byte[] owner = "com.apple.streaming.transportStreamTimestamp".getBytes(StandardCharsets.ISO_8859_1);
        int frame = owner.length + 1 + 8;
        out.write(new byte[]{'I', 'D', '3', 4, 0, 0, 0, 0, 0, (byte) (10 + frame)}, 0, 10);
        out.write(new byte[]{'P', 'R', 'I', 'V', 0, 0, 0, (byte) frame, 0, 0}, 0, 10);
        out.write(owner, 0, owner.length);
        out.write(0);
        for (int k = 7; k >= 0; k--) out.write((int) (start >> (8 * k)));
        for (long f = 0; f < frames(Long.parseLong(name.group(2))); f++) {
            out.write(0xFF);
            out.write(0xF1);
            out.write((1 << 6) | (4 << 2));
            out.write((2 << 6) | (length >> 11));
            out.write((length >> 3) & 0xFF);
            out.write(((length & 7) << 5) | 0x1F);
            out.write(0xFC);
            out.write(payload, 0, payload.length);
        }
        return new Ans(200, "audio/aac", out.toByteArray());
    }

    /** retrieve: a signed link with sign=true, download info for format auto/mp4/mp3 (or none), else an image. */
    private Ans retrieve(Req r) {
        String format = r.q("format"), stream = "{base}" + r.p("c") + "/" + r.p("id") + "/retrieve.m3u8";
        boolean json = r.q("sign").equals("true") || format.isEmpty() || format.equals("auto") || format.equals("mp4") || format.equals("mp3");
        // the sizes that imageMetadata and the seed's sliders give; a user's picture is square
        int[] size = format.equals("poster") ? new int[]{180, 270} : format.equals("slider") ? new int[]{1280, 400}
                : r.p("c").equals("users") ? new int[]{128, 128} : new int[]{320, 180};
        // Posters, sliders, thumbs and user pictures are generated solid-colour PNGs of fixed
        // sizes, not the stored pictures the real backend returns.
        if (!json) return new Ans(200, "image/png", Documents.png(r.p("c") + "/" + r.p("id"), size[0], size[1]));
        JsonObject m = target(r);
        if (m == null) return notFound();
        if (!r.q("sign").equals("true")) return ok(o("id", s(m, "id"), "collection", s(m, "collection"), "name", s(m, "name"), "url", stream, "format", format.isEmpty() ? "auto" : format));
        String token = token();
        return ok(o("access_token", token, "url", stream + "?access_token=" + token));
    }

    private Ans customFields(Req r) {
        JsonObject fields = obj(obj(store, "custom_fields"), r.p("c"));
        return ok(o("customFieldsList", fields == null ? new JsonObject() : fields));
    }

    // ---------------------------------------------------------------------------------------------- comments, ratings, chat

    private Ans comment(Req r) {
        JsonObject t = target(r), c = t == null ? null : findComment(arr(t, "_comments"), r.p("cid"));
        return c == null ? notFound() : ok(o("comment", commentOut(c, r.user)));
    }

    /** A comment ({"comment":{"content"[,"reply_id"]}}) at the front of the item's comments, or after a reply's siblings. */
    private Ans postComment(Req r, JsonObject target) {
        if (r.user == null) return unauthorized();
        if (target == null) return notFound();
        String content = s(obj(r.body, "comment"), "content").trim(), replyTo = s(obj(r.body, "comment"), "reply_id");
        if (content.isEmpty()) return error(422, "O comentario nao pode ficar em branco");
        if (target.has("comment_perm") && !b(target, "comment_perm")) return error(422, "Comentarios desativados");
        JsonObject parent = replyTo.isEmpty() ? null : findComment(arr(target, "_comments"), replyTo);
        if (!replyTo.isEmpty() && parent == null) return error(422, "Comentario respondido nao encontrado");
        String id = "cm" + nextId();
        JsonObject comment = o("id", id, "content", content, "user_id", s(r.user, "id"), "user_name", s(r.user, "name"),
                "date", Time.now(), "likes", 0, "deslikes", 0, "replies", new JsonArray());
        if (parent == null) insertFirst(arr(target, "_comments"), comment); else arr(parent, "replies").add(comment);
        return ok(o("id", id, "status", "true"));
    }

    /** The user's rating ("up", "down" or "" to clear) on a media, a program or one of their comments; recounts. */
    private Ans rate(Req r, JsonObject target, String commentId) {
        if (r.user == null) return unauthorized();
        JsonObject rated = target == null || commentId == null ? target : findComment(arr(target, "_comments"), commentId);
        if (rated == null) return notFound();
        String key = commentId != null ? "comment:" + commentId : (s(target, "type").equals("program") ? "program:" : "media:") + s(target, "id");
        String rating = s(r.body, "rating"), old = rating(r.user, key);
        if (!rating.equals("up") && !rating.equals("down") && !rating.isEmpty()) return error(422, "Avaliacao invalida");
        if (!r.user.has("_ratings")) r.user.add("_ratings", new JsonObject());
        rated.addProperty("likes", i(rated, "likes") - (old.equals("up") ? 1 : 0) + (rating.equals("up") ? 1 : 0));
        rated.addProperty("deslikes", i(rated, "deslikes") - (old.equals("down") ? 1 : 0) + (rating.equals("down") ? 1 : 0));
        if (rating.isEmpty()) obj(r.user, "_ratings").remove(key); else obj(r.user, "_ratings").addProperty(key, rating);
        return ok(o("status", "true", "rating", rating, "likes", i(rated, "likes"), "deslikes", i(rated, "deslikes")));
    }

    private Ans chat(Req r) {
        if (r.user == null) return unauthorized();
        JsonObject e = target("events", r.p("id"));
        if (e == null) return notFound();
        String message = s(obj(r.body, "chat"), "message").trim();
        if (message.isEmpty()) return error(422, "A mensagem nao pode ficar em branco");
        if (!b(e, "chat_perm")) return error(422, "Chat desativado");
        String id = "ch" + nextId();
        arr(e, "_chat").add(o("id", id, "user_id", s(r.user, "id"), "user_name", s(r.user, "name"), "message", message, "date", Time.now()));
        return ok(o("status", "true", "id", id));
    }

    /**
     * The live data of an event, which the app polls: its chat, how many users watch it now (their last statistics
     * post to it came in the last two minutes and was not the end, "time" 0), its likes and its comment count.
     */
    private Ans live(Req r) {
        JsonObject e = target("events", r.p("id"));
        if (e == null) return notFound();
        JsonArray chats = new JsonArray();
        for (JsonElement c : arr(e, "_chat")) {
            JsonObject co = c.getAsJsonObject();
            chats.add(o("id", s(co, "id"), "user_name", s(co, "user_name"), "message", s(co, "message"), "date", s(co, "date"),
                    "user_thumb_url", "{base}users/" + s(co, "user_id") + "/retrieve?format=thumb"));
        }
        Map<String, JsonObject> last = new HashMap<>();
        for (JsonElement v : arr(store, "views")) {
            JsonObject vo = v.getAsJsonObject();
            if (s(vo, "path").equals("/events/" + s(e, "id") + "/views.json")) last.put(s(vo, "user_id"), vo);
        }
        String since = Time.iso(System.currentTimeMillis() - 120_000);
        int viewers = 0;
        for (JsonObject vo : last.values()) {
            boolean ended = s(obj(vo, "body"), "name").equals("time") && i(obj(vo, "body"), "value") == 0;
            if (!ended && s(vo, "date").compareTo(since) >= 0) viewers++;
        }
        return ok(o("chats", chats, "viewers", viewers, "likes", i(e, "likes"), "deslikes", i(e, "deslikes"),
                "comments", countComments(arr(e, "_comments"))));
    }

    /**
     * Statistics: every post is recorded in "views". A media counts as completed for the user when a post's "played"
     * seconds, or the position it reports ("time", or the value of a "time" post), reach the view percent of its
     * length (the playlist's view_percent when "playlist" names one, else 90).
     */
    private Ans views(Req r) {
        arr(store, "views").add(o("path", r.path, "body", r.body, "user_id", r.user == null ? null : s(r.user, "id"), "date", Time.now()));
        JsonObject m = r.vars.containsKey("c") ? target(r) : null, playlist = target("playlists", s(r.body, "playlist"));
        int percent = playlist != null ? i(playlist, "view_percent") : 90, length = i(m, "duration_in_seconds");
        long position = s(r.body, "name").equals("time") ? i(r.body, "value") : i(r.body, "time");
        if (r.user != null && length > 0 && Math.max(i(r.body, "played"), position) * 100L >= (long) percent * length) {
            remove(arr(r.user, "_completed"), s(m, "id"));
            arr(r.user, "_completed").add(s(m, "id"));
        }
        return ok(new JsonObject());
    }

    private Ans receipt(Req r) {
        if (!r.q("status").equals("received") && !r.q("status").equals("opened")) return error(422, "Status invalido");
        arr(store, "notification_receipts").add(o("notification_id", r.p("id"), "status", r.q("status"), "token", r.q("token"),
                "user_id", r.user == null ? null : s(r.user, "id"), "date", Time.now()));
        return ok(new JsonObject());
    }

    // ---------------------------------------------------------------------------------------------- session and users

    private Ans login(Req r) {
        if (r.body.has("access_token")) return error(401, "Login social indisponivel");
        String login = s(r.body, "login").trim();
        JsonObject user = login.isEmpty() ? null : userByEmail(login);
        if (user == null || !s(user, "_password").equals(s(r.body, "password"))) return error(401, "E-mail ou senha invalidos");
        if (!b(user, "_verified")) return ok(o("status", "true", "verified", false, "message", "Confirme o codigo enviado para " + s(user, "email")));
        String token = token();
        obj(store, "sessions").addProperty(token, s(user, "id"));
        return ok(o("status", "true", "verified", true, "message", "Bem-vindo, " + s(user, "name")))
                .header("Set-Cookie", COOKIE + "=" + token + "; Path=/; HttpOnly");
    }

    private Ans logout(Req r) {
        if (r.token != null) obj(store, "sessions").remove(r.token);
        return ok(o("status", "true")).header("Set-Cookie", COOKIE + "=; Path=/; Max-Age=0");
    }

    private Ans passwordReset(Req r) {
        String email = s(obj(r.body, "password_reset"), "email").trim();
        if (email.isEmpty()) return error(422, "Informe o e-mail");
        if (userByEmail(email) == null) return error(404, "E-mail nao encontrado");
        // Nothing is e-mailed, although the answer says instructions were sent; the request is
        // only appended to the store's password_resets, where a test can find it.
        arr(store, "password_resets").add(o("email", email, "date", Time.now()));
        return ok(o("status", "true", "message", "Enviamos as instrucoes para " + email));
    }

    private Ans resendCode(Req r) {
        JsonObject user = userByEmail(s(r.body, "email").trim());
        if (user == null) return error(404, "E-mail nao encontrado");
        if (b(user, "_verified")) return error(422, "Esta conta ja foi confirmada");
        // No code is sent; the request is only recorded in email_verifies. The code that
        // verifyEmail accepts is the seed's "_code" of the user.
        arr(store, "email_verifies").add(o("email", s(user, "email"), "date", Time.now()));
        return ok(o("status", "true", "message", "Codigo reenviado para " + s(user, "email")));
    }

    /** The code of an unverified user, with that user's password, verifies the account. */
    private Ans verifyEmail(Req r) {
        for (JsonElement u : arr(store, "users")) {
            JsonObject user = u.getAsJsonObject();
            if (b(user, "_verified") || !s(user, "_code").equals(r.p("code"))) continue;
            if (!s(user, "_password").equals(s(obj(r.body, "user"), "password"))) return error(422, "Senha invalida");
            user.addProperty("_verified", true);
            user.remove("_code");
            return ok(o("status", "true"));
        }
        return error(422, "Codigo invalido");
    }

    private Ans userInfo(Req r) {
        if (r.user == null) return unauthorized();
        JsonObject info = pub(r.user);
        JsonElement payment = info.remove("payment_info");
        JsonArray achievements = pubs(items("achievements", arr(r.user, "_achievements")));
        JsonArray blocked = pubs(items("achievements", arr(r.user, "_achievements_blocked")));
        for (JsonElement a : achievements) a.getAsJsonObject().addProperty("blocked", false);
        for (JsonElement a : blocked) a.getAsJsonObject().addProperty("blocked", true);
        JsonObject answer = o("user", info, "achievements", achievements, "achievements_blocked", blocked, "channels", arr(r.user, "_channels").deepCopy(),
                "achievement_points", i(r.user, "achievement_points"), "achievement_rank", 0);
        for (JsonElement rank : ranking()) {
            if (s(rank.getAsJsonObject(), "name").equals(s(r.user, "name"))) answer.add("achievement_rank", rank.getAsJsonObject().get("position"));
        }
        if (r.q("payment").equals("true")) answer.add("payment_info", payment);
        return ok(answer);
    }

    /** The session user's parental control PIN: the right one lifts the user's parental limit (until signed out). */
    private Ans parentalPin(Req r) {
        if (r.user == null) return unauthorized();
        if (s(r.user, "_parental_pin").isEmpty() || !s(r.user, "_parental_pin").equals(s(r.body, "pin"))) return error(422, "PIN incorreto");
        r.user.addProperty("_parental_unlocked", true);
        return ok(o("status", "true"));
    }

    private Ans removeUser(Req r) {
        owner(r);
        if (!s(r.user, "_password").equals(s(obj(r.body, "user"), "password"))) return error(422, "Senha incorreta");
        remove(arr(store, "users"), s(r.user, "id"));
        JsonObject sessions = obj(store, "sessions");
        for (String token : new ArrayList<>(sessions.keySet())) if (s(sessions, token).equals(s(r.user, "id"))) sessions.remove(token);
        return ok(o("status", "true", "message", "Conta removida"));
    }

    private Ans switchProfile(Req r) {
        if (r.user == null) return unauthorized();
        JsonObject profile = byId(arr(r.user, "_profiles"), s(r.body, "profile"));
        if (profile == null) return notFound();
        if (profile.has("_pin") && !s(profile, "_pin").equals(s(r.body, "pin"))) return error(422, "PIN incorreto");
        return ok(o("status", "true", "message", "Perfil " + s(profile, "name")));
    }

    /** The seed's other players and the users with points, by points. */
    private JsonArray ranking() {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : arr(store, "ranks")) all.add(pub(e));
        for (JsonElement u : arr(store, "users")) {
            JsonObject uo = u.getAsJsonObject();
            if (i(uo, "achievement_points") > 0) all.add(o("name", s(uo, "name"), "points", i(uo, "achievement_points"), "thumb_url", s(uo, "thumb_url")));
        }
        all.sort((a, b) -> i(b, "points") - i(a, "points"));
        JsonArray out = new JsonArray();
        for (JsonObject rank : all) {
            rank.addProperty("position", out.size() + 1);
            out.add(rank);
        }
        return out;
    }

    // ---------------------------------------------------------------------------------------------- user groups, subscriptions, TVOD

    private Ans userGroup(Req r) {
        JsonObject g = byId("user_groups", r.p("id"));
        if (g == null) return notFound();
        return ok(merge(o("user_group", groupInfo(g, r.user)),
                paged("channels", "pagination", items("channels", arr(g, "_channels")), r.page("page"), 4, c -> channelInfo(c, r.user))));
    }

    private Ans pagseguro(Req r, String page) {
        // The session id is a random token; no session is opened with the payment provider, as the
        // real backend would do.
        return r.user == null ? unauthorized() : ok(o("pagseguro_session_id", token(), "page", "{base}" + page));
    }

    /**
     * Subscribe to a user group. A coupon with reload "true" only prices the plans; otherwise the plan ("duration")
     * is charged (see {@link #charge}) unless the user already has a running subscription to it, or to any group
     * while the instance's subscription_multiple is false.
     */
    private Ans subscribe(Req r) {
        if (r.user == null) return unauthorized();
        JsonObject g = byId("user_groups", r.p("id"));
        if (g == null) return notFound();
        JsonObject coupon = coupon(s(r.body, "coupon"), g, false);
        if (coupon == null && !s(r.body, "coupon").isEmpty()) return paymentError("coupon", "Cupom invalido");
        if (s(r.body, "reload").equals("true")) {
            // an empty code takes the coupon off: the plans at their own prices
            if (coupon == null) return ok(o("status", true, "coupon", null, "user_group", groupInfo(g, r.user)));
            JsonObject info = groupInfo(g, r.user), plans = obj(info, "plans");
            for (String k : plans == null ? new ArrayList<String>() : plans.keySet()) {
                plans.getAsJsonObject(k).addProperty("price", discounted(i(plans.getAsJsonObject(k), "price"), coupon));
            }
            return ok(o("status", true, "coupon", couponOut(coupon), "user_group", info));
        }
        if (b(g, "coupon_required") && coupon == null) return paymentError("coupon", "Cupom obrigatorio");
        for (JsonElement e : arr(r.user, "_subscriptions")) {
            if (s(e.getAsJsonObject(), "status").equals("expired")) continue;
            if (s(e.getAsJsonObject(), "user_group_id").equals(s(g, "id"))) return paymentError("base", "Voce ja possui uma assinatura deste plano");
            if (!b(obj(store, "instance"), "subscription_multiple")) return paymentError("base", "Nao e permitido ter mais de uma assinatura");
        }
        String duration = s(r.body, "duration");
        JsonObject plans = obj(g, "plans");
        for (String k : plans == null ? new ArrayList<String>() : plans.keySet()) if (duration.isEmpty() && i(obj(plans, k), "enabled") == 1) duration = k;
        JsonObject plan = obj(plans, duration);
        if (plan == null || i(plan, "enabled") != 1) return paymentError("base", "Plano invalido");
        int price = discounted(i(plan, "price"), coupon);
        String id = "s" + nextId();
        JsonObject errors = new JsonObject(), sub = charge(r.body, g, s(obj(g, "payment_gateway"), "provider"), coupon, price, id, errors);
        if (sub == null) return new Ans(422, o("status", false, "errors", errors));
        boolean byCoupon = s(sub, "payment_method").equals("coupon");
        merge(sub, o("id", id, "name", s(g, "name"), "user_group_id", s(g, "id"), "subscriptable_type", "UserGroup", "subscriptable_id", s(g, "id"),
                "duration", duration, "price", price, "installments", Math.max(1, i(r.body, "installments")), "recurrent", b(g, "recurrent") && !byCoupon,
                "trial_days", i(g, "trial_days"), "suspended", false, "current_period_start", Time.today(),
                "current_period_end", Time.plusMonths(byCoupon ? Math.max(1, i(coupon, "months")) : Time.months(duration))));
        insertFirst(arr(r.user, "_subscriptions"), sub);
        return ok(o("status", true, "user_group", groupInfo(g, r.user), "coupon", coupon == null ? null : couponOut(coupon)));
    }

    /** Buy or rent a TVOD media ("duration": rental|purchase): like a subscription, recorded in the user's TVODs. */
    private Ans payTvod(Req r) {
        if (r.user == null) return unauthorized();
        JsonObject m = target(r);
        if (m == null || !b(m, "tvod_enabled")) return notFound();
        String key = r.p("c").equals("audios") ? "audio" : "video";
        String type = !s(r.body, "duration").isEmpty() ? s(r.body, "duration") : m.has("tvod_rental_price") ? "rental" : "purchase";
        JsonObject price = obj(m, "tvod_" + type + "_price");
        if (price == null) return paymentError("base", "Opcao de compra invalida");
        JsonObject coupon = b(price, "coupon") ? coupon(s(r.body, "coupon"), null, true) : null;
        if (coupon == null && !s(r.body, "coupon").isEmpty()) return paymentError("coupon", "Cupom invalido");
        if (s(r.body, "reload").equals("true")) {
            if (coupon == null) return ok(o("status", true, "coupon", null, key, mediaInfo(m, r.user, true)));
            JsonObject info = mediaInfo(m, r.user, true), repriced = obj(info, "tvod_" + type + "_price");
            repriced.addProperty("price", discounted(i(repriced, "price"), coupon));
            return ok(o("status", true, "coupon", couponOut(coupon), key, info));
        }
        if (tvodUser(r.user, s(m, "id"))) return paymentError("base", "Voce ja possui este conteudo");
        int value = discounted(i(price, "price"), coupon);
        String id = "t" + nextId();
        JsonObject errors = new JsonObject(), tvod = charge(r.body, null, s(obj(price, "payment_gateway"), "provider"), coupon, value, id, errors);
        if (tvod == null) return new Ans(422, o("status", false, "errors", errors));
        merge(tvod, o("id", id, "name", s(m, "name") + (type.equals("rental") ? " - Aluguel" : " - Compra"),
                "subscriptable_type", key.equals("audio") ? "Audio" : "Video", "subscriptable_id", s(m, "id"), "duration", type,
                "price", value, "current_period_start", Time.today(),
                "current_period_end", type.equals("rental") ? Time.plusHours(Math.max(1, i(price, "duration"))) : null));
        insertFirst(arr(r.user, "_tvods"), tvod);
        return ok(o("status", true, key, mediaInfo(m, r.user, true), "coupon", coupon == null ? null : couponOut(coupon)));
    }

    /**
     * Charges one payment. "card" (or "credit_card") needs an unused token issued by this stand-in's gateway of the
     * same provider; "boleto" (or "bank_slip") needs payer name, cpf_cnpj and address and stays pending (keeping its payer) with an
     * invoice; "pix" stays pending; "coupon" needs a valid coupon. A group must list the method (a coupon always
     * goes). Returns the record's fields, or null with the errors filled.
     */
    private JsonObject charge(JsonObject data, JsonObject group, String provider, JsonObject coupon, int price, String id, JsonObject errors) {
        String method = s(data, "payment_method").replace("credit_card", "card").replace("bank_slip", "boleto");
        JsonObject record = o("payment_method", method, "invoices", new JsonArray());
        String invoice = "{base}invoices/" + id + ".pdf";
        if (group != null && !method.equals("coupon") && indexOf(arr(group, "payment_methods"), method) < 0) {
            addError(errors, "base", "Forma de pagamento nao aceita por este plano");
        } else if (method.equals("card")) {
            JsonObject card = null;
            for (JsonElement t : arr(store, "card_tokens")) {
                JsonObject to = t.getAsJsonObject();
                if (s(to, "token").equals(s(data, "card_token")) && !b(to, "used") && s(to, "provider").equals(provider)) card = to;
            }
            // An unused token issued by this server's own gateway endpoints for the same provider
            // pays any price at once. No card processor is contacted, and no amount, limit or
            // expiry is checked.
            if (card == null) return addError(errors, "base", "Cartao recusado: token invalido");
            card.addProperty("used", true);
            merge(record, o("status", "paid", "card_last_digits", s(card, "last4")));
            arr(record, "invoices").add(o("date", Time.today(), "status", "paid", "url", invoice, "value", price / 100.0, "expires_at", Time.today()));
        } else if (method.equals("boleto")) {
            JsonObject payer = obj(data, "payer"), address = obj(payer, "address");
            for (String k : new String[]{"name", "cpf_cnpj"}) if (s(payer, k).isBlank()) addError(errors, "payer." + k, "nao pode ficar em branco");
            for (String k : new String[]{"zip_code", "street", "number", "district", "city", "state"}) {
                if (s(address, k).isBlank()) addError(errors, "address." + k, "nao pode ficar em branco");
            }
            merge(record, o("status", "pending", "invoice_url", invoice, "invoice_expires_at", Time.plusDays(3), "_payer", payer));
            arr(record, "invoices").add(o("date", Time.today(), "status", "pending", "url", invoice, "value", price / 100.0, "expires_at", Time.plusDays(3)));
        } else if (method.equals("pix")) {
            merge(record, o("status", "pending", "invoice_expires_at", Time.plusDays(1)));
        } else if (method.equals("coupon")) {
            if (coupon == null) addError(errors, "coupon", "Informe um cupom");
            record.addProperty("status", "paid");
        } else {
            addError(errors, "base", "Forma de pagamento invalida");
        }
        return errors.size() > 0 ? null : record;
    }

    /** A coupon by code that is not expired and applies to the group (or to TVOD). */
    private JsonObject coupon(String code, JsonObject group, boolean tvod) {
        for (JsonElement e : arr(store, "coupons")) {
            JsonObject c = e.getAsJsonObject();
            if (!s(c, "code").equalsIgnoreCase(code.trim()) || b(c, "expired")) continue;
            if (tvod ? b(c, "tvod") : indexOf(arr(c, "user_groups"), s(group, "id")) >= 0) return c;
        }
        return null;
    }

    private static JsonObject couponOut(JsonObject c) {
        return o("id", s(c, "id"), "code", s(c, "code"), "description", s(c, "description"), "months", i(c, "months"));
    }

    private static int discounted(int price, JsonObject coupon) {
        return coupon == null ? price : price * (100 - i(coupon, "discount_percent")) / 100;
    }

    private Ans userList(Req r, String key, String name) {
        return ok(paged(name, "pagination", arr(owner(r), key), r.page("page"), 4, EitvServer::pub));
    }

    private Ans userItem(Req r, String key, String name) {
        return ok(o(name, pub(mine(r, key))));
    }

    private Ans cancelSubscription(Req r) {
        JsonObject sub = mine(r, "_subscriptions");
        if (!s(r.user, "_password").equals(s(obj(r.body, "subscription"), "password"))) return error(422, "Senha incorreta");
        if (!s(sub, "status").equals("paid") && !s(sub, "status").equals("pending")) return error(422, "Esta assinatura nao pode ser cancelada");
        merge(sub, o("status", "canceled", "recurrent", false));
        return ok(o("status", "true", "message", "Assinatura cancelada"));
    }

    private Ans reactivate(Req r) {
        JsonObject sub = mine(r, "_subscriptions");
        if (!s(sub, "status").equals("canceled")) return error(422, "Somente assinaturas canceladas podem ser reativadas");
        merge(sub, o("status", "paid", "recurrent", true));
        return ok(o("status", "true", "message", "Assinatura reativada"));
    }

    private Ans changeCard(Req r) {
        JsonObject sub = mine(r, "_subscriptions");
        for (JsonElement t : arr(store, "card_tokens")) {
            JsonObject card = t.getAsJsonObject();
            if (!s(card, "token").equals(s(r.body, "card_token")) || b(card, "used")) continue;
            card.addProperty("used", true);
            merge(sub, o("payment_method", "card", "card_last_digits", s(card, "last4")));
            r.user.addProperty("payment_card_last_4_digits", s(card, "last4"));
            return ok(o("status", "true", "message", "Cartao alterado"));
        }
        return error(422, "Cartao invalido");
    }

    // ---------------------------------------------------------------------------------------------- gateways (iugu, Vindi)

    private Ans iuguToken(Req r) {
        JsonObject card = obj(r.body, "data");
        String number = s(card, "number").replaceAll("\\D", ""), holder = (s(card, "first_name") + " " + s(card, "last_name")).trim();
        // Only the number of digits is checked: there is no Luhn check and no check of the expiry
        // month or year. Real gateways reject such numbers and dates.
        if (!gatewayAccepts || number.length() < 13 || number.length() > 19) return new Ans(422, o("errors", o("number", list("is not valid"))));
        if (s(card, "verification_value").length() != (brand(number).equals("AMEX") ? 4 : 3)) {
            return new Ans(422, o("errors", o("verification_value", list("is not valid"))));
        }
        // Any non-empty account_id is accepted, whereas the real gateway checks that the account
        // exists.
        if (s(r.body, "account_id").isEmpty()) return new Ans(401, o("errors", "Unauthorized"));
        return ok(o("id", issueToken("iugu", number, holder), "method", "credit_card", "test", b(r.body, "test"),
                "extra_info", o("display_number", "XXXX-XXXX-XXXX-" + last4(number), "bin", number.substring(0, 6),
                        "month", i(card, "month"), "year", i(card, "year"), "brand", brand(number), "holder_name", holder)));
    }

    private Ans vindiToken(Req r) {
        String number = s(r.body, "card_number").replaceAll("\\D", "");
        if (!gatewayAccepts || number.length() < 13 || number.length() > 19) {
            return new Ans(422, o("errors", list(o("id", "invalid_parameter", "parameter", "card_number", "message", "nao e valido"))));
        }
        // Any non-empty Authorization header passes; the real gateway checks that the public key
        // is valid.
        if (r.authorization.isEmpty()) {
            return new Ans(401, o("errors", list(o("id", "unauthorized", "parameter", "authorization", "message", "chave publica ausente"))));
        }
        return ok(o("payment_profile", o("gateway_token", issueToken("vindi", number, s(r.body, "holder_name")), "holder_name", s(r.body, "holder_name"),
                "card_number_last_four", last4(number), "payment_company", o("code", brand(number).toLowerCase()))));
    }

    private String issueToken(String provider, String number, String holder) {
        String token = (provider.equals("vindi") ? "vindi_" : "") + token().toUpperCase();
        arr(store, "card_tokens").add(o("token", token, "provider", provider, "last4", last4(number), "brand", brand(number), "holder", holder, "used", false));
        return token;
    }

    private static String last4(String number) { return number.substring(number.length() - 4); }

    private static String brand(String number) {
        // The brand comes from the first digit alone, so any number starting with 3 is AMEX and
        // any that starts with neither 3, 4 nor 5 is ELO. Real gateways tell brands apart by their
        // full BIN ranges.
        return number.startsWith("4") ? "VISA" : number.startsWith("5") ? "MASTERCARD" : number.startsWith("3") ? "AMEX" : "ELO";
    }

    // ---------------------------------------------------------------------------------------------- pages and documents

    private Ans certificate(Req r) {
        JsonObject a = byId("achievements", r.p("aid")), u = byId("users", r.p("uid"));
        return a == null || u == null ? notFound() : pdf("Certificado: " + s(u, "name") + " - " + s(a, "name"));
    }

    private Ans pixPage(Req r) {
        JsonObject sub = mine(r, "_subscriptions");
        return page(sub, "Pague com Pix (" + s(sub, "status") + ")", "management/users/" + r.p("uid") + "/subscriptions.json");
    }

    /** A small HTML page of a stored item: its name, what the page is, and a link. */
    private static Ans page(JsonObject item, String what, String link) {
        if (item == null) return notFound();
        String name = esc(s(item, "name"));
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + name + "</title></head><body><h1>" + name
                + "</h1><p>" + esc(what) + "</p><a href=\"{base}" + esc(link) + "\">" + esc(link) + "</a></body></html>";
        return new Ans(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String text) { return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }
    private static Ans pdf(String text) { return new Ans(200, "application/pdf", Documents.pdf(text)); }

    // ---------------------------------------------------------------------------------------------- views of stored items

    /** A media as the app reads it (MediaInfo), with the counts and the user-specific fields computed. */
    private JsonObject mediaInfo(JsonObject m, JsonObject user, boolean tvod) {
        JsonObject info = pub(m);
        if (m.has("_comments")) info.addProperty("comments", countComments(arr(m, "_comments")));
        if (s(m, "type").equals("playlist")) info.addProperty("num_media", arr(m, "_medias").size());
        if (m.has("_page_items")) info.add("page_items", pubs(items("page_items", arr(m, "_page_items"))));
        if (m.has("thumb_url")) info.add("image_metadata", imageMetadata(s(m, "thumb_url"), s(m, "poster_url")));
        if (m.has("parental_rating")) info.addProperty("user_parental_permission", parentalOk(user, s(m, "parental_rating")));
        if (!b(m, "tvod_enabled")) return info;
        info.addProperty("tvod_user", tvodUser(user, s(m, "id")));
        for (JsonElement t : tvod && user != null ? arr(user, "_tvods") : new JsonArray()) {
            if (!info.has("tvod_subscription") && s(t.getAsJsonObject(), "subscriptable_id").equals(s(m, "id"))) info.add("tvod_subscription", pub(t));
        }
        return info;
    }

    /** The sizes of a media's pictures: its thumb stands for a 320x180 picture, its poster for a 180x270 one. */
    private static JsonObject imageMetadata(String thumb, String poster) {
        JsonObject t = o("url", thumb, "width", 320, "height", 180), meta = o("thumb_width", 320, "thumb_height", 180, "thumbs", o("180p", t, "thumb", t));
        if (poster.isEmpty()) return meta;
        JsonObject p = o("url", poster, "width", 180, "height", 270);
        return merge(meta, o("poster_width", 180, "poster_height", 270, "posters", o("original", p, "thumb", p)));
    }

    private Function<JsonObject, JsonElement> mediaView(Req r) {
        return m -> mediaInfo(m, r.user, false);
    }

    private JsonObject channelInfo(JsonObject c, JsonObject user) {
        JsonObject info = pub(c);
        info.remove("subchannels");
        return merge(info, o("subscribed", user != null && indexOf(arr(user, "_channels"), s(c, "id")) >= 0,
                "num_media", arr(c, "_medias").size(), "user_parental_permission", true));
    }

    /** Subscribed: a subscription to the group that is running or awaiting its payment (boleto, pix). */
    private JsonObject groupInfo(JsonObject g, JsonObject user) {
        return merge(pub(g), o("subscribed", holds(g, user, true), "trial_user", false));
    }

    private static boolean holds(JsonObject g, JsonObject user, boolean orPending) {
        boolean held = false;
        for (JsonElement e : user == null ? new JsonArray() : arr(user, "_subscriptions")) {
            JsonObject sub = e.getAsJsonObject();
            held |= s(sub, "user_group_id").equals(s(g, "id")) && (running(sub) || orPending && s(sub, "status").equals("pending"));
        }
        return held;
    }

    /** A program with start and end computed from now (its "_start"/"_end" minutes). */
    private JsonObject programInfo(JsonObject p) {
        return merge(pub(p), o("start", Time.iso(start(p)), "end", Time.iso(end(p)), "comments", countComments(arr(p, "_comments"))));
    }

    private static long start(JsonObject program) { return Time.minuteNow() + i(program, "_start") * 60_000L; }
    private static long end(JsonObject program) { return Time.minuteNow() + i(program, "_end") * 60_000L; }

    /** Paid, in trial, or canceled but still in its period. */
    private static boolean running(JsonObject sub) {
        String status = s(sub, "status"), end = s(sub, "current_period_end");
        return (status.equals("paid") || status.equals("canceled") || status.equals("trial")) && (end.isEmpty() || end.compareTo(Time.today()) >= 0);
    }

    private static boolean tvodUser(JsonObject user, String mediaId) {
        for (JsonElement t : user == null ? new JsonArray() : arr(user, "_tvods")) {
            JsonObject to = t.getAsJsonObject();
            String end = s(to, "current_period_end");
            if (s(to, "subscriptable_id").equals(mediaId) && s(to, "status").equals("paid") && (end.isEmpty() || end.compareTo(Time.today()) >= 0)) return true;
        }
        return false;
    }

    /** A private channel is restricted unless the user has a running subscription to a group that holds it. */
    private boolean restricted(JsonObject channel, JsonObject user) {
        if (!s(channel, "security").equals("private")) return false;
        for (JsonElement g : arr(store, "user_groups")) {
            if (indexOf(arr(g.getAsJsonObject(), "_channels"), s(channel, "id")) >= 0 && holds(g.getAsJsonObject(), user, false)) return false;
        }
        return true;
    }

    /** A parental rating ("0": free for all, "10" ... "18") against the user's limit (parental_control; 0 = none). */
    private static boolean parentalOk(JsonObject user, String rating) {
        int limit = i(user, "parental_control");
        return limit <= 0 || b(user, "_parental_unlocked") || !rating.matches("\\d+") || Integer.parseInt(rating) <= limit;
    }

    private static String rating(JsonObject user, String key) { return s(obj(user, "_ratings"), key); }

    /** Adds a page of the item's comments ("comments", "comments_pagination"), 4 a page. */
    private JsonObject withComments(JsonObject answer, JsonObject item, JsonObject user, int page) {
        return merge(answer, paged("comments", "comments_pagination", arr(item, "_comments"), page, 4, c -> commentOut(c, user)));
    }

    private static JsonObject commentOut(JsonObject c, JsonObject user) {
        JsonArray replies = new JsonArray();
        for (JsonElement reply : arr(c, "replies")) replies.add(commentOut(reply.getAsJsonObject(), user));
        return merge(pub(c), o("replies", replies, "replies_count", replies.size(), "rating", rating(user, "comment:" + s(c, "id")),
                "user", o("id", s(c, "user_id"), "name", s(c, "user_name"), "thumb_url", "{base}users/" + s(c, "user_id") + "/retrieve?format=thumb")));
    }

    private static JsonObject findComment(JsonArray list, String id) {
        for (JsonElement e : list) {
            JsonObject found = s(e.getAsJsonObject(), "id").equals(id) ? e.getAsJsonObject() : findComment(arr(e.getAsJsonObject(), "replies"), id);
            if (found != null) return found;
        }
        return null;
    }

    private static int countComments(JsonArray list) {
        int n = list.size();
        for (JsonElement e : list) n += countComments(arr(e.getAsJsonObject(), "replies"));
        return n;
    }

    // ---------------------------------------------------------------------------------------------- store look-ups

    private JsonObject target(Req r) { return target(r.p("c"), r.p("id")); }

    /** A media by its collection and id; "programs" and "channels" name those lists. */
    private JsonObject target(String collection, String id) {
        if (collection.equals("programs") || collection.equals("channels")) return byId(collection, id);
        JsonObject m = byId("medias", id);
        return m != null && s(m, "collection").equals(collection) ? m : null;
    }

    /** An id of a seed list of items: a media, a page or a channel. */
    private JsonObject item(String id) {
        JsonObject found = byId("medias", id);
        found = found != null ? found : byId("pages", id);
        return found != null ? found : byId("channels", id);
    }

    /** The objects of a list of ids: from the store's list of that name, or (list null) medias, pages and channels. */
    private JsonArray items(String list, JsonArray ids) {
        JsonArray out = new JsonArray();
        for (JsonElement id : ids) {
            JsonObject found = list == null ? item(id.getAsString()) : byId(list, id.getAsString());
            if (found != null) out.add(found);
        }
        return out;
    }

    private JsonObject byId(String list, String id) { return byId(arr(store, list), id); }

    private static JsonObject byId(JsonArray list, String id) {
        for (JsonElement e : list) if (e.isJsonObject() && s(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        return null;
    }

    private JsonObject userByEmail(String email) {
        for (JsonElement u : arr(store, "users")) if (s(u.getAsJsonObject(), "email").equalsIgnoreCase(email)) return u.getAsJsonObject();
        return null;
    }

    private String nextId() {
        store.addProperty("next_id", i(store, "next_id") + 1);
        return s(store, "next_id");
    }

    private static String token() { return String.format("%032x", new BigInteger(128, RANDOM)); }

    // ---------------------------------------------------------------------------------------------- answers

    /** The session user, who must be the user of the path ("uid"); else a 401 / 403 refusal. */
    private static JsonObject owner(Req r) {
        if (r.user == null) throw new Refusal(unauthorized());
        if (!s(r.user, "id").equals(r.p("uid"))) throw new Refusal(error(403, "Acesso negado"));
        return r.user;
    }

    /** The item "sid" of the user's list under key, for its own user only; else a 401 / 403 / 404 refusal. */
    private static JsonObject mine(Req r, String key) {
        JsonObject item = byId(arr(owner(r), key), r.p("sid"));
        if (item == null) throw new Refusal(notFound());
        return item;
    }

    /** Thrown by a handler to answer at once with a refusal. */
    private static final class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final transient Ans answer;

        Refusal(Ans answer) {
            super(null, null, false, false);
            this.answer = answer;
        }
    }

    private static Ans ok(JsonElement body) { return new Ans(200, body); }
    private static Ans error(int status, String message) { return new Ans(status, o("status", "false", "error", message)); }
    private static Ans unauthorized() { return error(401, "Voce precisa entrar na sua conta"); }
    private static Ans notFound() { return error(404, "not found"); }
    private static Ans paymentError(String field, String message) { return new Ans(422, o("status", false, "errors", o(field, list(message)))); }

    private static JsonObject addError(JsonObject errors, String field, String message) {
        arr(errors, field).add(message);
        return null;
    }


    /** Page n of a list (size items a page) seen through view, and its pagination {current, last}. */
    private static JsonObject paged(String key, String paginationKey, JsonArray all, int page, int size, Function<JsonObject, JsonElement> view) {
        JsonArray slice = new JsonArray();
        for (int k = (page - 1) * size; k < all.size() && k < page * size; k++) slice.add(all.get(k));
        return o(key, map(slice, view), paginationKey, o("current", page, "last", page * size >= all.size()));
    }

    private static JsonArray map(JsonArray list, Function<JsonObject, JsonElement> view) {
        JsonArray out = new JsonArray();
        for (JsonElement e : list) out.add(view.apply(e.getAsJsonObject()));
        return out;
    }

    // ---------------------------------------------------------------------------------------------- JSON helpers

    /** A copy without the internal "_" keys, at every depth. */
    static JsonObject pub(JsonElement object) { return strip(object.deepCopy()).getAsJsonObject(); }
    static JsonArray pubs(JsonArray list) { return strip(list.deepCopy()).getAsJsonArray(); }

    private static JsonElement strip(JsonElement e) {
        if (e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) strip(x);
        if (e.isJsonObject()) for (String k : new ArrayList<>(e.getAsJsonObject().keySet())) {
            if (k.startsWith("_")) e.getAsJsonObject().remove(k); else strip(e.getAsJsonObject().get(k));
        }
        return e;
    }

    /** An object from keys and values (String, Number, Boolean, JsonElement or null). */
    static JsonObject o(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int k = 0; k + 1 < keysAndValues.length; k += 2) {
            Object v = keysAndValues[k + 1];
            o.add((String) keysAndValues[k], v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
        }
        return o;
    }

    private static JsonObject merge(JsonObject into, JsonObject... from) {
        for (JsonObject f : from) for (String k : f.keySet()) into.add(k, f.get(k));
        return into;
    }

    private static JsonArray list(Object... values) {
        JsonArray a = new JsonArray();
        for (Object v : values) a.add(v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
        return a;
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || !e.isJsonPrimitive() ? "" : e.getAsString();
    }

    static int i(JsonObject o, String key) {
        try {
            return (int) Double.parseDouble(s(o, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static boolean b(JsonObject o, String key) { return s(o, key).equals("true"); }

    static JsonObject obj(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    /** The array under key, created in the object when missing (a detached empty array when o is null). */
    static JsonArray arr(JsonObject o, String key) {
        if (o == null) return new JsonArray();
        if (!o.has(key) || !o.get(key).isJsonArray()) o.add(key, new JsonArray());
        return o.getAsJsonArray(key);
    }

    /** The position of an id in a list of ids or of objects with "id". */
    private static int indexOf(JsonArray list, String id) {
        for (int k = 0; k < list.size(); k++) {
            JsonElement e = list.get(k);
            if ((e.isJsonPrimitive() ? e.getAsString() : s(e.getAsJsonObject(), "id")).equals(id)) return k;
        }
        return -1;
    }

    private static void remove(JsonArray list, String id) { for (int k = indexOf(list, id); k >= 0; k = indexOf(list, id)) list.remove(k); }

    private static void insertFirst(JsonArray list, JsonElement value) {
        list.add(value);
        for (int k = list.size() - 1; k > 0; k--) list.set(k, list.get(k - 1));
        list.set(0, value);
    }

    // ---------------------------------------------------------------------------------------------- HTTP plumbing

    private interface Handler {
        Ans handle(Req r);
    }

    private record Route(String method, Pattern regex, List<String> names, Handler handler) {
    }

    /** Adds a route: "{name}" in the pattern matches one path segment, found later as r.p("name"). */
    private void on(String method, String pattern, Handler handler) {
        List<String> names = new ArrayList<>();
        for (Matcher m = Pattern.compile("\\{(\\w+)\\}").matcher(pattern); m.find(); ) names.add(m.group(1));
        routes.add(new Route(method, Pattern.compile(pattern.replace(".", "\\.").replaceAll("\\{\\w+\\}", "([^/]+?)")), names, handler));
    }

    private static final class Req {
        String method, path, token, authorization;
        final Map<String, String> query = new HashMap<>(), vars = new HashMap<>();
        JsonObject body = new JsonObject(), user;

        String p(String name) { return vars.get(name); }
        String q(String key) { return query.getOrDefault(key, ""); }

        /** A page number from the query: 1 when missing or not a positive number. */
        int page(String key) { return q(key).matches("0*[1-9]\\d{0,6}") ? Integer.parseInt(q(key)) : 1; }
    }

    private static final class Ans {
        final int status;
        final String type;
        final byte[] body;
        final List<String[]> headers = new ArrayList<>();

        Ans(int status, JsonElement json) {
            this(status, "application/json; charset=utf-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
        }

        Ans(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        Ans header(String name, String value) {
            headers.add(new String[]{name, value});
            return this;
        }
    }

    private void exchange(HttpExchange ex) throws IOException {
        String rawQuery = ex.getRequestURI().getRawQuery();
        requests.add(ex.getRequestMethod() + " " + ex.getRequestURI().getRawPath() + (rawQuery == null ? "" : "?" + rawQuery));
        try (ex) {
            byte[] body = ex.getRequestBody().readAllBytes();
            Ans answer;
            try {
                synchronized (store) {
                    answer = overLimit() ? error(429, "too many requests") : handle(ex, rawQuery, body);
                }
            } catch (RuntimeException e) {
                // An exception inside a handler becomes a 500 whose message is the exception's
                // text. The store keeps any changes the handler made before it threw.
                answer = error(500, String.valueOf(e));
            }
            byte[] bytes = answer.body;
            if (answer.type.startsWith("application/json") || answer.type.startsWith("text/html")) {
                bytes = new String(bytes, StandardCharsets.UTF_8).replace("{base}", url).getBytes(StandardCharsets.UTF_8);
            }
            ex.getResponseHeaders().set("Content-Type", answer.type);
            for (String[] h : answer.headers) ex.getResponseHeaders().add(h[0], h[1]);
            ex.sendResponseHeaders(answer.status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    /** The rate limit: at most requestLimit requests answered in any rolling minute (0 = no limit). */
    private boolean overLimit() {
        synchronized (recent) {
            long now = System.currentTimeMillis();
            while (!recent.isEmpty() && recent.peekFirst() <= now - 60_000) recent.pollFirst();
            if (requestLimit > 0 && recent.size() >= requestLimit) return true;
            recent.addLast(now);
            return false;
        }
    }

    private Ans handle(HttpExchange ex, String rawQuery, byte[] raw) {
        String body = new String(raw, StandardCharsets.UTF_8), type = ex.getRequestHeaders().getFirst("Content-Type");
        Req r = new Req();
        r.method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath().trim().replaceAll("\\s*/\\s*", "/").replaceAll("/+", "/");
        r.path = path.startsWith("/") ? path : "/" + path;
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] kv = pair.split("=", 2);
            if (!pair.isEmpty()) r.query.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
        }
        try {
            JsonElement parsed = body.isBlank() ? null : JsonParser.parseString(body);
            if (parsed != null && parsed.isJsonObject()) r.body = parsed.getAsJsonObject();
        } catch (RuntimeException notJson) {
            r.body = new JsonObject();
        }
        if (type != null && type.startsWith("multipart/form-data")) r.body = multipart(type, raw);
        String cookies = ex.getRequestHeaders().getFirst("Cookie"), auth = ex.getRequestHeaders().getFirst("Authorization");
        for (String c : cookies == null ? new String[0] : cookies.split(";")) {
            String[] kv = c.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals(COOKIE) && obj(store, "sessions").has(kv[1])) {
                r.token = kv[1];
                r.user = byId("users", s(obj(store, "sessions"), kv[1]));
            }
        }
        r.authorization = auth == null ? "" : auth;
        for (Route route : routes) {
            Matcher m = route.regex().matcher(r.path);
            if (!route.method().equals(r.method) || !m.matches()) continue;
            for (int k = 0; k < route.names().size(); k++) r.vars.put(route.names().get(k), m.group(k + 1));
            try {
                return route.handler().handle(r);
            } catch (Refusal refusal) {
                return refusal.answer;
            }
        }
        return notFound();
    }

    /**
     * A multipart/form-data body as nested objects, field "a[b][0]" as {"a": {"b": {"0": value}}}; a file's value is
     * {filename, content_type, data} (data: its bytes as ISO-8859-1 text).
     */
    private static JsonObject multipart(String type, byte[] raw) {
        JsonObject form = new JsonObject();
        String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        for (String part : new String(raw, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            String head = split < 0 ? "" : part.substring(0, split), data = split < 0 ? "" : part.substring(split + 4, Math.max(split + 4, part.length() - 2));
            Matcher name = Pattern.compile("; name=\"([^\"]*)\"").matcher(head), file = Pattern.compile("; filename=\"([^\"]*)\"").matcher(head);
            Matcher contentType = Pattern.compile("(?i)content-type: *(\\S+)").matcher(head);
            if (!name.find()) continue;
            JsonElement value = file.find() ? o("filename", file.group(1), "content_type", contentType.find() ? contentType.group(1) : "", "data", data)
                    : new com.google.gson.JsonPrimitive(new String(data.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            String[] keys = name.group(1).replace("]", "").split("\\[");
            JsonObject at = form;
            for (int k = 0; k < keys.length - 1; k++) {
                if (obj(at, keys[k]) == null) at.add(keys[k], new JsonObject());
                at = obj(at, keys[k]);
            }
            at.add(keys[keys.length - 1], value);
        }
        return form;
    }

    private static String decode(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }
}
