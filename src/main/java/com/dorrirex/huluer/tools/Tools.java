package com.dorrirex.huluer.tools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dorrirex.huluer.R;

public class Tools {

	/** Releases the player at once, or when its sound ends if it is still playing. */
	public static void releaseWhenDone(MediaPlayer player) {
		if (player.isPlaying()) {
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
		} else {
			player.release();
		}
	}

	/**
	 * Loads the image at url off the main thread into the view, through AsyncDownloadAvatar's cache;
	 * the default head shows until it arrives, and stays when none does.
	 */
	public static void displayImageView(final ImageView imageView, String url) {
		imageView.setImageResource(R.drawable.default_head);
		Bitmap bm = new AsyncDownloadAvatar(imageView.getContext(), url,
				new AsyncDownloadAvatar.AvatarDownloadCallback() {
					public void onCallback(Bitmap bm) {
						imageView.setImageBitmap(bm);
					}
				}).getAvatars();
		if (bm != null) {
			imageView.setImageBitmap(bm);
		}
	}

	/** 1 for a mainland mobile number (11 digits starting with 1), else 0. */
	public static int isMobileNumber(String account) {
		return account.matches("1\\d{10}") ? 1 : 0;
	}

	/** Sizes the dialog's window to fractions of the screen (0 = wrap content) and sets its gravity. */
	public static void setDialogAttributes(Activity activity, Dialog dialog, float widthRatio,
			float heightRatio, int gravity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = widthRatio == 0 ? WindowManager.LayoutParams.WRAP_CONTENT : (int) (dm.widthPixels * widthRatio);
		lp.height = heightRatio == 0 ? WindowManager.LayoutParams.WRAP_CONTENT : (int) (dm.heightPixels * heightRatio);
		lp.gravity = gravity;
		window.setAttributes(lp);
	}

	public static void cacheAvatar(Context context, Bitmap bm) throws FileNotFoundException, IOException {
		cacheAvatars(context, "avatar.png", bm);
	}

	public static void cacheAvatars(Context context, String fileName, Bitmap bm)
			throws FileNotFoundException, IOException {
		FileOutputStream out = new FileOutputStream(new File(context.getCacheDir(), fileName));
		try {
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}

	/** HTTP GET of uri, decoded; null on any failure. */
	public static Bitmap getBitmapFromUri(String uri) {
		try {
			InputStream in = new URL(uri).openStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
