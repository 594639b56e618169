package net.privozo.excel;

import static net.privozo.ui.SwingDriver.findAll;
import static net.privozo.ui.SwingDriver.onEdt;

import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * Test workbooks made with POI, and small helpers to drive Swing dialogs from a test thread.
 */
public class TestBooks {

    /**
     * Sheets "Data" (a title row with a numeric formula, a missing row, headings, three data rows
     * with a formula column, a blank row, a last row), "Empty" (no rows) and "Other" (boolean and
     * text formulas in its first row). Formulas are evaluated, so their cached results are set.
     */
    public static File create(File dir, String suffix) throws Exception {
        Workbook wb = ExcelUtil.createWorkbook("book" + suffix);
        Sheet data = wb.createSheet("Data");
        Row title = data.createRow(0);
        title.createCell(0).setCellValue("Report");
        title.createCell(1).setCellFormula("2*3");
        Row headings = data.createRow(2);
        String[] names = {"Name", "Qty", "Price", "Total"};
        for (int c = 0; c < names.length; c++) {
            headings.createCell(c).setCellValue(names[c]);
        }
        for (int r = 3; r < 6; r++) {
            Row row = data.createRow(r);
            row.createCell(0).setCellValue("item" + r);
            row.createCell(1).setCellValue(r);
            row.createCell(2).setCellValue(1.5);
            row.createCell(3).setCellFormula("B" + (r + 1) + "*C" + (r + 1));
        }
        data.createRow(6).createCell(0, Cell.CELL_TYPE_BLANK);
        data.createRow(7).createCell(0).setCellValue("last");
        wb.createSheet("Empty");
        Sheet other = wb.createSheet("Other");
        Row first = other.createRow(0);
        first.createCell(0).setCellFormula("1<2");
        first.createCell(1).setCellFormula("\"x\"&\"y\"");
        other.createRow(1).createCell(0).setCellValue(7);
        wb.getCreationHelper().createFormulaEvaluator().evaluateAll();
        File file = new File(dir, "book" + suffix);
        try (FileOutputStream out = new FileOutputStream(file)) {
            wb.write(out);
        }
        return file;
    }

    /** Poll (on the event thread) until the condition holds; fail after 20 seconds. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!Boolean.TRUE.equals(onEdt(condition))) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            Thread.sleep(100);
        }
    }

    /** Wait for a showing dialog with the given title. */
    public static JDialog waitForDialog(String title) throws Exception {
        AtomicReference<JDialog> found = new AtomicReference<>();
        waitFor("dialog " + title, () -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) {
                    found.set((JDialog) w);
                    return true;
                }
            }
            return false;
        });
        return found.get();
    }

    /** The first button whose text starts with the given text. */
    public static AbstractButton button(Container root, String text) {
        for (AbstractButton b : findAll(root, AbstractButton.class)) {
            if (b.getText() != null && b.getText().startsWith(text)) {
                return b;
            }
        }
        throw new AssertionError("No button " + text);
    }

    /** Dispose every window, so no modal dialog is left open. */
    public static void disposeAll() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
    }
}
