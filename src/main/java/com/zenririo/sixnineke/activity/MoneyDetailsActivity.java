/*
 * Shows either account detail records or cash-out records, chosen by the "record_type" extra, in a
 * pull-to-refresh list that falls back to an empty-state message. The first load and every refresh
 * go through sendMoneyDetailsRequest, which uses the phone number and password stored in
 * preferences. Both request callbacks fill the same list field and the same adapter. onDestroy
 * cancels both request codes, whichever one was used.
 */
package com.zenririo.sixnineke.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenririo.sixnineke.R;
import com.zenririo.sixnineke.adapter.MoneyDetailsAdapter;
import com.zenririo.sixnineke.entity.MoneyInfo;
import com.zenririo.sixnineke.request.BasicRequestDao;
import com.zenririo.sixnineke.request.BasicRequestImpl;
import com.zenririo.sixnineke.request.DefaultRequestListener;
import com.zenririo.sixnineke.request.Response;
import com.zenririo.sixnineke.util.ObjectUtils;
import com.zenririo.sixnineke.util.PreferencesUtils;
import com.zenririo.sixnineke.util.Util;
import com.zenririo.sixnineke.view.CustomListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 账户明细页面
 */
@ContentView(R.layout.activity_money_details)
public class MoneyDetailsActivity extends BaseActivity {

