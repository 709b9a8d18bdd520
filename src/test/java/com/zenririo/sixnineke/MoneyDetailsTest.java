/*
 * Checks the money details screen for its two record types, "1" for account details and "2" for
 * cash-out records, reached from the cash-out success screen or opened directly. account()
 * registers PHONE, optionally credits it through CashOutTest.earn, and logs in. withdraw()
 * requests a verification message and then posts a cash-out of 10 with the last code the backend
 * holds. The details field holds the screen last opened by open(type, title), and list(),
 * assertRow and assertEmpty all read it, so open must run first.
 */
package com.zenririo.sixnineke;

import static com.zenririo.sixnineke.CashOutTest.PHONE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenririo.sixnineke.activity.CashOutSuccessActivity;
import com.zenririo.sixnineke.activity.MoneyDetailsActivity;

import org.junit.Test;

public class MoneyDetailsTest extends AppTestBase {

	private MoneyDetailsActivity details;

	@Test
	public void successScreenOpensTheAccountDetails() throws Exception {
		CashOutSuccessActivity success = open(CashOutSuccessActivity.class,
				new Intent(app, CashOutSuccessActivity.class));
		assertEquals(success.getString(R.string.cash_out_request_success), success.titleTv.getText().toString());
		success.findViewById(R.id.btn_money_details).performClick();
		Intent next = nextStarted();
		assertEquals(MoneyDetailsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("record_type"));
	}

	@Test
	public void accountDetailsListTheRecordsAndPullLoadsAgain() throws Exception {
		account(true);
		open("1", R.string.center_account_details);
		// The withdrawal adds exactly one row, going from 8 to 9 here, and it shows at position 1,
		// where the earning row was checked before.
		waitFor(() -> list().getCount() == 8);
		assertRow(1, "口袋阅读：安装并试用5分钟", "+5.00元");

		withdraw();
		pullToRefresh(list());
		waitFor(() -> list().getCount() == 9);
		assertRow(1, "提现", "-10.00元");
	}

	@Test
	public void cashOutRecordsListTheWithdrawals() throws Exception {
		account(true);
		withdraw();
		open("2", R.string.center_cash_out_records);
		waitFor(() -> list().getCount() == 2);
		assertRow(1, "提现到a@pay（张三）", "-10.00元");
	}

	@Test
	public void noRecordsShowTheEmptyTextOfEachType() throws Exception {
		account(false);
		open("1", R.string.center_account_details);
		assertEmpty(R.string.money_money_details_empty);
		open("2", R.string.center_cash_out_records);
		assertEmpty(R.string.money_cash_out_records_empty);
	}

	private void assertEmpty(int text) throws InterruptedException {
		TextView none = details.findViewById(R.id.tv_no_money_details);
		waitFor(() -> none.getVisibility() == View.VISIBLE);
		assertEquals(details.getString(text), none.getText().toString());
		assertEquals(View.GONE, list().getVisibility());
	}

	private void account(boolean earned) throws Exception {
		register(PHONE, "pw");
		if (earned) {
			CashOutTest.earn(PHONE);
		}
		loggedInAs(PHONE, "pw");
	}

	private void withdraw() throws Exception {
		// The message request comes first so that backend.lastCode has a code for this phone to
		// pass as verifyString.
		post("/Home/getMessage", "phoneNumber", PHONE);
		post("/ForApp/GetCash", "userName", PHONE, "realName", "张三", "payAccount", "a@pay", "cash", "10",
				"verifyString", backend.lastCode(PHONE));
	}

	private void open(String type, int title) {
		details = open(MoneyDetailsActivity.class,
				new Intent(app, MoneyDetailsActivity.class).putExtra("record_type", type));
		assertEquals(details.getString(title), details.titleTv.getText().toString());
	}

	private ListView list() {
		return details.findViewById(R.id.lv_money_details);
	}

	private void assertRow(int position, String remark, String amount) {
		// Builds the row through the adapter instead of reading list children, so the row need not
		// be laid out. The time text must have the shape of four digits, two, two, then two-digit
		// hours, minutes and seconds.
		View row = list().getAdapter().getView(position, null, list());
		assertEquals(remark, ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(amount, ((TextView) row.findViewById(R.id.tv_amount)).getText().toString());
		assertTrue(((TextView) row.findViewById(R.id.tv_time)).getText().toString()
				.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
	}
}
