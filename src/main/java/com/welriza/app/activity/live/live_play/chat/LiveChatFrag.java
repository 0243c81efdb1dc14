/*
 * Runs a live-class chat panel. It loads room history a page at a time from the IM API into a
 * RecyclerView, binds an IM service and joins the room over a websocket, and sends text,
 * expression and image messages through a push endpoint. A message the user sends is added to the
 * list only after the push returns a message key. appendMessage also passes gifts and text to the
 * hosting activity for the gift display and danmu. loadInitialData does nothing while liveInfo is
 * null, so setLiveInfo must run before onViewCreated, or loadInitialData must be called again
 * afterwards. Static accessors at the end let other classes read and set private state.
 */
package com.welriza.app.activity.live.live_play.chat;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.welriza.app.IMAidlInterface;
import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.BaseFragment;
import com.welriza.app.activity.live.live_play.LivePlayFlags;
import com.welriza.app.activity.live.live_play.danmu.DanmuController;
import com.welriza.app.adapter.LivePlayStudentAdapter;
import com.welriza.app.api.rxjava.RxSchedulers;
import com.welriza.app.api.rxjava.ZXSubscriber;
import com.welriza.app.bean.chat.ZXChatGiftMessage;
import com.welriza.app.bean.chat.ZXChatImageMessage;
import com.welriza.app.bean.chat.ZXChatMessage;
import com.welriza.app.bean.chat.ZXChatTextMessage;
import com.welriza.app.bean.chat.ZXChatUserInfo;
import com.welriza.app.bean.im.IMServerResponse;
import com.welriza.app.bean.im.MessageListResponse;
import com.welriza.app.bean.im.PushRoomResponse;
import com.welriza.app.bean.im.UploadImageResponse;
import com.welriza.app.bean.live_chat.ChatMessage;
import com.welriza.app.bean.live_chat.ChatRecordsResponse;
import com.welriza.app.bean.user.UserInfo;
import com.welriza.app.function.upload_avatar.AlbumPicker;
import com.welriza.app.function.upload_avatar.AvatarImageResolver;
import com.welriza.app.network.ApiClient;
import com.welriza.app.network.ServerUrls;
import com.welriza.app.util.DensityUtil;
import com.welriza.app.util.LogUtil;
import com.welriza.app.util.PreferenceUtil;
import com.welriza.app.util.StorageUtil2;
import com.welriza.app.widget.NoAlphaItemAnimator;
import com.welriza.app.widget.dialog.PermissionDialog;
import com.permissionx.guolindev.request.ExplainScope;
import com.permissionx.guolindev.request.ForwardScope;

import api.ChatApi;
import api.ChatRoomApi;

import com.permissionx.guolindev.callback.ExplainReasonCallback;
import com.permissionx.guolindev.callback.ForwardToSettingsCallback;
import com.permissionx.guolindev.callback.RequestCallback;

import prefs.PrefKeys;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.util.List;
import java.util.Locale;

import base.BaseResponse;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import com.permissionx.guolindev.PermissionX;

import rx.Observable;
import rx.Subscriber;

/**
 * 直播聊天页--base
 */
public class LiveChatFrag extends BaseFragment implements View.OnClickListener {
    /**
     * Values for deviceType. They decide which input-bar ViewStub is inflated, so only that
     * device's tip, gift and button views are ever non-null.
     */
    public static final String DEVICE_PHONE = "phone";
    public static final String DEVICE_PAD = "pad";
    /**
     * Log tag, also exposed through getLogTag.
     */
    private static final String TAG = LiveChatFrag.class.getSimpleName();
    /**
     * The attaching context, stored in onAttach and cleared in onDetach. Callbacks that arrive
     * late check it for null before using it.
     */
    private Activity activity;


    private UserInfo userInfo;
    private String classId;
    private String subClassId;    // 子课程id
    private int liveType;         // 直播类型，1 为直播中
    private LiveRoomInfo liveInfo;
    /**
     * Filled in onViewCreated from the current user, or 0 when there is none. Role 1 marks
     * outgoing messages as "teacher" and is also sent as the role argument of pushMessage.
     */
    private int role;
    private String userId;
    private String userName;
    private String avatar;
    /**
     * Seconds since the epoch, set in onViewCreated. It is sent as the time cut-off of
     * loadChatRecords.
     */
    private long enterTime;
    /**
     * Holds every chat row. It is created in onCreateView, so scrollToBottom and clearMessages
     * check it for null before that.
     */
    private ChatAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Kept so appendMessage can find the last visible row before inserting.
     */
    private LinearLayoutManager layoutManager;
    /**
     * Both host and listener are the attaching context, cast in onAttach. A context that
     * implements only one of the two interfaces makes onAttach throw.
     */
    private ChatActionListener listener;
    /**
     * 学生列表
     */
    @Deprecated
    private List<LivePlayStudentAdapter.Student> students;
    /**
     * DEVICE_PHONE or DEVICE_PAD, read from the arguments in onCreate. DEVICE_PHONE is the
     * default.
     */
    private String deviceType;
    private ViewStub phoneStub;
    private ViewStub padStub;
    private TextView phoneTipView;
    private TextView padTipView;
    private ImageView phoneGiftView;
    private ImageView padGiftView;

    /**
     * Starts false. Until setSpeakEnabled(true) is called, every send method shows the mute dialog
     * instead of sending, and the gift, ask and image buttons do nothing.
     */
    private boolean speakEnabled;
    /**
     * Zero means unset. loadChatRecords stores the server time only when this is still zero, so
     * the first response wins.
     */
    private long lastTime = 0L;
    /**
     * Bound to the main looper in onCreate. onDetach removes all of its pending callbacks.
     */
    private Handler handler;

