/*
 * Shows the wrong questions one fragment per page and opens at the question the caller named. The
 * id pairs come from MistakesModel: onCreate asks it to load the list for parentId, then builds a
 * new pager adapter each time its LiveData emits. The inner adapter reads the activity's questions
 * field, so that field is assigned before the adapter is set.
 */
package com.welriza.app.activity.user.mistakes;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.welriza.app.R;
import com.welriza.app.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 错题本
 */
public class MistakesDetailNewAty extends BaseActivity {

    private ViewPager viewPager;
    private MistakesModel model;
    private List<String[]> questions = new ArrayList<>();
    private String parentId;
    private String questionId;

    /**
     * id is read back as parentId and qid as the question to show first.
     */
    public static void start(Context context, String id, String qid) {
        Intent starter = new Intent(context, MistakesDetailNewAty.class);
        starter.putExtra("questionId", qid);
        starter.putExtra("parentId", id);
        context.startActivity(starter);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mistake_detail);
        viewPager = findViewById(R.id.viewpager);
        parentId = getIntent().getStringExtra("parentId");
        questionId = getIntent().getStringExtra("questionId");
        model = ViewModelProviders.of(this).get(MistakesModel.class);
        model.loadNoteList(parentId);
        model.getNoteList().observe(this, new Observer<List<String[]>>() {
            @Override
            public void onChanged(@Nullable List<String[]> strings) {
                // In each pair, index 0 is matched against questionId, and both entries are passed
                // to the fragment.
                questions = strings;
                int initPosition = 0;
                for (int i = 0; i < questions.size(); i++) {
                    if (questions.get(i)[0].equals(questionId)) {
                        initPosition = i;
                        break;
                    }
                }
                MistakesPagerAdapter adapter = new MistakesPagerAdapter(getSupportFragmentManager());
                viewPager.setAdapter(adapter);
                // Page 0 is the default, so only a later match needs a jump. If questionId is not
                // found, the pager stays at 0.
                if (initPosition > 0) {
                    viewPager.setCurrentItem(initPosition);
                }
            }
        });
    }

    @Override
    public void onStop() {
        // Keeps the soft keyboard hidden when the window regains focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onStop();
    }


    /**
     * Being an inner class lets getCount and getItem read the activity's current questions list.
     */
    public class MistakesPagerAdapter extends FragmentStatePagerAdapter {

        public MistakesPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return questions.size();
        }

        @Override
        public Fragment getItem(int position) {
            String[] ids = questions.get(position);
            return MistakeDetailNewFrag.newInstance(ids[0], ids[1]);
        }
    }
}
