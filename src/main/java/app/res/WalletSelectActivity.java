/*
 * Lists wallets in a ListView and returns the tapped row's index. onCreate fills the list through
 * LoginHelper from the path given in the Type extra and binds three keys of each row to the row
 * layout. onItemClick sends the index back as position with RESULT_OK and closes the screen.
 */
package app.res;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.lanmenix.easytong.BaseActivity;
import com.lanmenix.qinghailigong.R;

import java.util.ArrayList;
import java.util.HashMap;

import app.common.LoginHelper;

/**
 * Lists the wallets of the answer named by the "Type" extra (as the caller fetched it) and returns
 * the chosen row's index as "position".
 */
public class WalletSelectActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet_select);
        LoginHelper helper = new LoginHelper(this);
        helper.setTitle(getString(R.string.choose_wallet));
        ArrayList<HashMap<String, String>> wallets = new ArrayList<>();
        // Fills wallets from what LoginHelper gives for the path in the Type extra; the row order
        // here is the order the returned index refers to.
        helper.loadRequestList(getIntent().getStringExtra("Type"), wallets);
        ListView listView = findViewById(R.id.wallet_select_list);
        // CardName, WalletName and WalletMoney go to the three text views in the same order; a row
        // missing a key shows empty text there.
        listView.setAdapter(new SimpleAdapter(this, wallets, R.layout.wallet_list_item,
                new String[]{"CardName", "WalletName", "WalletMoney"},
                new int[]{R.id.wallet_list_item_card, R.id.wallet_list_item_name, R.id.wallet_list_item_money}));
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent result = new Intent();
        // Only the index is returned, so the caller must map it back to a list in the same order
        // as the one shown here.
        result.putExtra("position", position);
        setResult(RESULT_OK, result);
        // Leaving with back instead returns RESULT_CANCELED with no data.
        finish();
    }
}
