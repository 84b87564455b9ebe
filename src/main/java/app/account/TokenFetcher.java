package app.account;

/**
 * The signed-in user's access token, read for a page that needs it; {@code ok} is false when no
 * token is stored.
 */
public final class TokenFetcher {
    public final boolean ok;
    public final String token;

    public TokenFetcher(boolean ok, String token) {
        this.ok = ok;
        this.token = token;
    }

    public static TokenFetcher fetchToken(SessionStore store) {
        String token = store.getAccessToken();
        return new TokenFetcher(token != null && !token.isEmpty(), token);
    }
}
