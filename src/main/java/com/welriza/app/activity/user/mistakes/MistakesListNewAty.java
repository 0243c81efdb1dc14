/*
 * Shows the current subject's wrong-question list for one knowledge point, with paging, ordering,
 * swipe deletion and multi-select deletion. onCreate calls uploadMistakes and then observes the
 * model's LiveData streams. Each load-state emission reloads the knowledge tree and the quota. The
 * tree observer picks a point and requests a page of questions, and the question observer fills or
 * extends the adapter. A saved-notes result sends the list back to page 1. The fields pageIndex,
 * hasMoreData and canLoad are shared by the scroll listener and the question observer to drive
 * paging, and the chosen point id is stored in preferences per subject.
 */
package com.welriza.app.activity.user.mistakes;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.welriza.app.R;
import com.welriza.app.activity.BaseActivity;
import com.welriza.app.bean.questions.WrongQuestionListResponse;
import com.welriza.app.bean.questions.WrongTreeItem;
import com.welriza.app.bean.subject.Subject;
import com.welriza.app.function.subject.SubjectManager;
import com.welriza.app.util.PopupUtil;
import com.welriza.app.util.DensityUtil;
import com.welriza.app.util.PreferenceUtil;
import com.welriza.app.widget.DisabledLinearLayoutManager;
import com.welriza.app.widget.NoAlphaItemAnimator;
import com.welriza.app.widget.ZXSwipeMenuRecyclerView;
import com.welriza.app.widget.dialog.ZXProgressDialog;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public class MistakesListNewAty extends BaseActivity implements View.OnClickListener {
  private ImageView iv_back;
  private TextView tv_title, tv_edit;
  private TextView tv_knowledge_point, tv_order;
  private View empty_view;
  private ZXSwipeMenuRecyclerView list_mistakes;
  private DisabledLinearLayoutManager layoutManager;
  /**
   * Set true by openSwipeMenu and cleared 500 ms later; any open request made in between is
   * ignored.
   */
  private boolean mIsItemSwipeAnimatin;//是否正在执行滑动删除的动画

  private View bottom_action;
  private TextView tv_select_all;

  /**
   * Cleared when the scroll listener requests a next page and set again by each question result,
   * so scrolling keeps at most one page request pending.
   */
  private boolean canLoad = true;//是否可以继续加载
  private MistakesModel mistakesModel;

  /**
   * The id starts as the value stored in preferences, or an empty string, in which case
   * refreshList does not reload anything.
   */
  private String knowledgePointId, knowledgePointName;

  private List<WrongTreeItem> knowledgePoints;

  //要请求的页面数据
  private int pageIndex = 1;
  /**
   * Cleared when a later page comes back empty; refreshList sets it again whenever pageIndex is 1.
   */
  private boolean hasMoreData = true;

  //排序
  private int orderType = 0; // 0逆序 1顺序
  private MistakeListAdapter adapter;
  /**
   * Only the first non-empty tree result runs the default-point selection; later results only look
   * up the name of the current id.
   */
  private boolean firstInit = true;

  private int lastVisibleItem;
  /**
   * Rows from the bottom at which the next page loads: with 20 items and last visible position 18,
   * 20 <= 18 + 2, so a load starts.
   */
  private int preItemCount = 2;
  private int totalCount = 0;

  //可继续做的数量、总数量
  private int canDoCount = 0, totalCanDoCount = 0;
  /**
   * Set once the first tree result finds a default point, so the later steps of the selection are
   * skipped.
   */
  private boolean pointDefaulted = false;
  private ZXProgressDialog progressDialog;

  /**
   * Index 0 holds the subject name part and index 1 holds "(canDo/total)", so a quota update only
   * rebuilds the count part.
   */
  private String[] titleViewText = new String[2];

  /**
   * 打开错题列表界面
   */
  public static void start(Context context) {
    Intent i = new Intent(context, MistakesListNewAty.class);
    context.startActivity(i);
  }

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_mistakes_new);
    initViews();
    mistakesModel = ViewModelProviders.of(this).get(MistakesModel.class);
    // This is the same per-subject key that the knowledge point popup writes on selection.
    knowledgePointId = PreferenceUtil.getStringWithDefault(activityContext,
        SubjectManager.getCurrentSubject().getSubject() + "_mistakes_points_id", "");

    mistakesModel.uploadMistakes();

    mistakesModel.getTreeResult().observe(this, result -> {
      knowledgePoints = result.first;
      if (knowledgePoints != null && knowledgePoints.size() != 0) {
        // On the first result, the point id read from preferences is kept if it is in the tree.
        // Otherwise the first point with wrong questions wins; if none has any, the first point is used.
        if (firstInit) {
          // A stored id found in the tree wins. If it is absent, the next loop takes the first
          // point with wrong questions: for points A with 0 wrong and B with 3 wrong, B is chosen.
          for (WrongTreeItem item : knowledgePoints) {
            if (knowledgePointId.equals(item.getId())) {
              knowledgePointName = item.getName();
              pointDefaulted = true;
              break;
            }
          }
          //第一次进入 默认选中的知识点
          for (int i = 0; i < knowledgePoints.size(); i++) {
            if (!pointDefaulted && knowledgePoints.get(i).getWrongNum() > 0) {
              knowledgePointId = knowledgePoints.get(i).getId();
              knowledgePointName = knowledgePoints.get(i).getName();
              pointDefaulted = true;
              break;
            }
          }
          // No point has wrong questions, so the first point is used. pointDefaulted stays false
          // here.
          if (!pointDefaulted) {
            //没有 设置第一个知识点
            knowledgePointId = knowledgePoints.get(0).getId();
            knowledgePointName = knowledgePoints.get(0).getName();
          }
          firstInit = false;
        } else {
          // If the current id is no longer in the tree, the id is still kept and the name stays as
          // before.
          for (WrongTreeItem item : knowledgePoints) {
            if (knowledgePointId.equals(item.getId())) {
              knowledgePointName = item.getName();
              break;
            }
          }
        }
        // Requests the current pageIndex, which refreshList callers set to 1 beforehand.
        mistakesModel.loadWrongQuestions(knowledgePointId, pageIndex, orderType);
        tv_knowledge_point.setText(knowledgePointName);
      } else {
        // With an empty or null tree no question request is made; only the empty view is shown.
        empty_view.setVisibility(View.VISIBLE);
      }
    });

    mistakesModel.getQuestionItems().observe(this, result -> {
      canLoad = true;
      List<MistakeListAdapter.MistakeItem> mistakeItemList = new ArrayList<>();
      for (WrongQuestionListResponse.Item item : result) {
        MistakeListAdapter.MistakeItem mistakeItem = new MistakeListAdapter.MistakeItem();
        mistakeItem.itemId = item.getQuestion_id();
        mistakeItem.questionItem = item;
        mistakeItemList.add(mistakeItem);
      }
      // Page 1 replaces the whole list and decides whether the empty view shows.
      if (pageIndex == 1) {
        adapter.setItems(mistakeItemList);
        if (mistakeItemList.isEmpty()) {
          empty_view.setVisibility(View.VISIBLE);
        } else {
          empty_view.setVisibility(View.GONE);
        }
      } else {
        adapter.addItems(mistakeItemList);
        // An empty later page ends paging and moves pageIndex back to the last page with data: if
        // page 3 is empty, pageIndex returns to 2 and hasMoreData becomes false.
        if (mistakeItemList.isEmpty()) {
          pageIndex--;
          hasMoreData = false;
        }
      }
    });

    // Fires after saveNotes. It leaves edit mode, returns to the top and reloads from page 1
    // through refreshList, and the tree observer then requests the page.
    mistakesModel.getSelectedNotes().observe(this, result -> {
      if (adapter.isEditMode()) switchEditMode();
      list_mistakes.scrollToPosition(0);
      pageIndex = 1;
      refreshList();
    });

    // result[0] is the count that can still be done and result[1] is the total; [3, 10] gives the
    // title suffix "(3/10)".
    mistakesModel.getQuota().observe(this, result -> {
      //记录可做数
      canDoCount = result[0];
      //记录总数
      totalCanDoCount = result[1];
      titleViewText[1] = "(" + canDoCount + "/" + totalCanDoCount + ")";
      tv_title.setText(titleViewText[0] + titleViewText[1]);
    });

    // Every emission reloads the tree and quota whatever its value; 1 shows the progress dialog
    // and any other value dismisses it.
    mistakesModel.getLoadState().observe(this, result -> {
      mistakesModel.loadWrongTree();
      mistakesModel.loadQuota();
      if (result == 1) {
        progressDialog.show();
      } else {
        progressDialog.dismiss();
      }
    });
  }

  private void switchEditMode() {
    // A full notifyDataSetChanged redraws every row in the new mode. Edit mode shows the bottom
    // bar and select-all and hides the point selector.
    adapter.setEditMode(!adapter.isEditMode());
    adapter.notifyDataSetChanged();

    bottom_action.setVisibility(adapter.isEditMode() ? View.VISIBLE : View.GONE);
    tv_select_all.setVisibility(adapter.isEditMode() ? View.VISIBLE : View.GONE);
    tv_knowledge_point.setVisibility(adapter.isEditMode() ? View.GONE : View.VISIBLE);
    tv_edit.setText(adapter.isEditMode() ? "取消" : "编辑");
  }

  private void initViews() {
    progressDialog = new ZXProgressDialog(this);
    iv_back = findViewById(R.id.iv_back);
    tv_title = findViewById(R.id.tv_title);
    tv_edit = findViewById(R.id.tv_edit);
    tv_knowledge_point = findViewById(R.id.tv_knowledge_point);
    tv_order = findViewById(R.id.tv_order);
    empty_view = findViewById(R.id.empty_view);
    tv_select_all = findViewById(R.id.tv_select_all);
    bottom_action = findViewById(R.id.bottom_action);

    list_mistakes = findViewById(R.id.recyclerView);
    list_mistakes.setItemAnimator(new NoAlphaItemAnimator());

    layoutManager = new DisabledLinearLayoutManager(this);
    list_mistakes.setLayoutManager(layoutManager);
    // Swipe opens go through openSwipeMenu, and the adapter's indexOfFirstSwiped supplies the
    // position that may be opened.
    list_mistakes.setSwipeMenuControl(new ZXSwipeMenuRecyclerView.SwipeMenuControl() {
      @Override public void openMenu(int position) {
        openSwipeMenu(position);
      }

      /**
       * 获取侧滑菜单可以打开的位置
       */
      @Override public int getOpenablePosition() {
        return adapter.indexOfFirstSwiped();
      }
    });

    list_mistakes.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Only downward scrolls can trigger paging.
        if (dy <= 0) return;
        totalCount = layoutManager.getItemCount();
        lastVisibleItem = layoutManager.findLastVisibleItemPosition();
        // Paging is skipped while the adapter reports every item selected.
        if (adapter.isAllSelected()) return;
        if (!canLoad || !hasMoreData) return;
        //接近列表底部时加载更多
        if (totalCount <= (lastVisibleItem + preItemCount)) {
          canLoad = false;
          // pageIndex is incremented before the request, and canLoad stays false until that page's
          // result arrives.
          mistakesModel.loadWrongQuestions(knowledgePointId, ++pageIndex, orderType);
        }
      }
    });

    adapter = new MistakeListAdapter();
    list_mistakes.setAdapter(adapter);

    iv_back.setOnClickListener(this);
    tv_edit.setOnClickListener(this);
    tv_knowledge_point.setOnClickListener(this);
    tv_order.setOnClickListener(this);
    findViewById(R.id.tv_delete).setOnClickListener(this);
    tv_select_all.setOnClickListener(this);

    Subject subject = SubjectManager.getCurrentSubject();
    titleViewText[0] = subject.getSubject_name() + "错题本";
    titleViewText[1] = "(" + canDoCount + "/" + totalCanDoCount + ")";
    // Shows 0/0 until the first quota result replaces the counts.
    tv_title.setText(titleViewText[0] + titleViewText[1]);
    updateOrderText();
    adapter.setActionListener(new MistakeListAdapter.MistakeActionListener() {
      @Override public void onItemClick(int position, String mistakeId) {
        //跳转到详情
        MistakesDetailNewAty.start(activityContext, knowledgePointId, mistakeId);
      }

      // Cancelling calls openSwipeMenu on the same position, which toggles that row's swipe
      // layout. Confirming passes the single id to saveNotes, whose result triggers the refresh in
      // the saved-notes observer.
      @Override public void onItemDelete(int position, String mistakeId) {
        new MaterialDialog.Builder(activityContext).content("确定删除ID " + mistakeId + "题目吗？")
            .positiveText("确定")
            .negativeText("取消")
            .onNegative(new MaterialDialog.SingleButtonCallback() {
              @Override public void onClick(@NonNull MaterialDialog dialog,
                  @NonNull DialogAction which) {
                dialog.dismiss();
                openSwipeMenu(position);
              }
            })
            .onPositive(new MaterialDialog.SingleButtonCallback() {
              @Override public void onClick(@NonNull MaterialDialog dialog,
                  @NonNull DialogAction which) {
                dialog.dismiss();
                mistakesModel.saveNotes(new String[] { mistakeId });
              }
            })
            .show();
      }
    });
  }

  /**
   * Questions are not loaded here directly: the reloaded tree reaches the tree observer, which
   * requests the page.
   */
  private void refreshList() {
    if (pageIndex == 1) hasMoreData = true;
    if (TextUtils.isEmpty(knowledgePointId)) return;
    mistakesModel.loadQuota();
    mistakesModel.loadWrongTree();
  }

  private void updateOrderText() {
    tv_order.setText(orderType == 0 ? "逆序排列" : "顺序排列");
  }

  /**
   * Negative positions, a running animation and rows without a bound view holder are ignored.
   * Scrolling is locked during the toggle and unlocked, with the flag cleared, 500 ms later.
   */
  private void openSwipeMenu(int position) {
    if (position < 0) return;
    if (mIsItemSwipeAnimatin) return;
    MistakeListAdapter.ItemVH holder =
        (MistakeListAdapter.ItemVH) list_mistakes.findViewHolderForAdapterPosition(position);
    if (holder == null) return;
    mIsItemSwipeAnimatin = true;
    // 动画期间禁止列表滚动
    layoutManager.setScrollEnabled(false);
    holder.swipeLayout.toggle(true);
    list_mistakes.postDelayed(new Runnable() {
      @Override public void run() {
        layoutManager.setScrollEnabled(true);
        mIsItemSwipeAnimatin = false;
      }
    }, 500);
  }

  /**
   * Kept as a field so the selection listener can dismiss the popup it belongs to.
   */
  private KnowledgePointPopup knowledgePointPopup;

  @SensorsDataInstrumented
  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.iv_back:
        finish();
        break;
      case R.id.tv_delete:
        final String[] ids = adapter.getSelectedIds();
        // With nothing selected, no dialog is shown and nothing is deleted.
        if (ids.length > 0) {
          new MaterialDialog.Builder(activityContext).content("确定删除所选题目吗？")
              .positiveText("确定")
              .negativeText("取消")
              .onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override public void onClick(@NonNull MaterialDialog dialog,
                    @NonNull DialogAction which) {
                  dialog.dismiss();
                  mistakesModel.saveNotes(ids);
                }
              })
              .show();
        }
        break;
      case R.id.tv_edit:
        switchEditMode();
        break;
      case R.id.tv_knowledge_point:
        // The popup opens only after a tree result has arrived.
        if (knowledgePoints != null) {
          knowledgePointPopup = new KnowledgePointPopup(this);
          knowledgePointPopup.setItems(knowledgePoints);
          knowledgePointPopup.setListener(new KnowledgePointPopup.OnKnowledgePointSelectedListener() {
            @Override public void onSelected(String pointId, String pointName) {
              knowledgePointId = pointId;
              knowledgePointName = pointName;
              tv_knowledge_point.setText(knowledgePointName);
              knowledgePointPopup.dismiss();
              // The choice is saved under the key read in onCreate, so it is restored on the next
              // launch for this subject.
              PreferenceUtil.putString2(activityContext, SubjectManager.getCurrentSubject().getSubject()
                  + "_mistakes_points_id", knowledgePointId);
              pageIndex = 1;
              refreshList();
            }
          });
          knowledgePointPopup.setSelectedId(knowledgePointId);
          // The popup height comes from DensityUtil.screenHeightRatio with ratio 350/500, that is
          // 0.7.
          PopupUtil.showPopup(knowledgePointPopup, v, 0,
              DensityUtil.screenHeightRatio(activityContext, 350f / 500f));
        }
        break;
      case R.id.tv_order:
        final OrderByPopup popup = new OrderByPopup(this);
        popup.setSortIndex(orderType);
        popup.setOnSortClickListener(new View.OnClickListener() {
          @SensorsDataInstrumented
          @Override public void onClick(View v) {
            // Ascending sets orderType to 1 and descending sets it to 0; each choice restarts from
            // page 1.
            if (v.getId() == R.id.tv_order_asc) {
              popup.dismiss();
              orderType = 1;
              updateOrderText();
              pageIndex = 1;
              refreshList();
            }
            if (v.getId() == R.id.tv_order_desc) {
              popup.dismiss();
              orderType = 0;
              updateOrderText();
              pageIndex = 1;
              refreshList();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
          }
        });
        PopupUtil.showPopup(popup, v, 0, DensityUtil.screenHeightRatio(activityContext,
            350f / 500f));
        break;
      case R.id.tv_select_all:
        // Select-all toggles only in edit mode: when everything is selected it deselects all,
        // otherwise it selects all, then all rows are redrawn.
        if (adapter.isEditMode()) {
          if (adapter.isAllSelected()) {
            adapter.deselectAll();
          } else {
            adapter.selectAll();
          }
          adapter.notifyDataSetChanged();
        }
        break;
    }
    // Runs after every click branch, including ones that do nothing.
    SensorsDataAutoTrackHelper.trackViewOnClick(v);
  }
}
