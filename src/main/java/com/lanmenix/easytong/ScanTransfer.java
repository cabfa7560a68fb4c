/*
 * Screen for a scanned-code transfer. It shows the holder's name, department and ID from stored
 * GetAccInfoByPercode data, preselects the first stored transfer wallet and takes an amount. The
 * next tap checks the amount and opens a PIN dialog. The PIN then starts a background request
 * whose code comes from the "Msg" string array extra. Request 1 fetches a random number and posts
 * QRTransfer with the chosen card and wallet. Request 2 refreshes the wallet list and opens
 * WalletSelectActivity, whose returned position picks a wallet. After a successful transfer the
 * activity registers with ResultNotifier and closes when it is notified.
 */
package com.lanmenix.easytong;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanmenix.qinghailigong.R;
import com.lanmenix.widget.CircleImage;
import com.lanmenix.widget.MoneyEditText;

import app.common.LoginHelper;
import app.common.RequestBuilder;
import app.common.ResultNotifier;
import app.common.UserSession;
import app.res.WalletSelectActivity;

import app.common.listener.PasswordCallback;
import app.common.listener.RequestCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

public class ScanTransfer extends BaseActivity implements RequestCallback,
		PasswordCallback, View.OnClickListener, Observer {
	/**
	 * Wallet entries as string maps keyed CardAccNum, WalletNum, CardName, WalletName and
	 * WalletMoney; request 2 refills this same instance.
	 */
	private ArrayList<HashMap<String, String>> walletList;
	/**
	 * Set only by showWallet and null until a wallet is shown; both values go into the QRTransfer
	 * request.
	 */
	private String cardAccNum, walletNum;
	private String amount;
	private String payPassword;
	private LoginHelper helper;
	private MoneyEditText moneyInput;
	private TextView cardNameView, walletNameView, walletBalanceView;
	/**
	 * The "Msg" extra from the starting intent: index 1 is parsed as the request code, and indexes
	 * 4 and 9 are passed into the transfer request.
	 */
	private String[] msgParams;

	/**
	 * Only an empty amount is rejected here. The transfer request starts later, from onPasswordComplete,
	 * once the PIN is known.
	 */
	private void verifyAmount() {
		amount = moneyInput.getText().toString();
		if (amount.equals("")) {
			helper.showToast(getString(R.string.input_pay_money));
			return;
		}
		helper.hideActivityKeyboard();
		helper.showPasswordDialog(this);
	}

	/**
	 * Copies the entry's account and wallet numbers into fields for the request and shows its
	 * names and balance; position must lie inside walletList or get throws.
	 */
	private void showWallet(int position) {
		HashMap<String, String> infoMap = walletList.get(position);
		cardAccNum = infoMap.get("CardAccNum");
		walletNum = infoMap.get("WalletNum");
		cardNameView.setText(infoMap.get("CardName"));
		walletNameView.setText(infoMap.get("WalletName"));
		walletBalanceView.setText(infoMap.get("WalletMoney"));
	}

	@Override
	public void onRequestSuccess(int requestCode) {
		helper.dismissProgressDialog();
		switch (requestCode) {
		case 1:
			helper.hidePasswordDialog();
			// The observer is added only after a transfer succeeds, so a later ResultNotifier
			// notification closes this screen; onDestroy removes it again.
			ResultNotifier.getInstance().addObserver(this);
			helper.showSuccess(getString(R.string.transfer_result),
					getString(R.string.transfer_success));
			break;
		case 2:
			walletList.clear();
			// The fresh GetQRTransferWallet result replaces the old entries in place; with no
			// entries a toast is shown and no picker opens.
			helper.loadRequestList("GetQRTransferWallet",
					walletList);
			int walletCount = walletList.size();
			if (walletCount == 0) {
				helper.showToast(getString(R.string.no_wallet_transfer));
				return;
			}
			Intent intent = new Intent(this, WalletSelectActivity.class);
			intent.putExtra("Type", "GetQRTransferWallet");
			startActivityForResult(intent, 2);
			break;
		}
	}

	/**
	 * Returns true only when every post in the chain succeeds, and false for any code other than 1
	 * or 2. Request 1 posts GetRandomNumber first and builds QRTransfer, with
	 * helper.getRandomNumber(), only if that post succeeded.
	 */
	@Override
	public boolean doRequest(int requestCode) {
		boolean isSuccess = false;
		String reqMsg;
		switch (requestCode) {
		case 1:
			reqMsg = RequestBuilder.buildRandomNumberRequest();
			if (helper.postLegacy("GetRandomNumber", reqMsg)) {
				reqMsg = RequestBuilder.buildQRTransferRequest(helper.getAccountNumber(),
						cardAccNum, walletNum, msgParams[4], msgParams[9],
						payPassword, amount, helper.getRandomNumber());
				isSuccess = helper.postLegacy("QRTransfer", reqMsg);
			}
			break;
		case 2:
			reqMsg = RequestBuilder.buildTransferWalletRequest(helper
					.getAccountNumber());
			isSuccess = helper.postLegacy("GetQRTransferWallet",
					reqMsg);
			break;
		}
		return isSuccess;
	}

	@Override
	public void onRequestFailure(int requestCode) {
		// Both request codes are handled alike: the progress and PIN dialogs close and the
		// helper's default message is shown.
		helper.dismissProgressDialog();
		helper.hidePasswordDialog();
		helper.showDefaultMessage();
	}

	@Override
	public void onPasswordComplete(String payPassword) {
		this.payPassword = payPassword;
		// The request code comes from msgParams[1], which must parse as an int. Only 1 and 2 do
		// anything in doRequest.
		helper.startRequestThread(this, Integer.parseInt(msgParams[1]));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A picker closed without data, or with no "position" extra (default -1), leaves the
		// current wallet unchanged.
		if (data == null)
			return;
		int position = data.getIntExtra("position", -1);
		if (position < 0)
			return;
		showWallet(position);
	}

	@Override
	public void onClick(View v) {
		// The next button validates the amount and asks for the PIN, and the change link fetches
		// wallets as request 2.
		switch (v.getId()) {
		case R.id.scan_transfer_next:
			verifyAmount();
			break;
		case R.id.wallet_opt_change:
			helper.showProgressDialog();
			helper.startRequestThread(this, 2);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan_transfer);
		helper = new LoginHelper(this);
		helper.setTitle(getString(R.string.transfer));
		TextView accView = findViewById(R.id.scan_transfer_acc);
		CircleImage picImg = findViewById(R.id.scan_transfer_pic);
		TextView depView = findViewById(R.id.scan_transfer_dep);
		TextView perText = findViewById(R.id.scan_transfer_per);
		moneyInput = findViewById(R.id.wallet_opt_money);
		Button nextBtn = findViewById(R.id.scan_transfer_next);
		TextView changeWallet = findViewById(R.id.wallet_opt_change);
		changeWallet.setOnClickListener(this);
		cardNameView = findViewById(R.id.wallet_opt_card);
		walletNameView = findViewById(R.id.wallet_opt_wallet);
		walletBalanceView = findViewById(R.id.wallet_opt_balance);
		accView.setText(helper.getRemoteValue("GetAccInfoByPercode",
				"AccName"));
		depView.setText(helper.getRemoteValue(
				"GetAccInfoByPercode", "AccDepName"));
		perText.setText(helper.getRemoteValue(
				"GetAccInfoByPercode", "PersonID"));
		nextBtn.setOnClickListener(this);
		walletList = new ArrayList<>();
		Intent intent = getIntent();
		msgParams = intent.getStringArrayExtra("Msg");
		// Fills the list from the stored GetQRTransferWallet result. With no entry no wallet is shown
		// until one is picked through the change-wallet tap.
		helper.loadRequestList("GetQRTransferWallet",
				walletList);
		// Copies the default-preference values for GetAccInfoByPercode and GetAccPhoto into
		// UserSession stores before the photo is loaded.
		UserSession session = new UserSession(this,
				"GetAccInfoByPercode");
		session.saveValue(helper
				.getDefaultPref("GetAccInfoByPercode"));
		session = new UserSession(this, "GetAccPhoto");
		session.saveValue(helper.getDefaultPref("GetAccPhoto"));
		helper.loadAccountPhoto(picImg);
		if (!walletList.isEmpty())
			showWallet(0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ResultNotifier.getInstance().deleteObserver(this);
	}

	/**
	 * Called through ResultNotifier once registered; it ignores both arguments and closes the
	 * screen.
	 */
	@Override
	public void update(Observable observable, Object data) {
		this.finish();
	}
}
