/*
 * Lets the user pick a card. The entries that LoginHelper.loadRequestList loads under
 * "GetAccCardInfo" are listed by their "CardName", and tapping one returns its position to the
 * caller with RESULT_OK and closes the screen.
 */
package com.lanmenix.easytong;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.lanmenix.qinghailigong.R;

import java.util.ArrayList;
import java.util.HashMap;

import app.common.LoginHelper;

/**
 * 扫码付款-选择需要使用的卡
 */
public class QRCard extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * 在用户点击某项时，将点击项的索引发回到上一个Activity中
     * @param parent 被点击的项目的父容器
     * @param view 被点击的某项本身
     * @param index 被点击的某项的索引
     * @param id 被点击的某项的ID
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
        Intent resultIntent = new Intent();
        // Only the row position is returned, so the caller must read it against card data in the
        // same order as this list.
        resultIntent.putExtra("position", index);// 返回点击项的索引
        setResult(RESULT_OK, resultIntent);
        finish();
    }
    /**
     * 生命周期回调方法，用来初始化该Activity
     * 
     * @param savedInstanceState
     *            保存有该Activity状态的包
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qr_card);
        LoginHelper helper = new LoginHelper(this);
        helper.setTitle(getString(R.string.choose_card));
        ListView cardList = findViewById(R.id.qr_card_list);
        ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        // The list is filled before the adapter is built, so the rows are fixed when the screen
        // opens.
        helper.loadRequestList("GetAccCardInfo", list);
        // Each row uses the card_list_item layout and shows only the "CardName" value of its map.
        ListAdapter adapter = new SimpleAdapter(this, list, R.layout.card_list_item,
                new String[] { "CardName" }, new int[] { R.id.card_list_item_name });
        cardList.setAdapter(adapter);
        cardList.setOnItemClickListener(this);
    }
}
