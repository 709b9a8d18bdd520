/*
 * Feeds a ListView with one row per friend entry, showing the name, the finished and unfinished
 * task counts and a total amount. Rows are recycled through a ViewHolder kept in each view's tag.
 * notifyChanged swaps in a new list and asks the list view to redraw.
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
import com.zenririo.sixnineke.entity.FriendSortInfo;
import com.zenririo.sixnineke.util.Util;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class FriendSortListAdapter extends BaseAdapter{
    private Context context;
    private List<FriendSortInfo.FriendSort> mSortList = new ArrayList<>();
    private LayoutInflater mInflater;
    /**
     * The list is kept by reference, not copied, and must be non-null because getCount calls
     * size() on it.
     */
    public FriendSortListAdapter(Context ctx, List<FriendSortInfo.FriendSort> list) {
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

    public void notifyChanged(List<FriendSortInfo.FriendSort> list){
        mSortList = list;
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final FriendSortInfo.FriendSort sortInfo = mSortList.get(position);
        ViewHolder vh;
        // With no recycled row, one is inflated and its TextViews are bound into a new holder. The
        // holder is stored in the tag so later reuse can skip the lookups.
        if (convertView == null){
            vh = new ViewHolder();
            convertView = mInflater.inflate(R.layout.listitem_friend_sortlist,null);
            ViewUtils.inject(vh,convertView);
            convertView.setTag(vh);
        }else {
            vh = (ViewHolder) convertView.getTag();
        }
        if (sortInfo != null){
            // TextUtils.isEmpty treats null and "" alike, so either one shows the placeholder
            // name.
            vh.tvName.setText(TextUtils.isEmpty(sortInfo.getUserName()) ? "unknown" : sortInfo.getUserName());
            vh.tvHasFinished.setText(sortInfo.getComplateTask() + "");
            vh.tvHasNotFinished.setText(sortInfo.getIncompleteTask() + "");
            // The suffix binds only to the else branch: "30" shows as "30元", while null or ""
            // shows the placeholder with no suffix.
            vh.tvTotal.setText(TextUtils.isEmpty(sortInfo.getTotalMoney()) ? "unknow" : sortInfo.getTotalMoney()
                    + "元");
        }
        // A new listener is set on each bind because a recycled row would otherwise keep the one
        // made for its previous position.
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
        @ViewInject(R.id.tv_userName)
        TextView tvName;
        @ViewInject(R.id.tv_total_money)
        TextView tvTotal;
        @ViewInject(R.id.tv_has_finished)
        TextView tvHasFinished;
        @ViewInject(R.id.tv_has_not_finished)
        TextView tvHasNotFinished;
    }
}
