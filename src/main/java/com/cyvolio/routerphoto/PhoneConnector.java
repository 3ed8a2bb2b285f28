/*
 * Talks to the gallery web service for the phone app. Three list queries (by date, by month and by
 * path) post a UTF-8 form through postForm and turn the JSON reply into a ListResult, and the
 * public fetch*List methods run those queries on AsyncTasks that call back with the outcome. Every
 * request reads the device id and tokens from the LoginManager singleton, which is the only state
 * shared here. Photo and thumbnail downloads need a separate image token; each download first
 * fetches one with refreshImageToken when it is empty, and a -10001 error from the photo server
 * clears it so the next download asks again.
 */
package com.cyvolio.routerphoto;

import android.content.Context;
import android.util.Log;

import com.cyvolio.routerphoto.common.CancelChecker;
import com.cyvolio.routerphoto.common.LoginManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneConnector extends PhotoSource{

	/**
	 * Sends params as a UTF-8 form POST to api with 20-second connect and read timeouts, and
	 * returns the body only on HTTP 200, otherwise an empty string. state records the outcome: 0
	 * on 200, 9 plus the reason phrase on any other HTTP code, 7 on an IOException (protocol and
	 * encoding errors included) and 5 on any other exception. Callers must check state before
	 * parsing, since the empty string is not valid JSON.
	 */
	private String postForm(String api, List<NameValuePair> params, RequestState state) {
		HttpClient httpclient;
		HttpPost httppost;
		HttpResponse httpresponse;
		
		String responseJsonStr = "";
		// Set before the request; every normal return below overwrites it with 0, 9, 7 or 5.
		state.setStatus(4);

		// A new client on each call, so the timeouts set below affect only this request.
		httpclient = new DefaultHttpClient();
		httppost = new HttpPost(api);
		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
					params ,HTTP.UTF_8);
			// the form carries the access token, so only the endpoint is logged
			Log.i("log","sendPost:"+api);
			httppost.setEntity(entity);
			
			HttpParams httpParameters = httpclient.getParams(); 
		    int timeoutConnection = 20000; 
		    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection); 
		    int timeoutSocket = 20000; 
		    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket); 

			httpresponse = httpclient.execute(httppost);
			if(httpresponse.getStatusLine().getStatusCode() == 200) {
				responseJsonStr = EntityUtils.toString(httpresponse.getEntity());
				Log.i("log", ">>>Http>>> " + responseJsonStr);
				state.setStatus(0);
			} else {
                state.setStatus(9);
                state.setMessage(httpresponse.getStatusLine().getReasonPhrase());
            }
		} catch (IOException e) {
			state.setStatus(7);
			e.printStackTrace();
		} catch (Exception e) {
			state.setStatus(5);
			e.printStackTrace();
		}
		return responseJsonStr;
	}
	
	/**
	 * The device id and both tokens are read from LoginManager on every call, so a token replaced
	 * or cleared elsewhere is used by the very next request.
	 */
	private String getDeviceId() {
        return LoginManager.getInstance().getDeviceId();
	}
	
	private String getAccessToken() {
        return LoginManager.getInstance().getToken();
	}
	
	private String getImageToken() {
	    return LoginManager.getInstance().getImageToken();
	}
	
	/**
	 * Sent with every request, under the key version here and ver in refreshImageToken.
	 */
	private String getApiVersion() {
	    return "1.2";
	}
	

	/**
	 * Blocks the calling thread; PhotosByMonthTask calls it from its background thread. A
	 * ListResult is always returned, and its errorInfo status says what happened. It keeps
	 * postForm's code on a transport failure. It is 8, with the server's msg and its status as
	 * error code, when the JSON status is non-zero. It is 5 when the reply is not JSON or lacks
	 * status, msg or data, 6 when the data array cannot be parsed into photos, and 0 with images
	 * filled on success.
	 */
	public  ListResult fetchPhotosByMonth(Context context, int offset, int limit) {
		List<NameValuePair> params = new LinkedList<NameValuePair>();  
        params.add(new BasicNameValuePair("offset", String.valueOf(offset)));  
        params.add(new BasicNameValuePair("device_id", getDeviceId()));  
        params.add(new BasicNameValuePair("token", getAccessToken()));
        params.add(new BasicNameValuePair("version", getApiVersion()));
        params.add(new BasicNameValuePair("limit", String.valueOf(limit)));  

    	final String API_FETCH_PHOTOS_BY_MONTH = "https://gallery.example"
    			+ "/router/photosByMonth";
        
        String jsonString = "";  
        ListResult result = new ListResult();
        RequestState errorInfo = result.errorInfo;
        jsonString = postForm(API_FETCH_PHOTOS_BY_MONTH, params, errorInfo);
        // Parsing runs only after a 200; otherwise jsonString is empty and the result goes back
        // with postForm's status.
        if (errorInfo.getStatus() == 0) {
            JSONArray dataArray = null;
            try {
                JSONObject jo = new JSONObject(jsonString);
                int status = jo.getInt("status");
                String msg = jo.getString("msg");
                // msg is read before this check, so the server must send it even with status 0; on
                // a non-zero status images is never assigned.
                if (status != 0) {
                    errorInfo.setStatus(8);
                    errorInfo.setMessage(msg);
                    errorInfo.setErrorCode(status);
                    return result;
                }
                dataArray = jo.getJSONArray("data");
            } catch (JSONException e) {
                e.printStackTrace();
                errorInfo.setStatus(5);
            }
            // After a JSONException dataArray is still null, so status 5 from the catch is kept
            // and images stays unassigned.
            if (dataArray != null) {
                ArrayList<PhotoInfo> photoInfos;
                photoInfos = RequestBuilder.parsePhotoInfoList(dataArray);
                result.images = photoInfos;
                // A null list from the parser sets status 6, and images is assigned that null.
                if (photoInfos == null)
                    errorInfo.setStatus(6);
            }
        }
        return result;
	}

	/**
	 * Same request and error handling as fetchPhotosByMonth, but it sends path instead of offset
	 * and also reads startPos. startPos is read before data, so a reply without it ends with
	 * status 5 and no images.
	 */
	public  ListResult fetchPhotosByPath(Context context, String path, int limit) {
		List<NameValuePair> params = new LinkedList<NameValuePair>();  
        params.add(new BasicNameValuePair("device_id", getDeviceId()));
        params.add(new BasicNameValuePair("token", getAccessToken()));
        params.add(new BasicNameValuePair("version", getApiVersion()));
        params.add(new BasicNameValuePair("limit", String.valueOf(limit)));
        params.add(new BasicNameValuePair("path", path));

        final String API_FETCH_PHOTOS_BY_PATH = "https://gallery.example"
    			+ "/router/photosByPath";
        
        String jsonString = "";
        ListResult result = new ListResult();
        RequestState errorInfo = result.errorInfo;
        jsonString = postForm(API_FETCH_PHOTOS_BY_PATH, params, errorInfo);
        if (errorInfo.getStatus() == 0) {
            JSONArray dataArray = null;
            try {
                JSONObject jo = new JSONObject(jsonString);
                int status = jo.getInt("status");
                String msg = jo.getString("msg");
                if (status != 0) {
                    errorInfo.setStatus(8);
                    errorInfo.setMessage(msg);
                    errorInfo.setErrorCode(status);
                    return result;
                }
                result.startPos = jo.getInt("startPos");
                dataArray = jo.getJSONArray("data");
            } catch (JSONException e) {
                e.printStackTrace();
                errorInfo.setStatus(5);
            }
            if (dataArray != null) {
                ArrayList<PhotoInfo> photoInfos;
                photoInfos = RequestBuilder.parsePhotoInfoList(dataArray);
                result.images = photoInfos;
                if (photoInfos == null)
                    errorInfo.setStatus(6);
            }
        }
        return result;
	}

	/**
	 * Returns at once; the date query runs on a PhotosByDateTask, and the callback later gets the
	 * images and errorInfo on the UI thread.
	 */
	@Override
	public void fetchDayList(Context context, int offset, int limit,
			DayListCallback callback) {
		new PhotosByDateTask(this, context, offset, limit, callback)
			.execute();
	}

	/**
	 * Month version of fetchDayList, backed by fetchPhotosByMonth.
	 */
	@Override
	public void fetchMonthList(Context context, int offset,
			int limit, MonthListCallback callback) {
		new PhotosByMonthTask(this, context, offset, limit, callback)
			.execute();
	}

	/**
	 * Path version of fetchDayList; the callback also gets startPos from the reply.
	 */
	@Override
	public void fetchPathList(Context context, String path, int limit,
			PathListCallback callback) {
        new PhotosByPathTask(this, context, path, limit, callback)
        .execute();
	}
	
	

    /**
     * Blocking call that asks the server for a new image token and stores it in LoginManager. It
     * returns true only when a non-empty token was stored. A transport failure or a non-200 answer
     * leaves jsonStr empty. The reply must hold status, msg, token and expire_in, or getString
     * throws and false is returned.
     */
    public boolean refreshImageToken() {
        Log.i("log", "SyncGetImageToken!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        boolean ok = false;
        
        List<NameValuePair> params = new LinkedList<NameValuePair>();  
        params.add(new BasicNameValuePair("did", getDeviceId()));  
        params.add(new BasicNameValuePair("token", getAccessToken()));
        params.add(new BasicNameValuePair("ver", getApiVersion()));
        
        final String api = "https://gallery.example/user/getImageToken";
        String 	jsonStr = "";

        HttpClient httpclient = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 20000);
        HttpConnectionParams.setSoTimeout(httpclient.getParams(), 20000);
        HttpPost httppost = new HttpPost(api);
        try {
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
            // request and response carry tokens, so only the endpoint is logged
            Log.i("log", "SyncGetImageToken:" + api);
            httppost.setEntity(entity);
            HttpResponse response = httpclient.execute(httppost);
            if(response.getStatusLine().getStatusCode() == 200){
                jsonStr = EntityUtils.toString(response.getEntity());
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty string means the request failed or was not answered with 200, so parsing is
        // skipped and false is returned.
        if(!jsonStr.isEmpty()){
            try {
           
                JSONObject  jsonObj = new JSONObject(jsonStr);
                String status = jsonObj.getString("status");
                String msg = jsonObj.getString("msg");
                String token = jsonObj.getString("token");
                String expireIn = jsonObj.getString("expire_in");
                if (!token.isEmpty()) {
                    LoginManager.getInstance().setImageToken(token);
                    ok = true;
                }
            } catch (JSONException e1) {
                e1.printStackTrace();

            }
        }
        return ok;
    
    }
  
	/**
	 * Downloads the full photo at devPath on the device into localPath through
	 * NetworkUtil.downloadFile and returns that call's result. If no image token is stored, it
	 * calls refreshImageToken first and returns false when that fails.
	 */
	@Override
	public boolean downloadPhoto(String devPath, String localPath, Context context,
			CancelChecker cancelChecker) {
		boolean ok = false;
		if (getImageToken().isEmpty()) {
		    //获取token
		    if (!refreshImageToken())
		        return ok;
		}
        String path = "";
        try {
            // Only the path is URL-encoded; for example "/a b/c.jpg" becomes "%2Fa+b%2Fc.jpg". The
            // device id and token are appended as they are.
            path = URLEncoder.encode(devPath, "utf8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return ok;
        }

        //构建http数据
        String body = "";
        body += "source=app";
        body += "&deviceId=" + getDeviceId();
        body += "&token=" + getImageToken();
        body += "&command=viewPhoto";
        body += "&path=" + path;

        RequestState errorInfo = new RequestState();
        ok = NetworkUtil.downloadFile("connect.gallery.example", 8808, body, localPath, errorInfo, cancelChecker);
        // Status 8 with error code -10001 clears the stored image token, so the next download
        // calls refreshImageToken before sending. This check runs whether or not the download
        // succeeded.
        if (errorInfo.getStatus() == 8
                && errorInfo.getErrorCode() == -10001) {
            LoginManager.getInstance().setImageToken("");
        }
		return ok;
	}
	
	/**
	 * Streams a GET of remoteUrl into localPath, with the image token appended as one more query
	 * parameter. It returns true only when the whole body was read without cancellation. remoteUrl
	 * must already contain a query string, because the token is joined with '&'. A non-200 code or
	 * any exception returns false.
	 */
	public boolean downloadToFile(String remoteUrl, String localPath, CancelChecker cancelChecker) {
	    String requestUrl = remoteUrl + "&" + "token=" + getImageToken();
	    
	    InputStream inputStream = null;
	    BufferedInputStream bis = null;
	    BufferedOutputStream bos = null;
	    boolean success = false;
	    HttpGet httpRequest = new HttpGet(requestUrl);
	    try {
	        // the token is left out of the log
	        Log.i("log", "httpDownload remoteUrl = " + remoteUrl );
	        DefaultHttpClient httpClient = new DefaultHttpClient();
	        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 20000);
	        HttpConnectionParams.setSoTimeout(httpClient.getParams(), 20000);
	        HttpResponse response = httpClient.execute(httpRequest);
	        int statusCode = response.getStatusLine().getStatusCode();
	        Log.i("log", "statusCode = " + statusCode);
	            
	        if(statusCode == 200) {
	            HttpEntity getResponseEntity = response.getEntity();
	            inputStream = getResponseEntity.getContent();
	            bis = new BufferedInputStream(inputStream);
	            // Bytes go to localPath plus ".tmp", and that file is renamed to localPath only
	            // after a complete, uncancelled read, so localPath is written only by the final
	            // rename.
	            File tmpFile = new File(localPath + ".tmp");
	            bos = new BufferedOutputStream(new FileOutputStream(tmpFile));
	            int size;
	            boolean cancelled = false;
	            byte[] buffer = new byte[4096]; // buffer from read() bos.write();
	            while ((size = bis.read(buffer)) != -1) {
                    // Cancellation is checked after each read of up to 4096 bytes and before that
                    // chunk is written; on cancel the temporary file is deleted and the loop
                    // stops.
                    if (cancelChecker != null && cancelChecker.isCancelled()) {
                        Log.i("samba", "取消下载!");
                        tmpFile.delete();
                        Log.i("samba", "删除未完成文件" + localPath + "...");
                        cancelled = true;
                        break;
                    }
                    Log.i("log", "write" + size);
                    bos.write(buffer, 0, size);
	            }
	            if (!cancelled) {
	                bos.flush();// 清空缓存
	                Log.i("samba", "下载完成" + localPath + "!!!");
	                tmpFile.renameTo(new File(localPath));
	                success = true;
	            }
	        }
	    } catch (ClientProtocolException e) {
	        e.printStackTrace();
	    } catch (IOException e) {
	        e.printStackTrace();
	    } catch (Exception e) {
	        e.printStackTrace();
	    } finally {
	      
	        try {
	            if (bos != null) bos.close();
	            // Closing bis also closes the entity stream it wraps.
	            if (bis != null) bis.close();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	    }
	    return success;
	}

	/**
	 * devPath only supplies the file name, the text after the last File.separator. For example,
	 * "/DCIM/cam/x.jpg" is saved as localDirPath/x.jpg. With no separator, lastIndexOf gives -1,
	 * so the whole devPath is used. The image token is made sure of first because downloadToFile
	 * appends it to remoteUrl.
	 */
	@Override
	public boolean downloadThumbnail(String devPath, String remoteUrl, String localDirPath, CancelChecker cancelChecker) {
		boolean ok = false;
		if (getImageToken().isEmpty()) {
            //获取token
            if (!refreshImageToken())
                return ok;
		}
        
        String devFileName = devPath.substring(devPath.lastIndexOf(File.separator) + 1);
		String localPath = localDirPath + File.separator + devFileName;
		return downloadToFile(remoteUrl, localPath, cancelChecker);
	}
	
	/**
	 * Same fields and status handling as fetchPhotosByMonth, posted to the photosByDate endpoint;
	 * PhotosByDateTask runs it.
	 */
	public ListResult fetchPhotosByDate(Context context, int offset,
			int limit) {
		List<NameValuePair> params = new LinkedList<NameValuePair>();  
        params.add(new BasicNameValuePair("offset", String.valueOf(offset)));  
        params.add(new BasicNameValuePair("device_id", getDeviceId()));  
        params.add(new BasicNameValuePair("token", getAccessToken()));
        params.add(new BasicNameValuePair("version", getApiVersion()));
        params.add(new BasicNameValuePair("limit", String.valueOf(limit)));  

    	final String API_FETCH_PHOTOS_BY_DATE = "https://gallery.example"
    			+ "/router/photosByDate";
        
        String jsonString = "";  
        ListResult result = new ListResult();
        RequestState errorInfo = result.errorInfo;
        jsonString = postForm(API_FETCH_PHOTOS_BY_DATE, params, errorInfo);
        if (errorInfo.getStatus() == 0) {
            JSONArray dataArray = null;
            try {
                JSONObject jo = new JSONObject(jsonString);
                int status = jo.getInt("status");
                String msg = jo.getString("msg");
                if (status != 0) {
                    errorInfo.setStatus(8);
                    errorInfo.setMessage(msg);
                    errorInfo.setErrorCode(status);
                    return result;
                }
                dataArray = jo.getJSONArray("data");
            } catch (JSONException e) {
                e.printStackTrace();
                errorInfo.setStatus(5);
            }
            if (dataArray != null) {
                ArrayList<PhotoInfo> photoInfos;
                photoInfos = RequestBuilder.parsePhotoInfoList(dataArray);
                result.images = photoInfos;
                if (photoInfos == null)
                    errorInfo.setStatus(6);
            }
        }
        return result;
	}

    /**
     * Like downloadPhoto, but the file is saved in localDirPath under the last segment of devPath,
     * as in downloadThumbnail.
     */
    @Override
    public boolean downloadPhotoToDir(String devPath, String localDirPath, Context context,
            CancelChecker cancelChecker) {
        boolean ok = false;
        if (getImageToken().isEmpty()) {
            //获取token
            if (!refreshImageToken())
                return ok;
        }
        String devFileName = devPath.substring(devPath.lastIndexOf(File.separator) + 1);
        String localPath = localDirPath + File.separator + devFileName;

        String path = "";
        try {
            path = URLEncoder.encode(devPath, "utf8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return ok;
        }
    
        //构建http数据
        String body = "";
        body += "source=app";
        body += "&deviceId=" + getDeviceId();
        body += "&token=" + getImageToken();
        body += "&command=viewPhoto";
        body += "&path=" + path;
        RequestState errorInfo = new RequestState();
        ok = NetworkUtil.downloadFile("connect.gallery.example", 8808, body, localPath, errorInfo, cancelChecker);
        // Unlike downloadPhoto, the token is cleared on status 8 with code -10001 only when the
        // download failed.
        if (!ok && errorInfo.getStatus() == 8
                && errorInfo.getErrorCode() == -10001) {
            LoginManager.getInstance().setImageToken("");
        }
        return ok;
    }
	
}
