/*
 * Binds a list of chat messages to the rows of an Android list, choosing a right-hand layout for
 * the current user's own messages and a left-hand layout for everyone else's. getView builds one
 * ChatViewHolder per inflated row through initChatView. It then fills the holder in several
 * passes: sender name and avatar, send state, a body chosen by MsgType (and by the cmd code for
 * JSON messages), and finally the timestamp. The timestamp pass compares each message with the one
 * before it in the list. The owner supplies data through setList and a channel title through
 * setADName, and receives resend requests through the onSendFailOnClickListener given to the
 * constructor. Clicks on the rows open user, channel, music, course or image screens.
 */
package com.evtenor.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtenor.HFApplication;
import com.evtenor.activity.ChatChannelActivity;
import com.evtenor.activity.HomeClassroomDetailActivity;
import com.evtenor.activity.MusicPlayActivity2;
import com.evtenor.activity.R;
import com.evtenor.activity.ShowImageActivity;
import com.evtenor.activity.UserDetailActivity;
import com.evtenor.dao.ChatManager;
import com.evtenor.dao.ContactUserModelDao;
import com.evtenor.dao.model.AudienceType;
import com.evtenor.dao.model.ContactUserModel;
import com.evtenor.dao.model.GroupType;
import com.evtenor.dao.model.MsgItem;
import com.evtenor.dao.model.MsgState;
import com.evtenor.dao.model.MsgType;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.Source;
import com.evtenor.model.UploadInfoModel;
import com.evtenor.music.MusicService;
import com.evtenor.utils.DateUtils;
import com.evtenor.utils.DialogUtil;
import com.evtenor.utils.GlobalVar;
import com.evtenor.utils.HFTimeUtil;
import com.evtenor.utils.HFUtil;
import com.evtenor.utils.HFinalBitmap;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.PictureSizeUtil;
import com.evtenor.utils.ViewUtils;
import com.evtenor.utils.res.ResManager;
import com.evtenor.utils.res.ResUrlType;
import com.evtenor.view.BubbleImageView;
import com.evtenor.view.FlowLayout;
import com.evtenor.view.media.LinxunCoreUiHelper;
import com.evtenor.view.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * <p>
 * Title: ChatAdapter.java
 * <p>
 * Description: 设置适配器
 */
@SuppressLint("UseValueOf")
public class ChatAdapter extends BaseAdapter {

    private static ChatAdapter instance;
    private final String TAG = getClass().getSimpleName();
    /**
     * Kept for inflating rows, building dialogs, creating the tag TextViews and starting some
     * activities; other activities are started from the application context instead.
     */
    private Context context;
    /**
     * Rows appear in list order, and getView also reads the item at position - 1 to decide whether
     * to show a timestamp, so the order of this list matters.
     */
    private LinkedList<MsgItem> mList = new LinkedList<MsgItem>();
    /**
     * Called only after the user confirms the resend dialog on a failed message; it must be
     * non-null, because the confirm callback calls it directly.
     */
    private onSendFailOnClickListener onSendFailOnClick;
    private LayoutInflater mLayoutInflater;
    private HFinalBitmap mHfinalBitmap;
    private ContactUserModelDao contactUserDao;
    /**
     * Screen dimensions are read once here; a third of each is sent as the requested size when a
     * remote chat picture is downloaded.
     */
    private int mScreenWidth;
    private int mScreenHeight;

    //服务频道
    private String adName = "";

    public void setInfo(UploadInfoModel info) {
    }

    /**
     * Caches the inflater, the bitmap loader, the screen size and the contact DAO, so that getView
     * does no setup per row. The DAO comes from the ChatManager singleton built on the application
     * context.
     */
    public ChatAdapter(Context cxt, onSendFailOnClickListener sendFailOnClickListener) {

        context = cxt;
        onSendFailOnClick = sendFailOnClickListener;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mHfinalBitmap = HFinalBitmap.create(cxt);
        mScreenWidth = HFUtil.getScreenResolutionWidth(context);
        mScreenHeight = HFUtil.getScreenResolutionHeight(context);
        contactUserDao = ChatManager.getInstance(HFApplication.getContext()).getContactDao();
    }

    /**
     * 功能: 获得消息类型
     */
    @Override
    public int getItemViewType(int position) {
        // Returns 0 when toId is exactly the current user's id and 1 otherwise. A toId containing
        // a comma, such as "12,34", counts as a multi-recipient message and gives 1 without
        // parsing. A single id, such as "7" when the current user is 7, gives 0. A toId that is
        // neither comma-separated nor numeric makes Integer.parseInt throw NumberFormatException.
        MsgItem msgItem = mList.get(position);
        String toId = msgItem.getToId();
        if (toId.indexOf(",") != -1) {
            return 1;
        } else {
            if (Integer.parseInt(toId) == MyUserUtil.getUserId()) {
                return 0;
            } else {
                return 1;
            }
        }
    }

