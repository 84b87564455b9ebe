package app.consent;

import startup.AppStartupTask;

/** Runs the launch work that waited for the privacy consent. */
public final class ConsentHooks {
    private ConsentHooks() {}

    public static void onConsentGranted() {
        AppStartupTask.run();
    }
}
