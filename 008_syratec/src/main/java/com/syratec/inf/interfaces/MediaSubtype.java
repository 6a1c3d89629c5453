/*
 * Fixed list of media subtypes, chat kinds in the 4000 range and conversation channels in the 5000
 * range, each with a display name. A static block builds an id-to-name map, which is handed out as
 * copies.
 */
package com.syratec.inf.interfaces;

import java.util.HashMap;
import java.util.Map;

/**
 * List of media subtype numbers and display names.
 */
public enum MediaSubtype {

    STANDARD_CHAT(4000, "Standard Chat"),
    PROACTIVE_CHAT(4001, "Proactive Chat"),
    PREVIEW_CHAT(4002, "Preview Chat"),
    GENERIC_CONVERSATION(5000, "Generic conversation"),
    SMS_CONVERSATION(5001, "SMS conversation"),
    RICH_COMMUNICATION_SERVICES(5002, "Rich Communication Services conversation"),
    FACEBOOK_CONVERSATION(5003, "Facebook conversation"),
    TWITTER_CONVERSATION(5004, "Twitter conversation"),
    WHATSAPP_CONVERSATION(5005, "WhatsApp conversation"),
    WECHAT(5006, "WeChat"),
    QQ_MOBILE(5007, "QQ Mobile"),
    APPLE_BUSINESS_CHAT(5008, "Apple Business Chat"),
    SKYPE(5009, "Skype"),
    SNAPCHAT(5010, "Snapchat"),
    VIBER(5011, "Viber"),
    LINE(5012, "Line"),
    TELEGRAM(5013, "Telegram"),
    KAKAO(5014, "KaKao"),;

    private final int dbId;
    private final String displayName;

    private static final HashMap<Long, String> idNameMap = new HashMap<>();

    public int getId() {
        return dbId;
    }

    public String getDisplayName() {
        return displayName;
    }

    static {
        // Static blocks run after all enum constants are constructed; if two constants shared an
        // id, HashMap.put would keep only the later name.
        for (MediaSubtype t : values()) {
            idNameMap.put(Long.valueOf(t.getId()), t.getDisplayName());
        }
    }

    MediaSubtype(int dbId, String displayName) {
        this.dbId = dbId;
        this.displayName = displayName;
    }

    /**
     * Returns a new HashMap each time, so getMap().get(5001L) gives the SMS conversation name and
     * edits by callers never reach the shared map.
     */
    public static Map<Long, String> getMap() {
        return new HashMap<>(idNameMap);
    }
}
