package com.welriza.app;

/**
 * The test JVM's system class loader. RxJava looks up android.os.Build$VERSION through the system
 * class loader, where android-all (on the class path for compiling) has the class un-instrumented:
 * its static init calls a native method outside Robolectric's sandbox and fails with an Error that
 * RxJava does not catch. Asked directly, this loader does not know android.os.Build, so RxJava sees
 * a plain JVM; every other class is the parent's.
 */
public class TestSystemClassLoader extends ClassLoader {

    public TestSystemClassLoader(ClassLoader parent) {
        super(parent);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (name.startsWith("android.os.Build")) {
            throw new ClassNotFoundException(name);
        }
        return super.loadClass(name, resolve);
    }
}
