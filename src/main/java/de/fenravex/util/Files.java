package de.fenravex.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Utility class to handle files and IO operations.
 * 
 */
public class Files {

	/**
	 * Chunk size in bytes for every copy loop and buffered stream in this class.
	 */
	private final static int BUFFER = 4096;
	
	/***
	 * Decompresses the given zip file.
	 * @param zipFile the zip file
	 * @throws IOException in case of an IO error
	 */
	public static void decompress(File zipFile) throws IOException, InterruptedException {
		// A null target extracts relative to the working directory; a null progressable skips all
		// progress calls.
		decompress(zipFile,(File)null,(Progressable)null);
	}

	/***
	 * Decompresses the given zip file and report the progress.
	 * @param zipFile the zip file
	 * @param progressable for reporting the progress
	 * @throws IOException in case of an IO error
	 */
	public static void decompress(File zipFile, Progressable progressable) throws IOException, InterruptedException {
		decompress(zipFile, null,progressable);
	}

	/***
	 * Decompresses the given zip file to the given target directory.
	 * @param zipFile the zip file
	 * @param target the target directory or null for current directory
	 * @throws IOException in case of an IO error
	 */
	public static void decompress(File zipFile, File target) throws IOException, InterruptedException {
		decompress(zipFile, target,(Progressable)null);
	}
	
	/***
	 * Decompresses the given zip file to the given target directory and report the progress.
	 * @param zipFile the zip file
	 * @param target the target directory or null for current directory
	 * @param progressable for reporting the progress
	 * @throws IOException in case of an IO error
	 */
	public static void decompress(File zipFile,File target, Progressable progressable) throws IOException, InterruptedException {
		// A target that does not exist yet is accepted; the mkdirs calls below create it as
		// entries are written.
		if (target != null && target.exists() && (!target.isDirectory())) {
			throw new IllegalArgumentException("The target " + target.getCanonicalPath() + " is not a directory");
		}
		// Captured once so every abort check tests the thread that called this method;
		// isInterrupted leaves the flag set.
		Thread thread = Thread.currentThread();
		
		BufferedOutputStream bos = null;
		FileOutputStream fos = null;
		FileInputStream in = null;
		ZipInputStream zis = null;
		try {
			in = new FileInputStream(zipFile);
			zis = new ZipInputStream(new BufferedInputStream(in));
			// A trailing separator lets entry names be appended by plain concatenation, e.g.
			// "/tmp/out/" + "a/b.txt". An empty prefix resolves entries against the working
			// directory.
			String targetDir = target == null?"":target.getCanonicalPath()+ System.getProperty("file.separator");
			// entries must stay inside this directory
			String rootPath = new File(targetDir.isEmpty() ? "." : targetDir).getCanonicalPath() + File.separator;
			byte data[] = new byte[BUFFER];
			ZipEntry entry;
			if (progressable != null){
				progressable.setMinimum(0);
				// The maximum is the archive's entry count, directory entries included, which
				// matches the one-step increment made per entry below.
				progressable.setMaximum(new ZipFile(zipFile).size());
				progressable.setValue(0);
			}
			// The abort check runs once per entry, so a single large entry is always written in
			// full before the abort takes effect.
			while ((entry = zis.getNextEntry()) != null) {
				synchronized (thread){
					if (thread.isInterrupted()){
						throw new InterruptedException("Process aborted");
					}
				}
				File file = new File(targetDir + entry.getName());
				// The canonical form resolves ".." and links before the prefix test. The separator
				// ending rootPath keeps "/tmp/out2/x" from passing as inside "/tmp/out".
				if (!file.getCanonicalPath().startsWith(rootPath)) {
					throw new IOException("Entry is outside of the target directory: " + entry.getName());
				}
				// A directory entry only creates the directory, but still counts as one progress
				// step.
				if (entry.isDirectory()) {
					file.mkdirs();
					if (progressable != null){
						progressable.setValue(progressable.getValue() + 1);
					}
					continue;
				}
				// Entries may arrive without a preceding directory entry, so the parent is created
				// here. The absolute form gives a bare name like "a.txt" a non-null parent.
				file.getAbsoluteFile().getParentFile().mkdirs();
				// An existing file at this path is overwritten.
				fos = new FileOutputStream(file);
				bos = new BufferedOutputStream(fos, BUFFER);
				int count;
				// -1 marks the end of the current entry only; getNextEntry moves on to the next
				// one.
				while ((count = zis.read(data, 0, BUFFER)) != -1) {
					bos.write(data, 0, count);
				}
				bos.flush();
				// Closing the buffered stream also closes this entry's file stream.
				bos.close();
				if (progressable != null){
					progressable.setValue(progressable.getValue() + 1);
				}
			}
		} finally {
			if (fos != null){
				fos.close();
			}
			if (zis != null){
				zis.close();
			}
			if (in != null){
				in.close();
			}
		}
	}
	
