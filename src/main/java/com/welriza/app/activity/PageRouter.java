/*
 * Routes page URLs coming from the Flutter side to either a FlutterBoost container or a native
 * screen, and runs the account flows that those routes trigger. Login goes quickLogin or
 * passwordLogin, then fetchUserInfo, then onLoginSuccess, which starts connectImService and
 * notifies Flutter on "com.loginToFlutter". Logout clears the same session data and notifies
 * Flutter on "com.logoutToFlutter". Login state is shared through PreferenceUtil keys ("tokenKey",
 * "tokenValue", "user_mobile", and a Flutter-side "cookies" entry), the HTTP client's cookie jar,
 * and the cookies persisted by SharedPrefsCookiePersistor. Every route call also refreshes these
 * shared values and copies them into the parameter map before choosing a target.
 */
package com.welriza.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.NativeActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.welriza.app.R;
import com.welriza.app.activity.flutter.FlutterBoostActivity;
import com.welriza.app.activity.flutter.FlutterEventChannels;
import com.welriza.app.activity.live.live_play.LivePlayActivity;
import com.welriza.app.activity.live.live_play.OfflinePlayActivity;
import com.welriza.app.activity.live.live_play.chat.ZhixinIMService;
import com.welriza.app.activity.live.live_play.pad.LivePlayPadActivity;
import com.welriza.app.activity.live.signup.ClassGroupShareAty;
import com.welriza.app.activity.login.NewLoginActivity;
import com.welriza.app.activity.payment.order.ShoppingCartAty;
import com.welriza.app.activity.payment.order.UnionActivity;
import com.welriza.app.activity.payment.order.choose_payments.ChoosePayments2Aty;
import com.welriza.app.activity.payment.other_pay.OtherPayActivity;
import com.welriza.app.activity.user.delivery.DeliveryListAty;
import com.welriza.app.activity.user.proton.ProtonDetailActivity;
import com.welriza.app.api.rxjava.RxSchedulers;
import com.welriza.app.api.rxjava.ZXSubscriber;
import com.welriza.app.bean.im.IMServerResponse;
import com.welriza.app.bean.update.UpdateBean;
import com.welriza.app.bean.user.QuickLoginResponse;
import com.welriza.app.bean.user.UserInfo;
import com.welriza.app.bean.user.UserInfoLapi;
import com.welriza.app.database.UserInfoDao;
import com.welriza.app.function.share.ShareActionExecutor;
import com.welriza.app.function.share.ShareContent;
import com.welriza.app.function.share.ShareDialogHelper;
import com.welriza.app.function.subject.SubjectManager;
import com.welriza.app.network.ApiClient;
import com.welriza.app.network.ServerUrls;
import com.welriza.app.repository.UserRepository;
import com.welriza.app.util.LogUtil;
import com.welriza.app.util.PreferenceUtil;
import com.welriza.app.util.SensorsTracker;
import com.welriza.app.util.UpdateUtil;
import com.welriza.app.util.DeviceUtils;
import com.welriza.app.widget.dialog.SwitchUrlDialog;
import com.franmontiel.persistentcookiejar.ClearableCookieJar;
import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.google.gson.Gson;

import io.flutter.embedding.android.FlutterActivityLaunchConfigs;
import io.flutter.embedding.android.FlutterFragmentActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

import api.ChatRoomApi;
import api.LoginApi;
import api.UserApi;
import prefs.PrefKeys;

import com.idlefish.flutterboost.FlutterBoost;

