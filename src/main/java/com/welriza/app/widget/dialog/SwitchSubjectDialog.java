/*
 * Shows a bottom sheet that lists subjects as one column of buttons, with a cancel button that
 * closes it. The caller supplies the list with setSubjects and a callback with setListener. The
 * adapter reads the subjects field directly on every bind, and a button tap passes that subject's
 * code and name to the callback. Choosing a subject does not close the sheet by itself.
 */
package com.welriza.app.widget.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welriza.app.R;
import com.welriza.app.bean.subject.Subject;
import com.welriza.app.widget.ZXBottomDialog;
import com.welriza.app.widget.button.StateButton;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public class SwitchSubjectDialog extends ZXBottomDialog {

    private RecyclerView recyclerView;
    private SubjectListAdapter adapter;
    private TextView cancelView;
    private List<Subject> subjects = new ArrayList<>();
    private SwitchSubjectDialog.OnSubjectSelectListener listener;

    public SwitchSubjectDialog() {
    }

    /**
     * Inflates the sheet layout without attaching it, and wires the list and the cancel button
     * before returning it.
     */
    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container) {

        View contentView = inflater.inflate(R.layout.dialog_switch_subject, container, false);
        initView(contentView);
        return contentView;
    }

    public void initView(View contentView) {
        recyclerView = contentView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(contentView.getContext()));
        adapter = new SubjectListAdapter();
        recyclerView.setAdapter(adapter);
        cancelView = contentView.findViewById(R.id.tv_cancel);

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    public float getDimAmount() {
        // Dim level for the background behind the sheet.
        return 0.6f;
    }

    /**
     * Replaces the list reference the adapter uses. The adapter reads this field whenever it binds
     * and counts rows, so supply the list before the sheet is shown.
     */
    public void setSubjects(List<Subject> subjects) {
        this.subjects = subjects;
    }

    public class SubjectListAdapter extends RecyclerView.Adapter<SubjectViewHolder> {

        private SubjectListAdapter() {
        }

        @Override
        public SubjectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_switch_subject, parent, false);
            return new SubjectViewHolder(contentView);
        }

        @Override
        public void onBindViewHolder(SubjectViewHolder holder, int position) {

            // A new click listener is set on each bind because holders are recycled. The listener
            // captures the subject for this position, so a reused button reports its current
            // subject.
            Subject subject = subjects.get(position);
            holder.button.setText(subject.getName());
            holder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // Without a listener, the tap is only tracked.
                    if (listener != null) {
                        listener.onSubjectSelected(subject.getSubject(), subject.getName());
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }

        @Override
        public int getItemCount() {
            return subjects.size();
        }
    }

    /**
     * Static holder that only caches the StateButton found under R.id.text.
     */
    public static class SubjectViewHolder extends RecyclerView.ViewHolder {
        public StateButton button;

        public SubjectViewHolder(View itemView) {
            super(itemView);
            button = itemView.findViewById(R.id.text);
        }
    }

    public void setListener(OnSubjectSelectListener itemClick) {
        this.listener = itemClick;
    }

    public interface OnSubjectSelectListener {
        void onSubjectSelected(String value, String name);
    }
}
