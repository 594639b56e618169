package net.privozo.ui;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import net.privozo.io.FileUtil;
import net.privozo.io.LnkInfo;
import net.privozo.io.SuffixFileFilter;

/**
 * Provides a consistent set of file choosers throughout a program. It provides 3 categories of choosers,
 * and particular choosers within each category can be accessed by a unique String key, allowing
 * the factory to give specific choosers for similar but non-identical purposes.
 * <p>
 * The categories are:<ol>
 * <li>Directory choosers - for choosing directories only</li>
 * <li>Input (aka "load") file choosers - single selection of a file</li>
 * <li>Output (aka "save") file choosers - single selection of a file</li>
 * </ol>
 * Input and output file choosers start in the current directory remembered by the factory.
 * They keep their filters for subsequent showings; the <em>reset</em> parameter, where present,
 * clears the chooser's filters before adding any new filters passed.
 * 
 * 
 */
public class FileChooserFactory
{	
   /* Commonly used suffixes.
    */
	public static final String SUFFIX_JSON = ".json";
	/**
	 * Suffix constants include the leading dot, as the filters below use them.
	 */
	public static final String SUFFIX_TXT = ".txt";
	public static final String SUFFIX_XLSX = ".xlsx";

   /* Tags to differentiate what kind of dialog is meant. */
   public static final String TAG_SAVE_DATA = "saveData";
   public static final String TAG_LOAD_DATA = "loadData";
   public static final String TAG_BROWSE_FOLDER = "browseFolder";

   /**
    * Accepts only directories, so a chooser using it lists no files.
    */
   public static final FileFilter DIR_CHOOSER = new FileFilter()
   {
      @Override
      public boolean accept(File f)
      {
         return f.isDirectory();
      }
      @Override
      public String getDescription()
      {
         return "Directories";
      }
   };

   public static final SuffixFileFilter LOG_FILE_FILTER = new SuffixFileFilter(".log","Log files");
   public static final SuffixFileFilter TXT_FILE_FILTER = new SuffixFileFilter(".txt","Text files");
   public static final SuffixFileFilter JSON_FILE_FILTER = new SuffixFileFilter(SUFFIX_JSON,"JSON files");
   public static final SuffixFileFilter SQL_FILE_FILTER = new SuffixFileFilter(".sql","SQL files");
	public static final SuffixFileFilter INI_FILE_FILTER = new SuffixFileFilter(".ini", "INI files");
	public static final SuffixFileFilter MHT_FILE_FILTER = new SuffixFileFilter(".mht", "MHT files");
	public static final SuffixFileFilter MSG_FILE_FILTER = new SuffixFileFilter(".msg","MSG files");
	public static final SuffixFileFilter XML_FILE_FILTER = new SuffixFileFilter(".xml", "XML files");
	public static final SuffixFileFilter PDF_FILE_FILTER = new SuffixFileFilter(".pdf", "PDF files");
	public static final SuffixFileFilter PRJ_FILE_FILTER = new SuffixFileFilter(".prj", "PRJ files");
	public static final SuffixFileFilter CTAG_FILE_FILTER = new SuffixFileFilter(".ctag", "CTAG files");
   /**
    * Both Excel filters accept ".xls" and ".xla", so such a file matches either one.
    */
   public static final SuffixFileFilter EXCEL_XLS_FILE_FILTER = new SuffixFileFilter(new String[]{".xls",".xlt",".xla"},"Old format Excel files (*.xls, *.xlt, *.xla)");
   public static final SuffixFileFilter EXCEL_NEWXLS_FILE_FILTER = new SuffixFileFilter(new String[]{".xls", ".xlsx", ".xlsm", ".xla", ".xlam", ".xlt", ".xltm"}, "Excel files");
   public static final SuffixFileFilter EXCEL_XLSX_FILE_FILTER = new SuffixFileFilter(SUFFIX_XLSX,"Excel file");
	public static final SuffixFileFilter CSV_FILE_FILTER = new SuffixFileFilter(".csv", "CSV files");
   public static final SuffixFileFilter HTML_FILE_FILTER = new SuffixFileFilter(new String[]{".htm",".html"}, "HTML files");
	public static final SuffixFileFilter ZIP_FILTER = new SuffixFileFilter(".zip", "ZIP files");

   /**
    * If the filter is a SuffixFileFilter that does not accept the file, append the filter's first suffix to the name.
    */
   public static final File normaliseFilenameForFilter(File f, FileFilter filter)
   {
      // Only a SuffixFileFilter can change the name. Any other filter, or a name the filter
      // already accepts, is returned as given. With TXT_FILE_FILTER, "report" becomes "report.txt"
      // and "report.csv" becomes "report.csv.txt".
      File newF = f;
      if (filter instanceof SuffixFileFilter)
      {
         SuffixFileFilter ff = (SuffixFileFilter) filter;
         if (! ff.accept(newF))
         {
            // Keeps the parent, which is null for a bare name, so a bare name stays relative.
            newF = new File(newF.getParentFile(), newF.getName() + ff.getFirstSuffix());
         }
      }
      return newF;
   }
   
