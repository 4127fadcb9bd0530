package mobi.valremex.verification.profile

class OpenChatBotAction(
    private val activity: VerificationActivity
) {
    operator fun invoke() {
        val intent = activity.intent
        if (intent != null) {
            // A missing flag reads as false. With a null nav controller, navigation is skipped,
            // but the flag is still removed.
            if (intent.getBooleanExtra("verification_open_chatbot", false)) {
                activity.getNavController()
                    ?.navigate(VerificationActivity.VerificationChatBot)
                // Consume the flag so the chat bot is opened only once
                activity.intent?.removeExtra("verification_open_chatbot")
            }
        }
    }
}
