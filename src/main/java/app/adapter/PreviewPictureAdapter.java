/*
 * Shows a list of bitmaps as tappable thumbnails; tapping one opens a PicturePreviewDialog for
 * that bitmap in the AlertTheme style.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lanmenix.qinghailigong.R;

import java.util.ArrayList;

import app.feedback.dialog.PicturePreviewDialog;

public class PreviewPictureAdapter extends BaseAdapter implements View.OnClickListener {

  private LayoutInflater mInflater;
  private Context context;
  private ArrayList<Bitmap> pictures;

  public PreviewPictureAdapter(Context context,
                               ArrayList<Bitmap> pictures) {
    this.pictures = pictures;
    mInflater = LayoutInflater.from(context);
    this.context = context;
  }

  @Override
  public int getCount() {
    return pictures.size();
  }

  @Override
  public Object getItem(int position) {
    return pictures.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    ImageView imageView;
    if (convertView == null) {
      convertView = mInflater.inflate(R.layout.advice_pics_item,
          parent, false);
      imageView = convertView.findViewById(R.id.advice_pics_item_pic);
      imageView.setOnClickListener(this);
      // The row's tag holds its ImageView, and the ImageView's own tag holds the bound bitmap, so
      // the two tags do different jobs.
      convertView.setTag(imageView);

    } else {
      imageView = (ImageView) convertView.getTag();
    }
    Bitmap bitmap = pictures.get(position);
    if (bitmap != null) {
      imageView.setImageBitmap(bitmap);
    } else {
      // Clearing the drawable keeps a recycled thumbnail from still showing the previous bitmap.
      imageView.setImageDrawable(null);
    }
    // The bitmap is stored on every bind, so the click handler can find it without a position
    // lookup.
    imageView.setTag(bitmap);
    return convertView;
  }

  @Override
  public void onClick(View v) {
    Bitmap picture = (Bitmap) v.getTag();
    // A null bitmap tag means there is nothing to preview, so no dialog opens.
    if (picture != null) {
      PicturePreviewDialog dialog = new PicturePreviewDialog(context, picture, R.style.AlertTheme);
      dialog.show();
    }
  }
}
