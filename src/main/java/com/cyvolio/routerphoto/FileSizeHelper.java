/*
 * Lazily created singleton that adds up the byte size of a directory tree and turns a byte count
 * into a value and unit pair.
 */
package com.cyvolio.routerphoto;

import java.io.File;
import java.text.DecimalFormat;

/** 
 * 文件大小计算类 
 */
public class FileSizeHelper {
	
	private static FileSizeHelper instance;
	
	public static FileSizeHelper getInstance() {
		if (instance == null) {
			instance = new FileSizeHelper();
		}
		return instance;
	}
	
	public long calculateSize(File f){  
        long size = 0;
        // listFiles returns null when f is not a readable directory, so f must be one.
        File flist[] = f.listFiles();
        for (int i = 0; i < flist.length; i++){
            // Subdirectories are added recursively, while plain files add their own length.
            if (flist[i].isDirectory()){
                size += calculateSize(flist[i]);  
            }else{  
                size += flist[i].length();  
            }  
        }  
        return size;  
	}
	
	/** 
     * 转换文件大小 
     */  
    public String[] formatSize(long fileLength){  
        // Element 0 holds the number text and element 1 the unit. Each threshold is a power of
        // 1024, so 1536 gives {"1.50", "KB"}, and counts under 1024 are shown whole with unit B.
        String fileSize[] = new String[2];
        DecimalFormat df = new DecimalFormat("#.00");  
        if(fileLength<1024){  
        	fileSize[0] = String.valueOf(fileLength);
        	fileSize[1] = "B";
        }else if(fileLength<1048576){
        	fileSize[0] = df.format((double) fileLength/1024);
        	fileSize[1] = "KB";
        }else if(fileLength<1073741824){
        	fileSize[0] = df.format((double) fileLength/1048576);
        	fileSize[1] = "MB";
        }else{  
        	fileSize[0] = df.format((double) fileLength/1073741824);
        	fileSize[1] = "GB";
        }  
        return fileSize;
    }  
}