   public static final FileFilter RESULTS_XLS_FILE_FILTER = new FileFilter()
   {
      @Override
      public boolean accept(File f)
      {
         // Directories are accepted so the user can still navigate.
         if (f.isDirectory()) { return true; }
         // The name is lower-cased first, so "Q1Results.XLS" passes, while names ending ".xlsx"
         // fail the ".xls" test.
         String name = f.getName().toLowerCase();
         if (name.indexOf("results") < 0) { return false; }
         return name.endsWith(".xls");
      }
      @Override
      public String getDescription()
      {
         return "Result Workbooks";
      }
   };
   
   public static final FileFilter LINKLIST_FILTER = new FileFilter()
   {
      @Override
      public boolean accept(File f)
      {
         if (f.isDirectory()) { return true; }
         String shortcutFileName = null; 
         // For a Windows shortcut, the target's name decides, not the shortcut's own name.
         if (FileUtil.isMicrosoftWindowsShortcut(f))
         {
            LnkInfo info = new LnkInfo(f);
            // Shortcuts to directories and shortcuts with no linked path are rejected.
            if (info.isDirectory())  { return false; }
            String filename = info.getLinkedPath();
            if (filename == null) { return false; }
            filename = filename.toLowerCase();
            // Only a backslash counts as a separator. With none, or one only at the start, the
            // whole lower-cased path is tested. "C:\Data\MyLinkList.txt" leaves "mylinklist.txt",
            // which passes.
            int lastSep = filename.lastIndexOf('\\');
            shortcutFileName = lastSep > 0 ? filename.substring(lastSep + 1) : filename;
         }
         else { shortcutFileName = f.getName().toLowerCase(); }
         if (shortcutFileName.indexOf("linklist") < 0) { return false; }
         return shortcutFileName.endsWith(".txt");
      }
      @Override
      public String getDescription()
      {
         return "Linklist files (*linklist*.txt)";
      }
   };
   /**
    * Remembers the current directory for file choosing done using the input and output choosers of this instance.
    */
   private File currentDir;
   /**
    * Choosers are cached per key within each category, so one key gives separate input and output
    * choosers, and settings persist between fetches.
    */
   private Map<String,JFileChooser> directoryChoosers = new HashMap<>();
   private Map<String,JFileChooser> inputFileChoosers = new HashMap<>();
   private Map<String,JFileChooser> outputFileChoosers = new HashMap<>();
   private MessageDisplayer messager;
   public FileChooserFactory() { this(null); }
   public FileChooserFactory(MessageDisplayer messager) { this.messager = messager; }
   
   public void setMessageDisplayer(MessageDisplayer messager) { this.messager = messager; }
   /**
    * Return the current directory remembered for file choosing in this class's dialogs.
    * 
    */
   public File getCurrentDir() { return currentDir; }

   /**
    * Set the remembered current directory for file choosing
    * @param dir a directory, or if a file, the current directory is set to its parent
    */
   public void setCurrentDir(File dir)
   {
      // A file is replaced by its parent. Anything else, including a path that does not exist, is
      // stored unchanged; a null argument throws NullPointerException.
      this.currentDir = dir.isFile() ? dir.getParentFile() : dir;
   }
   
   /**
    * Set the JFileChooser's current directory to the remembered current directory, if any.
    * (Of course user can change it or specify a path and overwrite it.)
    */
   private void initCurrentDirectory(JFileChooser chooser)
   {
      if (currentDir != null)
         {
         try
            {
            // Applied on every fetch, so it overrides the folder the chooser was last left in.
            // Directory choosers never get it.
            chooser.setCurrentDirectory(currentDir);
            }
         catch (SecurityException e)
            {
            // Tell the user before rethrowing
            if (this.messager != null) { this.messager.errorMessage(e, "Please let Sam know about this"); }
            // Rethrown after notifying, so the caller still sees the failure. With no displayer
            // set, it is only rethrown.
            throw e;
            }
         }
   }


   /**
    * Fetch a directory chooser set into DIRECTORIES_ONLY mode. Files cannot be chosen with this.
    */
   public JFileChooser getDirectoryChooser()
   {
      // Every caller of this overload shares one chooser.
      return getDirectoryChooser("generic-directory");
   }
   
   public JFileChooser getDirectoryChooser(String key)
   {
      // Directory choosers are created once per key and do not start in the remembered directory.
      JFileChooser chooser = directoryChoosers.get(key);
      if (chooser == null)
         {
         chooser = new JFileChooser();
         chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
         chooser.setMultiSelectionEnabled(false);
         directoryChoosers.put(key, chooser);
         }
      return chooser;
   }
   
