package net.privozo.io;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.logging.FileHandler;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.zip.GZIPInputStream;

import net.privozo.util.CancelChecker;
import net.privozo.util.LineVisitor;

/**
 * Static stream, file and text helpers. Close failures are swallowed by the closeQuietly methods
 * and by most finally blocks.
 */
public class IOUtil
{

  /**
   * When true, readLines(URL) echoes the URL and every numbered line to standard error. This is
   * one mutable flag shared by all callers.
   */
  public static boolean DEBUG = false;

  /**
   * Both patterns use fixed-width digits, so names built from them sort in time order. This one
   * gives 19 characters.
   */
  public static final String FILENAME_TIMESTAMP_STRING = "yyyyMMdd-HHmmss_SSS";
  public static final String FILENAME_TIMESTAMP_STRING_NOMILLIS = "yyyyMMdd-HHmmss"; // 15 characters long

  /** The default buffer size to use. */
  public static final int DEFAULT_BUFFER_SIZE = 1024 * 8;

  /**
   * In the file name, %g becomes the rotation generation and %u a number that avoids clashes with
   * another open log of the same name. Each file holds up to 400000 bytes, 10 files rotate, and
   * existing logs are appended to. Logger.getLogger returns the same logger for the same name, so
   * each call adds one more handler.
   */
  public static Logger createFileLogger(String name, File tempDir) throws IOException
  {
    Logger result = Logger.getLogger(name);

    File outfile = new File(tempDir, name + "%g%u.log");
    FileHandler fh = new FileHandler(outfile.getPath(), 400000, 10, true);
    SimpleFormatter formatter = new SimpleFormatter();
    fh.setFormatter(formatter);
    result.addHandler(fh);

    return( result );
  }


  /**
   * This only picks a name; nothing is created on disk. Names resolve to the second, so a later
   * call within the same second gets "_1", "_2" and so on.
   */
  public static File createTimestampedDir(String basedir) {
    SimpleDateFormat sdf = new SimpleDateFormat(FILENAME_TIMESTAMP_STRING_NOMILLIS);
    Date now = new Date();
    String timestamped = sdf.format(now);
    File result = new File(basedir, timestamped);
    int suffix = 0;
    while ( result.exists() ) {
      suffix++;
      result = new File(basedir, timestamped+"_"+suffix);
    }
    return( result );
  }

  public static File createTimestampedDir(File basedir) {
    SimpleDateFormat sdf = new SimpleDateFormat(FILENAME_TIMESTAMP_STRING_NOMILLIS);
    Date now = new Date();
    String timestamped = sdf.format(now);
    File result = new File(basedir, timestamped);
    int suffix = 0;
    while ( result.exists() ) {
      suffix++;
      result = new File(basedir, timestamped+"_"+suffix);
    }
    return( result );
  }

  /**
   * The comment test runs on the untrimmed line, so an indented comment counts as content. The
   * line is returned untrimmed, or null when no line qualifies. visitNonCommentLinesFrom trims
   * first and so behaves differently.
   */
  public static String readFirstNonBlankNonCommentLine(File file, String commentPrefix) throws FileNotFoundException, IOException
  {
    String result = null;
    BufferedReader reader = null;
    try
    {
      reader = new BufferedReader(new FileReader(file));
      String line;
      while (null != (line = reader.readLine()))
      {
        if ((commentPrefix == null || !line.startsWith(commentPrefix)))
        {
          if ( line.trim().length() > 0 ) {
            result = line;
            break;
          }
        }
      }
    } finally {
      if ( reader != null ) {
        try {reader.close();} catch(IOException ioe) {/**/}
      }
    }
    return( result );
  }


  /**
   * Reads all lines from the specified file, with any comment lines removed
   * and blank lines removed.  Also ignores vertical whitespace.
   *
   * @param file  the file to read; non null
   * @param commentPrefix  the prefix of a comment line; if the line starts with
   *        this prefix, it is not included in the result.  May be null, if there
   *        is no comment prefix
   *
   * @return the non-empty, non-comment lines, in file order; never null
   *
   * @throws IOException  thrown if there are problems reading from the file
   */
  public static List<String> loadNonCommentLinesFrom(File file, String commentPrefix)
          throws IOException {
    return loadNonCommentLinesFrom(file, commentPrefix, 0);
  }

