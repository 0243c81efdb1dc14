/*
 * Holds the views of one session row, looking each one up once in the constructor. Taps on the
 * whole row and checkbox changes go to listeners that are set after construction. Each event
 * carries the holder's adapter position at the time of the event, and an event with no listener
 * set is dropped.
 */
package com.welriza.app.activity.live.signup.subclass_list;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welriza.app.R;
import com.welriza.app.adapter.ItemClickListener;
import com.welriza.app.widget.button.StateButton;
import com.coorchice.library.SuperTextView;

public class LiveSignupDetailSubsVH extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    public TextView titleView;
    public TextView indexView;
    public TextView subtitleView;
    public SuperTextView stateLabel;
    public SuperTextView stateTag;
    /**
     * The row's action button, bound from tv_state_3, shows either the play text or stays hidden
     * in favour of the price.
     */
    public StateButton actionButton;
    public TextView timeView;
    public TextView teacherView;
    public TextView priceView;
    public View topInfoView;
    public TextView overtimeView;
    /**
     * The checkbox is looked up and wired unconditionally, so the layout must contain the checkBox
     * id.
     */
    public CheckBox selectBox;

    public OnItemCheckedListener checkListener;
    public ItemClickListener clickListener;


    public LiveSignupDetailSubsVH(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.tv_title);
        indexView = itemView.findViewById(R.id.tv_index);
        subtitleView = itemView.findViewById(R.id.tv_subtitle);
        stateLabel = itemView.findViewById(R.id.tv_state_1);
        stateTag = itemView.findViewById(R.id.tv_state_2);
        actionButton = itemView.findViewById(R.id.tv_state_3);
        timeView = itemView.findViewById(R.id.tv_time_and_state);
        teacherView = itemView.findViewById(R.id.tv_teacher);
        priceView = itemView.findViewById(R.id.tv_price);
        topInfoView = itemView.findViewById(R.id.view_top_info);
        overtimeView = itemView.findViewById(R.id.tv_overtime_tip);
        selectBox = itemView.findViewById(R.id.checkBox);
        // Registered here for the holder's whole life; until setCheckListener or setClickListener
        // is called, the callbacks see null and return.
        selectBox.setOnCheckedChangeListener(this);
        itemView.setOnClickListener(this);
    }

    public void setCheckListener(OnItemCheckedListener checkListener) {
        this.checkListener = checkListener;
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // getAdapterPosition is read when the event fires, so the position is current even after
        // items move, and it is RecyclerView.NO_POSITION while no position is known.
        if (checkListener != null)
            checkListener.onItemChecked(buttonView, isChecked, getAdapterPosition());
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null)
            clickListener.onItemClick(v, getAdapterPosition());
    }
}
