/*
 * Hosts the card-key verification tab. onCreate sets the shared main layout and commits one
 * transaction that puts a new CdKeyFragment into its content container.
 */
package com.lornedex.count.fragment;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.lornedex.count.utils.ResourceHelper;

import org.jetbrains.annotations.Nullable;

public class CdKeyVerifyActivity extends BaseActivity {

    private FragmentManager fragmentManager;
    private CdKeyFragment cdKeyFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceHelper.getIdentifier(this, "R.layout.lornedex_activity_main"));

        fragmentManager = getFragmentManager();

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        cdKeyFragment = new CdKeyFragment();
        // replace() removes whatever the container holds first, so a fragment restored after
        // recreation is swapped for the new instance instead of stacking with it.
        transaction.replace(ResourceHelper.getIdentifier(this, "R.id.content"), cdKeyFragment);
        transaction.commit();
    }

}
