/*
 * Static holder for process-wide values used across the package: app key and id strings, device
 * info, and offer records, both pending and grouped by tag. The pending list and the tag map are
 * synchronized wrappers, while extraParams is a plain HashMap. The channel starts as an empty
 * string rather than null.
 */
package com.obmetra.dl.internal.ads;

import com.obmetra.dl.internal.config.DeviceInfo;
import com.obmetra.dl.internal.offer.OfferInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class GlobalState {

    public static String appKey;

    public static String appId;

    public static DeviceInfo config;

    public static final List<OfferInfo> pendingRecords = Collections.synchronizedList(new ArrayList<OfferInfo>());

    public static final Map<String, String> extraParams = new HashMap<>();

    public static final Map<String, List<OfferInfo>> recordsByTag = Collections.synchronizedMap(
            new HashMap<String, List<OfferInfo>>());

    public static String channel = "";

}
