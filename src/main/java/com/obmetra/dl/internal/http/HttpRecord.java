package com.obmetra.dl.internal.http;

import java.util.Map;

/**
 * A request kept for later: what was sent, when, and what came back if anything.
 */
public final class HttpRecord {
    public String url;
    public String method;
    public Map<String, String> params;
    public long time;
    public String tag;
    public String body;
    public int code;
}
