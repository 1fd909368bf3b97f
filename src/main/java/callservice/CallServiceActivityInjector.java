/*
 * Declares the single call through which CallServiceActivity receives its injected dependencies.
 */
package callservice;

import com.fensaren.phone_manage.call_service.activity.CallServiceActivity;

public interface CallServiceActivityInjector {
  void inject(CallServiceActivity callServiceActivity);
}
