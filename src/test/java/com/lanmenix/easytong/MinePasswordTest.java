/*
 * Drives the Mine password screens under Robolectric against the server that ServerRule holds.
 * Each test first logs in through MineLogin.logIn, which stores the gateway token and the login
 * flags. It then walks from MyCenter or AccountSecurity into ModifyLoginPwd or PasswordProtect
 * with the shared click, type and next helpers. Results are checked in three places: the intent of
 * the next started activity, the toasts and shared preferences on the device, and the accounts and
 * answers the server records. fill must be given an AccountSecurity screen, because it reads the
 * activity that screen started.
 */
package com.lanmenix.easytong;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.lanmenix.qinghailigong.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.common.ResultNotifier;
import standin.Json;
import standin.ServerRule;
import standin.Ui;

import static com.lanmenix.easytong.MineLogin.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Change the login password, set the security questions. */
@RunWith(RobolectricTestRunner.class)
public class MinePasswordTest {
    /**
     * JUnit makes a new test instance, and so a new ServerRule, for each test method; the tests
     * read passwords and answers back from its server.
     */
    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * Opens ModifyLoginPwd from the password row of the security screen and submits the three
     * fields. It does not wait for the reply, so each caller waits for the result itself, either
     * with awaitNext or with a toast.
     */
    private ModifyLoginPwd fill(AccountSecurity security, String original, String newPassword, String confirm) {
        click(security, R.id.account_security_pwd);
        ModifyLoginPwd modify = next(security, ModifyLoginPwd.class);
        type(modify, R.id.modify_pwd_original, original);
        type(modify, R.id.modify_pwd_new, newPassword);
        type(modify, R.id.modify_pwd_confirm, confirm);
        click(modify, R.id.modify_pwd_save);
        return modify;
    }

    @Test
    public void changedPasswordIsTheOneTheNextLoginNeeds() {
        // The later logIn calls in this test talk to the same server, so they see the password
        // this test changes.
        assertTrue(logIn("20230001", "Abc12345"));
        MyCenter center = Robolectric.buildActivity(MyCenter.class).setup().get();
        click(center, R.id.my_center_security);
        AccountSecurity security = next(center, AccountSecurity.class);
        ModifyLoginPwd modify = fill(security, "Abc12345", "New54321", "New54321");
        ModifyPwdSucceed succeed = awaitNext(modify, ModifyPwdSucceed.class);
        click(succeed, R.id.modify_pwd_succeed_login);
        // Leaving the success page logs out: the pages behind it close and the login page opens.
        Ui.waitFor(() -> modify.isFinishing() && center.isFinishing());
        assertTrue(security.isFinishing());
        assertEquals(AccountLogin.class.getName(),
                shadowOf(center).getNextStartedActivity().getComponent().getClassName());
        // loggedIn reads IsLogin from the AutoLogin preferences, which logIn had set to true, so
        // false here means the logout cleared it.
        assertFalse(loggedIn(center));

        // The old password now fails and the new one works, which shows the change was stored by
        // the server and not only on the device.
        assertFalse(logIn("20230001", "Abc12345"));
        assertTrue(logIn("20230001", "New54321"));
    }

    @Test
    public void aWrongOriginalPasswordIsRefusedWithTheServersMessage() {
        assertTrue(logIn("20230001", "Abc12345"));
        ModifyLoginPwd modify = fill(Robolectric.buildActivity(AccountSecurity.class).setup().get(),
                "Wrong999", "New54321", "New54321");
        // The expected text is the message in the server's reply; waitFor polls until that toast
        // is the latest one.
        Ui.waitFor(() -> "当前密码不正确".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(modify).getNextStartedActivity());
        // The account's "pwd" on the server still holds the old password, so the refused request
        // changed nothing.
        assertEquals("Abc12345", Json.str(rule.server.accounts.byName.get("20230001"), "pwd"));
    }

    @Test
    public void aChangedPasswordPageStopsObservingWhenDestroyed() {
        assertTrue(logIn("20230001", "Abc12345"));
        // The count is taken before the page opens, so equality at the end means the page removed
        // every observer it added.
        int observers = ResultNotifier.getInstance().countObservers();
        ActivityController<ModifyLoginPwd> page = Robolectric.buildActivity(ModifyLoginPwd.class).setup();
        type(page.get(), R.id.modify_pwd_original, "Abc12345");
        type(page.get(), R.id.modify_pwd_new, "New54321");
        type(page.get(), R.id.modify_pwd_confirm, "New54321");
        click(page.get(), R.id.modify_pwd_save);
        awaitNext(page.get(), ModifyPwdSucceed.class);
        // The page is destroyed after it has already started the success page; the observer count
        // must still return to the baseline.
        page.destroy();
        assertEquals(observers, ResultNotifier.getInstance().countObservers());
    }

    /** Opens the question picker of a slot and picks the question at index. */
    private void pick(PasswordProtect protect, int slot, int index) {
        click(protect, slot);
        // The slot click shows the picker as the latest dialog, and its list is looked up inside
        // that dialog.
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.question_picker_list);
        // performItemClick needs a row view, so the adapter builds one for the index; the index is
        // also passed as both position and id.
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
    }

    @Test
    public void threeSecurityQuestionsAreSet() {
        assertTrue(logIn("20230001", "Abc12345"));
        AccountSecurity security = Robolectric.buildActivity(AccountSecurity.class).setup().get();
        click(security, R.id.account_security_pwd_question);
        PasswordProtect protect = next(security, PasswordProtect.class);
        // The dialog that shows right after PasswordProtect opens is its loading dialog; waiting
        // for it to close means the question list has arrived.
        Dialog loading = ShadowDialog.getLatestDialog();
        Ui.waitFor(() -> !loading.isShowing());

        pick(protect, R.id.pwd_protect_question_1, 0);
        pick(protect, R.id.pwd_protect_question_2, 2);
        // The picker of the third slot hides the questions the other slots hold.
        click(protect, R.id.pwd_protect_question_3);
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.question_picker_list);
        // Index 2 is already held by slot 2, so in the picker of slot 3 that row's content is
        // GONE.
        assertEquals(View.GONE, list.getAdapter().getView(2, null, list)
                .findViewById(R.id.pwd_question_item_content).getVisibility());
        pick(protect, R.id.pwd_protect_question_3, 4);
        assertEquals("您最喜欢的颜色是？", text(protect, R.id.pwd_protect_question_3));

        click(protect, R.id.pwd_protect_save);
        // Saving with all three answers empty is refused with a toast, and the test fills the
        // answers before trying again.
        Ui.waitFor(() -> "请先输入密保问题答案".equals(ShadowToast.getTextOfLatestToast()));
        type(protect, R.id.pwd_protect_answer_1, "王芳");
        type(protect, R.id.pwd_protect_answer_2, "西宁");
        type(protect, R.id.pwd_protect_answer_3, "蓝色");
        click(protect, R.id.pwd_protect_save);
        awaitNext(protect, PasswordProtectSucceed.class);
        // Each question is stored as its picked index plus one: the picks 0, 2 and 4 give mbxbh
        // "1", "3" and "5", each paired with its typed answer.
        assertEquals("[{\"mbxbh\":\"1\",\"mbda\":\"王芳\"},{\"mbxbh\":\"3\",\"mbda\":\"西宁\"},{\"mbxbh\":\"5\",\"mbda\":\"蓝色\"}]",
                rule.server.mine.answers.get("20230001").toString());
    }
}
