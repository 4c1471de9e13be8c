/*
 * Talks to a JSON-over-HTTP backend: each public method packs its arguments into form parameters
 * and hands them, with an ApiMethod constant, to request. request looks up the relative path in
 * methodPaths, builds a fresh AsyncHttpClient for that single call, adds the app headers, can show
 * a progress dialog that cancels the call, and POSTs to API_URL plus the path. Replies carry
 * result_code. Zero means success, and parseResult then turns result_data into the ApiResult
 * subclass chosen by the ApiMethod, which goes to the callback. Any other code, a transport error
 * or a JSON error goes to ApiCallback.onFailure instead.
 */
package com.ixlefen.meeting.api;

import ad.jleaveon.v01.R;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

import com.ixlefen.meeting.model.AppSetting;
import com.ixlefen.meeting.model.BalanceInfo;
import com.ixlefen.meeting.model.CallRecord;
import com.ixlefen.meeting.model.ChatInfo;
import com.ixlefen.meeting.model.CurrentUser;
import com.ixlefen.meeting.model.GiftInfo;
import com.ixlefen.meeting.model.GroupInfo;
import com.ixlefen.meeting.model.Moment;
import com.ixlefen.meeting.model.ReportInfo;
import com.ixlefen.meeting.model.Relationship;
import com.ixlefen.meeting.model.User;
import com.ixlefen.meeting.model.UserItem;
import com.ixlefen.meeting.utils.CommonUtils;
import com.ixlefen.meeting.utils.AuthUtils;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless apart from the path table built in the constructor, so one instance can serve many
 * concurrent calls; each call owns its own HTTP client and dialog.
 */
public class ApiClient {
    /**
     * These URL fields are static and not final, so any code can reassign them at runtime.
     */
    public static String WEBSITE_URL = "http://www.meetapp.example";
    public static String API_HOST = "https://api.meetapp.example/";
    /**
     * Evaluated once, when the class initializes: reassigning API_HOST later does not change
     * API_URL, GUIDE_URL or the share image URLs, which keep the old host.
     */
    public static String API_URL = API_HOST + "api/";
    public static String GUIDE_URL = API_HOST + "asset/doc/guide.html";

    /**
     * The three share image URLs are fixed from API_HOST at class load, the same way API_URL is.
     */
    public static String FACEBOOK_IMAGE_URL = API_HOST + "asset/share/facebook.jpg";
    public static String KAKAO_IMAGE_URL = API_HOST + "asset/share/kakao_meetapp.jpg";
    public static String TWITTER_IMAGE_URL = API_HOST + "asset/share/twitter.jpg";

    /**
     * Instance constants rather than static ones, so reading them needs an ApiClient object.
     */
    public final String CHAT_HOST = "chat.meetapp.example";
    public final int CHAT_PORT = 5222;

    /**
     * Shared base for the single handler that request creates per call; subclasses override the
     * JSON success and failure hooks.
     */
    public abstract class BaseResponseHandler extends com.loopj.android.http.JsonHttpResponseHandler {
        @Override
        public boolean getUseSynchronousMode() {
            // Reports asynchronous mode. When the handler is created on a thread with a Looper,
            // such as the main thread, the library then posts its callbacks to that thread instead
            // of running them on its worker thread, which the dialog handling in request needs.
            return false;
        }
    }

    /**
     * Each constant names one server call. Its ordinal is the key into methodPaths, and
     * parseResult switches on it to pick the result type. The constructor gives every constant a
     * path. A new constant with no put would make methodPaths.get return null, and the string
     * concatenation in request would then post to API_URL followed by the text "null".
     */
    enum ApiMethod {
        f_getUpdateInfo,
        f_uploadFiles,

        f_getAreas,
        f_getRooms,
        f_getRoomUserList,
        f_getRoomUserInfo,
        f_enterRoom,
        f_leaveRoom,
        f_setBusy,

        f_register,
        f_registerEmail,
        f_login,
        f_logout,
        f_leaveUser,

        f_getMyInfo,
        f_updateMyInfo,
        f_updateUserLocation,
        f_updateGcmToken,
        f_updateMyProfileImage,

        f_checkin,
        f_getHistory,
        f_facebookShare,
        f_setVideoNotify,
        f_setNotifySound,
        f_setNotifyVibration,

        f_clubList,
        f_clubUserList,

        f_neighbourUserList,
        f_waitingUserList,

        f_talkList,
        f_talkItem,
        f_talkCreate,
        f_talkUpdate,
        f_talkDelete,

        f_momentList,
        f_momentItem,
        f_momentCreate,
        f_momentUpdate,
        f_momentDelete,
        f_momentLike,
        f_momentLikeCancel,
        f_momentReport,

        f_momentCommentList,
        f_momentCommentPost,
        f_momentCommentDelete,
        f_momentCommentMomentList,
        f_momentSendGift,

        f_announceList,
        f_announceQna,
        f_announcePopup,
        f_supportCreate,
        f_reportUser,
        f_noteSend,

        f_getEmoticonList,

        f_requestVideoChat,
        f_acceptVideoChat,
        f_cancelVideoChat,
        f_startVideoChat,
        f_endVideoChat,
        f_sendGift,
        f_sendGiftRandom,

        f_purchaseItem,
        f_purchaseItem_OneStore,
        f_purchaseItem_OneStoreV5,

        f_historyList,
        f_convert2Point,
        f_verifyEmail,
        f_verifyEmailCode,
        f_refundPaypal,
        f_refundGift,
        f_refundBank,

        f_randomSearchRoom,
        f_randomLeaveRoom,
        f_randomStartVideoChat,

        f_facebookLike,
        f_getChargeInfo,
        f_setLineBusy,
        f_getUserStatusList
    }

    /**
     * Maps ApiMethod ordinal to a path relative to API_URL. The constructor fills it and
     * afterwards it is only read, so concurrent requests only perform reads on it.
     */
    HashMap<Integer, String> methodPaths = null;

