/*
 * Downloads and installs one level's sound archive. It adds a status view to the given parent, and
 * a tap on that view runs AsyncDownloadTask. The task asks the server for the archive size and
 * checks free storage, streams the zip to the local path while showing progress in the view and a
 * notification, then unzips it into the personal sound folder. The flags isDownloading and
 * isUnziping are shared by the UI thread, the task and the unzip thread, and they decide what a
 * tap or back press does. The alertDialog field holds whichever dialog is open, so no second
 * dialog appears while one is up.
 */
package kr.co.lorrelin.inarow.english.util;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.NotificationCompat;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

import kr.co.lorrelin.inarow.english.R;
import kr.co.lorrelin.inarow.english.data.Config;
import kr.co.lorrelin.inarow.english.data.FontPool;
import kr.co.lorrelin.inarow.english.data.Sentence;
import kr.co.lorrelin.inarow.english.data.Word;

import org.ixnono.helper.Unzip;

public class DownloadManager {
    public interface OnDownloadListener {
        void onFinished(int index);
        void onCanceled(int index);
    }
    private static final int TIME_OUT_VALUE = 10;
    /**
     * Read buffer of 128 KiB; progress is posted once per ten reads, so roughly every 1.25 MiB
     * when reads fill the buffer.
     */
    private final static int BYTES_BUFFER_SIZE = 131072;
    /**
     * Connect and read timeout in milliseconds, used for both the size request and the transfer.
     */
    private static final int TIMEOUT_MSECONDS = 10000;

    /**
     * One id serves the download, unzip and completion notifications, so each notify replaces the
     * last one and a single cancel clears it.
     */
    private final int NOTIFY_ID = 1;

    private OnDownloadListener listener;
    private Context context;

    /**
     * When false, taps and start do nothing.
     */
    private boolean enabled;

    private View view;
    private ViewGroup downLayout;
    private ProgressBar progressBar;
    private ImageView statusImg;
    private TextView statusText;
    private ViewGroup ingLayout;
    private TextView progressText;
    private TextView notice;

    private FontPool fontPool;

    private String localFilePath;
    private String remoteFilePath;
    private Handler handler = new Handler();

    /**
     * The download loop checks this on every read, so clearing it in cancel stops the transfer at
     * the next read.
     */
    private boolean isDownloading = false;
    private boolean isUnziping = false;
    private AlertDialog.Builder alertDialog;
    /**
     * Kept so that startDownload and cancel can cancel the running task.
     */
    private AsyncDownloadTask task;
    private int levelId;

    private NotificationManager notiManager;
    private NotificationCompat.Builder notiBuilder;

