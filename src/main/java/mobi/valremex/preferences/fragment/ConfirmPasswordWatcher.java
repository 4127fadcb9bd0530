/*
 * Concrete FieldWatcher with no behaviour of its own; the password fragment attaches it to its
 * confirm field.
 */
package mobi.valremex.preferences.fragment;

public class ConfirmPasswordWatcher extends NdFragmentChangePasswordPreferences.FieldWatcher {
    public ConfirmPasswordWatcher(NdFragmentChangePasswordPreferences owner, int watchedInputId) {
        owner.super(watchedInputId);
    }
}
