/*
 * Shows the signed-in user's account page: a cached name, counts of orders in four states,
 * balance, points and coupon total, plus shortcuts to other screens. The Android lifecycle
 * inflates the layout once, then binds views and click handlers after the activity exists, and
 * initData refreshes the figures whenever the fragment is shown again. initData starts four
 * independent MKUserCenter requests whose callbacks write straight into the bound views, so
 * initView must have run before initData. The wealth callback sets isHavePoint, which onClick
 * later reads to decide whether tapping points opens anything.
 */
package com.lorbefen.mall.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilelia.lib.business.base.MKBaseObject;
import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.order.statistic.MKOrderStatistic;
import com.brilelia.lib.business.order.statistic.MKOrderStatisticResponse;
import com.brilelia.lib.business.user.MKUserCenter;
import com.brilelia.lib.business.user.coupon.MKCouponResponse;
import com.brilelia.lib.business.user.userInfo.MKUserInfoResponse;
import com.brilelia.lib.business.user.wealth.MKWealth;
import com.brilelia.lib.business.user.wealth.MKWealthResponse;
import com.brilelia.lib.foundation.storage.MKStorage;
import com.lorbefen.mall.R;
import com.lorbefen.mall.activity.AddressManageActivity;
import com.lorbefen.mall.activity.CouponManageActivity;
import com.lorbefen.mall.activity.MyCollectionActivity;
import com.lorbefen.mall.activity.MyHistoryActivity;
import com.lorbefen.mall.activity.MyOrderActivity;
import com.lorbefen.mall.activity.SettingActivity;
import com.lorbefen.mall.application.CompanyConfiguration;
import com.lorbefen.mall.jpush.JPushUtil;
import com.lorbefen.mall.nav.Nav;
import com.lorbefen.mall.utils.AndroidUtil;
import com.lorbefen.mall.utils.NumberUtil;
import com.lorbefen.mall.utils.UIUtil;

public class MineFragment extends BaseFragment implements View.OnClickListener {

