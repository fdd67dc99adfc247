package com.dalvonix.commandlink.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * In-memory map from a user's uuid to the url of his avatar, filled from v1/orgs/getAvatar.
 */
public class AvatarCacheUtils {
    private static final Map<String, String> cache = new HashMap<>();

    public static synchronized void clear() {
        cache.clear();
    }

    public static synchronized void put(String uuid, String url) {
        if (uuid == null) return;
        cache.put(uuid, url);
    }

    /** the avatar url, or "" when none is known */
    public static synchronized String get(String uuid) {
        String url = uuid == null ? null : cache.get(uuid);
        return url == null ? "" : url;
    }
}