    /**
    * get an general purpose input (load) file chooser
    * @param key Unique identifier for a class of files to load, such as a specific file (full pathname or file name only)
    *   or something distinct from that, such as "analysisXlsPath" as long its used any time the same file
    */
   public JFileChooser getInputFileChooser(String key)
   {
      // No filters and no reset, so filters added earlier under this key stay.
      return getInputFileChooser(key, Collections.EMPTY_LIST, false, null);
   }
   /**
    * get an general purpose input (load) file chooser with dialog title
    * @param key Unique identifier for a class of files to load, such as a specific file (full pathname or file name only)
    *   or something distinct from that, such as "analysisXlsPath" as long its used any time the same file
    * @param title Title text that will be used for the file dialog
    */
   public JFileChooser getInputFileChooser(String key, String title)
   {
      return getInputFileChooser(key, Collections.EMPTY_LIST, false, title);
   }
   /**
    * get an input (load) file chooser with the given FileFilter added.
    * 
    * @param key Unique identifier for a class of files to load, such as a specific file (full pathname or file name only)
    *   or something distinct from that, such as "analysisXlsPath" as long its used any time the same file
    */
   public JFileChooser getInputFileChooser(String key, FileFilter cls)
   {
      return getInputFileChooser(key, cls, false);
   }
    /**
    * get an input (load) file chooser with the given FileFilter added.
    * 
    * @param key Unique identifier for a class of files to load, such as a specific file (full pathname or file name only)
    *   or something distinct from that, such as "analysisXlsPath" as long its used any time the same file
    * @param title Title text that will be used for the file dialog
    */
   public JFileChooser getInputFileChooser(String key, FileFilter cls, String title)
   {
      List<FileFilter> filters = new ArrayList<>();
      filters.add(cls);
      // Adds without reset, so the chooser keeps any earlier filters for this key.
      return getInputFileChooser(key, filters, false, title);
   }
   /**
    * get an input (load) file chooser set from a single FileFilter.
    * 
    * @param key Unique identifier for a class of files to load, such as a specific file (full pathname or file name only)
    *   or something distinct from that, such as "analysisXlsPath" as long its used any time the same file
    * @param reset Whether to clear all filters ever added and only set the ones passed in ... so there is only one
    */
   public JFileChooser getInputFileChooser(String key, FileFilter cls, boolean reset)
   {
      List<FileFilter> filters = new ArrayList<>();
      filters.add(cls);
      return getInputFileChooser(key, filters, reset);
   }
   
   /**
    * For use with variable argument method calls that need to pass in through to the "normal" method
    */
   public JFileChooser getInputFileChooser(String key, FileFilter filters[])
   {
      // Unlike the Iterable overloads, the array overloads always replace the filters.
      JFileChooser chooser = this.inputFileChoosers.get(key);
      if (chooser == null)
         {
         chooser = makeFileChooser();
         inputFileChoosers.put(key, chooser);
         }
      setChoosableFilters(filters,chooser);
      initCurrentDirectory(chooser);
      return chooser;
   }

   /**
    * get an input (load) file chooser adding the given filters.
    * @param key Unique identifier for a class of files to load, such as a specific file (full pathname or file name only)
    *   or something distinct from that, such as "analysisXlsPath" as long its used any time the same file
    * @param title Text that will be set for the dialog title's text
    */
   public JFileChooser getInputFileChooser(String key, Iterable<FileFilter> filters, String title)
   {
      return getInputFileChooser(key, filters, false, title);
   }
   
   /**
    * get an general purpose input (load) file chooser adding the given filters to a growing set of filters across each file chooser
    * @param key Unique identifier for a class of files to load, such as a specific file (full pathname or file name only)
    *   or something distinct from that, such as "analysisXlsPath" as long its used any time the same file
    * @param reset whether to remove the filters this file's chooser had before
    */
   public JFileChooser getInputFileChooser(String key, Iterable<FileFilter> filters, boolean reset)
   {
      return getInputFileChooser(key, filters, reset, null);
   }
   
   /**
    * get an general purpose input (load) file chooser adding the given filters to a growing set of filters across each file chooser
    * @param key Unique identifier for a class of files to load, such as a specific file (full pathname or file name only)
    *   or something distinct from that, such as "analysisXlsPath" as long its used any time the same file
    * @param reset whether to remove the filters this file's chooser had before
    * @param title Text that will be set for the dialog title's text
    */
   public JFileChooser getInputFileChooser(String key, Iterable<FileFilter> filters, boolean reset, String title)
   {
      JFileChooser chooser = this.inputFileChoosers.get(key);
      if (chooser == null)
         {
         chooser = makeFileChooser();
         inputFileChoosers.put(key, chooser);
         }
      setChoosableFilters(filters,chooser,reset);
      initCurrentDirectory(chooser);
      // A title stays on the cached chooser, including for later fetches that pass null.
      if (title != null)
         { chooser.setDialogTitle(title); }
      return chooser;
   }
   
