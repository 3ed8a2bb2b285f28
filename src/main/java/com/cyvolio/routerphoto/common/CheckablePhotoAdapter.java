/*
 * Binds a list of Map items to inflated item views, showing a thumbnail from the shared LruCache
 * or a placeholder image, and filling text views from the other keys. When checkable, each cell
 * also shows a checkbox that is ticked if the folder of the item's image is in selectedDirs.
 * Scroll callbacks push the visible positions into a blocking queue. A single ThumbnailLoader
 * thread, started in the constructor, drains that queue, fills the same cache and posts each
 * result to the supplied Handler. The list, queue and cache are shared with that thread. After
 * release(), getCount and getView would throw on the nulled list.
 */
package com.cyvolio.routerphoto.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvolio.routerphoto.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

@SuppressLint("HandlerLeak") 
public class CheckablePhotoAdapter extends BaseAdapter  implements AbsListView.OnScrollListener {

    private Context context;
    /**
     * Package-visible so DirectoryCheckListener can map a checkbox's position back to its item.
     */
    ArrayList items = new ArrayList();
    /**
     * Stays null until the first onScroll call, so the first callback always enqueues.
     */
    private Integer firstVisible = null;
    private Integer visibleCount = null;
    private String[] keys;// layout中Map数组的名字
    private Integer[] viewIds;// Map中对应于keys[]数组的每个元素的值对应的id需要在字典中定义。
    private ArrayList imageViewIds;// 里面是所有控件中ImageView的id值。
    private LruCache bitmapCache;
    /* 线程池 */
    private ExecutorService executor;
    /* 用户可不可以选择 */
    private boolean checkable = false;
    // 队列最大值
    private int maxQueued = 30;
    // 每项的布局id
    private Integer layoutId;
    /* 待加载位置队列 */
    private LinkedBlockingQueue pendingPositions;
    /* 缩略图加载完成后发送消息 */
    private Handler handler;
    /* 勾选的文件夹路径 */
    public ArrayList selectedDirs;

    /**
     * Each element of items must be a Map. keys[i] names the value bound to the view whose id is
     * viewIds[i], and any id listed in imageViewIds is treated as the image.
     */
    public CheckablePhotoAdapter(Context context, ArrayList items,
            int layoutId, String[] keys, Integer[] viewIds,
            Integer[] imageViewIds, Handler handler, Boolean checkAble,
            ArrayList selectedDirs) {
        this.context = context;
        this.items = items;
        this.layoutId = layoutId;
        this.keys = keys;
        this.viewIds = viewIds;
        this.imageViewIds = new ArrayList(Arrays.asList(imageViewIds));
        pendingPositions = new LinkedBlockingQueue();
        /* 创建LruCache 内存缓存,定义最大值为内存的 1/20 */
        int max_memory = (int) (Runtime.getRuntime().maxMemory() / 20);
        // The limit is a byte count, matching the cache's sizeOf; with a 256 MB heap it is about
        // 12.8 MB.
        bitmapCache = new CheckableGridBitmapCache(this,
                max_memory);
        this.handler = handler;
        this.checkable = checkAble;
        /* 创建队列及线程池 */
        executor = Executors.newFixedThreadPool(1);
        // The loader receives the very same queue, list and cache objects, so what this adapter
        // enqueues and what the loader caches are seen by both sides.
        executor.execute(new ThumbnailLoader(this.context, pendingPositions,
                this.items, bitmapCache, this.handler));
        /* 已经勾选的 */
        this.selectedDirs = selectedDirs;
    }

