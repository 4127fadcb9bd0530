/*
 * Concrete FieldWatcher with no behaviour of its own; the password fragment attaches it to its
 * new-password field.
 */
package mobi.valremex.preferences.fragment;

public  class NewPasswordWatcher extends NdFragmentChangePasswordPreferences.FieldWatcher {
    public NewPasswordWatcher(NdFragmentChangePasswordPreferences owner, int watchedInputId) {
        owner.super(watchedInputId);
    }
}
