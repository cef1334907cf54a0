/*
 * Downloads one ad image at a time on a background thread and caches it as a file in the folder
 * from jmInfoUtils.getADImagePath(), named after the URL's last path segment. It then decodes the
 * file into a BitmapDrawable stored in the JMInfoADArchive under that file name. The listener gets
 * downloadReady posted to the UI thread, then downloadComplete or downloadError from the worker
 * thread. The adImageTrigger flag is raised before the thread starts and lowered on the exit
 * paths, so calls made while a download is running are dropped. setJMInfoUtils must be called
 * before downloadImage, and the context must be an Activity for the UI-thread post.
 */
package com.zalbetro.jminfolib;

import static com.zalbetro.jminfolib.JMInfoEnv.INFO_DEVICE_DENSITY;
import static com.zalbetro.jminfolib.JMInfoEnv.MODE_LOG;
import static com.zalbetro.jminfolib.JMInfoEnv.NAME_DEBUG;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableStringBuilder;
import android.util.Log;

import com.zalbetro.jminfolib.archive.JMInfoADArchive;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class JMInfoDownUtil {
	private Context context = null;
	private Activity activity;
	private JMInfoADArchive jmInfoADArchive = null;
	private JMInfoUtils jmInfoUtils = null;

	/**
	 * Milliseconds, used for both the connect and the read timeout, so a stalled server fails
	 * after about 20 seconds per phase.
	 */
	private final static int TIME_OUT = 20000;

	// true while a download thread is running
	private boolean adImageTrigger = false;

	/**
	 * Target decode size, recomputed on each addAdImage call from setImageSize, the screen density
	 * and the file's real dimensions.
	 */
	private float tempWidth, tempHeight;

	/**
	 * One-shot switch: it picks the slide-ad size for the next successful decode, and addAdImage
	 * then clears it.
	 */
	private boolean isSlideAD;

	/**
	 * downloadReady runs on the UI thread; downloadComplete and downloadError are called on the
	 * download thread, so UI work in them must be posted back.
	 */
	public interface DownloadImageListener {
		void downloadReady();
		void downloadError(String errorMsg);
		void downloadComplete(String fileName);
	}

	private DownloadImageListener downloadImageListener;
	
	public void setDownloadImageListener(DownloadImageListener downloadImageListener) {
		this.downloadImageListener = downloadImageListener;
	}

	/**
	 * The activity field stays null unless the context is an Activity; the archive instance is
	 * fetched once here and used by every decode this object does.
	 */
	public JMInfoDownUtil(Context context) {
		this.context = context;
		jmInfoADArchive = JMInfoADArchive.getInstance(context);
		if (context != null && context instanceof Activity) {
			activity = (Activity) context;
		}
	}

	public void setJMInfoUtils(JMInfoUtils jmInfoUtils) {
		this.jmInfoUtils = jmInfoUtils;
	}
	public void downloadImage(final String urlStr) {
		if (urlStr == null || urlStr.trim().equals("")) {
			if(MODE_LOG)
				Log.i(NAME_DEBUG, "urlStr is null");
			return;
		}
		// Silently ignores the call while another download from this object is running; the flag
		// is raised below, before the thread starts.
		if(adImageTrigger)
			return;
		
		Runnable runnable = new Runnable() {
			public void run() {
				if(MODE_LOG)
					Log.i(NAME_DEBUG, "downloadImage Thread is Start");
				
				activity.runOnUiThread(new Runnable() {
					public void run() {
						if(downloadImageListener != null)
							downloadImageListener.downloadReady();
					}
				});
				if(MODE_LOG)
					Log.i(NAME_DEBUG, "downloadImage download URL = " + urlStr);
				String fileName = null;
				File file = null;
				if (urlStr.contains("/")) {

					try {
						fileName = urlStr.substring(
								urlStr.lastIndexOf("/") + 1, urlStr.length());
						if(MODE_LOG)
							Log.i(NAME_DEBUG, "downloadImage ImageFileName = " + fileName);
					} catch (Exception e) {
						adImageTrigger = false;
						e.printStackTrace();
						if(downloadImageListener != null)
							downloadImageListener.downloadError("download imageFileName 가져오기 실패");
						return;
					}

					file = new File(jmInfoUtils.getADImagePath(), fileName);
					// A non-empty file with that name counts as cached and is decoded without a
					// network call; if that decode throws IOException, the code falls through and
					// downloads the image again over the same file.
					if (file.exists() && file.length() > 0) {
						try {
							addAdImage(file, fileName);
							if(downloadImageListener != null)
								downloadImageListener.downloadComplete(fileName);
							adImageTrigger = false;
							if(MODE_LOG)
								Log.i(NAME_DEBUG, "이미지가 존재하여 addAdImage");
							return;
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				} else {
					adImageTrigger = false;
					String msg = "downloadImage url 확인... url = " + urlStr;
					if(downloadImageListener != null)
						downloadImageListener.downloadError(msg);
					return;
				}

				URL url = null;
				HttpURLConnection httpURLConnection = null;
				try {
					url = new URL(urlStr);

				} catch (MalformedURLException e) {
					e.printStackTrace();
					adImageTrigger = false;
					String errorstr = e.getMessage();
					if(downloadImageListener != null)
						downloadImageListener.downloadError(errorstr);
					if(MODE_LOG)
						Log.i(NAME_DEBUG, "downloadImage MalformedURLException e = " + e.getMessage());
					return;
				}
				try {
					httpURLConnection = (HttpURLConnection) url.openConnection();
				} catch (IOException e) {
					e.printStackTrace();
					adImageTrigger = false;
					String errmsg = e.getMessage();
					if(downloadImageListener != null)
						downloadImageListener.downloadError(errmsg);
					if (MODE_LOG)
						Log.i(NAME_DEBUG, "downloadImage httpURLConnection e = " + e.getMessage());
					return;
				}
				if (httpURLConnection == null) {
					if(MODE_LOG)
					Log.i(NAME_DEBUG, "downloadImage httpURLConnection is null");
					adImageTrigger = false;
					if(downloadImageListener != null)
						downloadImageListener.downloadError("downloadImage httpURLConnection is null");
					return;
				}
				
				httpURLConnection.setConnectTimeout(TIME_OUT);
				httpURLConnection.setReadTimeout(TIME_OUT);

				int responseCode = 0;
				try {
					responseCode = httpURLConnection.getResponseCode();
					String encording = httpURLConnection.getContentEncoding();
					if(MODE_LOG)
						Log.i(NAME_DEBUG, "downloadImage responseCode"
								+ responseCode + " encording = " + encording);
				} catch (IOException e) {
					e.printStackTrace();
					adImageTrigger = false;
					if(MODE_LOG)
						Log.i(NAME_DEBUG, "downloadImage getResponseCode error");
					if(downloadImageListener != null)
						downloadImageListener.downloadError("downloadImage getResponseCode error");
					return;
				}
				// A response code of 0 is treated as a failure, the same as an exception, and is
				// reported before any stream is opened.
				if (responseCode == 0) {
					if(MODE_LOG)
						Log.i(NAME_DEBUG, "downloadImage responseCode is 0");
					adImageTrigger = false;
					if(downloadImageListener != null)
						downloadImageListener.downloadError("downloadImage responseCode is 0");
					if(MODE_LOG)
						Log.i(NAME_DEBUG, "downloadImage Thread is END e=downloadImage responseCode is 0");
					return;
				}
				if (responseCode == HttpURLConnection.HTTP_OK) {
					if(MODE_LOG)
						Log.i(NAME_DEBUG, "downloadImage HttpURLConnection.HTTP_OK");
					InputStream inputStream = null;
					OutputStream outputStream = null;
					try {
						inputStream = httpURLConnection.getInputStream();
						// Writes straight over the cached file; a failed transfer deletes it below,
						// so the next call does not take a partial file as cached.
						outputStream = new FileOutputStream(file);
						int readed = 0;
						// 1 MiB copy buffer; read returns -1 at the end of the stream, which ends
						// the loop.
						byte[] buffer = new byte[1024 * 1024 * 1];
						while ((readed = inputStream.read(buffer)) > -1) {
							outputStream.write(buffer, 0, readed);
						}
						// Decoding runs only after the whole body is written; a null bitmap makes
						// addAdImage throw IOException, which lands in the catch below and deletes
						// the file.
						addAdImage(file, fileName);
						if(MODE_LOG)
							Log.i(NAME_DEBUG, "이미지 다운로드 후 addAdImage");
						if(downloadImageListener != null)
							downloadImageListener.downloadComplete(fileName);
						if(MODE_LOG)
							Log.i(NAME_DEBUG, "downloadImage 다운로드 완료?!!!");
					} catch (IOException e) {
						e.printStackTrace();
						file.delete();
						String errormsg = e.getMessage();
						if(MODE_LOG)
							Log.e(NAME_DEBUG, "downloadImage downloading error = " + errormsg);
						if(downloadImageListener != null)
							downloadImageListener.downloadError("errormsg = " + errormsg);
					} finally {
						if (inputStream != null) {
							try {
								inputStream.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						if (outputStream != null) {
							try {
								outputStream.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
							try {
								outputStream.flush();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						if (httpURLConnection != null) {
							try {
								httpURLConnection.disconnect();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				} else {
					// Any status other than 200 is reported as "errorcode = N", so 404 gives
					// "errorcode = 404"; the error body is then read only for the log.
					if(downloadImageListener != null)
						downloadImageListener.downloadError("errorcode = " + responseCode);
					if(MODE_LOG)
						Log.e(NAME_DEBUG, "downloadImage responseCode = " + responseCode);
					// The error stream is null when the server sent no error body.
					InputStream inputStream = httpURLConnection.getErrorStream();
					BufferedReader br = new BufferedReader(
							new InputStreamReader(inputStream != null ? inputStream : new ByteArrayInputStream(new byte[0])));
					SpannableStringBuilder sb = new SpannableStringBuilder(
							"Error:");
					try {
						String data;
						while ((data = br.readLine()) != null) {
							sb.append(data);
							if(MODE_LOG)
								Log.i(NAME_DEBUG, "downloadImage readLine = " + data);
						}
						br.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					httpURLConnection.disconnect();
					if(MODE_LOG)
						Log.i(NAME_DEBUG, "downloadImage errorStream = "
							+ sb.toString());
				}
				// Reached after the 200 and non-200 branches; the earlier returns each lower the
				// flag themselves.
				adImageTrigger = false;
				if(MODE_LOG)
					Log.i(NAME_DEBUG, "downloadImage Thread is ENDED");
			}
		};
		Thread thread = new Thread(runnable);
		// Raised on the calling thread before start, so a second call made at once already sees
		// the download as busy.
		adImageTrigger = true;
		thread.start();
	}

	/**
	 * The base size is 310 by 359 units, later multiplied by density; a slide ad uses the width
	 * and height from JMInfoUtils instead.
	 */
	private void setImageSize() {
		tempWidth = 310.0F;
		tempHeight = 359.0F;
		if (isSlideAD) {
			tempWidth = JMInfoUtils.getSildeWidth();
			tempHeight = JMInfoUtils.getSlideADHeight(true);
		}
	}
	
	public void setSlideAD(boolean isSlideAD) {
		this.isSlideAD = isSlideAD;
	}
	
	/**
	 * Works out a decode size, decodes the file and stores the result in the archive. For example,
	 * density 2.0 turns 310x359 into 620x718, while a density of 0 gives 0, which falls back to
	 * 720x720. If the file header reads as 1080x1920, that real size replaces both. Throws
	 * IOException only when decoding yields no bitmap; archive failures are only printed.
	 */
	private void addAdImage(File file, String finaName) throws IOException {
		if(MODE_LOG)
			Log.i(NAME_DEBUG, "addAdImage is call finaName = " + finaName);
		setImageSize();
		try {
			tempWidth = tempWidth * INFO_DEVICE_DENSITY;
			tempHeight = tempHeight * INFO_DEVICE_DENSITY;
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		if (tempWidth <= 0)
			tempWidth = 720.0F;
		if (tempHeight <= 0)
			tempHeight = 720.0F;

		int imageWidth = 0;
		int imageHeight = 0;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Reads only the image header, so the dimensions are known without allocating pixel
			// memory.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getAbsolutePath(), options);
			imageWidth = options.outWidth;
			imageHeight = options.outHeight;
			Log.i(NAME_DEBUG, "실제 사이즈 알아보려고 imageWidth= " + imageWidth
					+ " imageHeight = " + imageHeight);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The real dimensions win only when both are nonzero; otherwise the density-based size is
		// passed on.
		if (imageWidth != 0 && imageHeight != 0) {
			tempWidth = imageWidth;
			tempHeight = imageHeight;
		}
		Bitmap bmp = JMInfoUtils.decodeSampledBitmapFromResource(file,
				(int) tempWidth, (int) tempHeight);
		if (bmp == null)
			throw new IOException();

		BitmapDrawable image = new BitmapDrawable(context.getResources(), bmp);
		if (jmInfoADArchive != null) {
			try {
				jmInfoADArchive.putADImage(finaName, image);
				if(MODE_LOG)
					Log.i(NAME_DEBUG, "addAdImage putADImage finaName = " + finaName + " drawable = " + image);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Clears the slide flag, so the next image decodes at the default size unless setSlideAD
		// is called again.
		if (isSlideAD) {
			isSlideAD = false;
		}
	}
}