  /**
   * Reads the specified number of lines from the specified file, with any comment
   * lines removed and blank lines removed.  Also ignores vertical white space.
   *
   * @param file  the file to read; non null
   * @param commentPrefix  the prefix of a comment line; if the line starts with
   *        this prefix, it is not included in the result.  May be null, if there
   *        is no comment prefix
   * @param max  the maximum number of lines to read, after comment lines are
   *       removed and all blank lines are removed.  If less than 1, the entire
   *       file will be read.
   *
   * @return the non-empty, non-comment lines, in file order; never null
   *
   * @throws IOException  thrown if there are problems reading from the file
   */
  public static List<String> loadNonCommentLinesFrom(File file,
                                                     String commentPrefix,
                                                     final int max)
          throws IOException {
    final List<String> result = new ArrayList<String>();
    visitNonCommentLinesFrom(file, commentPrefix,
        new LineVisitor()
        {
          // Counts accepted lines. Returning false once lnum reaches max stops the reading, so max
          // 3 yields exactly 3 lines; max 0 or below never stops.
          int lnum = 0;
          @Override
          public boolean visitLine(String line) {
            result.add(line);
            lnum++;
            return( max<=0 || lnum<max );
          }
        }
    );
    return( result );
  }

  /**
   *
   * @param file  the file to read; non null
   * @param commentPrefix  the prefix of a comment line; if the line starts with
   *        this prefix, it is not included in the result.  May be null, if there
   *        is no comment prefix
   * @param lv  the visitor object to handle each line, as it is read.  If
   *   the visitor's method returns false from {@link LineVisitor#visitLine(String)},
   *   the reading operation is cancelled
   *
   * @return true iff all lines in the file were processed to normal completion
   *
   * @throws IOException  thrown if there are problems reading from the file
   */
  public static boolean visitNonCommentLinesFrom(File file,
                                                 String commentPrefix,
                                                 LineVisitor lv) throws IOException
  {
    BufferedReader reader = null;
    try
    {
      reader = new BufferedReader(new FileReader(file));
      String line;
      while (null != (line = reader.readLine()))
      {
        // Trimming first means indented comments are skipped and every line handed to the visitor
        // is already trimmed.
        line = line.trim();
        if ((line.length() > 0)
                && (commentPrefix == null || !line.startsWith(commentPrefix)) )
        {
          if ( !lv.visitLine(line) ) {
            return false;
          }
        }
      }
    } finally {
      // This also runs when the visitor stops the reading early.
      closeQuietly(reader);
    }
    return true;
  }

  /**
   * 
   * @param url the URL to read from
   * @param lv the per-line visitor
   * 
   * @return true iff visiting all lines was completed
   * 
   * @throws IOException iff thrown while reading lines from the URL
   */
  public static boolean readLines(URL url,
                                  LineVisitor lv) throws IOException
  {
    if ( DEBUG ) {
      System.err.println("IOUtil.readLines("+url.toString()+"):");
    }
    // When the URL's content is not an InputStream, nothing is visited and false is returned, the
    // same result as a cancel from the visitor.
    Object content = url.getContent();
    if ( !(content instanceof InputStream)) {
      return( false );
    }
    InputStream is = (InputStream)content;
    
    BufferedReader reader = null;
    int lineNum = 0;
    try
    {
      reader = new BufferedReader(new InputStreamReader(is));
      String line;
      while (null != (line = reader.readLine()))
      {
        lineNum++;
        if ( DEBUG ) {
          System.err.println(lineNum+": >"+line+"<");
        }
        if ( !lv.visitLine(line) ) {
          return false;
        }
      }
    } finally {
      if ( reader != null ) {
        try {reader.close();} catch(IOException ioe) {/**/}
      }
    }
    return( true );
  }

  
  
