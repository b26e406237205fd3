/*
 * Stands in for the app's vendor HTTP backend (the core, identity, prefs, guide and aggregator
 * services on data.service.example and auth.service.example): it routes each request by its path
 * and answers from the data files (see Catalog) and from what it keeps in memory per profile
 * (tokens, devices, favorites, recents, notification settings, stream sessions, purchases), and
 * serves the opt-out page of the measurement SDK's stand-in (nielsen.service.example/optout) and
 * Facebook's Graph calls (graph.facebook.com: /me and the profile picture of the test user that
 * an access token names, see graphMe).
 * The LocalNow server's calls and streams (/api/v1/..., /hls/...) go to LocalNowServer.
 * Sign-in is a plain stand-in: tokens are issued to any identity the request names. Billing is a
 * plain stand-in too: every purchase answers unpaid, and only a test's own setPaid call makes an
 * offer paid for a profile.
 */
package com.symerex.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.symerex.stub.server.Catalog.array;
import static com.symerex.stub.server.Catalog.csv;
import static com.symerex.stub.server.Catalog.integer;
import static com.symerex.stub.server.Catalog.num;
import static com.symerex.stub.server.Catalog.str;
import static com.symerex.stub.server.Catalog.strings;

/**
 * Tries each request against the route table in order and dispatches the first match by its route
 * name. All state lives in this object's maps and is gone with the object, and the test hooks
 * (setPaid, setTokenLifetime, setSearchPageLimit) change answers directly. Any exception a handler
 * throws is answered as a 400 carrying the exception's text.
 */
public class Backend {

    /** One HTTP request as the server read it; the path is decoded and the query merged. */
    public static class Request {
        public String method;
        public String host;
        public String path;
        public final Map<String, String> query = new HashMap<>();
        /** Header names in lower case. */
        public final Map<String, String> headers = new HashMap<>();
        public String body = "";
        /**
         * Filled by handle with the matched route's captures, in order. {cpv} captures nothing, so
         * p(0) is the first '*' segment after carrier/product/version.
         */
        final List<String> mGroups = new ArrayList<>();

        String p(int i) {
            return mGroups.get(i);
        }

        String q(String name) {
            return query.get(name);
        }

        JsonObject json() {
            JsonElement e = body.isEmpty() ? null : new JsonParser().parse(body);
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }
    }

