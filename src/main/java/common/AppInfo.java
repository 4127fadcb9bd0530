package common;

/**
 * Fixed facts about the app.
 */
public abstract class AppInfo {

    public static final String PACKAGE_NAME = "mobi.valremex";
}
