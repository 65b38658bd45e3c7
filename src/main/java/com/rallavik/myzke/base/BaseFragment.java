/*
 * Gives fragments a common setup. The host activity is cached in onCreate, and the subclass view
 * is inflated and then injected by xUtils in onCreateView. initView and then initData run once the
 * view exists. A shared image loader and rounded-corner display options are prepared for
 * subclasses.
 */
package com.rallavik.myzke.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rallavik.myzke.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.xutils.x;

public abstract class BaseFragment extends Fragment {
    protected ImageLoader mLoader;
    protected DisplayImageOptions mOptions;
    protected FragmentActivity mActivity;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflateView();
        x.view().inject(this, view);
        // mLoader and mOptions are assigned only after inflateView and injection, so inflateView
        // cannot use them, while initView and initData can.
        mLoader = ImageLoader.getInstance();
        // The options are rebuilt each time the view is created. RoundedBitmapDisplayer(20) rounds
        // corners with a 20 pixel radius, and the launcher icon stands in while loading, for an
        // empty address or on failure.
        mOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_launcher)
                .showImageForEmptyUri(R.drawable.ic_launcher)
                .showImageOnFail(R.drawable.ic_launcher)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .displayer(new RoundedBitmapDisplayer(20))
                .build();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initData();
    }

    protected abstract View inflateView();

    /**
     * 1. 初始化控件
     */
    protected abstract void initView(View view);

    /**
     * 2. 设置数据
     */
    protected abstract void initData();


}
