/*
 * Serializable profile of one user, read and written as JSON in two formats. toJson and fromJson
 * use plain keys such as "uid" and mirror each other, while updateFromJson reads the server's
 * "user_"-prefixed keys and throws on a missing one. The other methods derive display text from
 * the fields: an age from the stored birth year, a localized sex and age label, and a distance to
 * another user.
 */
package com.ixlefen.meeting.model;

import ad.jleaveon.v01.R;

import android.content.Context;

import com.ixlefen.meeting.utils.CommonUtils;

import java.io.Serializable;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * User
 */

public class User implements Serializable {
    public int uid;
    public String nickname;
    public String profileImage;
    public int sex; // 0: male, 1: female
    public int birth;
    public String flag;
    public String country;
    public int userPoint;
    public float latitude;
    public float longitude;
    public int busy;
    public boolean online;
    public boolean enabled;
    public String motto;

    /**
     * motto, busy, online, enabled and userPoint are not written. Returns null instead of
     * throwing, for example when put rejects a NaN or infinite coordinate.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", uid);
            jsonObject.put("nickname", nickname);
            jsonObject.put("profile_image", profileImage);
            jsonObject.put("sex", sex);
            jsonObject.put("birth", birth);
            jsonObject.put("flag", flag);
            jsonObject.put("country", country);
            jsonObject.put("latitude", latitude);
            jsonObject.put("longitude", longitude);

            return jsonObject;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Never returns null: a missing or mistyped key prints the stack trace and returns the user
     * with the fields read so far, later fields left at 0, null or 0.0.
     */
    public static User fromJson(JSONObject jsonObject) {
        User user = new User();
        try {
            user.uid = jsonObject.getInt("uid");
            user.nickname = jsonObject.getString("nickname");
            user.profileImage = jsonObject.getString("profile_image");
            user.sex = jsonObject.getInt("sex");
            user.birth = jsonObject.getInt("birth");
            user.flag = jsonObject.getString("flag");
            user.country = jsonObject.getString("country");
            // The cast to float keeps about 7 significant digits of each coordinate.
            user.latitude = (float) jsonObject.getDouble("latitude");
            user.longitude = (float) jsonObject.getDouble("longitude");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return user;
    }

    public void updateFromJson(JSONObject jsonObject) throws JSONException {
        uid = jsonObject.getInt("uid");
        profileImage = jsonObject.getString("user_profile_image");
        nickname = jsonObject.getString("user_nickname");
        birth = jsonObject.getInt("user_birth");
        sex = jsonObject.getInt("user_sex");
        motto = jsonObject.getString("user_motto");
        flag = jsonObject.getString("user_flag");
        country = jsonObject.getString("user_country");
        // user_point is optional and defaults to 0; every other key here is required.
        userPoint = jsonObject.has("user_point") ? jsonObject.getInt("user_point") : 0;
        latitude = (float) jsonObject.getDouble("user_latitude");
        longitude = (float) jsonObject.getDouble("user_longitude");
        busy = jsonObject.getInt("user_busy");
        online = jsonObject.getString("user_online").equals("Y");
    }

    public int getAge() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);

        // birth holds a year and the current year counts as age 1: birth equal to the current year
        // gives 1, one year earlier gives 2, and an unset birth of -1 gives the current year plus
        // 2.
        return year - birth + 1;
    }

    /**
     * Sex 0 selects the male label and any other value, including -1, the female one; label, age
     * and age suffix are joined with no spaces.
     */
    public String getSexAndAgeText(Context context) {
        return String.format("%s%d%s",
                context.getString(sex == 0 ? R.string.common_sex_male : R.string.common_sex_female),
                getAge(),
                context.getString(R.string.common_age)
        );
    }

    /**
     * Produces "nickname (label age)", the title of MyApplication's chat notification.
     */
    public String getNicknameSexAge(Context context) {
        return String.format("%s (%s %d)", nickname, context.getString(sex == 0 ? R.string.common_sex_male : R.string.common_sex_female), getAge());
    }

    public String distanceText(User user) {
        float distance = CommonUtils.calculateDistance(user.latitude, user.longitude, latitude, longitude);
        // Only a distance from 0 up to but not including 5000 is printed, with one decimal and a
        // km suffix in the default locale, so 12.34 becomes "12.3km"; a negative value, or 5000
        // and above, gives the fixed placeholder.
        if (distance < 5000 && distance >= 0) {
            return String.format("%.1fkm", distance);
        } else {
            return "???km";
        }
    }
}
