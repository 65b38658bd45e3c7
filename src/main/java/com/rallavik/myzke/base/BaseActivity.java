/*
 * Fixes the setup order for activities. After the framework's onCreate, xUtils view injection
 * runs, and then the five hooks are called in the numbered order below. Subclasses also handle
 * clicks through onClick.
 */
package com.rallavik.myzke.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import org.xutils.x;

public abstract class BaseActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState)  {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        loadXml();
        // getExtras returns null when the launching intent carried no extras, so getIntentData
        // must accept null.
        getIntentData(getIntent().getExtras());
        initView();
        initData();
        setListener();
    }


    /**
     * 1.加载布局文件
     */
    protected abstract void loadXml();

    /**
     * 2. 获得由Activity传递过来的数据
     */
    protected abstract void getIntentData(Bundle extra);

    /**
     * 3.初始化控件
     */
    protected abstract void initView();

    /**
     * 4.初始化数据
     */
    protected abstract void initData();

    /**
     * 5. 设置其他监听器
     */
    protected abstract void setListener();
}
