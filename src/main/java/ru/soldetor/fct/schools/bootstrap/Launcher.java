/*
 * Starts the main window or the updater window by loading a named class through a fresh class
 * loader built from a library folder, then calling that class's static main.
 */
package ru.soldetor.fct.schools.bootstrap;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

public class Launcher {
    
    public static void startApplication(File applicationLibDir) throws Exception {
        startApplication(applicationLibDir, new String[0]);
    }
    
    public static void startApplication(File applicationLibDir, String[] arguments) throws Exception {
        runApplication(applicationLibDir, "ru.soldetor.fct.schools.MainWindow", arguments);
    }
    
    public static void startUpdater(File updaterLibDir, String[] arguments) throws Exception {
        runApplication(updaterLibDir, "ru.soldetor.fct.schools.update.UpdaterWindow", arguments);
    }    
    
    private static void runApplication(File libDir, String mainClassName, String[] arguments) throws Exception {
        List<URL> libJARs = new ArrayList<URL>();

        // libDir must exist as a directory, since listFiles returns null otherwise; every file in
        // it, not only JARs, goes on the class path.
        for (File jar : libDir.listFiles()) {
            libJARs.add(jar.toURI().toURL());
        }

        // The parent is the system loader's parent, so classes on the bootstrapper's own class
        // path stay hidden and the started program sees only its own library folder.
        ClassLoader classLoader = new URLClassLoader(libJARs.toArray(new URL[0]), ClassLoader.getSystemClassLoader().getParent());
        Class clazz = classLoader.loadClass(mainClassName);
        Method mainMethod = clazz.getMethod("main", String[].class);
        Thread.currentThread().setContextClassLoader(classLoader);
        // The cast passes the array as the single main argument instead of spreading it as
        // varargs.
        mainMethod.invoke(null, (Object) arguments);        
    }
}
