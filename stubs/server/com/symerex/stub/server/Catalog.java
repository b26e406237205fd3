/*
 * Stands in for the content side of the app's vendor backend: the live line-up with its programs,
 * the on-demand series, episodes, movies and clips, the networks and the offers. It holds the data
 * files data/catalog.json and data/offers.json and does the look-ups by id, the program schedule
 * (computed for the coming days from each channel's rota at the time of the call), the search with
 * its filters, sorting, facets and paging, and the tiles that the managed lists refer to.
 */
package com.symerex.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

class Catalog {

    static final long DAY = 86400;
    /** Query parameters of a search that are not field filters. */
    private static final Set<String> NOT_FILTERS = new HashSet<>(Arrays.asList("q", "ref_types", "sort_by",
            "sort_direction", "offset", "length", "facets", "regions", "device", "firmware", "platform",
            "config_params", "content_types"));

    final List<JsonObject> mNetworks = new ArrayList<>();
    final List<JsonObject> mChannels = new ArrayList<>();
    final List<JsonObject> mSeries = new ArrayList<>();
    final List<JsonObject> mVod = new ArrayList<>();
    final List<JsonObject> mOffers = new ArrayList<>();
    /** Channels, series and on-demand items by id. */
    private final Map<String, JsonObject> mById = new HashMap<>();
    private final Map<String, JsonArray> mSchedules = new HashMap<>();
    private final JsonObject mRelatedOffers;
    /** The most hits that one search answer holds. */
    int mPageLimit = Integer.MAX_VALUE;

    Catalog(File dataDir) throws IOException {
        JsonObject catalog = read(new File(dataDir, "catalog.json")).getAsJsonObject();
        JsonObject offers = read(new File(dataDir, "offers.json")).getAsJsonObject();
        mRelatedOffers = offers.getAsJsonObject("related_offers");
        for (JsonElement e : offers.getAsJsonArray("offers")) {
            JsonObject offer = e.getAsJsonObject();
            offer.addProperty("thumbnail_id", str(offer, "offer_id"));
            offer.add("thumbnail_format_list", array("PNG"));
            mOffers.add(offer);
        }
        long today = now() / DAY * DAY;
        for (JsonElement e : catalog.getAsJsonArray("vod")) {
            JsonObject vod = e.getAsJsonObject();
            long start = today - vod.remove("age_days").getAsLong() * DAY;
            vod.addProperty("start_of_availability", start);
            vod.addProperty("upload_date", start);
            vod.addProperty("expires", start + 400 * DAY);
            add(mVod, vod);
        }
        for (JsonElement e : catalog.getAsJsonArray("series")) {
            add(mSeries, withChildren(e.getAsJsonObject()));
        }
        for (JsonElement e : catalog.getAsJsonArray("channels")) {
            JsonObject channel = e.getAsJsonObject();
            mSchedules.put(str(channel, "id"), channel.remove("schedule").getAsJsonArray());
            add(mChannels, channel);
        }
        for (JsonElement e : catalog.getAsJsonArray("networks")) {
            JsonObject network = e.getAsJsonObject();
            network.add("images", images("network-" + str(network, "network"), "primary"));
            mNetworks.add(network);
        }
    }

    /** Gives an item its art and the offers that sell its SKUs, and indexes it by id. */
    private void add(List<JsonObject> list, JsonObject item) {
        String id = str(item, "id");
        item.addProperty("thumbnail_id", id);
        item.add("thumbnail_formats", array("PNG"));
        item.add("images", images(id, "poster", "landscape", "wallpaper"));
        JsonArray offerInfos = new JsonArray();
        for (JsonObject offer : mOffers) {
            if (intersects(strings(offer.get("sku")), strings(item.get("sku_ids")))) {
                JsonObject info = new JsonObject();
                info.addProperty("offer_id", str(offer, "offer_id"));
                info.addProperty("offer_type", str(offer, "offer_type"));
                info.addProperty("quality", "HD");
                info.addProperty("price", str(offer.getAsJsonObject("billing"), "price"));
                info.addProperty("currency_code", str(offer.getAsJsonObject("billing"), "currency_code"));
                offerInfos.add(info);
            }
        }
        item.add("offers", offerInfos);
        list.add(item);
        mById.put(id, item);
    }

