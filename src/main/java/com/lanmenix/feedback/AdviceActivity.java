/*
 * Screen for sending a complaint or a suggestion with a category, text, pictures and an optional
 * voice clip. initViews starts request 1 to load categories into typeList. TypeSelectListener
 * keeps a single category checked, ImageChooser and the camera or gallery results fill pictures,
 * and holding the press-to-speak layout records AudioTemp.aac in the external cache for playback.
 * On submit, onClick checks the category, prepareSubmitData turns the screen state into fields,
 * and request 3 sends them. doRequest, onRequestSuccess and onRequestFailure dispatch on the same
 * request codes, and permission prompts use their own codes, handled in
 * onRequestPermissionsResult.
 */
package com.lanmenix.feedback;

import app.adapter.PictureGridAdapter;
import app.adapter.TypeAdapter;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.AudioRecorder;
import app.common.ImageDecoder;
import app.common.LoginHelper;
import app.common.RequestBuilder;

import app.feedback.dialog.ImageChooser;
import app.feedback.dialog.RecordPopup;

import com.lanmenix.easytong.BaseActivity;
import com.lanmenix.qinghailigong.R;
import com.lanmenix.widget.PasteEditText;
import com.lanmenix.widget.ScrollGridView;

import callback.ImageSourceListener;
import listener.OnPictureRemoveListener;
import app.common.listener.RequestCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @作用 投诉建议页面
 */
