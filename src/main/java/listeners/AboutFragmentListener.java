package listeners;

/**
 * Host of the stepped registration screens. Each step fragment reports whether its input lets the
 * user go on; the step-level calls map onto the input and navigation ones.
 */
public interface AboutFragmentListener {

    void onInputValid();

    void onInputInvalid();

    void goToNextStep();

    void enableNextButton();

    void disableNextButton();

    void onNextRequested();

    default void onStepReady() {
        onInputValid();
    }

    default void onStepReset() {
        onInputInvalid();
    }

    default void onStepCompleted() {
        onInputValid();
    }

    default void onStepIncomplete() {
        onInputInvalid();
    }

    /**
     * An optional step left out moves straight on to the next one.
     */
    default void onStepSkipped() {
        goToNextStep();
    }
}