  /**
   * Returns the first non-blank line trimmed, or null when there is none or the content is not an
   * InputStream.
   */
  public static String readFirstNonblankLine(URL url) throws IOException
  {
    String result = null;
    
    Object content = url.getContent();
    if ( !(content instanceof InputStream)) {
      return( result );
    }
    InputStream is = (InputStream)content;
        
    BufferedReader reader = null;
    try
    {
      reader = new BufferedReader(new InputStreamReader(is));
      String line;
      while (null != (line = reader.readLine()))
      {
        line = line.trim();
        if ( line.length() > 0 ) {
          result = line;
          break;
        }
      }
    } finally {
      if ( reader != null ) {
        try {reader.close();} catch(IOException ioe) {/**/}
      }
    }
    return( result );
  }

  
  /**
   * Returns the time the write started in milliseconds, not a line count. The file is overwritten,
   * and a null element throws NullPointerException.
   */
  public static long writeLinesToFile(File file,
                                      Collection<? extends Object> lines) throws FileNotFoundException
  {
    long startTime = System.currentTimeMillis();

    PrintStream ps = null;
    ps = new PrintStream(file);
    try {
      for (Object line : lines) {
        ps.println(line.toString());
      }
    } finally {
      ps.close();
    }

    return( startTime );
  }

  
  /**
   * Lines follow the map's key iteration order. Each is written as id, separator and value, so id
   * 7 with "," and "x" gives "7,x".
   */
  public static long writeLinesWithIdToFile(File file,
      Map<Integer, ? extends Object> lines, String separator) throws FileNotFoundException
  {
    long startTime = System.currentTimeMillis();

    PrintStream ps = null;
    ps = new PrintStream(file);
    try {
      for (Integer id : lines.keySet()) {
        Object line = lines.get(id);
        ps.println(id+separator+line.toString());
      }
    } finally {
      ps.close();
    }

    return( startTime );
  }


  public static void closeQuietly(InputStream is, OutputStream os)
  {
    closeQuietly(is);
    closeQuietly(os);
  }
  
  public static void closeQuietly(InputStream is)
  {
    if ( is != null ) {
      try {is.close();} catch(IOException ioe) {/* ignore */}
    }
  }

  public static void closeQuietly(OutputStream os)
  {
    if (os != null) {
      try {os.close();} catch (IOException ioe) {/* ignore */}
    }
  }


  public static void closeQuietly(Reader is, Writer os)
  {
    closeQuietly(is);
    closeQuietly(os);
  }

  public static void closeQuietly(Reader is)
  {
    if ( is != null ) {
      try {is.close();} catch(IOException ioe) {/* ignore */}
    }
  }

  public static void closeQuietly(Writer os)
  {
    if (os != null) {
      try {os.close();} catch (IOException ioe) {/* ignore */}
    }
  }


  /**
   * Plain files sort before everything else, and each group is ordered by File.compareTo. isFile
   * is false for paths that do not exist, so those sort with the directories.
   */
  public static final Comparator<File> FILES_BEFORE_DIRECTORIES = new Comparator<File>() {
    @Override
    public int compare(File o1, File o2) {
      int result = 0;
      if ( o1.isFile() ) {
        if ( o2.isFile() ) {
          result = o1.compareTo(o2);
        } else {
          result = -1;
        }
      } else if ( o2.isFile() ) {
        result = 1;
      } else {
        // both are directories; ordering does't matter (but we should be consistent)
        result = o1.compareTo(o2);
      }
      return result;
    }
  };


  /**
   * Removes the specified directory, fully, whether or not it is empty.
   * Note that this means that recursion is used to fill out the file list, which
   * means that with very long paths, a StackOverflowError could be thrown.
   * <code>;-)</code>
   *
   * @param dir the directory to remove, including all sub-files and sub-dirs.
   *        This parameter should be a directory (or symbolic link to a directory).
   *        If it refers to a plain file, that file is deleted.
   *
   * @throws NullPointerException thrown if the directory File object is null
   */
  public static void removeDirectory(File dir) {
    removeDirectory(dir, null);
  }


