/*
 * Walks a new user through completing their info: avatar, nickname, gender, weight, height,
 * birthday and city. It then checks that the stub server registered the user with those values and
 * that the app holds the returned token. The helpers drive the dialogs and result-started
 * activities the screen opens. Both tests recreate the screen while another app is answering, so
 * the screen must rebuild itself and still accept the reply. The second test recreates between the
 * pick and the crop, and stops at the nickname check.
 */
package com.taldetor.linkfitlife.ui.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONObject;
import com.taldetor.linkfitlife.LinkfitLifeApp;
import com.taldetor.linkfitlife.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubhost.Hosts;
import stubhost.Phone;

/** A new user completes the info (avatar, nickname, gender, body data, city) and is registered. */
@RunWith(RobolectricTestRunner.class)
public class CompleteInfoActivityTest {
    @Rule
    public final Hosts hosts = new Hosts();
    private final Phone phone = new Phone();

    /** Taps a row of a wheel on the dialog shown last. */
    static void wheel(int id, int row) {
        ((ListView) ShadowDialog.getLatestDialog().findViewById(id)).performItemClick(null, row, row);
    }

    /**
     * Like wheel, this acts on the latest dialog, so the order of calls decides which dialog's
     * confirm is pressed.
     */
    static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
    }

    /** Answers the next activity the screen started for a result, as the other app would. */
    static Intent answer(Activity screen, int resultCode, Intent data) {
        // Each call takes the next pending request, so results must be answered in the order the
        // screen asked for them. The request's own intent goes back with the result so the screen
        // can match it, and it is returned so the caller can check which action was asked for.
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(started.intent, resultCode, data);
        return started.intent;
    }

    /** A picture as a gallery or camera would give it. */
    public static byte[] photo() {
        // A 160 by 120 picture filled with red and encoded as lossless PNG. The tests register
        // these bytes as what a picked URI opens to.
        Bitmap bitmap = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void avatarNicknameAndInfoRegisterTheUser() {
        hosts.app.post(null, "getCode", "{\"mobile\":\"13900139000\"}");
        // The getCode post makes the stub send an SMS. The code is that first SMS with its first
        // 13 characters dropped.
        String code = hosts.app.smsSent.get(0).substring(13);
        // Type 1 with an openId, and an empty gender, icon and nickname, so each of those has to
        // be filled in on this screen.
        ActivityController<CompleteInfoActivity> controller = Robolectric.buildActivity(CompleteInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CompleteInfoActivity.class)
                .putExtra("phone", "13900139000").putExtra("code", code).putExtra("type", "1")
                .putExtra("openId", "qq-open-1").putExtra("gender", "").putExtra("userIcon", "").putExtra("nickname", "")).setup();
        Activity screen = controller.get();
        // With no avatar yet, next is refused with a toast before any other field is checked.
        phone.tap(screen.findViewById(R.id.btn_next));
        assertEquals(screen.getString(R.string.please_upload_header), ShadowToast.getTextOfLatestToast());

        phone.tap(screen.findViewById(R.id.iv_header));
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.base_dialog_items)).getChildAt(1).performClick();
        // The screen is made anew while the gallery is open, as after the process was ended.
        controller.recreate();
        // After recreate, controller.get() returns the new instance, so screen is read again;
        // otherwise later calls would reach the destroyed one.
        screen = controller.get();
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The picked URI is registered to open to photo()'s bytes, so reading it through the
        // content resolver yields a real image.
        shadowOf(screen.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(photo()));
        // The first pending request is the gallery pick, and the second is the crop that follows
        // the pick's result. Both are answered with success.
        assertEquals(Intent.ACTION_PICK, answer(screen, Activity.RESULT_OK, new Intent().setData(picked)).getAction());
        Intent crop = answer(screen, Activity.RESULT_OK, new Intent().putExtra("image-path", "cropped"));
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // Gives the screen time to load and round the image before its drawable is read.
        phone.settle(1000);
        Bitmap round = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.iv_header)).getDrawable()).getBitmap();
        assertEquals(80, round.getWidth()); // the cropped avatar, made round

        screen.findViewById(R.id.btn_next).performClick();
        assertEquals(screen.getString(R.string.please_input_nicknane), ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.et_nickname)).setText("跑者");
        phone.settle(400);
        // With a nickname, next opens the gender dialog. Confirming with no choice is refused with
        // a toast, and the dialog stays the latest one.
        screen.findViewById(R.id.btn_next).performClick();
        confirm();
        assertEquals(screen.getString(R.string.please_chose_gender), ShadowToast.getTextOfLatestToast());
        ((RadioGroup) ShadowDialog.getLatestDialog().findViewById(R.id.rg_gender)).check(R.id.rb_female);
        confirm();
        // Each row of this dialog opens a picker on top of it, after which getLatestDialog no
        // longer returns it. That is why the info dialog is kept in a variable.
        Dialog info = ShadowDialog.getLatestDialog();
        info.findViewById(R.id.ll_weight).performClick();
        // Per the final check, weight row 30 is saved as 55 and height row 62 as 162.
        wheel(R.id.wheelview, 30);
        confirm();
        info.findViewById(R.id.ll_height).performClick();
        wheel(R.id.wheelview, 62);
        confirm();
        info.findViewById(R.id.ll_birthday).performClick();
        // Year row 95, month row 4 and day row 19 make the birthday 19950520. Province row 2 and
        // city row 1 give the ids 440000 and 440300.
        wheel(R.id.year, 95);
        wheel(R.id.month, 4);
        wheel(R.id.day, 19);
        confirm();
        info.findViewById(R.id.ll_city).performClick();
        wheel(R.id.province, 2);
        wheel(R.id.city, 1);
        confirm();
        // The info dialog's own confirm submits everything, and a successful registration opens
        // MainActivity.
        info.findViewById(R.id.btn_confirm).performClick();

        assertEquals(MainActivity.class.getName(), phone.nextScreen(3000).getComponent().getClassName());
        JSONObject user = hosts.app.user("13900139000");
        // The female choice is stored as sex 0.
        assertEquals("跑者|0|55|162|19950520|440000|440300", String.join("|", user.getString("username"),
                user.getString("sex"), user.getString("weight"), user.getString("stature"), user.getString("birthday"),
                user.getString("shengid"), user.getString("cityid")));
        String avatar = user.getString("avatar");
        // The avatar URL is the image host prefix plus the path the stub stored the upload under,
        // so stripping the prefix looks up the uploaded bytes.
        assertNotNull(hosts.app.picture(avatar.substring("https://image.vendor.example".length())));
        assertEquals(user.getString("token"), LinkfitLifeApp.getInstance().getToken());
        assertEquals("13900139000", LinkfitLifeApp.getInstance().getUsername());
    }

    @Test
    public void aCropAnsweredToAScreenMadeAnewIsShownAndUploaded() {
        // Only type is passed, and no SMS code is requested, so this test ends at the nickname
        // check.
        ActivityController<CompleteInfoActivity> controller = Robolectric.buildActivity(CompleteInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CompleteInfoActivity.class).putExtra("type", "1")).setup();
        phone.tap(controller.get().findViewById(R.id.iv_header));
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.base_dialog_items)).getChildAt(1).performClick();
        Uri picked = Uri.parse("content://media/external/images/media/8");
        shadowOf(controller.get().getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(photo()));
        answer(controller.get(), Activity.RESULT_OK, new Intent().setData(picked));
        // The screen is made anew while the crop is open.
        controller.recreate();
        // The crop's answer goes to the recreated instance, which must still take it as the reply
        // to the crop its earlier self started.
        answer(controller.get(), Activity.RESULT_OK, new Intent().putExtra("image-path", "cropped"));
        phone.settle(1000);
        Bitmap round = ((BitmapDrawable) ((ImageView) controller.get().findViewById(R.id.iv_header)).getDrawable()).getBitmap();
        assertEquals(120, round.getWidth()); // the picture as the crop gave it, made round
        // Next now passes the avatar check and stops at the nickname, which shows the new instance
        // kept the cropped avatar.
        phone.tap(controller.get().findViewById(R.id.btn_next));
        assertEquals(controller.get().getString(R.string.please_input_nicknane), ShadowToast.getTextOfLatestToast());
    }
}
