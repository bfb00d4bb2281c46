/*
 * Lists the items of an order for confirmation, with gifts from discount offers shown as extra
 * rows. The constructor copies the cart items into its own list, then, for each discount that has
 * gifts, builds a one-unit gift MKCartItem from the first gift. That gift is inserted after the
 * first cart item whose uid matches the discount's first listed item, or appended at the end when
 * the discount lists no items; with items listed but no match, no gift is added. getView binds
 * image, name with a gift badge, price, quantity, sku description and top divider.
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilelia.lib.business.item.get.MKItem;
import com.brilelia.lib.business.item.get.MKItemDiscountInfo;
import com.brilelia.lib.business.item.get.MKItemMarketItem;
import com.brilelia.lib.business.trade.cart.MKCartItem;
import com.brilelia.lib.foundation.network.MKImage;
import com.lorbefen.mall.R;
import com.lorbefen.mall.utils.AndroidUtil;
import com.lorbefen.mall.utils.NumberUtil;

import java.util.ArrayList;
import java.util.List;

public class CartOrderAdapter extends BaseAdapter {
    /**
     * An own copy, so gift rows inserted here do not change the caller's list, though the cart
     * items themselves are shared.
     */
    private List<MKCartItem> list = new ArrayList<>();
    private LayoutInflater mInflater;
    /**
     * A field reused across getView calls and replaced on each one.
     */
    private ViewHolder holder;
    private Context context;


    public CartOrderAdapter(Context context, List<MKCartItem> list,MKItemDiscountInfo[] directDiscountList) {
        this.list.addAll(list);
        this.context = context;
        // A null or empty discount array leaves the copy as the plain cart items.
        if(directDiscountList != null && directDiscountList.length > 0){
            for(MKItemDiscountInfo discountInfo : directDiscountList){
                if(discountInfo.getGift_list() != null && discountInfo.getGift_list().length > 0) {
                    //赠品关联了商品时，插在对应商品之后
                    if(discountInfo.getItem_list() != null && discountInfo.getItem_list().length > 0){
                        // The gift goes right after its item in the copy, which may already hold
                        // gifts added by earlier discounts.
                        int j = 0;
                        //添加规定购物车中的相关赠品信息
                        MKItemMarketItem marketItem = discountInfo.getItem_list()[0];
                        // Scans the caller's list, which holds no gift rows, and stops at the
                        // first match.
                        for(int k=0; k<list.size(); k++){
                            MKCartItem cartItem = list.get(k);
                            // The first listed item's uid must be non-null, since equals is called
                            // on it.
                            if(marketItem.getItem_uid().equals(cartItem.getItem_uid())){
                                MKCartItem newCartItem = new MKCartItem();
                                // Only the first gift of the discount becomes a row, with quantity
                                // 1.
                                MKItem mkItem = discountInfo.getGift_list()[0];
                                newCartItem.setIcon_url(mkItem.getIcon_url());
                                newCartItem.setItem_name(mkItem.getItem_name());
                                newCartItem.setWireless_price(String.valueOf(mkItem.getWireless_price()));
                                newCartItem.setNumber(1);
                                newCartItem.setGift(true);
                                //获取添加的位置
                                int insertIndex = this.list.indexOf(cartItem)+1;
                                if(insertIndex >= this.list.size()){
                                    insertIndex = this.list.size();
                                }
                                this.list.add(insertIndex, newCartItem);
                                j++;
                                break;
                            }
                        }
                    }else{
                        MKCartItem newCartItem = new MKCartItem();
                        MKItem mkItem = discountInfo.getGift_list()[0];
                        newCartItem.setIcon_url(mkItem.getIcon_url());
                        newCartItem.setItem_name(mkItem.getItem_name());
                        newCartItem.setWireless_price(String.valueOf(mkItem.getWireless_price()));
                        newCartItem.setNumber(1);
                        newCartItem.setGift(true);
                        // A discount without listed items puts its gift at the end.
                        this.list.add(this.list.size(), newCartItem);
                    }
                }
            }
        }
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, so rows cannot be fetched through the adapter.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MKCartItem item = list.get(position);
        // A new holder is made on each call; for a recycled view it is replaced by the holder
        // stored in the tag.
        this.holder = new ViewHolder();
        if (convertView == null) {
            convertView = this.mInflater.inflate(R.layout.item_cart_order_product, null);
            this.holder.orderProductTopLine = convertView.findViewById(R.id.order_product_top_line);
            this.holder.orderProductImage = (ImageView) convertView.findViewById(R.id.order_product_image);
            this.holder.orderProductName = (TextView) convertView.findViewById(R.id.order_product_name);
            this.holder.orderProductPrice = (TextView) convertView.findViewById(R.id.order_product_price);
            this.holder.orderProductNum = (TextView) convertView.findViewById(R.id.order_product_num);
            this.holder.skuDesc = (TextView) convertView.findViewById(R.id.skuDesc);
            convertView.setTag(this.holder);
        } else {
            this.holder = (ViewHolder) convertView.getTag();
        }
        holder.orderProductImage.setImageResource(R.drawable.loading_default_img);
        // The image view's tag holds the URL being loaded, or null when there is none.
        this.holder.orderProductImage.setTag(null);
        this.holder.orderProductImage.setImageResource(R.drawable.loading_default_img);
        if (!TextUtils.isEmpty(item.getIcon_url())) {
            holder.orderProductImage.setTag(item.getIcon_url());
            MKImage.getInstance().getImage(item.getIcon_url(), MKImage.ImageSize.SIZE_250, this.holder.orderProductImage);
        }
        if (item.isGift()){
            // Three leading spaces: the span below covers index 0 to 1 and draws the gift badge
            // there, and the other two leave a gap before the name.
            SpannableString ss = new SpannableString("   " + item.getItem_name());
            Drawable drawable= context.getResources().getDrawable(R.drawable.icon_gift);
            // The badge is drawn 30 dp wide and 13 dp high, aligned on the text baseline.
            drawable.setBounds(0, 0, AndroidUtil.dpToPx(30, context), AndroidUtil.dpToPx(13, context));//这里设置图片的大小
            ImageSpan span = new ImageSpan(drawable,ImageSpan.ALIGN_BASELINE);
            ss.setSpan(span, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            holder.orderProductName.setText(ss);
        }else{
            holder.orderProductName.setText(item.getItem_name());
        }
        holder.orderProductPrice.setText("¥" + NumberUtil.getFormatPrice(item.getWireless_price()));
        holder.orderProductNum.setText("×" + item.getNumber());
        // The first row hides its top divider, so lines appear only between rows.
        holder.orderProductTopLine.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        String item_sku_desc = item.getItem_sku_desc();
        if (!TextUtils.isEmpty(item_sku_desc)) {
            this.holder.skuDesc.setText(item_sku_desc);
        } else {
            // Cleared explicitly so a recycled row does not keep another item's description.
            this.holder.skuDesc.setText("");
        }
        return convertView;
    }

    private class ViewHolder {
        public View orderProductTopLine;
        public ImageView orderProductImage;
        public TextView orderProductName;
        public TextView orderProductPrice;
        public TextView orderProductNum;
        public TextView skuDesc;
    }
}
