/*
 * Shows one chat conversation with the user passed in the intent under "user_info", and lets the
 * current user send text, emoticon and photo messages to them. Messages are loaded from
 * app.dbHelper into messages. Every later change (sent, received or deleted) is applied to that
 * list, then rebuildDisplayList regenerates displayItems with date headers, and messageAdapter is
 * notified. Incoming messages arrive two ways: through the xmppClient listener callbacks added in
 * registerListeners, and as EventBus MessageEvents on the main thread; both ignore other users'
 * uids. Outgoing text, photo and emoticon messages go through xmppClient first and are shown and
 * stored only when that send returns true. For a uid of 0 the input bar and menu are hidden and
 * sending is refused.
 */
package com.ixlefen.meeting.activity;

import ad.jleaveon.v01.R;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.adapter.MessageAdapter;
import com.ixlefen.meeting.api.ApiClient.ApiCallback;
import com.ixlefen.meeting.api.ApiClient.ApiResult;
import com.ixlefen.meeting.api.ApiClient.EmoticonResult;
import com.ixlefen.meeting.api.ApiClient.FileUploadResult;
import com.ixlefen.meeting.dialog.MessageDialog;
import com.ixlefen.meeting.dialog.NoteDialog;
import com.ixlefen.meeting.dialog.UserProfileDialog;
import com.ixlefen.meeting.fragment.MessageDropdownMenuFragment;
import com.ixlefen.meeting.xmpp.DeleteMessageListener;
import com.ixlefen.meeting.xmpp.MessageListener;
import com.ixlefen.meeting.model.Events;
import com.ixlefen.meeting.model.ChatMessage;
import com.ixlefen.meeting.model.User;
import com.ixlefen.meeting.utils.CommonUtils;
import com.ixlefen.meeting.utils.KeyboardUtils;
import com.ixlefen.meeting.utils.PermissionHelper;
import com.ixlefen.meeting.utils.ScreenshotUtils;
import com.ixlefen.meeting.utils.StringUtils;
import com.viewpagerindicator.CirclePageIndicator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the adapter's listener, the xmppClient's message and delete listener, and the
 * PermissionHelper's image callback, so all of these feed the same messages list.
 */
public class MessageItemActivity extends BaseActivity implements MessageAdapter.MessageAdapterListener, DeleteMessageListener, MessageListener, PermissionHelper.ImagePickCallback {

    /**
     * Built in initData with this activity as both host and callback; activity and permission
     * results are forwarded to it.
     */
    private PermissionHelper permissionHelper;
    /**
     * Application object shared across screens, giving access to dbHelper, xmppClient, apiClient,
     * currentUser and openChatUid.
     */
    private MyApplication app;
    /**
     * The other party of the conversation; every incoming callback compares its uid against this
     * one, and uid 0 is treated as the admin chat.
     */
    private User user;

    private ListView listView;
    /**
     * Conversation in arrival order and the single source that displayItems is rebuilt from.
     */
    private ArrayList<ChatMessage> messages;
    /**
     * The list the adapter shows. After initData hands this instance to MessageAdapter it is only
     * cleared and refilled, never reassigned, so the adapter keeps seeing it.
     */
    private ArrayList<ChatMessage> displayItems;
    private MessageAdapter messageAdapter;
    /**
     * Position in displayItems to jump to when the screen opens; it is -1 only when displayItems
     * is empty.
     */
    private int firstUnreadIndex;
    private EditText messageEdit;
    private Button sendButton;
    private ProgressBar progressBar;
    /**
     * Path of the last photo picked from camera or gallery; the file is deleted in onDestroy.
     */
    private String photoPath = null;
    private LinearLayout warningLayout = null;