	/**
	 * Pull-to-refresh list; each refresh reloads the records, and every callback ends its refresh
	 * indicator through onRefreshComplete.
	 */
	@ViewInject(R.id.lv_money_details)
	private CustomListView mMoneyDetailsLv;
	@ViewInject(R.id.tv_no_money_details)
	private TextView noMoneyDetailsTv;
	/** 账户明细数据集合 **/
	private List<MoneyInfo.Money> mMoneyDetailsList = new ArrayList<MoneyInfo.Money>();
	/** 账户明细数据集合Adapter **/
	private MoneyDetailsAdapter mMoneyDetailsAdapter;
	private Context context;
	private String phoneNumber;
	private String password;
	/** 请求账户明细接口 **/
	private BasicRequestDao moneyDetailsRequest = null;
	/**
	 * Holds the "record_type" extra: "1" selects account details and "2" selects cash-out records.
	 * Any other value, or null, sets no title, and sendMoneyDetailsRequest then sends nothing.
	 */
	private String recordeType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);

		setData();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Must run after ViewUtils.inject, since it uses the injected list view.
	 */
	private void setData() {
		context = this;

		Intent intent = getIntent();
		if (intent != null) {
			recordeType = intent.getStringExtra("record_type");
			if (!Util.isEmpty(recordeType)) {
				if (ObjectUtils.isEquals("1", recordeType)) {
					addTitleView(R.string.center_account_details);
				} else if (ObjectUtils
						.isEquals("2", recordeType)) {
					addTitleView(R.string.center_cash_out_records);
				}
			}
		}

		// The credentials are read once and kept in fields, so each refresh reuses them without
		// reading preferences again.
		phoneNumber = PreferencesUtils.getString(context,
				"phone_number");
		password = PreferencesUtils.getString(context,
				"password");
		sendMoneyDetailsRequest(phoneNumber, password);

		// The listener is registered after the first request is sent, so the first load doesn't
		// depend on a pull gesture.
		mMoneyDetailsLv
				.setOnRefreshListener(new CustomListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						sendMoneyDetailsRequest(phoneNumber, password);
					}
				});
	}

	/**
	 * 请求账户明细接口
	 * 
	 * @param userName
	 *            手机号
	 * @param password
	 *            密码
	 */
	private void sendMoneyDetailsRequest(String userName, String password) {
		// Created lazily and then reused across refreshes, so the single instance is the one that
		// onDestroy cancels on.
		if (moneyDetailsRequest == null) {
			moneyDetailsRequest = new BasicRequestImpl();
		}
		// Account details use request code 107 and cash-out records use 115.
		if (ObjectUtils.isEquals("1", recordeType)) {
			moneyDetailsRequest.getMoneyDetails(
					107, userName, password,
					new DefaultRequestListener<MoneyInfo>() {
						@Override
						public void onRequestSuccess(int operationCode,
								MoneyInfo object) {

							// The views and the refresh indicator change only when the result is
							// non-null.
							if (object != null) {
								// The field is replaced by the response list, not appended to, so
								// each refresh shows only the latest data.
								mMoneyDetailsList = object.getData();

								// On an empty list the message matches the record type and the
								// list is hidden.
								if (Util.isListEmpty(mMoneyDetailsList)) {
									noMoneyDetailsTv.setVisibility(View.VISIBLE);
									if (!Util.isEmpty(recordeType)) {
										if (ObjectUtils.isEquals(
												"1",
												recordeType)) {
											noMoneyDetailsTv.setText(Util
													.getResString(R.string.money_money_details_empty));
										} else if (ObjectUtils.isEquals(
												"2",
												recordeType)) {
											noMoneyDetailsTv.setText(Util
													.getResString(R.string.money_cash_out_records_empty));
										}
									}
									mMoneyDetailsLv.setVisibility(View.GONE);

								} else {
									noMoneyDetailsTv.setVisibility(View.GONE);
									mMoneyDetailsLv.setVisibility(View.VISIBLE);

									// The adapter is built on the first non-empty result only, and
									// later results hand it the new list through
									// notifyDataChanged.
									if (mMoneyDetailsAdapter == null) {
										mMoneyDetailsAdapter = new MoneyDetailsAdapter(
												context, mMoneyDetailsList);
										mMoneyDetailsLv
												.setAdapter(mMoneyDetailsAdapter);
									} else {
										mMoneyDetailsAdapter
												.notifyDataChanged(mMoneyDetailsList);
									}
								}

								mMoneyDetailsLv.onRefreshComplete();
							}
						}

						// A failure only ends the refresh indicator, and the previous rows or
						// message stay on screen.
						@Override
						public void onRequestFailure(int operationCode,
								Response object) {
							mMoneyDetailsLv.onRefreshComplete();
						}
					});
		} else if (ObjectUtils.isEquals("2", recordeType)) {
			// Cash-out records use getCashOutDetails, and the callback treats the result the same
			// way as the account-details branch.
			moneyDetailsRequest.getCashOutDetails(
					115, userName,
					password, new DefaultRequestListener<MoneyInfo>() {
						@Override
						public void onRequestSuccess(int operationCode,
								MoneyInfo object) {

							if (object != null) {
								mMoneyDetailsList = object.getData();

								if (Util.isListEmpty(mMoneyDetailsList)) {
									noMoneyDetailsTv.setVisibility(View.VISIBLE);
									if (!Util.isEmpty(recordeType)) {
										if (ObjectUtils.isEquals(
												"1",
												recordeType)) {
											noMoneyDetailsTv.setText(Util
													.getResString(R.string.money_money_details_empty));
										} else if (ObjectUtils.isEquals(
												"2",
												recordeType)) {
											noMoneyDetailsTv.setText(Util
													.getResString(R.string.money_cash_out_records_empty));
										}
									}
									mMoneyDetailsLv.setVisibility(View.GONE);

								} else {
									noMoneyDetailsTv.setVisibility(View.GONE);
									mMoneyDetailsLv.setVisibility(View.VISIBLE);

									if (mMoneyDetailsAdapter == null) {
										mMoneyDetailsAdapter = new MoneyDetailsAdapter(
												context, mMoneyDetailsList);
										mMoneyDetailsLv
												.setAdapter(mMoneyDetailsAdapter);
									} else {
										mMoneyDetailsAdapter
												.notifyDataChanged(mMoneyDetailsList);
									}
								}

								mMoneyDetailsLv.onRefreshComplete();
							}
						}

						@Override
						public void onRequestFailure(int operationCode,
								Response object) {
							mMoneyDetailsLv.onRefreshComplete();
						}
					});
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Cancels by request codes 107 and 115, the codes passed to getMoneyDetails and
		// getCashOutDetails.
		if (moneyDetailsRequest != null) {
			moneyDetailsRequest
					.cancelRequest(107);
			moneyDetailsRequest.cancelRequest(115);
		}
	}
}
