/*
 * Declares an abstract activity that adds nothing to CoreFragmentActivity.
 */
package mobi.valremex.nd;

public abstract class WelcomeActivity extends CoreFragmentActivity {
}