    @Override
    public int getViewTypeCount() {
        // Must stay equal to the number of distinct values getItemViewType can return (0 and 1);
        // otherwise ListView's recycler would index out of range.
        return 2;
    }

    /**
     * Implemented by the screen that owns the adapter, which receives the MsgItem the user chose
     * to send again.
     */
    public interface onSendFailOnClickListener {
        void onSendFailOnClick(MsgItem msgItem);
    }

    /**
     * 功能: 获取View，并对数据进行封装。
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Every branch below only touches the views it needs, so a view left visible or hidden by
        // an earlier pass keeps that state. The last step, the timestamp, runs for every message
        // type.
        View view = convertView;
        final MsgItem msgItem = mList.get(position);
        int fromId = msgItem.getFromId();
        ChatViewHolder holder = null;
        // A recycled row is reused only when it carries a tag under the key app_name + fromId.
        // Otherwise a fresh row is inflated from the left or right layout, depending on whether
        // the sender is the current user.
        if (convertView != null && convertView.getTag(R.string.app_name + fromId) != null) {
            holder = (ChatViewHolder) convertView.getTag(R.string.app_name + fromId);
        } else {
            holder = new ChatViewHolder();
            if (fromId == MyUserUtil.getUserId()) {
                view = mLayoutInflater.inflate(R.layout.chat_item_right, null);
            } else {
                view = mLayoutInflater.inflate(R.layout.chat_item_left, null);
            }
            initChatView(view, holder);

            // The tag is stored under the key R.string.app_name, with the value app_name + fromId.
            view.setTag(R.string.app_name, R.string.app_name + fromId);
        }

        // The sender's contact record may be null, for example for a sender not stored in the
        // local contact table; every use below checks for that.
        ContactUserModel model = contactUserDao.getContactUserModelByUserId(fromId);
        Log.e(TAG, "GroupType:" + msgItem.getGroupType() + "GROUP:" + GroupType.GROUP + "fromId:" + fromId + "getUserId():" + MyUserUtil.getUserId() + "用户头像ID:" + msgItem.getAvaterUrl() + "----消息发送状态:" + msgItem.getMsgState() + " 消息：" + msgItem.getContent());
        // Fills a missing avatar URL on the MsgItem itself from the contact record, so the list
        // item is changed in place and later readers see the filled value.
        if (TextUtils.isEmpty(msgItem.getAvaterUrl()) && model != null) {
            msgItem.setAvaterUrl(model.getIconUrl());
        }
        // The name label is only touched when the contact has a name. In a group it shows another
        // sender's name, and on own messages it shows the user's own name. In every other case it
        // is hidden, and it stays hidden for a reused row.
        if (model != null && !TextUtils.isEmpty(model.getUserName())) {
            //群聊中显示他人的名字
            if (msgItem.getAudienceType() != null && msgItem.getAudienceType() == AudienceType.GROUP
                    && fromId != MyUserUtil.getUserId()) {
                holder.chatRosterName.setText(model.getUserName());
            } else if (fromId == MyUserUtil.getUserId() && !TextUtils.isEmpty(MyUserUtil.getUserName())) {
                //自己的名字
                holder.chatRosterName.setText(MyUserUtil.getUserName());
            } else {
                holder.chatRosterName.setVisibility(View.GONE);
            }
        }
        //设置消息状态
        final MsgState msgState = msgItem.getMsgState();
        // SENDING shows the spinner, SUCCESS shows neither indicator, and any other state,
        // including null (compared with ==, so no exception), shows the failure icon.
        if (MsgState.SENDING == msgState) {
            holder.imgFail.setVisibility(View.GONE);
            holder.pBSending.setVisibility(View.VISIBLE);
        } else {
            if (MsgState.SUCCESS == msgState) {
                holder.pBSending.setVisibility(View.GONE);
                holder.imgFail.setVisibility(View.GONE);
            } else {
                holder.pBSending.setVisibility(View.GONE);
                holder.imgFail.setVisibility(View.VISIBLE);

                // Tapping the failure icon asks for confirmation first; only the "确定" button
                // forwards the message to the owner's resend listener, and "取消" does nothing.
                holder.imgFail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new DialogUtil(context).customTwoButtonDialog("确定重发这条消息吗?", "确定",
                                "取消", new DialogUtil.ClickYes() {

                                    @Override
                                    public void onClickYes() {
                                        onSendFailOnClick.onSendFailOnClick(msgItem);
                                    }
                                }, new DialogUtil.ClickNo() {
                                    @Override
                                    public void onClickNo() {
                                    }
                                });
                    }
                });
            }
        }
        // One square size is used for both dimensions of the avatar request in either display
        // path.
        int imageSize = PictureSizeUtil.getPix(120);

        // 用户头像显示
        if (msgItem.getAudienceType() == AudienceType.SINGLE) {
            // For one-to-one chats, an icon URL that is empty or the literal "0" counts as no
            // icon. Own messages always use the current user's icon rather than the contact's, and
            // fall back to the default head when that is empty or "0" too.
            if (model == null || TextUtils.isEmpty(model.getIconUrl()) || model.getIconUrl().equals("0") || fromId == MyUserUtil.getUserId()) {
                if (fromId == MyUserUtil.getUserId() && !TextUtils.isEmpty(MyUserUtil.getIconUrl()) && !MyUserUtil.getIconUrl().equals("0")) {
                    mHfinalBitmap.display(holder.avatar, MyUserUtil.getIconUrl(), imageSize,
                            imageSize, ResUrlType.HEAD_PHOTO_GET);
                } else {
                    holder.avatar.setImageResource(R.drawable.hf_defult_head);
                }
            } else {
                mHfinalBitmap.display(holder.avatar, model.getIconUrl(), imageSize,
                        imageSize, ResUrlType.HEAD_PHOTO_GET);
            }
        } else if (msgItem.getAudienceType() == AudienceType.GROUP) {
            // Group chats follow the same rules as one-to-one chats but load through classDisplay.
            // An audience type that is none of SINGLE, GROUP or AUDIENCE_AD leaves the avatar
            // image unchanged.
            if (model == null || TextUtils.isEmpty(model.getIconUrl()) || model.getIconUrl().equals("0") || fromId == MyUserUtil.getUserId()) {
                if (fromId == MyUserUtil.getUserId() && !TextUtils.isEmpty(MyUserUtil.getIconUrl()) && !MyUserUtil.getIconUrl().equals("0")) {
                    mHfinalBitmap.classDisplay(holder.avatar, MyUserUtil.getIconUrl(), imageSize,
                            imageSize, ResUrlType.HEAD_PHOTO_GET);
                } else {
                    holder.avatar.setImageResource(R.drawable.hf_defult_head);
                }
            } else {
                mHfinalBitmap.classDisplay(holder.avatar, model.getIconUrl(), imageSize,
                        imageSize, ResUrlType.HEAD_PHOTO_GET);
            }
        } else if (msgItem.getAudienceType() == AudienceType.AUDIENCE_AD) {
            // Service-channel messages always show the fixed channel icon, whatever the sender's
            // profile says.
            holder.avatar.setImageResource(R.drawable.channel_list_icon);
        }

        if (msgItem.getAudienceType() == AudienceType.AUDIENCE_AD) {
            // Clearing the listener matters because a reused row could otherwise still open a user
            // profile from its previous message.
            holder.avatar.setOnClickListener(null);
        } else {
            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nothing happens when the audience id is null or empty. Otherwise the
                    // sender's fromId, not the audience id, is passed as the "AudienceId" extra.
                    if (msgItem.getAudienceId() == null || TextUtils.isEmpty(msgItem.getAudienceId())) {
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(context, UserDetailActivity.class);
                        // NEW_TASK is required because the activity is started from the
                        // application context rather than from an Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("AudienceId", msgItem.getFromId());
                        HFApplication.getContext().startActivity(intent);
                    }
                }
            });
        }
        //根据消息类型初始化不同的块
        MsgType msgType = msgItem.getMsgType();
        // Plain text shows only the text bubble and hides the image, voice, channel and course
        // blocks.
        if (msgType.equals(MsgType.TEXT)) {
            // 设置为文本，其余的都设置为不可见
            holder.content.setVisibility(View.VISIBLE);
            holder.chatImg_rel.setVisibility(View.GONE);
            holder.chatVoice_rel.setVisibility(View.GONE);
            holder.channleView.setVisibility(View.GONE);
            holder.homeClassView.setVisibility(View.GONE);

            holder.content.setText(msgItem.getContent());

        } else if (msgType.equals(MsgType.JSON)) {
            // Each JSON message hides the timestamp, avatar, text and image first. The cmd code
            // then picks which card is shown: 2 is a channel item, 4 an audio item, 3 a broadcast,
            // 5 a course, and any other value a voice message, which turns the timestamp and
            // avatar back on.
            holder.time.setVisibility(View.GONE);
            holder.avatar.setVisibility(View.GONE);
            holder.content.setVisibility(View.GONE);
            holder.chatImg_rel.setVisibility(View.GONE);
            //解析Json类型消息
            //1：判断JOSN类型的消息
            if (msgItem.getCmd() == 2) {
                // cmd 2 shows the channel card with a transparent background; its title comes from
                // propertyFirst and its date from msgTime.
                holder.parentLayout.setBackgroundColor(Color.TRANSPARENT);
                holder.chatVoice_rel.setVisibility(View.GONE);
                holder.channleView.setVisibility(View.VISIBLE);
                holder.homeClassView.setVisibility(View.GONE);
                //获取实体类中的JSON
                holder.channelTitleTv.setText(msgItem.getPropertyFirst());
                String timeDate = DateUtils.getLongToChannelDate(msgItem.getMsgTime());
                holder.channelTimeTv.setText(timeDate);

                if (!TextUtils.isEmpty(msgItem.getContent())) {
                    // content holds only a file name, which is joined to the AD_GET base URL with
                    // a "/". An empty content shows the default head instead.
                    String srcUrl = ResManager.getUpAndDownLoadUrl(ResUrlType.AD_GET) + "/" +
                            msgItem.getContent();
                    Log.e(TAG, "服务频道Url" + srcUrl);
                    mHfinalBitmap.classDisplay(holder.channelImg, srcUrl);
                } else {
                    holder.channelImg.setImageResource(R.drawable.hf_defult_head);
                }

                //跳转到频道详情
                holder.channleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the channel screen with the whole MsgItem and the title set
                        // through setADName, which is "" if setADName was never called.
                        Intent intent = new Intent(context, ChatChannelActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("msgItem", msgItem);
                        intent.putExtra("channelName", adName);
                        HFApplication.getContext().startActivity(intent);

                        Log.e(TAG, "名字哪" + msgItem.getName());
                    }
                });
            } else if (msgItem.getCmd() == 4) {
                // cmd 4 reuses the channel card layout but opens the music player on click instead
                // of the channel screen.
                holder.chatVoice_rel.setVisibility(View.GONE);
                holder.parentLayout.setBackgroundColor(Color.TRANSPARENT);
                holder.channleView.setVisibility(View.VISIBLE);
                holder.homeClassView.setVisibility(View.GONE);
                //获取实体类中的JSON
                holder.channelTitleTv.setText(msgItem.getPropertyFirst());

                Log.e(TAG, "msgItem.getMsgTime()===" + msgItem.getMsgTime());
                String timeDate = DateUtils.getLongToChannelDate(msgItem.getMsgTime());
                holder.channelTimeTv.setText(timeDate);
                String targetUrl = "";
                if (!TextUtils.isEmpty(msgItem.getContent())) {
                    targetUrl = ResManager.getUpAndDownLoadUrl(ResUrlType.AD_GET) + "/" +
                            msgItem.getContent();
                    mHfinalBitmap.classDisplay(holder.channelImg, targetUrl);
                } else {
                    holder.channelImg.setImageResource(R.drawable.hf_defult_head);
                }
                // Copied to a final local so the click listener can pass the same cover URL; it
                // stays "" when the message has no content.
                final String finalUrl = targetUrl;
                holder.channleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // When this item's audio differs from the one recorded as playing,
                        // playback is stopped through three steps: the playing flag is cleared,
                        // MusicService is stopped, and AUDIO_PLAY_CLOSE is dispatched. The player
                        // screen then starts fresh. An empty localUrl skips the stop.
                        if (!TextUtils.isEmpty(msgItem.getLocalUrl()) && !msgItem.getLocalUrl().equals(MyUserUtil.getAudioUrl())) {
                            MyUserUtil.setMediaIsPlay(false);
                            Intent intent = new Intent(context, MusicService.class);
                            context.stopService(intent);
                            Event stopEvent = new Event();
                            stopEvent.setId(Source.AUDIO_PLAY_CLOSE);
                            EventCenter.dispatch(stopEvent);
                        }
                        String uri = msgItem.getLocalUrl();
                        String author = msgItem.getAuthor();
                        String name = msgItem.getPropertyFirst();
                        String announcer = msgItem.getAnnouncer();
                        String descript = msgItem.getAudioContent();
                        // Every player field is read from the MsgItem at click time. The title is
                        // adName and the cover icon is the AD_GET URL built above.
                        Intent intent = new Intent();
                        intent.setClass(context, MusicPlayActivity2.class);
                        intent.setAction("music");
                        intent.putExtra("Title", adName);
                        intent.putExtra("Uri", uri);
                        intent.putExtra("Author", author);
                        intent.putExtra("Name", name);
                        intent.putExtra("Icon", finalUrl);
                        intent.putExtra("Announcer", announcer);
                        intent.putExtra("Descript", descript);

                        // Started from the adapter's context without NEW_TASK, unlike the other
                        // screens, so it relies on that context being able to start activities.
                        context.startActivity(intent);
                    }
                });
            } else if (msgItem.getCmd() == 3) {
                // cmd 3 shows only the broadcast block: a speaker icon, the message date split
                // into two labels (getDate1 and getDate2 of msgTime), and the text from content.
                holder.chatVoice_rel.setVisibility(View.GONE);
                holder.parentLayout.setBackgroundColor(Color.TRANSPARENT);
                //判断布局属性

                holder.avatar.setVisibility(View.GONE);
                holder.time.setVisibility(View.GONE);
                holder.content.setVisibility(View.GONE);
                holder.chatImg_rel.setVisibility(View.GONE);
                holder.chatVoice_rel.setVisibility(View.GONE);
                holder.channleView.setVisibility(View.GONE);
                holder.homeClassView.setVisibility(View.GONE);
                holder.boBaoView.setVisibility(View.VISIBLE);

                //播报图标
                holder.boBaoImage.setVisibility(View.VISIBLE);
                holder.boBaoImage.setImageResource(R.drawable.bobao_voice_image);
                holder.boBaoYearTime.setText(HFTimeUtil.getDate1(msgItem.getMsgTime()));
                holder.boBaoHourTime.setText(HFTimeUtil.getDate2(msgItem.getMsgTime()));
                holder.boBaoContent.setText(msgItem.getContent());
            } else if (msgItem.getCmd() == 5) {
                // cmd 5 shows only the course card, hiding every other block, including the
                // broadcast icon.
                holder.homeClassView.setVisibility(View.VISIBLE);
                holder.chatVoice_rel.setVisibility(View.GONE);
                holder.parentLayout.setBackgroundColor(Color.TRANSPARENT);

                holder.avatar.setVisibility(View.GONE);
                holder.time.setVisibility(View.GONE);
                holder.content.setVisibility(View.GONE);
                holder.chatImg_rel.setVisibility(View.GONE);
                holder.chatVoice_rel.setVisibility(View.GONE);
                holder.channleView.setVisibility(View.GONE);
                holder.boBaoView.setVisibility(View.GONE);
                holder.boBaoImage.setVisibility(View.GONE);

                // The course cover is loaded through ImageLoader from the AD_GET base plus
                // content; an empty content uses a bundled background.
                if (!TextUtils.isEmpty(msgItem.getContent())) {
                    String src = ResManager.getUpAndDownLoadUrl(ResUrlType.AD_GET) + "/" +
                            msgItem.getContent();
                    ImageLoader.getInstance().
                            displayImage(src, holder.homeClassBg);
                } else {
                    holder.homeClassBg.setImageResource(R.drawable.class_social_list_head_zoom_view_bg1);
                }

                //流式标签
                List<String> tags = new ArrayList<>();
                Log.e(TAG, "tags=====" + msgItem.getAudioContent());
                // Tags come from audioContent split on commas, so audioContent must be non-null
                // here. For example "math,exam" gives two tag labels. Old labels are removed first
                // so a reused row does not pile up tags.
                tags = Arrays.asList(msgItem.getAudioContent().split(","));
                if (tags.size() > 0) {
                    holder.flowLayout.removeAllViews();
                    for (int i = 0; i < tags.size(); i++) {
                        ViewUtils.dip2px(context, 30);
                        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
                        // Tags get 4dp of horizontal margin on each side, except the first one,
                        // whose left margin is 0 so it lines up with the card edge.
                        if (i == 0) {
                            params.setMargins(0, 0, ViewUtils.dip2px(context, 4), 0);
                        } else {
                            params.setMargins(ViewUtils.dip2px(context, 4), 0, ViewUtils.dip2px(context, 4), 0);
                        }
                        final TextView tv = new TextView(context);
                        tv.setPadding(ViewUtils.dip2px(context, 4), ViewUtils.dip2px(context, 2),
                                ViewUtils.dip2px(context, 4), ViewUtils.dip2px(context, 2));
                        tv.setTextColor(ContextCompat.getColor(HFApplication.getContext(), R.color.cr_white));
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                        tv.setText(tags.get(i));
                        tv.setGravity(Gravity.CENTER_VERTICAL);
                        tv.setLines(1);
                        tv.setBackgroundResource(R.drawable.micro_classroom_tag_bg);
                        holder.flowLayout.addView(tv, params);
                    }
                } else {
                    holder.flowLayout.setVisibility(View.GONE);
                }
                // The author field carries the score times ten as an integer string. For example
                // "45" gives 45 / 10 = 4.5 stars and the text "4.5", and "7" gives 0.7, shown as
                // "0.7" by the "#0.0" pattern. Dividing by 10 always terminates, so
                // BigDecimal.divide without a scale cannot throw here. A non-numeric author throws
                // NumberFormatException.
                int initRate = Integer.parseInt(msgItem.getAuthor());
                BigDecimal dividend = new BigDecimal(initRate);
                BigDecimal divisor = new BigDecimal(10);
                DecimalFormat format = new DecimalFormat("#0.0");
                holder.homeClassRb.setRating(dividend.divide(divisor).floatValue());
                Log.e(TAG, "评分---" + dividend.divide(divisor).floatValue());
                holder.homeClassRbTv.setText(format.format(dividend.divide(divisor)));

                holder.teacherName.setText(msgItem.getAnnouncer());
                holder.teacherDesc.setText(msgItem.getLocalUrl());
                holder.lessonName.setText(msgItem.getPropertyFirst());
                holder.homeClassPrice.setText(msgItem.getPrice());

                // Opening the course needs courseId as an integer string; the price extra is
                // prefixed with "订阅: ".
                holder.homeClassView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(context, HomeClassroomDetailActivity.class);
                        intent.putExtra("courseId", Integer.parseInt(msgItem.getCourseId()));
                        intent.putExtra("courseName", msgItem.getPropertyFirst());
                        intent.putExtra("teacherName", msgItem.getAnnouncer());
                        intent.putExtra("dataUrl", msgItem.getCourseUrl());
                        intent.putExtra("price", "订阅: " + msgItem.getPrice());
                        context.startActivity(intent);
                    }
                });
            } else {
                // Any other cmd is drawn as a voice message, turning the timestamp and avatar back
                // on after the JSON defaults hid them.
                holder.time.setVisibility(View.VISIBLE);
                holder.avatar.setVisibility(View.VISIBLE);
                holder.boBaoView.setVisibility(View.GONE);
                holder.chatVoice_rel.setVisibility(View.VISIBLE);
                holder.channleView.setVisibility(View.GONE);
                holder.homeClassView.setVisibility(View.GONE);
                final String recordLocal = mList.get(position).getVoiceLocalUrl();
                //设置时长
                if (fromId == MyUserUtil.getUserId()) {
                    holder.mVoickFlagImg.setImageResource(R.drawable.chatto_voice_playing_f3);
                } else {
                    holder.mVoickFlagImg.setImageResource(R.drawable.chatfrom_group_voice_playing_f3);
                }
                int recordLength = 0;
                // The duration in seconds is stored as text in propertyFirst. Empty means 0, and
                // non-numeric text throws. The same raw text is shown followed by '' as the
                // seconds label.
                if (!TextUtils.isEmpty(msgItem.getPropertyFirst())) {
                    recordLength = Integer.parseInt(msgItem.getPropertyFirst());
                }

                Log.e(TAG, "recordLength" + recordLength);

                holder.voiceSecTv.setText(msgItem.getPropertyFirst() + "''");

                //根据时间的长短设置布局
                int width = HFUtil.getScreenResolutionWidth(context);
                Log.e(TAG, width + "aaaaaaaaaaaaaaaaaaaaaaaa");
                // The bubble width grows in steps with duration: under 11 s a sixth of the screen,
                // 11–20 s a fifth, 21–30 s a quarter, 31–40 s a third, and 41 s or more half. For
                // example, a 1080-pixel screen and 25 s give 1080 / 4 = 270 px, using integer
                // division.
                if (recordLength < 11) {
                    width = width * 1 / 6;
                } else if (recordLength < 21) {
                    width = width * 1 / 5;
                } else if (recordLength < 31) {
                    width = width * 1 / 4;
                } else if (recordLength < 41) {
                    width = width * 1 / 3;
                } else {
                    width = width * 1 / 2;
                }
                // Width is set in pixels and height wraps the content; any earlier layout params
                // on the voice block are replaced.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        width, RelativeLayout.LayoutParams.WRAP_CONTENT);

                holder.chatVoice_rel.setLayoutParams(params);

                Log.e(TAG, holder.chatVoice_rel.getLayoutParams().width + "aaaaaaaaaaaaaaaaaaaaaaaa4");

                // Re-enables voice playback globally every time a voice row is bound.
                GlobalVar.canRecordPlay = true;
                //播放语音
                final ImageView imgview = holder.mVoickFlagImg;

                holder.chatVoice_rel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flag is true for any sender other than the current user, so the play
                        // helper can pick left- or right-facing animation frames for the icon.
                        boolean fromGroup = false;
                        if (fromId != MyUserUtil.getUserId()) {
                            fromGroup = true;
                        }
                        LinxunCoreUiHelper.
                                playRecord(context, recordLocal, imgview, fromGroup, position);
                    }
                });

            }
        } else if (msgType.equals(MsgType.IMAGE)) {
            // A sending image is dimmed with a 0x77 translucent black filter and shows a
            // percentage label.
            if (MsgState.SENDING == msgState) {
                holder.chatImage.setColorFilter(Color.parseColor("#77000000"));
                holder.chatImgPbtv.setVisibility(View.VISIBLE);
                Log.e(TAG, "为什么百分比进度条不动,msgItem.getContextId()===" + msgItem.getContextId() + "infoModel.getClientContext()==" + msgItem.getContextId());
                // The percentage stored on the message is preferred when it has a non-zero context
                // id and non-zero progress. Otherwise the value is looked up by context id in one
                // of two shared maps.
                if (msgItem.getContextId() != 0 && msgItem.getUploadProgress() != 0d) {
                    Log.e(TAG, "msgItem应该显示的百分数为" + msgItem.getUploadProgress());
                    holder.chatImgPbtv.setText(msgItem.getUploadProgress() + "%");
                } else {
                    // Mixed groups read chatProgressMixMap, and every other case reads
                    // chatProgressMsgMap. If no key matches, the label keeps whatever text it
                    // already had.
                    if (msgItem.getAudienceType() == AudienceType.GROUP && msgItem.getGroupType() == GroupType.MIX) {
                        for (long clientContext : MyUserUtil.chatProgressMixMap.keySet()) {
                            if (Long.parseLong(String.valueOf(msgItem.getContextId())) == clientContext) {
                                Log.e(TAG, "应该显示的百分数为" + MyUserUtil.chatProgressMixMap.get(clientContext));
                                holder.chatImgPbtv.setText(String.valueOf(MyUserUtil.chatProgressMixMap.get(clientContext)) + "%");
                            }
                        }
                    } else {
                        for (long clientContext : MyUserUtil.chatProgressMsgMap.keySet()) {
                            if (Long.parseLong(String.valueOf(msgItem.getContextId())) == clientContext) {
                                Log.e(TAG, "应该显示的百分数为" + MyUserUtil.chatProgressMsgMap.get(clientContext));
                                holder.chatImgPbtv.setText(String.valueOf(MyUserUtil.chatProgressMsgMap.get(clientContext)) + "%");
                            }
                        }
                    }
                }
            } else {
                holder.chatImage.setColorFilter(null);
                holder.chatImgPbtv.setVisibility(View.GONE);
            }

            // Images hide the text, voice and channel blocks and show the image block on a
            // transparent background.
            holder.parentLayout.setBackgroundColor(Color.TRANSPARENT);
            holder.content.setVisibility(View.GONE);
            holder.chatVoice_rel.setVisibility(View.GONE);
            holder.channleView.setVisibility(View.GONE);
            holder.chatImg_rel.setVisibility(View.VISIBLE);

            // The bubble resource shapes the picture and also serves as the placeholder while it
            // loads.
            int chatImageThumbResId = 0;
            if (msgItem.getFromId() == MyUserUtil.getUserId()) {
                Log.e(TAG, "自己发的消息");
                chatImageThumbResId = R.drawable.chat_right_bg;
            } else {
                Log.e(TAG, "别人发的消息");
                chatImageThumbResId = R.drawable.chat_left_bg;
            }

            File file = null;
            if (msgItem.getLocalUrl() != null) {
                file = new File(msgItem.getLocalUrl());
            }

            // The local file wins when localUrl names an existing file. Otherwise, a non-empty
            // content is treated as the numeric id of an uploaded picture and fetched remotely.
            if (msgItem.getLocalUrl() == null || !file.exists()) { // 加载网络图片
                if (!TextUtils.isEmpty(msgItem.getContent())) {
                    Log.e(TAG, "消息的content" + msgItem.getContent());
                    try {

                        // The download asks for a picture sized to a third of the screen width and
                        // height.
                        String imageUrl = ResManager.getDownLoadUrl(ResUrlType.CHAT_PIC_GET, Integer.parseInt
                                (msgItem.getContent()), mScreenWidth / 3, mScreenHeight / 3);

                        holder.chatImage.load(imageUrl,
                                chatImageThumbResId, R.drawable.hf_defult_head);

                    } catch (NumberFormatException e) {
                        // A non-numeric content is only logged, so the image view keeps its
                        // previous picture.
                        e.printStackTrace();
                    }
                }

            } else {
                Log.e(TAG, "消息的本地" + msgItem.getContent() + "图片本地路径" + msgItem.getLocalUrl());
                // The local file is decoded at full size, without sampling options. If decodeFile
                // cannot read it, the bitmap is null.
                Bitmap mp = BitmapFactory.decodeFile(msgItem.getLocalUrl(), null);
                Log.e(TAG, "mp" + mp + "3333" + chatImageThumbResId);
                holder.chatImage.setLocalImageBitmap(mp, chatImageThumbResId);
            }

            //跳转到查看图片
            holder.chatImg_rel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the full image viewer with the whole MsgItem; NEW_TASK is needed
                    // because the application context starts it.
                    Intent intent = new Intent(context, ShowImageActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("msgItem", msgItem);
                    HFApplication.getContext().startActivity(intent);

                }
            });
        }

        //与上一条消息相隔超过5分钟才显示时间
        if (position != 0) {
            // Later rows show a time only when more than 5 × 60 × 1000 = 300000 ms passed since
            // the previous message. For example, 10:00:00 followed by 10:06:00 is 360000 ms, so
            // the time is shown; exactly five minutes apart, it is hidden. This also applies to
            // JSON rows whose timestamp was hidden earlier.
            MsgItem itemPre = mList.get(position - 1);
            long lastTime = itemPre.getMsgTime();
            if (msgItem.getMsgTime() - lastTime > 5 * 60 * 1000) {
                holder.time.setVisibility(View.VISIBLE);
                holder.time.setText(HFTimeUtil.getFormatData(msgItem.getMsgTime()));
            } else {
                holder.time.setVisibility(View.GONE);
            }
        } else {
            // The first row always gets its time text but keeps its current visibility.
            holder.time.setText(HFTimeUtil.getFormatData(msgItem.getMsgTime()));
        }

        return view;
    }

    /**
     * 功能: 获取View对象
     */
    private void initChatView(View view, ChatViewHolder holder) {
        // Both row layouts have to contain these ids. chatImage in particular is used at once to
        // set its size limits, so a layout without it would throw.
        holder.content = (TextView) view.findViewById(R.id.textView2);
        holder.time = (TextView) view.findViewById(R.id.datetime);
        holder.avatar = (ImageView) view.findViewById(R.id.icon);
        holder.chatImage = (BubbleImageView) view.findViewById(R.id.chat_image);
        holder.voiceSecTv = (TextView) view.findViewById(R.id.voice_sec_tv);
        holder.mVoickFlagImg = (ImageView) view.findViewById(R.id.voice_flag_img);
        holder.parentLayout = (RelativeLayout) view.findViewById(R.id.relativeLayout_middle_relative);
        holder.chatVoice_rel = (RelativeLayout) view.findViewById(R.id.chatVoice_lin);
        holder.chatImg_rel = (RelativeLayout) view.findViewById(R.id.chat_image_rel);
        // The chat picture is capped to a square a third of the screen width on each side and
        // stretched to fill its bounds.
        holder.chatImage.setMaxWidth(HFUtil.getScreenResolutionWidth(context) / 3);
        holder.chatImage.setMaxHeight(HFUtil.getScreenResolutionWidth(context) / 3);
        holder.chatImage.setAdjustViewBounds(true);
        holder.chatImage.setScaleType(ImageView.ScaleType.FIT_XY);
        holder.pBSending = (ProgressBar) view.findViewById(R.id.chat_send_progressBar);
        holder.imgFail = (ImageView) view.findViewById(R.id.chat_send_fail);
        holder.chatImgPbtv = (TextView) view.findViewById(R.id.chat_img_pbtv);
        holder.channleView = view.findViewById(R.id.chat_chanle_layout);
        holder.channelTimeTv = (TextView) view.findViewById(R.id.tv_channel_time);
        holder.channelTitleTv = (TextView) view.findViewById(R.id.chat_item_channels_title);
        holder.channelImg = (ImageView) view.findViewById(R.id.chat_item_channels_img);
        holder.chatRosterName = (TextView) view.findViewById(R.id.chat_roster_name);

        holder.homeClassView = view.findViewById(R.id.chat_home_class_layout);
        //在线课堂
        holder.homeClassLl = (LinearLayout) view.findViewById(R.id.chat_item_channels_lin);
        holder.homeClassBg = (RoundedImageView) view.findViewById(R.id.chat_item_img);
        holder.flowLayout = (FlowLayout) view.findViewById(R.id.flowlayout);
        holder.homeClassRb = (RatingBar) view.findViewById(R.id.rb_score);
        holder.homeClassRbTv = (TextView) view.findViewById(R.id.tv_rating_score);
        holder.teacherName = (TextView) view.findViewById(R.id.tv_teacher_name);
        holder.teacherDesc = (TextView) view.findViewById(R.id.tv_teacher_desc);
        holder.lessonName = (TextView) view.findViewById(R.id.tv_class_name);
        holder.homeClassPrice = (TextView) view.findViewById(R.id.tv_class_price);
        //播报
        holder.boBaoView = view.findViewById(R.id.chat_chanle_textlayout);
        holder.boBaoYearTime = (TextView) view.findViewById(R.id.channel_item_year);
        holder.boBaoHourTime = (TextView) view.findViewById(R.id.channel_item_hour);
        holder.boBaoContent = (TextView) view.findViewById(R.id.chanel_content);
        holder.boBaoImage = (ImageView) view.findViewById(R.id.bobao_image);
    }

