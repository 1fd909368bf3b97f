package app.navigation

import com.alibaba.android.arouter.launcher.ARouter

/**
 * WebView 导航工具类
 * 提供统一的 WebView 打开方法
 */
object WebViewNavigator {

    /**
     * 打开 WebView
     * @param url WebView 要加载的 URL
     * @param isShowTopBar 是否显示顶部栏（如标题栏）
     */
    fun openWebView(url: String, isShowTopBar: Boolean) {
        // The route path and the extra keys "url" and "is_show_top_bar" must match what the web
        // view page reads.
        ARouter.getInstance()
            .build("/module_webview/webview")
            .withString("url", url)
            .withBoolean("is_show_top_bar", isShowTopBar)
            .navigation()
    }

}
