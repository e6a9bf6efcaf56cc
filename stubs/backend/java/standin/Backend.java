// Stand-in of the app's backend for tests and local runs: the answer to each request, computed from the data set.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * What the stand-in answers. Data (read once from the data directory): categories.json and
 * channels.json ({"ver":n,"data":[...]} in the app's Category and Channel shapes), programmes.json
 * (programme templates by epg_id), apps.json (update info by package), icons/ and apk/.
 */
final class Backend {
    /** The one app this backend serves: services, streams and icons answer only for it. */
    static final String PACKAGE = "com.dorravik.cherry";
    /** The constant MainActivity.playChannel appends to the text it signs. */
    static final String SIGN_SECRET = "YOUR_SIGN_SECRET";
    static final String TRIAL_CODE = "111111111111";

    static final int LOGIN_NOT_ACTIVATED = 20001;
    static final int LOGIN_BAD_REQUEST = 20003;
    static final int ACTIVE_BAD_REQUEST = 10002;
    static final int ACTIVE_INVALID_CODE = 10005;
    static final int ACTIVE_TRIAL_USED = 10008;
    static final int BAD_REQUEST = 1;
    static final int UNKNOWN = 2;

    private static final int SEGMENT_SECONDS = 2;
    /** The length of a live progressive stream (FLV, TS): it plays until the app loads another. */
    private static final long LIVE_SECONDS = 6 * 3600;
    /** How far back a live playlist of a channel with timeshift goes: as far as the app's time shift (3.5 h). */
    private static final long TIMESHIFT_SECONDS = 12600;
    /** A-law silence. */
    private static final byte SILENCE = (byte) 0xD5;
    private static final DateTimeFormatter DAY = DateTimeFormatter.BASIC_ISO_DATE;
    private static final String JSON = "application/json; charset=utf-8";
    private static final Pattern APK = Pattern.compile("/app/([\\w.-]+\\.apk)");
    private static final Pattern LIVE = Pattern.compile("/live/([\\w-]+)\\.(m3u8m|m3u8|flv|ts)");
    private static final Pattern REPLAY = Pattern.compile("/vod/live/([\\w-]+)\\.m3u8");
    private static final Pattern SEGMENT = Pattern.compile("/(?:live|vod/live)/([\\w-]+)/(\\d+)\\.ts");
    private static final Pattern ICON = Pattern.compile("/([^/]+)/([^/]+)");

    /** One answer: HTTP status, content type, body length and body. */
    record Reply(int status, String type, long length, InputStream body) {
        Reply(int status, String type, byte[] body) {
            this(status, type, body.length, new ByteArrayInputStream(body));
        }

        static Reply text(int status, String text) {
            return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private final Gson gson = new Gson();
    private final File dir;
    private final JsonObject categories;
    private final JsonObject channels;
    private final JsonObject programmes;
    private final JsonObject apps;

    Backend(File dir) throws IOException {
        this.dir = dir;
        categories = read("categories.json");
        channels = read("channels.json");
        programmes = read("programmes.json");
        apps = read("apps.json");
    }

    private JsonObject read(String name) throws IOException {
        File file = new File(dir, name);
        try {
            return JsonParser.parseString(Files.readString(file.toPath())).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new IOException("bad data file " + file, e);
        }
    }

    Reply answer(String method, String path, Map<String, String> query, String body) {
        if (method.equals("POST")) {
            switch (path) {
                case "/aaa/login":
                    return login(body);
                case "/aaa/active":
                    return active(body);
                case "/services/request":
                    return services(body);
                case "/epg/statistics":
                    return statistics(body);
                case "/epg/request":
                    return epg(body);
                default:
                    return Reply.text(404, "not found");
            }
        }
        if (!method.equals("GET")) {
            return Reply.text(405, "method not allowed");
        }
        if (path.equals("/app/detail/get")) {
            return appDetail(query.get("package"));
        }
        Matcher m;
        if ((m = APK.matcher(path)).matches()) {
            return apk(m.group(1));
        }
        if ((m = LIVE.matcher(path)).matches()) {
            return live(m.group(1), m.group(2), query);
        }
        if ((m = REPLAY.matcher(path)).matches()) {
            return replay(m.group(1), query);
        }
        if ((m = SEGMENT.matcher(path)).matches()) {
            return channel(m.group(1)) == null ? Reply.text(404, "no such channel") : segment(query);
        }
        if ((m = ICON.matcher(path)).matches()) {
            return icon(m.group(1), m.group(2));
        }
        return Reply.text(404, "not found");
    }

    // ---- licence and activation: always refused ----

    private Reply login(String body) {
        Map<String, Object> answer = new LinkedHashMap<>();
        if (decryptParam(body) == null) {
            answer.put("code", LOGIN_BAD_REQUEST);
            answer.put("msg", "bad request");
        } else {
            answer.put("code", LOGIN_NOT_ACTIVATED);
            answer.put("msg", "device not activated");
        }
        answer.put("token", "");
        return json(answer);
    }

    private Reply active(String body) {
        JsonObject param = decryptParam(body);
        Map<String, Object> answer = new LinkedHashMap<>();
        if (param == null) {
            answer.put("code", ACTIVE_BAD_REQUEST);
            answer.put("msg", "bad request");
        } else if (TRIAL_CODE.equals(string(param, "code"))) {
            answer.put("code", ACTIVE_TRIAL_USED);
            answer.put("msg", "trial already used");
        } else {
            answer.put("code", ACTIVE_INVALID_CODE);
            answer.put("msg", "invalid code");
        }
        return json(answer);
    }

    /** The ActiveParam JSON object inside an encrypted body, or null if there is none. */
    private static JsonObject decryptParam(String body) {
        try {
            return object(net.HttpUtil.decrypt(body));
        } catch (Exception e) {
            return null;
        }
    }

    // ---- categories and channels ----

    private Reply services(String body) {
        JsonObject request = object(body);
        if (request == null) {
            return failure(400, BAD_REQUEST, "bad request");
        }
        if (!PACKAGE.equals(string(request, "domain"))) {
            return failure(200, UNKNOWN, "unknown domain");
        }
        JsonObject list;
        switch (string(request, "action")) {
            case "categories":
                list = categories;
                break;
            case "channels":
                list = channels;
                break;
            default:
                return failure(200, UNKNOWN, "unknown action");
        }
        int ver = list.get("ver").getAsInt();
        JsonElement version = request.get("version");
        boolean current = version != null && version.isJsonPrimitive() && version.getAsJsonPrimitive().isNumber()
                && version.getAsInt() == ver;
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", 0);
        answer.put("msg", "ok");
        answer.put("ver", ver);
        answer.put("data", current ? new JsonArray() : list.get("data"));
        return json(answer);
    }

    private JsonObject channel(String channelId) {
        for (JsonElement element : channels.getAsJsonArray("data")) {
            if (channelId.equals(string(element.getAsJsonObject(), "channel_id"))) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    // ---- EPG ----

    private Reply statistics(String body) {
        JsonObject request = object(body);
        if (request == null) {
            return failure(400, BAD_REQUEST, "bad request");
        }
        Set<String> epgIds = epgIds();
        JsonElement asked = request.get("epgids");
        if (asked != null && asked.isJsonArray() && asked.getAsJsonArray().size() > 0) {
            Set<String> wanted = new LinkedHashSet<>();
            for (JsonElement id : asked.getAsJsonArray()) {
                wanted.add(id.getAsString());
            }
            epgIds.retainAll(wanted);
        }
        Map<String, Map<String, String>> data = new LinkedHashMap<>();
        for (String epgId : epgIds) {
            Map<String, String> days = new LinkedHashMap<>();
            for (LocalDate day : window()) {
                days.put(DAY.format(day), etag(events(epgId, day)));
            }
            data.put(epgId, days);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", 0);
        answer.put("msg", "ok");
        answer.put("data", data);
        return json(answer);
    }

    private Reply epg(String body) {
        JsonObject request = object(body);
        JsonElement infos = request == null ? null : request.get("infos");
        if (request == null || (infos != null && !infos.isJsonArray())) {
            return failure(400, BAD_REQUEST, "bad request");
        }
        String epgId = string(request, "epg_id");
        if (!epgIds().contains(epgId)) {
            return failure(200, UNKNOWN, "unknown epg_id");
        }
        List<LocalDate> window = window();
        List<Map<String, Object>> data = new ArrayList<>();
        for (JsonElement element : infos == null ? new JsonArray() : infos.getAsJsonArray()) {
            if (!element.isJsonObject()) {
                continue;
            }
            LocalDate day;
            try {
                day = LocalDate.parse(string(element.getAsJsonObject(), "date"), DAY);
            } catch (DateTimeParseException e) {
                continue;
            }
            if (!window.contains(day)) {
                continue;
            }
            List<Map<String, Object>> events = events(epgId, day);
            String etag = etag(events);
            if (!etag.equals(string(element.getAsJsonObject(), "etag"))) {
                Map<String, Object> dateEvent = new LinkedHashMap<>();
                dateEvent.put("date", DAY.format(day));
                dateEvent.put("etag", etag);
                dateEvent.put("epg_id", epgId);
                dateEvent.put("events", events);
                data.add(dateEvent);
            }
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", 0);
        answer.put("msg", "ok");
        answer.put("data", data);
        return json(answer);
    }

    /** The epg_ids of the channel list that have programme templates. */
    private Set<String> epgIds() {
        Set<String> ids = new LinkedHashSet<>();
        for (JsonElement element : channels.getAsJsonArray("data")) {
            String epgId = string(element.getAsJsonObject(), "epg_id");
            if (programmes.has(epgId)) {
                ids.add(epgId);
            }
        }
        return ids;
    }

    /** The days the guide covers: a week back to six days ahead of today (local date). */
    private static List<LocalDate> window() {
        LocalDate today = LocalDate.now();
        List<LocalDate> days = new ArrayList<>();
        for (int i = -7; i <= 6; i++) {
            days.add(today.plusDays(i));
        }
        return days;
    }

    /**
     * The programmes of one day: the templates in turn from local midnight to the next, starting
     * with a different one each day, the last one cut at midnight, as plain epoch seconds (UTC).
     */
    private List<Map<String, Object>> events(String epgId, LocalDate day) {
        JsonArray templates = programmes.getAsJsonArray(epgId);
        ZoneId zone = ZoneId.systemDefault();
        long dayStart = day.atStartOfDay(zone).toEpochSecond();
        long dayEnd = day.plusDays(1).atStartOfDay(zone).toEpochSecond();
        List<Map<String, Object>> events = new ArrayList<>();
        int next = (int) (day.toEpochDay() % templates.size());
        for (long start = dayStart; start < dayEnd; next++) {
            JsonObject template = templates.get(next % templates.size()).getAsJsonObject();
            long end = Math.min(start + template.get("minutes").getAsLong() * 60L, dayEnd);
            Map<String, Object> event = new LinkedHashMap<>();
            event.put("start", start);
            event.put("end", end);
            event.put("title", string(template, "title"));
            event.put("desc", string(template, "desc"));
            events.add(event);
            start = end;
        }
        return events;
    }

    /** The etag of a day: MD5 over the fields of its events. */
    private static String etag(List<Map<String, Object>> events) {
        StringBuilder text = new StringBuilder();
        for (Map<String, Object> event : events) {
            text.append(event.get("start")).append('|').append(event.get("end")).append('|')
                    .append(event.get("title")).append('|').append(event.get("desc")).append('\n');
        }
        return md5(text.toString());
    }

    // ---- update ----

    private Reply appDetail(String packageName) {
        JsonElement app = packageName == null ? null : apps.get(packageName);
        Map<String, Object> answer = new LinkedHashMap<>();
        if (app == null || !app.isJsonObject()) {
            answer.put("error_code", -1);
            answer.put("error_msg", "unknown package");
        } else {
            answer.put("versioncode", string(app.getAsJsonObject(), "versioncode"));
            answer.put("apk_path", "http://update.example/app/" + string(app.getAsJsonObject(), "apk"));
        }
        return json(answer);
    }

    private Reply apk(String name) {
        for (String packageName : apps.keySet()) {
            if (name.equals(string(apps.getAsJsonObject(packageName), "apk"))) {
                byte[] bytes = file("apk", name);
                if (bytes != null) {
                    return new Reply(200, "application/vnd.android.package-archive", bytes);
                }
            }
        }
        return Reply.text(404, "not found");
    }

    // ---- icons ----

    private Reply icon(String packageName, String name) {
        if (PACKAGE.equals(packageName)) {
            for (JsonElement element : channels.getAsJsonArray("data")) {
                if (name.equals(string(element.getAsJsonObject(), "icon"))) {
                    byte[] bytes = file("icons", name);
                    if (bytes != null) {
                        return new Reply(200, "image/png", bytes);
                    }
                }
            }
        }
        return Reply.text(404, "not found");
    }

    private byte[] file(String folder, String name) {
        File file = new File(new File(dir, folder), name);
        try {
            return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
        } catch (IOException e) {
            return null;
        }
    }

    // ---- streams ----

    private Reply live(String channelId, String ext, Map<String, String> query) {
        JsonObject channel = channel(channelId);
        if (channel == null || !ext.matches(extensions(string(channel, "url")))) {
            return Reply.text(404, "no such stream");
        }
        String refusal = refusal(channelId, query);
        if (refusal != null) {
            return Reply.text(403, refusal);
        }
        if (ext.startsWith("m3u8")) {
            long sequence = System.currentTimeMillis() / 1000L / SEGMENT_SECONDS;
            if (number(channel, "timeshift") > 0) { // the segments up to now
                return playlist(channelId, sequence - TIMESHIFT_SECONDS / SEGMENT_SECONDS, TIMESHIFT_SECONDS * 1000L, false);
            }
            return playlist(channelId, sequence, 3 * SEGMENT_SECONDS * 1000L, false);
        }
        return wav(LIVE_SECONDS * 1000L);
    }

    private Reply replay(String channelId, Map<String, String> query) {
        JsonObject channel = channel(channelId);
        if (channel == null) {
            return Reply.text(404, "no such channel");
        }
        if (number(channel, "playback") <= 0) {
            return Reply.text(403, "no playback on this channel");
        }
        String refusal = refusal(channelId, query);
        if (refusal != null) {
            return Reply.text(403, refusal);
        }
        long start;
        long end;
        try {
            start = Long.parseLong(query.getOrDefault("start_time", ""));
            end = Long.parseLong(query.getOrDefault("end_time", ""));
        } catch (NumberFormatException e) {
            return Reply.text(400, "bad start_time or end_time");
        }
        if (start >= end) {
            return Reply.text(400, "bad start_time or end_time");
        }
        if (start > System.currentTimeMillis()) {
            return Reply.text(403, "not recorded yet");
        }
        return playlist(channelId, 0, end - start, true);
    }

    /** A segment of a playlist: its length in ms is in the URI the playlist gave. */
    private static Reply segment(Map<String, String> query) {
        String ms = query.getOrDefault("ms", "");
        if (!ms.matches("\\d{1,8}") || Long.parseLong(ms) == 0) {
            return Reply.text(400, "bad ms");
        }
        return wav(Long.parseLong(ms));
    }

    /** The stream URL extensions that fit a channel's play type. */
    private static String extensions(String playType) {
        switch (playType) {
            case "http-hls":
                return "m3u8m|m3u8";
            case "http-flv":
                return "flv";
            case "http-ts":
                return "ts";
            default:
                return "";
        }
    }

    /**
     * Why a stream URL is refused, or null if it is accepted. Signed URLs (MainActivity.playChannel)
     * carry sign, expire, domain, nonce and token: sign = Base64(upper-case hex MD5 of
     * token_domain_channel_expire_nonce_SECRET), where token is the Base64 text as sent.
     * Unsigned ones (picture in picture, replay) carry source=mms-codec and domain.
     */
    private static String refusal(String channelId, Map<String, String> query) {
        if (!PACKAGE.equals(query.get("domain"))) {
            return "unknown domain";
        }
        String sign = query.get("sign");
        if (sign == null) {
            return "mms-codec".equals(query.get("source")) ? null : "not signed";
        }
        String token = query.getOrDefault("token", "");
        String nonce = query.getOrDefault("nonce", "");
        String expire = query.getOrDefault("expire", "");
        if (token.isEmpty() || nonce.isEmpty() || !expire.matches("\\d{1,18}")) {
            return "bad signature";
        }
        if (Long.parseLong(expire) < System.currentTimeMillis() / 1000L) {
            return "expired";
        }
        String source = token + "_" + PACKAGE + "_" + channelId + "_" + expire + "_" + nonce + "_" + SIGN_SECRET;
        String expected = Base64.getEncoder().encodeToString(
                md5(source).toUpperCase().getBytes(StandardCharsets.UTF_8));
        if (!MessageDigest.isEqual(expected.getBytes(StandardCharsets.UTF_8), sign.getBytes(StandardCharsets.UTF_8))) {
            return "bad signature";
        }
        return null;
    }

    /**
     * A media playlist of segments of SEGMENT_SECONDS, the last one cut to the length (live: a
     * sliding window of three segments, or of the last TIMESHIFT_SECONDS on a channel with
     * timeshift; replay: the programme from start_time to end_time).
     */
    private static Reply playlist(String channelId, long sequence, long lengthMs, boolean replay) {
        StringBuilder text = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n");
        text.append("#EXT-X-TARGETDURATION:").append(SEGMENT_SECONDS).append('\n');
        if (replay) {
            text.append("#EXT-X-PLAYLIST-TYPE:VOD\n");
        }
        text.append("#EXT-X-MEDIA-SEQUENCE:").append(sequence).append('\n');
        for (long i = sequence, left = lengthMs; left > 0; i++, left -= SEGMENT_SECONDS * 1000L) {
            long ms = Math.min(left, SEGMENT_SECONDS * 1000L);
            text.append(String.format(Locale.ROOT, "#EXTINF:%.3f,\n", ms / 1000.0));
            text.append(channelId).append('/').append(i).append(".ts?ms=").append(ms).append('\n');
        }
        if (replay) {
            text.append("#EXT-X-ENDLIST\n");
        }
        return new Reply(200, "application/vnd.apple.mpegurl", text.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A mono 8 kHz A-law WAV of silence of the given length, made as it is read: Media3 sniffs
     * the bytes, so it plays at every stream path (.flv, .ts, HLS segments).
     */
    private static Reply wav(long ms) {
        long samples = ms * 8;
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt((int) (36 + samples))
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 6)
                .putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt((int) samples);
        InputStream silence = new InputStream() {
            private long left = samples;

            @Override
            public int read() {
                if (left <= 0) {
                    return -1;
                }
                left--;
                return SILENCE & 0xff;
            }

            @Override
            public int read(byte[] buffer, int offset, int length) {
                if (left <= 0) {
                    return -1;
                }
                int n = (int) Math.min(length, left);
                Arrays.fill(buffer, offset, offset + n, SILENCE);
                left -= n;
                return n;
            }
        };
        return new Reply(200, "audio/wav", 44 + samples,
                new SequenceInputStream(new ByteArrayInputStream(header.array()), silence));
    }

    // ---- helpers ----

    private Reply json(Object answer) {
        return new Reply(200, JSON, gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private Reply failure(int status, int code, String msg) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", code);
        answer.put("msg", msg);
        return new Reply(status, JSON, gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    /** The JSON object in the text, or null. */
    private static JsonObject object(String text) {
        try {
            JsonElement element = JsonParser.parseString(text);
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** A string member, "" when missing or not a string. */
    private static String string(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element != null && element.isJsonPrimitive() ? element.getAsString() : "";
    }

    private static long number(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element != null && element.isJsonPrimitive() && element.getAsJsonPrimitive().isNumber()
                ? element.getAsLong() : 0L;
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
