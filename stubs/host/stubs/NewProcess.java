// Stand-in for the start of a new app process: on a device each application start gets fresh
// static state, while Robolectric keeps the app's classes loaded from one test to the next. Before
// each application start this drops the singletons that the last one left in static fields (a
// static, non-final field of the class's own type: DatabaseHelper.sSingleton,
// PromoPrefsStore.instance, Settings.settings, ...), so no test sees the last test's database,
// preferences or context. The libraries' process singletons go too: androidx.startup's record of
// what it initialised and WorkManager, whose worker threads end with the old process.
package stubs;

import android.database.sqlite.SQLiteOpenHelper;
import androidx.startup.AppInitializer;
import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public class NewProcess {
    private static final Path SOURCES = Paths.get("src", "main", "java");
    private static List<Class<?>> singletons;

    public static void clearSingletons() {
        if (singletons == null) {
            singletons = find();
        }
        endWorkManager();
        for (Class<?> cls : singletons) {
            for (Field field : cls.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && field.getType() == cls) {
                    try {
                        field.setAccessible(true);
                        // the old process's open databases go with it
                        if (field.get(null) instanceof SQLiteOpenHelper) {
                            ((SQLiteOpenHelper) field.get(null)).close();
                        }
                        field.set(null, null);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }

    private static void endWorkManager() {
        try {
            Field workManager = WorkManagerImpl.class.getDeclaredField("sDefaultInstance");
            workManager.setAccessible(true);
            WorkManagerImpl last = (WorkManagerImpl) workManager.get(null);
            if (last != null) {
                Configuration configuration = last.getConfiguration();
                for (Object executor : new Object[]{configuration.getExecutor(), configuration.getTaskExecutor()}) {
                    ((ExecutorService) executor).shutdownNow();
                    ((ExecutorService) executor).awaitTermination(10, TimeUnit.SECONDS);
                }
            }
            workManager.set(null, null);
            WorkManagerImpl.setDelegate(null);
            Field startup = AppInitializer.class.getDeclaredField("sInstance");
            startup.setAccessible(true);
            startup.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // The classes whose source declares a static field of the class's own type.
    private static List<Class<?>> find() {
        List<Class<?>> ret = new ArrayList<>();
        try (Stream<Path> files = Files.walk(SOURCES)) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".java"))::iterator) {
                String name = file.getFileName().toString().replace(".java", "");
                if (Pattern.compile("static (volatile )?" + name + " \\w+\\s*(=\\s*null\\s*)?;").matcher(Files.readString(file)).find()) {
                    String cls = SOURCES.relativize(file).toString().replace(".java", "").replace('/', '.');
                    try {
                        ret.add(Class.forName(cls, false, NewProcess.class.getClassLoader()));
                    } catch (ClassNotFoundException | LinkageError e) {
                        // left out of the build
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return ret;
    }
}
