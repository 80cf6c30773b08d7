/*
 * Persists objects as one Java-serialized file each under a "db" directory beneath the rm.root
 * system property, and keeps a lazily loaded map of AccessibleContainer instances keyed by member
 * class. Access builds file names from the class's simple name and an id. The singleton loads all
 * containers on its first get and creates missing ones. Its check uses the containers' reference
 * lists to delete unreferenced records. Backup and restore compress and replace the whole
 * directory, with restore taking a safety backup first and clearing the container map so the next
 * get reloads from disk.
 */
package de.fenravex.resultmanager.procs;

import de.fenravex.resultmanager.elements.AccessibleContainer;
import de.fenravex.resultmanager.elements.PersistenceAccess;
import de.fenravex.util.Files;
import de.fenravex.util.Logger;
import de.fenravex.util.Pool;
import de.fenravex.util.PoolMap;
import de.fenravex.util.Progressable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Writer;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * DatabaseProcessor manages persisted Persistable objects. See PersistenceAccess
 * for details.
 */
public class DatabaseProcessor {

    /**
     * Notified after a successful restore with the restored archive file.
     */
    public static interface RestoreListener {

        public void restored(File backup);
    }

    public static class Access implements PersistenceAccess {

        /**
         * Every record file ends with this extension; listIDs strips it to recover ids.
         */
        private static final String FILE_EXTENSION = ".yap";

        private File root;

        /**
         * Runs when the singleton is created, so a root directory that cannot be created makes
         * getInstance throw IllegalStateException.
         */
        private Access() {
            this.root = new File(System.getProperty("rm.root"), "db");
            if (!(root.exists()) && !root.mkdirs()) {
                throw new IllegalStateException("Cannot create database root directory " + root.getPath() + ", may be access problems on hdd");
            }
            try {
                // Failure to resolve the canonical path only suppresses this log line.
                Logger.getInstance().info(this, "Using data base at " + this.root.getCanonicalPath());
            } catch (IOException ignore) {
            }
        }

        public Persistable load(Class<? extends Persistable> c, String id) throws IOException {
            Persistable p = null;
            FileInputStream fis = null;
            ObjectInputStream ois = null;
            File f = getFile(c, id);
            // A missing record fails early with a plain IOException naming the path.
            if (!f.exists()) {
                throw new IOException("Cannot load record file " + f.getPath() + ", file does not exist");
            }
            try {
                fis = new FileInputStream(f);
                ois = new ObjectInputStream(fis);
                p = (Persistable) ois.readObject();
            } catch (Exception e) {
                Logger.getInstance().error(DatabaseProcessor.singleton, "Loading of record file " + f.getPath() + " failed", e);
                throw new IOException("Cannot load record file " + f.getPath() + ", cause " + e.getClass().getName() + ": " + e.getMessage());
            } finally {
                if (fis != null) {
                    fis.close();
                }
                if (ois != null) {
                    ois.close();
                }
            }
            // Requires the exact requested class; an instance of a subclass is rejected too.
            if (!p.getClass().equals(c)) {
                throw new IOException("Class mismatch: record " + id + " has " + p.getClass().getName() + ", requested was " + c.getName());
            }
            Logger.getInstance().debug(this, "Loaded " + p.getName() + " from " + f.getName());
            return p;
        }

        public void save(Persistable p) throws IOException {
            File f = getFile(p.getClass(), p.getID());
            // An existing file is overwritten in full by the new serialized content.
            if (!f.exists() && !f.createNewFile()) {
                throw new IOException("Cannot create record file " + f.getPath() + ", may be access problems on hdd");
            }
            FileOutputStream fos = null;
            ObjectOutputStream oos = null;
            try {
                fos = new FileOutputStream(f);
                oos = new ObjectOutputStream(fos);
                oos.writeObject(p);
                oos.flush();
            } catch (Exception e) {
                Logger.getInstance().error(DatabaseProcessor.singleton, "Saving of record file " + f.getPath() + " failed", e);
                throw new IOException("Cannot save record file " + f.getPath() + ", cause " + e.getClass().getName() + ": " + e.getMessage());
            } finally {
                if (fos != null) {
                    fos.close();
                }
                if (oos != null) {
                    oos.close();
                }
            }
            Logger.getInstance().debug(this, "Saved " + p.getName() + " to " + f.getName());
        }

