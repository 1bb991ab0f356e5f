package com.aldatro.video.ui;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The project's route tables (com/alibaba/android/arouter/routes) name every routed screen, so they compile only
 * when all of those do. Until then this gives ARouter, from the tables' own sources, the routes whose classes are
 * in the build. Once the tables are in the build, the app's own start registers them and this does nothing.
 */
public final class RoutesInBuild {
    private static final String TABLES = "src/main/java/com/alibaba/android/arouter/routes";
    private static final Pattern IMPORT = Pattern.compile("import ([\\w.]+\\.(\\w+));");
    private static final Pattern ROUTE = Pattern.compile("atlas\\.put\\(\"([^\"]+)\", RouteMeta\\.build\\(RouteType\\.(\\w+), "
            + "(\\w+)\\.class, \"([^\"]+)\", \"([^\"]+)\", (null|new HashMap<String, Integer>\\(\\) \\{\\{(.*?)}}), (-?\\d+), (-?\\d+)\\)\\);");
    private static final Pattern PARAM = Pattern.compile("put\\(\"(\\w+)\", (-?\\d+)\\)");

    private RoutesInBuild() {
    }

    @SuppressWarnings("unchecked")
    private static Map<String, RouteMeta> routes() throws Exception {
        Field field = Class.forName("com.alibaba.android.arouter.core.Warehouse").getDeclaredField("routes");
        field.setAccessible(true);
        return (Map<String, RouteMeta>) field.get(null);
    }

    /** The class a route opens; a route whose screen is not in the build yet opens the given stand-in screen. */
    public static Class<?> routeTo(String path, Class<?> standIn) throws Exception {
        Map<String, RouteMeta> routes = routes();
        routes.putIfAbsent(path, RouteMeta.build(RouteType.ACTIVITY, standIn, path, path.split("/")[1], null, -1, Integer.MIN_VALUE));
        return routes.get(path).getDestination();
    }

    /** Registers the table routes whose classes load; returns how many (0 when the tables are in the build). */
    @SuppressWarnings("unchecked")
    public static int register() throws Exception {
        // ARouter is set up once a JVM, by the first test's application: later tests' screens start from their own.
        Class<?> router = Class.forName("com.alibaba.android.arouter.launcher._ARouter");
        Field context = router.getDeclaredField("mContext");
        context.setAccessible(true);
        context.set(null, org.robolectric.RuntimeEnvironment.getApplication());
        Field handler = router.getDeclaredField("mHandler");
        handler.setAccessible(true);
        handler.set(null, new android.os.Handler(android.os.Looper.getMainLooper()));
        try {
            Class.forName("com.alibaba.android.arouter.routes.ARouter$$Root$$app");
            return 0;
        } catch (ClassNotFoundException e) {
            // the tables are left out: read them
        }
        Map<String, RouteMeta> routes = routes();
        File[] tables = new File(TABLES).listFiles((dir, name) -> name.startsWith("ARouter$$Group$$"));
        if (tables == null) {
            throw new IllegalStateException("route tables not found: " + new File(TABLES).getAbsolutePath());
        }
        int count = 0;
        for (File table : tables) {
            String source = new String(Files.readAllBytes(table.toPath()), StandardCharsets.UTF_8);
            Map<String, String> imports = new HashMap<>();
            Matcher im = IMPORT.matcher(source);
            while (im.find()) {
                imports.put(im.group(2), im.group(1));
            }
            Matcher rm = ROUTE.matcher(source);
            while (rm.find()) {
                Class<?> destination;
                try {
                    destination = Class.forName(imports.get(rm.group(3)));
                } catch (ClassNotFoundException | NoClassDefFoundError e) {
                    continue;
                }
                Map<String, Integer> params = null;
                if (rm.group(7) != null) {
                    params = new HashMap<>();
                    Matcher pm = PARAM.matcher(rm.group(7));
                    while (pm.find()) {
                        params.put(pm.group(1), Integer.parseInt(pm.group(2)));
                    }
                }
                routes.put(rm.group(1), RouteMeta.build(RouteType.valueOf(rm.group(2)), destination, rm.group(4),
                        rm.group(5), params, Integer.parseInt(rm.group(8)), Integer.parseInt(rm.group(9))));
                count++;
            }
        }
        return count;
    }
}
