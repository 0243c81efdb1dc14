/*
 * Binds a notice view made of a title and HTML content. The view stays hidden until bind gets a
 * non-null notice. The static linkify method replaces each URL span in the content with a LinkSpan
 * that opens the link in the in-app browser activity instead of the default handler.
 */
package com.welriza.app.activity.study.question_board;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.welriza.app.R;
import com.welriza.app.activity.BrowerActivity;

public class NoticeCard {

    private View view;
    private TextView titleView;
    private TextView contentView;

    public NoticeCard(View view) {
        this.view = view;
        this.titleView = view.findViewById(R.id.tv_title);
        this.contentView = view.findViewById(R.id.tv_content);
        // The card starts hidden so an unbound notice takes no space.
        view.setVisibility(View.GONE);
    }

    private void setContentVisible(boolean visible) {
        contentView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    // Replaces URL spans so that links open in the in-app browser
    public static void linkify(final Context context, final TextView view) {
        // A LinkMovementMethod is needed for clickable spans to react to taps at all.
        view.setMovementMethod(LinkMovementMethod.getInstance());

        CharSequence text = view.getText();
        // Plain text has no spans to replace, so it is left unchanged.
        if (!(text instanceof Spannable)) {
            return;
        }

        int end = text.length();
        Spannable sp = (Spannable) view.getText();
        URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
        SpannableStringBuilder style = new SpannableStringBuilder(text);
        // clearSpans removes every span from the copy, so only the LinkSpans set below remain on
        // the rebuilt text.
        style.clearSpans();//should clear old spans
        for (URLSpan url : urls) {
            LinkSpan myURLSpan = new LinkSpan(
                    url.getURL(),
                    context
            );
            // Each new span takes the same start and end as the URL span it replaces in the
            // original text.
            style.setSpan(
                    myURLSpan,
                    sp.getSpanStart(url),
                    sp.getSpanEnd(url),
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE
            );
        }
        view.setText(style);
    }

    public static class LinkSpan extends ClickableSpan {

        private String url;
        private Context context;

        public LinkSpan(String url, Context context) {
            this.context = context;
            this.url = url;
        }

        @Override
        public void onClick(View widget) {
            BrowerActivity.start(widget.getContext(), url);
        }
    }

    public View getView() {
        return view;
    }

    /**
     * Expects at least two elements: element 0 is the title, which is hidden when empty, and
     * element 1 is HTML content. A null array hides the whole card.
     */
    public void bind(String[] notice) {
        if (notice == null) {
            view.setVisibility(View.GONE);
        } else {
            if (TextUtils.isEmpty(notice[0])) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(notice[0]);
            }

            contentView.setText(Html.fromHtml(notice[1]));
            contentView.setVisibility(View.VISIBLE);
            linkify(contentView.getContext(), contentView);

            view.setVisibility(View.VISIBLE);
        }
    }
}
