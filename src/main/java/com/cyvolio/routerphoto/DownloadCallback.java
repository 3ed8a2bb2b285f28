/*
 * Receives a DownloadTask's result: the copied file's path, or an empty string on failure.
 */
package com.cyvolio.routerphoto;

interface DownloadCallback
{
    public void onResult(String downloadFile);
}
