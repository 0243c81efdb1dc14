/*
 * Stand-in for Umeng share's SHARE_MEDIA platform enum (com.umeng.umsdk:share-core is not served
 * here); only the platforms the app names.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE,
    QQ,
    QZONE,
    TENCENT,
    SINA,
    DOUBAN
}
