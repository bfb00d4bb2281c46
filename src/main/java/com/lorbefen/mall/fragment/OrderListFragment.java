/*
 * Shows one category of the user's orders as a paged list that loads more when pulled from its
 * end, and lets the user act on each order. getInstance stores the category in the fragment
 * arguments, initView reads it back, and onResume reloads the first page on every resume. getData
 * asks MKOrderCenter for a page at the current offset and appends the results to mList, which is
 * also the list behind OrderAdapter. reFreshView then swaps between the list and an empty-state
 * layout. The row buttons either open other screens or call MKOrderCenter; a successful delete,
 * cancel or receipt reloads the list from the first page.
 */
package com.lorbefen.mall.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilelia.lib.business.base.MKBaseObject;
import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.order.MKOrderCenter;
import com.brilelia.lib.business.order.get.MKOrder;
import com.brilelia.lib.business.order.list.MKOrderListResponse;
import com.brilelia.uikit.component.ConfirmDialog;
import com.brilelia.uikit.component.refresh.PullToRefreshBase;
import com.brilelia.uikit.component.refresh.PullToRefreshListView;
import com.lorbefen.mall.R;
import com.lorbefen.mall.activity.ExpressActivity;
import com.lorbefen.mall.activity.MyOrderActivity;
import com.lorbefen.mall.activity.OrderCommentActivity;
import com.lorbefen.mall.activity.OrderDetailActivity;
import com.lorbefen.mall.adapter.OrderProductAdapter;
import com.lorbefen.mall.custom.ChildListView;
import com.lorbefen.mall.utils.NumberUtil;
import com.lorbefen.mall.utils.UIUtil;

import java.util.ArrayList;
import java.util.List;

public class OrderListFragment extends BaseFragment{
	private View mView;
	private PullToRefreshListView listView;
	public OrderAdapter adapter;
    /**
     * This exact list object is handed to OrderAdapter in initView, so getData's clear and add
     * calls reach the adapter once notifyDataSetChanged runs; giving this field a new list would
     * cut that link.
     */
    public List<MKOrder> mList = new ArrayList<MKOrder>();
	/**
	 * Start index of the next page to request; getData resets it to 0 for a first-page load and
	 * sets it to mList.size() after every successful load.
	 */
	private int offset = 0;
	/**
	 * Page size sent with every orderList request.
	 */
	private int count = 15;
    private int mType;
    /**
     * Recomputed after each successful load; while true, the pull-to-refresh listener sends no
     * request.
     */
    private boolean isLastPage = false;
    /**
     * Layout shown in place of the list when mList is empty; reFreshView checks it for null before
     * use.
     */
    private LinearLayout nullOrderList;
    /**
     * The category goes into the arguments Bundle under "type" rather than a field, because the
     * framework keeps a fragment's arguments when it re-creates the fragment; initView reads it
     * back with the same key.
     */
    public static OrderListFragment getInstance(int type) {
		OrderListFragment orderListFragment = new OrderListFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("type",type);
		orderListFragment.setArguments(bundle);
		return orderListFragment;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		// The root is kept in mView so that initView, which runs later in onActivityCreated, can
		// look up child views.
		mView = inflater.inflate(R.layout.fragment_order_list, null, false);
        return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView runs here because it needs both mView from onCreateView and getActivity() for
		// the adapter and the dialogs.
		initView();
	}

