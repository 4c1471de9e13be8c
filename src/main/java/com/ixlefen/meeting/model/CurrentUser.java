/*
 * Extends User with the signed-in account's balance, notification switches, server-supplied point
 * and reward settings, and translation credentials, and persists them in the private "UserInfo"
 * preferences file. updateFromJson fills the object from a server response, saveToPreferences
 * writes it and loadFromPreferences rebuilds it at startup; those last two use the same key names,
 * so a key changed in one must change in the other. copyFrom overwrites this instance in place, so
 * a reference held elsewhere sees the new values. The sound and vibration flags feed
 * MyApplication's notification defaults, and isLoggedIn decides from uid alone.
 */
package com.ixlefen.meeting.model;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * CurrentUser
 */

public class CurrentUser extends User {
    /**
     * point is this account's balance, separate from User.userPoint, though updateFromJson fills
     * both from the same "user_point" key.
     */
    public String email;
    public int point;
    public int cash;
    public int status;
    public boolean sound;
    public boolean vibration;
    public boolean alarmVideo;
    public boolean waiting;
    /**
     * The notify switches start true in a new object; no server JSON sets them, only preferences
     * or direct assignment.
     */
    public boolean notifyMessageForeground = true;
    public boolean notifyVideoForeground = true;
    public boolean notifyMessageBackground = true;
    public boolean notifyVideoBackground = true;
    /**
     * The field starts false, but loadFromPreferences reads true when the NotifyPush key is
     * absent, so a user loaded on a fresh install has notifyPush true.
     */
    public boolean notifyPush = false;
    public int profileEventAttended;
    /**
     * These come from the server's app_setting object. profileEventPoint, rewardBankCash and
     * rewardPaypalCash are not written to preferences and reload as 0.
     */
    public int noteSendPoint = 0;
    public int chatPointPerMinute = 0;
    public int chatCash = 0;
    public int checkinPoint = 0;
    public int talkCreatePoint = 0;
    public int momentCreatePoint = 0;
    public int profileEventPoint = 0;
    public int freeTime = 0;
    public int rejectTime = 0;
    public int reportBlind = 0;
    public int facebookLike = 0;
    public int facebookShare = 0;
    public int rewardBankCash = 0;
    public int rewardPaypalCash = 0;
    /**
     * The referrer fields are stored by saveReferrer, not by saveToPreferences.
     */
    public String referrerPath;
    public String referrerId;
    public int randomSex = 0;

    /**
     * Filled from the bing_translate object; empty until a server response or saved value supplies
     * them.
     */
    public String bingClientId = "";
    public String bingClientSecret = "";

    /**
     * Builds a new CurrentUser from stored keys, using defaults where a key is missing: on a fresh
     * install uid is -1, so isLoggedIn() returns false, sex and birth are -1 and the notification
     * switches read true. Returns null only when getSharedPreferences gives null.
     */
    public static CurrentUser loadFromPreferences(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        if (preferences != null) {
            CurrentUser currentUser = new CurrentUser();
            currentUser.uid = preferences.getInt("uid", -1);
            currentUser.nickname = preferences.getString("nickname", "");
            currentUser.email = preferences.getString("email", "");
            currentUser.profileImage = preferences.getString("profile_image", "");
            currentUser.sex = preferences.getInt("sex", -1);
            currentUser.birth = preferences.getInt("birth", -1);
            currentUser.motto = preferences.getString("motto", "");
            currentUser.flag = preferences.getString("flag", "");
            currentUser.country = preferences.getString("country", "");
            currentUser.point = preferences.getInt("point", 0);
            currentUser.cash = preferences.getInt("cash", 0);
            currentUser.status = preferences.getInt("status", 0);
            currentUser.latitude = preferences.getFloat("latitude", 0);
            currentUser.longitude = preferences.getFloat("longitude", 0);
            currentUser.sound = preferences.getBoolean("sound", true);
            currentUser.vibration = preferences.getBoolean("vibration", true);
            currentUser.alarmVideo = preferences.getBoolean("alarm_video", true);
            currentUser.waiting = preferences.getBoolean("waiting", false);
            currentUser.notifyMessageForeground = preferences.getBoolean("NotifyMessageForeground", true);
            currentUser.notifyVideoForeground = preferences.getBoolean("NotifyVideoForeground", true);
            currentUser.notifyMessageBackground = preferences.getBoolean("NotifyMessageBackground", true);
            currentUser.notifyVideoBackground = preferences.getBoolean("NotifyVideoBackground", true);
            currentUser.notifyPush = preferences.getBoolean("NotifyPush", true);
            currentUser.profileEventAttended = preferences.getInt("profile_event_attended", 0);
            currentUser.referrerPath = preferences.getString("ReferrerPath", "");
            currentUser.referrerId = preferences.getString("ReferrerID", "");

            currentUser.noteSendPoint = preferences.getInt("NoteSendPoint", 0);
            currentUser.chatPointPerMinute = preferences.getInt("ChatPointPerMinute", 0);
            currentUser.chatCash = preferences.getInt("ChatCash", 0);
            currentUser.checkinPoint = preferences.getInt("CheckinPoint", 0);
            currentUser.talkCreatePoint = preferences.getInt("TalkCreatePoint", 0);
            currentUser.momentCreatePoint = preferences.getInt("MomentCreatePoint", 0);
            currentUser.freeTime = preferences.getInt("FreeTime", 0);
            currentUser.rejectTime = preferences.getInt("RejectTime", 0);
            currentUser.reportBlind = preferences.getInt("ReportBlind", 0);
            currentUser.facebookLike = preferences.getInt("FacebookLike", 0);
            currentUser.facebookShare = preferences.getInt("FacebookShare", 0);
            currentUser.randomSex = preferences.getInt("RandomSex", 0);
            currentUser.bingClientId = preferences.getString("BingClientId", "");
            // The key is spelled BingCLientSecret here and in saveToPreferences, and both must
            // keep the same spelling for the value to reload.
            currentUser.bingClientSecret = preferences.getString("BingCLientSecret", "");

            return currentUser;
        } else {
            return null;
        }
    }