    /**
     * Holds the views of one inflated row. They are grouped by block: text, image, voice, send
     * state, service channel, course card and broadcast. getView shows one block at a time.
     */
    private static class ChatViewHolder {
        TextView time;
        TextView content;
        ImageView avatar;
        //图片
        BubbleImageView chatImage;
        //语音
        TextView voiceSecTv;
        ImageView mVoickFlagImg;
        //总布局
        RelativeLayout parentLayout;
        RelativeLayout chatVoice_rel;
        RelativeLayout chatImg_rel;
        //进度图片
        ProgressBar pBSending;
        ImageView imgFail;
        TextView chatImgPbtv;
        //服务频道
        View channleView;
        TextView channelTitleTv;
        ImageView channelImg;
        TextView channelTimeTv;

        TextView chatRosterName;
        //在线课堂
        View homeClassView;
        LinearLayout homeClassLl;
        RoundedImageView homeClassBg;
        FlowLayout flowLayout;
        RatingBar homeClassRb;
        TextView homeClassRbTv;
        TextView teacherName;
        TextView teacherDesc;
        TextView lessonName;
        TextView homeClassPrice;
        //播报
        View boBaoView;
        TextView boBaoYearTime;
        TextView boBaoHourTime;
        TextView boBaoContent;
        ImageView boBaoImage;
    }

    /**
     * Keeps the caller's list object rather than a copy, so later changes by the caller appear on
     * the next notifyDataSetChanged.
     */
    public void setList(LinkedList<MsgItem> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so setList(null) shows no rows instead of failing here.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the raw MsgItem; an out-of-range position throws from LinkedList.get.
        return mList.get(position);
    }

    public void setADName(String name) {
        // Title passed to the channel and music screens; it must be set before those rows are
        // clicked to take effect there.
        adName = name;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change whenever items are inserted or removed above a
        // row.
        return position;
    }
}
