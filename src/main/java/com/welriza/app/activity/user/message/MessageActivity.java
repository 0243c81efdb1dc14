/*
 * Shows the signed-in user's message notifications as a paged list with pull-to-refresh, and opens
 * each message's target on tap. A refresh goes through loadData, which asks for the unread count
 * and the first page together, replaces the list and resets loadedCount. Scrolling to the end
 * fires loadMoreListener, which asks for the next range after loadedCount and appends it, so both
 * paths share loadedCount as the paging cursor. A tap reads the message's redirect string and
 * picks a deep link, PDF viewer, in-app browser or a sticky EventBus event by its prefix. Both
 * first launch and onNewIntent start the load through refreshLayout.autoRefresh.
 */
package com.welriza.app.activity.user.message;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.sdk.android.push.popup.PopupNotifyClick;
import com.alibaba.sdk.android.push.popup.PopupNotifyClickListener;
import com.welriza.app.R;
import com.welriza.app.activity.BaseActivity;
import com.welriza.app.activity.BrowerActivity;
import com.welriza.app.activity.ZxPdfViewerAty;
import com.welriza.app.adapter.MessageAdapter;
import com.welriza.app.api.rxjava.RxSchedulers;
import com.welriza.app.api.rxjava.ZXSubscriber;
import com.welriza.app.bean.user.message.Message;
import com.welriza.app.bean.user.message.MessageResponse;
import com.welriza.app.bean.user.message.UnreadMessageCount;
import com.welriza.app.network.ApiClient;
import com.welriza.app.util.LogUtil;
import com.welriza.app.util.PreferenceUtil;
import com.welriza.app.widget.BaseViewHolder;
import com.welriza.app.widget.EmptyView;
import com.welriza.app.widget.LoadMoreAdapter;
import com.welriza.app.widget.TitleBar;

import refresh.PtrHelper;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import api.NoticeApi;

import rx.Observable;
import rx.functions.Func2;

import event.CoursesEvent;
import event.ExamEvent;
import event.QuizEvent;

/**
 * 消息通知页面
 */
public class MessageActivity extends BaseActivity {
    /**
     * 分页加载，每页最多加载多少条数据
     */
    private static final int PAGE_SIZE = 9;

    //消息加载中的标志位
    private boolean loading;
    //加载下一页后，当前已经加载了的数据量
    private int loadedCount;

    private PtrFrameLayout refreshLayout;
    private RecyclerView recyclerView;
    private MessageAdapter adapter;
    private NoticeApi apiService;
    private EmptyView stateView;


    public MessageActivity() {
        // The API proxy is built in the constructor, so it exists before onCreate wires up the
        // listeners that use it.
        apiService = ApiClient.getApiRetrofit().create(NoticeApi.class);
    }

    /**
     * 启动页面
     */
    public static void start(Context context) {
        Intent intent = newIntent(context);
        context.startActivity(intent);
    }

