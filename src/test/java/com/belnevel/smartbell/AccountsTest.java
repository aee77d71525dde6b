/*
 * Drives the account screens under Robolectric against a StandInServer started for each test, with
 * the app pointed at it through Utils.setServer and StandInDoorbell cleared before and after. Each
 * test builds activities directly, fills EditText fields by id, triggers clicks, then checks the
 * latest toast, the next started intent, or the account state by calling ELSClient itself. Screens
 * are chained by taking the intent the previous activity started and building the next activity
 * from it. Results that follow a server reply are waited for with Steps.await, while local checks
 * are asserted at once.
 */
package com.belnevel.smartbell;

import static com.belnevel.smartbell.Steps.await;
import static com.belnevel.smartbell.Steps.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.belnevel.smartbell.utils.ELSClient;
import com.belnevel.smartbell.utils.Utils;
import com.google.android.gcm.GCMRegistrar;
import com.tutk.IOTC.StandInDoorbell;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;

import standin.StandInServer;

/** Register, log in, forgot password, change password, log out and push registration, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

	private StandInServer server;
	private SmartBellApplication app;

	@Before
	public void setUp() {
		// Port 0 is passed and the port actually used is read back with getPort, so the address
		// handed to Utils.setServer must be built after the start.
		server = StandInServer.start(0);
		app = (SmartBellApplication) RuntimeEnvironment.getApplication();
		Utils.setServer(app, "127.0.0.1:" + server.getPort());
		// Doorbells added by an earlier test would otherwise still be known here.
		StandInDoorbell.clear();
	}

	@After
	public void tearDown() {
		// Stopping the server in @After also runs when a test fails, so the next test starts its
		// own server.
		server.stop();
		StandInDoorbell.clear();
	}

	@Test
	public void registerCreatesTheAccountAndReturnsToLogin() {
		// The path runs from the register-or-login screen through the register form to the login
		// screen, and ends by proving with a direct login that the server now holds the account
		// with this password.
		RegisterOrLoginActivity entry = Robolectric.buildActivity(RegisterOrLoginActivity.class).setup().get();
		click(entry, R.string.acc_register);
		EmailRegisterActivity register = start(entry, EmailRegisterActivity.class);
		fill(register, R.id.register_email, "a@b.c", R.id.register_password, "secret1", R.id.register_confirm, "secret1");
		click(register, R.string.acc_register);
		// Finishing is awaited, not asserted, because it follows the server's answer to the
		// registration.
		await("registered", () -> register.isFinishing());
		assertToast(R.string.register_success);
		assertStarted(register, EmailLoginActivity.class);
		assertEquals(200, ELSClient.login(app, "a@b.c", "secret1", ""));
	}

	@Test
	public void registerRefusesMismatchShortPasswordAndTakenEmail() {
		// The three refusals share one activity, so each later fill only overwrites the fields it
		// names and the email stays from the first fill.
		EmailRegisterActivity register = Robolectric.buildActivity(EmailRegisterActivity.class).setup().get();
		fill(register, R.id.register_email, "a@b.c", R.id.register_password, "secret1", R.id.register_confirm, "secret2");
		click(register, R.string.acc_register);
		// A mismatched confirmation is checked at once with assertToast, so it is refused before
		// anything waits on the server.
		assertToast(R.string.tips32);
		fill(register, R.id.register_password, "12345", R.id.register_confirm, "12345");
		click(register, R.string.acc_register);
		// The five-character password is refused with register_tips.
		assertToast(R.string.register_tips);
		// The account login answers 405 rather than 200, so the short password did not create the
		// account.
		assertEquals(405, ELSClient.login(app, "a@b.c", "12345", ""));
		// Registering the email directly, with another password, makes the third attempt meet an
		// account that already exists.
		assertEquals(200, ELSClient.register("a@b.c", "other12"));
		fill(register, R.id.register_password, "secret1", R.id.register_confirm, "secret1");
		click(register, R.string.acc_register);
		// This refusal depends on the server, so its toast is awaited and the form has to stay
		// open.
		awaitToast(R.string.register_exists);
		assertFalse(register.isFinishing());
	}

	@Test
	public void loginErrorsShowTheirTexts() throws Exception {
		ELSClient.register("a@b.c", "secret1");
		// An empty password field: the helper still clicks the login button.
		EmailLoginActivity login = login("a@b.c", "", false, false);
		// Idling the main looper runs any posted work, so the absence of a spinner and of a next
		// screen is checked after it could have appeared.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(login.isLoging);
		assertNull("no login spinner for an empty field", ShadowDialog.getLatestDialog());
		assertNull(shadowOf(login).peekNextStartedActivity());

		fill(login, R.id.password, "wrong12");
		click(login, R.string.acc_login);
		awaitToast(R.string.tips19);

		// Binding and then closing a ServerSocket leaves a local port with nothing listening, so
		// the next login cannot connect and has to show tips18 instead of the wrong-password text.
		try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			Utils.setServer(app, "127.0.0.1:" + closed.getLocalPort());
		}
		fill(login, R.id.password, "secret1");
		click(login, R.string.acc_login);
		awaitToast(R.string.tips18);
		assertNull(shadowOf(login).peekNextStartedActivity());
	}

	@Test
	public void doorbellsOfTheAccountAppearInTheListAfterLogin() {
		ELSClient.register("a@b.c", "secret1");
		StandInDoorbell.add("SBELL00000000000001A", "door12");
		// Binding gives the account one doorbell named Front door, which the list must show after
		// login.
		ELSClient.bindUidOnUser("a@b.c", "SBELL00000000000001A", "door12", "Front door", "801");
		EmailLoginActivity login = login("a@b.c", "secret1", false, false);
		await("next screen", () -> shadowOf(login).peekNextStartedActivity() != null);
		CameraListActivity list = Robolectric.buildActivity(CameraListActivity.class,
				shadowOf(login).getNextStartedActivity()).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.camera_list);
		// One bound doorbell gives exactly one row, and deviceList holds that doorbell's UID and
		// nickname as returned for the account.
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("SBELL00000000000001A", app.deviceList.get(0).UID);
		assertEquals("Front door", app.deviceList.get(0).nickName);
		assertEquals("a@b.c", app.currentLoginEmail);
	}

	@Test
	public void rememberedAccountLogsInAutomaticallyOnNextStart() {
		ELSClient.register("a@b.c", "secret1");
		// Both remember and auto are ticked, so the next login screen has to fill itself in and
		// log in on its own.
		EmailLoginActivity first = login("a@b.c", "secret1", true, true);
		await("next screen", () -> shadowOf(first).peekNextStartedActivity() != null);

		EmailLoginActivity next = Robolectric.buildActivity(EmailLoginActivity.class).setup().get();
		assertEquals("a@b.c", text(next, R.id.username));
		assertEquals("secret1", text(next, R.id.password));
		assertTrue(((CheckBox) next.findViewById(R.id.rememberpw)).isChecked());
		assertTrue(((CheckBox) next.findViewById(R.id.auto)).isChecked());
		// No click is made here: reaching the list proves auto-login started from the saved
		// settings.
		await("next screen", () -> shadowOf(next).peekNextStartedActivity() != null);
		assertStarted(next, CameraListActivity.class);
	}

	@Test
	public void forgotPasswordAnswersForKnownEmailOnly() {
		ELSClient.register("a@b.c", "secret1");
		EmailLoginActivity login = Robolectric.buildActivity(EmailLoginActivity.class).setup().get();
		login.findViewById(R.id.forgetpw).performClick();
		ForgetPWActivity forget = start(login, ForgetPWActivity.class);
		// An address with no account has to show forgetpw_unknown and keep the screen open, while
		// the registered one shows forgetpw_sent and finishes.
		fill(forget, R.id.forget_email, "nobody@b.c");
		click(forget, R.string.acc_submit);
		awaitToast(R.string.forgetpw_unknown);
		assertFalse(forget.isFinishing());
		fill(forget, R.id.forget_email, "a@b.c");
		click(forget, R.string.acc_submit);
		awaitToast(R.string.forgetpw_sent);
		assertTrue(forget.isFinishing());
	}

	@Test
	public void passwordChangeNeedsConfirmationThenLogsInWithTheNewPassword() {
		ELSClient.register("a@b.c", "secret1");
		EmailLoginActivity login = login("a@b.c", "secret1", false, false);
		await("next screen", () -> shadowOf(login).peekNextStartedActivity() != null);

		AccountSettingActivity settings = Robolectric.buildActivity(AccountSettingActivity.class).setup().get();
		click(settings, R.string.acc_change_password);
		ChangeAccountActivity change = start(settings, ChangeAccountActivity.class);
		// The ids are used as they stand: oldemail takes the current password, newemailet the new
		// one and checkcodeet its repeat, and here the repeat differs.
		fill(change, R.id.oldemail, "secret1", R.id.newemailet, "secret22", R.id.checkcodeet, "secret23");
		click(change, R.string.acc_ok);
		// The mismatch is refused locally with tips32, before any server call.
		assertToast(R.string.tips32);
		// Only the current password and the repeat change, so newemailet still holds secret22 and
		// the confirmation now matches it.
		fill(change, R.id.oldemail, "wrong12", R.id.checkcodeet, "secret22");
		click(change, R.string.acc_ok);
		// A wrong current password is refused by the server with tips34.
		awaitToast(R.string.tips34);
		fill(change, R.id.oldemail, "secret1");
		click(change, R.string.acc_ok);
		awaitToast(R.string.tips33);
		assertTrue(change.isFinishing());

		EmailLoginActivity again = Robolectric.buildActivity(EmailLoginActivity.class).setup().get();
		// A new login screen already shows secret22, so the change also replaced the saved
		// password, and logging in with it reaches the list.
		assertEquals("secret22", text(again, R.id.password));
		click(again, R.string.acc_login);
		await("next screen", () -> shadowOf(again).peekNextStartedActivity() != null);
		assertStarted(again, CameraListActivity.class);
	}

	@Test
	public void logOutClearsDatabasesAndAutoLogin() {
		ELSClient.register("a@b.c", "secret1");
		EmailLoginActivity login = login("a@b.c", "secret1", true, true);
		await("next screen", () -> shadowOf(login).peekNextStartedActivity() != null);
		// Login with remember and auto creates this database, which logout must delete.
		assertTrue(Arrays.asList(app.databaseList()).contains("smartbell1.db"));

		AccountSettingActivity settings = Robolectric.buildActivity(AccountSettingActivity.class).setup().get();
		click(settings, R.string.acc_logout);
		// Logout deletes the database, turns auto-login off, and starts the register-or-login
		// screen with the logout extra set to true.
		assertFalse(Arrays.asList(app.databaseList()).contains("smartbell1.db"));
		assertFalse(Utils.getIsAuto(app));
		Intent next = shadowOf(settings).getNextStartedActivity();
		assertEquals(RegisterOrLoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("logout", false));

		EmailLoginActivity fresh = Robolectric.buildActivity(EmailLoginActivity.class).setup().get();
		// With nothing remembered, a new login screen shows an empty username and does not start
		// logging in.
		assertEquals("", text(fresh, R.id.username));
		assertFalse(fresh.isLoging);
	}

	@Test
	public void secondStartRegistersForPushAndStoresTheChannel() {
		Robolectric.buildActivity(EmailLoginActivity.class).setup();
		// After the first start the push registration id is set, but no channel id has been stored
		// yet.
		assertFalse(GCMRegistrar.getRegistrationId(app).isEmpty());
		assertNull(Utils.getChannel_id(app));
		Robolectric.buildActivity(EmailLoginActivity.class).setup();
		// The second start registers with the server; this is awaited, and only then does a
		// channel id exist.
		await("push registration", () -> GCMRegistrar.isRegisteredOnServer(app));
		assertTrue(Utils.getChannel_id(app) != null);
	}

	// --- helpers ---

	private EmailLoginActivity login(String email, String password, boolean remember, boolean auto) {
		// Each performClick toggles a checkbox, so remember and auto assume both start unticked;
		// the login click is made but its outcome is left to the caller.
		EmailLoginActivity login = Robolectric.buildActivity(EmailLoginActivity.class).setup().get();
		fill(login, R.id.username, email, R.id.password, password);
		if (remember)
			login.findViewById(R.id.rememberpw).performClick();
		if (auto)
			login.findViewById(R.id.auto).performClick();
		click(login, R.string.acc_login);
		return login;
	}

	private static <T extends Activity> T start(Activity from, Class<T> type) {
		// getNextStartedActivity removes the intent it returns, so a later check on the same
		// activity sees the intent started after this one.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// Building from the same intent passes its extras to the new activity.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void assertStarted(Activity from, Class<?> type) {
		// Like start, this removes the intent it checks.
		assertEquals(type.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
	}

	private static void fill(Activity activity, Object... idsAndTexts) {
		// Arguments alternate view id and text; fill(a, R.id.password, "x") sets one field, an odd
		// count throws at i + 1, and an id that is not an Integer throws a ClassCastException.
		for (int i = 0; i < idsAndTexts.length; i += 2)
			((EditText) activity.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
	}

	private static String text(Activity activity, int id) {
		return ((EditText) activity.findViewById(id)).getText().toString();
	}

	private void assertToast(int textId) {
		// Checked at once, for texts shown on the UI thread during the click.
		assertEquals(app.getString(textId), ShadowToast.getTextOfLatestToast());
	}

	private void awaitToast(int textId) {
		String text = app.getString(textId);
		// For texts that follow a server answer, this waits until the latest toast carries the
		// expected text.
		await(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}
}