   /**
    * get a output (save) file chooser.
    * @param key Unique identifier for a class of files to load, such as a specific file (full pathname or file name only)
    *   or something distinct from that, such as "analysisXlsPath" as long its used any time the same file
    */
	public JFileChooser getOutputFileChooser(String key)
	   {
	   return getOutputFileChooser(key, Collections.EMPTY_LIST, false);
	   }
	/**
	 * get an output (save) file chooser.
     * @param key Unique identifier for a class of files to load, such as a specific file (full pathname or file name only)
     *   or something distinct from that, such as "analysisXlsPath" as long its used any time the same file
    */
	public JFileChooser getOutputFileChooser(String key, FileFilter cls)
	   {
	   return getOutputFileChooser(key, cls, false);
	   }
    /**
     * get an output (save) file chooser with the given filter added.
     * @param key Unique identifier for a class of files to load, such as a specific file (full pathname or file name only)
     *   or something distinct from that, such as "analysisXlsPath" as long its used any time the same file
     * @param reset Whether to remove the filters this file's chooser had before
     */
   public JFileChooser getOutputFileChooser(String key, FileFilter cls, boolean reset)
      {
      List<FileFilter> filters = new ArrayList<>();
      filters.add(cls);
      return getOutputFileChooser(key, filters, reset);
      }

   /**
	* get an output (save) file chooser with the given filters added.
     * @param key Unique identifier for a class of files to load, such as a specific file (full pathname or file name only)
     *   or something distinct from that, such as "analysisXlsPath" as long its used any time the same file
	*/
    public JFileChooser getOutputFileChooser(String key, Iterable<FileFilter> filters)
      {
      return getOutputFileChooser(key, filters, false);
      }

      /**
       * get an output (save) file chooser
       * @param key Unique identifier for a class of files to load, such as a specific file (full pathname or file name only)
       *   or something distinct from that, such as "analysisXlsPath" as long its used any time the same file
       * @param reset Whether to remove the filters this file's chooser had before
       */
   public JFileChooser getOutputFileChooser(String key, Iterable<FileFilter> filters, boolean reset)
      {
      // Output choosers never have a title set here.
      JFileChooser chooser = outputFileChoosers.get(key);
      if (chooser == null)
         {
         chooser = makeFileChooser();
         outputFileChoosers.put(key, chooser);
         }
      setChoosableFilters(filters,chooser,reset);
      initCurrentDirectory(chooser);
      return chooser;
      }
   public JFileChooser getOutputFileChooser(String key, FileFilter[] filters)
      {
      JFileChooser chooser = outputFileChoosers.get(key);
      if (chooser == null)
         {
         chooser = makeFileChooser();
         outputFileChoosers.put(key, chooser);
         }
      setChoosableFilters(filters,chooser);
      initCurrentDirectory(chooser);
      return chooser;
      }

   /**
    * Make a single-selection file chooser for files only
    */
	private JFileChooser makeFileChooser()
		{
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setMultiSelectionEnabled(false);
		// The accept-all filter is kept and survives resetChoosableFileFilters().
		chooser.setAcceptAllFileFilterUsed(true);
      return chooser;
		}

    /**
     * Add the given filters to the chooser, clearing its filters first if reset, and select the last one given
     * @param filters
     * @param chooser
     */
   private void setChoosableFilters(Iterable<FileFilter> filters, JFileChooser chooser, boolean reset)
      {
      // Reset happens before adding, so with an empty list only the accept-all filter remains.
      if (reset) {chooser.resetChoosableFileFilters();}
      // A null list adds nothing and, without reset, leaves the chooser's filters unchanged.
      if (filters != null)
      	{
      	FileFilter current = null;
      	for (FileFilter f : filters)
      		{
      		chooser.addChoosableFileFilter(f);
      		current = f;
      		}
      	// The last filter passed becomes the selected one; with none passed, the selection is left
      	// as it was.
      	if (current != null) { chooser.setFileFilter(current); }
      	}
      }

    /**
     * Clear the chooser's filters and set to just the given filters, selecting the last one given
     * @param filters
     * @param chooser
     */
   private void setChoosableFilters(FileFilter[] filters, JFileChooser chooser)
      {
      // Always cleared, so a null or empty array leaves only the accept-all filter.
      chooser.resetChoosableFileFilters();
      if (filters != null)
      	{
      	FileFilter current = null;
      	for (FileFilter f : filters)
      		{
      		chooser.addChoosableFileFilter(f);
      		current = f;
      		}
      	if (current != null) { chooser.setFileFilter(current); }
      	}
      }
}
