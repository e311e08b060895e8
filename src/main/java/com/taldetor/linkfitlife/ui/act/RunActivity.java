/*
 * Hosts a SportsFragment and passes every touch the activity receives on to it. onCreate adds the
 * fragment to the R.id.fragment container in one committed transaction and keeps it in a field
 * that onTouchEvent reads.
 */
package com.taldetor.linkfitlife.ui.act;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;

import com.taldetor.linkfitlife.R;
import com.taldetor.linkfitlife.common.AppBaseActivity;
import com.taldetor.linkfitlife.ui.fragment.SportsFragment;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_run)
public class RunActivity extends AppBaseActivity {
    private SportsFragment sportsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sportsFragment = new SportsFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();//开启一个Fragment事务:
        fragmentTransaction.add(R.id.fragment, sportsFragment);//存放fragment布局
        fragmentTransaction.commit();//提交事务
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The activity only receives touches that no child view consumed. The event goes to the
        // fragment first, and the default handling's result is still returned.
        sportsFragment.onButtonTouch(event);
        return super.onTouchEvent(event);
    }
}
