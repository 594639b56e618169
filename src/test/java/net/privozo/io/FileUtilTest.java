/*
 * Tests file and stream helpers against a JUnit temporary folder. It covers relative path
 * building, reading lines with comment filtering and an early stop, byte copying that a
 * CancelChecker can interrupt, renaming over an existing file with a timestamped backup, and
 * helpers for file names and suffixes. Each test writes its own input, so no test depends on
 * another's files.
 */
package net.privozo.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.privozo.util.CancelChecker;
import net.privozo.util.LineVisitor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileUtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void relativePaths() {
        // From /a/b/c to /a/x the common part is /a, so the result climbs two levels and then goes
        // down into x; each result ends with the separator.
        assertEquals("../../x/", FileUtil.getRelativePathFromBaseToTarget("/a/b/c", "/a/x", "/"));
        // A target below the base gets a leading ./ rather than a bare path.
        assertEquals("./c/d/", FileUtil.getRelativePathFromBaseToTarget("/a/b", "/a/b/c/d", "/"));
        assertEquals("../", FileUtil.getRelativePathFromBaseToTarget("/a/b/c", "/a/b", "/"));
    }

    @Test
    public void targetOnAnotherDriveIsReturnedAsIs() {
        // Two different drive letters share no root, so no relative path exists and the target
        // comes back unchanged.
        assertEquals("D:\\b", FileUtil.getRelativePathFromBaseToTarget("C:\\a", "D:\\b", "\\"));
    }

    @Test
    public void linesAreVisitedUntilTheVisitorStops() throws Exception {
        File f = tmp.newFile("in.txt");
        Files.write(f.toPath(), Arrays.asList("# comment", "  one ", "", "two", "three"), StandardCharsets.UTF_8);
        // The expected list shows the comment line skipped, the spaces around one trimmed and the
        // empty line dropped; reading stops once two lines are kept, so three is never loaded.
        assertEquals(Arrays.asList("one", "two"), IOUtil.loadNonCommentLinesFrom(f, "#", 2));
        final List<String> seen = new ArrayList<>();
        // readLines passes each raw, untrimmed line to the visitor and returns false because the
        // visitor asked to stop at two.
        assertFalse(FileUtil.readLines(f, new LineVisitor() {
            @Override
            public boolean visitLine(String line) {
                seen.add(line);
                return !line.equals("two");
            }
        }));
        assertEquals(Arrays.asList("# comment", "  one ", "", "two"), seen);
        // A visitor that never stops lets the URL variant read to the end, which it reports as
        // true.
        assertTrue(IOUtil.readLines(f.toURI().toURL(), line -> true));
    }

    @Test
    public void copyStopsWhenCancelled() throws Exception {
        byte[] data = new byte[10000];
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        final int[] checks = {0};
        // The one-slot array lets the lambda count its calls; it cancels on the third.
        CancelChecker cancelOnThird = () -> ++checks[0] >= 3;
        // With 1000-byte chunks, the third check cancels after two chunks, so 2000 bytes reach the
        // output and -1 marks the cancellation.
        assertEquals(-1, IOUtil.copy(new ByteArrayInputStream(data), out, 1000, false, cancelOnThird));
        assertEquals(2000, out.size());
        out.reset();
        // A checker that never cancels lets all 10000 bytes through, and the count is returned.
        assertEquals(10000, IOUtil.copy(new ByteArrayInputStream(data), out, () -> false));
        assertEquals(10000, out.size());
    }

    @Test
    public void renameKeepsABackupAndFileNames() throws Exception {
        File src = tmp.newFile("new.txt");
        File target = tmp.newFile("data.txt");
        Files.write(src.toPath(), "new".getBytes());
        Files.write(target.toPath(), "old".getBytes());
        IOUtil.rename(src, target);
        assertEquals("new", new String(Files.readAllBytes(target.toPath())));
        // The backup keeps the target's name plus groups of 8, 6 and 3 digits, and exactly one
        // must exist, holding the old content.
        File[] backups = tmp.getRoot().listFiles((d, n) -> n.matches("data\\.txt-\\d{8}-\\d{6}_\\d{3}"));
        assertEquals(1, backups.length);
        assertEquals("old", new String(Files.readAllBytes(backups[0].toPath())));
        assertFalse(src.exists());

        assertEquals("report.csv", FileUtil.replaceSuffix(new File("report.txt"), ".csv").getName());
        // The suffix check ignores case, so a name already ending in .XLSX is kept as it is.
        assertEquals("a.XLSX", FileUtil.ensureEndsWith(new File("a.XLSX"), ".xlsx").getName());
        // Only the last suffix is returned, lower-cased and with its dot.
        assertEquals(".gz", FileUtil.getLowcaseSuffix("x.tar.GZ"));
        assertEquals("a_b_c", FileUtil.replaceInvalidWindowsFilenameChars("a/b:c", "_"));
        assertTrue(FileUtil.isMicrosoftWindowsShortcut(new File("x.LNK")));
    }
}
