/*
 * Concrete FieldWatcher with no behaviour of its own, attached to the old-password field.
 */
package mobi.valremex.preferences.fragment;

public class OldPasswordWatcher extends NdFragmentChangePasswordPreferences.FieldWatcher {
    public OldPasswordWatcher(NdFragmentChangePasswordPreferences owner, int watchedInputId) {
        owner.super(watchedInputId);
    }
}
