package contract;

/**
 * Gives the location text shown in settings.
 */
public interface SettingsSource {

	String getDisplayLocation();
}
