/*
 * Flattens an EventLog into a string-to-string parameter map sized for Firebase, while onNext
 * itself does nothing with events. Fields of the event type attributes are read reflectively, then
 * each payload manifest entry is added. An entry goes in directly when it is a simple value or
 * enum; otherwise the declared fields of its value object are read, and any Map field is expanded
 * into its own entries. Keys are cut to 23 characters and values to 35 before insertion, so long
 * names sharing a prefix can overwrite each other.
 */
package com.symerex.client.connect.core.log.logger;

import com.symerex.client.connect.core.log.EventLog;
import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.connect.core.log.event.EventPayload;
import com.symerex.client.connect.core.log.event.EventTypeAttributes;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import rx.Observer;

public class FirebaseLogger implements Observer<EventLog> {
    static public final String TAG = FirebaseLogger.class.getSimpleName();
    final static private int FIREBASE_MAXIMUM_PARAMETERS = 25;
    final static private int FIREBASE_EVENT_KEY_LENGTH = 23;
    final static private int FIREBASE_EVENT_VALUE_LENGTH = 35;

    @Override
    public void onCompleted() { }

    @Override
    public void onError(Throwable e) { }

    @Override
    public void onNext(EventLog eventLog) { }

    /**
     * Returns the key unchanged when it has at most 23 characters, else its first 23; a null key
     * throws NullPointerException.
     */
    public static String getValidKey(String key) {
        String validKey = key;

        if (validKey.length() > FIREBASE_EVENT_KEY_LENGTH) {
            validKey = key.substring(0, FIREBASE_EVENT_KEY_LENGTH);
        }

        return validKey;
    }

    /**
     * Same rule with a 35 character limit, so a 40 character value keeps characters 0 to 34.
     */
    public static String getValidValue(String value) {
        String validValue = value;

        if (validValue.length() > FIREBASE_EVENT_VALUE_LENGTH) {
            validValue = value.substring(0, FIREBASE_EVENT_VALUE_LENGTH);
        }

        return validValue;
    }

    /**
     * Returns null when the event or its type attributes are null. Otherwise it returns a new
     * HashMap filled first from the attributes and then from the payload, so payload entries win
     * on a shared truncated key.
     */
    public Map<String, String> getParameterToLog(EventLog eventLog) {
        Map<String, String> outParam  = null;

        if (eventLog != null) {
            outParam = new HashMap<>();
            EventTypeAttributes eventTypeAttributes = eventLog.getEventTypeAttributes();
            if (eventTypeAttributes == null) {
                outParam = null;
            } else {
                Field[] fields = eventTypeAttributes.getClass().getDeclaredFields();

                for (Field field : fields) {

                    try {
                        String fieldName = field.getName();
                        // A field that cannot be accessed throws IllegalAccessException, which is
                        // logged and skipped so the remaining fields are still read.
                        Object fieldValue = field.get(eventTypeAttributes);

                        if (fieldValue != null) {
                            // Only String, Boolean, Long, Integer, Double and Float values are
                            // kept here; nested objects, enums and maps in the attributes are
                            // dropped.
                            String valueStr = getPrimitiveValues(fieldValue);
                            if (valueStr != null) {
                                outParam.put(getValidKey(fieldName), getValidValue(valueStr));
                            }
                        }
                    } catch (IllegalAccessException | ClassCastException e) {
                        MobiLog.getLog().e(TAG, "Exception while getting parameter for Firebase logging"
                                + e.toString());
                    }
                }

                EventPayload eventInfo = eventLog.getPayload();
                fillEventInfoParameToLog(eventInfo, outParam);
            }
        }
        return outParam;
    }

    private void fillEventInfoParameToLog(EventPayload eventInfo, Map<String, String> outParam) {
        for (String key : eventInfo.getManifest()) {
            Object value = eventInfo.get(key);

            String valueStr = getPrimitiveValues(value);

            if (valueStr != null) {
                outParam.put(getValidKey(key), getValidValue(valueStr));
            } else if (value instanceof Enum) {
                outParam.put(getValidKey(key), getValidValue(value.toString()));
            } else {
                Field[] fields = value.getClass().getDeclaredFields();

                for (Field field : fields) {
                    try {
                        String fieldName = field.getName();
                        Object fieldValue = field.get(value);

                        if (fieldValue != null) {
                            String fieldValueStr = getPrimitiveValues(fieldValue);
                            if (fieldValueStr != null) {
                                outParam.put(getValidKey(fieldName), getValidValue(fieldValueStr));
                            } else if (fieldValue instanceof Map) {
                                // The cast is unchecked, so a map holding non-string entries fails
                                // with ClassCastException only when an entry is read, and the
                                // catch below logs it.
                                Map<String, String> map = (Map<String, String>) fieldValue;
                                for (String keyMap : map.keySet()) {
                                    String temp = map.get(keyMap);
                                    outParam.put(getValidKey(keyMap), getValidValue(temp));
                                }
                            } else if (fieldValue instanceof Enum) {
                                outParam.put(getValidKey(fieldName), getValidValue((fieldValue.toString())));
                            }
                        }
                    } catch (IllegalAccessException | ClassCastException e) {
                        MobiLog.getLog().e(TAG, "Exception while filling info parameters for Firebase logging"
                                + e.toString());
                    }
                }
            }
        }
    }

    /**
     * Returns String.valueOf for the six listed types and null for anything else, null input
     * included, which callers use to pick another branch.
     */
    private String getPrimitiveValues(Object object) {
        String valueStr = null;
        if ((object instanceof String) ||
                (object instanceof Boolean) ||
                (object instanceof Long) ||
                (object instanceof Integer) ||
                (object instanceof Double) ||
                (object instanceof Float)) {
            valueStr = String.valueOf(object);
        }

        return valueStr;
    }
}
