/*
 * Turns one raw JSON chat message into fragment state and UI changes, on the thread that runs the
 * fragment's chat handler. The message is parsed into a MessageObj with the connection's Gson, and
 * MessageType picks the branch: mute, forced logout, recall, type 23, gift, text and image, or
 * proton coins. Some branches change the live info or the send box. Others append to the chat list
 * through the fragment, post to EventBus, or call the fragment's listener. Any other type is
 * parsed and then ignored.
 */
package com.welriza.app.activity.live.live_play.chat;

import android.text.TextUtils;

import com.welriza.app.activity.App;
import com.welriza.app.bean.chat.ZXChatGiftMessage;
import com.welriza.app.bean.chat.ZXChatImageMessage;
import com.welriza.app.bean.chat.ZXChatMessage;
import com.welriza.app.bean.chat.ZXChatProtonMessage;
import com.welriza.app.bean.chat.ZXChatTextMessage;
import com.welriza.app.bean.chat.ZXChatUserInfo;
import com.welriza.app.bean.im.MessageObj;
import com.welriza.app.bean.im.MessageType23Data;
import com.welriza.app.network.ApiClient;

import org.greenrobot.eventbus.EventBus;

class MessageDispatchTask implements Runnable {
    public final MsgCallback callback;
    public final String rawMessage;

    public MessageDispatchTask(MsgCallback callback, String rawMessage) {
        this.callback = callback;
        this.rawMessage = rawMessage;
    }

