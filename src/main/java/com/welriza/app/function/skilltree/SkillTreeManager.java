/*
 * Copies a three-level skill tree from a server response into three tables, one per level, where
 * each row holds its parent's id. It also looks up a leaf's two ancestors from those tables.
 * updateSkillTree writes only when forced or when some level's query returns null. getParentIds
 * walks from the third level to the second and then to the top.
 */
package com.welriza.app.function.skilltree;

import android.content.Context;

import com.welriza.app.bean.skilltree.SecondLevelTb;
import com.welriza.app.bean.skilltree.SkillTree;
import com.welriza.app.bean.skilltree.SkillTreeResponse;
import com.welriza.app.bean.skilltree.ThirdLevelTb;
import com.welriza.app.bean.skilltree.TopLevelTb;
import com.welriza.app.database.SecondLevelDao;
import com.welriza.app.database.ThirdLevelDao;
import com.welriza.app.database.TopLevelDao;

import java.util.List;

public class SkillTreeManager {
	private TopLevelDao topLevelDao;
	private SecondLevelDao secondLevelDao;
	private ThirdLevelDao thirdLevelDao;

	private Context context;

	public SkillTreeManager(Context context) {
		this.context = context;
		topLevelDao = new TopLevelDao(context);
		secondLevelDao = new SecondLevelDao(context);
		thirdLevelDao = new ThirdLevelDao(context);
	}

	/**
	 * All three queries must return non-null; && stops at the first null without running the rest.
	 */
	private boolean hasAllData() {
		return topLevelDao.queryAll() != null && secondLevelDao.queryAll() != null && thirdLevelDao
				.queryAll() != null;
	}


	/**
	 * 保存技能树
	 *
	 * @param skillTreeResponse 技能树
	 */
	private void saveSkillTree(SkillTreeResponse skillTreeResponse) {
		SkillTree result = skillTreeResponse.getSkillTree();
		// A missing tree or top-level list writes nothing. Deeper null child lists are skipped per
		// node, so a partial tree is still saved as far as it goes.
		if (result == null || result.getNodes() == null) {
			return;
		}
		List<SkillTree> skillTreeList = result.getNodes();
		for (SkillTree topNode : skillTreeList) {
			TopLevelTb topLevelTb = new TopLevelTb();
			topLevelTb.id = topNode.getId();
			topLevelTb.desc = topNode.getText();
			topLevelDao.saveOrUpdate(topLevelTb);

			List<SkillTree> secondNodeList = topNode.getNodes();
			if (secondNodeList == null) {
				continue;
			}

			for (SkillTree secondNode : secondNodeList) {
				SecondLevelTb secondLevelTb = new SecondLevelTb();
				secondLevelTb.id = secondNode.getId();
				secondLevelTb.desc = secondNode.getText();
				// Each row links to the id just saved one level up; for example, a second-level
				// node under top id 4 gets parent_id 4.
				secondLevelTb.parent_id = topLevelTb.id;
				secondLevelDao.saveOrUpdate(secondLevelTb);

				List<SkillTree> thirdNodeList = secondNode.getNodes();
				if (thirdNodeList == null) {
					continue;
				}

				for (SkillTree thirdNode : thirdNodeList) {
					ThirdLevelTb thirdLevelTb = new ThirdLevelTb();
					thirdLevelTb.id = thirdNode.getId();
					thirdLevelTb.desc = thirdNode.getText();
					// Third-level rows point at their second-level parent only; the top id is
					// found later through that row.
					thirdLevelTb.parent_id = secondLevelTb.id;
					thirdLevelDao.saveOrUpdate(thirdLevelTb);
				}
			}
		}
	}

	/**
	 * 根据三级id取父id返回父id的集合
	 *
	 * @param thirdId 三级id
	 * @return 父id的集合（0是一级id，1是二级id）
	 */
	public int[] getParentIds(int thirdId) {
		try {

			// Index 0 holds the top-level id and index 1 the second-level id. For example, third
			// id 31 under second id 12 under top id 4 yields {4, 12}.
			int[] parentIds = new int[2];

			ThirdLevelTb thirdLevelTb = thirdLevelDao.queryById(thirdId);
			int secondId = thirdLevelTb.parent_id;
			int topId = secondLevelDao.queryById(secondId).parent_id;
			parentIds[0] = topId;
			parentIds[1] = secondId;
			return parentIds;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 技能树批量下载完成，更新DB
	 * @param response 技能树数据
	 * @param forceLoadFromNet 是否强制从网络更新
	 */
	public void updateSkillTree(SkillTreeResponse response, boolean forceLoadFromNet) {
		// Without force, a save happens only if some level's queryAll returned null.
		if (forceLoadFromNet || !hasAllData()) {
			saveSkillTree(response);
		}
	}
}