        public void remove(Class<? extends Persistable> c, String id) throws IOException {
            // Removing a container also drops the first cached container with that id, so a later
            // get no longer returns it.
            if (c == AccessibleContainer.class) {
                Iterator it = DatabaseProcessor.singleton.loaded.values().iterator();
                while (it.hasNext()) {
                    AccessibleContainer cont = (AccessibleContainer) it.next();
                    if (cont.getID().equals(id)) {
                        it.remove();
                        break;
                    }
                }
            }
            File f = getFile(c, id);
            if (!f.exists()) {
                throw new IOException("Record " + id + " does not exist, cannot remove");
            }
            // Deletion failure is reported as IOException; by then the cache entry above is
            // already gone.
            if (!f.delete()) {
                throw new IOException("Cannot remove record " + id + ", may be access problems on hdd");
            }
            Logger.getInstance().debug(this, "Removed " + f.getName());
        }

        private File getFile(Class<? extends Persistable> c, String id) throws IOException {
            // Example: class a.b.Outer$Inner with id 7 maps to Inner_7.yap in root.
            String fn = getPrefix(c) + "_" + id;
            return new File(root.getPath() + System.getProperty("file.separator") + fn + FILE_EXTENSION);
        }

        private Collection<String> listIDs(Class<? extends Persistable> c) throws IOException {
            String prefix = getPrefix(c);
            Collection<String> ids = new Pool<String>();
            // Only the first underscore splits prefix from id, so ids may contain underscores:
            // "Inner_7.yap" yields id "7" for prefix Inner.
            for (String str : root.list()) {
                int us = str.indexOf('_');
                if (str.substring(0, us).equals(prefix)) {
                    ids.add(str.substring(us + 1, str.indexOf(FILE_EXTENSION)));
                }
            }
            return ids;
        }

        private String getPrefix(Class<? extends Persistable> c) {
            String s = c.getName();
            // Cuts after the last '.' or '$', so nested and top-level classes with the same simple
            // name share a prefix.
            return s.substring(Math.max(s.lastIndexOf('.'), s.lastIndexOf('$')) + 1);
        }
    }

    private static DatabaseProcessor singleton;

    /**
     * Lazily created under the class lock; creating it also creates Access and its root directory.
     */
    public static synchronized DatabaseProcessor getInstance() {
        if (singleton == null) {
            singleton = new DatabaseProcessor();
        }
        return singleton;
    }

    private Access access = new Access();

    /**
     * Null until the first get and again after restore; keys are each container's member class.
     */
    private Map<Class<? extends PersistenceAccess.Accessible>, AccessibleContainer> loaded;

    /**
     * Created on the first addRestoreListener.
     */
    private Collection<RestoreListener> restoreListeners;

    private DatabaseProcessor() {
    }

    public synchronized <T extends PersistenceAccess.Accessible> AccessibleContainer<T> get(Class<T> c) throws IOException {
        // The first call loads every stored AccessibleContainer and connects it to access before
        // caching it.
        if (loaded == null) {
            loaded = new PoolMap<Class<? extends PersistenceAccess.Accessible>, AccessibleContainer>();
            for (String id : access.listIDs(AccessibleContainer.class)) {
                AccessibleContainer<T> cont = (AccessibleContainer<T>) access.load(AccessibleContainer.class, id);
                cont.setPersistenceAccess(access);
                loaded.put(cont.getMemberClass(), cont);
            }
        }
        AccessibleContainer<T> ret = loaded.get(c);
        // A class without a container gets a new one, saved at once so the next load finds it.
        if (ret == null) {
            ret = new AccessibleContainer<T>(c, access);
            ret.save();
            loaded.put(c, ret);
        }
        return ret;
    }

