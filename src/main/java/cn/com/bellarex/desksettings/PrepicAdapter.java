/*
 * Adapter that supplies one ImageView per bitmap in the list, each drawn with rounded corners.
 * Views are reused through a ViewHolder kept in each view's tag.
 */
package cn.com.bellarex.desksettings;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.bellarex.R;
import cn.com.bellarex.util.BitmapUtils2;

import java.util.List;

/**
 * 备份预览界面的图片adapter（imageview）
 * */
public class PrepicAdapter extends BaseAdapter{

	private List<Bitmap> prepicList;		

	public PrepicAdapter(BackupPreview context, List<Bitmap> prepicList) {
		this.prepicList = prepicList;
		this.mContext = context;
	} 

	@Override
	public int getCount() {
		return prepicList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the bitmap.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		
		// The holder is stored in the tag on first inflation, so a reused view skips the
		// findViewById lookup.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.prepicitem, null);
			holder.imageView = (ImageView)convertView.findViewById(R.id.prepicitemi);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}

		// A new rounded bitmap is made on every call, including for reused views.
		Bitmap bitmap = BitmapUtils2.toRoundedBitmapForView(prepicList.get(position),holder.imageView,8);
		holder.imageView.setImageBitmap(bitmap);
		return convertView;
	}
	
	
	class ViewHolder{
		public ImageView imageView;
	}
	Context mContext;
}
