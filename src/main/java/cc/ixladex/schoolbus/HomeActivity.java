/*
 * Main screen built on a two-layer sliding menu, with the menu fragment underneath and one content
 * fragment on top. Navigation runs through messages to myHandler, sent by the back button and by
 * the site-change broadcast; showing the site map starts a polling service and the other content
 * screens stop it. On creation it refreshes the current user and starts a notice poll that repeats
 * every 30 seconds, storing results in App and broadcasting an update. It also shows a
 * login-expired dialog on token-invalid broadcasts, and onDestroy unregisters both receivers and
 * cancels the poll.
 */
package cc.ixladex.schoolbus;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;

import cc.ixladex.schoolbus.activity.LoginActivity;
import cc.ixladex.schoolbus.dialog.MessageDialog;
import cc.ixladex.schoolbus.entity.MessageNote;
import cc.ixladex.schoolbus.entity.res.GetUserByIdResponse;
import cc.ixladex.schoolbus.entity.res.UpdateResponse;
import cc.ixladex.schoolbus.fragment.AboutFragment;
import cc.ixladex.schoolbus.fragment.FeedbackFragment;
import cc.ixladex.schoolbus.fragment.MenuFragment;
import cc.ixladex.schoolbus.fragment.SiteDetailFragment;
import cc.ixladex.schoolbus.fragment.SiteMapFragment;
import cc.ixladex.schoolbus.fragment.SystemFragment;
import cc.ixladex.schoolbus.service.MainService;
import cc.ixladex.schoolbus.view.PollingService;
import cc.ixladex.schoolbus.view.PollingUtils;

import com.p.lib.app.activity.ProgressFragmentActivity;
import com.p.lib.entity.post.ParamPost;
import com.p.lib.entity.post.ServiceResponse;
import com.p.lib.entity.res.ArrayListResponse;
import com.p.lib.service.SimpleServiceCallback;
import com.p.lib.util.SharedPreferencesHelper;
import com.p.lib.util.UITools;
import com.p.lib.widget.scroller.BilayerSlidingMenu;

import java.util.ArrayList;

public class HomeActivity extends ProgressFragmentActivity {
    static final String TAG = HomeActivity.class.getSimpleName();

    private BilayerSlidingMenu bilayer;
    private Fragment menuFragment;
    private Fragment aboutFragment;
    private Fragment siteDetailFragment;
    private SiteMapFragment siteMapFragment;
    private SystemFragment systemFragment;
    private FeedbackFragment feedBackFragment;
    private MessageDialog dialog;
    /**
     * Set in onPause and cleared in onResume, so the token-expired dialog only appears while this
     * screen is in front.
     */
    private boolean pause = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Reads App.getCurrentUser().id directly, so a stored user must exist before this activity
        // starts.
        getUserById();

        bilayer = (BilayerSlidingMenu) findViewById(R.id.bilayer);
        // The menu is 220 dp wide, converted to pixels for the current screen density.
        bilayer.setMenuWidth(UITools.dip2px(220));
        bilayer.setMenuOnRight();
        dialog = new MessageDialog(HomeActivity.this);
        menuFragment = new MenuFragment();
        aboutFragment = new AboutFragment();
        siteDetailFragment = new SiteDetailFragment();

        siteMapFragment = new SiteMapFragment();
        systemFragment = new SystemFragment();
        feedBackFragment = new FeedbackFragment();

        // The menu sits on the under layer and the site map starts as the top layer.
        bilayer.setUnderLayerContent(getSupportFragmentManager(), menuFragment);
        bilayer.setTopLayerContent(getSupportFragmentManager(), siteMapFragment);

        registerReceiver(siteChangeReceiver, new IntentFilter(MainService.ACTION_CHANGE_SITE));

        // First notice query runs 5 seconds after creation; findNotice then reschedules itself.
        messageGrabHandler.postDelayed(findNotice, 5000);

