/*
 * ListView adapter for shipping addresses kept in its own list. setItems fills the list, and
 * checkedId chooses which row shows the check mark. getItemId returns the address id, so list
 * clicks carry it. Neither setter notifies the list, so callers must call notifyDataSetChanged
 * afterwards.
 */
package core.shop.app.mall.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.inject.view.ViewId;
import app.shop.core.base.adapter.BaseViewHolder;

import com.zennevel.mall.R;
import com.zennevel.mall.entity.Address;

import java.util.ArrayList;
import java.util.List;

/**
 * 收货地址列表，当前选中的地址打勾
 */
public class AddressAdapter extends BaseAdapter {

    public final Context context;
    public final LayoutInflater inflater;
    public final List<Address> items = new ArrayList<>();
    /**
     * Id of the selected address. It defaults to 0, so no row is checked unless some address has
     * id 0.
     */
    public int checkedId;

    public AddressAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setCheckedId(int checkedId) {
        this.checkedId = checkedId;
    }

    public void setItems(List<Address> addresses, boolean replace) {
        if (replace) {
            items.clear();
        }
        // A null list throws NullPointerException from addAll. With replace false, the same
        // addresses can be appended twice.
        items.addAll(addresses);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Address getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getId();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = inflater.inflate(R.layout.item_address, parent, false);
            view.setTag(new ViewHolder(view));
        }
        ViewHolder holder = (ViewHolder) view.getTag();
        Address address = items.get(position);
        holder.nameView.setText(address.getName());
        holder.phoneView.setText(address.getPhone());
        holder.addressView.setText(address.getAddress());
        // INVISIBLE rather than GONE keeps the check's space, so rows line up whether checked or
        // not.
        holder.checkView.setVisibility(address.getId() == checkedId ? View.VISIBLE : View.INVISIBLE);
        return view;
    }

    @SuppressLint("NonConstantResourceId")
    public static final class ViewHolder extends BaseViewHolder {
        @ViewId(R.id.address_name) public TextView nameView;
        @ViewId(R.id.address_phone) public TextView phoneView;
        @ViewId(R.id.address_text) public TextView addressView;
        @ViewId(R.id.address_check) public TextView checkView;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
