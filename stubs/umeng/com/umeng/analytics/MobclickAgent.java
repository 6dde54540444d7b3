// Stand-in for Umeng analytics in this project, written from its callers: sends nothing; it keeps
// the reported event ids in memory, in order.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MobclickAgent {

    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

    public static void onEvent(Context context, String eventId) {
        EVENTS.add(eventId);
    }
}
