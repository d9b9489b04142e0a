package ai.rrr.rwp;

/** Build constants of the app; this is a release build. */
public final class BuildConfig {
    public static final boolean DEBUG = false;
}