	/***
	 * Compresses the given file or directory into the given zip file.
	 * @param zipFile the zip file to create
	 * @param source the file or directory to add
	 * @throws IOException in case of an IO error
	 */
	public static void compress(File zipFile, File source) throws IOException, InterruptedException{
		compress(zipFile, source,(Progressable)null);
	}
	
	/***
	 * Compresses the given file or directory into the given zip file and reports the progress.
	 * @param zipFile the zip file to create
	 * @param source the file or directory to add
	 * @param progressable for reporting the progress
	 * @throws IOException in case of an IO error
	 */
	public static void compress(File zipFile, File source,Progressable progressable) throws IOException, InterruptedException{
		compress(zipFile, source,null,progressable);
	}
	
	/***
	 * Compresses the given file or directory into the given zip file.
	 * @param zipFile the zip file to create
	 * @param source the file or directory to add
	 * @param filter filter or null if no filter
	 * @throws IOException in case of an IO error
	 */
	public static void compress(File zipFile, File source,FileFilter filter) throws IOException, InterruptedException{
		compress(zipFile, source,filter,null);
	}	
	
	/***
	 * Compresses the given file or directory into the given zip file and reports the progress.
	 * @param zipFile the zip file to create
	 * @param source the file or directory to add
	 * @param filter filter or null if no filter
	 * @param progressable for reporting the progress
	 * @throws IOException in case of an IO error
	 */
	public static void compress(File zipFile, File source,FileFilter filter,Progressable progressable) throws IOException, InterruptedException{
		Thread thread = Thread.currentThread();
		BufferedInputStream bin = null;
		FileInputStream fin = null;
		FileOutputStream out = null;
		ZipOutputStream zos = null;
		try {
			out = new FileOutputStream(zipFile);
			zos = new ZipOutputStream(new BufferedOutputStream(out));
			byte data[] = new byte[BUFFER];
			
			// All files are collected before writing so the progress maximum is known. Directories
			// never become entries themselves, so empty directories are not archived.
			Collection basket = Files.getFiles(source,filter,new Pool<File>());
			if (progressable != null){
				progressable.setMinimum(0);
				progressable.setMaximum(basket.size());
				progressable.setValue(0);
			}
			// The abort check runs once per file. On abort the finally block still closes the zip
			// stream, leaving an archive that holds the entries written so far.
			for (Iterator it = basket.iterator();it.hasNext();) {
				synchronized (thread){
					if (thread.isInterrupted()){
						throw new InterruptedException("Process aborted");
					}
				}				
				File file = (File)it.next();
		
				fin = new FileInputStream(file);
				bin = new BufferedInputStream(fin, BUFFER);
				
				String path = file.getCanonicalPath();
				// A single source file is stored under its own name. For a directory the name is
				// relative to it, e.g. source /data and file /data/sub/a.txt give "sub/a.txt"; the
				// +1 skips the separator.
				ZipEntry entry = new ZipEntry(source.isFile() ? file.getName() : path.substring(source.getCanonicalPath().length()+1));
				zos.putNextEntry(entry);
				int count;
				while ((count = bin.read(data, 0, BUFFER)) != -1) {
					zos.write(data, 0, count);
				}
				// Each input is closed after it is copied; the finally block covers only the last
				// one opened.
				bin.close();
				if (progressable != null){
					progressable.setValue(progressable.getValue() + 1);
				}
			}
		} finally {
			if (fin != null){
				fin.close();
			}
			if (zos != null){
				zos.close();
			}
			if (out != null){
				out.close();
			}
		}	
	}
	
	/**
	 * Delete the given file. If file is a directory, then all subsequent
	 * elements are also deleted.
	 * 
	 * @param file
	 *        the file to delete
	 * @return
	 *         true if file or all subsequent elements could be deleted,
	 *         otherwise false
	 */
	public static boolean deleteFile(File file) {
		// Children are deleted first because File.delete fails on a non-empty directory. Their
		// results are ignored, so the returned value reflects only this file.
		if (file.isDirectory()) {
			for (Iterator it = Arrays.asList(file.listFiles()).iterator(); it.hasNext();) {
				Files.deleteFile((File)it.next());
			}
		}
		return file.delete();
	}

