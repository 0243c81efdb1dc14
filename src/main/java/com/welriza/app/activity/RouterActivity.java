/*
 * Deep-link entry point: it reads the intent's data URI, picks a screen by the URI path, starts it
 * and finishes itself. Every query parameter is collected into a map passed along as UTM data for
 * live classes. For achievements, courses and messages, a target opened while MainActivity is not
 * in the stack is started through TaskStackBuilder with its manifest parent stack, so Back leads
 * into the app; unknown paths open the main screen.
 */
package com.welriza.app.activity;

import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.welriza.app.activity.study.course.CourseActivity;
import com.welriza.app.activity.user.achievement.AchievementActivity;
import com.welriza.app.activity.user.message.MessageActivity;
import com.welriza.app.bean.course.CourseTransPackage;
import com.welriza.app.util.AppExitUtil;
import com.welriza.app.util.LogUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class RouterActivity extends BaseActivity {

    private Context context;
    private final String className2 = getClass().getSimpleName();

    private Uri uri;

    /**
     * Compared exactly with the URI path in dispatchUri; any other path, including one with a
     * trailing slash, falls through to the main screen.
     */
    public static class RoutePaths {
        public static final String PATH_COURSES   = "/courses";
        public static final String PATH_ACHIEVEMENT = "/achievement";
        public static final String PATH_MESSAGES    = "/messages";
        public static final String PATH_WEBPAGE    = "/webpage";
        public static final String PATH_LIVECLASS   = "/liveclass";
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            this.uri = getIntent().getData();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Launched without a data URI there is nothing to route, so the activity closes.
        if (uri == null) {
            finish();
            return;
        }
        // dispatchUri starts activities from this field, so it must be set before the call.
        this.context = this;
        dispatchUri(uri);
    }

    public void dispatchUri(Uri uri) {
        try {
            String scheme = uri.getScheme();
            LogUtil.debug(className2, "uri scheme: " + scheme);
            String path = uri.getPath();
            LogUtil.debug(className2, "uri path: " + path);
            String query = uri.getQuery();
            LogUtil.debug(className2, "uri query: " + query);
            Map<String, String> utmMap = new HashMap<>();
            // Keeps every query parameter, e.g. ?id=7&utm_source=mail gives {id: 7, utm_source:
            // mail}; a repeated name keeps its first value.
            if (!TextUtils.isEmpty(query)) {
                Set<String> queryPs = uri.getQueryParameterNames();
                for (String q : queryPs) {
                    utmMap.put(q, uri.getQueryParameter(q));
                }
            }
            // A null path throws NullPointerException here, which the catch below absorbs before
            // finishing.
            if (path.equals(RoutePaths.PATH_WEBPAGE)) {
                String url = uri.getQueryParameter("url");
                // Webpage links without a url parameter only close the router.
                if (!TextUtils.isEmpty(url)) {
                    BrowerActivity.start(context, url);
                }
            } else if (path.equals(RoutePaths.PATH_ACHIEVEMENT)) {
                if (AppExitUtil.isActivityInStack(context, MainActivity.class)) {
                    AchievementActivity.start(context);
                } else {
                    TaskStackBuilder
                            .create(context)
                            .addParentStack(AchievementActivity.class)
                            .addNextIntent(new Intent(this, AchievementActivity.class))
                            .startActivities();
                }
            } else if (path.equals(RoutePaths.PATH_COURSES)) {
                // E.g. /courses?id_1=1&id_2=5&id_3=9 sets top parent 1, parent 5 and id 9; a
                // missing or non-numeric id throws, is caught, and nothing opens.
                String id1 = uri.getQueryParameter("id_1");
                String id2 = uri.getQueryParameter("id_2");
                String id3 = uri.getQueryParameter("id_3");
                CourseTransPackage courseTransPackage = new CourseTransPackage();
                courseTransPackage.setTop_parent_id(Integer.valueOf(id1));
                courseTransPackage.setParent_id(Integer.valueOf(id2));
                courseTransPackage.setId(Integer.valueOf(id3));
                Intent intent = CourseActivity.createIntent(context, courseTransPackage);
                if (AppExitUtil.isActivityInStack(context, MainActivity.class)) {
                    startActivity(intent);
                } else {

                    TaskStackBuilder
                            .create(context)
                            .addParentStack(CourseActivity.class)
                            .addNextIntent(intent)
                            .startActivities();
                }

            }  else if (path.equals(RoutePaths.PATH_LIVECLASS)) {
                String id = uri.getQueryParameter("id");
                System.out.println(query);
                if (AppExitUtil.isActivityInStack(context, MainActivity.class)) {
                    // Opens the course detail page with goods type 2 and the whole query map as
                    // utmMap; a missing or non-numeric id throws in parseInt and nothing opens.
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("classId", Integer.parseInt(id));
                    params.put("goodsType", 2);
                    params.put("enterPosition", 0);
                    params.put("utmMap", utmMap);
                    PageRouter.routeUrl(activityContext, PageRouter.routeNames.get("courseDetail"), params);
                } else {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("classId", Integer.parseInt(id));
                    params.put("goodsType", 2);
                    params.put("enterPosition", 0);
                    params.put("utmMap", utmMap);
                    PageRouter.routeUrl(activityContext, PageRouter.routeNames.get("courseDetail"), params);
                }
            } else if (path.equals(RoutePaths.PATH_MESSAGES)) {
                if (AppExitUtil.isActivityInStack(context, MainActivity.class)) {
                    MessageActivity.start(context);
                } else {
                    TaskStackBuilder
                            .create(context)
                            .addParentStack(MessageActivity.class)
                            .addNextIntent(MessageActivity.newIntent(context))
                            .startActivities();
                }
            } else {
                MainActivity.start2(context);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after every branch, even after a caught exception, so the router never stays on
        // screen.
        finish();
    }


}
