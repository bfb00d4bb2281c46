/*
 * Binds a list of MKOrderComment objects to editable rows and writes each edit back into those
 * objects. getView reuses one Holder per row view and records the current position in it. The
 * score and text listeners, installed once in Holder, use that position to update whichever
 * comment the row now shows. bindPhotos rebuilds the photo strip on every bind from the comment's
 * photo paths, using bitmaps from the activity's cache. Tapping a photo removes it, and the add
 * slot asks the activity, via addCommentPhoto, for a photo at that row and slot index.
 */
package com.lorbefen.mall.adapter;

import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brilelia.lib.business.order.comment.MKOrderComment;
import com.brilelia.lib.foundation.network.MKImage;
import com.lorbefen.mall.R;
import com.lorbefen.mall.activity.OrderCommentActivity;
import com.lorbefen.mall.listeners.BaseTextWatcher;
import com.lorbefen.mall.utils.NumberUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per ordered item: goods, score, comment text and up to five photos. A tap on a photo
 * removes it; the add slot asks the activity for a new one.
 */
public class CommentAdapter extends BaseAdapter {
    /**
     * Once a comment holds this many paths, the add slot is not shown.
     */
    private static final int MAX_PHOTOS = 5;
    private final OrderCommentActivity activity;
    /**
     * Starts empty so getCount is 0 before setData is called.
     */
    private List<MKOrderComment> list = new ArrayList<>();

    public CommentAdapter(OrderCommentActivity activity) {
        this.activity = activity;
    }

    public void setData(List<MKOrderComment> list) {
        // The caller's list itself is kept, not copied, so later changes to it show after the next
        // notify.
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public MKOrderComment getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Holder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_order_comment, parent, false);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Must be set before the score and text are bound. Setting them can fire the Holder's
        // listeners, which write to getItem(position); a stale position from a recycled view would
        // change the comment shown there before.
        holder.position = position;
        MKOrderComment comment = getItem(position);
        holder.goodsImg.setImageResource(R.drawable.loading_default_img);
        if (!TextUtils.isEmpty(comment.getGoodsImg())) {
            MKImage.getInstance().getImage(comment.getGoodsImg(), MKImage.ImageSize.SIZE_250, holder.goodsImg);
        }
        holder.goodsName.setText(comment.getGoodName());
        holder.goodsPrice.setText("￥" + NumberUtil.getFormatPrice(comment.getGoodsPrice()));
        // At or above SCORE_GOOD → good, at or below SCORE_BAD → bad, otherwise ordinary. If the
        // checked button changes, the listener writes back the mapped constant, so an in-between
        // score becomes SCORE_ORDINARY.
        holder.score.check(comment.getScore() >= MKOrderComment.SCORE_GOOD ? R.id.score_good
                : comment.getScore() <= MKOrderComment.SCORE_BAD ? R.id.score_bad : R.id.score_ordinary);
        holder.content.setText(comment.getContent());
        bindPhotos(holder.photos, comment, position);
        return convertView;
    }

    private void bindPhotos(LinearLayout photos, final MKOrderComment comment, final int position) {
        // Rebuilt from scratch on each bind, so views left over from a recycled row cannot remain.
        photos.removeAllViews();
        // 56 dp converted to pixels; at a density of 3.0 that is 168 px, with a right margin of
        // one eighth, 21 px.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, activity.getResources().getDisplayMetrics());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
        lp.rightMargin = size / 8;
        for (final String path : new ArrayList<>(comment.getPhotoPath())) {
            ImageView photo = new ImageView(activity);
            photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Only the activity's cache is consulted; a path without a cached bitmap shows the
            // placeholder and is not loaded here.
            Bitmap bitmap = activity.getCache().get(path);
            if (bitmap != null) {
                photo.setImageBitmap(bitmap);
            } else {
                photo.setImageResource(R.drawable.loading_default_img);
            }
            photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // After removal the whole list rebinds, so the strip redraws and the add slot
                    // comes back below five photos.
                    comment.removePhoto(path);
                    notifyDataSetChanged();
                }
            });
            photos.addView(photo, lp);
        }
        // Four photos still show the add slot; five hide it.
        if (comment.getPhotoPath().size() < MAX_PHOTOS) {
            TextView add = new TextView(activity);
            add.setText("添加图片");
            add.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            add.setGravity(Gravity.CENTER);
            add.setTextColor(activity.getResources().getColor(R.color.default_gray_6));
            add.setBackgroundResource(R.drawable.btn_grey_frame);
            // The number of photos at bind time, which is the index the new photo will take; with
            // 2 photos the slot is 2.
            final int slot = comment.getPhotoPath().size();
            add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.addCommentPhoto(position, slot);
                }
            });
            photos.addView(add, lp);
        }
    }

    /**
     * Created once per inflated row view and stored as its tag; the listeners it installs outlive
     * any single position.
     */
    private class Holder {
        int position;
        final ImageView goodsImg;
        final TextView goodsName;
        final TextView goodsPrice;
        final RadioGroup score;
        final EditText content;
        final LinearLayout photos;

        Holder(View view) {
            goodsImg = (ImageView) view.findViewById(R.id.comment_goods_img);
            goodsName = (TextView) view.findViewById(R.id.comment_goods_name);
            goodsPrice = (TextView) view.findViewById(R.id.comment_goods_price);
            score = (RadioGroup) view.findViewById(R.id.comment_score);
            content = (EditText) view.findViewById(R.id.comment_content);
            photos = (LinearLayout) view.findViewById(R.id.comment_photos);
            score.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Maps the checked button back to a score constant on the comment at the
                    // current position.
                    getItem(position).setScore(checkedId == R.id.score_good ? MKOrderComment.SCORE_GOOD
                            : checkedId == R.id.score_bad ? MKOrderComment.SCORE_BAD : MKOrderComment.SCORE_ORDINARY);
                }
            });
            content.addTextChangedListener(new BaseTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    // Every edit goes straight into the comment, so the data is current without a
                    // separate save step.
                    getItem(position).setContent(s.toString());
                }
            });
        }
    }
}