    /** Fills a series' children and dates from its episodes (the on-demand items naming it). */
    private JsonObject withChildren(JsonObject series) {
        List<JsonObject> episodes = new ArrayList<>();
        for (JsonObject vod : mVod) {
            if (str(vod, "series_id").equals(str(series, "id"))) {
                episodes.add(vod);
            }
        }
        sort(episodes, "season_number,episode_number", "asc,asc");
        JsonArray ids = new JsonArray();
        Set<String> formats = new LinkedHashSet<String>();
        long first = Long.MAX_VALUE, latest = 0, firstAired = Long.MAX_VALUE, lastAired = 0, expires = 0, latestDuration = 0;
        for (JsonObject episode : episodes) {
            ids.add(str(episode, "id"));
            formats.addAll(values(episode, "em_format_ssi"));
            long start = num(episode, "start_of_availability");
            first = Math.min(first, start);
            if (start >= latest) {
                latest = start;
                latestDuration = num(episode, "duration");
            }
            firstAired = Math.min(firstAired, num(episode, "original_air_date"));
            lastAired = Math.max(lastAired, num(episode, "original_air_date"));
            expires = Math.max(expires, num(episode, "expires"));
        }
        JsonObject folder = new JsonObject();
        folder.addProperty("name", "episode");
        folder.add("inventory_ids_list", ids);
        folder.addProperty("is_numbered_list", true);
        folder.addProperty("length", ids.size());
        folder.addProperty("total", ids.size());
        folder.addProperty("count", ids.size());
        JsonArray format = new JsonArray();
        format.add(folder);
        JsonObject children = new JsonObject();
        children.add("inventory_ids_list", ids);
        children.add("format", format);
        children.addProperty("expires", expires);
        children.addProperty("start_of_availability", first);
        children.addProperty("latest_duration", latestDuration);
        children.addProperty("latest_start_of_availability", latest);
        series.add("children", folder);
        series.add("format", format);
        series.add("vod_children", children);
        series.addProperty("start_of_availability", first);
        series.addProperty("upload_date", first);
        series.addProperty("expires", expires);
        series.addProperty("latest_start_of_availability", latest);
        series.addProperty("latest_duration", latestDuration);
        series.addProperty("earliest_original_air_date", firstAired);
        series.addProperty("latest_original_air_date", lastAired);
        JsonObject em = new JsonObject();
        em.addProperty("fieldName", "em_format_ssi");
        em.add("fieldValue", array(formats.toArray(new String[0])));
        JsonArray ems = new JsonArray();
        ems.add(em);
        series.add("extended_metadata_attribute", ems);
        return series;
    }

    JsonObject byId(String id) {
        return mById.get(id);
    }

    JsonObject offer(String offerId) {
        for (JsonObject offer : mOffers) {
            if (str(offer, "offer_id").equals(offerId)) {
                return offer;
            }
        }
        return null;
    }

    JsonObject vodByMediaId(String mediaId) {
        for (JsonObject vod : mVod) {
            if (str(vod, "media_id").equals(mediaId)) {
                return vod;
            }
        }
        return null;
    }

    /** The offers that the given offer is related to (its up-sells), in data order. */
    List<String> relatedOffers(String offerId) {
        return mRelatedOffers.has(offerId) ? strings(mRelatedOffers.get(offerId)) : Collections.<String>emptyList();
    }

    /** Program data runs from the start of yesterday to three days ahead of now. */
    static long[] programWindow() {
        long now = now();
        return new long[] {(now / DAY - 1) * DAY, now + 3 * DAY};
    }

    /**
     * The programs of a channel that overlap [from, to), inside the program window. Each channel
     * repeats its rota of shows, counted from the epoch, so the same time always gives the same
     * program and id.
     */
    List<JsonObject> programs(String channelId, long from, long to) {
        List<JsonObject> result = new ArrayList<>();
        JsonArray shows = mSchedules.get(channelId);
        long[] window = programWindow();
        long lo = Math.max(from, window[0]);
        long hi = Math.min(to, window[1]);
        if (shows == null || lo >= hi) {
            return result;
        }
        long cycle = 0;
        for (JsonElement show : shows) {
            cycle += num(show.getAsJsonObject(), "minutes") * 60;
        }
        long t = lo - lo % cycle;
        int i = 0;
        while (t < hi) {
            JsonObject show = shows.get(i).getAsJsonObject();
            long end = t + num(show, "minutes") * 60;
            if (end > lo) {
                result.add(program(mById.get(channelId), show, i, t, end, t / cycle));
            }
            t = end;
            i = (i + 1) % shows.size();
        }
        return result;
    }