  /**
   * Removes files under the specified directory, fully, whether or not it is empty.
   * Note that this means that recursion is used to fill out the file list, which
   * means that with very long paths, a StackOverflowError could be thrown.
   * <code>;-)</code>
   *
   * @param dir the directory to remove, including all sub-files and sub-dirs.
   *        This parameter should be a directory (or symbolic link to a directory).
   *        If it refers to a plain file, that file is deleted.
   * @param undeletableFiles if non-null, then files that couldn't be deleted
   *        get added to this collection.
   *
   * @throws NullPointerException thrown if the directory File object is null
   */
  public static void removeDirectory(File dir,
                                     Collection<File> undeletableFiles) {
    // listFiles returns null for a plain file, a missing path or a read error. In that case only
    // the dir.delete below runs, which is how a plain file gets deleted.
    final File[] files = dir.listFiles();
    if ( files!=null ) {
      // process siblings first, to clean out files before
      // eventually dealing with parent directories
      Arrays.sort(files, FILES_BEFORE_DIRECTORIES);
      for (File f : files) {
        // isDirectory follows symbolic links, so the contents of a linked directory are deleted
        // before the link itself.
        if ( f.isDirectory() ) {
          removeDirectory(f, undeletableFiles);
        } else {
          boolean deleted = f.delete();
          if ( !deleted && undeletableFiles != null) {
            undeletableFiles.add(f);
          }
        }
      }
    }
    // This fails when any child could not be removed, and then both that child and this directory
    // are recorded.
    boolean success = dir.delete();
    if ( !success && undeletableFiles != null ) {
      undeletableFiles.add(dir);
    }
  }


  public static long copy(File src, File target) throws IOException {
    return copy(src, target, null);
  }

  public static long copy(File src,
                          File target,
                          CancelChecker cancelChecker) throws IOException
  {
    InputStream in = null;
    OutputStream out = null;
    try {
      in = new FileInputStream(src);
      out = new FileOutputStream(target);
      // With closeInput true this call closes both streams, so they are nulled to keep the finally
      // block from closing them a second time.
      long result = copy(in, out, DEFAULT_BUFFER_SIZE, true, cancelChecker);
      in = null;
      out = null;
      return( result );
    } finally {
      closeQuietly(in, out);
    }
  }

  public static long copy(InputStream in,
                          OutputStream out) throws IOException
  {
    return copy(in, out, DEFAULT_BUFFER_SIZE, false, null);
  }

  public static long copy(InputStream in,
                          OutputStream out,
                          CancelChecker cancelChecker) throws IOException
  {
    return copy(in, out, DEFAULT_BUFFER_SIZE, false, cancelChecker);
  }

  public static long copy(InputStream in,
                          OutputStream out,
                          boolean closeInput) throws IOException
  {
    return copy(in, out, DEFAULT_BUFFER_SIZE, closeInput, null);
  }

  public static long copy(InputStream in,
                          OutputStream out,
                          int buffSize,
                          boolean closeInput) throws IOException
  {
    return copy(in, out, buffSize, closeInput, null);
  }

  /**
   * Returns the byte count, or -1 when cancelled. Cancellation is checked after each read and
   * before that chunk is written, so a cancelled copy leaves partial output. closeInput closes
   * both streams, on success and on failure; otherwise the caller owns both. buffSize must be at
   * least 1, because a zero-length buffer makes read return 0 and the loop never ends.
   */
  public static long copy(InputStream in,
                          OutputStream out,
                          int buffSize,
                          boolean closeInput,
                          CancelChecker cancelChecker) throws IOException
  {
    long copied = 0;
    try {
      byte[] buf = new byte[buffSize];
      int num;
      while( -1 != (num=in.read(buf)) ) {
        if ( cancelChecker!=null && cancelChecker.isCancelRequested() ) {
          return( -1 );
        }
        copied += num;
        out.write(buf, 0, num);
      }
      return( copied );
    } finally {
      if ( closeInput ) {
        closeQuietly(in, out);
      }
    }
  }


