/*
 * Stands in for the LocalNow / WeatherScan experience server that the app reaches at the host of
 * its client config's "localnow" entry: it holds the experiences of data/localnow.json, locates
 * the experience nearest to the coordinates it is sent (the national one, Default on network OTT,
 * when none is within reach or the coordinates are missing), starts a session per start-session
 * call with a stream URL and the heartbeat interval, counts each session's heartbeats until a
 * heartbeat ends it, and serves each session's live HLS stream (playlists only, as the player
 * stand-in loads no segment). Calls must name an app id with its API key from the client config.
 */
package com.symerex.stub.server;

import static com.symerex.stub.server.Catalog.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

class LocalNowServer {

    private static final String NATIONAL = "Default";
    private static final String LOCALNOW_NETWORK = "OTT";
    private static final long SEGMENT_SECONDS = 6;

    private final JsonObject mData;
    /** API keys by app id, from the client config's LocalNow and WeatherScan entries. */
    private final Map<String, String> mApps = new HashMap<>();
    /** Sessions by the session id that their start named. */
    private final Map<String, JsonObject> mSessions = new HashMap<>();

    LocalNowServer(File dataDir, JsonObject clientConfig) throws IOException {
        mData = Catalog.read(new File(dataDir, "localnow.json")).getAsJsonObject();
        for (String key : new String[] {"localnow", "weatherscan"}) {
            if (clientConfig.has(key)) {
                mApps.put(str(clientConfig.getAsJsonObject(key), "app_id"), str(clientConfig.getAsJsonObject(key), "api_key"));
            }
        }
    }

    Backend.Response handle(Backend.Request r) {
        String[] path = r.path.substring(1).split("/");
        if ("hls".equals(path[0])) {
            return path.length == 4 ? master(path[1], path[2], r.q("session")) : path.length == 5 ? media(path[1], path[2], path[3])
                    : error(404, "No stream at " + r.path);
        }
        if (path.length < 4 || !mApps.containsKey(path[3]) || !mApps.get(path[3]).equals(r.q("apiKey"))) {
            return error(401, "Unknown application or API key");
        }
        JsonObject request = new JsonObject();
        request.addProperty("application", path[3]);
        JsonObject answer = new JsonObject();
        answer.add("request", request);
        switch (path[2] + "/" + path.length) {
            case "appExtAllExperiences/4":
                JsonArray experiences = new JsonArray();
                for (JsonElement e : mData.getAsJsonArray("experiences")) {
                    experiences.add(experience(e.getAsJsonObject()));
                }
                JsonObject all = new JsonObject();
                all.add("experiences", experiences);
                answer.add("response", all);
                return Backend.Response.json(200, answer);
            case "appExtLocate/4":
                for (String name : new String[] {"latitude", "longitude", "zipcode"}) {
                    request.addProperty(name, r.q(name) == null ? "" : r.q(name));
                }
                JsonObject located = new JsonObject();
                located.add("experience", experience(locate(r.q("latitude"), r.q("longitude"))));
                located.addProperty("zipcode", str(request, "zipcode"));
                answer.add("response", located);
                return Backend.Response.json(200, answer);
            case "appExtStartSession/6":
                return startSession(r, path[4], path[5], answer);
            case "appExtSessionState/6":
                JsonObject session = mSessions.get(path[4]);
                if (session == null || !session.get("active").getAsBoolean()) {
                    return error(404, "No active session " + path[4]);
                }
                boolean active = Boolean.parseBoolean(path[5]);
                session.addProperty("active", active);
                session.addProperty("heartbeats", session.get("heartbeats").getAsInt() + (active ? 1 : 0));
                request.addProperty("sessionId", path[4]);
                request.addProperty("active", active);
                answer.addProperty("response", active ? session.get("heartbeats").getAsInt() + " heartbeats" : "ended");
                return Backend.Response.json(200, answer);
            default:
                return error(404, "No resource at " + r.path);
        }
    }

