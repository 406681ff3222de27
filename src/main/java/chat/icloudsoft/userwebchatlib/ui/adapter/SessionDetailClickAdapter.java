/*
 * Backs a list of tappable text rows: each row shows a ClickTextBean's desc in a colour chosen by
 * its clickType. A tap either opens bean.click as a link or sends bean.click and bean.desc as a
 * synchronous local broadcast. getView builds or reuses a row through the ClickHolderView tag and
 * attaches a new click listener on every call, so a recycled row always acts on its current bean.
 */
package chat.icloudsoft.userwebchatlib.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import chat.icloudsoft.userwebchatlib.R;
import chat.icloudsoft.userwebchatlib.data.bean.ClickTextBean;
import chat.icloudsoft.userwebchatlib.utils.AppUtil;
import chat.icloudsoft.userwebchatlib.utils.Constant;
import chat.icloudsoft.userwebchatlib.utils.ContextHelper;

import java.util.List;

/***
 * 选择列表按钮
 **/
public class SessionDetailClickAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * The list is kept by reference; getCount, getItem and getView all index straight into it.
     */
    private List<ClickTextBean> mList;

    public SessionDetailClickAdapter(Context context, List<ClickTextBean> list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position itself, so an id follows the slot, not the bean.
        return i;
    }

    @Override
    public View getView(int i, View contentView, ViewGroup viewGroup) {
        ClickHolderView holder = new ClickHolderView();
        // A row is inflated and its views cached in the tag only when no recycled view is passed
        // in; otherwise the holder stored in that view's tag earlier is read back.
        if (contentView == null) {
            contentView = View.inflate(mContext, R.layout.item_session_click_adapter_view, null);
            holder.mDescTv = contentView.findViewById(R.id.item_session_click_adapter_view_desc_tv);
            holder.mLLContent = contentView.findViewById(R.id.item_session_click_adapter_view_content);
            contentView.setTag(holder);
        } else {
            holder = (ClickHolderView) contentView.getTag();
        }

        final ClickTextBean bean = mList.get(i);
        holder.mDescTv.setText(bean.desc);

        // "0": send message, "1": open link
        if (bean.clickType != null) {
            // Only clickType "0" or "1" gets light_blue to mark an actionable row; null or any
            // other value, e.g. "2", shows in back_color and its tap does nothing.
            if (bean.clickType.equals("0") ||
                    bean.clickType.equals("1")) {
                holder.mDescTv.setTextColor(mContext.getResources().getColor(R.color.light_blue));
            } else {
                holder.mDescTv.setTextColor(mContext.getResources().getColor(R.color.back_color));
            }
        } else {
            holder.mDescTv.setTextColor(mContext.getResources().getColor(R.color.back_color));
        }
        // The listener is replaced on each bind, which keeps a recycled TextView from acting on
        // the bean it showed before.
        initEvent(holder.mDescTv, bean);
        return contentView;
    }

    class ClickHolderView {
        TextView mDescTv;
        LinearLayout mLLContent;
    }

    private void initEvent(TextView descTv, final ClickTextBean bean) {
        descTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bean.clickType == null) {
                    return;
                }
                // With "1", bean.click is parsed as a URI and sent with ACTION_VIEW. Any exception
                // from startActivity, such as no activity being able to handle the URI, is caught
                // and shown as a toast asking for a link that contains http.
                if (bean.clickType.equals("1")) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri content_url = Uri.parse(bean.click);
                        intent.setData(content_url);
                        mContext.startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(mContext, "请配置正确的请求链接，需包含http", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
                // With "0", the row is sent as a message: the broadcast carries bean.click as
                // content and bean.desc as display text, with the package from
                // AppUtil.getAppPageName.
                if (bean.clickType.equals("0")) {
                    Intent it = new Intent();
                    it.setPackage(AppUtil.getAppPageName(ContextHelper.getContext()));
                    it.setAction(Constant.BROADCAST_RECEIVER_Click_MSG_ACTION_KEY);
                    it.putExtra(Constant.BROADCAST_RECEIVER_ClickMsg_Content_key, bean.click);
                    it.putExtra(Constant.BROADCAST_RECEIVER_ClickMsg_Display_key, bean.desc);
                    sendLocalBroadcast(it);
                }
            }
        });
    }

    /**
     * sendBroadcastSync runs every matching local receiver before it returns, so the receivers run
     * inside the click handler on the calling thread.
     */
    public static void sendLocalBroadcast(Intent intent) {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(ContextHelper.getContext());
        manager.sendBroadcastSync(intent);
    }
}
