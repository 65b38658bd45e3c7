/*
 * Builds the home screen: a header with the user's avatar, name, site title and search, scan and
 * chat buttons, above a tabbed pager of article lists. initView finds the views, and initData
 * prepares empty lists and the adapter before calling downLoad. downLoad fetches banners, notes,
 * menu entries and catalogs, then builds one IndexInFragment per catalog; only the first one also
 * receives the banner, note and menu lists. onResume calls setUserInfo, which shows default texts
 * when no uid is stored and otherwise loads the profile in MyAsyncTask, which also overwrites
 * Constants.Site_id for later requests.
 */
package com.rallavik.myzke.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cc.android.util.DES3;
import com.cc.android.util.HttpUtils;
import com.cc.android.util.SharedPrefUtils;
import com.rallavik.myzke.Constants;
import com.rallavik.myzke.MainActivity;
import com.rallavik.myzke.R;
import com.rallavik.myzke.base.App;
import com.rallavik.myzke.base.BaseFragment;
import com.rallavik.myzke.bean.IndexBack;
import com.rallavik.myzke.bean.IndexUp;
import com.rallavik.myzke.js.ScanQRCodeTask;
import com.rallavik.myzke.ui.CircleImageView;
import com.rallavik.myzke.ui.WebActivity;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.squareup.picasso.Picasso;

