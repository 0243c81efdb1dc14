/*
 * Shows a centered picker dialog that lists either competition subjects or school grades as a grid
 * of selectable chips, and reports the tapped entry to a listener. The mode is read from setType
 * when onCreate runs. onCreate loads subjects from a JSON string kept in preferences (initData),
 * fills the shared data list for that mode (bindView) and sizes the window. SubjectAdapter renders
 * the same data list, drawing TitleItem entries as plain labels and SubjectItem entries as
 * clickable chips. A chip tap goes through the holder to onClickListener, which moves the single
 * selection, calls the OnSubjectSelectListener and closes the dialog.
 */
package com.welriza.app.widget.dialog;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welriza.app.R;
import com.welriza.app.bean.ldl.KeneiNavigateResponse;
import com.welriza.app.bean.subject.Subject;
import com.welriza.app.function.subject.SubjectManager;
import com.welriza.app.util.DensityUtil;
import com.welriza.app.util.PreferenceUtil;
import com.welriza.app.util.DeviceUtils;
import com.welriza.app.util.ThemeUtil;
import com.welriza.app.widget.BaseViewHolder;
import com.coorchice.library.SuperTextView;
import com.google.gson.Gson;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SubjectSelectDialog extends AlertDialog implements View.OnClickListener {
    /**
     * Shared row list read by SubjectAdapter. It holds a mix of TitleItem and SubjectItem objects,
     * and an index here is the adapter position.
     */
    private List<Object> data = new ArrayList<>();
    private Context context;
    /**
     * 12dp converted to pixels, used as the bottom padding of section labels.
     */
    private int dp_12;
    /**
     * Theme colors are read once in the constructor. The bind methods use them to paint labels and
     * the selected and unselected chip states.
     */
    private int textColorLight;
    private int textColor_nor;
    private int textColor_selected;
    private int bgColor_nor;
    private int bgColor_selected;
    /**
     * Grade labels for the keNei grid, shown in this order. Each label is both the displayed name
     * and the value reported on selection.
     */
    private String[] primaryGrades = {"一年级", "二年级", "三年级", "四年级", "五年级", "六年级"};
    private String[] seniorGrades = {"初一", "初二", "初三"};
    private String[] juniorGrades = {"高一", "高二", "高三"};
    private KeneiNavigateResponse response;
    /**
     * Competition subjects parsed by initData. They are copied into data only in jinSai mode.
     */
    private List<SubjectItem> subjects = new ArrayList<>();
    private View container;
    private RecyclerView recyclerView;
    private SubjectSelectDialog.SubjectAdapter adapter;
    private SubjectSelectDialog.OnSubjectSelectListener itemClick;
    /**
     * Uses the TransDialog style and resolves the pixel size and theme colors up front so the
     * holders can reuse them on every bind.
     */
    public SubjectSelectDialog(@NonNull Context context) {
        super(context, R.style.TransDialog);
        this.context = context;
        dp_12 = DensityUtil.dp2px(context, 12.0F);
        textColorLight = ThemeUtil.getTextColorLight(context);
        textColor_nor = ThemeUtil.getTextColorNormal(context);
        textColor_selected = ThemeUtil.getTextColorSelected(context);
        bgColor_nor = ThemeUtil.getBgColorNormal(context);
        bgColor_selected = ThemeUtil.getBgColorSelected(context);
    }
    /**
     * Defaults to jinSai. bindView and getTitle read it inside onCreate, so setType must be called
     * before the dialog is first shown to take effect.
     */
    private DialogType type = DialogType.jinSai;
    /**
     * Single-selection handler for chip taps. It first clears the flag on every selected
     * SubjectItem and refreshes those rows, then marks the tapped one. For example, with the grade
     * at position 4 selected and a tap at position 12, row 4 is redrawn unselected and row 12
     * selected.
     */
    private BaseViewHolder.OnItemClickListener onClickListener = new BaseViewHolder.OnItemClickListener() {
        @Override
        public void onItemClick(int position, View view) {
            int index = 0;
            for (Object obj : data) {
                if (obj instanceof SubjectItem) {
                    SubjectItem item = (SubjectItem) obj;
                    if (item.selected) {
                        item.selected = false;
                        data.set(index, item);
                        adapter.notifyItemChanged(index);
                    }
                }
                index++;
            }
            // The bounds check guards the lookup and cast below. Only SubjectItem rows carry a
            // click listener, so a valid position here holds a SubjectItem.
            if (position >= 0 && position < data.size()) {
                SubjectItem item = (SubjectItem) data.get(position);
                item.selected = true;
                adapter.notifyItemChanged(position);
                // Both modes report (value, name) and close the dialog. With no listener set, the
                // dialog stays open and only the highlight moves.
                if (itemClick != null) {
                    if (type == DialogType.keNei) {
                        itemClick.onSubjectSelected(item.value, item.name);
                        dismiss();
                    }
                    if (type == DialogType.jinSai) {
                        itemClick.onSubjectSelected(item.value, item.name);
                        dismiss();
                    }
                }
            }
        }
    };
    /**
     * Wires the close icon, the title and the grid for the current type. jinSai uses two columns
     * filled from subjects. keNei uses three columns built from the grade arrays and preselects
     * the grade saved under KENEI_GRADE; a missing preference leaves nothing selected, because
     * equals(null) is false.
     */
    private void bindView(View view) {
        view.findViewById(R.id.iv_close).setOnClickListener(this);
        adapter = new SubjectAdapter();
        recyclerView = view.findViewById(R.id.recyclerView);
        ((TextView) view.findViewById(R.id.tv_title)).setText(getTitle(type));
        if (type == DialogType.jinSai) {
            GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(layoutManager);
            // The listener must be set before the grid lays out, because onCreateViewHolder copies
            // it into each chip holder when that holder is created.
            adapter.setItemClickListener(onClickListener);
            data.clear();
            data.addAll(subjects);
            adapter.notifyDataSetChanged();
        } else if (type == DialogType.keNei) {
            String selectedGrade = PreferenceUtil.getStringOrNull(context, "KENEI_GRADE");
            GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(layoutManager);
            adapter.setItemClickListener(onClickListener);
            ArrayList<Object> gradeData = new ArrayList<>();
            // Each section heading is followed by two empty labels, so the heading fills a whole
            // row of the three-column grid and the grades start on a new row. The list ends up
            // with 21 entries: headings at 0, 9 and 15, then grades at 3 to 8, 12 to 14 and 18 to
            // 20.
            gradeData.add(new TitleItem("小学"));
            gradeData.add(new TitleItem(""));
            gradeData.add(new TitleItem(""));
            for (String grade : primaryGrades) {
                SubjectItem item = new SubjectItem();
                item.selected = grade.equals(selectedGrade);
                item.name = grade;
                item.value = grade;
                gradeData.add(item);
            }
            gradeData.add(new TitleItem("初中"));
            gradeData.add(new TitleItem(""));
            gradeData.add(new TitleItem(""));
            for (String grade : seniorGrades) {
                SubjectItem item = new SubjectItem();
                item.selected = grade.equals(selectedGrade);
                item.name = grade;
                item.value = grade;
                gradeData.add(item);
            }
            gradeData.add(new TitleItem("高中"));
            gradeData.add(new TitleItem(""));
            gradeData.add(new TitleItem(""));
            for (String grade : juniorGrades) {
                SubjectItem item = new SubjectItem();
                item.selected = grade.equals(selectedGrade);
                item.name = grade;
                item.value = grade;
                gradeData.add(item);
            }
            // data is not cleared here; initData has already cleared it earlier in onCreate.
            data.addAll(gradeData);
            adapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Picks the header text. For keNei it builds dates in the current year by reusing one
     * Calendar, which keeps today's year and time of day. A day after May 1 and before June 30
     * gives the spring-term title. July 1 through August 31 inclusive gives the title about the
     * grade after the September move-up. Any other day falls back to the spring-term title. For
     * example, July 15 gives the September title and March 10 gives the spring one.
     */
    private String getTitle(SubjectSelectDialog.DialogType dialogType) {
        if (dialogType == DialogType.jinSai) return "请选择您想学习的学科";
        if (dialogType == DialogType.keNei) {
            // The title depends on which date window of the current year today falls into
            Calendar calendar = Calendar.getInstance();
            Date startTime = calendar.getTime();
            calendar.set(Calendar.MONTH, Calendar.MAY);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            Date endTime_Mar = calendar.getTime();
            calendar.set(Calendar.MONTH, Calendar.JUNE);
            calendar.set(Calendar.DAY_OF_MONTH, 30);
            Date spring_Mar = calendar.getTime();
            calendar.set(Calendar.MONTH, Calendar.JULY);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            Date startTime_Apr = calendar.getTime();
            calendar.set(Calendar.MONTH, Calendar.AUGUST);
            calendar.set(Calendar.DAY_OF_MONTH, 31);
            Date endTime_Apr = calendar.getTime();
            if (startTime.after(endTime_Mar) && startTime.before(spring_Mar)) return "请选择春季学期年级";
            if (!startTime.before(startTime_Apr) && !startTime.after(endTime_Apr)) return "请选择您 9 月升学后的年级";
            else return "请选择春季学期年级";
        }
        return "请选择您想学习的学科";
    }
    /**
     * Resets both lists, then uses Gson to parse the navigation JSON saved under
     * KEY_KENEI_NAVIGATE. If nothing is stored, subjects stays empty and the jinSai grid shows no
     * chips. Each competition subject becomes a SubjectItem whose value is the subject code. It is
     * marked selected when that code equals the code of SubjectManager's current subject.
     */
    private void initData() {
        data.clear();
        subjects.clear();
        String JStr = PreferenceUtil.getStringOrNull(context, "KEY_KENEI_NAVIGATE");
        if (TextUtils.isEmpty(JStr)) return;
        Gson gson = new Gson();
        response = gson.fromJson(JStr, KeneiNavigateResponse.class);
        if (response.getJingsai_subjects().size() > 0) {
            Subject currentSubject = SubjectManager.getCurrentSubject();
            for (Subject subject : response.getJingsai_subjects()) {
                SubjectItem item = new SubjectItem();
                item.selected = subject.getSubject().equals(currentSubject.getSubject()) ? true : false;
                item.name = subject.getSubject_name();
                item.value = subject.getSubject();
                subjects.add(item);
            }
        }
    }
    
    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // Only the close icon is registered with this listener. The tracking call runs after the
        // dismiss.
        if (view.getId() == R.id.iv_close) dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters here: data must be loaded before bindView fills the grid, and the view
        // must be built before it is set as content.
        container = LayoutInflater.from(context).inflate(R.layout.layout_dialog_subject_select, null);
        initData();
        bindView(container);
        Point point = DeviceUtils.getScreenSize();
        // The width is 80% of the screen width, and -2 is WRAP_CONTENT for the height.
        setContentView(container, new ViewGroup.LayoutParams((int) (point.x * 0.8), -2));
    }
    
    public void setItemClick(SubjectSelectDialog.OnSubjectSelectListener itemClick) {
        this.itemClick = itemClick;
    }
    
    public void setType(SubjectSelectDialog.DialogType type) {
        this.type = type;
    }
    public enum DialogType {
        jinSai,
        keNei
    }
    /**
     * Adapter over the outer data list. getItemViewType returns 1 for SubjectItem and 0 for
     * anything else, so TitleItem rows get a bare TextView and grade or subject rows get an
     * inflated chip.
     */
    public class SubjectAdapter extends RecyclerView.Adapter<BaseViewHolder> {
        private final int textViewType = 0;
        private final int subjectViewType = 1;
        public BaseViewHolder.OnItemClickListener listener;
        @NonNull
        @Override
        public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            BaseViewHolder holder;
            if (viewType == textViewType) {
                TextView textView = new TextView(parent.getContext());
                holder = new SubjectAdapter.TextHolder(textView);
            } else {
                View subjectView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_subject_select, parent, false);
                holder = new SubjectAdapter.SubjectHolder(subjectView);
                // Only chip holders get the click listener, so headings never dispatch taps.
                holder.setOnItemClickListener(listener);
            }
            return holder;
        }
        
        @Override
        public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
            Object obj = data.get(position);
            holder.bind(obj);
        }
        
        @Override
        public int getItemViewType(int position) {
            Object type = data.get(position);
            if (type instanceof SubjectItem) return subjectViewType;
            return textViewType;
        }
        
        @Override
        public int getItemCount() {
            return data.size();
        }
        
        public void setItemClickListener(BaseViewHolder.OnItemClickListener listener) {
            this.listener = listener;
        }
        public class TextHolder extends BaseViewHolder<TitleItem> {
            public TextView textView;
            public TextHolder(View itemView) {
                super(itemView);
            }
            
            @Override
            public void initViews() {
                textView = (TextView) itemView;
            }
            
            @Override
            public void bind(TitleItem titleItem) {
                textView.setTextColor(textColorLight);
                textView.setText(titleItem.title);
                // Left padding is 6dp; the 12dp bottom padding was precomputed in the constructor.
                textView.setPadding(DensityUtil.dp2px(context, 6.0F), 0, 0, dp_12);
            }
        }
        public class SubjectHolder extends BaseViewHolder<SubjectItem> implements View.OnClickListener {
            public SuperTextView gradeView;
            public SubjectHolder(View itemView) {
                super(itemView);
            }
            
            @Override
            public void initViews() {
                gradeView = (SuperTextView) findView(R.id.tv_text);
                gradeView.setOnClickListener(this);
            }
            
            @Override
            public void bind(SubjectItem subjectItem) {
                gradeView.setText(subjectItem.name);
                // A selected chip uses the selected text color for both its text and its 1dp
                // stroke, over the selected fill. An unselected chip draws its stroke in the
                // normal background color, so the stroke blends into the fill.
                gradeView.setTextColor(subjectItem.selected ? textColor_selected : textColor_nor);
                gradeView.setSolid(subjectItem.selected ? bgColor_selected : bgColor_nor);
                gradeView.setStrokeWidth(DensityUtil.dp2px(1.0F));
                gradeView.setStrokeColor(subjectItem.selected ? textColor_selected : bgColor_nor);
                gradeView.setCorner(DensityUtil.dp2px(6.0F));
            }
            
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // Forwards the adapter position to the listener set in onCreateViewHolder. The
                // position is read at tap time, so it stays current after rows change.
                dispatchItemClick(getAdapterPosition(), view);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        }
    }
    /**
     * One selectable chip. name is shown, value is passed first to the listener, and selected
     * drives the highlight; the click handler changes selected in place.
     */
    public class SubjectItem {
        public boolean selected = false;
        public String name = "";
        public String value = "";
        public SubjectItem() {
        }
    }
    /**
     * A label row that cannot be clicked. An empty title serves as a spacer cell in the grade
     * grid.
     */
    public class TitleItem {
        public String title = "";
        public TitleItem(String title) {
            this.title = title;
        }
    }
    /**
     * Receives the chosen entry's value and display name just before the dialog dismisses.
     */
    public interface OnSubjectSelectListener {
        void onSubjectSelected(String value, String name);
    }
}
