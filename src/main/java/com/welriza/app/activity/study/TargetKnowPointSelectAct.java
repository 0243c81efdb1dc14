/*
 * Lets the user pick a target knowledge point from the cached skill tree. start passes the user
 * info and a JSON string of skill locks. onCreate parses the locks, takes the achievements from
 * the user info and loads the tree from SkillTreeCache. Only after that does initViews combine the
 * tree and locks into one SkillTreeResponse for the adapter.
 */
package com.welriza.app.activity.study;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welriza.app.R;
import com.welriza.app.activity.BaseActivity;
import com.welriza.app.adapter.knowledge.KnowledgePointParentAdapter;
import com.welriza.app.bean.skilltree.SkillLock;
import com.welriza.app.bean.skilltree.SkillTree;
import com.welriza.app.bean.skilltree.SkillTreeResponse;
import com.welriza.app.bean.user.GetAllAchievement;
import com.welriza.app.bean.user.UserInfo;
import com.welriza.app.widget.TitleBar;
import com.google.gson.Gson;

import java.util.List;

import com.google.gson.reflect.TypeToken;
import cache.SkillTreeCache;

public class TargetKnowPointSelectAct extends BaseActivity {

    public static final String EXTRA_USER_INFO = "userInfo";
    public static final String EXTRA_SKILL_LOCKS = "skillLocks";

    private TitleBar titleBar;

    private RecyclerView recyclerView;
    private KnowledgePointParentAdapter adapter;

    private SkillTree skillTree;
    /**
     * Parsed from the JSON extra; it stays null when the extra is absent, since Gson returns null
     * for null input.
     */
    private List<SkillLock> skillLocks;
    /**
     * Null when no user info was passed.
     */
    private List<GetAllAchievement> achievements;

    /**
     * Used only as a container to hand the tree and locks to the adapter together.
     */
    private SkillTreeResponse skillTreeResponse = new SkillTreeResponse();

    private void initViews() {
        titleBar = findViewById(R.id.titleBar);
        titleBar.setTitle("选择目标知识点");
        titleBar.setClickListener(new TitleBar.ClickListener() {
            @Override
            public void onRightClick(View v) {

            }

            @Override
            public void onLeftClick(View v) {
                finish();
            }
        });

        recyclerView = findViewById(R.id.recyclerView);
        // 创建线性布局
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        // 给RecyclerView设置布局管理器
        recyclerView.setLayoutManager(mLayoutManager);

        adapter = new KnowledgePointParentAdapter(this, 2);
        recyclerView.setAdapter(adapter);
        // Relies on onCreate having filled skillTree and skillLocks first.
        skillTreeResponse.setSkillTree(skillTree);
        skillTreeResponse.setSkillLocks(skillLocks);
        Log.d("选择知识点页面", "skillTreeResponse " + new Gson().toJson(skillTreeResponse));
        Log.d("选择知识点页面", "allAchievementList " + achievements);
        adapter.setData(skillTreeResponse, achievements);
    }

    public static void start(Context context, UserInfo userInfo, String skillLocksStr) {
        Intent intent = new Intent(context, TargetKnowPointSelectAct.class);
        // onCreate reads this back with getSerializableExtra and casts it to UserInfo.
        intent.putExtra(EXTRA_USER_INFO, userInfo);
        intent.putExtra(EXTRA_SKILL_LOCKS, skillLocksStr);
        Log.d("选择知识点页面", "skillLocks " + skillLocksStr);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_target_knowledge_point);

        Intent intent = getIntent();
        UserInfo userInfo = (UserInfo) intent.getSerializableExtra(EXTRA_USER_INFO);

        String skillLocksStr = intent.getStringExtra(EXTRA_SKILL_LOCKS);
        Gson gson = new Gson();
        // The TypeToken keeps the generic list type, so Gson builds SkillLock objects rather than
        // plain maps.
        skillLocks = gson.fromJson(skillLocksStr, new TypeToken<List<SkillLock>>() {
        }.getType());
        if (userInfo != null) {
            achievements = userInfo.getGetAllAchievement();
        }
        skillTree = SkillTreeCache.getSkillTree(this);
        Log.d("选择知识点页面", "skillLocks " + skillLocksStr);

        // Without a cached tree the views are never set up, so the screen shows only the bare
        // layout.
        if (skillTree != null) {
            initViews();
        }

    }
}
