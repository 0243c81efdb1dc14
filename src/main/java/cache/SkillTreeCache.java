package cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.welriza.app.bean.skilltree.SkillTree;
import com.google.gson.Gson;

/**
 * Keeps the last loaded skill tree on the device (as JSON in a preferences file), so screens can
 * show it without asking the server again.
 */
public class SkillTreeCache {

    private static final String PREFS_NAME = "skill_tree_cache";
    private static final String KEY_SKILL_TREE = "skill_tree";

    public static void save(Context context, SkillTree skillTree) {
        if (skillTree == null) {
            return;
        }
        prefs(context).edit().putString(KEY_SKILL_TREE, new Gson().toJson(skillTree)).apply();
    }

    /**
     * The saved tree, or null when none has been saved yet.
     */
    public static SkillTree getSkillTree(Context context) {
        String json = prefs(context).getString(KEY_SKILL_TREE, null);
        if (json == null) {
            return null;
        }
        try {
            return new Gson().fromJson(json, SkillTree.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