        registerReceiver(tokenInvalidReceiver, new IntentFilter(MainService.ACTION_TOKEN_INVALID));
    }

    @Override
    protected void onPause() {
        super.onPause();
        pause = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        pause = false;
    }

    public void toogleMenu() {
        bilayer.toogleMenu();
    }

    public void menuClick(View v) {
        App.toast("菜单点击");
    }

    /**
     * Counts back presses for the press-twice-to-exit rule; a delayed task resets it.
     */
    int bpCount = 0;

    @Override
    public void onBackPressed() {
        // Back first returns any other screen to the site map, then turns SITE mode into MAP mode,
        // and only then counts toward exit.
        if (bilayer.getCurrentTopFragment() != siteMapFragment) {
            myHandler.sendEmptyMessage(MenuFragment.MSG_SWITCH_TO_SITE_MAP);
        } else if (bilayer.getCurrentTopFragment() == siteMapFragment && siteMapFragment.getCurrentMode() == SiteMapFragment.SiteMode.SITE) {
            siteMapFragment.setMode(SiteMapFragment.SiteMode.MAP);

        } else {
            bpCount++;
            // Example: on the map in MAP mode, the first press makes the count 1 and shows the
            // toast; a second press within 2 seconds makes it 2 and exits.
            if (bpCount == 2) {
                super.onBackPressed();
            } else {
                App.toast("再次点击一次退出");

                // After 2000 ms the count is reset to 0, so presses further apart than that never
                // exit.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        bpCount = 0;
                    }
                }, 2000);
            }
        }
    }

    // Handler and BroadcastReceiver
    private Handler messageGrabHandler = new Handler();
    private BroadcastReceiver tokenInvalidReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // While paused the broadcast is dropped, so no dialog is shown.
            if (!pause)
                new AlertDialog.Builder(HomeActivity.this).setTitle("提示").setMessage("登录已过期，请重新登录!").setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // Login is opened first, and then this activity finishes so back cannot
                        // return to it.
                        startActivity(new Intent(HomeActivity.this, LoginActivity.class));
                        dialog.dismiss();
                        finish();
                    }
                }).create().show();
        }
    };
    private Runnable findNotice = new Runnable() {

        @Override
        public void run() {
            Log.i(TAG, "查询线路通知");
            // Fetches all notices for the user's route in one page by asking for page 0 with size
            // Integer.MAX_VALUE.
            MainService.get(MainService.API_FIND_NOTICE, ParamPost.build(
                    "routeId",
                    App.getCurrentUser().routeId,
                    "pageIndex", 0,
                    "pageSize", Integer.MAX_VALUE),
                    new SimpleServiceCallback<ArrayListResponse<MessageNote>>() {

                        @Override
                        public void done(int what, ServiceResponse<ArrayListResponse<MessageNote>> obj) {
                            if (obj.isResponseSuccess()) {
                                // The same list object is cleared and refilled, and App holds this
                                // same instance after setList.
                                list.clear();
                                list.addAll(obj.data.data);
                                App.getAppInstance().setList(list);
                                // Notifies listeners that App's notice list has changed.
                                sendBroadcast(new Intent(MainService.ACTION_MESSAGE));
                            }

                        }
                    });

            // Scheduled right after the request is issued and outside the callback, so the poll
            // repeats every 30 seconds whatever the outcome, until onDestroy removes it.
            messageGrabHandler.postDelayed(findNotice, 30000);
        }
    };
    private ArrayList<MessageNote> list = new ArrayList<MessageNote>();
    private int notePosition = 0;
    // 换站
    private BroadcastReceiver siteChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A site change goes through the same handler path as the back button, so it also
            // restarts polling.
            myHandler.sendEmptyMessage(MenuFragment.MSG_SWITCH_TO_SITE_MAP);
        }
    };
    /**
     * Each case swaps the top-layer fragment and closes the menu; only the site map keeps the
     * polling service running.
     */
    public Handler myHandler = new Handler(new Handler.Callback() {


        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case MenuFragment.MSG_SWITCH_TO_SITE_MAP:
                    bilayer.setHideTopLayerContentAndClose(getSupportFragmentManager(), siteMapFragment);

                    // Polling is started with the argument 1 and the action string shown; the stop
                    // calls below pass the same class and action.
                    PollingUtils.startPollingService(HomeActivity.this, 1, PollingService.class, "com.ryantang.service.PollingService");
                    break;

                case MenuFragment.MSG_SWITCH_TO_SITE_DETAIL:
                    bilayer.setHideTopLayerContentAndClose(getSupportFragmentManager(), siteDetailFragment);
                    PollingUtils.stopPollingService(HomeActivity.this, PollingService.class, "com.ryantang.service.PollingService");
                    break;

                case MenuFragment.MSG_SWITCH_TO_SYSTEM:
                    PollingUtils.stopPollingService(HomeActivity.this, PollingService.class, "com.ryantang.service.PollingService");
                    bilayer.setHideTopLayerContentAndClose(getSupportFragmentManager(), systemFragment);
                    break;

                case MenuFragment.MSG_SWITCH_TO_FEED_BACK:
                    PollingUtils.stopPollingService(HomeActivity.this, PollingService.class, "com.ryantang.service.PollingService");
                    bilayer.setHideTopLayerContentAndClose(getSupportFragmentManager(), feedBackFragment);
                    break;

                case MenuFragment.MSG_SWITCH_TO_ABOUT:
                    PollingUtils.stopPollingService(HomeActivity.this, PollingService.class, "com.ryantang.service.PollingService");
                    bilayer.setHideTopLayerContentAndClose(getSupportFragmentManager(), aboutFragment);
                    break;

                case MenuFragment.MSG_SWITCH_TO_UPDATE:
                    // 版本更新
                    update();
                    break;

                default:
                    break;
            }
            // Returns false for every message.
            return false;
        }
    });

    private void getUserById() {
        // The progress indicator stays up until the response callback hides it.
        progress("");

        // The request uses the cached user's id; a successful reply replaces the stored user
        // through App.setUser.
        ParamPost params = new ParamPost().add("id", App.getCurrentUser().id);
        MainService.get(MainService.API_GET_BYID, params, new SimpleServiceCallback<GetUserByIdResponse>() {

            @Override
            public void done(int what, ServiceResponse<GetUserByIdResponse> obj) {
                hideProgress();
                if (obj.isResponseSuccess()) {
                    App.setUser(obj.data.data);
                }
            }
        });
    }

    /**
     * Compares the server's version number with the installed versionName by string equality, so
     * any difference prompts, even an older server number. Example: installed 1.2 with server 1.3
     * shows the dialog, while server 1.2 shows the up-to-date toast.
     */
    private void update() {
        progress("");

        MainService.post(MainService.API_UPDATE, new ParamPost(), new SimpleServiceCallback<UpdateResponse>() {

            @Override
            public void done(int what, ServiceResponse<UpdateResponse> obj) {
                hideProgress();
                // Stays empty if the lookup throws, so any non-empty server number then differs
                // and triggers the prompt.
                String version = "";
                try {
                    version = getVersionName();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (obj.isResponseSuccess()) {
                    if (obj.data.data != null) {
                        System.out.println(version + obj.data.data.number);
                    }
                    // A success reply with no data is treated as already up to date.
                    if (obj.data.data != null && !obj.data.data.number.equals(version)) {

                        final String update = obj.data.data.url;
                        new AlertDialog.Builder(HomeActivity.this).setTitle("版本更新").setMessage("检测到新版本，是否下载更新？").setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                String url = update.replaceAll("http://", "");

                                Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url.startsWith("https://") ? url : "http://" + url));
                                startActivity(it);

                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
                    } else {
                        App.toast("已经是最新版本了！");
                    }
                } else {
                    App.toast("检查版本更新失败！");
                }
            }
        });
    }

    private String getVersionName() throws Exception {
        // 获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        // 读取当前应用的包信息
        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
        // This is the versionName declared for the installed package.
        String version = packInfo.versionName;
        return version;
    }

    @Override
    protected void onDestroy() {
        // Both receivers were registered in onCreate, so they are unregistered here.
        unregisterReceiver(tokenInvalidReceiver);
        unregisterReceiver(siteChangeReceiver);
        // Cancels the pending notice poll so that it does not run after this activity is gone.
        messageGrabHandler.removeCallbacks(findNotice);
        Log.i(TAG, "消息通知已取消...");

        // Resets the stored "atTime" value to 0 when this screen is destroyed.
        SharedPreferencesHelper.saveFloat("atTime", 0);
        super.onDestroy();
    }
}
