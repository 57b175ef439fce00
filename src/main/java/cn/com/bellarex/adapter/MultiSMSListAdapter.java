/*
 * Shows a list of bulk SMS requests, one row per SendBulkSmsV5ReqArgs, with the message body and a
 * comma-joined list of its target names. Items are added one at a time through addItem, which
 * creates the backing list on first use and tells the list view to refresh. Rows are recycled
 * through a ViewHolder kept in each view's tag.
 */
package cn.com.bellarex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.bellarex.R;
import cn.com.bellarex.protobuf.message.SendBulkSmsV5ReqArgs;

import java.util.ArrayList;
import java.util.List;

/**
 * 群发短信列表的数据适配器
 */
public class MultiSMSListAdapter extends BaseAdapter {
    /**
     * Stays null until the first addItem, so getCount reports 0 for an adapter that has never had
     * an item added.
     */
    private List<SendBulkSmsV5ReqArgs> smsList;

    public static final String SELECTED_CONTACT = "selected_contact";// 选择的联系人
    public static final String SEND_TEXT = "send_text";// 具体短信内容

    private final Context mContext;

    public MultiSMSListAdapter(Context context) {
        mContext = context;
    }

    public int getCount() {
        return smsList == null ? 0 : smsList.size();
    }

    @Override
    public Object getItem(int arg0) {
        return smsList.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // The row position doubles as the id, since items carry no id of their own here.
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        SendBulkSmsV5ReqArgs item = (SendBulkSmsV5ReqArgs) getItem(position);
        // Targets are joined with commas, e.g. ["a","b","c"] gives "a,b,c"; the first name is read
        // without a size check, so every item must carry at least one target.
        List<String> nums = item.getTargetUserNames();
        String to = nums.get(0);
        for (int i = 1; i < nums.size(); i++) {
            to += "," + nums.get(i);
        }
        // Both branches set the text on every call, because a recycled view still shows the
        // previous row's content.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_multismslist, null);
            holder = new ViewHolder();
            holder.contentView = (TextView) convertView
                    .findViewById(R.id.textview_multisms_content);
            holder.contentView.setText(item.getContent());
            holder.senderView = (TextView) convertView
                    .findViewById(R.id.textview_multisms_sender);
            holder.senderView.setText(to);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            holder.contentView.setText(item.getContent());
            holder.senderView.setText(to);
        }
        return convertView;
    }

    private class ViewHolder {
        TextView contentView;
        TextView senderView;
    }

    public void addItem(SendBulkSmsV5ReqArgs smsItem) {
        if (smsList == null) {
            smsList = new ArrayList<SendBulkSmsV5ReqArgs>();
        }
        smsList.add(smsItem);

        // Makes the list rebind, so the new item appears without the caller refreshing the view.
        this.notifyDataSetChanged();
    }
}
