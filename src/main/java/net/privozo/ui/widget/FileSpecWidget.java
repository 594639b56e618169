package net.privozo.ui.widget;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileFilter;

import org.apache.commons.collections15.Transformer;

import net.privozo.dnd.DropLocationInfo;
import net.privozo.dnd.FileDrop;
import net.privozo.dnd.FileListTransferHandler;
import net.privozo.ui.FileChooserFactory;

/**
 * A label, a path field and a Browse button for choosing one file or directory.
 * A file can also be typed in, or dropped onto the field.
 * The last directory used is kept in the system property named by lastFileTypeProperty, if given.
 */
public class FileSpecWidget extends JPanel {

    /** What kind of chooser Browse opens. */
    public enum Mode {
        InputFile, OutputFile, Directory
    }

    private final Window owner;
    private final String lastFileTypeProperty;
    private final FileChooserFactory fileChooserFactory;
    private final String chooserKey;
    private final Mode mode;
    private final List<FileFilter> fileFilters;
    private final JTextField pathField = new JTextField(30);
    private File lastDirectory;
    private FileFilter chosenFileFilter;
    private Transformer<File, File> droppedFileTransformer;

    /**
     * @param owner owner of the chooser dialog
     * @param label label shown before the path field; may be null
     * @param lastFileTypeProperty name of the system property that remembers the last directory; may be null
     * @param fileChooserFactory gives the chooser
     * @param chooserKey the factory's key for the chooser
     * @param mode the kind of chooser
     * @param fileFilters the filters offered by the chooser; may be null
     */
    public FileSpecWidget(Window owner, JLabel label, String lastFileTypeProperty,
            FileChooserFactory fileChooserFactory, String chooserKey, Mode mode, List<FileFilter> fileFilters) {
        super(new BorderLayout(4, 0));
        this.owner = owner;
        this.lastFileTypeProperty = lastFileTypeProperty;
        this.fileChooserFactory = fileChooserFactory;
        this.chooserKey = chooserKey;
        this.mode = mode;
        this.fileFilters = fileFilters == null ? new ArrayList<FileFilter>() : fileFilters;
        if (lastFileTypeProperty != null && System.getProperty(lastFileTypeProperty) != null) {
            lastDirectory = new File(System.getProperty(lastFileTypeProperty));
        }

        if (label != null) {
            add(label, BorderLayout.WEST);
        }
        add(pathField, BorderLayout.CENTER);
        add(new JButton(new AbstractAction("Browse...") {
            @Override
            public void actionPerformed(ActionEvent e) {
                browse();
            }
        }), BorderLayout.EAST);

        pathField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                fireStateChanged();
            }
            @Override
            public void removeUpdate(DocumentEvent e) {
                fireStateChanged();
            }
            @Override
            public void changedUpdate(DocumentEvent e) {
                fireStateChanged();
            }
        });

        FileListTransferHandler transferHandler = new FileListTransferHandler(new FileDrop() {
            @Override
            public void dropFiles(Component comp, List<File> files, DropLocationInfo debug) {
                if (!files.isEmpty()) {
                    File file = files.get(0);
                    if (droppedFileTransformer != null) {
                        file = droppedFileTransformer.transform(file);
                    }
                    if (file != null) {
                        setFile(file);
                    }
                }
            }
        });
        pathField.setTransferHandler(transferHandler);
        setTransferHandler(transferHandler);
    }

    /**
     * Open the chooser; an approved choice becomes the file.
     */
    private void browse() {
        JFileChooser chooser;
        if (mode == Mode.Directory) {
            chooser = fileChooserFactory.getDirectoryChooser(chooserKey);
        } else if (mode == Mode.InputFile) {
            chooser = fileChooserFactory.getInputFileChooser(chooserKey, fileFilters, true);
        } else {
            chooser = fileChooserFactory.getOutputFileChooser(chooserKey, fileFilters, true);
        }
        if (lastDirectory != null) {
            chooser.setCurrentDirectory(lastDirectory);
        }
        File file = getFile();
        if (file != null) {
            chooser.setSelectedFile(file);
        }
        int answer = mode == Mode.OutputFile ? chooser.showSaveDialog(owner) : chooser.showOpenDialog(owner);
        if (answer == JFileChooser.APPROVE_OPTION && chooser.getSelectedFile() != null) {
            file = chooser.getSelectedFile();
            if (mode != Mode.Directory) {
                chosenFileFilter = chooser.getFileFilter();
                if (mode == Mode.OutputFile) {
                    file = FileChooserFactory.normaliseFilenameForFilter(file, chosenFileFilter);
                }
            }
            setFile(file);
        }
    }

    /**
     * @return the file in the path field, or null when it is blank
     */
    public File getFile() {
        String path = pathField.getText().trim();
        return path.isEmpty() ? null : new File(path);
    }

    /**
     * Show this file in the path field and remember its directory.
     * @param file the file; null clears the field
     */
    public void setFile(File file) {
        pathField.setText(file == null ? "" : file.getPath());
        if (file != null) {
            File dir = mode == Mode.Directory ? file : file.getAbsoluteFile().getParentFile();
            if (dir != null) {
                setLastDirectory(dir);
            }
        }
    }

    /**
     * @param lastDirectory the directory the chooser starts in
     */
    public void setLastDirectory(File lastDirectory) {
        this.lastDirectory = lastDirectory;
        if (lastFileTypeProperty != null) {
            System.setProperty(lastFileTypeProperty, lastDirectory.getPath());
        }
    }

    /**
     * @param droppedFileTransformer alters a dropped file before it is used; may be null
     */
    public void setDroppedFileTransformer(Transformer<File, File> droppedFileTransformer) {
        this.droppedFileTransformer = droppedFileTransformer;
    }

    public void addChangeListener(ChangeListener l) {
        listenerList.add(ChangeListener.class, l);
    }

    private void fireStateChanged() {
        ChangeEvent event = new ChangeEvent(this);
        for (ChangeListener l : listenerList.getListeners(ChangeListener.class)) {
            l.stateChanged(event);
        }
    }

    /**
     * The filter the user picked in the chooser if it accepts the file; otherwise the first of
     * the filters that accepts the file, or else the first filter.
     * @return the filter, or null when there are no filters
     */
    public FileFilter getSelectedFileFilter() {
        File file = getFile();
        if (chosenFileFilter != null && (file == null || chosenFileFilter.accept(file))) {
            return chosenFileFilter;
        }
        if (file != null) {
            for (FileFilter filter : fileFilters) {
                if (filter.accept(file)) {
                    return filter;
                }
            }
        }
        return fileFilters.isEmpty() ? null : fileFilters.get(0);
    }
}
