/*
 * Declares the single method through which the component injects a WebViewActivity.
 */
package com.fensaren.phone_common.webview.activity;

public interface WebViewActivityInjector {
  void inject(WebViewActivity webViewActivity);
}
