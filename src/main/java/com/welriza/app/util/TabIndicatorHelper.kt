/*
 * Builds a CommonNavigator for a MagicIndicator from a list of titles and links it to a ViewPager.
 * The indicator then follows paging, and tapping a title selects its page. Each title inflates
 * item_badge_tab with its badge hidden. Its text switches between two colors only when the
 * selection changes, and the line indicator uses a third color. All three colors are resolved
 * through resources.getColor, so the color arguments must be color resource ids. The adapter is
 * set first, the navigator is then assigned to the indicator, and ViewPagerHelper.bind runs last.
 */
package com.welriza.app.util

import android.content.Context
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.welriza.app.R
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

object TabIndicatorHelper {
    fun bindIndicator(
        mContext: Context?,
        magicIndicator: MagicIndicator,
        list: List<String>?,
        mViewPager: ViewPager,
        normalColor: Int,
        selectedColor: Int,
        indicatorColor: Int,
    ) {
        val commonNavigator = CommonNavigator(mContext)
        // Adjust mode spreads the titles across the indicator's width instead of letting them
        // scroll.
        commonNavigator.setAdjustMode(true)
        commonNavigator.setAdapter(object : CommonNavigatorAdapter() {

            private fun onTabClick(viewPager: ViewPager, index: Int, view: View) {
                viewPager.setCurrentItem(index)
            }

            override fun getCount(): Int {
                // A null list gives zero tabs. getTitleView is then never called, so the list!!
                // below only runs when the list is non-null.
                return list?.size ?: 0
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                // MODE_EXACTLY draws the line at lineWidth instead of the title's width. The two
                // interpolators set how the line's start and end edges move while the pager
                // scrolls.
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                indicator.roundRadius = UIUtil.dip2px(context, 2.0).toFloat()
                indicator.startInterpolator = AccelerateInterpolator()
                indicator.endInterpolator = DecelerateInterpolator(2.0f)
                indicator.lineWidth = DensityUtil.dp2px(13f).toFloat()
                // 颜色在这里更改
                indicator.setColors(context.resources.getColor(indicatorColor))
                return indicator
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                // 标题视图使用外部传入的 Context 创建
                val simplePagerTitleView = CommonPagerTitleView(mContext)
                simplePagerTitleView.setContentView(R.layout.item_badge_tab)
                val text = simplePagerTitleView.findViewById<TextView>(R.id.tv_item)
                val unRead = simplePagerTitleView.findViewById<View>(R.id.view_badge)
                // The badge view in the layout is always hidden for these tabs.
                unRead.visibility = View.GONE
                text.text = list!![index]
                simplePagerTitleView.setOnPagerTitleChangeListener(object :
                    CommonPagerTitleView.OnPagerTitleChangeListener {
                    override fun onSelected(index: Int, totalCount: Int) {
                        text.setTextColor(context.resources.getColor(selectedColor))
                    }

                    override fun onDeselected(index: Int, totalCount: Int) {
                        text.setTextColor(context.resources.getColor(normalColor))
                    }

                    // onLeave and onEnter are empty, so the text color switches at once on
                    // selection instead of fading during a swipe.
                    override fun onLeave(
                        index: Int,
                        totalCount: Int,
                        leavePercent: Float,
                        leftToRight: Boolean
                    ) {
                    }

                    override fun onEnter(
                        index: Int,
                        totalCount: Int,
                        enterPercent: Float,
                        leftToRight: Boolean
                    ) {
                    }
                })
                // The click listener is on the inner TextView, not on the CommonPagerTitleView
                // that holds it.
                text.setOnClickListener { view -> onTabClick(mViewPager, index, view) }
                return simplePagerTitleView
            }
        })
        magicIndicator.navigator = commonNavigator
        // bind passes the pager's scroll and page-selection events to the indicator. Those events
        // trigger the onSelected and onDeselected callbacks above.
        ViewPagerHelper.bind(magicIndicator, mViewPager)
    }
}
