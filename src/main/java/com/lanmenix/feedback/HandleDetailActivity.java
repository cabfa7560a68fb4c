/*
 * Shows one received feedback message and lets the user send a handling reply for it. onCreate
 * reads the message number from the intent and the account number, then starts request 1. On
 * success a worker thread runs loadDetail, which copies the response fields into the String
 * fields, decodes attached pictures into the adapter's list, writes the Base64 voice data to a
 * cache file and prepares the MediaPlayer. It then posts message 3 so refreshViews updates the
 * views on the handler's thread. The submit button sends request 2 with the trimmed reply text;
 * success returns RESULT_OK and closes the screen, and onDestroy releases the player that
 * initViews created.
 */
package com.lanmenix.feedback;

import app.adapter.PreviewPictureAdapter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmenix.easytong.BaseActivity;
import com.lanmenix.qinghailigong.R;
import com.lanmenix.widget.PasteEditText;

import app.common.listener.RequestCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import app.common.ImageDecoder;
import app.common.LoginHelper;
import app.common.RequestBuilder;

import org.json.JSONArray;
import org.json.JSONObject;

public class HandleDetailActivity extends BaseActivity implements RequestCallback, View.OnClickListener  {

    private LoginHelper helper;
    private RelativeLayout commentLayout ,editLayout,playLayout, msgLayout;
    private ImageView stateImage;
    private TextView contentView;
    private LinearLayout contentLayout, picsLayout;
    private TextView typeText, perCodeText , accNameText ,depNameText ,phoneText;
    private PasteEditText contentEdit;
    private String messageNum,accNo;
    private String categoryName, replyContent;
    private String anonymousFlag,publishPercode ,publishAccName ,publishDepName ,publishPhone;
    private String scoreFlag, score, scoreContent;
    private String doneFlag, doneContent;
    private String picsJson,voiceData;
    private TextView replyTextView;

    private PreviewPictureAdapter picAdapter;
    private ArrayList<Bitmap> pictures;


