/*
 * Renders a chat conversation as list rows, choosing one of six row layouts by message kind (text,
 * image or voice) and by whether the current user sent it. getView fills the content for that
 * kind, then sets the send-status label, the optional time header and the avatar. Image rows still
 * uploading register one upload callback with IMsgManager per reused holder. Voice rows keep one
 * VoiceStatus player per holder, and cVoiceStatus tracks the last one started, so tapping another
 * row stops it first. Tapping an image opens ImageShowActivity with every image in the
 * conversation.
 */
package com.valneria.aichegoUser.Consultation.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valneria.aichegoUser.Consultation.FaceManager;
import com.valneria.aichegoUser.Consultation.MsgManager.IMType;
import com.valneria.aichegoUser.Consultation.MsgManager.IMessage;
import com.valneria.aichegoUser.Consultation.MsgManager.IMsgManager;
import com.valneria.aichegoUser.Consultation.MsgManager.ImageUploadCallBackHandler;
import com.valneria.aichegoUser.Consultation.MsgManager.VoicePlayer;
import com.valneria.aichegoUser.MyApplication;
import com.valneria.aichegoUser.R;
import com.valneria.aichegoUser.base.BaseHolderAdapter;
import com.valneria.aichegoUser.base.ViewHolder;
import com.valneria.aichegoUser.entity.User;
import com.valneria.aichegoUser.imageshow.ImageShowActivity;
import com.valneria.aichegoUser.utils.BitmapHelp;
import com.valneria.aichegoUser.utils.TimeFormate;
import com.valneria.aichegoUser.view.ProgressImageView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.core.BitmapSize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IMessageAdapter extends BaseHolderAdapter<IMessage> 
{

    private static final int MSG_TYPE_RECV_TXT = 0;
    private static final int MSG_TYPE_SENT_TXT = 1;
    private static final int MSG_TYPE_RECV_IMAGE = 2;
    private static final int MSG_TYPE_SENT_IMAGE = 3;
    private static final int MSG_TYPE_RECV_VOICE = 4;
    private static final int MSG_TYPE_SENT_VOICE = 5;
    /**
     * Minimum gap between neighbouring messages before a time header appears above the later one:
     * 3 minutes, in milliseconds.
     */
    private long showTimeBetween = 3 * 60 * 1000;
    private int maxVoicePopWidth = 0;
    private int minVoicePopWidth = 0;
    /**
     * Voice length in seconds that maps to the full maxVoicePopWidth.
     */
    private float maxVoiceTime = 60;
    /**
     * Keyed by holder, so a recycled row reuses its upload callback instead of creating another.
     */
    private Map<ViewHolder, ImageUploadCallBackHandler> imageUploadCallBacks = null;
    /**
     * Keyed by holder, so a recycled row reuses its voice player instead of creating another.
     */
    private Map<ViewHolder, VoiceStatus> voiceStatusMap;
    /**
     * Player that last reached onPrepared; it is stopped when a different voice row is tapped.
     */
    private VoiceStatus cVoiceStatus = null;
    /**
     * Read once when the adapter is built; avatars on sent messages use this user's head image.
     */
    private User user = MyApplication.getInstance().getCurrentUser();

    public IMessageAdapter(Context context) {
        super(context);
        imageUploadCallBacks = new HashMap<>();
        voiceStatusMap = new HashMap<>();

        // Avatars and message images use separate BitmapUtils, so each keeps its own placeholder
        // and size settings.
        headerBU = BitmapHelp.getBitmapUtils();
        headerBU.configDefaultLoadFailedImage(R.drawable.loading_img_140x140);
        headerBU.configDefaultLoadingImage(R.drawable.loading_img_140x140);
        imageBU = BitmapHelp.getBitmapUtils();
        imageBU.configDefaultLoadFailedImage(R.drawable.loading_img_674x314);
        imageBU.configDefaultLoadingImage(R.drawable.loading_img_674x314);
        int height = context.getResources().getDimensionPixelSize(R.dimen.im_content_image_height);
        // Decoded message images are capped to a square with the content image height as its side.
        imageBU.configDefaultBitmapMaxSize(new BitmapSize(height, height));

        int pad = context.getResources().getDimensionPixelOffset(R.dimen.im_layout_padding_horizontal);
        int otherSide = context.getResources().getDimensionPixelSize(R.dimen.im_msg_popo_other_side_margin);
        int headerWidth = context.getResources().getDimensionPixelOffset(R.dimen.im_user_header_size);
        // Room left for a voice bubble beside the avatar. For example, a 1080 px screen with 30 px
        // padding, a 120 px header and a 200 px other-side margin gives 1080 - 60 - 120 - 200 =
        // 700 px.
        this.maxVoicePopWidth = context.getResources().getDisplayMetrics().widthPixels - pad * 2 - headerWidth - otherSide;
        this.minVoicePopWidth = context.getResources().getDimensionPixelSize(R.dimen.im_voice_pop_min_length);
    }

    /**
     * Inflates the layout for one of the six types that getItemViewType returns; an unknown type
     * returns null.
     */
    protected View createViewByType(LayoutInflater inflater, int itemtype) {
        View view = null;
        switch (itemtype) {
            case MSG_TYPE_RECV_TXT:
                view = inflater.inflate(R.layout.listitem_im_text_left, null);
                break;
            case MSG_TYPE_SENT_TXT:
                view = inflater.inflate(R.layout.listitem_im_text_right, null);
                break;
            case MSG_TYPE_RECV_IMAGE:
                view = inflater.inflate(R.layout.listitem_im_image_left, null);
                break;
            case MSG_TYPE_SENT_IMAGE:
                view = inflater.inflate(R.layout.listitem_im_image_right, null);
                break;
            case MSG_TYPE_RECV_VOICE:
                view = inflater.inflate(R.layout.listitem_im_voice_left, null);
                break;
            case MSG_TYPE_SENT_VOICE:
                view = inflater.inflate(R.layout.listitem_im_voice_right, null);
                break;
        }
        return view;
    }

    @Override
    protected View getView(int position, final ViewHolder holder, ViewGroup parent) {
        final IMessage m = getItem(position);
        // Any type other than TEXT or IMAGE is handled as voice, matching getItemViewType.
        if (m.getType() == IMType.TEXT.getValue()) {
            handleTextMessage(holder, m);
        } else if (m.getType() == IMType.IMAGE.getValue()) {
        	handleImageMessage(holder, m);
        } else {
        	handleVoiceMessage(holder, m);
        }

        // The status label and time header are set for every kind of row, after its content.
        setSendStatus(holder, m.getSendStatus());
        checkDateTime(holder, position);

        holder.getImageView(R.id.msg_header);
        // odd view types are the current user's own messages
        if (getItemViewType(position) % 2 == 1) {
            headerBU.display(holder.get(R.id.msg_header), "http://" + user.getHeadimg());
        } else {
            holder.getImageView(R.id.msg_header).setImageResource(R.drawable.ic_launcher);
        }
        return holder.convertView;
    }

    /**
     * The time always shows above the first row. A later row shows it only when it comes at least
     * showTimeBetween after the previous row: 10:00:00 then 10:02:59 hides it, while 10:03:00
     * shows it. Today's times show hours and minutes only; older times add month and day.
     */
    private void checkDateTime(ViewHolder holder, int position) {
        long dateCurr = getItem(position).getTimespan();
        TextView tv = holder.getTextView(R.id.msg_time);
        if (position > 0) {
            long dataUpCurr = getItem(position - 1).getTimespan();
            if ((dateCurr - dataUpCurr) >= showTimeBetween) {
                tv.setVisibility(View.VISIBLE);
                tv.setText(TimeFormate.getTime(dateCurr, TimeFormate.isToday(dateCurr) ? "HH:mm" : "MM-dd HH:mm"));
            } else {
                tv.setVisibility(View.GONE);
            }
        } else {
            tv.setVisibility(View.VISIBLE);
            tv.setText(TimeFormate.getTime(dateCurr, TimeFormate.isToday(dateCurr) ? "HH:mm" : "MM-dd HH:mm"));
        }
    }

    private void handleTextMessage(ViewHolder holder, IMessage m) {
        // Content is parsed as HTML, then passed to FaceManager.makeStaticFace before display.
        holder.getTextView(R.id.msg_text).setText(FaceManager.getInstance().makeStaticFace(Html.fromHtml(m.getContent())));
    }

    private void handleImageMessage(ViewHolder holder, final IMessage m) {
        final ProgressImageView image = (ProgressImageView) holder.get(R.id.msg_image);
        // The listener is reset on every bind so it refers to the message now shown in this
        // recycled view.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImages(m);
            }
        });
        // Sent images load from the server by file id; the other statuses load from the local file
        // path.
        if (m.getSendStatus() == IMsgManager.SEND_STATUS_SUCCESS) {
            image.setMode(2);
            imageBU.display(image, "http://images.example/" + m.getFildid());
        } else if (m.getSendStatus() == IMsgManager.SEND_STATUS_WAITING) {
            image.setMode(ProgressImageView.MODE_UPLOADING);
            imageBU.display(image, m.getLocalFilePath());
            // Only one callback per holder is registered with IMsgManager. When the holder later
            // shows another waiting message, its id is swapped instead of registering again.
            ImageUploadCallBackHandler callback = imageUploadCallBacks.get(holder);
            if (callback == null) {
                callback = new ImageUploadCallBackHandler(m.getId(), image);
                imageUploadCallBacks.put(holder, callback);
                IMsgManager.getInstance().addImageUploadCallBackHandler(callback);
            } else {
                callback.id = m.getId();
            }
        } else {
            // Every status other than success or waiting lands here and still shows the local
            // file.
            image.setMode(3);
            imageBU.display(image, m.getLocalFilePath());
        }
    }

    private void handleVoiceMessage(final ViewHolder holder, final IMessage m) {
        // Hides the loading indicator on each bind; playUrl shows it again when playback starts.
        holder.get(R.id.msg_progressbar).setVisibility(View.GONE);
        // Length label is in seconds followed by a backtick mark, the same format the countdown
        // uses.
        holder.getTextView(R.id.msg_voice_length).setText(m.getVoiceTime() + "`");
        holder.get(R.id.msg_voice_pop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The holder's VoiceStatus is created further down in this method, so it already
                // exists when a tap runs.
                VoiceStatus vs = voiceStatusMap.get(holder);
                if (cVoiceStatus != null && cVoiceStatus != vs
                        && cVoiceStatus.isPlaying()) {
                    cVoiceStatus.stop();
                }
                if (vs.isPlaying()) {
                    vs.stop();
                } else {
                    // Plays the server file id when present, otherwise the local recording.
                    vs.playUrl(!TextUtils.isEmpty(m.getFildid()) ? m.getFildid() : m.getLocalFilePath());
                }
            }
        });

        VoiceStatus vs = voiceStatusMap.get(holder);
        if (vs == null) {
            vs = new VoiceStatus(holder);
            voiceStatusMap.put(holder, vs);
            // Direction is set only when the holder's player is first created; it picks the left
            // or right icon and animation.
            vs.isRight = m.getFromUserId().equals(MyApplication.getInstance().getCurrentUser().getId());
        }
        vs.setVoiceTime(m.getVoiceTime());
        // bubble width grows with voice length, up to maxVoiceTime seconds
        // Extra width is in proportion to length. For example, 30 s with min 100 and max 700 gives
        // 100 + 600*0.5 = 400 px. Clips longer than maxVoiceTime grow past the maximum width.
        int width = (int) ((float) (maxVoicePopWidth - minVoicePopWidth) * ((float) m.getVoiceTime() / maxVoiceTime));
        // This cast requires the bubble's parent to be a RelativeLayout in every voice layout.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.get(R.id.msg_voice_pop).getLayoutParams();
        lp.width = minVoicePopWidth + width;
        holder.get(R.id.msg_voice_pop).setLayoutParams(lp);
    }


    /**
     * Collects image messages in list order into a URL array for the viewer, using the server URL
     * for sent images and the local path otherwise. index is the position of the tapped message
     * and stays 0 if its id is not found; with images A, B, C and B tapped, index is 1.
     */
    private void showImages(IMessage msg) {
        List<IMessage> imageMsgs = new ArrayList<>();
        for (int i = 0; i < this.getCount(); i++) {
            IMessage m = getItem(i);
            if (m.getType() == IMType.IMAGE.getValue()) {
                imageMsgs.add(m);
            }
        }
        String[] urls = new String[imageMsgs.size()];
        int index = 0;
        for (int i = 0; i < urls.length; i++) {
            IMessage m = imageMsgs.get(i);
            if (msg.getId().equals(m.getId())) {
                index = i;
            }
            if (m.getSendStatus() == IMsgManager.SEND_STATUS_SUCCESS) {
                urls[i] = "http://images.example/" + m.getFildid();
            } else {
                urls[i] = m.getLocalFilePath();
            }
        }
        Intent intent = new Intent(getContext(), ImageShowActivity.class);
        intent.putExtra(ImageShowActivity.DATA_URI_ARRAY, urls);
        intent.putExtra(ImageShowActivity.DATA_SELECTED_INDEX, index);
        getContext().startActivity(intent);
    }

    /**
     * Layouts without a msg_status view are skipped. The label is hidden on success; failure gets
     * its own text, and any other status gets the in-progress text.
     */
    private void setSendStatus(ViewHolder holder, int status) {
        TextView tv = holder.getTextView(R.id.msg_status);
        if (tv != null) {
            tv.setVisibility(status == IMsgManager.SEND_STATUS_SUCCESS ? View.GONE : View.VISIBLE);
            tv.setText(status == IMsgManager.SEND_STATUS_FAILURE ? "发送失败" : "发送中");
        }
    }

    private BitmapUtils headerBU;
    private BitmapUtils imageBU;

    /**
     * Per-row player that switches the row between idle, loading and playing looks. playUrl shows
     * the progress bar, and onPrepared starts the icon animation and a per-second countdown. stop,
     * onCompletion and onError all return the row to idle through setNormalStatus.
     */
    public class VoiceStatus extends VoicePlayer {
        private ViewHolder holder;
        private int time;
        private int secondsLeft = 0;
        private boolean isRight = false;

        // counts the remaining seconds down once per second while playing
        private Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Each tick is message 1, so removeMessages(1) in setNormalStatus ends the
                // countdown. It reschedules itself only while seconds remain: a time of 3 shows 2,
                // 1 and 0, then stops.
                secondsLeft--;
                holder.getTextView(R.id.msg_voice_length).setText(secondsLeft + "`");
                if (secondsLeft > 0) {
                    handler.sendEmptyMessageDelayed(1, 1000);
                }
            }
        };

        public VoiceStatus(ViewHolder h) {
            this.holder = h;
        }

        public void setVoiceTime(int time) {
            this.time = time;
        }

        /**
         * Only shows the loading look; the countdown and animation wait for onPrepared.
         */
        public void playUrl(String url) {
            super.playUrl(url);
            holder.get(R.id.msg_progressbar).setVisibility(View.VISIBLE);
            holder.get(R.id.msg_voice).setVisibility(View.GONE);
        }

        public void stop() {
            super.stop();
            setNormalStatus();
        }

        /**
         * Restores the static icon and full length label and cancels pending ticks, so a stopped
         * clip does not keep counting.
         */
        private void setNormalStatus() {
            holder.getImageView(R.id.msg_voice).setImageResource(isRight ? R.drawable.icon_voice_3 : R.drawable.icon_voice_3_left);
            handler.removeMessages(1);
            holder.getTextView(R.id.msg_voice_length).setText(time + "`");
            holder.get(R.id.msg_progressbar).setVisibility(View.GONE);
            holder.get(R.id.msg_voice).setVisibility(View.VISIBLE);
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            setNormalStatus();
            return super.onError(mp, what, extra);
        }

        public void onPrepared(MediaPlayer mp) {
            super.onPrepared(mp);
            holder.get(R.id.msg_progressbar).setVisibility(View.GONE);
            holder.get(R.id.msg_voice).setVisibility(View.VISIBLE);
            // Set here rather than in playUrl, so a clip that is still loading is not yet the one
            // another tap would stop.
            cVoiceStatus = this;
            secondsLeft = time;
            this.handler.sendEmptyMessageDelayed(1, 1000);
            AnimationDrawable ad = (AnimationDrawable) IMessageAdapter.this.getContext().getResources().getDrawable(isRight ? R.drawable.drawable_voice_anim : R.drawable.drawable_voice_anim_left);
            ad.start();
            holder.getImageView(R.id.msg_voice).setImageDrawable(ad);
            Log.i("", "onPrepared-----------");
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            super.onCompletion(mp);
            Log.i("", "onCompletion-----------");
            setNormalStatus();
        }

    }

    /**
     * Even values are received messages and odd values sent ones; getView relies on this to choose
     * the avatar.
     */
    @Override
    public int getItemViewType(int position) {
        IMessage m = getItem(position);
        boolean isRight = m.getFromUserId().equals(MyApplication.getInstance().getCurrentUser().getId());
        // Every message that is neither text nor image is a voice message.
        return m.getType() == IMType.TEXT.getValue() ?
                (isRight ? MSG_TYPE_SENT_TXT : MSG_TYPE_RECV_TXT) :
                (m.getType() == IMType.IMAGE.getValue() ?
                        (isRight ? MSG_TYPE_SENT_IMAGE : MSG_TYPE_RECV_IMAGE) :
                        (isRight ? MSG_TYPE_SENT_VOICE : MSG_TYPE_RECV_VOICE));
    }

    @Override
    public int getViewTypeCount() {
        // Six types, 0 through 5, one per layout in createViewByType.
        return 1 + 5;
    }

}
