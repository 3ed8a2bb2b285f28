/*
 * Parcelable.Creator that rebuilds PhotoInfoRouter objects through their Parcel constructor and
 * makes PhotoInfoRouter arrays for the Parcel framework.
 */
package com.cyvolio.routerphoto;

import android.os.Parcel;
import android.os.Parcelable;

class PhotoInfoRouterCreator implements Parcelable.Creator{

	@Override
	public PhotoInfoRouter createFromParcel(Parcel source) {
		return createPhotoInfo(source);
	}

	@Override
	public Object[] newArray(int size) {
		return newPhotoInfoArray(size);
	}
	
	public PhotoInfoRouter createPhotoInfo(Parcel source){
		return new PhotoInfoRouter(source);
	}
	
	public PhotoInfoRouter[] newPhotoInfoArray(int size){
		return new PhotoInfoRouter[size];
	}

}
