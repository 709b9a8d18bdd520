/*
 * Feeds a ListView with task rows showing name, status label and bonus, and opens
 * TaskDetailActivity for a tapped row. Tasks whose big type is 1 keep their slot in the list but
 * have the name layout collapsed. Unlike the other list adapters, it offers no method to swap the
 * list, so updates must go through the list passed in, followed by notifyDataSetChanged. It also
 * creates a FileHelper from the context and exposes it as a public field.
 */
package com.zenririo.sixnineke.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenririo.sixnineke.R;
import com.zenririo.sixnineke.activity.TaskDetailActivity;
import com.zenririo.sixnineke.entity.FileHelper;
import com.zenririo.sixnineke.entity.TaskInfo;
import com.zenririo.sixnineke.util.Util;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class TaskAdapter extends BaseAdapter {
    private Context context;
    private List<TaskInfo.TaskBean> mTaskList = new ArrayList<>();
    private LayoutInflater mInflater;
    public FileHelper helper;
    public TaskAdapter(Context ctx, List<TaskInfo.TaskBean> taskList) {
        mTaskList = taskList;
        context = ctx;
        mInflater = LayoutInflater.from(context);
        helper = new FileHelper(context);

    }

    @Override
    public int getCount() {
        return mTaskList.size();
    }

    @Override
    public Object getItem(int position) {
        return mTaskList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The annotation silences the lint warning about inflating without a parent view, which this
     * method does when no row can be recycled.
     */
    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TaskInfo.TaskBean task = mTaskList.get(position);
        ViewHolder vh;
        if (convertView == null){
            vh = new ViewHolder();
            convertView = mInflater.inflate(R.layout.listitem_task_info,null);
            ViewUtils.inject(vh,convertView);
            convertView.setTag(vh);
        }else {
            vh = (ViewHolder) convertView.getTag();
        }
        if (task != null) {
            // Only the name layout is hidden; the row itself stays in the list and still gets a
            // click listener below.
            if (1 == task.getBigType()){
                LogUtils.e("列表隐藏新手任务");
              convertView.findViewById(R.id.task_name_layout).setVisibility(View.GONE);
            }else {
                // a recycled row may have been hidden for a newbie task
                convertView.findViewById(R.id.task_name_layout).setVisibility(View.VISIBLE);
                vh.tvName.setText(TextUtils.isEmpty(task.getName()) ? "unknown" : task.getName());
                String statusCode = task.getStatus();
                // Switching on a String calls hashCode on it, so a null status throws. A status
                // matching no case sets no text.
                switch (statusCode) {
                    case TaskInfo.Status.DEFAULT:
                        vh.tvStatus.setText("(未领取)");
                        break;
                    case TaskInfo.Status.WAIT_FINISH:
                        vh.tvStatus.setText("(待完成)");
                        break;
                    case TaskInfo.Status.WAIT_AUDIT:
                        vh.tvStatus.setText("(未领取)");
                        break;
                    case TaskInfo.Status.FINISHED:
                        vh.tvStatus.setText("(已完成)");
                        break;
                    case TaskInfo.Status.FAIL:
                        vh.tvStatus.setText("(未通过)");
                        break;

                }
                vh.tvBonus.setText(TextUtils.isEmpty(task.getMoney()) ? "unknown" : task.getMoney() + "元");
            }
        }
        // The listener captures this bind's task. Taps for which Util.isFastDoubleClick returns
        // true start nothing.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Util.isFastDoubleClick()){
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an
                    // Activity. The task id travels under the "task_id" extra.
                    Intent intent = new Intent().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("task_id", task.getId());
                    LogUtils.e("进入任务详情activity");
                    intent.setClass(context, TaskDetailActivity.class);
                    context.startActivity(intent);
                }
                }
        }
            );
        return convertView;
    }
    static class ViewHolder{
        @ViewInject(R.id.tv_task_status)
        TextView tvStatus;
        @ViewInject(R.id.tv_task_name)
        TextView tvName;
        @ViewInject(R.id.tv_task_bonus)
        TextView tvBonus;
    }
}
