/*
 * Exposes the Helpshift support SDK to Haxe as static calls. init installs the SDK on
 * Extension.callbackHandler and records the result in installed. Later SDK calls are posted to the
 * same handler and check isReady first, so they are skipped with a warning if the install failed.
 * setMetadata and setTags only store values in static fields. getConfig copies those fields into a
 * fresh config map each time a conversation or FAQ screen opens. Callback-based queries register
 * their HaxeObject with the shared HSDelegates, which answers them when the matching SDK event
 * arrives.
 */
package com.brararen.extension.helpshift;

import android.util.Log;

import com.helpshift.Helpshift;
import com.helpshift.HelpshiftInstallException;
import com.helpshift.UnsupportedOSVersionException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.velritor.extension.Extension;
import org.velritor.lime.HaxeObject;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HxHelpshift extends Extension {
    private static final String TAG = "HxHelpshift";

    private static HSDelegates delegates = new HSDelegates();
    /**
     * Written by init on the callbackHandler thread; it stays false until an install succeeds.
     */
    private static boolean installed = false;
    /**
     * ConcurrentHashMap lets setMetadata write from the caller's thread while posted runnables
     * copy the map. It rejects null keys and values, which setMetadata filters out.
     */
    private static Map<String, String> HSMetadata = new ConcurrentHashMap<String, String>();
    /**
     * setTags replaces this array as a whole rather than changing it, so readers always copy a
     * complete set of tags.
     */
    private static String[] HSTags = {};

    public static String getVersion () {
        return Helpshift.getSDKVersion();
    }

    public static void init(String apiKey, final String domain, final String app)
    {
        Extension.callbackHandler.post(new Runnable() {
            public void run ()
            {
                HashMap<String, Object> config = new HashMap<String, Object>();
                config.put("enableInAppNotification", true);

                // On an unsupported OS or invalid credentials, the exception is logged and
                // installed stays false, so every later gated call is skipped.
                try {
                    Helpshift.install(Extension.mainActivity.getApplication(), app, domain, config);
                    // The listener is attached only after a successful install, and installed is
                    // set last.
                    Helpshift.setHelpshiftEventsListener(delegates);
                    installed = true;
                } catch (UnsupportedOSVersionException e) {
                    installed = false;
                    Log.e(TAG, "Helpshift SDK X does not support this Android version", e);
                } catch (HelpshiftInstallException e) {
                    installed = false;
                    Log.e(TAG, "invalid install credentials : ", e);
                }
            }
        });

    }

    public static void setMetadata (String key, String value)
    {
        if (key != null && value != null) {
            HSMetadata.put(key, value);
        }
    }

    public static void setTags (String csv)
    {
        List<String> tags = new ArrayList<String>();

        // Tags are split on commas and trimmed, and empty pieces are dropped: " a, ,b " gives [a,
        // b]. A null or empty csv clears all tags.
        if (csv != null && csv.length() > 0) {
            String[] split = csv.split(",");

            for (String item : split) {
                item = item.trim();

                if (item.length() > 0) {
                    tags.add(item);
                }
            }
        }

        HSTags = tags.toArray(new String[tags.size()]);
    }

    public static void setUserIdentifier (final String id)
    {
        Extension.callbackHandler.post(new Runnable() {
            public void run ()
            {
                if (!isReady("login")) return;
                HashMap<String, String> config = new HashMap<String, String>();

                // A null id is ignored and login is not called.
                if (id != null) {
                    config.put("userId", id);
                    Helpshift.login(config);
                }
            }
        });
    }

    public static String showGuidedTicket (String json)
    {
        return "Not supported";
    }

    public static String showConversation (final String prefillText, final String json)
    {
        Extension.callbackHandler.post(new Runnable() {
            public void run ()
            {
                if (!isReady("show conversation")) return;
                // Works on copies of the stored metadata and tags, so entries taken from json
                // apply to this call only.
                HashMap<String, String> metadata = new HashMap<String, String>(HSMetadata);
                HashMap<String, HashMap<String, String>> customFields = new HashMap<String, HashMap<String, String>>();
                List<String> tags = new ArrayList<String>(Arrays.asList(HSTags));

                try {
                    // json must be an object whose optional "metaData" array holds {key, value}
                    // entries. If json is invalid, the error is logged and the stored metadata and
                    // tags are still used.
                    JSONArray customData = new JSONObject(json).optJSONArray("metaData");

                    if (customData != null) {
                        for (int i = 0; i < customData.length(); i++) {
                            JSONObject entry = getJSONObject(customData, i);
                            if (entry == null) continue;

                            String key = entry.optString("key", "");
                            String value = entry.optString("value", "");

                            // Each entry is routed by its key. "tag" adds a tag. "reported_user"
                            // and "user" become single-line custom issue fields, and "context"
                            // becomes a multiline one. Any other non-empty key goes into metadata,
                            // and an empty key is dropped. For example,
                            // {"key":"level","value":"7"} adds level=7 to the metadata.
                            if (key.equals("tag")) {
                                tags.add(value);
                            } else if (key.equals("reported_user") || key.equals("user")) {
                                customFields.put(key, customIssueField("singleline", value));
                            } else if (key.equals("context")) {
                                customFields.put(key, customIssueField("multiline", value));
                            } else if (key.length() > 0) {
                                metadata.put(key, value);
                            }
                        }
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "Failed to parse Helpshift conversation metadata", e);
                }

                HashMap<String, Object> config = getConfig(metadata, tags);
                // An empty prefill text is treated like null and is not sent.
                if (prefillText != null && prefillText.length() > 0) {
                    config.put("conversationPrefillText", prefillText);
                }
                // The "cifs" entry is added only when at least one custom field was found.
                if (!customFields.isEmpty()) {
                    config.put("cifs", customFields);
                }

                try {
                    Helpshift.showConversation(Extension.mainActivity, config);
                } catch (RuntimeException e) {
                    Log.e(TAG, "Failed to show Helpshift conversation", e);
                }
            }
        });
        // Returns null at once; the screen opens later on the handler thread.
        return null;
    }

    public static String showFAQs ()
    {
        Extension.callbackHandler.post(new Runnable() {
            public void run ()
            {
                if (!isReady("show FAQs")) return;

                try {
                    Helpshift.showFAQs(Extension.mainActivity, getConfig());
                } catch (RuntimeException e) {
                    Log.e(TAG, "Failed to show Helpshift FAQs", e);
                }
            }
        });
        return null;
    }

    public static String showFAQ (final int faqId)
    {
        Extension.callbackHandler.post(new Runnable() {
            public void run ()
            {
                if (!isReady("show FAQ")) return;

                try {
                    // The id is passed to the SDK as a decimal string, so 42 becomes "42".
                    Helpshift.showSingleFAQ(Extension.mainActivity, Integer.toString(faqId), getConfig());
                } catch (RuntimeException e) {
                    Log.e(TAG, "Failed to show Helpshift FAQ", e);
                }
            }
        });
        return null;
    }

    public static String showFAQSection (final int sectionId)
    {
        Extension.callbackHandler.post(new Runnable() {
            public void run ()
            {
                if (!isReady("show FAQ section")) return;

                try {
                    Helpshift.showFAQSection(Extension.mainActivity, Integer.toString(sectionId), getConfig());
                } catch (RuntimeException e) {
                    Log.e(TAG, "Failed to show Helpshift FAQ section", e);
                }
            }
        });
        return null;
    }

    public static void promptForRating (String promptMessageJson, final HaxeObject callback)
    {
        Extension.callbackHandler.post(new Runnable() {
            public void run ()
            {
                // Answers with the constant 3 without showing a prompt, and promptMessageJson is
                // not read.
                callback.call1("call1", 3);
            }
        });
    }

    public static void getNotificationCount (final HaxeObject callback)
    {
        Extension.callbackHandler.post(new Runnable() {
            public void run ()
            {
                // When the SDK is not installed, the callback still receives 0, so the caller is
                // not left waiting.
                if (!isReady("get notification count")) {
                    callback.call1("call1", 0);
                    return;
                }

                // The callback is registered before the request is made. The event handler is also
                // posted to callbackHandler, so it runs only after this runnable has finished.
                delegates.notificationCountDelegates.add(callback);
                Helpshift.requestUnreadMessageCount(false);
            }
        });
    }

    public static void getConversationStart (final HaxeObject callback)
    {
        Extension.callbackHandler.post(new Runnable() {
            public void run ()
            {
                // If the SDK is not installed, the callback is not registered and is not called.
                if (!isReady("get conversation start")) return;
                // The callback waits for a conversationStart event, is then called once with the
                // message text, and is removed.
                delegates.newConversationDelegates.add(callback);
            }
        });
    }

    public static void addBreadcrumb (final String crumb)
    {
        Extension.callbackHandler.post(new Runnable() {
            public void run ()
            {
                if (!isReady("add breadcrumb")) return;
                Helpshift.leaveBreadCrumb(crumb);
            }
        });
    }

    public static void resetBreadcrumbs ()
    {
        Extension.callbackHandler.post(new Runnable() {
            public void run ()
            {
                if (!isReady("reset breadcrumbs")) return;
                Helpshift.clearBreadCrumbs();
            }
        });
    }

    private static HashMap<String, Object> getConfig ()
    {
        return getConfig(new HashMap<String, String>(HSMetadata), new ArrayList<String>(Arrays.asList(HSTags)));
    }

    private static HashMap<String, Object> getConfig (HashMap<String, String> metadata, List<String> tags)
    {
        HashMap<String, Object> config = new HashMap<String, Object>();
        config.put("customMetadata", metadata);
        // The "tags" key is left out when there are no tags, but metadata is always included, even
        // when empty.
        if (!tags.isEmpty()) config.put("tags", tags.toArray(new String[tags.size()]));
        return config;
    }

    private static JSONObject getJSONObject (JSONArray array, int i) throws JSONException
    {
        // Elements that are not a JSONObject are parsed from their string form. A value that is
        // not object text throws JSONException, which ends the whole metaData loop in
        // showConversation; fields collected before that point are kept.
        Object item = array.get(i);

        if (item instanceof JSONObject) {
            return (JSONObject) item;
        } else if (item != null) {
            return new JSONObject(item.toString());
        } else {
            return null;
        }
    }

    private static HashMap<String, String> customIssueField (String type, String value)
    {
        HashMap<String, String> field = new HashMap<String, String>();
        field.put("type", type);
        field.put("value", value);

        return field;
    }

    private static boolean isReady (String action)
    {
        // Returns installed, and logs a warning naming the skipped action when it is false.
        if (installed) return true;
        Log.w(TAG, "Skipping Helpshift " + action	+ " because the SDK is not installed");
        return false;
    }

}
