/*
 * Feeds a ranking ListView with one row per entry, showing a rank number, the user id and a total
 * amount. The rank comes from the row position, so the list must already be in ranked order.
 * notifyChanged replaces the list and redraws.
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
import com.zenririo.sixnineke.entity.SortInfo;
import com.zenririo.sixnineke.util.Util;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class SortListAdapter extends BaseAdapter{
    private Context context;
    private List<SortInfo.Sort> mSortList = new ArrayList<>();
    private LayoutInflater mInflater;
    public SortListAdapter(Context ctx, List<SortInfo.Sort> list) {
        mSortList = list;
        context = ctx;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mSortList.size();
    }

    @Override
    public Object getItem(int position) {
        return mSortList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Swaps the backing list by reference and asks the attached list view to rebuild its rows.
     */
    public void notifyChanged(List<SortInfo.Sort> list){
        mSortList = list;
       this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SortInfo.Sort sortInfo = mSortList.get(position);
        ViewHolder vh;
        if (convertView == null){
            vh = new ViewHolder();
            convertView = mInflater.inflate(R.layout.listitem_sortlist,null);
            ViewUtils.inject(vh,convertView);
            convertView.setTag(vh);
        }else {
            vh = (ViewHolder) convertView.getTag();
        }
        if (sortInfo != null){
            // The expression is evaluated left to right, with int addition first and string
            // conversion after, so position 2 shows "3". A bare int passed to setText would be
            // read as a string resource id.
            vh.tvSortNumbe.setText(position + 1 + "");
            vh.tvId.setText(TextUtils.isEmpty(sortInfo.getUserId()) ? "unknown" : sortInfo.getUserId());
            // The unit suffix is added only when the amount is non-empty; null or "" shows the
            // placeholder alone.
            vh.tvCashIn.setText(TextUtils.isEmpty(sortInfo.getTotalMoney()) ? "unknow" : sortInfo.getTotalMoney()
                    + "元");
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
        @ViewInject(R.id.tv_sort_number)
        TextView tvSortNumbe;
        @ViewInject(R.id.tv_id)
        TextView tvId;
        @ViewInject(R.id.tv_cash_in)
        TextView tvCashIn;

    }
}