    /**
     * This and getReferrerId read one key from the same file without building a whole user,
     * returning an empty string when nothing was saved.
     */
    public static String getReferrerPath(Context context) {
        return context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).getString("ReferrerPath", "");
    }

    public static String getReferrerId(Context context) {
        return context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).getString("ReferrerID", "");
    }

    /**
     * Removes every key in UserInfo, referrer keys included, so the next loadFromPreferences gives
     * uid -1. apply() writes to disk asynchronously, and this object's fields are left unchanged.
     */
    public void clearPreferences(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.apply();
    }

    /**
     * Copies field by field into this instance instead of replacing it, so holders of this
     * reference, such as MyApplication.currentUser, see the update. Fields not assigned here,
     * including the notify switches, enabled, userPoint and referrerId, keep their current values.
     */
    public void copyFrom(CurrentUser other) {
        uid = other.uid;
        profileImage = other.profileImage;
        nickname = other.nickname;
        birth = other.birth;
        sex = other.sex;
        motto = other.motto;
        flag = other.flag;
        country = other.country;
        point = other.point;
        latitude = other.latitude;
        longitude = other.longitude;
        busy = other.busy;
        online = other.online;
        point = other.point;
        cash = other.cash;
        status = other.status;
        email = other.email;
        sound = other.sound;
        vibration = other.vibration;
        alarmVideo = other.alarmVideo;
        waiting = other.waiting;
        profileEventAttended = other.profileEventAttended;
        referrerPath = other.referrerPath;
        bingClientId = other.bingClientId;
        bingClientSecret = other.bingClientSecret;
        noteSendPoint = other.noteSendPoint;
        chatPointPerMinute = other.chatPointPerMinute;
        chatCash = other.chatCash;
        checkinPoint = other.checkinPoint;
        talkCreatePoint = other.talkCreatePoint;
        momentCreatePoint = other.momentCreatePoint;
        profileEventPoint = other.profileEventPoint;
        freeTime = other.freeTime;
        rejectTime = other.rejectTime;
        reportBlind = other.reportBlind;
        facebookLike = other.facebookLike;
        facebookShare = other.facebookShare;
        rewardBankCash = other.rewardBankCash;
        rewardPaypalCash = other.rewardPaypalCash;
        facebookShare = other.facebookShare;
        randomSex = other.randomSex;
    }

    @Override
    public void updateFromJson(JSONObject jsonObject) throws JSONException {
        // The parent reads the shared profile keys first. Every getInt, getString and
        // getJSONObject below throws JSONException when its key is missing or of the wrong type,
        // and fields assigned before the failure keep their new values.
        super.updateFromJson(jsonObject);

        point = jsonObject.getInt("user_point");
        cash = jsonObject.getInt("user_cash");
        status = jsonObject.getInt("user_status");
        email = jsonObject.getString("user_email");
        // Flags arrive as strings: only exactly "Y" gives true, so "y" or "N" gives false.
        sound = jsonObject.getString("user_sound").equals("Y");
        vibration = jsonObject.getString("user_vibration").equals("Y");
        alarmVideo = jsonObject.getString("user_alarm_video").equals("Y");
        waiting = jsonObject.getString("user_waiting").equals("Y");
        profileEventAttended = jsonObject.getInt("profile_event_attended");
        // referrerPath comes from the p_type key; referrerId is not read from this payload.
        referrerPath = jsonObject.getString("p_type");

        // Both nested objects are required; a response without bing_translate or app_setting
        // throws here.
        JSONObject bingTranslate = jsonObject.getJSONObject("bing_translate");
        bingClientId = bingTranslate.getString("client_id");
        bingClientSecret = bingTranslate.getString("client_secret");

        JSONObject appSetting = jsonObject.getJSONObject("app_setting");

        noteSendPoint = appSetting.getInt("point_note");
        chatPointPerMinute = appSetting.getInt("point_video_per_minute");
        chatCash = appSetting.getInt("cash_video");
        checkinPoint = appSetting.getInt("point_checkin");
        talkCreatePoint = appSetting.getInt("point_talk");
        momentCreatePoint = appSetting.getInt("point_moment");
        profileEventPoint = appSetting.getInt("point_profile_event");
        freeTime = appSetting.getInt("free_time");
        rejectTime = appSetting.getInt("reject_time");
        reportBlind = appSetting.getInt("report_blind");
        facebookLike = appSetting.getInt("facebook_like");
        facebookShare = appSetting.getInt("facebook_share");
        rewardBankCash = appSetting.getInt("reward_bank_cash");
        rewardPaypalCash = appSetting.getInt("reward_paypal_cash");
        facebookShare = appSetting.getInt("facebook_share");
        randomSex = appSetting.getInt("random_sex");
    }

    /**
     * Both 0 and the -1 default from an empty preferences file count as logged out.
     */
    public boolean isLoggedIn() {
        return uid > 0;
    }

    /**
     * commit() writes synchronously and its boolean result is ignored; each key here must match
     * the one read in loadFromPreferences.
     */
    public void saveToPreferences(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit();
        editor.putInt("uid", uid);
        editor.putString("nickname", nickname);
        editor.putString("email", email);
        editor.putString("profile_image", profileImage);
        editor.putInt("sex", sex);
        editor.putInt("birth", birth);
        editor.putString("motto", motto);
        editor.putString("flag", flag);
        editor.putString("country", country);
        editor.putInt("point", point);
        editor.putInt("cash", cash);
        editor.putInt("status", status);
        editor.putFloat("latitude", latitude);
        editor.putFloat("longitude", longitude);
        editor.putBoolean("sound", sound);
        editor.putBoolean("vibration", vibration);
        editor.putBoolean("alarm_video", alarmVideo);
        editor.putBoolean("waiting", waiting);
        editor.putBoolean("NotifyMessageForeground", notifyMessageForeground);
        editor.putBoolean("NotifyVideoForeground", notifyVideoForeground);
        editor.putBoolean("NotifyMessageBackground", notifyMessageBackground);
        editor.putBoolean("NotifyVideoBackground", notifyVideoBackground);
        editor.putBoolean("NotifyPush", notifyPush);
        editor.putInt("profile_event_attended", profileEventAttended);
        editor.putInt("NoteSendPoint", noteSendPoint);
        editor.putInt("ChatPointPerMinute", chatPointPerMinute);
        editor.putInt("ChatCash", chatCash);
        editor.putInt("CheckinPoint", checkinPoint);
        editor.putInt("TalkCreatePoint", talkCreatePoint);
        editor.putInt("MomentCreatePoint", momentCreatePoint);
        editor.putInt("FreeTime", freeTime);
        editor.putInt("RejectTime", rejectTime);
        editor.putInt("ReportBlind", reportBlind);
        editor.putInt("FacebookLike", facebookLike);
        editor.putInt("FacebookShare", facebookShare);
        editor.putInt("RandomSex", randomSex);
        editor.putString("BingClientId", bingClientId);
        editor.putString("BingCLientSecret", bingClientSecret);

        editor.commit();
    }

    /**
     * Writes only the two referrer keys and leaves the rest of the stored profile as it is. A null
     * value removes its key, so the matching getter then returns an empty string.
     */
    public void saveReferrer(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit();
        editor.putString("ReferrerPath", referrerPath);
        editor.putString("ReferrerID", referrerId);
        editor.commit();
    }
}
