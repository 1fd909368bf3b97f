package harness

import android.content.Context
import com.alibaba.android.arouter.utils.ClassUtils
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.File
import java.net.JarURLConnection

/**
 * ARouter finds its route tables (com.alibaba.android.arouter.routes.ARouter$$Root$$..., $$Providers$$...,
 * $$Interceptors$$...) by listing the classes of that package in the app's dex files, which a Robolectric
 * run has none of: this lists them from the class path instead (class directories and jars), so that
 * ARouter.init loads every table, debug mode or not. Use with
 * @Config(shadows = [ShadowARouterClassUtils::class], instrumentedPackages = ["com.alibaba.android.arouter.utils"]).
 */
@Implements(value = ClassUtils::class, isInAndroidSdk = false)
class ShadowARouterClassUtils {
    companion object {
        @JvmStatic
        @Implementation
        fun getFileNameByPackageName(context: Context, packageName: String): Set<String> {
            val dir = packageName.replace('.', '/')
            return ShadowARouterClassUtils::class.java.classLoader!!.getResources(dir).toList().flatMap { url ->
                if (url.protocol == "jar") (url.openConnection() as JarURLConnection).jarFile.entries().toList()
                    .map { it.name }.filter { it.startsWith("$dir/") }.map { it.substringAfterLast('/') }
                else File(url.toURI()).list()!!.toList()
            }.filter { it.startsWith("ARouter\$\$") && it.endsWith(".class") }
                .map { packageName + "." + it.removeSuffix(".class") }.toSet()
        }
    }
}
