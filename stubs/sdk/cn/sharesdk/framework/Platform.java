// Stand-in for ShareSDK's Platform (no registry serves ShareSDK). showUser and share answer
// onComplete only when a sign-in is stored or a test has set the user who signs in
// (PlatformDb.setSignedInUser); otherwise onCancel, as when the user backs out of QQ.
package cn.sharesdk.framework;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class Platform {

    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;
    private final List<ShareParams> shared = new ArrayList<>();

    public abstract String getName();

    public PlatformDb getDb() {
        return db;
    }

    public boolean isAuthValid() {
        return db.isValid();
    }

    public void removeAccount(boolean removeCookie) {
        db.clear();
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * No client app to hand the sign-in to here, so nothing changes.
     */
    public void SSOSetting(boolean disabled) {
        // nothing to switch
    }

    /**
     * Signs in if needed and reports the user (no profile fields are known here).
     */
    public void showUser(String account) {
        answer(ACTION_USER_INFOR, db.signIn());
    }

    /**
     * Shares through the signed-in client: kept here, nothing leaves this machine.
     */
    public void share(ShareParams params) {
        boolean signedIn = db.signIn();
        if (signedIn) {
            shared.add(params);
        }
        answer(ACTION_SHARE, signedIn);
    }

    /**
     * Read-back for tests: what was shared so far.
     */
    public List<ShareParams> getShared() {
        return shared;
    }

    /**
     * onError is never called here, so a missing sign-in always ends in onCancel, whereas ShareSDK
     * reports failed sign-ins and shares through onError.
     */
    private void answer(int action, boolean signedIn) {
        if (listener == null) {
            return;
        }
        if (signedIn) {
            listener.onComplete(this, action, new HashMap<String, Object>());
        } else {
            listener.onCancel(this, action);
        }
    }

    /**
     * What is shared: title, link, text and picture.
     */
    public static class ShareParams {

        private String title;
        private String titleUrl;
        private String text;
        private String imageUrl;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String getTitle() {
            return title;
        }

        public String getTitleUrl() {
            return titleUrl;
        }

        public String getText() {
            return text;
        }

        public String getImageUrl() {
            return imageUrl;
        }
    }
}
