package components;

import com.google.common.collect.ImmutableMap;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.internal.GeneratedComponent;
import java.util.Map;

/**
 * Base of the view model component, which HiltViewModelFactory builds for each view model it
 * creates and asks for the view model's provider.
 */
public abstract class ViewModelComponent implements HiltViewModelFactory.ViewModelFactoriesEntryPoint,
    dagger.hilt.android.components.ViewModelComponent, GeneratedComponent {

  /**
   * No view model of the app takes assisted arguments, so this map is empty.
   */
  @Override
  public Map<Class<?>, Object> getHiltViewModelAssistedMap() {
    return ImmutableMap.of();
  }
}
