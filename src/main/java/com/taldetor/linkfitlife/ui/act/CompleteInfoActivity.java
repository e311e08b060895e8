/*
 * Collects a new account's avatar, nickname, gender and optional body details, then posts them
 * with the phone, code and type passed in the Intent to finish sign-up. When a social icon URL
 * arrives in the Intent, startup downloads it, writes it to headerFile and uploads it; tapping the
 * avatar does the same through PhotoPicker and onActivityResult. Each upload answer (request 999)
 * fills avatarUrl, which the Next button needs along with a nickname before it opens the gender
 * dialog and then the details dialog, whose buttons call submitInfo. That answer (request 4)
 * stores the token and mobile and opens MainActivity.
 */
package com.taldetor.linkfitlife.ui.act;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.igexin.sdk.PushManager;
import com.taldetor.basezkkj.utils.CommonUtils;
import com.taldetor.basezkkj.util.Logger;
import com.taldetor.linkfitlife.LinkfitLifeApp;
import com.taldetor.linkfitlife.R;
import com.taldetor.linkfitlife.bean.Province;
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
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_register)
public class CompleteInfoActivity extends AppBaseActivity {

    @ViewInject(R.id.iv_header)
    private ImageView headerView;

    @ViewInject(R.id.et_nickname)
    private EditText nicknameView;

    /**
     * Local image file shared by the prefill download, the PhotoPicker capture and crop, and
     * uploadHeader; it is only assigned when external storage is mounted.
     */
    private File headerFile;


    /**
     * Server URL of the uploaded avatar, set only by a successful request 999; while it is empty,
     * Next shows a toast instead of moving on.
     */
    private String avatarUrl;
    /**
     * phone, code and type come from the Intent and are sent unchanged as mobile, code and type in
     * submitInfo.
     */
    private String phone;
    private String code;
    private String type;

    /**
     * Picker labels and the index each picker opens at; the index is updated on every confirm, so
     * reopening a picker starts at the last choice.
     */
    private String[] heightOptions;
    private int heightIndex;
    private String[] weightOptions;
    private int weightIndex;
    /**
     * Remembered AddressDialog positions, so reopening the city picker starts at the last province
     * and city.
     */
    private int provinceIndex = 0;
    private int cityIndex = 0;

    /**
     * Stay null until a city is confirmed; while null, submitInfo leaves shengid and cityid out of
     * the request.
     */
    private Province province;
    private Province city;
    private PhotoPicker photoPicker;
    /**
     * The empty defaults are replaced in onCreate by Intent extras, which are null when the extra
     * is absent; gender uses "1" for male and "0" for female.
     */
    private String openId = "";
    private String gender = "";
    private String userIcon = "";
    private String nickname = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActTitle(R.string.complete_info);
        setRightImgGone();

        phone = getIntent().getStringExtra("phone");
        code = getIntent().getStringExtra("code");
        type = getIntent().getStringExtra("type");

        gender = getIntent().getStringExtra("gender");
        userIcon = getIntent().getStringExtra("userIcon");
        nickname = getIntent().getStringExtra("nickname");

        openId = getIntent().getStringExtra("openId");

