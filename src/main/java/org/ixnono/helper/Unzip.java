package org.ixnono.helper;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts a zip archive on its own thread, reporting progress and completion or failure through
 * the listener passed in.
 */
public class Unzip extends Thread
{
	public   interface OnCompletionListener {
        void unzipFinished();
        void unzipFailed();
        void unzipFailed(long totoalSize);
        void unzipProgress(int percent);
    }

	private OnCompletionListener listener;
	private static final int  BUFFER_SIZE = 1024;
	private File zipFile;
	private String sTargetDir;
	private int nCounter;

	private long  ExtSize;
	
	public Unzip(String srczip, String targetDir, OnCompletionListener completeListener) {
		zipFile = new File(srczip);
		sTargetDir = targetDir;
		ExtSize = 0;
		this.listener = completeListener;
	}

	@Override
	public void run() {

		try {
			unzip(zipFile, sTargetDir);

            listener.unzipFinished();
		}
		catch(Exception e)
		{
			Log.e("Unzip","error = "+ e);

            // Reports the total size found by the first pass, even if extraction failed part way.
            listener.unzipFailed(ExtSize);
		}
	}

	public void unzip(File file, String targetDir) throws Exception {

		BufferedInputStream bi;
		BufferedInputStream bi2;

		ZipInputStream zin;
		ZipInputStream zin2;

		FileInputStream fis;
		FileInputStream fis2;

		// obtain the total extract file size
		fis = new FileInputStream(file);
		bi = new BufferedInputStream(fis);
		zin = new ZipInputStream(bi);

		ZipEntry entry;
		// First pass only totals the uncompressed sizes of file entries so progress can be shown
		// as a percentage. Each entry is read through first, as an entry written with a data
		// descriptor carries its size only after its data.
		try {
			while ((entry = zin.getNextEntry()) != null) {
				zin.closeEntry();
				if(!entry.isDirectory())
					ExtSize += entry.getSize();
			}
		} finally {
			zin.close();
			bi.close();
		}

		fis2 = new FileInputStream(file);
		bi2 = new BufferedInputStream(fis2);
		zin2 = new ZipInputStream(bi2);


		try {
			while ((entry = zin2.getNextEntry()) != null) {

				// targetDir is joined by plain concatenation, so it needs a trailing separator to land
				// entries inside it.
				File file2 = new File(targetDir + entry.getName());

				// skip entries whose path leads out of the target directory
				if (!file2.getCanonicalPath().startsWith(new File(targetDir).getCanonicalPath() + File.separator)) {
					continue;
				}

				File parentFile = file2.getParentFile();

				if (!parentFile.exists()) {
					parentFile.mkdirs();
				}

				// Existing files are kept and never overwritten; their bytes are not added to
				// nCounter, so progress can end below 100.
				if (file2.exists()) {
					continue;
				}

				if (entry.isDirectory()) {
					file2.mkdirs();
				} else {
					int size;
					byte[] buffer = new byte[BUFFER_SIZE];
					FileOutputStream fos = new FileOutputStream(file2);
					BufferedOutputStream bos = new BufferedOutputStream(fos,
							BUFFER_SIZE);

					try {
						while ((size = zin2.read(buffer, 0, buffer.length)) != -1) {
							bos.write(buffer, 0, size);

							nCounter += size;
						}

						// notify the percentage to user; an archive of empty files is whole at once
						double percent = ExtSize > 0 ? ((double)nCounter / (double)ExtSize) * 100 : 100;
						listener.unzipProgress(Integer.valueOf(String.format("%.0f", percent)));

						bos.flush();
					} finally {
						bos.close();
					}
				}
			}
		} finally {
			zin2.close();
			bi2.close();
		}
	}
}
