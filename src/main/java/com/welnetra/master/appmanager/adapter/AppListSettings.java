package com.welnetra.master.appmanager.adapter;

import com.welnetra.base.d.model.JoinedEventSource;
import com.welnetra.data.PersistentData;
import com.welnetra.data.VersionedData;
import com.welnetra.master.base.model.DataFile;

import java.util.HashSet;

/**
 * The app manager's package lists, read from the data file app_list_settings: packages never
 * listed, packages that can't be disabled, and preinstalled packages that count as system apps
 * whatever their flags say.
 */
public class AppListSettings {

    private final SettingsFile file = new SettingsFile();
    private JoinedEventSource dataSource;

    protected AppListSettings() {
    }

    /**
     * True once the lists have been read.
     */
    public boolean isLoaded() {
        return file.isDirty();
    }

    /**
     * Fires once the lists have been read; a listener added after that runs at once. The first
     * call starts the read.
     */
    public JoinedEventSource getDataSource() {
        if (dataSource == null) {
            dataSource = new JoinedEventSource(file.getTracker());
        }
        return dataSource;
    }

    public boolean isHidden(String pkg) {
        return contains(file.getData() == null ? null : file.getData().hidden, pkg);
    }

    public boolean isCannotDisable(String pkg) {
        return contains(file.getData() == null ? null : file.getData().cannotDisable, pkg);
    }

    public boolean isPreinstalled(String pkg) {
        return contains(file.getData() == null ? null : file.getData().preinstalled, pkg);
    }

    private static boolean contains(HashSet<String> set, String pkg) {
        return set != null && set.contains(pkg);
    }

    public static class Lists extends VersionedData {
        HashSet<String> hidden;
        HashSet<String> cannotDisable;
        HashSet<String> preinstalled;

        @Override
        protected int version() {
            return 0;
        }
    }

    @DataFile(name = "app_list_settings")
    static class SettingsFile extends PersistentData<Lists> {
        SettingsFile() {
            super(Lists.class);
        }
    }
}
