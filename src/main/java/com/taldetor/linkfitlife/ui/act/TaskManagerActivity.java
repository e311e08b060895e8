/*
 * Lets the user pick a daily step goal from 5 to 500 thousand on a wheel dialog and sends it to
 * the tracker held by MainActivity.activityTrackerManager. On creation the activity registers
 * itself as the goal listener and sends command type 0. getGoal then maps the reported goal onto
 * selectedIndex, the wheel position shared by the dialog, the confirm button and the success
 * callback. Confirming only calls setGoal. When setGoalCallback fires, the value is stored in the
 * app, posted to the server and the dialog is closed.
 */
package com.taldetor.linkfitlife.ui.act;

import android.app.Dialog;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.taldetor.basezkkj.utils.CommonUtils;
import com.taldetor.linkfitlife.LinkfitLifeApp;
import com.taldetor.linkfitlife.R;
import com.taldetor.linkfitlife.callback.GoalCallback;
import com.taldetor.linkfitlife.common.AppBaseActivity;
import com.taldetor.linkfitlife.common.ApiUrls;
import com.taldetor.linkfitlife.ui.widget.wheel.ArrayWheelAdapter;
import com.taldetor.linkfitlife.ui.widget.wheel.OnWheelChangeListener;
import com.taldetor.linkfitlife.ui.widget.wheel.WheelView;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

@ContentView(R.layout.activity_task_manager)
public class TaskManagerActivity extends AppBaseActivity implements GoalCallback {
    private Dialog goalDialog;
    /**
     * Labels "5" to "500": entry i holds i + 5, so stepOptions[selectedIndex] times 1000 gives the
     * goal in steps.
     */
    private String[] stepOptions;
    private int selectedIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActTitle(R.string.task_setting);

        // 5 到 500（单位：千步）
        stepOptions = new String[496];
        for (int i = 5; i < 501; i++) {
            stepOptions[i - 5] = i + "";
        }

        // Default wheel position: index 4 is "9", a 9000-step goal, kept until getGoal or the
        // wheel changes it.
        selectedIndex = 4;

        // Registering before sending the command makes this activity's getGoal and setGoalCallback
        // the listener when the tracker answers.
        MainActivity.activityTrackerManager.setGoalListener(this);
        MainActivity.activityTrackerManager.sendCommandByType(0);
    }

    @Event(R.id.rl_sport_time)
    private void onrlSportTimeClick(View view) {
    }

    @Event(R.id.rl_sport_target)
    private void onrlSportTargetClick(View view) {
        showGoalDialog();
    }

    private void showGoalDialog() {
        // A new dialog is built on every tap rather than reused.
        goalDialog = new Dialog(this, R.style.MyDialog);
        goalDialog.setContentView(R.layout.dialog_set_sport_target);
        WheelView wheelview = (WheelView) goalDialog.findViewById(R.id.wheelview);
        wheelview.addChangingListener(new OnWheelChangeListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                CommonUtils.vibrate(TaskManagerActivity.this,40);
                switch (wheel.getId()) {
                    case R.id.wheelview:
                        selectedIndex = newValue;
                        break;
                }
            }
        });
        wheelview.setAdapter(new ArrayWheelAdapter<>(stepOptions));
        wheelview.setCyclic(false);

        // Opens at selectedIndex, so the wheel shows the last pick or the goal read back from the
        // tracker.
        wheelview.setCurrentItem(selectedIndex);
        wheelview.textSize = 16;
        Button btnconfirm = (Button) goalDialog.findViewById(R.id.btn_confirm);
        ImageView ivClose= (ImageView) goalDialog.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goalDialog.dismiss();
            }
        });
        btnconfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This only sends the goal to the tracker; the dialog stays open, and saving and
                // dismissing happen in setGoalCallback. Example: index 4 gives "9", which is sent
                // as 9000.
                MainActivity.activityTrackerManager.setGoal(0,Integer.valueOf(stepOptions[selectedIndex]) * 1000);
            }
        });
        goalDialog.show();
        WindowManager manager = goalDialog.getWindow().getWindowManager();
        Display display = manager.getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = goalDialog.getWindow().getAttributes();
        Point size = new Point();
        size.x = display.getWidth();
        // The dialog spans the display width minus 20 dp and is centred.
        layoutParams.width = size.x - CommonUtils.dpToPx(TaskManagerActivity.this,20.0F);
        layoutParams.gravity = Gravity.CENTER;
        goalDialog.getWindow().setAttributes(layoutParams);
        goalDialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
    }

    @Override
    public void setGoalCallback() {

        // Reads selectedIndex when the callback arrives, so it uses whatever the wheel held at
        // confirmation time.
        LinkfitLifeApp.getInstance().setTarget(Integer.valueOf(stepOptions[selectedIndex]) * 1000);
        showToast(R.string.set_goal_suc);

        setStepGoal(Integer.valueOf(stepOptions[selectedIndex]) * 1000);
        if (goalDialog!=null&&goalDialog.isShowing()) {
            goalDialog.dismiss();
        }
    }

    @Override
    public void getGoal(int goal) {
        // Integer division drops the remainder: 8999 gives 8, which maps to index 3 ("8"). Any
        // goal below 5000, including 0, lands on index 0 ("5").
        int thousands = goal / 1000;

        if (thousands == 0) {
            selectedIndex = 0;
        } else {
            if (thousands < 5) {
                thousands = 5;
            }
            selectedIndex = thousands - 5;
        }
    }

    public void setStepGoal(int goal) {
        Map<String, Object> map = new HashMap<>();
        map.put("steptarget", goal);
        doPost(ApiUrls.stepTargetUrl,map,11,false);
    }

    @Override
    protected void onDestroy() {
        // Cleared before destruction so the tracker no longer calls back into a finished activity.
        MainActivity.activityTrackerManager.setGoalListener(null);
        super.onDestroy();
    }
}
