/*
 * Supplies a ViewPager with one ImageView per banner map, built fresh in instantiateItem and
 * removed again in destroyItem. The view itself is the page key, which isViewFromObject checks by
 * identity. Glide loads each picture center-cropped, and its success callback reports the banner
 * id to the optional PageShownListener. A click opens H5Activity with the jump link. The listener
 * can be set after pages exist, since the callback reads the field only when the load finishes.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lanmenix.easytong.H5Activity;

import java.util.ArrayList;
import java.util.HashMap;

import callback.PageShownListener;

/**
 * The home page's banners: each one's picture, opening its link when it has one (is_jump "1"),
 * and telling the listener the banner id (in extra_parm, after a six-character prefix and before
 * the "-") once its picture has loaded.
 */
public class RollBannerAdapter extends PagerAdapter {
    private final Context context;
    private final ArrayList<HashMap<String, String>> banners;
    /**
     * Optional; while it is null, finished loads are not reported.
     */
    private PageShownListener listener;

    public RollBannerAdapter(Context context, ArrayList<HashMap<String, String>> banners) {
        this.context = context;
        this.banners = banners;
    }

    public void setPageShownListener(PageShownListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final HashMap<String, String> banner = banners.get(position);
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Both callbacks return false, so Glide still puts the drawable into the view itself.
        Glide.with(context).load(banner.get("url")).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                String extraParm = banner.get("extra_parm");
                // The id starts at index 6, so the "-" must sit at index 6 or later. For example,
                // "abcdefID42-x" has "-" at 10 and yields "ID42", while "abc-" is skipped. A "-"
                // at exactly 6 reports an empty id.
                if (listener != null && extraParm != null && extraParm.indexOf("-") >= 6) {
                    listener.onPageShown(position, extraParm.substring(6, extraParm.indexOf("-")));
                }
                return false;
            }
        }).into(image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any is_jump other than "1", including a missing one, leaves the click without
                // effect.
                if ("1".equals(banner.get("is_jump"))) {
                    Intent intent = new Intent(context, H5Activity.class);
                    intent.putExtra("url", banner.get("jump_url"));
                    intent.putExtra("need_cas_st", banner.get("need_cas_st"));
                    context.startActivity(intent);
                }
            }
        });
        // The page must be added to the container here; the returned view is the object later
        // passed to destroyItem.
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
