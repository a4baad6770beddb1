/*
 * Drives the profile screens through their views with BackendServer behind them. The four tests
 * cover binding a number with an SMS code, saving the ID string through SetIdActivity, uploading a
 * head picture from the camera or the album, and the head image after logging out. Each test first
 * logs in or registers a fresh account. It then builds activities with Robolectric, types and
 * clicks, and checks toasts, started intents and the fields of the User object. The helpers
 * centre, pick and register are reused by these tests, and SettingTest.menu supplies the side menu
 * whose head is checked.
 */
package com.dorrirex.huluer.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;

import com.dorrirex.huluer.HuluApplication;
import com.dorrirex.huluer.R;
import com.dorrirex.huluer.activity.AddActivity;
import com.dorrirex.huluer.activity.BoundPhone;
import com.dorrirex.huluer.activity.DeviceListActivity;
import com.dorrirex.huluer.activity.LoginActivity;
import com.dorrirex.huluer.activity.MainActivity;
import com.dorrirex.huluer.activity.PersonActivity;
import com.dorrirex.huluer.activity.SetIdActivity;
import com.dorrirex.huluer.activity.SettingActivity;
import com.dorrirex.huluer.entity.Model;
import com.dorrirex.huluer.entity.User;

import backend.BackendServer;

/**
 * Native graphics mode makes Bitmap hold real pixels, so the colours written by eraseColor can be
 * read back with getPixel in centre.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest extends AccountTestBase {

	@Test
	public void bindPhoneNeedsTheSmsCodeAndTheProfileShowsIt() {
		User u = loggedIn(newName(), "secret1");
		String phone = newPhone();
		BoundPhone b = Robolectric.buildActivity(BoundPhone.class).setup().get();
		type(b, R.id.et_phone, phone);
		click(b, R.id.btn_code);
		assertEquals(str(R.string.getcode_success), toast());
		// The code is read only after the wait for it to exist on BackendServer has passed;
		// reading it earlier could give null.
		assertTrue(waitFor(() -> BackendServer.authCode(phone) != null));
		String code = BackendServer.authCode(phone);

		// Builds a code that is sure to be wrong but has the same width: "0042" becomes 43 and
		// then "0043", and "9999" wraps through 10000 % 10000 to "0000".
		type(b, R.id.et_code, String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
		click(b, R.id.save);
		// With the wrong code the screen must stay open and u.getPh() must stay null, so nothing
		// was bound.
		assertFalse(waitFor(b::isFinishing));
		assertNull(u.getPh());
		type(b, R.id.et_code, code);
		click(b, R.id.save);
		assertTrue(waitFor(b::isFinishing));
		assertEquals(str(R.string.bound_success), toast());

		PersonActivity p = Robolectric.buildActivity(PersonActivity.class).setup().get();
		// The profile shows the bound number, while the ID row still shows the noset text.
		assertEquals(phone, text(p, R.id.phone));
		assertEquals(str(R.string.noset), text(p, R.id.idnum));
		click(p, R.id.rl_phone);
		started(p, BoundPhone.class);
	}

	@Test
	public void idCodeOpensTheAddScreenForTypeOneModels() {
		loggedIn(newName(), "secret1");
		DeviceListActivity d = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
		ListView lv = (ListView) d.findViewById(R.id.listview);
		assertTrue(waitFor(() -> lv.getAdapter().getCount() > 0));
		int pos = 0;
		// Finds the first model whose getTy() is 1; if the list has none, getItem runs past the
		// end and the test fails with an exception.
		while (((Model) lv.getAdapter().getItem(pos)).getTy() != 1)
			pos++;
		lv.performItemClick(null, pos, pos);
		// The account has no ID string yet, so a type-1 row opens SetIdActivity; once the string
		// is saved, the same row opens AddActivity instead.
		started(d, SetIdActivity.class);

		SetIdActivity s = Robolectric.buildActivity(SetIdActivity.class).setup().get();
		// Saving with an empty field is refused with the no_id toast before any request is
		// checked.
		click(s, R.id.save);
		assertEquals(str(R.string.no_id), toast());
		type(s, R.id.idnum, "440301199001010000");
		int id = HuluApplication.userid;
		// Swaps in an unknown userid so the save is rejected with id_incorrect, then restores the
		// real one so the next save can succeed.
		HuluApplication.userid = 999999;
		click(s, R.id.save);
		waitForToast(R.string.id_incorrect);
		HuluApplication.userid = id;
		click(s, R.id.save);
		assertTrue(waitFor(s::isFinishing));
		assertEquals(str(R.string.setid_success), toast());
		// On success the saved string must also be the one held by HuluApplication.user.getCo().
		assertEquals("440301199001010000", HuluApplication.user.getCo());

		lv.performItemClick(null, pos, pos);
		started(d, AddActivity.class);
		PersonActivity p = Robolectric.buildActivity(PersonActivity.class).setup().get();
		assertEquals("440301199001010000", text(p, R.id.idnum));
		click(p, R.id.rl_id);
		started(p, SetIdActivity.class);
	}

	/**
	 * Reads the middle pixel of a drawable, which must be a BitmapDrawable or the cast fails; for
	 * an 80×80 bitmap that is pixel (40, 40).
	 */
	static int centre(Drawable d) {
		Bitmap bm = ((BitmapDrawable) d).getBitmap();
		return bm.getPixel(bm.getWidth() / 2, bm.getHeight() / 2);
	}

	/** Picks the head row's choice (camera or album) and answers it as the phone's app would. */
	static Intent pick(PersonActivity p, int choice, Intent result) {
		// The head row must be tapped first, since the choice dialog it opens is the one found by
		// getLatestDialog; the intent started by the choice is then answered with RESULT_OK and
		// the given result.
		click(p, R.id.rl_head);
		ShadowDialog.getLatestDialog().findViewById(choice).performClick();
		Intent asked = shadowOf(p).getNextStartedActivity();
		shadowOf(p).receiveResult(asked, Activity.RESULT_OK, result);
		return asked;
	}

	@Test
	public void pickedAvatarIsUploadedAndShownInProfileAndMenu() throws Exception {
		User u = loggedIn(newName(), "secret1");
		PersonActivity p = Robolectric.buildActivity(PersonActivity.class).setup().get();
		assertEquals(u.getAc(), text(p, R.id.account));
		assertEquals(str(R.string.noset), text(p, R.id.phone));

		Bitmap green = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
		green.eraseColor(Color.GREEN);
		// The camera answer carries the bitmap in the "data" extra, and the request must be an
		// image-capture intent.
		Intent asked = pick(p, R.id.camera, new Intent().putExtra("data", green));
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.getAction());
		waitForToast(R.string.head_success);
		// Keeps the first upload's getIc() value so the album upload can be seen to replace it.
		String first = u.getIc();
		assertNotNull(first);

		Bitmap red = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		// The red image is written as a PNG to the app's files directory so the album answer can
		// point to it with a file Uri.
		File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "red.png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			red.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		asked = pick(p, R.id.picture, new Intent().setData(Uri.fromFile(f)));
		assertEquals(Intent.ACTION_PICK, asked.getAction());
		// Waits for getIc() to differ from the first value, which shows the second upload has
		// finished before the screen is checked.
		assertTrue(waitFor(() -> !first.equals(u.getIc())));
		assertEquals(str(R.string.head_success), toast());
		assertEquals(Color.RED, centre(((ImageView) p.findViewById(R.id.head)).getDrawable()));
		// A successful upload also leaves avatar.png in the activity's cache directory.
		assertTrue(new File(p.getCacheDir(), "avatar.png").exists());

		ImageView head = (ImageView) SettingTest.menu().findViewById(R.id.head);
		// The side menu loads its head image on its own, so the check waits until it is a bitmap
		// with the red centre.
		assertTrue(waitFor(() -> head.getDrawable() instanceof BitmapDrawable && centre(head.getDrawable()) == Color.RED));

		// With an unknown userid, the same album pick is expected to end with the head_failed
		// toast.
		HuluApplication.userid = 999999;
		pick(p, R.id.picture, new Intent().setData(Uri.fromFile(f)));
		waitForToast(R.string.head_failed);
	}

	/** Taps the menu's head, which opens the login screen, and registers a new account there. */
	static void register(MainActivity main) {
		// The head in the menu opens LoginActivity; that started intent is used to build the login
		// screen, and then a new account is registered with matching passwords.
		main.findViewById(R.id.head).performClick();
		LoginActivity l = Robolectric.buildActivity(LoginActivity.class, started(main, LoginActivity.class)).setup().get();
		click(l, R.id.tv_register);
		type(l, R.id.et_name1, newName());
		type(l, R.id.et_password1, "secret1");
		type(l, R.id.et_password_once, "secret1");
		click(l, R.id.btn_register);
		assertTrue(waitFor(l::isFinishing));
	}

	@Test
	public void afterLogOutTheMenuAndTheNextAccountShowTheDefaultHead() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity m = c.get();
		// Opens the side menu, then registers through its head, so the menu's head view stays the
		// one checked later.
		m.findViewById(R.id.left_menu).performClick();
		ImageView head = (ImageView) m.findViewById(R.id.head);
		register(m);
		head.performClick();
		PersonActivity p = Robolectric.buildActivity(PersonActivity.class, started(m, PersonActivity.class)).setup().get();
		Bitmap green = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
		green.eraseColor(Color.GREEN);
		pick(p, R.id.camera, new Intent().putExtra("data", green));
		waitForToast(R.string.head_success);
		// Pausing and resuming the main screen is how the test makes the menu show the new green
		// head.
		c.pause().resume();
		assertTrue(waitFor(() -> head.getDrawable() instanceof BitmapDrawable && centre(head.getDrawable()) == Color.GREEN));

		// 设置 → 退出登录 → 确定
		m.findViewById(R.id.rl_setting).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// Only an ACTION_DOWN touch is sent to the settings row; the test expects that alone to
		// start SettingActivity.
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class, started(m, SettingActivity.class)).setup().get();
		click(s, R.id.quit);
		ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
		c.pause().resume();
		// After logout and a resume, the menu head must be built from the default_head resource,
		// not from the old bitmap.
		assertEquals(R.drawable.default_head, shadowOf(head.getDrawable()).getCreatedFromResId());

		// A second new account must also show default_head in both the menu and the profile, so
		// the previous account's picture is not carried over.
		register(m);
		c.pause().resume();
		assertEquals(R.drawable.default_head, shadowOf(head.getDrawable()).getCreatedFromResId());
		head.performClick();
		p = Robolectric.buildActivity(PersonActivity.class, started(m, PersonActivity.class)).setup().get();
		assertEquals(R.drawable.default_head, shadowOf(((ImageView) p.findViewById(R.id.head)).getDrawable()).getCreatedFromResId());
	}
}
