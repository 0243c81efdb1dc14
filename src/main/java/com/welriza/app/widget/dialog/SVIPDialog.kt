/*
 * Shows a popup that plays the svip.svga asset and dismisses itself two seconds after playback
 * ends. On dismiss, the popup shrinks and fades while moving toward the lower right. Construction
 * order matters: the content view is set, the SVGA view is looked up in it, and only then is the
 * asset decoded and the finish callback attached.
 */
package com.welriza.app.widget.dialog

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Path
import android.os.Build
import android.os.Handler
import android.view.View
import com.welriza.app.R
import com.welriza.app.util.DensityUtil
import com.welriza.app.util.DeviceUtils
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import razerdp.basepopup.BasePopupWindow

class SVIPDialog(context: Context?) : BasePopupWindow(context) {

    /**
     * Must stay above svgaImageView: Kotlin runs init blocks and property initializers in
     * declaration order, so the content view has to exist before findViewById runs.
     */
    init {
        setContentView(onCreateContentView())
    }

    /**
     * Looked up when the instance is created, so the popup layout from onCreateContentView() must
     * already contain svg_svip.
     */
    private val svgaImageView: SVGAImageView = findViewById(R.id.svg_svip)

    var svgaParser: SVGAParser

    fun onCreateContentView(): View {
        return createPopupById(R.layout.dialog_svip)
    }

    /**
     * Runs after svgaImageView is assigned. onComplete wraps the decoded entity in an SVGADrawable
     * and starts playback, and the end of playback triggers the delayed dismiss below.
     */
    init {
        svgaParser = SVGAParser(context)
        svgaParser.decodeFromAssets("svip.svga", object : SVGAParser.ParseCompletion {
            override fun onError() {
                TODO("Not yet implemented")
            }

            override fun onComplete(videoItem: SVGAVideoEntity) {
                val drawable = SVGADrawable(videoItem)
                svgaImageView.setImageDrawable(drawable)
                svgaImageView.startAnimation()
            }
        })
        svgaImageView.setCallback(object : SVGACallback {

            override fun onFinished() {
                // Waits 2 seconds after playback reports completion before calling dismiss().
                Handler().postDelayed({
                    dismiss()
                }, 2000)
            }

            // The remaining SVGACallback methods do nothing.
            override fun onRepeat() {
            }

            override fun onStep(frame: Int, percentage: Double) {
            }

            override fun onPause() {
            }

        })
    }

    //平移动画
    override fun onCreateDismissAnimator(): Animator {
        //将视图向右下移动，移动距离为屏幕宽高的一半
        val screenWidth = DeviceUtils.getScreenWidth() / 2 - DensityUtil.dp2px(30f)
        // Each offset is half a screen dimension minus a dp margin. For example, on a 1080×1920
        // screen where dp2px(30f) is 90 and dp2px(150f) is 450, the view ends 450 px right and 510
        // px down.
        val screenHeight = DeviceUtils.getScreenHeight() / 2 - DensityUtil.dp2px(150f)
        val translationX = 1f * screenWidth
        val translationY = 1f * screenHeight
        lateinit var translation: ObjectAnimator
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Path().apply {
                //大圆弧
                arcTo(0f, 0f, 1000f, 1000f, 270f, -180f, true)
            }
            val path = Path()
            path.moveTo(0f, 0f)
            // The "x" and "y" properties take the path's coordinates directly. The view starts at
            // (0, 0), bends toward the control point (-600, 200) and ends at (translationX,
            // translationY).
            path.quadTo(-600f, 200f, translationX, translationY)
            translation = ObjectAnimator.ofFloat(displayAnimateView, "x", "y", path)
        }
        // translationY1 animates TRANSLATION_X and translationX1 animates TRANSLATION_Y; both are
        // played only below API 21.
        val translationY1 =
            ObjectAnimator.ofFloat(displayAnimateView, View.TRANSLATION_X, translationX)
        val translationX1 =
            ObjectAnimator.ofFloat(displayAnimateView, View.TRANSLATION_Y, translationY)
        //设置缩放动画
        val scaleX = ObjectAnimator.ofFloat(displayAnimateView, View.SCALE_X, 1.0f, 0.2f)
        val scaleY = ObjectAnimator.ofFloat(displayAnimateView, View.SCALE_Y, 1.0f, 0.2f)
        //设置透明度动画
        val alpha = ObjectAnimator.ofFloat(displayAnimateView, View.ALPHA, 1.0f, 0.0f)
        // translation is assigned only when SDK_INT is at least 21,
        // so its duration is set only at those levels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) translation.setDuration(2000)
        translationY1.setDuration(2000)
        translationX1.setDuration(2000)
        // Scaling lasts 1000 ms against 2000 ms for movement and fade, so the view reaches 0.2
        // scale halfway through and then keeps moving while small.
        scaleX.setDuration(1000)
        scaleY.setDuration(1000)
        alpha.setDuration(2000)
        val set = AnimatorSet()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            set.playTogether(scaleX, scaleY, translation, alpha)
        } else {
            set.playTogether(scaleX, scaleY, translationY1, translationX1, alpha)
        }
        set.addListener(SilentAnimatorListener())
        return set
    }
}