    /** One HTTP response. */
    public static class Response {
        public final int status;
        public final String contentType;
        public final byte[] body;

        Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Response json(int status, JsonElement body) {
            return new Response(status, "application/json; charset=UTF-8", body.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** What the backend keeps for one profile. */
    private static class Account {
        final JsonObject mProfile;
        final Map<String, JsonObject> mDevices = new LinkedHashMap<>();
        final Map<String, JsonObject> mFavorites = new LinkedHashMap<>();
        /** Recents by ref_id, and the events posted for each recent_id. */
        final Map<String, JsonObject> mRecents = new LinkedHashMap<>();
        final Map<String, JsonArray> mHistory = new HashMap<>();
        final Map<String, JsonObject> mNotificationSettings = new LinkedHashMap<>();
        final Map<String, JsonObject> mPurchases = new LinkedHashMap<>();
        final Map<String, String> mPartnerAccounts = new HashMap<>();
        /** Stream sessions by native device id. */
        final Map<String, JsonObject> mStreams = new LinkedHashMap<>();

        Account(JsonObject profile) {
            mProfile = profile;
        }

        String id() {
            return str(mProfile, "profile_id");
        }
    }

    private static final String CPV = "[^/]+/[^/]+/[^/]+";
    private static final long TOKEN_LIFETIME = 3600;
    /**
     * This one PNG answers every image route (thumbnails, seek thumbnails, Graph profile
     * pictures), whatever size or id is asked for.
     */
    private static final byte[] PLACEHOLDER_PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAABAAAAAJCAAAAAAeQfPuAAAAD0lEQVR42mNoQAMMg0QAAIXUSAG1CN3UAAAAAElFTkSuQmCC");

    private final List<Object[]> mRoutes = new ArrayList<>();
    private final Catalog mCatalog;
    private final JsonObject mConfig;
    private final JsonObject mTiles;
    private final LocalNowServer mLocalNow;
    /** Accounts by the identity that signed in (line number, user name, external id). */
    private final Map<String, Account> mAccounts = new HashMap<>();
    private final Map<String, Account> mProfiles = new HashMap<>();
    /**
     * Access token to {Account, absolute expiry}. Entries are never removed: an expired token
     * simply stops matching in bearer.
     */
    private final Map<String, Object[]> mAccessTokens = new HashMap<>();
    /**
     * Refresh tokens and authorization codes are single use, since tokens() removes them when it
     * redeems them.
     */
    private final Map<String, Account> mRefreshTokens = new HashMap<>();
    private final Map<String, Account> mCodes = new HashMap<>();
    /**
     * One counter for every id minted here (profiles, purchases, favorites, recents, streams,
     * transactions), so ids never repeat across kinds.
     */
    private long mNextId = 1000;
    private long mTokenLifetime = TOKEN_LIFETIME;

    public Backend(File dataDir) throws IOException {
        mCatalog = new Catalog(dataDir);
        mConfig = Catalog.read(new File(dataDir, "config.json")).getAsJsonObject();
        mTiles = Catalog.read(new File(dataDir, "tiles.json")).getAsJsonObject();
        mLocalNow = new LocalNowServer(dataDir, mConfig.getAsJsonObject("client_config"));
        route("POST", "/identity/v5/oauth2/{cpv}/tokens.json", "tokens");
        route("POST", "/identity/v5/oauth2/{cpv}/authorization_code.json", "authorizationCode");
        route("GET", "/identity/v5/oauth2/{cpv}/*/network_change/tokens.json", "networkChangeTokens");
        route("GET", "/core/v5/config/{cpv}/client_config.json", "clientConfig");
        route("GET", "/core/v5/config/{cpv}/ab_config.json", "abConfig");
        route("GET", "/core/v5/config/{cpv}/app_check.json", "appCheck");
        route("GET", "/core/v5/config/{cpv}/*/*/url_template.json", "urlTemplate");
        route("GET", "/core/v5/resource/{cpv}/android/*", "dictionary");
        route("GET", "/core/v5/session/{cpv}/current/profile.json", "profile");
        route("POST", "/core/v5/accounts/{cpv}/*/profiles.json", "updateProfile");
        route("GET", "/core/v5/accounts/{cpv}/*/devices.json", "devices");
        route("POST", "/core/v5/accounts/{cpv}/*/devices.json", "registerDevice");
        route("DELETE", "/core/v5/accounts/{cpv}/*/devices.json", "deregisterDevice");
        route("GET", "/core/v5/accounts/{cpv}/*/devices/stat.json", "deviceStat");
        route("PUT", "/core/v5/accounts/{cpv}/*/*/account", "putPartnerAccount");
        route("GET", "/core/v5/accounts/{cpv}/*/*/account", "partnerAccount");
        route("GET", "/core/v5/offer/{cpv}/offers.json", "offers");
        route("GET", "/core/v5/offer/{cpv}/offers/*.json", "offerIds");
        route("GET", "/core/v5/offer/{cpv}/related_offers.json", "relatedOffers");
        route("GET", "/core/v5/purchase/{cpv}/*/purchases.json", "purchases");
        route("POST", "/core/v5/purchase/{cpv}/*/*/purchase.json", "purchase");
        route("POST", "/core/v5/purchase/{cpv}/*/*/cancel.json", "cancel");
        route("*", "/proxy/v5/accounts/{cpv}/**", "prepaid");
        route("GET", "/core/v5/blackout/{cpv}/*/*/*.json", "blackout");
        route("POST", "/core/v5/stream_sessions/{cpv}/*/*/*.json", "streamSession");
        route("GET", "/core/v5/prefs/{cpv}/default/*/favorite_lists/favorites.json", "favorites");
        route("POST", "/core/v5/prefs/{cpv}/default/*/favorite_lists/favorites.json", "addFavorites");
        route("DELETE", "/core/v5/prefs/{cpv}/default/*/favorite_lists/favorites/*.json", "removeFavorites");
        route("*", "/core/v5/prefs/{cpv}/default/*/notification_settings.json", "notificationSettings");
        route("GET", "/core/v5.1/prefs/{cpv}/*/recents.json", "recents");
        route("POST", "/core/v5.1/prefs/{cpv}/*/recents.json", "addRecents");
        route("GET", "/core/v5.1/prefs/{cpv}/*/recents/history.json", "recentsHistory");
        route("DELETE", "/core/v5.1/prefs/{cpv}/*/recents/history.json", "removeRecentsHistory");
        route("DELETE", "/core/v5.1/prefs/{cpv}/*/recents/*.json", "removeRecent");
        route("GET", "/guide/v5/lineup/{cpv}/default/live/*.json", "lineup");
        route("GET", "/guide/v5/lineup/{cpv}/default/network.json", "networks");
        route("GET", "/guide/v5/lineup/{cpv}/default/ondemand/series.json", "series");
        route("GET", "/guide/v5/lineup/{cpv}/default/ondemand/inventories.json", "inventories");
        route("GET", "/guide/v5/program/{cpv}/default/programs.json", "programs");
        route("GET", "/guide/v5/search/{cpv}/default/search.json", "search");
        route("GET", "/guide/v5/search/{cpv}/default/search/details.json", "searchDetails");
        route("GET", "/guide/v5/search/{cpv}/default/search/suggest.json", "suggest");
        route("GET", "/guide/v5/recommendations/{cpv}/default/profile/*/recommendation.json", "recommendations");
        route("GET", "/guide/v5/recommendations/{cpv}/default/content/recommendation.json", "relatedContent");
        route("GET", "/guide/v5/thumbnail/{cpv}/default/*/*", "image");
        route("GET", "/aggregator/v5/managedlist/{cpv}/tile-list/home-screen.json", "homeScreen");
        route("GET", "/aggregator/v5/managedlist/{cpv}/tile-list-v2/*.json", "tileList");
        route("GET", "/aggregator/v5/managedlist/{cpv}/tile/channel-listing.json", "channelListing");
        route("GET", "/aggregator/v5/managedlist/{cpv}/tile/*.json", "tile");
        route("GET", "/mm/dash/*/*/**/manifest.mpd", "dashManifest");
        route("GET", "/mm/fmp4/vod/*/*/thumbnails/*/thumbnails.json", "seekThumbnails");
        route("GET", "/mm/fmp4/vod/*/*/thumbnails/*/*", "image");
        route("GET", "/optout", "nielsenOptOut");
        route("*", "/api/v1/**", "localNow");
        route("GET", "/hls/**", "localNow");
        route("GET", "/*/me", "graphMe");
        route("GET", "/*/*/picture", "image");
    }

    /** "*" in a pattern is one path segment (captured), "**" the rest of the path, {cpv} the carrier/product/version segments. */
    private void route(String method, String pattern, String name) {
        String regex = pattern.replace(".", "\\.").replace("{cpv}", CPV).replace("**", ".+").replace("*", "([^/]*)");
        mRoutes.add(new Object[] {method, Pattern.compile(regex), name});
    }

    /**
     * Marks an offer paid for a profile, as a completed payment would: only a test calls this, the
     * app's own purchase calls always answer unpaid.
     */
    public synchronized void setPaid(String profileId, String offerId) {
        Account account = mProfiles.get(profileId);
        JsonObject offer = mCatalog.offer(offerId);
        if (account == null || offer == null) {
            throw new IllegalArgumentException("no profile " + profileId + " or offer " + offerId);
        }
        JsonObject purchase = new JsonObject();
        purchase.addProperty("id", mNextId++);
        purchase.addProperty("type", "purchase");
        purchase.addProperty("offer_id", offerId);
        purchase.addProperty("offer_type", str(offer, "offer_type"));
        purchase.addProperty("created_time", Catalog.now());
        purchase.addProperty("remaining_duration", 30 * Catalog.DAY);
        purchase.addProperty("status", "active");
        purchase.addProperty("has_trial", false);
        purchase.add("sku_ids", offer.get("sku"));
        account.mPurchases.put(offerId, purchase);
    }

    /** How long the tokens issued from now on last, in seconds: only a test sets it, to see them expire soon. */
    public synchronized void setTokenLifetime(long seconds) {
        mTokenLifetime = seconds;
    }

    /** The most hits that one search answer holds, as the real service caps its pages: only a test sets it. */
    public synchronized void setSearchPageLimit(int hits) {
        mCatalog.mPageLimit = hits;
    }

    /** The profile ids of the accounts signed in so far. */
    public synchronized List<String> getProfileIds() {
        return new ArrayList<>(mProfiles.keySet());
    }

    public synchronized Response handle(Request r) {
        for (Object[] route : mRoutes) {
            Matcher m = ((Pattern) route[1]).matcher(r.path);
            if (("*".equals(route[0]) || route[0].equals(r.method)) && m.matches()) {
                r.mGroups.clear();
                for (int i = 1; i <= m.groupCount(); i++) {
                    r.mGroups.add(m.group(i));
                }
                try {
                    return dispatch((String) route[2], r);
                } catch (RuntimeException e) {
                    return error(400, "BAD_REQUEST", String.valueOf(e));
                }
            }
        }
        return error(404, "NOT_FOUND", "No resource at " + r.path);
    }

    private Response dispatch(String name, Request r) {
        switch (name) {
            case "tokens": return tokens(r);
            case "authorizationCode": return authorizationCode(r);
            case "networkChangeTokens": return networkChangeTokens(r);
            case "clientConfig": return ok(mConfig.get("client_config"));
            case "abConfig": return ok(mConfig.get("ab_config"));
            case "appCheck": return appCheck(r);
            case "urlTemplate": return urlTemplate(r);
            case "dictionary": return dictionary(r);
            case "profile": return profile(r);
            case "updateProfile": return updateProfile(r);
            case "devices": return devices(r);
            case "registerDevice": return registerDevice(r);
            case "deregisterDevice": return deregisterDevice(r);
            case "deviceStat": return deviceStat(r);
            case "putPartnerAccount": return putPartnerAccount(r);
            case "partnerAccount": return partnerAccount(r);
            case "offers": return offers(r);
            case "offerIds": return offerIds(r);
            case "relatedOffers": return relatedOffers(r);
            case "purchases": return purchases(r);
            case "purchase": return purchase(r);
            case "cancel": return cancel(r);
            case "prepaid": return error(404, "NOT_PREPAID", "The account has no prepaid plan.");
            case "blackout": return blackout(r);
            case "streamSession": return streamSession(r);
            case "favorites": return favorites(r);
            case "addFavorites": return addFavorites(r);
            case "removeFavorites": return removeFavorites(r);
            case "notificationSettings": return notificationSettings(r);
            case "recents": return recents(r);
            case "addRecents": return addRecents(r);
            case "recentsHistory": return recentsHistory(r);
            case "removeRecentsHistory": return removeRecentsHistory(r);
            case "removeRecent": return removeRecent(r);
            case "lineup": return lineup(r);
            case "networks": return networks(r);
            case "series": return byIds(mCatalog.mSeries, r.q("series_ids"), "inventories");
            case "inventories": return byIds(mCatalog.mVod, r.q("inventory_ids"), "inventories");
            case "programs": return programs(r);
            case "search": return ok(mCatalog.search(r.query, false));
            case "searchDetails": return ok(mCatalog.search(r.query, true));
            case "suggest": return suggest(r);
            case "recommendations": return recommendations(r);
            case "relatedContent": return relatedContent(r);
            case "image": return new Response(200, "image/png", PLACEHOLDER_PNG);
            case "homeScreen": return tileList("featured-screen");
            case "tileList": return tileList(r.p(0));
            case "channelListing": return channelListing();
            case "tile": return tile(r.p(0));
            case "seekThumbnails": return seekThumbnails(r);
            case "nielsenOptOut": return nielsenOptOut(r);
            case "localNow": return mLocalNow.handle(r);
            case "graphMe": return graphMe(r);
            case "dashManifest": return dashManifest(r);
            default: return error(404, "NOT_FOUND", name);
        }
    }

    // ---- identity ----

    /** Issues a token pair for the identity that the grant names; grants that name none are refused. */
    private Response tokens(Request r) {
        JsonObject body = r.json();
        String grant = str(body, "grant_type");
        Account account;
        switch (grant) {
            case "gateway_header":
                // The carrier's gateway names the line that the request came from.
                String line = r.headers.get("x-symerex-vuid");
                // A missing or empty gateway header leaves the account null, which falls through
                // to the 401 below.
                account = line == null || line.isEmpty() ? null : account("line:" + line, line, "");
                break;
            case "password":
                account = str(body, "username").isEmpty() || str(body, "password").isEmpty() ? null
                        : account("user:" + str(body, "username"), "", str(body, "username"));
                break;
            case "ext_assertion":
                // A Facebook token of the user that the credential names signs in to the account
                // whose profile holds that user's email (linked in Settings > Accounts).
                JsonObject user = facebookUser(str(body, "ext_assertion"));
                // The token's user id must equal ext_credential. A valid token for another id
                // gives the 401; a matching user whose email no profile holds gives the 403.
                account = user == null || !str(user, "id").equals(str(body, "ext_credential")) ? null : byEmail(str(user, "email"));
                if (user != null && account == null) {
                    return error(403, "IDM4002", "No account is linked to this Facebook user.");
                }
                break;
            case "refresh_token":
                account = mRefreshTokens.remove(str(body, "refresh_token"));
                break;
            case "authorization_code":
                account = mCodes.remove(str(body, "code"));
                break;
            default:
                return error(400, "unsupported_grant_type", "Unsupported grant type " + grant);
        }
        if (account == null) {
            return error(401, "invalid_grant", "The credentials were not accepted.");
        }
        return ok(issueTokens(account, join(strings(body.get("scope")))));
    }

    private JsonObject issueTokens(Account account, String scope) {
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        // Expiry is Catalog.now() plus the lifetime, and bearer needs it to be greater than now,
        // so a lifetime of 0 issues tokens that are already expired.
        mAccessTokens.put(access, new Object[] {account, Catalog.now() + mTokenLifetime});
        mRefreshTokens.put(refresh, account);
        JsonObject token = new JsonObject();
        token.addProperty("token_type", "bearer");
        token.addProperty("access_token", access);
        token.addProperty("scope", scope);
        token.addProperty("expires_in", mTokenLifetime);
        token.addProperty("refresh_token", refresh);
        return token;
    }

    /** The account of an identity, made with a new profile on its first sign-in. */
    private Account account(String identity, String phone, String userName) {
        Account account = mAccounts.get(identity);
        if (account == null) {
            // Works on a copy of the configured profile, so later edits in updateProfile reach
            // neither the template nor other accounts.
            JsonObject profile = copy(mConfig.getAsJsonObject("profile"));
            String id = "profile-" + mNextId++;
            profile.addProperty("profile_id", id);
            profile.addProperty("account_id", "account-" + id);
            profile.getAsJsonObject("account").addProperty("account_id", "account-" + id);
            profile.addProperty("phone", phone);
            profile.addProperty("user_name", userName);
            // Only a user name containing '@' becomes the email; phone sign-ins get an empty
            // email, which byEmail never matches.
            profile.addProperty("email", userName.contains("@") ? userName : "");
            account = new Account(profile);
            mAccounts.put(identity, account);
            mProfiles.put(id, account);
        }
        return account;
    }

    /** The account whose live access token the request carries, or null. */
    private Account bearer(Request r) {
        String header = r.headers.get("authorization");
        Object[] token = header != null && header.startsWith("Bearer ") ? mAccessTokens.get(header.substring(7).trim()) : null;
        return token != null && (Long) token[1] > Catalog.now() ? (Account) token[0] : null;
    }

    /** The account of the request's token when it owns the profile in the path, else null. */
    private Account owner(Request r, String profileId) {
        Account account = bearer(r);
        return account != null && account.id().equals(profileId) ? account : null;
    }

    private Response authorizationCode(Request r) {
        Account account = bearer(r);
        JsonObject body = r.json();
        // A token passed in the body is also accepted, and here its expiry is not compared.
        if (account == null && mAccessTokens.containsKey(str(body, "access_token"))) {
            account = (Account) mAccessTokens.get(str(body, "access_token"))[0];
        }
        if (account == null) {
            return unauthorized();
        }
        String code = UUID.randomUUID().toString().replace("-", "");
        mCodes.put(code, account);
        JsonObject response = new JsonObject();
        response.addProperty("code", code);
        return ok(response);
    }

    private Response networkChangeTokens(Request r) {
        Account account = owner(r, r.p(0));
        return account == null ? unauthorized() : ok(issueTokens(account, ""));
    }

    // ---- configuration ----

    /**
     * Answers by the app's version: below deny_below "deny" (no longer supported), below
     * min_version "forced_upgrade", below latest_version "optional_upgrade", otherwise "allow".
     * A bound that the configuration leaves out never applies.
     */
    private Response appCheck(Request r) {
        JsonObject rule = mConfig.getAsJsonObject("app_check");
        JsonObject response = new JsonObject();
        String version = r.q("app_version");
        String answer = compareVersions(version, str(rule, "deny_below")) < 0 ? "deny"
                : compareVersions(version, str(rule, "min_version")) < 0 ? "forced_upgrade"
                : compareVersions(version, str(rule, "latest_version")) < 0 ? "optional_upgrade" : "allow";
        boolean allowed = answer.equals("allow");
        response.addProperty("app_check", answer);
        response.addProperty("url", allowed ? "" : str(rule, "url"));
        response.addProperty("message", allowed ? "" : str(rule, answer.equals("deny") ? "deny_message" : "message"));
        response.addProperty("target_version", answer.equals("forced_upgrade") ? str(rule, "min_version")
                : answer.equals("optional_upgrade") ? str(rule, "latest_version") : "");
        return ok(response);
    }

    private static int compareVersions(String a, String b) {
        // A missing version counts as 0, and a part that is not a number counts as 0. The shorter
        // version is padded with zeros, so 1.2 equals 1.2.0 and 1.10 is above 1.9.
        String[] x = (a == null ? "0" : a).split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(i < x.length ? integer(x[i], 0) : 0, i < y.length ? integer(y[i], 0) : 0);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private Response urlTemplate(Request r) {
        String template = str(mConfig.getAsJsonObject("url_templates"), r.p(0) + "/" + r.p(1));
        if (template.isEmpty()) {
            return error(404, "NOT_FOUND", "No template for " + r.p(0) + "/" + r.p(1));
        }
        JsonObject response = new JsonObject();
        response.addProperty("template", template);
        return ok(response);
    }

    private Response dictionary(Request r) {
        return r.p(0).equals(str(mConfig.getAsJsonObject("client_config"), "dictionary_filename"))
                ? ok(mConfig.get("dictionary")) : error(404, "NOT_FOUND", "No dictionary " + r.p(0));
    }

    // ---- profile and devices ----

    private Response profile(Request r) {
        Account account = bearer(r);
        return account == null ? unauthorized() : ok(account.mProfile);
    }

    /** Takes the posted profile's fields, except the ids. */
    private Response updateProfile(Request r) {
        Account account = owner(r, r.p(0));
        if (account == null) {
            return unauthorized();
        }
        Account holder = byEmail(str(r.json(), "email"));
        // Checked before any field is copied, so a clashing email leaves the whole profile
        // unchanged.
        if (holder != null && holder != account) {
            return error(400, "AM-123", "Email address is not unique.");
        }
        for (Map.Entry<String, JsonElement> field : r.json().entrySet()) {
            // Ids and the nested account object are never overwritten, and JSON nulls are skipped,
            // so a posted null cannot clear a field.
            if (!field.getKey().matches("profile_id|account_id|account") && !field.getValue().isJsonNull()) {
                account.mProfile.add(field.getKey(), field.getValue());
            }
        }
        return ok(account.mProfile);
    }

    private Response devices(Request r) {
        Account account = owner(r, r.p(0));
        if (account == null) {
            return unauthorized();
        }
        JsonArray devices = new JsonArray();
        for (JsonObject device : account.mDevices.values()) {
            if (r.q("native_device_id") == null || r.q("native_device_id").equals(str(device, "native_device_id"))) {
                devices.add(device);
            }
        }
        return ok(object("devices", devices));
    }

    /** 201 for a new device, 200 for one already registered, 403 past the device limit. */
    private Response registerDevice(Request r) {
        Account account = owner(r, r.p(0));
        if (account == null) {
            return unauthorized();
        }
        JsonObject device = r.json();
        // The query's native_device_id wins over the one in the body.
        String id = r.q("native_device_id") != null ? r.q("native_device_id") : str(device, "native_device_id");
        if (id.isEmpty()) {
            return error(400, "BAD_REQUEST", "native_device_id is required");
        }
        if (account.mDevices.containsKey(id)) {
            return ok(account.mDevices.get(id));
        }
        // The limit applies only to new devices: a device that is already registered gets its 200
        // even when the account is at the limit.
        if (account.mDevices.size() >= mConfig.get("max_devices").getAsInt()) {
            return error(403, "DEVICE_LIMIT", "The account has reached its device limit.");
        }
        device.addProperty("native_device_id", id);
        account.mDevices.put(id, device);
        return Response.json(201, device);
    }

    private Response deregisterDevice(Request r) {
        Account account = owner(r, r.p(0));
        if (account == null) {
            return unauthorized();
        }
        // With no native_device_id in the query, the key becomes the string "null", which normally
        // finds nothing and gives the 404.
        JsonObject device = account.mDevices.remove(String.valueOf(r.q("native_device_id")));
        return device == null ? error(404, "NOT_FOUND", "No such device") : ok(device);
    }

    private Response deviceStat(Request r) {
        Account account = owner(r, r.p(0));
        if (account == null) {
            return unauthorized();
        }
        int max = mConfig.get("max_devices").getAsInt();
        JsonObject stat = new JsonObject();
        stat.addProperty("allowed", Math.max(0, max - account.mDevices.size()));
        stat.addProperty("registered", account.mDevices.size());
        stat.addProperty("max", max);
        return ok(stat);
    }

    private Response putPartnerAccount(Request r) {
        Account account = owner(r, r.p(0));
        if (account == null) {
            return unauthorized();
        }
        account.mPartnerAccounts.put(r.p(1), str(r.json(), "partner_account_id"));
        return partnerAccount(r);
    }

    private Response partnerAccount(Request r) {
        Account account = owner(r, r.p(0));
        if (account == null) {
            return unauthorized();
        }
        if (!account.mPartnerAccounts.containsKey(r.p(1))) {
            return error(404, "NOT_FOUND", "No " + r.p(1) + " account is linked.");
        }
        JsonObject partner = new JsonObject();
        partner.addProperty("partner_name", r.p(1));
        partner.addProperty("partner_account_id", account.mPartnerAccounts.get(r.p(1)));
        return ok(partner);
    }

    // ---- offers and purchases ----

    private Response offers(Request r) {
        JsonArray offers = new JsonArray();
        List<String> ids = csv(r.q("offer_ids"));
        for (JsonObject offer : mCatalog.mOffers) {
            if (r.q("offer_ids") == null || ids.contains(str(offer, "offer_id"))) {
                offers.add(offer);
            }
        }
        return ok(object("offers", offers));
    }

    private Response offerIds(Request r) {
        JsonArray ids = new JsonArray();
        for (JsonObject offer : mCatalog.mOffers) {
            if (str(offer, "offer_type").equals(r.p(0))
                    && (r.q("purchase_type") == null || csv(r.q("purchase_type")).contains(str(offer, "purchase_type")))) {
                ids.add(str(offer, "offer_id"));
            }
        }
        JsonObject response = object("offer_ids", ids);
        response.addProperty("total", ids.size());
        return ok(response);
    }

    private Response relatedOffers(Request r) {
        JsonArray related = new JsonArray();
        for (String offerId : csv(r.q("offer_ids"))) {
            JsonArray details = new JsonArray();
            for (String relatedId : mCatalog.relatedOffers(offerId)) {
                JsonObject detail = new JsonObject();
                detail.addProperty("related_offer_id", relatedId);
                details.add(detail);
            }
            if (details.size() > 0) {
                JsonObject entry = new JsonObject();
                entry.addProperty("offer_id", offerId);
                entry.add("related_offer_details", details);
                related.add(entry);
            }
        }
        return ok(object("related_offers", related));
    }

    /** The profile's purchases of the asked purchase type; expired and scheduled ones only when asked for. */
    private Response purchases(Request r) {
        Account account = owner(r, r.p(0));
        if (account == null) {
            return unauthorized();
        }
        JsonArray infos = new JsonArray();
        for (JsonObject purchase : account.mPurchases.values()) {
            JsonObject offer = mCatalog.offer(str(purchase, "offer_id"));
            String status = str(purchase, "status");
            if ((r.q("purchase_type") == null || csv(r.q("purchase_type")).contains(str(offer, "purchase_type")))
                    && (r.q("offer_ids") == null || csv(r.q("offer_ids")).contains(str(purchase, "offer_id")))
                    && (!"expired".equals(status) || "include".equals(r.q("expired_purchases")))
                    && (!"scheduled".equals(status) || "include".equals(r.q("scheduled_purchases")))) {
                infos.add(purchase);
            }
        }
        return ok(object("purchase_infos", infos));
    }

    /** No payment is ever taken here, so every purchase answers unpaid (402). */
    private Response purchase(Request r) {
        // On purchase routes the profile id is the second captured segment, not the first.
        if (owner(r, r.p(1)) == null) {
            return unauthorized();
        }
        if (mCatalog.offer(str(r.json(), "offer_id")) == null) {
            return error(404, "NOT_FOUND", "No offer " + str(r.json(), "offer_id"));
        }
        return error(402, "PAYMENT_REQUIRED", "The payment was not completed.");
    }

    private Response cancel(Request r) {
        Account account = owner(r, r.p(1));
        if (account == null) {
            return unauthorized();
        }
        JsonObject purchase = account.mPurchases.get(str(r.json(), "offer_id"));
        if (purchase == null || !"active".equals(str(purchase, "status"))) {
            return error(404, "NOT_FOUND", "No active purchase of " + str(r.json(), "offer_id"));
        }
        // The purchase stays in mPurchases with status "canceled", so a second cancel of the same
        // offer gets the 404.
        purchase.addProperty("status", "canceled");
        JsonObject transaction = new JsonObject();
        transaction.addProperty("id", "transaction-" + mNextId++);
        transaction.addProperty("type", "cancel");
        transaction.addProperty("status", "completed");
        transaction.addProperty("created_time", Catalog.now());
        transaction.addProperty("last_updated_time", Catalog.now());
        transaction.addProperty("expected_processing_duration", 0);
        transaction.add("purchase_info", purchase);
        return ok(transaction);
    }

    /** No channel of the line-up is blacked out anywhere. */
    private Response blackout(Request r) {
        if (mCatalog.byId(r.p(1)) == null) {
            return error(404, "NOT_FOUND", "No channel " + r.p(1));
        }
        JsonObject response = new JsonObject();
        response.addProperty("allowed", true);
        response.addProperty("message", "");
        return ok(response);
    }

    /**
     * Stream sessions, one per device: "play" opens (or moves) the device's session while the
     * profile is under its stream limit, "stop" and "abandon" close it, other actions need it open.
     */
    private Response streamSession(Request r) {
        Account account = owner(r, r.p(0));
        if (account == null) {
            return streamError(401, "STRMGR401", "The token is not valid for this profile.");
        }
        JsonObject body = r.json();
        String device = str(body, "native_device_id");
        String action = r.p(2);
        JsonObject session = account.mStreams.get(device);
        if (device.isEmpty() || str(body, "ref_id").isEmpty()) {
            return streamError(400, "STRMGR400", "native_device_id and ref_id are required.");
        }
        if ("play".equals(action)) {
            // Only a device with no open session counts against max_streams; replaying on the same
            // device replaces its session.
            if (session == null && account.mStreams.size() >= mConfig.get("max_streams").getAsInt()) {
                return streamError(412, "STRMGR412", "Too many streams are playing on this account.");
            }
            session = new JsonObject();
            session.addProperty("id", "stream-" + mNextId++);
            session.addProperty("ref_id", str(body, "ref_id"));
            session.addProperty("ref_type", r.p(1));
            account.mStreams.put(device, session);
        } else if (session == null) {
            return streamError(403, "STRMGR403", "No stream is open on this device.");
        } else if ("stop".equals(action) || "abandon".equals(action)) {
            account.mStreams.remove(device);
        }
        JsonObject response = new JsonObject();
        response.addProperty("id", str(session, "id"));
        // keep_alive_time is sent as a string, while errorCode is sent as a number.
        response.addProperty("keep_alive_time", String.valueOf(mConfig.get("keep_alive_ms").getAsLong()));
        response.addProperty("errorMessage", "");
        response.addProperty("errorCode", 0);
        return ok(response);
    }

    private static Response streamError(int status, String code, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("error_code", code);
        body.addProperty("error_message", message);
        return Response.json(status, body);
    }

    // ---- favorites, recents, notification settings ----

    private Response favorites(Request r) {
        Account account = owner(r, r.p(0));
        if (account == null) {
            return unauthorized();
        }
        JsonArray items = new JsonArray();
        for (JsonObject favorite : account.mFavorites.values()) {
            items.add(favorite);
        }
        return ok(object("favoritelist_items", items));
    }

    /** Adds each item (201), or reports the favorite that already holds it (200). */
    private Response addFavorites(Request r) {
        Account account = owner(r, r.p(0));
        if (account == null) {
            return unauthorized();
        }
        JsonArray statuses = new JsonArray();
        for (JsonElement e : r.json().getAsJsonArray("favoritelist_items")) {
            JsonObject item = e.getAsJsonObject();
            JsonObject favorite = null;
            // Scans every favorite for the same ref_id and ref_type. Since additions go through
            // this check, at most one favorite can match.
            for (JsonObject existing : account.mFavorites.values()) {
                if (str(existing, "ref_id").equals(str(item, "ref_id")) && str(existing, "ref_type").equals(str(item, "ref_type"))) {
                    favorite = existing;
                }
            }
            int status = 200;
            if (favorite == null) {
                favorite = new JsonObject();
                favorite.addProperty("id", "favorite-" + mNextId++);
                favorite.addProperty("type", "favorite");
                favorite.addProperty("ref_id", str(item, "ref_id"));
                favorite.addProperty("ref_type", str(item, "ref_type"));
                favorite.addProperty("created_time", Catalog.now());
                account.mFavorites.put(str(favorite, "id"), favorite);
                status = 201;
            }
            statuses.add(status(favorite, status));
        }
        return ok(object("statuses", statuses));
    }

    private Response removeFavorites(Request r) {
        Account account = owner(r, r.p(0));
        if (account == null) {
            return unauthorized();
        }
        JsonArray statuses = new JsonArray();
        // p(1) is a comma list of favorite ids; an unknown id is reported with 404 and a resource
        // holding only its id.
        for (String id : csv(r.p(1))) {
            JsonObject favorite = account.mFavorites.remove(id);
            int status = favorite != null ? 200 : 404;
            if (favorite == null) {
                favorite = new JsonObject();
                favorite.addProperty("id", id);
            }
            statuses.add(status(favorite, status));
        }
        return ok(object("statuses", statuses));
    }

    private static JsonObject status(JsonObject resource, int status) {
        JsonObject entry = new JsonObject();
        entry.add("resource", resource);
        entry.addProperty("http_status", status);
        return entry;
    }

    /** GET lists, POST adds or replaces by push_id, DELETE removes by push_id. */
    private Response notificationSettings(Request r) {
        Account account = owner(r, r.p(0));
        if (account == null) {
            return unauthorized();
        }
        // Any method other than GET or DELETE (POST, PUT) adds or replaces settings by push_id.
        if (!"GET".equals(r.method)) {
            for (JsonElement e : r.json().getAsJsonArray("notification_settings")) {
                JsonObject setting = e.getAsJsonObject();
                if ("DELETE".equals(r.method)) {
                    account.mNotificationSettings.remove(str(setting, "push_id"));
                } else {
                    account.mNotificationSettings.put(str(setting, "push_id"), setting);
                }
            }
        }
        JsonArray settings = new JsonArray();
        for (JsonObject setting : account.mNotificationSettings.values()) {
            settings.add(setting);
        }
        return ok(object("notification_settings", settings));
    }

    /** Recents newest first, filtered by completed, category, ref_type and start_time, up to length. */
    private Response recents(Request r) {
        Account account = owner(r, r.p(0));
        if (account == null) {
            return unauthorized();
        }
        List<JsonObject> list = new ArrayList<>(account.mRecents.values());
        Catalog.sort(list, "creation_time", "desc");
        JsonArray items = new JsonArray();
        // A start_time that is not a number throws here, which handle turns into a 400.
        long since = empty(r.q("start_time")) ? 0 : Long.parseLong(r.q("start_time").trim());
        for (JsonObject recent : list) {
            // length (default 100) caps the items that pass the filters, not the items scanned.
            if (items.size() < integer(r.q("length"), 100)
                    && (empty(r.q("completed")) || r.q("completed").equalsIgnoreCase(str(recent, "completed")))
                    && (empty(r.q("category")) || csv(r.q("category")).contains(str(recent, "category")))
                    && (empty(r.q("ref_type")) || csv(r.q("ref_type")).contains(str(recent, "ref_type")))
                    && num(recent, "creation_time") >= since) {
                items.add(recent);
            }
        }
        return ok(object("recentlist_items", items));
    }

    /** Adds or updates the recent of each item's ref_id, and keeps each posted event in its history. */
    private Response addRecents(Request r) {
        Account account = owner(r, r.p(0));
        if (account == null) {
            return unauthorized();
        }
        JsonArray saved = new JsonArray();
        for (JsonElement e : r.json().getAsJsonArray("recentlist_items")) {
            JsonObject item = e.getAsJsonObject();
            JsonObject recent = account.mRecents.get(str(item, "ref_id"));
            // Keeps the recent_id stable per ref_id, but the posted item replaces the stored
            // recent whole.
            String recentId = recent != null ? str(recent, "recent_id") : "recent-" + mNextId++;
            item.addProperty("recent_id", recentId);
            // A missing or zero creation_time is stamped with wall-clock milliseconds.
            if (num(item, "creation_time") == 0) {
                item.addProperty("creation_time", System.currentTimeMillis());
            }
            account.mRecents.put(str(item, "ref_id"), item);
            if (!account.mHistory.containsKey(recentId)) {
                account.mHistory.put(recentId, new JsonArray());
            }
            // The copy keeps history entries from changing when the stored recent object is edited
            // later.
            account.mHistory.get(recentId).add(copy(item));
            saved.add(item);
        }
        return ok(object("recentlist_items", saved));
    }

    private Response recentsHistory(Request r) {
        Account account = owner(r, r.p(0));
        if (account == null) {
            return unauthorized();
        }
        JsonArray items = new JsonArray();
        for (String id : csv(r.q("recent_id_list"))) {
            if (account.mHistory.containsKey(id)) {
                items.addAll(account.mHistory.get(id));
            }
        }
        return ok(object("recentlist_items", items));
    }

    private Response removeRecentsHistory(Request r) {
        Account account = owner(r, r.p(0));
        if (account == null) {
            return unauthorized();
        }
        for (String id : csv(r.q("recent_id_list"))) {
            account.mHistory.remove(id);
        }
        return ok(new JsonObject());
    }

    /** The id is in ?recent_id= (the app leaves the path placeholder unbound), else in the path. */
    private Response removeRecent(Request r) {
        Account account = owner(r, r.p(0));
        if (account == null) {
            return unauthorized();
        }
        String id = r.q("recent_id") != null ? r.q("recent_id") : r.p(1);
        for (Iterator<JsonObject> it = account.mRecents.values().iterator(); it.hasNext(); ) {
            if (str(it.next(), "recent_id").equals(id)) {
                it.remove();
                account.mHistory.remove(id);
                return ok(new JsonObject());
            }
        }
        return error(404, "NOT_FOUND", "No recent " + id);
    }

    // ---- guide ----

    private Response lineup(Request r) {
        List<JsonObject> channels = new ArrayList<>();
        for (JsonObject channel : mCatalog.mChannels) {
            if (r.q("inventory_ids") == null || csv(r.q("inventory_ids")).contains(str(channel, "id"))) {
                channels.add(channel);
            }
        }
        return ok(page(channels, r, "inventories"));
    }

    private Response networks(Request r) {
        List<JsonObject> networks = new ArrayList<>();
        for (JsonObject network : mCatalog.mNetworks) {
            if (r.q("networks") == null || csv(r.q("networks").toLowerCase()).contains(str(network, "network"))) {
                networks.add(network);
            }
        }
        return ok(page(networks, r, "networks"));
    }

    /** The items with the given ids, in the order asked. */
    private Response byIds(List<JsonObject> pool, String ids, String key) {
        List<JsonObject> items = new ArrayList<>();
        for (String id : csv(ids)) {
            JsonObject item = mCatalog.byId(id);
            // pool.contains keeps series ids out of the inventories answer and VOD ids out of the
            // series answer.
            if (item != null && pool.contains(item)) {
                items.add(item);
            }
        }
        JsonObject response = object(key, toArray(items));
        response.addProperty("total", items.size());
        return ok(response);
    }

    /** Programs by id (?programs=), or those of the channels in [start-time, start-time + timeslice). */
    private Response programs(Request r) {
        List<JsonObject> programs = new ArrayList<>();
        if (r.q("programs") != null) {
            for (String id : csv(r.q("programs"))) {
                JsonObject program = mCatalog.program(id);
                if (program != null) {
                    programs.add(program);
                }
            }
        } else {
            long start = r.q("start-time") != null ? Long.parseLong(r.q("start-time")) : Catalog.now();
            long slice = r.q("timeslice") != null ? Long.parseLong(r.q("timeslice")) : Catalog.DAY;
            for (String channelId : csv(r.q("channels"))) {
                programs.addAll(mCatalog.programs(channelId, start, start + slice));
            }
        }
        return ok(page(programs, r, "programs"));
    }

    private Response suggest(Request r) {
        String types = r.q("content_types") != null ? r.q("content_types") : r.q("ref_types");
        return ok(mCatalog.suggest(r.q("q"), types, integer(r.q("length"), 10)));
    }

    /**
     * Recommends the series, movies or clips asked for (optionally of the given genres), newest
     * first, leaving out what the profile has already watched to the end.
     */
    private Response recommendations(Request r) {
        Account account = mProfiles.get(r.p(0));
        // A profile id that no account has gets recommendations with no token and nothing filtered
        // out.
        if (account != null && owner(r, r.p(0)) == null) {
            return unauthorized();
        }
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject item : recommendable(r.q("recommendation_type"), r.q("genre"))) {
            JsonObject recent = account == null ? null : account.mRecents.get(str(item, "id"));
            if (recent == null || !"true".equals(str(recent, "completed"))) {
                items.add(item);
            }
        }
        Catalog.sort(items, "start_of_availability", "desc");
        return ok(hits(items, integer(r.q("offset"), 0), integer(r.q("length"), 20)));
    }

    /** Content that shares a genre with the given item (or has the genre asked for). */
    private Response relatedContent(Request r) {
        JsonObject item = mCatalog.byId(String.valueOf(r.q("ref_id")));
        if (item == null) {
            return error(404, "NOT_FOUND", "No item " + r.q("ref_id"));
        }
        String genres = r.q("genre") != null ? r.q("genre") : join(Catalog.values(item, "genre_list"));
        List<JsonObject> related = new ArrayList<>();
        for (JsonObject other : recommendable(r.q("recommendation_type"), genres)) {
            // Leaves out the item itself, its own episodes (series_id equals its id) and its
            // siblings in the same series.
            if (other != item && !str(other, "series_id").equals(str(item, "id"))
                    && (str(other, "series_id").isEmpty() || !str(other, "series_id").equals(str(item, "series_id")))) {
                related.add(other);
            }
        }
        return ok(hits(related, 0, integer(r.q("length"), 20)));
    }

    private List<JsonObject> recommendable(String types, String genres) {
        List<String> wanted = csv(types == null ? "series,movie,clip" : types);
        List<JsonObject> items = new ArrayList<>();
        if (wanted.contains("series")) {
            items.addAll(mCatalog.mSeries);
        }
        for (JsonObject vod : mCatalog.mVod) {
            List<String> format = Catalog.values(vod, "em_format_ssi");
            // && binds before ||: movies need "feature" in em_format_ssi and clips need "clip".
            if (wanted.contains("movie") && format.contains("feature") || wanted.contains("clip") && format.contains("clip")) {
                items.add(vod);
            }
        }
        if (genres != null && !genres.isEmpty()) {
            for (Iterator<JsonObject> it = items.iterator(); it.hasNext(); ) {
                if (!Catalog.intersects(csv(genres), Catalog.values(it.next(), "genre_list"))) {
                    it.remove();
                }
            }
        }
        return items;
    }

    private static JsonObject hits(List<JsonObject> items, int offset, int length) {
        JsonArray hits = new JsonArray();
        // rank is the 1-based position in the whole list, so offset 20 starts at rank 21, while
        // total counts every item. An item with "children" is reported as series.
        for (int i = Math.max(0, offset); i < Math.min(items.size(), offset + length); i++) {
            JsonObject hit = new JsonObject();
            String refType = items.get(i).has("children") ? "series" : "vod";
            hit.addProperty("rank", i + 1);
            hit.addProperty("type", refType);
            hit.addProperty("ref_id", str(items.get(i), "id"));
            hit.addProperty("ref_type", refType);
            hits.add(hit);
        }
        JsonObject response = object("hits", hits);
        response.addProperty("total", items.size());
        response.add("navigators", new JsonArray());
        return response;
    }

    private Response seekThumbnails(Request r) {
        JsonObject vod = mCatalog.vodByMediaId(r.p(0));
        if (vod == null) {
            return error(404, "NOT_FOUND", "No media " + r.p(0));
        }
        JsonArray thumbnails = new JsonArray();
        for (int i = 0; i < 10; i++) {
            JsonObject thumbnail = new JsonObject();
            thumbnail.addProperty("file", "thumb_" + i + ".png");
            // Ten thumbnails at tenths of the duration: a duration of 600 gives 0, 60, … 540.
            thumbnail.addProperty("time", num(vod, "duration") * i / 10);
            thumbnails.add(thumbnail);
        }
        return ok(object("thumbnails", thumbnails));
    }

    /**
     * The DASH manifest of a stream (no segments are served; the player stand-in decodes
     * nothing), with video, audio and English captions: a live channel's is dynamic over the
     * last two hours, a video's is static and as long as the video.
     */
    private Response dashManifest(Request r) {
        boolean live = "live".equals(r.p(0));
        JsonObject vod = live ? null : mCatalog.vodByMediaId(r.p(1));
        boolean known = false;
        for (JsonObject channel : mCatalog.mChannels) {
            // Only live paths can be known by channel media_id; other paths rely on a VOD match.
            known |= live && str(channel, "media_id").equals(r.p(1));
        }
        if (!known && vod == null) {
            return error(404, "NOT_FOUND", "No stream " + r.p(1));
        }
        String mpd = "<?xml version=\"1.0\"?>\n<MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" "
                + (live ? "type=\"dynamic\" timeShiftBufferDepth=\"PT2H\"" : "type=\"static\" mediaPresentationDuration=\"PT" + num(vod, "duration") + "S\"")
                + "><Period><AdaptationSet mimeType=\"video/mp4\" codecs=\"avc1.4d401f\">"
                + "<Representation id=\"v720\" bandwidth=\"2000000\" width=\"1280\" height=\"720\"/>"
                + "<Representation id=\"v360\" bandwidth=\"600000\" width=\"640\" height=\"360\"/>"
                + "</AdaptationSet><AdaptationSet mimeType=\"audio/mp4\" codecs=\"mp4a.40.2\" lang=\"en\">"
                + "<Representation id=\"a1\" bandwidth=\"128000\" audioSamplingRate=\"48000\"/>"
                + "</AdaptationSet><AdaptationSet mimeType=\"text/vtt\" lang=\"en\">"
                + "<Representation id=\"t1\" bandwidth=\"256\"/>"
                + "</AdaptationSet></Period></MPD>";
        return new Response(200, "application/dash+xml", mpd.getBytes(StandardCharsets.UTF_8));
    }

    // ---- managed lists ----

    private Response tileList(String name) {
        JsonObject list = mTiles.has(name) ? mTiles.getAsJsonObject(name) : null;
        if (list == null || !list.has("tiles")) {
            return error(404, "NOT_FOUND", "No tile list " + name);
        }
        JsonArray tiles = new JsonArray();
        for (JsonElement group : list.getAsJsonArray("tiles")) {
            tiles.add(expand(group.getAsJsonObject()));
        }
        return ok(object("tiles", tiles));
    }

    /** A tile by name, or a tile-list group by its tile_id. */
    private Response tile(String id) {
        // A name that holds a tile list ("tiles") is not a tile, so the search falls through to
        // groups whose tile_id matches.
        if (mTiles.has(id) && !mTiles.getAsJsonObject(id).has("tiles")) {
            return ok(expand(mTiles.getAsJsonObject(id)));
        }
        for (Map.Entry<String, JsonElement> list : mTiles.entrySet()) {
            if (list.getValue().getAsJsonObject().has("tiles")) {
                for (JsonElement group : list.getValue().getAsJsonObject().getAsJsonArray("tiles")) {
                    for (JsonElement md : group.getAsJsonObject().getAsJsonArray("extended_metadata_attributes")) {
                        if ("tile_id".equals(str(md.getAsJsonObject(), "field_name")) && id.equals(str(md.getAsJsonObject(), "field_value"))) {
                            return ok(expand(group.getAsJsonObject()));
                        }
                    }
                }
            }
        }
        return error(404, "NOT_FOUND", "No tile " + id);
    }

    /** The line-up in channel-number order, one channel tile each, placed at its channel number. */
    private Response channelListing() {
        List<JsonObject> channels = new ArrayList<>(mCatalog.mChannels);
        Catalog.sort(channels, "channel_number", "asc");
        JsonArray items = new JsonArray();
        for (JsonObject channel : channels) {
            items.add(mCatalog.tile("channel", str(channel, "id"), (int) num(channel, "channel_number")));
        }
        JsonObject listing = object("tile_items", items);
        listing.addProperty("tile_name", "Channel Listing");
        listing.addProperty("tile_description", "");
        return ok(listing);
    }

    /**
     * A group of the data files with each {ref_type, ref_id} item made into a whole tile; other
     * fields of an item are its managed-list entry's own and replace the catalog's (an episode
     * entered without its series name). A group that names a search query instead of items gets
     * the query's results as its items, as the managed list resolves it (the app pages through the
     * query itself only for "see all").
     */
    private JsonObject expand(JsonObject group) {
        JsonObject tiles = new JsonObject();
        tiles.addProperty("tile_name", str(group, "tile_name"));
        tiles.addProperty("tile_description", str(group, "tile_description"));
        tiles.addProperty("tile_query", str(group, "tile_query"));
        JsonArray items = new JsonArray();
        if (group.has("tile_items")) {
            for (JsonElement e : group.getAsJsonArray("tile_items")) {
                // The position passed is items.size(), so refs the catalog does not know leave no
                // gaps in the positions.
                JsonObject tile = mCatalog.tile(str(e.getAsJsonObject(), "ref_type"), str(e.getAsJsonObject(), "ref_id"), items.size());
                if (tile != null) {
                    for (Map.Entry<String, JsonElement> field : e.getAsJsonObject().entrySet()) {
                        // Every field of the entry, ref_type and ref_id included, overwrites the
                        // catalog tile's field of the same name.
                        tile.add(field.getKey(), field.getValue());
                    }
                    items.add(tile);
                }
            }
        } else if (str(group, "tile_query").contains("search.json?")) {
            Map<String, String> query = new HashMap<>();
            try {
                // Parses only what follows '?'. The wrapped IOException reaches handle as a 400.
                StubServer.parseQuery(str(group, "tile_query").substring(str(group, "tile_query").indexOf('?') + 1), query);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            for (JsonElement hit : mCatalog.search(query, false).getAsJsonArray("hits")) {
                items.add(mCatalog.tile(str(hit.getAsJsonObject(), "ref_type"), str(hit.getAsJsonObject(), "ref_id"), items.size()));
            }
        }
        tiles.add("tile_items", items);
        tiles.add("extended_metadata_attributes", group.has("extended_metadata_attributes")
                ? group.get("extended_metadata_attributes") : new JsonArray());
        return tiles;
    }

    // ---- helpers ----

    /** A page of items by offset/length, with the total before paging. */
    private static JsonObject page(List<JsonObject> items, Request r, String key) {
        int offset = Math.max(0, integer(r.q("offset"), 0));
        // length defaults to the whole list, and a negative length counts as 0. For example, 5
        // items with offset 3 and length 10 give items 3 and 4 with total 5; with offset 9 the
        // page is empty.
        int end = Math.min(items.size(), offset + Math.max(0, integer(r.q("length"), items.size())));
        JsonObject response = object(key, toArray(items.subList(Math.min(offset, end), end)));
        response.addProperty("total", items.size());
        return response;
    }

    private static JsonArray toArray(List<JsonObject> items) {
        JsonArray array = new JsonArray();
        for (JsonObject item : items) {
            array.add(item);
        }
        return array;
    }

    private static JsonObject object(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    private static JsonObject copy(JsonObject o) {
        // A deep copy made by serializing and parsing, so nested objects are not shared.
        return new JsonParser().parse(o.toString()).getAsJsonObject();
    }

    private static String join(List<String> values) {
        StringBuilder sb = new StringBuilder();
        for (String value : values) {
            sb.append(sb.length() > 0 ? "," : "").append(value);
        }
        return sb.toString();
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    /** The measurement SDK's opt-out page: the user's state, and the links that opt out and back in. */
    private Response nielsenOptOut(Request r) {
        String page = "<html><body><p>" + ("opted_out".equals(r.q("state")) ? "You have opted out." : "You are measured.")
                + "</p><p><a href=\"nielsenappsdk://1\">Opt out</a></p><p><a href=\"nielsenappsdk://0\">Opt in</a></p></body></html>";
        return new Response(200, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
    }

    /** The account whose profile holds the email (case aside), or null. */
    private Account byEmail(String email) {
        for (Account account : mProfiles.values()) {
            // An empty email never matches, even a profile whose email is empty.
            if (!email.isEmpty() && email.equalsIgnoreCase(str(account.mProfile, "email"))) {
                return account;
            }
        }
        return null;
    }

    /**
     * Facebook's Graph /me: the user that the access token names, with the fields asked for (id,
     * name, first_name, last_name, email, picture by default), or Graph's OAuth error.
     */
    private Response graphMe(Request r) {
        JsonObject user = facebookUser(r.q("access_token"));
        if (user == null) {
            JsonObject error = new JsonObject();
            error.addProperty("message", "Invalid OAuth access token.");
            error.addProperty("type", "OAuthException");
            error.addProperty("code", 190);
            return Response.json(400, object("error", error));
        }
        if (r.q("fields") != null) {
            // With no fields parameter, every built field is returned, unlike Graph, which gives
            // only id and name. Removing fields is safe to do because the user object is built
            // fresh on each call.
            List<String> fields = java.util.Arrays.asList(r.q("fields").split(","));
            for (Iterator<Map.Entry<String, JsonElement>> i = user.entrySet().iterator(); i.hasNext(); ) {
                if (!fields.contains(i.next().getKey())) {
                    i.remove();
                }
            }
        }
        return ok(user);
    }

    /**
     * The Facebook test user that an access token of the start host's Facebook login names: the
     * token is "<user id>-<name, base64url>"; the email is the name's words joined by dots at
     * facebook.example. Null for any other token.
     */
    static JsonObject facebookUser(String token) {
        // String.valueOf turns a null token into "null", which does not match, so a null token
        // gives null.
        Matcher m = Pattern.compile("([0-9]+)-([A-Za-z0-9_-]+)").matcher(String.valueOf(token));
        if (!m.matches()) {
            return null;
        }
        String name = new String(Base64.getUrlDecoder().decode(m.group(2)), StandardCharsets.UTF_8);
        String[] words = name.split(" ");
        JsonObject user = new JsonObject();
        user.addProperty("id", m.group(1));
        user.addProperty("name", name);
        user.addProperty("first_name", words[0]);
        user.addProperty("last_name", words[words.length - 1]);
        user.addProperty("email", name.toLowerCase(java.util.Locale.US).replace(' ', '.') + "@facebook.example");
        JsonObject picture = new JsonObject();
        picture.addProperty("url", "https://graph.facebook.com/" + m.group(1) + "/picture");
        picture.addProperty("is_silhouette", false);
        user.add("picture", object("data", picture));
        return user;
    }

    private static Response ok(JsonElement body) {
        return Response.json(200, body);
    }

    private static Response unauthorized() {
        return error(401, "invalid_token", "The access token is missing, expired or not valid for this profile.");
    }

    private static Response error(int status, String code, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("error_code", code);
        body.addProperty("error_detail", "");
        body.addProperty("error_message", message);
        return Response.json(status, body);
    }
}
