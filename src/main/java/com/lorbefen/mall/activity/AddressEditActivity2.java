/*
 * Lets the user create a delivery address, or edit the one passed in the "consignee" intent extra,
 * which puts the screen in edit mode. Region and coordinates are picked on AddressMapActivity and
 * come back through onActivityResult, which fills address, poiInfo and the area text. Saving
 * validates the four text fields, builds an MKConsignee and adds or updates it through
 * MKConsigneeCenter. A set-default call may follow before the screen finishes. isPostData stays
 * raised during each request so repeated taps do not submit twice. In edit mode a confirm dialog
 * can delete the address.
 */
package com.lorbefen.mall.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.brilelia.lib.business.base.MKBaseObject;
import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.consignee.MKAddConsigneeResponse;
import com.brilelia.lib.business.consignee.MKConsignee;
import com.brilelia.lib.business.consignee.MKConsigneeCenter;
import com.lorbefen.mall.R;
import com.lorbefen.mall.custom.TitleBar;
import com.lorbefen.mall.listeners.BaseTextWatcher;
import com.lorbefen.mall.utils.UIUtil;

import java.util.HashMap;
import java.util.Map;

public class AddressEditActivity2 extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Request code for the map picker; onActivityResult handles only this code.
     */
    private static final int REQUEST_CODE_LL = 1;

    private TitleBar titleBar;
    private EditText nameEdit;
    private EditText phoneEdit;
    private EditText addressEdit;
    private TextView areaView;
    private TextView save;
    private TextView address_swtich;

    private Map<String,String> region = new HashMap<String,String>();
    /**
     * Null when creating. A non-null value selects edit mode, the update call, the delete action
     * and the fallbacks in createOrUpdateConsignee.
     */
    private MKConsignee consignee = null;
    private Dialog deleteAddressDialog;

    /**
     * True while an add, update or set-default request is in flight; onClick skips submitting
     * while it is set.
     */
    private boolean isPostData;

    private String country_code = "0";

    /**
     * Both are set only from the map picker result, so they stay null until the user picks a
     * place.
     */
    private PoiInfo poiInfo;
    private ReverseGeoCodeResult.AddressComponent address;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_edit_2);
        consignee = (MKConsignee) getIntent().getSerializableExtra("consignee");

        // initView must come first because the listeners and initData use the views it looks up.
        // initData runs after initListener for two reasons. Its setText calls fire the text
        // watcher, which enables save for a prefilled address. In create mode it can also remove
        // the delete listener that initListener installed.
        initView();
        initListener();
        initData();
    }

    private void initView() {
        areaView = (TextView) findViewById(R.id.address_manage_province_text);
        titleBar = (TitleBar) findViewById(R.id.title_address_edit);
        addressEdit = (EditText) findViewById(R.id.address_manage_address);
        nameEdit = (EditText) findViewById(R.id.address_manage_people_text);
        phoneEdit = (EditText) findViewById(R.id.address_manage_phone_text);
        save = (TextView) findViewById(R.id.save);

        address_swtich = (TextView) findViewById(R.id.default_address_switch);

        initDeleteDialog();
        nameEdit.requestFocus();
    }

    private void initListener() {
        areaView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(AddressEditActivity2.this, AddressMapActivity.class);
                // Centres the picker on the consignee's coordinates when editing, otherwise on the
                // last picked place, or passes null before any pick.
                i.putExtra("ll", consignee == null ? ((poiInfo != null && poiInfo.location != null) ? poiInfo.location : null) : new LatLng(consignee.getLatitude(), consignee.getLongitude()));
                startActivityForResult(i, REQUEST_CODE_LL);
            }
        });

        final Drawable checkDraw = getResources().getDrawable(R.drawable.unselect);
        if(checkDraw != null) {
            // setCompoundDrawables draws nothing for a drawable without bounds, so the minimum
            // size is applied once here.
            checkDraw.setBounds(0, 0, checkDraw.getMinimumWidth(), checkDraw.getMinimumHeight());
        }

        findViewById(R.id.default_address_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                address_swtich.setSelected(!address_swtich.isSelected());

                // The same drawable switches sides with the state: it sits on the right when
                // selected and on the left when not.
                address_swtich.setCompoundDrawables(address_swtich.isSelected()? null : checkDraw, null, address_swtich.isSelected()? checkDraw:null, null);
            }
        });

        titleBar.setOnRightClickListener(new TitleBar.OnRightClickListener() {
            @Override
            public void onRightClick() {
                deleteAddressDialog.show();
            }
        });

        // Save is enabled only while all fields are filled in
        BaseTextWatcher baseTextWatcher = new BaseTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Checks the raw text, so whitespace counts as filled; onClick repeats the checks
                // on trimmed text.
                if (!TextUtils.isEmpty(nameEdit.getText())
                        && !TextUtils.isEmpty(phoneEdit.getText())
                        && !TextUtils.isEmpty(areaView.getText())
                        && !TextUtils.isEmpty(addressEdit.getText())) {
                    save.setOnClickListener(AddressEditActivity2.this);
                    save.setBackgroundResource(R.drawable.shape_ring_full_red);
                } else {
                    save.setClickable(false);
                    save.setOnClickListener(null);
                    save.setBackgroundResource(R.drawable.shape_full_gray);
                }
            }
        };
        nameEdit.addTextChangedListener(baseTextWatcher);
        phoneEdit.addTextChangedListener(baseTextWatcher);
        areaView.addTextChangedListener(baseTextWatcher);
        addressEdit.addTextChangedListener(baseTextWatcher);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save:
                // Checks run in the order name, phone, area, detailed address, and only the first
                // empty one is reported. Example: a name of three spaces enables save through the
                // watcher but trims to empty here. The name toast appears and nothing is sent.
                if (TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
                    UIUtil.toast(this, "收货人姓名不能为空");
                } else if (TextUtils.isEmpty(phoneEdit.getText().toString().trim())) {
                    UIUtil.toast(this, "手机号不能为空");
                } else if (TextUtils.isEmpty(areaView.getText().toString().trim())) {
                    UIUtil.toast(this, "省市区地址不能为空");
                } else if (TextUtils.isEmpty(addressEdit.getText().toString().trim())) {
                    UIUtil.toast(this, "详细地址不能为空");
                } else if (!isPostData) {
                    createOrUpdateConsignee();
                }
                break;
        }
    }

    private void initData() {
        if (consignee != null) {
            nameEdit.setText(consignee.getConsignee());
            region.put("province_code", consignee.getProvince_code());
            region.put("city_code", consignee.getCity_code());
            region.put("area_code", consignee.getArea_code());
            // The street slot takes the consignee's town code.
            region.put("street_code", consignee.getTown_code());

            // Edit mode shows three parts, while a map pick in onActivityResult shows four, adding
            // the street.
            areaView.setText(consignee.getProvince() + "-" + consignee.getCity() + "-" + consignee.getArea());
            addressEdit.setText(consignee.getAddress());
            phoneEdit.setText(consignee.getMobile());
            titleBar.setTitle("编辑地址");

            // Hiding the switch for a default address means it cannot be turned off here. It also
            // keeps the set-default branch after an update from running for that address.
            if (consignee.getIs_default()) {
                findViewById(R.id.default_address_layout).setVisibility(View.GONE);
            }
        }else{
            titleBar.setTitle("新建地址");
            // Create mode has nothing to delete, so the title bar's right action is blanked and
            // its listener removed.
            titleBar.setRightText("");
            titleBar.setOnRightClickListener(null);
        }

    }

    private void initDeleteDialog(){
        // Builds the dialog once per activity; later calls reuse it.
        if (deleteAddressDialog == null) {
            deleteAddressDialog = new Dialog(this, R.style.dialog_loaing);

            View viewToLoad = LayoutInflater.from(this).inflate(R.layout.dialog_choose, null);
            ((TextView) viewToLoad.findViewById(R.id.pay_type_label)).setText("确定要删除吗？");
            deleteAddressDialog.setContentView(viewToLoad);
            deleteAddressDialog.setCancelable(true);
            deleteAddressDialog.setCanceledOnTouchOutside(true);

            Button buttonOne = (Button) deleteAddressDialog.findViewById(R.id.method_one);
            Button buttonTwo = (Button) deleteAddressDialog.findViewById(R.id.method_two);

            buttonOne.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteAddressDialog.cancel();
                }
            });

            buttonTwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reachable only in edit mode, because the right click that shows the dialog
                    // is removed when consignee is null. On failure the dialog stays open with a
                    // toast, so the user can retry or cancel.
                    MKConsigneeCenter.deleteConsignee(new String[]{consignee.getConsignee_uid()}, new MKBusinessListener() {
                        @Override
                        public void onSuccess(MKBaseObject baseObject) {
                            deleteAddressDialog.dismiss();
                            finish();
                        }

                        @Override
                        public void onFail(MKBaseObject baseObject) {
                            UIUtil.toast(AddressEditActivity2.this, baseObject.getMsg());
                        }

                        @Override
                        public void onError() {
                            UIUtil.toast(AddressEditActivity2.this,getString(R.string.http_error));
                        }
                    });
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (REQUEST_CODE_LL == requestCode) {
            if (RESULT_OK == resultCode) {
                // Both extras are expected on RESULT_OK. The area text becomes
                // province-city-district-street, and the detailed address is replaced by the
                // place's address, overwriting anything typed.
                address = data.getParcelableExtra("address");
                poiInfo = data.getParcelableExtra("poi");

                areaView.setText(address.province + "-" + address.city + "-" + address.district + "-" + address.street);
                addressEdit.setText(poiInfo.address);
            }
        }
    }

    /**
     * Region and coordinates come from address and poiInfo, which are set only after a map pick;
     * an edited address saved without picking again keeps the consignee's own.
     */
    private void createOrUpdateConsignee() {
        // Raised before the request starts, so further taps on save are ignored until a callback
        // resets it.
        isPostData = true;
        showLoading(false);

        final MKConsignee mkConsignee = new MKConsignee();
        if(consignee != null){
            // Copying the uid makes the request target the existing record instead of creating a
            // new one.
            mkConsignee.setConsignee_uid(consignee.getConsignee_uid());
        }

        mkConsignee.setConsignee(nameEdit.getText().toString().trim());
        // The fallbacks read consignee, so when creating, address and poiInfo must already be set
        // by a map pick.
        mkConsignee.setProvince(address != null ? address.province : consignee.getProvince());
        mkConsignee.setCity(address != null ? address.city : consignee.getCity());
        mkConsignee.setArea(address != null ? address.district : consignee.getArea());
        // Town has no fallback: without a new pick it is sent as null.
        mkConsignee.setTown(address != null ? address.street : null);

        mkConsignee.setLatitude(poiInfo != null ? poiInfo.location.latitude : consignee.getLatitude());
        mkConsignee.setLongitude(poiInfo != null ? poiInfo.location.longitude : consignee.getLongitude());

        mkConsignee.setAddress(addressEdit.getText().toString().trim());
        mkConsignee.setMobile(phoneEdit.getText().toString().trim());

        if (consignee == null) {
            MKConsigneeCenter.addConsigneeWithLL(mkConsignee, new MKBusinessListener() {
                @Override
                public void onSuccess(MKBaseObject baseObject) {
                    hideLoading();
                    isPostData = false;
                    final MKAddConsigneeResponse mkAddConsigneeResponse =
                            (MKAddConsigneeResponse) baseObject;
                    // The switch is read when the add succeeds, not when save was tapped.
                    final boolean isDefaultAddress = address_swtich.isSelected();
                    if (isDefaultAddress) {
                        // The flag and loading indicator are raised again for the chained
                        // set-default request.
                        showLoading(false);
                        isPostData = true;
                        MKConsigneeCenter.setDefaultConsignee(
                                mkAddConsigneeResponse.getData().getConsignee_uid(), new MKBusinessListener() {
                            @Override
                            public void onSuccess(MKBaseObject baseObject) {
                                hideLoading();
                                isPostData = false;
                                Intent intent = new Intent(AddressEditActivity2.this, CartOrderActivity2.class);
                                // The new uid comes from the add response, so the result returned
                                // to the caller identifies the saved record.
                                mkConsignee.setConsignee_uid(mkAddConsigneeResponse.getData().getConsignee_uid());
                                intent.putExtra("consignee", mkConsignee);
                                // The intent only carries result data; it does not start
                                // CartOrderActivity2.
                                setResult(RESULT_OK, intent);
                                finish();
                                UIUtil.toast(AddressEditActivity2.this, "新建地址成功");
                            }

                            @Override
                            public void onFail(MKBaseObject baseObject) {
                                hideLoading();
                                isPostData = false;
                                // If setting the default fails, the address has still been
                                // created, so the screen closes without setting a result.
                                finish();
                            }

                            @Override
                            public void onError() {
                                hideLoading();
                                isPostData = false;
                                finish();
                            }
                        });

                    }else {
                        // With no setResult here, the caller receives the activity's default
                        // canceled result.
                        UIUtil.toast(AddressEditActivity2.this, "新建地址成功");
                        finish();
                    }
                }

                @Override
                public void onFail(MKBaseObject baseObject) {
                    // A failure keeps the form open with the flag cleared, so the user can correct
                    // the fields and save again.
                    hideLoading();
                    isPostData = false;
                    UIUtil.toast(AddressEditActivity2.this,baseObject.getMsg());
                }

                @Override
                public void onError() {
                    hideLoading();
                    isPostData = false;
                    UIUtil.toast(AddressEditActivity2.this,getString(R.string.http_error));
                }
            });
        }else {
            MKConsigneeCenter.updateConsigneeByLL(mkConsignee, new MKBusinessListener() {
                @Override
                public void onSuccess(MKBaseObject baseObject) {
                    hideLoading();
                    // Set-default runs only when the address was not already the default and the
                    // switch is now selected.
                    if (!consignee.getIs_default() && address_swtich.isSelected()) {
                        isPostData = true;
                        MKConsigneeCenter.setDefaultConsignee(consignee.getConsignee_uid(), new MKBusinessListener() {
                            @Override
                            public void onSuccess(MKBaseObject baseObject) {
                                isPostData = false;
                                // The screen closes whatever the set-default outcome is; only the
                                // update itself had to succeed.
                                finish();
                            }

                            @Override
                            public void onFail(MKBaseObject baseObject) {
                                isPostData = false;
                                finish();
                            }

                            @Override
                            public void onError() {
                                isPostData = false;
                                finish();
                            }
                        });
                    }else{
                        finish();
                        isPostData = false;
                    }
                }

                @Override
                public void onFail(MKBaseObject baseObject) {
                    hideLoading();
                    isPostData = false;
                    UIUtil.toast(AddressEditActivity2.this,baseObject.getMsg());
                }

                @Override
                public void onError() {
                    hideLoading();
                    isPostData = false;
                    UIUtil.toast(AddressEditActivity2.this,getString(R.string.http_error));
                }
            });
        }
    }
}