    private LinearLayout emoticonLayout;
    private EmoticonPagerAdapter emoticonAdapter;
    private ArrayList<String> emoticonUrls;
    private ViewPager emoticonPager;
    private CirclePageIndicator pageIndicator;
    /**
     * URL chosen in the emoticon grid and waiting in the preview; reset to "" after a send, a
     * close of the preview or back.
     */
    private String pickedEmoticonUrl;
    private RelativeLayout emoticonViewLayout;
    private ImageView emoticonPreview;
    /**
     * Dimmed background behind the emoticon panel, bound by ButterKnife; its visibility is kept in
     * step with emoticonLayout and a tap on it closes the panel.
     */
    @BindView(R.id.flEmoticonBg) FrameLayout flEmoticonBg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_item);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // Binding must follow setContentView, because flEmoticonBg is looked up in the inflated
        // layout.
        ButterKnife.bind(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        messages = new ArrayList<>();
        displayItems = new ArrayList<>();

        app = (MyApplication)getApplicationContext();

        // The title line below reads user right away, so the caller must always supply this extra.
        user = (User)getIntent().getSerializableExtra("user_info");

        // For sex 0 and age 25 this gives nickname (<male string>25<age string>, <distance>); any
        // sex value other than 0 uses the female string.
        String title = String.format("%s (%s%d%s, %s)", user.nickname, getString(user.sex == 0 ? R.string.common_sex_male : R.string.common_sex_female), user.getAge(), getString(R.string.common_age), app.currentUser.distanceText(user));
        setTitle(title);

        // Registered before the data loads so onMsgBoxUpdated can receive events; onDestroy
        // unregisters it first.
        EventBus.getDefault().register(this);
        // initData must run before initViews, because the list view is given messageAdapter and
        // scrolled to firstUnreadIndex, and both are set here.
        initData();
        initViews();
        registerListeners();
        loadEmoticonList();
        // Reset to 0 in onDestroy, so it is non-zero only while this screen exists.
        app.openChatUid = user.uid; //set current reading message box id
    }

    /**
     * Only non-admin conversations get the menu item that opens the dropdown fragment.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if(user.uid != 0) getMenuInflater().inflate(R.menu.activity_message_item, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The dropdown is a fragment rather than a native submenu; its buttons come back through
        // onActionClick.
        if (id == R.id.action_dropdown_menu) {

            showDropdownMenu();
            return true;

        }

        return super.onOptionsItemSelected(item);
    }

    private void initData() {
        permissionHelper = new PermissionHelper(this, this);
        permissionHelper.setCropEnabled(false);

        //get message array by conversation user
        messages = app.dbHelper.getMessagesByUser(user);

        // A fresh list is made just before the adapter is created; from here on the adapter holds
        // this exact instance.
        displayItems = new ArrayList<>();
        rebuildDisplayList();
        messageAdapter = new MessageAdapter(this, displayItems, this);

        // scroll target: first unread text message, else the last item
        firstUnreadIndex = displayItems.size()-1;
        // Only text items (type 0) count: with items text(read), image(unread), text(unread) at
        // positions 0, 1, 2 the target is 2, since the unread image is skipped.
        for(int i=0; i<displayItems.size(); i++) {
            if (displayItems.get(i).messageType == 0 && displayItems.get(i).messageStatus == ChatMessage.MessageStatus.MessageStatus_Unread) {
                firstUnreadIndex = i;
                break;
            }
        }
    }

    private void initViews() {
        warningLayout = findViewById(R.id.llWarning);
        warningLayout.setVisibility(View.GONE);
        listView = findViewById(R.id.lvNoteList);
        listView.setAdapter(messageAdapter);
        // Tapping a row only hides the keyboard.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                KeyboardUtils.hideKeyboard(MessageItemActivity.this);
            }
        });

        messageEdit = findViewById(R.id.etMsg);
        // A tap on the input and, below, gaining focus both close the emoticon panel and its
        // background, so typing hides the panel.
        messageEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emoticonLayout.setVisibility(View.GONE);
                flEmoticonBg.setVisibility(View.GONE);
            }
        });
        messageEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(v == messageEdit && hasFocus) {
                    emoticonLayout.setVisibility(View.GONE);
                    flEmoticonBg.setVisibility(View.GONE);
                }
            }
        });

        sendButton = findViewById(R.id.btSend);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the previewed emoticon when the preview is visible, otherwise the typed
                // text; one tap never sends both.
                if(emoticonViewLayout.getVisibility() == View.VISIBLE)
                    sendEmoticonMessage();
                else
                    sendTextMessage();
            }
        });

        // In the admin chat the whole input bar is hidden, so the screen only shows received
        // messages.
        findViewById(R.id.llMessageInput).setVisibility(user.uid == 0?View.GONE: View.VISIBLE); //admin chat

        progressBar = findViewById(R.id.pbLoading);
        progressBar.setVisibility(View.GONE);

        // Skipped for an empty list, where firstUnreadIndex is -1; setSelection jumps straight to
        // the item after the smooth scroll is started.
        if(firstUnreadIndex > -1) {
            listView.smoothScrollToPosition(firstUnreadIndex);
            listView.setSelection(firstUnreadIndex);
        }

        emoticonLayout = findViewById(R.id.llEmoticon);
        emoticonLayout.setVisibility(View.GONE);

        // The pager has no adapter until loadEmoticonList succeeds and calls setupEmoticonPager.
        emoticonPager = findViewById(R.id.container);
        pageIndicator = findViewById(R.id.indicator);
        findViewById(R.id.btEmoticon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideKeyboard(MessageItemActivity.this);

                // Toggles the panel; the background then copies whatever visibility the panel just
                // got.
                emoticonLayout.setVisibility(emoticonLayout.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                flEmoticonBg.setVisibility(emoticonLayout.getVisibility());
            }
        });

        emoticonViewLayout = findViewById(R.id.rlEmoticonView);
        emoticonViewLayout.setVisibility(View.GONE);
        emoticonPreview = findViewById(R.id.ivEmoticonVeiw);
        flEmoticonBg.setVisibility(View.GONE);
        // Closing the preview drops the chosen emoticon and hides the background, but does not
        // change emoticonLayout's visibility.
        findViewById(R.id.tvEmoticonViewClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickedEmoticonUrl = "";
                emoticonViewLayout.setVisibility(View.GONE);
                flEmoticonBg.setVisibility(View.GONE);
            }
        });
    }

    private void showPhotoDialog() {
        // Photo sending is refused in the admin chat before any dialog opens.
        if(user.uid == 0) {
            Toast.makeText(this, R.string.msg_input_chat_admin, Toast.LENGTH_SHORT).show();
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.common_select_photo);
        builder.setItems(R.array.photo_select, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the index into R.array.photo_select; any index other than 0 takes the
                // gallery path.
                if(which == 0) {        //from camera
                    permissionHelper.checkCameraPermissions();
                } else {                //from photo gallery
                    permissionHelper.checkGalleryPermissions();
                }
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.setCancelable(true);
        alertDialog.show();
    }

    private void showDropdownMenu() {
        // Added over flContent and put on the back stack, so popFragment or the back key can
        // remove it.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.flContent, MessageDropdownMenuFragment.newInstance(user), "dropdown_menu");
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so permissionHelper can finish a camera or gallery pick it started.
        permissionHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results go only to permissionHelper.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * handle the selected action button of the dropdown menu
     * @param action - clicked view id
     */
    public void onActionClick(int action) {
        switch (action) {
            // Toggles friendship; only adding shows a toast.
            case R.id.btAddFriend: //add friend
                if(app.dbHelper.isFriend(user)) {
                    app.dbHelper.deleteFriend(user);
                } else {
                    app.dbHelper.insertFriend(user, false);
                    Toast.makeText(this, R.string.message_item_friend_add_toast, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btMsgSend: //send note message
                new NoteDialog(this, user).show();
                break;
            case R.id.btMsgDelete:  //delete all message of this user
                // The delete runs only when the confirm button of this dialog is pressed.
                MessageDialog.createWithResources(this,
                        R.string.message_item_delete_title,
                        R.string.message_item_delete_desc,
                        R.string.common_confirm_yes,
                        R.string.common_confirm_no, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The database delete runs first, then the local lists are cleared, so
                        // the screen empties without reloading.
                        app.dbHelper.deleteMessagesByUser(user);
                        // Sends a delete notice for this user through xmppClient, with an empty
                        // description.
                        app.xmppClient.sendDeleteMessage(user, "");

                        messages.clear(); //clear chat history
                        // displayItems is cleared directly instead of rebuilt; with messages empty
                        // the result is the same.
                        displayItems.clear();
                        messageAdapter.notifyDataSetChanged();
                    }
                });
                break;
            case R.id.btSendPhoto:  //send photo image
                showPhotoDialog();
                break;
            case R.id.btUserBlock:
                // Toggles the block state; only blocking shows a toast.
                if(app.dbHelper.isBlocked(user)) {
                    app.dbHelper.deleteBlockUser(user);

                } else {
                    app.dbHelper.insertBlockUser(user);
                    Toast.makeText(this, R.string.message_item_block_add_toast, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btReport: //report this user
                MessageDialog.createTwoButtons(this,
                        getString(R.string.user_report_title),
                        String.format(getString(R.string.user_report_msg), user.nickname),
                        getString(R.string.user_report_yes),
                        getString(R.string.user_report_no),
                        new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reports this user from the current user with a fixed reason text; the
                        // result is shown only as a toast.
                        app.apiClient.reportUser(MessageItemActivity.this, true, app.currentUser.uid, user.uid, "user profile report", "", new ApiCallback() {
                            @Override
                            public void onFailure(int statusCode, String errorMessage) {
                                Toast.makeText(MessageItemActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onSuccess(ApiResult result) {
                                Toast.makeText(MessageItemActivity.this, R.string.user_report_completed, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
                break;
            case R.id.btVideoCall:
                // The video call button opens the user's profile dialog.
                UserProfileDialog.newInstance(this, user).show(getSupportFragmentManager(), null);
                break;
        }

        popFragment();
    }

    public void popFragment() {
        // Guarded so a call with an empty back stack does nothing.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        }
    }


    /**
     * MessageAdapterListener implementation
     * @param message - tap on text message box
     */
    @Override
    public void onMessageClick(ChatMessage message) {
        //TODO : handle message click
        Toast.makeText(this, R.string.common_not_implemented_yet, Toast.LENGTH_LONG).show();
    }

    /**
     * called when the other user sends a text message to current user
     */
    @Override
    public void onTextMessage(User user, String message) {
        if(user.uid != this.user.uid) return; //other conversation user message

        // Stored as type 0 (text), not sent by the current user, with status Read because the
        // conversation is open, and stamped with the local current time.
        messages.add(new ChatMessage(user, 0, false, message, CommonUtils.getCurrentDateTime(), ChatMessage.MessageStatus.MessageStatus_Read));
        rebuildDisplayList();
        messageAdapter.notifyDataSetChanged();
    }

    /**
     * open the image viewer
     * @param images - array for image view
     * @param index - selected image index
     */
    public void openImageViewer(ArrayList<String> images, int index) {
        Intent i = new Intent(this, ImageViewActivity.class);
        i.putStringArrayListExtra("image_list", images);
        i.putExtra("selected_id", index);
        startActivity(i);
    }

    /**
     * send photo message loaded from camera or photo gallery
     */
    private void sendPhotoMessage() {
        // Holds at most one path; an empty photoPath gives an empty upload array.
        ArrayList<String> filePaths = new ArrayList<>();

        if(!StringUtils.isEmpty(photoPath)) {
            filePaths.add(photoPath);
        }

        // Upload first, then send the returned URL; nothing is shown locally until both steps
        // succeed.
        app.apiClient.uploadFiles(this, 3, filePaths.toArray(new String[filePaths.size()]), new ApiCallback() {
            @Override
            public void onFailure(int statusCode, String errorMessage) {
                Toast.makeText(MessageItemActivity.this, errorMessage, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(ApiResult result) {
                //sending first uploaded image
                FileUploadResult fileUploadResult = (FileUploadResult) result;

                // Only the first returned URL is sent; if sendImage returns false the message is
                // neither shown nor stored.
                if(!app.xmppClient.sendImage(user, fileUploadResult.fileUrls.get(0))) {
                    Toast.makeText(MessageItemActivity.this, R.string.msg_xmpp_connect_failed, Toast.LENGTH_SHORT).show();
                    return;
                }

                // Type 1 marks an image and true marks it as sent by the current user; it goes to
                // the screen before the database insert.
                ChatMessage message = new ChatMessage(user, 1, true, fileUploadResult.fileUrls.get(0), CommonUtils.getCurrentDateTime(), ChatMessage.MessageStatus.MessageStatus_Read);
                messages.add(message);
                rebuildDisplayList();
                messageAdapter.notifyDataSetChanged();

                app.dbHelper.insertMessage(message);
            }
        });
    }

    /**
     * image upload process, when a photo is picked from camera or photo gallery
     * @param path - temporary file path
     */
    @Override
    public void onPhotoPicked(String path) {
        // Kept so onDestroy can remove the file after the upload.
        photoPath = path;
        sendPhotoMessage();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgBoxUpdated(Events.MessageEvent event) {
        // Events without a message or sender are dropped before the uid check.
        if(event.message == null) return;
        if(event.message.sender == null) return;

        if(event.message.sender.uid != this.user.uid) return; //this chat user message
        // Types below 10 are content (the code itself creates 0 text, 1 image, 2 emoticon) and are
        // appended; type 10 clears the conversation; any other type is ignored.
        if(event.message.messageType < 10) {
            //chat image message, txt, emoticon
            if(messages != null) {
                messages.add(event.message);
                rebuildDisplayList();

                messageAdapter.notifyDataSetChanged();
            }
        } else if(event.message.messageType == 10) {
            //message delete
            if(messages != null) {
                messages.clear();
                rebuildDisplayList();

                messageAdapter.notifyDataSetChanged();
            }
            // The toast names this conversation's user and is shown even when messages is null.
            Toast.makeText(this, String.format(getString(R.string.message_item_deleted), user.nickname), Toast.LENGTH_SHORT).show();
        }
    }

    /** open a single image in the image viewer **/
    @Override
    public void onImageClicked(String url) {
        // A one-item list, so the viewer opens at index 0.
        ArrayList<String> images = new ArrayList<>();
        images.add(url);

        openImageViewer(images, 0);
    }

    /** called when the other user sends an image message **/
    @Override
    public void onImageMessage(User user, String imageUrl) {
        if(user.uid != this.user.uid) return; //other user

        // Type 1 (image), incoming, marked Read and stamped with the local time.
        messages.add(new ChatMessage(user, 1, false, imageUrl, CommonUtils.getCurrentDateTime(), ChatMessage.MessageStatus.MessageStatus_Read));
        rebuildDisplayList();
        messageAdapter.notifyDataSetChanged();
    }

    /** called when the messages between two users are deleted **/
    @Override
    public void onDeleteMessage(User user, String desc) {
        // Same effect as a type 10 MessageEvent: the list empties and a toast names the user.
        if(user.uid != this.user.uid) return; //other user

        messages.clear();
        rebuildDisplayList();
        messageAdapter.notifyDataSetChanged();
        Toast.makeText(this, String.format(getString(R.string.message_item_deleted), this.user.nickname), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onEmoticonMessage(User user, String imageEmoticonUrl) {
        if(user.uid != this.user.uid) return; //other user

        // Type 2 (emoticon), incoming, marked Read and stamped with the local time.
        messages.add(new ChatMessage(user, 2, false, imageEmoticonUrl, CommonUtils.getCurrentDateTime(), ChatMessage.MessageStatus.MessageStatus_Read));
        rebuildDisplayList();
        messageAdapter.notifyDataSetChanged();
    }

    /**
     * build item list for date separation of list view
     */
    private void rebuildDisplayList() {
        // Rebuilt from scratch on every change, so displayItems always equals messages plus date
        // headers. A header (a ChatMessage built from a time only) goes before the first message and
        // before any message whose date differs from the one before it. Days 3, 3, 4 give
        // header, m, m, header, m.
        displayItems.clear();

        // day holds YEAR*1000 + DAY_OF_YEAR of the previous message, or -1 before the first.
        // DAY_OF_YEAR never exceeds 366, so each date gets its own key: day 45 of year Y gives
        // Y*1000+45 and day 46 gives one more.
        int day = -1;
        Calendar calendar = Calendar.getInstance();
        for(int i =0; i<messages.size(); i++) {
            ChatMessage message = messages.get(i);

            // sentTime must match yyyy-MM-dd HH:mm:ss; on a parse failure the current time is
            // used, which files that message under today's date.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date date = simpleDateFormat.parse(message.sentTime);
                calendar.setTime(date);
            } catch (ParseException e) {
                calendar.setTime(new Date());
            }

            int sentDay = calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
            // On the first message day is set to sentDay here, so the check below cannot add a
            // second header for it.
            if(day == -1) {
                day = sentDay;
                // The header is a ChatMessage built from the message's own time string.
                displayItems.add(new ChatMessage(message.sentTime));
            }

            if(day != sentDay) {
                displayItems.add(new ChatMessage(message.sentTime));
            }

            displayItems.add(message);
            day = sentDay;
        }

    }

    /**
     * start listening to messages of this conversation
     */
    private void registerListeners() {
        // Enabled with this conversation's user while the screen is open; unregisterListeners
        // resets it with false and null.
        app.xmppClient.setRandomChat(true, user);
        app.xmppClient.addMessageListener(this);
        app.xmppClient.addDeleteListener(this);
    }

    /**
     *  stop listening to messages when this activity is destroyed
     */
    private void unregisterListeners() {
        // Mirrors registerListeners so xmppClient stops calling back into this activity once it is
        // destroyed.
        app.xmppClient.setRandomChat(false, null);
        app.xmppClient.removeMessageListener(this);
        app.xmppClient.removeDeleteListener(this);
    }

    /**
     * Load emoticon image urls
     */
    private void loadEmoticonList() {
        // On failure nothing happens, so the pager keeps no adapter and the panel shows no
        // emoticons.
        app.apiClient.getEmoticonList(this, app.currentUser.uid, new ApiCallback() {
            @Override
            public void onFailure(int statusCode, String errorMessage) {

            }

            @Override
            public void onSuccess(ApiResult result) {
                // Assigned before setupEmoticonPager, which builds an adapter that reads this
                // list.
                emoticonUrls = ((EmoticonResult) result).emoticons;
                setupEmoticonPager();
            }
        });
    }

    /**
     * initialize emoticon pager layout.
     * 8 items in one pager view
     */
    private void setupEmoticonPager() {
        // Must run only after emoticonUrls is set, because getCount and bindEmoticon read it.
        emoticonAdapter = new EmoticonPagerAdapter(getApplicationContext());
        emoticonPager.setAdapter(emoticonAdapter);
        // Attached after the adapter is set so the indicator can count the pages.
        pageIndicator.setViewPager(emoticonPager);
    }

    /**
     * Pager adapter class for emoticon, made by inflater with layout
     */
    private class EmoticonPagerAdapter extends PagerAdapter {

        private LayoutInflater inflater;

        public EmoticonPagerAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            // A new page layout is inflated for each position and not reused.
            View imageLayout = inflater.inflate(R.layout.fragment_emoticon, null);

            // Page p holds indices 8p to 8p+7: on page 1 of a 10-URL list, slots 8 and 9 show and
            // 10 to 15 are hidden by bindEmoticon.
            int startIndex = position*8;
            bindEmoticon(imageLayout.findViewById(R.id.imageView1), startIndex + 0);
            bindEmoticon(imageLayout.findViewById(R.id.imageView2), startIndex + 1);
            bindEmoticon(imageLayout.findViewById(R.id.imageView3), startIndex + 2);
            bindEmoticon(imageLayout.findViewById(R.id.imageView4), startIndex + 3);
            bindEmoticon(imageLayout.findViewById(R.id.imageView5), startIndex + 4);
            bindEmoticon(imageLayout.findViewById(R.id.imageView6), startIndex + 5);
            bindEmoticon(imageLayout.findViewById(R.id.imageView7), startIndex + 6);
            bindEmoticon(imageLayout.findViewById(R.id.imageView8), startIndex + 7);

            // Returned as the page key, which isViewFromObject compares by identity.
            view.addView(imageLayout, 0);

            return imageLayout;
        }

        private void bindEmoticon(final ImageView imageview, int index) {
            // Indices past the end are hidden, which blanks the spare cells of the last page.
            if(emoticonUrls.size() <= index) {
                imageview.setVisibility(View.GONE);
                return;
            }

            final String imageUrl = emoticonUrls.get(index);

            // ImageLoader fills the view in the background, so the cell can still be empty right
            // after this call.
            ImageLoader.getInstance().displayImage(imageUrl, imageview);
            imageview.setVisibility(View.VISIBLE);
            imageview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickedEmoticonUrl = imageUrl;
                    // The preview copies the drawable the cell holds at tap time rather than
                    // loading the URL again.
                    emoticonPreview.setImageDrawable(imageview.getDrawable());
                    emoticonViewLayout.setVisibility(View.VISIBLE);
                }
            });
        }

        @Override
        public void destroyItem(View view, int position, Object object) {
            ((ViewPager) view).removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            // Pages are ceil(n/8): 8 URLs give 1 page, 9 give 2, and an empty list gives 0.
            return (int) Math.ceil(emoticonUrls.size()/8.0);
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // No page state is kept across recreation.
            return null;
        }

        @Override
        public void finishUpdate(View container) {
        }
    }

    /**
     * when user click here to close emoticon panel
     */
    @OnClick(R.id.flEmoticonBg)
    void onEmoticonBgClick() {
        // Unlike onBackPressed, this leaves pickedEmoticonUrl as it is.
        emoticonLayout.setVisibility(View.GONE);
        emoticonViewLayout.setVisibility(View.GONE);
        flEmoticonBg.setVisibility(View.GONE);
    }

    /**
     * send emoticon image url to other user
     */
    private void sendEmoticonMessage() {
        // Emoticons cannot be sent in the admin chat.
        if(user.uid == 0) {
            Toast.makeText(this, R.string.msg_input_chat_admin, Toast.LENGTH_SHORT).show();
            return;
        }

        // Empty means no emoticon is picked.
        if(pickedEmoticonUrl.isEmpty()) {
            Toast.makeText(this, R.string.msg_input_chat_message, Toast.LENGTH_SHORT).show();
            return;
        }

        // When sendEmoticon returns false the preview stays open with the choice kept, so send can
        // be pressed again.
        if(!app.xmppClient.sendEmoticon(user, pickedEmoticonUrl)) {
            Toast.makeText(this, R.string.msg_xmpp_connect_failed, Toast.LENGTH_SHORT).show();
            return;
        }

        // Type 2 (emoticon), sent by the current user; shown first, then inserted into the
        // database.
        ChatMessage message = new ChatMessage(user, 2, true, pickedEmoticonUrl, CommonUtils.getCurrentDateTime(), ChatMessage.MessageStatus.MessageStatus_Read);
        messages.add(message);
        rebuildDisplayList();
        messageAdapter.notifyDataSetChanged();

        app.dbHelper.insertMessage(message);

        // Cleared only after a successful send; the emoticon panel itself stays open for another
        // pick.
        pickedEmoticonUrl = "";
        emoticonViewLayout.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Back first closes the panel, preview and background and drops the choice; only when the
        // panel is already hidden does it leave the screen.
        if(emoticonLayout.getVisibility() == View.VISIBLE) {
            emoticonLayout.setVisibility(View.GONE);
            emoticonViewLayout.setVisibility(View.GONE);
            flEmoticonBg.setVisibility(View.GONE);
            pickedEmoticonUrl = "";
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves as back first, so it too closes an open emoticon panel.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * send text message to server
     */
    private void sendTextMessage() {

        if(user.uid == 0) {
            Toast.makeText(this, R.string.msg_input_chat_admin, Toast.LENGTH_SHORT).show();
            return;
        }

        // Only an empty string is refused; text made only of spaces passes.
        if(messageEdit.getText().toString().isEmpty()) {
            Toast.makeText(this, R.string.msg_input_chat_message, Toast.LENGTH_SHORT).show();
            return;
        }
        String text = messageEdit.getText().toString();

        // On a failed send the text stays in the box; it is cleared only after the message is
        // shown and stored.
        if(!app.xmppClient.sendText(user, text)) {
            Toast.makeText(this, R.string.msg_xmpp_connect_failed, Toast.LENGTH_SHORT).show();
            return;
        }

        ChatMessage message = new ChatMessage(user, 0, true, text, CommonUtils.getCurrentDateTime(), ChatMessage.MessageStatus.MessageStatus_Read);
        messages.add(message);
        rebuildDisplayList();
        messageAdapter.notifyDataSetChanged();

        app.dbHelper.insertMessage(message);

        messageEdit.setText("");
    }

    @Override
    protected void onDestroy() {
        // Undoes the setup from onCreate: the EventBus registration, the open-chat marker, the
        // picked photo file and the xmppClient listeners.
        EventBus.getDefault().unregister(this);
        app.openChatUid = 0;
        ScreenshotUtils.deleteScreenshot(photoPath);
        unregisterListeners();
        super.onDestroy();
    }
}
