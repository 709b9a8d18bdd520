/*
 * Feeds a ListView with the user's tasks, showing name, bonus and a coloured status label, and
 * opens TaskDetailActivity only for tasks waiting to be finished. Big-type 1 tasks keep their slot
 * but have the name layout collapsed. Status text is red by default and grey for finished or
 * failed tasks. notifyChanged replaces the list and redraws.
 */
package com.zenririo.sixnineke.adapter;

import android.content.Context;
import android.graphics.Color;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenririo.sixnineke.R;
import com.zenririo.sixnineke.activity.TaskDetailActivity;
import com.zenririo.sixnineke.entity.TaskInfo;
import com.zenririo.sixnineke.util.Util;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class UserTaskAdapter extends BaseAdapter {
    private Context context;
    private List<TaskInfo.TaskBean> mTaskList = new ArrayList<>();
    private LayoutInflater mInflater;
    /**
     * The list is held by reference and must be non-null, since getCount calls size() on it.
     */
    public UserTaskAdapter(Context ctx, List<TaskInfo.TaskBean> taskList) {
        mTaskList = taskList;
        context = ctx;
        mInflater = LayoutInflater.from(context);

    }

    /**
     * Later edits to the old list object stop showing once this runs, since only the reference is
     * swapped.
     */
    public void notifyChanged(List<TaskInfo.TaskBean> list){
        mTaskList = list;
        this.notifyDataSetChanged();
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TaskInfo.TaskBean task = mTaskList.get(position);
        ViewHolder vh;
        // Rows come from the same layout as TaskAdapter, so both bind the same three view ids.
        if (convertView == null){
            vh = new ViewHolder();
            convertView = mInflater.inflate(R.layout.listitem_task_info,null);
            ViewUtils.inject(vh,convertView);
            convertView.setTag(vh);
        }else {
            vh = (ViewHolder) convertView.getTag();
        }
        if (task != null) {
            if (1 == task.getBigType()){
                LogUtils.e("去掉新手任务");
                convertView.findViewById(R.id.task_name_layout).setVisibility(View.GONE);
            }else {
                // a recycled row may have been hidden for a newbie task
                convertView.findViewById(R.id.task_name_layout).setVisibility(View.VISIBLE);
                vh.tvName.setText(TextUtils.isEmpty(task.getName()) ? "unknown" : task.getName());
                // The suffix applies only to a non-empty amount: "8" becomes "8元", while null or
                // "" shows the placeholder without it.
                vh.tvBonus.setText(TextUtils.isEmpty(task.getMoney()) ? "unknown" : task.getMoney() + "元");
                // Status must not be null, because a switch on a null String throws. Codes 1 and 2
                // both read as in progress, and codes 99 and 100 both read as completed in grey.
                // a recycled row may have been greyed for a completed task
                vh.tvStatus.setTextColor(Color.RED);
                switch (task.getStatus()) {
                    case TaskInfo.Status.DEFAULT://未领取
                        vh.tvStatus.setText("(未领取)");
                        break;
                    case TaskInfo.Status.WAIT_FINISH://待完成
                        vh.tvStatus.setText("(进行中)");
                        break;
                    case TaskInfo.Status.WAIT_AUDIT:
                        vh.tvStatus.setText("(进行中)");
                        break;
                    case TaskInfo.Status.FINISHED://完成
                        vh.tvStatus.setText("(已完成)");
                        // The grey is read from the app's color resource through the context on
                        // every bind.
                        vh.tvStatus.setTextColor(context.getResources().getColor(R.color.text_color_9));
                        break;
                    case TaskInfo.Status.FAIL:
                        vh.tvStatus.setText("(已完成)");
                        vh.tvStatus.setTextColor(context.getResources().getColor(R.color.text_color_9));
                        break;

                }
            }
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Util.isFastDoubleClick()){
                    // Calling equals on getStatus() needs a non-null status, as the switch above
                    // does. A fast repeat tap is dropped before this check.
                    if (task.getStatus().equals(TaskInfo.Status.WAIT_FINISH)) {//只有待完成的任务才能点击
                        Intent intent = new Intent();
                        // The new-task flag lets the start succeed from a non-Activity context.
                        // The id goes under "task_id", the same key TaskAdapter uses.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setClass(context, TaskDetailActivity.class);
                        intent.putExtra("task_id", task.getId());
                        context.startActivity(intent);
                    }
                }
            }
        });
        return convertView;
    }

    /**
     * Filled by ViewUtils.inject once per inflated row and stored as its tag, so recycled rows
     * reuse these TextViews.
     */
    static class ViewHolder{
        @ViewInject(R.id.tv_task_status)
        TextView tvStatus;
        @ViewInject(R.id.tv_task_name)
        TextView tvName;
        @ViewInject(R.id.tv_task_bonus)
        TextView tvBonus;
    }

}
