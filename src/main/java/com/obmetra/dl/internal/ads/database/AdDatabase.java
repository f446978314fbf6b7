/*
 * Caches ad offers in an app-private SQLite table named ads, one row per app_info_id, and reads
 * them back as OfferInfo objects. getInstance opens the database through the SDK context and runs
 * the constructor, which drops the table when the stored schema version is below 3 and creates it
 * when absent. Every other method is static but uses the shared database field, which is only
 * assigned in getInstance, so getInstance must have run first. saveAd writes rows that readAd maps
 * back for queryAd and queryAll, and deleteExpired removes rows older than 24 hours by package
 * name through deleteByPackage.
 */
package com.obmetra.dl.internal.ads.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.obmetra.dl.AdSdk;
import com.obmetra.dl.internal.ads.Logger;
import com.obmetra.dl.internal.offer.OfferInfo;
import com.obmetra.dl.internal.offer.OfferInfo2;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AdDatabase {

    /**
     * Database holding the cached ads
     */
    private static SQLiteDatabase database;
    /**
     * Double-checked singleton; volatile so a thread that sees it non-null also sees the fully
     * constructed object.
     */
    private static volatile AdDatabase instance;

    /**
     * Runs once, under the class lock in getInstance, after database has been opened.
     */
    private AdDatabase() {
        // 3 为了删除之前的表
        if (database.getVersion() < 3) {
            // The drop happens before the existence check, so a database older than version 3 gets
            // a freshly created table in the block below.
            database.execSQL("DROP TABLE IF EXISTS ads");
            database.setVersion(3);
        }

        // Called only with the literal ads, which is concatenated into the sqlite_master query.
        if (!tableExists(database, "ads")) {
            // UNIQUE ON CONFLICT REPLACE on app_info_id makes a second insert with the same id
            // replace the whole old row, so saveAd acts as an upsert keyed on that id. create_time
            // is text holding epoch milliseconds.
            database.execSQL("create table ads ("
                    + "_id integer primary key autoincrement, "
                    + "app_info_id int UNIQUE ON CONFLICT REPLACE, "
                    + "title text not null, "
                    + " transactionId text, "
                    + " icon_url text not null, "
                    + " cover_url text not null, "
                    + " desc text not null, "
                    + " rating text not null, "
                    + " favors text not null, "
                    + " package_name text not null, "
                    + " imp_temp text not null, "
                    + " click_temp text not null, "
                    + " offers text not null, "
                    + " category text, "
                    + " referrer_cache_time int not null, "
                    + " referrer_value text , "
                    + " create_time text , "
                    + " referrer_status int not null, "
                    + " referrer_retry_count int not null, "
                    + " click_status int not null, "
                    + " offer_id text, "
                    + " uuid text, "
                    + "extra_info text "
                    + ");");
            // Setting the version on a fresh table too keeps the next open from running the drop
            // above.
            database.setVersion(3);
        }
    }

    /**
     * Maps the row the cursor currently points at without moving it, so the caller must position
     * the cursor first; offers is parsed back from the JSON that offersJson writes.
     */
    private static OfferInfo readAd(Cursor cursor) {
        OfferInfo ad = new OfferInfo();
        ad.setAppInfoId(cursor.getInt(cursor.getColumnIndex("app_info_id")));
        ad.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        ad.setTransactionId(cursor.getString(cursor.getColumnIndex("transactionId")));
        ad.setIconUrl(cursor.getString(cursor.getColumnIndex("icon_url")));
        ad.setCoverUrl(cursor.getString(cursor.getColumnIndex("cover_url")));
        ad.setDesc(cursor.getString(cursor.getColumnIndex("desc")));
        ad.setRating(cursor.getString(cursor.getColumnIndex("rating")));
        ad.setFavors(cursor.getString(cursor.getColumnIndex("favors")));
        ad.setPkg(cursor.getString(cursor.getColumnIndex("package_name")));
        ad.setCategory(cursor.getString(cursor.getColumnIndex("category")));
        ad.setReferrerCacheTime(cursor.getInt(cursor.getColumnIndex("referrer_cache_time")));
        ad.setReferrerValue(cursor.getString(cursor.getColumnIndex("referrer_value")));
        ad.setCreateTime(cursor.getString(cursor.getColumnIndex("create_time")));
        ad.setReferrerStatus(cursor.getInt(cursor.getColumnIndex("referrer_status")));
        ad.setReferrerRetryCount(cursor.getInt(cursor.getColumnIndex("referrer_retry_count")));
        ad.setOfferId(cursor.getString(cursor.getColumnIndex("offer_id")));
        ad.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
        ad.setExtraInfo(cursor.getString(cursor.getColumnIndex("extra_info")));
        ad.setClickStatus(cursor.getInt(cursor.getColumnIndex("click_status")));
        ad.setClickTemp(cursor.getString(cursor.getColumnIndex("click_temp")));
        ad.setImpTemp(cursor.getString(cursor.getColumnIndex("imp_temp")));
        ad.setOffers(ad.parseOffers(cursor.getString(cursor.getColumnIndex("offers"))));
        return ad;
    }

    /**
     * Only value is bound as an argument; column is pasted into the where clause and must be a
     * real column of ads. Returns the first matching row, or null when none match or reading
     * fails.
     */
    public static OfferInfo queryAd(String column, String value) {
        OfferInfo ad = null;
        Cursor cursor = database.query("ads", null, column + "=?", new String[]{value}, null,
                null, null, null);
        try {
            if (cursor != null && cursor.moveToNext()) {
                ad = readAd(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ad;
    }

    /**
     * Opens or creates the database in private mode before building the instance, because the
     * constructor runs SQL on it straight away; the catch rethrows the exception unchanged.
     */
    public static AdDatabase getInstance() {
        if (instance == null) {
            synchronized (AdDatabase.class) {
                try {
                    if (instance == null) {
                        Context context = AdSdk.getInstance().getContext();
                        database = context.openOrCreateDatabase("altamob_ads", Context.MODE_PRIVATE, null);
                        instance = new AdDatabase();
                    }
                } catch (Exception e) {
                    throw e;
                }
            }
        }
        return instance;
    }

    /**
     * A null or empty package does nothing. One call removes every row with that package, which
     * can span several app_info_ids; errors are printed and swallowed.
     */
    public static void deleteByPackage(String pkg) {
        if (!TextUtils.isEmpty(pkg)) {
            try {
                database.delete("ads", "package_name=?", new String[]{pkg});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Counts sqlite_master entries of type table with the trimmed name; returns false for an empty
     * name or when the query throws.
     */
    private static boolean tableExists(SQLiteDatabase database, String table) {
        boolean isTableMet = false;
        Cursor cursor = null;
        if (!TextUtils.isEmpty(table)) {
            try {
                String selectSql = "select count(*) as c from sqlite_master where type ='table' and name ='"
                        + table.trim() + "' ";
                cursor = database.rawQuery(selectSql, null);
                if (cursor.moveToNext()) {
                    int count = cursor.getInt(0);
                    if (count > 0) {
                        isTableMet = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return isTableMet;
    }

    /**
     * Iterates a snapshot from queryAll, so deleting rows during the loop cannot disturb the
     * iteration.
     */
    public static void deleteExpired() {
        // 只删除过期的某一条数据
        List<OfferInfo> delList = new ArrayList<>();
        List<OfferInfo> queryList = queryAll();
        delList.addAll(queryList);

        for (OfferInfo info : delList) {
            boolean isExpired = false;
            if (info != null) {
                // 如果数据生成的时间超过24小时，则删除
                if (TextUtils.isEmpty(info.getCreateTime())) {
                    isExpired = true;
                } else {
                    // Only the delete sits inside a try, so a create_time that is not a number
                    // makes parseLong throw out of this method and ends the pass.
                    long createTime = Long.parseLong(info.getCreateTime());
                    // Age is truncated to whole hours: a row created 23 h 59 min ago gives 23 and
                    // stays, one created 24 h ago gives 24 and goes. A createTime of 0 or below is
                    // never expired.
                    if (createTime > 0 && (System.currentTimeMillis() - createTime) / (1000
                            * 60 * 60) >= 24) {
                        isExpired = true;
                    }
                }

            }

            if (isExpired) {
                try {
                    // Deletion goes by package name, so other rows sharing that package go too,
                    // whatever their age.
                    AdDatabase.getInstance().deleteByPackage(info.getPkg());
                    Logger.error("---------删除过期数据,--pkg=" + info.getPkg());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns an empty list when the table is empty or the query fails. If one row fails to read,
     * the rows read before it are still returned. There is no ORDER BY, so row order is whatever
     * SQLite yields.
     */
    public static List<OfferInfo> queryAll() {
        List<OfferInfo> ads = new ArrayList<>();
        String sql = "select * from " + "ads";
        Cursor result = null;
        try {
            result = database.rawQuery(sql, null);
            int totalCount = result.getCount();
            if (totalCount > 0) {
                result.moveToFirst();
                while (!result.isAfterLast()) {
                    ads.add(readAd(result));
                    result.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (result != null) {
                result.close();
            }
        }
        return ads;
    }

    /**
     * Stores an ad stamped with the current time as its create_time; a row with the same
     * app_info_id is replaced.
     */
    public static void saveAd(OfferInfo ad) {
        ContentValues values = new ContentValues();
        // app_info_id comes from getId and is the key that decides which earlier row gets
        // replaced.
        values.put("app_info_id", ad.getId());
        values.put("title", ad.getTitle());
        values.put("transactionId", ad.getTransactionId());
        values.put("icon_url", ad.getIconUrl());
        values.put("cover_url", ad.getImageUrl());
        values.put("desc", ad.getDesc());
        values.put("rating", ad.getRating());
        values.put("favors", ad.getFavors());
        values.put("package_name", ad.getPkg());
        values.put("imp_temp", ad.getImpTemp());
        values.put("click_temp", ad.getClickTemp());
        values.put("offers", offersJson(ad.getOffers()));
        values.put("category", ad.getCategory());
        // The referrer and click fields start at 0 on every save, so re-saving an ad resets them,
        // because the replace overwrites the whole row.
        values.put("referrer_cache_time", 0);
        // Decimal epoch milliseconds, the form deleteExpired parses with Long.parseLong.
        values.put("create_time", String.valueOf(System.currentTimeMillis()));
        values.put("referrer_status", 0);
        values.put("referrer_retry_count", 0);
        values.put("click_status", 0);
        values.put("offer_id", ad.getOfferId());
        values.put("uuid", ad.getUuid());
        values.put("extra_info", ad.getExtraInfo());
        database.insert("ads", null, values);
    }

    /**
     * The offers column in the form OfferInfo.parseOffers reads back.
     */
    private static String offersJson(List<OfferInfo2> offers) {
        JSONArray array = new JSONArray();
        try {
            // A null list yields the string [].
            for (int i = 0; offers != null && i < offers.size(); i++) {
                OfferInfo2 offer = offers.get(i);
                // If a put throws, the loop stops and the array keeps the offers written before
                // it.
                array.put(new JSONObject().put("loopOid", offer.loopOid).put("offer_id", offer.offerId)
                        .put("level", offer.level).put("source", offer.source).put("sourceId", offer.sourceId)
                        .put("statsValue", offer.statsValue).put("payout_type", offer.payoutType)
                        .put("success", offer.success));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return array.toString();
    }
}
