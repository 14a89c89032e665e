package sdk.common.core.standin;

import android.content.Context;

import org.belrito.iris.app.IrisApp;

/**
 * The application context the SDK stand-ins use for preferences, broadcasts and system services;
 * null while no application runs (plain unit tests), and the stand-ins then skip that part.
 */
public final class StandInContext {

    private StandInContext() {
    }

    public static Context get() {
        IrisApp app = IrisApp.getInstance();
        return app == null ? null : app.getApplicationContext();
    }
}
