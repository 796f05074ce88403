/*
 * Shows the card-key verification tab. Its preferences are loaded in onCreate, and each resume
 * sets landscape or portrait from the stored ScreenFlag. The cancel button closes the whole host
 * activity instead of popping the tab.
 */
package com.lornedex.count.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lornedex.count.utils.ConstUtils;
import com.lornedex.count.utils.ResourceHelper;

import org.jetbrains.annotations.Nullable;

/**
 * 描述：“卡密验证”页签内容
 */

public class CdKeyFragment extends Fragment {

    private View cancelButton;
    private SharedPreferences propertiesInfo;

    @Override
    public void onResume() {

        if (propertiesInfo.getBoolean(ConstUtils.ScreenFlag, false)) {
            getActivity().setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            getActivity().setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        super.onResume();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must load here, because onCreate always runs before onResume, which reads
        // propertiesInfo.
        propertiesInfo = getActivity().getSharedPreferences(
                ConstUtils.PropertiesInfo, Context.MODE_PRIVATE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(ResourceHelper.getIdentifier(getActivity(), "R.layout.cdkey_fragment"), null);
        cancelButton = inflate.findViewById(ResourceHelper.getIdentifier(getActivity(), "R.id.cancelButton"));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Finishing the activity ends the whole verification screen, not just this
                // fragment.
                CdKeyFragment.this.getActivity().finish();
            }
        });
        return inflate;
    }
}
