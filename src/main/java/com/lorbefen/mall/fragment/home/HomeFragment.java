/*
 * Shows a home page built from a server-described list of components, first from a locally cached
 * copy of the last response and then from a fresh network fetch. onActivityCreated binds the
 * views, renders any cached JSON, then requests the home URL; a successful response with a data
 * object is stored under the same storage key, and the content column is cleared and rebuilt by
 * setupView. setupView walks the component array and maps each valueType, plus a nested type for
 * cards and products, to a view appended in array order to one vertical container. Scrolling fades
 * in the search bar background and sets isTop, which gates pull-to-refresh; a refresh reruns the
 * same fetch.
 */
package com.lorbefen.mall.fragment.home;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.brilelia.lib.foundation.device.MKDevice;
import com.brilelia.lib.foundation.network.MKNetwork;
import com.brilelia.lib.foundation.storage.MKStorage;
import com.brilelia.uikit.component.pulltorefresh.PtrClassicFrameLayout;
import com.brilelia.uikit.component.pulltorefresh.PtrDefaultHandler;
import com.brilelia.uikit.component.pulltorefresh.PtrFrameLayout;
import com.lorbefen.mall.R;
import com.lorbefen.mall.activity.CaptureActivity;
import com.lorbefen.mall.activity.SearchActivity;
import com.lorbefen.mall.application.CompanyConfiguration;
import com.lorbefen.mall.custom.MyTouchScrollView;
import com.lorbefen.mall.fragment.BaseFragment;
import com.lorbefen.mall.fragment.home.component.ComponentStyle3_1;
import com.lorbefen.mall.fragment.home.component.ComponentStyle3_3;
import com.lorbefen.mall.fragment.home.component.ComponentStyle3_4;
import com.lorbefen.mall.fragment.home.component.ComponentStyle4_1;
import com.lorbefen.mall.fragment.home.component.ComponentStyle4_2;
import com.lorbefen.mall.fragment.home.component.ComponentStyle4_3;
import com.lorbefen.mall.fragment.home.component.ComponentStyle4_4;
import com.lorbefen.mall.fragment.home.component.ComponentStyle4_6;
import com.lorbefen.mall.fragment.home.component.ComponentStyle4_7;
import com.lorbefen.mall.fragment.home.component.ComponentStyle4_8;
import com.lorbefen.mall.fragment.home.component.ComponentTitle;
import com.lorbefen.mall.fragment.home.component.FourItemNav;
import com.lorbefen.mall.fragment.home.component.Image;
import com.lorbefen.mall.fragment.home.component.ImageBanner;
import com.lorbefen.mall.fragment.home.component.ItemStyle1;
import com.lorbefen.mall.fragment.home.component.ItemStyle2;
import com.lorbefen.mall.fragment.home.component.Marquee;
import com.lorbefen.mall.utils.AndroidUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives clicks from the scan and search buttons, which initView registers with this fragment as
 * listener.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener {

    public static String TAG = HomeFragment.class.getName();
    /**
     * Starts true, as the page opens at the top, and is then set by the scroll listener, which
     * checkCanDoRefresh reads.
     */
    private boolean isTop = true;
    private PtrClassicFrameLayout refreshLayout;
    private MyTouchScrollView mScrollView;
    /**
     * Vertical container that receives one child per rendered component; both the cache and
     * network paths empty it before rebuilding so components are not stacked twice.
     */
    private LinearLayout mContent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout; views are looked up later in initView through the activity,
        // once this hierarchy is attached.
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must run first: displayCacheData writes into mContent and syncHttpData calls
        // refreshLayout, both of which are null until it binds them. Cached content is then shown
        // at once and replaced when the network answers.
        initView();
        displayCacheData();
        //network sync data
        syncHttpData();
    }

    private void displayCacheData() {
        // Same key that syncHttpData writes; it holds the whole response, not just its data
        // object.
        String result = MKStorage.getStringValue("homepage",null);
        if(result != null){
            // The container is emptied before parsing, so a cached string that fails to parse
            // leaves the page blank until the network result arrives.
            mContent.removeAllViews();
            try {
                setupView(new JSONObject(result).optJSONObject("data"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void syncHttpData() {
        // Used both for the first load and for every pull-to-refresh, since onRefreshBegin calls
        // this same method.
        showLoading(false);
        MKNetwork.getInstance().get(CompanyConfiguration.getInstance().getHomeUrl(),null, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                hideLoading();
                // Called in both callbacks so the pull-to-refresh header is released whether the
                // request came from onActivityCreated or from a pull.
                refreshLayout.refreshComplete();
                // A response without a data object changes nothing, so views already built from
                // the cache stay on screen.
                if(jsonObject.optJSONObject("data") != null){
                    //cache http data
                    MKStorage.setStringValue("homepage",jsonObject.toString());
                    mContent.removeAllViews();
                    setupView(jsonObject.optJSONObject("data"));
                }
            }
            @Override
            public void onError() {
                hideLoading();
                // On failure the current content, cached or from an earlier fetch, is left in
                // place.
                refreshLayout.refreshComplete();
            }
        });
    }

    private void setupView(JSONObject data) {
        // A missing or empty component array adds no views and skips the gc request below.
        JSONArray componentArray = data.optJSONArray("component");
        if(componentArray != null && componentArray.length() > 0){
            JSONObject jsonObject;
            String valueType;
            for(int i = 0; i < componentArray.length(); i++){
                // Each component has its own try, so one malformed entry is skipped and the rest
                // still render in order.
                try {
                    jsonObject = componentArray.getJSONObject(i);
                    // imageBanner, fourItemNav and image receive the whole component object, while
                    // card, marquee, product and componentTitle receive its nested value object.
                    valueType = jsonObject.optString("valueType");
                    if("imageBanner".equals(valueType)){
                        // Height keeps a 640:368 ratio to the screen width in integer pixels; with
                        // COMPLEX_UNIT_PX applyDimension returns the value unchanged, so a 1080 px
                        // wide screen gives 1080 * 368 / 640 = 621 px.
                        mContent.addView(new ImageBanner(getActivity()).setData(jsonObject).getView(),
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, MKDevice.getScreenWidth() * 368 / 640, getActivity().getResources().getDisplayMetrics()));
                    }else if("fourItemNav".equals(valueType)){
                        mContent.addView(new FourItemNav(getActivity()).setData(jsonObject).getView(),
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                    }else if("card".equals(valueType)){
                        // If value is absent, json is null and the optString call throws; the
                        // catch below then skips this card. A type matching none of the branches
                        // adds nothing.
                        JSONObject json = jsonObject.optJSONObject("value");
                        if("style4-1".equals(json.optString("type"))){
                            // Quarter-width height: a 1080 px screen gives 270 px.
                            mContent.addView(new ComponentStyle4_1(getActivity()).setData(json).getView(),
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, MKDevice.getScreenWidth() / 4, getActivity().getResources().getDisplayMetrics()));
                        }else if("style4-2".equals(json.optString("type"))){
                            mContent.addView(new ComponentStyle4_2(getActivity()).setData(json).getView(),
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, MKDevice.getScreenWidth() / 4, getActivity().getResources().getDisplayMetrics()));
                        }else if("style4-3".equals(json.optString("type"))){
                            // Half-width height, 540 px on a 1080 px screen; style4-4 and style4-6
                            // to style4-8 use the same height.
                            mContent.addView(new ComponentStyle4_3(getActivity()).setData(json).getView(),
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, MKDevice.getScreenWidth() / 2, getActivity().getResources().getDisplayMetrics()));
                        }else if("style4-4".equals(json.optString("type"))){
                            mContent.addView(new ComponentStyle4_4(getActivity()).setData(json).getView(),
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, MKDevice.getScreenWidth() / 2, getActivity().getResources().getDisplayMetrics()));
                        }else if("style4-5".equals(json.optString("type"))){
                            // style4-5 is drawn by ComponentStyle4_2, the same class as style4-2,
                            // but at half the screen width instead of a quarter.
                            mContent.addView(new ComponentStyle4_2(getActivity()).setData(json).getView(),
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, MKDevice.getScreenWidth() / 2, getActivity().getResources().getDisplayMetrics()));
                        }else if("style4-6".equals(json.optString("type"))){
                            mContent.addView(new ComponentStyle4_6(getActivity()).setData(json).getView(),
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, MKDevice.getScreenWidth() / 2, getActivity().getResources().getDisplayMetrics()));
                        }else if("style4-7".equals(json.optString("type"))){
                            mContent.addView(new ComponentStyle4_7(getActivity()).setData(json).getView(),
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, MKDevice.getScreenWidth() / 2, getActivity().getResources().getDisplayMetrics()));
                        }else if("style4-8".equals(json.optString("type"))){
                            mContent.addView(new ComponentStyle4_8(getActivity()).setData(json).getView(),
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, MKDevice.getScreenWidth() / 2, getActivity().getResources().getDisplayMetrics()));
                        }else if("style3-1".equals(json.optString("type"))){
                            // One third of the screen width, 360 px on a 1080 px screen.
                            mContent.addView(new ComponentStyle3_1(getActivity()).setData(json).getView(),
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, MKDevice.getScreenWidth() / 3, getActivity().getResources().getDisplayMetrics()));
                        }else if("style3-2".equals(json.optString("type"))){
                            // style3-2 reuses ComponentStyle3_1 at two thirds of the width.
                            // Division happens first, so 1081 px gives 1081 / 3 = 360, then 720
                            // px.
                            mContent.addView(new ComponentStyle3_1(getActivity()).setData(json).getView(),
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, MKDevice.getScreenWidth() / 3 * 2, getActivity().getResources().getDisplayMetrics()));
                        }else if("style3-3".equals(json.optString("type"))){
                            mContent.addView(new ComponentStyle3_3(getActivity()).setData(json).getView(),
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, MKDevice.getScreenWidth() / 3 * 2, getActivity().getResources().getDisplayMetrics()));
                        }else if("style3-4".equals(json.optString("type"))){
                            mContent.addView(new ComponentStyle3_4(getActivity()).setData(json).getView(),
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, MKDevice.getScreenWidth() / 3 * 2, getActivity().getResources().getDisplayMetrics()));
                        }
                    }else if("image".equals(valueType)){
                        mContent.addView(new Image(getActivity()).setData(jsonObject).getView(),
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                    }else if("dividerBlank".equals(valueType)){
                        // getJSONObject throws when value is missing, so a blank divider without
                        // it is skipped by the outer catch.
                        JSONObject value = jsonObject.getJSONObject("value");
                        View view = new View(getActivity());
                        try {
                            // A missing or unparsable bgColor falls back to the default separator
                            // gray instead of dropping the divider.
                            view.setBackgroundColor(Color.parseColor(value.getString("bgColor")));
                        }catch (Exception e){
                            view.setBackgroundColor(getResources().getColor(R.color.default_separate_gray));
                        }
                        // The configured height is halved and read as dp, using integer division:
                        // the default 10 gives 5 dp, and 7 gives 3 dp.
                        int height = value.optInt("height",10);
                        mContent.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height / 2, getActivity().getResources().getDisplayMetrics()));
                    }else if("dividerLine".equals(valueType)){
                        // Inflated without a parent; its width and wrap-content height are set
                        // when it is added to mContent below.
                        View dividerLine = getActivity().getLayoutInflater().inflate(R.layout.component_dividerline,null);
                        JSONObject value = jsonObject.getJSONObject("value");
                        // Defaults apply per key, so a value object that sets only some keys still
                        // yields a solid line with 5 on top and bottom and no side padding.
                        String type = value.optString("type", "solid");
                        int topPadding = value.optInt("topPadding", 5);
                        int bottomPadding = value.optInt("bottomPadding", 5);
                        int leftPadding = value.optInt("leftPadding", 0);
                        int rightPadding = value.optInt("rightPadding", 0);
                        String bgColor = value.optString("bgColor", "#FFFFFF");
                        if("solid".equals(type)){
                            // Padding values are halved and converted from dp; a zero left or
                            // right stays zero without a conversion, and the default top of 5
                            // becomes 2 dp.
                            dividerLine.setPadding(leftPadding == 0 ? 0 : AndroidUtil.dpToPx(leftPadding / 2,getActivity()),
                                    AndroidUtil.dpToPx(topPadding / 2,getActivity()),
                                    rightPadding == 0 ? 0 : AndroidUtil.dpToPx(rightPadding / 2,getActivity()),
                                    com.brilelia.lib.utils.AndroidUtil.dpToPx(bottomPadding / 2,getActivity()));
                            // Color.parseColor throws on a malformed bgColor, which the outer
                            // catch turns into skipping this divider.
                            dividerLine.setBackgroundColor(Color.parseColor(bgColor));
                            dividerLine.findViewById(R.id.divierline).setBackgroundColor(getResources().getColor(R.color.default_separate_gray));
                            // The solid line is exactly 1 px thick, in the separator gray,
                            // regardless of screen density.
                            dividerLine.findViewById(R.id.divierline).getLayoutParams().height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 1, getActivity().getResources().getDisplayMetrics());
                        } else if("dashed".equals(type)) {
                            dividerLine.setPadding(leftPadding == 0 ? 0 : AndroidUtil.dpToPx(leftPadding / 2, getActivity()),
                                    AndroidUtil.dpToPx(topPadding / 2, getActivity()),
                                    rightPadding == 0 ? 0 : AndroidUtil.dpToPx(rightPadding / 2, getActivity()),
                                    com.brilelia.lib.utils.AndroidUtil.dpToPx(bottomPadding / 2, getActivity()));
                            dividerLine.setBackgroundColor(Color.parseColor(bgColor));
                            // Dashed lines take their look from a drawable and are 2 dp thick
                            // rather than 1 px.
                            dividerLine.findViewById(R.id.divierline).setBackgroundResource(R.drawable.component_dividerline);
                            dividerLine.findViewById(R.id.divierline).getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getActivity().getResources().getDisplayMetrics());
                        }
                        // A type other than solid or dashed is still added, with the inflated
                        // layout's own padding and colours.
                        mContent.addView(dividerLine,
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                    }else if("marquee".equals(valueType)){
                        mContent.addView(new Marquee(getActivity()).setData(jsonObject.optJSONObject("value")).getView(),
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                    }else if("product".equals(valueType)){
                        JSONObject value = jsonObject.optJSONObject("value");
                        // productType is compared as a string; optString also turns a numeric 1 or
                        // 2 into "1" or "2". Any other value adds nothing.
                        if("1".equals(value.optString("productType"))){
                            mContent.addView(new ItemStyle1(getActivity()).setData(value).getView(),
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                        }else if("2".equals(value.optString("productType"))){
                            mContent.addView(new ItemStyle2(getActivity()).setData(value).getView(),
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                        }
                    }else if("componentTitle".equals(valueType)){
                        mContent.addView(new ComponentTitle(getActivity()).setData(jsonObject.optJSONObject("value")).getView(),
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Requested once after the whole pass, after many component views have been created.
            System.gc();
        }
    }

    private void initView() {
        // Declared final so the scroll listener below can change its background.
        final LinearLayout search_layout = (LinearLayout) getActivity().findViewById(R.id.search_layout);
        mContent = (LinearLayout) getActivity().findViewById(R.id.content);
        getActivity().findViewById(R.id.home_scan).setOnClickListener(this);
        getActivity().findViewById(R.id.home_search).setOnClickListener(this);
        refreshLayout = (PtrClassicFrameLayout) getActivity().findViewById(R.id.refresh_layout);
        mScrollView = (MyTouchScrollView) getActivity().findViewById(R.id.scrollview);
        mScrollView.setOnScrollListener(new MyTouchScrollView.OnScrollListener() {
            @Override
            public void onScroll(int scrollY) {
                // A fresh drawable is made on each scroll event, so the alpha set on it does not
                // carry over to other users of the theme colour.
                ColorDrawable drawable = new ColorDrawable(getResources().getColor(R.color.themeColor));
                // Reads the scroll view's own offset rather than the scrollY argument.
                int h = mScrollView.getScrollY();
                // Scrolling is scaled down by 5 and clamped to 0..100, so the fade completes after
                // 500 px of scrolling.
                h = h / 5;
                if(h < 0 ) {
                    h = 0;
                }
                if(h > 100) {
                    h = 100;
                }
                // Alpha grows linearly up to 196: a scroll of 250 px gives h = 50 and alpha 98,
                // and 500 px or more gives 196.
                int alpha = (int)(196 * ((float)h / 100f));
                drawable.setAlpha(alpha);
                search_layout.setBackgroundDrawable(null);
                search_layout.setBackgroundDrawable(drawable);

                // Because h is an integer quotient, h <= 2 means a scroll offset below 15 px still
                // counts as the top.
                if(h <= 2) {
                    isTop = true;
                }else{
                    isTop = false;
                }
            }
        });
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Reuses the initial fetch, which finishes the refresh in both of its callbacks.
                syncHttpData();
            }

            @Override
            public boolean checkCanDoRefresh(final PtrFrameLayout frame, final View content, final View header) {
                // Pull-to-refresh can start only while the page is at or near the top, as last
                // reported by the scroll listener.
                return isTop;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each button opens its own activity on top of the current one; other views do not reach
        // this method, since only these two register it.
        switch (v.getId()){
            case R.id.home_search:
                startActivity(new Intent(getActivity(),SearchActivity.class));
                break;
            case R.id.home_scan:
                startActivity(new Intent(getActivity(), CaptureActivity.class));
        }
    }
}
