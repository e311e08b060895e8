// Stand-in for ShareSDK's PlatformDb, the stored sign-in of a platform (no registry serves
// ShareSDK). Nobody signs in by himself: only a test's own setSignedInUser call says who signs
// in when the app asks for a sign-in.
package cn.sharesdk.framework;

public class PlatformDb {

    private static String signedInUserId;
    private static String signedInToken;

    private String userId;
    private String token;

    /**
     * Test hook: the user who completes the next sign-in (null for none, the default).
     */
    public static void setSignedInUser(String userId, String token) {
        signedInUserId = userId;
        signedInToken = token;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    boolean isValid() {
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
