/*
 * Gathers screen and navigation bar diagnostics when the activity is created and shows them in a
 * text view. onCreate seeds test_message with the text view's initial text. It then calls
 * isAllScreenDevice, which appends size details as a side effect, and appends the results of the
 * two navigation bar checks. test_message is the shared report; onClick only redisplays it. The
 * full-screen result is cached in static fields, so only the first call per process measures the
 * screen and appends to the report.
 */
package cn.galrevel.next3.test;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.galrevel.next3.R;
import cn.galrevel.next3.global.MyApp;
import cn.galrevel.next3.util.BaseLog;

import java.lang.reflect.Method;

public class TestActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "TestActivity";
    Context mActivity;
    MyApp ma;
    private TextView showpos;
    private Button mybtn;
    String test_message = "";
    private final String NAVIGATION = "navigationBarBackground";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.offlinepositioning_layout);
        mybtn = (Button) findViewById(R.id.btn_gainpos);
        showpos = (TextView) findViewById(R.id.tv_showpos);

        mybtn.setOnClickListener(this);
        ma = (MyApp) getApplication();

        mActivity = this;
        // The layout's initial text heads the report, followed by a blank gap.
        test_message += showpos.getText().toString().trim() + "\n \n";
        // This call sits inside the log line, yet it also fills test_message with the size
        // details, so it must run before the text is shown.
        BaseLog.w("判断是否是全面屏 = " + isAllScreenDevice(mActivity));
        BaseLog.w ("判断设备是否存在NavigationBar= " + deviceHasNavigationBar ());
        BaseLog.w ("判断全面屏是否启用虚拟键盘 = " + isNavigationBarExist ( this));

        test_message += "\n 判断设备是否存在NavigationBar= " + deviceHasNavigationBar ();
        test_message += "\n 判断全面屏是否启用虚拟键盘 = " + isNavigationBarExist ( this);
        showpos.setText ( test_message );

    }

    /**
     * 通过反射调用 WindowManagerGlobal 的 WindowManagerService.hasNavigationBar 来判断是否存在navigationBar
     *
     * @return true(存在），false（不存在）
     */
    public boolean deviceHasNavigationBar() {
        // Stays false if any reflection step throws, so a failed lookup reads as no navigation
        // bar.
        boolean haveNav = false;
        try {
            Class<?> windowManagerGlobal = Class.forName ( "android.view.WindowManagerGlobal" );
            Method getWindowManagerService = windowManagerGlobal.getDeclaredMethod ( "getWindowManagerService" );
            getWindowManagerService.setAccessible ( true );
            Object windowManagerService = getWindowManagerService.invoke ( null );
            Method hasNavigationBar = windowManagerService.getClass ().getDeclaredMethod ( "hasNavigationBar" );
            hasNavigationBar.setAccessible ( true );
            haveNav = (boolean) hasNavigationBar.invoke ( windowManagerService );
        } catch (Exception e) {
            e.printStackTrace ();
        }
        return haveNav;
    }

    /**
     * 缓存用来标记是否是全面屏设备
     */
    private static volatile boolean mHasCheckAllScreen;
    /**
     * These are static, so the cache outlives activity instances. mHasCheckAllScreen is set before
     * measuring, so later calls return this value without measuring or appending again.
     */
    private static volatile boolean mIsAllScreenDevice;

    /**
     * 判断是否是全面屏设备（高宽比 >= 1.97）
     */
    public boolean isAllScreenDevice(Context context) {
        if (mHasCheckAllScreen) {
            return mIsAllScreenDevice;
        }
        mHasCheckAllScreen = true;
        mIsAllScreenDevice = false;
        BaseLog.w ( "低于 API 21的，都不会是全面屏:SDK_INT = " + Build.VERSION.SDK_INT );
        test_message += "低于 API 21的，都不会是全面屏:SDK_INT = " + Build.VERSION.SDK_INT;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            Display display = windowManager.getDefaultDisplay();
            Point point = new Point();
            // getRealSize reports the full display size, without subtracting system bar areas.
            display.getRealSize(point);
            // Taking the smaller side as width makes the ratio independent of orientation. Both
            // 1080x2340 and 2340x1080 give 2340/1080 ≈ 2.17, which passes 1.97, while 1080x1920
            // gives about 1.78 and fails.
            float width = Math.min(point.x, point.y);
            float height = Math.max(point.x, point.y);
            BaseLog.w ("height = " + height);
            BaseLog.w ("width = " + width);
            BaseLog.w ( "height / width = " + height / width );
            test_message += "\n height = " + height;
            test_message += "\n width = " + width;
            test_message += "\n height / width = " + height / width;
            if (height / width >= 1.97f) {
                mIsAllScreenDevice = true;
            }
        }
        test_message += "\n 判断是否是全面屏 = " + mIsAllScreenDevice;
        return mIsAllScreenDevice;
    }


    /**
     * 判断 全面屏 是否启用虚拟键盘
     */
    public boolean isNavigationBarExist(Activity activity) {
        ViewGroup vp = (ViewGroup) activity.getWindow().getDecorView();
        if (vp != null) {
            for (int i = 0; i < vp.getChildCount(); i++) {
                // Only direct children of the decor view are scanned. Views with NO_ID are
                // skipped, so no resource name is looked up for them, and a match compares the
                // entry name with NAVIGATION.
                if (vp.getChildAt(i).getId() != View.NO_ID && NAVIGATION.equals(activity.getResources().getResourceEntryName(vp.getChildAt(i).getId()))) {
                    return true;
                }
            }
        }
        return false;
    }


    @Override
    public void onClick(View v) {
        // Shows the same report built in onCreate; a click adds nothing new.
        showpos.setText ( test_message );
    }

}
