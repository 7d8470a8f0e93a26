/*
 * Backs a list of contacts and recycles rows through a view holder kept in each row's tag. A row
 * shows its letter header only when it is the first row or its sortLetters differs from the
 * previous row's, so the list must already be grouped by sortLetters for each letter to appear
 * once.
 */
package com.beldano.umgrit.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldano.umgrit.R;
import com.beldano.umgrit.bean.ContactBean;

import java.util.List;

/**
 * 通讯录列表，每个字母的第一个联系人上方显示该字母
 */
public class AddressBookListAdapter extends BaseAdapter {
    private Context mContext;
    private List<ContactBean> list;

    public AddressBookListAdapter(Context context, List<ContactBean> list) {
        this.mContext = context;
        this.list = list;
    }

    /**
     * Replaces the held list reference and redraws every row.
     */
    public void updateListView(List<ContactBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_address_book, parent, false);
            holder = new ViewHolder();
            holder.tvLetter = convertView.findViewById(R.id.tv_letter);
            holder.tvName = convertView.findViewById(R.id.tv_name);
            holder.tvMobile = convertView.findViewById(R.id.tv_mobile);
            convertView.setTag(holder);
        } else {
            // Recycled rows reuse the holder, so every field below is set on each call, including
            // the header's visibility.
            holder = (ViewHolder) convertView.getTag();
        }
        ContactBean contactBean = list.get(position);
        // 该字母的第一个联系人显示字母
        if (position == 0 || !list.get(position - 1).sortLetters.equals(contactBean.sortLetters)) {
            holder.tvLetter.setVisibility(View.VISIBLE);
            holder.tvLetter.setText(contactBean.sortLetters);
        } else {
            holder.tvLetter.setVisibility(View.GONE);
        }
        holder.tvName.setText(contactBean.name);
        holder.tvMobile.setText(contactBean.mobile);
        return convertView;
    }

    private static class ViewHolder {
        TextView tvLetter;
        TextView tvName;
        TextView tvMobile;
    }
}
