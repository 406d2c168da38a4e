/*
 * Robolectric test of the account settings: adding a second account through the login screen,
 * switching to another stored account, deleting one and logging out. The account in use is read
 * back from the local user.db with UserHelp. next checks which activity a screen started before
 * setting it up, so each step follows the screens' own navigation.
 */
package com.alvetor.terminal.sns.chinaface.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.alvetor.terminal.sns.chinaface.AppTestSupport;
import com.alvetor.terminal.sns.chinaface.R;
import com.alvetor.terminal.sns.chinaface.entity.ApplicationConstant;
import com.alvetor.terminal.sns.chinaface.entity.blog.UserItem;
import com.alvetor.terminal.sns.chinaface.util.UserHelp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FunctionAccountActivityTest {

	@Test
	public void addSwitchDeleteAndLogOut() throws Exception {
		String a = AppTestSupport.newName(), b = AppTestSupport.newName();
		long uidA = AppTestSupport.register(a).getUid();
		AppTestSupport.register(b);
		// a signs in through the login screen so it becomes one of the accounts stored in user.db.
		signIn(Robolectric.setupActivity(LoginActivity.class), a);

		FunctionSetActivity set = Robolectric.setupActivity(FunctionSetActivity.class);
		set.findViewById(R.id.relative_function_account).performClick();
		FunctionAccountActivity accounts = next(set, FunctionAccountActivity.class);
		accounts.findViewById(R.id.label_account_adduser).performClick();
		LoginActivity add = next(accounts, LoginActivity.class);
		// Opened from the accounts screen, the login screen stays open instead of finishing at
		// once.
		assertFalse(add.isFinishing());
		signIn(add, b);
		assertEquals(b, active(add).getLoginname());

		accounts = Robolectric.setupActivity(FunctionAccountActivity.class);
		ListView list = accounts.findViewById(R.id.lst_function_account_show);
		assertEquals(2, list.getAdapter().getCount());
		// Row order is not assumed, so a's row is found by uid; uidA is also passed as the clicked
		// row's id.
		int rowA = ((UserItem) list.getAdapter().getItem(0)).getUid() == uidA ? 0 : 1;
		list.performItemClick(null, rowA, uidA);
		next(accounts, HomeActivity.class);
		assertEquals(uidA, active(accounts).getUid());
		// Switching updates the application's login user as well as user.db.
		assertEquals(uidA, ((ApplicationConstant) accounts.getApplication()).getLoginUser().getUid());

		accounts.findViewById(R.id.button_account_control).performClick();
		// 1 - rowA is b's row; after the control button, its delete button and the dialog's
		// positive button remove b.
		list.getAdapter().getView(1 - rowA, null, list).findViewById(R.id.button_function_account_del).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
		// queryuser reads user.db directly, so the deletion is stored and not only dropped from
		// the list.
		assertEquals(1, UserHelp.queryuser("user.db", accounts, 0).size());

		accounts.findViewById(R.id.label_account_logout).performClick();
		assertFalse(next(accounts, LoginActivity.class).isFinishing());
		// After logout no account is marked in use, so getUsingUser returns null.
		assertNull(active(accounts));
	}

	private static void signIn(LoginActivity login, String name) {
		AppTestSupport.setText(login, R.id.edittext_loginname, name);
		AppTestSupport.setText(login, R.id.edittext_loginpaswd, "secret");
		login.findViewById(R.id.chb_logincheckbox).performClick();
		login.findViewById(R.id.button_loginbutton).performClick();
		// The login reply is awaited by polling for a started activity, which must then be the
		// home screen.
		AppTestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	private static UserItem active(Activity activity) {
		return UserHelp.getUsingUser("user.db", activity, 0);
	}

	private static <T extends Activity> T next(Activity from, Class<T> to) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(to.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(to, intent).setup().get();
	}
}
