/*
 * Shows the user's saved addresses using three item types: 0 for an address row, 1 for the empty
 * placeholder and 2 for no network. An address row shows name, phone, the full address and a
 * checkbox that mirrors the default flag. Delete, edit and checkbox taps are forwarded as child
 * clicks, so the screen acts on them by position.
 */
package com.ky.youke.adapter.mine;

import android.content.Context;
import android.widget.CheckBox;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ky.youke.R;
import com.ky.youke.bean.mine.AddressBean;
import com.ky.youke.bean.mine.AddressEntity;

import java.util.List;

/**
 * 地址列表
 */
public class AddressListAdapter extends BaseMultiItemQuickAdapter<AddressEntity, BaseViewHolder> {

    private Context context;

    public AddressListAdapter(List<AddressEntity> data, Context context) {
        super(data);
        this.context = context;
        addItemType(0, R.layout.item_address);
        addItemType(2, R.layout.item_network);
        addItemType(1, R.layout.item_empty);
    }

    @Override
    protected void convert(BaseViewHolder helper, AddressEntity item) {
        switch (item.getItemType()) {
            case 0:
                setAddressData(helper, item);
                break;
            case 1:
                setEmptyData(helper, item);
                break;
            case 2:
                setNetWorkData(helper, item);
                break;
        }

    }


    private void setAddressData(BaseViewHolder helper, AddressEntity item) {
        AddressBean data = item.getData();
        String username = data.getUsername();
        String phone = data.getPhone();
        String province = data.getProvince();
        String city = data.getCity();
        String area = data.getArea();
        String address = data.getAddress();
        int is_default = data.getIs_default();

        CheckBox item_address_default = helper.getView(R.id.item_address_default);
        // Only the value 1 counts as default and any other number unchecks the box. Both branches
        // set the state so a recycled checkbox does not keep the previous row's tick.
        if (is_default == 1){
            item_address_default.setChecked(true);
        }else{
            item_address_default.setChecked(false);
        }
        // Appending "" turns a null field into the text "null" instead of passing null to setText.
        helper.setText(R.id.item_address_name, username + "")
                .setText(R.id.item_address_mobile, phone + "")
                .setText(R.id.item_address_address, province + city + area + address);

        // A tap on the checkbox also toggles its own checked state, and the next bind resets it
        // from is_default. The screen must therefore update the bean and refresh the row to keep
        // the change.
        helper.addOnClickListener(R.id.item_address_delete)
                .addOnClickListener(R.id.item_address_edit)
                .addOnClickListener(R.id.item_address_default);


    }

    private void setEmptyData(BaseViewHolder helper, AddressEntity item) {



    }

    private void setNetWorkData(BaseViewHolder helper, AddressEntity item) {

    }

}
