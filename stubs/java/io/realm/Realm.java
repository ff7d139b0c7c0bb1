/*
 * Stand-in for Realm Java's io.realm.Realm. Realm's AAR carries native code built for Android only
 * and cannot run on the JVM that hosts the app, so io.realm is replaced by a small in-process object
 * store with the calls the app makes.
 */
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.realm.annotations.PrimaryKey;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * One open database file. Each model class has a table of live objects keyed by its @PrimaryKey
 * field; queries hand out those objects themselves, so changes made to them inside a transaction
 * are kept. Every commit writes all tables to the file (schema version, then the tables, with
 * java.io serialization); the first getInstance for a file in a process reads it back. All threads
 * share one instance per file, and a lock lets one thread at a time write or read it.
 */
public class Realm {
    private static File filesDir;
    private static final Map<File, Realm> instances = new HashMap<>();

    private final RealmConfiguration configuration;
    private final ReentrantLock lock = new ReentrantLock();
    private LinkedHashMap<Class<?>, LinkedHashMap<Object, RealmObject>> tables;

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
        tables = read();
    }

    /**
     * Remembers the app's files dir, where RealmConfiguration.Builder puts the database files.
     */
    public static void init(Context context) {
        filesDir = context.getFilesDir();
    }

    static File getFilesDir() {
        return filesDir;
    }

    /**
     * The store of the configuration's file, read from that file the first time it is asked for.
     */
    public static synchronized Realm getInstance(RealmConfiguration configuration) {
        Realm realm = instances.get(configuration.getFile());
        if (realm == null) {
            realm = new Realm(configuration);
            instances.put(configuration.getFile(), realm);
        }
        return realm;
    }

    /**
     * Drops this store from memory; the next getInstance reads the file again, as a restarted app
     * would. Objects taken from it before are no longer stored ones.
     */
    public void close() {
        synchronized (Realm.class) {
            instances.remove(configuration.getFile());
        }
    }

    /**
     * Every thread reads the one shared store, so each read already sees the latest commit and
     * there is nothing to switch on or off.
     */
    public void setAutoRefresh(boolean autoRefresh) {
    }

    public void beginTransaction() {
        lock.lock();
    }

    /**
     * Stores the models added to stored objects' RealmLists since the last commit (upserted by
     * primary key, as a managed RealmList does), then writes every table to the file.
     */
    public void commitTransaction() {
        try {
            for (LinkedHashMap<Object, RealmObject> table : new ArrayList<>(tables.values())) {
                for (RealmObject object : new ArrayList<>(table.values())) {
                    storeListChildren(object);
                }
            }
            write();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Runs the transaction on the calling thread and commits it. If it throws, the store goes back
     * to what the file holds and the error is thrown on.
     */
    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (Throwable error) {
            tables = read();
            lock.unlock();
            throw error;
        }
        commitTransaction();
    }

    /**
     * Runs the transaction on a new thread, then calls onSuccess or onError on the main looper.
     */
    public void executeTransactionAsync(final Transaction transaction, final Transaction.OnSuccess onSuccess,
                                        final Transaction.OnError onError) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                executeTransaction(transaction);
                mainHandler.post(onSuccess::onSuccess);
            } catch (Throwable error) {
                mainHandler.post(() -> onError.onError(error));
            }
        }, "realm-async-transaction").start();
    }

    /**
     * Stores a copy of the object, or copies its fields into the stored object with the same
     * primary key, and does the same for every model in its RealmLists. Returns the stored object.
     */
    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        return (E) upsert(object);
    }

    public <E extends RealmObject> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> stored = new ArrayList<>();
        for (E object : objects) {
            stored.add(copyToRealmOrUpdate(object));
        }
        return stored;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> modelClass) {
        return new RealmQuery<>(this, modelClass);
    }

    /**
     * The stored objects of one class, in the order they were first stored.
     */
    @SuppressWarnings("unchecked")
    <E extends RealmObject> List<E> rows(Class<E> modelClass) {
        lock.lock();
        try {
            return new ArrayList<>((Collection<E>) table(modelClass).values());
        } finally {
            lock.unlock();
        }
    }

    void delete(RealmObject object) {
        table(object.getClass()).remove(get(primaryKey(object.getClass()), object), object);
    }

    private LinkedHashMap<Object, RealmObject> table(Class<?> modelClass) {
        return tables.computeIfAbsent(modelClass, c -> new LinkedHashMap<>());
    }

    private RealmObject upsert(RealmObject object) {
        Class<? extends RealmObject> modelClass = object.getClass();
        LinkedHashMap<Object, RealmObject> table = table(modelClass);
        Object key = get(primaryKey(modelClass), object);
        RealmObject stored = table.get(key);
        if (stored == object) {
            return stored;
        }
        if (stored == null) {
            try {
                stored = modelClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create " + modelClass.getName(), e);
            }
            table.put(key, stored);
        }
        for (Field field : fields(modelClass)) {
            Object value = get(field, object);
            if (value instanceof RealmList) {
                RealmList<Object> children = new RealmList<>();
                for (Object child : (RealmList<?>) value) {
                    children.add(child instanceof RealmObject ? upsert((RealmObject) child) : child);
                }
                value = children;
            }
            set(field, stored, value);
        }
        return stored;
    }

    @SuppressWarnings("unchecked")
    private void storeListChildren(RealmObject object) {
        for (Field field : fields(object.getClass())) {
            Object value = get(field, object);
            if (value instanceof RealmList) {
                RealmList<Object> list = (RealmList<Object>) value;
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i) instanceof RealmObject) {
                        list.set(i, upsert((RealmObject) list.get(i)));
                    }
                }
            }
        }
    }

    /**
     * The tables the file holds, or none when there is no file yet. A file written under another
     * schema version is handed to the configuration's migration. A file whose classes no longer
     * match the models is dropped when the configuration says deleteRealmIfMigrationNeeded.
     */
    @SuppressWarnings("unchecked")
    private LinkedHashMap<Class<?>, LinkedHashMap<Object, RealmObject>> read() {
        File file = configuration.getFile();
        if (file.exists()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                long version = in.readLong();
                LinkedHashMap<Class<?>, LinkedHashMap<Object, RealmObject>> stored =
                        (LinkedHashMap<Class<?>, LinkedHashMap<Object, RealmObject>>) in.readObject();
                if (version != configuration.getSchemaVersion() && configuration.getMigration() != null) {
                    configuration.getMigration().migrate(new DynamicRealm(), version, configuration.getSchemaVersion());
                }
                return stored;
            } catch (IOException | ClassNotFoundException e) {
                if (!configuration.shouldDeleteRealmIfMigrationNeeded()) {
                    throw new IllegalStateException("Cannot read " + file, e);
                }
            }
        }
        return new LinkedHashMap<>();
    }

    private void write() {
        File file = configuration.getFile();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeLong(configuration.getSchemaVersion());
            out.writeObject(tables);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write " + file, e);
        }
    }

    private static Field primaryKey(Class<?> modelClass) {
        for (Field field : fields(modelClass)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + modelClass.getName());
    }

    /**
     * The stored fields of a model: its own and its superclasses' below RealmObject, without
     * static and transient ones.
     */
    private static List<Field> fields(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = modelClass; c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers())) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    static Field field(Class<?> modelClass, String name) {
        for (Field field : fields(modelClass)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Invalid field name: " + name + " in " + modelClass.getName());
    }

    static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Work done inside a write transaction.
     */
    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }
}
