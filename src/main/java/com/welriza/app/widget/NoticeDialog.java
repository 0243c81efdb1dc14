/*
 * Builds and shows at once a notice dialog with fixed HTML text in a custom layout and a single
 * close button; create returns the dialog already on screen.
 */
package com.welriza.app.widget;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.welriza.app.R;

public class NoticeDialog {


    public static MaterialDialog create(Context context) {
        View dialogContent = LayoutInflater.from(context).inflate(R.layout.dialog_0227, null);

        TextView contentView = (TextView) dialogContent.findViewById(R.id.text);
        // Html.fromHtml folds the newline characters into spaces, so only the br tags break lines.
        contentView.setText(Html.fromHtml("明理的用户大家好！\n<br><br>\n经过为期2个月的时间，明理网站和APP已经完成第一阶段的自检自查工作。在接下来的一段日子里，明理诚挚欢迎并且邀请广大用户和社会各界监督检查，帮助明理不断进步，更好更规范地提供教育资源和教育辅助工作。如有改进意见，可使用网站/APP的用户反馈功能提交意见，同时开放明理建议征集邮箱（advice@mingli.example），接收大家的改进建议。明理将一如既往地努力为大家提供高品质的教学内容和服务，感谢大家的支持和关心！\n<br><br>\n明理学苑有限责任公司<br>2019年4月29日"));

        return new MaterialDialog.Builder(context)
                .customView(dialogContent, true)
                .positiveText("关闭")
                .show();
    }

}
