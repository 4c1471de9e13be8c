/*
 * A DialogFragment that shows another user's profile: avatar, name, motto and follow state. It
 * also offers follow, call, chat, report and close actions. newInstance puts the user in the
 * arguments; onCreateView reads it back and binds the views; onStart sizes the window. The call
 * action either sends a text invitation over the app's xmppClient, or checks camera and audio
 * permissions and starts VideoCallSendActiviy. EasyPermissions routes the permission result back
 * into checkPermissions. Follow state lives in dbHelper and is read again on every tap.
 */
package com.ixlefen.meeting.dialog;

import ad.jleaveon.v01.R;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.activity.ImageViewActivity;
import com.ixlefen.meeting.activity.VideoCallSendActiviy;
import com.ixlefen.meeting.api.ApiClient;
import com.ixlefen.meeting.model.User;
import com.ixlefen.meeting.utils.StringUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class UserProfileDialog extends DialogFragment
        implements View.OnClickListener, EasyPermissions.PermissionCallbacks {

    private final int dialogStyle = STYLE_NO_TITLE;
    Button callButton;
    private MyApplication app;
    /**
     * Set in onCreateView from the "user" argument, so it is null until the view exists.
     */
    private User user;
    private Button followButton;
    private CircleImageView avatarView;
    private TextView nameView;
    private TextView mottoView;


    /**
     * Create instances only through this method. The user goes in the arguments, so a dialog
     * re-created by the system gets it back when its view is made, and app with it.
     */
    public static UserProfileDialog newInstance(Context context, User user) {
        UserProfileDialog frag = new UserProfileDialog();
        frag.app = (MyApplication) context.getApplicationContext();
        Bundle args = new Bundle();
        args.putSerializable("user", user);
        frag.setArguments(args);

        return frag;
    }

    /**
     * Uses the boolean from sendText. On true it saves the user, adds an outgoing record and
     * dismisses the dialog. On false the dialog stays open. In both cases a toast shows the
     * matching message.
     */
    private void sendCallInvitation() {
        int msgId;

        if (this.app.xmppClient.sendText(this.user, getString(R.string.user_call_invitation)))
        {
            this.app.dbHelper.saveUser(this.user);
            this.app.dbHelper.insertMessageRecord(this.user, 0, true, getString(R.string.msg_start_video_call), 0);

            dismiss();

            msgId = R.string.msg_sending_video_invitation;
        }
        else
        {
            msgId = R.string.msg_call_failed;
        }

        Toast.makeText(getContext(), msgId, Toast.LENGTH_SHORT).show();
    }

    private void bindViews(View view) {
        this.avatarView = view.findViewById(R.id.profileImageView);
        // The avatar can only be tapped when a profile image URL exists. The viewer then opens
        // with that single image, at index 0.
        if (!StringUtils.isEmpty(user.profileImage)) {
            ImageLoader.getInstance().displayImage(user.profileImage, this.avatarView);
            avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            avatarView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            ArrayList<String> imageList = new ArrayList<>();
                            imageList.add(user.profileImage);
                            openImageViewer(imageList, 0);
                        }
                    });
        } else {
            // With no image, sex 0 gets the male placeholder and any other value gets the female
            // one. The name color below follows the same rule.
            avatarView.setImageResource(user.sex == 0 ? R.drawable.user_male : R.drawable.user_female);
        }

        this.nameView = view.findViewById(R.id.profileNameTextView);
        this.nameView.setText(user.nickname);
        this.nameView.setTextColor(user.sex == 0 ? getActivity().getResources().getColor(R.color.age_male) : getActivity().getResources().getColor(R.color.age_female));

        this.mottoView = view.findViewById(R.id.profileNoteTextView);
        // An empty or null motto hides the view instead of leaving a blank line.
        this.mottoView.setVisibility(StringUtils.isEmpty(user.motto) ? View.GONE : View.VISIBLE);
        this.mottoView.setText(user.motto);

        this.followButton = view.findViewById(R.id.followButton);
        // The label shows the action a tap will take: unfollow when the user is already a friend.
        this.followButton.setText(this.app.dbHelper.isFriend(user) ? R.string.user_unfollow : R.string.user_follow);

        this.callButton = view.findViewById(R.id.callButton);
        this.callButton.setOnClickListener(this);
        // A busy value other than 0 disables the button and changes its label. So onClick only
        // reaches the call case for a user who is not busy.
        this.callButton.setEnabled(user.busy == 0);
        this.callButton.setText(user.busy == 0 ? R.string.user_call : R.string.user_busy);

        view.findViewById(R.id.chatButton).setOnClickListener(this);
        view.findViewById(R.id.followButton).setOnClickListener(this);
        view.findViewById(R.id.btReportDisLike).setOnClickListener(this);
        view.findViewById(R.id.btClose).setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The no-title feature must be requested before the fragment's view is set as the dialog's
        // content, which happens after this method returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_user_profile, container, false);
        app = (MyApplication) getActivity().getApplicationContext();
        // Read back from the arguments here so a re-created fragment binds the same user;
        // bindViews needs both user and app set first.
        user = (User) getArguments().getSerializable("user");

        bindViews(view);

        return view;
    }

    public void openImageViewer(ArrayList<String> imageList, int selected) {
        Intent intent = new Intent(getActivity(), ImageViewActivity.class);
        intent.putStringArrayListExtra("image_list", imageList);
        intent.putExtra("selected_id", selected);
        getActivity().startActivity(intent);
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        // getDialog is null when the fragment is not shown as a dialog, and then there is no
        // window to size.
        if (dialog == null) {
            return;
        }

        // Full width, height of the content, and a transparent window background, so only the
        // inflated layout's own background is drawn.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.horizontalMargin = 0.0F;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * EasyPermissions calls this method again by itself once request code 1 is granted. That is
     * why onPermissionsGranted is empty.
     */
    @AfterPermissionGranted(1)
    private void checkPermissions() {
        String[] perms = new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.MODIFY_AUDIO_SETTINGS,
                Manifest.permission.RECORD_AUDIO
        };

        if (EasyPermissions.hasPermissions(getActivity(), perms)) {
            // Within 3000 ms of MyApplication.lastCallCancelTime the call is dropped silently, with
            // no toast. Example: started at 10,000 ms and tapped at 11,500 ms gives 1,500 < 3000, so
            // nothing happens.
            if (System.currentTimeMillis() - MyApplication.lastCallCancelTime < 3000) {
                return;
            }

            // Dismissing before starting the activity keeps the profile from staying over the call
            // screen. The User goes in as the "user_info" extra.
            dismiss();
            Intent videoCallIntent = new Intent(getActivity(), VideoCallSendActiviy.class);
            videoCallIntent.putExtra("user_info", user);
            getActivity().startActivity(videoCallIntent);
        } else {
            // With no rationale text, the system request is made directly. Its answer comes back
            // through onRequestPermissionsResult.
            EasyPermissions.requestPermissions(this, null, 1, perms);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.followButton:
                // Checks the database again instead of the button label, so the toggle follows
                // stored state. Unfollowing deletes only the friend row. Following saves the user
                // and then inserts the friend.
                if (this.app.dbHelper.isFriend(user)) {
                    this.app.dbHelper.deleteFriend(user);

                    Toast.makeText(getActivity(), R.string.user_unfollow_msg, Toast.LENGTH_SHORT).show();
                    this.followButton.setText(R.string.user_follow);
                } else {
                    this.app.dbHelper.saveUser(user);
                    this.app.dbHelper.insertFriend(user, false);

                    Toast.makeText(getActivity(), R.string.user_follow_msg, Toast.LENGTH_SHORT).show();
                    this.followButton.setText(R.string.user_unfollow);
                }

                break;

            case R.id.callButton:
                // When the current user's sex is 1 and the profile's is 0, a text invitation is
                // sent with no permission check. Every other pair goes through the permission and
                // video-call path.
                if (this.app.currentUser.sex == 1 && this.user.sex == 0) {
                    sendCallInvitation();
                } else {
                    checkPermissions();
                }

                break;

            case R.id.chatButton:
                // This fragment is dismissed first, then a NoteDialog opens on the hosting
                // activity for the same user.
                dismiss();
                new NoteDialog(getActivity(), user).show();

                break;

            case R.id.btClose:
                dismiss();

                break;

            case R.id.btReportDisLike:
                MessageDialog.createTwoButtons(getActivity(),
                        getActivity().getString(R.string.user_report_title),
                        String.format(getActivity().getString(R.string.user_report_msg), user.nickname),
                        getActivity().getString(R.string.user_report_yes),
                        getActivity().getString(R.string.user_report_no),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Same report call as in NoteDialog, using the activity as
                                // context. The server's success or failure message shows as a
                                // toast.
                                app.apiClient.reportUser(getActivity(), true, app.currentUser.uid, user.uid, "user profile report", "", new ApiClient.ApiCallback() {

                                    @Override
                                    public void onSuccess(ApiClient.ApiResult result) {
                                        Toast.makeText(getActivity(), R.string.user_report_completed, Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onFailure(int httpCode, String message) {
                                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        });

                break;

            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to EasyPermissions. It calls onPermissionsGranted or
        // onPermissionsDenied and runs the method annotated with the same request code.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Any denial shows a fixed message and makes no new request; the user must tap call again.
        Toast.makeText(getActivity(), "영상채팅을 진행하기 위해 필요한 권한을 허용해 주세요.", Toast.LENGTH_SHORT).show();
    }
}
