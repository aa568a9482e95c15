/*
 * Shared-preference keys and their stored values: theme codes, the rating answer, the launch
 * counter, and each stream's level saved before muting.
 */
package com.drasalor.VolumeControl;

public class Preferences {

    // 設定画面
    //キー
    final static String THEME = "theme";
    final static String VOLUME_MEDIA="volumeMedia";
    final static String VOLUME_RING = "volumeRing";
    final static String VOLUME_SYSTEM = "volumeSystem";
    final static String VOLUME_ALARM = "volumeAlarm";

    // テーマの設定用
    final static int THEME_LIGHT = 2;
    final static int THEME_DARK = 1;

    final static String RATE_THIS_APP = "rateThisApp";
    final static String BOOT_COUNT = "bootCount";
    final static int RTA_later = 1;
    final static int RTA_never = 2;


}
