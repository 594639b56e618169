/*
 * Checks that one FileChooserFactory hands out cached choosers keyed by a name and a kind (input,
 * output, directory), seeded with the directory set beforehand, and that its static filters and
 * name normalising behave as the test expects.
 */
package net.privozo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import org.junit.Test;

public class FileChooserFactoryTest {

    /** One chooser per key and kind, remembered directory, filters, name normalising. */
    @Test
    public void choosersPerKeyWithDirectoryAndFilters() throws Exception {
        FileChooserFactory factory = new FileChooserFactory();
        File dir = Files.createTempDirectory("fcf").toFile();
        File file = new File(dir, "data.txt");
        assertTrue(file.createNewFile());
        // Given a file rather than a directory, the factory is expected to start choosers in that
        // file's parent, as the assertion on dir below shows.
        factory.setCurrentDir(file);

        JFileChooser input = factory.getInputFileChooser("load");
        assertSame(input, factory.getInputFileChooser("load"));
        // The same key with another kind yields a different chooser, so the cache is per key and
        // kind.
        assertNotSame(input, factory.getOutputFileChooser("load"));
        assertEquals(dir.getCanonicalFile(), input.getCurrentDirectory().getCanonicalFile());
        assertEquals(JFileChooser.DIRECTORIES_ONLY, factory.getDirectoryChooser("load").getFileSelectionMode());

        List<FileFilter> filters = Arrays.asList(FileChooserFactory.TXT_FILE_FILTER, FileChooserFactory.CSV_FILE_FILTER);
        JFileChooser output = factory.getOutputFileChooser("save", filters, true);
        assertSame(FileChooserFactory.CSV_FILE_FILTER, output.getFileFilter());
        // Two filters are passed in but three are choosable, so the factory adds one of its own.
        assertEquals(3, output.getChoosableFileFilters().length);

        // A name with no extension gets .txt from the TXT filter appended.
        assertEquals(new File(dir, "report.txt"),
                FileChooserFactory.normaliseFilenameForFilter(new File(dir, "report"), FileChooserFactory.TXT_FILE_FILTER));
        assertTrue(FileChooserFactory.EXCEL_NEWXLS_FILE_FILTER.accept(new File(dir, "template.xlt")));
    }
}
