/*
 * Holds a list of chat messages returned by the server: a Data object wrapping ContentItem
 * records. Each record carries message fields such as Id, RoomId, UserId, Message and CreatedAt.
 * getData may return null, but Data.getList never does, because it falls back to an empty list.
 */
package com.welriza.app.bean.im;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import base.BaseResponse;

public class MessageListResponse extends BaseResponse{

    /**
     * Null until set; getData returns it without a fallback.
     */
    private Data data;

    public Data getData() {
        return data;
    }



    public void setData(Data data) {
        this.data = data;
    }
    public static class Data implements Serializable {
        private List<ContentItem> list;

        public List<ContentItem> getList() {
            // Collections.emptyList() is typed but immutable, so callers that need to add items
            // must copy it first.
            return list==null? Collections.emptyList():list;
        }

        public void setList(List<ContentItem> list) {
            this.list = list;
        }
        /**
         * Field names start with a capital letter and setter parameters are lowercase, so each
         * setter assigns its field without this and no shadowing occurs.
         */
        public static class ContentItem  implements Serializable {

            /**
             * Unset String fields stay null and unset ints stay 0.
             */
            private String Id;
            private String RoomId;
            private int MessageType;
            private int IsQuestion;
            private String UserId;
            private String NickName;
            private String HeadIcon;
            private int Role;
            private String Message;
            /**
             * CreatedAt is the only long field; the other numeric fields are int.
             */
            private long CreatedAt;
            private String MessageKey;

            public long getCreatedAt() {
                return CreatedAt;
            }

            public String getHeadIcon() {
                return HeadIcon;
            }

            public String getId() {
                return Id;
            }

            public int getIsQuestion() {
                return IsQuestion;
            }

            public String getMessage() {
                return Message;
            }

            public String getMessageKey() {
                return MessageKey;
            }

            public int getMessageType() {
                return MessageType;
            }

            public String getNickName() {
                return NickName;
            }

            public int getRole() {
                return Role;
            }

            public String getRoomId() {
                return RoomId;
            }

            public String getUserId() {
                return UserId;
            }

            public void setCreatedAt(long createdAt) {
                CreatedAt = createdAt;
            }

            public void setHeadIcon(String headIcon) {
                HeadIcon = headIcon;
            }

            public void setId(String id) {
                Id = id;
            }

            public void setIsQuestion(int isQuestion) {
                IsQuestion = isQuestion;
            }

            public void setMessage(String message) {
                Message = message;
            }

            public void setMessageKey(String messageKey) {
                MessageKey = messageKey;
            }

            public void setMessageType(int messageType) {
                MessageType = messageType;
            }

            public void setNickName(String nickName) {
                NickName = nickName;
            }

            public void setRole(int role) {
                Role = role;
            }

            public void setRoomId(String roomId) {
                RoomId = roomId;
            }

            public void setUserId(String userId) {
                UserId = userId;
            }
        }

    }

}
