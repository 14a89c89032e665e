package sdk.common.core.model;

/**
 * Stand-in for the SDK's sign-in credentials (user name and password), the one type the app
 * signs in with; the call server's (Xsi) credentials are the same pair. The app keeps them in its
 * preferences and the stand-in server checks them at sign-in.
 */
public class Credentials {
    private final String username;
    private final String password;

    public Credentials(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Both parts present; a sign-in with less is refused before it reaches the server.
     */
    public boolean isComplete() {
        return username != null && !username.trim().isEmpty() && password != null && !password.isEmpty();
    }

    @Override
    public String toString() {
        // The password never goes into logs.
        return "Credentials[" + username + "]";
    }
}
