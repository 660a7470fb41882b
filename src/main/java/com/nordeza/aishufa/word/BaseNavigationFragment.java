package com.nordeza.aishufa.word;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nordeza.aishufa.ui.BaseNavFragment;

/**
 * Base of the navigation pages that build their own view in onCreateView and set it up in
 * onViewCreated; it brings BaseNavFragment's isFastClick checks, with no root-view or init hooks.
 */
public abstract class BaseNavigationFragment extends BaseNavFragment
{
    @Override
    public View setRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return null;
    }

    @Override
    public void initView(View view)
    {
    }

    @Override
    public void initData()
    {
    }
}