    /** A program by its id, "channel id-start time"; null outside the program window. */
    JsonObject program(String programId) {
        int dash = programId.lastIndexOf('-');
        try {
            long start = Long.parseLong(programId.substring(dash + 1));
            for (JsonObject program : programs(programId.substring(0, dash), start, start + 1)) {
                if (num(program, "start_time") == start) {
                    return program;
                }
            }
        } catch (RuntimeException e) {
            // not a program id
        }
        return null;
    }

    private JsonObject program(JsonObject channel, JsonObject show, int index, long start, long end, long round) {
        JsonObject p = new JsonObject();
        String id = str(channel, "id") + "-" + start;
        p.addProperty("id", id);
        p.addProperty("name", str(show, "name"));
        p.addProperty("description", str(show, "description"));
        p.addProperty("type", "program");
        p.addProperty("channel_id", str(channel, "id"));
        p.addProperty("start_time", start);
        p.addProperty("end_time", end);
        p.addProperty("duration", end - start);
        p.addProperty("start_of_availability", start);
        p.addProperty("expires", end);
        p.add("genre_list", show.get("genre_list"));
        p.add("category", channel.get("category"));
        p.add("sku_ids", channel.get("sku_ids"));
        p.add("offers", channel.get("offers"));
        p.addProperty("child_protection_rating", str(show, "child_protection_rating"));
        p.addProperty("linked_channel_number", num(channel, "channel_number"));
        String thumbnail = str(channel, "id") + "-show" + index;
        JsonObject series = show.has("series_id") ? mById.get(str(show, "series_id")) : null;
        List<String> episodes = series != null
                ? strings(series.getAsJsonObject("children").get("inventory_ids_list")) : Collections.<String>emptyList();
        if (!episodes.isEmpty()) {
            // A series slot airs its episodes in turn, one per round of the rota.
            JsonObject episode = mById.get(episodes.get((int) (round % episodes.size())));
            thumbnail = str(episode, "id");
            p.addProperty("description", str(episode, "description"));
            p.addProperty("is_episode", true);
            p.addProperty("series_id", str(series, "id"));
            p.addProperty("series_name", str(series, "name"));
            p.addProperty("series_description", str(series, "description"));
            p.addProperty("episode_id", str(episode, "id"));
            p.addProperty("season_number", str(episode, "season_number"));
            p.addProperty("episode_number", str(episode, "episode_number"));
            p.addProperty("original_air_date", num(episode, "original_air_date"));
            p.addProperty("year", str(episode, "year"));
            p.addProperty("is_repeat", true);
        }
        p.addProperty("thumbnail_id", thumbnail);
        p.add("thumbnail_formats", array("PNG"));
        p.add("images", images(thumbnail, "poster", "landscape", "wallpaper"));
        return p;
    }

    /** The items of one search type; programs are those of the program window. */
    private List<JsonObject> itemsOfType(String refType) {
        switch (refType) {
            case "vod":
                return mVod;
            case "series":
                return mSeries;
            case "channel":
                return mChannels;
            case "program":
                List<JsonObject> programs = new ArrayList<>();
                long[] window = programWindow();
                for (JsonObject channel : mChannels) {
                    programs.addAll(programs(str(channel, "id"), window[0], window[1]));
                }
                return programs;
            default:
                return Collections.emptyList();
        }
    }

    /**
     * Searches the given types: every word of q must occur in the item's text, every other
     * parameter that names a field is a filter (any of its comma-separated values), then the
     * results are sorted by sort_by/sort_direction, counted per facet and paged by offset/length.
     *
     * @param details true for details.json hits (the whole item), false for id hits
     */
    JsonObject search(Map<String, String> query, boolean details) {
        List<String> refTypes = csv(query.containsKey("ref_types") ? query.get("ref_types") : "vod,series");
        List<String> words = words(query.get("q"));
        List<JsonObject> matches = new ArrayList<>();
        Map<JsonObject, String> types = new HashMap<>();
        for (String refType : refTypes) {
            for (JsonObject item : itemsOfType(refType)) {
                if (matchesText(item, words) && matchesFilters(item, query)) {
                    matches.add(item);
                    types.put(item, refType);
                }
            }
        }
        sort(matches, query.get("sort_by"), query.get("sort_direction"));
        JsonArray navigators = new JsonArray();
        for (String facet : csv(query.get("facets"))) {
            navigators.add(navigator(facet, matches));
        }
        JsonArray hits = new JsonArray();
        int offset = Math.max(0, integer(query.get("offset"), 0));
        int end = Math.min(matches.size(), offset + Math.min(mPageLimit, Math.max(0, integer(query.get("length"), 100))));
        for (int i = offset; i < end; i++) {
            JsonObject item = matches.get(i);
            String refType = types.get(item);
            JsonObject hit = new JsonObject();
            hit.addProperty("rank", i + 1);
            hit.addProperty("type", refType);
            if (details) {
                JsonObject result = new JsonObject();
                result.add(refType, item);
                hit.add("result", result);
            } else {
                hit.addProperty("ref_id", str(item, "id"));
                hit.addProperty("ref_type", refType);
            }
            hits.add(hit);
        }
        JsonObject response = new JsonObject();
        response.addProperty("total", matches.size());
        response.add("hits", hits);
        response.add("navigators", navigators);
        return response;
    }

