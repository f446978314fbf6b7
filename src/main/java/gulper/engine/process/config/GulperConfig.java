package gulper.engine.process.config;

/**
 * Settings of the daemon process that GulperProcess runs in.
 */
public final class GulperConfig {

    /**
     * The android:process value of the daemon components in AndroidManifest.xml (DaemonService,
     * NotificationIntentDaemonService, GlobalActivityStateService). The system runs them in the
     * process named the package name followed by this suffix.
     */
    public static final String PROCESS_NAME = ":daemon";

    private GulperConfig() {
    }
}
