/*
 * Receives Helpshift SDK events and answers the Haxe callbacks that are waiting for them. Callers
 * add a HaxeObject to one of the two public lists. When the matching event arrives, each waiting
 * callback is called once with the event's value and the list is then emptied, so every
 * registration is one-shot. Handling is posted to Extension.callbackHandler, the same handler
 * HxHelpshift uses when it adds to these lists.
 */
package com.brararen.extension.helpshift;

import android.util.Log;

import com.helpshift.HelpshiftAuthenticationFailureReason;
import com.helpshift.HelpshiftEventsListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.velritor.extension.Extension;
import org.velritor.lime.HaxeObject;

class HSDelegates implements HelpshiftEventsListener {

    public List<HaxeObject> newConversationDelegates = new ArrayList<HaxeObject>();
    public List<HaxeObject> notificationCountDelegates = new ArrayList<HaxeObject>();

    @Override
    public void onEventOccurred(final String eventName, final Map<String, Object> data) {
        // Dispatch the callback through the extension's callback handler.
        Extension.callbackHandler.post(new Runnable() {
            @Override
            public void run() {
                if ("conversationStart".equals(eventName)) {
                    // A missing data map or a missing message sends an empty string.
                    final Object message = (data != null) ? data.get("message") : "";
                    for (HaxeObject cb : newConversationDelegates) {
                        cb.call1("call1", message != null ? message.toString() : "");
                    }
                    newConversationDelegates.clear();
                } else if ("receivedUnreadMessageCount".equals(eventName)) {
                    final Object countObj = (data != null) ? data.get("count") : null;
                    // A count that is absent or is not a Number is reported as 0.
                    final int count = (countObj instanceof Number) ? ((Number) countObj).intValue() : 0;
                    for (HaxeObject cb : notificationCountDelegates) {
                        cb.call1("call1", count);
                    }
                    notificationCountDelegates.clear();
                }
            }
        });
    }

    @Override public void onUserAuthenticationFailure(final HelpshiftAuthenticationFailureReason reason) {
        Log.e("HxHelpshift", "Helpshift user authentication failed: " + reason);
    }

}
