/*
 * Lets the user choose three security questions from a server list and enter an answer for each,
 * then submits them together with the login password passed in under the "psd" extra. onCreate
 * starts request 1, and its success loads the questions into questionList. Tapping a question box
 * records its slot in selectedIndex and opens a QuestionPickerDialog over that same list, and
 * onItemClick copies the picked entry's "bh" and "mbwt" into that slot. Saving checks every
 * question and answer, then starts request 2, which sends answerList; on success
 * PasswordProtectSucceed opens and this screen finishes.
 */
package com.lanmenix.easytong;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.lanmenix.qinghailigong.R;

import app.common.listener.RequestCallback;

import dialog.QuestionPickerDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import app.common.AesCrypto;
import app.common.LoginHelper;
import app.common.RequestBuilder;
import app.common.ToastUtil;

/**
 * 密保设置
 */
public class PasswordProtect extends BaseActivity implements RequestCallback, View.OnClickListener,
        AdapterView.OnItemClickListener {
    /**
     * The question views, texts, IDs and answers form parallel slots numbered 1 to 3;
     * selectedIndex picks which slot onItemClick writes, and doRequest sends the slots in that
     * order.
     */
    private EditText question1View;// 密保问题显示View
    private EditText question2View;// 密保问题显示View
    private EditText question3View;// 密保问题显示View
    private String question1Text;// 密保问题1
    private String question2Text;// 密保问题2
    private String question3Text;// 密保问题3
    private String question1Id;// 问题1ID
    private String question2Id;// 问题2ID
    private String question3Id;// 问题3ID
    private EditText answer1View;// 密保答案输入框
    private EditText answer2View;// 密保答案输入框
    private EditText answer3View;// 密保答案输入框
    private String answer1Text;// 密保答案
    private String answer2Text;// 密保答案
    private String answer3Text;// 密保答案
    private String password;// 登录密码
    /**
     * The one list object shared by every picker and indexed by onItemClick, so it is filled in
     * place and never replaced; markAddedQuestions also writes an "isAdded" value into each entry.
     */
    private ArrayList<HashMap<String, String>> questionList;// 密保问题列表
    private ArrayList<HashMap<String, String>> answerList;// 答案列表
    private QuestionPickerDialog questionPicker;// 密保问题选择器
    /**
     * Holds 1, 2 or 3 once a question box is tapped, and 0 before that.
     */
    private int selectedIndex;// 选择的是哪个问题
    private LoginHelper helper;// 助手对象
    /**
     * 初始化控件
     */
    private void initViews() {
        String account;
        // The shown account is the "dzxx" value cut to at most 11 characters with its last two
        // replaced by "**". For example, the 14 characters "abcdefghijklmn" become "abcdefghijk"
        // and then "abcdefghi**", and "abc" shows as "a**".
        String mail = helper.getDataValue("/eusp-unify-terminal/app-user/userInfo",
                "dzxx");
        if (mail.length() >= 12) {
            mail = mail.substring(0, 11);
        }
        // Values of two characters or fewer, including an empty one, are not masked; the "xykh"
        // value is shown instead.
        if (mail.length() > 2) {
            account = mail.substring(0, mail.length() - 2) + "**";
        } else {
            account = helper.getDataValue("/eusp-unify-terminal/app-user/userInfo",
                    "xykh");
        }
        ((TextView) findViewById(R.id.pwd_protect_mail_account)).setText(account);
        question1View = findViewById(R.id.pwd_protect_question_1);
        // The question boxes are EditTexts but act as buttons that open the picker.
        question1View.setOnClickListener(this);
        answer1View = findViewById(R.id.pwd_protect_answer_1);
        question2View = findViewById(R.id.pwd_protect_question_2);
        question2View.setOnClickListener(this);
        answer2View = findViewById(R.id.pwd_protect_answer_2);
        question3View = findViewById(R.id.pwd_protect_question_3);
        question3View.setOnClickListener(this);
        answer3View = findViewById(R.id.pwd_protect_answer_3);
    }
    /**
     * 找到已经被选择了的问题，并在列表中添加一个标记
     */
    private void markAddedQuestions() {
        // Unset slots hold null, so while any slot is empty an entry with no "bh" would also be
        // flagged.
        String[] idArray = new String[] { question1Id, question2Id, question3Id };
        for (HashMap<String, String> questionMap : questionList) {
            String id = questionMap.get("bh");
            // Every entry is rewritten on each call, so a question replaced in its slot goes back
            // to "0". The same ID chosen for two slots still gives just "1".
            if (Arrays.asList(idArray).contains(id)) {
                questionMap.put("isAdded", "1");
            } else {
                questionMap.put("isAdded", "0");
            }
        }
    }
    /**
     * 执行网络请求
     * 
     * @param id
     *            网络请求标志
     * @return 执行成功（true）失败（false）
     */
    @Override
    public boolean doRequest(int id) {
        boolean result = false;
        switch (id) {
        case 1:
            // Request 1 passes an empty JSON object to AesCrypto.encrypt, with the last user name
            // as the second argument, and posts the result.
            String json = AesCrypto.encrypt("{}", helper.getLastUserName());
            result = helper.postJson("https://ecard.campus.example/tpi/",
                    "/eusp-terminal-user-center/grxxpz/questionList",
                    json);
            break;
        case 2:
            // A missing "psd" extra is sent as an empty string.
            password = password == null ? "" : password;
            // 清除上一次请求的答案
            answerList.clear();
            // Without the clear above, a second save after a failure would send six entries
            // instead of three.
            HashMap<String, String> answer = new HashMap<String, String>();
            answer.put("mbda", answer1Text);
            answer.put("mbxbh", question1Id);
            answerList.add(answer);
            answer = new HashMap<String, String>();
            answer.put("mbda", answer2Text);
            answer.put("mbxbh", question2Id);
            answerList.add(answer);
            answer = new HashMap<String, String>();
            answer.put("mbda", answer3Text);
            answer.put("mbxbh", question3Id);
            answerList.add(answer);
            // Each map pairs an answer under "mbda" with its question ID under "mbxbh";
            // RequestBuilder.arrayWithPasswordJson combines the list with the password.
            json = RequestBuilder.arrayWithPasswordJson("mbda",
                    answerList, password);
            result = helper.postJson("https://ecard.campus.example/tpi/",
                    "/eusp-terminal-user-center/grxxpz/setSecurityAnswer",
                    json);
        }
        // Returns postJson's result; an id other than 1 or 2 returns false.
        return result;
    }
    /**
     * 通信成功
     * @param id 网络请求标志
     */
    @Override
    public void onRequestSuccess(int id) {
        helper.dismissProgressDialog();
        switch (id) {
        case 1:
            // Fills the shared questionList from the response, and the pickers read from that
            // list.
            helper.loadDataList("/eusp-terminal-user-center/grxxpz/questionList",
                    questionList);
            break;
        case 2:
            // Finishing after starting the success screen keeps this form out of the back stack.
            Intent intent = new Intent(this, PasswordProtectSucceed.class);
            startActivity(intent);
            finish();
        }
    }
    /**
     * 通信失败
     * @param id 网络请求标志
     */
    @Override
    public void onRequestFailure(int id) {
        helper.dismissProgressDialog();
        switch (id) {
        case 1:
            // Each failure toasts the server message stored for the endpoint that the id used.
            ToastUtil.showToast(helper
                    .getMessage("/eusp-terminal-user-center/grxxpz/questionList"));
            break;
        case 2:
            ToastUtil.showToast(helper
                    .getMessage("/eusp-terminal-user-center/grxxpz/setSecurityAnswer"));
        }
    }
    /**
     * 控件点击监听器
     * @param v 被点击的控件
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.pwd_protect_save) {
            // Question texts are only set by onItemClick, so any slot the user never picked stops
            // the save here.
            if (question1Text == null || "".equals(question1Text)
                    || question2Text == null || "".equals(question2Text)
                    || question3Text == null || "".equals(question3Text)) {
                ToastUtil.showToast("请先选择密保问题");
                return;
            }
            // Answers are trimmed before both the empty check and sending, so an answer made only
            // of spaces is rejected.
            answer1Text = answer1View.getText().toString().trim();
            answer2Text = answer2View.getText().toString().trim();
            answer3Text = answer3View.getText().toString().trim();
            if (answer1Text == null || "".equals(answer1Text)
                    || answer2Text == null || "".equals(answer2Text)
                    || answer3Text == null || "".equals(answer3Text)) {
                ToastUtil.showToast("请先输入密保问题答案");
                return;
            }
            helper.startRequestThread(this, 2);
        } else if (v.getId() == R.id.pwd_protect_question_1) {
            selectedIndex = 1;
            // Focus moves to the matching answer box so the user can type once a question is
            // picked; each tap builds a new picker over questionList.
            answer1View.requestFocus();
            questionPicker = new QuestionPickerDialog(this,
                    questionList, this);
        } else if (v.getId() == R.id.pwd_protect_question_2) {
            selectedIndex = 2;
            answer2View.requestFocus();
            questionPicker = new QuestionPickerDialog(this,
                    questionList, this);
        } else if (v.getId() == R.id.pwd_protect_question_3) {
            selectedIndex = 3;
            answer3View.requestFocus();
            questionPicker = new QuestionPickerDialog(this,
                    questionList, this);
        }
    }
    /**
     * 生命周期回调
     * @param savedInstanceState 保存有该活动状态的包
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.password_protect);
        helper = new LoginHelper(this);
        helper.setTitle("密保问题");
        // Both lists must exist before initViews and request 1, since doRequest and
        // onRequestSuccess use them.
        questionList = new ArrayList<HashMap<String, String>>();
        answerList = new ArrayList<HashMap<String, String>>();
        Intent receivedIntent = getIntent();
        // May be null; doRequest turns null into an empty string before request 2.
        password = receivedIntent.getStringExtra("psd");
        initViews();
        // The dialog stays up until request 1 reports success or failure, and both callbacks
        // dismiss it.
        helper.showProgressDialog();
        helper.startRequestThread(this, 1);
    }
    /**
     * 列表项点击事件
     * @param parent 被点击的对象
     * @param view 被点击的项目
     * @param index 被点击的项目的索引
     * @param id 被点击的列表项目的id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
        // index is a row in the picker and is used directly on questionList, which matches because
        // the picker was built over that list.
        questionPicker.dismiss();
        HashMap<String, String> map = questionList.get(index);
        // If selectedIndex is still 0, no slot changes and only the flags are refreshed.
        switch (selectedIndex) {
        case 1:
            question1Id = map.get("bh");
            question1Text = map.get("mbwt");
            question1View.setText(question1Text);
            break;
        case 2:
            question2Id = map.get("bh");
            question2Text = map.get("mbwt");
            question2View.setText(question2Text);
            break;
        case 3:
            question3Id = map.get("bh");
            question3Text = map.get("mbwt");
            question3View.setText(question3Text);
        }
        markAddedQuestions();
    }
}
