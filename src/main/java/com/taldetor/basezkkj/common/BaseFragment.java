/*
 * Base fragment that lets xUtils build and bind its view instead of hand-written inflation.
 */
package com.taldetor.basezkkj.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.xutils.x;

/**
 * Fragment whose view comes from its @ContentView layout, with @ViewInject and @Event members bound.
 */
public class BaseFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The returned view becomes the fragment's root; bound fields are already set when
        // onViewCreated runs.
        return x.view().inject(this, inflater, container);
    }
}
