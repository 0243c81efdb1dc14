/*
 * Message record with public fields for sender and content, plus a private Status that is read
 * only through canTalk.
 */
package com.welriza.app.bean.im;

public class MessageObj {
    public int MessageType;
    public int IsQuestion;
    public String UserId;
    public String UserName;
    public String NickName;
    public String HeadIcon;
    public int Role;
    public String Data;
    public String Message;
    public String MessageKey;
    public int IsAll;

    private int Status;

    /**
     * 是否可以发言
     */
    public boolean canTalk(){
        // Only Status 1 returns true; an unset Status is 0, so it returns false.
        return Status==1;
    }
}