public class AdviceActivity extends BaseActivity implements View.OnClickListener, ImageSourceListener,
        OnPictureRemoveListener, AdapterView.OnItemClickListener, RequestCallback, View.OnTouchListener {
    private RecyclerView typeRecycler;                            // 类别网格
    private ImageView deleteImage;                                // 删除录音图标
    /**
     * The previously clicked category box, so it can be unchecked when a different one is checked.
     */
    private CheckBox selectedTypeBox;                             // 当前选中的类别复选框
    private CheckBox anonymousBox;                                // 匿名复选框
    private LinearLayout singerLayout, pressToSpeakLayout;        // 播放布局, 录音布局
    private LinearLayout playLayout;                              // 播放语音内容布局
    private PasteEditText contentEdit;                            // 内容输入框
    private TextView speakHint;                                   // 录音布局中的提示文本框
    private ScrollGridView picGrid;                               // 上传图片网格
    private Button submitButton;                                  // 提交按钮

    /**
     * Set when the camera is opened and read back in onActivityResult for REQUEST_CAMERA, which
     * takes the image location from this field rather than from the returned intent.
     */
    private Uri photoUri;                                         // 相机拍摄的图片路径
    /**
     * Snapshot of the checkbox taken in prepareSubmitData; doRequest reads it to choose the user
     * number.
     */
    private boolean anonymous;                                    // 是否匿名标志
    private String anonymousValue;                                // 匿名值
    /**
     * A null or empty typeId means no category is selected, and submit refuses to proceed.
     */
    private String typeId, feedbackType;                          // 类型值, 反馈类型

    /**
     * Holds "-1" after prepareSubmitData when the trimmed text is empty.
     */
    private String contentText = null;                            // 内容值
    /**
     * "0" means no recording is attached.
     */
    private String audioBase64 = null;                            // 音频内容的 base64 编码

    private LoginHelper appHelper;                                // 应用通用帮助类
    private TypeAdapter typeAdapter;                              // 类别网格适配器
    private AudioRecorder audioRecorder;                          // 音频录制器
    private RecordPopup recordPopup;                              // 录制语音的弹出框
    private AnimationDrawable speakAnimation;                     // 语音播放动画
    private MediaPlayer mediaPlayer;                              // 媒体播放器
    private PictureGridAdapter pictureAdapter;                    // 上传图片网格适配器

    private ArrayList<HashMap<String, String>> typeList;          // 类别数据集合
    private ArrayList<Bitmap> pictures;                           // 上传图片集合
    /**
     * Rebuilt on every submit; each element is an object with one "Pics" key holding a base64
     * image.
     */
    private JSONArray pictureJson;                                // 上传图片数组

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_edit);
        appHelper = new LoginHelper(this);
        initViews();
    }

    /**
     * Rebuilds every submitted field from the current screen state. It must run before
     * doRequest, which only reads these fields.
     */
    private void prepareSubmitData() {
        // 处理匿名标志
        anonymous = anonymousBox.isChecked();
        // A checked box sends "0" and an unchecked one sends "1".
        if (anonymous) {
            anonymousValue = "0";
        } else {
            anonymousValue = "1";
        }

        // 处理文本内容
        contentText = contentEdit.getText().toString().trim();
        // The "-1" value is what onClick tests to tell that no text was entered.
        if (contentText.equals("")) {
            contentText = "-1";
        }

        // 处理图片集合, 每次提交前重新生成图片数组
        pictureJson = new JSONArray();
        try {
            for (Bitmap bitmap : pictures) {
                JSONObject json = new JSONObject();
                // Each bitmap becomes bytes through ImageDecoder.toBytes and then base64 text, so
                // two pictures give an array of two {"Pics": ...} objects.
                json.put("Pics", Base64.encodeToString(ImageDecoder.toBytes(bitmap), Base64.DEFAULT));
                pictureJson.put(json);
            }
        } catch (JSONException e) {
            // A JSONException ends the loop, keeping only the pictures added before it.
            e.printStackTrace();
        }

        // 处理语音内容
        // 1. 没有播放录音布局, 即无录音时, 赋值 0
        audioBase64 = "0";
        // playLayout is shown only after a recording that could be prepared for playback, so a
        // hidden layout means no audio and "0" is kept.
        if (playLayout.getVisibility() == View.GONE) {
            return;
        }
        // 2. 有录音文件时, 将文件转换为 base64
        try {
            File file = new File(getExternalCacheDir() + "", "AudioTemp.aac");
            try (FileInputStream inputFile = new FileInputStream(file)) {
                // The buffer is sized to the whole file, and the loop encodes it after each read
                // that returns data, stopping at end of stream.
                byte[] buffer = new byte[(int) file.length()];
                while (true) {
                    if (inputFile.read(buffer) != -1) {
                        audioBase64 = Base64.encodeToString(buffer, Base64.DEFAULT);
                    } else {
                        break;
                    }
                }
            }
        } catch (IOException e) {
            // If reading fails before any data is read, audioBase64 stays "0" and the submit goes
            // on as if there were no recording.
            e.printStackTrace();
        }
    }

    private void initViews() {
        pictureJson = new JSONArray();

        typeList = new ArrayList<>();
        recordPopup = new RecordPopup(this);
        pictures = new ArrayList<>();
        // The adapter shares the pictures list, so each add or remove must be followed by
        // notifyDataSetChanged, as onActivityResult and onPictureRemove do.
        pictureAdapter = new PictureGridAdapter(this, pictures, this);

        // 请求保持屏幕常亮的状态
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        feedbackType = getIntent().getStringExtra("Type");
        // Only "1" gives the advice title. Any other value, including a missing extra, is treated
        // as a complaint here and in onRequestSuccess.
        if ("1".equals(feedbackType)) {
            appHelper.setTitle(getString(R.string.Advice));
        } else {
            appHelper.setTitle(getString(R.string.Complain));
        }

        speakHint = findViewById(R.id.tv_speak);
        pressToSpeakLayout = findViewById(R.id.btn_press_to_speak);
        pressToSpeakLayout.setOnTouchListener(this);
        contentEdit = findViewById(R.id.et_sendmessage);
        picGrid = findViewById(R.id.sgv_pics);
        picGrid.setAdapter(pictureAdapter);
        picGrid.setOnItemClickListener(this);
        playLayout = findViewById(R.id.ll_record_play);
        // Hidden at start; the visibility of this layout is the flag that prepareSubmitData and
        // playback use to tell that a recording exists.
        playLayout.setVisibility(View.GONE);
        playLayout.setOnClickListener(this);

        singerLayout = findViewById(R.id.ll_singer);
        submitButton = findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);

        // The singer layout's background must be an AnimationDrawable or this cast throws.
        speakAnimation = (AnimationDrawable) singerLayout.getBackground();
        anonymousBox = findViewById(R.id.cb_anonymous);
        // Logged-out users are forced to be anonymous and cannot uncheck the box.
        if (!appHelper.isLoggedIn()) {
            anonymousBox.setChecked(true);
            anonymousBox.setEnabled(false);
        }
        // 删除语音的图标
        deleteImage = findViewById(R.id.iv_delete);
        deleteImage.setOnClickListener(this);


        initRecorder();
        // Starts request 1 and builds the category grid around typeList, which stays empty until
        // onRequestSuccess fills it.
        loadTypeList();
    }

    private void initRecorder() {
        String path = getExternalCacheDir() + "";
        // The directory and file name must match the path read in prepareSubmitData and the
        // playback path in onTouch.
        audioRecorder = new AudioRecorder(path, "AudioTemp.aac");
        audioRecorder.setRecordListener(new AudioRecorder.RecordListener() {
            @Override
            public void onAmplitude(double amplitude, long duration) {
                // The amplitude callback only logs the duration. onRecordFinished does nothing,
                // because playback is set up in onTouch after stopRecording.
                System.out.println("onUpdate=" + duration);
            }

            @Override
            public void onRecordFinished(String filePath) {
            }
        });
    }

    /**
     * Returns whether checkBox ended up checked; if it did, a different previous box is unchecked.
     * Example: with A checked, checking B unchecks A and returns true, while clicking A again to
     * uncheck it returns false.
     */
    private boolean toggleExclusiveCheck(final CheckBox checkBox, final CheckBox previousBox) {
        if (!checkBox.isChecked()) {
            return false;
        }
        if (previousBox != null && !checkBox.equals(previousBox)) {
            previousBox.setChecked(false);
        }
        return true;
    }

    private void loadTypeList() {
        // 获取网络数据
        appHelper.startRequestThread(this, 1);
        // 创建类别适配器
        typeAdapter = new TypeAdapter(this, typeList, R.layout.type_item, new int[]{R.id.my_deal_filter_item_cb});
        // 创建网格布局管理器，设置列数为 4
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        // 设置 RecyclerView
        typeRecycler = findViewById(R.id.type);
        typeRecycler.setAdapter(typeAdapter);
        typeRecycler.setLayoutManager(gridLayoutManager);
        // 设置点击监听器
        typeAdapter.setItemClickListener(new TypeSelectListener());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 最后一项是图片选择按钮
        if (position == pictures.size()) {
            new ImageChooser(this, this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted request delivers no results.
        if (grantResults.length == 0) {
            // An interrupted request delivers no results.
            return;
        }

        // The codes match the check methods: 1 audio, 2 camera, 4 read, 5 write.
        switch (requestCode) {
            // Once audio is granted, write-storage permission is requested next. The press that
            // asked for permission was not consumed, so the user must press again to record.
            case 1:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkWriteStoragePermission();
                } else {
                    appHelper.showToast(getString(R.string.audio_permissions_forbidden));
                }
                break;
            case 2:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Completes the camera choice that checkCameraPermission interrupted.
                    photoUri = ImageDecoder.openCamera(this);
                } else {
                    appHelper.showToast(getString(R.string.camera_permissions_forbidden));
                }
                break;
            // For read and write storage only a denial is reported; the user has to repeat the
            // action after granting.
            case 4:
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    appHelper.showToast(getString(R.string.file_read_permissions_forbidden));
                }
                break;
            case 5:
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    appHelper.showToast(getString(R.string.file_write_permissions_forbidden));
                }
                break;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Without record permission the request is made and the touch is not consumed, so no
        // recording starts.
        if (!checkRecordPermission()) {
            return false;
        }
        switch (event.getAction()) {
            // 语音输入
            case MotionEvent.ACTION_DOWN:
                recordPopup.show();
                speakHint.setText(getString(R.string.loosen_to_save));
                audioRecorder.start();
                break;
            // 停止录制
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                view.performClick();
                recordPopup.dismiss();
                // Integer division by 1000 turns any result below 1000 into zero; for example 850
                // gives 0 and shows the too-short reminder.
                long audioTime = audioRecorder.stopRecording() / 1000;
                if (audioTime == 0) {
                    appHelper.showToast(getString(R.string.record_time_reminder));
                    // the file now holds the short take, so no earlier recording is left to play
                    playLayout.setVisibility(View.GONE);
                } else {
                    speakHint.setText(getString(R.string.hold_to_talk));
                    playLayout.setVisibility(View.VISIBLE);
                    // Releases the previous player before replacing it, so only one player holds
                    // the file at a time.
                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                    }
                    mediaPlayer = new MediaPlayer();
                    // 音乐播放完毕的监听器
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            AdviceActivity.this.speakAnimation.stop();
                            AdviceActivity.this.speakAnimation.selectDrawable(0);
                        }
                    });
                    String path = getExternalCacheDir() + "/AudioTemp.aac";
                    try {
                        mediaPlayer.setDataSource(path);// 设置播放的数据源
                        // Prepared synchronously, so the play click in onClick can seek and start
                        // at once.
                        mediaPlayer.prepare();// 准备播放
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Hiding the layout after a failure also makes prepareSubmitData treat the
                        // submit as having no recording.
                        playLayout.setVisibility(View.GONE);
                    }
                }
                break;
            default:
                view.performClick();
                break;
        }
        // Returning true consumes the gesture, so the matching UP or CANCEL event reaches this
        // listener.
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // 提交
            case R.id.btn_submit:
                // 1. 检查类别
                submitButton.setEnabled(false);
                if (typeId == null || typeId.equals("")) {
                    submitButton.setEnabled(true);
                    appHelper.showToast(getString(R.string.type_error));
                    return;
                }

                // 2. 检查内容
                prepareSubmitData();
                // These three values together mean no text, no pictures and no recording.
                if ("-1".equals(contentText) && pictureJson.length() == 0 && "0".equals(audioBase64)) {
                    submitButton.setEnabled(true);
                    appHelper.showToast(getString(R.string.content_error));
                    return;
                } else {
                    // Request code 3 links this call to doRequest, onRequestSuccess and
                    // onRequestFailure.
                    appHelper.showAndStartRequest(this, 3);
                }
                break;
            // 删除录音
            case R.id.iv_delete:
                // Hiding the play layout is how a recording is removed; the file stays, but
                // prepareSubmitData skips it.
                playLayout.setVisibility(View.GONE);
                break;
            // 播放语音
            case R.id.ll_record_play:
                // Tapping while playing pauses and stops the animation; otherwise playback starts
                // again from the beginning. A player exists whenever this layout is visible, since
                // both are set in onTouch.
                if (checkReadStoragePermission()) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        speakAnimation.stop();
                    } else {
                        mediaPlayer.seekTo(0);
                        mediaPlayer.start();
                        speakAnimation.start();
                    }
                }
        }
    }


    // 后台提交反馈数据
    @Override
    public boolean doRequest(int requestCode) {
        // Unknown request codes return false.
        boolean result = false;

        switch (requestCode) {
            case 1:
                result = appHelper.postLegacyTo("https://tc.campus.example/tcxt_web_app/", "GetSpitMessageCategory", "");
                break;
            case 3:
                // "-1" is sent as the user number when anonymous; otherwise the account number is
                // read from the stored user info.
                String uno = "-1";
                if (anonymous) {// 是否匿名
                    uno = "-1";
                } else {
                    uno = appHelper.getDataValue("/eusp-unify-terminal/app-user/userInfo", "etong_acc_no");
                }
                // Every argument comes from prepareSubmitData, which onClick runs before starting
                // request 3.
                String argsXml = RequestBuilder.buildInsertSpitMessage(feedbackType, typeId,
                        pictureJson.toString(), audioBase64, contentText, anonymousValue, uno);
                String serviceUrl = "https://tc.campus.example/tcxt_web_app/";
                result = appHelper.postLegacyTo(serviceUrl, "InsertSpitMessage",
                        argsXml);
                break;
        }
        return result;
    }

    @Override
    public void onRequestSuccess(int requestCode) {
        if (requestCode == 1) {
            // Fills typeList from the category response, then refreshes the grid that shares the
            // list.
            appHelper.loadRequestList("GetSpitMessageCategory", typeList);
            typeAdapter.notifyDataSetChanged();
        }
        if (requestCode == 3) {
            appHelper.dismissProgressDialog();
            if ("1".equals(feedbackType)) {
                appHelper.showToast(getString(R.string.question_success));
            } else {
                appHelper.showToast(getString(R.string.vent_success));
            }
            // The screen closes after a successful submit.
            finish();
        }
    }

    @Override
    public void onRequestFailure(int requestCode) {
        // Request 1 failure shows a default message. Request 3 failure enables submit again so the
        // user can retry.
        appHelper.dismissProgressDialog();
        switch (requestCode) {
            case 1:
                appHelper.showDefaultMessage();
                break;
            case 3:
                appHelper.showToast(getString(R.string.fail_to_uplaod));
                submitButton.setEnabled(true);
                break;
        }
    }

    /**
     * 类别复选框点击监听器，保证类别单选
     */
    private class TypeSelectListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            CheckBox currentCheckBox = (CheckBox) v;
            if (toggleExclusiveCheck(currentCheckBox, selectedTypeBox)) {
                // Each category checkbox's tag holds the value sent as the type id.
                typeId = v.getTag().toString();
            } else {
                typeId = null;
            }
            // The clicked box becomes the previous box even when it was just unchecked, so the
            // next click is compared against it.
            selectedTypeBox = currentCheckBox;
        }
    }

    @Override
    public void onImageSourceChosen(int photoSource) {
        // 若是相机选择
        if (photoSource == 1) {
            // A source of 1 means the camera and any other value means the gallery. Without
            // permission, the camera is opened later from onRequestPermissionsResult code 2.
            if (checkCameraPermission()) {
                photoUri = ImageDecoder.openCamera(this);
            }
        } else {
            ImageDecoder.openGallery(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results add nothing.
        if (resultCode == RESULT_OK) {
            Uri uri = null;
            switch (requestCode) {
                case ImageDecoder.REQUEST_CAMERA: // 相机
                    uri = photoUri;
                    break;
                case ImageDecoder.REQUEST_GALLERY: // 相册
                    uri = data.getData();
                    break;
            }

            Bitmap bitmap = ImageDecoder.getBitmap(this, uri);
            // The new bitmap is appended after the others, so it appears just before the add cell
            // and is encoded at the next submit.
            pictures.add(bitmap);
            pictureAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPictureRemove(int position) {
        // The position indexes pictures directly because the grid lists them in the same order.
        pictures.remove(position);
        pictureAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is null when no recording was ever made.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    /**
     * Each permission check returns true when the permission is already granted. Otherwise it
     * requests it with its code (1 audio, 2 camera, 4 read, 5 write) and returns false, so the
     * action is retried or resumed from onRequestPermissionsResult.
     */
    private boolean checkRecordPermission() {
        if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 1);
            return false;
        } else {
            return true;
        }
    }

    private boolean checkCameraPermission() {
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 2);
            return false;
        } else {
            return true;
        }
    }

    private boolean checkReadStoragePermission() {
        if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 4);
            return false;
        } else {
            return true;
        }
    }

    private boolean checkWriteStoragePermission() {
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 5);
            return false;
        } else {
            return true;
        }
    }
}
