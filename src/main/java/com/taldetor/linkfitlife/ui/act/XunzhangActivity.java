/*
 * Shows the user's medals: onCreate posts a request with code 20, onRequestSuccess parses the JSON
 * reply into HonorData, and showHonors draws one row per honor into the container. Honors are
 * sorted by levelvalue, highest first. The total step count is then shared out greedily: each
 * honor takes as many whole units as fit, and the remainder passes on to the next honor. Each row
 * lights up to ten medal icons, and the rows are added in reverse so the highest level ends up at
 * the bottom.
 */
package com.taldetor.linkfitlife.ui.act;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.taldetor.linkfitlife.R;
import com.taldetor.linkfitlife.bean.Honor;
import com.taldetor.linkfitlife.bean.HonorData;
import com.taldetor.linkfitlife.common.ApiUrls;
import com.taldetor.linkfitlife.common.AppBaseActivity;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_xunzhang)
public class XunzhangActivity extends AppBaseActivity {

    @ViewInject(R.id.container)
    private LinearLayout container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActTitle("我的勋章");

        requestHonors();
    }

    private void showHonors(HonorData honorData) {
        if (honorData != null) {
            // Returns 1 when o1 has the lower levelvalue, so the sort is descending; equal levels
            // return 0 and keep their relative order, since Collections.sort is stable.
            Comparator comp = new Comparator() {

                @Override
                public int compare(Object o1, Object o2) {
                    int i = 0;
                    Honor p1 = (Honor) o1;
                    Honor p2 = (Honor) o2;

                    if (p1.getLevelvalue() < p2.getLevelvalue()) {
                        i = 1;
                    } else if (p1.getLevelvalue() == p2.getLevelvalue()) {
                        i = 0;
                    } else if (p1.getLevelvalue() > p2.getLevelvalue()) {
                        i = -1;
                    }
                    return i;
                }
            };

            // Sorts the list in place. The sort must come before the loop below, because each
            // honor only gets the steps left over by the honors before it.
            Collections.sort(honorData.getList(), comp);

            int totalstepnum = honorData.getTotalstepnum();
            int[] resId = {R.mipmap.ic_honor_1, R.mipmap.ic_honor_2, R.mipmap.ic_honor_3};
            String[] title = {"运动圣人(1000万步/个)", "运动强人(100万步/个)", "运动达人(10万步/个)"};
            int size = honorData.getList().size();
            View[] views = new View[size];
            for (int i = 0; i < size; i++) {
                Honor honor = honorData.getList().get(i);
                View view = LayoutInflater.from(this).inflate(R.layout.view_honor_item, null);
                ImageView[] ivs = new ImageView[10];
                ivs[0] = (ImageView) view.findViewById(R.id.iv_honor_1);
                ivs[1] = (ImageView) view.findViewById(R.id.iv_honor_2);
                ivs[2] = (ImageView) view.findViewById(R.id.iv_honor_3);
                ivs[3] = (ImageView) view.findViewById(R.id.iv_honor_4);
                ivs[4] = (ImageView) view.findViewById(R.id.iv_honor_5);
                ivs[5] = (ImageView) view.findViewById(R.id.iv_honor_6);
                ivs[6] = (ImageView) view.findViewById(R.id.iv_honor_7);
                ivs[7] = (ImageView) view.findViewById(R.id.iv_honor_8);
                ivs[8] = (ImageView) view.findViewById(R.id.iv_honor_9);
                ivs[9] = (ImageView) view.findViewById(R.id.iv_honor_10);

                TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
                // Greedy split. With a total of 2,350,000 and honorvalues 10,000,000, 1,000,000
                // and 100,000, the rows get 0, 2 and 3 units, and 50,000 steps are left unused. An
                // honorvalue of 0 throws ArithmeticException.
                int num = totalstepnum / honor.getHonorvalue();
                totalstepnum = totalstepnum % honor.getHonorvalue();
                // Title and icon are picked by position modulo 3, so a fourth honor would reuse
                // the first title and icon.
                tv_title.setText(title[i % 3]);

                // Capped at ten because the row layout has exactly ten image views; units beyond
                // ten are not shown, and the remainder has already been taken above.
                num = num > 10 ? 10 : num;
                for (int j = 0; j < num; j++) {
                    ivs[j].setImageResource(resId[i % 3]);
                }
                views[i] = view;
            }

            // 从下往上添加
            for (int i = 0; i < views.length; i++) {
                // Adds the last sorted view first, so the lowest-level row is at the top and the
                // highest-level row is at the bottom.
                container.addView(views[views.length - i - 1]);
            }
        }
    }

    private void requestHonors() {
        Map<String, Object> map = new HashMap<>();
        map.put("m", "18");

        // Request code 20 must match the check in onRequestSuccess, or the reply is never drawn.
        doPost(ApiUrls.honorParamUrl, map, 20);
    }

    @Override
    protected void onRequestSuccess(int requestCode, String result) {
        super.onRequestSuccess(requestCode, result);
        if (requestCode == 20) {
            // If the parse gives null, showHonors does nothing because of its null check.
            HonorData honorData = JSON.parseObject(result, new TypeReference<HonorData>() {
            });

            showHonors(honorData);
        }
    }
}
