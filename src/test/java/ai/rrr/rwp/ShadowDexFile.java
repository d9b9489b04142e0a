package ai.rrr.rwp;

import dalvik.system.DexFile;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric has no dex, so ARouter's scan of the APK (ClassUtils: new DexFile(path) or
 * DexFile.loadDex for .zip paths, then entries() and close()) would find no route tables. This
 * shadow lists instead the classes under com.alibaba.android.arouter.routes in the class-path
 * directories, whatever path is opened.
 */
@Implements(DexFile.class)
public class ShadowDexFile {
  private static final String ROUTES = "com/alibaba/android/arouter/routes/";

  @Implementation
  protected void __constructor__(String fileName) {}

  @Implementation
  protected static DexFile loadDex(String sourcePathName, String outputPathName, int flags)
      throws IOException {
    return new DexFile(sourcePathName);
  }

  @Implementation
  protected Enumeration<String> entries() {
    List<String> roots = new ArrayList<>();
    Collections.addAll(roots, System.getProperty("java.class.path").split(File.pathSeparator));
    if (getClass().getClassLoader() instanceof URLClassLoader) {
      for (URL url : ((URLClassLoader) getClass().getClassLoader()).getURLs()) roots.add(url.getPath());
    }
    Set<String> names = new TreeSet<>();
    for (String root : roots) {
      File[] files = new File(root, ROUTES).listFiles();
      if (files == null) continue;
      for (File file : files) {
        String name = file.getName();
        if (name.endsWith(".class")) names.add((ROUTES + name.substring(0, name.length() - 6)).replace('/', '.'));
      }
    }
    return Collections.enumeration(names);
  }

  @Implementation
  protected void close() {}
}
