/*
 * Pays a fixed amount to the scanned order from a chosen card's wallet. onCreate reads the order
 * fields from the intent, shows the amount and selects the first cached card; choosing another
 * card returns through onActivityResult and refreshes the wallet with request 2. The pay button
 * checks the balance and opens a password dialog, whose completion runs request 1: a random number
 * is fetched, then the payment is posted with it. Success opens PaySuccess and registers this
 * screen with the shared notifier so it can be closed later.
 */
package com.lanmenix.easytong;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanmenix.qinghailigong.R;
import com.lanmenix.widget.MoneyEditText;

import app.common.listener.PasswordCallback;
import app.common.listener.RequestCallback;

import app.common.LoginHelper;
import app.common.RequestBuilder;
import app.common.ResultNotifier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

public class ScanPay extends BaseActivity implements RequestCallback, PasswordCallback, View.OnClickListener,
        Observer {
    private LoginHelper apiHelper;
    /**
     * Order fields from the intent. Index 4 is sent with each order and pay request, and index 5
     * holds the amount in hundredths.
     */
    private String[] categoryFields;
    private String walletMoney, cardAccNum, payAmount, password;
    private TextView cardNameView, walletNameView, balanceView;
    private MoneyEditText moneyEdit;

    /**
     * Reads the cached card list and takes the card at the given position as the paying account.
     * It then shows the wallet name and balance from the cached order reply.
     */
    private void loadCard(int position) {
        ArrayList<HashMap<String, String>> cardList = new ArrayList<HashMap<String, String>>();
        apiHelper.loadRequestList("GetAccCardInfo", cardList);
        HashMap<String, String> card = cardList.get(position);
        cardAccNum = card.get("CardAccNum");
        cardNameView.setText(card.get("CardName"));
        walletNameView.setText(apiHelper.getRemoteValue("GetOrderByNum", "WalletName"));
        walletMoney = apiHelper.getRemoteValue("GetOrderByNum", "WalletMoney");
        balanceView.setText(walletMoney);
    }

    /**
     * Both dialogs are closed first. Request 1 paid, so the result screen opens; request 2
     * refreshed the order, so the wallet name and balance are shown again.
     */
    @Override
    public void onRequestSuccess(int id) {
        apiHelper.dismissProgressDialog();
        apiHelper.hidePasswordDialog();
        switch (id) {
            case 1:
                ResultNotifier.getInstance().addObserver(this);
                Intent paySuccess = new Intent(ScanPay.this, PaySuccess.class);
                paySuccess.putExtra("CategoryID", 2);
                startActivity(paySuccess);
                break;
            case 2:
                walletNameView.setText(apiHelper.getRemoteValue("GetOrderByNum", "WalletName"));
                walletMoney = apiHelper.getRemoteValue("GetOrderByNum", "WalletMoney");
                balanceView.setText(walletMoney);
        }
    }

    @Override
    public boolean doRequest(int id) {
        boolean result = false;
        switch (id) {
            case 1:
                String reqMsg = RequestBuilder.buildRandomNumberRequest();
                result = apiHelper.postLegacy("GetRandomNumber", reqMsg);
                if (result) {
                    String random = apiHelper.getRemoteValue("GetRandomNumber", "Random");
                    String request = RequestBuilder.buildQrPayRequest(apiHelper.getAccountNumber(), categoryFields[4],
                            cardAccNum, password, random);
                    result = apiHelper.postLegacy("QRPay", request);
                }
                break;
            case 2:
                reqMsg = RequestBuilder.buildOrderQuery(apiHelper.getAccountNumber(), categoryFields[4], cardAccNum);
                result = apiHelper.postLegacy("GetOrderByNum", reqMsg);
        }
        return result;
    }

    @Override
    public void onRequestFailure(int id) {
        apiHelper.showDefaultMessage();
        apiHelper.dismissProgressDialog();
        apiHelper.hidePasswordDialog();
    }

    @Override
    public void onPasswordComplete(String password) {
        this.password = password;
        apiHelper.startRequestThread(this, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            int position = data.getIntExtra("position", -1);
            loadCard(position);
            apiHelper.showProgressDialog();
            apiHelper.startRequestThread(this, 2);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.scan_pay_next:
                // An empty amount stops with a prompt. When a balance is known and is below the
                // amount, for example 5.00 against 12.5, the payment stops with an
                // insufficient-balance message.
                payAmount = moneyEdit.getText().toString();
                if (payAmount.equals("")) {
                    apiHelper.showToast(getString(R.string.input_pay_money));
                    return;
                }
                if (walletMoney != null) {
                    if (Float.parseFloat(walletMoney) < Float.parseFloat(payAmount)) {
                        apiHelper.showToast(getString(R.string.wallet_balance_insufficient));
                        return;
                    }
                }
                apiHelper.hideActivityKeyboard();
                apiHelper.showPasswordDialog(this);
                break;
            case R.id.wallet_opt_change:
                Intent qrCard = new Intent(ScanPay.this, QRCard.class);
                startActivityForResult(qrCard, 1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_pay);
        apiHelper = new LoginHelper(this);
        apiHelper.setTitle(getString(R.string.pay));
        TextView businessView = findViewById(R.id.scan_pay_business);
        moneyEdit = findViewById(R.id.wallet_opt_money);
        Button next = findViewById(R.id.scan_pay_next);
        TextView changeView = findViewById(R.id.wallet_opt_change);
        TextView promptView = findViewById(R.id.wallet_opt_prompt);
        promptView.setText(R.string.consume_money);
        changeView.setOnClickListener(this);
        cardNameView = findViewById(R.id.wallet_opt_card);
        walletNameView = findViewById(R.id.wallet_opt_wallet);
        balanceView = findViewById(R.id.wallet_opt_balance);
        businessView.setText(apiHelper.getRemoteValue("GetOrderByNum", "BusinessName"));
        next.setOnClickListener(this);
        categoryFields = getIntent().getStringArrayExtra("CategoryID");
        // The amount is converted from hundredths, for example "1250" becomes 12.5, then shown and
        // locked so it cannot be edited.
        float money = Float.parseFloat(categoryFields[5]) / 100;
        payAmount = money + "";
        moneyEdit.setText(payAmount);
        moneyEdit.setEnabled(false);
        loadCard(0);
    }

    @Override
    public void update(Observable o, Object arg) {
        finish();
    }
}
