/*
 * Loads a native library, first through System.loadLibrary and, if that fails, from the app's data
 * directory by absolute path. When the expected .so file is not already there, every APK entry
 * under lib/armeabi is copied into that directory first. The APK path is taken from the URL of a
 * known asset resource, and the package name, which forms the data directory, from the APK file
 * name.
 */
package com.symerex.client.mediaengine.util;

import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Loader {
	public static void loadLibrary(String libName) {
		String _dataPath = _dataPath();

		try {
			System.loadLibrary(libName);
		}
		catch(UnsatisfiedLinkError e) {
			// Copying happens only when the target file is missing; copy errors are printed and
			// System.load is still tried, which throws UnsatisfiedLinkError if the file never
			// arrived.
			if(new File(_dataPath + "lib" + libName + ".so").exists() == false) {
				try { 
					ZipFile zf = new ZipFile(_apkPath());
					Enumeration<?> entries = zf.entries();
					while (entries.hasMoreElements()) {
						ZipEntry ze = (ZipEntry) entries.nextElement();
						// The prefix also matches lib/armeabi-v7a entries; since only the last
						// path segment is kept, same-named files from both folders go to one
						// target and the later entry wins.
						if(ze.getName().startsWith("lib/armeabi")) 
							_copyfileFromAPK(zf, ze, _dataPath);
					}
				}
				catch(Exception ee) {
					ee.printStackTrace();
				}
			}

			System.load(_dataPath + "lib" + libName + ".so");
		}
	}
	
	public static String dataPath() {
		return _dataPath();
	}
	
	private static String _dataPath() {
		return Environment.getDataDirectory() + "/data/" + _packageName() + "/";
	}
	
	private static String _apkPath() {
		// Example: jar:file:/data/app/com.example.app-1.apk!/assets/... splits at "!" and loses
		// its prefixes, leaving /data/app/com.example.app-1.apk.
		String path = (Loader.class.getClassLoader().getResource("assets/vomobiVOME2.cfg").getPath().split("!"))[0]
				.replace("jar:", "").replace("file:", "");
		if(!path.endsWith(".apk"))
			throw new RuntimeException();
		return path;
	}
	
	private static String _packageName() {
		String file[] = _apkPath().split("/");
		// Example: com.example.app-1.apk becomes com.example.app; a name without a digit suffix
		// only loses ".apk".
		return file[file.length - 1].replaceAll("(-\\d)?\\.apk", "");
	}
	
	private static void _copyfileFromAPK(ZipFile zipFile, ZipEntry entry,
			String desFolder) {

		try {
            String[] fileName = entry.getName().split("/");
			String path = desFolder;
			if (!desFolder.endsWith("/")) {
				path = path+"/";
			}
            File outputFile =  new File(path+fileName[fileName.length-1]);
            System.out.println(" _copyfileFromAPK copying "+path+fileName[fileName.length-1] );
            BufferedInputStream in = new BufferedInputStream(
            		zipFile.getInputStream(entry));
            byte[] buffer = new byte[2048];
			FileOutputStream fo = new FileOutputStream(outputFile);
            BufferedOutputStream out = new BufferedOutputStream(fo, 2048);
            int size = 0;
            // Copies in 2048-byte chunks until read returns -1 at the end of the entry.
            while( (size= in.read(buffer, 0, buffer.length)) != -1){
                out.write(buffer, 0, size);
            }
            out.flush();
            out.close();
			fo.close();
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