  /**
   * Renames the "source" file to the "target" file.  If the target already exists,
   * it will be renamed to a unique name "target-" with a suffix consisting of
   * {@value FILENAME_TIMESTAMP_STRING}, and the "source" file will then be
   * renamed to the "target".
   *
   * @param source the source file to be renamed to the target
   * @param target the target file; if it exists, it is first renamed to a
   *   timestamped-version "target-"+{@value FILENAME_TIMESTAMP_STRING}; after
   *   the original target is renamed (or copied), the "source" file is
   *   renamed to this given target.
   *
   * @throws RenameFailedException thrown if even a copy fallback
   *     to renaming a file fails (due to an I/O Exception)
   *
   * @see #createNewNonexistentFile(java.io.File, java.io.File)
   */
  public static void rename(File source, File target) throws RenameFailedException {
    // An existing "data.txt" is first moved to "data.txt-" plus the 19-character timestamp.
    // Wherever renameTo fails, a copy is made instead and the original stays in place, so after
    // that fallback the source file still exists.
    File backup = null;
    if ( target.exists() ) {
      SimpleDateFormat sdf = new SimpleDateFormat(FILENAME_TIMESTAMP_STRING);
      backup = new File(target.getPath()+"-"+sdf.format(new Date()));
      if ( !target.renameTo(backup) ) {
        try {
          copy(target, backup);
        } catch (IOException ioe) {
          throw new RenameFailedException("Unable to rename backup for "+source.getPath(), ioe, target, backup);
        }
      }
    }
    if ( !source.renameTo(target) ) {
      // fall back to copying
      try {
        copy(source, target);
      } catch (IOException ioe) {
        throw new RenameFailedException(ioe, source, target);
      }
    }
  }


  /**
   * Creates a new File, within the specified directory, which does not
   * current exist.  The file name is taken from the file template.
   *
   * @param parentDir the directory to create the file within
   * @param newFile the template File to be used for the file - only the File's
   *   name is used, not the File's parent directory.
   *
   * @return a File that points to a file that does not yet exist.
   *
   * @see #createNewNonexistentFile(java.io.File, java.lang.String)
   */
  public static File createNewNonexistentFile(File parentDir, File newFile) {
    return createNewNonexistentFile(parentDir, newFile.getName());
  }


  /**
   * Creates a new File, within the specified directory, which does not
   * current exist.  The file name is taken from the file name template.
   *
   * @param parentDir the directory to create the file within
   * @param name the name to be used for the file - only the File's
   *   name is used, not the File's parent directory.
   *
   * @return a File that points to a file that does not yet exist.
   */
  public static File createNewNonexistentFile(File parentDir, String name) {
    // If "log.txt" exists, "log.txt_" plus the 15-character timestamp is tried, then ".1", ".2"
    // and so on appended to that. The file is only named, not created.
    File result = new File(parentDir, name);
    if ( result.exists() ) {
      // a file with that name already exists!  Make a unique name for the file,
      // by appending a timestamp to the
      // file name - even if it doesn't have an extension
      SimpleDateFormat sdf = new SimpleDateFormat(FILENAME_TIMESTAMP_STRING_NOMILLIS);
      String toAppend = sdf.format(new Date());
      result = new File(parentDir, name+"_"+toAppend);
      int suffix = 0;
      while ( result.exists() ) {
        suffix++;
        result = new File(parentDir, name+"_"+toAppend+"."+suffix);
      }
    }
    return( result );
  }


  /**
   * The string must parse as a URL. A plain file path throws MalformedURLException, which is an
   * IOException.
   */
  public static String readAsString(String location) throws IOException  {
    return readAsString(new URL(location));
  }

  public static String readAsString(URL location) throws IOException
  {
    return readAsString(location.openStream());
  }

