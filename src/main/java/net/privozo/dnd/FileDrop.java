/*
 * Callback that receives dropped files together with the target component and the drop location
 * details.
 */
package net.privozo.dnd;

import java.awt.Component;
import java.io.File;
import java.util.List;

public interface FileDrop {
    void dropFiles(final Component comp, final List<File> files,
            final DropLocationInfo debug);
}
