/*
 * Logs a user in, opens the profile editor from the Mine tab and edits each field through its
 * dialog, reusing the wheel, confirm, answer and photo helpers from CompleteInfoActivityTest. A
 * camera capture is faked by writing a photo to the file the camera intent names and then
 * answering the screen's two result requests. After saving, the stub server's user record is
 * checked. The editor's result is then handed back to the main screen so that it reloads the
 * nickname, which is why openProfile keeps the main screen in a field.
 */
package com.taldetor.linkfitlife.ui.act;

import static com.taldetor.linkfitlife.ui.act.CompleteInfoActivityTest.answer;
import static com.taldetor.linkfitlife.ui.act.CompleteInfoActivityTest.confirm;
import static com.taldetor.linkfitlife.ui.act.CompleteInfoActivityTest.photo;
import static com.taldetor.linkfitlife.ui.act.CompleteInfoActivityTest.wheel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubhost.Phone.text;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONObject;
import com.taldetor.linkfitlife.R;

import java.io.FileOutputStream;
import java.util.Calendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubhost.Hosts;
import stubhost.Phone;

/** The profile is edited field by field with a new avatar, saved, and read back by the Mine tab. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {
    @Rule
    public final Hosts hosts = new Hosts();
    private final Phone phone = new Phone();

    private void tap(Activity screen, int id) {
        phone.tap(screen.findViewById(id));
    }

    /**
     * Set by openProfile and read at the end of the first test to deliver the editor's result.
     */
    private MainActivity main;

    /** Logs this user in and opens the profile editor from the Mine tab. */
    private Intent openProfile(String mobile) {
        main = phone.start(phone.logIn(hosts, mobile));
        phone.settle(1000);
        main.findViewById(R.id.btn_five).performClick();
        phone.settle(400);
        main.findViewById(R.id.tv_modify).performClick();
        return phone.nextScreen(1000);
    }

    @Test
    public void editedProfileIsSavedAndReadBack() throws Exception {
        Intent modify = openProfile("13800138000");
        Activity screen = phone.start(modify);
        // For this mobile the default nickname ends in the mobile's last four digits, "8000".
        assertEquals("用户8000", text(screen, R.id.tv_nickname));
        assertEquals("男", text(screen, R.id.tv_gender));

        ((EditText) screen.findViewById(R.id.tv_nickname)).setText("夜跑者");
        tap(screen, R.id.ll_gender);
        ((RadioGroup) ShadowDialog.getLatestDialog().findViewById(R.id.rg_gender)).check(R.id.rb_female);
        confirm();
        tap(screen, R.id.ll_city);
        wheel(R.id.province, 3);
        wheel(R.id.city, 2);
        confirm();
        tap(screen, R.id.ll_weight);
        // The weight wheel starts at 25 kg, so index 40 shows 65.
        wheel(R.id.wheelview, 40);
        confirm();
        tap(screen, R.id.ll_height);
        // The height wheel starts at 100 cm, so index 80 shows 180.
        wheel(R.id.wheelview, 80);
        confirm();
        tap(screen, R.id.ll_age);
        // The year wheel starts at 1900, so index 100 gives 2000, and the age is the current year
        // minus 2000.
        wheel(R.id.year, 100);
        confirm();
        assertEquals("女|湖北•襄阳|65|180|" + (Calendar.getInstance().get(Calendar.YEAR) - 2000), String.join("|",
                text(screen, R.id.tv_gender), text(screen, R.id.tv_city), text(screen, R.id.tv_weight),
                text(screen, R.id.tv_height), text(screen, R.id.tv_age)));

        tap(screen, R.id.iv_header);
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.base_dialog_items)).getChildAt(0).performClick();
        // The first dialog item starts the camera; its intent names the output file that the photo
        // is written into.
        Intent camera = shadowOf(screen).peekNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        try (FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            out.write(photo());
        }
        // The first answer returns the capture; the second returns the crop, with its result in
        // the image-path extra.
        answer(screen, Activity.RESULT_OK, null);
        answer(screen, Activity.RESULT_OK, new Intent().putExtra("image-path", "cropped"));
        phone.settle(1000);
        tap(screen, R.id.btn_confirm);
        phone.settle(1000);
        assertTrue(screen.isFinishing());

        JSONObject user = hosts.app.user("13800138000");
        // Female is stored as sex "0", and the province and city picked at wheel indexes 3 and 2
        // are stored as their codes.
        assertEquals("夜跑者|0|65|180|20001001|420000|420600", String.join("|", user.getString("username"),
                user.getString("sex"), user.getString("weight"), user.getString("stature"), user.getString("birthday"),
                user.getString("shengid"), user.getString("cityid")));
        // The avatar URL must point at a picture that the stub image host holds.
        assertNotNull(hosts.app.picture(user.getString("avatar").substring("https://image.vendor.example".length())));

        // Robolectric does not pass results between activities on its own, so the editor's result
        // code is handed to the main screen here.
        shadowOf(main).receiveResult(modify, shadowOf(screen).getResultCode(), null);
        phone.settle(2000);
        assertEquals("夜跑者", text(main, R.id.tv_nickname));
    }

    @Test
    public void aUserWithoutACitySavesANewWeight() {
        Activity screen = phone.start(openProfile("13800138001"));
        // This user has no stored city, so the city label is empty and saving must still succeed.
        assertEquals("", text(screen, R.id.tv_city));
        tap(screen, R.id.ll_weight);
        wheel(R.id.wheelview, 40);
        confirm();
        tap(screen, R.id.btn_confirm);
        phone.settle(1000);
        assertTrue(screen.isFinishing());
        assertEquals("65", hosts.app.user("13800138001").getString("weight"));
    }
}
