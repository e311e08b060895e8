/*
 * Shows and edits the user profile held by LinkfitLifeApp: nickname, gender, province and city,
 * height, weight, birth date and avatar. fillUserInfo loads the widgets and the option state, and
 * each picker dialog then writes both a field and its label. Confirm posts the profile at once
 * when the tracker is not connected. Otherwise it first sends gender, age, height, weight and step
 * length to the tracker, and setPersonInfoCallback, registered in onCreate, posts the profile
 * afterwards. A picked avatar is copied into headerFile, cropped, shown round and uploaded; the
 * returned URL is sent with the next profile post.
 */
package com.taldetor.linkfitlife.ui.act;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.taldetor.basezkkj.utils.CommonUtils;
import com.taldetor.basezkkj.util.Logger;
import com.taldetor.linkfitlife.LinkfitLifeApp;
import com.taldetor.linkfitlife.R;
import com.taldetor.linkfitlife.bean.Province;
import com.taldetor.linkfitlife.bean.UserInfo;
import com.taldetor.linkfitlife.callback.SettingsCallback;
import com.taldetor.linkfitlife.common.ApiUrls;
import com.taldetor.linkfitlife.common.AppBaseActivity;
import com.taldetor.linkfitlife.common.ImageLoader;
import com.taldetor.linkfitlife.ui.widget.AddressDialog;
import com.taldetor.linkfitlife.ui.widget.DateDialog;
import com.taldetor.linkfitlife.ui.widget.OneValueDialog;
import com.taldetor.linkfitlife.utils.BitmapUtils;
import com.taldetor.linkfitlife.utils.FileUtils;
import com.taldetor.linkfitlife.utils.PhotoPicker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 个人信息
 */
@ContentView(R.layout.activity_user_info)
public class UserInfoActivity extends AppBaseActivity implements SettingsCallback {

    @ViewInject(R.id.iv_header)
    private ImageView headerView;
    @ViewInject(R.id.tv_nickname)
    private EditText nicknameEdit;
    @ViewInject(R.id.tv_gender)
    private TextView genderText;
    @ViewInject(R.id.tv_city)
    private TextView cityText;
    @ViewInject(R.id.tv_weight)
    private TextView weightText;
    @ViewInject(R.id.tv_height)
    private TextView heightText;
    @ViewInject(R.id.tv_age)
    private TextView ageText;

    /**
     * Index into the province list from SplashActivity.getProvinceCity(), passed to the address
     * dialog so it opens on the current choice.
     */
    private int provinceIndex = 0;// 省份
    /**
     * Index into the chosen province's own city list, not the whole list; it is only meaningful
     * together with provinceIndex.
     */
    private int cityIndex = 0;// 市

    /**
     * Both stay null until a stored province and city match or the user picks an address;
     * submitUserInfo leaves out any id that is still null.
     */
    private Province selectedProvince;
    private Province selectedCity;
    private String[] heightOptions;// 身高选择范围
    /**
     * Position in heightOptions that the height dialog opens on; it keeps its default when the
     * stored height is not one of the options.
     */
    private int heightIndex;
    private String[] weightOptions;// 体重选择范围
    /**
     * Position in weightOptions that the weight dialog opens on, with the same fallback as
     * heightIndex.
     */
    private int weightIndex;
    /**
     * Holds yyyy-MM-dd after fillUserInfo, the dialog's string after a pick, and the dashless form
     * once submitUserInfo has run; readers only rely on its first four characters being the year.
     */
    private String birthday;// 出生日期
    /**
     * "1" for male, "0" for female; fillUserInfo always sets it, so the code that reads it later
     * never meets null.
     */
    private String gender;
    private PhotoPicker photoPicker;
    /**
     * Stays null when external storage is not mounted; the picker, the copy step and the upload
     * all use this same file.
     */
    private File headerFile;
    /**
     * Starts as the stored avatar URL and is replaced by the upload reply, so the new picture only
     * reaches the profile through a later submitUserInfo.
     */
    private String avatarUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActTitle(R.string.person_info);

        fillUserInfo();