	/**
	 * Gets all files from the given parent directory or file recursively.
	 * This method collects all children of a parent recursively in the given
	 * list.
	 * 
	 * @param file
	 *        the parent directory or file to collect all children for
	 * @return
	 *         all files that belongs to the parent directory or that is the parent file
	 */
	public static <T extends Collection<File>> T getFiles(File file,T basket) {
		return getFiles(file,null,basket);
	}
	
	/**
	 * Gets all files from the given parent directory or file recursively.
	 * This method collects all children of a parent recursively in the given
	 * list.
	 * 
	 * @param file
	 *        the parent directory or file to collect all children for
	 * @return
	 *         all files that belongs to the parent directory or that is the parent file
	 */
	public static <T extends Collection<File>> T getFiles(File file,FileFilter filter,T basket) {
		// A non-directory, including a path that does not exist, is added as it is. The filter is
		// never applied to the starting file.
		if (!file.isDirectory()){
			basket.add(file);
		} else {
			// The filter also sees subdirectories, so rejecting a directory prunes its whole
			// subtree.
			File files[] = filter == null?file.listFiles():file.listFiles(filter);
			for (int i = 0; i < files.length; i++) {
				Files.getFiles(files[i],filter,basket);
			}
		}
		return basket;
	}

	
	/**
	 * Copies all files in the given directory and its subdirectories to a target directory.
	 * All files in the target directory will be overwritten. The
	 * source tree will be copied.
	 * @param fromDir the source directory tree
	 * @param toDir the target directory
	 */
	public static void copyFiles(File fromDir,File toDir) throws IOException{
		copyFiles(fromDir,toDir,null);
	}
	
	/**
	 * Copies all files in the given directory and its subdirectories to a target directory.
	 * All files in the target directory will be overwritten. The
	 * source tree will be copied.
	 * @param fromDir the source directory tree
	 * @param toDir the target directory
	 */
	public static void copyFiles(File fromDir,File toDir,FileFilter filter) throws IOException{
		for (File file:Files.getFiles(fromDir,filter,new Pool<File>())){
			// The target is the parent of the mirrored path, e.g. /src/a/b.txt gives relative path
			// "a/b.txt" and is copied into /dst/a.
			Files.copyFile(file, new File(toDir,Files.getRelativePath(file, fromDir)).getParentFile());
		}
	}
	
	/**
	 * Copies one file into a directory. The directory is
	 * created if it does not exist.
	 * 
	 * @param source the source file
	 * @param dest	the target directory 
	 * @return the copied file
	 * 
	 * @throws IOException in case of a problem with in- or output
	 */
	public static File copyFile(File source, File dest) throws IOException {

		// Check to ensure that the source is valid...
		if (!source.exists()) {
			throw new IOException("FileCopy: " + "no such source file: " + source.getPath());
		} else if (!source.isFile()) {
			throw new IOException("FileCopy: " + "can't copy directory: " + source.getPath());
		} else if (!source.canRead()) {
			throw new IOException("FileCopy: " + "source file is unreadable: " + source.getPath());
		}

		// The destination must be an existing directory or must not exist yet.
		if (dest.exists() && !dest.isDirectory()) {
			throw new IOException("FileCopy: " + "destination is no directory: " + dest.getPath());
		}
		// mkdirs is attempted only when the directory is absent; it returns false if creation
		// fails.
		if (!dest.exists() && !dest.mkdirs()){
			throw new IOException("FileCopy: " + "destination directory cannot be created: " + dest.getPath());
		}
		// Check to ensure that the destination is writable...
		if (!dest.canWrite()) {
			throw new IOException("FileCopy: " + "destination directory is unwritable: " + dest.getPath());
		}

		// Check for file overwrite
		dest = new File(dest, source.getName());
		// A read-only existing target is rejected; a writable one is truncated by FileOutputStream
		// below.
		if (dest.exists() && !dest.canWrite()) {
			throw new IOException("FileCopy: "+ "destination file is unwriteable: " + dest.getPath());
		}

		// Do the file copy
		FileInputStream in = null;
		FileOutputStream out = null;
		try {
			in = new FileInputStream(source);
			out = new FileOutputStream(dest);

			// Transfer bytes from in to out
			byte[] buf = new byte[BUFFER];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
		} finally {
			if (in != null) {
				// Close failures are ignored so they never replace an exception thrown by the copy
				// loop.
				try {
					in.close();
				} catch (IOException ex) {
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException ex) {
				}
			}
		}
		// Returns the new file inside the destination directory, not the directory itself.
		return dest;
	}
	
