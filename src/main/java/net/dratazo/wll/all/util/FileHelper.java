/*
 * Resolves the SDK storage directories and reads cached images from them. getBaseDir uses a folder
 * on external storage when it is mounted, otherwise one under the app cache directory, and creates
 * it if needed. getImageDir nests an images folder inside that base, and loadBitmap maps a URL to
 * a file name there and decodes it. runCommand starts a process and returns its error output and
 * standard output as one string. Failures are printed and become null or an empty string instead
 * of being thrown.
 */
package net.dratazo.wll.all.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import net.dratazo.wll.all.core.AppContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class FileHelper {
	
	/**
	 * If getBaseDir returns null, getPath throws, the exception is caught, and this returns null.
	 */
	public static File getImageDir() {
		File rv = null;
		try {
			rv = new File(getBaseDir().getPath()+ Keys.getImagesDir());
			if (!rv.exists()) {
				rv.mkdirs();
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return rv;
	}	
	
	public static File getBaseDir() {
		File rv = null;
		try {
			String state = Environment.getExternalStorageState();
			if (state.equals(Environment.MEDIA_MOUNTED)) {
				File sdDir = Environment.getExternalStorageDirectory();
				rv = new File(sdDir.getPath()+ Keys.getStorageFolder());
				if (!rv.exists()) {
					rv.mkdirs();
				}
			} else {
				// The fallback folder sits under the app cache directory; chmod runs only when the
				// folder did not already exist as a directory.
				String cacheDir = AppContext.getInstance().getContext().getCacheDir() + Keys.getStorageFolder();
				rv = new File(cacheDir);
				if (!rv.isDirectory()) {
					rv.mkdirs();
					// Mode 705 gives the owner full access and lets other users read and enter the
					// folder.
					String commands[] = {"chmod", "705", rv.getPath()};
					runCommand(commands);
				}
			}	
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return rv;
	}	
	
	
	/**
	 * Returns null for a null or empty URL, for a missing image directory, or when decodeFile
	 * cannot read the file.
	 */
	public static Bitmap loadBitmap(String url) {
		Bitmap rv = null;
		try {
			String fileName = fileNameFor(url);
			if (fileName != null) {
				String filePath = getImageDir().getPath()+"/"+fileName;
				rv = BitmapFactory.decodeFile(filePath);
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return rv;
	}
	
	public static String runCommand(String[] command) {
        Process process = null;
        InputStream errorStream = null;
        InputStream outputStream  = null;
        try {
            ProcessBuilder builder=new ProcessBuilder(command);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            process = builder.start();
            // collects stderr, then a newline, then stdout
            errorStream = process.getErrorStream();
            for (;;) {
                int ch = errorStream.read();
                if (ch == -1) {
                       break;
                }
                baos.write(ch);
            }
            baos.write('\n');
            outputStream = process.getInputStream();
            for (;;) {
                int ch = outputStream.read();
                if (ch == -1) {
                       break;
                }
                baos.write(ch);
            }
            byte[] bytes = baos.toByteArray();
            // The bytes are decoded with the platform default charset.
            return(new String(bytes));
        }
        catch (IOException ioex) {
            ioex.printStackTrace();
            return("");
        } 
        catch (Exception ex) {
            ex.printStackTrace();
            return("");
        }
        finally {
            try {
                if (errorStream != null) errorStream.close();
                if (outputStream != null) outputStream.close();
            }
            catch (IOException ioex) {
                ioex.printStackTrace();
            }
            if (process != null) process.destroy();
        }
	}

	/**
	 * Lower-casing first makes URLs that differ only in case share a file: "A.PNG" and "a.png"
	 * both map to NameEncoder.encode("a.png") plus ".dat".
	 */
	private static String fileNameFor(String url) {
		String rv = null;
		
		if (url != null && url.length() != 0) {
			url = url.toLowerCase();			
			rv = NameEncoder.encode(url)+".dat";
		}
		
		return rv;
	}	

}