    /**
     * Registers the path for every ApiMethod. The order of the puts does not matter because each
     * one is keyed by its own ordinal, for example f_setBusy is put before f_enterRoom although it
     * is declared after it.
     */
    public ApiClient() {
        methodPaths = new HashMap<>();
        // For example f_getUpdateInfo resolves to API_URL + "setting/getUpdateInfo" in request.
        methodPaths.put(ApiMethod.f_getUpdateInfo.ordinal(), "setting/getUpdateInfo");
        methodPaths.put(ApiMethod.f_uploadFiles.ordinal(), "upload/images");

        methodPaths.put(ApiMethod.f_getAreas.ordinal(), "room/getAreas");
        methodPaths.put(ApiMethod.f_getRooms.ordinal(), "room/getRooms");
        methodPaths.put(ApiMethod.f_getRoomUserList.ordinal(), "room/getRoomUserList");
        methodPaths.put(ApiMethod.f_getRoomUserInfo.ordinal(), "room/getUserInfo");
        methodPaths.put(ApiMethod.f_setBusy.ordinal(), "room/setBusy");
        methodPaths.put(ApiMethod.f_enterRoom.ordinal(), "room/enterRoom");
        methodPaths.put(ApiMethod.f_leaveRoom.ordinal(), "room/leaveRoom");

        // Account calls: the register, registerEmail and login replies are all parsed into a
        // RoomResult holding a CurrentUser.
        methodPaths.put(ApiMethod.f_register.ordinal(), "user/register");
        methodPaths.put(ApiMethod.f_registerEmail.ordinal(), "user/registerEmail");
        methodPaths.put(ApiMethod.f_login.ordinal(), "user/login");
        methodPaths.put(ApiMethod.f_logout.ordinal(), "user/logout");
        methodPaths.put(ApiMethod.f_leaveUser.ordinal(), "user/leaveUser");

        methodPaths.put(ApiMethod.f_getMyInfo.ordinal(), "user/getProfile");
        methodPaths.put(ApiMethod.f_updateMyInfo.ordinal(), "user/updateProfile");
        methodPaths.put(ApiMethod.f_updateUserLocation.ordinal(), "user/updateLocation");
        methodPaths.put(ApiMethod.f_updateGcmToken.ordinal(), "user/registerGCMToken");
        methodPaths.put(ApiMethod.f_updateMyProfileImage.ordinal(), "user/updateProfileImage");
        methodPaths.put(ApiMethod.f_checkin.ordinal(), "user/checkin");
        methodPaths.put(ApiMethod.f_getHistory.ordinal(), "user/getHistory");
        methodPaths.put(ApiMethod.f_facebookShare.ordinal(), "user/facebookShare");

        methodPaths.put(ApiMethod.f_setVideoNotify.ordinal(), "user/setVideoNotify");
        methodPaths.put(ApiMethod.f_setNotifySound.ordinal(), "user/setNotifySound");
        methodPaths.put(ApiMethod.f_setNotifyVibration.ordinal(), "user/setNotifyVibration");

        // Club and neighbour listings. The three user-list paths share one parse branch that
        // yields a UserListResult.
        methodPaths.put(ApiMethod.f_clubList.ordinal(), "club/getClubList");
        methodPaths.put(ApiMethod.f_clubUserList.ordinal(), "club/getUserList");
        methodPaths.put(ApiMethod.f_neighbourUserList.ordinal(), "neighbour/getUserList");
        methodPaths.put(ApiMethod.f_waitingUserList.ordinal(), "neighbour/getWaitingList");

        methodPaths.put(ApiMethod.f_talkList.ordinal(), "talk/getList");
        methodPaths.put(ApiMethod.f_talkItem.ordinal(), "talk/getItem");
        methodPaths.put(ApiMethod.f_talkCreate.ordinal(), "talk/create");
        methodPaths.put(ApiMethod.f_talkUpdate.ordinal(), "talk/update");
        methodPaths.put(ApiMethod.f_talkDelete.ordinal(), "talk/delete");

        methodPaths.put(ApiMethod.f_momentList.ordinal(), "moment/getList");
        methodPaths.put(ApiMethod.f_momentItem.ordinal(), "moment/getItem");
        methodPaths.put(ApiMethod.f_momentCreate.ordinal(), "moment/create");
        methodPaths.put(ApiMethod.f_momentUpdate.ordinal(), "moment/update");
        methodPaths.put(ApiMethod.f_momentDelete.ordinal(), "moment/delete");
        methodPaths.put(ApiMethod.f_momentLike.ordinal(), "moment/like");
        methodPaths.put(ApiMethod.f_momentLikeCancel.ordinal(), "moment/likeCancel");
        methodPaths.put(ApiMethod.f_momentReport.ordinal(), "moment/report");

        methodPaths.put(ApiMethod.f_momentCommentList.ordinal(), "moment/getCommentList");
        methodPaths.put(ApiMethod.f_momentCommentPost.ordinal(), "moment/postComment");
        methodPaths.put(ApiMethod.f_momentCommentDelete.ordinal(), "moment/deleteComment");
        methodPaths.put(ApiMethod.f_momentCommentMomentList.ordinal(), "moment/searchCommentMomentList");
        methodPaths.put(ApiMethod.f_momentSendGift.ordinal(), "moment/sendGift");

        methodPaths.put(ApiMethod.f_announceList.ordinal(), "announce/getAnnounceList");
        methodPaths.put(ApiMethod.f_announceQna.ordinal(), "announce/getQnaList");
        methodPaths.put(ApiMethod.f_announcePopup.ordinal(), "announce/getPopupList");
        methodPaths.put(ApiMethod.f_supportCreate.ordinal(), "support/create");
        methodPaths.put(ApiMethod.f_reportUser.ordinal(), "support/report");
        methodPaths.put(ApiMethod.f_noteSend.ordinal(), "message/noteSend");

        methodPaths.put(ApiMethod.f_getEmoticonList.ordinal(), "message/getEmoticonList");
        // Paired video-chat calls: request, accept, cancel, start and end, followed by the gift
        // sends for normal and random rooms.
        methodPaths.put(ApiMethod.f_requestVideoChat.ordinal(), "video/requestVideoChat");
        methodPaths.put(ApiMethod.f_acceptVideoChat.ordinal(), "video/acceptVideoChat");
        methodPaths.put(ApiMethod.f_cancelVideoChat.ordinal(), "video/cancelVideoChat");
        methodPaths.put(ApiMethod.f_startVideoChat.ordinal(), "video/startVideoChat");
        methodPaths.put(ApiMethod.f_endVideoChat.ordinal(), "video/endVideoChat");
        methodPaths.put(ApiMethod.f_sendGift.ordinal(), "video/sendGift");
        methodPaths.put(ApiMethod.f_sendGiftRandom.ordinal(), "random/sendGift");

        // Paths are sent exactly as written, including their capitalisation, since they are
        // appended verbatim to API_URL.
        methodPaths.put(ApiMethod.f_purchaseItem.ordinal(), "Iap/purchaseItem");
        methodPaths.put(ApiMethod.f_purchaseItem_OneStore.ordinal(), "Iap_one/purchaseItem");
        methodPaths.put(ApiMethod.f_purchaseItem_OneStoreV5.ordinal(), "Iap_one/purchaseItemV5");

        methodPaths.put(ApiMethod.f_historyList.ordinal(), "history/getHistoryList");
        methodPaths.put(ApiMethod.f_facebookLike.ordinal(), "facebook/like");
        methodPaths.put(ApiMethod.f_getChargeInfo.ordinal(), "history/getChargeInfo");
        methodPaths.put(ApiMethod.f_convert2Point.ordinal(), "refund/convertCash2Point");
        methodPaths.put(ApiMethod.f_verifyEmail.ordinal(), "refund/verifyEmail");
        methodPaths.put(ApiMethod.f_verifyEmailCode.ordinal(), "refund/verifyEmailCode");

        methodPaths.put(ApiMethod.f_refundPaypal.ordinal(), "refund/paypal");
        methodPaths.put(ApiMethod.f_refundGift.ordinal(), "refund/gift");
        methodPaths.put(ApiMethod.f_refundBank.ordinal(), "refund/bank");

        // Random matching flow: searchRoom finds or creates a room, startVideoChat begins it, and
        // leaveRoom returns updated balances.
        methodPaths.put(ApiMethod.f_randomSearchRoom.ordinal(), "random/searchRoom");
        methodPaths.put(ApiMethod.f_randomLeaveRoom.ordinal(), "random/leaveRoom");
        methodPaths.put(ApiMethod.f_randomStartVideoChat.ordinal(), "random/startVideoChat");

        methodPaths.put(ApiMethod.f_setLineBusy.ordinal(), "user/setLineBusy");
        methodPaths.put(ApiMethod.f_getUserStatusList.ordinal(), "user/getUserStatusList");
    }

