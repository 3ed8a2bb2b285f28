/*
 * Month-grouped browse screen. Refresh, pull-down and paging all go through requestMonthNext,
 * which starts at most one fetchMonthList call while requesting is set. Each reply comes back
 * through PostRequestListener into onMonthListLoaded. Refresh and pull-down request from index 0
 * and replace the list, while loadMore requests from the number of month groups already loaded and
 * appends to it. The first window-focus change runs MonthBrowseCallback a single time through
 * RunOnce.
 */
package com.cyvolio.routerphoto;

import android.view.KeyEvent;
import android.view.View;

import com.cyvolio.routerphoto.common.LoginManager;
import com.cyvolio.routerphoto.common.TitleBar;
import com.cyvolio.routerphoto.common.TitleLayout;
import com.cyvolio.routerphoto.common.ToolbarButton;

import java.util.ArrayList;

public class BrowseByMonthActivity extends BrowseActivityBase {
    
    /**
     * Guards MonthBrowseCallback so that repeated focus changes do not run it again.
     */
    private RunOnce taskQueue = new RunOnce();

    final void onMonthListLoaded(ArrayList photoList,
            RequestState req, boolean newPhotos) {
        // The count is read before any clearing, so it reflects what was shown before this reply
        // arrived.
        final int loaded = photoListView.getPhotoCount();
        // A null list means the request failed and is passed to handleNetworkError. An empty list
        // with nothing loaded hands off to createEmptyResultAction, while an empty list with
        // photos already shown keeps them.
        if (photoList != null) {
            final int sz = photoList.size();
            if (sz > 0) {
                log("enter rsp size=" + sz);
                // Only refreshes and pull-downs (newPhotos) empty the list first. Paging with
                // loadMore appends.
                if (newPhotos)
                    photoListView.clearPhotos();
                photoListView.appendPhotos(photoList);
                photoListView.notifyPhotosChanged();
                switchStatus(0);
            } else {
                if (loaded == 0) {
                    BrowseAction action = createEmptyResultAction();
                    action.perform();
                } else {
                    switchStatus(0);
                }
            }
        } else {
            handleNetworkError(req);
        }
    }
    
    /**
     * @return true if it can start request, or false if a request is already running
     */
    private boolean requestMonthNext(int index, int size, boolean newPhotos,
            CompletionCallback replyCb) {
        log("enter requestMonthNext");
        // When false is returned nothing has been sent, and callers use that to undo their own
        // refresh indicator.
        if (!requesting) {
            log("enter req");
            requesting = true;
            NetworkUtil.getInstance().createConnector().fetchMonthList(this, index, size, new PostRequestListener(this, newPhotos, replyCb));
            return true;
        }
        return false;
    }

    @Override
    void initContentView() {
        setContentView(R.layout.activity_browse_by_month);
    }

    @Override
    protected boolean handleNetworkError(RequestState req) {
        if (super.handleNetworkError(req)) {
        }
        return true;
    }

    @Override
    void initActionBar() {
        titleBar = new TitleBar(this, "",
                false, getActionButtons(), null, null, new BrowseByMonthCloseListener(this));
        titleBar.setTitleMode(TitleLayout.CENTER);
        LocalOrRouterMenu lm = new LocalOrRouterMenu(this, this);
        String curr = lm.getCurrentText();
        titleButton = titleBar.addMenuButton(lm, curr);
        titleBar.addView(titleButton, 0);
        titleBar.showInActivity();
    }

    @Override
    public View.OnClickListener getClickListener() {
        return new MonthPhotoClickListener(this);
    }
    
    @Override
    public View.OnLongClickListener getLongClickListener() {
        return new MonthPhotoLongClickListener(this);
    }

    int pageSize() {
        return 50;
    }
    
    int baseOffset() {
        return 0;
    }
    
    @Override
    TimeScale getGroupType() {
        return TimeScale.MONTH;
    }
    
    int loadedCount() {
        // This counts month groups, not photos, because the month fetch takes a group index.
        return photoListView.getRealAdapter().groups.size();
    }

    @Override
    protected void refreshData() {
        this.showRefreshing(true);
        final boolean newPhotos = true;
        // If another request is already running, the popup just shown is hidden again at once.
        if (!requestMonthNext(0, this.pageSize(), newPhotos, new ReloadCallback(this))) {
            showRefreshing(false);
        }
    }

    @Override
    protected void loadMore() {
        // The sources page by month, so the next page starts after the months already in the
        // adapter, for example 0 + 3 loaded months gives index 3.
        final int nextIndex = baseOffset() + loadedCount();
        final int size = this.pageSize();
        final boolean newPhotos = false;
        requestMonthNext(nextIndex, size, newPhotos, null);
    }
    @Override
    protected void loadPrevious() {
        final boolean newPhotos = true;
        // A refused request ends the pull-to-refresh animation immediately, since no reply will
        // arrive to end it.
        if (!requestMonthNext(0, pageSize(), newPhotos, new ShowDataCallback(this))) {
            this.photoListView.onRefreshComplete();
        }
    }
    @Override
    protected void reload() {
        this.refreshData();
    }

    @Override
    protected ToolbarButton[] getActionButtons() {
        if (LoginManager.getInstance().getIsBrowsingPhone())
            return new ToolbarButton[] {ToolbarButton.BY_DATE_BUTTON, ToolbarButton.SETTING_BUTTON};
        else
            return new ToolbarButton[] {ToolbarButton.BY_DATE_BUTTON, ToolbarButton.ADD_BUTTON, ToolbarButton.SETTING_BUTTON};
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean sup = true;
        // Back finishes the activity with a zoom animation and consumes the key; every other key
        // goes to the default handling.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            finish();
            overridePendingTransition(R.anim.zoom_big_enter, R.anim.zoom_big_exit);
            sup = false;
        }
        else {
            sup = super.onKeyDown(keyCode, event);
        }
        return sup;
    }

    @Override
    protected void onResume() {
        super.onResume();
        titleBar.hideNewFlag();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // RunOnce makes the callback run on the first focus change only.
        taskQueue.runOnce(new MonthBrowseCallback(this));
    }

}
