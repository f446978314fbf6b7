/*
 * Stores the current campaign's fields as strings, each under its own preference key, and is
 * written by CampaignJob's listener. A campaign counts as valid only when three checks all pass:
 * the id is neither empty nor "0", the current time lies strictly inside the optional start and
 * end bounds, and the content, tag and link are all non-blank. readString returns "" for keys that
 * were never written. Setters write synchronously and return whether the write succeeded.
 */
package com.welnetra.master.campaign.data;

import com.welnetra.base.util.StringUtils;
import com.welnetra.data.PreferenceStorage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CampaignData extends PreferenceStorage {
    private CampaignData() {
        super("CampaignData");
    }

    public boolean isValid() {
        return hasCampaignId() && isInTimeWindow() && hasLinks();
    }

    public boolean hasCampaignId() {
        final String id = getCampaignId();
        // Both an empty id and "0" mean no campaign.
        return id.length() != 0 && !"0".equals(id);
    }

    public boolean hasLinks() {
        final String content = getCampaignName();
        final String title = getTag();
        final String link = getLink();
        return !isBlank(content) && !isBlank(title) && !isBlank(link);
    }

    private boolean isBlank(final String content) {
        return StringUtils.isBlank(content);
    }

    public boolean setCampaignId(final String id) {
        return saveString("_)C_I_(_", id);
    }

    public String getCampaignId() {
        return readString("_)C_I_(_");
    }

    public boolean setType(final String type) {
        return saveString("_)C_T_(_", type);
    }

    public String getType() {
        return readString("_)C_T_(_");
    }

    /**
     * Only the exact string "1" counts; any other value, including "", gives false.
     */
    public boolean isTypeOne() {
        return "1".equals(getType());
    }

    public boolean setShowNotification(final String show) {
        return saveString("_)C_N_D_Y(_", show);
    }

    public String getShowNotification() {
        return readString("_)C_N_D_Y(_");
    }

    public boolean isShowNotification() {
        return "1".equals(getShowNotification());
    }

    public boolean setTag(final String t) {
        return saveString("_)T_E_(_", t);
    }

    public String getTag() {
        return readString("_)T_E_(_");
    }

    public boolean setCampaignName(final String name) {
        return saveString("_)C_N_T_(_", name);
    }

    public String getCampaignName() {
        return readString("_)C_N_T_(_");
    }

    public boolean setLink(final String link) {
        return saveString("_)L_K_(_", link);
    }

    public String getLink() {
        return readString("_)L_K_(_");
    }

    public boolean setWifiOnly(final String wifiOnly) {
        return saveString("_)O_N_W_H_(_", wifiOnly);
    }

    public String getWifiOnly() {
        return readString("_)O_N_W_H_(_");
    }

    /**
     * Start and end are read as 12-character year-month-day-hour-minute strings. A missing or
     * unparseable bound sets no limit, so with neither bound set this always returns true.
     */
    public boolean isInTimeWindow() {
        Date startDate = parseDate(getStartDate());
        Date endDate = parseDate(getEndDate());
        Date now = Calendar.getInstance().getTime();

        boolean tooEarly = false;
        // now.after(start) is false when now equals start, so that exact instant still counts as
        // too early.
        if (startDate != null && !now.after(startDate)) {
            tooEarly = true;
        }
        boolean tooLate = false;
        // Likewise, now equal to the end counts as too late.
        if (endDate != null && !now.before(endDate)) {
            tooLate = true;
        }
        return !(tooEarly || tooLate);
    }

    private Date parseDate(String dateStr) {
        if (dateStr == null || dateStr.length() == 0) {
            return null;
        }
        // A formatter is created on each call. A ParseException yields null, which isInTimeWindow
        // treats as no bound.
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmm", Locale.ENGLISH);
        Date date = null;
        try {
            date = dateFormat.parse(dateStr);
        } catch (ParseException ignored) {
        }
        return date;
    }

    public boolean setStartDate(final String date) {
        return saveString("_)S_D_(_", date);
    }

    public String getStartDate() {
        return readString("_)S_D_(_");
    }

    public boolean setEndDate(final String date) {
        return saveString("_)E_D_(_", date);
    }

    public String getEndDate() {
        return readString("_)E_D_(_");
    }

    public boolean setEndYear(String year) {
        return saveString("_)E_Y_(_", year);
    }

    private boolean saveString(String key, String text) {
        // commit() writes synchronously and returns the success flag that the setters pass back.
        return getPreferences().edit().putString(key, text).commit();
    }

    private String readString(String key) {
        // The "" default keeps the checks above free of null for keys that were never written.
        return getPreferences().getString(key, "");
    }
}
