/*
 * Lists addresses to pick from and ticks the row whose id equals the addressId given to the
 * constructor. It uses the same three item types as the address list: 0 for an address row, 1 for
 * empty and 2 for no network. addressId is set only by the constructor, so this adapter keeps the
 * same row marked for its whole life.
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
 * 选择地址列表
 */
public class ChoiceAddressAdapter extends BaseMultiItemQuickAdapter<AddressEntity, BaseViewHolder> {

    private Context context;
    /**
     * The constructor always overwrites -1. An id that matches no address leaves every checkbox
     * unchecked.
     */
    private int addressId = -1;

    public ChoiceAddressAdapter(List<AddressEntity> data, Context context, int addressId) {
        super(data);
        this.context = context;
        this.addressId = addressId;
        addItemType(0, R.layout.item_choice_address);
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
        int address_id = data.getId();
        String username = data.getUsername();
        String phone = data.getPhone();
        String province = data.getProvince();
        String city = data.getCity();
        String area = data.getArea();
        String address = data.getAddress();

        CheckBox item_address_default_choice = helper.getView(R.id.item_address_default_choice);
        // Rows are matched by id, so with addressId 12 only the row whose bean returns 12 from
        // getId is ticked, and every other row is explicitly unticked.
        if (addressId == address_id){
            item_address_default_choice.setChecked(true);
        }else{
            item_address_default_choice.setChecked(false);
        }

        // As in the address list, null fields print as "null" and the address parts are joined
        // with no separator.
        helper.setText(R.id.item_address_name, username + "")
                .setText(R.id.item_address_mobile, phone + "")
                .setText(R.id.item_address_address, province + city + area + address);

        // The row, the edit and the delete buttons report clicks. The selection checkbox gets no
        // listener here, so choosing goes through the row tap.
        helper.addOnClickListener(R.id.item_choice_address)
                .addOnClickListener(R.id.item_address_edit)
                .addOnClickListener(R.id.item_address_delete);


    }

    private void setEmptyData(BaseViewHolder helper, AddressEntity item) {


    }

    private void setNetWorkData(BaseViewHolder helper, AddressEntity item) {

    }

}