public class PageRouter {
  public static final String NATIVE_PAGE_URL = "sample://nativePage";
  public static final String FLUTTER_PAGE_URL = "sample://flutterPage";
  public static final String FLUTTER_FRAGMENT_PAGE_URL = "sample://flutterFragmentPage";
  /**
   * Keys and values are identical; only containsKey is used, so adding a key here is what sends
   * that URL to a Flutter container instead of the native branches below.
   */
  public static final Map<String, String> routeNames =
      new HashMap<String, String>() {
        {
          put("myCourse", "myCourse");
          put("myDiscount", "myDiscount");
          put("orderDiscount", "orderDiscount");
          put("courseDetail", "courseDetail");
          put("webViewBrowser", "webViewBrowser");
          put("union", "union");
          put("firmOrder", "firmOrder");
          put("offlineForm", "offlineForm");
          put("paySuccess", "paySuccess");
          put("selectPayMethod", "selectPayMethod");
          put("shoppingCart", "shoppingCart");
          put("unionClassDetail", "unionClassDetail");
          put("search", "search");
          put("searchResult", "searchResult");
          put("groupSucess", "groupSucess");
          put("mySubCourse", "mySubCourse");
          put("myOrder", "myOrder");
          put("orderDetail", "orderDetail");
          put("orderRefund", "orderRefund");
          put("refundExplain", "refundExplain");
          put("liveTimeTable", "liveTimeTable");
          put("orderCard", "orderCard");
          put("coursePlayback", "coursePlayback");
          put("yearCard", "yearCard");
          put("vipCourse", "vipCourse");
          put("protonMall", "protonMall");
          put("mallDetails", "mallDetails");
          put("protonExchangeRecord", "protonExchangeRecord");
          put("protonExchangeResult", "protonExchangeResult");
          put("protonExchange", "protonExchange");
          put("SVIPDetails", "SVIPDetails");

          put("vipCardSearchResult", "vipCardSearchResult");
          put("accountCancel", "accountCancel");

          put("tab","tab");
          put("aboutWelriza", "aboutWelriza");
        }
      };


  /**
   * Asks the IM API for a server list, then builds the socket URL and saves it, with the heartbeat
   * and auth cookie, to preferences before connecting. A response without at least one node does
   * nothing, and errors are swallowed.
   */
  public static void connectImService(final Context context){
    ApiClient.createRetrofit(ServerUrls.getImapiUrl()).create(ChatRoomApi.class)
            .getServerList("web",context.getString(R.string.product_name))
            .compose(RxSchedulers.applySchedulers())
            .subscribe(new ZXSubscriber<IMServerResponse>(){
              @Override
              public void onNext(IMServerResponse imServerResponse) {
                super.onNext(imServerResponse);
                // Each link of the chain is checked because any missing level (response, data,
                // nodes, or an empty array) means there is no server to connect to.
                if (imServerResponse !=null && imServerResponse.getData() != null&&imServerResponse.getData().getNodes() !=null && imServerResponse.getData().getNodes().length > 0) {
                  String ws = "wss://";
                  String url = ws + imServerResponse.getData().getNodes()[0];
                  String sub = "/sub";
                  url = url + sub;
                  PreferenceUtil.putString2(context, PrefKeys.IM_SERVER_URL, url);
                  PreferenceUtil.putInt2(context, PrefKeys.IM_HEARTBEAT,
                          imServerResponse.getData().getHeartbeat());
                  List<Cookie> cookies = new SharedPrefsCookiePersistor(App.getInstance()).loadAll();
                  String cookieStr = "";
                  // The loop does not stop at the first match, so if several stored cookies are
                  // named "Authorization" the last one wins; cookie.toString() gives the full
                  // cookie text, not just its value.
                  for (Cookie cookie : cookies) {
                    if ("Authorization".equals(cookie.name())) {
                      cookieStr = cookie.toString();
                    }
                  }
                  PreferenceUtil.putString2(context, PrefKeys.IM_AUTHORIZATION, cookieStr);
                  // The auth string is stored even when empty, but the socket is only opened when
                  // a token exists, so a logged-out device saves the URL without connecting.
                  if(!TextUtils.isEmpty(cookieStr)){
                    ZhixinIMService.startConnect(context,url,cookieStr);
                  }

                }
              }

              @Override
              public void onError(Throwable e) {

              }
            });
  }

