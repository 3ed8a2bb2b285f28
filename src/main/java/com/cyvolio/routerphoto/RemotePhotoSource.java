/*
 * Photo source that asks a server, at the address from NetworkUtil.getGatewayIp, for photo lists
 * and downloads files over SMB. Each list method builds a request with RequestBuilder and sends it
 * with NetworkUtil.requestEx, which records the transport status in a fresh ListResult. It then
 * parses the JSON reply. A nonzero reply status sets status 8 with the server's errormsg. Bad JSON
 * or a missing required field sets 5, and a data array that cannot be parsed sets 6. A deviceId in
 * a good reply is stored in LoginManager. The fetch methods run these lists on background tasks
 * and report through callbacks.
 */
package com.cyvolio.routerphoto;

import android.content.Context;

import com.cyvolio.routerphoto.common.CancelChecker;
import com.cyvolio.routerphoto.common.LoginManager;
import com.cyvolio.routerphoto.common.SmbUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemotePhotoSource extends PhotoSource {
	public ListResult getDayList( Context context, int start, int count ) 
	{
		String request = RequestBuilder.getImgListByDayRequest( start, count );
		String remoteIp = NetworkUtil.getGatewayIp( context );
		
		ListResult ret = new ListResult();
		// requestEx writes the transport status into ret.errorInfo, so reply is used only
		// when that status is 0.
		String reply = NetworkUtil.requestEx( remoteIp, NetworkUtil.getDefaultPort(), request, ret.errorInfo );
		// 检查requestEx结果
		if( ret.errorInfo.getStatus() == 0 )
		{
			// 解析返回数据,解析失败直接返回
			JSONArray data = null;
			try {
				JSONObject jsonObj = new JSONObject( reply );
				
				// A server-side failure: errormsg is copied into the status and images stay null.
				// If errormsg is absent, getString throws and the outer catch sets 5 instead of 8.
				if( jsonObj.getInt( "status" ) != 0 )
				{
					String errormsg = jsonObj.getString("errormsg");
					ret.errorInfo.setStatus( 8 );
					ret.errorInfo.setMessage( errormsg );
					return ret;
				}				

				// getJSONArray throws when data is missing or not an array, which also lands in
				// the outer catch.
				data = jsonObj.getJSONArray("data"); 
				// deviceId is optional: its own try keeps a missing id from failing the list, and
				// only a non-empty id is stored.
				try {
					String id = jsonObj.getString("deviceId");
					if (id != null && !id.isEmpty()) {
						LoginManager.getInstance().setLanDeviceId(id);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// data is still null here, so the block below is skipped and images stays null.
				ret.errorInfo.setStatus( 5 );
			} 
			
			if( data != null )
			{
				ret.images = RequestBuilder.parsePhotoInfoList( data );
				// A present data array that RequestBuilder cannot turn into a list is reported as
				// 6.
				if (ret.images == null) {
					ret.errorInfo.setStatus( 6 );
				}
			}
		}
		
		return ret;
	}

	/**
	 * Same flow as getDayList, plus the reply's startPos, which RemotePathListTask hands to the
	 * callback.
	 */
	public ListResult getPathList( Context context, String path, int count )  
	{
		String request = RequestBuilder.getImgListByPathRequest( path, count );
		String remoteIp = NetworkUtil.getGatewayIp( context );
		
		ListResult ret = new ListResult();
		String reply = NetworkUtil.requestEx( remoteIp, NetworkUtil.getDefaultPort(), request, ret.errorInfo );
		// 检查requestEx结果
		if( ret.errorInfo.getStatus() == 0 )
		{
			// 解析返回数据,解析失败直接返回
			JSONArray data = null;
			try {
				JSONObject jsonObj = new JSONObject( reply );
				
				if( jsonObj.getInt( "status" ) != 0 )
				{
					String errormsg = jsonObj.getString("errormsg");
					ret.errorInfo.setStatus( 8 );
					ret.errorInfo.setMessage( errormsg );
					return ret;
				}				
				
				// Read before data, so a missing startPos fails the whole reply with status 5.
				ret.startPos = jsonObj.getInt("startPos");
				data = jsonObj.getJSONArray("data");
				try {
					String id = jsonObj.getString("deviceId");
					if (id != null && !id.isEmpty()) {
						LoginManager.getInstance().setLanDeviceId(id);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ret.errorInfo.setStatus( 5 );
			} 
			
			if( data != null )
			{
				ret.images = RequestBuilder.parsePhotoInfoList( data );
				if (ret.images == null) {
					ret.errorInfo.setStatus( 6 );
				}
			}
		}
		
		return ret;
	}
	
	/**
	 * Sends a day-list request for start 0, count 1 only to read deviceId from the reply. Returns
	 * "" on any failure, and the error status is discarded.
	 */
	public String getDeviceId(Context context) {
		String request = RequestBuilder.getImgListByDayRequest(0, 1);
		String remoteIp = NetworkUtil.getGatewayIp( context );

		ListResult ret = new ListResult();
		String reply = NetworkUtil.requestEx( remoteIp, NetworkUtil.getDefaultPort(), request, ret.errorInfo );
		// 检查requestEx结果
		String result = "";
		// A transport failure skips parsing and falls through to return the initial empty string.
		if( ret.errorInfo.getStatus() == 0 )
		{
			// 解析返回数据,解析失败直接返回
			try {
				JSONObject jsonObj = new JSONObject( reply );

				if( jsonObj.getInt( "status" ) != 0 )
				{
					String errormsg = jsonObj.getString("errormsg");
					ret.errorInfo.setStatus( 8 );
					ret.errorInfo.setMessage( errormsg );
					return "";
				}

				try {
					result = jsonObj.getString("deviceId");
					if (result == null || result.isEmpty())
						result = "";
				} catch (JSONException e) {
					e.printStackTrace();
					result = "";
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ret.errorInfo.setStatus( 5 );
				result = "";
			}

			return result;
		}

		return result;
	}

	/**
	 * Sends a filter-directory request built from dir and returns the parsed reply, or null if the
	 * transport or JSON parsing fails. The status in ret is not returned, so null is the only
	 * failure signal.
	 */
	public JSONObject requestJsonObject(Context context, String dir) {

		String request = RequestBuilder.setFilterDirsRequest(dir);
		String remoteIp = NetworkUtil.getGatewayIp( context );
		ListResult ret = new ListResult();
		String reply = NetworkUtil.requestEx( remoteIp, NetworkUtil.getDefaultPort(), request, ret.errorInfo );
		// 检查requestEx结果
		JSONObject result = null;
		if( ret.errorInfo.getStatus() == 0 ) {
			// 解析返回数据,解析失败直接返回
			try {
				result = new JSONObject(reply);
			} catch (JSONException e) {
				e.printStackTrace();
				ret.errorInfo.setStatus(5);
			}
		}
		return result;
	}

	@Override
	public void fetchDayList(Context context, int start, int count, DayListCallback listener) {
		// Returns at once; RemoteDayListTask runs getDayList and calls listener on the UI thread.
		new RemoteDayListTask( this, context, start, count, listener ).execute();
	}

	@Override
	public boolean downloadPhoto(String path, String localFile, Context context, CancelChecker canceler) {
		// path is first turned into an SMB URL. Success or failure is whatever
		// SmbUtil.downloadToFile returns, with canceler passed through.
		String remoteFileUrl = PathUtil.buildSmbUrl( context, path );
		
		return SmbUtil.downloadToFile( remoteFileUrl, localFile, canceler );	
	}

	@Override
	public boolean downloadPhotoToDir(String path, String localDir, Context context, CancelChecker canceler) {
		// Same as downloadPhoto, but SmbUtil.downloadSmbFile gets a directory rather than a file
		// path.
		String remoteFileUrl = PathUtil.buildSmbUrl( context, path );
		return SmbUtil.downloadSmbFile( remoteFileUrl, localDir, canceler );		
	}

	@Override
	public void fetchPathList(Context context, String path, int count, PathListCallback listener) {
		new RemotePathListTask(this, context, path, count, listener).execute();
		
	}

	@Override
	public void fetchMonthList(Context context, int start, int count,
			MonthListCallback listener) {
		new RemoteMonthListTask( this, context, start, count, listener ).execute();
		
	}

	/**
	 * Month version of getDayList: same request, status and deviceId handling, but no startPos.
	 */
	public ListResult getMonthListSync(Context context, int start, int count) {
		String request = RequestBuilder.getImgListByMonthRequest( start, count );
		String remoteIp = NetworkUtil.getGatewayIp( context );
		
		ListResult ret = new ListResult();
		String reply = NetworkUtil.requestEx( remoteIp, NetworkUtil.getDefaultPort(), request, ret.errorInfo );
		if( ret.errorInfo.getStatus() == 0 )
		{
			JSONArray data = null;
			try {
				JSONObject jsonObj = new JSONObject( reply );
				
				//state
				if( jsonObj.getInt( "status" ) != 0 )
				{
					String errormsg = jsonObj.getString("errormsg");
					ret.errorInfo.setStatus( 8 );
					ret.errorInfo.setMessage( errormsg );
					return ret;
				}				
				data = jsonObj.getJSONArray("data");
				try {
					String id = jsonObj.getString("deviceId");
					if (id != null && !id.isEmpty()) {
						LoginManager.getInstance().setLanDeviceId(id);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ret.errorInfo.setStatus( 5 );
			} 
			
			if( data != null )
			{
				ret.images = RequestBuilder.parsePhotoInfoList( data );
				if (ret.images == null) {
					ret.errorInfo.setStatus(6);
				}
			}
		}
		
		return ret;
	}
	
	/**
	 * Like requestJsonObject, but with a filter-directory request that takes no argument; null
	 * means the request or parsing failed.
	 */
	public JSONObject requestStatusObject(Context context) {
		String request = RequestBuilder.getFilterDirsRequest();
		String remoteIp = NetworkUtil.getGatewayIp( context );
		ListResult ret = new ListResult();
		String reply = NetworkUtil.requestEx( remoteIp, NetworkUtil.getDefaultPort(), request, ret.errorInfo );
		JSONObject result = null;
		// 检查requestEx结果
		if( ret.errorInfo.getStatus() == 0 ) {
			// 解析返回数据,解析失败直接返回
			try {
				result = new JSONObject(reply);
			} catch (JSONException e) {
				e.printStackTrace();
				ret.errorInfo.setStatus(5);
			}
		}
		return result;
	}

	/**
	 * remoteUrl is passed to SmbUtil as given, without the PathUtil.buildSmbUrl step the photo
	 * downloads use.
	 */
	@Override
	public boolean downloadThumbnail(String remoteUrl, String thumbUrl,
			String localDir, CancelChecker canceler) {
		// thumbUrl is unused.
		return SmbUtil.downloadSmbFile( remoteUrl, localDir, canceler );
	}

}
