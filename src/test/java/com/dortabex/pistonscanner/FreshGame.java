/*
 * JUnit extension that runs each intercepted test method on a new instance of its class, loaded
 * through a fresh class loader built from the JVM's class path. The loader searches its own URLs
 * first, so the mod and game classes, and all their static fields, are loaded anew for every test.
 * JDK, JUnit, opentest4j and apiguardian classes, and FreshGame itself, still come from the
 * parent, so an assertion error keeps a type the runner recognises. The thread's context class
 * loader points at the new loader during the run and is restored afterwards.
 */
package com.dortabex.pistonscanner;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.Enumeration;

import org.junit.jupiter.api.extension.ExtensionContext;
import org.junit.jupiter.api.extension.InvocationInterceptor;
import org.junit.jupiter.api.extension.ReflectiveInvocationContext;

/**
 * Runs each test in a class loader of its own, as a new start of the game would: the mod's static
 * state (caches, selections, key mappings, registered events) begins empty for every test.
 */
public class FreshGame implements InvocationInterceptor {

    @Override
    public void interceptTestMethod(Invocation<Void> invocation, ReflectiveInvocationContext<Method> context,
                                    ExtensionContext extension) throws Throwable {
        // skip stops JUnit from running the method on its own instance; the copy loaded below runs
        // in its place.
        invocation.skip();
        String[] entries = System.getProperty("java.class.path").split(File.pathSeparator);
        URL[] urls = new URL[entries.length];
        // Each class-path entry, directory or jar, becomes a URL for the isolated loader.
        for (int i = 0; i < entries.length; i++) urls[i] = Path.of(entries[i]).toUri().toURL();
        ClassLoader previous = Thread.currentThread().getContextClassLoader();
        try (Isolated loader = new Isolated(urls)) {
            Thread.currentThread().setContextClassLoader(loader);
            // The test class is loaded by name so that it is the isolated loader's copy and not
            // the one JUnit already holds.
            Class<?> test = loader.loadClass(context.getTargetClass().getName());
            var constructor = test.getDeclaredConstructor();
            constructor.setAccessible(true);
            // The lookup passes no parameter types, so only test methods without parameters can be
            // run this way.
            Method method = test.getDeclaredMethod(context.getExecutable().getName());
            method.setAccessible(true);
            method.invoke(constructor.newInstance());
        } catch (InvocationTargetException e) {
            // Unwrapping the cause hands JUnit the test's own assertion error or exception rather
            // than the reflection wrapper.
            throw e.getCause();
        } finally {
            Thread.currentThread().setContextClassLoader(previous);
        }
    }

    /** Child first, but JUnit stays shared so that assertion failures reach the runner. */
    private static class Isolated extends URLClassLoader {
        Isolated(URL[] urls) { super(urls, FreshGame.class.getClassLoader()); }

        @Override
        protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            // The "java" prefix covers java.* and javax.*. These classes, and the JUnit families,
            // are delegated so that both sides share a single copy of each.
            if (name.startsWith("java") || name.startsWith("org.junit.") || name.startsWith("org.opentest4j.")
                    || name.startsWith("org.apiguardian.") || name.equals(FreshGame.class.getName())) {
                return super.loadClass(name, resolve);
            }
            // The per-name lock keeps two threads from defining the same class twice, which
            // defineClass would reject.
            synchronized (getClassLoadingLock(name)) {
                Class<?> c = findLoadedClass(name);
                if (c != null) return c;
                try {
                    // Classes are defined from this loader's own URLs first; a name not found
                    // there falls back to the parent.
                    return findClass(name);
                } catch (ClassNotFoundException e) {
                    return super.loadClass(name, resolve);
                }
            }
        }

        @Override
        public URL getResource(String name) {
            // Resources are also looked up child first, matching how classes are loaded.
            URL url = findResource(name);
            return url != null ? url : super.getResource(name);
        }

        @Override
        public Enumeration<URL> getResources(String name) throws IOException {
            // Only this loader's own URLs are listed; the parent's results are not added.
            return findResources(name);
        }
    }
}
