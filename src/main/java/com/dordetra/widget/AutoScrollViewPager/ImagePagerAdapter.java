/*
 * Supplies banner slides to a pager, each shown as a network-loaded image that, when tapped,
 * records a click statistic and opens either a banner detail screen or a book. In looping mode the
 * count is Integer.MAX_VALUE and getPosition folds each pager position onto a slide index with a
 * modulo, so swiping does not run out. setInfiniteLoop(false) uses the list size and raw positions
 * instead. Views are recycled through a holder kept in the view's tag.
 */
package com.dordetra.widget.AutoScrollViewPager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.dordetra.R;
import com.dordetra.bean.BannerVO;
import com.dordetra.ui.activity.ActivityBannerDetail;
import com.dordetra.util.BookHelper;
import com.dordetra.util.ListUtils;
import com.dordetra.util.StatServiceUtils;
import com.dordetra.util.image.ImageCacheManager;

import java.util.List;

public class ImagePagerAdapter extends RecyclingPagerAdapter {

    private Context context;
    private List<BannerVO> slides;
    private ImageLoader imageLoader;
    private boolean isInfiniteLoop;
    /**
     * Slide count taken once in the constructor and used as the modulo divisor in getPosition.
     */
    private int size;

    public ImagePagerAdapter(Context context, List<BannerVO> slides) {
        this.context = context;
        this.size = ListUtils.getSize(slides);
        this.slides = slides;
        this.imageLoader = ImageCacheManager.getInstance().getImageLoader();
        isInfiniteLoop = true;
    }

    @Override
    public int getCount() {
        return isInfiniteLoop ? Integer.MAX_VALUE : ListUtils.getSize(this.slides);
    }

    private int getPosition(int position) {
        // With 3 slides, looping position 7 maps to 7 % 3 = 1, the second slide.
        return isInfiniteLoop ? position % size : position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup container) {
        ViewHolder holder;
        // A null view means there is nothing to recycle, so a new image view is built and its
        // holder is stored in the tag. A recycled view gets its holder back from that tag.
        if (view == null) {
            holder = new ViewHolder();
            holder.netImageView = new NetworkImageView(context);
            holder.netImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            holder.netImageView.setDefaultImageResId(R.drawable.banner_default);
            view = holder.netImageView;
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Requiring a non-empty list also keeps getPosition from dividing by a zero size.
        if (slides != null && slides.size() > 0) {
            final BannerVO item = slides.get(getPosition(position));
            if (item != null) {
                try {
                    holder.netImageView.setImageUrl(item.image_icon_banner, imageLoader);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The listener is replaced on every bind, so a recycled view reacts for the item
                // it now shows.
                holder.netImageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Logs the slide index, not the raw (looping) pager position.
                        StatServiceUtils.statBookStoreBannerClick(context, String.valueOf(getPosition(position)));
                        // A banner with a null or empty book id opens the detail screen, with the
                        // whole item passed as a serializable extra. Otherwise the book is opened.
                        if (TextUtils.isEmpty(item.id_book)) {
                            try {
                                Intent intent = new Intent(context, ActivityBannerDetail.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("BannerVO", item);
                                intent.putExtras(bundle);
                                context.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            BookHelper.goToCoverOrRead(context, item.id_book);
                        }
                    }
                });
            }
        }
        return view;
    }

    public boolean isInfiniteLoop() {
        return isInfiniteLoop;
    }

    public ImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
        this.isInfiniteLoop = isInfiniteLoop;
        return this;
    }

    private static class ViewHolder {

        NetworkImageView netImageView;
    }
}
