/*
 * Builds square GridViewCheckAbleItem cells, four per row, sized from the screen width. Each cell
 * shows a cached thumbnail or a placeholder and fills its text views from the item Map. Scroll
 * callbacks queue the visible positions. Three ThumbnailLoader threads share that one queue, the
 * item list and the cache; each position taken goes to one thread, and results reach the Handler
 * in whatever order the threads finish. release() stops the threads and nulls the list, after
 * which getCount and getView would throw.
 */
package com.cyvolio.routerphoto.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvolio.routerphoto.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

@SuppressLint("HandlerLeak")
public class PhotoGridAdapter extends BaseAdapter implements AbsListView.OnScrollListener {

    private Context context;
    private ArrayList items;
    private Integer firstVisible = null;
    private Integer visibleCount = null;
    private String[] keys;// Map数组的名字
    private Integer[] viewIds;// Map中对应于keys[]数组的每个元素的值对应的id需要在字典中定义。
    private ArrayList imageViewIds;// 里面是所有控件中ImageView的id值。
    /**
     * Derived once in the constructor. The columns share the screen width minus one spacing.
     */
    private int columnWidth;// 列宽
    private int columnHeight; // 高
    private int spacing; // 修饰边
    /* 每行有几个小图片 */
    private int columnCount = 4;
    private LruCache bitmapCache;

    private Map extras;
    // 图片加载队列。有序链表。
    private LinkedBlockingQueue pendingPositions;
    // 线程池
    private ExecutorService executor;
    // 队列最大值
    private int maxQueued = 40;
    // 缩略图加载完成后接收消息的Handler
    private Handler handler;

    public PhotoGridAdapter(Context context, View view, ArrayList items,
            int rowId, String[] keys, Integer[] viewIds,
            Integer[] imageViewIds, Map extras, Handler handler) {
        this.context = context;
        this.items = items;
        this.keys = keys;
        this.viewIds = viewIds;
        this.imageViewIds = new ArrayList(Arrays.asList(imageViewIds));
        // 设置各图片间的边宽。
        this.spacing = DensityUtil.dip2px(this.context, 4);
        // Integer division: a 1080 px screen at density 3 gives a spacing of 12 px, so (1080 - 12)
        // / 4 = 267 px.
        this.columnWidth = (CommonUtility.getScreenWidth(context) - spacing)
                / columnCount;
        // The cells are square.
        this.columnHeight = this.columnWidth;
        // 各种初始化
        pendingPositions = new LinkedBlockingQueue();
        this.extras = extras;
        this.handler = handler;
        /* 创建LruCache 内存缓存,定义最大值为内存的 1/10 */
        int max_memory = (int) (Runtime.getRuntime().maxMemory() / 10);
        bitmapCache = new GridBitmapCache(this, max_memory);
        /* 分配3个线程的线程池 */
        executor = Executors.newFixedThreadPool(3);
        /* 启动若干线程，若干个线程共享一个队列 从缓存或者磁盘中加载缩略图并且通知刷新 */
        for (int i = 0; i < 3; i++)
            executor.execute(new ThumbnailLoader(this.context,
                    pendingPositions, this.items, bitmapCache, this.handler));
    }

    /**
     * With 30 pending and 12 visible, 42 is not below 40, so the queue is cleared once. The empty
     * queue then ends the loop, and the 12 positions are added.
     */
    private void enqueuePositions(int firstVisible, int visibleCount,
            View view) {
        try {
            // 队列将超过最大值时清空，只加载当前可见的位置
            while (true) {
                // If adding this screen would reach maxQueued, stale positions are dropped; after
                // one clear the loop exits, and a screen of 40 or more cells is queued whole.
                if (pendingPositions.size() + visibleCount < maxQueued || pendingPositions.isEmpty())
                    break;
                else
                    pendingPositions.clear();
            }
            // A position already pending can be queued again; a loader that takes it a second time
            // then gets the bitmap from the cache instead of from disk.
            for (int i = firstVisible; i < firstVisible + visibleCount; i++)
                pendingPositions.add(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 释放内存
     */
    public void release() {
        // Interrupts all three loaders blocked in take(), ending their loops.
        executor.shutdownNow();
        bitmapCache = null;
        items = null;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {

        return items.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        /*
         * position:表示GridView中的哪个位置（第几个、）？ convertView：表示此Item的View
         * parent：表示绑定到的GridView
         */
        Map item = (Map) items.get(position);
        GridViewCheckAbleItem checkAbleItem = null;
        ImageView imageView = null;
        TextView textView;
        if (convertView == null) {
            // The item builds its own children, so the image and text ids must exist inside
            // GridViewCheckAbleItem.
            checkAbleItem = new GridViewCheckAbleItem(context);
            imageView = (ImageView) checkAbleItem
                    .findViewById((Integer) imageViewIds.get(0));
        } else {
            checkAbleItem = (GridViewCheckAbleItem) convertView;
            imageView = (ImageView) checkAbleItem
                    .findViewById((Integer) imageViewIds.get(0));
        }
        // 修改GridView每显示项，全部展开
        AbsListView.LayoutParams gridItemParams = new AbsListView.LayoutParams(
                this.columnWidth, this.columnHeight);
        checkAbleItem.setLayoutParams(gridItemParams);
        // 图片的布局参数
        RelativeLayout.LayoutParams imgesViewParams = new RelativeLayout.LayoutParams(
                this.columnWidth, this.columnHeight);
        imgesViewParams.topMargin = this.spacing;
        imgesViewParams.rightMargin = this.spacing;
        for (int i = 0; i < viewIds.length; i++) {
            /*
             * 判断id是否在只有图片的ID集合中存在。
             */
            if (imageViewIds.contains(viewIds[i])) {
                // Unlike the text branch, the image always comes from the "img" key, not keys[i].
                String path = (String) item.get("img");
                imageView.setTag(path);
                imageView.setLayoutParams(imgesViewParams);
                // 尝试从缓存取出
                if (bitmapCache.get(path) != null) {
                    imageView.setImageBitmap((Bitmap) bitmapCache.get(path));
                } else {
                    // The placeholder stays until a loader caches this path and the Handler acts
                    // on the message.
                    imageView.setImageDrawable(context.getResources()
                            .getDrawable(R.drawable.invalid_image));
                }
            } else {
                // 设置文字到控件上。
                textView = (TextView) checkAbleItem.findViewById(viewIds[i]);
                // The value must be a CharSequence, or the cast throws.
                textView.setText((CharSequence) item.get(keys[i]));
            }
        }
        return checkAbleItem;
    }

    @Override
    public void onScrollStateChanged(final AbsListView view,
            final int scrollState) {
        
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // 首项变化时把可见位置加入加载队列
        if ((firstVisibleItem == 0 || firstVisible == null || firstVisible != firstVisibleItem)) {
            firstVisible = firstVisibleItem;
            visibleCount = visibleItemCount;
            enqueuePositions(firstVisible, visibleCount, view);
        }
    }
}