        // When storage is not mounted, headerFile is left unset.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            headerFile = new File(FileUtils.getImageCacheDir(this), "header_crop.jpg");

        }

        // 131 labels from "100" to "230" cm; index 70 preselects "170".
        heightOptions = new String[131];
        for (int i = 0; i < heightOptions.length; i++) {
            heightOptions[i] = 100 + i + "";
        }
        heightIndex = 70;

        // 126 labels from "25" to "150" kg; index 35 preselects "60".
        weightOptions = new String[126];
        for (int i = 0; i < weightOptions.length; i++) {
            weightOptions[i] = 25 + i + "";
        }
        weightIndex = 35;


        // Only runs when a social icon URL was passed, so that the avatar can be prefilled without
        // picking a photo.
        if (!TextUtils.isEmpty(userIcon)) {
            ImageLoader.loadImageWithCallback(headerView, userIcon, new Callback.CommonCallback<Drawable>() {

                @Override
                public void onSuccess(Drawable drawable) {
                    // The cast expects the loader to hand back a BitmapDrawable.
                    BitmapDrawable bd = (BitmapDrawable) drawable;
                    Bitmap bitmap = bd.getBitmap();
                    FileOutputStream fos = null;
                    try {
                        Logger.info("FileUtils", "start savePic");
                        // Removes the previous image so the new one replaces it.
                        if (headerFile.exists()) {
                            headerFile.delete();
                        }
                        fos = new FileOutputStream(headerFile);
                        if (null != fos) {
                            // The PNG format is lossless, so the quality value 90 has no effect
                            // here.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
                            fos.flush();
                            fos.close();
                        }
                    } catch (FileNotFoundException e) {
                        Logger.info("FileUtils", "FileNotFoundException");
                        e.printStackTrace();
                    } catch (IOException e) {
                        Logger.info("FileUtils", "IOException");
                        e.printStackTrace();
                    }
                    // Uploads what headerFile holds; the answer comes back as request 999 and sets
                    // avatarUrl.
                    uploadHeader();
                }

                @Override
                public void onError(Throwable throwable, boolean isOnCallback) {
                    // The placeholder is shown and avatarUrl stays empty, so the user has to pick
                    // a photo before Next works.
                    headerView.setImageResource(R.mipmap.ic_take_photo);
                }

                @Override
                public void onCancelled(Callback.CancelledException e) {
                    headerView.setImageResource(R.mipmap.ic_take_photo);
                }

                @Override
                public void onFinished() {

                }
            });
        }

        // Prefills the nickname from the Intent; the user can edit it, and the edited text is what
        // gets submitted.
        nicknameView.setText(nickname);
    }

    @Event(R.id.iv_header)
    private void onivHeaderClick(View view) {
        // A new picker is made on each tap and writes into headerFile; its camera, gallery and
        // crop results come back through onActivityResult.
        photoPicker = new PhotoPicker(this, headerFile);
        photoPicker.show();
    }

    @Event(R.id.btn_next)
    private void onBtnNextClick(View view) {
        // Reads the edited text instead of the nickname field, and checks the avatar first, then
        // the nickname.
        String nickname = nicknameView.getText().toString();
        if (TextUtils.isEmpty(avatarUrl)) {
            showToast(R.string.please_upload_header);
        }else if (TextUtils.isEmpty(nickname)){
            showToast(R.string.please_input_nicknane);
        }
        else {
            showGenderDialog();
        }
    }

    private void showGenderDialog() {
        final Dialog dialog = new Dialog(this, R.style.MyDialog);
        dialog.setContentView(R.layout.dialog_chose_gender);
        dialog.setCanceledOnTouchOutside(false);

        Button btnconfirm = (Button) dialog.findViewById(R.id.btn_confirm);
        final RadioGroup rgGender = (RadioGroup) dialog.findViewById(R.id.rg_gender);
        // Preselects the gender passed in the Intent; any other value leaves both buttons
        // unchecked.
        if (gender != null) {
            if (gender.equals("1")) {
                rgGender.check(R.id.rb_male);
            }else if (gender.equals("0")) {
                rgGender.check(R.id.rb_female);
            }
        }
        btnconfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming needs one button checked; the choice is stored as "1" or "0" before
                // the details dialog opens.
                if (rgGender.getCheckedRadioButtonId() == R.id.rb_male) {
                    gender = "1";
                    dialog.dismiss();
                    showInfoDialog();
                } else if (rgGender.getCheckedRadioButtonId() == R.id.rb_female) {
                    gender = "0";
                    dialog.dismiss();
                    showInfoDialog();
                } else {
                    showToast(R.string.please_chose_gender);
                }
            }
        });

        dialog.show();

        // Width and gravity are applied after show(): the dialog spans the screen width minus 20
        // and is centred.
        WindowManager windowManager = dialog.getWindow().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        Point outSize = new Point();
        outSize.x = display.getWidth();
        lp.width = outSize.x - CommonUtils.dpToPx(this, 20.0F);
        lp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
    }

    /**
     * Shows the avatar, gender and nickname chosen so far, with optional weight, height, birthday
     * and city rows; confirm or skip calls submitInfo.
     */
    private void showInfoDialog() {
        final Dialog dialog = new Dialog(this, R.style.MyDialog);
        dialog.setContentView(R.layout.dialog_write_person_info);
        dialog.setCanceledOnTouchOutside(false);

        Button btnConfirm = (Button) dialog.findViewById(R.id.btn_confirm);
        Button btnSkip = (Button) dialog.findViewById(R.id.btn_skip);
        ImageView iv_header = (ImageView) dialog.findViewById(R.id.iv_header);
        ImageView iv_sex = (ImageView) dialog.findViewById(R.id.iv_sex);
        LinearLayout llWeight = (LinearLayout) dialog.findViewById(R.id.ll_weight);
        LinearLayout llHeight = (LinearLayout) dialog.findViewById(R.id.ll_height);
        LinearLayout llBirthday = (LinearLayout) dialog.findViewById(R.id.ll_birthday);
        LinearLayout llCity = (LinearLayout) dialog.findViewById(R.id.ll_city);
        final TextView tvWeight = (TextView) dialog.findViewById(R.id.tv_weight);
        final TextView tvHeight = (TextView) dialog.findViewById(R.id.tv_height);
        final TextView tvBirthday = (TextView) dialog.findViewById(R.id.tv_birthday);
        final TextView tvCity = (TextView) dialog.findViewById(R.id.tv_city);
        TextView tv_nick_name = (TextView) dialog.findViewById(R.id.tv_nick_name);

        ImageLoader.loadImage(iv_header,avatarUrl);
        // Any gender other than "1" shows the female icon.
        if (gender.equals("1")) {
            iv_sex.setImageResource(R.mipmap.ic_male_sel);
        }else {
            iv_sex.setImageResource(R.mipmap.ic_female_sel);
        }
        tv_nick_name.setText(nicknameView.getText().toString());

        llWeight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirming stores the picked index and shows its label, for example position 35
                // shows "60".
                OneValueDialog weightDialog = new OneValueDialog(CompleteInfoActivity.this, weightOptions, new OneValueDialog.OnValueConfirmListener() {
                    @Override
                    public void onValueSelected(int position) {
                        weightIndex = position;
                        tvWeight.setText(weightOptions[weightIndex]);
                    }
                });
                weightDialog.show("选择体重(kg)", weightIndex);
            }
        });

        llHeight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OneValueDialog heightDialog = new OneValueDialog(CompleteInfoActivity.this, heightOptions, new OneValueDialog.OnValueConfirmListener() {
                    @Override
                    public void onValueSelected(int position) {
                        heightIndex = position;
                        tvHeight.setText(heightOptions[heightIndex]);
                    }
                });
                heightDialog.show("选择身高(cm)", heightIndex);
            }
        });

        llBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While the row still shows the "not written" label, the date picker opens at
                // "1992-10-01"; after a pick, it opens at the chosen date.
                String writetime = tvBirthday.getText().toString();

                if (writetime.equals(getString(R.string.not_write))) {
                    writetime = "1992-10-01";
                }

                DateDialog dateDialog = new DateDialog(CompleteInfoActivity.this,
                        writetime, new DateDialog.OnDateConfirmListener() {
                    @Override
                    public void onDateSelected(String time) {
                        tvBirthday.setText(time);
                    }
                });
                dateDialog.show("出生日期");
            }
        });

        llCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected positions index the same province list held by SplashActivity, so
                // each province's own list gives the city.
                AddressDialog choseCityDialog = new AddressDialog(CompleteInfoActivity.this, SplashActivity.getProvinceCity(), new AddressDialog.OnAddressConfirmListener() {
                    @Override
                    public void onAddressSelected(int provinceItem, int cityItem) {

                        province = SplashActivity.getProvinceCity().getList().get(provinceItem);
                        city = province.getList().get(cityItem);
                        // Shows the pair as province name, a dot separator, then city name.
                        tvCity.setText(province.getCityname() + "•" + city.getCityname());
                        provinceIndex = provinceItem;
                        cityIndex = cityItem;
                    }
                });
                choseCityDialog.show("选择城市", provinceIndex, cityIndex);
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                String weight = tvWeight.getText().toString();
                String height = tvHeight.getText().toString();
                String birthday = tvBirthday.getText().toString();
                String cityStr = tvCity.getText().toString();

                // Rows left on the "not written" label are sent as empty strings; filled rows send
                // their label text, for example "170".
                if (weight.equals(getString(R.string.not_write))) {
                    weight = "";
                }
                if (height.equals(getString(R.string.not_write))) {
                    height = "";
                }
                if (birthday.equals(getString(R.string.not_write))) {
                    birthday = "";
                }

                if (cityStr.equals(getString(R.string.not_write))) {

                }

                // The city text is not passed on; the chosen province and city reach the server as
                // ids through the fields.
                submitInfo(weight, height, birthday);


            }
        });

        btnSkip.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Skip blanks weight, height and birthday, but a city chosen before skipping is
                // still sent.
                submitInfo("", "", "");


            }
        });

        dialog.show();

        WindowManager windowManager = dialog.getWindow().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        Point outSize = new Point();
        outSize.x = display.getWidth();
        lp.width = outSize.x - CommonUtils.dpToPx(this, 20.0F);
        lp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
    }

    private void submitInfo(String weight, String height, String birthday) {
        // Builds the sign-up form from the Intent values, the current nickname text, the uploaded
        // avatar URL, the chosen gender and the optional details.
        Map<String, Object> map = new HashMap<>();
        map.put("mobile", phone);
        map.put("code", code);
        map.put("username", nicknameView.getText().toString());
        map.put("avatar", avatarUrl);
        map.put("sex", gender);
        map.put("weight", weight);
        map.put("stature", height);
        // Strips the dashes so "1992-10-01" is sent as "19921001"; an empty birthday stays empty.
        map.put("birthday", birthday.contains("-") ? birthday.replace("-", "") : birthday);
        if (province != null) {
            map.put("shengid", province.getId());
        }
        if (city != null) {
            map.put("cityid", city.getId());
        }

        map.put("sign", "");
        map.put("type", type);

        map.put("openid", openId);
        map.put("platform", "1");
        // Request id 4 routes the answer to the sign-up branch of onRequestSuccess.
        doPost(ApiUrls.loginInfoUrl, map, 4);
    }

    /**
     * 上传头像
     */
    private void uploadHeader() {
        // Sends headerFile as a multipart part named "file0"; request id 999 routes the answer to
        // the avatar branch.
        RequestParams requestParams = new RequestParams(ApiUrls.uploadPicUrl);
        requestParams.setMultipart(true);
        requestParams.addBodyParameter("file0", headerFile, "multipart/form-data");
        doPost(requestParams, 999);
    }

    @Override
    protected void onRequestSuccess(int requestId, String json) {
        super.onRequestSuccess(requestId, json);


        // The upload answer's picUrl becomes avatarUrl, which is what Next checks and submitInfo
        // sends.
        if (requestId == 999) {//上传头像
            JSONObject jo = JSON.parseObject(json);
            avatarUrl = jo.getString("picUrl");
        } else if (requestId == 4) {//第一次登录/注册

            JSONObject jb = JSON.parseObject(json);

            // The token is only stored when the answer carries a non-empty one.
            if (!TextUtils.isEmpty(jb.getString("token"))) {
                LinkfitLifeApp.getInstance().setToken(jb.getString("token"));
            }

            // Saves the mobile returned by the server, then binds it as the push alias for this
            // device.
            LinkfitLifeApp.getInstance().writeConfig(jb.getString("mobile"), "");

            PushManager.getInstance().bindAlias(this, jb.getString("mobile"));
            startActivity(new Intent(this,MainActivity.class));
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled camera, gallery or crop screens are ignored, so the avatar stays as it was.
        if (resultCode != RESULT_CANCELED) {
            // A screen made anew while the camera, gallery or crop was open has no picker yet.
            if (photoPicker == null) {
                photoPicker = new PhotoPicker(this, headerFile);
            }
            // Code 1 copies the picked content into headerFile and then crops it; code 2 crops
            // what is already in headerFile; code 3 is the crop result.
            switch (requestCode) {
                case 1:
                    try {
                        InputStream inputStream = getContentResolver().openInputStream(data.getData());
                        FileOutputStream fileOutputStream = new FileOutputStream(headerFile);
                        PhotoPicker.copyStream(inputStream, fileOutputStream);
                        fileOutputStream.close();
                        inputStream.close();
                        // The crop size is 80 by 80.
                        photoPicker.cropPhoto(80, 80);
                    } catch (Exception e) {
                        Logger.error("TakePictureUtils", "Error while creating temp file", e);
                    }

                    break;
                case 2:
                    photoPicker.cropPhoto(80, 80);
                    break;
                case 3:
                    String path = data.getStringExtra("image-path");

                    // A non-null image-path extra marks a finished crop; the file is then shown as
                    // a round bitmap and uploaded.
                    if (path != null) {
                        photoPicker.finishCrop();
                        Bitmap bitmap = BitmapFactory.decodeFile(headerFile.getPath());
                        headerView.setImageBitmap(BitmapUtils.toRoundBitmap(bitmap));
                        uploadHeader();
                    }
                    break;

            }
        }


    }


}
