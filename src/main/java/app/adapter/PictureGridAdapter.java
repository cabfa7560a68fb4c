/*
 * Shows up to three picked bitmaps in a grid, plus a trailing add cell while fewer than three are
 * present. Each picture's delete button carries its position as a tag. A click reports that
 * position to the OnPictureRemoveListener given at construction.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.lanmenix.qinghailigong.R;

import java.util.ArrayList;

import listener.OnPictureRemoveListener;

public class PictureGridAdapter extends BaseAdapter implements View.OnClickListener {
	private ArrayList<Bitmap> pictures;
	private OnPictureRemoveListener removeListener;
	private LayoutInflater mInflater;
	public PictureGridAdapter(Context context,
			ArrayList<Bitmap> pictures, OnPictureRemoveListener removeListener) {
		this.pictures = pictures;
		mInflater = LayoutInflater.from(context);
		this.removeListener = removeListener;
	}

	@Override
	public int getCount() {
		// For example, 2 pictures give 3 cells, the last being the add cell, while 3 pictures give
		// 3 cells with no add cell.
		int count = pictures.size();
		return (count == 3) ? 3 : count + 1; //不足3张时多显示一个"+"
	}

	@Override
	public Object getItem(int position) {
		// Position pictures.size() is the add cell and has no bitmap, so this accepts only indexes
		// below the picture count.
		return pictures.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.make_advice_pics_item,
					parent, false);
			holder.pictureView = convertView
					.findViewById(R.id.make_advice_pics_item_pic);
			holder.deleteButton = convertView
					.findViewById(R.id.make_advice_pics_item_delete);
			// The click listener is attached once per inflated row; the position it reports comes
			// from the tag refreshed on each bind.
			holder.deleteButton.setOnClickListener(this);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (position == pictures.size()) {
			// 最后一项显示默认的 "+" 图标
			holder.pictureView.setImageResource(R.drawable.add_picture);
			// The delete button is hidden on the add cell and shown again when a recycled row is
			// bound to a picture.
			holder.deleteButton.setVisibility(View.GONE);
		} else {
			Bitmap bitmap = pictures.get(position);
			if (bitmap != null) {
				holder.pictureView.setImageBitmap(bitmap);
				holder.deleteButton.setVisibility(View.VISIBLE);
				holder.deleteButton.setTag(position);
			}
		}
		return convertView;
	}

	@Override
	public void onClick(View v) {
		int position = (Integer) v.getTag();
		removeListener.onPictureRemove(position);
	}

	private class ViewHolder {
		ImageView pictureView;
		ImageButton deleteButton;
	}
}
