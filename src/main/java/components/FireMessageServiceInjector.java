/*
 * Static setters that write a FireMessageService's two repository fields directly, so those fields
 * must be public to be reachable from this package. Each call replaces whatever value the field
 * held.
 */
package components;

import com.fensaren.data.manage.repository.MessageCenterRepository;
import com.fensaren.data.user.repository.UserRepository;
import com.fensaren.phone_app.FireMessageService;

/**
 * Sets FireMessageService's injected fields; the service component calls these once per service.
 */
public final class FireMessageServiceInjector {

  public static void injectMessageCenterRepository(FireMessageService instance,
      MessageCenterRepository messageCenterRepository) {
    instance.messageCenterRepository = messageCenterRepository;
  }

  public static void injectUserRepository(FireMessageService instance,
      UserRepository userRepository) {
    instance.userRepository = userRepository;
  }
}
