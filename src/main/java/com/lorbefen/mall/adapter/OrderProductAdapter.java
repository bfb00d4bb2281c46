/*
 * Renders the items of one order as list rows, each showing the name (with a gift icon when both
 * prices are zero), image, SKU text, quantity, price and refund status. When expansion is allowed
 * and there are more than two items, a toggle in the rows switches between showing the first two
 * items' details and showing all of them, by flipping the shared isCurrentExpand flag and
 * redrawing every row. The refund button appears only after setIsDetailActivity(true), and then
 * the order passed to setOrder decides, together with each item's refund status, whether a refund
 * can be requested. Row taps go to the optional ItemOnClick callback with the row position.
 */
package com.lorbefen.mall.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilelia.lib.business.order.get.MKOrder;
import com.brilelia.lib.foundation.network.MKImage;
import com.lorbefen.mall.R;
import com.lorbefen.mall.activity.MyOrderActivity;
import com.lorbefen.mall.activity.RefundFragmentActivity;
import com.lorbefen.mall.activity.RefundServiceChooseActivity;
import com.lorbefen.mall.utils.AndroidUtil;
import com.lorbefen.mall.utils.NumberUtil;

public class OrderProductAdapter extends ArrayAdapter<MKOrder.OrderItem> {
    /**
     * Backing array, also read directly for the row count and for the first/second/last-row checks
     * in getView.
     */
    private MKOrder.OrderItem[] list;
    private Context context;
    private ItemOnClick itemOnClick;
    private MKOrder order;

    /**
     * Shared by all rows; the expand/collapse toggle flips it and redraws the whole list.
     */
    private boolean isCurrentExpand = false;
    private boolean isAllowExpand = false;
    /**
     * When true, the last row shows neither bottom line.
     */
    private boolean isHideLine = false;

    /**
     * Gates the refund button; off by default, so rows show only the refund status text.
     */
    private boolean isDetailActivity = false;

    /**
     * Without an ItemOnClick, row taps do nothing. The resource id 0 passed to super is not used
     * for inflation, since getView inflates its own layout.
     */
    public OrderProductAdapter(Context context, MKOrder.OrderItem[] list) {
        super(context, 0, list);
        this.list = list;
        this.context = context;
    }

    public OrderProductAdapter(Context context, MKOrder.OrderItem[] list, ItemOnClick itemOnClick) {
        super(context, 0, list);
        this.list = list;
        this.itemOnClick = itemOnClick;
        this.context = context;
    }

    /**
     * Must be called before rows are drawn with isDetailActivity on, because the refund check and
     * the refund click read the order without a null check.
     */
    public void setOrder(MKOrder order) {
        this.order = order;
    }

    public boolean isDetailActivity() {
        return isDetailActivity;
    }

    public void setIsDetailActivity(boolean isDetailActivity) {
        this.isDetailActivity = isDetailActivity;
    }

    public void setAllowExpand(boolean isAllowExpand) {
        this.isAllowExpand = isAllowExpand;
    }

    public boolean isCurrentExpand() {
        return isCurrentExpand;
    }

    public void setCurrentExpand(boolean isCurrentExpand) {
        this.isCurrentExpand = isCurrentExpand;
    }

    public void setIsHideLine(boolean isHideLine) {
        this.isHideLine = isHideLine;
    }

