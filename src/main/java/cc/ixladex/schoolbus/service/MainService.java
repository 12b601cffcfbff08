/*
 * Holds the request endpoints, action and result-code constants, and two wrappers that send GET or
 * POST requests through BaseService with the session's token and student id as headers. Endpoint
 * strings are built once at class load from API_BASE, so later changes to the schoolbus.api
 * property do not affect them. The wrappers are static, so callers need no instance from
 * getInstance.
 */
package cc.ixladex.schoolbus.service;

import cc.ixladex.schoolbus.App;

import com.p.lib.entity.post.ParamPost;
import com.p.lib.service.BaseService;
import com.p.lib.service.SimpleServiceCallback;

public class MainService {

	public static final String ACTION_MESSAGE = "action_message";
	public static final String ACTION_TOKEN_INVALID = "action_token_invalid";
	public static final String ACTION_SITE_DETAIL = "action_site_detail";
	public static final String ACTION_REGISTER_SUCCESS = "action_register_success";
	public static final String ACTION_FORGET_PWD_SUCCESS = "action_forget_pwd_success";
	public static final String ACTION_SITE_ARRIVE_TIME = "action_site_arrive_time";
	public static final String ACTION_CHANGE_SITE = "action_change_site";
	public static final String ACTION_CHANGE_NOTICE = "action_change_notice";
	public static final String ACTION_ROAD = "action_road";
	public static final String ACTION_ADDRESS = "action_address";

	public static final int RESULT_CODE_TOKEN_EXPIRED = 1002;
	private static MainService instance;

	/**
	 * Lazily creates the single instance under a class lock; the return after the block yields
	 * whichever instance the first caller set.
	 */
	public static MainService getInstance() {
		synchronized (MainService.class) {
			if (instance == null)
				instance = new MainService();
		}
		return instance;
	}

	/**
	 * When set, the system property replaces the default base. It must end with a slash because
	 * each path below is appended without one.
	 */
	public static final String API_BASE = System.getProperty("schoolbus.api", "http://203.0.113.10:8088/schoolbus/");
	public static final String API_USER_IS_HAVE = API_BASE + "api/student/student/countByMobile";
	public static final String API_SEND_VERIFY_CODE = API_BASE + "api/student/student/addVerifyCode";
	public static final String API_VERIFY_CODE = API_BASE + "api/student/student/verifyCode";
	public static final String API_REGISTER = API_BASE + "api/student/student/addStudent";
	public static final String API_UPDATE_PASSWORD = API_BASE + "api/student/student/upPassword";
	public static final String API_RETRIEVE_PASSWORD = API_BASE + "api/student/student/retrievePassword";
	public static final String API_LOGIN = API_BASE + "api/student/student/login";
	public static final String API_FIND_CAMPUSS = API_BASE + "api/student/campus/findCampuss";
	public static final String API_FIND_NOTICE = API_BASE + "api/student/notice/findNotice";
	public static final String API_FIND_ROUTE = API_BASE + "api/student/route/findRoute";
	public static final String API_FIND_SITE = API_BASE + "api/student/site/findSite";
	public static final String API_UPDATE = API_BASE + "api/student/student/android";
	public static final String API_GET_BYID = API_BASE + "api/student/student/getById";
	public static final String API_UPDATE_NOTICE = API_BASE + "api/student/student/upNotice";
	public static final String API_FIND_SITE_DETAIL = API_BASE + "api/student/site/findSiteDetail";
	public static final String API_UPDATE_STUDENT = API_BASE + "api/student/student/upStudent";
	public static final String API_LOCATION_MAP = API_BASE + "api/student/gps/getNewlyByRouteId";
	public static final String API_FEED_BACK = API_BASE + "api/student/feedback/addFeedback";

	public static <K> void get(String url, ParamPost params, SimpleServiceCallback<K> callback) {
		ParamPost header = new ParamPost();
		try {
			// If the token or current-user lookup throws, the trace is printed and the request is
			// still sent with whatever the header holds by then.
			header.add("tokenId", App.getTokenId()).add("studentId", App.getCurrentUser().id);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		BaseService.get(url, params, header, callback);
	}

	public static <K> void post(String url, ParamPost params, SimpleServiceCallback<K> callback) {
		ParamPost header = new ParamPost();
		try {
			// Same header handling as get; a failure here also does not stop the POST.
			header.add("tokenId", App.getTokenId()).add("studentId", App.getCurrentUser().id);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		BaseService.post(url, params, header, callback);
	}
}
