/*
 * Static entry point for calling services over HTTP and handing back typed results. Public
 * overloads unwrap ParamPost objects into maps and delegate to private overloads, which check
 * connectivity, send the request asynchronously through HttpHelper and pass the reply to
 * parseResult. parseResult turns the body into a ServiceResponse using the callback's type and
 * delivers it, unless a globally registered SimpleServiceCallbackHandler consumes it first. init
 * must run before any request, since the connectivity check reads the stored Application.
 */
package com.p.lib.service;

import android.app.Application;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.p.lib.entity.post.ParamPost;
import com.p.lib.entity.post.ServiceResponse;
import com.p.lib.http.HttpHelper;
import com.p.lib.http.HttpStringResult;
import com.p.lib.http.ProgressMultiPartEntity;
import com.p.lib.util.Tools;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class BaseService{
	/**
	 * Date pattern used by the no-argument getGson, and therefore by every parseResult call.
	 */
	public static final String DefaultDateFormat = "yyyy/MM/dd HH:mm:ss";
    /**
     * Set by init; Tools.isConnection receives it on every connectivity check, so requests made
     * before init pass it a null Application.
     */
    public static Application appInstance;
	/**
	 * Shared hook for all callbacks: when it returns true from handle, the caller's done is not
	 * invoked.
	 */
	private static SimpleServiceCallbackHandler simpleServiceCallbackHandler;
	
	public static void init(Application inst){
        appInstance = inst;
	}
	
	public static void setSimpleServiceCallbackHandler(SimpleServiceCallbackHandler simpleServiceCallbackHandler){
		BaseService.simpleServiceCallbackHandler = simpleServiceCallbackHandler;
	}

	/**
	 * Offline is reported through callback.error and false; every caller returns at once on false,
	 * so no request is sent.
	 */
	public static boolean isNetworkConnected(ServiceCallback<?> callback){
		if(!Tools.isConnection(appInstance)){
			callback.error("网络未连接");
			return false;
		}
		return true;
	}
	
	/**
	 * The error response has no data and responseCode 0, so isResponseSuccess is false and
	 * getMessage returns the error text; the global handler sees it before the callback.
	 */
	@SuppressWarnings({"rawtypes", "unchecked"})
	public static boolean isNetworkConnected(SimpleServiceCallback<?> callback){
		if(!Tools.isConnection(appInstance)){
			ServiceResponse sr = new ServiceResponse();
			sr.errorMsg = "网络未连接";
			if(simpleServiceCallbackHandler==null||!simpleServiceCallbackHandler.handle(0, sr))
				callback.done(0, sr);
			return false;
		}
		return true;
	}
	/**
	 * Builds a new Gson on every call, with dates parsed using the given pattern.
	 */
	public static Gson getGson(String formatDate){
		return new GsonBuilder().setDateFormat(formatDate).create();
	}
	public static Gson getGson(){
		return new GsonBuilder().setDateFormat(DefaultDateFormat).create();
	}

	/**
	 * Every private request overload follows this shape: connectivity check, asynchronous send,
	 * then parseResult from the HTTP handler.
	 */
	private static void get(String api ,  List<String> pathes , HashMap<String, String> params ,HashMap<String, String> headers, final ServiceCallback callback) {
		if(!isNetworkConnected(callback)){
			return;
		}
		HttpHelper.asyncGet(api, pathes,params, headers,new HttpHelper.HttpStringHandler() {
			@Override
			public void handleResponse(HttpStringResult result) {
				parseResult(result,callback);
			}
		});
	}

	private static void get(String api ,  List<String> pathes , HashMap<String, String> params ,HashMap<String, String> headers, final SimpleServiceCallback callback) {
		if(!isNetworkConnected(callback)){
			return;
		}
		HttpHelper.asyncGet(api,pathes, params, headers,new HttpHelper.HttpStringHandler() {
			@Override
			public void handleResponse(HttpStringResult result) {
				parseResult(result,callback);
			}
		});
	}

	@SuppressWarnings("rawtypes")
	private static void post(String api ,HashMap<String, String> map,HashMap<String, String> headers, final ServiceCallback callback) {
		if(!isNetworkConnected(callback)){
			return;
		}
		HttpHelper.asyncPost(api,map,headers,new HttpHelper.HttpStringHandler() {
			@Override
			public void handleResponse(HttpStringResult result) {
				parseResult(result,callback);
			}
		});
	}
	@SuppressWarnings("rawtypes")
	private static void post(String api , HashMap<String, String> params, HashMap<String, String> headers, String contentType, String content, final ServiceCallback callback) {
		if(!isNetworkConnected(callback)){
			return;
		}
		HttpHelper.asyncPost(api, params, headers, contentType, content, new HttpHelper.HttpStringHandler() {
			@Override
			public void handleResponse(HttpStringResult result) {
				parseResult(result,callback);
			}
		});
	}
	
	@SuppressWarnings("rawtypes")
	private static void post(String api ,HashMap<String, String> map,HashMap<String, String> headers, final SimpleServiceCallback callback) {
		if(!isNetworkConnected(callback)){
			return;
		}
		HttpHelper.asyncPost(api,map,headers,new HttpHelper.HttpStringHandler() {
			@Override
			public void handleResponse(HttpStringResult result) {
				parseResult(result,callback);
			}
		});
	}
	/**
	 * Copies the HTTP code, then deserializes the body into callback.type. Any parse exception is
	 * logged, its message stored and data left null. Example: body {"code":200} with a
	 * BeanResponse type gives data.code 200, so isResponseSuccess is true; a malformed body gives
	 * null data, the exception text in errorMsg, and isResponseSuccess false. Delivery always
	 * passes code 0, whatever the HTTP status.
	 */
	@SuppressWarnings({"rawtypes", "unchecked"})
	private static void parseResult(HttpStringResult result ,
			final ServiceCallback callback){
		ServiceResponse res = new ServiceResponse();
		res.responseCode = result.resCode;
		Object r;
		try {
			r = getGson().fromJson(result.result, callback.type);
		} catch (Exception e) {
			e.printStackTrace();
			res.errorMsg = e.getMessage();
			r = null;
		}

		res.data = r;
		if(simpleServiceCallbackHandler==null||!simpleServiceCallbackHandler.handle(0, res))
			callback.done(0, res);
	}
	
	/**
	 * Same parsing and delivery as the ServiceCallback variant, so both callback kinds receive
	 * identical ServiceResponse objects.
	 */
	@SuppressWarnings({"rawtypes", "unchecked"})
	private static void parseResult(
			HttpStringResult result, final SimpleServiceCallback callback) {
		ServiceResponse res = new ServiceResponse();
		res.responseCode = result.resCode;
		Object r;
		try {
			r = getGson().fromJson(result.result, callback.type);
		} catch (Exception e) {
			e.printStackTrace();
			res.errorMsg = e.getMessage();
			r = null;
		}
		
		res.data = r;
		if(simpleServiceCallbackHandler==null||!simpleServiceCallbackHandler.handle(0, res))
			callback.done(0, res);
	}
	
	/**
	 * Multipart form upload with one file per map key; unlike the other private overloads it calls
	 * HttpHelper without isNetworkConnected, and forwards the progress listener unchanged.
	 */
	@SuppressWarnings("rawtypes")
	private static void post(String api, HashMap<String, String> params , HashMap<String, String> headers ,HashMap<String, File> files,final ServiceCallback callback , ProgressMultiPartEntity.ProgressListener progressListener) {
		HttpHelper.asyncFormPost(api,params,headers,files,new HttpHelper.HttpStringHandler() {
			@Override
			public void handleResponse(HttpStringResult result) {
				parseResult(result,callback);
			}
		},progressListener);
	}

	/**
	 * SimpleServiceCallback form of the keyed-file upload, with the same flow as the one above.
	 */
	@SuppressWarnings("rawtypes")
	private static void post(String api, HashMap<String, String> params , HashMap<String, String> headers ,HashMap<String, File> files,final SimpleServiceCallback callback, ProgressMultiPartEntity.ProgressListener progressListener) {
		HttpHelper.asyncFormPost(api,params,headers,files,new HttpHelper.HttpStringHandler() {
			@Override
			public void handleResponse(HttpStringResult result) {
				parseResult(result,callback);
			}
		},progressListener);
	}

	/**
	 * Uploads a list of files all under one form field name.
	 */
	@SuppressWarnings("rawtypes")
	private static void post(String api, HashMap<String, String> params , HashMap<String, String> headers ,String name,List<File> files,final SimpleServiceCallback callback, ProgressMultiPartEntity.ProgressListener progressListener) {
		HttpHelper.asyncFormPost(api,params,headers,name,files,new HttpHelper.HttpStringHandler() {
			@Override
			public void handleResponse(HttpStringResult result) {
				parseResult(result,callback);
			}
		},progressListener);
	}

	/**
	 * Public overloads without a headers argument pass null headers; the ones taking a headers
	 * ParamPost call getParams on it, so that argument must not be null.
	 */
	public static <K> void post(String api,ParamPost post, final ServiceCallback<K> callback){
		post(api, post.getParams(),null, callback);
	}

	public static <K> void post(String api,ParamPost post,ParamPost headers, final ServiceCallback<K> callback){
		post(api, post.getParams(),headers.getParams(), callback);
	}

	/**
	 * Sends content as the raw body with the given content type, alongside the form params and
	 * headers.
	 */
	public static <K> void post(String api,ParamPost post,ParamPost headers, String contentType, String content, final ServiceCallback<K> callback){
		post(api, post.getParams(), headers.getParams(), contentType, content, callback);
	}

	public static <K> void post(String api,ParamPost post, final SimpleServiceCallback<K> callback){
		post(api, post.getParams(),null, callback);
	}

	public static <K> void post(String api,ParamPost post,ParamPost headers, final SimpleServiceCallback<K> callback){
		post(api, post.getParams(),headers.getParams(), callback);
	}

	/**
	 * Upload overloads reorder arguments: callback comes before the file map and listener.
	 */
	public static <K> void post(String api,ParamPost post,  final ServiceCallback<K> callback ,HashMap<String, File> files , ProgressMultiPartEntity.ProgressListener listener) {
		post(api,post.getParams(),null, files,callback,listener);
	}

	public static <K> void post(String api,ParamPost post,ParamPost headers,  final ServiceCallback<K> callback ,HashMap<String, File> files , ProgressMultiPartEntity.ProgressListener listener) {
		post(api,post.getParams(),headers.getParams(), files,callback,listener);
	}

	public static <K> void post(String api,ParamPost post, final SimpleServiceCallback<K> callback , HashMap<String, File> files , ProgressMultiPartEntity.ProgressListener listener) {
		post(api, post.getParams(), null, files,callback,listener);
	}

	public static <K> void post(String api,ParamPost post, ParamPost headers, final SimpleServiceCallback<K> callback , HashMap<String, File> files , ProgressMultiPartEntity.ProgressListener listener) {
		post(api, post.getParams(), headers.getParams(), files,callback,listener);
	}
	/**
	 * List-based upload exists only for SimpleServiceCallback.
	 */
	public static <K> void post(String api,ParamPost post,  final SimpleServiceCallback<K> callback , String name,List<File> files , ProgressMultiPartEntity.ProgressListener listener) {
		post(api, post.getParams(), null, name, files,callback,listener);
	}
	public static <K> void post(String api,ParamPost post, ParamPost headers, final SimpleServiceCallback<K> callback ,String name, List<File> files, ProgressMultiPartEntity.ProgressListener listener) {
		post(api, post.getParams(), headers.getParams(), name, files,callback,listener);
	}
	/**
	 * GET sends path segments from getPathes together with query params from getParams.
	 */
	public static <K> void get(String api,ParamPost params, final ServiceCallback<K> callback){
		get(api, params.getPathes(), params.getParams(), null, callback);
	}

	public static <K> void get(String api,ParamPost params,final SimpleServiceCallback<K> callback){
		get(api, params.getPathes(), params.getParams(), null, callback);
	}
	public static <K> void get(String api,ParamPost params,ParamPost headers, final ServiceCallback<K> callback){
		get(api, params.getPathes(), params.getParams(), headers.getParams(), callback);
	}
	/**
	 * Headers come from a second ParamPost; only its params map is used, not its path list.
	 */
	public static <K> void get(String api,ParamPost params,ParamPost headers, final SimpleServiceCallback<K> callback){
		get(api, params.getPathes(), params.getParams(), headers.getParams(), callback);
	}
}
