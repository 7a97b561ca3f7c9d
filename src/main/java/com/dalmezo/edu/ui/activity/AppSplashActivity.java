/*
 * Acts as the launch screen. When started with the open_main_im or open_main_jpush extra, it
 * passes the action extras straight to MainActivity and finishes. Otherwise it shows a full-screen
 * splash with a three-second countdown. When the countdown ends, or the user taps the skip label,
 * actionCountDown runs: it checks whether a guide record exists for the current version name and
 * opens the guide, MainActivity or LoginActivity to match.
 */
package com.dalmezo.edu.ui.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.dalmezo.commlib.util.CommUtil;
import com.dalmezo.edu.R;
import com.dalmezo.edu.app.App;
import com.dalmezo.edu.entity.AppGuideEntity;

import org.litepal.crud.DataSupport;

public class AppSplashActivity extends AppCompatActivity implements View.OnClickListener
{

    private TextView mTime;
    private ImageView mBgTop;
    private ImageView mBgBottom;
    private CountDownTimer mCountDownTimer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Notification launches skip the splash, and action defaults to 1 when it is absent.
        if (getIntent().hasExtra("open_main_im")) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("action", getIntent().getIntExtra("action", 1));
            intent.putExtra("action_type", getIntent().getStringExtra("action_type"));
            startActivity(intent);
            finish();
        } else if (getIntent().hasExtra("open_main_jpush")) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("action", getIntent().getIntExtra("action", 1));
            intent.putExtra("action_type", getIntent().getStringExtra("action_type"));
            intent.putExtra("action_id", getIntent().getIntExtra("action_id", 0));
            startActivity(intent);
            finish();
        } else {
            Window window = this.getWindow();
            // 清除透明状态栏标志
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            /*
             * SYSTEM_UI_FLAG_LAYOUT_STABLE：保持View稳定，不重新计算fitSystemWindow
             * SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN：内容布局延伸到状态栏下，大小固定
             * SYSTEM_UI_FLAG_VISIBLE：保护原有的DecorView视图
             */
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_VISIBLE);
            // 需要设置这个flag contentView才能延伸到状态栏
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // 设置状态栏颜色
            window.setStatusBarColor(Color.TRANSPARENT);

            setContentView(R.layout.activity_load_page);
            mTime = (TextView) findViewById(R.id.tv_lpa_time);
            mBgTop = (ImageView) findViewById(R.id.lpa_iv_bg_top);
            mBgBottom = (ImageView) findViewById(R.id.lpa_iv_bg_bottom);

            // Tapping the countdown label skips the wait.
            mTime.setOnClickListener(this);

            // Tablets get their own pair of splash images.
            if (CommUtil.isPad(this)){
                mBgTop.setBackgroundResource(R.mipmap.ic_splash_top_pad);
                mBgBottom.setBackgroundResource(R.mipmap.ic_splash_bottom_pad);
            } else {
                mBgTop.setBackgroundResource(R.mipmap.ic_splash_top);
                mBgBottom.setBackgroundResource(R.mipmap.ic_splash_bottom);
            }

            // Ticks once a second over three seconds; the label shows the remaining milliseconds
            // integer-divided by 1000, so 2400 ms left shows as "2s".
            mCountDownTimer = new CountDownTimer(3000, 1000)
            {
                @Override
                public void onTick(long millisUntilFinished)
                {
                    mTime.setText(millisUntilFinished / 1000 + "s 跳过");
                }

                @Override
                public void onFinish()
                {
                    actionCountDown();
                }
            }.start();
        }
    }

    @Override
    public void onClick(View v)
    {
        // Disabling the label first stops a second tap from calling actionCountDown again and
        // starting the next screen twice.
        mTime.setEnabled(false);
        actionCountDown();
    }

    @Override
    protected void onDestroy()
    {
        // The timer is null when a notification launch finished before the splash was built.
        if (mCountDownTimer != null) mCountDownTimer.cancel();
        super.onDestroy();
    }

    private void actionCountDown()
    {
        // Cancelling stops onFinish from running after a skip tap has already moved on.
        mCountDownTimer.cancel();

        // Used as the lookup key when the package's own version name can't be read.
        String versionName = "test";
        try
        {
            PackageInfo localPackageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = localPackageInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException localNameNotFoundException)
        {
            // 取不到版本号时使用默认值
        }

        // If no AppGuideEntity row matches this version name, the guide opens; otherwise login
        // state decides between MainActivity and LoginActivity.
        long count = DataSupport.where("appversion = ?", versionName).count(AppGuideEntity.class);
        if (count == 0)
        {
            startActivity(new Intent(this, AppGuideActivity.class));
        }
        else
        {
            if (App.isUserLogin()) startActivity(new Intent(this, MainActivity.class));
            else startActivity(new Intent(this, LoginActivity.class));
        }
        // The fade is set right after startActivity so that it applies to this transition.
        overridePendingTransition(R.anim.anim_activity_trans_enter_alpha_in, R.anim.anim_activity_trans_exit_alpha_out);
        finish();
    }
}