    /**
     * Checks database integrity. Runs over all loaded containers and lets them
     * check their referenced objects. All unreferenced objects not used by any
     * container are removed from database.
     */
    public void check(Writer status, Progressable p) throws IOException, InterruptedException {
        // Before get has loaded any containers there is nothing to compare against, so check stops
        // after a status message.
        if (loaded == null) {
            status.write("No containers initialized, abort check process");
            return;
        }
        Map<Class<? extends PersistenceAccess.Persistable>, Collection<String>> ids = new PoolMap<Class<? extends PersistenceAccess.Persistable>, Collection<String>>();
        // The progress maximum is the number of files in root.
        p.setMaximum(access.root.list().length);
        p.setValue(0);
        for (AccessibleContainer c : loaded.values()) {
            status.write("Checking container " + c.getName() + " ...");
            // Modified containers are saved first so the stored state matches what check inspects.
            if (c.isModified()) {
                c.save();
            }
            // Each container adds the ids it references, per class, to ids.
            c.check(status, p, ids);
        }
        for (Map.Entry<Class<? extends PersistenceAccess.Persistable>, Collection<String>> entry : ids.entrySet()) {
            // Only classes some container reported are scanned; stored ids minus referenced ids
            // are deleted.
            Collection<String> stored = access.listIDs(entry.getKey());
            stored.removeAll(entry.getValue());
            for (String str : stored) {
                status.write("Found unused instance of " + entry.getKey().getName() + ", id " + str + ", remove it ...");
                access.remove(entry.getKey(), str);
            }
        }
    }

    /**
     * Backups the complete database into a compressed file.
     */
    public void backup(File f, Progressable p) throws IOException, InterruptedException {
        int dotIndex = f.getName().indexOf('.');
        // The name part before the first dot needs at least three characters: "ab.zip" and "ab"
        // are rejected, while "abc.zip" is accepted.
        if ((dotIndex == -1 && f.getName().length() < 3) || (dotIndex >= 0 && dotIndex < 3)) {
            throw new IOException("Name too short");
        }
        Files.compress(f, access.root, p);
    }

    /**
     * Restores the complete database from a compressed file. All Accessible
     * objects in memory which were not saved yet will be obsolete, e.g. will
     * differ from data persisted to database.
     */
    public void restore(File f, Progressable p) throws IOException, InterruptedException {
        // The temp prefix appends "bak" to the archive name, which meets createTempFile's
        // three-character minimum.
        File backup = File.createTempFile(f.getName() + "bak", "bak");
        // Safety copy of the current database, taken before anything is deleted.
        backup(backup, p);
        try {
            for (File del : access.root.listFiles()) {
                if (!del.delete()) {
                    throw new IllegalStateException("Cannot delete file " + del.getName() + " from db");
                }
            }
            Files.decompress(f, access.root, p);
            // Dropping the cache makes the next get reload containers from the restored files.
            loaded = null;
            if (restoreListeners != null) {
                for (RestoreListener l : restoreListeners) {
                    try {
                        // A listener failure is logged and does not undo the restore.
                        l.restored(f);
                    } catch (Exception e) {
                        Logger.getInstance().warn(this, "Error when notifying listener", e);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure wipes the partial state and unpacks the safety copy before rethrowing
            // the original exception.
            for (File del : access.root.listFiles()) {
                del.delete();
            }
            Files.decompress(backup, access.root);
            throw e;
        } finally {
            // The temporary backup is deleted on success and on failure alike.
            backup.delete();
        }
    }

    public void addRestoreListener(RestoreListener l) {
        if (restoreListeners == null) {
            // A HashSet, so adding the same listener twice registers it once.
            restoreListeners = new HashSet<RestoreListener>();
        }
        restoreListeners.add(l);
    }

    public void removeRestoreListener(RestoreListener l) {
        if (restoreListeners != null) {
            restoreListeners.remove(l);
        }
    }

}
