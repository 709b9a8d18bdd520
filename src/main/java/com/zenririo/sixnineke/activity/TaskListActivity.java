/*
 * Builds the list of available tasks by chaining two requests. A task-list request (code 103)
 * covers the default, waiting and finished statuses, and a sub-task request (code 104) is then
 * limited to tasks whose app is installed on the phone. The 103 callback hands the tasks to a
 * background thread that matches each task's URL scheme against BaseApplication.appList, stores
 * the matches in mInstallTaskList and posts message 256. handleMessage joins their ids with commas
 * and sends 104, whose callback fills the list or the empty-state layout. A parallel 103 request
 * marks the beginner task finished in AppManager, and onRefresh starts both from every onResume
 * and pull-down.
 */
package com.zenririo.sixnineke.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.zenririo.sixnineke.R;
import com.zenririo.sixnineke.adapter.TaskAdapter;
import com.zenririo.sixnineke.entity.TaskInfo;
import com.zenririo.sixnineke.entity.TaskInfo.TaskBean;
import com.zenririo.sixnineke.request.AppManager;
import com.zenririo.sixnineke.request.BasicRequestDao;
import com.zenririo.sixnineke.request.BasicRequestImpl;
import com.zenririo.sixnineke.request.DefaultRequestListener;
import com.zenririo.sixnineke.request.Response;
import com.zenririo.sixnineke.util.PackageUtil;
import com.zenririo.sixnineke.util.PreferencesUtils;
import com.zenririo.sixnineke.util.Util;
import com.zenririo.sixnineke.view.CustomListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * @description: 用户任务列表页
 */