        // The crop file lives in the app's image cache directory, so it is only set up while
        // external storage is mounted.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            headerFile = new File(FileUtils.getImageCacheDir(this), "header_crop.jpg");
        }
        // Registers this screen for tracker callbacks, so the tracker's reply to setPersonalInfo
        // reaches setPersonInfoCallback; onDestroy clears the registration.
        MainActivity.activityTrackerManager.setBasicInfoListener(this);
    }

    private void fillUserInfo() {
        // 131 options give heights "100" to "230" cm, so index i stands for i + 100 and the
        // default index 70 is "170".
        heightOptions = new String[131];
        for (int i = 0; i < heightOptions.length; i++) {
            heightOptions[i] = "" + (i + 100);
        }
        heightIndex = 70;
        // 126 options give weights "25" to "150" kg, and the default index 35 is "60".
        weightOptions = new String[126];
        for (int i = 0; i < weightOptions.length; i++) {
            weightOptions[i] = "" + (i + 25);
        }
        weightIndex = 35;

        // With no stored profile, an empty UserInfo fills the form, so every lookup below falls
        // back to its default.
        UserInfo userInfo = LinkfitLifeApp.getInstance().getUserInfo();
        if (userInfo == null) {
            userInfo = new UserInfo();
        }

        nicknameEdit.setText(userInfo.getUsername());

        // Any sex value other than "1", null included, is shown and kept as female.
        if ("1".equals(userInfo.getSex())) {
            genderText.setText("男");
            gender = "1";
        } else {
            genderText.setText("女");
            gender = "0";
        }

        // Matches the stored province id first, then searches only that province's cities for the
        // stored city id. When the province matches but the city does not, provinceIndex moves
        // while the selected objects and the city label stay unset.
        if (SplashActivity.getProvinceCity() != null) {
            for (int i = 0; i < SplashActivity.getProvinceCity().getList().size(); i++) {
                Province p = SplashActivity.getProvinceCity().getList().get(i);
                if (p.getId().equals(userInfo.getShengid())) {
                    provinceIndex = i;
                    if (p.getList() != null && p.getList().size() > 0) {
                        for (int j = 0; j < p.getList().size(); j++) {
                            Province c = p.getList().get(j);
                            if (c.getId().equals(userInfo.getCityid())) {
                                cityIndex = j;
                                selectedProvince = p;
                                selectedCity = c;
                                cityText.setText(p.getCityname() + "•" + selectedCity.getCityname());
                                break;
                            }
                        }
                    }
                    // Stops at the first province whose id matches, whether or not one of its
                    // cities matched.
                    break;
                }
            }
        }

        // The label shows the stored text as it is, even when no option equals it and weightIndex
        // keeps its default.
        weightText.setText(userInfo.getWeight());
        for (int i = 0; i < weightOptions.length; i++) {
            String str = weightOptions[i];
            if (userInfo.getWeight() != null && userInfo.getWeight().equals(str)) {
                weightIndex = i;
                break;
            }
        }
        heightText.setText(userInfo.getStature());
        for (int i = 0; i < heightOptions.length; i++) {
            String str = heightOptions[i];
            if (userInfo.getStature() != null && userInfo.getStature().equals(str)) {
                heightIndex = i;
                break;
            }
        }

        // The stored birthday is expected as yyyyMMdd and becomes yyyy-MM-dd. If it is null or
        // shorter than eight characters, substring throws and the fixed fallback date and year are
        // used instead.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        String birthday = userInfo.getBirthday();
        int yearold;
        try {
            this.birthday = userInfo.getBirthday().substring(0, 4) + "-" + userInfo.getBirthday().substring(4, 6) + "-" + userInfo.getBirthday().substring(6, 8);
            yearold = Integer.parseInt(birthday.substring(0, 4));
        } catch (Exception e) {
            e.printStackTrace();
            yearold = 1992;
            this.birthday = "1992-10-01";
        }
        // Age is the difference of calendar years only, so month and day are ignored: a birth year
        // 30 below the current year shows 30 all year long.
        ageText.setText((year - yearold) + "");

        avatarUrl = userInfo.getAvatar();
        ImageLoader.loadImage(headerView, userInfo.getAvatar());
    }

    @Event(R.id.btn_confirm)
    private void onbtnConfirmClick(View v) {
        String weight = weightText.getText().toString();
        String height = heightText.getText().toString();

        // When connected, the server post waits until the tracker calls setPersonInfoCallback.
        if (!MainActivity.activityTrackerManager.isConnected()) {
            // 未连接手环
            submitUserInfo();
        } else {
            updateHealthData(weight, height);
        }
    }

    /**
     * Turns the form into the numbers the tracker takes and sends them; this screen submits
     * nothing itself here.
     */
    private void updateHealthData(String weightStr, String heightStr) {
        // Both texts must parse as integers, so they are expected to hold values from the option
        // lists; one left empty (nothing stored yet) takes the option its picker opens on.
        int weight = Integer.parseInt(weightStr.isEmpty() ? weightOptions[weightIndex] : weightStr);// 体重公斤
        int height = Integer.parseInt(heightStr.isEmpty() ? heightOptions[heightIndex] : heightStr);// 身高cm

        // The year comes from the first four characters, which works for both the dashed and the
        // dashless birthday; if they do not parse, the fixed fallback year is used.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        int yearold;
        try {
            yearold = Integer.parseInt(birthday.substring(0, 4));
        } catch (Exception e) {
            e.printStackTrace();
            yearold = 1992;
        }
        int age = year - yearold;

        // The result is truncated, then raised to at least 40. For example, 170 cm gives 14 /
        // 0.262 = 53.4, so 53; 166 cm gives 38.2, so 40; every height below that gives 40 as well.
        int stepLength = (int) ((height - 156) / 0.262);// 步长
        if (stepLength < 40) {
            stepLength = 40;
        }
        boolean male = gender.equals("1");

        MainActivity.activityTrackerManager.setPersonalInfo(male, age, height, weight, stepLength);
    }

    @Event(R.id.iv_header)
    private void onivHeaderClick(View v) {
        // 修改头像
        photoPicker = new PhotoPicker(this, headerFile);
        // Kept in a field so onActivityResult can continue the same picker's crop once the chooser
        // returns.
        photoPicker.show();
    }

    @Event(R.id.ll_gender)
    private void onllGenderClick(View v) {
        // 性别
        showGenderDialog();
    }

    @Event(R.id.ll_city)
    private void onllCityClick(View v) {
        // 城市
        AddressDialog choseCityDialog = new AddressDialog(this,SplashActivity.getProvinceCity(),new AddressDialog.OnAddressConfirmListener() {
            @Override
            public void onAddressSelected(int provinceItem, int cityItem) {
                // The chosen positions index the same list the dialog was given, and the city
                // comes from the chosen province's own list.
                selectedProvince = SplashActivity.getProvinceCity().getList().get(provinceItem);
                selectedCity = selectedProvince.getList().get(cityItem);
                cityText.setText(selectedProvince.getCityname() + "•" + selectedCity.getCityname());

                provinceIndex = provinceItem;
                cityIndex = cityItem;
            }
        });
        // Opens on the stored or last chosen province and city.
        choseCityDialog.show("选择城市",provinceIndex,cityIndex);
    }

    @Event(R.id.ll_weight)
    private void onllWeightClick(View v) {
        // 体重
        OneValueDialog weightDialog = new OneValueDialog(this, weightOptions, new OneValueDialog.OnValueConfirmListener() {
            @Override
            public void onValueSelected(int position) {
                weightIndex = position;
                weightText.setText(weightOptions[weightIndex]);
            }
        });
        // Opens on weightIndex; confirming changes only the index and the label, and the label is
        // what confirm later reads.
        weightDialog.show("选择体重(kg)", weightIndex);
    }

    @Event(R.id.ll_height)
    private void onllHeightClick(View v) {
        // 身高
        OneValueDialog heightDialog = new OneValueDialog(this, heightOptions, new OneValueDialog.OnValueConfirmListener() {
            @Override
            public void onValueSelected(int position) {
                heightIndex = position;
                heightText.setText(heightOptions[heightIndex]);
            }
        });
        heightDialog.show("选择身高(cm)", heightIndex);
    }

    @Event(R.id.ll_age)
    private void onllAgeClick(View v) {
        // 出生日期
        final DateDialog dateDialog = new DateDialog(this, birthday, new DateDialog.OnDateConfirmListener() {
            @Override
            public void onDateSelected(String time) {
                // Whatever format the date dialog returns, only its first four characters are read
                // as the year.
                birthday = time;
                int year = Calendar.getInstance().get(Calendar.YEAR);
                int yearold;
                try {
                    yearold = Integer.parseInt(birthday.substring(0, 4));
                } catch (Exception e) {
                    e.printStackTrace();
                    yearold = 1992;
                }
                int age = year - yearold;
                ageText.setText(age + "");
            }
        });
        dateDialog.show("出生日期");
    }

    /**
     * A custom dialog preset from the current gender. Confirm writes both the code and the label;
     * with nothing checked it shows a toast and stays open.
     */
    private void showGenderDialog() {
        final Dialog dialog = new Dialog(this, R.style.MyDialog);
        dialog.setContentView(R.layout.dialog_chose_gender_edit);

        Button btnconfirm = (Button) dialog.findViewById(R.id.btn_confirm);
        final RadioGroup rgGender = (RadioGroup) dialog.findViewById(R.id.rg_gender);

        ImageView ivClose = (ImageView) dialog.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        if (gender != null && gender.equals("1")) {
            rgGender.check(R.id.rb_male);
        } else {
            rgGender.check(R.id.rb_female);
        }
        btnconfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rgGender.getCheckedRadioButtonId() == R.id.rb_male) {
                    gender = "1";
                    genderText.setText("男");
                    dialog.dismiss();
                } else if (rgGender.getCheckedRadioButtonId() == R.id.rb_female) {
                    gender = "0";
                    genderText.setText("女");
                    dialog.dismiss();
                } else {
                    showToast(R.string.please_chose_gender);
                }
            }
        });
        dialog.show();
        // Set after show(): the window is made as wide as the display minus 20 dp and centred.
        WindowManager windowManager = dialog.getWindow().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        Point outSize = new Point();
        outSize.x = display.getWidth();
        lp.width = outSize.x - CommonUtils.dpToPx(this, 20F);
        lp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
    }

    /**
     * Uploads the cropped file as multipart part "file0"; request code 999 sends the reply to
     * onRequestSuccess, which stores the returned picture URL.
     */
    private void uploadHeader() {
        RequestParams params = new RequestParams(ApiUrls.uploadPicUrl);
        params.setMultipart(true);
        params.addBodyParameter("file0", headerFile, "multipart/form-data");
        doPost(params, 999);
    }

    /**
     * 修改用户信息
     */
    private void submitUserInfo() {
        // Posts the labels and fields as they are, so a value never chosen or stored goes out as
        // empty text.
        String weight = weightText.getText().toString();
        String height = heightText.getText().toString();

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("username", nicknameEdit.getText().toString());
        map.put("avatar", avatarUrl);
        map.put("sex", gender);
        map.put("weight", weight);
        map.put("stature", height);
        // Dashes are removed so the date goes out as yyyyMMdd, the same form fillUserInfo reads;
        // the field itself is overwritten too.
        if(birthday.contains("-")){
            birthday = birthday.replace("-", "");
        }
        map.put("birthday", birthday);
        // Province and city ids are only added once a city has been chosen.
        if (selectedProvince != null) {
            map.put("shengid", selectedProvince.getId());
        }
        if (selectedCity != null) {
            map.put("cityid", selectedCity.getId());
        }
        map.put("sign","");

        // Request code 6 makes a successful reply close this screen with RESULT_OK.
        doPost(ApiUrls.setUserInfoUrl, map, 6);
    }

    @Override
    protected void onRequestSuccess(int what, String resultJson) {
        super.onRequestSuccess(what, resultJson);
        // 999 is the avatar upload and 6 the profile post; any other code is left to the base
        // class.
        if (what == 999) {
            avatarUrl = JSON.parseObject(resultJson).getString("picUrl");
        } else if (what == 6) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Requests 1 and 2 continue to the crop and request 3 returns the crop; a cancelled step
        // does nothing and leaves the current avatar as it is.
        if (Activity.RESULT_CANCELED != resultCode) {
            // A screen made anew while the camera, gallery or crop was open has no picker yet.
            if (photoPicker == null) {
                photoPicker = new PhotoPicker(this, headerFile);
            }
            switch (requestCode) {
                // Request 1 returns a content Uri whose bytes are copied over headerFile before an
                // 80×80 crop; if the copy fails it is only logged and no crop starts.
                case 1:
                    try {
                        InputStream inputStream = getContentResolver().openInputStream(data.getData());
                        FileOutputStream fileOutputStream = new FileOutputStream(headerFile);
                        PhotoPicker.copyStream(inputStream, fileOutputStream);
                        fileOutputStream.close();
                        inputStream.close();
                        photoPicker.cropPhoto(80, 80);
                    } catch (Exception e) {
                        Logger.error("TakePictureUtils", "Error while creating temp file", e);
                    }
                    break;
                // Request 2 goes straight to the crop without copying anything from the Intent.
                case 2:
                    photoPicker.cropPhoto(80, 80);
                    break;
                // The crop result counts only when it carries an "image-path" extra; the bitmap is
                // then read back from headerFile, shown rounded and uploaded.
                case 3:
                    String path = data.getStringExtra("image-path");
                    if (path != null) {
                        photoPicker.finishCrop();
                        Bitmap bitMap = BitmapFactory.decodeFile(headerFile.getPath());
                        headerView.setImageBitmap(BitmapUtils.toRoundBitmap(bitMap));
                        uploadHeader();// 上传头像
                    }
                    break;
            }
        }
    }

    /**
     * Clears both tracker listeners so the manager keeps no callback into this finished screen.
     */
    @Override
    protected void onDestroy() {
        MainActivity.activityTrackerManager.setDeviceConnectListener(null);
        MainActivity.activityTrackerManager.setBasicInfoListener(null);
        super.onDestroy();
    }

    /**
     * The tracker's reply to setPersonalInfo; posting the profile here is what finishes a confirm
     * made while connected.
     */
    @Override
    public void setPersonInfoCallback() {
        submitUserInfo();
    }

    /**
     * This screen has no use for the other tracker callbacks, so they do nothing.
     */
    @Override
    public void setTimeModeCallBack() {

    }

    @Override
    public void setDistanceMode() {

    }

    @Override
    public void getPersonalInformationCallback(boolean male, int age, int height, int weight, int stepLength) {

    }
}
