/*
 * Shows the user's tasks that are waiting to be finished in a pull-to-refresh list, with an
 * empty-state layout when the server has none. init loads the stored phone number and password and
 * sends a task-list request (code 103) filtered on WAIT_FINISH. onResume and each pull-down send
 * the same request, and its callback puts the data into one lazily created adapter. The do-task
 * button opens TaskListActivity and closes this screen, and onDestroy cancels the request codes
 * and closes the progress dialog.
 */
package com.zenririo.sixnineke.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.zenririo.sixnineke.R;
import com.zenririo.sixnineke.adapter.UserTaskAdapter;
import com.zenririo.sixnineke.entity.TaskInfo;
import com.zenririo.sixnineke.request.BasicRequestDao;
import com.zenririo.sixnineke.request.BasicRequestImpl;
import com.zenririo.sixnineke.request.DefaultRequestListener;
import com.zenririo.sixnineke.request.Response;
import com.zenririo.sixnineke.util.PreferencesUtils;
import com.zenririo.sixnineke.util.Util;
import com.zenririo.sixnineke.view.CustomListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * @description: 用户任务列表页
 */
public class TaskOngoingListActivity extends BaseActivity implements CustomListView.OnRefreshListener {
	/**
	 * Set to this activity in init and used as the Context for preferences, intents and the
	 * adapter.
	 */
	public Context mContext;
	// 列表控件
	@ViewInject(R.id.lv_ongoing_tasks)
	private CustomListView mListView;
	/**
	 * Stays null until a response carries at least one task.
	 */
	private UserTaskAdapter mAdapter = null;
	// 无数据布局
	@ViewInject(R.id.llyt_no_tasks)
	private LinearLayout mNodataLayout;
	
	public List<TaskInfo.TaskBean> mTasksList = new ArrayList<TaskInfo.TaskBean>();
	public List<TaskInfo.TaskBean> mInstallTaskList = new ArrayList<TaskInfo.TaskBean>();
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
        // The layout is set by hand because this class has no @ContentView. It must come before
        // inject so the @ViewInject fields can find their views.
        setContentView(R.layout.activity_ongoing_tasks);
        ViewUtils.inject(this);
        init();
        isFirst = true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 注意，一定要先调用super.onSaveInstanceState方法
        super.onSaveInstanceState(outState);
    }

    private void init() {
        mContext = this;
        addTitleView(Util.getResString(R.string.sixnineke_task_list), true);
        // With no network, init skips the request, but onResume still sends one, and that callback
        // closes this dialog.
        showProgressDialog(R.string.progress_loading);
        // 发送获取任务列表请求
        phoneNumber = PreferencesUtils.getString(mContext, "phone_number");
        password = PreferencesUtils.getString(mContext, "password");
        if(hasNet){
        	sendGetTasksRequest(phoneNumber, password);
        }else{
        	Util.toastMessage(R.string.network_error);
        }
        mListView.setOnRefreshListener(this);
    }
    
    @OnClick({R.id.btn_do_task})
    public void doCick(View v){
    	// Returns early when Util.isFastDoubleClick reports a quick repeat tap, so one tap opens
    	// the task list only once.
    	if(Util.isFastDoubleClick()){
    		return ;
    	}
    	switch (v.getId()) {
    	case R.id.btn_do_task:
    		Intent intent = new Intent();
    		intent.setClass(mContext, TaskListActivity.class);
    		startActivity(intent);
    		// finish() removes this screen from the back stack, so leaving TaskListActivity does
    		// not return here.
    		finish();
    		break;
    	}
    }

    // 请求更新未完成任务列表
    private void sendGetTasksRequest(String userName, String userPassword) {
    	if(basicRequestImpl == null){
    		basicRequestImpl = new BasicRequestImpl();
    	}
    	// The WAIT_FINISH status is passed as the filter string directly, so only tasks waiting to
    	// be finished come back.
    	basicRequestImpl.getTaskList(103, userName, userPassword, TaskInfo.Status.WAIT_FINISH, 
	    			new DefaultRequestListener<TaskInfo>(){
						@Override
						public void onRequestSuccess(int operationCode, TaskInfo response) {
							dismissProgressDialog();
			                LogUtils.d("返回未完成任务列表:"+ response);
		                			if (response != null) {
		                				// The response list replaces mTasksList outright instead
		                				// of being merged into it.
		                				mTasksList = response.getData();
		                				if (!mTasksList.isEmpty()) {
							                mNodataLayout.setVisibility(LinearLayout.GONE);
							                mListView.setVisibility(CustomListView.VISIBLE);
							                // The adapter is built once, on the first non-empty
							                // response. Later responses reuse it and hand it the
							                // new list.
							                if (mAdapter == null) {
								               mAdapter = new UserTaskAdapter(mContext, mTasksList);
								               mListView.setAdapter(mAdapter);
							                } else {
								        	   // The new list object is passed in because
								        	   // mTasksList now refers to a different list from the
								        	   // one the adapter was built with.
								        	   mAdapter.notifyChanged(mTasksList);
							                }
                					            mListView.setSelection(1);
                					            // Every answer, empty, null or failed, ends the
                					            // pull-to-refresh state.
                					            mListView.onRefreshComplete();
								} else {
                							// An empty list hides the ListView and shows the
                							// no-data layout instead.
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
							// A failed request leaves the current list, adapter and layout
							// visibility as they were.
							dismissProgressDialog();
							mListView.onRefreshComplete();
						}
			});
    }
    
    @Override
    protected void onResume() {
    	// Sent without the hasNet check. Because onResume follows onCreate, a fresh start requests
    	// the list from both init and here.
    	sendGetTasksRequest(phoneNumber, password);
        super.onResume();
    }

    @Override
    public void onRefresh() {
    	isFirst = false;
    	if(hasNet){
    		sendGetTasksRequest(phoneNumber, password);
		}else{
			Util.toastMessage(R.string.network_error);
		}
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	if (basicRequestImpl != null) {
    		// Cancels both operation codes, although this class only sends 103.
    		basicRequestImpl.cancelRequest(104);
    		basicRequestImpl.cancelRequest(103);
		}
    	// Closes the dialog if it is still open, for example when the screen closes before any
    	// response arrives.
    	dismissProgressDialog();
    }
}
