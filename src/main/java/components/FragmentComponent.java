/*
 * Abstract base that the concrete fragment component extends, supplying each abstract
 * inject<Screen> method. Seven final inject overloads satisfy the screen injector interfaces by
 * forwarding to those methods, so the field injection happens in one place per screen. Java picks
 * an overload by the argument's declared fragment class, and each fragment class has its own
 * overload here. TableFragmentInjector has no bridge in this class, so the concrete subclass must
 * implement any method it declares. Adding a screen means adding its interface, an abstract
 * inject<Screen> method and, where needed, a matching bridge.
 */
package components;

import com.fensaren.phone_manage.call_service.fragment.CallServiceFragment;
import com.fensaren.phone_manage.call_service.fragment.CallServiceFragmentInjector;
import com.fensaren.phone_order.main_order.fragment.HistoryInStoreOrderFragment;
import com.fensaren.phone_order.main_order.fragment.HistoryInStoreOrderFragmentInjector;
import com.fensaren.phone_order.main_order.fragment.HistoryOnlineOrderFragment;
import com.fensaren.phone_order.main_order.fragment.HistoryOnlineOrderFragmentInjector;
import com.fensaren.phone_order.main_order.fragment.HistoryOrderFragment;
import com.fensaren.phone_order.main_order.fragment.HistoryOrderFragmentInjector;
import com.fensaren.phone_order.main_order.fragment.NewOrderFragment;
import com.fensaren.phone_order.main_order.fragment.NewOrderFragmentInjector;
import com.fensaren.phone_order.main_order.fragment.OrderFragment;
import com.fensaren.phone_order.main_order.fragment.OrderFragmentInjector;
import com.fensaren.phone_order.main_order.fragment.UnpaidOrderFragment;
import com.fensaren.phone_order.main_order.fragment.UnpaidOrderFragmentInjector;
import com.fensaren.phone_table.table.fragment.TableFragment;
import com.fensaren.phone_table.table.fragment.TableFragmentInjector;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.internal.GeneratedComponent;

/**
 * Base of the fragment component. It implements each screen's injector interface, so the cast in
 * each Hilt_X.inject succeeds; where the interface names its method inject, the bridge below
 * forwards to the component's inject<Screen> method.
 */
public abstract class FragmentComponent implements
    CallServiceFragmentInjector, HistoryInStoreOrderFragmentInjector,
    HistoryOnlineOrderFragmentInjector, HistoryOrderFragmentInjector, NewOrderFragmentInjector,
    OrderFragmentInjector, TableFragmentInjector, UnpaidOrderFragmentInjector,
    DefaultViewModelFactories.FragmentEntryPoint, dagger.hilt.android.components.FragmentComponent,
    GeneratedComponent {

  /**
   * The concrete component implements this to set OrderFragment's injected fields; in this class
   * only the bridge below calls it.
   */
  public abstract void injectOrderFragment(OrderFragment orderFragment);

  /**
   * Final, so a subclass cannot make inject(OrderFragment) bypass injectOrderFragment.
   */
  @Override
  public final void inject(OrderFragment orderFragment) {
    injectOrderFragment(orderFragment);
  }

  /**
   * Each abstract method below pairs with the bridge that follows it; renaming one side breaks the
   * pair.
   */
  public abstract void injectNewOrderFragment(NewOrderFragment newOrderFragment);

  @Override
  public final void inject(NewOrderFragment newOrderFragment) {
    injectNewOrderFragment(newOrderFragment);
  }

  public abstract void injectHistoryOrderFragment(HistoryOrderFragment historyOrderFragment);

  @Override
  public final void inject(HistoryOrderFragment historyOrderFragment) {
    injectHistoryOrderFragment(historyOrderFragment);
  }

  /**
   * The concrete component implements this; the bridge below routes UnpaidOrderFragmentInjector's
   * inject to it.
   */
  public abstract void injectUnpaidOrderFragment(UnpaidOrderFragment unpaidOrderFragment);

  @Override
  public final void inject(UnpaidOrderFragment unpaidOrderFragment) {
    injectUnpaidOrderFragment(unpaidOrderFragment);
  }

  public abstract void injectHistoryInStoreOrderFragment(HistoryInStoreOrderFragment historyInStoreOrderFragment);

  @Override
  public final void inject(HistoryInStoreOrderFragment historyInStoreOrderFragment) {
    injectHistoryInStoreOrderFragment(historyInStoreOrderFragment);
  }

  public abstract void injectHistoryOnlineOrderFragment(HistoryOnlineOrderFragment historyOnlineOrderFragment);

  @Override
  public final void inject(HistoryOnlineOrderFragment historyOnlineOrderFragment) {
    injectHistoryOnlineOrderFragment(historyOnlineOrderFragment);
  }

  /**
   * Last of the seven pairs; TableFragment has no pair here.
   */
  public abstract void injectCallServiceFragment(CallServiceFragment callServiceFragment);

  /**
   * Final like the other bridges, so CallServiceFragment injection always reaches
   * injectCallServiceFragment.
   */
  @Override
  public final void inject(CallServiceFragment callServiceFragment) {
    injectCallServiceFragment(callServiceFragment);
  }
}
