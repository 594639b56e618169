package net.privozo.io;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.UUID;
import java.util.regex.Pattern;

import net.privozo.util.LineVisitor;
import net.privozo.util.StringUtil;

/**
 * Static helpers for building, comparing and renaming file names and paths; there is no instance
 * state.
 */
public class FileUtil
{

  public static final int MAXLEN_WINDOWS_FILEPATH = 255;

  /**
   * Characters allowed in a generated Windows file name besides letters, digits and underscore.
   * The space is included.
   */
  public static final String VALID_FILENAME_SPECIAL_CHARS = "^&'@{}[],$=!-#()%.+~_ ";


  public static boolean isMicrosoftWindowsShortcut(File source) {
    return source.getName().toLowerCase().endsWith(".lnk");
  }

  public static String getRelativePathFromBaseToTarget(File base, File target) {
    return getRelativePathFromBaseToTarget(base.getPath(), target.getPath());
  }

  public static String getRelativePathFromBaseToTarget(String base, String target) {
    return getRelativePathFromBaseToTarget(base, target, File.separator);
  }

  /**
   * Compares the paths component by component and returns a path ending in the separator. With "/"
   * as the separator, base "/a/b" and target "/a/b/c/d" give "./c/d/", while base "/a/b/c" and
   * target "/a/b" give "../".
   */
  public static String getRelativePathFromBaseToTarget(String base, String target, String separator) {
    String[] baseDirs = splitString(base, separator);
    String[] targetDirs = splitString(target, separator);
    String tmppath = null;

    int commonIndex = 0;
    // After this loop, commonIndex is the number of leading components the two paths share. When
    // one path is a prefix of the other, it is the shorter path's length.
    for (int n = Math.min(baseDirs.length, targetDirs.length); commonIndex < n; commonIndex++) {
      if (!baseDirs[commonIndex].equals(targetDirs[commonIndex])) {
        if (commonIndex == 0) {
          // No component in common, e.g. different roots: the target is returned as passed.
          tmppath = target;
          break;
        }
        final StringBuilder tmp = new StringBuilder();
        for (int i = commonIndex; i < baseDirs.length; i++) {
          tmp.append("..").append(separator);
        }
        for (int i = commonIndex; i < targetDirs.length; i++) {
          tmp.append(targetDirs[i]).append(separator);
        }
        tmppath = tmp.toString();
        break;
      }
    }

    if (tmppath == null) {
      // When the paths share one component or none, the target is returned exactly as passed.
      if (commonIndex <= 1) {
        tmppath = target;
      } else {
        // We need at least one part in common, e.g. whether /C:
        // or //server
        final StringBuilder tmp = new StringBuilder();

        if (baseDirs.length > targetDirs.length) {
          for (int i = commonIndex; i < baseDirs.length; i++) {
            tmp.append("..").append(separator);
          }
        } else {
          tmp.append(".").append(separator);
        }

        for (int i = commonIndex; i < targetDirs.length; i++) {
          tmp.append(targetDirs[i]).append(separator);
        }
        tmppath = tmp.toString();
      }
    }

    return tmppath;
  }

  /**
   * StringTokenizer treats every character of delimiters as a separator and drops empty tokens, so
   * "//a//b" and "a/b" both split to [a, b].
   */
  private static String[] splitString(String input, String delimiters) {
    StringTokenizer tokenizer = new StringTokenizer(input, delimiters);
    List<String> result = new ArrayList<String>();
    while (tokenizer.hasMoreTokens()) {
      String token = tokenizer.nextToken();
      result.add(token);
    }
    return result.toArray(new String[result.size()]);
  }

  /**
   * Generates a "UUID" string for the specified file.
   * More or less an MD5 hash of the file's path in hex, but with the "-"s removed
   * and upcased.
   *
   * @param f the file to "UUID-ify"
   * @return a pseudo-UUID string
   * @see UUID
   */
  public static String uuidForFile(File f) {
    String path = f.getPath();
    // This is a name-based MD5 UUID, so the same path string always yields the same value.
    // getBytes uses the platform default charset, so non-ASCII paths may give different values on
    // other platforms.
    UUID uuid = UUID.nameUUIDFromBytes(path.getBytes());
    // The 36 lower-case characters become 32 upper-case hex digits.
    return uuid.toString().replaceAll("-", "").toUpperCase();
  }

  /**
   * Returns false at the first false from the visitor and reads no further. The reader is closed
   * either way and close errors are dropped.
   */
  public static boolean readLines(File file,
                                  LineVisitor lineVisitor) throws IOException {
    BufferedReader reader = null;
    try {
      reader = new BufferedReader(new FileReader(file));
      String line;
      while (null != (line = reader.readLine())) {
        if (!lineVisitor.visitLine(line)) {
          return false;
        }
      }
      return true;
    } finally {
      if (reader != null) {
        try {
          reader.close();
        } catch (IOException e) {
          // ignore
        }
      }
    }
  }

  /**
   * Keys are the bare names. A null prefix or suffix is left out, and duplicate names end up as a
   * single entry.
   */
  public static Map<String, File> makeFileMap(File base, String prefix, List<String> names, String suffix) {
    Map<String, File> fileMap = new HashMap<String, File>();
    for (String name : names) {
      StringBuilder nameSuffix = new StringBuilder();
      if ( prefix != null ) {
        nameSuffix.append(prefix);
      }
      nameSuffix.append(name);
      if (suffix != null) {
        nameSuffix.append(suffix);
      }
      fileMap.put(name, new File(base, nameSuffix.toString()));
    }
    return fileMap;
  }