  /**
   * Starts a login by mobile number and SMS code taken from the Flutter parameter map. The old
   * session is wiped first, so the cookies set by this response are the only ones present when
   * fetchUserInfo runs.
   */
  public static void  quickLogin(Context context, Map map){
    // The cookie jar is only cleared when it supports clearing; any other jar implementation keeps
    // its cookies.
    CookieJar cookieJar = ApiClient.getHttpClient().cookieJar();
    if (cookieJar != null && cookieJar instanceof ClearableCookieJar) {
      ((ClearableCookieJar)cookieJar).clear();
    }
    PreferenceUtil.putString2(context, "tokenKey", "");
    PreferenceUtil.putString2(context, "tokenValue", "");
    final String mobile = (String) map.get("mobile");
    String mobile_code = (String) map.get("mobile_code");
    Map params=new HashMap();
    params.put("mobile",mobile);
    params.put("mobile_code",mobile_code);
    // The product name here is a fixed literal, whereas connectImService and fetchUserInfo read it
    // from the string resource.
    params.put("product_name","示例应用");
    ApiClient.getLapiRetrofit().create(LoginApi.class).quickLoginV3(params)
            .compose(RxSchedulers.applySchedulers())
            .subscribe(new ZXSubscriber<QuickLoginResponse>(context) {
              @Override
              public void onNext(QuickLoginResponse quickLoginResponse) {
                super.onNext(quickLoginResponse);
                // A code of 1 means success and continues into fetchUserInfo; any other code sends
                // the server message to Flutter so the login page can show it.
                if (quickLoginResponse.getCode() == 1) {
                  PreferenceUtil.putString2(context, "user_mobile", mobile);
                  PreferenceUtil.putFlutterString(context, "user_mobile", mobile);
                  fetchUserInfo(context);
                }else {
                  HashMap<String, Object> msg = new HashMap<>();
                  msg.put("msg",quickLoginResponse.getMessage());
                  FlutterBoost.instance().sendEventToFlutter("com.loginToFlutter", msg);
                }
              }

              @Override
              public void onError(Throwable e) {
                super.onError(e);
              }
            });
  }
  /**
   * Same flow as quickLogin, but it sends a password instead of an SMS code and calls the passport
   * server instead of the lapi client.
   */
  public static void  passwordLogin(Context context, Map map){
    CookieJar cookieJar = ApiClient.getHttpClient().cookieJar();
    if (cookieJar != null && cookieJar instanceof ClearableCookieJar) {
      ((ClearableCookieJar)cookieJar).clear();
    }
    PreferenceUtil.putString2(context, "tokenKey", "");
    PreferenceUtil.putString2(context, "tokenValue", "");
    final String mobile = (String) map.get("mobile");
    String password = (String) map.get("password");
    Map params=new HashMap();
    params.put("mobile",mobile);
    params.put("password",password);
    params.put("product_name","示例应用");

    // A fresh Retrofit instance is built for the passport URL on each call, unlike quickLogin,
    // which uses the shared lapi client.
    ApiClient.createRetrofit(ServerUrls.getPassportUrl()).create(LoginApi.class)
            .accessV3(params)
            .compose(RxSchedulers.applySchedulers())
            .subscribe(new ZXSubscriber<QuickLoginResponse>(context) {
              @Override
              public void onNext(QuickLoginResponse quickLoginResponse) {
                super.onNext(quickLoginResponse);
                if (quickLoginResponse.getCode() == 1) {
                  PreferenceUtil.putString2(context, "user_mobile", mobile);
                  PreferenceUtil.putFlutterString(context, "user_mobile", mobile);
                  fetchUserInfo(context);
                }else {
                  HashMap<String, Object> msg = new HashMap<>();
                  msg.put("msg",quickLoginResponse.getMessage());
                  FlutterBoost.instance().sendEventToFlutter("com.loginToFlutter", msg);
                }
              }

              @Override
              public void onError(Throwable e) {
                super.onError(e);
              }
            });
  }

