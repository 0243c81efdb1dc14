/*
 * Builds the fixed, ordered list of achievement name and icon pairs for whichever subject
 * SubjectManager currently reports. Each branch compares the subject code with a literal, so at
 * most one branch adds entries. PHY yields 11 items, BIO 12 and CHEM 12. Any other code yields an
 * empty list. The achievement field of every item is left null for a caller to fill.
 */
package com.welriza.app.activity.user.achievement;

import com.welriza.app.R;
import com.welriza.app.bean.subject.Subject;
import com.welriza.app.function.subject.SubjectManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 成就项目工厂.
 */

public class AchievementItemFactory {

    /**
     * The current subject is read at call time, so a list built before a subject change keeps the
     * old subject's entries. A new list is created on every call, so a caller's changes never
     * affect later results.
     */
    public static List<AchievementItem> getAchievementItems() {
        List<AchievementItem> items = new ArrayList<>();
        Subject subject = SubjectManager.getCurrentSubject();
        // Because the literal comes first in equals, a null subject code matches no branch and
        // causes no exception.
        if ("PHY".equals(subject.getSubject())) {
            items.add(new AchievementItem("牛顿的苹果", R.drawable.img_newton));
            items.add(new AchievementItem("法拉第的电线圈", R.drawable.img_faraday));
            items.add(new AchievementItem("费曼的物理学讲义", R.drawable.img_feynman));
            items.add(new AchievementItem("爱因斯坦的小提琴", R.drawable.img_einstein));
            items.add(new AchievementItem("薛定谔的猫", R.drawable.img_schrodinger));

            items.add(new AchievementItem("蓝鲸的祝福", R.drawable.img_water));
            items.add(new AchievementItem("人工智能芯片", R.drawable.img_chip));
            items.add(new AchievementItem("大图书馆", R.drawable.img_library));
            items.add(new AchievementItem("复制机器人", R.drawable.img_robot));
            items.add(new AchievementItem("林远航的能量石碎片", R.drawable.img_diamond));

            items.add(new AchievementItem("卡文迪许的钥匙", R.drawable.img_cavendish));
        }

        // These checks are independent ifs rather than else-ifs; since the codes differ, the
        // result is the same either way.
        if ("BIO".equals(subject.getSubject())) {
            items.add(new AchievementItem("胡克的显微镜", R.drawable.img_bio_xianweijing));
            items.add(new AchievementItem("孟德尔的豌豆", R.drawable.img_bio_wandou));
            items.add(new AchievementItem("海克尔的插画集", R.drawable.img_bio_chahuaji));
            items.add(new AchievementItem("弗里希的蜜蜂", R.drawable.img_bio_mifeng));
            items.add(new AchievementItem("珍妮古多尔的黑猩猩", R.drawable.img_bio_heixingxing));

            items.add(new AchievementItem("所罗门王的指环", R.drawable.img_bio_zhihuan));
            items.add(new AchievementItem("沃森克里克的双螺旋", R.drawable.img_bio_shuangluoxuan));
            items.add(new AchievementItem("限制性内切酶", R.drawable.img_bio_neiqiemei));
            items.add(new AchievementItem("脑残综合征疫苗", R.drawable.img_bio_yimiao));
            items.add(new AchievementItem("人类基因组图谱", R.drawable.img_bio_jiyintupu));

            items.add(new AchievementItem("达尔文的生命之树", R.drawable.img_bio_daerwen));
            items.add(new AchievementItem("文特尔的合成生命", R.drawable.img_bio_wenterer));
        }

        if ("CHEM".equals(subject.getSubject())) {
            items.add(new AchievementItem("本生的煤气灯", R.drawable.img_chem_meiqideng));
            items.add(new AchievementItem("人造金刚石", R.drawable.img_chem_renzao_jingangshi));
            items.add(new AchievementItem("阿斯顿的质谱仪", R.drawable.img_chem_zhipuyi));
            items.add(new AchievementItem("居里夫人的沥青", R.drawable.img_chem_liqing));
            items.add(new AchievementItem("万能催化剂", R.drawable.img_chem_cuihuaji));

            items.add(new AchievementItem("诺贝尔的遗产", R.drawable.img_chem_nobel));
            items.add(new AchievementItem("γ射线", R.drawable.img_chem_shexian));
            items.add(new AchievementItem("门捷列夫的周期表", R.drawable.img_chem_meijieliefu));
            items.add(new AchievementItem("周老师的核磁共振仪", R.drawable.img_chem_heci));
            items.add(new AchievementItem("拉瓦锡的天平", R.drawable.img_chem_tianping));

            items.add(new AchievementItem("哈伯的工业氨气", R.drawable.img_chem_anqi));
            items.add(new AchievementItem("激发态的惰性气体", R.drawable.img_chem_duoxingqiti));

        }

        // When no branch matched, the list is returned empty rather than null.
        return items;
    }
}
