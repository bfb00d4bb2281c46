/*
 * Shows a panel for choosing one SKU of the item held by DetailActivity, along with a quantity,
 * and returns the choice through SkuListener. On each resume, initView reads the item and fills in
 * the price range, the attribute chip rows and the quantity label. It also rebuilds selectSet and
 * selectProperty from the properties' selected flags. Chip taps in onClick flip those flags,
 * rebuild the two collections and, once every attribute name has a choice, show the matching SKU's
 * price through getItemSku. The confirm, cart and buy buttons run skuSelect, which checks the
 * selection and the limits, calls the listener and removes the fragment tagged "sku".
 */
package com.lorbefen.mall.fragment;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilelia.lib.business.item.get.MKItem;
import com.brilelia.lib.business.item.get.MKItemSku;
import com.brilelia.lib.business.item.get.MKItemSkuProperty;
import com.brilelia.lib.foundation.network.MKImage;
import com.brilelia.uikit.component.BrickLayout;
import com.lorbefen.mall.R;
import com.lorbefen.mall.activity.DetailActivity;
import com.lorbefen.mall.utils.NumberUtil;
import com.lorbefen.mall.utils.UIUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class SkuFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Container that gets one inflated sku_item row per distinct attribute name; initView empties
     * it before refilling it.
     */
    private LinearLayout attrLayout;
    /**
     * Holds the chosen quantity as text, which every handler parses back with NumberUtil.strToInt
     * before comparing or changing it.
     */
    private TextView  numberText;
    private MKItem item;
    public SkuListener skuListener;
    /**
     * Property objects whose selected flag is set, at most one per chip; getItemSku and
     * isSkuHaveGood match SKUs against this list.
     */
    private ArrayList<MKItemSkuProperty> selectProperty = new ArrayList<>();
    /**
     * Distinct attribute names from the item's property list; its size is the number of choices
     * needed before a SKU counts as fully selected.
     */
    private Set<String> attrSet = new HashSet<String>();
    /**
     * Names of the attribute groups that currently have a chip selected; comparing its size with
     * attrSet tells whether the selection is complete.
     */
    private Set<String> selectSet = new HashSet<String>();
    private ImageView skuImage;
    /**
     * One of the DetailActivity action constants; initView reloads it from the arguments, and the
     * cart and buy buttons overwrite it until the next resume.
     */
    private int action = 0;


    /**
     * Callback that receives the picked SKU (null when the panel is closed), the quantity and the
     * action that ended the panel.
     */
    public interface SkuListener{
        void getSkuUid(MKItemSku mkItemSku,int num,int action);
    }

    /**
     * Stores the action in the fragment arguments rather than a field, so initView can read it
     * back with getArguments on every resume.
     */
    public static SkuFragment getInstance(int action) {
        SkuFragment skuFragment  = new SkuFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("action",action);
        skuFragment.setArguments(bundle);
        return skuFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // The parent is passed as null, so layout params from the root of fragment_sku are not
        // applied; the views inside are later found through the activity instead of this view.
        return inflater.inflate(R.layout.fragment_sku, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Views are looked up with getActivity().findViewById, so they must already be attached;
        // running initView here also refreshes the panel each time it comes back.
        initView();
    }

    public void setSkuListener(SkuListener skuListener){
        this.skuListener = skuListener;
    }

    /**
     * Runs on every onResume and rebuilds all views from DetailActivity.mkItem. The attribute rows,
     * selectSet and selectProperty are cleared first and rebuilt from the properties' selected
     * flags, so a second resume shows each row once and keeps the choice.
     */
    private void initView(){

        item = ((DetailActivity)getActivity()).mkItem;
        action = getArguments().getInt("action");
        // These ids resolve inside the activity's whole hierarchy, so they must be unique across
        // the activity and the fragment layout.
        attrLayout = (LinearLayout)getActivity().findViewById(R.id.sku_item_attr);
        numberText = (TextView)getActivity().findViewById(R.id.sku_number);

        // ITEM_SELECT_ACTION shows the cart and buy button pair; every other action shows the
        // single-confirm bottom bar.
        if(action==DetailActivity.ITEM_SELECT_ACTION){
            getActivity().findViewById(R.id.sku_bottom_layout).setVisibility(View.GONE);
            getActivity().findViewById(R.id.sku_buy_bottom_layout).setVisibility(View.VISIBLE);
        }else{
            getActivity().findViewById(R.id.sku_bottom_layout).setVisibility(View.VISIBLE);
            getActivity().findViewById(R.id.sku_buy_bottom_layout).setVisibility(View.GONE);
        }

        //一系列绑定
        getActivity().findViewById(R.id.sku_close).setOnClickListener(this);//关闭
        getActivity().findViewById(R.id.sku_minus).setOnClickListener(this);//减号
        getActivity().findViewById(R.id.sku_plus).setOnClickListener(this);//加号
        getActivity().findViewById(R.id.sku_confirm).setOnClickListener(this);//确定
        getActivity().findViewById(R.id.sku_root).setOnClickListener(this);//根布局
        getActivity().findViewById(R.id.sku_add_cart).setOnClickListener(this);//加入购物车
        getActivity().findViewById(R.id.sku_now_buy).setOnClickListener(this);//立即购买

        skuImage = (ImageView)getActivity().findViewById(R.id.sku_pic);

        // Only the first image is shown, and only when the list is non-null and non-empty; a chip
        // selection can later replace it with the SKU's own image.
        if(item.getItem_image_list()!=null && item.getItem_image_list().length>0){
            MKImage.getInstance().getImage(item.getItem_image_list()[0].getImage_url(),MKImage.ImageSize.SIZE_250,skuImage);
        }
        ((TextView)getActivity().findViewById(R.id.sku_title)).setText(item.getItem_name());

        //判断数量
        if(NumberUtil.strToInt(numberText.getText().toString())<=1){
            // The minus button is greyed out and disabled at a quantity of 1 or less, so the count
            // cannot be lowered below 1 from here.
            getActivity().findViewById(R.id.sku_minus).setBackgroundResource(R.drawable.sku_minus_disable);
            getActivity().findViewById(R.id.sku_minus).setEnabled(false);
        }else{
            getActivity().findViewById(R.id.sku_minus).setBackgroundResource(R.drawable.sku_minus_enable);
            getActivity().findViewById(R.id.sku_minus).setEnabled(true);
        }

        ArrayList<Long> prices = new ArrayList<>();
        ArrayList<Long> marketPrices = new ArrayList<>();
        ArrayList<Double> discountList = new ArrayList<>();

        // Collects each SKU's wireless price, market price and their ratio; for example, 8000
        // against 10000 gives 0.8, which counts as a discount.
        for(MKItemSku itemSku:item.getItem_sku_list()){
            //取出最大、最小、打折后的价格，以供计算
            prices.add(itemSku.getWireless_price());//打折后的价格
            marketPrices.add(itemSku.getMarket_price());//原价
            // The 1D factor forces double division, so 8000/10000 becomes 0.8 instead of the
            // integer 0.
            discountList.add(1D*itemSku.getWireless_price()/itemSku.getMarket_price());//打折率
        }

        // When all SKUs share one price, a single formatted value is shown; with prices 1990 and
        // 2990, the label shows the formatted min, a tilde, then the formatted max.
        if(NumberUtil.getLongMin(prices).longValue() == NumberUtil.getLongMax(prices).longValue()){
            ((TextView)getActivity().findViewById(R.id.sku_price)).setText(NumberUtil.getFormatPrice(NumberUtil.getLongMin(prices)));
        }else{
            ((TextView)getActivity().findViewById(R.id.sku_price)).setText(
                    NumberUtil.getFormatPrice(NumberUtil.getLongMin(prices))+"~"+NumberUtil.getFormatPrice(NumberUtil.getLongMax(prices)));
        }

        // The original price is hidden only when even the lowest ratio is at least 1, meaning that
        // no SKU sells below its market price.
        if(NumberUtil.getDoubleMin(discountList)>=1){
            getActivity().findViewById(R.id.sku_origin_price).setVisibility(View.GONE);
        }else{
            getActivity().findViewById(R.id.sku_origin_price).setVisibility(View.VISIBLE);
        }

        if(NumberUtil.getLongMin(marketPrices).longValue()==NumberUtil.getLongMax(marketPrices).longValue()){
            ((TextView)getActivity().findViewById(R.id.sku_origin_price)).setText("￥"+NumberUtil.getFormatPrice(NumberUtil.getLongMin(marketPrices)));
        }else{
            ((TextView)getActivity().findViewById(R.id.sku_origin_price)).setText("￥"+NumberUtil.getFormatPrice(NumberUtil.getLongMin(marketPrices)) + "~" + NumberUtil.getFormatPrice(NumberUtil.getLongMax(marketPrices)));

        }

        ((TextView)getActivity().findViewById(R.id.sku_origin_price)).getPaint().setFlags(Paint.ANTI_ALIAS_FLAG|Paint.STRIKE_THRU_TEXT_FLAG);

        // Statuses 1, 2, 3, 5 and 6 grey out both purchase buttons and make them unclickable, and
        // status 4 enables them; any other value leaves the buttons as they were.
        switch (item.getStatus()){
            case 1:
            case 2:
            case 3:
            case 5:
            case 6:
                getActivity().findViewById(R.id.sku_add_cart).setBackgroundResource(R.drawable.shape_full_gray);
                getActivity().findViewById(R.id.sku_add_cart).setClickable(false);
                ((TextView)getActivity().findViewById(R.id.sku_add_cart)).setTextColor(Color.WHITE);


                getActivity().findViewById(R.id.sku_now_buy).setBackgroundResource(R.drawable.shape_full_gray);
                getActivity().findViewById(R.id.sku_now_buy).setClickable(false);
                break;
            case 4:
                getActivity().findViewById(R.id.sku_add_cart).setBackgroundResource(R.drawable.shape_border_red);
                getActivity().findViewById(R.id.sku_add_cart).setClickable(true);
                ((TextView)getActivity().findViewById(R.id.sku_add_cart)).setTextColor(getResources().getColor(R.color.themeColor));

                getActivity().findViewById(R.id.sku_now_buy).setBackgroundResource(R.drawable.shape_ring_full_red);
                getActivity().findViewById(R.id.sku_now_buy).setClickable(true);
                break;
        }


        attrLayout.removeAllViews();
        selectSet.clear();
        selectProperty.clear();
        // Items without custom properties skip the chip rows entirely, so attrSet stays empty and
        // selectSet.size()==attrSet.size() holds trivially.
        if (item.getSku_property_list() != null && item.getSku_property_list().length > 0){//有自定义属性

            for(MKItemSkuProperty mkItemSkuProperty:item.getSku_property_list()){
                attrSet.add(mkItemSkuProperty.getName());//将属性放进集合
            }

            // HashSet iteration order is unspecified, so the rows may not appear in the order the
            // names have in the property list.
            for(String attr:attrSet){
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.sku_item, null);
                BrickLayout brickLayout = (BrickLayout)view.findViewById(R.id.sku_item_layout);
                // The tag carries the attribute name on the row's chip container.
                brickLayout.setTag(attr);
                ((TextView) view.findViewById(R.id.sku_item_name)).setText(attr + ":");

                // The full property list is scanned once per name, and only properties with that
                // name become chips in this row.
                for (MKItemSkuProperty mkItemSkuProperty : item.getSku_property_list()) {
                    // With exactly one property in the whole list, it is selected automatically,
                    // so a single-option item starts fully chosen.
                    if(item.getSku_property_list().length==1){
                        mkItemSkuProperty.setSelected(true);
                    }
                    if(TextUtils.equals(attr, mkItemSkuProperty.getName())) {
                        TextView skuItemAttr = (TextView) getActivity().getLayoutInflater().inflate(R.layout.sku_item_attr,null);
                        // The property object is kept as the chip's tag; onClick's default branch
                        // reads it back to know which value was tapped.
                        skuItemAttr.setTag(mkItemSkuProperty);
                        skuItemAttr.setOnClickListener(this);

                        skuItemAttr.setText(mkItemSkuProperty.getValue());
                        if(mkItemSkuProperty.isSelected()){

                            skuItemAttr.setTextColor(getResources().getColor(R.color.themeColor));
                            skuItemAttr.setBackgroundResource(R.drawable.shape_sku_red);
                            selectSet.add(mkItemSkuProperty.getName());
                            selectProperty.add(mkItemSkuProperty);

                            // Reached when the last missing group gets its selected chip; the
                            // price then switches from the range to the matched SKU's own prices.
                            if(selectSet.size()==attrSet.size()){
                                MKItemSku selectedSku = getItemSku(selectProperty);
                                if(selectedSku!=null){
                                    ((TextView) getActivity().findViewById(R.id.sku_price)).setText(NumberUtil.getFormatPrice(selectedSku.getWireless_price()));//无线价格
                                    // The struck-through market price is hidden when the SKU's
                                    // wireless price is not below it.
                                    if(selectedSku.getWireless_price()>=selectedSku.getMarket_price()){
                                        getActivity().findViewById(R.id.sku_origin_price).setVisibility(View.GONE);
                                    }else{
                                        getActivity().findViewById(R.id.sku_origin_price).setVisibility(View.VISIBLE);
                                    }

                                    ((TextView)getActivity().findViewById(R.id.sku_origin_price)).setText("¥"+NumberUtil.getFormatPrice(selectedSku.getMarket_price()));

                                    ((TextView)getActivity().findViewById(R.id.sku_origin_price)).getPaint().setFlags(
                                            Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
                                }


                            }

                        }


                        brickLayout.addView(skuItemAttr);
                    }
                }
                attrLayout.addView(view);
            }
        }
        // Builds the quantity hint from the sale limits; for example, min 2, max 10 and per-person
        // 5 give "数量（2件起购，每单限购10件，每人限购5件）".
        TextView numberTv  = (TextView)getActivity().findViewById(R.id.number);
        StringBuilder numberSB = new StringBuilder("数量（");

        boolean isSale = false;
        if(item.getSale_min_num()>0){
            numberSB.append(item.getSale_min_num()+"件起购");
            // The quantity text is reset to the minimum on every resume, so a count chosen before
            // leaving the panel is replaced here.
            numberText.setText(String.valueOf(item.getSale_min_num()));
            isSale = true;
        }
        // The per-order maximum is added only when a minimum is also set and the maximum is not
        // below it; with min 0, a max of 10 is left out of the label.
        if(item.getSale_min_num()>0 && item.getSale_max_num()>0 && item.getSale_max_num()>=item.getSale_min_num()){

                if(isSale){
                    numberSB.append("，");
                }
                numberSB.append("每单限购"+item.getSale_max_num()+"件");
            isSale = true;
        }
        if(item.getLimit_buy_count()>0){
            if(isSale){
                numberSB.append("，");
            }
            numberSB.append("每人限购"+item.getLimit_buy_count()+"件");
            isSale = true;
        }
        numberSB.append("）");
        // With no limits, the label keeps its layout text, because the bare "数量（）" built here is
        // never shown.
        if(isSale){

            numberTv.setText(numberSB.toString());
        }
    }

    @Override
    public void onClick(View view) {
        MKItemSkuProperty mkItemSkuProperty;
        switch (view.getId()) {
            case R.id.sku_close:
                // Closing reports a null SKU with the ITEM_SELECT_SHOW action and the current
                // count, so the activity learns the panel closed without a choice.
                action = DetailActivity.ITEM_SELECT_SHOW;
                skuListener.getSkuUid(null,NumberUtil.strToInt(numberText.getText().toString()),action);
                hideSkuFragment();
                break;
            case R.id.sku_confirm://弹窗确定按钮
                // Confirm reuses the action loaded from the arguments, or the one a cart or buy
                // tap stored earlier.
                skuSelect(action);
                break;
            case R.id.sku_add_cart:
                action = DetailActivity.ADD_CART_ACTION;
                skuSelect(action);
                break;
            case R.id.sku_now_buy:
                action = DetailActivity.NOW_BUY_ACTION;
                skuSelect(action);
                break;
            case R.id.sku_minus://数量减1
                // Lowering only happens above 1; for example, with a minimum of 3, a count of 3
                // shows the minimum toast and stays 3, while 4 becomes 3.
                if(NumberUtil.strToInt(numberText.getText().toString())>1) {
                    if (NumberUtil.strToInt(numberText.getText().toString()) <= item.getSale_min_num() && item.getSale_min_num() > 0) {
                        UIUtil.toast(getActivity(), "该商品" + item.getSale_min_num() + "件起售哦");
                        return;
                    }
                    getActivity().findViewById(R.id.sku_minus).setBackgroundResource(R.drawable.sku_minus_enable);
                    getActivity().findViewById(R.id.sku_minus).setEnabled(true);
                    numberText.setText(String.valueOf(NumberUtil.strToInt(numberText.getText().toString()) - 1));
                    if(NumberUtil.strToInt(numberText.getText().toString())<=1){
                        getActivity().findViewById(R.id.sku_minus).setBackgroundResource(R.drawable.sku_minus_disable);
                        getActivity().findViewById(R.id.sku_minus).setEnabled(false);
                    }else{
                        getActivity().findViewById(R.id.sku_minus).setBackgroundResource(R.drawable.sku_minus_enable);
                        getActivity().findViewById(R.id.sku_minus).setEnabled(true);
                    }
                }
                break;
            case R.id.sku_plus:
                // Raising needs a matching SKU for the current selection, because the stock cap
                // comes from that SKU; getItemSku ignores stock, so an out-of-stock SKU reaches
                // the stock test below.
                MKItemSku sku = getItemSku(selectProperty);
                if(sku==null){
                    UIUtil.toast(getActivity(), "请选择商品哦");
                    return;
                }
                // The count rises only while below stock; for example, with stock 5 and a
                // per-order max of 3, a count of 3 shows the max toast and does not rise.
                if(NumberUtil.strToInt(numberText.getText().toString())<sku.getStock_num()){
                    if (NumberUtil.strToInt(numberText.getText().toString()) >= item.getSale_max_num() && item.getSale_max_num()>0) {

                        UIUtil.toast(getActivity(), "该商品最多购买" + item.getSale_max_num() + "件哦");
                        return;
                    }
                    if (NumberUtil.strToInt(numberText.getText().toString()) >= item.getLimit_buy_count() && item.getLimit_buy_count()>0) {

                        UIUtil.toast(getActivity(), "该商品最多购买" + item.getLimit_buy_count() + "件哦");
                        return;
                    }
                    numberText.setText(String.valueOf(NumberUtil.strToInt(numberText.getText().toString())+1));

                    if(NumberUtil.strToInt(numberText.getText().toString())<=1){
                        getActivity().findViewById(R.id.sku_minus).setBackgroundResource(R.drawable.sku_minus_disable);
                        getActivity().findViewById(R.id.sku_minus).setEnabled(false);
                    }else{
                        getActivity().findViewById(R.id.sku_minus).setBackgroundResource(R.drawable.sku_minus_enable);
                        getActivity().findViewById(R.id.sku_minus).setEnabled(true);
                    }
                }else{
                    UIUtil.toast(getActivity(), "最大库存了");
                }

                break;


            default://下方的商品特性筛选
                // Chips carry a MKItemSkuProperty tag; a clicked view whose tag is null, which
                // includes sku_root unless a tag is set on it elsewhere, returns without any
                // change.
                mkItemSkuProperty = (MKItemSkuProperty)view.getTag();

                if(mkItemSkuProperty == null){
                    return;
                }
                // Selecting a chip clears every sibling in the same BrickLayout, so each attribute
                // row holds at most one selected value; tapping a selected chip deselects it.
                if (!mkItemSkuProperty.isSelected()) {
                    // The cast relies on initView having added each chip directly to a
                    // BrickLayout.
                    BrickLayout brickLayout = (BrickLayout)view.getParent();
                    int count =  brickLayout.getChildCount();
                    for(int i = 0; i< count; i++){
                        View child = brickLayout.getChildAt(i);

                        if(child==view){
                            ((TextView)view).setTextColor(getResources().getColor(R.color.themeColor));
                            view.setBackgroundResource(R.drawable.shape_sku_red);
                            mkItemSkuProperty.setSelected(true);
                        }else{
                            ((TextView)child).setTextColor(getResources().getColor(R.color.default_gray_6));
                            child.setBackgroundResource(R.drawable.shape_sku_black);
                            ((MKItemSkuProperty)child.getTag()).setSelected(false);
                        }
                    }
                } else {
                    ((TextView)view).setTextColor(getResources().getColor(R.color.default_gray_6));
                    view.setBackgroundResource(R.drawable.shape_sku_black);
                    mkItemSkuProperty.setSelected(false);
                }

                // Rebuilds selectProperty and selectSet from the selected flags, so selectProperty
                // holds at most one entry per chip and selectSet names only the groups that have a
                // value chosen.
                selectSet.clear();
                // selectProperty keeps its insertion order, but matching in getItemSku checks each
                // pair against all of a SKU's properties, so the order does not change the result.
                for(MKItemSkuProperty property:item.getSku_property_list()){
                    if(property.isSelected()){
                        if(!selectProperty.contains(property)) {
                            selectProperty.add(property);
                        }
                        selectSet.add(property.getName());
                    }else{
                        selectProperty.remove(property);
                    }
                }

                // The price and image update only once every attribute group has a choice; a
                // partial selection leaves the previous price text in place.
                if(selectSet.size()==attrSet.size()){
                    MKItemSku selectedSku = getItemSku(selectProperty);
                    if(selectedSku!=null){
                        ((TextView) getActivity().findViewById(R.id.sku_price)).setText(NumberUtil.getFormatPrice(selectedSku.getWireless_price()));
                        if(selectedSku.getWireless_price()>=selectedSku.getMarket_price()){
                            getActivity().findViewById(R.id.sku_origin_price).setVisibility(View.GONE);
                        }else{
                            getActivity().findViewById(R.id.sku_origin_price).setVisibility(View.VISIBLE);
                        }

                        ((TextView)getActivity().findViewById(R.id.sku_origin_price)).setText("¥"+NumberUtil.getFormatPrice(selectedSku.getMarket_price()));

                        ((TextView)getActivity().findViewById(R.id.sku_origin_price)).getPaint().setFlags(
                                Paint.ANTI_ALIAS_FLAG|Paint.STRIKE_THRU_TEXT_FLAG
                        );

                        // A SKU without its own image URL keeps whatever image is already shown.
                        if(!TextUtils.isEmpty(selectedSku.getImage_url())){
                            MKImage.getInstance().getImage(selectedSku.getImage_url(),MKImage.ImageSize.SIZE_250,skuImage);
                        }
                    }
                }
                break;
        }
    }


    /**
     * The parameter shadows the action field; it is what gets passed to the listener.
     */
    private void skuSelect(int action){
        // Works on a copy, so removing the chosen names below leaves attrSet intact for later
        // checks.
        Set<String> set = new HashSet<String>();

        for(String str:attrSet){
            set.add(str);
        }

        // Lists the attribute names that have no choice yet, for example "请选择颜色 尺码 ". If selectSet
        // covers every name, the prompt is skipped.
        if(selectSet.size()!=attrSet.size()){
            for(String str:selectSet){
                if(attrSet.contains(str)){
                    set.remove(str);
                }
            }
            StringBuffer stringBuffer = new StringBuffer();
            Object[] objects = set.toArray();
            for(Object o:objects){
                stringBuffer.append(o.toString()+" ");
            }
            if(objects.length>0){
                UIUtil.toast(getActivity(), "请选择"+stringBuffer.toString());
                return;
            }
        }

        // Picks the first SKU that matches the selection and has stock; with no properties at all,
        // an empty selection matches the first SKU that has no properties, without any stock
        // check.
        for(MKItemSku itemSku:item.getItem_sku_list()){
            if(this.isSkuHaveGood(selectProperty,itemSku)){
                // The quantity limits are checked again at submit time, because the count can come
                // from text set elsewhere, such as the minimum written in initView.
                if(NumberUtil.strToInt(numberText.getText().toString())<item.getSale_min_num() && item.getSale_min_num()>0){
                    UIUtil.toast(getActivity(), "该商品" + item.getSale_min_num() + "件起售哦");
                    return;
                }
                if(NumberUtil.strToInt(numberText.getText().toString())>item.getSale_max_num() && item.getSale_max_num()>0 ){
                    UIUtil.toast(getActivity(), "该商品最多购买" + item.getSale_max_num() + "件哦");
                    return;
                }

                // The listener is called before the fragment is removed, so it still runs while
                // getActivity() is attached.
                skuListener.getSkuUid(itemSku, NumberUtil.strToInt(numberText.getText().toString()),action);
                hideSkuFragment();
                return;
            }
        }
        // Reached when no SKU both matches the selection and has positive stock.
        UIUtil.toast(getActivity(), "该商品没有库存了");
    }


    private boolean isSkuHaveGood(ArrayList<MKItemSkuProperty> propertys, MKItemSku itemSku){
        // A SKU only counts as a match when it has exactly as many properties as are selected, so
        // a partial selection never matches.
        if(propertys.size() != itemSku.getSku_property_list().length){
            return false;
        }
        boolean result[] = new boolean[propertys.size()];

        for(boolean matched:result){
            matched = false;
        }

        for (int i = 0; i < propertys.size(); i++){
            MKItemSkuProperty mkItemSkuProperty = propertys.get(i);
            for(int j =0; j < propertys.size(); j++){
                // Both the name and the value must be equal, and the SKU's stock must be above
                // zero, for this selected pair to be marked as found.
                if(TextUtils.equals(mkItemSkuProperty.getName(), itemSku.getSku_property_list()[j].getName())
                        && TextUtils.equals(mkItemSkuProperty.getValue(), itemSku.getSku_property_list()[j].getValue())
                        ){
                    if(itemSku.getStock_num()>0){
                        result[i] =true;
                    }
                }
            }
        }
        // Returns true only when every selected pair was found; an empty selection leaves the
        // array empty and yields true.
        for(boolean matched:result){
            if(!matched){
                return false;
            }
        }
        return true;
    }


    /**
     * Unlike isSkuHaveGood, this ignores stock and returns the first SKU whose properties contain
     * every selected name/value pair. A SKU with another number of properties than the selection
     * is skipped, so a selection that no SKU's size matches yields null.
     */
    private  MKItemSku getItemSku(ArrayList<MKItemSkuProperty> propertys){
        for(MKItemSku itemSku:item.getItem_sku_list()){
            if(propertys.size()!=itemSku.getSku_property_list().length){
                continue;
            }
            boolean result[] = new boolean[propertys.size()];

            for(boolean matched:result){
                matched = false;
            }
            for (int i = 0; i < propertys.size(); i++){
                MKItemSkuProperty mkItemSkuProperty = propertys.get(i);
                for(int j =0; j < propertys.size(); j++){
                    if(TextUtils.equals(mkItemSkuProperty.getName(), itemSku.getSku_property_list()[j].getName())
                            && TextUtils.equals(mkItemSkuProperty.getValue(), itemSku.getSku_property_list()[j].getValue())
                            ){
                        result[i] =true;
                    }
                }
            }

            // ANDs all the per-pair results; any pair with no counterpart in this SKU makes flag
            // false, and the loop moves on to the next SKU.
            boolean flag = true;
            for(boolean matched:result){
                flag = flag && matched;
            }

            if(flag){
                return itemSku;
            }

        }
        return null;
    }

    /**
     * Hides the activity's backFrameLayout and removes the fragment found under the "sku" tag, so
     * the panel has to be added with that tag.
     */
    private void hideSkuFragment(){
        ((DetailActivity)getActivity()).backFrameLayout.setVisibility(View.GONE);
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.push_bottom_in,R.anim.push_bottom_out);
        // commitAllowingStateLoss lets the removal go through even after the activity has saved
        // its state, where a plain commit would throw.
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE).remove(
                getActivity().getSupportFragmentManager().findFragmentByTag("sku")
        ).commitAllowingStateLoss();
    }
}
