/*
 * Fills a ListView with notice titles from a list of CommonUrlInfo, and opens the tapped notice's
 * URL in WebviewActivity. The list is held by reference, so notifyChanged swaps it and asks the
 * ListView to redraw. getView recycles rows through a ViewHolder stored in the row's tag. It
 * attaches a fresh click listener on every bind, so a reused row always opens the notice it
 * currently shows.
 */
package com.zenririo.sixnineke.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenririo.sixnineke.R;
import com.zenririo.sixnineke.activity.WebviewActivity;
import com.zenririo.sixnineke.entity.Notification;
import com.zenririo.sixnineke.util.Util;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * 官方公告列表的适配器：每条公告一行显示标题，点击后在WebviewActivity中打开公告地址
 */
public class NotificationAdapter extends BaseAdapter {
    private Context context;
    private List<Notification.CommonUrlInfo> mNotificationList;
    private LayoutInflater mInflater;

    /**
     * The list must not be null, because getCount and getView read it without a check.
     */
    public NotificationAdapter(Context ctx, List<Notification.CommonUrlInfo> list) {
        context = ctx;
        mNotificationList = list;
        mInflater = LayoutInflater.from(context);
    }

    public void notifyChanged(List<Notification.CommonUrlInfo> list) {
        mNotificationList = list;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mNotificationList.size();
    }

    @Override
    public Object getItem(int position) {
        return mNotificationList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows are identified by their position, since a notice carries only a title and a URL.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Notification.CommonUrlInfo notification = mNotificationList.get(position);
        ViewHolder vh;
        // Only a new row is inflated and injected. A recycled row reuses the holder in its tag, so
        // the tag must be set on the path that creates the row.
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_notification, parent, false);
            ViewUtils.inject(vh, convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        vh.tvTitle.setText(notification.getTitle());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Util keeps one shared timestamp, so a tap within 500 ms of the last accepted tap
                // anywhere in the app is ignored here.
                if (Util.isFastDoubleClick()) {
                    return;
                }
                // 类型1：WebviewActivity以“官方公告”为标题
                Intent intent = new Intent(context, WebviewActivity.class);
                // The new-task flag lets startActivity work even when context is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("url", notification.getUrl());
                intent.putExtra("webview_type", 1);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    static class ViewHolder {
        @ViewInject(R.id.tv_notification_title)
        TextView tvTitle;
    }
}
