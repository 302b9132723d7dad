/* Stand-in for the vendor's model download server (not available): "downloading" a model copies
 * the file of that name from the folder named by the system property beauty.model.source into
 * <app files dir>/models/. A model already there counts as obtained. */
package com.immomo.resdownloader.manager;

import com.immomo.resdownloader.ResourceCallbackAdapter;
import com.mm.mmutil.app.AppContext;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public final class ModelResourceManager {
    private static final ModelResourceManager INSTANCE = new ModelResourceManager();

    private ModelResourceManager() {
    }

    public static ModelResourceManager getInstance() {
        return INSTANCE;
    }

    /** The model in the app's folder, or null when it is not there. */
    public File getResource(String name) {
        File file = new File(modelDir(), name);
        return file.isFile() ? file : null;
    }

    /** Copies the named models on the calling thread; onSuccess only when every one was obtained. */
    public void loadSource(ResourceCallbackAdapter callback, String... names) {
        boolean all = true;
        for (String name : names) {
            all &= fetch(name);
        }
        if (all && callback != null) {
            callback.onSuccess();
        }
    }

    private synchronized boolean fetch(String name) {
        if (getResource(name) != null) {
            return true;
        }
        String source = System.getProperty("beauty.model.source");
        File src = source == null ? null : new File(source, name);
        if (src == null || !src.isFile()) {
            return false;
        }
        File dir = modelDir();
        File tmp = new File(dir, name + ".part");
        try {
            Files.createDirectories(dir.toPath());
            Files.copy(src.toPath(), tmp.toPath(), StandardCopyOption.REPLACE_EXISTING);
            Files.move(tmp.toPath(), new File(dir, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            tmp.delete();
            return false;
        }
    }

    private static File modelDir() {
        return new File(AppContext.getContext().getFilesDir(), "models");
    }
}
