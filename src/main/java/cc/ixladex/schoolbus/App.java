/*
 * Initialises the map SDK at startup and installs a global service-callback hook that broadcasts a
 * token-invalid intent whenever a failed response carries the token-expired result code. The
 * logged-in user and token id live in static fields backed by shared preferences: setters write
 * through to storage, and getters reload from storage when the field is empty. The static fields
 * therefore survive only as long as the process, while storage keeps them across restarts. A
 * shared list of message notes lets one screen publish fetched notices for others to read.
 */
package cc.ixladex.schoolbus;

import android.content.Intent;
import android.util.Log;

import cc.ixladex.schoolbus.entity.MessageNote;
import cc.ixladex.schoolbus.entity.Site;
import cc.ixladex.schoolbus.entity.User;
import cc.ixladex.schoolbus.service.MainService;

import com.baidu.mapapi.SDKInitializer;
import com.p.lib.app.BaseApplication;
import com.p.lib.entity.post.ServiceResponse;
import com.p.lib.entity.res.BaseResponse;
import com.p.lib.service.BaseService;
import com.p.lib.service.SimpleServiceCallbackHandler;
import com.p.lib.util.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class App extends BaseApplication {
    static final String TAG = App.class.getSimpleName();

    /**
     * Public and never filled here, so it stays null until other code assigns it.
     */
    public ArrayList<Site> sites;

    public static App getAppInstance() {
        return (App) BaseApplication.getInstance();
    }

    private static User user;
    private static String tokenId;

    /**
     * Maps a zero-based index to the Chinese numeral for index plus one, so key 0 gives one and
     * key 9 gives ten; only keys 0 to 29 exist, and any other key yields null from get.
     */
    public static HashMap<Integer, String> numberBigMap = new HashMap<Integer, String>() {
        {
            put(0, "一");
            put(1, "二");
            put(2, "三");
            put(3, "四");
            put(4, "五");
            put(5, "六");
            put(6, "七");
            put(7, "八");
            put(8, "九");
            put(9, "十");
            put(10, "十一");
            put(11, "十二");
            put(12, "十三");
            put(13, "十四");
            put(14, "十五");
            put(15, "十六");
            put(16, "十七");
            put(17, "十八");
            put(18, "十九");
            put(19, "二十");
            put(20, "二十一");
            put(21, "二十二");
            put(22, "二十三");
            put(23, "二十四");
            put(24, "二十五");
            put(25, "二十六");
            put(26, "二十七");
            put(27, "二十八");
            put(28, "二十九");
            put(29, "三十");
        }
    };

    public static App getInstance() {
        return getAppInstance();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        SDKInitializer.initialize(this);

        BaseService.setSimpleServiceCallbackHandler(new SimpleServiceCallbackHandler<BaseResponse>() {

            @Override
            public boolean handle(int what, ServiceResponse<BaseResponse> obj) {
                // Only failed responses whose data is valid are inspected, because obj.data.code
                // is read right after.
                if (!obj.isResponseSuccess() && obj.isDataValid()) {
                    // token失效
                    if (obj.data.code == MainService.RESULT_CODE_TOKEN_EXPIRED) {
                        Log.i(TAG, ">>token失效");
                        // HomeActivity listens for this action and, when in the foreground, sends
                        // the user back to login.
                        App.this.sendBroadcast(new Intent(MainService.ACTION_TOKEN_INVALID));
                    }
                }
                // The hook returns false on every path.
                return false;
            }
        });
    }

    public static void setUser(User user) {
        App.user = user;
        // Writes through, so a later cold start can restore the user from storage.
        SharedPreferencesHelper.saveJSON("user", user);
    }

    public static User getCurrentUser() {
        // Lazy reload: if nothing was ever saved the result stays null, and the next call tries
        // storage again.
        if (user == null) {
            user = SharedPreferencesHelper.getJSON("user", User.class);
        }
        return user;
    }

    public static String getTokenId() {
        // An empty token counts as missing, so storage is re-read on each call until a non-empty
        // token is set.
        if (tokenId == null || tokenId.equals("")) {
            tokenId = SharedPreferencesHelper.getString("tokenId", "");
        }
        return tokenId;
    }

    public static void setTokenId(String tokenId) {
        App.tokenId = tokenId;
        // Writes through, like setUser, so the token outlives the process.
        SharedPreferencesHelper.saveString("tokenId", tokenId);
    }

    /********************************************** Bean ****************************************************/
    private ArrayList<MessageNote> list = new ArrayList<MessageNote>();

    /********************************************** Setter && Getter ****************************************************/
    public ArrayList<MessageNote> getList() {
        return list;
    }

    public void setList(ArrayList<MessageNote> list) {
        // Stores the caller's list itself; HomeActivity passes its own field, so both refer to one
        // list.
        this.list = list;
    }
}
