/*
 * Parcelable.Creator that rebuilds PhotoInfoPhone objects through their Parcel constructor and
 * makes PhotoInfoPhone arrays for the Parcel framework.
 */
package com.cyvolio.routerphoto;

import android.os.Parcel;
import android.os.Parcelable;

class PhotoInfoPhoneCreator implements Parcelable.Creator {

	@Override
	public PhotoInfoPhone createFromParcel(Parcel source) {
		return createPhotoInfo(source);
	}

	@Override
	public Object[] newArray(int size) {
		return newPhotoInfoArray(size);
	}
	
	public PhotoInfoPhone createPhotoInfo(Parcel source){
		return new PhotoInfoPhone(source);
	}
	
	public PhotoInfoPhone[] newPhotoInfoArray(int size){
		return new PhotoInfoPhone[size];		
	}

}
