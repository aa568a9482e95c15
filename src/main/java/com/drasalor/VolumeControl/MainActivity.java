/*
 * Shows a theme picker, saves the dark or light choice, restyles its own views at once and starts
 * MainService so the volume notification appears. onCreate wires all listeners first, then
 * advances a launch counter in shared preferences and starts the service; the OK button reads that
 * counter later. On a launch where the counter has wrapped to 0 and the rating choice is still
 * "later", OK replaces the picker with a rating panel whose buttons store the answer. OK also
 * starts the service again, so the notification is redrawn with the saved theme.
 */
package com.drasalor.VolumeControl;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import java.lang.reflect.Method;

public class MainActivity extends Activity {
    private SharedPreferences pref;
    private SharedPreferences.Editor edit;
    LinearLayout ll;
    TextView tvTitle;
    RadioButton rbDark, rbLight;
    Button bOk;

    LinearLayout llRTA;
    Button bLater, bNever, bRate;

    /**
     * theme holds THEME_DARK or THEME_LIGHT; bootCount is the value written back at the end of
     * onCreate, so the listeners always see this launch's count.
     */
    private int theme, bootCount, defaultTheme, version;
    Intent service;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        service = new Intent(this, MainService.class);
        version= Build.VERSION.SDK_INT;

        // SharedPreferences
        pref = PreferenceManager.getDefaultSharedPreferences(getApplication());
        // One editor is shared by every listener, and each put is followed by commit so the value
        // is on disk before a service start that reads the same preferences.
        edit = pref.edit();
        //View接続
        ll =findViewById(R.id.mainLayout);
        tvTitle=findViewById(R.id.mainTextViewTitle);
        rbDark =findViewById(R.id.mainRadioButtonDark);
        rbLight =findViewById(R.id.mainRadioButtonLight);
        bOk= findViewById(R.id.mainButtonOk);

        llRTA =findViewById(R.id.mainLinearLayoutRTA);
        bLater =findViewById(R.id.mainButtonLater);
        bNever =findViewById(R.id.mainButtonNever);
        bRate =findViewById(R.id.mainButtonRate);

        // テーマの設定
        if(version<Build.VERSION_CODES.LOLLIPOP){
            // Dark before Lollipop and light from Lollipop on; this default applies only while no
            // theme has been saved.
            defaultTheme = Preferences.THEME_DARK;
        }else{
            defaultTheme = Preferences.THEME_LIGHT;
        }
        theme = pref.getInt(Preferences.THEME,defaultTheme);
        themeApply(theme);
        // Any stored value other than dark ticks the light button.
        if(theme==Preferences.THEME_DARK){
            rbDark.setChecked(true);
            rbLight.setChecked(false);
        }else{
            rbDark.setChecked(false);
            rbLight.setChecked(true);
        }

        // ラジオボタン
        rbDark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rbDark.setChecked(true);
                rbLight.setChecked(false);
                // The field is updated along with the stored value so themeApply and later reads
                // agree; the running notification keeps its old look until MainService is started
                // again, which the OK button does.
                theme=Preferences.THEME_DARK;
                edit.putInt(Preferences.THEME,Preferences.THEME_DARK);
                edit.commit();
                themeApply(theme);
            }
        });
        rbLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rbLight.setChecked(true);
                rbDark.setChecked(false);
                theme=Preferences.THEME_LIGHT;
                edit.putInt(Preferences.THEME,Preferences.THEME_LIGHT);
                edit.commit();
                themeApply(theme);
            }
        });

        // OKボタンの処理
        bOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(bootCount==0){
                    // Until the user picks "never" or rates, the prompt is offered on every wrap.
                    if(pref.getInt(Preferences.RATE_THIS_APP, Preferences.RTA_later)==Preferences.RTA_later){
                        // The activity stays open here so the rating panel can be answered; the
                        // panel's buttons do the finishing.
                        rateThisApp();
                        startService(service);
                    }else {
                        startService(service);
                        expandNotifications();
                        finish();
                    }
                }else {
                    startService(service);
                    expandNotifications();
                    finish();
                }
            }
        });

        // 後でレビュー
        bLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Storing "later" keeps the prompt due the next time the launch counter wraps to
                // 0.
                edit.putInt(Preferences.RATE_THIS_APP, Preferences.RTA_later);
                edit.commit();
                startService(service);
                expandNotifications();
                finish();
            }
        });

        // 絶対にレビューしない
        bNever.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edit.putInt(Preferences.RATE_THIS_APP, Preferences.RTA_never);
                edit.commit();
                startService(service);
                expandNotifications();
                finish();
            }
        });

        // レビューする（Playストアへ飛ぶ）
        bRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rating is stored as "never" as well, so the prompt is not offered again; this
                // button stays on the screen and opens the store page.
                edit.putInt(Preferences.RATE_THIS_APP, Preferences.RTA_never);
                edit.commit();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.drasalor.VolumeControl&amp"));
                startActivity(intent);
            }
        });

        //判定のためのカウント処理（5回起動で0に戻る）
        bootCount=pref.getInt(Preferences.BOOT_COUNT, 0);
        bootCount++;
        // Counts 1 to 5 and then resets, e.g. a stored 5 becomes 6, which passes the limit, so 0
        // is stored and this launch's OK press may show the prompt.
        if(bootCount>5)bootCount=0;
        edit.putInt(Preferences.BOOT_COUNT, bootCount);
        edit.commit();

        // サービスの起動
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            // From Android O a service must be started with startForegroundService here;
            // MainService then calls startForeground in its onStartCommand.
            startForegroundService(service);
        } else {
            startService(service);
        }
    }

    // テーマの設定
    private void themeApply(int aTheme){
        // Only THEME_LIGHT gives the light colors; any other value takes the dark branch.
        if(aTheme==Preferences.THEME_LIGHT){
            ll.setBackgroundColor(0xFFF3F3F3);
            tvTitle.setTextColor(0xFF000000);
            rbLight.setTextColor(0xFF000000);
            rbDark.setTextColor(0xFF000000);
            bOk.setTextColor(0xFF000001);
        }else {
            ll.setBackgroundColor(0xFF000000);
            tvTitle.setTextColor(0xFFFFFFFF);
            rbLight.setTextColor(0xFFFFFFFF);
            rbDark.setTextColor(0xFFFFFFFF);
            bOk.setTextColor(0xFFFEFEFF);
        }
    }

    // 通知を開く
    private void expandNotifications() {
        try {
            // The status bar service and its expandNotificationsPanel method are reached by
            // reflection; any exception is printed and swallowed, so the callers still go on to
            // finish().
            Object sbservice = getSystemService("statusbar");
            Class<?> statusbarManager = Class.forName("android.app.StatusBarManager");
            Method showsb = statusbarManager.getMethod("expandNotificationsPanel");
            showsb.invoke(sbservice);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // レビュー画面
    private void rateThisApp(){
        // Swaps the whole picker layout for the rating panel; nothing is saved here.
        ll.setVisibility(View.GONE);
        llRTA.setVisibility(View.VISIBLE);
    }


}
