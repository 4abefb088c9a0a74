/*
 * Builds a list screen on top of the base activity. The fixed layout_base_list layout is shown
 * under the action bar, and initial wires up its pull-to-refresh list along with the top and
 * bottom containers. Both pull directions are enabled with gray styled labels, and the activity
 * itself listens for item clicks, long clicks and pulls. Subclasses then get three calls in order:
 * customPullToRefreshListView to adjust the list, getAdapter to supply data, and initialData for
 * the rest of the setup. When a refresh or load finishes, onRefreshComplete hides the spinning
 * header or footer.
 */
package com.valneria.aichegoUser.base;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.valneria.aichegoUser.R;
import com.valneria.aichegoUser.view.CustomActionbar;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public abstract class BaseListActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,PullToRefreshBase.OnRefreshListener2<ListView>{
    /**
     * These are shared codes that subclasses may use to tell a refresh apart from a load-more
     * request.
     */
    protected static final int TYPE_REFRESH = 1001;
    protected static final int TYPE_LOAD_MORE = 1002;

    private PullToRefreshListView listview;
    private FrameLayout topLayout;
    private FrameLayout bottomLayout;

    @Override
    protected int getContentView() {
        return R.layout.layout_base_list;
    }
    @Override
    protected void initial(Bundle savedInstanceState, CustomActionbar actionbar) {
        // These ids must exist in layout_base_list. A subclass that returns another layout from
        // getContentView would get null here and fail at setMode.
        bottomLayout = (FrameLayout)findViewById(R.id.base_list_bottom_layout);
        topLayout = (FrameLayout)findViewById(R.id.base_list_top_layout);
        listview = (PullToRefreshListView)findViewById(R.id.base_list_listview);
        // BOTH lets the user pull down from the top, which reaches onPullDownToRefresh, and pull
        // up from the bottom, which reaches onPullUpToRefresh.
        listview.setMode(PullToRefreshBase.Mode.BOTH);
        listview.setOnItemClickListener(this);
        // Long clicks are set on the inner ListView taken from getRefreshableView, while item
        // clicks go through the wrapper's own setter.
        listview.getRefreshableView().setOnItemLongClickListener(this);
        listview.setOnRefreshListener(this);

        // The arguments (true, false) select only the header's loading layout, and (false, true)
        // below selects only the footer's, so each end gets its own labels.
        ILoadingLayout startLabels = listview.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel(getPullToRefreshCharSequence(R.string.pull_down_to_refresh));// 刚下拉时，显示的提示
        // Only the header gets the custom loading drawable; the footer keeps the library's
        // default.
        startLabels.setLoadingDrawable(this.getResources().getDrawable(R.drawable.drawable_loading_anim));// 刷新时
        startLabels.setRefreshingLabel(getPullToRefreshCharSequence(R.string.pull_refreshing));// 刷新时
        startLabels.setReleaseLabel(getPullToRefreshCharSequence(R.string.pull_release_to_refresh));// 下拉达到一定距离时，显示的提示
        ILoadingLayout endLabels = listview.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel(getPullToRefreshCharSequence(R.string.pull_up_to_loadmore));// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel(getPullToRefreshCharSequence(R.string.pull_loading));// 加载时
        endLabels.setReleaseLabel(getPullToRefreshCharSequence(R.string.pull_release_to_loadmore));// 上拉达到一定距离时，显示的提示

        // This hook runs before the adapter is set, so a subclass can change the mode or add list
        // headers before any data is attached.
        customPullToRefreshListView(listview);
        listview.setAdapter(getAdapter());
        // initialData runs last, once the list, its adapter and the top and bottom containers are
        // all ready.
        initialData(savedInstanceState, actionbar);
    }
    private SpannableString getPullToRefreshCharSequence(int resid){
        // Wraps the string so that the whole text is drawn in text_light_gray. The
        // RelativeSizeSpan of 1f leaves the size unchanged, and spanning 0 to length covers every
        // character.
        SpannableString ss = new SpannableString(getString(resid));
        ForegroundColorSpan fcs = new ForegroundColorSpan(getResources().getColor(R.color.text_light_gray));
        RelativeSizeSpan rss = new RelativeSizeSpan(1f);
        ss.setSpan(rss, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(fcs, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }
    public PullToRefreshListView getPullToRefreshListView(){
        return listview;
    }
    protected void customPullToRefreshListView(PullToRefreshListView listView){};
    public void setTopView(View view){
        // Clearing first keeps at most one child, so repeated calls replace the view instead of
        // stacking a new one.
        topLayout.removeAllViews();
        topLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
    public void setBottomView(View view){
        bottomLayout.removeAllViews();
        bottomLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
    public ViewGroup getTopView(){
        return topLayout;
    }
    public ViewGroup getBottomView(){
        return bottomLayout;
    }
    protected abstract void initialData(Bundle savedInstanceState, CustomActionbar actionbar);
    protected abstract BaseAdapter getAdapter();

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Returning true consumes the long press, so no item click follows it.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return true;
    }

    /**
     * Empty by default. In the pull-to-refresh library, the header keeps its refreshing state
     * until onRefreshComplete is called.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
    }
    public void onRefreshComplete(){
        // The call is posted to the list's queue, so this method may be called from any thread and
        // the library call still runs on the UI thread.
        listview.post(new Runnable() {
            @Override
            public void run() {
                listview.onRefreshComplete();
            }
        });
    }

}
