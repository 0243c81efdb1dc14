/*
 * Lists live-session questions with their answers, rendering each answer as HTML; setIssues
 * replaces the data and refreshes every row.
 */
package com.welriza.app.adapter;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welriza.app.R;
import com.welriza.app.bean.live.Issue;

import java.util.ArrayList;
import java.util.List;

public class LivePlayQAAdapter extends RecyclerView.Adapter<LivePlayQAAdapter.LivePlayQAVH> {

    /**
     * Starts empty so that getItemCount works before any data arrives; setIssues replaces it with
     * the caller's list.
     */
    private List<Issue> issues = new ArrayList<>();


    @Override
    public int getItemCount() {
        return issues.size();
    }

    @Override
    public void onBindViewHolder(LivePlayQAVH holder, int position) {
        Issue issue = issues.get(position);
        holder.questionView.setText(issue.getIssue());
        // The answer is parsed as HTML, so tags in it style the text instead of showing literally.
        holder.answerView.setText(Html.fromHtml(issue.getAnswer()));
    }

    @Override
    public LivePlayQAVH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_live_play_qa, parent, false);
        return new LivePlayQAVH(view);
    }

    /**
     * A null argument keeps the current list. Otherwise a different held list is cleared and the
     * caller's list is stored by reference.
     */
    public void setIssues(List<Issue> issues) {
        if (issues == null) {
            return;
        }
        if (this.issues != issues) {
            this.issues.clear();
        }
        this.issues = issues;
        notifyDataSetChanged();
    }

    public static class LivePlayQAVH extends RecyclerView.ViewHolder {
        public TextView questionView;
        public TextView answerView;

        public LivePlayQAVH(View itemView) {
            super(itemView);

            questionView = itemView.findViewById(R.id.tv_question);
            answerView = itemView.findViewById(R.id.tv_answer);
        }
    }
}
