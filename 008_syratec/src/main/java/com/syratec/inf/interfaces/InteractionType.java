/*
 * Fixed catalogue of interaction source types, each pairing a numeric database id with a display
 * name. A static id-to-name map is built once when the enum loads and is handed out only as
 * copies.
 */
package com.syratec.inf.interfaces;

import java.util.HashMap;
import java.util.Map;

public enum InteractionType {
    // WARNING!
    // Never change existing values. Always add only new.
    BEBO(1, "Bebo"),
    BLOGGER(2, "Blogger"),
    DELICIOUS(3, "Delicious"),
    DEVIANART(4, "devianART"),
    DIGG(5, "Digg"),
    SOCIAL_EMAIL(6, "Social email"),
    FACEBOOK(7, "Facebook"),
    FLICKR(8, "Flickr"),
    FRIENDFEE(9, "FriendFeed"),
    GOOGLEPLUS(10, "Google Plus"),
    GOOGLE(11, "Google"),
    LAST_FM(12, "last.fm"),
    LINKEDIN(13, "Linkedin"),
    MYSPACE(14, "MySpace"),
    NEWSVINE(15, "Newsvine"),
    NING(16, "Ning"),
    ORKUT(17, "Orkut"),
    PINTEREST(18, "Pinterest"),
    REDDIT(19, "reddit"),
    RSS(20, "rss"),
    STUMBLEUPON(21, "StumbleUpon"),
    TECHNORATI(22, "Technorati"),
    TUMBLR(23, "Tumblr"),
    TWITTER(24, "Twitter"),
    VIMEO(25, "Vimeo"),
    /**
     * Ids are not contiguous: 26, 32 and 40 are unused and BEBO has id 1, so ordinal() never
     * matches getId().
     */
    YAHOO(27, "Yahoo"),
    YOUTUBE(28, "YouTube"),
    ARTICLE(29, "article"),
    NOTE(30, "note"),
    TWITTER_DIRECT(31, "Twitter Direct"),
    NEWSCRED(33, "NewsCred"),
    BLOG(34, "blog"),
    MESSAGEBOARDS(35, "messageboards"),
    AMAZON(36, "Amazon"),
    WIKIPEDIA(37, "Wikipedia"),
    DAILYMOTION(38, "Dailymotion"),
    TOPIX(39, "Topix"),
    CHANNEL(41, "channel"),
    VIDEOS(42, "videos"),
    TELLIGENT_BLOG(43, "Telligent Blog"),
    TELLIGENT_FORUM(44, "Telligent Forum"),
    TELLIGENT_WIKI(45, "Telligent Wiki"),
    TELLIGENT_STATUS(46, "Telligent Status"),
    FACEBOOK_PM(47, "Facebook PM");
    public static int MAX_INTERACTION_TYPE_VALUE = 3999;
    private final int dbId;
    private final String displayName;

    public int getId() {
        return this.dbId;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    InteractionType(int dbId, String displayName) {
        this.dbId = dbId;
        this.displayName = displayName;
    }

    /**
     * Keyed by Long, so lookups must pass a long: get(7L) finds "Facebook", while get(7) boxes to
     * Integer and finds nothing.
     */
    private final static HashMap<Long, String> idNameMap = new HashMap<Long, String>();

    public static Map<Long, String> getMap() {
        // Builds a new HashMap on each call, so callers can modify their copy without altering the
        // shared map.
        return new HashMap<Long, String>(idNameMap);
    }

    static {
        // Must stay below idNameMap's declaration. Java creates all enum constants first, then
        // runs the remaining statics in textual order, so every constant exists by now.
        for (InteractionType t : InteractionType.values())
            idNameMap.put((long)t.getId(), t.getDisplayName());
    }   
}