import io.rong.imkit.RongIM;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class IndexFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Filled by downLoad and passed by reference to the first tab's fragment, so the clear at the
     * start of each downLoad also empties the lists that fragment holds.
     */
    private List<IndexBack.AdvListBean> bannerList;
    private List<IndexBack.NoteListBean> noteList;
    private List<IndexBack.MenuListBean> menuList;
    private ViewPager viewPager;
    private SmartTabLayout viewPagerTab;
    private IndexBack indexBack;
    private CircleImageView ivUser;
    private ImageView ivSearch;
    private ImageView ivCode;
    private ImageView ivChat;
    /**
     * Value sent as the first field of IndexUp in every downLoad request.
     */
    private String m = "home";
    private Context context;
    private TextView tvUser;
    /**
     * mFragments and titleList run in parallel: entry i of each is the page and the tab title for
     * catalog i, and MyPagerAdapter pairs them by that index.
     */
    private ArrayList<Fragment> mFragments;
    /**
     * Catalog id sent with the home request; it is also stored in the arguments so that onAttach
     * can restore it.
     */
    private int tid;
    private List<String> titleList;
    private TextView tvTitle;
    private MyPagerAdapter adapter;

    public IndexFragment() {
    }

    public IndexFragment(Context context, int tid) {
        this.context = context;
        this.tid = tid;
        Bundle args = new Bundle();
        args.putInt("tid", tid);
        setArguments(args);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // a fragment the system re-creates has only its arguments
        this.context = context;
        this.tid = getArguments().getInt("tid");
    }

    @Override
    protected View inflateView() {
        return View.inflate(context, R.layout.ccb_fg_index, null);
    }

    @Override
    protected void initData() {
        bannerList = new ArrayList<>();
        noteList = new ArrayList<>();
        menuList = new ArrayList<>();
        titleList = new ArrayList<>();
        mFragments = new ArrayList<>();
        // The tab strip stays hidden until a successful downLoad has titles to show; initView must
        // already have run, because viewPagerTab is read here.
        viewPagerTab.setVisibility(View.GONE);
        // Uses the child fragment manager, so the pages are owned by this fragment rather than by
        // the activity.
        adapter = new MyPagerAdapter(getChildFragmentManager());
        // The lists above must exist before downLoad runs, because it clears them first.
        downLoad();
        setListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a uid stored while the screen was away is picked up.
        setUserInfo();
    }

    /**
     * Rebuilds the tabs from one home request: the lists are cleared now, filled in onSuccess, and
     * the adapter is attached only then. onError, onCancelled and onFinished leave the screen as
     * it is.
     */
    public void downLoad() {
        bannerList.clear();
        noteList.clear();
        menuList.clear();
        titleList.clear();

        // Site_id is read at call time, so a value written by MyAsyncTask changes every later
        // request.
        IndexUp indexUp = new IndexUp(m, Constants.Site_id, "android", tid);
        try {
            // the request body is sent DES3-encrypted in the "input" query parameter
            String str = URLEncoder.encode(DES3.encode(JSON.toJSONString(indexUp)), "UTF-8");
            RequestParams params = new RequestParams("http://client.app.example/app_api.php?input=" + str);
            x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    // Cleared here as well as at the start, because the page list is rebuilt only
                    // once a response arrives.
                    mFragments.clear();
                    titleList.clear();
                    indexBack = JSON.parseObject(result, IndexBack.class);

                    // The three header lists are only appended to here; they were emptied when
                    // downLoad began.
                    for (int i = 0; i < indexBack.getAdv_list().size(); i++) {
                        bannerList.add(indexBack.getAdv_list().get(i));
                    }
                    for (int i = 0; i < indexBack.getNote_list().size(); i++) {
                        noteList.add(indexBack.getNote_list().get(i));
                    }
                    for (int i = 0; i < indexBack.getMenu_list().size(); i++) {
                        menuList.add(indexBack.getMenu_list().get(i));
                    }
                    // One tab per catalog: for example, three catalogs give titles 0 to 2 and
                    // three pages, and only page 0 carries the header lists.
                    for (int i = 0; i < indexBack.getCatalog_list().size(); i++) {
                        titleList.add(indexBack.getCatalog_list().get(i).getTitle());
                        Log.i("HAHA", bannerList.size() + "," + noteList.size() + "," + menuList.size() + ",");
                        // only the first tab shows the banner, notes and menu header
                        if (i == 0) {
                            mFragments.add(new IndexInFragment(context, indexBack.getCatalog_list().get(i)
                                    .getId(), bannerList, noteList, menuList));
                        } else {
                            mFragments.add(new IndexInFragment(context, indexBack.getCatalog_list().get(i).getId()));
                        }
                    }

                    viewPagerTab.setVisibility(View.VISIBLE);
                    // Setting the adapter again makes the pager read the new count, and
                    // getItemPosition lets it drop the old pages.
                    viewPager.setAdapter(adapter);
                    viewPagerTab.setViewPager(viewPager);
                    // Keeps up to three pages on each side of the current one alive, so switching
                    // between nearby tabs does not rebuild their lists.
                    viewPager.setOffscreenPageLimit(3);
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setListener() {
        ivUser.setOnClickListener(this);
        ivSearch.setOnClickListener(this);
        ivCode.setOnClickListener(this);
        ivChat.setOnClickListener(this);
        tvUser.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The avatar and the name behave the same: with App.isDenglu set the activity goes to
            // stage 4, otherwise to stage 1, and in both cases the bottom group is checked on
            // menu_main_5.
            case R.id.iv_user:
                if (App.isDenglu) {
                    ((MainActivity)context).replaceStage(4);
                    ((MainActivity) getActivity()).group.check(R.id.menu_main_5);
                } else {
                    ((MainActivity)context).replaceStage(1);
                    ((MainActivity) getActivity()).group.check(R.id.menu_main_5);
                }
                break;
            case R.id.tv_user:
                if (App.isDenglu) {
                    ((MainActivity)context).replaceStage(4);
                    ((MainActivity) getActivity()).group.check(R.id.menu_main_5);
                } else {
                    ((MainActivity)context).replaceStage(1);
                    ((MainActivity) getActivity()).group.check(R.id.menu_main_5);
                }
                break;
            case R.id.iv_code:
                // Starts the scanner by intent action; the result returns to the activity under
                // ScanQRCodeTask.REQUEST_SCAN, not to this fragment.
                Intent intent = new Intent("android.intent.action.BARCODE_SCAN");
                getActivity().startActivityForResult(intent, ScanQRCodeTask.REQUEST_SCAN);
                break;
            case R.id.iv_search:
                // Search opens in WebActivity, with the current Site_id in the query.
                WebActivity.startWebActivity(context, "http://client.app.example/wechat.php?siteid=" + Constants.Site_id + "&m=search&target=this");
                break;
            case R.id.iv_chat:
                // Chat needs App.isDenglu; without it the user is sent to the same stage the
                // avatar uses when logged out.
                if (App.isDenglu) {
                    RongIM.getInstance().startConversationList(getActivity());
                } else {
                    ((MainActivity)context).replaceStage(1);
                    ((MainActivity) getActivity()).group.check(R.id.menu_main_5);
                }
                break;
        }
    }

    @Override
    protected void initView(View rootView) {
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        viewPagerTab = (SmartTabLayout) rootView.findViewById(R.id.viewpagertab);
        ivUser = (CircleImageView) rootView.findViewById(R.id.iv_user);
        ivSearch = (ImageView) rootView.findViewById(R.id.iv_search);
        ivCode = (ImageView) rootView.findViewById(R.id.iv_code);
        ivChat = (ImageView) rootView.findViewById(R.id.iv_chat);
        tvUser = (TextView) rootView.findViewById(R.id.tv_user);
        tvTitle = (TextView) rootView.findViewById(R.id.tv_head_title);
    }

    public void setUserInfo() {
        // An empty string stands for no stored uid, which selects the default name, title and
        // avatar.
        String uid = SharedPrefUtils.getString(getActivity(), "uid", "");
        if (uid.equals("")) {
            tvUser.setText("请登录");
            Picasso.with(getActivity()).load(Uri.parse("http://img01.app.example/pic/0.jpg")).into(ivUser);

            tvTitle.setText("转客平台");
        } else {
            // A new task is created on each call, because an AsyncTask instance can execute only
            // once.
            new MyAsyncTask().execute(uid);
        }
    }

    /**
     * Loads the user profile off the main thread and applies it to the header. The three fields
     * are written in doInBackground and read in onPostExecute, which runs on the main thread
     * afterwards.
     */
    class MyAsyncTask extends AsyncTask<String, Void, Void> {

        String name = "";
        String image = "";
        String title = "";

        @Override
        protected Void doInBackground(String... params) {
            String serverURL = "http://apptoken.app.example/users/get?uid=" + params[0];
            String result = HttpUtils.getJsonContent(serverURL);
            try {
                JSONObject js = new JSONObject(result).getJSONObject("value");
                image = js.optString("avatar");
                name = js.optString("username");
                title = js.optString("site_name");
                // Side effect: later downLoad requests and the search link use this site id.
                Constants.Site_id = js.optString("site_id");

                // A name other than "null" with no avatar gets the default picture; when parsing
                // fails, the catch below also uses the default, while the name and title stay
                // empty.
                if (!name.equals("null") && image.equals("")) {
                    image = "http://img01.app.example/pic/0.jpg";
                }

            } catch (JSONException e) {
                e.printStackTrace();
                image = "http://img01.app.example/pic/0.jpg";
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            tvUser.setText(name);
            // An empty title, from a missing site_name or a failed parse, falls back to the
            // default title.
            if (title.equals("")){
                title = "转客平台";
            }
            tvTitle.setText(title);
            // The task can finish after the fragment has detached; Picasso needs the activity, so
            // in that case the image is skipped while the texts are still set.
            if (getActivity() != null) {
                Picasso.with(getActivity()).load(Uri.parse(image)).into(ivUser);
            }

        }
    }

    /**
     * Serves pages and titles straight from mFragments and titleList, so both must be filled
     * before the adapter is set.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titleList.get(position);
        }

        @Override
        public int getCount() {
            // Returns zero until initData creates the list.
            return mFragments == null ? 0 : mFragments.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Every page counts as changed, so after a reload the pager discards its cached pages
            // instead of keeping those from the old catalog list.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object fragment) {
            return view == ((Fragment) fragment).getView();
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }
    }
}