    /**
     * Runs one API call end to end and returns the client that carries it, so a caller such as
     * getUserStatusList can cancel it later. Exactly one of the callback's two methods is invoked
     * per delivered response. callback may be null, and every call to it is guarded. When
     * showProgress is true, context must be able to host a dialog.
     */
    private com.loopj.android.http.AsyncHttpClient request(boolean showProgress, final Context context, final ApiMethod method, com.loopj.android.http.RequestParams params, final ApiCallback callback) {
        // Looked up on every call. The table is only read after construction, so no locking is
        // needed.
        String path = methodPaths.get(method.ordinal());
        // A new client per call means cancelling from this call's dialog aborts only this request
        // and never another one in flight.
        final com.loopj.android.http.AsyncHttpClient httpClient = new com.loopj.android.http.AsyncHttpClient();
        // Honours the JVM proxy system properties. When http.proxyHost is set and non-empty,
        // http.proxyPort must hold a decimal integer, or Integer.parseInt throws before anything
        // is sent.
        if (System.getProperty("http.proxyHost") != null && !System.getProperty("http.proxyHost").isEmpty()) {
            httpClient.setProxy(System.getProperty("http.proxyHost"), Integer.parseInt(System.getProperty("http.proxyPort")));
        }

        final ProgressDialog dialog;
        if (showProgress) {
            // The message comes from the string resource msg_please_wait, so it follows the app's
            // locale.
            dialog = ProgressDialog.show(context, null, context.getString(R.string.msg_please_wait));
        } else {
            dialog = null;
        }
        if (null != dialog) {
            // The back button may cancel the dialog, but a touch outside it may not, so the wait
            // can't be dismissed by accident.
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (null != httpClient) {
                        // Passing true lets the library interrupt the request even if it is
                        // already running. Because the client belongs to this call alone, only
                        // this request is aborted.
                        httpClient.cancelAllRequests(true);
                    }
                }
            });
        }

        // For example f_login gives API_URL + "user/login", which becomes the host followed by
        // "api/user/login".
        String url = API_URL + path;
        // 25000 ms is 25 seconds. setTimeout sets both limits, and the next two lines set the
        // connect and response limits again explicitly to the same value.
        httpClient.setTimeout(25000);
        httpClient.setConnectTimeout(25000);
        httpClient.setResponseTimeout(25000);

        // The headers must be on the client before post is called so that they travel with this
        // request.
        addHeaders(context, httpClient);
        // Always a POST with form-encoded params, even for read-only calls. getUpdateInfo passes
        // null params.
        httpClient.post(url, params, new BaseResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Dismissed before the callback so that a callback which shows its own UI does not
                // sit under the wait dialog.
                if (null != dialog) {
                    dialog.dismiss();
                }

                String msg = context.getString(R.string.msg_api_error);
                if (null != callback) {
                    // The error text is the msg_api_error resource with the throwable's localized
                    // message appended directly, with no separator in between.
                    callback.onFailure(statusCode, msg + throwable.getLocalizedMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject errorResponse) {
                if (null != dialog) {
                    dialog.dismiss();
                }

                String msg = context.getString(R.string.msg_network_error);
                if (null != callback) {
                    // errCode here is the HTTP status from the library, not a server result_code.
                    callback.onFailure(statusCode, msg);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // The dismiss is wrapped on its own so that an exception while closing the dialog,
                // for example when its screen is already gone, cannot stop the result from
                // reaching the callback below.
                try {
                    if (null != dialog) {
                        dialog.dismiss();
                    }
                } catch (Exception err) {
                    err.printStackTrace();
                }

                try {
                    // The server signals success with result_code 0 inside an HTTP success
                    // response. For example {"result_code":3,"result_msg":"denied"} becomes
                    // onFailure(3, "denied"). In that case errCode is the server's code rather
                    // than an HTTP status, so callers can't tell the two kinds of errCode apart by
                    // type alone.
                    int resultCode = response.getInt("result_code");
                    if (resultCode == 0) {
                        // parseResult can return null, either when result_data is missing or JSON
                        // null, or when the method has no parse branch. onSuccess is still called,
                        // with null.
                        ApiResult result = parseResult(method, response);
                        if (null != result) {
                            // Lets the callback reach the client that produced this result. It is
                            // skipped when there is no result object to carry it.
                            result.request = httpClient;
                        }
                        if (null != callback) {
                            callback.onSuccess(result);
                        }
                    } else {
                        String msg = response.getString("result_msg");
                        if (null != callback) {
                            callback.onFailure(resultCode, msg);
                        }
                    }
                } catch (JSONException err) {
                    // Reached when result_code or result_msg is missing, or when any key that
                    // parseResult reads is absent or has the wrong type. The whole call then fails
                    // with the HTTP status, usually a 2xx code, and the msg_jsonparse_error text.
                    err.printStackTrace();

                    String msg = context.getString(R.string.msg_jsonparse_error);
                    if (null != callback) {
                        callback.onFailure(statusCode, msg);
                    }
                }
            }
        });

        return httpClient;
    }

    /**
     * Turns result_data into a typed result according to method. Some branches expect a JSON
     * object and others an array, and a mismatch throws a JSONException that request reports as a
     * parse failure. Several branches store server fields into model fields with unrelated names,
     * and the exact key-to-field pairs are given at each case. org.json's getInt also accepts
     * numeric strings, so "5" and 5 both read as 5.
     */
    private ApiResult parseResult(ApiMethod method, JSONObject response) throws JSONException {
        // isNull is true both when the key is absent and when it holds JSON null. Either way there
        // is no result object, and the caller gets onSuccess(null).
        if (response.isNull("result_data")) {
            return null;
        }

        switch (method) {
            case f_getUpdateInfo: {
                JSONObject data = response.getJSONObject("result_data");

                UpdateInfoResult result = new UpdateInfoResult();
                // force_update is kept as the raw integer the server sent, with no conversion to a
                // boolean.
                result.forceUpdate = data.getInt("force_update");
                result.packageName = data.getString("package");
                result.updateMessage = data.getString("update_msg");
                return result;
            }

            case f_uploadFiles: {
                JSONObject data = response.getJSONObject("result_data");
                FileUploadResult result = new FileUploadResult();

                // The URL order is preserved, so the URLs match the server's order, which
                // FileUploadResult initialises as an empty list.
                JSONArray urls = data.getJSONArray("file_urls");
                for (int i = 0; i < urls.length(); i++) {
                    result.fileUrls.add(urls.getString(i));
                }
                return result;
            }

            case f_register:
            case f_registerEmail:
            case f_login:
            case f_getMyInfo:
            case f_updateMyInfo:
            case f_updateMyProfileImage: {
                // All six methods read result_data itself as the user object, not a nested key.
                // That object is handed whole to CurrentUser.updateFromJson.
                JSONObject data = response.getJSONObject("result_data");

                RoomResult result = new RoomResult();
                result.user = new CurrentUser();
                result.user.updateFromJson(data);
                return result;
            }

            case f_clubList: {
                // Each club is stored in a GiftInfo: id goes to giftId, club_users to price, name
                // to giftName and image_url to giftImage. Code that reads ClubListResult must use
                // those field names.
                JSONArray data = response.getJSONArray("result_data");

                ClubListResult result = new ClubListResult();
                result.clubs = new ArrayList<>();
                for (int i = 0; i < data.length(); i++) {
                    JSONObject item = data.getJSONObject(i);
                    GiftInfo gift = new GiftInfo();
                    gift.giftId = item.getInt("id");
                    gift.price = item.getInt("club_users");
                    gift.giftName = item.getString("name");
                    gift.giftImage = item.getString("image_url");
                    result.clubs.add(gift);
                }
                return result;
            }

            case f_clubUserList:
            case f_neighbourUserList:
            case f_waitingUserList: {
                // Shared by the club, neighbour and waiting lists. Each array element is one flat
                // user object given to User.updateFromJson. An empty array gives an empty list,
                // not null.
                JSONArray data = response.getJSONArray("result_data");
                UserListResult result = new UserListResult();
                result.users = new ArrayList<>();
                for (int i = 0; i < data.length(); i++) {
                    JSONObject item = (JSONObject) data.get(i);
                    User user = new User();
                    user.updateFromJson(item);
                    result.users.add(user);
                }
                return result;
            }

            case f_talkList: {
                // Each talk goes into a GroupInfo. The owner is read from the same flat item. id
                // goes to groupId, title to groupName, desc to groupImage, image_urls to members
                // and create_date to intro.
                JSONArray data = response.getJSONArray("result_data");
                TalkListResult result = new TalkListResult();
                result.talks = new ArrayList<>();
                for (int i = 0; i < data.length(); i++) {
                    JSONObject item = data.getJSONObject(i);
                    GroupInfo group = new GroupInfo();
                    group.owner = new User();
                    group.owner.updateFromJson(item);
                    group.groupId = item.getInt("id");
                    group.groupName = item.getString("title");
                    group.groupImage = item.getString("desc");
                    // Splitting on '#' turns "a.jpg#b.jpg" into two entries. An empty string gives
                    // one empty entry, and trailing separators are dropped, so "a.jpg#" gives one
                    // entry.
                    group.members = item.getString("image_urls").split("#");
                    group.intro = item.getString("create_date");
                    result.talks.add(group);
                }
                return result;
            }

            case f_momentList: {
                // Each item holds both the author's user fields and the moment's own fields in one
                // flat object. Unlike f_momentItem, liked is not read here and stays at its
                // default.
                JSONArray data = response.getJSONArray("result_data");
                MomentListResult result = new MomentListResult();
                result.moments = new ArrayList<>();
                for (int i = 0; i < data.length(); i++) {
                    JSONObject item = data.getJSONObject(i);
                    Moment moment = new Moment();
                    moment.user = new User();
                    moment.user.updateFromJson(item);
                    moment.id = item.getInt("id");
                    moment.category = item.getInt("category");
                    moment.title = item.getString("title");
                    moment.desc = item.getString("desc");
                    // The same '#' splitting rule applies as for talks: createMoment's imageUrls
                    // must join several URLs with '#' for them to come back as separate entries.
                    moment.images = item.getString("image_urls").split("#");
                    moment.visitCount = item.getInt("visit_count");
                    moment.commentCount = item.getInt("comment_count");
                    moment.likeCount = item.getInt("like_count");
                    moment.reportCount = item.getInt("report_count");
                    moment.status = item.getInt("status");
                    moment.createDate = item.getString("create_date");
                    result.moments.add(moment);
                }
                return result;
            }

            case f_momentItem: {
                // Same mapping as one element of f_momentList, plus is_like. Only the value 1
                // makes liked true, and 0 or any other number gives false.
                JSONObject data = response.getJSONObject("result_data");
                MomentItemResult result = new MomentItemResult();
                Moment moment = new Moment();
                moment.user = new User();
                moment.user.updateFromJson(data);
                moment.id = data.getInt("id");
                moment.category = data.getInt("category");
                moment.title = data.getString("title");
                moment.desc = data.getString("desc");
                moment.images = data.getString("image_urls").split("#");
                moment.visitCount = data.getInt("visit_count");
                moment.commentCount = data.getInt("comment_count");
                moment.likeCount = data.getInt("like_count");
                moment.reportCount = data.getInt("report_count");
                moment.status = data.getInt("status");
                moment.createDate = data.getString("create_date");
                moment.liked = (data.getInt("is_like") == 1);
                result.moment = moment;
                return result;
            }

            case f_momentCommentList: {
                // Comments are stored in CallRecord: id goes to callId, comment to startTime, date
                // to endTime, order to duration and depth to callStatus. The author is read from
                // the same flat item into caller.
                JSONArray data = response.getJSONArray("result_data");
                MomentCommentListResult result = new MomentCommentListResult();
                result.comments = new ArrayList<>();
                for (int i = 0; i < data.length(); i++) {
                    JSONObject item = data.getJSONObject(i);
                    CallRecord comment = new CallRecord();
                    comment.caller = new User();
                    comment.caller.updateFromJson(item);
                    comment.callId = item.getInt("id");
                    comment.startTime = item.getString("comment");
                    comment.endTime = item.getString("date");

                    comment.duration = item.getInt("order");
                    comment.callStatus = item.getInt("depth");
                    result.comments.add(comment);
                }
                return result;
            }

            case f_momentCommentPost: {
                // Only the new comment's id, order and depth come back. caller and the text fields
                // stay unset, so the caller must fill them from what it posted.
                JSONObject data = response.getJSONObject("result_data");
                MomentCommentPostResult result = new MomentCommentPostResult();
                CallRecord comment = new CallRecord();
                comment.callId = data.getInt("id");
                comment.duration = data.getInt("order");
                comment.callStatus = data.getInt("depth");
                result.comment = comment;
                return result;
            }

            case f_announceList:
            case f_announceQna:
            case f_announcePopup: {
                // All three announcement lists share this parse. Each element goes into a
                // ChatInfo: id goes to chatId, title to chatName, desc to chatMotto, image_url to
                // chatImage and date to chatFlag.
                JSONArray data = response.getJSONArray("result_data");
                AnnounceListResult result = new AnnounceListResult();
                result.announces = new ArrayList<>();
                for (int i = 0; i < data.length(); i++) {
                    JSONObject item = data.getJSONObject(i);
                    ChatInfo chat = new ChatInfo();
                    chat.chatId = item.getInt("id");
                    chat.chatName = item.getString("title");
                    chat.chatMotto = item.getString("desc");
                    chat.chatImage = item.getString("image_url");
                    chat.chatFlag = item.getString("date");
                    result.announces.add(chat);
                }
                return result;
            }

            case f_getAreas: {
                // Areas are stored in AppSetting: id goes to fontSize and name to language.
                JSONArray data = response.getJSONArray("result_data");
                AreaListResult result = new AreaListResult();
                result.areas = new ArrayList<>();
                for (int i = 0; i < data.length(); i++) {
                    JSONObject item = (JSONObject) data.get(i);
                    AppSetting setting = new AppSetting();
                    setting.fontSize = item.getInt("id");
                    setting.language = item.getString("name");
                    result.areas.add(setting);
                }
                return result;
            }

            case f_getRooms: {
                // Rooms are stored in BalanceInfo: id goes to cash, areaid to point, name to
                // description and number to balanceType.
                JSONArray data = response.getJSONArray("result_data");
                RoomListResult result = new RoomListResult();
                result.rooms = new ArrayList<>();
                for (int i = 0; i < data.length(); i++) {
                    JSONObject item = (JSONObject) data.get(i);
                    BalanceInfo room = new BalanceInfo();
                    room.cash = item.getInt("id");
                    room.point = item.getInt("areaid");
                    room.description = item.getString("name");
                    room.balanceType = item.getInt("number");
                    result.rooms.add(room);
                }
                return result;
            }

            case f_getRoomUserList: {
                JSONArray data = response.getJSONArray("result_data");
                RoomUserListResult result = new RoomUserListResult();
                result.users = new ArrayList<>();
                for (int i = 0; i < data.length(); i++) {
                    JSONObject item = data.getJSONObject(i);
                    // Each room member is a UserItem. user comes from the flat item, and rank
                    // holds the integer room_user_busy.
                    UserItem user = new UserItem();
                    user.user = new User();
                    user.user.updateFromJson(item);
                    user.rank = item.getInt("room_user_busy");
                    result.users.add(user);
                }
                return result;
            }

            case f_getRoomUserInfo: {
                JSONObject data = response.getJSONObject("result_data");
                RoomUserInfoResult result = new RoomUserInfoResult();
                result.user = new User();
                result.user.updateFromJson(data);
                return result;
            }

            case f_requestVideoChat:
            case f_acceptVideoChat: {
                // Both calls return the room in a Relationship: room_id goes to relationId,
                // room_base to nickname, room_name to memo and chat_max_time to relationType.
                // blocked is true only when is_ai is exactly 1.
                JSONObject data = response.getJSONObject("result_data");
                VideoChatResult result = new VideoChatResult();
                result.room = new Relationship();
                result.room.relationId = data.getInt("room_id");
                result.room.nickname = data.getString("room_base");
                result.room.memo = data.getString("room_name");
                result.room.relationType = data.getInt("chat_max_time");
                result.room.blocked = (data.getInt("is_ai") == 1);
                return result;
            }

            case f_randomSearchRoom: {
                // Unlike the request and accept calls, the room id comes from "id" here, not
                // "room_id". The joining user's id goes into to.uid, and chat_max_time is not
                // read.
                JSONObject data = response.getJSONObject("result_data");
                VideoChatResult result = new VideoChatResult();
                result.room = new Relationship();
                result.room.relationId = data.getInt("id");
                result.room.nickname = data.getString("room_base");
                result.room.memo = data.getString("room_name");
                result.room.to = new User();
                result.room.to.uid = data.getInt("join_uid");
                result.room.from = new User();
                // The creator is sent either as a full user object or only as an id
                if (data.has("create_user")) {
                    result.room.from.updateFromJson(data.getJSONObject("create_user"));
                    // Returning early means create_uid is never read when create_user is present,
                    // so the server needs to send only one of the two keys.
                    return result;
                }
                result.room.from.uid = data.getInt("create_uid");
                return result;
            }

            case f_startVideoChat:
            case f_randomStartVideoChat: {
                // Only the room id and chat_max_time are read. The rest of the Relationship stays
                // at its defaults.
                JSONObject data = response.getJSONObject("result_data");
                VideoChatResult result = new VideoChatResult();
                result.room = new Relationship();
                result.room.relationId = data.getInt("room_id");
                result.room.relationType = data.getInt("chat_max_time");
                return result;
            }

            case f_endVideoChat:
            case f_randomLeaveRoom: {
                // Both calls return the caller's point and cash after the chat ends.
                JSONObject data = response.getJSONObject("result_data");
                PointResult result = new PointResult();
                result.point = data.getInt("point");
                result.cash = data.getInt("cash");
                return result;
            }

            case f_sendGift:
            case f_sendGiftRandom: {
                // Returns two pairs of values: point and cash, and gift_point and gift_cash.
                JSONObject data = response.getJSONObject("result_data");
                GiftResult result = new GiftResult();
                result.point = data.getInt("point");
                result.cash = data.getInt("cash");
                result.giftPoint = data.getInt("gift_point");
                result.giftCash = data.getInt("gift_cash");
                return result;
            }

            case f_facebookLike:
            case f_purchaseItem:
            case f_purchaseItem_OneStore:
            case f_purchaseItem_OneStoreV5: {
                // Facebook like and the three store purchase paths share one reply shape: point
                // and purchased_point.
                JSONObject data = response.getJSONObject("result_data");
                PurchaseResult result = new PurchaseResult();
                result.point = data.getInt("point");
                result.purchasedPoint = data.getInt("purchased_point");
                return result;
            }

            case f_historyList: {
                // History rows are stored in ReportInfo: id goes to reportId, title to reason,
                // desc to detail, value to targetUid, value_total to reportType and date to memo.
                JSONArray data = response.getJSONArray("result_data");
                HistoryListResult result = new HistoryListResult();
                result.items = new ArrayList<>();
                for (int i = 0; i < data.length(); i++) {
                    JSONObject item = data.getJSONObject(i);
                    ReportInfo history = new ReportInfo();
                    history.reportId = item.getInt("id");
                    history.reason = item.getString("title");
                    history.detail = item.getString("desc");
                    history.targetUid = item.getInt("value");
                    history.reportType = item.getInt("value_total");
                    history.memo = item.getString("date");
                    result.items.add(history);
                }
                return result;
            }

            case f_getEmoticonList: {
                JSONArray data = response.getJSONArray("result_data");
                EmoticonResult result = new EmoticonResult();
                result.emoticons = new ArrayList<>();
                for (int i = 0; i < data.length(); i++) {
                    JSONObject item = data.getJSONObject(i);
                    // Keeps only the emoticon string from each element, in server order.
                    result.emoticons.add(item.getString("emoticon"));
                }
                return result;
            }

            case f_convert2Point:
            case f_refundPaypal:
            case f_refundGift:
            case f_refundBank:
            case f_noteSend:
            case f_facebookShare:
            case f_checkin: {
                // Seven unrelated calls share this branch. Each one returns only the caller's
                // point and cash balance.
                JSONObject data = response.getJSONObject("result_data");
                PointResult result = new PointResult();
                result.point = data.getInt("point");
                result.cash = data.getInt("cash");
                return result;
            }

            case f_getChargeInfo: {
                JSONObject data = response.getJSONObject("result_data");
                ChargeInfoResult result = new ChargeInfoResult();
                result.point = data.getInt("point");
                result.cash = data.getInt("cash");
                // fbLike is true only when fb_like is exactly 1.
                result.fbLike = (data.getInt("fb_like") == 1);
                return result;
            }

            case f_getUserStatusList: {
                JSONArray data = response.getJSONArray("result_data");
                UserStatusResult result = new UserStatusResult();
                result.users = new ArrayList<>();
                for (int i = 0; i < data.length(); i++) {
                    JSONObject item = data.getJSONObject(i);
                    // online and alarm_video stay as raw strings while busy and point are
                    // integers, so callers compare them as the server encodes them.
                    UserStatusResult.UserStatus user = new UserStatusResult.UserStatus();
                    user.id = item.getInt("id");
                    user.online = item.getString("online");
                    user.busy = item.getInt("busy");
                    user.alarmVideo = item.getString("alarm_video");
                    user.point = item.getInt("point");
                    result.users.add(user);
                }
                return result;
            }
        }
        // Reached by every method without a case above, for example f_logout, f_enterRoom,
        // f_momentLike and f_momentSendGift. Their callbacks receive onSuccess(null).
        return null;
    }

    /**
     * Adds the same app-identifying headers to every request. The values are read when each call
     * starts, so a new auth token or app language takes effect from the next request. The language
     * comes from the server_lang string resource and therefore follows the device's resource
     * configuration.
     */
    private void addHeaders(Context context, final com.loopj.android.http.AsyncHttpClient httpClient) {
        httpClient.addHeader("App-Class", String.valueOf(100));
        httpClient.addHeader("App-Version-Code", String.valueOf(CommonUtils.getVersionCode(context)));
        httpClient.addHeader("App-Version-Name", CommonUtils.getVersionName(context));
        httpClient.addHeader("App-Package", context.getApplicationContext().getPackageName());
        httpClient.addHeader("App-Did", CommonUtils.getDeviceId(context));
        httpClient.addHeader("App-X-Auth", AuthUtils.getAuthToken(context));
        httpClient.addHeader("App-Lang", context.getString(R.string.server_lang));
    }

    /**
     * Adds seven lowercased android.os.Build fields to the form. Only register and registerEmail
     * call this, so login and the other calls don't send them.
     */
    private void addDeviceInfo(com.loopj.android.http.RequestParams params) {
        params.put("Build_FINGERPRINT", Build.FINGERPRINT.toLowerCase());
        params.put("Build_MODEL", Build.MODEL.toLowerCase());
        params.put("Build_MANUFACTURER", Build.MANUFACTURER.toLowerCase());
        params.put("Build_BRAND", Build.BRAND.toLowerCase());
        params.put("Build_DEVICE", Build.DEVICE.toLowerCase());
        params.put("Build_PRODUCT", Build.PRODUCT.toLowerCase());
        params.put("Build_SERIAL", Build.SERIAL.toLowerCase());
    }

    /**
     * Sends no form parameters and shows no dialog. A success gives an UpdateInfoResult.
     */
    public void getUpdateInfo(Context context, final ApiCallback callback) {
        request(false, context, ApiMethod.f_getUpdateInfo, null, callback);
    }

    /**
     * Base of every typed result. request stores the client that carried the call in request, so a
     * callback can reach it, for example to cancel requests still running on it.
     */
    public static class ApiResult {
        public com.loopj.android.http.AsyncHttpClient request;
    }

    public static class UpdateInfoResult extends ApiResult {
        public int forceUpdate;
        public String packageName;
        public String updateMessage;
    }

    /**
     * Starts as an empty list so that it is never null, even when file_urls is an empty array.
     */
    public static class FileUploadResult extends ApiResult {
        public List<String> fileUrls = new ArrayList<>();
    }

    /**
     * Has no parse branch, so a success reaches the callback as onSuccess(null).
     */
    public void updateGcmToken(Context context, String deviceId, String gcmToken, final ApiCallback callback) {
        final com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        params.put("device_id", deviceId);
        params.put("gcm_token", gcmToken);

        request(false, context, ApiMethod.f_updateGcmToken, params, callback);
    }

    /**
     * Unlike register, this sends only the credentials and device identifiers, plus the Build
     * fields from addDeviceInfo. A success gives a RoomResult.
     */
    public void registerEmail(final Context context, String loginType, String email, String password, String deviceId, String gcmToken, final ApiCallback callback) {
        final com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        params.put("login_type", loginType);
        params.put("email", email);
        params.put("password", password);

        params.put("device_id", deviceId);
        params.put("gcm_token", gcmToken);
        addDeviceInfo(params);

        request(false, context, ApiMethod.f_registerEmail, params, callback);
    }

    /**
     * Creates an account with its full profile in one call, without a progress dialog. A success
     * gives a RoomResult with the new CurrentUser.
     */
    public void register(final Context context, String loginType, String email, String password,
            String profileImage, String nickname, String motto, int sex, int birth, String deviceId, String gcmToken,
            boolean alarmNote, boolean alarmVideo, String path, String partner, final ApiCallback callback) {
        final com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        params.put("login_type", loginType);
        params.put("email", email);
        params.put("password", password);
        params.put("device_id", deviceId);
        params.put("gcm_token", gcmToken);

        params.put("motto", motto);
        params.put("profile_image", profileImage);
        params.put("nickname", nickname);
        params.put("sex", sex);
        params.put("birth", birth);
        // Booleans travel as "Y" or "N", so alarmNote true is sent as alarm_note=Y. updateMyInfo
        // and the notification setters use the same encoding.
        params.put("alarm_note", alarmNote ? "Y" : "N");
        params.put("alarm_video", alarmVideo ? "Y" : "N");
        params.put("path", path);
        params.put("partner", partner);
        addDeviceInfo(params);

        request(false, context, ApiMethod.f_register, params, callback);
    }

    /**
     * The push token goes under device_token here, while register and updateGcmToken send it as
     * gcm_token. No Build fields are added.
     */
    public void login(Context context, String deviceId, String type, String email, String password, String deviceToken, String path, String partner, final ApiCallback callback) {
        final com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        params.put("device_id", deviceId);
        params.put("login_type", type);
        params.put("email", email);
        params.put("password", password);
        params.put("device_token", deviceToken);

        params.put("path", path);
        params.put("partner", partner);

        request(false, context, ApiMethod.f_login, params, callback);
    }

    /**
     * alarm_video travels with the logout, as "Y" or "N". The reply has no parse branch, so the
     * result is null.
     */
    public void logout(Context context, int uid, String deviceId, boolean alarmVideo, final ApiCallback callback) {
        final com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        params.put("uid", uid);
        params.put("device_id", deviceId);
        params.put("alarm_video", alarmVideo ? "Y" : "N");

        request(false, context, ApiMethod.f_logout, params, callback);
    }

    public void leaveUser(Context context, int uid, String deviceId, final ApiCallback callback) {
        final com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        params.put("uid", uid);
        params.put("device_id", deviceId);

        request(false, context, ApiMethod.f_leaveUser, params, callback);
    }

    /**
     * Shows the wait dialog. There is no parse branch, so success means result_code 0 and a null
     * result, as it does for verifyEmailCode.
     */
    public void verifyEmail(Context context, int uid, String email, final ApiCallback callback) {
        final com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        params.put("uid", uid);
        params.put("email", email);

        request(true, context, ApiMethod.f_verifyEmail, params, callback);
    }

    public void verifyEmailCode(Context context, int uid, String email, String code, final ApiCallback callback) {
        final com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        params.put("uid", uid);
        params.put("email", email);
        params.put("code", code);

        request(true, context, ApiMethod.f_verifyEmailCode, params, callback);
    }

    /**
     * No dialog is shown. A success gives a RoomResult with the refreshed CurrentUser.
     */
    public void getMyInfo(Context context, int uid, String deviceId, final ApiCallback callback) {
        final com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        params.put("uid", uid);
        params.put("device_id", deviceId);

        request(false, context, ApiMethod.f_getMyInfo, params, callback);
    }

    public void updateUserLocation(Context context, int uid, float latitude, float longitude, final ApiCallback callback) {
        final com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        params.put("uid", uid);
        // The floats are boxed so that RequestParams' Object overload of put accepts them.
        params.put("latitude", Float.valueOf(latitude));
        params.put("longitude", Float.valueOf(longitude));

        request(false, context, ApiMethod.f_updateUserLocation, params, callback);
    }

    /**
     * Sends the whole profile and settings in one form, with every flag encoded as "Y" or "N", and
     * shows the wait dialog. A success gives a RoomResult with the updated user.
     */
    public void updateMyInfo(Context context, int uid, String profileImage, String email, String nickname,
            int sex, int birth, String motto, boolean alarmNote, boolean alarmVideo, boolean sound, boolean vibration, boolean waiting, String countryCode, final ApiCallback callback) {
        final com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        params.put("uid", uid);
        params.put("profile_image", profileImage);
        params.put("nickname", nickname);
        params.put("email", email);
        params.put("sex", sex);
        params.put("birth", birth);
        params.put("motto", motto);
        params.put("alarm_note", alarmNote ? "Y" : "N");
        params.put("sound", sound ? "Y" : "N");
        params.put("vibration", vibration ? "Y" : "N");
        params.put("alarm_video", alarmVideo ? "Y" : "N");
        params.put("waiting", waiting ? "Y" : "N");
        params.put("country_code", countryCode);

        request(true, context, ApiMethod.f_updateMyInfo, params, callback);
    }

    public void updateMyProfileImage(Context context, int uid, String profileImage, final ApiCallback callback) {
        final com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        params.put("uid", uid);
        params.put("profile_image", profileImage);

        request(true, context, ApiMethod.f_updateMyProfileImage, params, callback);
    }

    /**
     * Shows the wait dialog. A success gives a PointResult with the new balances.
     */
    public void checkin(Context context, int uid, final ApiCallback callback) {
        final com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        params.put("uid", uid);

        request(true, context, ApiMethod.f_checkin, params, callback);
    }

    /**
     * The three notification setters send one "Y" or "N" flag each, show no dialog and return a
     * null result.
     */
    public void setVideoNotify(Context context, int uid, boolean alarmVideo, final ApiCallback callback) {
        final com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        params.put("uid", uid);
        params.put("alarm_video", alarmVideo ? "Y" : "N");

        request(false, context, ApiMethod.f_setVideoNotify, params, callback);
    }

    public void setNotifySound(Context context, int uid, boolean notifySound, final ApiCallback callback) {
        final com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        params.put("uid", uid);
        params.put("notify_sound", notifySound ? "Y" : "N");

        request(false, context, ApiMethod.f_setNotifySound, params, callback);
    }

    public void setNotifyVibration(Context context, int uid, boolean notifyVibration, final ApiCallback callback) {
        final com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        params.put("uid", uid);
        params.put("notify_vibration", notifyVibration ? "Y" : "N");

        request(false, context, ApiMethod.f_setNotifyVibration, params, callback);
    }

    /**
     * Paged through offset and limit. The other filters are sent as integers with no checks here,
     * and the reply is parsed as a UserListResult.
     */
    public void getClubUserList(Context context, int uid, int club, int sex, int area, int sort, int offset, int limit, final ApiCallback callback) {
        final com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        params.put("uid", uid);
        params.put("club", club);
        params.put("sex", sex);
        params.put("area", area);
        params.put("sort", sort);
        params.put("offset", offset);
        params.put("limit", limit);

        request(false, context, ApiMethod.f_clubUserList, params, callback);
    }

    /**
     * Filled for f_clubList. Each club lives in a GiftInfo, with the field mapping described in
     * parseResult.
     */
    public static class ClubListResult extends ApiResult {
        public ArrayList<GiftInfo> clubs;
    }

    /**
     * Shared by the club user, neighbour and waiting lists.
     */
    public static class UserListResult extends ApiResult {
        public ArrayList<User> users;
    }

    /**
     * Talks live in GroupInfo, with the field mapping described in parseResult.
     */
    public static class TalkListResult extends ApiResult {
        public List<GroupInfo> talks;
    }

    public static class MomentListResult extends ApiResult {
        public List<Moment> moments;
    }

    public static class MomentItemResult extends ApiResult {
        public Moment moment;
    }

    /**
     * Comments live in CallRecord, with the field mapping described in parseResult.
     */
    public static class MomentCommentListResult extends ApiResult {
        public List<CallRecord> comments;
    }

    /**
     * Holds only the id, order and depth of the new comment.
     */
    public static class MomentCommentPostResult extends ApiResult {
        public CallRecord comment;
    }

    /**
     * Shared by the announcement, Q&A and popup lists. Each entry is a ChatInfo.
     */
    public static class AnnounceListResult extends ApiResult {
        public ArrayList<ChatInfo> announces;
    }

    /**
     * Rows live in ReportInfo, with the field mapping described in parseResult.
     */
    public static class HistoryListResult extends ApiResult {
        public List<ReportInfo> items;
    }

    /**
     * Areas live in AppSetting: fontSize holds the area id and language holds its name.
     */
    public static class AreaListResult extends ApiResult {
        public ArrayList<AppSetting> areas;
    }

    /**
     * Rooms live in BalanceInfo: cash holds the room id and point holds the area id.
     */
    public static class RoomListResult extends ApiResult {
        public ArrayList<BalanceInfo> rooms;
    }

    /**
     * Filled only by f_getChargeInfo.
     */
    public static class ChargeInfoResult extends ApiResult {
        public int point;
        public int cash;
        public boolean fbLike;
    }

    /**
     * One entry per user in the reply. The nested class mirrors the JSON keys one to one.
     */
    public static class UserStatusResult extends ApiResult {
        public static class UserStatus {
            public int id;
            public String online;
            public int busy;
            public String alarmVideo;
            public int point;
        }

        public ArrayList<UserStatus> users;
    }

    public static class RoomUserListResult extends ApiResult {
        public ArrayList<UserItem> users;
    }

    /**
     * Filled by the request, accept, start and random-room calls. Which Relationship fields are
     * set depends on the call.
     */
    public static class VideoChatResult extends ApiResult {
        public Relationship room;
    }

    public static class RoomUserInfoResult extends ApiResult {
        public User user;
    }

    /**
     * The balance reply shared by the end-chat, random-leave, refund, convert, note, share and
     * check-in calls.
     */
    public static class PointResult extends ApiResult {
        public int point;
        public int cash;
    }

    /**
     * Shared by facebookLike and the three purchase calls.
     */
    public static class PurchaseResult extends ApiResult {
        public int point;
        public int purchasedPoint;
    }

    /**
     * user holds the CurrentUser returned by the register, login and profile calls.
     */
    public static class RoomResult extends ApiResult {
        public CurrentUser user;
    }

    /**
     * Filled by sendGift and sendGiftRandom.
     */
    public static class GiftResult extends ApiResult {
        public int point;
        public int cash;
        public int giftPoint;
        public int giftCash;
    }

    public static class EmoticonResult extends ApiResult {
        public ArrayList<String> emoticons;
    }

    /**
     * Uploads the files as one multipart field, "files[]". A success gives a FileUploadResult with
     * the server URLs in order.
     */
    public void uploadFiles(final Context context, int category, String[] filePaths, final ApiCallback callback) {
        final com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        params.put("category", category);
        ArrayList<File> files = new ArrayList<>();
        for (int i = 0; i < filePaths.length; i++) {
            File file = new File(filePaths[i]);
            files.add(file);
        }
        try {
            // When this put throws FileNotFoundException, the trace is only printed and the
            // request below is still sent with the category alone.
            params.put("files[]", files.toArray(new File[files.size()]));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        request(true, context, ApiMethod.f_uploadFiles, params, callback);
    }

    /**
     * Shows the wait dialog. The reply is a VideoChatResult whose creator comes either from
     * create_user or from create_uid.
     */
    public void searchRandomRoom(Context context, int uid, long favSex, final ApiCallback callback) {
        final com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        params.put("uid", uid);
        params.put("fav_sex", favSex);

        request(true, context, ApiMethod.f_randomSearchRoom, params, callback);
    }

    /**
     * No dialog is shown. The reply carries the new room in a VideoChatResult, and acceptVideoChat
     * returns the same shape but does show the dialog.
     */
    public void requestVideoChat(Context context, int uid, int fromUid, int toUid, final ApiCallback callback) {
        final com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        params.put("uid", uid);
        params.put("from_uid", fromUid);
        params.put("to_uid", toUid);

        request(false, context, ApiMethod.f_requestVideoChat, params, callback);
    }

    public void acceptVideoChat(Context context, int uid, int roomId, final ApiCallback callback) {
        final com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        params.put("uid", uid);
        params.put("room_id", roomId);

        request(true, context, ApiMethod.f_acceptVideoChat, params, callback);
    }

    /**
     * Cancels without a dialog and has no parse branch, so the result is null.
     */
    public void cancelVideoChat(Context context, int uid, int roomId, final ApiCallback callback) {
        final com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        params.put("uid", uid);
        params.put("room_id", roomId);

        request(false, context, ApiMethod.f_cancelVideoChat, params, callback);
    }

    /**
     * The normal and random start calls send the same fields to different paths and both return
     * the room id and chat_max_time.
     */
    public void startVideoChat(Context context, int uid, int roomId, final ApiCallback callback) {
        final com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        params.put("uid", uid);
        params.put("room_id", roomId);

        request(false, context, ApiMethod.f_startVideoChat, params, callback);
    }

    public void randomStartVideoChat(Context context, int uid, int roomId, final ApiCallback callback) {
        final com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        params.put("uid", uid);
        params.put("room_id", roomId);

        request(false, context, ApiMethod.f_randomStartVideoChat, params, callback);
    }

    /**
     * The duration and the two timestamps are sent as given, with no consistency check. A success
     * gives a PointResult with the caller's balances.
     */
    public void endVideoChat(Context context, int uid, int roomId, int durationInSecond, long startTime, long endTime, final ApiCallback callback) {
        final com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        params.put("uid", uid);
        params.put("room_id", roomId);
        params.put("duration_in_second", durationInSecond);
        params.put("start_time", startTime);
        params.put("end_time", endTime);

        request(false, context, ApiMethod.f_endVideoChat, params, callback);
    }

    /**
     * Same fields as endVideoChat, sent to the random path, and it also returns a PointResult.
     */
    public void randomLeaveRoom(Context context, int uid, int roomId, int durationInSecond, long startTime, long endTime, final ApiCallback callback) {
        final com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        params.put("uid", uid);
        params.put("room_id", roomId);
        params.put("duration_in_second", durationInSecond);
        params.put("start_time", startTime);
        params.put("end_time", endTime);

        request(false, context, ApiMethod.f_randomLeaveRoom, params, callback);
    }

    /**
     * sendGift and sendGiftRandom send identical fields and differ only in the path.
     */
    public void sendGift(Context context, int uid, int fromUid, int toUid, int roomId, int box, final ApiCallback callback) {
        final com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        params.put("uid", uid);
        params.put("from_uid", fromUid);
        params.put("to_uid", toUid);
        params.put("room_id", roomId);
        params.put("box", box);

        request(false, context, ApiMethod.f_sendGift, params, callback);
    }

    public void sendGiftRandom(Context context, int uid, int fromUid, int toUid, int roomId, int box, final ApiCallback callback) {
        final com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        params.put("uid", uid);
        params.put("from_uid", fromUid);
        params.put("to_uid", toUid);
        params.put("room_id", roomId);
        params.put("box", box);

        request(false, context, ApiMethod.f_sendGiftRandom, params, callback);
    }

    /**
     * Shows the wait dialog. f_momentSendGift has no parse branch, so the result is null.
     */
    public void sendMomentGift(Context context, int uid, int momentId, int point, final ApiCallback callback) {
        final com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        params.put("uid", uid);
        params.put("moment_id", momentId);
        params.put("point", point);

        request(true, context, ApiMethod.f_momentSendGift, params, callback);
    }

    /**
     * Forwards the store purchase data and signature as received. A success gives a
     * PurchaseResult.
     */
    public void purchaseItem(Context context, int uid, String productId, String orderId, String data, String signature, final ApiCallback callback) {
        final com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        params.put("uid", uid);
        params.put("product_id", productId);
        params.put("order_id", orderId);
        params.put("purchase_data", data);
        params.put("purchase_signature", signature);

        request(true, context, ApiMethod.f_purchaseItem, params, callback);
    }

    /**
     * Shows the wait dialog. A success gives a ChargeInfoResult.
     */
    public void getChargeInfo(Context context, int uid, final ApiCallback callback) {
        final com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        params.put("uid", uid);

        request(true, context, ApiMethod.f_getChargeInfo, params, callback);
    }

    /**
     * Paged through offset and limit, with type sent as is. The rows come back in a
     * HistoryListResult.
     */
    public void getHistoryList(Context context, int uid, int type, int offset, int limit, final ApiCallback callback) {
        final com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        params.put("uid", uid);
        params.put("type", type);
        params.put("offset", offset);
        params.put("limit", limit);

        request(false, context, ApiMethod.f_historyList, params, callback);
    }

    /**
     * The three refund calls each show the wait dialog and return a PointResult. They differ only
     * in the payout details they send alongside uid and cash.
     */
    public void refundPaypal(Context context, int uid, String paypal, int cash, final ApiCallback callback) {
        final com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        params.put("uid", uid);
        params.put("paypal", paypal);
        params.put("cash", cash);

        request(true, context, ApiMethod.f_refundPaypal, params, callback);
    }

    public void refundGift(Context context, int uid, String email, int cash, final ApiCallback callback) {
        final com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        params.put("uid", uid);
        params.put("email", email);
        params.put("cash", cash);

        request(true, context, ApiMethod.f_refundGift, params, callback);
    }

    public void refundBank(Context context, int uid, String holder, String phone, String citizenId, String address, String bank, String account, int cash, final ApiCallback callback) {
        final com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        params.put("uid", uid);
        params.put("bank_holder", holder);
        params.put("phone_number", phone);
        params.put("citizen_id", citizenId);
        params.put("address", address);
        params.put("bank", bank);
        params.put("account_number", account);
        params.put("cash", cash);

        request(true, context, ApiMethod.f_refundBank, params, callback);
    }

    /**
     * Here showProgress comes before context, while reportUser takes context first. Callers must
     * follow each method's own order. A success gives a PointResult.
     */
    public void noteSend(boolean showProgress, Context context, int uid, int toUid, int type, String msg, final ApiCallback callback) {
        final com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        params.put("uid", uid);
        params.put("to_uid", toUid);
        params.put("type", type);
        params.put("message", msg);

        request(showProgress, context, ApiMethod.f_noteSend, params, callback);
    }

    /**
     * A success has no parse branch, so the result is null.
     */
    public void reportUser(Context context, boolean showProgress, int uid, int targetUid, String content, String imageUrl, final ApiCallback callback) {
        final com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        params.put("uid", uid);
        params.put("report_uid", targetUid);
        params.put("image_url", imageUrl);
        params.put("desc", content);

        request(showProgress, context, ApiMethod.f_reportUser, params, callback);
    }

    public void getEmoticonList(Context context, final int uid, final ApiCallback callback) {
        final com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        params.put("uid", uid);

        request(false, context, ApiMethod.f_getEmoticonList, params, callback);
    }

    /**
     * Sorting and paging are passed through. The reply is a TalkListResult.
     */
    public void getTalkList(Context context, int uid, int sort, int offset, int limit, final ApiCallback callback) {
        final com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        params.put("uid", uid);
        params.put("sort", sort);

        params.put("offset", offset);
        params.put("limit", limit);

        request(false, context, ApiMethod.f_talkList, params, callback);
    }

    /**
     * imageUrls is a single string. Several URLs must be joined with '#' to come back as separate
     * entries from the talk list. There is no parse branch, so the result is null.
     */
    public void createTalk(Context context, int uid, String title, String imageUrls, String desc, final ApiCallback callback) {
        final com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        params.put("uid", uid);
        params.put("title", title);
        params.put("image_urls", imageUrls);
        params.put("desc", desc);

        request(true, context, ApiMethod.f_talkCreate, params, callback);
    }

    public void deleteTalk(Context context, int uid, int talkId, final ApiCallback callback) {
        final com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        params.put("uid", uid);
        params.put("talk_id", talkId);

        request(true, context, ApiMethod.f_talkDelete, params, callback);
    }

    /**
     * neighbor and neighborUids go out under the keys friend and friend_uids. The reply is a
     * MomentListResult.
     */
    public void getMomentList(Context context, int uid, int sort, int area, int neighbor, String neighborUids, int offset, int limit, final ApiCallback callback) {
        final com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        params.put("uid", uid);
        params.put("sort", sort);
        params.put("area", area);
        params.put("friend", neighbor);
        params.put("friend_uids", neighborUids);

        params.put("offset", offset);
        params.put("limit", limit);

        request(false, context, ApiMethod.f_momentList, params, callback);
    }

    /**
     * Shows the wait dialog. The reply is a MomentItemResult that includes liked.
     */
    public void getMomentItem(Context context, int uid, int momentId, final ApiCallback callback) {
        final com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        params.put("uid", uid);
        params.put("moment_id", momentId);

        request(true, context, ApiMethod.f_momentItem, params, callback);
    }

    /**
     * Liking and cancelling a like both return a null result. The caller has to update any shown
     * counts itself.
     */
    public void likeMoment(Context context, int uid, int momentId, final ApiCallback callback) {
        final com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        params.put("uid", uid);
        params.put("moment_id", momentId);

        request(true, context, ApiMethod.f_momentLike, params, callback);
    }

    public void cancelMomentLike(Context context, int uid, int momentId, final ApiCallback callback) {
        final com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        params.put("uid", uid);
        params.put("moment_id", momentId);

        request(true, context, ApiMethod.f_momentLikeCancel, params, callback);
    }

    public void reportMoment(Context context, int uid, int momentId, String reportTitle, String reportDesc, final ApiCallback callback) {
        final com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        params.put("uid", uid);
        params.put("moment_id", momentId);
        params.put("title", reportTitle);
        params.put("desc", reportDesc);

        request(true, context, ApiMethod.f_momentReport, params, callback);
    }

    /**
     * imageUrls follows the same '#' joining rule as createTalk. A success gives a null result, as
     * updateMoment does.
     */
    public void createMoment(Context context, int uid, int category, String title, String imageUrls, String desc, final ApiCallback callback) {
        final com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        params.put("uid", uid);
        params.put("category", category);
        params.put("title", title);
        params.put("image_urls", imageUrls);
        params.put("category", category);
        params.put("desc", desc);

        request(true, context, ApiMethod.f_momentCreate, params, callback);
    }

    public void updateMoment(Context context, int uid, int momentId, int category, String title, String imageUrls, String desc, final ApiCallback callback) {
        final com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        params.put("uid", uid);
        params.put("moment_id", momentId);
        params.put("category", category);
        params.put("title", title);
        params.put("image_urls", imageUrls);
        params.put("category", category);
        params.put("desc", desc);

        request(true, context, ApiMethod.f_momentUpdate, params, callback);
    }

    public void deleteMoment(Context context, int uid, int momentId, final ApiCallback callback) {
        final com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        params.put("uid", uid);
        params.put("moment_id", momentId);

        request(true, context, ApiMethod.f_momentDelete, params, callback);
    }

    /**
     * Shows the wait dialog even though the call is paged. The reply is a MomentCommentListResult.
     */
    public void getMomentCommentList(Context context, int uid, int momentId, int offset, int limit, final ApiCallback callback) {
        final com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        params.put("uid", uid);
        params.put("moment_id", momentId);
        params.put("offset", offset);
        params.put("limit", limit);

        request(true, context, ApiMethod.f_momentCommentList, params, callback);
    }

    /**
     * parent is sent as given. A success gives a MomentCommentPostResult with the new comment's
     * id, order and depth.
     */
    public void postMomentComment(Context context, int uid, int momentId, String comment, int parent, final ApiCallback callback) {
        final com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        params.put("uid", uid);
        params.put("moment_id", momentId);
        params.put("comment", comment);
        params.put("parent", parent);

        request(true, context, ApiMethod.f_momentCommentPost, params, callback);
    }

    /**
     * The comment is identified by cid alone, and the result is null.
     */
    public void deleteMomentComment(Context context, int uid, int cid, final ApiCallback callback) {
        final com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        params.put("uid", uid);
        params.put("cid", cid);

        request(true, context, ApiMethod.f_momentCommentDelete, params, callback);
    }

    /**
     * Sends no uid, only paging. The reply is an AnnounceListResult.
     */
    public void getAnnouncePopup(Context context, int offset, int limit, final ApiCallback callback) {
        final com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        params.put("offset", offset);
        params.put("limit", limit);

        request(false, context, ApiMethod.f_announcePopup, params, callback);
    }

    /**
     * Filters by sex and country code, paged through offset and limit. The reply is a
     * UserListResult.
     */
    public void getWaitingUserList(Context context, int uid, int sex, String countryCode, int offset, int limit, final ApiCallback callback) {
        final com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        params.put("uid", uid);
        params.put("sex", sex);
        params.put("country_code", countryCode);
        params.put("offset", offset);
        params.put("limit", limit);

        request(false, context, ApiMethod.f_waitingUserList, params, callback);
    }

    /**
     * Shows the wait dialog, and category is sent as a string here. The result is null.
     */
    public void createSupport(Context context, int uid, String category, String title, String imageUrl, String desc, final ApiCallback callback) {
        final com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        params.put("uid", uid);
        params.put("category", category);
        params.put("title", title);
        params.put("image_url", imageUrl);
        params.put("desc", desc);

        request(true, context, ApiMethod.f_supportCreate, params, callback);
    }

    /**
     * Returns the call's client so the caller can cancel a status poll that is still running. The
     * reply is a UserStatusResult. peerUids is sent as one string.
     */
    public com.loopj.android.http.AsyncHttpClient getUserStatusList(Context context, int uid, String peerUids, final ApiCallback callback) {
        final com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        params.put("uid", uid);
        params.put("peer_uids", peerUids);

        return request(false, context, ApiMethod.f_getUserStatusList, params, callback);
    }

    /**
     * busy is sent as an integer, with no dialog, and the result is null.
     */
    public void setLineBusy(Context context, int uid, int busy, final ApiCallback callback) {
        final com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        params.put("uid", uid);
        params.put("busy", busy);

        request(false, context, ApiMethod.f_setLineBusy, params, callback);
    }

    /**
     * Interface definition for a callback to be invoked when an API is called.
     */
    public interface ApiCallback {
        /**
         * Called when an API returns a result.
         *
         * @param result The API result.
         */
        void onSuccess(ApiResult result);

        /**
         * Called when an API failed
         *
         * @param errCode Error code
         * @param errMsg  Error message
         */
        void onFailure(int errCode, String errMsg);
    }
}
