/*
 * Supplies a MagicIndicator CommonNavigator with one title view for each entry of titleList and a
 * single rounded line indicator. Tapping a title moves the ViewPager to that title's index. The
 * navigator calls getCount and then getTitleView for each index below that count. Titles and pages
 * therefore line up only if titleList follows the pager's page order.
 */
package com.welriza.app.adapter

import android.content.Context
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.welriza.app.util.DensityUtil
import com.welriza.app.util.ThemeUtil
import com.welriza.app.widget.ZXIndicatorTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

class TabTitleAdapter(
    private val titleList: List<String>,
    var viewPager: ViewPager,
) : CommonNavigatorAdapter() {

    private val titlePadding = DensityUtil.dp2px(8f)
    val minWidth = DensityUtil.dp2px(30f)

    // Tab点击
    private fun onTitleClick(index: Int, view: View) {
        // The clicked view is not used. Only the index captured in getTitleView decides which page
        // is shown.
        viewPager.currentItem = index
    }

    override fun getCount(): Int {
        return titleList.size
    }

    /**
     * 指示器
     */
    override fun getIndicator(context: Context?): IPagerIndicator {
        val indicator = LinePagerIndicator(context)
        // With MODE_EXACTLY, the drawn width of the line comes from lineWidth below rather than
        // from the width of the title.
        indicator.mode = LinePagerIndicator.MODE_EXACTLY
        indicator.roundRadius = DensityUtil.dp2px(2f).toFloat()
        indicator.yOffset = DensityUtil.dp2px(0f).toFloat()
        indicator.setColors(*ThemeUtil.getIndicatorColors(context))
        indicator.lineHeight = DensityUtil.dp2px(2f).toFloat()
        indicator.lineWidth = DensityUtil.dp2px(16f).toFloat()
        return indicator
    }

    /**
     * item
     */
    override fun getTitleView(context: Context?, index: Int): IPagerTitleView {
        val titleView = ZXIndicatorTitleView(context)
        titleView.text = titleList[index]
        // Each side gets twice titlePadding of horizontal padding, and there is no vertical
        // padding.
        titleView.setPadding(titlePadding * 2, 0, titlePadding * 2, 0)
        titleView.setOnClickListener { onTitleClick(index, it) }
        return titleView
    }
}