@ContentView(R.layout.activity_tasks)
public class TaskListActivity extends BaseActivity implements Handler.Callback, CustomListView.OnRefreshListener {
	/**
	 * Set to this activity in init and used as the Context for inflaters, preferences and the
	 * adapter.
	 */
	public Context mContext;
	// 列表控件
	@ViewInject(R.id.lv_tasks)
	private CustomListView mListView;
	/**
	 * Reset to null by each onRefresh, so every reload builds a new TaskAdapter.
	 */
	private TaskAdapter mAdapter = null;
	// 无数据布局
	@ViewInject(R.id.llyt_no_tasks)
	private LinearLayout mNodataLayout;
	/**
	 * Both are created in init and used by sendGetNoobTasksRequest.
	 */
	private LayoutInflater mInflater, mInflater2; 
	/**
	 * Built in init with this activity as callback on the thread running init. Message 256 posted
	 * from the worker thread is therefore handled by handleMessage on that thread.
	 */
	private Handler mHander;
	// 单次获取数据源
	public List<TaskBean> mTasksList = new ArrayList<TaskBean>();
	/**
	 * Holds the second 103 response, which is scanned only for bigType 1 tasks.
	 */
	public List<TaskBean> mTasksNoobList = new ArrayList<TaskBean>();
	// 手机中已安装的任务的数据源
	public List<TaskBean> mTasksListUpdate = new ArrayList<TaskBean>();
	/**
	 * Written by getInstallAppAccordingTaskList before message 256 is sent. handleMessage reads it
	 * to build the id string for request 104.
	 */
	public List<TaskBean> mInstallTaskList = new ArrayList<TaskBean>();
	private boolean isFirst = false;
	// 手机号码 
	private String phoneNumber;
	// 密码
	private String password;
	// 接口请求接口
	private BasicRequestDao basicRequestImpl = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the @ViewInject fields from the @ContentView layout, so init can use mListView.
        ViewUtils.inject(this);
        init();
        isFirst = true;
    }

    private void init() {
        mContext = this;
        mHander = new Handler(this);
        addTitleView(Util.getResString(R.string.sixnineke_task_list), true);
        phoneNumber = PreferencesUtils.getString(mContext, "phone_number");
        password = PreferencesUtils.getString(mContext, "password");
        mInflater = LayoutInflater.from(mContext);
        mInflater2= LayoutInflater.from(mContext);
        // No request is sent here. The first load comes from onResume calling onRefresh.
        mListView.setOnRefreshListener(this);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 注意，一定要先调用super.onSaveInstanceState方法
        super.onSaveInstanceState(outState);
    }

    // 请求获取任务列表
	private void sendGetTasksRequest(String userName, String userPassword) {
		LogUtils.e("首次请求任务列表");
		if(basicRequestImpl == null){
    		basicRequestImpl = new BasicRequestImpl();
    	}
		// The three statuses are formatted into one comma-separated filter string. On success the
		// progress dialog stays open until the 104 callbacks close it.
		basicRequestImpl.getTaskList(103, userName, userPassword, String.format("%s,%s,%s", TaskInfo.Status.DEFAULT, TaskInfo.Status.WAIT_FINISH, TaskInfo.Status.FINISHED), 
				new DefaultRequestListener<TaskInfo>() {
					@Override
					public void onRequestSuccess(int operationCode, TaskInfo response) {
						// A null response ends the chain here: no thread starts and no message 256
						// is posted, so request 104 is never sent.
						if (response != null) {
                					LogUtils.d("返回任务列表:"+ response);
                					mTasksList  = response.getData();
                					// The matching loop runs off the UI thread, and its result
                					// reaches the UI only through message 256 on mHander.
                					new Thread(new Runnable() {
                						@Override
                						public void run() {
                							// When BaseApplication.appList is empty, the method
                							// returns null but still sends message 256, so the
                							// sub-task request (104) goes out with no ids.
                							mInstallTaskList = getInstallAppAccordingTaskList(mTasksList);
                						}
                					}).start();
                				}
					}
					@Override
					public void onRequestFailure(int operationCode, Response error) {
						dismissProgressDialog();
						mListView.onRefreshComplete();
					}
				});
	}
	
	private void sendGetNoobTasksRequest(String name, String passwrd) {
		final View newThView = mInflater.inflate(R.layout.listitem_task_info, null);
		mInflater2.inflate(R.layout.fragment_main, null);
		if(basicRequestImpl == null){
    		basicRequestImpl = new BasicRequestImpl();
    	}
		// Uses the same code and status filter as sendGetTasksRequest, and only the handling of
		// the answer differs.
		basicRequestImpl.getTaskList(103, name, passwrd, String.format("%s,%s,%s", TaskInfo.Status.DEFAULT, TaskInfo.Status.WAIT_FINISH, TaskInfo.Status.FINISHED), 
				new DefaultRequestListener<TaskInfo>() {
			@Override
			public void onRequestSuccess(int operationCode, TaskInfo response) {
				if (response != null) {
					mTasksNoobList  = response.getData();
					if(mTasksNoobList != null){
						int i = 0;
						// Walks every returned task, and only bigType 1 entries are acted on.
						while(i < mTasksNoobList.size()){
							if(mTasksNoobList.get(i).getBigType() == 1){
								newThView.findViewById(R.id.task_name_layout).setVisibility(View.GONE);
								// Once any bigType 1 task has FINISHED status, AppManager's flag
								// is set to true, and nothing in this class sets it back.
								if(TaskInfo.Status.FINISHED.equals(mTasksNoobList.get(i).getStatus())){
									LogUtils.e("新手任务已完成，新手大礼包设置隐藏");
									AppManager.getInstance().setNoobTaskFinished(true);
								}
							}
							i++;
						}
					}
				}
			}
			// Failure is ignored. The progress dialog and refresh state are left to the other
			// request.
			@Override
			public void onRequestFailure(int operationCode, Response error) {
			}
		});
	}

    @Override
    protected void onResume() {
    	// Runs after onCreate too, so this makes the first load. Each return to the screen resets
    	// the adapter and repeats the whole chain.
    	onRefresh();
        super.onResume();
    }
    
    // 请求更新任务列表
    public void sendUpdateTaskListRequest(String userName, String taskId) {
    	LogUtils.e("第二次请求任务列表,userName="+userName+",任务id："+taskId);
    	if(basicRequestImpl == null){
    		basicRequestImpl = new BasicRequestImpl();
    	}
		// Code 104 carries the user name and the comma-joined installed-task ids, which is an
		// empty string when none matched.
		basicRequestImpl.getSubTaskList(104, userName, taskId, 
    			new DefaultRequestListener<TaskInfo>(){
					@Override
					public void onRequestSuccess(int operationCode, TaskInfo response) {
						dismissProgressDialog();
		                	LogUtils.d("返回未完成任务列表:"+ response);
                			if (response != null) {
                				// The sub-task response, not the first 103 list, is what the
                				// screen displays.
                				mTasksListUpdate = response.getData();
                				if (!mTasksListUpdate.isEmpty()) {
                					mNodataLayout.setVisibility(LinearLayout.GONE);
                					mListView.setVisibility(CustomListView.VISIBLE);
					        // Because onRefresh sets mAdapter to null, each refresh chain builds a
					        // fresh TaskAdapter over the new list here.
					        if (mAdapter == null) {
						        mAdapter = new TaskAdapter(mContext, mTasksListUpdate);
						        mListView.setAdapter(mAdapter);
					        } else {
					        	// Redraws with the list the adapter already holds.
					        	// mTasksListUpdate is not handed to it.
					        	mAdapter.notifyDataSetChanged();
					        }
		                			mListView.setSelection(1);
		                			mListView.onRefreshComplete();
					    } else {
						// An empty list hides the ListView and shows the no-data layout instead.
						mListView.setVisibility(CustomListView.GONE);
						mNodataLayout.setVisibility(LinearLayout.VISIBLE);
						mListView.onRefreshComplete();
					    }
                			} else {
                				mListView.setVisibility(CustomListView.GONE);
                				mNodataLayout.setVisibility(LinearLayout.VISIBLE);
                				mListView.onRefreshComplete();
                			}
					}
					@Override
					public void onRequestFailure(int operationCode, Response error) {
						LogUtils.e("第二次获取任务列表请求失败");
						dismissProgressDialog();
					}
		});
    }
    
    /**
     * 根据手机上已安装的应用列表，来获取获取到的任务列表中已安装的应用列表
     */
    private List<TaskBean> getInstallAppAccordingTaskList(List<TaskBean> alltaskList){
    	// A local result list that shadows the field of the same name until it is stored below.
    	List<TaskBean> mInstallTaskList = new ArrayList<TaskBean>();
    	
    	// With no installed-app list, the else branch stores an empty list and still posts message
    	// 256.
    	if (!Util.isListEmpty(BaseApplication.appList)) {
    		// Keeps the task order. For example, tasks A (scheme "x") and B (scheme "y") checked
    		// against packages "y" and "z" give [B].
    		for (TaskBean tmpTaskItem : alltaskList) {
    			boolean isExist = false;
    			for (PackageUtil.AppInfo tmpAppItem : BaseApplication.appList) {
	    			// A task counts as installed only when getUrlScheme() exactly equals an
	    			// installed package name.
	    			if (tmpAppItem.packageName.equals(tmpTaskItem.getUrlScheme())) {
	    				isExist = true;
	    				break;
	    			}
    			}
    			if (isExist) {    				
	    			mInstallTaskList.add(tmpTaskItem);
    			}
    		}
    		// 先保存结果，再通知主线程处理
    		this.mInstallTaskList = mInstallTaskList;
    		mHander.sendEmptyMessage(256);
    		return mInstallTaskList;
    	}else{
    		this.mInstallTaskList = mInstallTaskList;
    		mHander.sendEmptyMessage(256);
    		return null;
    	}
    }

	@Override
	public void onRefresh() {
		// This dialog is dismissed by the 104 callbacks in sendUpdateTaskListRequest, by a failed
		// 103, or at once when there is no network.
		showProgressDialog(R.string.progress_loading_tasks);
		isFirst = false;
		// Dropping the adapter makes the next 104 response build a new one.
		mAdapter = null;
		// A fresh empty list, so no rows from the previous load carry over.
		mTasksListUpdate = new ArrayList<TaskBean>();
		if(hasNet){
			sendGetTasksRequest(phoneNumber, password);
			// Sent right after the main request, and each reports through its own callback.
			sendGetNoobTasksRequest(phoneNumber, password);
		}else{
			Util.toastMessage(R.string.network_error);
			dismissProgressDialog();
			// Ends the pull-down state at once, since no request will do it.
			mListView.onRefreshComplete();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Stays an empty string when no installed task matched.
		String updateTaskListMeta = "";
		StringBuilder taskId = new StringBuilder(updateTaskListMeta);
		switch (msg.what) {
			case 256:
				if (!Util.isListEmpty(mInstallTaskList)) {
					for (TaskBean item : mInstallTaskList) {
						// Ids 5 and 9 give "5,9,". The substring below drops the trailing comma,
						// leaving "5,9".
						taskId = taskId.append(item.getId()).append(",");
					}
					updateTaskListMeta = taskId.toString().substring(0, taskId.length()-1);
				}
				sendUpdateTaskListRequest(phoneNumber, updateTaskListMeta);
				break;
			default:
				break;
		}// End switch
		// Returning false leaves the message unmarked, so Handler's own handleMessage also runs.
		// The plain Handler built in init does nothing there.
		return false;
	}
	
	@Override
    protected void onDestroy() {
    	super.onDestroy();
    	if (basicRequestImpl != null) {
    		// Cancels both codes this screen sends, the sub-task request and the task-list
    		// requests.
    		basicRequestImpl.cancelRequest(104);
    		basicRequestImpl.cancelRequest(103);
		}
    }
}