  /**
   * Decodes with the platform default charset and closes the stream whether or not reading
   * succeeds.
   */
  public static String readAsString(InputStream is) throws IOException
  {
    try {
      byte[] buffer = new byte[8096];
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      int len;
      while (-1 != (len = is.read(buffer))) {
        out.write(buffer, 0, len);
      }
      out.close();
      return( new String(out.toByteArray()) );
    } finally {
      closeQuietly(is);
    }
  }

  /**
   * A plain holder of two path strings; toString separates them with " ||  ".
   */
  public static class FolderFile {

    public final String pathToFolder;
    public final String pathToFile;
    public FolderFile(String pathToFolder, String pathToFile) {
      this.pathToFolder = pathToFolder;
      this.pathToFile = pathToFile;
    }
    @Override
    public String toString() {
      return( pathToFolder + " ||  " + pathToFile );
    }
  }


  /**
   * Reads the stack trace for the throwable into a string, optionally wrapping
   * the whole stack trace in an XML tag.
   *
   * @param t the throwable to get a string for
   * @param wrapperTag the tag, without the surrounding brackets, to "wrap" the
   *     stack trace in an XML tag.  If null, then the bare stack trace is
   *     returned.
   *
   * @return the stack trace for the throwable as a string, optionally wrapped
   *     in an XML tag.
   */
  public static String stackTraceToString(Throwable t, String wrapperTag) {
    // With tag "err", the result is "<err>", then the printed trace, then "</err>".
    StringWriter sw = new StringWriter();
    final PrintWriter out = new PrintWriter(sw);
    if ( wrapperTag != null ) {
      out.print("<"+wrapperTag+">");
    }
    t.printStackTrace(out);
    if ( wrapperTag != null ) {
      out.print("</"+wrapperTag+">");
    }
    out.close();
    return( sw.toString() );
  }


  /**
   * Gzip input is chosen by a case-sensitive ".gz" name, and the output is always plain text.
   * Returns the lines written, which is one fewer than the lines read, or 0 for an empty source.
   */
  public static int copyAndStripFirstLine(File source, File target) throws IOException {
    InputStream fis;
    if ( source.getName().endsWith(".gz") ) {
      FileInputStream raw = new FileInputStream(source);
      try {
        fis = new GZIPInputStream(raw);
      } catch (IOException ioe) {
        closeQuietly(raw);
        throw ioe;
      }
    } else {
      fis = new FileInputStream(source);
    }
    BufferedReader reader = null;
    PrintWriter writer = null;
    int result = 0;
    try {
      reader = new BufferedReader(new InputStreamReader(fis));
      writer = new PrintWriter(target);

      String line;
      boolean dropped = false;
      while (null != (line = reader.readLine())) {
        if ( dropped ) {
          writer.println(line);
          result += 1;
        } else {
          dropped = true;
        }
      }
    } finally {
      closeQuietly(reader, writer);
    }
    return( result );
  }

  /**
   * Anything that parses as a URL is opened as one. A string without a known protocol, such as a
   * plain path, is opened as a local file instead.
   */
  public static InputStream createInputStream(String pathToFile) throws IOException
  {
    InputStream is;
    try {
      is = new URL(pathToFile).openStream();
    } catch (MalformedURLException ex) {
      is = new FileInputStream(pathToFile);
    }
    return( is );
  }

  /**
   * A null date gives the self-closing element; otherwise the value is formatted to the second.
   */
  public static void emitField(PrintStream os, String fieldName, Date fieldValue) {

    if ( fieldValue == null ) {
      os.println("<"+fieldName+"/>");
    } else {
      DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      os.println("<"+fieldName+">"+sdf.format(fieldValue)+"</"+fieldName+">");
    }
  }

  public static void emitField(PrintStream os, String fieldName, String fieldValue) {

    // Null and empty values both produce the self-closing element.
    if ( fieldValue == null || fieldValue.length() <= 0 ) {
      os.println("<"+fieldName+"/>");
    } else {
      os.println("<"+fieldName+">"+fieldValue+"</"+fieldName+">");
    }
  }
}
