/*
 * Manages a CIN folder at the root of external storage, created when the class is first loaded.
 * saveBitmapFile picks what to upload: it reads only the picture's bounds and returns the original
 * file when its longer side is within MAX_SIDE. Otherwise it decodes a subsampled copy and writes
 * that copy to the folder as JPEG at quality 90. saveBitmap stores any bitmap in the folder under
 * a given name, and drawableToBitmap renders a drawable into a new bitmap.
 */
package com.ixvitec.cin.activity.photo.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The post pictures' folder on external storage: camera shots are saved there, and pictures are
 * scaled down there before they are uploaded.
 */
public class FileUtils {
	public static final String SDPATH = Environment.getExternalStorageDirectory() + "/CIN/";
	/**
	 * The longest side, in pixels, that a picture may have and still be uploaded unchanged.
	 */
	private static final int MAX_SIDE = 1280;

	static {
		new File(SDPATH).mkdirs();
	}

	public static File saveBitmap(Bitmap bm, String name) {
		File file = new File(SDPATH, name + ".jpg");
		try {
			write(bm, file);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file;
	}

	/** The file to upload: the picture itself, or a copy scaled to at most MAX_SIDE when larger. */
	public static File saveBitmapFile(String path) throws FileNotFoundException {
		File file = new File(path);
		if (!file.exists()) {
			throw new FileNotFoundException(path);
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// Fills only outWidth and outHeight, without decoding any pixels.
		BitmapFactory.decodeFile(path, opts);
		int side = Math.max(opts.outWidth, opts.outHeight);
		if (side <= MAX_SIDE) {
			return file;
		}
		opts.inJustDecodeBounds = false;
		// Ceiling division: a 3000-pixel side gives (3000 + 1279) / 1280 = 3.
		opts.inSampleSize = (side + MAX_SIDE - 1) / MAX_SIDE;
		// The copy is named after its source, so uploading the same file again overwrites the
		// earlier copy.
		File scaled = new File(SDPATH, "upload_" + file.getName() + ".jpg");
		try {
			write(BitmapFactory.decodeFile(path, opts), scaled);
		} catch (IOException e) {
			// If the copy cannot be written, the original file is uploaded instead.
			return file;
		}
		return scaled;
	}

	private static void write(Bitmap bm, File file) throws IOException {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} finally {
			out.close();
		}
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		// A drawable without an intrinsic size reports -1; clamping to 1 keeps createBitmap from
		// getting a zero or negative size.
		int w = Math.max(1, drawable.getIntrinsicWidth());
		int h = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}
}
