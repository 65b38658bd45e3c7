/*
 * Shows one catalog's articles in a pull-to-refresh list, optionally topped by a header with a
 * banner carousel, scrolling notes and five menu buttons. The header exists only when the
 * five-argument constructor supplied the lists: inflateView inflates it, initView finds the
 * carousel and note views inside it, and initData fills it and attaches it. Pulling down runs
 * xiala, which reloads page one and replaces the list; pulling up runs shangla, which requests the
 * next page and appends it. The two loads share isRefreshing, page and request, so only one load
 * runs at a time and a failed next-page load does not skip a page.
 */
package com.rallavik.myzke.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.cc.android.util.DES3;
import com.rallavik.myzke.Constants;
import com.rallavik.myzke.R;
import com.rallavik.myzke.adapter.IndexItmAdapter;
import com.rallavik.myzke.base.BaseFragment;
import com.rallavik.myzke.bean.ArticleBack;
import com.rallavik.myzke.bean.ArticleUp;
import com.rallavik.myzke.bean.IndexBack;
import com.rallavik.myzke.ui.WebActivity;
import com.rallavik.myzke.view.ImageTextButton;
import com.rallavik.myzke.view.ScrollTextVertical;
import com.gc.flashview.FlashView;
import com.gc.flashview.listener.FlashViewListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class IndexInFragment extends BaseFragment implements ExpandableListView.OnGroupClickListener, PullToRefreshBase.OnRefreshListener<ListView>, View.OnClickListener {

    private IndexItmAdapter adapter;
    private PullToRefreshListView mList;
    /**
     * True while a load started by onRefresh is in flight; it is cleared in each request's
     * onFinished or by a second pull.
     */
    private Boolean isRefreshing = false;
    /**
     * Holds the most recent request, so a second pull can cancel it.
     */
    private Callback.Cancelable request;
    /**
     * Value sent as the first field of ArticleUp in both loads.
     */
    private String m = "home_article_more";
    private List<ArticleBack.ArticleListBean> list;
    /**
     * Last page requested: xiala resets it to 1, and shangla increments it before sending.
     */
    private int page = 1;
    private int tid = 0;
    private FlashView fv;
    private ScrollTextVertical stv;
    private View headerView;
    /**
     * Non-null only when the fragment was built with the header lists; the header steps check
     * bannerList or stv for this reason.
     */
    private List<IndexBack.AdvListBean> bannerList;
    private List<IndexBack.NoteListBean> noteList;
    private List<IndexBack.MenuListBean> menuList;
    private List<String> urlList;
    private List<String> strList;
    private Context context;
    private ImageTextButton itb1, itb2, itb3, itb4, itb5;

    public IndexInFragment() {
    }

    public IndexInFragment(Context context, int tid) {
        super();
        this.context = context;
        this.tid = tid;
        Bundle args = new Bundle();
        args.putInt("tid", tid);
        setArguments(args);
    }

    /**
     * Used for the first tab. The lists are kept by reference, so the header shows whatever the
     * parent holds when initData reads them.
     */
    public IndexInFragment(Context context, int tid, List<IndexBack.AdvListBean> bannerList, List<IndexBack.NoteListBean> noteList, List<IndexBack.MenuListBean> menuList) {
        super();
        this.context = context;
        this.tid = tid;
        Bundle args = new Bundle();
        args.putInt("tid", tid);
        setArguments(args);
        this.bannerList = bannerList;
        this.noteList = noteList;
        this.menuList = menuList;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // a fragment the system re-creates has only its arguments, so it shows no header
        this.context = context;
        this.tid = getArguments().getInt("tid");
    }

    @Override
    protected View inflateView() {
        // The header is inflated before the root view because initView looks up fv and stv inside
        // headerView.
        if (bannerList != null) {
            headerView = View.inflate(context, R.layout.ccb_fg_header, null);
            itb1 = (ImageTextButton) headerView.findViewById(R.id.menu1);
            itb2 = (ImageTextButton) headerView.findViewById(R.id.menu2);
            itb3 = (ImageTextButton) headerView.findViewById(R.id.menu3);
            itb4 = (ImageTextButton) headerView.findViewById(R.id.menu4);
            itb5 = (ImageTextButton) headerView.findViewById(R.id.menu5);
        }
        return View.inflate(context, R.layout.ccb_fg_indexin, null);
    }

    @Override
    protected void initData() {
        // Removes the dividers and the press highlight from the inner ListView.
        mList.getRefreshableView().setDivider(null);
        mList.getRefreshableView().setSelector(android.R.color.transparent);
        mList.setOnRefreshListener(this);
        // BOTH enables pulling from the top and from the bottom, which onRefresh tells apart.
        mList.setMode(PullToRefreshBase.Mode.BOTH);

        // Only the footer labels change (start false, end true); the header keeps its defaults.
        mList.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_to_load));
        mList.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.loading));
        mList.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.release_to_load));

        // The loads change this list in place and then call notifyDataSetChanged, so it must stay
        // this same instance.
        list = new ArrayList<>();
        adapter = new IndexItmAdapter(list, context);
        mList.setAdapter(adapter);

        if (bannerList != null) {
            urlList = new ArrayList<>();
            strList = new ArrayList<>();
            // Carousel image URLs and ticker titles keep the same order as their beans, so a
            // clicked position maps back to its bean.
            for (int i = 0; i < bannerList.size(); i++) {
                urlList.add(bannerList.get(i).getPic_url());
            }
            for (int i = 0; i < noteList.size(); i++) {
                strList.add(noteList.get(i).getTitle());
            }
            fv.setImageUris(urlList);
            stv.setData(strList);
            // The header scrolls with the list as its first row.
            mList.getRefreshableView().addHeaderView(headerView);
        }

        setListener();

        // Initial load: neither header nor footer is shown yet, so onRefresh falls through to
        // xiala and loads page 1.
        this.onRefresh(mList);
    }

    private void setListener() {
        // stv is set only when the header exists, so this check guards all the header listeners.
        if (stv != null) {
            stv.setListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A note whose URL is exactly "#" opens nothing.
                    if (!noteList.get(position).getUrl().equals("#"))
                        WebActivity.startWebActivity(context, noteList.get(position).getUrl());
                }
            });
            fv.setOnPageClickListener(new FlashViewListener() {
                @Override
                public void onClick(int position) {
                    WebActivity.startWebActivity(context, bannerList.get(position).getUrl());
                }
            });
            itb1.setOnClickListener(this);
            itb2.setOnClickListener(this);
            itb3.setOnClickListener(this);
            itb4.setOnClickListener(this);
            itb5.setOnClickListener(this);
        }
    }

    @Override
    protected void initView(View rootView) {
        mList = (PullToRefreshListView) rootView.findViewById(R.id.pull_to_refresh_listview);
        if (bannerList != null) {
            fv = (FlashView) headerView.findViewById(R.id.fv);
            stv = (ScrollTextVertical) headerView.findViewById(R.id.scrolltextvertical);
        }
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        return false;
    }

    @Override
    public void onClick(View v) {
        // Each button reads a fixed index, so button N needs menuList to hold at least N entries;
        // for example, menu5 reads index 4.
        switch (v.getId()) {
            case R.id.menu1:
                WebActivity.startWebActivity(context, menuList.get(0).getUrl());
                break;
            case R.id.menu2:
                WebActivity.startWebActivity(context, menuList.get(1).getUrl());
                break;
            case R.id.menu3:
                WebActivity.startWebActivity(context, menuList.get(2).getUrl());
                break;
            case R.id.menu4:
                WebActivity.startWebActivity(context, menuList.get(3).getUrl());
                break;
            case R.id.menu5:
                WebActivity.startWebActivity(context, menuList.get(4).getUrl());
                break;
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // pulling down reloads the first page, pulling up loads the next one
        if (!isRefreshing) {
            isRefreshing = true;
            if (mList.isHeaderShown()) {
                xiala();
            } else if (mList.isFooterShown()) {
                shangla();
            } else {
                xiala();
            }
        } else {
            // A pull made while a load is running cancels that load and ends the spinner, instead
            // of starting a second request.
            if (request != null) request.cancel();
            mList.onRefreshComplete();
            isRefreshing = false;
        }
    }

    private void shangla() {
        try {
            // page is raised before the request is built: for example, after page 1 this asks for
            // page 2.
            ArticleUp articleUp = new ArticleUp(m, Constants.Site_id, "android", tid, ++page);
            String str = URLEncoder.encode(DES3.encode(JSON.toJSONString(articleUp)), "UTF-8");
            RequestParams params = new RequestParams("http://client.app.example/app_api.php?input=" + str);
            request = x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    // An empty article_list string marks the end: nothing is appended, and one
                    // second later a toast appears, but only if the fragment is still attached.
                    if (JSON.parseObject(result).getString("article_list").equals("")) {
                        mList.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() != null)
                                    Toast.makeText(getActivity(), "到底了~", Toast.LENGTH_SHORT).show();
                            }
                        }, 1000);
                    } else {
                        ArticleBack articleBack = JSON.parseObject(result, ArticleBack.class);
                        list.addAll(articleBack.getArticle_list());
                    }
                    // Redraws in both cases.
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // the page did not arrive, so the next pull asks for it again
                    page--;
                }

                @Override
                public void onCancelled(CancelledException cex) {
                    // A cancelled request also undoes the increment.
                    page--;
                }

                @Override
                public void onFinished() {
                    // Reached after success, error or cancel alike, so both the guard and the
                    // spinner are reset here.
                    isRefreshing = false;
                    mList.onRefreshComplete();
                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void xiala() {
        // Pull-down restarts at page 1, so a following pull-up asks for page 2.
        page = 1;
        try {
            ArticleUp articleUp = new ArticleUp(m, Constants.Site_id, "android", tid, page);
            String str = URLEncoder.encode(DES3.encode(JSON.toJSONString(articleUp)), "UTF-8");
            RequestParams params = new RequestParams("http://client.app.example/app_api.php?input=" + str);
            request = x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    ArticleBack articleBack = JSON.parseObject(result, ArticleBack.class);
                    // The list is replaced, not merged; an empty response leaves it empty.
                    list.clear();
                    if (articleBack.getArticle_list().size() > 0) {
                        list.addAll(articleBack.getArticle_list());
                    }
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Shows the toast only while the fragment is attached, since it needs the
                    // activity.
                    if (getActivity() != null)
                        Toast.makeText(getActivity(), "网络出了点小问题", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    isRefreshing = false;
                    mList.onRefreshComplete();
                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
