// Stand-in for ShareSDK's PlatformDb, the stored sign-in of a platform (no registry serves
// ShareSDK). Nobody signs in by himself: only a test's own setSignedInUser call says who signs
// in when the app asks for a sign-in, with the token QQ gives that openid; an earlier token of
// that openid is then stale.
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

public class PlatformDb {

    private static String signedInUserId;
    private static String signedInToken;
    private static final Map<String, String> tokens = new HashMap<>();

    private String userId;
    private String token;

    /**
     * Test hook: the user who completes the next sign-in (null for none, the default).
     */
    public static void setSignedInUser(String userId, String token) {
        signedInUserId = userId;
        signedInToken = token;
        tokens.put(userId, token);
    }

    /**
     * The token QQ holds valid for this openid now (null if none was given).
     */
    public static String currentToken(String userId) {
        return tokens.get(userId);
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    boolean isValid() {
        // Only a non-empty token counts here, since no expiry time is kept, unlike ShareSDK's
        // isValid, which also treats an expired token as invalid.
        return token != null && token.length() > 0;
    }

    /**
     * Signs in as the test's user, if one was set; tells whether a sign-in is now stored.
     */
    boolean signIn() {
        if (!isValid() && signedInToken != null) {
            userId = signedInUserId;
            token = signedInToken;
        }
        return isValid();
    }

    void clear() {
        userId = null;
        token = null;
    }
}