    /** Names of items of the given types that start with the text given, or have a word that does. */
    JsonObject suggest(String q, String types, int length) {
        String prefix = q == null ? "" : q.trim().toLowerCase(Locale.US);
        JsonArray suggestions = new JsonArray();
        Set<String> seen = new HashSet<>();
        for (String refType : csv(types == null ? "program,series,vod" : types)) {
            for (JsonObject item : itemsOfType(refType)) {
                String name = str(item, "name");
                String lower = name.toLowerCase(Locale.US);
                if (!prefix.isEmpty() && (lower.startsWith(prefix) || lower.contains(" " + prefix))
                        && suggestions.size() < length && seen.add(lower)) {
                    JsonObject s = new JsonObject();
                    s.addProperty("id", str(item, "id"));
                    s.addProperty("name", name);
                    s.addProperty("key", name);
                    s.addProperty("description", str(item, "description"));
                    s.addProperty("type", refType);
                    suggestions.add(s);
                }
            }
        }
        JsonObject response = new JsonObject();
        response.addProperty("id", prefix);
        response.addProperty("total", suggestions.size());
        response.add("search_suggestions", suggestions);
        return response;
    }

    private static JsonObject navigator(String facet, List<JsonObject> items) {
        final Map<String, Integer> counts = new LinkedHashMap<>();
        for (JsonObject item : items) {
            for (String value : new LinkedHashSet<>(values(item, facet))) {
                counts.put(value, counts.containsKey(value) ? counts.get(value) + 1 : 1);
            }
        }
        List<String> names = new ArrayList<>(counts.keySet());
        Collections.sort(names, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                int byCount = counts.get(b) - counts.get(a);
                return byCount != 0 ? byCount : a.compareToIgnoreCase(b);
            }
        });
        JsonArray entries = new JsonArray();
        for (String name : names) {
            JsonObject entry = new JsonObject();
            entry.addProperty("name", name);
            entry.addProperty("count", counts.get(name));
            entry.addProperty("filter", facet + ":" + name);
            entries.add(entry);
        }
        JsonObject navigator = new JsonObject();
        navigator.addProperty("name", facet);
        navigator.addProperty("count", entries.size());
        navigator.add("entries", entries);
        return navigator;
    }

    private static List<String> words(String q) {
        List<String> words = new ArrayList<>();
        if (q != null) {
            for (String word : q.toLowerCase(Locale.US).replaceAll("[*\"]", " ").trim().split("\\s+")) {
                if (!word.isEmpty()) {
                    words.add(word);
                }
            }
        }
        return words;
    }

    private static boolean matchesText(JsonObject item, List<String> words) {
        StringBuilder text = new StringBuilder();
        for (String field : new String[] {"name", "description", "series_name", "network", "actors_list",
                "directors_list", "genre_list"}) {
            text.append(' ').append(values(item, field).toString().toLowerCase(Locale.US));
        }
        for (String word : words) {
            if (text.indexOf(word) < 0) {
                return false;
            }
        }
        return true;
    }

    private static boolean matchesFilters(JsonObject item, Map<String, String> query) {
        for (Map.Entry<String, String> filter : query.entrySet()) {
            if (!NOT_FILTERS.contains(filter.getKey()) && !filter.getValue().isEmpty()) {
                List<String> wanted = new ArrayList<>();
                for (String value : csv(filter.getValue())) {
                    wanted.add(value.toLowerCase(Locale.US));
                }
                List<String> have = new ArrayList<>();
                for (String value : values(item, filter.getKey())) {
                    have.add(value.toLowerCase(Locale.US));
                }
                if (!intersects(wanted, have)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Sorts by the comma-separated fields, each ascending unless its direction is "desc". */
    static void sort(List<JsonObject> items, String sortBy, String directions) {
        final List<String> fields = csv(sortBy);
        final List<String> dirs = csv(directions);
        Collections.sort(items, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                for (int i = 0; i < fields.size(); i++) {
                    JsonElement x = a.get(fields.get(i));
                    JsonElement y = b.get(fields.get(i));
                    int c;
                    if (isNumber(x) && isNumber(y)) {
                        c = Double.compare(x.getAsDouble(), y.getAsDouble());
                    } else {
                        c = String.valueOf(values(a, fields.get(i))).compareToIgnoreCase(String.valueOf(values(b, fields.get(i))));
                    }
                    if (c != 0) {
                        return i < dirs.size() && "desc".equalsIgnoreCase(dirs.get(i)) ? -c : c;
                    }
                }
                return 0;
            }
        });
    }

    /** The tile that a managed list shows for an item of the catalog; null for an unknown one. */
    JsonObject tile(String refType, String refId, int position) {
        JsonObject item = "offer".equals(refType) ? offer(refId) : byId(refId);
        if (item == null) {
            return null;
        }
        JsonObject tile = new JsonObject();
        tile.addProperty("ref_id", refId);
        tile.addProperty("ref_type", refType);
        tile.addProperty("display_position", position);
        tile.addProperty("name", str(item, "name"));
        tile.addProperty("description", str(item, "description"));
        tile.addProperty("thumbnail_id", str(item, "thumbnail_id"));
        if ("offer".equals(refType)) {
            tile.add("thumbnail_format_list", item.get("thumbnail_format_list"));
            tile.add("sku_ids", item.get("sku"));
            tile.addProperty("offer_type", str(item, "offer_type"));
            JsonArray offers = new JsonArray();
            offers.add(item);
            tile.add("offers", offers);
            return tile;
        }
        tile.add("thumbnail_format_list", item.get("thumbnail_formats"));
        tile.add("images", item.get("images"));
        for (String field : new String[] {"category", "genre_list", "sku_ids"}) {
            tile.add(field, item.has(field) ? item.get(field) : new JsonArray());
        }
        for (String field : new String[] {"network", "series_id", "series_name", "child_protection_rating",
                "start_of_availability", "original_air_date"}) {
            tile.addProperty(field, str(item, field));
        }
        if ("series".equals(refType)) {
            tile.addProperty("series_id", refId);
            tile.addProperty("series_name", str(item, "name"));
        } else if ("vod".equals(refType)) {
            tile.addProperty("duration", num(item, "duration"));
            List<String> formats = values(item, "em_format_ssi");
            tile.addProperty("em_format", formats.isEmpty() ? "" : formats.get(0));
        }
        return tile;
    }

    // ---- small JSON helpers ----

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static JsonElement read(File file) throws IOException {
        return new JsonParser().parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static long num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return isNumber(e) ? e.getAsLong() : 0;
    }

    private static boolean isNumber(JsonElement e) {
        return e != null && e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber();
    }

    static int integer(String value, int fallback) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    static List<String> csv(String value) {
        List<String> list = new ArrayList<>();
        if (value != null) {
            for (String part : value.split(",")) {
                if (!part.trim().isEmpty()) {
                    list.add(part.trim());
                }
            }
        }
        return list;
    }

    static List<String> strings(JsonElement e) {
        List<String> list = new ArrayList<>();
        if (e != null && e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) {
                list.add(item.getAsString());
            }
        } else if (e != null && e.isJsonPrimitive()) {
            list.add(e.getAsString());
        }
        return list;
    }

    /** A field's values; em_format_ssi is read from the extended metadata. */
    static List<String> values(JsonObject item, String field) {
        if ("em_format_ssi".equals(field)) {
            List<String> list = new ArrayList<>();
            if (item.has("extended_metadata_attribute")) {
                for (JsonElement em : item.getAsJsonArray("extended_metadata_attribute")) {
                    if (field.equals(str(em.getAsJsonObject(), "fieldName"))) {
                        list.addAll(strings(em.getAsJsonObject().get("fieldValue")));
                    }
                }
            }
            return list;
        }
        return strings(item.get(field));
    }

    static boolean intersects(List<String> a, List<String> b) {
        return !Collections.disjoint(a, b);
    }

    static JsonArray array(String... values) {
        JsonArray array = new JsonArray();
        for (String value : values) {
            array.add(value);
        }
        return array;
    }

    private static JsonArray images(String id, String... names) {
        JsonArray images = new JsonArray();
        for (String name : names) {
            JsonObject image = new JsonObject();
            image.addProperty("id", id + "-" + name);
            image.addProperty("name", name);
            image.add("formats", array("PNG"));
            images.add(image);
        }
        return images;
    }
}
