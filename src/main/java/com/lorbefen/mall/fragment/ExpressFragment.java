/*
 * Shows the shipping details of one delivery, taken from the serializable "data" argument. The
 * list header shows the logistics company and tracking number. When the delivery has order items,
 * a nested list shows them, and tapping one opens that product's detail page. The main list shows
 * the delivery detail entries through ExpressAdapter.
 */
package com.lorbefen.mall.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brilelia.lib.business.order.get.MKOrder;
import com.lorbefen.mall.R;
import com.lorbefen.mall.adapter.ExpressAdapter;
import com.lorbefen.mall.adapter.OrderProductAdapter;
import com.lorbefen.mall.annotation.ViewInject;
import com.lorbefen.mall.nav.Nav;
import com.lorbefen.mall.utils.InjectUtils;

import java.util.List;

public class ExpressFragment extends BaseFragment {

    @ViewInject(R.id.listView)
    private ListView listView;
    private MKOrder.Delivery_info info;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_express, null);
        InjectUtils.injectViews(this, view);

        //获取数据
        Bundle arguments = getArguments();
        // No null check here, so the fragment needs a "data" argument before initList runs.
        info = (MKOrder.Delivery_info) arguments.getSerializable("data");

        initList();

        return view;
    }

    private void initList() {

        //数据显示
        String company = info.getDelivery_company();
        String code = info.getDelivery_code();

        View view = View.inflate(getActivity(), R.layout.delivery_header, null);

        ((TextView) view.findViewById(R.id.deliveryCompany)).setText("物流公司：" + company);
        ((TextView) view.findViewById(R.id.deliveryCode)).setText("物流单号：" + code);

        final List<MKOrder.OrderItem> order_item_list = info.getOrder_item_list();
        // The nested product list is filled only when there is at least one item; otherwise the
        // header shows just the company and tracking number.
        if (order_item_list != null && order_item_list.size() > 0) {
            ListView header_list = (ListView) view.findViewById(R.id.header_list);

            OrderProductAdapter orderProductAdapter = new OrderProductAdapter(getActivity(), order_item_list.toArray(new MKOrder.OrderItem[order_item_list.size()]), new OrderProductAdapter.ItemOnClick() {
                @Override
                public void onClick(int position) {
                    // The bounds check ignores clicks whose position does not match an item in the
                    // list.
                    if(position >= 0 && position < order_item_list.size()) {
                        MKOrder.OrderItem orderItem = order_item_list.get(position);
                        // The item uid joins seller id and item id with an underscore; for
                        // example, seller 12 and item 345 give "12_345".
                        String item_uid = orderItem.getSeller_id() + "_" + orderItem.getItem_id();
                        String url = "http://" + getResources().getString(R.string.host) + getResources().getString(R.string.url_good_detail)+ "?item_uid="+item_uid;
                        Nav.from(getActivity()).toUri(url);
                    }
                }
            });
            header_list.setAdapter(orderProductAdapter);
        }

        // The header is added before setAdapter is called.
        listView.addHeaderView(view);
        listView.setAdapter(new ExpressAdapter(getActivity(), info.getDelivery_detail_list()));
    }
}
