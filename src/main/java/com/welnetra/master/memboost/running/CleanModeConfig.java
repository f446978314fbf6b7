/*
 * Holds the display and tracking settings for one clean screen: colours, flags for checkboxes,
 * default selection and size display, resource ids, and the event names reported for clean,
 * zero-result and cancel actions. forMode builds a fresh instance and overwrites the field
 * defaults for modes 1 to 4, and any other mode returns the defaults unchanged. Callers read the
 * public fields directly, and nothing here validates them.
 */
package com.welnetra.master.memboost.running;

import mobi.dlclean.boost.R;

public class CleanModeConfig {

    /**
     * These field defaults survive only when forMode gets a mode outside 1 to 4. textColor
     * defaults to the resource id R.color.white, whereas every mode case stores a literal ARGB
     * value.
     */
    public int bgColor = 0xFF07B1E5;
    public int textColor = R.color.white;
    public int accentColor = 0xFF2D2D2D;
    public int iconColor = 0xFFBCBCBC;
    public int subColor = 0xFFBCBCBC;
    public int maxCount = 0xFFCEE09E;
    /**
     * False unless set, and only mode 1 turns it on.
     */
    public boolean showCheckBox;

    /**
     * logoRes, iconRes and rowId receive raw integers in the cases, while the text fields receive
     * R.string ids.
     */
    public int logoRes;
    public int titleRes;
    public boolean hasSize;
    public boolean defaultChecked;

    public int iconRes;
    public int doneTitleRes;
    public int doneTipRes;
    public int actionRes;

    public int rowId;
    public int sortOrder;
    /**
     * cancelEventName stays null for mode 1 and for the defaults, so a missing cancel name is
     * possible.
     */
    public String cleanEventName;
    public String zeroEventName;
    public String cancelEventName;

    public static CleanModeConfig forMode(int mode) {
        CleanModeConfig config = new CleanModeConfig();
        // Every case also sets maxCount to Integer.MAX_VALUE, replacing the field default.
        switch (mode) {
            case 1:
                config.bgColor = 0xFF07B1E5;
                config.textColor = 0xFFFFFFFF;
                config.accentColor = 0xFF2D2D2D;
                config.iconColor = 0xFFBCBCBC;
                config.subColor = 0xFFBCBCBC;
                config.maxCount = Integer.MAX_VALUE;

                // Mode 1 is the only mode with checkboxes, and its items start unchecked. Modes 2
                // to 4 hide the checkbox and start with every item checked.
                config.showCheckBox = true;
                config.defaultChecked = false;

                config.logoRes = 1584085206;
                config.titleRes = R.string.memory_boots;
                config.iconRes = 4;
                config.doneTitleRes = R.string.boosted;
                config.doneTipRes = R.string.boosted_tip;
                config.actionRes = R.string.freeable;
                config.hasSize = true;
                // rowId and sortOrder are set only for modes 1 and 2. Modes 3 and 4 leave both at
                // 0.
                config.rowId = 1413845898;
                config.sortOrder = 11;
                config.cleanEventName = "memory.start.clean";
                config.zeroEventName = "MemoryBoost.ZeroMB";
                break;
            case 2:
                config.bgColor = 0xFF9DC144;
                config.textColor = 0xFFFFFFFF;
                config.accentColor = 0xFF2D2D2D;
                config.iconColor = 0xFFBCBCBC;
                config.subColor = 0xFFBCBCBC;
                config.maxCount = Integer.MAX_VALUE;

                config.showCheckBox = false;
                config.defaultChecked = true;

                config.logoRes = 1414535186;
                config.titleRes = R.string.clear_cache;
                config.iconRes = 6;
                config.doneTitleRes = R.string.cleaned;
                config.doneTipRes = R.string.cleaned_tip;
                config.actionRes = R.string.cleanable;
                config.hasSize = true;
                config.rowId = 1597016200;
                config.sortOrder = 7;
                config.cleanEventName = "StandardClean.Clean";
                config.zeroEventName = "StandardClean.ZeroMB";
                config.cancelEventName = "StandardClean.ScanCancel";
                break;
            case 3:
                config.bgColor = 0xFF079950;
                config.textColor = 0xFFFFFFFF;
                config.accentColor = 0xFF2D2D2D;
                config.iconColor = 0xFFBCBCBC;
                config.subColor = 0xFFBCBCBC;
                config.maxCount = Integer.MAX_VALUE;

                config.showCheckBox = false;
                config.defaultChecked = true;
                // Modes 3 and 4 set hasSize to false and use the selected string as their action
                // label, unlike the freeable and cleanable labels of modes 1 and 2.
                config.hasSize = false;
                config.logoRes = 1597016200;
                config.titleRes = R.string.clear_depth;
                config.iconRes = 8;
                config.doneTitleRes = R.string.cleaned;
                config.doneTipRes = R.string.cleaned_tip;
                config.actionRes = R.string.selected;
                config.cleanEventName = "AdvancedClean.Clean";
                config.zeroEventName = "AdvancedClean.ZeroMB";
                config.cancelEventName = "AdvancedClean.ScanCancel";
                break;
            case 4:
                config.bgColor = 0xFFF7A500;
                config.textColor = 0xFFFFFFFF;
                config.accentColor = 0xFF2D2D2D;
                config.iconColor = 0xFFBCBCBC;
                config.subColor = 0xFFBCBCBC;
                config.maxCount = Integer.MAX_VALUE;

                config.showCheckBox = false;
                config.defaultChecked = true;
                config.hasSize = false;
                config.logoRes = 1607727200;
                config.titleRes = R.string.app_manage;
                config.iconRes = 113;
                config.doneTitleRes = R.string.cleaned;
                config.doneTipRes = R.string.cleaned_tip;
                config.actionRes = R.string.selected;
                config.cleanEventName = "APPManager.UninstallApp";
                config.zeroEventName = "APPManager.ZeroMB";
                config.cancelEventName = "APPManager.ScanCancel";
                break;
        }


        // For example, forMode(0) matches no case and returns an instance with bgColor 0xFF07B1E5,
        // showCheckBox false and every event name null.
        return config;
    }
}
