package com.cyvolio.routerphoto;

import android.content.Context;

import com.cyvolio.routerphoto.common.CancelChecker;

public abstract class RemoteApi {
	
    public abstract void fetchList(Context ctx, int year, int month, DayListCallback callback);
    
    public abstract void fetchNamedList(Context ctx, String photoName, int count, PathListCallback callback);
        
    public abstract void fetchListWithListener(Context ctx, int year, int month, MonthListCallback callback);
    
    public abstract boolean bindDevice(String deviceName, String deviceAddress, Context ctx, CancelChecker checker);
    
    public abstract boolean bindDeviceWithToken(String deviceName, String deviceAddress, String token, CancelChecker checker);
    
    public abstract boolean unbindDevice(String uid, String did, Context ctx, CancelChecker checker);
}