    @Override
    public void run() {
        // If the fragment has no activity or no live info, the message is dropped without being
        // parsed.
        if (LiveChatFrag.getActivity(callback.connection.frag) != null && LiveChatFrag.getLiveInfo(callback.connection.frag) != null) {
            MessageObj msg = ChatServiceConnection.getGson(callback.connection).fromJson(rawMessage, MessageObj.class);
            int messageType = msg.MessageType;
            if (messageType == 19 /*禁言 */) {
                boolean isForbid;
                // When IsAll is 1 the mute applies to the whole room and updates speakAllowed.
                // Otherwise it is a personal mute, and it only changes personallyMuted when UserId
                // matches the current user's id.
                if (msg.IsAll == 1) {
                    // 全员发言 禁言 取反
                    LiveChatFrag.getLiveInfo(callback.connection.frag).speakAllowed = msg.canTalk();
                    isForbid = !msg.canTalk();
                } else {
                    // 个人禁言
                    isForbid = !msg.canTalk();
                    if (!TextUtils.isEmpty(LiveChatFrag.getUserId(callback.connection.frag))) {
                        if (LiveChatFrag.getUserId(callback.connection.frag).equals(msg.UserId)) {
                            LiveChatFrag.getLiveInfo(callback.connection.frag).personallyMuted = !msg.canTalk();
                        }
                    }
                }

                //通知界面更新发言框
                boolean talkAllowed = LiveChatFrag.getLiveInfo(callback.connection.frag).isSpeakAllowed();
                callback.connection.frag.setSpeakEnabled(talkAllowed);
                // Only personal mutes add a chat notice. For example, IsAll 0 with canTalk false
                // gives isForbid true and appends a notice, while a room-wide mute or a personal
                // unmute appends nothing.
                if (isForbid && msg.IsAll != 1) {
                    //个人禁言
                    ZXChatTextMessage chatMessage = new ZXChatTextMessage();
                    chatMessage.setType(msg.MessageType);
                    String msgText = String.format("%s", msg.UserName);
                    // The notice text is the muted user's name. An empty name is replaced by one
                    // of two fixed phrases, chosen by whether this user may still speak.
                    chatMessage.setText("".equals(msg.UserName) ? (talkAllowed ? "优秀的小伙伴" : "您") : msgText);
                    LiveChatFrag.appendChatMessage(callback.connection.frag, chatMessage);
                }
            } else if (messageType == 21 /*强制下线*/) {
                App.getInstance().showToastIcon("您的账号已在其他设备或浏览器进入直播间，已退出！", 0);
                // The IM service is told to disconnect before the activity finishes.
                ZhixinIMService.startDisconnect(LiveChatFrag.getActivity(callback.connection.frag)); //退出IM服务
                LiveChatFrag.getActivity(callback.connection.frag).finish();
            } else if (messageType == 22 /*消息撤回 22*/) {
                // The recalled message is removed from the adapter by its MessageKey, and nothing
                // happens if the adapter is not yet set.
                if (LiveChatFrag.getChatAdapter(callback.connection.frag) != null) {
                    LiveChatFrag.getChatAdapter(callback.connection.frag).removeMessage(msg.MessageKey);
                }
            } else if (messageType == 23) {
                try {
                    if (!TextUtils.isEmpty(msg.Data)) {
                        // The payload in Data is decoded with ApiClient's Gson, not the
                        // connection's. It is tagged with the outer MessageType and posted on
                        // EventBus. Parse errors are printed and the message is dropped.
                        MessageType23Data data = ApiClient.createGson().fromJson(msg.Data, MessageType23Data.class);
                        if (data != null) {
                            data.setMessageType(msg.MessageType);
                            EventBus.getDefault().post(data);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (messageType == 4 /* 4直播送礼物 */) {
                try {
                    if (!TextUtils.isEmpty(msg.Data)) {
                        ZXChatGiftMessage giftMsg = ApiClient.createGson().fromJson(msg.Data, ZXChatGiftMessage.class);
                        if (giftMsg != null) {
                            ZXChatUserInfo userInfo = new ZXChatUserInfo();
                            // The sender's avatar, name and role come from the outer message, but
                            // the user id comes from the gift payload's uid.
                            userInfo.setAvatar("https://img-avatar.chatapp.example/" + msg.HeadIcon);
                            userInfo.setName(msg.NickName);
                            // Role 1 maps to teacher; any other role gives an empty string.
                            userInfo.setRole(msg.Role == 1 ? "teacher" : "");
                            userInfo.setUser_id(giftMsg.getUid() + "");
                            giftMsg.setTimestamp(System.currentTimeMillis());
                            giftMsg.setType(msg.MessageType);
                            giftMsg.setIs_question(msg.IsQuestion);
                            giftMsg.setUserInfo(userInfo);
                            giftMsg.setMsgKey(msg.MessageKey);
                            giftMsg.setMessageType(msg.MessageType);
                            // Each gift goes both to EventBus subscribers and into the fragment's
                            // chat list.
                            EventBus.getDefault().post(giftMsg);
                            LiveChatFrag.appendChatMessage(callback.connection.frag, giftMsg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (messageType == 1 /* 1文本消息 */ || messageType == 2 /* 2文本消息 */ || messageType == 3 /*3图片消息*/ || messageType == 4) {
                // Messages whose UserId equals the current user's id are skipped.
                if (!msg.UserId.equals(LiveChatFrag.getUserId(callback.connection.frag))) {
                    ZXChatMessage chatMessage = null;
                    ZXChatUserInfo userInfo = new ZXChatUserInfo();
                    userInfo.setAvatar("https://img-avatar.chatapp.example/" + msg.HeadIcon);
                    userInfo.setName(msg.NickName);
                    userInfo.setRole(msg.Role == 1 ? "teacher" : "");
                    userInfo.setUser_id(msg.UserId);
                    // Types 1 and 2 both become text messages and type 3 becomes an image. Any
                    // other type leaves chatMessage null, so nothing is appended.
                    switch (msg.MessageType) {
                        case 1:
                        case 2:
                            ZXChatTextMessage chatTextMessage = new ZXChatTextMessage();
                            chatMessage = chatTextMessage;
                            chatMessage.setTimestamp(System.currentTimeMillis());
                            chatMessage.setType(msg.MessageType);
                            chatMessage.setIs_question(msg.IsQuestion);
                            chatMessage.setUserInfo(userInfo);
                            chatTextMessage.setText(msg.Message);
                            break;
                        case 3:
                            ZXChatImageMessage zxChatImageMessage = new ZXChatImageMessage();
                            chatMessage = zxChatImageMessage;
                            chatMessage.setTimestamp(System.currentTimeMillis());
                            chatMessage.setType(msg.MessageType);
                            chatMessage.setIs_question(msg.IsQuestion);
                            chatMessage.setUserInfo(userInfo);
                            String imgUrl = "https://imcdn.chatapp.example/" + msg.Message;
                            // Message holds an image path. Paths starting with Test/Chat are
                            // prefixed with a different host than the default one.
                            zxChatImageMessage.setOrigin(msg.Message.startsWith("Test/Chat") ? "https://image.chatapp.example/" + msg.Message : imgUrl);
                            break;
                    }
                    if (chatMessage != null) {
                        chatMessage.setMsgKey(msg.MessageKey);
                        LiveChatFrag.appendChatMessage(callback.connection.frag, chatMessage);
                    }
                }
            } else if (messageType == 24 /*通知质子币*/) {
                // Type 24 has no catch, unlike types 4 and 23; a missing payload is dropped and a
                // missing title is passed on as "".
                ZXChatProtonMessage protonMessage = ApiClient.createGson().fromJson(msg.Data, ZXChatProtonMessage.class);
                if (protonMessage != null) {
                    // The payload's number is passed to the listener together with the title.
                    LiveChatFrag.getListener(callback.connection.frag).onChatAction(protonMessage.getTitle() != null ? protonMessage.getTitle() : "", protonMessage.getNumber());
                }
            }
        }
    }
}
