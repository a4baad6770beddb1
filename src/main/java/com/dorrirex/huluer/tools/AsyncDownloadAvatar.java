/*
 * Loads avatar bitmaps from the app's cache directory or, failing that, downloads them on a
 * background thread and delivers them through the Handler built in the constructor. getAvatar
 * serves one shared "avatar.png", while getAvatars serves a file named after the URI's last path
 * segment and also keeps it in a static soft-reference map shared by all instances. After a
 * download, the handler passes the bitmap to the callback and writes it to disk: message code 1 is
 * the single file, 2 the per-URI file. Whenever a download is needed the method returns null, so
 * callers must take the image from the callback.
 */
package com.dorrirex.huluer.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.concurrent.ConcurrentHashMap;

public class AsyncDownloadAvatar {
	/**
	 * Static, so every instance shares it; soft references let the garbage collector reclaim
	 * bitmaps under memory pressure, and a cleared entry falls through to the disk check.
	 */
	private static ConcurrentHashMap<String, SoftReference<Bitmap>> imageCache = new ConcurrentHashMap<>();
	private String uri;
	private Context context;
	private Handler mHandler;

	public interface AvatarDownloadCallback {
		public void onCallback(Bitmap bm);
	}

	public AsyncDownloadAvatar(final Context context, String uri,
							   final AvatarDownloadCallback callback) {
		this.uri = uri;
		this.context = context;
		// The no-arg Handler binds to the constructing thread's looper (which must exist), so the
		// callback and the cache-file writes run there; getAvatars' download thread fills imageCache.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				Bitmap bm = (Bitmap) msg.obj;
				// A null download result skips both the callback and the cache write.
				if (bm != null) {
					callback.onCallback(bm);
					try {
						if (msg.what == 1) {
							Tools.cacheAvatar(context, bm);
						} else if (msg.what == 2) {
							String path = uri
									.substring(uri.lastIndexOf("/") + 1);
							Tools.cacheAvatars(context, path, bm);
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
			}
		};
	}

	public Bitmap getAvatar() {
		File file = new File(context.getCacheDir(), "avatar.png");
		Bitmap bitmap = null;
		// The uri is only checked when the file is missing, so a cached file is returned even for
		// an empty uri.
		if (file.exists()) {
			bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		} else {
			if (uri == null || uri.equals("")) {
				return null;
			}
			// use thread to get NetWork Picture
			new Thread() {
				public void run() {
					Bitmap bm = Tools.getBitmapFromUri(uri);
					Message msg = mHandler.obtainMessage(1, bm);
					msg.sendToTarget();
				};
			}.start();
		}

		return bitmap;
	}

	public Bitmap getAvatars() {
		Bitmap bitmap = null;
		if (uri == null || uri.equals("")) {
			return null;
		}

		// Derived the same way as in the handler, so the memory key, disk file and written file
		// all share one name.
		final String path = uri.substring(uri.lastIndexOf("/") + 1);
		if (imageCache.containsKey(path)) {
			bitmap = imageCache.get(path).get();
			if (bitmap != null)
				return bitmap;
		}
		File file = new File(context.getCacheDir(), path);
		if (file.exists()) {
			bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		}

		if (bitmap != null) {
			imageCache.put(path, new SoftReference<Bitmap>(bitmap));
			return bitmap;
		}

		new Thread() {
			public void run() {
				Bitmap bm = Tools.getBitmapFromUri(uri);
				Message msg = mHandler.obtainMessage(2, bm);
				msg.sendToTarget();
				imageCache.put(path, new SoftReference<Bitmap>(bm));
			};
		}.start();

		return bitmap;
	}

}