  /**
   * Ensures that the file's name ends with the specified suffix.
   * Note that the comparison is case-insensitive
   *
   * @param file the File to check
   * @param suffix the required suffix
   *
   * @return either the original file iff the file name ends with the suffix,
   *    else a new File object with the suffix appended to the original file name
   */
  public static File ensureEndsWith(File file, String suffix) {
    File result = file;
    if (!result.getName().toLowerCase().endsWith(suffix.toLowerCase())) {
      result = new File(file.getParentFile(), file.getName() + suffix);
    }
    return result;
  }

  /**
   * Ensures that the file's name ends with one of the specified suffixes.
   * Note that the comparison is case-insensitive
   *
   * @param file the File to check
   * @param suffixes the set of required suffixes - there must be at least one.
   *
   * @return either the original file iff the file name ends with one of the suffixes,
   *    else a new File object with the first of the suffixes (if there are multiple)
   *    appended to the original file name
   */
  public static File ensureEndsWith(File file, Set<String> suffixes) {
    if ( suffixes.isEmpty() ) {
      throw new IllegalArgumentException("Must have at least one suffix");
    }
    String name = file.getName().toLowerCase();
    String firstSuffix = null;
    // "First" follows the set's iteration order, which a HashSet does not fix. Pass a
    // LinkedHashSet when the appended suffix matters.
    for (String suffix : suffixes) {
      if ( firstSuffix == null ) {
        firstSuffix = suffix;
      }
      if (name.endsWith(suffix.toLowerCase())) {
        return file;
      }
    }
    return new File(file.getParentFile(), file.getName() + firstSuffix);
  }

  public static File createTempFileForBase(String prefix, String suffix, File base) throws IOException
  {
    // Falls back to the working directory when base is null or is a bare name with no parent.
    File workingDir = (base == null?null:base.getParentFile());
    if ( workingDir == null ) {
      workingDir = new File(System.getProperty("user.dir"));
    }
    return File.createTempFile(prefix, suffix, workingDir);
  }

  public static String getLowcaseSuffix(File f)
  {
    return getLowcaseSuffix(f==null?null:f.getName());
  }

  /**
   * Gets the suffix (including the ".") for use in file paths, but lowercased
   *
   * @param path the path to get the suffix for
   * @return the suffix, as a lower-cased string; the empty string, if there
   *    is no suffix; never null
   */
  public static String getLowcaseSuffix(String path)
  {
    // The last dot anywhere in the string counts, so "a.b/file" gives ".b/file" and "x.tar.gz"
    // gives ".gz".
    int suffixPos = (path==null?-1:path.lastIndexOf('.'));
    return ( suffixPos<0 ? "" : path.substring(suffixPos).toLowerCase() );
  }

  public static File constructValidWindowsFile(File containingDir,
                                               String inexactFilename,
                                               int rightSlop)
  {
    String validFilename = constructValidWindowsFilename(containingDir, inexactFilename, rightSlop);
    return (validFilename==null ? null : new File(containingDir, validFilename));
  }


  public static String constructValidWindowsFilename(File containingDir,
                                                      String inexactFilename,
                                                      int rightSlop) {
    String candidate = replaceInvalidWindowsFilenameChars(inexactFilename, "_");

    // room left for the name once the directory path, a separator and the slop are counted
    final int allowance = MAXLEN_WINDOWS_FILEPATH - (containingDir.getPath().length() + 1 + rightSlop);

    // For example, directory "C:\data" (7 characters) with a slop of 4 leaves 255 - 12 = 243
    // characters. Null is returned once the directory path and slop use up all 255.
    if ( allowance <= 0 ) {
      return null;
    }

    candidate = StringUtil.leftmost(candidate, allowance);
    // Windows does not keep trailing dots in file names. A name made only of dots ends up empty.
    while ( candidate.endsWith(".") ) {
      // drop trailing dots from the name
      candidate = candidate.substring(0, candidate.length()-1);
    }

    return candidate;
  }


  /**
   * Quoting keeps characters such as ^, [, ] and - literal inside the character class below.
   */
  public static final String PATTERN_QUOTED_VALID_FILENAME_SPECIAL_CHARS
          = Pattern.quote(VALID_FILENAME_SPECIAL_CHARS);

  public static String replaceInvalidWindowsFilenameChars(String inexactFilename,
                                                           String replacement) {
    // Every character outside \w (ASCII letters, digits, underscore) and the list above is
    // replaced, so "a/b:c" becomes "a_b_c". The replacement is a regex replacement string, in
    // which $ and \ are special.
    return inexactFilename.replaceAll("[^\\w"+PATTERN_QUOTED_VALID_FILENAME_SPECIAL_CHARS+"]", replacement);
  }

  /**
   * newSuffix should carry its own dot: "report.txt" with ".csv" gives "report.csv". A name with
   * no dot just has newSuffix appended, and ".profile" loses its whole name.
   */
  public static File replaceSuffix(File file, String newSuffix) {
    String currentName = file.getName();
    int suffixPos = currentName.lastIndexOf('.');
    String revisedName;
    if ( suffixPos >= 0 ) {
      revisedName = currentName.substring(0, suffixPos) + newSuffix;
    } else {
      revisedName = currentName + newSuffix;
    }
    return new File(file.getParentFile(), revisedName);
  }

}
