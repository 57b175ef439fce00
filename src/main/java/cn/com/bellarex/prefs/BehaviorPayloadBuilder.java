/*
 * Serialises event counts into one XML string: a behaviors element carrying the client id, app
 * version and platform, with one event child per counted id.
 */
package cn.com.bellarex.prefs;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The body of a behaviour upload: how often each event happened, and which client counted it.
 */
public class BehaviorPayloadBuilder {

    public String build(Context context, HashMap<Long, Integer> counts, String clientId) {
        StringBuilder sb = new StringBuilder();
        sb.append("<behaviors client=\"").append(clientId).append("\" version=\"")
                .append(ClientInfo.getVersionName(context)).append("\" platform=\"").append(ClientInfo.platform)
                .append("\">");
        // Entries follow HashMap order, which is unspecified. Counts {5=2} give <event id="5"
        // count="2"/>, and an empty map gives a behaviors element with no children.
        for (Map.Entry<Long, Integer> each : counts.entrySet()) {
            sb.append("<event id=\"").append(each.getKey()).append("\" count=\"").append(each.getValue())
                    .append("\"/>");
        }
        return sb.append("</behaviors>").toString();
    }
}
