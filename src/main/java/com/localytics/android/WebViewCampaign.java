/*
 * Gives campaigns shown in a web view a local creative URI and a map of view attributes, and
 * records a conversion event for a user action. Subclasses supply the event name and the extra
 * attributes; the base method adds the schema keys, tags the event, then uploads.
 */
package com.localytics.android;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

abstract class WebViewCampaign extends Campaign {

    // Member fields.

    protected Uri localCreativeUri;

    /**
     * Attributes handed to the web view; null until a subclass or caller assigns them.
     */
    protected Map<String, String> webViewAttributes;

    public Uri getCreativeFilePath()
    {
        return localCreativeUri;
    }

    protected Map<String, String> getWebViewAttributes()
    {
        return webViewAttributes;
    }

    /**
     * Any exception from building, tagging, uploading or logging is caught and logged, so a failed
     * tag never reaches the caller.
     */
    void tagCampaignEvent(final LocalyticsDelegate localytics, final String action)
    {
        try
        {
            final Map<String, String> attributes = new HashMap<String, String>();

            attributes.put("Schema Version - Client", "5");

            // A zero server schema version is treated as unknown and left out of the event.
            if (0 != schemaVersion)
            {
                attributes.put("Schema Version - Server", Long.toString(schemaVersion));
            }

            // Added after the schema keys, so a subclass attribute with the same key replaces
            // them.
            attributes.putAll(getExtraCampaignEventAttributes(action));

            localytics.tagEvent(getConversionEventName(), attributes);
            // Upload runs right after tagging so the event is sent without waiting for a later
            // upload.
            localytics.upload();

            if (localytics.isLoggingEnabled())
            {
                final StringBuilder builder = new StringBuilder();

                // Flattens the map into one line, for example " Key = Schema Version - Client,
                // Value = 5", for the verbose log.
                for (final Map.Entry<String, String> entry : attributes.entrySet())
                {
                    builder.append(" Key = ")
                            .append(entry.getKey())
                            .append(", Value = ")
                            .append(entry.getValue());
                }

                Localytics.Log.v(String.format("Marketing event tagged successfully." +
                                "\n   Attributes Dictionary = \n%s",
                        builder.toString()));
            }
        }
        catch (final Exception exception)
        {
            Localytics.Log.e(String.format("Failed to tag marketing action: %s", action), exception);
        }
    }

    protected abstract String getConversionEventName();

    /**
     * Receives the same action string passed to tagCampaignEvent; its entries are merged into the
     * event attributes.
     */
    protected abstract Map<String, String> getExtraCampaignEventAttributes(final String action);
}
