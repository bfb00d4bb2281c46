/*
 * Shows each cart entry as a row with name, prices, delivery label, quantity, image and a check
 * mark, and turns taps on that row into cart actions. getView binds a new or recycled row from the
 * shared item list, then attaches listeners that change the MKCartItem objects in place and call
 * notifyDataSetChanged, so every row is bound again from those flags. Quantity changes go through
 * MKCartCenter.updateCart, and the local number only changes after the call succeeds. The add and
 * decrease enable flags are cleared while a call runs and restored on success, failure or error.
 * Selection and delete marking post events on the EventBus for other listeners.
 */
package com.lorbefen.mall.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilelia.lib.business.base.MKBaseObject;
import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.trade.MKCartCenter;
import com.brilelia.lib.business.trade.cart.MKCartItem;
import com.brilelia.lib.foundation.event.EventBus;
import com.brilelia.lib.foundation.network.MKImage;
import com.brilelia.uikit.component.IconFontTextView;
import com.lorbefen.mall.R;
import com.lorbefen.mall.event.CartDeleteGoodEvent;
import com.lorbefen.mall.event.CartDeleteSelectEvent;
import com.lorbefen.mall.event.CartRefreshEvent;
import com.lorbefen.mall.nav.Nav;
import com.lorbefen.mall.utils.NumberUtil;

import java.util.List;

