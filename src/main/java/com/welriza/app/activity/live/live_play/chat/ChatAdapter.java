/*
 * Adapts a list of chat messages for a RecyclerView. Each entry wraps a ZXChatMessage with a
 * failed flag. getItemViewType maps the message's numeric type to one of five layouts,
 * onCreateViewHolder inflates the matching holder, and onBindViewHolder fills it. Holders built on
 * ChatBaseVH share the name, avatar, time header and failure icon, while image and gift holders
 * first download the file through Glide and then display it. The items list is the shared state:
 * addMessage does not notify the adapter, so callers must trigger a refresh after adding, whereas
 * markFailed and removeMessage notify themselves.
 */
package com.welriza.app.activity.live.live_play.chat;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.adapter.ItemClickListener;
import com.welriza.app.bean.chat.ZXChatGiftMessage;
import com.welriza.app.bean.chat.ZXChatImageMessage;
import com.welriza.app.bean.chat.ZXChatMessage;
import com.welriza.app.bean.chat.ZXChatTextMessage;
import com.welriza.app.function.imageloader.glide.CropCircleTransformation;
import com.welriza.app.function.imageviewer.ImageViewerAty;
import com.welriza.app.function.imageviewer.imageitem.BaseImageItem;
import com.welriza.app.function.imageviewer.imageitem.UrlFileImageItem;
import com.welriza.app.util.DensityUtil;
import com.welriza.app.util.ExpressionUtils;
import com.welriza.app.util.ImageFileUtils;
import com.welriza.app.util.SpanTextBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type ids. Only TYPE_FORBIDDEN equals its message type number; message type 3 maps to
     * TYPE_IMAGE (2) and message type 2 maps to TYPE_EXPRESSION (3), so getItemViewType must be
     * used for the mapping rather than the raw message type.
     */
    private static final int TYPE_TEXT = 1;
    private static final int TYPE_IMAGE = 2;
    private static final int TYPE_EXPRESSION = 3;
    private static final int TYPE_GIFT = 4;
    private static final int TYPE_FORBIDDEN = 19;
    /**
     * Index in this list is the adapter position, and onBindViewHolder reads the previous index to
     * decide whether to show a time header.
     */
    private List<MessageItem> items = new ArrayList<>();
    /**
     * Only the value "pad" is checked; any other value, including null, selects the default colors
     * and padding.
     */
    private String deviceType;
    private Context context;

    public ChatAdapter(Context context, String deviceType) {
        this.context = context;
        this.deviceType = deviceType;
    }

    /**
     * Case-sensitive substring test, so "a.gif.png" counts as GIF while "a.Gif" does not; null or
     * empty names return false.
     */
    public static boolean isGif(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }
        return fileName.contains(".gif") || fileName.contains(".GIF");
    }

    public List<MessageItem> getItems() {
        return items;
    }

    /**
     * Returns the id of the message at position 0, or null when the list is empty.
     */
    public String getFirstMessageId() {
        if (items != null && items.size() > 0) {
            return items.get(0).message.getMsgId();
        } else {
            return null;
        }
    }

    /**
     * Matches by reference (==), not equals, so the caller must pass the same message object that
     * was added. Only the first match is flagged, and notifyItemChanged rebinds it so failIcon
     * becomes visible.
     */
    public void markFailed(ZXChatMessage zxChatMessage) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).message == zxChatMessage) {
                items.get(i).failed = true;
                notifyItemChanged(i);
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        ZXChatMessage msg = items.get(position).message;
        // Example: type 1 whose user info has type "expression" becomes TYPE_EXPRESSION, type 1
        // otherwise becomes TYPE_TEXT, and an unlisted type such as 7 also falls back to TYPE_TEXT
        // and is cast to ZXChatTextMessage in onBindViewHolder.
        if (msg.getType() == 3) {
            return TYPE_IMAGE;
        } else if (msg.getType() == 1) {
            if (msg.getUserInfo() != null && "expression".equals(msg.getUserInfo().getType())) {
                return TYPE_EXPRESSION;
            } else {
                return TYPE_TEXT;
            }
        } else if (msg.getType() == 2) {
            return TYPE_EXPRESSION;
        } else if (msg.getType() == 4) {
            return TYPE_GIFT;
        } else if (msg.getType() == 19) {
            return TYPE_FORBIDDEN;
        } else {
            return TYPE_TEXT;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ZXChatMessage msg = items.get(position).message;
        boolean failed = items.get(position).failed;
        int viewType = getItemViewType(position);

        // ChatForbiddenVH does not extend ChatBaseVH, so forbidden notices skip the user, time and
        // fail-icon binding and are handled in the else branch.
        if (holder instanceof ChatBaseVH) {
            ChatBaseVH vh = (ChatBaseVH) holder;

            // getUserInfo() is dereferenced here for every ChatBaseVH row, so such messages need
            // non-null user info.
            vh.bindUser(msg.getUserInfo().getName(), msg.getUserInfo().getAvatar());

            // The first row passes 0 as the previous timestamp, which makes bindTime show the
            // time.
            if (position == 0) {
                vh.bindTime(msg.getTimestamp(), 0);
            } else {
                final ZXChatMessage lastMessage = items.get(position - 1).message;
                vh.bindTime(msg.getTimestamp(), lastMessage.getTimestamp());
            }

            // Set on every bind because holders are recycled; a row reused from a failed message
            // would otherwise keep the icon.
            vh.failIcon.setVisibility(failed ? View.VISIBLE : View.GONE);

            // 绑定文本消息内容
            if (viewType == TYPE_TEXT) {
                ZXChatTextMessage txtMsg = (ZXChatTextMessage) msg;
                ChatTextVH textVH = (ChatTextVH) vh;
                textVH.contentView.setText(txtMsg.getText());

                // Role "teacher" gets the admin background and a highlighted name, and every other
                // role gets the user style.
                if ("pad".equals(deviceType)) {
                    if ("teacher".equals(txtMsg.getUserInfo().getRole())) {
                        textVH.contentView.setBackgroundResource(R.drawable.bg_chat_admin_pad);
                        textVH.contentView.setTextColor(textVH.itemView.getContext().getResources().getColor(R.color.colorWhite));
                        textVH.nickView5.setTextColor(textVH.itemView.getContext().getResources().getColor(R.color.accent_orange));
                    } else {
                        textVH.nickView5.setTextColor(textVH.itemView.getContext().getResources().getColor(R.color.text_white_a40));
                        textVH.contentView.setTextColor(textVH.itemView.getContext().getResources().getColor(R.color.colorWhite));
                        textVH.contentView.setBackgroundResource(R.drawable.bg_chat_user_pad);
                    }
                    // Padding is applied after setBackgroundResource because setting a background
                    // can replace the view's padding with the drawable's own padding. Pad uses 6dp
                    // horizontal and 5dp vertical, the default uses 12dp and 10dp.
                    int padding2 = DensityUtil.dp2px(textVH.itemView.getContext(), 6);
                    int padding = DensityUtil.dp2px(textVH.itemView.getContext(), 5);
                    textVH.contentView.setPadding(padding2, padding, padding2, padding);
                } else {
                    if ("teacher".equals(txtMsg.getUserInfo().getRole())) {
                        textVH.contentView.setBackgroundResource(R.drawable.chat_for_guanliyuan_bg);
                        textVH.contentView.setTextColor(textVH.itemView.getContext().getResources().getColor(R.color.accent_yellow));
                    } else {
                        textVH.contentView.setTextColor(textVH.itemView.getContext().getResources().getColor(R.color.text_gray_a80));
                        textVH.contentView.setBackgroundResource(R.drawable.chat_for_putongyonghu_bg);
                    }
                    int padding2 = DensityUtil.dp2px(textVH.itemView.getContext(), 12);
                    int padding = DensityUtil.dp2px(textVH.itemView.getContext(), 10);
                    textVH.contentView.setPadding(padding2, padding, padding2, padding);
                }
            } else if (viewType == TYPE_EXPRESSION) {
                ZXChatTextMessage txtMsg = (ZXChatTextMessage) msg;
                ChatExpressionVH expressionVH = (ChatExpressionVH) holder;
                // The expression image URL is derived from the message text; when none is found
                // the icon is hidden rather than loaded.
                String expressionUrl = ExpressionUtils.getExpressionUrl(txtMsg.getText());
                if (TextUtils.isEmpty(expressionUrl)) {
                    expressionVH.iconView.setVisibility(View.GONE);
                } else {
                    Glide.with(context).load(expressionUrl).into(expressionVH.iconView);
                    expressionVH.iconView.setVisibility(View.VISIBLE);
                }
                // Only the pad layout recolors the name view.
                if ("pad".equals(deviceType)) {
                    expressionVH.nickView2.setTextColor(expressionVH.itemView.getContext().getResources().getColor(R.color.text_white_a40));
                }
            }
            // 绑定图片消息内容
            else if (viewType == TYPE_IMAGE) {
                ZXChatImageMessage imgMsg = (ZXChatImageMessage) msg;
                ChatImageVH imageVH = (ChatImageVH) vh;
                // With known dimensions the height follows the aspect ratio at the fixed width set
                // in ChatImageVH. Example: 400x300 gives ratio 1.333, so a 360px width yields a
                // 270px height. Otherwise the default 68dp height is used until loadImage measures
                // the downloaded file.
                if ((imgMsg.getImgHeight() * imgMsg.getImgWidth()) > 0) {
                    ViewGroup.LayoutParams innerImgParams = imageVH.imageView.getLayoutParams();
                    float aspect_ration = imgMsg.getImgWidth() * 1.0f / imgMsg.getImgHeight();
                    innerImgParams.height = (int) (innerImgParams.width / aspect_ration);
                    imageVH.imageView.setLayoutParams(innerImgParams);
                } else {
                    ViewGroup.LayoutParams innerImgParams = imageVH.imageView.getLayoutParams();
                    innerImgParams.height = imageVH.imageHeight;
                    imageVH.imageView.setLayoutParams(innerImgParams);
                }
                if ("teacher".equals(imgMsg.getUserInfo().getRole())) {
                    imageVH.container.setBackgroundResource(R.drawable.chat_for_guanliyuan_bg);
                } else {
                    imageVH.container.setBackgroundResource(R.drawable.chat_for_putongyonghu_bg);
                }
                if ("pad".equals(deviceType)) {
                    imageVH.nickView4.setTextColor(imageVH.itemView.getContext().getResources().getColor(R.color.text_white_a40));
                }
                // A local path is used only when it is non-empty and not an "http" URL; otHerwise
                // the origin URL is loaded, and nothing is loaded when both are empty.
                if (TextUtils.isEmpty(imgMsg.getLocalPath()) || imgMsg.getLocalPath().startsWith("http")) {
                    if (!TextUtils.isEmpty(imgMsg.getOrigin())) {
                        imageVH.loadImage(imgMsg.getOrigin(), imgMsg);
                    }
                } else {
                    imageVH.loadImage(imgMsg.getLocalPath(), imgMsg);
                }
            } else if (viewType == TYPE_GIFT) {
                ZXChatGiftMessage giftMessage = (ZXChatGiftMessage) msg;
                ChatGiftVH giftVH = (ChatGiftVH) holder;
                if ("pad".equals(deviceType)) {
                    // On pad the name is capped at 40dp wide so the gift text stays visible.
                    giftVH.nickView3.setMaxWidth(DensityUtil.dp2px(40));
                    giftVH.nickView3.setTextColor(giftVH.itemView.getContext().getResources().getColor(R.color.colorWhite));
                    giftVH.giftView.setTextColor(giftVH.itemView.getContext().getResources().getColor(R.color.text_white_a40));
                }
                // Shows the gift count with an "X" prefix, e.g. 3 becomes "X3".
                giftVH.numView.setText("X" + giftMessage.getNum());
                giftVH.loadIcon(giftMessage.getIcon(), giftMessage);
            }
        } else {
            if (viewType == TYPE_FORBIDDEN) {
                ZXChatTextMessage txtMsg = (ZXChatTextMessage) msg;
                ChatForbiddenVH forbiddenVH = (ChatForbiddenVH) holder;
                // Notices that start with 全员 are shown whole in #666666. Any other notice gets the
                // fixed phrase 被管理员禁言！ chained after its text with the color #9c9c9c.
                if (txtMsg.getText().startsWith("全员")) {
                    SpannableStringBuilder builder = SpanTextBuilder.newBuilder(txtMsg.getText(), App.getInstance()).setForegroundColor(Color.parseColor("#666666")).build();
                    forbiddenVH.textView.setText(builder);
                } else {
                    SpannableStringBuilder builder = SpanTextBuilder.newBuilder(txtMsg.getText(), App.getInstance()).setForegroundColor(Color.parseColor("#666666"))
                            .setText("被管理员禁言！")
                            .setForegroundColor(Color.parseColor("#9c9c9c"))
                            .build();
                    forbiddenVH.textView.setText(builder);
                }
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only the image holder receives the click listener. The final null return is reached only
        // for a view type that getItemViewType never produces.
        if (viewType == TYPE_TEXT) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_live_play_chat_text, parent, false);
            return new ChatTextVH(view);
        } else if (viewType == TYPE_EXPRESSION) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_live_play_chat_expression, parent, false);
            return new ChatExpressionVH(view);
        } else if (viewType == TYPE_IMAGE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_live_play_chat_img, parent, false);
            ChatImageVH imageVH = new ChatImageVH(view);
            imageVH.setClickListener(imageClickListener);
            return imageVH;
        } else if (viewType == TYPE_FORBIDDEN) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_live_play_chat_forbidden, parent, false);
            return new ChatForbiddenVH(view);
        } else if (viewType == TYPE_GIFT) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_live_play_chat_gift, parent, false);
            return new ChatGiftVH(view);
        }
        return null;
    }

    /**
     * Synchronized against removeMessage on this adapter, but it calls no notify method. Inserting
     * at index 0 shifts every position by one and changes which message is "previous" for the old
     * first row's time header.
     */
    public synchronized void addMessage(ZXChatMessage msg, boolean insertToTop) {
        MessageItem item = new MessageItem();
        item.message = msg;
        if (insertToTop) {
            items.add(0, item);
        } else {
            items.add(item);
        }
    }

    /**
     * Removes only the first item whose message key equals msgKey, and a null key removes nothing.
     * MessageItem does not override equals, so items.remove(item) removes that exact entry, after
     * which notifyItemRemoved(i) animates its slot.
     */
    public synchronized void removeMessage(String msgKey) {
        for (int i = 0; i < items.size(); i++) {
            MessageItem item = items.get(i);
            if (msgKey != null && msgKey.equals(item.message.getMsgKey())) {
                items.remove(item);
                notifyItemRemoved(i);
                return;
            }
        }
    }

    /**
     * Pairs a message with its send-failure state; failed starts false and is set only by
     * markFailed.
     */
    public static class MessageItem {
        public ZXChatMessage message;
        public boolean failed;
    }

    /**
     * The layout root itself is cast to TextView, so list_item_live_play_chat_forbidden must have
     * a TextView as its root.
     */
    public static class ChatForbiddenVH extends RecyclerView.ViewHolder {

        public TextView textView;

        public ChatForbiddenVH(@NonNull View itemView) {
            super(itemView);
            textView = (TextView) itemView;
        }
    }

    /**
     * Image rows use a fixed 120dp width and a height that is recomputed per image. FIT_XY
     * stretches the picture to that box. downloadTarget remembers the pending download so a rebind
     * can cancel it.
     */
    public static class ChatImageVH extends ChatBaseVH implements View.OnClickListener {
        public ImageView imageView;
        public ProgressBar progressBar;
        public FrameLayout container;
        public TextView nickView4;
        public ItemClickListener clickListener;
        public int imageWidth = 0;
        public int imageHeight = 0;
        private CustomTarget<File> downloadTarget;

        public ChatImageVH(@NonNull View itemView) {
            super(itemView);
            imageWidth = DensityUtil.dp2px(App.getInstance(), 120);
            imageHeight = DensityUtil.dp2px(App.getInstance(), 68);
            imageView = itemView.findViewById(R.id.iv_img);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            progressBar = itemView.findViewById(R.id.progressBar);
            container = itemView.findViewById(R.id.container);
            nickView4 = itemView.findViewById(R.id.tv_nick);
            progressBar.setVisibility(View.GONE);
            // Fixes the width once; later code changes only the height, and the aspect-ratio math
            // depends on this width.
            ViewGroup.LayoutParams innerImgParams = imageView.getLayoutParams();
            innerImgParams.width = imageWidth;
            innerImgParams.height = imageHeight;
            imageView.setLayoutParams(innerImgParams);
            container.setOnClickListener(this);
        }

        /**
         * Clears the previous download and any request on imageView before starting a new one.
         * Without this, a recycled holder could receive a late result for an earlier message and
         * show the wrong picture.
         */
        public void loadImage(String path, ZXChatImageMessage image) {
            if (TextUtils.isEmpty(path)) {
                return;
            }
            if (downloadTarget != null) {
                Glide.with(imageView.getContext()).clear(downloadTarget);
            }
            Glide.with(imageView.getContext()).clear(imageView);
            imageView.setImageResource(R.drawable.img_placeholder);
            // downloadOnly delivers the raw file, so the real format and dimensions can be read
            // before choosing how to display it.
            downloadTarget = Glide.with(imageView.getContext()).downloadOnly().load(path).into(new CustomTarget<File>() {
                @Override
                public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                    // The format is detected from the file content, not from the path, so a GIF
                    // served without a .gif name is still recognized.
                    String extension = ImageFileUtils.detectFormat(resource);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // inJustDecodeBounds reads only the dimensions and allocates no pixels.
                    // Example: an 800x400 file gives ratio 2.0, so the height becomes half the
                    // fixed width.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(resource.getAbsolutePath(), options);
                    float aspect_ration = options.outWidth * 1.0f / options.outHeight;
                    ViewGroup.LayoutParams innerImgParams = imageView.getLayoutParams();
                    innerImgParams.height = (int) (innerImgParams.width / aspect_ration);
                    imageView.setLayoutParams(innerImgParams);
                    // GIFs are loaded with asGif so they animate, and the message is marked as
                    // GIF, which stops the click handler from opening the viewer.
                    if ("gif".equals(extension)) {
                        image.setGif(true);
                        Glide.with(imageView.getContext())
                                .asGif()
                                .load(resource)
                                .diskCacheStrategy(DiskCacheStrategy.DATA)
                                .placeholder(R.drawable.img_placeholder)
                                .error(R.drawable.img_placeholder)
                                .into(imageView);
                    } else {
                        image.setGif(false);
                        // Still images are decoded at the computed view size through override, so
                        // the bitmap is not larger than the box it fills.
                        Glide.with(imageView.getContext())
                                .asBitmap()
                                .load(resource)
                                .diskCacheStrategy(DiskCacheStrategy.DATA)
                                .override(innerImgParams.width, innerImgParams.height)
                                .placeholder(R.drawable.img_placeholder)
                                .error(R.drawable.img_placeholder)
                                .into(imageView);
                    }
                }

                // Nothing is held from the downloaded file beyond this callback, so there is
                // nothing to release here.
                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                }
            });
        }

        public void setClickListener(ItemClickListener listener) {
            clickListener = listener;
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be NO_POSITION while the item is being removed or rebound;
            // the listener checks for that.
            if (clickListener != null) {
                clickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    /**
     * Returns the adapter's own backing list as a raw List, not a copy, so callers cast each
     * element to MessageItem and any change they make affects the adapter directly.
     */
    public static List getItemsOf(ChatAdapter chatAdapter) {
        return chatAdapter.items;
    }

    /**
     * Expression rows show a single image. nickView2 finds the same tv_nick view that ChatBaseVH
     * already holds privately, which gives the adapter access for recoloring.
     */
    public static class ChatExpressionVH extends ChatBaseVH {
        public TextView nickView2;
        public ImageView iconView;

        public ChatExpressionVH(@NonNull View itemView) {
            super(itemView);

            iconView = itemView.findViewById(R.id.iv_img);
            nickView2 = itemView.findViewById(R.id.tv_nick);
        }
    }

    /**
     * Gift rows show an icon, a count and a label. nickView3 resolves the same tv_nick view as the
     * base holder.
     */
    public static class ChatGiftVH extends ChatBaseVH {
        public ImageView iconView;
        public TextView numView;
        public TextView giftView;
        public TextView nickView3;
        private CustomTarget<File> downloadTarget;

        public ChatGiftVH(@NonNull View itemView) {
            super(itemView);

            iconView = itemView.findViewById(R.id.iv_img);
            numView = itemView.findViewById(R.id.tv_num);
            giftView = itemView.findViewById(R.id.tv_gift);
            nickView3 = itemView.findViewById(R.id.tv_nick);
        }

        /**
         * Same cancel-then-download sequence as ChatImageVH.loadImage. The file is always shown
         * through asBitmap, so an animated icon displays as a still frame.
         */
        public void loadIcon(String url, ZXChatGiftMessage image) {
            if (TextUtils.isEmpty(url)) {
                return;
            }
            if (downloadTarget != null) {
                Glide.with(iconView.getContext()).clear(downloadTarget);
            }
            Glide.with(iconView.getContext()).clear(iconView);
            iconView.setImageResource(R.drawable.img_placeholder);
            downloadTarget = Glide.with(iconView.getContext()).downloadOnly().load(url).into(new CustomTarget<File>() {
                @Override
                public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                    ImageFileUtils.detectFormat(resource);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(resource.getAbsolutePath(), options);
                    Glide.with(iconView.getContext())
                            .asBitmap()
                            .load(resource)
                            .diskCacheStrategy(DiskCacheStrategy.DATA)
                            .placeholder(R.drawable.img_placeholder)
                            .error(R.drawable.img_placeholder)
                            .into(iconView);
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                }
            });
        }
    }

    /**
     * Text rows. nickView5 is the shared tv_nick view exposed so the pad branch can recolor the
     * name.
     */
    public static class ChatTextVH extends ChatBaseVH {

        public TextView contentView;
        public TextView nickView5;

        public ChatTextVH(@NonNull View itemView) {
            super(itemView);

            contentView = itemView.findViewById(R.id.tv_content);
            nickView5 = itemView.findViewById(R.id.tv_nick);
        }

    }

    /**
     * Holds the views common to every user message. All view ids are looked up once here, and
     * subclasses add their own views on top.
     */
    public static class ChatBaseVH extends RecyclerView.ViewHolder {

        private ImageView avatarView;
        private TextView nickView;
        private TextView timeView;
        public ImageView failIcon;

        public ChatBaseVH(@NonNull View itemView) {
            super(itemView);

            avatarView = itemView.findViewById(R.id.iv_avatar);
            nickView = itemView.findViewById(R.id.tv_nick);
            timeView = itemView.findViewById(R.id.tv_time);
            failIcon = itemView.findViewById(R.id.iv_state_fail);
        }

        public void bindUser(String name, String avatar) {
            // An empty or null name falls back to a fixed default nickname string.
            nickView.setText(TextUtils.isEmpty(name) ? "示例社区居民" : name);
            // With an empty avatar no load starts, and the default avatar is shown.
            if (!TextUtils.isEmpty(avatar)) {
                Glide.with(itemView.getContext()).load(avatar)
                        .transform(new CropCircleTransformation(itemView.getContext()))
                        .error(R.drawable.img_avantar_default)
                        .placeholder(R.drawable.img_avantar_default)
                        .into(avatarView);
            } else {
                // Clearing cancels any avatar request still pending for a recycled holder, so it
                // cannot finish later and overwrite the default image.
                Glide.with(itemView.getContext()).clear(avatarView);
                avatarView.setImageResource(R.drawable.img_avantar_default);
            }
        }

        /**
         * The first adapter position always shows the time. Elsewhere the time is hidden only when
         * the previous timestamp is positive and ChatTimeUtil considers both timestamps close
         * enough. A previous value of 0 therefore always shows the time.
         */
        public void bindTime(long timestamp, long previousTimestamp) {
            int postion = getAdapterPosition();
            if (postion == 0) {
                timeView.setText(ChatTimeUtil.formatChatTime(
                        new Date(timestamp)));
                timeView.setVisibility(View.VISIBLE);
            } else {
                boolean isInTolerance = ChatTimeUtil.isWithinTolerance(timestamp,
                        previousTimestamp);

                if (previousTimestamp > 0 && isInTolerance) {
                    timeView.setVisibility(View.GONE);
                } else {
                    timeView.setText(ChatTimeUtil.formatChatTime(
                            new Date(timestamp)));
                    timeView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Opens the full-screen viewer for non-GIF image messages. The local path is preferred and
     * used as-is, even when it is an http URL, and the origin URL is used only when the local path
     * is empty. The viewer receives a single-item list starting at index 0.
     */
    private ItemClickListener imageClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(View view, int pos) {
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            // The position comes from the clicked holder, so the message is re-checked as an image
            // message before it is cast.
            if (((MessageItem) getItemsOf(ChatAdapter.this).get(pos)).message instanceof ZXChatImageMessage) {
                ZXChatImageMessage imageMessage =
                        (ZXChatImageMessage) ((MessageItem) getItemsOf(ChatAdapter.this).get(pos)).message;

                if (imageMessage.isGif()) {
                    return;
                }
                List<BaseImageItem> imageItems = new ArrayList<>();
                UrlFileImageItem imageItem = new UrlFileImageItem();
                if (!TextUtils.isEmpty(imageMessage.getLocalPath())) {
                    imageItem.setPath(imageMessage.getLocalPath());
                    imageItems.add(imageItem);
                } else {
                    imageItem.setPath(imageMessage.getOrigin());
                    imageItems.add(imageItem);
                }

                ImageViewerAty.start(view.getContext(), imageItems, 0);
            }
        }
    };
}
