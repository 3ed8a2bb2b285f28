/*
 * Runs bitmap requests one at a time on a NetThread: busy marks a request in flight, and requests
 * arriving meanwhile wait in requestQueue. requestBitmap sends straight to the thread's NetHandler
 * when idle and queues otherwise. flushRequest later sends the newest queued request, so waiting
 * work is served last-in first-out. setListener and setContext are asserted when startLoader
 * creates the thread, and an idle request made before then is silently dropped because
 * loaderThread is still null. clearRequests empties the queue and raises cancelled; reset lowers
 * cancelled and busy again.
 */
package com.cyvolio.routerphoto;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import java.util.LinkedList;

public class AsyncLoader {
    static void log(String msg){
        Log.i("AsyncLoader",msg);
    }

    public NetThread loaderThread;
    LinkedList requestQueue = new LinkedList();

    // while busy, new requests wait here; the oldest ones are dropped once "maxQueue" is reached
    ThumbnailHandler listener;
    private Context context;
    private int maxQueue = 40;
    private boolean busy = false;
    boolean cancelled = false;

    public void startLoader(){
        assert listener != null;
        assert context != null;

        loaderThread = new NetThread(this, context);
        loaderThread.start();
    }


    public void setMaxQueue(int size){
        this.maxQueue = size;
    }

    public void setContext(Context c){
        this.context = c;
    }

    public void requestBitmap(PhotoInfo pi, int width, int height){
        if(pi == null){
            throw new IllegalStateException("requestBitmap: pi must not be null!");
        }
        log("requestBitmap " + pi.path);
        log(">>>>> requestBitmap, q = " + requestQueue.size() + ", busy = " + busy);
        if(busy){
            PhotoRequest req = new PhotoRequest();
            req.photo = pi;
            req.width = width;
            req.height = height;
            // Trims from the head so the oldest waiting requests are lost first; with maxQueue 40
            // and 40 already waiting, one is removed before the new request is appended.
            while(requestQueue.size() >= maxQueue){
                requestQueue.removeFirst();
            }
            requestQueue.addLast(req);
        }else{
            if(loaderThread != null){
                NetHandler handler = loaderThread.getHandler();
                Message msg = handler.obtainMessage();
                Bundle data = new Bundle();
                data.putParcelable("pi", pi);
                data.putInt("width", width);
                data.putInt("height", height);
                msg.setData(data);

                handler.sendMessage(msg);

                // Set only after a message was actually sent, so later requests keep queuing until
                // something calls setBusy(false) or reset.
                busy = true;
            }
        }
    }

    public void setListener(ThumbnailHandler handler){
        this.listener = handler;
    }

    public void setBusy(boolean val){
        this.busy = val;
    }

    public void flushRequest(){
        log(">>>>> flushRequest, q = "+requestQueue.size() + ", busy = "+busy);
        if(requestQueue.size() > 0){
            // Takes the newest entry, not the oldest; it is removed only once a thread exists to
            // receive it, so with no loaderThread the queue is left intact.
            PhotoRequest req = (PhotoRequest) requestQueue.getLast();
            log("flushRequest "+req.photo.path);
            if(loaderThread != null){
                NetHandler handler = loaderThread.getHandler();
                Message msg = handler.obtainMessage();
                Bundle data = new Bundle();
                data.putParcelable("pi", req.photo);
                data.putInt("width", req.width);
                data.putInt("height", req.height);
                msg.setData(data);
                
                requestQueue.removeLast();
                
                handler.sendMessage(msg);
                
                busy = true;
            }
        }
    }

    public void clearRequests(){

        requestQueue.clear();
        cancelled = true;
    }

    public void reset(){
        cancelled = false;
        busy = false;
    }
    
    public void quitLoader(){
        loaderThread.quitLooper();
    }
    
}