    @Override
    public void onResume() {
        super.onResume();
        // Each return to this screen replaces the list with a fresh first page, resetting offset
        // and clearing mList once the response arrives.
        getData(true);
    }
    private PullToRefreshBase.OnRefreshListener listener;
	private void initView(){
        mType = getArguments().getInt("type");
		listView = (PullToRefreshListView) mView.findViewById(R.id.list);
        listener= new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshBase refreshView) {
                // On the last page no request is sent, so nothing else ends the pull indicator;
                // NullTask ends it after its delay, outside this callback.
                if(isLastPage){
                    UIUtil.toast(getActivity(),"没有更多数据了");
                    new NullTask().execute();
                } else {
                    getData(false);
                }
            }
        };
		adapter = new OrderAdapter(getActivity(),mList);
		listView.setAdapter(adapter);
        listView.setOnRefreshListener(listener);
        // Only a pull at the bottom fires the listener, so it acts purely as load-more; first-page
        // loads come from onResume and the order-action callbacks instead.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        nullOrderList = (LinearLayout)mView.findViewById(R.id.null_order_list);

        // Both confirmation dialogs are built once per fragment; the row listeners reuse them and
        // only rebind their confirm button.
        initDialog();
	}

    /**
     * With isFirst the call resets offset and shows loading; otherwise it appends the next page at
     * the current offset. Example with total_count 40 and count 15: the first load gets 15 and
     * sets offset 15, the next gets 15 (offset 30), the third gets 10, making offset 40 and
     * setting isLastPage.
     */
    public void getData(final boolean isFirst){
        if(isFirst){
            offset = 0;
            showLoading(false);
        }
        MKOrderCenter.orderList(mType, offset, count, new MKBusinessListener() {
            @Override
            public void onSuccess(MKBaseObject baseObject) {
                hideLoading();
                MKOrderListResponse mkOrderListResponse = (MKOrderListResponse) baseObject;
                // Clearing waits for the response, so the old rows stay on screen during the
                // request, and a failed reload leaves them in place.
                if(isFirst){
                    mList.clear();
                }
                for (MKOrder order : mkOrderListResponse.getData().getOrder_list()) {
                    mList.add(order);
                }
                adapter.notifyDataSetChanged();
                listView.onRefreshComplete();
                // The offset comes from the rows actually held rather than offset plus count, so a
                // page shorter than count still makes the next request start right after the last
                // row.
                offset = mList.size();
                // Loaded rows are compared with the server's total_count; for example, 30 of 40
                // keeps isLastPage false, so the next pull asks for more.
                if(mList != null && mList.size()>=mkOrderListResponse.getData().getTotal_count()){
                    isLastPage = true;
                }else {
                    isLastPage = false;
                }
                reFreshView();
            }

            @Override
            public void onFail(MKBaseObject baseObject) {
                // On failure mList and offset are left unchanged, so the next pull asks again for
                // the same page.
                hideLoading();
                listView.onRefreshComplete();
                reFreshView();
            }

            @Override
            public void onError() {
                hideLoading();
                listView.onRefreshComplete();
                reFreshView();
            }
        });
    }

    /**
     * Uses only mList to decide what is shown, and is called after every outcome of getData,
     * including failures.
     */
    public void reFreshView(){
        if(mList.isEmpty()){
            if (nullOrderList!=null) {
                nullOrderList .setVisibility(View.VISIBLE);
            }
            listView.setVisibility(View.GONE);
        }
        else{
            if (nullOrderList!=null) {
                nullOrderList.setVisibility(View.GONE);
            }
            listView.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Shared by all rows. Their confirm button gets a new listener from the row that opens them,
     * so each confirm acts on the order whose button was last tapped.
     */
    private Dialog deleteDialog;
    private Dialog cancelOrderDialog;
    private void initDialog(){
        if (deleteDialog == null) {
            deleteDialog = new Dialog(getActivity(), R.style.dialog_loaing);
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_choose, null);
            ((TextView)view.findViewById(R.id.pay_type_label)).setText("确定删除吗？");
            deleteDialog.setContentView(view);
            deleteDialog.setCancelable(true);
            deleteDialog.setCanceledOnTouchOutside(true);
            // method_one only closes the dialog; method_two, the confirm button, is wired in
            // OnDeleteListener and OnCancelListener.
            Button buttonOne = (Button) deleteDialog.findViewById(R.id.method_one);
            buttonOne.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteDialog.dismiss();
                }
            });
        }
        if (cancelOrderDialog == null) {
            cancelOrderDialog = new Dialog(getActivity(), R.style.dialog_loaing);
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_choose, null);
            ((TextView)view.findViewById(R.id.pay_type_label)).setText("确定取消吗？");
            cancelOrderDialog.setContentView(view);
            cancelOrderDialog.setCancelable(true);
            cancelOrderDialog.setCanceledOnTouchOutside(true);
            Button buttonOne = (Button) cancelOrderDialog.findViewById(R.id.method_one);
            buttonOne.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelOrderDialog.dismiss();
                }
            });
        }
    }

    // Ends the pull-to-refresh animation after a short delay when there is nothing more to load.
    private class NullTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            try {
                // Sleeping in doInBackground keeps the main thread free; onPostExecute then runs
                // on the UI thread, where the list view may be touched. An interrupt just ends the
                // wait early.
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            listView.onRefreshComplete();
            super.onPostExecute(result);
        }
    }
	/**
	 * Inflates its own row layout in getView, so the resource id 0 passed to ArrayAdapter is never
	 * used to build rows. It keeps its own reference to the backing list, which is the fragment's
	 * mList.
	 */
	public class OrderAdapter extends ArrayAdapter<MKOrder>{
        private List<MKOrder> list;
		public OrderAdapter(Context context, List<MKOrder> list) {
			super(context, 0, list);
            this.list = list;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // The order is read before any view work and made final so the click callbacks created
            // below can use it.
            final MKOrder order = list.get(position);
            // ListView hands back scrolled-off rows as convertView; the ViewHolder in the tag
            // saves repeating findViewById, and every field below must be reset on each bind so a
            // recycled row shows nothing from its old order.
            if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_my_order, null);
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.orderSNView = (TextView)convertView.findViewById(R.id.order_num);
                holder.leftButton = (TextView)convertView.findViewById(R.id.btn_left);
                holder.centerButton = (TextView)convertView.findViewById(R.id.btn_center);
                holder.rightButton = (TextView)convertView.findViewById(R.id.btn_right);
                holder.numView = (TextView)convertView.findViewById(R.id.good_num);
                holder.childListView = (ChildListView)convertView.findViewById(R.id.list);
                holder.totalView = (TextView)convertView.findViewById(R.id.total_money_value);
                holder.payStatus = (TextView)convertView.findViewById(R.id.pay_status);
			} else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Only the last row hides the ll_line2 separator; the else branch turns it back on
            // because a recycled view may have been the last row before.
            if(position==list.size()-1){
                convertView.findViewById(R.id.ll_line2).setVisibility(View.GONE);
            }else {
                convertView.findViewById(R.id.ll_line2).setVisibility(View.VISIBLE);
            }
            if (!list.isEmpty() ) {
                // Rows with no item list clear the child list and item count that a recycled view
                // showed before.
                if (order!=null && order.getOrder_item_list()!=null && order.getOrder_item_list().length>0) {
                    // A new item adapter is built on each bind. Tapping any item opens the detail
                    // screen for the whole order, not for that item.
                    OrderProductAdapter adapter = new OrderProductAdapter(getActivity(),order.getOrder_item_list(),
                            new OrderProductAdapter.ItemOnClick() {
                                @Override
                                public void onClick(int position) {
                                    Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
                                    intent.putExtra("order_uid", order.getOrder_uid());
                                    startActivity(intent);
                                }
                            });
                    adapter.setAllowExpand(true);
                    // Carries the expanded or collapsed state over from the adapter this view held
                    // before, only when that adapter showed this same order's items.
                    if(holder.childListView.getAdapter() !=null &&
                            holder.childListView.getAdapter() instanceof OrderProductAdapter &&
                            holder.childListView.getAdapter().getItem(0) == order.getOrder_item_list()[0]){
                        // The check uses ==, so only the very same item object, not an equal copy,
                        // carries the expanded state over; a row recycled from a different order
                        // starts fresh.
                        adapter.setCurrentExpand(((OrderProductAdapter) holder.childListView.getAdapter()).isCurrentExpand());
                    }
                    holder.childListView.setAdapter(adapter);
                    // The count is the number of item entries in the order, not a sum of
                    // quantities.
                    holder.numView.setText("共 "+ order.getOrder_item_list().length+" 件商品");
                } else {
                    holder.childListView.setAdapter(null);
                    holder.numView.setText("共 0 件商品");
                }
                if (order.getOrder_sn()!=null) {
                    holder.orderSNView.setText(order.getOrder_sn());
                }
                // Amount is formatted by NumberUtil and prefixed with the currency sign.
                holder.totalView.setText("￥"+ NumberUtil.getFormatPrice(order.getTotal_amount()));
                // A status without a label in getOrderStatus blanks this text.
                holder.payStatus.setText(getOrderStatus(order.getOrder_status()));
            }
            // The button set follows the fragment's category; only the all-orders category looks
            // at each order's own status, through showOrderButton. Each case sets the visibility
            // of all three buttons, so a recycled row keeps none of its old buttons.
            switch (mType){
                case MyOrderActivity.ALLORDER:
                    showOrderButton(order,holder);
                break;
                case MyOrderActivity.UNPAY:
                    holder.leftButton.setVisibility(View.GONE);
                    holder.centerButton.setVisibility(View.VISIBLE);
                    holder.rightButton.setVisibility(View.VISIBLE);
                    holder.centerButton.setText("取消订单");
                    holder.rightButton.setText("立即支付");
                    // New listener objects are made on every bind so they hold this row's order,
                    // replacing those left from the row this view showed before.
                    holder.centerButton.setOnClickListener(new OnCancelListener(order));
                    holder.rightButton.setOnClickListener(new OnPayListener(order));
                break;
                case MyOrderActivity.UNSENED:
                    holder.leftButton.setVisibility(View.GONE);
                    holder.centerButton.setVisibility(View.VISIBLE);
                    holder.rightButton.setVisibility(View.VISIBLE);
                    holder.rightButton.setText("联系客服");
                    holder.centerButton.setText("查看物流");
                    holder.centerButton.setOnClickListener(new OnDeliveryListener(order));
                    holder.rightButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // ACTION_DIAL only opens the dialer with the support number from the
                            // string resource; the user still has to place the call.
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+ getString(R.string.custom_service)));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivity().startActivity(intent);
                        }
                    });
                break;
                case MyOrderActivity.UNRECEIVE:
                    holder.leftButton.setVisibility(View.GONE);
                    holder.centerButton.setVisibility(View.VISIBLE);
                    holder.rightButton.setVisibility(View.VISIBLE);
                    holder.centerButton.setText("查看物流");
                    holder.rightButton.setText("确认收货");
                    holder.centerButton.setOnClickListener(new OnDeliveryListener(order));
                    holder.rightButton.setOnClickListener(new OnReceiveListener(order));
                break;
                case MyOrderActivity.UNCOMMENT:
                    holder.leftButton.setVisibility(View.VISIBLE);
                    holder.centerButton.setVisibility(View.VISIBLE);
                    holder.rightButton.setVisibility(View.VISIBLE);
                    holder.leftButton.setText("删除订单");
                    holder.centerButton.setText("查看物流");
                    holder.rightButton.setText("评价订单");
                    holder.leftButton.setOnClickListener(new OnDeleteListener(order));
                    holder.centerButton.setOnClickListener(new OnDeliveryListener(order));
                    holder.rightButton.setOnClickListener(new OnCommentListener(order));
                break;
            }
			return convertView;
		}
        /**
         * Maps each order status to buttons: unpaid gets cancel and pay, awaiting receipt gets
         * tracking and confirm, awaiting review gets delete, tracking and review, while reviewed,
         * refunded or cancelled get delete only. Cancelled by the seller hides all three, and
         * unshipped or refunding shows only contact support. A status not listed leaves the
         * buttons as the recycled view had them.
         */
        private void showOrderButton(final MKOrder order, final ViewHolder holder){
            switch (order.getOrder_status()) {
                case MyOrderActivity.UNPAY:
                    holder.leftButton.setVisibility(View.GONE);
                    holder.centerButton.setVisibility(View.VISIBLE);
                    holder.rightButton.setVisibility(View.VISIBLE);
                    holder.centerButton.setText("取消订单");
                    holder.rightButton.setText("立即支付");
                    holder.centerButton.setOnClickListener(new OnCancelListener(order));
                    holder.rightButton.setOnClickListener(new OnPayListener(order));
                    break;
                case MyOrderActivity.UNRECEIVE:
                    holder.leftButton.setVisibility(View.GONE);
                    holder.centerButton.setVisibility(View.VISIBLE);
                    holder.rightButton.setVisibility(View.VISIBLE);
                    holder.centerButton.setText("查看物流");
                    holder.rightButton.setText("确认收货");
                    holder.centerButton.setOnClickListener(new OnDeliveryListener(order));
                    holder.rightButton.setOnClickListener(new OnReceiveListener(order));
                    break;
                case MyOrderActivity.UNCOMMENT:
                    holder.leftButton.setVisibility(View.VISIBLE);
                    holder.centerButton.setVisibility(View.VISIBLE);
                    holder.rightButton.setVisibility(View.VISIBLE);
                    holder.leftButton.setText("删除订单");
                    holder.centerButton.setText("查看物流");
                    holder.rightButton.setText("评价订单");
                    holder.leftButton.setOnClickListener(new OnDeleteListener(order));
                    holder.centerButton.setOnClickListener(new OnDeliveryListener(order));
                    holder.rightButton.setOnClickListener(new OnCommentListener(order));
                    break;
                case MyOrderActivity.COMMENTED:
                case MyOrderActivity.REFUNDED:
                case MyOrderActivity.CANCEL:
                    holder.leftButton.setVisibility(View.VISIBLE);
                    holder.centerButton.setVisibility(View.GONE);
                    holder.rightButton.setVisibility(View.GONE);
                    holder.leftButton.setText("删除订单");
                    holder.leftButton.setOnClickListener(new OnDeleteListener(order));
                    break;
                case MyOrderActivity.CANCEL_BY_SELLER:
                    holder.leftButton.setVisibility(View.GONE);
                    holder.centerButton.setVisibility(View.GONE);
                    holder.rightButton.setVisibility(View.GONE);
                    break;
                case MyOrderActivity.UNSENED:
                case MyOrderActivity.REFUNDING:
                    holder.leftButton.setVisibility(View.GONE);
                    holder.centerButton.setVisibility(View.GONE);
                    holder.rightButton.setVisibility(View.VISIBLE);
                    holder.rightButton.setText("联系客服");
                    holder.rightButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+ getString(R.string.custom_service)));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    });
                    break;
                default:
                    break;
            }
        }

        /**
         * Caches a row's child views so getView looks them up once per inflated row.
         */
        private class ViewHolder {
            private TextView orderSNView;
            private TextView leftButton;
            private TextView centerButton;
            private TextView rightButton;
            private TextView numView;
            private ChildListView childListView;
            private TextView totalView;
            private TextView payStatus;
        }
        /**
         * On click it rebinds the shared delete dialog's confirm button to this order and shows
         * the dialog. On success it dismisses the dialog, calls the activity's
         * setScrollRefresh(true) and reloads the first page; on failure or error it only
         * dismisses.
         */
        private class OnDeleteListener implements View.OnClickListener {
            private MKOrder order;
            public OnDeleteListener(MKOrder order){
                this.order = order;
            }
            @Override
            public void onClick(View v) {
                // The button is looked up on the shared dialog each time, and its listener is
                // replaced, so a confirm always deletes the order of the row last tapped.
                Button ok = (Button) deleteDialog.findViewById(R.id.method_two);
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading(false);
                        MKOrderCenter.deleteOrder(order.getOrder_uid(), new MKBusinessListener() {
                            @Override
                            public void onSuccess(MKBaseObject baseObject) {
                                hideLoading();
                                deleteDialog.dismiss();
                                ((MyOrderActivity)getActivity()).setScrollRefresh(true);
                                getData(true);
                            }

                            @Override
                            public void onFail(MKBaseObject baseObject) {
                                hideLoading();
                                deleteDialog.dismiss();
                            }

                            @Override
                            public void onError() {
                                hideLoading();
                                deleteDialog.dismiss();
                            }
                        });
                    }
                });
                deleteDialog.show();
            }
        }

        /**
         * Works like OnDeleteListener with cancelOrder, except that a failure or error hides the
         * loading view but leaves the dialog open.
         */
        private class OnCancelListener implements View.OnClickListener {
            private MKOrder order;
            public OnCancelListener(MKOrder order){
                this.order = order;
            }
            @Override
            public void onClick(View v) {
                Button ok = (Button) cancelOrderDialog.findViewById(R.id.method_two);
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading(false);
                        MKOrderCenter.cancelOrder(order.getOrder_uid(), new MKBusinessListener() {
                            @Override
                            public void onSuccess(MKBaseObject baseObject) {
                                hideLoading();
                                cancelOrderDialog.dismiss();
                                ((MyOrderActivity)getActivity()).setScrollRefresh(true);
                                getData(true);
                            }

                            @Override
                            public void onFail(MKBaseObject baseObject) {
                                // The dialog is not dismissed here, so the user can confirm again
                                // or close it.
                                hideLoading();
                            }

                            @Override
                            public void onError() {
                                hideLoading();
                            }
                        });
                    }
                });
                cancelOrderDialog.show();
            }
        }

        /**
         * Opens the payment choice as a fragment over the order list instead of a new activity,
         * built from this order's uid and total amount.
         */
        private class OnPayListener implements View.OnClickListener {
            private MKOrder order;
            public OnPayListener(MKOrder order){
                this.order = order;
            }

            @Override
            public void onClick(View v) {
                ((MyOrderActivity)getActivity()).backLayout.setVisibility(View.VISIBLE);
                FragmentTransaction fragmentTransaction = getActivity().
                        getSupportFragmentManager().beginTransaction();
                // Custom animations apply only to operations added after them, so this call must
                // come before add.
                fragmentTransaction.setCustomAnimations(R.anim.push_bottom_in,
                        R.anim.push_bottom_out);
                ((MyOrderActivity)getActivity()).payTypeFragment =  PayTypeFragment.getInstance(order.getOrder_uid(),
                        order.getTotal_amount());
                // The fragment is stored on the activity and added with the tag "pay_type";
                // commitAllowingStateLoss lets the commit run even after the activity has saved
                // its state, though it may be lost if that state is restored.
                fragmentTransaction.add(R.id.pay_type_fragment_layout,
                        ((MyOrderActivity)getActivity()).payTypeFragment,"pay_type").commitAllowingStateLoss();
            }
        }

        private class OnCommentListener implements View.OnClickListener {
            private MKOrder order;
            public OnCommentListener(MKOrder order){
                this.order = order;
            }
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), OrderCommentActivity.class);
                // The whole order object goes in as an extra, which compiles only if MKOrder is a
                // type an Intent can carry, such as Serializable or Parcelable.
                intent.putExtra("order", order);
                startActivity(intent);
            }
        }

        /**
         * Opens the tracking screen, passing only the order uid under "order_uid".
         */
        private class OnDeliveryListener implements View.OnClickListener {
            private MKOrder order;
            public OnDeliveryListener(MKOrder order){
                this.order = order;
            }
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ExpressActivity.class);
                intent.putExtra("order_uid",order.getOrder_uid());
                getActivity().startActivity(intent);
            }
        }

        /**
         * Unlike delete and cancel, it builds a fresh ConfirmDialog on each click. On confirm it
         * sends the receipt request, and on success it calls setScrollRefresh(true) and reloads
         * the first page.
         */
        private class OnReceiveListener implements View.OnClickListener {
            private MKOrder order;
            public OnReceiveListener(MKOrder order){
                this.order = order;
            }
            @Override
            public void onClick(View v) {
                ConfirmDialog dialog = new ConfirmDialog(getActivity(),"", "确认收货吗？");
                dialog.setListener(new ConfirmDialog.OnConfirmListener() {
                    @Override
                    public void onConfirmOk() {
                        showLoading(false);
                        // receiptOrder takes an array of uids; this row's single order is wrapped
                        // in a one-element array.
                        String[] orderUids = {order.getOrder_uid()};
                        MKOrderCenter.receiptOrder(orderUids, new MKBusinessListener() {
                            @Override
                            public void onSuccess(MKBaseObject baseObject) {
                                hideLoading();
                                ((MyOrderActivity)getActivity()).setScrollRefresh(true);
                                getData(true);
                            }

                            @Override
                            public void onFail(MKBaseObject baseObject) {
                                hideLoading();
                            }

                            @Override
                            public void onError() {
                                hideLoading();
                            }
                        });
                    }
                });
                dialog.show();
            }
        }
        /**
         * Turns a status code into the label shown on a row; the codes are the same
         * MyOrderActivity constants used as list categories. Any code not listed returns an empty
         * string.
         */
        private String getOrderStatus(int status_no){
            String status = "";
            switch (status_no){
                case MyOrderActivity.UNPAY:
                    status = "待支付";
                break;
                case MyOrderActivity.CANCEL:
                    status = "无效单";
                break;
                case MyOrderActivity.UNSENED:
                    status = "待发货";
                break;
                case MyOrderActivity.UNRECEIVE:
                    status = "待收货";
                break;
                case MyOrderActivity.UNCOMMENT:
                    status = "待评价";
                break;
                case MyOrderActivity.COMMENTED:
                    status = "已评价";
                break;
                case MyOrderActivity.REFUNDING:
                    status = "退款中";
                break;
                case MyOrderActivity.REFUNDED:
                    status = "已退款";
                break;
                case MyOrderActivity.CANCEL_BY_SELLER:
                    status = "商家已取消";
                    break;
                default:
                break;
            }
            return status;
        }
	}
}
