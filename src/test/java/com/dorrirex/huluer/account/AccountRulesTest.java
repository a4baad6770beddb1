/*
 * Checks two account rules against BackendServer. First, BoundPhone's code button locks for about
 * a minute and returns to its label, and while the backend is down both binding and the qq login
 * show failure toasts without closing their screens. Second, PersonActivity shows the account's
 * uploaded icon rather than a different avatar.png left in the cache, and images shown through
 * Tools.displayImageView are stored under the URL's file name and then shown from that file with
 * the backend stopped.
 */
package com.dorrirex.huluer.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.widget.Button;
import android.widget.ImageView;

import com.dorrirex.huluer.R;
import com.dorrirex.huluer.activity.BoundPhone;
import com.dorrirex.huluer.activity.LoginActivity;
import com.dorrirex.huluer.activity.PersonActivity;
import com.dorrirex.huluer.entity.User;
import com.dorrirex.huluer.https.SetIconHttp;
import com.dorrirex.huluer.tools.Tools;

import backend.BackendServer;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountRulesTest extends AccountTestBase {

	@Test
	public void codeButtonComesBackAfterAMinuteAndServerDownIsTold() {
		loggedIn(newName(), "secret1");
		BoundPhone b = Robolectric.buildActivity(BoundPhone.class).setup().get();
		Button code = (Button) b.findViewById(R.id.btn_code);
		type(b, R.id.et_phone, newPhone());
		click(b, R.id.btn_code);
		// At 30 s of looper time the button is still locked, and at 61 s it is clickable again
		// with its label, so the lock ends between those times.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertFalse(code.isClickable());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertTrue(code.isClickable());
		assertEquals(str(R.string.getcode), code.getText().toString());

		LoginActivity l = Robolectric.buildActivity(LoginActivity.class).setup().get();
		BackendServer.stop();
		try {
			type(b, R.id.et_code, "1234");
			click(b, R.id.save);
			waitForToast(R.string.bound_fail);
			click(l, R.id.qq);
			waitForToast(R.string.login_failed);
			assertFalse(b.isFinishing() || l.isFinishing());
		} finally {
			// Restarted in finally so that later tests find the backend running even if an
			// assertion fails.
			BackendServer.start();
		}
	}

	static int centre(ImageView v) {
		// Returns 0 when there is no drawable, so a missing image never matches a test colour.
		return v.getDrawable() == null ? 0 : ProfileTest.centre(v.getDrawable());
	}

	@Test
	public void avatarIsTheAccountsOwnNotTheLastCachedOne() throws Exception {
		User u = loggedIn(newName(), "secret1");
		PersonActivity p = Robolectric.buildActivity(PersonActivity.class).setup().get();
		File cache = new File(p.getCacheDir(), "avatar.png"), blue = new File(p.getFilesDir(), "b.png");
		Bitmap bm = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		bm.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(blue)) {
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Uploads the blue PNG and stores the returned icon path on the user, so the next
		// PersonActivity shows it.
		String ico = (String) send(h -> new SetIconHttp(u.getId(), u.getAc(), blue, h)).obj;
		u.setIc(ico);
		p = Robolectric.buildActivity(PersonActivity.class).setup().get();
		ImageView head = (ImageView) p.findViewById(R.id.head);
		// waitFor is used because the head image arrives asynchronously.
		assertTrue(waitFor(() -> centre(head) == Color.BLUE));
		bm.eraseColor(Color.RED);
		// A red avatar.png now sits in the cache, and the next screen must still show the blue
		// account icon.
		Tools.cacheAvatar(p, bm);
		p = Robolectric.buildActivity(PersonActivity.class).setup().get();
		assertEquals(Color.BLUE, centre((ImageView) p.findViewById(R.id.head)));

		// list images: kept under the URL's file name, then shown without the server
		ImageView one = new ImageView(p), two = new ImageView(p);
		Tools.displayImageView(one, "http://api.service.example/" + ico);
		// The stored name is the icon path after its last slash, in the same cache folder as
		// avatar.png.
		assertTrue(waitFor(() -> new File(cache.getParent(), ico.substring(ico.lastIndexOf('/') + 1)).exists()));
		assertEquals(Color.BLUE, centre(one));
		BackendServer.stop();
		try {
			// With the backend down, the stored file must supply the image at once, so there is no
			// waitFor here.
			Tools.displayImageView(two, "http://api.service.example/" + ico);
			assertEquals(Color.BLUE, centre(two));
		} finally {
			BackendServer.start();
		}
	}
}