  /**
   * Finishes a login once the profile is known. It sends analytics, saves the user to the local
   * database, shares the API cookies with Flutter, starts the IM connection, and finally tells
   * Flutter the login succeeded.
   */
  public static void onLoginSuccess(final Context context, UserInfo userInfo) {
    HashMap<String, Object> map = new HashMap<>();
    map.put("id", userInfo.getUser_id());
    map.put("角色", userInfo.getRoleStr());
    // Empty strings are replaced by the literal "<null>" so the analytics profile records an
    // explicit placeholder instead of a blank value.
    map.put("性别", "".equals(userInfo.getGenderStr()) ? "<null>" : userInfo.getGenderStr());
    map.put("省份", "".equals(userInfo.getProvince()) ? "<null>" : userInfo.getProvince());
    map.put("学校", "".equals(userInfo.getSchool()) ? "<null>" : userInfo.getSchool());
    // For role 2 the graduation year is always sent as "<null>", whatever the profile holds.
    map.put("毕业时间", userInfo.getRole() == 2 ? "<null>" : userInfo.getGraduation_year());
    SensorsTracker.INSTANCE.profileSetWithUid(context, userInfo.getUser_id(), map);
    SensorsTracker.INSTANCE.login2(userInfo.getUser_id());
    HashMap<String, Object> props = new HashMap<>();
    props.put("登录结果", "成功");
    SensorsTracker.INSTANCE.trackEventWithProps(context, "登录_登录_点击", props);
    //save local
    UserInfoDao dao = new UserInfoDao(context);
    dao.saveOrUpdate(userInfo);
    // The guide-shown flag follows whether the profile is complete, so an incomplete profile
    // leaves the guide pending.
    App.getInstance().setGuideShown(userInfo.is_complete());
    PersistentCookieJar cookieJar = new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(App.getInstance()));
    // A new jar over the same persisted store reads the cookies matching the API URL; they are
    // serialized to JSON for the Flutter side.
    List<Cookie> cookies = cookieJar.loadForRequest(HttpUrl.parse(ServerUrls.getApiUrl()));
    PreferenceUtil.putFlutterString(context, "cookies", new Gson().toJson(cookies));
    PreferenceUtil.putFlutterString(context, "user_mobile", userInfo.getMobile());
    HashMap<String, Object> msg = new HashMap<>();
    msg.put("msg", "登录成功");
    //启动IM
    connectImService(context);
    // connectImService only starts an asynchronous request, so this event is sent without waiting
    // for the IM connection.
    FlutterBoost.instance().sendEventToFlutter("com.loginToFlutter", msg);
  }

  /**
   * Fetches the profile after a successful login response and hands it to onLoginSuccess when the
   * code is 1.
   */
  public static void fetchUserInfo(final Context context) {
    // Both login flags are set to true before the request is made, so they remain true even if the
    // profile request fails or returns another code.
    PreferenceUtil.putBoolean2(context, PrefKeys.IS_LOGIN, true);
    PreferenceUtil.setLoggedIn(context, true);
    ApiClient.getLapiRetrofit().create(UserApi.class).getUserInfoV3(context.getString(R.string.product_name))
            .compose(RxSchedulers.applySchedulers())
            .subscribe(new ZXSubscriber<UserInfoLapi>(context) {
              @Override
              public void onNext(UserInfoLapi userInfoLapi) {
                super.onNext(userInfoLapi);
                // Any code other than 1 is ignored here, and no event is sent to Flutter for it.
                if (userInfoLapi.getCode() == 1) {
                  UserInfo userInfo = userInfoLapi.getData();
                  PreferenceUtil.putString2(context, "user_mobile", userInfo.getMobile());
                  PreferenceUtil.putFlutterString(context, "user_mobile", userInfo.getMobile());
                  PreferenceUtil.putString2(context, "user_id", userInfo.getUser_id());
                  onLoginSuccess(context, userInfo);
                }
              }

              @Override
              public void onError(Throwable e) {
                super.onError(e);
              }
            });
  }

  /**
   * Reverses a login: it clears the login flags, mobile and tokens, turns off the push channel,
   * removes the shared cookies, resets the current subject, and then notifies Flutter.
   */
  public static void logout(Context context) {
    PreferenceUtil.putBoolean2(context, PrefKeys.IS_LOGIN, false);
    PreferenceUtil.setLoggedIn(context, false);
    PreferenceUtil.putString2(context, "user_mobile", "");
    PreferenceUtil.putFlutterString(context, "user_mobile", "");
    PreferenceUtil.putString2(context, "tokenKey", "");
    PreferenceUtil.putString2(context, "tokenValue", "");
    // Turning off push is asynchronous; both callbacks only log, so logout continues at once
    // whatever the result.
    PushServiceFactory.getCloudPushService().turnOffPushChannel(new CommonCallback() {
      @Override
      public void onSuccess(String s) {
        LogUtil.debug("PageRouter", "阿里推送 关闭成功 " + s);
      }

      @Override
      public void onFailed(String s, String s1) {
        LogUtil.debug("PageRouter", "阿里推送 关闭失败 " + s);
      }
    });
    PreferenceUtil.putBoolean2(context, PrefKeys.PUSH_ENABLED, false);
    // Setting the Flutter "cookies" entry to null removes the session that onLoginSuccess shared
    // with Flutter.
    PreferenceUtil.putFlutterString(context, "cookies", null);

    // The same clear-if-clearable check as the login methods; a jar that is not ClearableCookieJar
    // keeps its cookies.
    CookieJar cookieJar = ApiClient.getHttpClient().cookieJar();
    if (cookieJar != null && cookieJar instanceof ClearableCookieJar) {
      ((ClearableCookieJar)cookieJar).clear();
    }


    // The current subject is reset to an empty string so the next user starts without a selection.
    SubjectManager.setCurrentSubject("");
    HashMap<String, Object> msg = new HashMap<>();
    FlutterBoost.instance().sendEventToFlutter("com.logoutToFlutter", msg);
  }

  /**
   * Shorthand that passes request code 0 to routeUrlForResult.
   */
  public static boolean routeUrl(Context context, String url, Map imageUrls) {
    return routeUrlForResult(context, url, imageUrls, 0);
  }

  /**
   * Returns true when a page was launched through the Flutter-container or native-route branches.
   * The parameter map is written into, so it must be mutable. Those writes happen before the try
   * block, so an exception there is not caught here.
   */
  public static boolean routeUrlForResult(Context context,
                                          String url,
                                          Map imageUrls,
                                          int requestCode) {
    // Everything after the first '?' is dropped, so "courseDetail?id=5" routes as "courseDetail";
    // a channel is registered for that key before any routing decision.
    String urlKey = url.split("\\?")[0];
    FlutterEventChannels.registerPageChannels(urlKey);

    // The stored mobile is copied into Flutter preferences on every route, which keeps the Flutter
    // side in step even without a login event.
    String id = PreferenceUtil.getStringWithDefault(context, "user_mobile", "");
    PreferenceUtil.putFlutterString(context, "user_mobile", id);
    int role = App.getInstance().getUserRole();
    String realName = App.getInstance().getRealName();
    String tokenKey = PreferenceUtil.getStringOrNull(context, "tokenKey");
    String tokenValue = PreferenceUtil.getStringOrNull(context, "tokenValue");
    PersistentCookieJar cookieJar = new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(App.getInstance()));
    List<Cookie> cookies = cookieJar.loadForRequest(HttpUrl.parse(ServerUrls.getApiUrl()));
    // User role, mobile, real name and both tokens are added to the caller's map, so every Flutter
    // page receives them as URL parameters.
    imageUrls.put("user_role", role);
    imageUrls.put("user_mobile", id);
    imageUrls.put("real_name", realName);
    imageUrls.put("tokenKey", tokenKey);
    imageUrls.put("tokenValue", tokenValue);
    // Cookies are shared with Flutter only after the privacy prompt has been accepted; otherwise
    // the Flutter entry is set to null.
    if (App.getInstance().isPrivacyAccepted()) {
      PreferenceUtil.putFlutterString(context, "cookies", new Gson().toJson(cookies));
    } else {
      PreferenceUtil.putFlutterString(context, "cookies", null);
    }
    try {
      String route = null;
      // Keys found in routeNames open a FlutterBoost container; all other URLs fall through to the
      // fragment and native checks below.
      if (routeNames.containsKey(urlKey)) {
        // On API 19 or lower, webViewBrowser opens the native browser with the "url" parameter
        // instead, and the method returns false even though a page was opened.
        if ("webViewBrowser".equals(urlKey) && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
          BrowerActivity.start(context, (String) imageUrls.get("url"));
          return false;
        }
        if (!ServerUrls.getApiUrl().contains("backend.sample.example") && !"release".equals("release".toLowerCase())) {
          imageUrls.put("flutter_mode", "release");
        } else {
          imageUrls.put("flutter_mode", "release");
        }

        String morName = (String) imageUrls.get("flag");
        Intent intent = null;
        // vipCourse gets a new engine with a transparent background; this builder is given neither
        // url nor urlParams, so the intent carries only the "path" extra added below.
        if ("vipCourse".equals(urlKey)) {
          //构建出目的
          intent = FlutterBoostActivity.withNewEngine()
                  .backgroundMode(FlutterActivityLaunchConfigs.BackgroundMode.transparent)
                  .build(context);
        }else{
          // Every other Flutter route reuses the cached engine with an opaque background; the
          // engine outlives the activity, and the page key and full parameter map go into the
          // intent.
          intent = new com.idlefish.flutterboost.containers.FlutterBoostActivity.CachedEngineIntentBuilder(FlutterBoostActivity.class)
                  .backgroundMode(FlutterActivityLaunchConfigs.BackgroundMode.opaque)
                  .destroyEngineWithActivity(false)
                  .url(urlKey)
                  .urlParams(imageUrls)
                  .build(context);
          // The "flag" param is compared with this literal text; when it matches, the intent's
          // flag FLAG_ACTIVITY_CLEAR_TOP is added to the intent.
          if("Intent.FLAG_ACTIVITY_CLEAR_TOP".equals(morName)){
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          }
        }
        // The "path" extra holds the route key for both the cached-engine and new-engine intents.
        intent.putExtra("path", urlKey);
        if ("SVIPDetails".equals(urlKey)) {
          intent.putExtra("status_bar", Color.BLACK);
        }
        //判断context是否继承自activity
        if(context instanceof Activity){
          ((Activity)context).startActivityForResult(intent,requestCode);
        }else {
          // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK; such
          // callers cannot receive a result, so requestCode is ignored here.
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          context.startActivity(intent);
        }
        return true;
      } else if (url.startsWith("sample://flutterFragmentPage")) {
        Intent fragmentIntent = new Intent(context, FlutterFragmentActivity.class);
        if (!(context instanceof Activity)) {
          fragmentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(fragmentIntent);
        return true;
      } else {
        // The pay, address, logout and login actions below are matched by prefix and run, but they
        // return false from the end of the method rather than true.
        if (url.startsWith("nativePage_Pay")) {
          //支付
          ChoosePayments2Aty.payOrder((String) imageUrls.get("channel"), (String) imageUrls.get("order_no"), context, (Integer) imageUrls.get("price"), 1);
        } else if (url.startsWith("nativePage_address")) {
          DeliveryListAty.start(context);
        } else if (url.startsWith("logout_sync")) {
          //logout
          logout(context);
        } else if (url.startsWith("login_sync")) {
          //login
          if ((int) imageUrls.get("login_type") == 1) {
            //密码登录
            passwordLogin(context, imageUrls);
          } else {
            //手机验证登录
            quickLogin(context, imageUrls);
          }
        } else if (url.startsWith("sample://nativePage") || url.startsWith("nativePage")) {
          // 目前url + 参数可接受 ?  也可不接受 ?
          String key = url.split("\\?")[0];
          // An empty key leaves route null, which none of the named checks match, so it falls to
          // the default NativeActivity launch.
          if (!TextUtils.isEmpty(key)) {
            // 根据 / 分割 路由
            // sample://nativePage/route1/route2/route3?key=value
            // 根据 ? 切割 并 去除 第一个 路由外其他的
            String[] split = key.split("/");
            route = split[java.util.Arrays.asList(split).indexOf("nativePage") + 1];
          }

          // Parameters are read with casts and unboxing, so a missing or wrongly typed classId,
          // subclassId or islive throws, and the catch block turns that into false.
          if ("liveRoom".equals(route)) {
            Integer classId = (Integer) imageUrls.get("classId");
            Integer subClassId = (Integer) imageUrls.get("subclassId");
            long deadline = 0;
            if(imageUrls.get("deadline_at")!=null){
              deadline = (Integer) imageUrls.get("deadline_at");
            }
            // Only an islive value of exactly 1 counts as live; any other integer opens the room
            // as not live.
            boolean isLive = (Integer) imageUrls.get("islive") == 1;
            //横屏直播间
            if (DeviceUtils.isLargeLayout(context)) {
              // Large layouts open the pad room and others the phone room, with identical
              // arguments; the ids are converted to strings by concatenation, so a null id becomes
              // "null".
              LivePlayPadActivity.start(context, classId + "", subClassId + "", deadline, isLive);
            } else {
              LivePlayActivity.start(context, classId + "", subClassId + "", deadline, isLive);
            }
            return true;
          } else if ("offlineLiveRoom".equals(route)) {
            Integer classId = (Integer) imageUrls.get("classId");
            Integer subClassId = (Integer) imageUrls.get("subclassId");
            int subIndex = (Integer) imageUrls.get("subIndex");
            // The offline room always starts with deadline 0 and not live; subIndex is read but
            // not passed on.
            OfflinePlayActivity.launch(context, classId + "", subClassId + "", 0L, false);
          } else if ("union".equals(route)) {
            String subject = (String) imageUrls.get("subject");
            List goodsIds = (List) imageUrls.get("goodsIds");
            Integer scene = (Integer) imageUrls.get("scene");
            // goodsIds must hold Strings, because copying it into a String array fails on any
            // other element type.
            UnionActivity.start(context, (String[]) goodsIds.toArray(new String[goodsIds.size()]), scene, subject);
          } else if ("cart".equals(route)) {
            ShoppingCartAty.launch(context);
          } else if ("login".equals(route)) {
            NewLoginActivity.startFromContext(context);
          } else if ("envChange".equals(route)) {
            // The environment switch dialog is shown first, and its dismiss listener is attached
            // after show() is called.
            Dialog dialog = new SwitchUrlDialog(context);
            dialog.show();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
              @Override
              public void onDismiss(DialogInterface dialog) {

              }
            });
          } else if ("shareGroup".equals(route)) {
            String orderNo = (String) imageUrls.get("orderNo");
            String groupId = (String) imageUrls.get("groupId");
            Integer from = (Integer) imageUrls.get("from");
            Integer productType = (Integer) imageUrls.get("productType");
            ClassGroupShareAty.start4(context, orderNo, groupId, from, productType);
          }else if ("shareWeb".equals(route)) {
            ShareContent shareContent = new ShareContent();
            shareContent.title = (String) imageUrls.get("title");
            shareContent.summary = (String) imageUrls.get("content");
            shareContent.targetUrl = (String) imageUrls.get("url");
            // 图标
            shareContent.thumbnail = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_share_live);
            // shareWeb and otherPay cast the context to Activity, so calling them from a
            // non-Activity context throws and the method returns false.
            ShareDialogHelper.show((Activity) context, new ShareActionExecutor(shareContent));

          } else if ("otherPay".equals(route)) {
            //这边 强转 OtherPayActivity.TransferData  可能引发问题
            OtherPayActivity.TransferData transferData = (OtherPayActivity.TransferData) imageUrls.get("transferData");
            // The payment screen is started for result with request code 101; the parameter map
            // must hold the TransferData object under "transferData".
            OtherPayActivity.start((Activity) context,transferData,101);
          }else if("main".equals(route)){
            MainActivity.start2(context);
          }else if("paySuccess".equals(route)){
            // A from value of 1 or 2 opens the main screen, 3 opens it on the order detail action,
            // and any other value opens nothing but still returns true.
            int from = (int) imageUrls.get("from");
            String orderNo = (String) imageUrls.get("orderNo");
            if(from == 1){
              MainActivity.start2(context);
            }else if(from == 2){
              MainActivity.start2(context);
            }else if(from == 3){
              MainActivity.startWithAction(context,"orderDetail");
            }
          }else if("proton".equals(route)){
            // A missing "proton" key defaults to 0 instead of throwing.
            ProtonDetailActivity.launch(context,imageUrls.containsKey("proton")?(Integer) imageUrls.get("proton"):0);
          }else if("mallToTab".equals(route)){
            // The user data is reloaded before the main screen opens on the order detail action.
            UserRepository.getInstance().load(context,true);
            MainActivity.startWithAction(context,"orderDetail");
          }else if("accountCancelToTab".equals(route)){
            // Account cancellation logs out and then sends an extra event so Flutter returns to
            // the tab page.
            logout(context);
            HashMap<String, Object> msg = new HashMap<>();
            FlutterBoost.instance().sendEventToFlutter("com.backTabToFlutter", msg);
          }else if("startImService".equals(route)){
            connectImService(context);
          }else if("updateVersion".equals(route)){
            // "isUpdate" must be present; unboxing a missing value throws and the method returns
            // false.
            int isUpdate = (int) imageUrls.get("isUpdate");
            String updateUrl = (String)  imageUrls.get("url");
            UpdateBean updateBean = new UpdateBean();
            updateBean.url = updateUrl;
            // A forced update with a URL shows the dialog directly. A forced update without a URL
            // does nothing, and any other value falls back to a normal update check.
            if(isUpdate == 1){
              if(!TextUtils.isEmpty(updateUrl)){
                UpdateUtil.showUpdateDialog(context, updateBean, isUpdate == 1);
              }
            }else{
              UpdateUtil.checkUpdate(context);
            }
          }
          else {
            // An unrecognised native route still launches NativeActivity, with no extras and no
            // new-task flag, and counts as handled.
            Intent intent = new Intent(context, NativeActivity.class);
            context.startActivity(intent);
          }
          // All native routes return true here, except liveRoom, which has already returned true
          // above.
          return true;
        } else {
          return false;
        }
      }
      // Reached by the pay, address, logout and login prefixes, which have already run their
      // action.
      return false;
    } catch (Throwable e) {
      Log.e("PageRouter", String.valueOf(e.getMessage()));
      return false;
    }
  }
}
