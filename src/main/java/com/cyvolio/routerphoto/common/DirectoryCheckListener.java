/*
 * Keeps adapter.selectedDirs in step with a checkbox. The tag gives the item's position, its "img"
 * path is cut to its parent folder, and that folder is added once when checked or removed when
 * unchecked.
 */
package com.cyvolio.routerphoto.common;

import android.widget.CompoundButton;

import java.io.File;
import java.util.Map;

/**
 * CheckBox的监听器，执行登记列表的勾选与取消
 */
class DirectoryCheckListener implements CompoundButton.OnCheckedChangeListener {
    final CheckablePhotoAdapter adapter;
    
    DirectoryCheckListener(CheckablePhotoAdapter adapter) {
        this.adapter = adapter;
    }
    
    @Override
    public void onCheckedChanged(CompoundButton compound, boolean isChecked) {
        // getView stores the position as an Integer tag, so toString then parseInt gets it back.
        Integer position = Integer.parseInt(compound.getTag().toString());
        Map item = (Map) adapter.items.get(position);
        String path = (String) item.get("img");
        String dirPath = path.substring(0, path.lastIndexOf(File.separator));
        if (isChecked) {
            if (!adapter.selectedDirs.contains(dirPath))
                adapter.selectedDirs.add(dirPath);
        } else
            adapter.selectedDirs.remove(dirPath);
    }
}