    /**
     * Inflates the status view into parent at once but hidden. levelId selects the server query,
     * the zip name and the entries of the level resource arrays.
     */
    public DownloadManager(ViewGroup parent, int levelId) {
        this.context = parent.getContext();
        this.levelId = levelId;
        // Downloads are enabled only when a personal sound folder path is configured.
        this.enabled = !Config.personalMP3FileDir.equals("");

        remoteFilePath = "https://download.example/files/linkrank/down2.aspx?level="+ levelId;
        // The zip is stored in the same folder it is unzipped into, and it is named per level so
        // that levels do not overwrite each other's archive.
        localFilePath = Config.personalMP3FileDir + "__down"+ levelId + ".zip";

        fontPool = FontPool.getInstance(context);

        // UI 부분
        view = LayoutInflater.from(context).inflate(R.layout.download, parent, false);

        downLayout = (ViewGroup) view.findViewById(R.id.down_layout);
        progressBar = (ProgressBar) view.findViewById(R.id.down_progress);
        statusImg = (ImageView) view.findViewById(R.id.main_down_status_img);
        statusText = (TextView) view.findViewById(R.id.down_status_text);
        ingLayout = (ViewGroup) view.findViewById(R.id.down_ing_layout);
        progressText = (TextView) view.findViewById(R.id.down_progress_text);
        notice = (TextView) view.findViewById(R.id.down_notice);

        // A tap asks to cancel while downloading and starts a download when idle. It is ignored
        // during unzip or when disabled. After a successful unzip this listener is replaced by one
        // that reports onFinished.
        downLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (enabled) {
                    if (isDownloading) {
                        cancelDownload();
                    } else {
                        if (!isUnziping) {
                            startDownload();
                        }
                    }
                }
            }
        });

        view.setVisibility(View.GONE);
        parent.addView(view);

        notiManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void setOnDownloadListener(OnDownloadListener listener) {
        this.listener = listener;
    }

    /**
     * Resets the view to the waiting state before showing it.
     */
    public void start() {
        if (enabled) {
            clearUI();
            view.setVisibility(View.VISIBLE);
        }
    }

    public void dismiss() {
        // Cancelling also deletes the partial zip and reports onCanceled.
        if (isDownloading)
            cancel();
        view.setVisibility(View.GONE);
    }

    /**
     * Cancels a running download. It then removes the view from its parent ViewGroup, or only
     * hides it when there is no such parent, and finally releases the reference.
     */
    public void destroy() {
        if (isDownloading)
            cancel();
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        } else {
            view.setVisibility(View.GONE);
        }

        view = null;
    }

    /**
     * The null check keeps a second tap from opening another prompt while one is showing. Both
     * buttons reset alertDialog so a later prompt can appear. The second setTitle replaces the
     * first, so the question text becomes the title.
     */
    private void cancelDownload() {
        if (alertDialog == null) {
            alertDialog = new AlertDialog.Builder(context);
            alertDialog.setTitle(R.string.notice);
            alertDialog.setCancelable(false);
            alertDialog.setTitle(R.string.download_cancel_ask);
            alertDialog.setPositiveButton(R.string.download_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    alertDialog = null;
                    cancel();
                }
            });
            alertDialog.setNegativeButton(R.string.download_continue, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    alertDialog = null;
                }
            });
            alertDialog.show();
        }
    }

    public void cancel() {
        // Cleared first so the download loop breaks at its next read even if the task does not
        // stop at once; the notification, partial zip and UI are reset after that.
        isDownloading = false;

        if (task != null) {
            task.cancel(true);
            task = null;
        }
        notiManager.cancel(NOTIFY_ID);
        deleteAllFiles();
        clearUI();

        if (listener != null)
            listener.onCanceled(levelId);
    }

    /**
     * Removes only this level's zip, never the unzipped sounds.
     */
    private void deleteAllFiles() {
        File file = new File(localFilePath);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Deletes a file or a directory tree depth first and spares any entry named down.zip. A
     * directory's delete is tried after each child, so it succeeds once its last child is gone.
     */
    private static void deleteWidthSubThings(final File parent) {
        if (parent.isDirectory()) {
            File[] subList = parent.listFiles();
            if (parent.listFiles().length != 0) {
                for (File tmp : subList) {
                    deleteWidthSubThings(tmp);

                    if (!parent.getName().equals("down.zip")) parent.delete();
                }
            } else {
                if (!parent.getName().equals("down.zip")) parent.delete();
            }
        } else {
            if (!parent.getName().equals("down.zip")) parent.delete();
        }
    }

    private void clearUI() {
        // The arrays are indexed by levelId - 1, so levels count from 1 and level 1 uses entry 0;
        // levelId must stay within the arrays' length.
        TypedArray downLvs = context.getResources().obtainTypedArray(R.array.down_lv);
        TypedArray downProgresses = context.getResources().obtainTypedArray(R.array.main_down_progress);
        TypedArray downText1 = context.getResources().obtainTypedArray(R.array.main_down_text_1);

        progressBar.setProgress(0);
        progressBar.setProgressDrawable(downProgresses.getDrawable(levelId - 1));
        progressText.setTextColor(downText1.getColor(levelId - 1, 0));
        ingLayout.setVisibility(View.GONE);
        statusImg.setImageResource(downLvs.getResourceId(levelId - 1, 0));
        statusImg.setVisibility(View.VISIBLE);
        statusText.setTypeface(fontPool.getLight());
        statusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.down_status_text_size));
        statusText.setTextColor(downText1.getColor(levelId - 1, 0));
        statusText.setText(R.string.download_status_wait);
        notice.setTextColor(downText1.getColor(levelId - 1, 0));
        // The notice text is formatted with the level number.
        notice.setText(Html.fromHtml(context.getString(R.string.download_down_start, levelId)));
        TextView dataCheck = (TextView) view.findViewById(R.id.down_data_check);
        dataCheck.setText(Html.fromHtml(context.getString(R.string.download_data_check)));

        // TypedArrays are recycled once read, as the Android resource API requires.
        downLvs.recycle();
        downProgresses.recycle();
        downText1.recycle();
    }

    /**
     * Starts a fresh AsyncDownloadTask with the remote URL and the local path as its two
     * parameters.
     */
    public void startDownload() {
        Thread thrd = new Thread() {
            @Override
            public void run() {
                // An AsyncTask instance can execute only once, so any earlier one is cancelled and
                // replaced.
                if (task != null) {
                    task.cancel(true);
                    task = null;
                }

                task = new AsyncDownloadTask();
                task.execute(remoteFilePath, localFilePath);
            }
        };
        thrd.run();
    }

    public boolean isRunning() {
        return isDownloading || isUnziping;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getLevelId() {
        return levelId;
    }

    /**
     * Returns false when the cancel prompt consumed the back press. Returns true when the caller
     * should handle back itself, which includes the unzip phase.
     */
    public boolean onBackPressed() {
        if (isDownloading && !isUnziping) {
            cancelDownload();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Picks the unit by strict comparison. For example, 1572864 gives 1.5 MB, 2048 gives 2.0 KB,
     * and exactly 1024 gives 1024 B.
     */
    private String getStringByteSize(long size) {
        if (size > 1024 * 1024) {
            return String.format(Locale.US, "%.1f MB", (float) size / (1024.0f * 1024.0f));
        } else if (size > 1024) {
            return String.format(Locale.US, "%.1f KB", (float) size / 1024.0f);
        } else {
            return String.format(Locale.US, "%d B", size);
        }
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground runs on a worker. The
     * unzip runs on its own thread. Work from those threads that touches views goes through
     * handler.
     */
    private class AsyncDownloadTask extends AsyncTask<String, Integer, Void> {
        /**
         * Becomes -1 when the server reports no length and stays 0 if the size request throws. It
         * is volatile because the size thread writes it while the UI thread polls isDone.
         */
        private volatile long remoteFileSize = 0;
        private volatile boolean isDone = false;
        private int totalBytesRead;
        private int bytesRead;

        @Override
        protected void onPreExecute() {
            // The size request runs on a worker thread, while onPreExecute busy-waits on the main
            // thread in 500 ms steps until it ends, or times out as the transfer does.
            Thread getfiledate = new Thread(){
                @Override
                public void run(){

                    try {
                        URL Uris = new URL(remoteFilePath);
                        HttpURLConnection con = (HttpURLConnection)Uris.openConnection();
                        con.setConnectTimeout(TIMEOUT_MSECONDS);
                        con.setReadTimeout(TIMEOUT_MSECONDS);
                        remoteFileSize =  con.getContentLength();
                        con.disconnect();
                    }catch (IOException e){
                        e.printStackTrace();
                    }
                    isDone = true;
                }
            };
            getfiledate.start();
            while( isDone == false) {
                try{
                    Thread.sleep(500);
                }catch(Exception ex){

                }
            }
            // A length of -1 means the size is unknown, so the download is refused with a network
            // error.
            if (remoteFileSize == -1) {
                if(alertDialog==null) {
                    alertDialog = new AlertDialog.Builder(context);
                    alertDialog.setCancelable(false);
                    alertDialog.setTitle(R.string.notice);
                    alertDialog.setMessage(R.string.network_error);
                    alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            clearUI();
                            dialog.dismiss();
                            alertDialog = null;
                        }
                    });
                    alertDialog.show();
                }
            } else{
                File filechk = new File(localFilePath);
                // A zip already on disk with exactly the server's size is reused: doInBackground
                // returns at once and onPostExecute goes straight to unzip.
                if(filechk.exists()&& filechk.length() == remoteFileSize)
                {
                    startDownload();
                }else{
                    StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
                    // Free bytes are blocks times block size, widened to long before multiplying.
                    // For example, 2,000,000 blocks of 4096 bytes is 8,192,000,000, which is past
                    // the int range.
                    long freeSpace = (long) stat.getFreeBlocks() * (long) stat.getBlockSize();
                    if (freeSpace < remoteFileSize) {
                        alertDialog = new AlertDialog.Builder(context);
                        alertDialog.setCancelable(false);
                        alertDialog.setTitle(R.string.notice);
                        alertDialog.setMessage(context.getString(R.string.download_storage0, getStringByteSize(remoteFileSize), getStringByteSize(freeSpace)));
                        alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                clearUI();
                                dialog.dismiss();
                                alertDialog = null;
                            }
                        });
                        alertDialog.show();
                    } else {
                        startDownload();
                    }
                }
            }
        }

        /**
         * Shadows the outer startDownload, so calls inside this task reach this one. It only
         * switches the view and the notification builder to the downloading state before
         * doInBackground runs. The first loop read is what shows the notification.
         */
        private void startDownload() {
            isDownloading = true;
            statusImg.setVisibility(View.GONE);
            ingLayout.setVisibility(View.VISIBLE);
            statusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.down_status_text_downloading_size));
            statusText.setText(R.string.download_status_downloading);

            notiBuilder = new NotificationCompat.Builder(context);
            notiBuilder.setContentTitle(context.getString(R.string.app_name));
            notiBuilder.setContentText(context.getString(R.string.download_ing2));
            notiBuilder.setSmallIcon(R.mipmap.icon);

            super.onPreExecute();
        }

        @Override
        protected Void  doInBackground(String... url) {
            Log.d("foo2", "downloading: '"+ url[0] + "' => '"+ url[1] +"'");

            try {
                // With a size of 0 or -1, nothing is transferred.
                if (remoteFileSize > 0) {
                    File remoteFile = new File(url[1]);
                    // Same reuse test as in onPreExecute.
                    if(remoteFile.exists() && remoteFileSize == remoteFile.length()){
                        return null;
                    }
                    // Removes a partial or mismatched zip so the stream writes from the start.
                    deleteAllFiles();
                    URLConnection uc = new URL(remoteFilePath).openConnection();
                    uc.setUseCaches(false);
                    uc.setConnectTimeout(TIMEOUT_MSECONDS);
                    uc.setReadTimeout(TIMEOUT_MSECONDS);

                    BufferedInputStream in = new BufferedInputStream(uc.getInputStream());
                    FileOutputStream fos = new FileOutputStream(localFilePath);

                    bytesRead = 0;
                    totalBytesRead = 0;
                    int index = 0;
                    byte[] buffer = new byte[BYTES_BUFFER_SIZE];
                    // Each pass checks isDownloading, so cancel stops the transfer between reads.
                    while ((bytesRead = in.read(buffer)) > 0) {
                        if (!isDownloading)
                            break;

                        fos.write(buffer, 0, bytesRead);
                        totalBytesRead += bytesRead;

                        // Updates on the 1st, 11th and 21st read and so on.
                        if (index++ % 10 == 0) {
                            String percent = String.format("%s / %s", getStringByteSize(totalBytesRead), getStringByteSize(remoteFileSize));

                            // Progress is bytes read over one hundredth of the total. For a
                            // 5,000,000-byte file the divisor is 50,000, so 1,310,720 bytes read
                            // shows 26.
                            final int progress = (int) ((totalBytesRead) / (remoteFileSize / 100));
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setProgress(progress);
                                    progressText.setText(String.valueOf(progress));
                                }
                            });

                            // The notification gets the same value directly from the worker
                            // thread.
                            notiBuilder.setProgress(100, progress, false);
                            notiManager.notify(NOTIFY_ID, notiBuilder.build());

                        }
                    }

                    fos.close();
                    in.close();
                }

                // A user cancel exits without the error dialog, and deletes what was written after
                // cancel() deleted the file.
                if (!isDownloading) {
                    Log.d("foo2", "cancelled by user");
                    deleteAllFiles();
                    return null;
                }
            }catch (Exception e){
                // Any failure, including a timeout, stops the task, clears the notification and
                // posts a retry dialog to the UI thread. The partial zip is deleted by the next
                // attempt before it writes.
                e.printStackTrace();

                // After this cancel, onCancelled runs instead of onPostExecute, so the unzip path
                // is skipped.
                cancel(true);
                isDownloading = false;
                notiManager.cancel(NOTIFY_ID);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (alertDialog == null) {
                            alertDialog = new AlertDialog.Builder(context);
                            alertDialog.setCancelable(false);
                            alertDialog.setMessage(R.string.download_fail_retry);
                            alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    alertDialog = null;
                                    clearUI();
                                }
                            });
                            alertDialog.show();
                        }
                    }
                });
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            // Runs in place of onPostExecute after cancel(true), whether the user or the error
            // path cancelled.
            super.onCancelled();

            notiManager.cancel(NOTIFY_ID);

            Log.d("foo2", "download task cancelled");
        }

        @Override
        protected void onPostExecute( final Void unused) {
            super.onPostExecute(unused);

            notiManager.cancel(NOTIFY_ID);

            // Compares the zip on disk with the server size. A mismatch, such as a stream that
            // ended short, resets the UI; a match goes on to unzip.
            File file = new File(localFilePath);
            long fileSize = file.length();

            if (remoteFileSize != fileSize) {
                isDownloading = false;
                handler.post( new Runnable() {

                    @Override
                    public void run() {
                        clearUI();
                    }
                });
            } else {
                final ProgressDialog unzipDialog = new ProgressDialog(context);
                unzipDialog.setCancelable(false);
                unzipDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                unzipDialog.setMessage(context.getString(R.string.unzip_ing));
                // Set before the unzip thread starts, which clears it when it ends.
                isUnziping = true;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setProgress(100);
                        unzipDialog.show();
                    }
                });

                // From here the notification reports unzip progress.
                notiBuilder.setContentText(context.getString(R.string.unzip_ing));

                Unzip unzip = new Unzip(localFilePath, Config.personalMP3FileDir,
                        new Unzip.OnCompletionListener() {
                            @Override
                            public void unzipProgress(final int progress) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        unzipDialog.setProgress(progress);
                                    }
                                });

                                notiBuilder.setProgress(100, progress,  false);
                                notiManager.notify(NOTIFY_ID, notiBuilder.build());
                            }

                            @Override
                            public void unzipFinished() {
                                // Both flags are cleared before the posted UI update, so a tap or
                                // back press in between finds the manager idle.
                                isDownloading = false;
                                isUnziping = false;
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The unzipped archive is no longer needed.
                                        File file = new File(localFilePath);
                                        if (file.exists()) {
                                            file.delete();
                                        }

                                        TypedArray doneLvs = context.getResources().obtainTypedArray(R.array.ok_lv);
                                        ingLayout.setVisibility(View.GONE);
                                        statusImg.setImageResource(doneLvs.getResourceId(levelId - 1, 0));
                                        statusImg.setVisibility(View.VISIBLE);
                                        statusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.down_status_text_size));
                                        statusText.setText(R.string.download_status_complete);
                                        notice.setText(Html.fromHtml(context.getString(R.string.download_down_finish, levelId)));
                                        doneLvs.recycle();
                                        unzipDialog.dismiss();

                                        // Set only after a successful unzip.
                                        Config.isFile = true;

                                        notiBuilder.setContentText(context.getString(R.string.download_complete));
                                        notiBuilder.setProgress(0, 0, false);
                                        notiManager.notify(NOTIFY_ID, notiBuilder.build());

                                        // UI 변경, 다운 완료
                                        downLayout.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (listener != null)
                                                    listener.onFinished(levelId);
                                            }
                                        });
                                    }
                                });
                            }

                            @Override
                            public void unzipFailed(final long extractFileSize) {
                                isDownloading = false;
                                isUnziping = false;

                                notiManager.cancel(NOTIFY_ID);

                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (alertDialog == null) {
                                            alertDialog = new AlertDialog.Builder(context);
                                            alertDialog.setCancelable(false);
                                            alertDialog.setTitle(R.string.unzip_fail);
                                            alertDialog.setMessage(context.getString(R.string.result_fail, getStringByteSize(extractFileSize)));
                                            alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Deletes this level's files and its zip; the
                                                    // other levels' sounds in the folder stay.
                                                    for (File tmp : new File(Config.personalMP3FileDir).listFiles()) {
                                                        // Matches the prefix that getWordFile and
                                                        // getSentenceFile give a level's files, for example
                                                        // 3_ for level 3. Prefix 1_ does not match names
                                                        // that start with 11_.
                                                        if (tmp.getName().startsWith(levelId + "_")) deleteWidthSubThings(tmp);
                                                    }
                                                    deleteAllFiles();
                                                    clearUI();
                                                    dialog.dismiss();
                                                    unzipDialog.dismiss();
                                                    alertDialog = null;
                                                }
                                            });
                                            alertDialog.show();
                                        }
                                    }
                                });
                            }

                            @Override
                            public void unzipFailed() {

                            }
                        }
                );

                // As a daemon thread, the unzip does not keep the process alive.
                unzip.setDaemon(true);
                unzip.start();
            }

            Log.d("foo2", "download task finished");


        }
    }

    /**
     * Builds a word's sound path from its level and word id plus the given suffix.
     */
    public static String getWordFile(final Word word, int suffix) {
        return getWordFile(word.getLevel(), suffix, word.getWordId());
    }

    public static String getWordFile(final int level, int suffix, final int wordId) {
        // Produces the folder followed by level_suffix_wordId.mp3, so level 3, suffix 1 and word
        // 42 give 3_1_42.mp3. The folder is used as a plain prefix, so it must end with a
        // separator.
        return String.format(Locale.US, "%s%d_%d_%d.mp3", Config.personalMP3FileDir, level, suffix, wordId);
    }

    public static String getSentenceFile(final Sentence sentence, int suffix) {
        // Adds the sentence id as a fourth number, for example 3_1_42_7.mp3, so sentence files
        // share the level prefix that an unzip failure deletes by.
        return String.format(Locale.US, "%s%d_%d_%d_%d.mp3", Config.personalMP3FileDir,
                sentence.getLevel(), suffix, sentence.getWordId(), sentence.getSentenceId());
    }
}
