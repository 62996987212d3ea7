/*
 * Turns a string into a QR code bitmap using the ZXing writers, and both paths encode the text as
 * UTF-8. createQRCode(String, int) asks MultiFormatWriter for a square matrix, paints only the
 * dark modules and lets WriterException reach the caller. createQRCode(String, int, int, Bitmap)
 * uses QRCodeWriter with error correction level H and paints every pixel black or white. If a logo
 * is given, it then hands the image to addLogo, which draws the logo scaled over the centre; these
 * two methods signal failure by returning null.
 */
package com.evtenor.google.zxing.encoding;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * 编码二维码条形码
 */
public final class EncodingHandler {
	/**
	 * Opaque black in Android's ARGB int layout, with alpha in the top byte.
	 */
	private static final int BLACK = 0xff000000;

	/**
	 * Unlike the four-argument overload, this one does not catch WriterException, so encoding
	 * errors surface to the caller.
	 */
	public static Bitmap createQRCode(String str, int widthAndHeight) throws WriterException
	{
		Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
		BitMatrix matrix = new MultiFormatWriter().encode(str,
				BarcodeFormat.QR_CODE, widthAndHeight, widthAndHeight, hints);
		// The bitmap takes the matrix's own dimensions rather than widthAndHeight, so its size is
		// whatever the writer produced.
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		// Java zero-fills new int arrays, so every cell that is not set stays 0, which is a fully
		// transparent pixel; only dark modules become visible.
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++)
		{
			for (int x = 0; x < width; x++)
			{
				if (matrix.get(x, y)) {
					// Row-major index: pixel (x, y) lives at y * width + x, so (3, 2) in a
					// 10-pixel-wide image is index 23.
					pixels[y * width + x] = 0xff000000;
				}
			}
		}

		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// The stride equals width because pixels stores the rows back to back with no padding.
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
	
	/**
	 * 生成二维码 要转换的地址或字符串,可以是中文
	 *
	 * @param widthPix
	 *            图像宽度
	 * @param heightPix
	 *            图像高度
	 * @param logoBm
	 *            二维码中心的Logo图标（可以为null）
	 * @return 生成的二维码图片，内容为空或编码失败时为null
	 */
	public static Bitmap createQRCode(String content, int widthPix, int heightPix, Bitmap logoBm) {
		try {
			// Null or empty content returns before any hints are built or any encoding is done.
			if (content == null || "".equals(content)) {
				return null;
			}

			// 配置参数
			Map<EncodeHintType, Object> hst =new HashMap<EncodeHintType, Object>();
			hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
			hst.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);

			// 容错级别 这里选择最高H级别
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE,widthPix, heightPix, hst);
			// The loops below walk the requested width and height, not the matrix's own
			// dimensions.
			int width = widthPix;
			int height = heightPix;
			int[] pixels = new int[width * height];
			// 按照二维码的算法，逐个生成二维码的图片，
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					if (matrix.get(x, y)) {
						pixels[y * width + x] = BLACK;
					} else{
						// Light modules are set to opaque white explicitly, so this overload
						// yields an opaque image with no transparent cells.
						pixels[y * width + x] = 0xffffffff;
					}
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(width, height,Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			// With no logo the plain code is returned; addLogo would also hand back src unchanged
			// for a null or zero-sized logo.
			if (logoBm != null) {
				bitmap = addLogo(bitmap, logoBm);
			}
			return bitmap;
		} catch (WriterException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 在二维码中间添加Logo图案
	 */
	private static Bitmap addLogo(Bitmap src, Bitmap logo) {
		if (src == null) {
			return null;
		}
		if (logo == null) {
			return src;
		}
		// 获取图片的宽高
		int srcWidth = src.getWidth();
		int srcHeight = src.getHeight();
		int logoWidth1 = logo.getWidth();
		int logoHeight1 = logo.getHeight();
		// A zero-sized source gives null because there is nothing to draw on, while a zero-sized
		// logo is ignored below and src comes back as is.
		if (srcWidth == 0 || srcHeight == 0) {
			return null;
		}
		if (logoWidth1 == 0 || logoHeight1 == 0) {
			return src;
		}
		// logo大小为二维码整体大小的1/5
		float scaleFactor = srcWidth * 1.0f / 5 / logoWidth1;
		Bitmap bitmap = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
		try {
			Canvas canvas = new Canvas(bitmap);
			// The code is copied first so that the logo is painted on top of it.
			canvas.drawBitmap(src, 0, 0, null);
			// Scaling about the centre, and then drawing the unscaled logo at its centred offset,
			// keeps the shrunken logo centred on the code.
			canvas.scale(scaleFactor, scaleFactor, srcWidth / 2, srcHeight / 2);
			canvas.drawBitmap(logo, (srcWidth - logoWidth1) / 2, (srcHeight - logoHeight1) / 2, null);
			canvas.save();
			canvas.restore();
		} catch (Exception e) {
			// Any drawing error discards the partly drawn bitmap and makes the method return null.
			bitmap = null;
			e.getStackTrace();
		}
		return bitmap;
	}

}
