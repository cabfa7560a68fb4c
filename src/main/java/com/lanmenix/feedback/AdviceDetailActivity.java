/*
 * Shows one published feedback message and lets the user play its voice note and evaluate it.
 * onCreate starts request step 1. When that request succeeds, prepareAudioPlayer runs on a new
 * thread: it reads every field of the QueryPublishedSpitMessage reply, decodes the pictures and
 * writes the Base64 voice to a cache file, then posts message 2 so the handler calls refreshViews
 * on the main thread. Tapping the comment button opens CommentActivity with request code 0, and
 * its returned grade and text are shown through message 3 and showEvaluation. On finish the grade
 * goes back to the list screen as the Mark extra.
 */
package com.lanmenix.feedback;

import app.adapter.PreviewPictureAdapter;
import app.common.ImageDecoder;
import app.common.LoginHelper;
import app.common.RequestBuilder;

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
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmenix.easytong.BaseActivity;
import com.lanmenix.qinghailigong.R;

import app.common.listener.RequestCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdviceDetailActivity extends BaseActivity implements RequestCallback, View.OnClickListener {
    private MediaPlayer mediaPlayer;
    /**
     * Base64 text of the voice clip from the reply. When it is non-null the clip is written to the
     * cache file and the play row is shown.
     */
    private String voiceBase64;
    /**
     * A value of "0" from the server checks the anonymous box, and any other value leaves it
     * unchecked.
     */
    private String anonymousFlag;
    private String score, scoreContent;
    private String messageNum;
    private CheckBox anonymousBox;
    private LinearLayout pictureLayout;
    private PreviewPictureAdapter pictureAdapter;
    private RelativeLayout playLayout;
    private ArrayList<Bitmap> pictures;
    /**
     * Background of the singer layout. It starts and stops with playback and is reset to its first
     * frame when a clip completes.
     */
    private AnimationDrawable waveAnimation;
    private TextView typeView, contentView;
    private String content, categoryName;
    private String scoreFlag;
    private RelativeLayout scoreLayout;
    private ImageView scoreIcon;
    private TextView commentButton;
    private TextView contentText;
    /**
     * Filled only from CommentActivity's result. gradeValue stays null until an evaluation is made
     * here, and finish passes it back as Mark.
     */
    private String resultContent, gradeValue;
    /**
     * A value of "1" makes the comment button visible in refreshViews.
     */
    private String canEvaluate;
    private String accountNo;
    private LoginHelper helper;
    private LinearLayout handledLayout;
    private TextView handledMessage;
    private String doneFlag, doneContent;
    private LinearLayout contentLayout;

    private void initViews() {
        scoreLayout = findViewById(R.id.com_Layout);
        scoreIcon = findViewById(R.id.com_img);

        contentText = findViewById(R.id.content_tv);

        commentButton = findViewById(R.id.comment_tv);

        pictureLayout = findViewById(R.id.advice_img_layout);
        handledLayout = findViewById(R.id.handled_layout);
        handledMessage = findViewById(R.id.handled_msg);

        commentButton.setOnClickListener(this);

        typeView = findViewById(R.id.tv_type);
        contentView = findViewById(R.id.tv_content);
        TextView playView = findViewById(R.id.tv_play);
        playView.setOnClickListener(this);
        playLayout = findViewById(R.id.play_layout);
        contentLayout = findViewById(R.id.ll_content);
        LinearLayout singerLayout = findViewById(R.id.ll_singer);
        anonymousBox = findViewById(R.id.cb_anonymous);

        GridView pictureGrid = findViewById(R.id.advice_pics);

        // The cast requires the singer layout's background to be an AnimationDrawable, otherwise
        // initViews throws ClassCastException.
        waveAnimation = (AnimationDrawable) singerLayout.getBackground();

        pictures = new ArrayList<>();
        // The adapter shares the pictures list, so loadPictures only adds bitmaps and refreshViews
        // only needs notifyDataSetChanged.
        pictureAdapter = new PreviewPictureAdapter(this, pictures);
        pictureGrid.setAdapter(pictureAdapter);
    }

    // 2: message details loaded, 3: evaluation returned from CommentActivity
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        // The handler is built in a field initializer on the main thread, so both cases run on the
        // UI thread even when prepareAudioPlayer posts from its worker thread.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    refreshViews();
                    break;
                case 3:
                    showEvaluation();
                    break;
                default:
                    break;
            }
        }
    };

    private void refreshViews() {
        // The picture area is only made visible when at least one picture was decoded. Otherwise
        // it keeps the visibility set by the layout.
        if (!pictures.isEmpty()) {
            pictureLayout.setVisibility(View.VISIBLE);
        }
        pictureAdapter.notifyDataSetChanged();

        if (canEvaluate.equals("1")) {
            commentButton.setVisibility(View.VISIBLE);
        } else {
            commentButton.setVisibility(View.GONE);
        }
        if (scoreFlag.equals("1")) {
            scoreLayout.setVisibility(View.VISIBLE);
            // Maps the score to an icon: "1" discontent, "2" general, "3" satisfaction. "4" and
            // any other value fall through to fabulous, so a score of "7" also shows the fabulous
            // icon.
            switch (score) {
                case "1":
                    scoreIcon.setImageResource(R.drawable.discontent_selected);
                    break;
                case "2":
                    scoreIcon.setImageResource(R.drawable.general_selected);
                    break;
                case "3":
                    scoreIcon.setImageResource(R.drawable.satisfaction_selected);
                    break;
                case "4":
                default:
                    scoreIcon.setImageResource(R.drawable.fabulous_selected);
                    break;
            }
            contentText.setText(scoreContent);
        } else {
            scoreLayout.setVisibility(View.GONE);

        }
        // The constant-first comparison means a missing DoneFlag simply hides the handled section.
        if ("1".equals(doneFlag)) {
            handledLayout.setVisibility(View.VISIBLE);
            handledMessage.setText(doneContent);
        } else {
            handledLayout.setVisibility(View.GONE);
        }

        if (voiceBase64 != null)
            playLayout.setVisibility(View.VISIBLE);
        typeView.setText(categoryName);
        // A missing or empty content field hides the whole content row instead of showing a blank
        // text view.
        if (content == null || content.equals("")) {
            contentLayout.setVisibility(View.GONE);
        } else {
            contentLayout.setVisibility(View.VISIBLE);
            contentView.setText(content);
        }
        if (anonymousFlag.equals("0")) {
            anonymousBox.setChecked(true);
        } else {
            anonymousBox.setChecked(false);
        }
        // Closes the progress dialog opened in onCreate once all fields are on screen.
        helper.dismissProgressDialog();
    }

    /**
     * Each element of the JSON array must carry a Pic string, and the elements are decoded in
     * order. Any error ends the loop, but bitmaps added before the failure stay in the list.
     */
    private void loadPictures(String pics) {
        Bitmap picture;
        try {
            JSONArray pictureArray = new JSONArray(pics);
            for (int i = 0; i < pictureArray.length(); i++) {
                JSONObject pictureJson = pictureArray.getJSONObject(i);
                picture = ImageDecoder.stringToBitmap(pictureJson.getString("Pic"));
                pictures.add(picture);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveAudioFile(byte[] data) {
        try {
            // The file name is fixed, so each message overwrites the clip of the previous one.
            // prepareAudioPlayer builds the same path to read it back.
            File saveFile = new File(getExternalCacheDir() + "", "AudioReceive.aac");
            try (FileOutputStream outputStream = new FileOutputStream(saveFile)) {
                outputStream.write(data);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void prepareAudioPlayer() {
        mediaPlayer = new MediaPlayer();
        // Resetting the animation to frame 0 on completion makes the wave look idle again after
        // the clip ends.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                waveAnimation.stop();
                waveAnimation.selectDrawable(0);
            }
        });
        String pics;
        // All values come from the single QueryPublishedSpitMessage reply and must be read before
        // the null checks and picture and audio work below.
        anonymousFlag = helper.getRemoteValue("QueryPublishedSpitMessage", "IsAnonymous");
        categoryName = helper.getRemoteValue("QueryPublishedSpitMessage", "MessageCategoryName");
        content = helper.getRemoteValue("QueryPublishedSpitMessage", "Content");
        pics = helper.getRemoteValue("QueryPublishedSpitMessage", "Pics");
        voiceBase64 = helper.getRemoteValue("QueryPublishedSpitMessage", "Voice");
        canEvaluate = helper.getRemoteValue("QueryPublishedSpitMessage", "CanBeEvaluated");
        scoreFlag = helper.getRemoteValue("QueryPublishedSpitMessage", "ScoreFlag");
        score = helper.getRemoteValue("QueryPublishedSpitMessage", "Score");
        scoreContent = helper.getRemoteValue("QueryPublishedSpitMessage", "ScoreContent");
        doneFlag = helper.getRemoteValue("QueryPublishedSpitMessage", "DoneFlag");
        doneContent = helper.getRemoteValue("QueryPublishedSpitMessage", "DoneContent");
        if (pics != null)
            loadPictures(pics);
        if (voiceBase64 != null)
            saveAudioFile(Base64.decode(voiceBase64, Base64.DEFAULT));
        // Concatenating the directory, "/" and the name gives the same path that saveAudioFile
        // wrote through new File(dir, name).
        String audioPath = getExternalCacheDir() + "/" + "AudioReceive.aac";
        try {
            mediaPlayer.setDataSource(audioPath);
            // prepareAsync returns before the player is ready, so a play tap arriving before
            // preparation ends may hit an invalid-state call.
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Message 2 is posted only after every field is set, so refreshViews always sees the
        // complete reply.
        messageHandler.sendEmptyMessage(2);
    }

    /**
     * Returns false and asks for the permission when it is missing. The tap that triggered the
     * check then does not play, and request code 4 is matched in onRequestPermissionsResult.
     */
    private boolean checkStoragePermission() {
        if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
                    4);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 4) {
            // Only a denial shows a toast. After a grant nothing plays automatically, so the user
            // taps play again.
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                helper.showToast(getString(R.string.file_read_permissions_forbidden));
            }
        }
    }

    /**
     * Uses the same grade-to-icon mapping as refreshViews, but driven by the grade returned from
     * CommentActivity. The comment button is hidden so the message cannot be evaluated twice in
     * this visit.
     */
    private void showEvaluation() {
        scoreLayout.setVisibility(View.VISIBLE);
        switch (gradeValue) {
            case "1":
                scoreIcon.setImageResource(R.drawable.discontent_selected);
                break;
            case "2":
                scoreIcon.setImageResource(R.drawable.general_selected);
                break;
            case "3":
                scoreIcon.setImageResource(R.drawable.satisfaction_selected);
                break;
            case "4":
            default:
                scoreIcon.setImageResource(R.drawable.fabulous_selected);
                break;
        }
        contentText.setText(scoreContent);
        commentButton.setVisibility(View.GONE);
        // This second setText replaces the score text, so the row ends up showing the comment just
        // submitted.
        contentText.setText(resultContent);
        helper.dismissProgressDialog();
    }

    private void togglePlayback() {
        try {
            // A running clip is paused. Otherwise playback restarts from position 0, so a paused
            // clip starts again from the beginning rather than resuming.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                waveAnimation.stop();
            } else {
                mediaPlayer.seekTo(0);
                mediaPlayer.start();
                waveAnimation.start();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestSuccess(int step) {
        switch (step) {
            case 1:
                // Parsing, Base64 decoding and file writing happen off the main thread, and their
                // results reach the views through handler message 2.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        prepareAudioPlayer();
                    }
                }).start();
                break;

            default:
                break;
        }
    }

    @Override
    public boolean doRequest(int step) {
        boolean success = false;
        switch (step) {
            case 1:
                // The request identifies the message by its number and by the logged-in account
                // number read in onCreate.
                String params = RequestBuilder.queryPublishedSpitMessage(messageNum, accountNo);
                success = helper.postLegacyTo("http://feedback.example/web_app/",
                        "QueryPublishedSpitMessage", params);
                break;
            default:
                break;
        }
        return success;
    }

    @Override
    public void onRequestFailure(int step) {
        // On failure refreshViews never runs, so the views keep their layout defaults, and only
        // the progress dialog is closed here.
        helper.showDefaultMessage();
        helper.dismissProgressDialog();
    }

    @Override
    public void finish() {
        Intent intent = new Intent();
        // gradeValue is null unless an evaluation was made. AdviceListActivity reloads only when
        // Mark is non-null, so a plain back press leaves the list untouched.
        intent.putExtra("Mark", gradeValue);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 matches the startActivityForResult call in onClick. CommentActivity sets
        // RESULT_OK only together with an intent carrying content and grade, so data is present
        // here.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            resultContent = data.getStringExtra("content");
            gradeValue = data.getStringExtra("grade");
            messageHandler.sendEmptyMessage(3);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_play:
                // Storage permission is checked before every play or pause.
                if (checkStoragePermission())
                    togglePlayback();
                break;
            case R.id.comment_tv:
                Intent intent = new Intent(AdviceDetailActivity.this, CommentActivity.class);
                intent.putExtra("messageNum", messageNum);
                startActivityForResult(intent, 0);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_advice);
        helper = new LoginHelper(this);
        Intent intent = getIntent();
        messageNum = intent.getStringExtra("MessageNum");
        String type = intent.getStringExtra("Type");
        // The caller must supply Type. A value of "1" or "2" picks the title, and any other value
        // keeps the default title.
        if (type.equals("1")) {
            helper.setTitle("我的建议");
        } else if (type.equals("2")) {
            helper.setTitle("我的吐槽");
        }
        initViews();
        helper.showProgressDialog();
        // The account number must be read before request step 1 starts, because doRequest includes
        // it in the query.
        accountNo = helper.getDataValue("/eusp-unify-terminal/app-user/userInfo", "etong_acc_no");
        helper.startRequestThread(this, 1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the native player and clears the field so a later call does not release it
        // again.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
