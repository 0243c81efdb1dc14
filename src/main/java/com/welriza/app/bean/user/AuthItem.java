/*
 * Serializable plain record with public fields for an auth entry: ids, type, nickname, and create
 * and update times held as long values.
 */
package com.welriza.app.bean.user;

import java.io.Serializable;

public class AuthItem implements Serializable {
    public int id;
    public String user_id;
    public String type;
    public String openid;
    public String kf_openid;
    public String unionid;
    //*用户昵称
    public String nickname;
    public long create_at;
    public long update_at;
}