    /**
     * 构建启动意图
     */
    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, MessageActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, an instance already on top of the task is reused and gets
        // onNewIntent instead of a second copy being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        initViews();
        // Opening this screen marks every message as seen by storing 0 as the saved unread count.
        PreferenceUtil.putInt2(MessageActivity.this, "unread_msg_count", 0);
        // 参数为PopupNotifyClickListener的实现
        PopupNotifyClick popupNotifyClick = new PopupNotifyClick(new PopupNotifyClickListener() {
            // 通知结构已打开回调
            @Override
            public void onSysNoticeOpened(String title, String content, Map<String, String> extras) {
                // Launches from an Alibaba push popup notification are only logged here and do not
                // change what the screen loads.
                LogUtil.debug("xxx", "Receive notification, title: " + title + ", content: " + content + ", extraMap: " + extras);
            }
        });
        // onCreate时调用
        popupNotifyClick.onCreate(this, getIntent());

    }

    private void initViews() {
        final TitleBar titleBar = findViewById(R.id.titleBar);
        titleBar.setMode(TitleBar.Mode.TITLE);
        titleBar.setTitle("消息通知");
        titleBar.setRightIcon(0);
        titleBar.setClickListener(new TitleBar.ClickListener() {
            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onRightClick(View v) {
            }
        });

        stateView = new EmptyView(findViewById(R.id.stateview));

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MessageAdapter(this, recyclerView);
        recyclerView.setAdapter(adapter);

        adapter.setLoadMoreEnabled(true);
        adapter.setLoadMoreListener(loadMoreListener);
        adapter.setItemClickListener(itemClickListener);

        refreshLayout = findViewById(R.id.refreshLayout);
        PtrHelper.setup(refreshLayout);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // The pull check uses the RecyclerView rather than the passed content view, so a
                // pull starts a refresh only when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, recyclerView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Every refresh, whether pulled by the user or started by autoRefresh, reloads
                // from the first page.
                loadData();
            }
        });
        // 首次展示加载中
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // autoRefresh shows the header and calls onRefreshBegin, so the first load follows
                // the same path as a manual pull, 150 ms after the views are set up.
                refreshLayout.autoRefresh();
            }
        }, 150);
    }

    //加载下一页
    private LoadMoreAdapter.LoadMoreListener loadMoreListener = new LoadMoreAdapter.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            loading = false;
            // The range is one-based and inclusive of both ends: with loadedCount at 9 and
            // PAGE_SIZE 9, this asks for items 10 to 18.
            apiService.getMessages(0, loadedCount + 1, loadedCount + PAGE_SIZE)
                    .compose(bindToLifecycle())
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe(new ZXSubscriber<MessageResponse>(MessageActivity.this) {
                        @Override
                        public void onNext(MessageResponse response) {
                            super.onNext(response);
                            // When the result code is not 1, nothing is appended and the adapter
                            // state is left as it was.
                            if (response.getResult() == 1) {
                                if (response.data != null) {
                                    adapter.addMessages(response.data);
                                    // Adding the actual returned size, not PAGE_SIZE, keeps the
                                    // next range correct when a page comes back short.
                                    loadedCount += response.data.size();
                                }
                                //全部加载完毕
                                if (response.tail == 1) {
                                    // The state is 2 only when the server reports tail as 1; any
                                    // other tail value sets 0 so further pages can still be
                                    // requested.
                                    adapter.setState(2);
                                } else {
                                    adapter.setState(0);
                                }

                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                        }
                    });
        }
    };

    //数据加载方法
    private void loadData() {
        loading = true;
        // zip emits only when both calls succeed, and an error in either one goes to onError; the
        // unread count is dropped and only the message page is passed on.
        Observable.zip(apiService.getUnreadMessageCount(), apiService.getMessages(1, 1, PAGE_SIZE),
                new Func2<UnreadMessageCount, MessageResponse, MessageResponse>() {
                    @Override
                    public MessageResponse call(UnreadMessageCount count, MessageResponse response) {
                        return response;
                    }
                }
        )
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<MessageResponse>(MessageActivity.this) {
                    @Override
                    public void onNext(MessageResponse response) {
                        super.onNext(response);
                        // The header is closed before the result check, so it closes even when the
                        // result code is not 1, which leaves the old list on screen.
                        refreshLayout.refreshComplete();

                        if (response.getResult() == 1) {
                            //无数据
                            if (response.data == null || response.data != null && response.data.size() == 0) {
                                // Resetting the cursor to 0 makes the next load-more ask for items
                                // 1 to 9.
                                loadedCount = 0;
                                stateView.show(R.drawable.icon_message_empty, "暂无未读消息");
                                adapter.setState(0);
                                adapter.setMessages(Collections.<Message>emptyList());
                                return;
                            }

                            // The cursor restarts from the first page's size, for example 9 after
                            // a full page, so a later load-more continues from item 10.
                            loadedCount = response.data.size();
                            stateView.hide();
                            adapter.setMessages(response.data);
                            if (response.tail == 1) {
                                adapter.setState(2);
                            } else {
                                adapter.setState(0);
                            }

                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Without this the refresh header would stay open after a failed request.
                        refreshLayout.refreshComplete();
                    }
                });


    }

    /**
     * 消息条目点击回调
     */
    private BaseViewHolder.OnItemClickListener itemClickListener = new BaseViewHolder.OnItemClickListener() {
        @Override
        public void onItemClick(int position, View view) {
            // A null message, extras or redirect throws inside this block and is caught, so such a
            // tap does nothing except print the trace.
            try {
                Message message = adapter.getMessage(position);
                String redirect = message.extras.redirect;
                // Redirects starting with "app" are handed to the system as a URI; if no activity
                // can handle it, the exception is caught below.
                if (redirect.startsWith("app")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(redirect));
                    startActivity(intent);
                } else if (redirect.startsWith("http")) {
                    if (redirect.endsWith(".pdf")) {
                        //旧的oss地址替换为静态资源地址
                        if (OSS_HOST.equals(Uri.parse(redirect).getHost())) {
                            redirect = redirect.replace(OSS_HOST, STATIC_HOST);
                        }
                        //静态资源地址的pdf改用https
                        if (STATIC_HOST.equals(Uri.parse(redirect).getHost()) && redirect.startsWith("http:")) {
                            redirect = redirect.replace("http:", "https:");
                        }
                        LogUtil.error("路径-------->" + redirect);
                        ZxPdfViewerAty.startViewer(MessageActivity.this, "", redirect);

                    } else {
                        BrowerActivity.start(MessageActivity.this, redirect);
                    }
                } else if (redirect.startsWith("courses")) {
                    //课程页面
                    EventBus.getDefault().postSticky(new CoursesEvent());
                    finish();
                } else if (redirect.startsWith("quiz")) {
                    //测验页面
                    EventBus.getDefault().postSticky(new QuizEvent());
                    finish();
                } else if (redirect.startsWith("exam")) {
                    //考试页面
                    EventBus.getDefault().postSticky(new ExamEvent());
                    finish();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * These two hosts drive the PDF link rewriting in the item click handler.
     */
    public static final String OSS_HOST = "assets.oss.example";
    public static final String STATIC_HOST = "cdn.example";

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reuse through the launch flags lands here, and the list is refreshed again the same way
        // as on first creation.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 150);
    }

}
