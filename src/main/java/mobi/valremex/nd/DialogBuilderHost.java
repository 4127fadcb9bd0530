package mobi.valremex.nd;

/**
 * Holds the confirmation dialog builder under the name some screens use.
 */
public abstract class DialogBuilderHost {

    public static class DialogBuilder extends ConfirmDialog.Builder {
    }
}
