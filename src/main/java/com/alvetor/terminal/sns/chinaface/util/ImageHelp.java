/*
 * Caches, scales, uploads and asynchronously shows pictures. Downloads go to a private cache
 * directory under each item's picid and are decoded back at reduced size. showRemoteImage, behind
 * setHeadPhoto and setImage, shows a default resource at once, fetches and shrinks the picture on
 * a new thread, then posts to the main looper to cache and show it. uploadImage runs an
 * ImageUploadHandler on its own thread, which reports through the given Handler.
 */
package com.alvetor.terminal.sns.chinaface.util;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ImageView;

import com.alvetor.terminal.sns.chinaface.R;
import com.alvetor.terminal.sns.chinaface.entity.ApplicationConstant;
import com.alvetor.terminal.sns.chinaface.entity.blog.PictureItem;
import com.alvetor.terminal.sns.chinaface.entity.blog.UserItem;
import com.alvetor.terminal.sns.chinaface.network.HttpRequestHandler;
import com.alvetor.terminal.sns.chinaface.util.handler.ImageUploadHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * 图片的缓存、缩放、上传与异步显示
 */
public class ImageHelp {

	/**
	 * 图片缓存文件：pic_cache 目录下以 picid 命名
	 */
	private static File getCacheFile(Context ctx, PictureItem item) {
		return new File(ctx.getDir(ApplicationConstant.DIR_PICCACHE, Context.MODE_PRIVATE), String.valueOf(item.getPicid()));
	}

	public static boolean checkExistInCache(Context ctx, PictureItem item) {
		return getCacheFile(ctx, item).exists();
	}

	/**
	 * 下载图片并存入缓存
	 */
	public static void saveImageCache(Context ctx, PictureItem item) throws IOException {
		InputStream in = new HttpRequestHandler().getPicStream(item.getPic());
		if (in == null) {
			throw new IOException("no picture at " + item.getPic());
		}
		File file = getCacheFile(ctx, item);
		// Writes into a .tmp file and renames it afterwards, so checkExistInCache does not see a
		// file under the final name while it is still being written.
		File temp = new File(file.getPath() + ".tmp");
		OutputStream out = new FileOutputStream(temp);
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		out.close();
		in.close();
		temp.renameTo(file);
	}

	public static Bitmap getScaleImageFromCache(Context ctx, PictureItem item, int size) {
		return getScaleImage(getCacheFile(ctx, item).getPath(), size);
	}

	/**
	 * 读取本地图片，缩小到较长的一边约为 size（size<=0 时不缩放）
	 */
	public static Bitmap getScaleImage(String filePath, int size) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass reads only the width and height, without allocating pixels, so the sample
		// size can be chosen before the real decode.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, opts);
		int side = Math.max(opts.outWidth, opts.outHeight);
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = 1;
		// Doubles the sample size while one more halving still leaves the longer side at or above
		// size; side 1000 and size 200 give 2, then 4, and stop at 1000/8 = 125, so the longer
		// side decodes to about 250.
		while (size > 0 && side / (opts.inSampleSize * 2) >= size) {
			opts.inSampleSize *= 2;
		}
		return BitmapFactory.decodeFile(filePath, opts);
	}

	/**
	 * 相册返回的uri对应的文件路径
	 */
	public static String getAbsoluteImagePath(Uri uri, Activity activity) {
		Cursor cursor = activity.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
		if (cursor == null) {
			return null;
		}
		// moveToFirst is false for an empty result, which yields null; the cursor is closed in
		// both cases.
		String path = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA)) : null;
		cursor.close();
		return path;
	}

	/**
	 * 拍照保存的文件名
	 */
	public static String initDestImageFilename(Activity activity) {
		File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		return new File(dir, System.currentTimeMillis() + ".jpg").getPath();
	}

	/**
	 * 在新线程中上传图片，结果发给handler
	 */
	public static void uploadImage(String filePath, Handler handler, UserItem user, String title) throws ParserConfigurationException, SAXException {
		ImageUploadHandler upload = new ImageUploadHandler(handler, user, title);
		upload.setFilepath(filePath);
		upload.setUid(user.getUid());
		new Thread(upload).start();
	}

	public static void setHeadPhoto(Context ctx, String url, ImageView view) throws IOException {
		showRemoteImage(ctx, url, view, ApplicationConstant.DESIRED_HEAD_WIDTH, R.drawable.default_headphoto);
	}

	public static void setImage(Context ctx, String url, ImageView view) throws IOException {
		showRemoteImage(ctx, url, view, ApplicationConstant.DESIRE_SIZE_480x320, R.drawable.album_nopic);
	}

	/**
	 * 先显示默认图片，再在新线程中下载、缩小并放入内存缓存；行被复用时（tag已变）不再显示
	 */
	private static void showRemoteImage(Context ctx, final String url, final ImageView view, final int size, int defaultRes) {
		final ApplicationConstant app = (ApplicationConstant) ctx.getApplicationContext();
		// The tag records which URL this view now wants; the download thread checks it before
		// showing its result, so a view reused for another URL keeps that newer picture.
		view.setTag(url);
		Bitmap cached = app.getBitmapFromCache(url);
		// A recycled bitmap can no longer be drawn, so it is treated like a cache miss.
		if (cached != null && !cached.isRecycled()) {
			view.setImageBitmap(cached);
			return;
		}
		view.setImageResource(defaultRes);
		if (url == null) {
			return;
		}
		final Handler uiHandler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				try {
					InputStream in = new HttpRequestHandler().getPicStream(url);
					if (in == null) {
						return;
					}
					Bitmap bmp = BitmapFactory.decodeStream(in);
					in.close();
					if (bmp == null) {
						return;
					}
					// Shrinks only when the longer side is above size: a 400x300 bitmap with size
					// 100 gives scale 0.25 and becomes 100x75; Math.max(1, ...) keeps each side at
					// least one pixel.
					float scale = (float) size / Math.max(bmp.getWidth(), bmp.getHeight());
					if (scale < 1) {
						bmp = Bitmap.createScaledBitmap(bmp, Math.max(1, (int) (bmp.getWidth() * scale)), Math.max(1, (int) (bmp.getHeight() * scale)), true);
					}
					final Bitmap result = bmp;
					// The cache update and the view change run on the main looper, since views may
					// only be touched from the UI thread.
					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							app.addBitmap(url, result);
							if (url.equals(view.getTag())) {
								view.setImageBitmap(result);
							}
						}
					});
				} catch (IOException e) {
					Log.d(ApplicationConstant.TAG, Log.getStackTraceString(e));
				}
			}
		}.start();
	}
}