    /** A new session of the experience for the session id, with its stream and heartbeat interval. */
    private Backend.Response startSession(Backend.Request r, String network, String experienceId, JsonObject answer) {
        JsonObject experience = null;
        for (JsonElement e : mData.getAsJsonArray("experiences")) {
            if (str(e.getAsJsonObject(), "network").equals(network) && str(e.getAsJsonObject(), "experienceId").equals(experienceId)) {
                experience = e.getAsJsonObject();
            }
        }
        if (experience == null || r.q("sessionId") == null || r.q("sessionId").isEmpty()) {
            return error(404, "No experience " + network + "/" + experienceId + " or no session id");
        }
        JsonObject session = new JsonObject();
        session.addProperty("token", UUID.randomUUID().toString());
        session.addProperty("network", network);
        session.addProperty("experienceId", experienceId);
        session.addProperty("active", true);
        session.addProperty("heartbeats", 0);
        mSessions.put(r.q("sessionId"), session);
        JsonObject request = answer.getAsJsonObject("request");
        request.addProperty("network", network);
        request.addProperty("experienceId", experienceId);
        for (String name : new String[] {"sessionId", "deviceType", "platform", "model"}) {
            request.addProperty(name, r.q(name) == null ? "" : r.q(name));
        }
        JsonObject started = new JsonObject();
        started.addProperty("experienceURL", "https://" + r.host + "/hls/" + network + "/" + experienceId
                + "/master.m3u8?session=" + str(session, "token"));
        started.addProperty("sessionActiveInterval", mData.get("session_active_interval").getAsInt());
        answer.add("response", started);
        return Backend.Response.json(200, answer);
    }

    /** The LocalNow experience nearest to the coordinates within the radius, else the national one. */
    private JsonObject locate(String latitude, String longitude) {
        JsonObject nearest = null;
        double best = mData.get("radius_km").getAsDouble();
        for (JsonElement e : mData.getAsJsonArray("experiences")) {
            JsonObject experience = e.getAsJsonObject();
            if (LOCALNOW_NETWORK.equals(str(experience, "network")) && experience.has("latitude")) {
                try {
                    double km = distanceKm(Double.parseDouble(latitude), Double.parseDouble(longitude),
                            experience.get("latitude").getAsDouble(), experience.get("longitude").getAsDouble());
                    if (km <= best) {
                        best = km;
                        nearest = experience;
                    }
                } catch (RuntimeException notCoordinates) {
                    break;
                }
            }
        }
        if (nearest == null) {
            for (JsonElement e : mData.getAsJsonArray("experiences")) {
                if (LOCALNOW_NETWORK.equals(str(e.getAsJsonObject(), "network")) && NATIONAL.equals(str(e.getAsJsonObject(), "experienceId"))) {
                    nearest = e.getAsJsonObject();
                }
            }
        }
        return nearest;
    }

    /** The great-circle distance between two points. */
    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static JsonObject experience(JsonObject data) {
        JsonObject experience = new JsonObject();
        for (String name : new String[] {"experienceId", "description", "network", "state"}) {
            experience.addProperty(name, str(data, name));
        }
        return experience;
    }

    /** The master playlist of an active session's stream: two variants of the experience. */
    private Backend.Response master(String network, String experienceId, String token) {
        for (JsonObject session : mSessions.values()) {
            if (str(session, "token").equals(token) && session.get("active").getAsBoolean()
                    && str(session, "network").equals(network) && str(session, "experienceId").equals(experienceId)) {
                return playlist("#EXTM3U\n"
                        + "#EXT-X-STREAM-INF:BANDWIDTH=2000000,RESOLUTION=1280x720,CODECS=\"avc1.4d401f,mp4a.40.2\"\n720/playlist.m3u8\n"
                        + "#EXT-X-STREAM-INF:BANDWIDTH=600000,RESOLUTION=640x360,CODECS=\"avc1.4d401e,mp4a.40.2\"\n360/playlist.m3u8\n");
            }
        }
        return error(403, "No active session for this stream");
    }

    /** A variant's live media playlist: the last five segments up to now. */
    private Backend.Response media(String network, String experienceId, String variant) {
        long sequence = Catalog.now() / SEGMENT_SECONDS - 5;
        StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + SEGMENT_SECONDS
                + "\n#EXT-X-MEDIA-SEQUENCE:" + sequence + "\n");
        for (long i = sequence; i < sequence + 5; i++) {
            playlist.append("#EXTINF:").append(SEGMENT_SECONDS).append(".0,\n").append(network).append('-')
                    .append(experienceId).append('-').append(variant).append('-').append(i).append(".ts\n");
        }
        return playlist(playlist.toString());
    }

    private static Backend.Response playlist(String text) {
        return new Backend.Response(200, "application/vnd.apple.mpegurl", text.getBytes(StandardCharsets.UTF_8));
    }

    private static Backend.Response error(int status, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("error", message);
        return Backend.Response.json(status, body);
    }
}