	/**
	 * Gets the relative path of a given file to one another.
	 * 
	 * @param file 
	 * 			the file to compute the relative path for
	 * @param relativeTo 
	 * 			the file used as root directory for the relation 
	 * @return 
	 * 			the relative path to the root
	 * 
	 */
	public static String getRelativePath(File file, File relativeTo) throws IOException{
		// The original arguments are kept for the check at the end.
		File orig_file = file;
		File orig_rel = relativeTo;
		List<File> fileStack = new PoolList<File>();
		List<File> relStack = new PoolList<File>();
		// loop the file path until root is reached to be sure we use the same absolut path in further processing
		for (file = file.getCanonicalFile(); file != null; file = file
				.getParentFile()) {
			// Each stack holds the ancestors from the root down, e.g. /a/b/c gives [/, /a, /a/b,
			// /a/b/c].
			fileStack.add(0, file);
		}

		// if relative path is a file go to it's directory
		if (relativeTo.isFile()) {
			relativeTo = relativeTo.getParentFile();
			// A file as the base is replaced by its directory, and orig_rel follows so the final
			// check resolves against that directory.
			orig_rel = relativeTo;
		}
		
		// loop the relative path until root is reached to be sure we use the same absolut path in further processing
		for (relativeTo = relativeTo.getCanonicalFile(); relativeTo != null; relativeTo = relativeTo
				.getParentFile()) {
			relStack.add(0, relativeTo);
		}
		
		// remove the common path 
		while (!fileStack.isEmpty() && !relStack.isEmpty()
				&& fileStack.get(0).equals(relStack.get(0))) {
			// Drops the shared leading ancestors. What remains in relStack counts the levels to
			// climb.
			relStack.remove(0);
			fileStack.remove(0);
		}

		// create the relative path
		StringBuffer relString = new StringBuffer();

		// Example: file /a/x/f.txt against /a/y leaves relStack [/a/y] and fileStack [/a/x,
		// /a/x/f.txt], giving "../x/f.txt".
		for (int i = 0; i < relStack.size(); i++) {
			relString.append(".." + File.separator);
		}

		for (int i = 0; i < fileStack.size() - 1; i++) {
			relString.append(fileStack.get(i).getName()).append(File.separator);
		}

		// When the file equals the base, both stacks are empty and the result is "".
		if (!fileStack.isEmpty()) {
			relString.append(fileStack.get(fileStack.size() - 1).getName());
		}
		
		//check if path is correct
		File relFile = new File(orig_rel.getAbsolutePath()+File.separator+relString.toString());
		// The result is resolved against the base and compared in canonical form; any mismatch
		// throws instead of returning a wrong path.
		if (!relFile.getCanonicalFile().equals(orig_file.getCanonicalFile())){
			throw new IOException("Failed to find relative path.");
		}
		return relString.toString();

	}
	
	/**
	 * Gets the directory of a class. This is usually the directory where the jar
	 * file or classes folder is located.
	 * @param aClass find the directory for the class
	 * @return the directory the class is located in
	 * @throws IOException
	 */
	public static URI getClassDirectory(Class aClass) throws IOException {
		try {
			// The resource name of a.b.C is "a/b/C.class".
			String classFile = aClass.getName().replace('.', '/') + ".class";
			// Any failure from here on, including a null loader or resource, is reported as the
			// IOException below.
			URL url = aClass.getClassLoader().getResource(classFile);
			String path = url.getPath();
			// Strips "/" + classFile. For a directory, path /app/classes/a/b/C.class becomes
			// /app/classes. For a jar, "file:/app/x.jar!/a/b/C.class" becomes "file:/app/x.jar!".
			path = path.substring(0, path.length() - classFile.length() - 1);
			if ("jar".equals(url.getProtocol())){
				// Cutting at the last '/' turns "file:/app/x.jar!" into "file:/app", the directory
				// holding the jar.
				url = new URL(path.substring(0,path.lastIndexOf('/')));
			} else {
				// Keeps the protocol and host and replaces the path with the class root.
				url = new URL(url.getProtocol(),url.getHost(),path);
			}
			return url.toURI();
		} catch (Exception ex) {
			throw new IOException("Cannot determine class URL: " + ex.getMessage());
		}
	}

	/**
	 * Gets the canonical path of the directory of a class. This is usually the directory where the jar
	 * file or classes folder is located.
	 * @param aClass find the directory for the class
	 * @return the directory the class is located in
	 * @throws IOException
	 */
	public static String getCanonicalClassDirectory(Class aClass) throws IOException {
		return new File(getClassDirectory(aClass)).getCanonicalPath();
	}

}
