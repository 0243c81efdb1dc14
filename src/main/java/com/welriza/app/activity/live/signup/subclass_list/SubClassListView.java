/*
 * Declares what a view listing a course's sub-classes must support: toggling selectability,
 * resetting, selecting all, loading the list from a LiveClassInfo, replacing one sub-class at a
 * position and returning the full list.
 */
package com.welriza.app.activity.live.signup.subclass_list;

import com.welriza.app.bean.live.new_api.LiveClassInfo;
import com.welriza.app.bean.live.new_api.LiveSubClassLight;

import java.util.List;

public interface SubClassListView {

    /**
     * 决定是否可以选择
     */
    void setSelectable(boolean selectable);

    /**
     * 重置列表
     */
    void reset();

    /**
     * 全选或取消全选
     */
    void setSelectAll(boolean select);

    /**
     * 设置列表显示的数据
     */
    void setClassInfo(LiveClassInfo classInfo);

    /**
     * 更新某一项小课信息
     */
    void updateSubClass(int position, LiveSubClassLight subClassInfo);

    /**
     * 获取所有的小课信息
     * @return 所有的小课信息
     */
    List<LiveSubClassLight> getSubClasses();

}