    private MediaPlayer player;
    private AnimationDrawable playAnimation;
    private String content;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 3) {
                refreshViews();
            }
        }
    };


    /**
     * Must run after setContentView, because every lookup depends on the inflated layout. It also
     * creates the player and the pictures list that loadDetail later fills, which is why onCreate
     * calls it before starting request 1.
     */
    private void initViews() {
        commentLayout = findViewById(R.id.com_Layout);
        stateImage = findViewById(R.id.com_img);
        contentView = findViewById(R.id.content_tv);
        msgLayout = findViewById(R.id.msg_layout);

        perCodeText = findViewById(R.id.per_code);
        accNameText = findViewById(R.id.acc_name);
        depNameText = findViewById(R.id.dep_name);
        phoneText = findViewById(R.id.phone_num);
        contentLayout = findViewById(R.id.ll_content);
        editLayout = findViewById(R.id.edittext_layout);
        typeText = findViewById(R.id.tv_type);
        replyTextView = findViewById(R.id.tv_content);
        picsLayout = findViewById(R.id.img_layout);
        commentLayout = findViewById(R.id.com_Layout);
        playLayout = findViewById(R.id.play_layout);

        Button button = findViewById(R.id.btn_submit);
        button.setOnClickListener(this);

        TextView play = findViewById(R.id.tv_play);
        play.setOnClickListener(this);

        player = new MediaPlayer();

        // When playback ends, the animation is stopped and reset to its first frame so the play
        // indicator looks idle again.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playAnimation.stop();
                playAnimation.selectDrawable(0);
            }
        });
        LinearLayout singerLayout = findViewById(R.id.ll_singer);
        // The ll_singer background must be an AnimationDrawable or this cast throws; onClick
        // starts and stops it alongside the player.
        playAnimation = (AnimationDrawable) singerLayout.getBackground();

        GridView gridView = findViewById(R.id.advice_pics);
        pictures = new ArrayList<>();
        // The adapter wraps the same list that loadDetail appends to, so refreshViews only has to
        // call notifyDataSetChanged to show the decoded bitmaps.
        picAdapter = new PreviewPictureAdapter(this,pictures);
        gridView.setAdapter(picAdapter);
        contentEdit = findViewById(R.id.et_sendmessage);
        // Tapping the input switches its bar to the active background; nothing here switches it
        // back.
        contentEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editLayout.setBackgroundResource(R.drawable.input_bar_bg_active);
            }
        });
    }

    /**
     * Reads only fields that loadDetail has set, so it must not run before message 3 arrives. Each
     * section is shown or hidden from its own flag or value, so the sections are independent of
     * one another.
     */
    private void refreshViews() {

        // Publisher details are shown only when the IsAnonymous value is exactly "1"; any other
        // value hides the block.
        if (this.anonymousFlag.equals("1")) {
            msgLayout.setVisibility(View.VISIBLE);
            perCodeText.setText(publishPercode);
            accNameText.setText(publishAccName);
            depNameText.setText(publishDepName);
            phoneText.setText(publishPhone);
        }
        else {
            msgLayout.setVisibility(View.GONE);
        }

        // Only null hides the grid. A non-null Pics value that fails to parse still shows the grid
        // with whatever bitmaps were added before the failure.
        if (this.picsJson == null) {
            picsLayout.setVisibility(View.GONE);
        }
        else {
            picsLayout.setVisibility(View.VISIBLE);
        }

        if (this.voiceData == null) {
            playLayout.setVisibility(View.GONE);
        }
        else {
            playLayout.setVisibility(View.VISIBLE);
        }

        // With ScoreFlag "1" the Score string, such as "3", picks the icon through showStateIcon,
        // and the score comment is shown beside it.
        if (this.scoreFlag.equals("1")) {
            commentLayout.setVisibility(View.VISIBLE);
            this.showStateIcon(score);
            contentView.setText(scoreContent);
        }
        else {
            commentLayout.setVisibility(View.GONE);
        }

        // DoneFlag "1" prefills the edit box with the earlier handling text, so a plain submit
        // sends that text again; otherwise the box keeps whatever the user typed.
        if (doneFlag.equals("1")) {
            contentEdit.setText(doneContent);

        }
        typeText.setText(categoryName);
        // A null or empty reply hides the reply block, so no blank section appears.
        if (replyContent == null || replyContent.equals("")) {
            contentLayout.setVisibility(View.GONE);
        }
        else {
            contentLayout.setVisibility(View.VISIBLE);
            replyTextView.setText(replyContent);
        }
        picAdapter.notifyDataSetChanged();
    }

    /**
     * Overwrites a fixed file name in the external cache directory. loadDetail builds the same
     * path to feed the player, so the two names must stay identical. I/O errors are printed and
     * swallowed, and loadDetail still goes on to open the path.
     */
    private void saveAudioFile(byte[] data) {
        try {
            File annex = new File(this.getExternalCacheDir(),"AudioReceive.amr");
            try (FileOutputStream outputStream = new FileOutputStream(annex)) {
                outputStream.write(data);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the worker thread started by onRequestSuccess for code 1. Every value is read from
     * the QueryReceivedSpitMessage response that the helper holds.
     */
    private void loadDetail() {
        this.anonymousFlag = helper.getRemoteValue("QueryReceivedSpitMessage","IsAnonymous");
        categoryName = helper.getRemoteValue("QueryReceivedSpitMessage","MessageCategoryName");
        replyContent = helper.getRemoteValue("QueryReceivedSpitMessage","Content");
        this.picsJson = helper.getRemoteValue("QueryReceivedSpitMessage","Pics");
        this.voiceData = helper.getRemoteValue("QueryReceivedSpitMessage","Voice");

        scoreFlag = helper.getRemoteValue("QueryReceivedSpitMessage","ScoreFlag");
        score = helper.getRemoteValue("QueryReceivedSpitMessage","Score");
        scoreContent = helper.getRemoteValue("QueryReceivedSpitMessage","ScoreContent");
        doneFlag = helper.getRemoteValue("QueryReceivedSpitMessage","DoneFlag");
        doneContent = helper.getRemoteValue("QueryReceivedSpitMessage","DoneContent");
        this.anonymousFlag = helper.getRemoteValue("QueryReceivedSpitMessage","IsAnonymous");
        this.publishPercode = helper.getRemoteValue("QueryReceivedSpitMessage","PublishPercode");
        this.publishAccName = helper.getRemoteValue("QueryReceivedSpitMessage","PublishAccname");
        this.publishDepName = helper.getRemoteValue("QueryReceivedSpitMessage","PublishDepname");
        this.publishPhone = helper.getRemoteValue("QueryReceivedSpitMessage","PublishPhonenum");

        // Each array element must be an object with a "Pic" string, which ImageDecoder.decodeImage
        // turns into a bitmap. The catch surrounds the whole loop, so one bad element stops it but
        // keeps earlier bitmaps: with three elements and the second failing, one picture remains.
        if (this.picsJson != null) {
            try {
                JSONArray array = new JSONArray(this.picsJson);
                for (int i = 0; i < array.length(); ++i) {
                    JSONObject object = array.getJSONObject(i);
                    String pic = object.getString("Pic");

                    Bitmap bitmap = ImageDecoder.decodeImage(pic);
                    // The grid (img_layout) stays hidden until refreshViews shows it and notifies the adapter.
                    pictures.add(bitmap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (this.voiceData != null) {
            // The voice arrives as Base64 text and is decoded to raw bytes before it is written to
            // the cache file the player reads.
            byte[] data = Base64.decode(voiceData,Base64.DEFAULT);

            this.saveAudioFile(data);
            // prepared once the received voice is in the file; a released player (screen left) throws
            String path = this.getExternalCacheDir()+"/AudioReceive.amr";
            try {
                player.setDataSource(path);
                player.prepare();
            } catch (IOException | IllegalStateException e) {
                e.printStackTrace();
            }
        }
        // Sent whether or not pictures or voice loaded, so refreshViews runs once for every
        // successful query.
        handler.sendEmptyMessage(3);
    }

    /**
     * Score "1" to "4" selects one of four icons in rising order; any other value leaves the image
     * as it was.
     */
    private void showStateIcon(String state) {
        switch (state) {
            case "1":
                stateImage.setImageResource(R.drawable.discontent_selected);
                break;
            case "2":
                stateImage.setImageResource(R.drawable.general_selected);
                break;
            case "3":
                stateImage.setImageResource(R.drawable.satisfaction_selected);
                break;
            case "4":
                stateImage.setImageResource(R.drawable.fabulous_selected);
                break;
        }
    }

    /**
     * Returns true only when read access is already granted. Otherwise it asks for it with request
     * code 4 and returns false, so that tap on play does nothing and the user must tap again after
     * granting.
     */
    private boolean checkStoragePermission() {
        if (this.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            this.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},4);
            return false;
        }
        return true;
    }


    //interface RequestCallback implements begin
    @Override
    public void onRequestSuccess(int requestCode) {
        // Code 1 is the detail query: the dialog shown in onCreate is closed, and parsing moves to
        // a new thread because loadDetail decodes images and writes a file. Code 2 means the reply
        // was accepted: the caller gets RESULT_OK with a "Mark" extra, and the screen closes.
        switch (requestCode) {
            case 1 :
                helper.dismissProgressDialog();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        loadDetail();
                    }
                }).start();
                break;
            case 2 :
                helper.showToast(getString(R.string.handle_success));
                Intent intent = new Intent();
                intent.putExtra("Mark", "aaa");
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    @Override
    public boolean doRequest(int requestCode) {
        boolean success = false;
        switch (requestCode) {
            case 1:
                String params = RequestBuilder.buildQueryMessage(messageNum,accNo);
                success = helper.postLegacyTo("http://feedback.example/tcxt_web_app/", "QueryReceivedSpitMessage", params);
                break;
            case 2:
                String data = RequestBuilder.buildDealMessage(messageNum,accNo,content);
                success = helper.postLegacyTo("http://feedback.example/tcxt_web_app/", "DealSpitMessage", data);
                break;
        }
        return success;
    }

    @Override
    public void onRequestFailure(int requestCode) {
        // Both codes are handled alike: the dialog closes, a default message appears, and the
        // screen stays open so the user can retry.
        helper.dismissProgressDialog();
        helper.showDefaultMessage();
    }
    //interface RequestCallback implements end

    //interface View.OnClickListener implements begin
    @Override
    public void onClick(View v) {
        // Play toggles the audio. Resuming seeks to 0, so a paused message restarts from the
        // beginning. Submit trims the text first, so input made only of whitespace counts as empty
        // and starts no request.
        switch (v.getId()) {
            case R.id.tv_play:
                if (this.checkStoragePermission()) {
                    if (player.isPlaying()) {
                        player.pause();
                        playAnimation.stop();
                    } else {
                        player.seekTo(0);
                        player.start();
                        playAnimation.start();
                    }
                }
                break;

            case R.id.btn_submit:
                content = contentEdit.getText().toString().trim();
                if (content.equals("")) {
                    helper.showToast(getString(R.string.handle_content_error));
                }
                else {
                    helper.startRequestThread(this, 2);
                }

                break;
        }
    }
    //interface View.OnClickListener implements end

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ADJUST_PAN makes the soft keyboard pan the window instead of resizing it, so the reply
        // bar stays in view.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        setContentView(R.layout.activity_handle_detail);
        helper = new LoginHelper(this);
        accNo = helper.getDataValue("/eusp-unify-terminal/app-user/userInfo", "etong_acc_no");

        helper.setTitle("处理意见");
        messageNum = this.getIntent().getStringExtra("MessageNum");

        // Views and the player must exist before request 1 starts, because its success path calls
        // loadDetail, which uses both.
        this.initViews();

        helper.showProgressDialog();

        helper.startRequestThread(this, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only an explicit denial for code 4 is reported. A grant, or an empty result from a
        // cancelled prompt, shows nothing, and the user taps play again.
        if (requestCode == 4) {
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                helper.showToast(getString(R.string.file_read_permissions_forbidden));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the native resources of the player created in initViews.
        player.release();
    }
}
