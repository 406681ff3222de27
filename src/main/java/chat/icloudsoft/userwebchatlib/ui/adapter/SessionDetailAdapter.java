/*
 * Binds a list of chat message records to RecyclerView rows, picking a left or right layout by
 * whether each request carries a position flag and then showing one of five content blocks (image,
 * file, voice, clickable text, or plain text with emoji images) chosen by substrings of the
 * message content. Each bind also decides whether to show a timestamp by comparing with the
 * previous message, applies the send status to the block's progress view, and wires taps to image
 * preview, file opening or voice playback. A voice tap records the tapped position in a static
 * field, saves a read flag through DbMessTransUtils and marks the row read through setRecordFlag.
 * A send-delay callback from a progress view marks the message failed in the database and in
 * memory, then refreshes every row.
 */
package chat.icloudsoft.userwebchatlib.ui.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import chat.icloudsoft.userwebchatlib.R;
import chat.icloudsoft.userwebchatlib.data.bean.ClickTextBean;
import chat.icloudsoft.userwebchatlib.data.bean.ImageBean;
import chat.icloudsoft.userwebchatlib.data.bean.MatchBean;
import chat.icloudsoft.userwebchatlib.data.bean.MessBean;
import chat.icloudsoft.userwebchatlib.data.local.DbMessTransUtils;
import chat.icloudsoft.userwebchatlib.ui.activity.PreViewActivitiy;
import chat.icloudsoft.userwebchatlib.utils.CallOtherOpenFile;
import chat.icloudsoft.userwebchatlib.utils.Constant;
import chat.icloudsoft.userwebchatlib.utils.DataTemp;
import chat.icloudsoft.userwebchatlib.utils.FileType;
import chat.icloudsoft.userwebchatlib.utils.InitEmojiUtils;
import chat.icloudsoft.userwebchatlib.utils.LogUtil;
import chat.icloudsoft.userwebchatlib.utils.MatchUtils;
import chat.icloudsoft.userwebchatlib.utils.SPUtil;
import chat.icloudsoft.userwebchatlib.utils.TextUtil;
import chat.icloudsoft.userwebchatlib.utils.TimeUtil;
import chat.icloudsoft.userwebchatlib.widget.ClickListView;
import chat.icloudsoft.userwebchatlib.widget.CustomProgressView;
import chat.icloudsoft.userwebchatlib.widget.GifTextView;
import chat.icloudsoft.userwebchatlib.widget.component.record.MediaManager;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SessionDetailAdapter extends RecyclerView.Adapter<SessionDetailAdapter.SessionViewHolder> {
    /**
     * The caller's list, held by reference and returned as-is by getDataList, so a change made on
     * either side alters what rows show and must be followed by a notify call.
     */
    private List<MessBean> mData;
    private static Gson gson = new Gson();

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public List<MessBean> getDataList() {
        return mData;
    }

    private OnItemClickListener mOnItemClickListener;
    private Context mContext;
    private LayoutInflater inflater;
    private static final String TAG = "SessionDetailAdapter";
    /**
     * Finds bracketed runs of non-whitespace, shortest first, so "[a][b]" yields "[a]" and then
     * "[b]"; convertNormalStringToSpannableString uses it to find emoji keys.
     */
    public static final Pattern EMOTION_URL = Pattern.compile("\\[(\\S+?)\\]");
    private FailSendMessageListener mFailSendMessageListener;
    private DelaySendMessageListener mDelaySendMessageListener;
    private int scrollStatus;
    private String mLogo;
    /**
     * Static, so one tapped voice position is shared by every instance of this adapter; -1 means
     * no row has been tapped. While a row's position equals this value, onBindViewHolder does not
     * reset that row's animation background.
     */
    private static int mOnClickPosition = -1;
    /**
     * Voice bubble width bounds in pixels, measured once from the screen width; on a 1080 px wide
     * screen the maximum is 648 and the minimum is 162.
     */
    private int mMaxItemWidth, mMinTtemWidth;
    private final RecyclerView mRecyclerView;

    public SessionDetailAdapter(Context context, List<MessBean> data, RecyclerView recyclerView) {
        mContext = context;
        mData = data;
        mRecyclerView = recyclerView;
        // An empty logo value means right-side rows keep the avatar their layout already shows.
        mLogo = SPUtil.getString(context, Constant.Sp_Name_Ucc, Constant.CUSTOM_LOGO_KEY, "");

        LogUtil.showLogI(TAG, mData.size() + "");

        inflater = LayoutInflater.from(context);

        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        mMaxItemWidth = (int) (outMetrics.widthPixels * 0.6f);
        mMinTtemWidth = (int) (outMetrics.widthPixels * 0.15f);
    }

    /**
     * A null position flag gives type 1 (left layout) and any non-null value gives type 2 (right
     * layout). Every message needs a non-null imcc and request, or this throws
     * NullPointerException. onBindViewHolder also calls this to decide whether to load the custom
     * logo.
     */
    public int getItemViewType(int position) {
        MessBean messageBean = mData.get(position);
        MessBean.ImccBean imcc = messageBean.getImcc();
        MessBean.ImccBean.RequestBean request = imcc.getRequest();
        String positionStr = request.getpositionFlag();
        return positionStr == null ? 1 : 2;
    }

    @Override
    public SessionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = null;
        // getItemViewType returns only 1 or 2, so one of the first two cases always supplies the
        // view.
        switch (viewType) {
            case 1:
                v = View.inflate(mContext, R.layout.type_session_left_layout, null);
                break;
            case 2:
                v = View.inflate(mContext, R.layout.type_session_right_layout, null);
                break;
            default:
                break;
        }
        return new SessionViewHolder(v);
    }

    @Override
    public void onBindViewHolder(SessionViewHolder holder, int position) {
        // Listeners are attached only if one was registered before this bind. They report
        // holder.getLayoutPosition() at click time rather than the bound position, so a row moved
        // by later inserts reports its current place. The long-click handler returns true, which
        // consumes the touch so no ordinary click follows.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mOnItemClickListener.OnItemClick(holder.itemView, holder.getLayoutPosition());
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    mOnItemClickListener.OnLongItemClick(holder.itemView, holder.getLayoutPosition());
                    return true;
                }
            });
        }

        MessBean messageBean = mData.get(position);
        MessBean.ImccBean.RequestBean request = messageBean.getImcc().getRequest();
        MessBean.ImccBean.RequestBean.MessageBean message = request.getMessage();
        LogUtil.showLogI(TAG, "Request:" + request.toString());

        // Null for the first row; recordTime then returns 0, so the first row always shows its
        // time.
        MessBean.ImccBean.RequestBean.MessageBean preMsgBean = null;
        if (position > 0) {
            preMsgBean = mData.get(position - 1).getImcc().getRequest().getMessage();
        }
        // Long.valueOf throws NumberFormatException if the datetime is not a decimal number.
        // INVISIBLE rather than GONE keeps the label's space, so rows with and without a time stay
        // aligned.
        if (recordTime(message, preMsgBean) >= 0) {
            holder.mItemTime.setVisibility(View.VISIBLE);
            String time = TimeUtil.getTime(Long.valueOf(message.getDatetime()));
            holder.mItemTime.setText(time);
        } else {
            holder.mItemTime.setVisibility(View.INVISIBLE);
        }
        // The same path field holds the local file for image, file and voice messages. When it is
        // null, content that mentions "img", "file" or "voice" falls through to the click-text or
        // plain-text branches.
        final String imgPath = request.getimgPath();
        // Content is tested by substring and the first match wins, so content containing both
        // "img" and "file" shows as an image. Every branch sets all five container visibilities
        // because a recycled holder may still show another type's block.
        if (message.getContent().contains("img") && imgPath != null) {
            initImageEvent(request, holder.mIvDetail);
            holder.mTextContent.setVisibility(View.GONE);
            holder.mImgContent.setVisibility(View.VISIBLE);
            holder.mFileContent.setVisibility(View.GONE);
            holder.mVoiceContent.setVisibility(View.GONE);
            holder.mClickTextContent.setVisibility(View.GONE);
            // Only right-side rows load the custom logo; if loading fails, Picasso shows
            // imcc_user_online instead.
            if (getItemViewType(position) == 2 && !TextUtil.isEmpty(mLogo)) {
                Picasso.with(mContext).load(mLogo).error(R.drawable.imcc_user_online).into(holder.mImgHead);
            }
            //判断空
            if (imgPath != null && !TextUtils.isEmpty(imgPath)) {
                Picasso.with(mContext).load("file://" + imgPath).into(holder.mIvDetail);
            }
            initMessStatus(holder.mCustomImgProgressView, request);
        } else if (message.getContent().contains("file") && imgPath != null) {
            //处理文件
            holder.mTextContent.setVisibility(View.GONE);
            holder.mImgContent.setVisibility(View.GONE);
            holder.mFileContent.setVisibility(View.VISIBLE);
            holder.mVoiceContent.setVisibility(View.GONE);
            holder.mClickTextContent.setVisibility(View.GONE);
            if (imgPath != null && !TextUtil.isEmpty(imgPath)) {
                // Name and size come from the local file at bind time; File.length() gives 0 for a
                // file that does not exist, so a missing file shows a zero size.
                File file = new File(imgPath);
                initFileEvent(file, holder.mFileDetail);
                int logoId = FileType.getResuorceIdByPath(imgPath);
                String size = TextUtil.getSizeSting(file.length());
                String name = file.getName();
                holder.mFileLogo.setBackgroundResource(logoId);
                holder.mFileName.setText(name);
                holder.mFileSize.setText(size);
            }

            if (getItemViewType(position) == 2 && !TextUtil.isEmpty(mLogo)) {
                Picasso.with(mContext).load(mLogo).error(R.drawable.imcc_user_online).into(holder.mFileHead);

            }
            initMessStatus(holder.mCustomFileProgressView, request);
        } else if (message.getContent().contains("voice") && imgPath != null) {
            //处理音频
            holder.mTextContent.setVisibility(View.GONE);
            holder.mImgContent.setVisibility(View.GONE);
            holder.mFileContent.setVisibility(View.GONE);
            holder.mVoiceContent.setVisibility(View.VISIBLE);
            holder.mClickTextContent.setVisibility(View.GONE);

            if (imgPath != null && !TextUtil.isEmpty(imgPath)) {
                // Every row except the last tapped one gets its resting animation background: adj
                // for sent messages and adj_left for received ones.
                if (mOnClickPosition != position) {
                    if (request.getpositionFlag() != null) {
                        holder.mVoiceAnima.setBackgroundResource(R.drawable.adj);
                    } else {
                        holder.mVoiceAnima.setBackgroundResource(R.drawable.adj_left);
                    }
                }
                initVoiceAnima(holder.mViewLength, holder.mVoiceAnima, messageBean, holder);

                //设置音频状态
                if (request.getpositionFlag() == null) { // 是否收到信息
                    if (request.getvoiceReadFlag() != null) { // 是否读取
                        holder.mImgRecordFlag.setVisibility(View.GONE);
                    } else {
                        holder.mImgRecordFlag.setVisibility(View.VISIBLE);
                    }
                } else {//发出
                    holder.mImgRecordFlag.setVisibility(View.GONE);
                }
            }

            // MediaPlayer.create returns null when the file cannot be opened. The row is then
            // bound as a clip of no length, so nothing is left from the recycled holder.
            MediaPlayer mp = MediaPlayer.create(mContext, Uri.parse(request.getimgPath()));
            // Whole seconds by integer division, so a 4,700 ms clip counts as 4.
            int duration = 0;
            if (null != mp) {
                duration = mp.getDuration() / 1000;
                mp.release();
            }
            // Clips shorter than one second, and files that could not be opened, are labelled
            // "1''".
            if (duration == 0) {
                holder.mTvRecordTime.setText("1''");
            } else {
                holder.mTvRecordTime.setText(duration + "''");
            }
            ViewGroup.LayoutParams lp = holder.mViewLength.getLayoutParams();
            // Width grows by mMaxItemWidth/60 per second and stops growing at 30 seconds. On a
            // 1080 px screen a 10 s clip gives 162 + 10.8 × 10 = 270 px, and any clip of 30 s or
            // more gives 486 px.
            lp.width = (int) (mMinTtemWidth + mMaxItemWidth / 60f * duration);
            if (duration >= 30) {
                lp.width = (int) (mMinTtemWidth + mMaxItemWidth / 60f * 30);
            }
            if (getItemViewType(position) == 2 && !TextUtil.isEmpty(mLogo)) {
                Picasso.with(mContext).load(mLogo).error(R.drawable.imcc_user_online).into(holder.mLogoVoice);
            }
            initMessStatus(holder.mCustomVoiceProgressView, request);
        } else if (message.getContent().contains("TEXT_CMD") || message.getContent().contains("TEXT_LINK")) {
            //处理点击
            //隐藏其他 展示点击
            holder.mTextContent.setVisibility(View.GONE);
            holder.mImgContent.setVisibility(View.GONE);
            holder.mFileContent.setVisibility(View.GONE);
            holder.mVoiceContent.setVisibility(View.GONE);
            holder.mClickTextContent.setVisibility(View.VISIBLE);
            // MatchUtils parses the content into clickable entries, and a new
            // SessionDetailClickAdapter is built for them on every bind.
            List<ClickTextBean> clickList = MatchUtils.matchClickString(message.getContent());
            holder.mClickDescText.setAdapter(new SessionDetailClickAdapter(mContext, clickList));
        } else {//处理文本消息
            holder.mTextContent.setVisibility(View.VISIBLE);
            holder.mImgContent.setVisibility(View.GONE);
            holder.mFileContent.setVisibility(View.GONE);
            holder.mVoiceContent.setVisibility(View.GONE);
            holder.mClickTextContent.setVisibility(View.GONE);

            SpannableString sp = new SpannableString(message.getContent());

            // Keys are brackets around digits, Latin letters or CJK ideographs in the range U+4E00
            // to U+9FA5, looked up in InitEmojiUtils.mFaceMap. Entries whose desc is null, and
            // resources that fail to decode, keep their original text.
            List<MatchBean> matchList = MatchUtils.matchDesc("\\[[0-9a-zA-Z\\u4e00-\\u9fa5]+\\]", message.getContent(), InitEmojiUtils.mFaceMap);
            for (int i = 0; i < matchList.size(); i++) {
                MatchBean matchBean = matchList.get(i);
                if (matchBean.desc != null) {
                    // 通过匹配得到的图片资源id来生成bitmap
                    Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), matchBean.drawable_id);
                    if (bitmap != null) {
                        ImageSpan span = new ImageSpan(mContext, bitmap);//用一个ImageSpan来包装bitmap
                        //将该图片替换字符串中规定的位置中
                        sp.setSpan(span, matchBean.start, matchBean.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
            if (getItemViewType(position) == 2 && !TextUtil.isEmpty(mLogo)) {
                Picasso.with(mContext).load(mLogo).error(R.drawable.imcc_user_online).into(holder.mLogoText);
            }
            holder.mDescText.setText(sp);
            initMessStatus(holder.mCustomMsgProgressView, request);
        }
    }

    /**
     * Status "1" shows success, "2" shows failure and null shows sending; any other non-null value
     * calls none of the three. The delay listener is set again on every bind, so a recycled
     * progress view reports to the request that is bound now.
     */
    private void initMessStatus(CustomProgressView pb, MessBean.ImccBean.RequestBean request) {
        if (request.getsendStatus() != null) {
            if (request.getsendStatus().equals("1")) {
                pb.SendMessageSuccess();
            } else if (request.getsendStatus().equals("2")) {
                pb.SendMessageFail();
            }
        } else {
            pb.SendMessageing();
        }
        initFailEvent(pb, request);
    }

    /**
     * The message bean and animation view are captured when the row is bound; only the position is
     * read when the tap happens.
     */
    private void initVoiceAnima(View voiceLength, final View voiceAnima, final MessBean bean, final SessionViewHolder holder) {
        voiceLength.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row's position at tap time: rows above it may have come or gone since it
                // was bound, and a full refresh not yet laid out gives no position. It is recorded
                // before playback starts, so the row being played keeps its animation drawable
                // when it is rebound.
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                mOnClickPosition = position;
                MediaManager.getInstant().playSound(voiceAnima, bean);
                //数据库记录录音是否点击过
                DbMessTransUtils.UpdateUserVoiceReadFlag(bean.getImcc().getRequest().getmsgID(), "1");
                setRecordFlag(position);
            }
        });
    }

    /**
     * The tapped image goes to the preview screen as a one-item list in the static
     * DataTemp.mImageList field rather than in the Intent, so each tap replaces whatever list was
     * there before the activity starts.
     */
    private void initImageEvent(final MessBean.ImccBean.RequestBean requestBean, ImageView ivDetail) {
        ivDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<ImageBean> list = new ArrayList<>();
                ImageBean imgBean = new ImageBean();
                imgBean.path = requestBean.getimgPath();
                imgBean.imgPositionFlag = requestBean.getpositionFlag();
                list.add(imgBean);
                DataTemp.mImageList = list;
                Intent imgInt = new Intent(mContext, PreViewActivitiy.class);
                mContext.startActivity(imgInt);
            }
        });
    }

    /**
     * Opens the File captured at bind time, not a path read again at tap time.
     */
    private void initFileEvent(final File file, RelativeLayout fileDetail) {
        fileDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallOtherOpenFile.openFile(mContext, file);
            }
        });
    }

    /**
     * 发送超时时将消息标记为发送失败
     *
     * @param failView
     * @param requestInfo
     */
    private void initFailEvent(final CustomProgressView failView, final MessBean.ImccBean.RequestBean requestInfo) {
        // Status "2" is written to the database and then to the in-memory request, so the next
        // bind through initMessStatus calls SendMessageFail. The row's position is not known here,
        // so every row is refreshed.
        failView.setSendDelayListener(new CustomProgressView.SendDelayListener() {
            @Override
            public void delay() {
                DbMessTransUtils.UpdateUserSendStatus(requestInfo.getmsgID(), "2");
                requestInfo.setsendStatus("2");
                notifyDataSetChanged();
                failView.setFlag(true);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Each holder looks up the views of all five content blocks. Both the left and right layouts
     * must define every id, because findViewById returns null for a missing id and binding would
     * then throw.
     */
    public class SessionViewHolder extends RecyclerView.ViewHolder {
        TextView mItemTime;

        RelativeLayout mTextContent;
        GifTextView mDescText;
        ImageView mLogoText;

        RelativeLayout mImgContent;
        ImageView mImgHead;
        CustomProgressView mCustomMsgProgressView;
        CustomProgressView mCustomImgProgressView;
        ImageView mIvDetail;

        RelativeLayout mFileContent;
        ImageView mFileHead;
        CustomProgressView mCustomFileProgressView;
        RelativeLayout mFileDetail;
        ImageView mFileLogo;
        TextView mFileName;
        TextView mFileSize;

        RelativeLayout mVoiceContent;
        ImageView mLogoVoice;
        TextView mTvRecordTime;
        ImageView mImgRecordFlag;
        CustomProgressView mCustomVoiceProgressView;
        View mVoiceAnima;
        View mViewLength;

        RelativeLayout mClickTextContent;
        ClickListView mClickDescText;

        public SessionViewHolder(View itemView) {
            super(itemView);
            mItemTime = (TextView) itemView.findViewById(R.id.type_session_text_time);

            mTextContent = (RelativeLayout) itemView.findViewById(R.id.type_session_text_content);
            mDescText = (GifTextView) itemView.findViewById(R.id.type_session_text_gif_desc);
            mLogoText = (ImageView) itemView.findViewById(R.id.type_session_text_head);

            mImgContent = (RelativeLayout) itemView.findViewById(R.id.type_session_img_content);
            mImgHead = (ImageView) itemView.findViewById(R.id.type_session_img_head);
            mCustomMsgProgressView = (CustomProgressView) itemView.findViewById(R.id.type_session_text_item_custom_progress);
            mCustomImgProgressView = (CustomProgressView) itemView.findViewById(R.id.type_session_img_custom_progress);
            mIvDetail = (ImageView) itemView.findViewById(R.id.type_session_detail_iV);

            mFileContent = (RelativeLayout) itemView.findViewById(R.id.type_session_file_content);
            mFileDetail = (RelativeLayout) itemView.findViewById(R.id.type_session_detail_file_vv);
            mFileHead = (ImageView) itemView.findViewById(R.id.type_session_file_head);
            mCustomFileProgressView = (CustomProgressView) itemView.findViewById(R.id.type_session_file_custom_progress);
            mFileLogo = (ImageView) itemView.findViewById(R.id.type_session_detail_file_logo_iv);
            mFileName = (TextView) itemView.findViewById(R.id.type_session_detail_file_name_tv);
            mFileSize = (TextView) itemView.findViewById(R.id.type_session_detail_file_size_tv);

            mVoiceContent = (RelativeLayout) itemView.findViewById(R.id.type_session_voice_content);
            mTvRecordTime = (TextView) itemView.findViewById(R.id.type_session_voice_id_recorder_time);
            mViewLength = itemView.findViewById(R.id.type_session_voice_id_recorder_length);
            mLogoVoice = (ImageView) itemView.findViewById(R.id.type_session_voice_id_list_icon);
            mCustomVoiceProgressView = (CustomProgressView) itemView.findViewById(R.id.type_session_voice_custom_progress);
            mVoiceAnima = itemView.findViewById(R.id.type_session_voice_id_recorder_anima);
            mImgRecordFlag = (ImageView) itemView.findViewById(R.id.type_session_voice_id_recorder_read_iv);

            mClickTextContent = (RelativeLayout) itemView.findViewById(R.id.type_session_click_text_content);
            mClickDescText = (ClickListView) itemView.findViewById(R.id.type_session_click_text_recycle_desc);
        }
    }

    public interface OnItemClickListener {
        void OnItemClick(View view, int position);

        /**
         * The int from getLayoutPosition is widened to long when it is passed here.
         */
        void OnLongItemClick(View view, long position);
    }

    public interface FailSendMessageListener {
        void sendMessage(int state, String text, Dialog dialog, float duration);
    }

    public interface DelaySendMessageListener {
        void onDelay();
    }

    /**
     * Returns the text after the last "/" with its final four characters removed, so
     * "res/face/smile.png" becomes "smile". With no slash, lastIndexOf gives -1 and the text
     * starts at index 0. At least four characters must follow the slash.
     */
    private CharSequence fileBaseName(String str) {
        int start = str.lastIndexOf("/");
        return str.subSequence(start + 1, str.length() - 4);
    }

    /**
     * Replaces each known emoji key with the base name of the string resource it maps to, so
     * "[smile] hi" can become "smile hi".
     */
    private String convertNormalStringToSpannableString(String message) {
        String matchText;
        // The extra space is added only to the text being matched; the replacements are made on
        // the original message.
        if (message.startsWith("[") && message.endsWith("]")) {
            matchText = message + " ";
        } else {
            matchText = message;
        }
        Matcher matcher = EMOTION_URL.matcher(matchText);
        while (matcher.find()) {
            String faceKey = matcher.group(0);

            if (InitEmojiUtils.mFaceMap.containsKey(faceKey)) {
                String faceName = mContext.getResources().getString(InitEmojiUtils.mFaceMap.get(faceKey));
                CharSequence c = fileBaseName(faceName);
                message = message.replace(faceKey, c);
            }
        }

        return message;
    }

    /**
     * Sets the read flag in memory and rebinds only that row. pos must be a valid index into
     * mData.
     */
    public void setRecordFlag(int pos) {
        if (mData != null) {
            mData.get(pos).getImcc().getRequest().setvoiceReadFlag("1");
            notifyItemChanged(pos);
        }
    }

    /**
     * Removes one row with the item-removal animation; List.remove throws
     * IndexOutOfBoundsException for a position outside the list.
     */
    public void removePositionView(int position) {
        mData.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Removes the item and rebinds every row without an item animation, so positions held by other
     * rows' listeners are refreshed as well.
     */
    public void removePositionItem(int postiong) {
        mData.remove(postiong);
        notifyDataSetChanged();
    }

    public void setScollStatus(int scrollStatu) {
        scrollStatus = scrollStatu;
    }

    /**
     * 返回两条消息的时间差减去三分钟，不小于 0 时显示时间
     *
     * @param current
     * @param pre
     * @return
     */
    public long recordTime(MessBean.ImccBean.RequestBean.MessageBean current, MessBean.ImccBean.RequestBean.MessageBean pre) {
        int minutes = 3;
        long diffValue = 0;
        // Three minutes is 180,000 ms.
        int minGapMillis = 60 * 1000 * minutes;
        if (current == null && pre == null) {
            return diffValue;
        } else if (current != null && pre != null) {
            String current_time = current.getDatetime();
            String pre_time = pre.getDatetime();
            if (current_time != null && !TextUtils.isEmpty(current_time)
                    && pre_time != null && !TextUtils.isEmpty(pre_time)) {

                long current_time_val = Long.valueOf(current_time);
                long pre_time_val = Long.valueOf(pre_time);

                // Messages 100,000 ms apart give 100,000 − 180,000 = −80,000, so the time is
                // hidden. Messages 200,000 ms apart give 20,000, so it is shown.
                diffValue = current_time_val - pre_time_val - minGapMillis;
            }
        }
        return diffValue;
    }

    public void setOnFailSendMessageListener(FailSendMessageListener mFailSendMessageListener) {
        this.mFailSendMessageListener = mFailSendMessageListener;
    }

    public void setOnDelaySendMessageListenerr(DelaySendMessageListener mDelaySendMessageListener) {
        this.mDelaySendMessageListener = mDelaySendMessageListener;
    }
}
