package com.lorbefen.mall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brilelia.lib.business.base.MKBaseObject;
import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.consignee.MKConsignee;
import com.brilelia.lib.business.consignee.MKConsigneeCenter;
import com.brilelia.lib.business.consignee.MKConsigneeListResponse;
import com.brilelia.uikit.component.ConfirmDialog;
import com.lorbefen.mall.R;
import com.lorbefen.mall.annotation.ViewInject;
import com.lorbefen.mall.custom.TitleBar;
import com.lorbefen.mall.utils.InjectUtils;
import com.lorbefen.mall.utils.UIUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 收货地址管理: list, set default, delete, add and edit (AddressEditActivity2). Callers that choose
 * an address put the current "consignee" (null allowed); a tap then returns the chosen one.
 */
public class AddressManageActivity extends BaseFragmentActivity {

    @ViewInject(R.id.title_address_manage)
    private TitleBar titleBar;
    @ViewInject(R.id.listView)
    private ListView listView;

    private final List<MKConsignee> consignees = new ArrayList<>();
    private final AddressAdapter adapter = new AddressAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_manage);
        InjectUtils.injectViews(this);

        listView.setAdapter(adapter);
        listView.setEmptyView(findViewById(R.id.null_address));
        if (getIntent().hasExtra("consignee")) {
            titleBar.setTitle("选择收货地址");
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent();
                    intent.putExtra("consignee", consignees.get(position));
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }
        findViewById(R.id.add_address).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AddressManageActivity.this, AddressEditActivity2.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // also after adding or editing
        initData();
    }

    private void initData() {
        showLoading(false);
        MKConsigneeCenter.getConsigneeList(new MKBusinessListener() {
            @Override
            public void onSuccess(MKBaseObject baseObject) {
                hideLoading();
                MKConsigneeListResponse response = (MKConsigneeListResponse) baseObject;
                consignees.clear();
                if (response.getData() != null && response.getData().getConsignee_list() != null) {
                    consignees.addAll(Arrays.asList(response.getData().getConsignee_list()));
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(MKBaseObject baseObject) {
                hideLoading();
                UIUtil.toast(AddressManageActivity.this, baseObject.getMsg());
            }

            @Override
            public void onError() {
                hideLoading();
                UIUtil.toast(AddressManageActivity.this, getString(R.string.http_error));
            }
        });
    }

    /** Reloads the list after a change; a failure shows the server's message. */
    private final MKBusinessListener reloadListener = new MKBusinessListener() {
        @Override
        public void onSuccess(MKBaseObject baseObject) {
            initData();
        }

        @Override
        public void onFail(MKBaseObject baseObject) {
            UIUtil.toast(AddressManageActivity.this, baseObject.getMsg());
        }

        @Override
        public void onError() {
            UIUtil.toast(AddressManageActivity.this, getString(R.string.http_error));
        }
    };

    /** 省 市 区 详细地址, leaving out empty parts. */
    public static String fullAddress(MKConsignee consignee) {
        StringBuilder sb = new StringBuilder();
        for (String s : new String[]{consignee.getProvince(), consignee.getCity(), consignee.getArea(), consignee.getAddress()}) {
            if (!TextUtils.isEmpty(s)) {
                sb.append(s).append(' ');
            }
        }
        return sb.toString().trim();
    }

    private class AddressAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return consignees.size();
        }

        @Override
        public Object getItem(int position) {
            return consignees.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_address, parent, false);
            }
            final MKConsignee consignee = consignees.get(position);
            ((TextView) convertView.findViewById(R.id.address_contact)).setText(consignee.getConsignee() + "  " + consignee.getMobile());
            ((TextView) convertView.findViewById(R.id.address_detail)).setText(fullAddress(consignee));
            TextView defaultView = (TextView) convertView.findViewById(R.id.address_default);
            defaultView.setText(consignee.getIs_default() ? "默认地址" : "设为默认");
            defaultView.setOnClickListener(consignee.getIs_default() ? null : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MKConsigneeCenter.setDefaultConsignee(consignee.getConsignee_uid(), reloadListener);
                }
            });
            convertView.findViewById(R.id.address_edit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AddressManageActivity.this, AddressEditActivity2.class);
                    intent.putExtra("consignee", consignee);
                    startActivity(intent);
                }
            });
            convertView.findViewById(R.id.address_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ConfirmDialog dialog = new ConfirmDialog(AddressManageActivity.this, "", "确定要删除吗？");
                    dialog.setListener(new ConfirmDialog.OnConfirmListener() {
                        @Override
                        public void onConfirmOk() {
                            MKConsigneeCenter.deleteConsignee(new String[]{consignee.getConsignee_uid()}, reloadListener);
                        }
                    });
                    dialog.show();
                }
            });
            return convertView;
        }
    }
}