    /**
     * With 25 positions pending and 10 visible, 35 is not below 30 and the queue is non-empty, so
     * it is cleared. On the next pass the queue is empty, the loop exits, and the 10 new positions
     * are added.
     */
    private void enqueuePositions(int firstVisible, int visibleCount, View view) {
        try {
            // 队列将超过最大值时清空，只加载当前可见的位置
            while (true) {
                // Same limit as the photo grid but at 30; once cleared, a screen of 30 or more
                // visible cells is queued whole.
                if (pendingPositions.size() + visibleCount < maxQueued || pendingPositions.isEmpty())
                    break;
                else
                    /* 最多允许30个位置为等待加载状态 */
                    pendingPositions.clear();
            }
            // Positions go in top to bottom, so the loader works through the screen in that order.
            // A position that is still pending may be queued a second time.
            for (int i = firstVisible; i < firstVisible + visibleCount; i++)
                pendingPositions.add(i);
        } catch (Exception e) {
            // Failures are only printed, so a failed enqueue leaves those cells on the placeholder
            // until the next scroll.
            e.printStackTrace();
        }
    }

    /**
     * 释放内存
     */
    public void release() {
        // shutdownNow interrupts the loader while it waits in take(), which ends its loop through
        // the InterruptedException handler.
        executor.shutdownNow();
        bitmapCache = null;
        items = null;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {

        return items.get(i);
    }

    @Override
    public long getItemId(int i) {

        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        /*
         * position:表示GridView中的哪个位置（第几个、）？ convertView：表示此Item的View
         * parent：表示绑定到的GridView
         */
        Map item = (Map) items.get(position);
        ImageView imageView = null;
        // Only the first id in imageViewIds is looked up, so every image key in the loop writes to
        // this one ImageView.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutId, null);
            imageView = (ImageView) convertView
                    .findViewById((Integer) imageViewIds.get(0));
        } else {
            imageView = (ImageView) convertView.findViewById((Integer) imageViewIds
                    .get(0));
        }
        for (int i = 0; i < viewIds.length; i++) {
            if (imageViewIds.contains(viewIds[i])) {
                String path = (String) item.get(keys[i]);
                // The tag records which path this possibly recycled view now stands for.
                imageView.setTag(path);
                // 尝试从缓存取出
                if (bitmapCache.get(path) != null)
                    imageView.setImageBitmap((Bitmap) bitmapCache.get(path));
                else {
                    // On a cache miss the cell shows the placeholder. The real thumbnail is only
                    // loaded once onScroll has queued this position.
                    imageView.setImageDrawable(context.getResources()
                            .getDrawable(R.drawable.invalid_image));
                }
            } else {
                // 设置文字到控件上。
                TextView textView = (TextView) convertView
                        .findViewById(viewIds[i]);
                // The value must be a CharSequence, or the cast throws.
                textView.setText((CharSequence) item.get(keys[i]));
            }
        }
        /*
         * 是否可以选择
         */
        if (checkable) {
            /* 隐藏进入目录按钮 */
            ImageView imgView = (ImageView) convertView
                    .findViewById(R.id.intoDirBtn);
            imgView.setVisibility(View.GONE);
            CheckBox checkbox = (CheckBox) convertView
                    .findViewById(R.id.switchCheck);
            checkbox.setVisibility(View.VISIBLE);
            checkbox.setFocusable(true);
            // The tag is set before setChecked because a recycled checkbox still carries its
            // previous listener, which fires on setChecked and reads this tag. With the new
            // position that listener only re-adds or removes a directory already in that state, so
            // selectedDirs is unchanged.
            checkbox.setTag(position);
            // This reads the "img" key directly, whatever keys holds. The path must contain
            // File.separator: "/sdcard/DCIM/a.jpg" gives "/sdcard/DCIM", but with no separator
            // substring(0, -1) throws.
            String path = (String) item.get("img");
            String dirPath = path.substring(0,
                    path.lastIndexOf(File.separator));
            /* 如果已勾选列表包含这个文件夹，则勾选 */
            if (selectedDirs.contains(dirPath))
                checkbox.setChecked(true);
            else
                checkbox.setChecked(false);
            /* 设置监听器 */
            checkbox.setOnCheckedChangeListener(new DirectoryCheckListener(this));
        }
        return convertView;
    }

    @Override
    public void onScrollStateChanged(final AbsListView view,
            final int scrollState) {
    }

    /**
     * The comparison unboxes firstVisible, so it compares values. At the top of the list every
     * callback re-enqueues, because firstVisibleItem == 0 bypasses the change test.
     */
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
