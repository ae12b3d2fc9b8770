/*
 * Base for the login screens. onCreateView inflates the layout named by the LAYOUT_NAME argument
 * and sets its root height to one of two dialog dimensions. Subclasses override isMaxHeight to
 * pick the taller one.
 */
package com.lanrato.h5gamessdk.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gamesdk.baselibs.utils.ResourceMan;

/**
 * A login screen: inflates the layout named by the "LAYOUT_NAME" argument (set by
 * SDKFragmentManager) at the dialog height, or at the maximum dialog height when isMaxHeight().
 */
public class BaseFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String layoutName = getArguments() == null ? "" : getArguments().getString("LAYOUT_NAME");
        View view = inflater.inflate(ResourceMan.getLayoutId(requireContext(), layoutName), container, false);
        int heightId = ResourceMan.getDimenId(requireContext(),
                isMaxHeight() ? "sq_h5_sdk_dialog_max_height" : "sq_h5_sdk_dialog_height");
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // The height is applied only when inflation produced layout params and the dimension
        // resource exists. Otherwise the layout keeps its own height.
        if (lp != null && heightId != 0) {
            lp.height = getResources().getDimensionPixelSize(heightId);
            view.setLayoutParams(lp);
        }
        return view;
    }

    /**
     * Whether this screen uses the maximum dialog height.
     */
    protected boolean isMaxHeight() {
        return false;
    }
}
