/*
 * Feeds a ListView with one row per money record, showing its remark, amount and time. It follows
 * the same recycle-and-bind path as the other list adapters, and notifyDataChanged replaces the
 * backing list before redrawing.
 */
package com.zenririo.sixnineke.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenririo.sixnineke.R;
import com.zenririo.sixnineke.entity.MoneyInfo;
import com.zenririo.sixnineke.util.Util;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class MoneyDetailsAdapter extends BaseAdapter{
    private Context context;
    private List<MoneyInfo.Money> mMoneyDetails = new ArrayList<>();
    private LayoutInflater mInflater;
    public MoneyDetailsAdapter(Context ctx, List<MoneyInfo.Money> list) {
        mMoneyDetails = list;
        context = ctx;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mMoneyDetails.size();
    }

    @Override
    public Object getItem(int position) {
        return mMoneyDetails.get(position);
    }

    /**
     * Ids are plain positions, so an id does not follow a record once the list is replaced or
     * reordered.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Only the reference changes, so edits made later to the old list object are no longer shown.
     */
    public void notifyDataChanged(List<MoneyInfo.Money> list){
        mMoneyDetails = list;
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MoneyInfo.Money money = mMoneyDetails.get(position);
        ViewHolder vh;
        if (convertView == null){
            vh = new ViewHolder();
            convertView = mInflater.inflate(R.layout.listitem_money_details,null);
            ViewUtils.inject(vh,convertView);
            convertView.setTag(vh);
        }else {
            // Recycled rows carry the holder stored in the branch above, so the cast reuses their
            // TextViews.
            vh = (ViewHolder) convertView.getTag();
        }
        if (money != null){
            // Remark and time are set as given; only the amount gets the placeholder check.
            vh.tvTitle.setText(money.getRemark());
            // For budget "12.5" the row shows "12.5元". A null or empty budget shows the
            // placeholder, since the suffix belongs to the else branch only.
            vh.tvAmount.setText(TextUtils.isEmpty(money.getBudget()) ? "unknown" : money.getBudget() + "元");
            vh.tVtime.setText(money.getTime());
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Util.isFastDoubleClick()){

                }else {

                }
            }
        });
        return convertView;
    }
    static class ViewHolder{
        @ViewInject(R.id.tv_title)
        TextView tvTitle;
        @ViewInject(R.id.tv_time)
        TextView tVtime;
        @ViewInject(R.id.tv_amount)
        TextView tvAmount;
    }
}