	public static String TAG = MineFragment.class.getName();
	private View mView;
	private ImageView photoView;
	private TextView name, user_balance, user_point, unpayNum, unsendNum,
			unreceiveNum, uncommentNum, couponNum;
	private RelativeLayout settingLayout, addressLayout, collectionLayout,
			historyLayout,allOrderLayout;
	private FrameLayout unpayLayout, unsendLayout, unreceiveLayout,
			uncommentLayout;
	private int wealth_type = 0;
	private int coupon_type = 30;
	/**
	 * Passed as the third argument of getCouponList. Only the response's total count is shown, not
	 * the returned items.
	 */
	private int couponCount = 0xffff;
	/**
	 * Set only by the wealth callbacks; it stays false until a successful response includes an
	 * entry of wealth type 2.
	 */
	private boolean isHavePoint = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates only on the first call and returns the same view afterwards, so re-creating the
		// view keeps the earlier widgets and their state.
		if (null == mView) {
			mView = inflater.inflate(R.layout.fragment_mine, container, false);
		}
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Binding must come before listeners because initListener dereferences the fields that
		// initView assigns.
		initView();
		initListener();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Shows the stored name at once, before the network refresh in initData overwrites it with
		// the server's value.
		if (!hidden) {
			name.setText(MKStorage.getStringValue("user_name", ""));
			initData();
		}
	}

	private void initView() {
		settingLayout = (RelativeLayout) mView.findViewById(R.id.mine_setting);
		unpayLayout = (FrameLayout) mView.findViewById(R.id.unpay_layout);
		unsendLayout = (FrameLayout) mView.findViewById(R.id.unsend_layout);
		unreceiveLayout = (FrameLayout) mView
				.findViewById(R.id.unreceive_layout);
		uncommentLayout = (FrameLayout) mView
				.findViewById(R.id.uncomment_layout);
		allOrderLayout = (RelativeLayout)mView.findViewById(R.id.all_order_layout);
		addressLayout = (RelativeLayout) mView.findViewById(R.id.mine_address);
		collectionLayout = (RelativeLayout) mView
				.findViewById(R.id.mine_collection);
		historyLayout = (RelativeLayout) mView.findViewById(R.id.mine_history);

		name = (TextView) mView.findViewById(R.id.user_name);
		user_balance = (TextView) mView.findViewById(R.id.user_balance);
		user_point = (TextView) mView.findViewById(R.id.userPoint);
		photoView = (ImageView) mView.findViewById(R.id.photo_image);
		Bitmap photo = BitmapFactory.decodeResource(getResources(),
				R.drawable.photo);
		photoView.setImageBitmap(UIUtil.createCircleImage(photo,
				AndroidUtil.dpToPx(60, getActivity())));

		// The four badge counters are looked up in the activity's hierarchy, not in mView, so they
		// resolve only once this fragment's view is attached.
		unpayNum = (TextView) getActivity().findViewById(R.id.unpay_num);
		unsendNum = (TextView) getActivity().findViewById(R.id.unsend_num);
		unreceiveNum = (TextView) getActivity().findViewById(R.id.unreceive_num);
		uncommentNum = (TextView) getActivity().findViewById(R.id.uncomment_num);
		couponNum = (TextView) mView.findViewById(R.id.couponNum);
		name.setText(MKStorage.getStringValue("user_name", ""));
	}

	/**
	 * Hides every order badge, so counts from an earlier refresh are not shown while a new request
	 * is pending or after it fails.
	 */
	private void clearStatus(){
		unpayNum.setVisibility(View.GONE);
		unsendNum.setVisibility(View.GONE);
		unreceiveNum.setVisibility(View.GONE);
		uncommentNum.setVisibility(View.GONE);
	}
	
	private void initListener() {
		settingLayout.setOnClickListener(this);
		unpayLayout.setOnClickListener(this);
		unsendLayout.setOnClickListener(this);
		unreceiveLayout.setOnClickListener(this);
		uncommentLayout.setOnClickListener(this);
		allOrderLayout.setOnClickListener(this);
		addressLayout.setOnClickListener(this);
		collectionLayout.setOnClickListener(this);
		historyLayout.setOnClickListener(this);
		mView.findViewById(R.id.mine_coupon).setOnClickListener(this);
		mView.findViewById(R.id.mine_point).setOnClickListener(this);
	}

	public void initData() {
		clearStatus();
		// Only the order-statistics request below calls hideLoading, so the indicator tracks that
		// request alone, not the other three.
		showLoading(false);
		MKUserCenter.getOrderNumber(new MKBusinessListener() {
			@Override
			public void onSuccess(MKBaseObject obj) {
				hideLoading();
				MKOrderStatisticResponse response = (MKOrderStatisticResponse) obj;
				MKOrderStatistic orderStatistic = response.getData();
				// Each of the four counts follows the same rule: a positive value is written to
				// its badge and shown, while zero or a negative value hides the badge. For
				// example, 3 unpaid orders shows "3", and 0 hides the badge.
				if(orderStatistic.getInitial_order_num() > 0) {
					unpayNum.setText( String.valueOf(orderStatistic.getInitial_order_num()));
					unpayNum.setVisibility(View.VISIBLE);
				}
				else {
					unpayNum.setVisibility(View.GONE);
				}
				if(orderStatistic.getPayed_order_num() > 0){
					unsendNum.setText(String.valueOf(orderStatistic.getPayed_order_num()));
					unsendNum.setVisibility(View.VISIBLE);
				}else {
					unsendNum.setVisibility(View.GONE);
				}
				if(orderStatistic.getDelivered_order_num() > 0){
					unreceiveNum.setText(String.valueOf(orderStatistic.getDelivered_order_num()));
					unreceiveNum.setVisibility(View.VISIBLE);
				}else {
					unreceiveNum.setVisibility(View.GONE);
				}
				if(orderStatistic.getReceipted_order_num() > 0){
					uncommentNum.setText(String.valueOf(orderStatistic.getReceipted_order_num()));
					uncommentNum.setVisibility(View.VISIBLE);
				}else{
					uncommentNum.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFail(MKBaseObject obj) {
				hideLoading();
			}

			@Override
			public void onError() {
				hideLoading();
			}

		});
		MKUserCenter.getUserInfo(new MKBusinessListener() {

			@Override
			public void onSuccess(MKBaseObject baseObject) {
				MKUserInfoResponse response = (MKUserInfoResponse) baseObject;
				// Caches the name and invitation code in MKStorage; the name is then read back
				// from storage, so the label always matches what onHiddenChanged will show next
				// time.
				MKStorage.setStringValue("user_name",response.getData().getUser().getUser_name());
                MKStorage.setStringValue("selfCode",response.getData().getUser().getInvitation_code());
				name.setText(MKStorage.getStringValue("user_name", ""));
                // bind the push alias to the user id
                JPushUtil.setAlias(getActivity(),String.valueOf(response.getData().getUser().getId()));
			}

			@Override
			public void onFail(MKBaseObject mkBaseObject) {

			}

			@Override
			public void onError() {

			}
		});
		MKUserCenter.getMyWealth(wealth_type,
				new MKBusinessListener() {
					@Override
					public void onSuccess(MKBaseObject obj) {
						// Cleared before scanning so that a list with no type-2 entry leaves
						// points unavailable, even if an earlier refresh had found one.
						isHavePoint = false;
						MKWealthResponse response = (MKWealthResponse) obj;
						MKWealth list[] = response.getData()
								.getWealth_account_list();
						// Type 1 fills the balance and type 2 fills the points. Other types are
						// ignored, and if a type is absent its label keeps its previous text. If
						// both types are duplicated, the last matching entry wins.
						for (MKWealth item : list) {
							if (item.getWealth_type() == 1) {
								// The balance is formatted by NumberUtil before the currency
								// suffix is appended, whereas points are shown as the raw amount.
								user_balance.setText(NumberUtil
										.getFormatPrice(item.getAmount())
										+ " 元");
							}
							if (item.getWealth_type() == 2) {
								user_point.setText(item.getAmount() + "");
								isHavePoint = true;
							}
						}
					}

					@Override
					public void onFail(MKBaseObject obj) {
						// A failed or errored wealth request shows zero for both values and
						// disables the points link.
						user_balance.setText( "0元" );
						user_point.setText("0");
						isHavePoint = false;
					}

					@Override
					public void onError() {
						user_balance.setText( "0元");
						user_point.setText("0");
						isHavePoint = false;
					}
				});
		
		MKUserCenter.getCouponList(coupon_type, 0, couponCount, new MKBusinessListener() {
			@Override
			public void onSuccess(MKBaseObject obj) {
				MKCouponResponse response = (MKCouponResponse) obj;
				// The label shows the server-reported total count, not the length of any returned
				// list.
				couponNum.setText(String.valueOf(response.getData().getTotal_count()));
			}
			@Override
			public void onFail(MKBaseObject obj) {
				couponNum.setText("0");
			}
			@Override
			public void onError() {
				couponNum.setText("0");
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.all_order_layout:
			// The intent variable is declared in this case but shares the switch block's scope, so
			// later cases reassign it.
			Intent intent = new Intent(getActivity(),MyOrderActivity.class);
			// MyOrderActivity receives its tab as a string form of its own constant, so the
			// receiving side must parse the "order_type" extra back from a string.
			intent.putExtra("order_type", String.valueOf(MyOrderActivity.ALLFRAGMENT));
			startActivity(intent);
			break;
		case R.id.unpay_layout:
			intent = new Intent(getActivity(),MyOrderActivity.class);
			intent.putExtra("order_type", String.valueOf(MyOrderActivity.PAYFRAGMENT));
			startActivity(intent);
			break;
		case R.id.unsend_layout:
			intent = new Intent(getActivity(),MyOrderActivity.class);
			intent.putExtra("order_type", String.valueOf(MyOrderActivity.SENDFRAGMENT));
			startActivity(intent);
			break;
		case R.id.unreceive_layout:
			intent = new Intent(getActivity(),MyOrderActivity.class);
			intent.putExtra("order_type", String.valueOf(MyOrderActivity.RECEIVEFRAGMENT));
			startActivity(intent);
			break;
		case R.id.uncomment_layout:
			intent = new Intent(getActivity(),MyOrderActivity.class);
			intent.putExtra("order_type", String.valueOf(MyOrderActivity.COMMENTFRAGMENT));
			startActivity(intent);
			break;
		case R.id.mine_coupon:
			intent = new Intent(getActivity(),CouponManageActivity.class);
			startActivity(intent);
			break;
		case R.id.mine_point:
			// Tapping points does nothing until a wealth response has reported a type-2 account.
			// It then opens the point-rule address from CompanyConfiguration through Nav, not
			// through an explicit Intent.
			if (isHavePoint) {
				Nav.from(getActivity()).toUri(
						CompanyConfiguration.getInstance().getUrlPointRule());
			}
			break;
		case R.id.mine_address:
			intent = new Intent(getActivity(), AddressManageActivity.class);
			startActivity(intent);
			break;
		case R.id.mine_collection:
			intent = new Intent(getActivity(), MyCollectionActivity.class);
			startActivity(intent);
			break;
		case R.id.mine_history:
			intent = new Intent(getActivity(), MyHistoryActivity.class);
			startActivity(intent);
			break;
		case R.id.mine_setting:
			intent = new Intent(getActivity(), SettingActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

}
