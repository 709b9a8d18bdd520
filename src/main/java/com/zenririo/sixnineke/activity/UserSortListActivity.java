/*
 * Shows the general ranking fetched under operation code 113, switching between the list layout
 * and an empty-state layout. onCreate injects the views, then init sets the title, sends the first
 * request and makes pull-to-refresh send it again. Each successful response replaces mSortList and
 * passes it to an adapter created once. Both callbacks end the refresh, and onDestroy cancels code
 * 113.
 */
package com.zenririo.sixnineke.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.zenririo.sixnineke.R;
import com.zenririo.sixnineke.adapter.SortListAdapter;
import com.zenririo.sixnineke.entity.SortInfo;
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

import java.util.List;

/**
 * 风云榜
 * 
 */
@ContentView(R.layout.activity_sortlist)
public class UserSortListActivity extends BaseActivity {
	
	@ViewInject(R.id.lv_sortlist)
	private CustomListView mListView;
	
	@ViewInject(R.id.llyt_sort_list)
	private LinearLayout sortListLayout;
	
	@ViewInject(R.id.llyt_no_list)
	private LinearLayout noSortListLayout;
	//服务器返回的参数
	private List<SortInfo.Sort> mSortList;
	/**
	 * Built on the first non-empty response and then reused through notifyChanged.
	 */
	private SortListAdapter mSortAdapter;
	
	private Context context;
	/**
	 * Kept after the first request, so onDestroy cancels through the same instance.
	 */
	private BasicRequestDao getSortListRequestImpl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before init, which calls methods on the injected list view.
		ViewUtils.inject(this);
		init();
	}
	
	/**
	 * 初始化标题，请求排行数据，设置下拉刷新
	 */
	private void init() {
		context=this;
		addTitleView(R.string.more_sortlist);
		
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
	 * 请求风云榜，根据结果切换布局
	 */
	private void sendGetSortListRequest() {
		if (getSortListRequestImpl == null) {
			getSortListRequestImpl = new BasicRequestImpl();
		}
		// Read fresh on every request, so a refresh sends the phone number stored at that moment.
		String username=PreferencesUtils.getString(context, "phone_number");
		// 113 identifies this request, and the same number is passed to cancelRequest in
		// onDestroy.
		getSortListRequestImpl.getSortList(113,username,
				new DefaultRequestListener<SortInfo>() {

					@Override
					public void onRequestSuccess(int operationCode, SortInfo object) {
						if (object!=null) {
							mSortList=object.getData();
							//判断是否为空
							if(!Util.isListEmpty(mSortList)){
								// Logged only when the list has entries, since an empty or null
								// list goes to the else branch.
								LogUtils.e("风云榜人员数："+mSortList.size());
								sortListLayout.setVisibility(View.VISIBLE);
								noSortListLayout.setVisibility(View.GONE);
								// Example: a first response of 10 entries builds the adapter, and
								// a refresh returning 12 passes the new list to the existing
								// adapter.
								if(mSortAdapter==null){
									mSortAdapter = new SortListAdapter(context, mSortList);
									mListView.setAdapter(mSortAdapter);
								}else{
									mSortAdapter.notifyChanged(mSortList);
								}
							}else{
								// An empty or null data list shows only the empty-state layout.
								sortListLayout.setVisibility(View.GONE);
								noSortListLayout.setVisibility(View.VISIBLE);
							}
							mListView.onRefreshComplete();
						}
						
					}

					@Override
					public void onRequestFailure(int operationCode, Response object) {
						// On failure the layouts and the last list stay as they were; only the
						// refresh ends.
						mListView.onRefreshComplete();
					}

				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (getSortListRequestImpl!=null) {
			// Uses the same code as the request, so the request this screen started is cancelled.
			getSortListRequestImpl.cancelRequest(113);
		}
	}
}
