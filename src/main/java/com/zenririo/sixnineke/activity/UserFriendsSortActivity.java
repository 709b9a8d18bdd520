/*
 * Shows the friends ranking fetched from the server under operation code 114, switching between a
 * list layout and an empty-state layout. onCreate injects the views and calls init, which sets the
 * title, sends the first request and makes pull-to-refresh send it again. Each successful response
 * replaces the shared mSortList, then either creates the adapter or passes the new list to it.
 * onDestroy cancels any request under the same code.
 */
package com.zenririo.sixnineke.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.zenririo.sixnineke.R;
import com.zenririo.sixnineke.adapter.FriendSortListAdapter;
import com.zenririo.sixnineke.entity.FriendSortInfo;
import com.zenririo.sixnineke.request.BasicRequestDao;
import com.zenririo.sixnineke.request.BasicRequestImpl;
import com.zenririo.sixnineke.request.DefaultRequestListener;
import com.zenririo.sixnineke.request.Response;
import com.zenririo.sixnineke.util.PreferencesUtils;
import com.zenririo.sixnineke.util.Util;
import com.zenririo.sixnineke.view.CustomListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

/**
 * 好友排行榜
 * 
 */
@ContentView(R.layout.activity_friends_sortlist)
public class UserFriendsSortActivity extends BaseActivity {
	
	@ViewInject(R.id.lv_friends_sortlist)
	private CustomListView mListView;
	
	@ViewInject(R.id.llyt_friends)
	private LinearLayout friendsLayout;
	
	@ViewInject(R.id.llyt_no_friends)
	private LinearLayout noFriendsLayout;
	//服务器返回的参数
	private List<FriendSortInfo.FriendSort> mSortList;
	/**
	 * Created on the first non-empty response and reused after that, so a refresh updates the rows
	 * without replacing the list's adapter.
	 */
	private FriendSortListAdapter mSortAdapter;
	
	private Context context;
	/**
	 * Created on the first request and kept, so onDestroy cancels through the same instance that
	 * sent the request.
	 */
	private BasicRequestDao getFriendsSortListRequestImpl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before init, since init and the refresh listener use the injected mListView.
		ViewUtils.inject(this);
		init();
	}
	
	/**
	 * 初始化标题，请求排行数据，设置下拉刷新
	 */
	private void init() {
		context=this;
		addTitleView(R.string.center_friends_list);
		
		sendGetSortListRequest();
		
		mListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				sendGetSortListRequest();
			}
		});

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * 请求好友排行，根据结果切换布局
	 */
	private void sendGetSortListRequest() {
		if (getFriendsSortListRequestImpl == null) {
			getFriendsSortListRequestImpl = new BasicRequestImpl();
		}
		// Read on every request, so a refresh sends whatever phone number is stored at that
		// moment.
		String username=PreferencesUtils.getString(context, "phone_number");
		// 114 tags this request, and onDestroy passes the same value to cancelRequest.
		getFriendsSortListRequestImpl.getFriendsSortList(114, username,
				new DefaultRequestListener<FriendSortInfo>() {

					@Override
					public void onRequestSuccess(int operationCode, FriendSortInfo object) {
						if (object!=null) {
							mSortList=object.getData();
							LogUtils.e("返回码为"+object.getReturnCode());
							LogUtils.e("mSortList.size() = "+(mSortList == null ? 0 : mSortList.size()));
							//判断是否为空
							if(!Util.isListEmpty(mSortList)){
								// A non-empty list shows the list layout and hides the empty-state
								// one; an empty or null data list takes the else branch instead.
								friendsLayout.setVisibility(View.VISIBLE);
								noFriendsLayout.setVisibility(View.GONE);
								// Example: the first refresh builds the adapter from a 5-item
								// list, and a later one returning 7 items calls notifyChanged with
								// the new list.
								if(mSortAdapter==null){
									mSortAdapter = new FriendSortListAdapter(context, mSortList);
									mListView.setAdapter(mSortAdapter);
								}else{
									mSortAdapter.notifyChanged(mSortList);
								}
							}else{
								noFriendsLayout.setVisibility(View.VISIBLE);
								friendsLayout.setVisibility(View.GONE);
							}
							// Called after either branch, so the pull-to-refresh finishes whether
							// or not any friends came back.
							mListView.onRefreshComplete();
						}
					}

					@Override
					public void onRequestFailure(int operationCode, Response object) {
						// A failed request changes no layout and keeps the previous list; it only
						// ends the refresh.
						mListView.onRefreshComplete();
						
					}
					
					
					
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (getFriendsSortListRequestImpl!=null) {
			getFriendsSortListRequestImpl.cancelRequest(114);
		}
	}
	
	/**
	 * 返回邀请好友页面
	 * @param view
	 */
	@OnClick(R.id.btn_back_invite)
	public void doBackClick(View view){
		// Ignores rapid repeat taps as judged by Util.isFastDoubleClick, so one tap starts one
		// InviteFriendActivity.
		if(!Util.isFastDoubleClick()){
			Intent intent=new Intent(this,InviteFriendActivity.class);            
			startActivity(intent);
			// Finishing keeps this screen from staying beneath the invite page.
			finish();
		}
	}
}