    /**
     * Every item is a row even when collapsed; rows past the second only hide their detail block.
     */
    public int getCount() {
        return list.length;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final MKOrder.OrderItem product = getItem(position);
        ViewHolder holder;
        // A new row gets its child views looked up once and cached in the tag; a recycled row
        // reuses them.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_order_product, null);
            holder = new ViewHolder();
            convertView.setTag(holder);
            holder.imgView = (ImageView) convertView.findViewById(R.id.product_img);
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            holder.attrView = (TextView) convertView.findViewById(R.id.param);
            holder.numView = (TextView) convertView.findViewById(R.id.num);
            holder.price = (TextView) convertView.findViewById(R.id.price);
            holder.refund = (TextView) convertView.findViewById(R.id.refund);
            holder.refund_status = (TextView) convertView.findViewById(R.id.refund_status);
            holder.goodsExpand = (RelativeLayout) convertView.findViewById(R.id.rl_goods_expand);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Example with 5 items collapsed: row 0 shows its detail and short line, row 1 its detail,
        // the toggle text "查看全部5件商品" and the long line, and rows 2 to 4 hide their detail.
        // Expanded: rows 0 to 3 show detail with the short line, and row 4 adds the "收起" toggle
        // and the long line.
        if (isAllowExpand) {
            if (list.length > 2) {
                if (isCurrentExpand) {
                    if (position == list.length - 1) {//最后一件商品 显示[收起]
                        holder.goodsExpand.setVisibility(View.VISIBLE);
                        TextView tv = (TextView) convertView.findViewById(R.id.tv_goods_expand);
                        tv.setText("收起");

						convertView.findViewById(R.id.rl_good_detail).setVisibility(View.VISIBLE);
                        convertView.findViewById(R.id.bottom_line).setVisibility(View.GONE);
                        convertView.findViewById(R.id.bottom_line_long).setVisibility(View.VISIBLE);
                    } else {
                        holder.goodsExpand.setVisibility(View.GONE);
						convertView.findViewById(R.id.rl_good_detail).setVisibility(View.VISIBLE);
                        convertView.findViewById(R.id.bottom_line).setVisibility(View.VISIBLE);
                        convertView.findViewById(R.id.bottom_line_long).setVisibility(View.GONE);
                    }
                } else {
                    if (position == 0) {//显示第一件商品不显示"收起"
                        holder.goodsExpand.setVisibility(View.GONE);
                        convertView.findViewById(R.id.rl_good_detail).setVisibility(View.VISIBLE);
                        convertView.findViewById(R.id.bottom_line).setVisibility(View.VISIBLE);
                        convertView.findViewById(R.id.bottom_line_long).setVisibility(View.GONE);
                    } else if (position == 1) {//第二行显示[查看全部list.length件商品
                        holder.goodsExpand.setVisibility(View.VISIBLE);
                        TextView tv = (TextView) convertView.findViewById(R.id.tv_goods_expand);
                        tv.setText("查看全部" + list.length + "件商品");

						convertView.findViewById(R.id.rl_good_detail).setVisibility(View.VISIBLE);
                        convertView.findViewById(R.id.bottom_line).setVisibility(View.GONE);
                        convertView.findViewById(R.id.bottom_line_long).setVisibility(View.VISIBLE);
                    } else {
                        // Only the detail block is hidden here; the bottom lines keep whatever
                        // state the recycled view had.
                        holder.goodsExpand.setVisibility(View.GONE);
						convertView.findViewById(R.id.rl_good_detail).setVisibility(View.GONE);
                    }
                }
            } else {
                // With two items or fewer there is nothing to fold, so the toggle is hidden.
                holder.goodsExpand.setVisibility(View.GONE);
                // The last row shows the long line, the others the short one, whatever the
                // recycled view had.
                if (position == list.length - 1) {
                    convertView.findViewById(R.id.bottom_line).setVisibility(View.GONE);
                    convertView.findViewById(R.id.bottom_line_long).setVisibility(View.VISIBLE);
                } else {
                    convertView.findViewById(R.id.bottom_line).setVisibility(View.VISIBLE);
                    convertView.findViewById(R.id.bottom_line_long).setVisibility(View.GONE);
                }
            }

            // Reattached on every bind; any visible toggle flips the shared flag, and
            // notifyDataSetChanged rebinds all rows with the new mode.
            holder.goodsExpand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCurrentExpand = !isCurrentExpand;
                    notifyDataSetChanged();
                }
            });
        } else {
            // Without expansion every row gets the short line; the last row is corrected just
            // below.
            holder.goodsExpand.setVisibility(View.GONE);
            convertView.findViewById(R.id.bottom_line).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.bottom_line_long).setVisibility(View.GONE);
        }

        // Runs after all expansion branches, so for the last row isHideLine overrides them: both
        // lines hidden, or else the long line alone.
        if (position == list.length - 1) {
            if (isHideLine) {
                convertView.findViewById(R.id.bottom_line_long).setVisibility(View.GONE);
                convertView.findViewById(R.id.bottom_line).setVisibility(View.GONE);
            } else {
                convertView.findViewById(R.id.bottom_line_long).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.bottom_line).setVisibility(View.GONE);
            }
        }

        if (product != null) {

            // A gift is an item whose price and unit price are both zero; gifts never get a refund
            // button.
            boolean isGift = (product.getPrice() == 0 && product.getUnit_price() == 0);
            if (isGift) {
                // Three leading spaces: the first is replaced by the 30x13 dp icon through the
                // span over range 0 to 1, and the other two leave a gap before the name.
                SpannableString ss = new SpannableString("   " + product.getItem_name());
                Drawable drawable = context.getResources().getDrawable(R.drawable.icon_gift);
                drawable.setBounds(0, 0, AndroidUtil.dpToPx(30, context), AndroidUtil.dpToPx(13, context));
                ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
                ss.setSpan(span, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.nameView.setText(ss);
            } else {
                holder.nameView.setText(product.getItem_name());
            }

            // The tag and placeholder are reset first, so a recycled row never keeps the previous
            // item's picture; icon_url is preferred, item_image_url is the fallback, and when both
            // are empty the placeholder stays.
            holder.imgView.setTag(null);
            holder.imgView.setImageResource(R.drawable.loading_default_img);
            if (!TextUtils.isEmpty(product.getIcon_url())) {
                holder.imgView.setTag(product.getIcon_url());
                MKImage.getInstance().getImage(product.getIcon_url(), MKImage.ImageSize.SIZE_250, holder.imgView);
            } else if (!TextUtils.isEmpty(product.getItem_image_url())){
                holder.imgView.setTag(product.getItem_image_url());
                MKImage.getInstance().getImage(product.getItem_image_url(), MKImage.ImageSize.SIZE_250, holder.imgView);
            }

            // Falls back from the SKU description to the SKU snapshot, and clears the text when
            // both are empty so a recycled row shows no stale value.
            if (!TextUtils.isEmpty(product.getItem_sku_desc())) {
                holder.attrView.setText(product.getItem_sku_desc());
            } else if (!TextUtils.isEmpty(product.getSku_snapshot())) {
                holder.attrView.setText(product.getSku_snapshot());
            } else {
                holder.attrView.setText("");
            }

            holder.numView.setText("x  " + product.getNumber());
            holder.price.setText("￥" + NumberUtil.getFormatPrice(product.getPrice()));

            int refund_status = product.getRefund_status();
            String refund_status_desc = getRefundDesc(refund_status);

            holder.refund_status.setText(refund_status_desc);
            // The button needs all three: the detail screen, a non-gift item, and an order and
            // item status that allow a refund.
            boolean showRefundButton = (isDetailActivity() && !isGift && orderItemStatusCanRefund(product));

            // The text is set even when the button is hidden, from the same status that drives the
            // label.
            holder.refund.setText(getRefundBtnText(refund_status));
            holder.refund.setVisibility(showRefundButton ? View.VISIBLE : View.GONE);

            // The listener is only attached when the button is shown; a hidden button keeps an
            // older listener but cannot be tapped.
            if (showRefundButton) {
                holder.refund.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both branches pass the order uid, the item's SKU uid and its payment,
                        // discount and point amounts.
                        if (product.getDelivery_mark() == 0) {

                            //未发货
                            RefundFragmentActivity.start(context,
                                    order.getOrder_uid(),
                                    product.getSku_uid(),
                                    RefundFragmentActivity.TYPE_REFUND,
                                    product.getPayment_amount(),
                                    product.getDiscount_amount(),
                                    product.getPoint_amount());

                        } else {

                            //已发货
                            RefundServiceChooseActivity.start(
                                    context,
                                    order.getOrder_uid(),
                                    product.getSku_uid(),
                                    product.getPayment_amount(),
                                    product.getDiscount_amount(),
                                    product.getPoint_amount());
                        }
                    }
                });
            }

        }
        // Set on every bind so the captured position matches the item now in this recycled row.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemOnClick != null) {
                    itemOnClick.onClick(position);
                }
            }
        });

        return convertView;
    }

    /**
     * A refused refund gets the "再次申请" label; any other status gets "申请退款".
     */
    private String getRefundBtnText(int refund_status) {
        return refund_status == MKOrder.OrderItem.STATUS_REFUSE ? "再次申请" : "申请退款";
    }

    /**
     * Example: an order in the UNRECEIVE state whose item has STATUS_REFUSE can be refunded again;
     * the same order with an item in STATUS_REFUNDING cannot. An order status outside the four
     * listed ones blocks refunds for all its items.
     */
    private boolean orderItemStatusCanRefund(MKOrder.OrderItem product) {

        boolean orderStatusCanRefund = (order.getOrder_status() == MyOrderActivity.UNRECEIVE
                || order.getOrder_status() == MyOrderActivity.UNCOMMENT
                || order.getOrder_status() == MyOrderActivity.COMMENTED
                || order.getOrder_status() == MyOrderActivity.UNSENED);

        int refund_status = product.getRefund_status();
        return orderStatusCanRefund && (refund_status == MKOrder.OrderItem.STATUS_NO_STATUS || refund_status == MKOrder.OrderItem.STATUS_REFUSE);
    }

    /**
     * Statuses without a case, such as STATUS_NO_STATUS, give an empty string, which blanks the
     * status text of a recycled row.
     */
    private String getRefundDesc(int refund_status) {
        String refund_status_desc = "";
        switch (refund_status) {
            case MKOrder.OrderItem.STATUS_APPLY: {
                refund_status_desc = "已申请退款";
                break;
            }
            case MKOrder.OrderItem.STATUS_REFUNDING: {
                refund_status_desc = "退款中";
                break;
            }
            case MKOrder.OrderItem.STATUS_REFUSE: {
                refund_status_desc = "卖家不同意退款";
                break;
            }
            case MKOrder.OrderItem.STATUS_REFUND_FINISHED: {
                refund_status_desc = "退款完成";
                break;
            }
            case MKOrder.OrderItem.STATUS_REFUND_FAILED: {
                refund_status_desc = "退款失败";
                break;
            }
        }
        return refund_status_desc;
    }

    /**
     * Receives the adapter position of the tapped row.
     */
    public interface ItemOnClick {
        public void onClick(int position);
    }

    /**
     * Holds the child views of one inflated row, so findViewById runs only when a row is created.
     */
    private class ViewHolder {
        private ImageView imgView;
        private TextView nameView;
        private TextView attrView;
        private TextView numView;
        private TextView price;
        private TextView refund;
        private TextView refund_status;
        private RelativeLayout goodsExpand;
    }

}
