/*
 * Keeps a VersionedData object in sync with a JSON file named by the subclass's DataFile
 * annotation. Loads read the copy under filesDir first and fall back to a second source, either at
 * once through load or in the background through startLoad and LoadCallback. save posts a
 * main-thread task that serializes the data and hands it to FileUtils.saveAsync; SaveCallback then
 * reports completion, so a save requested in the meantime is rerun. flags holds bit 1 loaded, bit
 * 2 read-only and bit 4, which is passed to saveAsync.
 */
package com.welnetra.data;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.welnetra.base.Asserts;
import com.welnetra.base.d.model.ElementAdapter;
import com.welnetra.base.util.FileUtils;
import com.welnetra.base.util.Reflect;
import com.welnetra.base.util.StreamTask;
import com.welnetra.data.io.ChunkedWriter;
import com.welnetra.data.json.GsonHolder;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class PersistentData<T extends VersionedData> extends DirtyTrackedData {
    /**
     * Main-looper handler, so the save task and its serialize call run on the main thread.
     */
    private static final Handler mainHandler;
    protected T data;
    private int flags;
    private LoadCallback loader;
    SaveCallback saveCallback;
    private ElementAdapter saveListener;
    final Class<T> dataClass;
    /**
     * Set when startLoad is called during a load; LoadCallback.applyData then loads again.
     */
    AtomicBoolean pendingSave;
    boolean loading;
    /**
     * scheduled means a save was requested but its task has not yet serialized the data; saving
     * means a save task is posted or still writing.
     */
    boolean scheduled;
    boolean saving;
    private final Runnable loadTask;

    private static native byte[] nativeGetConfigInfo();

    public void setLoaded() {
        this.flags |= 1;
    }

    public boolean isLoaded() {
        return (this.flags & 1) != 0;
    }

    public void setReadOnly() {
        this.flags |= 2;
    }

    public boolean isReadOnly() {
        return (this.flags & 2) != 0;
    }

    private boolean hasAsyncFlag() {
        return (this.flags & 4) != 0;
    }

    protected PersistentData(Class<T> cls) {
        this.pendingSave = new AtomicBoolean();
        this.loading = false;
        this.scheduled = false;
        this.saving = false;
        this.loadTask = new Runnable() {
            @Override
            public void run() {
                if (PersistentData.this.saveCallback == null) {
                    PersistentData.this.saveCallback = new SaveCallback(PersistentData.this);
                }
                PersistentData.this.onBeforeSave();
                // Serializing here, before the async write, snapshots the data as it is when the
                // task runs.
                FileUtils.saveAsync(FileUtils.joinPaths(new String[]{FileUtils.filesDir, getFileName()}), PersistentData.this.hasAsyncFlag(), PersistentData.this.saveCallback, new Object[]{PersistentData.this.data.serialize()});
                // Cleared after the snapshot, so a save() made after this point sets it again and
                // onSaveFinished reposts the task.
                PersistentData.this.scheduled = false;
            }
        };
        this.dataClass = cls;
    }

    public T getData() {
        return this.data;
    }

    @Override
    public void startLoad() {
        // A load is already in flight, so the request is remembered instead of starting a second
        // one.
        if (this.loading) {
            this.pendingSave.set(true);
            return;
        }
        this.loading = true;
        if (this.loader == null) {
            this.loader = new LoadCallback(this);
        }
        // Once setLoaded has been called, only source 2 is read; otherwise the filesDir copy is
        // tried first, with source 2 as the fallback.
        if (isLoaded()) {
            FileUtils.loadAsync(2, getFileName(), this.loader, new Object[]{this.dataClass});
        } else {
            new StreamTask<>(this.loader).addSource(1, FileUtils.joinPaths(new String[]{FileUtils.filesDir, getFileName()})).addSource(2, getFileName()).execute(this.dataClass);
        }
    }

    /**
     * Reads the data at once, from the filesDir copy or else the asset, without marking it dirty;
     * a missing or unreadable file gives a new dataClass instance.
     */
    public void load() {
        if (this.loader == null) {
            this.loader = new LoadCallback(this);
        }
        InputStream stream = FileUtils.openStream(1, FileUtils.joinPaths(new String[]{FileUtils.filesDir, getFileName()}));
        if (stream == null) {
            stream = FileUtils.openStream(2, getFileName());
        }
        this.data = (T) this.loader.parseStream(stream, this.dataClass);
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
            }
        }
    }

    protected String[] getKeySuffixes() {
        return null;
    }

    // File name from the DataFile annotation, followed by any non-empty key suffixes.
    private String getFileName() {
        String fileName = null;
        boolean valid = true;
        for (Annotation annotation : getClass().getAnnotations()) {
            if (annotation.annotationType().getSimpleName().equals("DataFile")) {
                // dir and name are read by reflection, so any annotation whose simple name is
                // DataFile works, whatever its package.
                fileName = FileUtils.joinPaths(new String[]{(String) Reflect.invokeMethod(annotation, "dir", new Object[0]), (String) Reflect.invokeMethod(annotation, "name", new Object[0])});
                break;
            }
        }
        if (TextUtils.isEmpty(fileName)) {
            valid = false;
        }
        // A class without the annotation, or one whose joined name is empty, fails this check.
        Asserts.checkArgument(valid);
        String[] keySuffixes = getKeySuffixes();
        if (keySuffixes != null) {
            // Empty suffixes are skipped: a base name cfg/user with suffixes {"42", "", "b"} gives
            // cfg/user_42_b.
            for (String suffix : keySuffixes) {
                if (!TextUtils.isEmpty(suffix)) {
                    fileName = fileName + "_" + suffix;
                }
            }
        }
        return fileName;
    }

    public void save() {
        Asserts.checkState(!isReadOnly());
        // Nothing is written unless the data is dirty; while a save is running, this only sets
        // scheduled, so that onSaveFinished starts one more.
        if (this.isDirty() && !this.scheduled) {
            this.scheduled = true;
            if (!this.saving) {
                this.saving = true;
                mainHandler.post(this.loadTask);
            }
        }
    }

    protected void onBeforeSave() {
    }

    protected void onSaveFinished() {
        // Any number of save() calls made during the write set scheduled only once, so one more
        // save runs with the newer data.
        if (this.scheduled) {
            this.saving = true;
            mainHandler.post(this.loadTask);
        }
        if (this.saveListener != null) {
            this.saveListener.fire();
        }
    }

    static <T extends VersionedData> T readData(InputStream inputStream, Type type) {
        T result = null;
        try {
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            result = VersionedData.deserialize(inputStreamReader, type);
            inputStreamReader.close();
            return result;
        } catch (Throwable error) {
            // If Asserts.rethrow returns instead of throwing, the caller receives null and
            // LoadCallback substitutes a new instance.
            Asserts.rethrow(error);
            return null;
        }
    }

    static void writeData(OutputStream outputStream, Object obj) {
        ChunkedWriter chunkedWriter = new ChunkedWriter(new OutputStreamWriter(outputStream));
        try {
            chunkedWriter.write((String) obj);
        } catch (IOException ex) {
        } catch (Throwable th) {
            try {
                chunkedWriter.close();
            } catch (IOException ex) {
            }
            throw th;
        }
        try {
            chunkedWriter.close();
        } catch (IOException ex) {
        }
    }

    static {
        // The Gson serializer must be set before any VersionedData is read or written, so it is
        // installed when this class is initialized.
        VersionedData.setSerializer(GsonHolder.gson);
        mainHandler = new Handler(Looper.getMainLooper());
    }
}
