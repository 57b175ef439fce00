/*
 * Shows group search results from parallel lists, where index i of each list describes the same
 * group. getView fills in the name and introduction, then asks ImageLoader2 to load the group
 * photo. It passes a cached portrait file named by the MD5 of the group uri when that file exists.
 * getItem bundles one group's uri, name, introduction, members and photo url into a String array
 * for callers.
 */
package cn.com.bellarex.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.bellarex.R;
import cn.com.bellarex.image.ImageLoader2;
import cn.com.bellarex.store.Config;
import cn.com.bellarex.util.Md5Util;
import cn.com.bellarex.view.RoundAngleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 群搜索列表的数据适配器
 */
public class PGroupSearchListAdapter extends BaseAdapter {
    private Context mContext = null;
    /**
     * Created in the constructor if missing, so cached portraits have a directory to live in.
     */
    private final File mPortraitDir;
    private List<String> mGroupNameList = null;
    private List<String> mGroupUriList = null;
    private List<String> mGroupIntroduceList = null;
    private ArrayList<String> mGroupMembersList = null;
    private List<String> mGroupPhotoUrlList = null;

    private int[] backgroundColors = new int[] { R.color.friend_list_bg1,
            R.color.friend_list_bg2, };
    private final ImageLoader2 mFetionImageloader;
    
    /**
     * The context must be an Activity, since its Application is used to get the shared
     * ImageLoader2.
     */
    public PGroupSearchListAdapter(Context context, List<String> nameList,
            List<String> uriList, List<String> introduceList,
            ArrayList<String> membersList, List<String> groupPhotoUrlList) {
    	mPortraitDir = Config.getPublicDir(Config.portraitDir);
    	
        if (!mPortraitDir.exists()) {
            mPortraitDir.mkdirs();
        }
        this.mContext = context;
        mGroupNameList = nameList;
        mGroupUriList = uriList;
        mGroupIntroduceList = introduceList;
        mGroupMembersList = membersList;
        mGroupPhotoUrlList = groupPhotoUrlList;
        mFetionImageloader = ImageLoader2.getInstance(((Activity)context).getApplication());
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        PGroupSearchViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_pg_group_search_list, null);
            holder = new PGroupSearchViewHolder();

            holder.nameView = (TextView) convertView
                    .findViewById(R.id.textview_groupname);
            // Text is set in both branches, because a recycled row would otherwise keep another
            // group's name and introduction.
            holder.nameView.setText(mGroupNameList.get(position));

            holder.introduceView = (TextView) convertView
                    .findViewById(R.id.textview_groupinfo);
            holder.introduceView.setText(mGroupIntroduceList.get(position));

            holder.avatarView = (RoundAngleImageView) convertView
                    .findViewById(R.id.imageview_groupavatar);
            convertView.setTag(holder);
        } else {
            holder = (PGroupSearchViewHolder) convertView.getTag();
            holder.nameView.setText(mGroupNameList.get(position));
            holder.introduceView.setText(mGroupIntroduceList.get(position));
        }

        String groupUri = mGroupUriList.get(position);

        // The cache file name is the MD5 of the group uri plus the png suffix; a missing file is
        // passed as null, and group_icon serves as both fallback images.
        String filename = Md5Util.md5(groupUri);
        File f = new File(mPortraitDir, filename + Config.pngSuffix);
        if (!f.exists()) {
            f = null;
        }
        
        ImageLoader2.LoaderData mLoaderData = new ImageLoader2.LoaderData(groupUri, -1, holder.avatarView, 0, f, R.drawable.group_icon, R.drawable.group_icon, 5);
        mFetionImageloader.loadGroupPhoto(mLoaderData);
        // Rows alternate backgrounds: even positions get friend_list_bg1 and odd ones
        // friend_list_bg2.
        int colorPos = position % backgroundColors.length;
        convertView.setBackgroundResource(backgroundColors[colorPos]);

        return convertView;
    }

    private class PGroupSearchViewHolder {
        TextView nameView;
        TextView introduceView;
        RoundAngleImageView avatarView;
    }

    @Override
    public int getCount() {
        // The count follows the name list only, so every other list must be at least as long.
        return mGroupNameList != null ? mGroupNameList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null if any of these three lists is null; the array order is uri, name,
        // introduction, members, photo url.
        if (mGroupNameList == null || mGroupIntroduceList == null
                || mGroupUriList == null)
            return null;
        return new String[] { mGroupUriList.get(position),
                mGroupNameList.get(position), mGroupIntroduceList.get(position),
                mGroupMembersList.get(position),mGroupPhotoUrlList.get(position)};
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
