package sdk.common.core.auth.state;

/**
 * Stand-in for the SDK's sign-out state: why the last sign-out happened, so the next sign-in
 * screen can say it. Kept until a new sign-in clears it.
 */
public class SignOutState {
    public static final int REASON_NONE = 0;
    /** The app or the server asked to sign out (the SIGN_OUT broadcast). */
    public static final int REASON_SIGN_OUT = 1;
    /** The server disabled the account. */
    public static final int REASON_ACCOUNT_DISABLED = 2;
    /** The user chose Sign Out. */
    public static final int REASON_USER = 3;

    private static SignOutState instance;
    private int signOutReason = REASON_NONE;

    public static synchronized SignOutState getInstance() {
        if (instance == null) {
            instance = new SignOutState();
        }
        return instance;
    }

    public synchronized void setSignOutReason(int reason) {
        this.signOutReason = reason;
    }

    public synchronized int getSignOutReason() {
        return signOutReason;
    }

    /**
     * A successful sign-in forgets the last sign-out.
     */
    public synchronized void clear() {
        signOutReason = REASON_NONE;
    }
}