public class CartGoodAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference, so the caller's list and this adapter share the same items, and the
     * listeners below change those items in place.
     */
    private List<MKCartItem> list;

    public CartGoodAdapter(Context context, List<MKCartItem> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Final so the listeners created below capture this row's item; they are replaced on every
        // bind, so a recycled view always acts on the item it currently shows.
        final MKCartItem item = list.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated without a parent, and the holder is stored as the view's tag so later binds
            // of this view skip the findViewById lookups.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_shop_cart, null);
            holder.cartLine = convertView.findViewById(R.id.cart_bottom_line);
            holder.nameView = (TextView) convertView.findViewById(R.id.shop_cart_name);
            holder.currentPrice = (TextView) convertView.findViewById(R.id.shop_cart_current_price);
            holder.originPrice = (TextView) convertView.findViewById(R.id.shop_cart_origin_price);
            holder.cartStyle = (TextView) convertView.findViewById(R.id.shop_cart_style);
            holder.goodNum = (TextView) convertView.findViewById(R.id.shop_cart_good_num);
            holder.goodImage = (ImageView) convertView.findViewById(R.id.shop_cart_image);
            holder.cartSelect = (IconFontTextView) convertView.findViewById(R.id.shop_cart_select);
            holder.cartDecrease = (ImageButton) convertView.findViewById(R.id.shop_cart_decrease);
            holder.cartAdd = (ImageButton) convertView.findViewById(R.id.shop_cart_add);
            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.item_cart_layout);
            holder.cartSelectLayout = (LinearLayout) convertView.findViewById(R.id.shop_cart_select_lay);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        //初始化按钮的可响应点击事件
        holder.cartAdd.setEnabled(true);
        holder.cartAdd.setClickable(true);
        holder.cartDecrease.setEnabled(true);
        holder.cartDecrease.setClickable(true);

        holder.nameView.setText(item.getItem_name());
        holder.currentPrice.setText(NumberUtil.getFormatPrice(item.getWireless_price()));
        holder.originPrice.setText("￥" + NumberUtil.getFormatPrice(item.getMarket_price()));
        // Strike-through is added to the paint's other flags, such as anti-alias, which stay set.
        holder.originPrice.getPaint().setFlags(holder.originPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // Prices are compared after conversion by NumberUtil.strToLong; when the selling price is
        // equal to or above the market price, e.g. 99 and 99, the struck-through price is hidden.
        if(NumberUtil.strToLong(item.getWireless_price()) >= NumberUtil.strToLong(item.getMarket_price())){
            holder.originPrice.setVisibility(View.GONE);
        }else{
            holder.originPrice.setVisibility(View.VISIBLE);
        }
        // getGoodSource turns the delivery type code into a label, or an empty string for an
        // unknown code.
        holder.cartStyle.setText(getGoodSource(item.getDelivery_type()));
        holder.goodNum.setText(String.valueOf(item.getNumber()));
        // The placeholder is set first so a recycled row never keeps the previous item's picture
        // while loading or when there is no URL.
        holder.goodImage.setImageResource(R.drawable.loading_default_img);
        if (!TextUtils.isEmpty(item.getIcon_url())) {
            MKImage.getInstance().getImage(item.getIcon_url(), MKImage.ImageSize.SIZE_250, holder.goodImage);
        }
        // Only the last row hides its bottom divider.
        if (position == list.size() - 1) {
            holder.cartLine.setVisibility(View.GONE);
        } else {
            holder.cartLine.setVisibility(View.VISIBLE);
        }
        // Reset to unselected first; each branch below then sets both background and text, so no
        // state leaks from a recycled row.
        holder.cartSelect.setBackgroundResource(R.drawable.unselect);
        holder.cartSelect.setText("");
        // In delete-edit mode the check mark shows isDeleteSelect, otherwise isCartSelect; the two
        // flags are kept apart, so each mode shows its own selection.
        if (item.isDeleteEdit()) {
            if (item.isDeleteSelect()) {
                holder.cartSelect.setBackgroundDrawable(null);
                holder.cartSelect.setText(R.string.iconFontChecked);
            } else {
                holder.cartSelect.setBackgroundResource(R.drawable.unselect);
                holder.cartSelect.setText("");
            }
        } else {
            if (item.isCartSelect()) {
                holder.cartSelect.setBackgroundDrawable(null);
                holder.cartSelect.setText(R.string.iconFontChecked);
            } else {
                holder.cartSelect.setBackgroundResource(R.drawable.unselect);
                holder.cartSelect.setText("");
            }
        }
        //+ -按钮是否能点击
        holder.cartAdd.setEnabled(item.isAddEnable());
        holder.cartDecrease.setEnabled(item.isDecreaseEnable());
        // The quantity overrides the flag set on the line above: below 2, e.g. 1, decrease is
        // disabled and greyed; at 2 or more it is enabled even while isDecreaseEnable is false,
        // which is why the click handler checks that flag again.
        if(item.getNumber() < 2){
            holder.cartDecrease.setImageResource(R.drawable.subtract_disable);
            holder.cartDecrease.setEnabled(false);
        }else{
            holder.cartDecrease.setImageResource(R.drawable.subtract_enable);
            holder.cartDecrease.setEnabled(true);
        }
        // A tap opens the detail page, built from the host string resource and this item's uid.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Nav.from(context).toUri("http://"+context.getResources().getString(R.string.host)+"/detail.html?item_uid=" + item.getItem_uid());
            }
        });
        // A long press marks this item for deletion and posts CartDeleteGoodEvent; returning true
        // consumes the press so the click listener does not also fire.
        holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                item.setDeleteSelect(true);
                notifyDataSetChanged();
                CartDeleteGoodEvent event = new CartDeleteGoodEvent(true);
                EventBus.getDefault().post(event);
                return true;
            }
        });
        holder.cartAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared before the request; since each bind enables cartAdd from isAddEnable,
                // the button stays disabled until a callback restores it, which blocks repeated
                // taps.
                item.setAddEnable(false);
                notifyDataSetChanged();
                // Requests number plus one but leaves the local number alone until onSuccess; e.g.
                // at 3 it asks for 4 and keeps showing 3 until the call succeeds.
                MKCartCenter.updateCart(item.getCart_item_uid(), item.getNumber() + 1, new MKBusinessListener() {
                    @Override
                    public void onSuccess(MKBaseObject baseObject) {
                        item.setAddEnable(true);
                        item.setNumber(item.getNumber() + 1);
                        notifyDataSetChanged();
                        // Posted only after a successful change so listeners recompute from the
                        // updated number.
                        CartRefreshEvent event = new CartRefreshEvent(true);
                        EventBus.getDefault().post(event);
                    }

                    // On failure or error only the flag is restored; the quantity shown stays as
                    // it was.
                    @Override
                    public void onFail(MKBaseObject baseObject) {
                        item.setAddEnable(true);
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onError() {
                        item.setAddEnable(true);
                        notifyDataSetChanged();
                    }
                });
            }
        });
        holder.cartDecrease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips taps while a decrease is already running, since the button itself can be
                // enabled at that time.
                if(item.isDecreaseEnable()) {
                    item.setDecreaseEnable(false);
                    notifyDataSetChanged();
                    // Only a quantity above 1 is sent, so the request never asks for 0.
                    if (item.getNumber() > 1) {
                        MKCartCenter.updateCart(item.getCart_item_uid(), item.getNumber() - 1, new MKBusinessListener() {
                            @Override
                            public void onSuccess(MKBaseObject baseObject) {
                                item.setDecreaseEnable(true);
                                item.setNumber(item.getNumber() - 1);
                                notifyDataSetChanged();
                                CartRefreshEvent event = new CartRefreshEvent(true);
                                EventBus.getDefault().post(event);
                            }

                            @Override
                            public void onFail(MKBaseObject baseObject) {
                                item.setDecreaseEnable(true);
                                notifyDataSetChanged();
                            }

                            @Override
                            public void onError() {
                                item.setDecreaseEnable(true);
                                notifyDataSetChanged();
                            }
                        });
                    }
                }
            }
        });
        // The select area toggles the delete mark in delete-edit mode and posts
        // CartDeleteSelectEvent; otherwise it toggles the cart selection and posts
        // CartRefreshEvent.
        holder.cartSelectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.isDeleteEdit()) {
                    item.setDeleteSelect(!item.isDeleteSelect());
                    CartDeleteSelectEvent event = new CartDeleteSelectEvent(true);
                    EventBus.getDefault().post(event);
                } else {
                    item.setCartSelect(!item.isCartSelect());
                    CartRefreshEvent event = new CartRefreshEvent(true);
                    EventBus.getDefault().post(event);
                }
                // Rebinds all rows so the check mark reflects the toggled flag.
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    /**
     * Maps the codes "1", "2" and "3" to labels; any other value, including null, gives an empty
     * string.
     */
    private String getGoodSource(String type) {
        String result = "";
        if ("1".equals(type)) {
            result = "一般进口";
        } else if ("2".equals(type)) {
            result = "保税区发货";
        } else if ("3".equals(type)) {
            result = "海外直邮";
        }
        return result;
    }

    /**
     * Caches the row's child views; stored as the tag of the inflated view.
     */
    private class ViewHolder {
        public View cartLine;
        public TextView nameView;
        public TextView currentPrice;
        public TextView originPrice;
        public TextView cartStyle;
        public TextView goodNum;
        public ImageView goodImage;
        public IconFontTextView cartSelect;
        public ImageButton cartDecrease;
        public ImageButton cartAdd;
        public RelativeLayout itemLayout;
        public LinearLayout cartSelectLayout;
    }
}
