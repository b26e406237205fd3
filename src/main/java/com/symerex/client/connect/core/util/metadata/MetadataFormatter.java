package com.symerex.client.connect.core.util.metadata;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.util.ClientConfigManager;
import com.symerex.client.util.MobiUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * MetadataFormatter provides the controller a more user friendly metadata format.
 */
public class MetadataFormatter {

    /**
     * Minimum number of rows returned in the metadata format
     */
    public static final int MIN_LIST_LENGTH = 10;

    /**
     * Non-greedy so "{a} and {b}" yields two tokens, "a" and "b", rather than one spanning both;
     * an empty "{}" is not matched.
     */
    private static final Pattern tokenPattern = Pattern.compile("\\{(.+?)\\}");

    /**
     * Shared, unmodifiable result for a missing format; callers must copy it before adding rows.
     */
    private static final List<String> EMPTY_STRING_LIST =  createEmptyList();

    /**
     * List is guaranteed to contain at least {@link #MIN_LIST_LENGTH} rows
     *
     * @param contentData data
     */
    public static List<String> formatContentData(ContentData contentData) {

        // Translator is built before the format lookup, even when no format exists and it goes
        // unused.
        TokenTranslationMaps.TokenTranslator tokenTranslator = TokenTranslationMaps.getTokenTranslator(contentData);

        JSONArray format = getFormat(getKey(contentData));

        // No configured format yields the shared padded empty list, so callers always get at least
        // MIN_LIST_LENGTH rows.
        return format != null ? formatData(format, tokenTranslator) : EMPTY_STRING_LIST;
    }

    private static String getKey(ContentData contentData) {
        String key;
        switch (contentData.getType()) {
        case PROGRAM:
            key = "program";
            break;
        case SERIES:
            key = "series";
            break;
        case EPISODE:
            key = "episode";
            break;
        case CLIP:
            key = "clip";
            break;
        case MUSIC:
            key = "music";
            break;
        case CHANNEL:
            key = "channel";
            break;
        case MOVIE:
            key = "movie";
            break;
        case OFFER:
            // Offers split into "service" and "package" formats; a null offer falls to "package".
            key = contentData.getOffer() != null && contentData.getOffer().isService() ? "service" : "package";
            break;
        case EXTERNAL:
            key = "external";
            break;
        default:
            // Any type not listed above uses the "vod" format.
            key = "vod";
        }

        return key;
    }

    private static JSONArray getFormat(String contentType) {
        JSONArray format = null;

        if (MobiUtil.isValid(contentType)) {
            // Formats are read from client config on every call, so a config change takes effect
            // on the next format request.
            JSONObject formatsTable = ClientConfigManager.getInstance().getJSONObject("module_metadata_formats");
            if (formatsTable != null) {
                format = formatsTable.optJSONArray(contentType);
            }
        }

        return format;
    }

    /**
     * List is guaranteed to contain at least {@link #MIN_LIST_LENGTH} rows
     */
    private static List<String> formatData(JSONArray format, TokenTranslationMaps.TokenTranslator tokenTranslator) {

        // Capacity covers the larger of the template count and the padding, avoiding regrowth.
        List<String> displayInfo = new ArrayList<>(Math.max(format.length(), MIN_LIST_LENGTH));

        for (int i = 0; i < format.length(); i++) {
            String template = format.optString(i);
            if (template != null) {
                displayInfo.add(formatString(template, tokenTranslator));
            }
        }

        // Padding with empty strings keeps row positions fixed for callers that index by row.
        padListTo(displayInfo, MIN_LIST_LENGTH);

        return displayInfo;
    }

    private static void padListTo(List<String> list, int minLength) {
        if (list.size() < minLength) {
            int difference = minLength - list.size();
            for (int i = 0; i < difference; i++) {
                list.add("");
            }
        }
    }

    /**
     * <p/>
     * Tokens (wrapped in curly brackets, i.e. "{token}") in the template will be replaced by applying
     * the translator. If the translator returns a value of length zero (includes returning null),
     * the template is skipped ahead to the next token. Text after the last replaced token is not appended.
     *
     * @param template Template with tokens
     * @param tokenTranslator
     */
    private static String formatString(String template, TokenTranslationMaps.TokenTranslator tokenTranslator) {

        String resultString = "";

        // Null or empty template gives "" and never invokes the translator.
        if (template != null && template.length() != 0) {
            StringBuffer displayInfo = new StringBuffer();

            Matcher matcher = tokenPattern.matcher(template);
            while (matcher.find()) {

                String token = matcher.group(1);
                if (token != null) {
                    String value = tokenTranslator.call(token);
                    if (value != null && value.length() > 0) {
                        // quoteReplacement stops '$' or '\' in the value being read as group
                        // references.
                        matcher.appendReplacement(displayInfo, Matcher.quoteReplacement(value));
                    } else {

                        // advance to the next token
                        if (matcher.find()) {

                            // Start of the token after the one that had no value.
                            int advance = matcher.start();

                            // reset string
                            template = template.substring(advance);
                            // Rescanning the trimmed template drops the literal text that followed
                            // the skipped token; e.g. "{a} - {b}" with empty a and b="x" yields
                            // "x", not " - x".
                            matcher.reset(template);
                        }
                    }
                }
            }

            // appendTail is never called, so text after the last replaced token is dropped.
            resultString = displayInfo.toString();
        }

        return resultString;
    }

    private static List<String> createEmptyList() {
        List<String> emptyList = new ArrayList<>(MIN_LIST_LENGTH);
        padListTo(emptyList, MIN_LIST_LENGTH);

        return Collections.unmodifiableList(emptyList);
    }
}