    /**
     * True only between the end of onViewCreated and onDestroy. The send methods return silently
     * while it is false.
     */
    public boolean ready = false;
    /**
     * Service stub and joined flag, both set from outside through setImService and setJoinedRoom.
     * isImReady reads both.
     */
    private IMAidlInterface imService;
    /**
     * Set only through setBound. bindImService skips a second bind while it is true, and
     * unbindImService acts only when it is true.
     */
    private boolean bound;
    private boolean joinedRoom = false;
    private ChatView host;
    /**
     * Created with this fragment so the connection callbacks can reach its state through the
     * static accessors.
     */
    private ServiceConnection serviceConnection = new ChatServiceConnection(this);

    /**
     * 获取聊天记录
     *
     * @param roomId  直播间id
     * @param msgType 信息类型
     */
    private void loadChatRecords(String roomId, int msgType) {
        // Fetches the chat record list from the main API, up to enterTime, and adds each record
        // with addMessage(..., true). No adapter notify follows in this method.
        ApiClient.getApiRetrofit()
                .create(ChatApi.class)
                .getChatRecords(roomId, msgType, enterTime)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<ChatRecordsResponse>(getContext()) {
                    @Override
                    public void onNext(ChatRecordsResponse response) {
                        super.onNext(response);
                        if (response == null) return;

                        // On this API a code of 1 means success. Any other code adds nothing.
                        if (response.getCode() == 1) {
                            if (lastTime == 0) {
                                lastTime = response.getServer_time();
                            }
                            List<ChatMessage> messages = response.getItems();
                            if (messages != null && messages.size() > 0) {
                                for (ChatMessage msg : messages) {
                                    // Image records keep the raw message as the image origin with
                                    // an unknown size of 0x0. All other types become text rows,
                                    // typed 2 for emotion and 1 otherwise.
                                    if (msg.getMsgType() == ChatMessage.TYPE.IMAGE) {
                                        ZXChatImageMessage message = new ZXChatImageMessage();
                                        message.setOrigin(msg.getMessage());
                                        message.setImgWidth(0);
                                        message.setImgHeight(0);
                                        ZXChatUserInfo info = new ZXChatUserInfo();
                                        info.setName(msg.getNickname());
                                        info.setAvatar(msg.getHead_icon());
                                        // 判断用户权限, 1-老师，其他-学生
                                        // 判断是否提问, 1-提问，其他-聊天
                                        info.setRole(msg.getRole() == 1 ? "teacher" : "");
                                        info.setType(msg.isQuestion() ? "question" : "chat");
                                        // 设置用户信息
                                        message.setUserInfo(info);
                                        message.setType(3);
                                        // chat_at is in seconds and the adapter uses milliseconds,
                                        // so 1,600 becomes 1,600,000.
                                        message.setTimestamp(msg.getChat_at() * 1000L);
                                        adapter.addMessage(message, true);
                                    } else {
                                        ZXChatTextMessage message = new ZXChatTextMessage();
                                        message.setText(msg.getMessage());
                                        ZXChatUserInfo info = new ZXChatUserInfo();
                                        info.setName(msg.getNickname());
                                        info.setAvatar(msg.getHead_icon());
                                        // 判断用户权限, 1-老师，其他-学生
                                        info.setRole(msg.getRole() == 1 ? "teacher" : "");

                                        // 设置消息类型
                                        if (msg.getMsgType() == ChatMessage.TYPE.EMOTION) {
                                            message.setType(2);
                                        } else {
                                            message.setType(1);
                                        }
                                        message.setIs_question(msg.getIs_question());
                                        // 设置用户信息
                                        message.setUserInfo(info);
                                        message.setTimestamp(msg.getChat_at() * 1000L);
                                        adapter.addMessage(message, true);
                                    }
                                }
                            }
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * 获取聊天记录
     *
     * @param roomId           直播间id
     * @param lastMessageIndex 分页起点消息 id，"0" 表示首次加载
     */
    private void loadMessages(String roomId, String lastMessageIndex) {
        // One subscriber serves both endpoints below. lastMessageIndex decides how its rows are
        // shown: "0" is a first load, and any other value is an older page prepended while
        // scrolling up.
        ZXSubscriber subscriber = new ZXSubscriber<MessageListResponse>() {
            @Override
            public void onNext(MessageListResponse response) {
                super.onNext(response);
                if (response == null) return;

                if (response.getCode() == 1) {
                    // size is the raw length of the returned list. It is the count passed to
                    // notifyItemRangeInserted, whatever the message types in the list.
                    int size = 0;
                    if (response.getData() != null && response.getData().getList() != null) {
                        size = response.getData().getList().size();
                        for (MessageListResponse.Data.ContentItem msg : response.getData().getList()) {
                            // Type 3 is an image, types 1 and 2 are text or expression, and type 4
                            // is a gift. Items of any other type are not added.
                            if (msg.getMessageType() == 3) {
                                ZXChatImageMessage message = new ZXChatImageMessage();
                                // The server sends a relative image path. A path starting with
                                // "Test/Chat" is joined to the other image host, and every other
                                // path to the first one.
                                String url = "https://imcdn.example/" + msg.getMessage();
                                if (msg.getMessage().startsWith("Test/Chat")) {
                                    url = "https://image.example/" + msg.getMessage();
                                }
                                message.setOrigin(url);
                                message.setImgWidth(0);
                                message.setImgHeight(0);
                                ZXChatUserInfo info = new ZXChatUserInfo();
                                info.setName(msg.getNickName());
                                // Avatars also arrive as relative paths and are joined to the
                                // avatar host.
                                info.setAvatar("https://img-avatar.example/" + msg.getHeadIcon());
                                // 判断用户权限, 1-老师，其他-学生
                                info.setRole(msg.getRole() == 1 ? "teacher" : "");
                                // 设置用户信息
                                message.setUserInfo(info);
                                message.setType(3);
                                message.setTimestamp(msg.getCreatedAt() * 1000L);
                                message.setMsgId(msg.getId());
                                message.setMsgKey(msg.getMessageKey());
                                adapter.addMessage(message, true);
                            } else if (msg.getMessageType() == 1 || msg.getMessageType() == 2) {
                                ZXChatTextMessage message = new ZXChatTextMessage();
                                message.setText(msg.getMessage());
                                ZXChatUserInfo info = new ZXChatUserInfo();
                                info.setName(msg.getNickName());
                                info.setAvatar("https://img-avatar.example/" + msg.getHeadIcon());
                                // 判断用户权限, 1-老师，其他-学生
                                info.setRole(msg.getRole() == 1 ? "teacher" : "");

                                // 设置消息类型
                                message.setType(msg.getMessageType());
                                // 设置用户信息
                                message.setUserInfo(info);
                                message.setTimestamp(msg.getCreatedAt() * 1000L);
                                message.setMsgId(msg.getId());
                                message.setMsgKey(msg.getMessageKey());
                                adapter.addMessage(message, true);
                            } else if (msg.getMessageType() == 4) {
                                // For gifts, the message field holds the gift as JSON. Gson builds
                                // the gift object from it, and malformed JSON makes fromJson
                                // throw.
                                ZXChatGiftMessage message = ApiClient.createGson().fromJson(msg.getMessage(), ZXChatGiftMessage.class);
                                ZXChatUserInfo info = new ZXChatUserInfo();
                                info.setName(msg.getNickName());
                                info.setAvatar("https://img-avatar.example/" + msg.getHeadIcon());
                                // 判断用户权限, 1-老师，其他-学生
                                info.setRole(msg.getRole() == 1 ? "teacher" : "");

                                // 设置消息类型
                                message.setType(msg.getMessageType());
                                // 设置用户信息
                                message.setUserInfo(info);
                                message.setTimestamp(msg.getCreatedAt() * 1000L);
                                message.setMsgId(msg.getId());
                                message.setMsgKey(msg.getMessageKey());
                                adapter.addMessage(message, true);
                            }
                        }
                    }
                    // "0" marks the first page: the list is scrolled down after 500 ms, then
                    // shown, because loadInitialData hid it while loading.
                    if ("0".equals(lastMessageIndex)) {
                        // addMessage(..., true) put the rows at the top, so they start at 0.
                        adapter.notifyItemRangeInserted(0, size);
                        recyclerView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                scrollToBottom();
                                recyclerView.setVisibility(View.VISIBLE);
                            }
                        }, 500);
                    } else {
                        // After older rows are inserted at the top, the list is pulled up by 30
                        // dp.
                        adapter.notifyItemRangeInserted(0, size);
                        recyclerView.scrollBy(0, -DensityUtil.dp2px(getContext(), 30));
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                // Only a failed first load needs handling here: it shows the list again so it
                // doesn't stay invisible. Errors on later pages leave the list as it was.
                if ("0".equals(lastMessageIndex)) {
                    recyclerView.setVisibility(View.VISIBLE);
                }
            }
        };
        // When the IS_WEB preference is set, the filtered endpoint is used with an extra argument
        // of -4. Both endpoints ask for 20 messages per page.
        if (PreferenceUtil.getBoolean2(getContext(), PrefKeys.IS_WEB, false)) {
            ApiClient.createRetrofit(ServerUrls.getImapiUrl())
                    .create(ChatRoomApi.class)
                    .getRoomMessagesWithDisplayFilter(roomId, lastMessageIndex, 20, -4, getString(R.string.product_name))
                    .compose(bindToLifecycle())
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe(subscriber);
        } else {
            ApiClient.createRetrofit(ServerUrls.getImapiUrl())
                    .create(ChatRoomApi.class)
                    .getRoomMessages(roomId, lastMessageIndex, 20, getString(R.string.product_name))
                    .compose(bindToLifecycle())
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe(subscriber);
        }
    }

    /**
     * Adds one live message at the bottom. The visible position and item count are read before the
     * insert so the auto-scroll test uses the list as it was.
     */
    private void appendMessage(final ZXChatMessage item) {
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        int itemCount = adapter.getItemCount();

        // Gift messages always go to the host's gift display, even when they are kept out of the
        // list below.
        if (item.getType() == 4) {
            ZXChatGiftMessage giftMessage = (ZXChatGiftMessage) item;
            host.showGiftMessage(giftMessage);
        }

        boolean isWeb = PreferenceUtil.getBoolean2(getContext(), PrefKeys.IS_WEB, false);
        // In web mode gifts are shown only by the host, never as a chat row.
        if (item.getType() == 4 && isWeb) return;

        adapter.addMessage(item, false);
        adapter.notifyItemInserted(adapter.getItemCount() - 1);
        // The list follows new messages only when the user is near the bottom. With 30 items and
        // row 26 last visible, diff is 4 and it scrolls; with row 20 last visible, diff is 10 and
        // it stays. With no rows visible the position is -1, so an empty list gives diff 1 and
        // scrolls.
        int diff = itemCount - lastVisibleItemPosition;
        if (diff <= 5) {
            scrollToBottom();
        }

        // A local copy is taken and checked, because the rest of the method only talks to the
        // host.
        final ChatView host = this.host;
        if (null == host) return;


        // Only plain text (type 1) becomes danmu. Expressions, images and gifts do not.
        if (item.getType() == 1) {
            ZXChatTextMessage textItem = (ZXChatTextMessage) item;
            String content = textItem.getText();
            host.addDanmu(content, DanmuController.DanmuType.CHAT);
        }

        // The host is asked to scroll for every appended message, whatever diff was.
        host.scrollToBottom();
    }

    /**
     * 拉起相册
     */
    private void pickImage() {
        // Asks for storage read permission through PermissionX. Both the explain dialog and the
        // go-to-settings dialog use a PermissionDialog with the storage text. Only when every
        // permission is granted does the album open, and its result comes back through
        // onActivityResult.
        PermissionX.init(this)
                .permissions(Manifest.permission.READ_EXTERNAL_STORAGE)
                .onExplainRequestReason(new ExplainReasonCallback() {
                    @Override
                    public void onExplainReason(ExplainScope scope, List<String> deniedList) {
                        PermissionDialog dialog = new PermissionDialog(getContext(), "权限申请", deniedList);
                        dialog.show();
                        dialog.withNegativeText("取消")
                                .withPositiveText("好的")
                                .withPositiveClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                        // The permission-specific text is added only when something was denied.
                        if (deniedList.size() != 0) {
                            // 存储权限申请提示
                            dialog.withContent(getString(R.string.permission_storage_live));
                        }
                        scope.showRequestReasonDialog(dialog);
                    }
                }).onForwardToSettings(new ForwardToSettingsCallback() {
            @Override
            public void onForwardToSettings(ForwardScope scope, List<String> deniedList) {
                PermissionDialog dialog = new PermissionDialog(getContext(), "权限申请", deniedList);
                dialog.show();
                dialog.withNegativeText("取消")
                        .withPositiveText("设置")
                        .withPositiveClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                if (deniedList.size() != 0) {
                    // 存储权限申请提示
                    dialog.withContent(getString(R.string.permission_storage_live));
                }
                scope.showForwardToSettingsDialog(dialog);
            }
        }).request(new RequestCallback() {
            @Override
            public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                // On a partial or full denial nothing happens, and no message is shown.
                if (allGranted) {
                    AlbumPicker.openAlbum(LiveChatFrag.this);
                }
            }
        });
    }

    /**
     * 上传文字类消息
     *
     * @param content     消息内容
     * @param message_key 消息 key
     * @param is_question 是否提问
     */
    private void uploadTextMessage(final String content, String message_key, int is_question) {
        // Sends a text message to the main API with the current playback position. The last
        // argument is "1" when isImReady holds and null otherwise. Results are only logged, and
        // nothing is added to the list.
        final boolean wsCanUse = isImReady();
        ApiClient.getApiRetrofit()
                .create(ChatApi.class)
                .createChatMessage(subClassId, content, message_key, String.valueOf(host.getPlaybackPosition()), is_question, wsCanUse ? "1" : null)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<BaseResponse>(getContext()) {
                    @Override
                    public void onNext(BaseResponse response) {
                        super.onNext(response);
                        if (response == null) return;
                        if (response.getCode() == 1) {


                            LogUtil.debug(TAG, "上传文字类消息 成功 content = " + content);


                        } else {

                            LogUtil.debug(TAG, "上传文字类消息 失败 content = " + content);

                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                        LogUtil.debug(TAG, "上传文字类消息 错误 content = " + content);

                    }
                });
    }

    /**
     * Does nothing before the adapter exists or while the list is empty. Otherwise it jumps to the
     * last row.
     */
    private void scrollToBottom() {
        if (adapter == null) return;
        if (adapter.getItemCount() == 0) return;
        recyclerView.scrollToPosition(adapter.getItemCount() - 1);
    }

    /**
     * 发送本地图片
     *
     * @param imagePath 本地图片路径
     */
    private void sendLocalImage(String imagePath) {
        // Passes the same three gates as sendChat and sendExpression: the fragment is ready, the
        // class is live (liveType 1, otherwise a playback toast), and speaking is enabled
        // (otherwise the mute dialog).
        if (!ready) return;
        if (liveType != 1) {
            App.getInstance().showToastIcon("回放期间不能发言", android.widget.Toast.LENGTH_SHORT);
            return;
        }
        if (!speakEnabled) {
            showMutedDialog();
            return;
        }
        // inJustDecodeBounds reads only the image size and allocates no bitmap. If the file cannot
        // be decoded, Android sets outWidth and outHeight to -1.
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, opt);

        int width = opt.outWidth;
        int height = opt.outHeight;

        ZXChatUserInfo info = new ZXChatUserInfo();
        info.setName(userName);
        info.setRole(role == 1 ? "teacher" : "");
        info.setAvatar(avatar);
        ZXChatImageMessage message = new ZXChatImageMessage();
        message.setLocalPath(imagePath);
        message.setImgWidth(width);
        message.setImgHeight(height);
        message.setUserInfo(info);
        message.setType(3);
        message.setTimestamp(System.currentTimeMillis());
        // The message is not added yet. It goes through compress, upload and push, and pushMessage
        // appends it once a message key comes back.
        scrollToBottom();
        uploadLocalImage(imagePath, message);
    }

    /**
     * Uploads one image under the form field "imgs[]" together with room_id. On code 1, the first
     * returned string becomes the content of a type-3 push for the same local message object.
     */
    private void uploadImage(String room_id, String localPath, ZXChatMessage message) {
        File file = new File(localPath);
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("room_id", room_id)
                .addFormDataPart("imgs[]", file.getName(),
                        RequestBody.create(MediaType.parse("image/*"), file))
                .build();
        ApiClient.createRetrofit(ServerUrls.getImapiUrl())
                .create(ChatRoomApi.class)
                .uploadImages(body)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<UploadImageResponse>() {
                    @Override
                    public void onNext(UploadImageResponse response) {
                        super.onNext(response);
                        if (response == null) return;
                        if (response.getCode() == 1) {
                            if (response.getData() != null && response.getData().length > 0) {
                                // Arguments are the live type, room, message type 3, not a
                                // question, and the user's role.
                                pushMessage(liveType, room_id, 3, 0, role, response.getData()[0], message);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * Posts a message to the room. On this API, success is code 0. On success the local item gets
     * the server's message key and is appended. Other codes show the server's msg as a toast when
     * it is not empty.
     */
    private void pushMessage(int type, String room_id, int message_type, int is_question, int role, final String content, final ZXChatMessage item) {
        ApiClient.createRetrofit(ServerUrls.getImapiUrl())
                .create(ChatRoomApi.class)
                .pushRoomMessage(type, room_id, message_type, is_question, role, content, getString(R.string.product_name))
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<PushRoomResponse>() {
                    @Override
                    public void onNext(PushRoomResponse response) {
                        super.onNext(response);
                        if (response == null) return;

                        if (response.getCode() == 0) {
                            // A null item, or a response with no key, leaves the list unchanged
                            // even on success.
                            if (item != null) {
                                if ((response.getData() != null) && (response.getData().MessageKey != null)) {
                                    item.setMsgKey(response.getData().MessageKey);
                                    appendMessage(item);
                                }
                            }
                        } else {
                            if (!TextUtils.isEmpty(response.getMsg())) {
                                App.getInstance().showToastIcon(response.getMsg(), android.widget.Toast.LENGTH_SHORT);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * The dialog text is chosen from liveInfo.speakAllowed, so liveInfo must be set before this is
     * called.
     */
    private void showMutedDialog() {
        if (activity == null && isDetached()) return;
        new MaterialDialog.Builder(activity)
                .content(liveInfo.speakAllowed ? "您已被禁言！" : "全员禁言！")
                .positiveText("确定")
                .show();
    }

    /**
     * 绑定启动ImService
     */
    private void bindImService() {
        // Nothing is bound until the user has accepted privacy terms. A second call while bound
        // returns early.
        if (!App.getInstance().isPrivacyAccepted()) return;

        if (bound) return;
        Intent intent = new Intent(activity, ZhixinIMService.class);
        activity.bindService(
                intent,
                serviceConnection,
                Context.BIND_AUTO_CREATE
        );
    }

    /**
     * 解绑ImService
     */
    private void unbindImService() {
        // Unbinds only when the bound flag is set, so a call before binding is harmless.
        if (bound) activity.unbindService(serviceConnection);
    }

    /**
     * 上传图片类消息
     *
     * @param imagePath 本地图片路径
     */
    private void uploadImageMessage(String imagePath) {
        // Posts an image chat record to the main API as a multipart form. It carries the subclass,
        // image type, playback position, not-a-question, and is_web "1" when isImReady holds, or
        // an empty string. Results are only logged.
        File file = new File(imagePath);
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("subclass_id", subClassId)
                .addFormDataPart("type", ChatMessage.TYPE.IMAGE.getValue())
                .addFormDataPart("relative_time", String.valueOf(host.getPlaybackPosition()))
                .addFormDataPart("is_question", String.valueOf(0))
                .addFormDataPart("message", file.getName(),
                        RequestBody.create(MediaType.parse("image/*"), file))
                .addFormDataPart("is_web", isImReady() ? "1" : "")
                .build();
        ApiClient.getApiRetrofit()
                .create(ChatApi.class)
                .createChat(body)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<BaseResponse>(getContext()) {
                    @Override
                    public void onNext(BaseResponse response) {
                        super.onNext(response);
                        if (response == null) return;
                        if (response.getCode() == 1) {
                            LogUtil.debug(TAG, "上传图片类消息 成功 ");
                        } else {
                            LogUtil.debug(TAG, "上传图片类消息 失败 " + response.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtil.debug(TAG, "上传图片类消息 错误 ");
                    }
                });
    }

    /**
     * 上传本地图片
     *
     * @param localPath 本地图片路径
     * @param message   待发送的消息
     */
    private void uploadLocalImage(final String localPath, final ZXChatMessage message) {
        // Compresses first, then uploads whatever path compressImage emits, which is the
        // compressed file or the original. A failure shows its message as a toast.
        compressImage(localPath)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        App.getInstance().showToast(e.getMessage());
                    }

                    @Override
                    public void onNext(String s) {
                        uploadImage(liveInfo.roomId, s, message);
                    }
                });
    }

    /**
     * Emits one path and completes. Images within 1080x1920 keep their original path: an 800x600
     * JPEG is sent as is. A 3000x4000 JPEG is shrunk to fit 1080x1920 at quality 80 and written
     * under the cache's live_chat folder. An undecodable file reports -1 for both sides and also
     * keeps its path.
     */
    private Observable<String> compressImage(final String localPath) {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                File file = new File(localPath);
                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(localPath, opt);
                if (opt.outWidth > 1080 || opt.outHeight > 1920) {
                    String fileType = "";
                    String lowerPath = localPath.toLowerCase(Locale.ROOT);
                    // The second test has no dot, so any path ending in "jpeg" counts as JPEG.
                    if (lowerPath.endsWith(".jpg") || lowerPath.endsWith("jpeg")) {
                        fileType = "jpg";
                    } else if (lowerPath.endsWith(".png")) {
                        fileType = "png";
                    } else if (lowerPath.endsWith(".gif")) {
                        fileType = "gif";
                    }
                    // An unknown extension emits the original path and completes at once.
                    if (TextUtils.isEmpty(fileType)) {
                        subscriber.onNext(localPath);
                        subscriber.onCompleted();
                        return;
                    }
                    String cachePath = StorageUtil2.getCachePath(getContext()) + "/live_chat";
                    // GIF gets no compress format, so a large GIF is also sent uncompressed.
                    Bitmap.CompressFormat format = fileType.equals("jpg") ? Bitmap.CompressFormat.JPEG : (fileType.equals("png") ? Bitmap.CompressFormat.PNG : null);
                    if (format != null) {
                        Compressor compressor = new Compressor.Builder(getContext())
                                .setMaxWidth(1080F)
                                .setMaxHeight(1920F)
                                .setQuality(80)
                                .setCompressFormat(format)
                                .setDestinationDirectoryPath(cachePath)
                                .build();
                        File destFile = compressor.compressToFile(file);
                        subscriber.onNext(destFile.getAbsolutePath());
                    } else {
                        subscriber.onNext(localPath);
                    }
                } else {
                    subscriber.onNext(localPath);
                }
                subscriber.onCompleted();
            }
        });
    }


    /**
     * Packs the four arguments into the fragment's Bundle. onCreate reads them back, using "" and
     * 0 as defaults and DEVICE_PHONE for a missing device type.
     */
    public static LiveChatFrag newInstance(String classId, String subClassId, int liveType, String deviceType) {
        LiveChatFrag fragment = new LiveChatFrag();
        Bundle bundle = new Bundle();
        bundle.putString("classId", classId);
        bundle.putString("subClassId", subClassId);
        bundle.putInt("liveType", liveType);
        bundle.putString("deviceType", deviceType);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Needs a stored login token, a stored user id and a room id. If any is empty it returns
     * without contacting the server.
     */
    private void startImService(final String roomId) {
        String token = PreferenceUtil.getStringWithDefault(activity, PrefKeys.TOKEN, "");
        String userId = PreferenceUtil.getStringWithDefault(activity, PrefKeys.USER_ID, "");
        if (TextUtils.isEmpty(token)) return;
        if (TextUtils.isEmpty(userId)) return;
        if (TextUtils.isEmpty(roomId)) return;
        // 取 IM 服务器列表的第一个节点拼出 websocket 地址，以登录 token 作为 Authorization cookie 加入房间
        final String authCookie = "Authorization=" + token;
        ApiClient.createRetrofit(ServerUrls.getImapiUrl())
                .create(ChatRoomApi.class)
                .getServerList("android", getString(R.string.product_name))
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<IMServerResponse>() {
                    @Override
                    public void onNext(IMServerResponse response) {
                        super.onNext(response);
                        // The callback can arrive after detach, so a null activity stops it. Any
                        // non-zero code, missing data or an empty node list also stops it.
                        if (activity == null || response == null || response.getCode() != 0 || response.getData() == null
                                || response.getData().getNodes() == null || response.getData().getNodes().length == 0) {
                            return;
                        }
                        String scheme = ServerUrls.getImapiUrl().startsWith("https") ? "wss://" : "ws://";
                        String url = scheme + response.getData().getNodes()[0] + "/sub";
                        ZhixinIMService.startJoinRoom(activity, url, authCookie, roomId, liveType);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }

    /**
     * Leaving the room is requested only under the same privacy condition as binding.
     */
    private void stopImService() {
        if (App.getInstance().isPrivacyAccepted()) {
            ZhixinIMService.startQuitRoom(activity);
        }
    }

    /**
     * 发送表情信息
     */
    public void sendExpression(String message_key) {
        // Sends an expression. The message key is both the row's text and the pushed content, and
        // it is sent as type 2 and never as a question.
        if (!ready) return;
        if (liveType != 1) {
            App.getInstance().showToastIcon("回放期间不能发言", android.widget.Toast.LENGTH_SHORT);
            return;
        }
        if (!speakEnabled) {
            showMutedDialog();
            return;
        }
        ZXChatUserInfo info = new ZXChatUserInfo();
        info.setName(userName);
        info.setRole(role == 1 ? "teacher" : "");
        info.setAvatar(avatar);
        info.setType("expression");
        ZXChatTextMessage message = new ZXChatTextMessage();
        message.setText(message_key);
        message.setUserInfo(info);
        message.setType(2);
        message.setTimestamp(System.currentTimeMillis());
        scrollToBottom();
        pushMessage(liveType, liveInfo.roomId, 2, 0, role, message_key, message);
    }

    /**
     * 发送文字信息
     *
     * @param isQuestion 聊天类型
     */
    public void sendChat(String message, int isQuestion) {
        // Sends text as type 1. isQuestion 1 marks the sender info as "question" and passes 1 to
        // the server; any other value is plain chat.
        if (!ready) return;
        if (liveType != 1) {
            App.getInstance().showToastIcon("回放期间不能发言", android.widget.Toast.LENGTH_SHORT);
            return;
        }
        if (!speakEnabled) {
            showMutedDialog();
            return;
        }
        ZXChatUserInfo info = new ZXChatUserInfo();
        info.setName(userName);
        info.setRole(role == 1 ? "teacher" : "");
        info.setAvatar(avatar);
        info.setType(isQuestion == 1 ? "question" : "chat");
        ZXChatTextMessage item = new ZXChatTextMessage();
        item.setText(message);
        item.setUserInfo(info);
        item.setType(1);
        item.setTimestamp(System.currentTimeMillis());
        scrollToBottom();
        pushMessage(liveType, liveInfo.roomId, 1, isQuestion, role, message, item);
    }

    /**
     * 禁言设置
     *
     * @param speakEnabled 是否允许发言
     */
    public void setSpeakEnabled(boolean speakEnabled) {
        // Stores the flag and updates the placeholder of whichever input bar was inflated. The
        // other device's tip view is null and is skipped.
        this.speakEnabled = speakEnabled;
        if ("phone".equals(deviceType) && phoneTipView != null) {
            phoneTipView.setText(speakEnabled ? "说点什么吧..." : "禁言了...");
        }
        if ("pad".equals(deviceType) && padTipView != null) {
            padTipView.setText(speakEnabled ? "说点什么吧..." : "禁言了...");
        }
    }

    /**
     * 设置学生列表
     *
     * @param students 学生列表
     */
    @Deprecated
    public void setStudents(List<LivePlayStudentAdapter.Student> students) {
        this.students = students;
    }


    /**
     * 设置直播信息
     *
     * @param liveRoomInfo 直播间信息
     */
    public void setLiveInfo(LiveRoomInfo liveRoomInfo) {
        // Must be set before loadInitialData can load anything. showMutedDialog, paging and
        // sending all read roomId from it.
        this.liveInfo = liveRoomInfo;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored. Request code 33 is handled as a picked image
        // and resolved to a file path before sending.
        if (resultCode != Activity.RESULT_OK) return;
        switch (requestCode) {
            case 33:
                // 图片上传处理
                String imagePath = AvatarImageResolver.getPath(getContext(), data.getData());
                if (!TextUtils.isEmpty(imagePath)) {
                    sendLocalImage(imagePath);
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context must implement both ChatView and ChatActionListener. A failed cast is
        // rethrown as a ClassCastException naming the context.
        try {
            host = (ChatView) context;
            listener = (ChatActionListener) context;
        } catch (Exception ex) {
            throw new ClassCastException(context.toString() + " must implement LiveChatFragListener");
        }
        this.activity = (Activity) context;
    }

    @Override
    public void onClick(View v) {
        // Phone and pad ids for the same button share a case. The gift, ask and image buttons act
        // only during a live class with speaking enabled; the input bar needs only speakEnabled.
        // Each calls one host method, or pickImage for the image button.
        switch (v.getId()) {
            case R.id.iv_gift:
            case R.id.iv_pad_gift:
                // 礼物
                if (liveType == 1 && speakEnabled) {
                    host.hideInputPanel();
                }
                break;
            case R.id.iv_ask:
            case R.id.iv_pad_ask:
                // 提问
                if (liveType == 1 && speakEnabled) {
                    host.refreshMessages();
                }
                break;
            case R.id.iv_img:
            case R.id.iv_pad_img:
                // 发送图片
                if (liveType == 1 && speakEnabled) {
                    pickImage();
                }
                break;
            case R.id.ll_chat:
            case R.id.ll_pad_chat:
                // 输入框
                if (speakEnabled) {
                    host.clearMessages();
                }
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must not be null, which holds when the fragment is built through
        // newInstance.
        handler = new Handler(Looper.getMainLooper());
        classId = getArguments().getString("classId", "");
        subClassId = getArguments().getString("subClassId", "");
        liveType = getArguments().getInt("liveType", 0);
        deviceType = getArguments().getString("deviceType", DEVICE_PHONE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Builds the list and inflates exactly one input bar for the device type.
        View view = inflater.inflate(R.layout.fragment_live_chat2, container, false);

        FrameLayout fl_chat_container = view.findViewById(R.id.fl_chat_container);

        recyclerView = view.findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new NoAlphaItemAnimator());
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only upward scrolls (negative dy) can page.
                if (dy >= 0) {
                    // 向下滚
                    return;
                }
                // Once the top is reached and the adapter has a first message id, that id is the
                // cursor for the next older page. liveInfo must be set by then.
                if (!recyclerView.canScrollVertically(-1) && !TextUtils.isEmpty(adapter.getFirstMessageId())) {
                    loadMessages(liveInfo.roomId, adapter.getFirstMessageId());
                }
            }
        });
        adapter = new ChatAdapter(getContext(), deviceType);
        recyclerView.setAdapter(adapter);
        phoneStub = view.findViewById(R.id.chat_phone);
        padStub = view.findViewById(R.id.chat_pad);
        // Only the chosen stub is inflated, so the other device's views stay null. Gift buttons
        // start hidden until setupOptionalViews decides.
        if (DEVICE_PHONE.equals(deviceType)) {
            phoneStub.inflate();
            phoneTipView = view.findViewById(R.id.ll_chat).findViewById(R.id.text1);
            view.findViewById(R.id.ll_chat).setOnClickListener(this);
            view.findViewById(R.id.iv_ask).setOnClickListener(this);
            view.findViewById(R.id.iv_img).setOnClickListener(this);
            phoneGiftView = view.findViewById(R.id.iv_gift);
            phoneGiftView.setOnClickListener(this);
            phoneGiftView.setVisibility(View.GONE);
        } else if (DEVICE_PAD.equals(deviceType)) {
            // On pads the chat container gets 25 dp of top padding.
            fl_chat_container.setPadding(0, DensityUtil.dp2px(25), 0, 0);
            padStub.inflate();
            padTipView = view.findViewById(R.id.ll_pad_chat).findViewById(R.id.tv_pad);
            view.findViewById(R.id.ll_pad_chat).setOnClickListener(this);
            view.findViewById(R.id.iv_pad_ask).setOnClickListener(this);
            view.findViewById(R.id.iv_pad_img).setOnClickListener(this);
            padGiftView = view.findViewById(R.id.iv_pad_gift);
            padGiftView.setOnClickListener(this);
            padGiftView.setVisibility(View.GONE);
        }
        setupOptionalViews();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // ready is cleared first so no send starts during teardown. Then the service is unbound
        // and the room is left.
        ready = false;
        unbindImService();
        stopImService();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
        // Drops every pending runnable and message so none runs against a detached fragment.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 获取当前用户信息
        userInfo = App.getInstance().getCurrentUserInfo();
        String defaultName = App.getInstance().getString(R.string.default_user_name);
        if (userInfo != null) {
            this.userName = TextUtils.isEmpty(userInfo.getNickname()) ? defaultName : userInfo.getNickname();
            this.avatar = userInfo.getAvatar();
            this.role = userInfo.getRole();
            this.userId = userInfo.getUser_id();
        } else {
            this.userName = defaultName;
            this.avatar = "";
            this.role = 0;
            this.userId = "";
        }
        // Stored in seconds, unlike message timestamps, which are in milliseconds.
        this.enterTime = System.currentTimeMillis() / 1000;
        loadInitialData();
        bindImService();
        // Set last, so sends are refused until loading and binding have started.
        ready = true;
    }

    /**
     * 清空聊天内容
     *
     * @param removeGiftOnly 是否只删除礼物信息
     */
    public void clearMessages(boolean removeGiftOnly) {
        // With removeGiftOnly it removes just type-4 rows. Otherwise it empties the list and
        // reloads the first page.
        if (this.adapter == null) return;
        List<ChatAdapter.MessageItem> items = this.adapter.getItems();
        if (removeGiftOnly) {
            // 清空礼物
            for (int i = items.size() - 1; i >= 0; i--) {
                if (items.get(i).message.getType() == 4) {
                    items.remove(items.get(i));
                    this.adapter.notifyItemRangeRemoved(i, 1);
                }
            }
        } else {
            // 清空所有聊天信息
            items.clear();
            this.adapter.notifyDataSetChanged();
            // The reload uses the "0" cursor, so its delayed runnable scrolls to the bottom and
            // makes the list visible.
            loadMessages(this.liveInfo.roomId, "0");
        }
    }

    /**
     * 加载聊天页初始化数据
     */
    public void loadInitialData() {
        // Returns early without a current user, without room info, or without privacy consent. In
        // that case no history or websocket join starts.
        if (userInfo == null) return;
        if (liveInfo == null) return;
        if (!App.getInstance().isPrivacyAccepted()) return;

        // The list stays invisible until loadMessages' first page has scrolled to the bottom, or
        // has failed.
        recyclerView.setVisibility(View.INVISIBLE);
        loadMessages(liveInfo.roomId, "0");
        startImService(liveInfo.roomId);
    }

    /**
     * 重写添加可选View
     */
    public void setupOptionalViews() {
        // 直播中且礼物开关都打开时显示礼物按钮
        int giftVisibility = liveType == 1 && LivePlayFlags.globalSwitch && LivePlayFlags.roomSwitch ? View.VISIBLE : View.GONE;
        if (phoneGiftView != null) phoneGiftView.setVisibility(giftVisibility);
        if (padGiftView != null) padGiftView.setVisibility(giftVisibility);
    }

    /**
     * 屏蔽礼物：屏蔽时清除聊天列表中的礼物消息
     */
    public void setShieldGift(boolean shieldGift) {
        // Passing false does nothing, and gift rows already removed are not brought back.
        if (shieldGift) {
            clearMessages(true);
        }
    }




    /**
     * Plain holder for room data handed in through setLiveInfo. This class reads roomId and
     * speakAllowed.
     */
    public static class LiveRoomInfo {
        public String roomId;
        public String title;
        public int roomType;
        public String coverUrl;
        /**
         * speakAllowed is the room-wide switch and personallyMuted is the per-user mute.
         */
        public boolean speakAllowed;
        public boolean personallyMuted;
        public String teacherName;
        public String teacherAvatar;
        public int sdkAppId;
        public String accountType;
        public String groupId;
        public String userSig;

        public boolean isMuted() {
            // Reports the personal mute only while the room allows speaking. With speakAllowed
            // false it returns false whatever personallyMuted is.
            if(!speakAllowed) return false;
            return personallyMuted;
        }

        /**
         * 全员允许发言且本人未被禁言时才能发言
         */
        public boolean isSpeakAllowed() {
            // Only true/false gives true: a room that allows speaking and a user who is not muted.
            return speakAllowed && !personallyMuted;
        }
    }


    /**
     * Returns true only when a service stub is set, its getCount reports 1000, and the room was
     * joined. A RemoteException from the stub gives false.
     */
    private boolean isImReady() {
        try {
            if (imService != null) {
                Log.d(TAG, "wsCanUse ： ZhixinIMService state = " + imService.getCount());
            }
            Log.d(TAG, "wsCanUse ： ws_joined_room = " + joinedRoom);
            return imService != null && imService.getCount() == 1000 && joinedRoom;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Static accessors let classes outside this fragment reach its private state and methods.
     */
    public static ChatActionListener getListener(LiveChatFrag fragment) {
        return fragment.listener;
    }

    public static void appendChatMessage(LiveChatFrag fragment, ZXChatMessage message) {
        fragment.appendMessage(message);
    }

    public static String getUserId(LiveChatFrag fragment) {
        return fragment.userId;
    }

    public static Activity getActivity(LiveChatFrag fragment) {
        return fragment.activity;
    }

    /**
     * Stores the stub that isImReady queries and returns the stored value.
     */
    public static IMAidlInterface setImService(LiveChatFrag fragment, IMAidlInterface service) {
        fragment.imService = service;
        return fragment.imService;
    }

    public static IMAidlInterface getImService(LiveChatFrag fragment) {
        return fragment.imService;
    }

    /**
     * Records whether the service is bound, which bindImService and unbindImService check.
     */
    public static boolean setBound(LiveChatFrag fragment, boolean bound) {
        fragment.bound = bound;
        return fragment.bound;
    }

    /**
     * Passing "0" loads a first page; any other value is a paging cursor, as in loadMessages.
     */
    public static void loadHistory(LiveChatFrag fragment, String roomId, String lastMessageId) {
        fragment.loadMessages(roomId, lastMessageId);
    }

    public static void pushChatMessage(LiveChatFrag fragment, int type, String room_id, int message_type, int is_question, int role, String content, ZXChatMessage message) {
        fragment.pushMessage(type, room_id, message_type, is_question, role, content, message);
    }

    public static int getRole(LiveChatFrag fragment) {
        return fragment.role;
    }

    public static int getLiveType(LiveChatFrag fragment) {
        return fragment.liveType;
    }

    public static void uploadImageFile(LiveChatFrag fragment, String room_id, String localPath, ZXChatMessage message) {
        fragment.uploadImage(room_id, localPath, message);
    }

    public static String getLogTag() {
        return TAG;
    }

    /**
     * Overwrites lastTime, including a zero that re-arms the first-response capture in
     * loadChatRecords.
     */
    public static long setLastTime(LiveChatFrag fragment, long server_time) {
        fragment.lastTime = server_time;
        return fragment.lastTime;
    }

    public static long getLastTime(LiveChatFrag fragment) {
        return fragment.lastTime;
    }

    public static RecyclerView getRecyclerView(LiveChatFrag fragment) {
        return fragment.recyclerView;
    }

    public static void scrollDown(LiveChatFrag fragment) {
        fragment.scrollToBottom();
    }

    /**
     * Sets the joined-room flag that isImReady requires.
     */
    public static boolean setJoinedRoom(LiveChatFrag fragment, boolean joinedRoom) {
        fragment.joinedRoom = joinedRoom;
        return fragment.joinedRoom;
    }

    public static Handler getChatHandler(LiveChatFrag fragment) {
        return fragment.handler;
    }

    public static ChatAdapter getChatAdapter(LiveChatFrag fragment) {
        return fragment.adapter;
    }

    public static LiveRoomInfo getLiveInfo(LiveChatFrag fragment) {
        return fragment.liveInfo;
    }



}
