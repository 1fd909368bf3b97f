/*
 * Wires the app's object graph for Hilt: a root component built once from a required
 * application-context module, plus child components for services, retained activity scope,
 * activities, fragments and view models. The root creates twenty-one API, database and work-state
 * objects lazily through one id-switched provider class wrapped in DoubleCheck, so each is built
 * on first use and then shared by every child. View model components wrap those shared objects in
 * fresh repository instances and construct view models by numeric id. Activity and fragment
 * components hand Hilt a factory that knows the registered view model keys. Children keep
 * references to their parents, so each builder comes from an already built parent, starting with
 * builder().applicationModule(...).build().
 */
package com.fensaren.phone_app;

import android.app.Activity;
import android.app.Service;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import com.fensaren.data.bar_tab.repository.BarTabRepository;
import com.fensaren.data.cash_box.repository.CashBoxRepository;
import com.fensaren.data.change_schedule.repository.ChangeScheduleRepository;
import com.fensaren.data.checkout.repository.CheckoutRepository;
import com.fensaren.data.crm.repository.CRMRepository;
import com.fensaren.data.delivery.common.service.PollService;
import com.fensaren.data.dish.repository.DishesRepository;
import com.fensaren.data.login.repository.LoginRepository;
import com.fensaren.data.manage.repository.CallServiceRepository;
import com.fensaren.data.manage.repository.MessageCenterRepository;
import com.fensaren.data.online_pay.repository.OnlinePayRepository;
import com.fensaren.data.order.repository.CloudPrinterRepository;
import com.fensaren.data.order.repository.OrderRepository;
import com.fensaren.data.printer.repository.PrinterRepository;
import com.fensaren.data.printer.work.PrintStatusViewModel;
import com.fensaren.data.report.repository.ReportRepository;
import com.fensaren.data.shop.repository.ShopRepository;
import com.fensaren.data.table.repository.TableRepository;
import com.fensaren.data.user.repository.UserRepository;
import com.fensaren.export_db.AppDatabase;
import com.fensaren.phone_app.main.activity.MainActivity;
import com.fensaren.phone_app.main.view_model.MainViewModel;
import com.fensaren.phone_app.main.view_model.WebSocketViewModel;
import com.fensaren.phone_app.splash.activity.SplashActivity;
import com.fensaren.phone_app.splash.view_model.SplashViewModel;
import com.fensaren.phone_checkout.checkout.activity.CheckoutActivity;
import com.fensaren.phone_checkout.checkout.view_model.CheckoutViewModel;
import com.fensaren.phone_checkout.checkout_history.activity.CheckoutHistoryActivity;
import com.fensaren.phone_checkout.checkout_history.view_model.CheckoutHistoryViewModel;
import com.fensaren.phone_checkout.special_discount.activity.SpecialDiscountActivity;
import com.fensaren.phone_checkout.special_discount.view_model.SpecialDiscountViewModel;
import com.fensaren.phone_checkout.split_order.activity.SplitOrderActivity;
import com.fensaren.phone_checkout.split_order.view_model.SplitOrderViewModel;
import com.fensaren.phone_checkout.temporary_price.activity.TemporaryChargeActivity;
import com.fensaren.phone_checkout.temporary_price.view_model.TemporaryChargeViewModel;
import com.fensaren.phone_checkout.tips.activity.TipsSettingActivity;
import com.fensaren.phone_checkout.tips.viewmodel.TipsSettingViewModel;
import com.fensaren.phone_common.guide.StepGuideViewModel;
import com.fensaren.phone_common.manage.call_service_notification.view_model.CallServiceNotificationViewModel;
import com.fensaren.phone_common.manage.shift.view_model.ShiftViewModel;
import com.fensaren.phone_common.printer.activity.KitchenSelectDishPrintActivity;
import com.fensaren.phone_common.settlement.activity.EnterTipsActivity;
import com.fensaren.phone_common.settlement.activity.SaveEditTipsPreviewActivity;
import com.fensaren.phone_common.settlement.activity.SettlementActivity;
import com.fensaren.phone_common.settlement.activity.SettlementHistoryActivity;
import com.fensaren.phone_common.settlement.activity.SettlementRecordActivity;
import com.fensaren.phone_common.settlement.activity.SettlementSettingActivity;
import com.fensaren.phone_common.settlement.view_model.DeJaVooSettlementViewModel;
import com.fensaren.phone_common.settlement.view_model.EnterTipsViewModel;
import com.fensaren.phone_common.settlement.view_model.SaveEditTipsPreviewViewModel;
import com.fensaren.phone_common.settlement.view_model.SettlementHistoryViewModel;
import com.fensaren.phone_common.settlement.view_model.SettlementRecordViewModel;
import com.fensaren.phone_common.settlement.view_model.SettlementSettingViewModel;
import com.fensaren.phone_common.settlement.view_model.SettlementViewModel;
import com.fensaren.phone_common.web_page.view_model.WebPageViewModel;
import com.fensaren.phone_common.webview.activity.WebViewActivity;
import com.fensaren.phone_common.webview.view_model.CommonWebViewViewModel;
import com.fensaren.phone_login.password.activity.LoginActivity;
import com.fensaren.phone_login.password.view_model.LoginViewModel;
import com.fensaren.phone_login.pin.activity.PinLoginActivity;
import com.fensaren.phone_login.pin.viewModel.PinLoginViewModel;
import com.fensaren.phone_manage.account.activity.AccountActivity;
import com.fensaren.phone_manage.account.activity.ModifyPasswordActivity;
import com.fensaren.phone_manage.account.view_model.AccountViewModel;
import com.fensaren.phone_manage.account.view_model.ModifyPasswordViewModel;
import com.fensaren.phone_manage.call_service.activity.CallServiceActivity;
import com.fensaren.phone_manage.call_service.fragment.CallServiceFragment;
import com.fensaren.phone_manage.call_service.view_model.CallServiceViewModel;
import com.fensaren.phone_manage.language.activity.LanguageActivity;
import com.fensaren.phone_manage.manage.activity.AccountDeleteActivity;
import com.fensaren.phone_manage.manage.activity.SelectShopActivity;
import com.fensaren.phone_manage.manage.activity.SettingActivity;
import com.fensaren.phone_manage.manage.view_model.AccountDeleteViewModel;
import com.fensaren.phone_manage.manage.view_model.SelectShopViewModel;
import com.fensaren.phone_manage.manage.view_model.SettingViewModel;
import com.fensaren.phone_manage.payment_terminal.PaymentTerminalActivity;
import com.fensaren.phone_manage.payment_terminal.PaymentTerminalModifyActivity;
import com.fensaren.phone_manage.payment_terminal.view_model.PaymentTerminalViewModel;
import com.fensaren.phone_order.confirm_order.activity.ConfirmOrderActivity;
import com.fensaren.phone_order.confirm_order.view_model.ConfirmOrderViewModel;
import com.fensaren.phone_order.crm_coupon.activity.CrmVipCouponSendListActivity;
import com.fensaren.phone_order.crm_coupon.activity.CrmVipRedeemActivity;
import com.fensaren.phone_order.crm_coupon.view_model.CrmVipCouponSendListViewModel;
import com.fensaren.phone_order.crm_coupon.view_model.CrmVipRedeemViewModel;
import com.fensaren.phone_order.history_online_order_detail.activity.HistoryOnlineOrderDetailActivity;
import com.fensaren.phone_order.history_online_order_detail.view_model.HistoryOnlineOrderDetailViewModel;
import com.fensaren.phone_order.main_order.fragment.HistoryInStoreOrderFragment;
import com.fensaren.phone_order.main_order.fragment.HistoryOnlineOrderFragment;
import com.fensaren.phone_order.main_order.fragment.HistoryOrderFragment;
import com.fensaren.phone_order.main_order.fragment.NewOrderFragment;
import com.fensaren.phone_order.main_order.fragment.OrderFragment;
import com.fensaren.phone_order.main_order.fragment.UnpaidOrderFragment;
import com.fensaren.phone_order.main_order.view_model.HistoryInStoreOrderViewModel;
import com.fensaren.phone_order.main_order.view_model.HistoryOnlineOrderViewModel;
import com.fensaren.phone_order.main_order.view_model.HistoryOrderViewModel;
import com.fensaren.phone_order.main_order.view_model.NewOrderViewModel;
import com.fensaren.phone_order.main_order.view_model.OrderViewModel;
import com.fensaren.phone_order.main_order.view_model.UnpaidOrderViewModel;
import com.fensaren.phone_order.online_order.activity.OnlineOrderDetailActivity;
import com.fensaren.phone_order.online_order.view_model.OnlineOrderDetailViewModel;
import com.fensaren.phone_order.open_price.activity.OpenPriceDishConfirmActivity;
import com.fensaren.phone_order.open_price.view_model.OpenPriceDishConfirmViewModel;
import com.fensaren.phone_order.parent_order_detail.activity.ParentOrderDetailActivity;
import com.fensaren.phone_order.parent_order_detail.view_model.ParentOrderDetailViewModel;
import com.fensaren.phone_order.place_order.activity.PlaceOrderActivity;
import com.fensaren.phone_order.place_order.view_model.PlaceOrderViewModel;
import com.fensaren.phone_order.sub_order_detail.activity.SubOrderDetailActivity;
import com.fensaren.phone_order.sub_order_detail.view_model.SubOrderDetailViewModel;
import com.fensaren.phone_printer.add_printer.activity.AddPrinterActivity;
import com.fensaren.phone_printer.add_printer.view_model.AddPrinterViewModel;
import com.fensaren.phone_printer.bluetooth_printer.activity.BluetoothPrinterActivity;
import com.fensaren.phone_printer.bluetooth_printer.activity.PrinterConnectGuideActivity;
import com.fensaren.phone_printer.bluetooth_printer.view_model.AutoPrintViewModel;
import com.fensaren.phone_printer.bluetooth_printer.view_model.BluetoothPrinterAutoPrintViewModel;
import com.fensaren.phone_printer.bluetooth_printer.view_model.BluetoothPrinterListViewModel;
import com.fensaren.phone_printer.bluetooth_printer.view_model.BluetoothPrinterViewModel;
import com.fensaren.phone_printer.bluetooth_printer.view_model.PrinterConnectGuideViewModel;
import com.fensaren.phone_printer.printer_receipt.kitchen_receipt.activity.KitchenReceiptActivity;
import com.fensaren.phone_printer.printer_receipt.kitchen_receipt.activity.KitchenReceiptSelectProductActivity;
import com.fensaren.phone_printer.printer_receipt.kitchen_receipt.view_model.KitchenReceiptSelectProductViewModel;
import com.fensaren.phone_printer.printer_receipt.kitchen_receipt.view_model.KitchenReceiptViewModel;
import com.fensaren.phone_printer.printer_receipt.order_receipt.activity.OrderReceiptActivity;
import com.fensaren.phone_printer.printer_receipt.order_receipt.view_model.OrderReceiptViewModel;
import com.fensaren.phone_printer.printer_type_list.activity.PrinterTypeListActivity;
import com.fensaren.phone_printer.printer_type_list.view_model.PrinterTypeListViewModel;
import com.fensaren.phone_report.email.activity.ReportSendEmailActivity;
import com.fensaren.phone_report.email.activity.ReportSendEmailSuccessActivity;
import com.fensaren.phone_report.email.view_model.ReportSendEmailViewModel;
import com.fensaren.phone_report.main_report.activity.ReportActivity;
import com.fensaren.phone_report.main_report.view_model.NewReportViewModel;
import com.fensaren.phone_report.report_print.activity.NewReportPrintActivity;
import com.fensaren.phone_report.report_print.view_model.NewReportPrintViewModel;
import com.fensaren.phone_report.setting.activity.EmailReportSettingActivity;
import com.fensaren.phone_report.setting.activity.ReportSettingActivity;
import com.fensaren.phone_report.setting.view_model.EmailReportSettingViewModel;
import com.fensaren.phone_scan.activity.ScanActivity;
import com.fensaren.phone_scan.view_model.ScanViewModel;
import com.fensaren.phone_table.table.activity.SearchTableActivity;
import com.fensaren.phone_table.table.activity.TableListActivity;
import com.fensaren.phone_table.table.fragment.TableFragment;
import com.fensaren.phone_table.table.view_model.SearchTableViewModel;
import com.fensaren.phone_table.table.view_model.TableViewModel;
import com.fensaren.phone_table.table_detail.activity.MoveDishSelectDishActivity;
import com.fensaren.phone_table.table_detail.activity.MoveDishSelectSeatActivity;
import com.fensaren.phone_table.table_detail.activity.TableDetailActivity;
import com.fensaren.phone_table.table_detail.view_model.MoveDishSelectDishViewModel;
import com.fensaren.phone_table.table_detail.view_model.MoveDishSelectSeatViewModel;
import com.fensaren.phone_table.table_detail.view_model.TableDetailViewModel;
import com.fensaren.phone_table.transfer.activity.OrderTransferActivity;
import com.fensaren.phone_table.transfer.viewModel.OrderTransferViewModel;
import com.fensaren.project_common.view_model.ImageViewModel;

import dagger.hilt.android.ActivityRetainedLifecycle;
import com.fensaren.phone_app.ActivityComponentBuilder;
import com.fensaren.phone_app.ActivityRetainedComponentBuilder;
import com.fensaren.phone_app.FragmentComponentBuilder;
import com.fensaren.phone_app.ServiceComponentBuilder;
import com.fensaren.phone_app.ViewModelComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.LazyClassKeyMap;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import accountkeys.AccountViewModelKey;
import accountkeys.ModifyPasswordViewModelKey;
import addprinterkeys.AddPrinterViewModelKey;
import api2.BarTabApi;
import bartabmodule.ActivityRetainedModule;
import bartabmodule.BarTabApiFactory;
import bluetoothprinterkeys.AutoPrintViewModelKey;
import bluetoothprinterkeys.BluetoothPrinterAutoPrintViewModelKey;
import bluetoothprinterkeys.BluetoothPrinterListViewModelKey;
import bluetoothprinterkeys.BluetoothPrinterViewModelKey;
import bluetoothprinterkeys.PrinterConnectGuideViewModelKey;
import callservicekeys.CallServiceViewModelKey;
import callservicenotificationkeys.CallServiceNotificationViewModelKey;
import cashdrawer.api.CashDrawerApi;
import app.service.api2.Api2Provider;
import cashboxmodule.CashBoxApiFactory;
import app.api.checkout.CheckoutApi;
import app.api.checkout.PaymentDeviceApi;
import checkouthistorykeys.CheckoutHistoryViewModelKey;
import checkoutkeys.CheckoutViewModelKey;
import checkoutmodule.CheckoutApiFactory;
import checkoutmodule.CheckoutCommonApiFactory;
import checkoutmodule.PrinterModule;
import components.ActivityComponent;
import components.ActivityRetainedComponent;
import components.AppComponent;
import components.FireMessageServiceInjector;
import components.FragmentComponent;
import components.ServiceComponent;
import components.ViewModelComponent;
import confirmorderkeys.ConfirmOrderViewModelKey;
import app.crm.api.CrmApi;
import crmcouponkeys.CrmVipCouponSendListViewModelKey;
import crmcouponkeys.CrmVipRedeemViewModelKey;
import crmmodule.ActivityModule;
import crmmodule.CrmApiFactory;
import v4.ShopDao;
import v4.OrderDao;
import v4.PrinterDao;
import app.database.DatabaseProvider;
import app.database.ShopDaoProvider;
import app.database.DatabaseModule;
import app.database.OrderDaoProvider;
import app.database.PrinterDaoProvider;
import dish.DishMenuApi;
import app.service.BarTabServiceProvider;
import dishmodule.DishApiFactory;
import guidekeys.StepGuideViewModelKey;
import historyonlineorderdetailkeys.HistoryOnlineOrderDetailViewModelKey;
import imagekeys.ImageViewModelKey;
import kitchenreceiptkeys.KitchenReceiptSelectProductViewModelKey;
import kitchenreceiptkeys.KitchenReceiptViewModelKey;
import user.api.UserAuthApi;
import loginkeys.LoginViewModelKey;
import app.service.api3.Api3Provider;
import loginmodule.LoginApiFactory;
import mainkeys.MainViewModelKey;
import mainkeys.WebSocketViewModelKey;
import mainorderkeys.HistoryInStoreOrderViewModelKey;
import mainorderkeys.HistoryOnlineOrderViewModelKey;
import mainorderkeys.HistoryOrderViewModelKey;
import mainorderkeys.NewOrderViewModelKey;
import mainorderkeys.OrderViewModelKey;
import mainorderkeys.UnpaidOrderViewModelKey;
import mainreportkeys.NewReportViewModelKey;
import api.ShopSettingsApi;
import managekeys.AccountDeleteViewModelKey;
import managekeys.SelectShopViewModelKey;
import managekeys.SettingViewModelKey;
import managemodule.CallServiceApiFactory;
import managemodule.MessageCenterApiFactory;
import shop.services.ShopServices;
import onlineorderkeys.OnlineOrderDetailViewModelKey;
import app.billing.BillingApiProvider;
import onlinepaymodule.OnlinePayApiFactory;
import openpricekeys.OpenPriceDishConfirmViewModelKey;
import app.data.api.PrintApi;
import app.data.api.OrderApi;
import app.api.ApiRepository;
import orderextramodule.OrderExtraApiFactory;
import ordermodule.CloudPrinterApiFactory;
import ordermodule.OrderApiFactory;
import ordermodule.OrderModule;
import orderreceiptkeys.OrderReceiptViewModelKey;
import parentorderdetailkeys.ParentOrderDetailViewModelKey;
import paymentterminalkeys.PaymentTerminalViewModelKey;
import pinloginkeys.PinLoginViewModelKey;
import placeorderkeys.PlaceOrderViewModelKey;
import api.ApiService;
import app.di.RepositoryProvider;
import app.di.ServiceProvider;
import app.di.ServiceModule;
import printertypelistkeys.PrinterTypeListViewModelKey;
import printwork.PrintStatusViewModelKey;
import printer.state.PrinterWorkState;
import api.ReportApi;
import reportemailkeys.ReportSendEmailViewModelKey;
import reportmodule.ReportApiFactory;
import store.services.StoreServices;
import reportprintkeys.NewReportPrintViewModelKey;
import reportsettingkeys.EmailReportSettingViewModelKey;
import scankeys.ScanViewModelKey;
import app.shiftsettlement.api.ShiftSettlementApi;
import app.account.AccountApiProvider;
import schedulemodule.ChangeScheduleApiFactory;
import settlementkeys.DeJaVooSettlementViewModelKey;
import settlementkeys.EnterTipsViewModelKey;
import settlementkeys.SaveEditTipsPreviewViewModelKey;
import settlementkeys.SettlementHistoryViewModelKey;
import settlementkeys.SettlementRecordViewModelKey;
import settlementkeys.SettlementSettingViewModelKey;
import settlementkeys.SettlementViewModelKey;
import shiftkeys.ShiftViewModelKey;
import api3.ShopApi;
import shopmodule.CheckoutModule;
import shopmodule.ShopApiFactory;
import specialdiscountkeys.SpecialDiscountViewModelKey;
import splashkeys.SplashViewModelKey;
import splitorderkeys.SplitOrderViewModelKey;
import suborderdetailkeys.SubOrderDetailViewModelKey;
import tableapi.TableApi;
import tabledetailkeys.MoveDishSelectDishViewModelKey;
import tabledetailkeys.MoveDishSelectSeatViewModelKey;
import tabledetailkeys.TableDetailViewModelKey;
import tablekeys.SearchTableViewModelKey;
import tablekeys.TableViewModelKey;
import tablemodule.ShopModule;
import tablemodule.TableApiFactory;
import temporarypricekeys.TemporaryChargeViewModelKey;
import tipskeys.TipsSettingViewModelKey;
import transferkeys.OrderTransferViewModelKey;
import app.user.api.UserPermissionApi;
import usermodule.UserApiFactory;
import usermodule.UserModule;
import webpagekeys.WebPageViewModelKey;
import webviewkeys.CommonWebViewViewModelKey;

import java.util.Map;
import java.util.Set;

/**
 * Holds the root builder and every component implementation as static nested classes; the outer
 * class keeps no instance state and only exposes builder().
 */
@SuppressWarnings("ALL")
public final class DaggerAppComponent {

  /**
   * Entry point for constructing the root; the returned builder needs an ApplicationContextModule
   * before build(), or build() fails.
   */
  public static AppComponentBuilder builder() {
    return new AppComponentBuilder();
  }

  /**
   * Collects module instances for the root. Only applicationModule has a setter and is mandatory.
   * The other seventeen fields are public, so a caller can assign a replacement module directly;
   * any still null are replaced by a default-constructed module in build().
   */
  public static final class AppComponentBuilder {
    public ApplicationContextModule applicationModule;

    public ActivityRetainedModule activityRetainedModule;

    public ActivityModule activityModule;

    /**
     * Field names here carry through unchanged to AppComponentImpl, and SwitchingProvider cases
     * read modules from those same names, so renaming one means changing both sides.
     */
    public Api2Provider repositoryModule;

    public AccountApiProvider networkModule;

    public PrinterModule printerModule;

    public ApiRepository databaseModule;

    public BarTabServiceProvider settingsModule;

    public DatabaseModule securityModule;

    public Api3Provider apiModule;

    public ShopServices scheduleModule;

    public BillingApiProvider paymentModule;

    public OrderModule orderModule;

    public ServiceModule tableModule;

    public StoreServices reportModule;

    public CheckoutModule checkoutModule;

    public ShopModule shopModule;

    public UserModule userModule;

    public AppComponentBuilder() {
    }

    /**
     * Rejects null at once through checkNotNull, which throws NullPointerException, so a null
     * never reaches build(); returns the builder for chaining.
     */
    public AppComponentBuilder applicationModule(ApplicationContextModule applicationModule) {
      this.applicationModule = Preconditions.checkNotNull(applicationModule);
      return this;
    }

    /**
     * Builds a fresh root each call. If build() is called twice on one builder, both roots reuse
     * the same module objects but get separate DoubleCheck providers, so each root ends up with
     * its own database and API singletons.
     */
    public AppComponent build() {
      // Throws IllegalStateException when applicationModule was never set, because the database
      // and every Context-taking repository depend on the context it supplies.
      Preconditions.checkBuilderRequirement(applicationModule, ApplicationContextModule.class);
      // Each null check keeps a module assigned earlier and only fills gaps. Example: setting just
      // applicationModule leads to all seventeen other modules being created here with their
      // no-argument constructors.
      if (activityRetainedModule == null) {
        this.activityRetainedModule = new ActivityRetainedModule();
      }
      if (activityModule == null) {
        this.activityModule = new ActivityModule();
      }
      if (repositoryModule == null) {
        this.repositoryModule = new Api2Provider();
      }
      if (networkModule == null) {
        this.networkModule = new AccountApiProvider();
      }
      if (printerModule == null) {
        this.printerModule = new PrinterModule();
      }
      if (databaseModule == null) {
        this.databaseModule = new ApiRepository();
      }
      if (settingsModule == null) {
        this.settingsModule = new BarTabServiceProvider();
      }
      if (securityModule == null) {
        this.securityModule = new DatabaseModule();
      }
      if (apiModule == null) {
        this.apiModule = new Api3Provider();
      }
      if (scheduleModule == null) {
        this.scheduleModule = new ShopServices();
      }
      if (paymentModule == null) {
        this.paymentModule = new BillingApiProvider();
      }
      if (orderModule == null) {
        this.orderModule = new OrderModule();
      }
      if (tableModule == null) {
        this.tableModule = new ServiceModule();
      }
      if (reportModule == null) {
        this.reportModule = new StoreServices();
      }
      if (checkoutModule == null) {
        this.checkoutModule = new CheckoutModule();
      }
      if (shopModule == null) {
        this.shopModule = new ShopModule();
      }
      if (userModule == null) {
        this.userModule = new UserModule();
      }
      // All eighteen modules are non-null by this point; the constructor stores them and prepares
      // providers without invoking any.
      return new AppComponentImpl(applicationModule, activityRetainedModule, activityModule, repositoryModule, networkModule, printerModule, databaseModule, settingsModule, securityModule, apiModule, scheduleModule, paymentModule, orderModule, tableModule, reportModule, checkoutModule, shopModule, userModule);
    }
  }

  /**
   * Root component that owns the module instances and the twenty-one app-wide singleton providers.
   * Child components receive this object and read its provider fields directly, which is why the
   * providers are created in the constructor, before any child can exist.
   */
  public static final class AppComponentImpl extends AppComponent {
    /**
     * These singleton providers are filled by initialize() and correspond to SwitchingProvider ids
     * 0-20 in declaration order; each hands out one cached instance per root component.
     */
    public Provider<UserAuthApi> loginApiProvider;

    public Provider<UserPermissionApi> userApiProvider;

    public Provider<ShopApi> shopApiProvider;

    public Provider<PaymentDeviceApi> checkoutCommonApiProvider;

    public Provider<AppDatabase> appDatabaseProvider;

    /**
     * Three fields share the type Provider<ApiService>: this one, orderExtraApiProvider and
     * onlinePayApiProvider. They come from different factories and cache separate instances.
     * PrinterRepository gets this one, OrderRepository the order-extra one and OnlinePayRepository
     * the online-pay one, so the field read matters even though the types match.
     */
    public Provider<ApiService> apiServiceProvider;

    /**
     * Typed with api.ShopApi, which differs from the api3 ShopApi held by shopApiProvider despite
     * the shared simple name; CallServiceRepository consumes this one.
     */
    public Provider<api.ShopApi> callServiceApiProvider;

    public Provider<CheckoutApi> checkoutApiProvider;

    public Provider<PrintApi> cloudPrinterApiProvider;

    public Provider<OrderApi> orderApiProvider;

    public Provider<BarTabApi> barTabApiProvider;

    public Provider<ApiService> orderExtraApiProvider;

    public Provider<ApiService> onlinePayApiProvider;

    public Provider<CashDrawerApi> cashBoxApiProvider;

    public Provider<CrmApi> crmApiProvider;

    /**
     * Feeds ChangeScheduleRepository and is also passed on its own to SettlementRecordViewModel,
     * so both see the same ShiftSettlementApi object.
     */
    public Provider<ShiftSettlementApi> changeScheduleApiProvider;

    public Provider<ReportApi> reportApiProvider;

    public Provider<DishMenuApi> dishApiProvider;

    public Provider<TableApi> tableApiProvider;

    /**
     * Holds the one PrinterWorkState for this root; PrintStatusViewModel fetches it twice and
     * receives the same object both times.
     */
    public Provider<PrinterWorkState> printTaskQueueProvider;

    public Provider<ShopSettingsApi> messageCenterApiProvider;

    /**
     * Set by a field initializer, which runs before the constructor body, so it is non-null when
     * initialize() passes it to each SwitchingProvider and when child builders are created.
     */
    public final AppComponentImpl self = this;

    /**
     * Module instances are kept for the lifetime of the root. SwitchingProvider.get() and the DAO
     * helpers read these fields at call time rather than capturing them earlier, so every field
     * must be assigned before the first get().
     */
    public final ApplicationContextModule applicationModule;

    public final ActivityRetainedModule activityRetainedModule;

    public final ActivityModule activityModule;

    public final Api2Provider repositoryModule;

    public final AccountApiProvider networkModule;

    public final PrinterModule printerModule;

    public final ApiRepository databaseModule;

    public final BarTabServiceProvider settingsModule;

    public final DatabaseModule securityModule;

    public final Api3Provider apiModule;

    public final ShopServices scheduleModule;

    public final BillingApiProvider paymentModule;

    public final OrderModule orderModule;

    public final ServiceModule tableModule;

    public final StoreServices reportModule;

    public final CheckoutModule checkoutModule;

    public final ShopModule shopModule;

    public final UserModule userModule;

    /**
     * Assigns every module field first and only then calls initialize(). initialize() creates
     * providers without calling get(), so no module is touched until a child asks for an object.
     */
    public AppComponentImpl(ApplicationContextModule applicationModuleParam,
        ActivityRetainedModule activityRetainedModuleParam,
        ActivityModule activityModuleParam, Api2Provider repositoryModuleParam,
        AccountApiProvider networkModuleParam, PrinterModule printerModuleParam,
        ApiRepository databaseModuleParam, BarTabServiceProvider settingsModuleParam,
        DatabaseModule securityModuleParam, Api3Provider apiModuleParam,
        ShopServices scheduleModuleParam, BillingApiProvider paymentModuleParam,
        OrderModule orderModuleParam, ServiceModule tableModuleParam,
        StoreServices reportModuleParam, CheckoutModule checkoutModuleParam,
        ShopModule shopModuleParam, UserModule userModuleParam) {

      this.apiModule = apiModuleParam;
      this.applicationModule = applicationModuleParam;
      this.userModule = userModuleParam;
      this.checkoutModule = checkoutModuleParam;
      this.printerModule = printerModuleParam;
      this.securityModule = securityModuleParam;
      this.tableModule = tableModuleParam;
      this.scheduleModule = scheduleModuleParam;
      this.orderModule = orderModuleParam;
      this.activityRetainedModule = activityRetainedModuleParam;
      this.databaseModule = databaseModuleParam;
      this.paymentModule = paymentModuleParam;
      this.repositoryModule = repositoryModuleParam;
      this.activityModule = activityModuleParam;
      this.networkModule = networkModuleParam;
      this.reportModule = reportModuleParam;
      this.settingsModule = settingsModuleParam;
      this.shopModule = shopModuleParam;
      initialize(applicationModuleParam, activityRetainedModuleParam, activityModuleParam, repositoryModuleParam, networkModuleParam, printerModuleParam, databaseModuleParam, settingsModuleParam, securityModuleParam, apiModuleParam, scheduleModuleParam, paymentModuleParam, orderModuleParam, tableModuleParam, reportModuleParam, checkoutModuleParam, shopModuleParam, userModuleParam);
    }

    /**
     * Returns a ShopDao taken from the shared AppDatabase. Provider id 4 creates the database
     * once, but this DAO lookup runs again on every call and is not cached here.
     * ChangeScheduleRepository receives the result.
     */
    public final ShopDao changeScheduleDao() {
      return ShopDaoProvider.provideShopDao(securityModule, appDatabaseProvider.get());
    }

    /**
     * Wraps each id-switched provider in DoubleCheck.provider, which builds the value on the first
     * get(), returns that same instance afterwards and uses locking so concurrent first calls
     * still build only one. The id must match its case in SwitchingProvider.get(). A mismatched id
     * hands out an object of the wrong type, and the error only shows up as a ClassCastException
     * where the value is used.
     */
    public final void initialize(final ApplicationContextModule applicationModuleParam,
        final ActivityRetainedModule activityRetainedModuleParam,
        final ActivityModule activityModuleParam, final Api2Provider repositoryModuleParam,
        final AccountApiProvider networkModuleParam, final PrinterModule printerModuleParam,
        final ApiRepository databaseModuleParam, final BarTabServiceProvider settingsModuleParam,
        final DatabaseModule securityModuleParam, final Api3Provider apiModuleParam,
        final ShopServices scheduleModuleParam, final BillingApiProvider paymentModuleParam,
        final OrderModule orderModuleParam, final ServiceModule tableModuleParam,
        final StoreServices reportModuleParam, final CheckoutModule checkoutModuleParam,
        final ShopModule shopModuleParam, final UserModule userModuleParam) {
      this.loginApiProvider = DoubleCheck.provider(new SwitchingProvider<UserAuthApi>(self, 0));
      this.userApiProvider = DoubleCheck.provider(new SwitchingProvider<UserPermissionApi>(self, 1));
      this.shopApiProvider = DoubleCheck.provider(new SwitchingProvider<ShopApi>(self, 2));
      this.checkoutCommonApiProvider = DoubleCheck.provider(new SwitchingProvider<PaymentDeviceApi>(self, 3));
      // The database is a singleton like the APIs; all three DAO helpers read it through this
      // provider, so they share one database object per root.
      this.appDatabaseProvider = DoubleCheck.provider(new SwitchingProvider<AppDatabase>(self, 4));
      this.apiServiceProvider = DoubleCheck.provider(new SwitchingProvider<ApiService>(self, 5));
      this.callServiceApiProvider = DoubleCheck.provider(new SwitchingProvider<api.ShopApi>(self, 6));
      this.checkoutApiProvider = DoubleCheck.provider(new SwitchingProvider<CheckoutApi>(self, 7));
      this.cloudPrinterApiProvider = DoubleCheck.provider(new SwitchingProvider<PrintApi>(self, 8));
      this.orderApiProvider = DoubleCheck.provider(new SwitchingProvider<OrderApi>(self, 9));
      this.barTabApiProvider = DoubleCheck.provider(new SwitchingProvider<BarTabApi>(self, 10));
      this.orderExtraApiProvider = DoubleCheck.provider(new SwitchingProvider<ApiService>(self, 11));
      this.onlinePayApiProvider = DoubleCheck.provider(new SwitchingProvider<ApiService>(self, 12));
      this.cashBoxApiProvider = DoubleCheck.provider(new SwitchingProvider<CashDrawerApi>(self, 13));
      this.crmApiProvider = DoubleCheck.provider(new SwitchingProvider<CrmApi>(self, 14));
      this.changeScheduleApiProvider = DoubleCheck.provider(new SwitchingProvider<ShiftSettlementApi>(self, 15));
      this.reportApiProvider = DoubleCheck.provider(new SwitchingProvider<ReportApi>(self, 16));
      this.dishApiProvider = DoubleCheck.provider(new SwitchingProvider<DishMenuApi>(self, 17));
      this.tableApiProvider = DoubleCheck.provider(new SwitchingProvider<TableApi>(self, 18));
      this.printTaskQueueProvider = DoubleCheck.provider(new SwitchingProvider<PrinterWorkState>(self, 19));
      this.messageCenterApiProvider = DoubleCheck.provider(new SwitchingProvider<ShopSettingsApi>(self, 20));
    }

    /**
     * Supplies the OrderDao that PrinterRepository takes as its last constructor argument. Like
     * the other DAO helpers, it performs a fresh lookup on the shared database at each call.
     */
    public final OrderDao printRecordDao() {
      return OrderDaoProvider.provideOrderDao(securityModule, appDatabaseProvider.get());
    }

    /**
     * Supplies PrinterRepository's first constructor argument from the same shared database.
     */
    public final PrinterDao printerDao() {
      return PrinterDaoProvider.providePrinterDao(securityModule, appDatabaseProvider.get());
    }

    /**
     * Each call returns a new builder bound to this root; the caller has to set a Service before
     * build().
     */
    @Override
    public ServiceComponentBuilder serviceComponentBuilder() {
      return new ServiceCBuilder(self);
    }

    /**
     * Contributes no values, so any reader of this set gets it empty.
     */
    @Override
    public Set<Boolean> getDisableFragmentGetContextFix() {
      return ImmutableSet.of();
    }

    @Override
    public void injectMerchantApplication(MerchantApplication application) {
    }

    /**
     * Each build() of the returned builder yields a new ActivityRetainedCImpl with its own
     * lifecycle object, while still sharing this root's singletons.
     */
    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
      return new ActivityRetainedCBuilder(self);
    }

    // Creates the singleton binding selected by id
    public static final class SwitchingProvider<T> implements Provider<T> {
      /**
       * Back-reference used to read module fields when get() runs. The provider itself caches
       * nothing; caching comes from the DoubleCheck wrapper applied in initialize().
       */
      public final AppComponentImpl appComponentImpl;

      /**
       * Selects the case in get(); the valid range is 0-20.
       */
      public final int id;

      public SwitchingProvider(AppComponentImpl appComponentImpl, int id) {
        this.appComponentImpl = appComponentImpl;
        this.id = id;
      }

      /**
       * The (T) casts are unchecked because the compiler cannot tie an id to a type, so
       * correctness depends on initialize() pairing each id with the matching type parameter.
       */
      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        // Every case builds a new object. Without the DoubleCheck wrapper, each get() would create
        // another API client or another database.
        switch (id) {
          case 0:
          return (T) LoginApiFactory.provide(appComponentImpl.apiModule);

          case 1:
          return (T) UserApiFactory.provide(appComponentImpl.userModule);

          case 2:
          return (T) ShopApiFactory.provide(appComponentImpl.checkoutModule);

          case 3:
          return (T) CheckoutCommonApiFactory.provide(appComponentImpl.printerModule);

          case 4:
          // Building the database needs the application Context, taken from applicationModule.
          // Because DoubleCheck sits in front, this case normally runs once per root.
          return (T) DatabaseProvider.provideDatabase(appComponentImpl.securityModule, ApplicationContextModule_ProvideContextFactory.provideContext(appComponentImpl.applicationModule));

          case 5:
          // Cases 5 and 19 both draw on tableModule through different provider functions, yielding
          // an ApiService here and a PrinterWorkState there, each cached on its own.
          return (T) RepositoryProvider.provideRepository(appComponentImpl.tableModule);

          case 6:
          // Cases 6 and 20 both use scheduleModule. The call-service API and the message-center
          // API it yields are still cached as two separate singletons.
          return (T) CallServiceApiFactory.provide(appComponentImpl.scheduleModule);

          case 7:
          // printerModule backs both case 3 (PaymentDeviceApi) and this case (CheckoutApi);
          // CheckoutRepository takes both results.
          return (T) CheckoutApiFactory.provide(appComponentImpl.printerModule);

          case 8:
          // orderModule backs both the cloud printer API here and the order API in case 9.
          return (T) CloudPrinterApiFactory.provide(appComponentImpl.orderModule);

          case 9:
          return (T) OrderApiFactory.provide(appComponentImpl.orderModule);

          case 10:
          // This one cached BarTabApi is shared by OrderRepository and BarTabRepository.
          return (T) BarTabApiFactory.provide(appComponentImpl.activityRetainedModule);

          case 11:
          // This is the ApiService instance OrderRepository receives. It is distinct from the ones
          // in cases 5 and 12 even though all three have the same type.
          return (T) OrderExtraApiFactory.provide(appComponentImpl.databaseModule);

          case 12:
          return (T) OnlinePayApiFactory.provide(appComponentImpl.paymentModule);

          case 13:
          return (T) CashBoxApiFactory.provide(appComponentImpl.repositoryModule);

          case 14:
          return (T) CrmApiFactory.provide(appComponentImpl.activityModule);

          case 15:
          return (T) ChangeScheduleApiFactory.provide(appComponentImpl.networkModule);

          case 16:
          return (T) ReportApiFactory.provide(appComponentImpl.reportModule);

          case 17:
          return (T) DishApiFactory.provide(appComponentImpl.settingsModule);

          case 18:
          return (T) TableApiFactory.provide(appComponentImpl.shopModule);

          case 19:
          return (T) ServiceProvider.provideService(appComponentImpl.tableModule);

          case 20:
          return (T) MessageCenterApiFactory.provide(appComponentImpl.scheduleModule);

          // Reached only when a provider was created with an id outside 0-20; the message carries
          // that id.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Per-service component; each ServiceCBuilder.build() creates a new one. It reaches the root's
   * singletons through appComponentImpl and builds repositories on demand for member injection.
   */
  public static final class ServiceCImpl extends ServiceComponent {
    public final ServiceCImpl serviceCImpl = this;

    public final AppComponentImpl appComponentImpl;

    public ServiceCImpl(AppComponentImpl appComponentImpl, Service serviceParam) {
      this.appComponentImpl = appComponentImpl;
    }

    @Override
    public void injectPollService(PollService service) {

    }

    /**
     * Delegates to the members helper. The helper returns its own argument, so discarding the
     * result loses nothing.
     */
    @Override
    public void injectFireMessageService(FireMessageService service) {
      injectFireMessageServiceMembers(service);
    }

    /**
     * Sets the message center repository first, then the user repository. Each injection creates
     * two new repository objects around the root's shared API instances.
     */
    public final FireMessageService injectFireMessageServiceMembers(FireMessageService service) {
      FireMessageServiceInjector.injectMessageCenterRepository(service, messageCenterRepository());
      FireMessageServiceInjector.injectUserRepository(service, userRepository());
      return service;
    }

    /**
     * Creates a new repository on each call; the wrapped ShopSettingsApi is the root's single
     * cached instance from id 20.
     */
    public final MessageCenterRepository messageCenterRepository() {
      return new MessageCenterRepository(appComponentImpl.messageCenterApiProvider.get());
    }

    /**
     * Built from the application Context and the cached UserPermissionApi. ViewModelCImpl has an
     * identical helper, so the two scopes produce equivalent but separate UserRepository objects.
     */
    public final UserRepository userRepository() {
      return new UserRepository(ApplicationContextModule_ProvideContextFactory.provideContext(appComponentImpl.applicationModule), appComponentImpl.userApiProvider.get());
    }
  }

  /**
   * Component between the root and activities. One instance is shared by the activity components
   * it builds and by the view model components those activities create, and it owns one
   * ActivityRetainedLifecycle.
   */
  public static final class ActivityRetainedCImpl extends ActivityRetainedComponent {
    /**
     * Filled in initialize() with a DoubleCheck wrapper, so repeated
     * getActivityRetainedLifecycle() calls on one component return the same lifecycle object.
     */
    public Provider<ActivityRetainedLifecycle> provideActivityRetainedLifecycleProvider;

    public final ActivityRetainedCImpl activityRetainedCImpl = this;

    public final AppComponentImpl appComponentImpl;

    /**
     * Calls initialize() in the constructor, so the lifecycle provider exists before any builder
     * or getter on this component can be used.
     */
    public ActivityRetainedCImpl(AppComponentImpl appComponentImpl) {
      this.appComponentImpl = appComponentImpl;

      initialize();
    }

    /**
     * Passes this retained component along, so every activity component, and through it every view
     * model component, shares it.
     */
    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
      return new ActivityCBuilder(appComponentImpl, activityRetainedCImpl);
    }

    /**
     * The first call creates the lifecycle; later calls return the cached one.
     */
    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      return provideActivityRetainedLifecycleProvider.get();
    }

    public final void initialize() {
      this.provideActivityRetainedLifecycleProvider = DoubleCheck.provider(new SwitchingProvider<ActivityRetainedLifecycle>(appComponentImpl, activityRetainedCImpl, 0));
    }

    /**
     * Uses the same id-switch scheme as the root's provider but scoped to this component; id 0 is
     * the only binding.
     */
    public static final class SwitchingProvider<T> implements Provider<T> {
      public final AppComponentImpl appComponentImpl;

      public final ActivityRetainedCImpl activityRetainedCImpl;

      public final int id;

      public SwitchingProvider(AppComponentImpl appComponentImpl,
          ActivityRetainedCImpl activityRetainedCImpl, int id) {
        this.appComponentImpl = appComponentImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0:
          // The lifecycle comes from a static Hilt factory with no arguments; the DoubleCheck
          // wrapper is what limits it to one per retained component.
          return (T) ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();

          // Any id other than 0 throws AssertionError with that id.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Per-request view model component. Its helpers build a new repository on every call from the
   * root's cached APIs, and its SwitchingProvider builds a new view model on every get(). So two
   * view models created here never share repository objects, even when they share the underlying
   * API client.
   */
  public static final class ViewModelCImpl extends ViewModelComponent {
    /**
     * One provider per view model, not wrapped in DoubleCheck. initialize() assigns ids 0-67 in
     * the same alphabetical order as these declarations.
     */
    public Provider<AccountDeleteViewModel> accountDeleteViewModelProvider;

    public Provider<AccountViewModel> accountViewModelProvider;

    public Provider<AddPrinterViewModel> addPrinterViewModelProvider;

    public Provider<AutoPrintViewModel> autoPrintViewModelProvider;

    public Provider<BluetoothPrinterAutoPrintViewModel> bluetoothPrinterAutoPrintViewModelProvider;

    public Provider<BluetoothPrinterListViewModel> bluetoothPrinterListViewModelProvider;

    public Provider<BluetoothPrinterViewModel> bluetoothPrinterViewModelProvider;

    public Provider<CallServiceNotificationViewModel> callServiceNotificationViewModelProvider;

    public Provider<CallServiceViewModel> callServiceViewModelProvider;

    public Provider<CheckoutHistoryViewModel> checkoutHistoryViewModelProvider;

    public Provider<CheckoutViewModel> checkoutViewModelProvider;

    public Provider<CommonWebViewViewModel> commonWebViewViewModelProvider;

    public Provider<ConfirmOrderViewModel> confirmOrderViewModelProvider;

    public Provider<CrmVipCouponSendListViewModel> crmVipCouponSendListViewModelProvider;

    public Provider<CrmVipRedeemViewModel> crmVipRedeemViewModelProvider;

    public Provider<DeJaVooSettlementViewModel> deJaVooSettlementViewModelProvider;

    public Provider<EmailReportSettingViewModel> emailReportSettingViewModelProvider;

    public Provider<EnterTipsViewModel> enterTipsViewModelProvider;

    public Provider<HistoryInStoreOrderViewModel> historyInStoreOrderViewModelProvider;

    public Provider<HistoryOnlineOrderDetailViewModel> historyOnlineOrderDetailViewModelProvider;

    public Provider<HistoryOnlineOrderViewModel> historyOnlineOrderViewModelProvider;

    public Provider<HistoryOrderViewModel> historyOrderViewModelProvider;

    public Provider<ImageViewModel> imageViewModelProvider;

    public Provider<KitchenReceiptSelectProductViewModel> kitchenReceiptSelectProductViewModelProvider;

    public Provider<KitchenReceiptViewModel> kitchenReceiptViewModelProvider;

    public Provider<LoginViewModel> loginViewModelProvider;

    public Provider<MainViewModel> mainViewModelProvider;

    public Provider<ModifyPasswordViewModel> modifyPasswordViewModelProvider;

    public Provider<MoveDishSelectDishViewModel> moveDishSelectDishViewModelProvider;

    public Provider<MoveDishSelectSeatViewModel> moveDishSelectSeatViewModelProvider;

    public Provider<NewOrderViewModel> newOrderViewModelProvider;

    public Provider<NewReportPrintViewModel> newReportPrintViewModelProvider;

    public Provider<NewReportViewModel> newReportViewModelProvider;

    public Provider<OnlineOrderDetailViewModel> onlineOrderDetailViewModelProvider;

    public Provider<OpenPriceDishConfirmViewModel> openPriceDishConfirmViewModelProvider;

    public Provider<OrderReceiptViewModel> orderReceiptViewModelProvider;

    public Provider<OrderTransferViewModel> orderTransferViewModelProvider;

    public Provider<OrderViewModel> orderViewModelProvider;

    public Provider<ParentOrderDetailViewModel> parentOrderDetailViewModelProvider;

    public Provider<PaymentTerminalViewModel> paymentTerminalViewModelProvider;

    public Provider<PinLoginViewModel> pinLoginViewModelProvider;

    public Provider<PlaceOrderViewModel> placeOrderViewModelProvider;

    public Provider<PrintStatusViewModel> printStatusViewModelProvider;

    public Provider<PrinterConnectGuideViewModel> printerConnectGuideViewModelProvider;

    public Provider<PrinterTypeListViewModel> printerTypeListViewModelProvider;

    public Provider<ReportSendEmailViewModel> reportSendEmailViewModelProvider;

    public Provider<SaveEditTipsPreviewViewModel> saveEditTipsPreviewViewModelProvider;

    public Provider<ScanViewModel> scanViewModelProvider;

    public Provider<SearchTableViewModel> searchTableViewModelProvider;

    public Provider<SelectShopViewModel> selectShopViewModelProvider;

    public Provider<SettingViewModel> settingViewModelProvider;

    public Provider<SettlementHistoryViewModel> settlementHistoryViewModelProvider;

    public Provider<SettlementRecordViewModel> settlementRecordViewModelProvider;

    public Provider<SettlementSettingViewModel> settlementSettingViewModelProvider;

    public Provider<SettlementViewModel> settlementViewModelProvider;

    public Provider<ShiftViewModel> shiftViewModelProvider;

    public Provider<SpecialDiscountViewModel> specialDiscountViewModelProvider;

    public Provider<SplashViewModel> splashViewModelProvider;

    public Provider<SplitOrderViewModel> splitOrderViewModelProvider;

    public Provider<StepGuideViewModel> stepGuideViewModelProvider;

    public Provider<SubOrderDetailViewModel> subOrderDetailViewModelProvider;

    public Provider<TableDetailViewModel> tableDetailViewModelProvider;

    public Provider<TableViewModel> tableViewModelProvider;

    public Provider<TemporaryChargeViewModel> temporaryChargeViewModelProvider;

    public Provider<TipsSettingViewModel> tipsSettingViewModelProvider;

    public Provider<UnpaidOrderViewModel> unpaidOrderViewModelProvider;

    public Provider<WebPageViewModel> webPageViewModelProvider;

    public Provider<WebSocketViewModel> webSocketViewModelProvider;

    /**
     * Set before the constructor body runs, so initialize() can hand it to each provider.
     */
    public final ViewModelCImpl viewModelCImpl = this;

    public final AppComponentImpl appComponentImpl;

    public final ActivityRetainedCImpl activityRetainedCImpl;

    /**
     * Stores both parent references before initialize(), so providers created there capture
     * non-null parents.
     */
    public ViewModelCImpl(AppComponentImpl appComponentImpl,
        ActivityRetainedCImpl activityRetainedCImpl, SavedStateHandle savedStateHandleParam) {
      this.appComponentImpl = appComponentImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      initialize(savedStateHandleParam);
    }

    /**
     * Combines the cached UserAuthApi with the application Context; used by the account-delete,
     * login, PIN login, setting, splash and web page view models.
     */
    public final LoginRepository loginRepository() {
      return new LoginRepository(appComponentImpl.loginApiProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(appComponentImpl.applicationModule));
    }

    /**
     * Wraps the online-pay ApiService from id 12, not the one from id 5 or id 11.
     */
    public final OnlinePayRepository onlinePayRepository() {
      return new OnlinePayRepository(appComponentImpl.onlinePayApiProvider.get());
    }

    /**
     * The third argument has to be orderExtraApiProvider's instance. apiServiceProvider and
     * onlinePayApiProvider have the same type, so the compiler would not catch a swap.
     */
    public final OrderRepository orderRepository() {
      return new OrderRepository(appComponentImpl.orderApiProvider.get(), appComponentImpl.barTabApiProvider.get(), appComponentImpl.orderExtraApiProvider.get());
    }

    /**
     * Each call runs two DAO lookups against the one AppDatabase and adds the cached ApiService
     * from id 5. If the database has not been created yet, the first call here creates it.
     */
    public final PrinterRepository printerRepository() {
      return new PrinterRepository(appComponentImpl.printerDao(), appComponentImpl.apiServiceProvider.get(), appComponentImpl.printRecordDao());
    }

    /**
     * Pairs the Context with the cached ReportApi; creates a new repository per call.
     */
    public final ReportRepository reportRepository() {
      return new ReportRepository(ApplicationContextModule_ProvideContextFactory.provideContext(appComponentImpl.applicationModule), appComponentImpl.reportApiProvider.get());
    }

    /**
     * Takes both the api3 ShopApi and the PaymentDeviceApi. The latter is also handed to
     * CheckoutRepository, so both repositories use the same payment-device API object.
     */
    public final ShopRepository shopRepository() {
      return new ShopRepository(ApplicationContextModule_ProvideContextFactory.provideContext(appComponentImpl.applicationModule), appComponentImpl.shopApiProvider.get(), appComponentImpl.checkoutCommonApiProvider.get());
    }

    public final TableRepository tableRepository() {
      return new TableRepository(appComponentImpl.tableApiProvider.get());
    }

    /**
     * Most view model cases call this. Each call creates a new UserRepository, so every view model
     * that receives one holds its own instance.
     */
    public final UserRepository userRepository() {
      return new UserRepository(ApplicationContextModule_ProvideContextFactory.provideContext(appComponentImpl.applicationModule), appComponentImpl.userApiProvider.get());
    }

    /**
     * Keys are fully qualified class names rather than Class objects, and LazyClassKeyMap.of lets
     * callers look them up by Class. Each string must therefore equal the view model's real class
     * name, or that view model will not be found. The map is rebuilt on every call.
     */
    @Override
    public Map<Class<?>, Provider<ViewModel>> getHiltViewModelMap() {
      // Sized for 68 entries, one per provider id 0-67. ImmutableMap's builder throws
      // IllegalArgumentException at build() if a key string is repeated.
      return LazyClassKeyMap.of(ImmutableMap.<String, Provider<ViewModel>>builderWithExpectedSize(68)
          .put("com.fensaren.phone_manage.manage.view_model.AccountDeleteViewModel", (Provider) accountDeleteViewModelProvider)
          .put("com.fensaren.phone_manage.account.view_model.AccountViewModel", (Provider) accountViewModelProvider)
          .put("com.fensaren.phone_printer.add_printer.view_model.AddPrinterViewModel", (Provider) addPrinterViewModelProvider)
          .put("com.fensaren.phone_printer.bluetooth_printer.view_model.AutoPrintViewModel", (Provider) autoPrintViewModelProvider)
          .put("com.fensaren.phone_printer.bluetooth_printer.view_model.BluetoothPrinterAutoPrintViewModel", (Provider) bluetoothPrinterAutoPrintViewModelProvider)
          .put("com.fensaren.phone_printer.bluetooth_printer.view_model.BluetoothPrinterListViewModel", (Provider) bluetoothPrinterListViewModelProvider)
          .put("com.fensaren.phone_printer.bluetooth_printer.view_model.BluetoothPrinterViewModel", (Provider) bluetoothPrinterViewModelProvider)
          .put("com.fensaren.phone_common.manage.call_service_notification.view_model.CallServiceNotificationViewModel", (Provider) callServiceNotificationViewModelProvider)
          .put("com.fensaren.phone_manage.call_service.view_model.CallServiceViewModel", (Provider) callServiceViewModelProvider)
          .put("com.fensaren.phone_checkout.checkout_history.view_model.CheckoutHistoryViewModel", (Provider) checkoutHistoryViewModelProvider)
          .put("com.fensaren.phone_checkout.checkout.view_model.CheckoutViewModel", (Provider) checkoutViewModelProvider)
          .put("com.fensaren.phone_common.webview.view_model.CommonWebViewViewModel", (Provider) commonWebViewViewModelProvider)
          .put("com.fensaren.phone_order.confirm_order.view_model.ConfirmOrderViewModel", (Provider) confirmOrderViewModelProvider)
          .put("com.fensaren.phone_order.crm_coupon.view_model.CrmVipCouponSendListViewModel", (Provider) crmVipCouponSendListViewModelProvider)
          .put("com.fensaren.phone_order.crm_coupon.view_model.CrmVipRedeemViewModel", (Provider) crmVipRedeemViewModelProvider)
          .put("com.fensaren.phone_common.settlement.view_model.DeJaVooSettlementViewModel", (Provider) deJaVooSettlementViewModelProvider)
          .put("com.fensaren.phone_report.setting.view_model.EmailReportSettingViewModel", (Provider) emailReportSettingViewModelProvider)
          .put("com.fensaren.phone_common.settlement.view_model.EnterTipsViewModel", (Provider) enterTipsViewModelProvider)
          .put("com.fensaren.phone_order.main_order.view_model.HistoryInStoreOrderViewModel", (Provider) historyInStoreOrderViewModelProvider)
          .put("com.fensaren.phone_order.history_online_order_detail.view_model.HistoryOnlineOrderDetailViewModel", (Provider) historyOnlineOrderDetailViewModelProvider)
          .put("com.fensaren.phone_order.main_order.view_model.HistoryOnlineOrderViewModel", (Provider) historyOnlineOrderViewModelProvider)
          .put("com.fensaren.phone_order.main_order.view_model.HistoryOrderViewModel", (Provider) historyOrderViewModelProvider)
          .put("com.fensaren.project_common.view_model.ImageViewModel", (Provider) imageViewModelProvider)
          .put("com.fensaren.phone_printer.printer_receipt.kitchen_receipt.view_model.KitchenReceiptSelectProductViewModel", (Provider) kitchenReceiptSelectProductViewModelProvider)
          .put("com.fensaren.phone_printer.printer_receipt.kitchen_receipt.view_model.KitchenReceiptViewModel", (Provider) kitchenReceiptViewModelProvider)
          .put("com.fensaren.phone_login.password.view_model.LoginViewModel", (Provider) loginViewModelProvider)
          .put("com.fensaren.phone_app.main.view_model.MainViewModel", (Provider) mainViewModelProvider)
          .put("com.fensaren.phone_manage.account.view_model.ModifyPasswordViewModel", (Provider) modifyPasswordViewModelProvider)
          .put("com.fensaren.phone_table.table_detail.view_model.MoveDishSelectDishViewModel", (Provider) moveDishSelectDishViewModelProvider)
          .put("com.fensaren.phone_table.table_detail.view_model.MoveDishSelectSeatViewModel", (Provider) moveDishSelectSeatViewModelProvider)
          .put("com.fensaren.phone_order.main_order.view_model.NewOrderViewModel", (Provider) newOrderViewModelProvider)
          .put("com.fensaren.phone_report.report_print.view_model.NewReportPrintViewModel", (Provider) newReportPrintViewModelProvider)
          .put("com.fensaren.phone_report.main_report.view_model.NewReportViewModel", (Provider) newReportViewModelProvider)
          .put("com.fensaren.phone_order.online_order.view_model.OnlineOrderDetailViewModel", (Provider) onlineOrderDetailViewModelProvider)
          .put("com.fensaren.phone_order.open_price.view_model.OpenPriceDishConfirmViewModel", (Provider) openPriceDishConfirmViewModelProvider)
          .put("com.fensaren.phone_printer.printer_receipt.order_receipt.view_model.OrderReceiptViewModel", (Provider) orderReceiptViewModelProvider)
          .put("com.fensaren.phone_table.transfer.viewModel.OrderTransferViewModel", (Provider) orderTransferViewModelProvider)
          .put("com.fensaren.phone_order.main_order.view_model.OrderViewModel", (Provider) orderViewModelProvider)
          .put("com.fensaren.phone_order.parent_order_detail.view_model.ParentOrderDetailViewModel", (Provider) parentOrderDetailViewModelProvider)
          .put("com.fensaren.phone_manage.payment_terminal.view_model.PaymentTerminalViewModel", (Provider) paymentTerminalViewModelProvider)
          .put("com.fensaren.phone_login.pin.viewModel.PinLoginViewModel", (Provider) pinLoginViewModelProvider)
          .put("com.fensaren.phone_order.place_order.view_model.PlaceOrderViewModel", (Provider) placeOrderViewModelProvider)
          .put("com.fensaren.data.printer.work.PrintStatusViewModel", (Provider) printStatusViewModelProvider)
          .put("com.fensaren.phone_printer.bluetooth_printer.view_model.PrinterConnectGuideViewModel", (Provider) printerConnectGuideViewModelProvider)
          .put("com.fensaren.phone_printer.printer_type_list.view_model.PrinterTypeListViewModel", (Provider) printerTypeListViewModelProvider)
          .put("com.fensaren.phone_report.email.view_model.ReportSendEmailViewModel", (Provider) reportSendEmailViewModelProvider)
          .put("com.fensaren.phone_common.settlement.view_model.SaveEditTipsPreviewViewModel", (Provider) saveEditTipsPreviewViewModelProvider)
          .put("com.fensaren.phone_scan.view_model.ScanViewModel", (Provider) scanViewModelProvider)
          .put("com.fensaren.phone_table.table.view_model.SearchTableViewModel", (Provider) searchTableViewModelProvider)
          .put("com.fensaren.phone_manage.manage.view_model.SelectShopViewModel", (Provider) selectShopViewModelProvider)
          .put("com.fensaren.phone_manage.manage.view_model.SettingViewModel", (Provider) settingViewModelProvider)
          .put("com.fensaren.phone_common.settlement.view_model.SettlementHistoryViewModel", (Provider) settlementHistoryViewModelProvider)
          .put("com.fensaren.phone_common.settlement.view_model.SettlementRecordViewModel", (Provider) settlementRecordViewModelProvider)
          .put("com.fensaren.phone_common.settlement.view_model.SettlementSettingViewModel", (Provider) settlementSettingViewModelProvider)
          .put("com.fensaren.phone_common.settlement.view_model.SettlementViewModel", (Provider) settlementViewModelProvider)
          .put("com.fensaren.phone_common.manage.shift.view_model.ShiftViewModel", (Provider) shiftViewModelProvider)
          .put("com.fensaren.phone_checkout.special_discount.view_model.SpecialDiscountViewModel", (Provider) specialDiscountViewModelProvider)
          .put("com.fensaren.phone_app.splash.view_model.SplashViewModel", (Provider) splashViewModelProvider)
          .put("com.fensaren.phone_checkout.split_order.view_model.SplitOrderViewModel", (Provider) splitOrderViewModelProvider)
          .put("com.fensaren.phone_common.guide.StepGuideViewModel", (Provider) stepGuideViewModelProvider)
          .put("com.fensaren.phone_order.sub_order_detail.view_model.SubOrderDetailViewModel", (Provider) subOrderDetailViewModelProvider)
          .put("com.fensaren.phone_table.table_detail.view_model.TableDetailViewModel", (Provider) tableDetailViewModelProvider)
          .put("com.fensaren.phone_table.table.view_model.TableViewModel", (Provider) tableViewModelProvider)
          .put("com.fensaren.phone_checkout.temporary_price.view_model.TemporaryChargeViewModel", (Provider) temporaryChargeViewModelProvider)
          .put("com.fensaren.phone_checkout.tips.viewmodel.TipsSettingViewModel", (Provider) tipsSettingViewModelProvider)
          .put("com.fensaren.phone_order.main_order.view_model.UnpaidOrderViewModel", (Provider) unpaidOrderViewModelProvider)
          .put("com.fensaren.phone_common.web_page.view_model.WebPageViewModel", (Provider) webPageViewModelProvider)
          .put("com.fensaren.phone_app.main.view_model.WebSocketViewModel", (Provider) webSocketViewModelProvider)
          .build());
    }

    /**
     * Shares the cached BarTabApi with orderRepository(); used by the two settlement view models
     * in cases 15 and 54.
     */
    public final BarTabRepository barTabRepository() {
      return new BarTabRepository(ApplicationContextModule_ProvideContextFactory.provideContext(appComponentImpl.applicationModule), appComponentImpl.barTabApiProvider.get());
    }

    /**
     * Used by the coupon send list, VIP redeem and scan view models.
     */
    public final CRMRepository cRMRepository() {
      return new CRMRepository(appComponentImpl.crmApiProvider.get());
    }

    /**
     * Used by the call-service, call-service notification, main and table view models.
     */
    public final CallServiceRepository callServiceRepository() {
      return new CallServiceRepository(appComponentImpl.callServiceApiProvider.get());
    }

    /**
     * Only CheckoutViewModel (case 10) requests this repository.
     */
    public final CashBoxRepository cashBoxRepository() {
      return new CashBoxRepository(appComponentImpl.cashBoxApiProvider.get());
    }

    /**
     * Pairs the cached ShiftSettlementApi with a ShopDao fetched through the root, so each call
     * also performs one DAO lookup on the shared database.
     */
    public final ChangeScheduleRepository changeScheduleRepository() {
      return new ChangeScheduleRepository(appComponentImpl.changeScheduleApiProvider.get(), appComponentImpl.changeScheduleDao());
    }

    /**
     * Combines the Context, the CheckoutApi and the PaymentDeviceApi shared with shopRepository().
     */
    public final CheckoutRepository checkoutRepository() {
      return new CheckoutRepository(ApplicationContextModule_ProvideContextFactory.provideContext(appComponentImpl.applicationModule), appComponentImpl.checkoutApiProvider.get(), appComponentImpl.checkoutCommonApiProvider.get());
    }

    /**
     * Wraps the cached PrintApi from id 8.
     */
    public final CloudPrinterRepository cloudPrinterRepository() {
      return new CloudPrinterRepository(appComponentImpl.cloudPrinterApiProvider.get());
    }

    /**
     * Used by KitchenReceiptSelectProductViewModel and PlaceOrderViewModel.
     */
    public final DishesRepository dishesRepository() {
      return new DishesRepository(ApplicationContextModule_ProvideContextFactory.provideContext(appComponentImpl.applicationModule), appComponentImpl.dishApiProvider.get());
    }

    /**
     * Creates 68 providers without invoking any, so building this component costs little; a view
     * model is constructed only when its provider's get() runs.
     */
    public final void initialize(final SavedStateHandle savedStateHandleParam) {
      // The numeric id is the only link between a field and its case in SwitchingProvider.get().
      // Adding a view model means choosing a new id, adding its case, adding its entry in
      // getHiltViewModelMap and adding its key in ActivityCImpl.getViewModelKeys.
      this.accountDeleteViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedCImpl, viewModelCImpl, 0);
      this.accountViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedCImpl, viewModelCImpl, 1);
      this.addPrinterViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedCImpl, viewModelCImpl, 2);
      this.autoPrintViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedCImpl, viewModelCImpl, 3);
      this.bluetoothPrinterAutoPrintViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedCImpl, viewModelCImpl, 4);
      this.bluetoothPrinterListViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedCImpl, viewModelCImpl, 5);
      this.bluetoothPrinterViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedCImpl, viewModelCImpl, 6);
      this.callServiceNotificationViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedCImpl, viewModelCImpl, 7);
      this.callServiceViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedCImpl, viewModelCImpl, 8);
      this.checkoutHistoryViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedCImpl, viewModelCImpl, 9);
      this.checkoutViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedCImpl, viewModelCImpl, 10);
      this.commonWebViewViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedCImpl, viewModelCImpl, 11);
      this.confirmOrderViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedCImpl, viewModelCImpl, 12);
      this.crmVipCouponSendListViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedCImpl, viewModelCImpl, 13);
      this.crmVipRedeemViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedCImpl, viewModelCImpl, 14);
      this.deJaVooSettlementViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedCImpl, viewModelCImpl, 15);
      this.emailReportSettingViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedCImpl, viewModelCImpl, 16);
      this.enterTipsViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedCImpl, viewModelCImpl, 17);
      this.historyInStoreOrderViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedCImpl, viewModelCImpl, 18);
      this.historyOnlineOrderDetailViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedCImpl, viewModelCImpl, 19);
      this.historyOnlineOrderViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedCImpl, viewModelCImpl, 20);
      this.historyOrderViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedCImpl, viewModelCImpl, 21);
      this.imageViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedCImpl, viewModelCImpl, 22);
      this.kitchenReceiptSelectProductViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedCImpl, viewModelCImpl, 23);
      this.kitchenReceiptViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedCImpl, viewModelCImpl, 24);
      this.loginViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedCImpl, viewModelCImpl, 25);
      this.mainViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedCImpl, viewModelCImpl, 26);
      this.modifyPasswordViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedCImpl, viewModelCImpl, 27);
      this.moveDishSelectDishViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedCImpl, viewModelCImpl, 28);
      this.moveDishSelectSeatViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedCImpl, viewModelCImpl, 29);
      this.newOrderViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedCImpl, viewModelCImpl, 30);
      this.newReportPrintViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedCImpl, viewModelCImpl, 31);
      this.newReportViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedCImpl, viewModelCImpl, 32);
      this.onlineOrderDetailViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedCImpl, viewModelCImpl, 33);
      this.openPriceDishConfirmViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedCImpl, viewModelCImpl, 34);
      this.orderReceiptViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedCImpl, viewModelCImpl, 35);
      this.orderTransferViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedCImpl, viewModelCImpl, 36);
      this.orderViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedCImpl, viewModelCImpl, 37);
      this.parentOrderDetailViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedCImpl, viewModelCImpl, 38);
      this.paymentTerminalViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedCImpl, viewModelCImpl, 39);
      this.pinLoginViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedCImpl, viewModelCImpl, 40);
      this.placeOrderViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedCImpl, viewModelCImpl, 41);
      this.printStatusViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedCImpl, viewModelCImpl, 42);
      this.printerConnectGuideViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedCImpl, viewModelCImpl, 43);
      this.printerTypeListViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedCImpl, viewModelCImpl, 44);
      this.reportSendEmailViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedCImpl, viewModelCImpl, 45);
      this.saveEditTipsPreviewViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedCImpl, viewModelCImpl, 46);
      this.scanViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedCImpl, viewModelCImpl, 47);
      this.searchTableViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedCImpl, viewModelCImpl, 48);
      this.selectShopViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedCImpl, viewModelCImpl, 49);
      this.settingViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedCImpl, viewModelCImpl, 50);
      this.settlementHistoryViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedCImpl, viewModelCImpl, 51);
      this.settlementRecordViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedCImpl, viewModelCImpl, 52);
      this.settlementSettingViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedCImpl, viewModelCImpl, 53);
      this.settlementViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedCImpl, viewModelCImpl, 54);
      this.shiftViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedCImpl, viewModelCImpl, 55);
      this.specialDiscountViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedCImpl, viewModelCImpl, 56);
      this.splashViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedCImpl, viewModelCImpl, 57);
      this.splitOrderViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedCImpl, viewModelCImpl, 58);
      this.stepGuideViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedCImpl, viewModelCImpl, 59);
      this.subOrderDetailViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedCImpl, viewModelCImpl, 60);
      this.tableDetailViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedCImpl, viewModelCImpl, 61);
      this.tableViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedCImpl, viewModelCImpl, 62);
      this.temporaryChargeViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedCImpl, viewModelCImpl, 63);
      this.tipsSettingViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedCImpl, viewModelCImpl, 64);
      this.unpaidOrderViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedCImpl, viewModelCImpl, 65);
      this.webPageViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedCImpl, viewModelCImpl, 66);
      this.webSocketViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedCImpl, viewModelCImpl, 67);
    }

    // Creates a new view model instance for the id
    public static final class SwitchingProvider<T> implements Provider<T> {
      /**
       * Parent references let cases reach root singletons directly, as cases 26, 42 and 52 do, in
       * addition to the repository helpers.
       */
      public final AppComponentImpl appComponentImpl;

      public final ActivityRetainedCImpl activityRetainedCImpl;

      public final ViewModelCImpl viewModelCImpl;

      /**
       * Selects the view model to construct; the valid range is 0-67.
       */
      public final int id;

      public SwitchingProvider(AppComponentImpl appComponentImpl,
          ActivityRetainedCImpl activityRetainedCImpl, ViewModelCImpl viewModelCImpl, int id) {
        this.appComponentImpl = appComponentImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.viewModelCImpl = viewModelCImpl;
        this.id = id;
      }

      /**
       * As in the root provider, the casts are unchecked, so each id must match the field's type
       * parameter set in initialize().
       */
      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        // Every case uses new and nothing here caches the result, so each get() returns a distinct
        // view model with its own freshly built repositories.
        switch (id) {
          case 0:
          // Repository helpers run in argument order, so AccountDeleteViewModel receives three
          // newly built repositories: login, user and shop.
          return (T) new AccountDeleteViewModel(viewModelCImpl.loginRepository(), viewModelCImpl.userRepository(), viewModelCImpl.shopRepository());

          case 1:
          return (T) new AccountViewModel(viewModelCImpl.userRepository());

          case 2:
          return (T) new AddPrinterViewModel(viewModelCImpl.userRepository(), viewModelCImpl.printerRepository());

          case 3:
          return (T) new AutoPrintViewModel(viewModelCImpl.userRepository(), viewModelCImpl.shopRepository(), viewModelCImpl.printerRepository());

          case 4:
          return (T) new BluetoothPrinterAutoPrintViewModel(viewModelCImpl.userRepository(), viewModelCImpl.shopRepository());

          case 5:
          return (T) new BluetoothPrinterListViewModel(viewModelCImpl.userRepository(), viewModelCImpl.printerRepository());

          case 6:
          // Cases 6, 22, 24, 28, 35, 43, 53, 56, 63 and 64 take no constructor arguments and draw
          // nothing from the graph.
          return (T) new BluetoothPrinterViewModel();

          case 7:
          return (T) new CallServiceNotificationViewModel(viewModelCImpl.callServiceRepository(), viewModelCImpl.userRepository());

          case 8:
          return (T) new CallServiceViewModel(viewModelCImpl.callServiceRepository(), viewModelCImpl.userRepository());

          case 9:
          return (T) new CheckoutHistoryViewModel(viewModelCImpl.userRepository(), viewModelCImpl.checkoutRepository());

          case 10:
          // Needs eight repositories, the most of any case. printerRepository() alone triggers two
          // DAO lookups. If this is the first object to need some of these APIs, their DoubleCheck
          // providers create them during this call.
          return (T) new CheckoutViewModel(viewModelCImpl.printerRepository(), viewModelCImpl.cloudPrinterRepository(), viewModelCImpl.userRepository(), viewModelCImpl.shopRepository(), viewModelCImpl.orderRepository(), viewModelCImpl.checkoutRepository(), viewModelCImpl.onlinePayRepository(), viewModelCImpl.cashBoxRepository());

          case 11:
          return (T) new CommonWebViewViewModel(viewModelCImpl.userRepository(), viewModelCImpl.shopRepository());

          case 12:
          return (T) new ConfirmOrderViewModel(viewModelCImpl.orderRepository(), viewModelCImpl.userRepository(), viewModelCImpl.shopRepository());

          case 13:
          return (T) new CrmVipCouponSendListViewModel(viewModelCImpl.userRepository(), viewModelCImpl.cRMRepository());

          case 14:
          return (T) new CrmVipRedeemViewModel(viewModelCImpl.userRepository(), viewModelCImpl.cRMRepository());

          case 15:
          // DeJaVooSettlementViewModel and SettlementViewModel (case 54) receive the same five
          // repository kinds in the same order.
          return (T) new DeJaVooSettlementViewModel(viewModelCImpl.changeScheduleRepository(), viewModelCImpl.userRepository(), viewModelCImpl.shopRepository(), viewModelCImpl.barTabRepository(), viewModelCImpl.checkoutRepository());

          case 16:
          return (T) new EmailReportSettingViewModel(viewModelCImpl.reportRepository(), viewModelCImpl.userRepository());

          case 17:
          return (T) new EnterTipsViewModel(viewModelCImpl.changeScheduleRepository(), viewModelCImpl.userRepository());

          case 18:
          return (T) new HistoryInStoreOrderViewModel(viewModelCImpl.orderRepository(), viewModelCImpl.shopRepository(), viewModelCImpl.userRepository());

          case 19:
          return (T) new HistoryOnlineOrderDetailViewModel(viewModelCImpl.orderRepository(), viewModelCImpl.shopRepository(), viewModelCImpl.userRepository(), viewModelCImpl.cloudPrinterRepository(), viewModelCImpl.printerRepository(), viewModelCImpl.onlinePayRepository());

          case 20:
          return (T) new HistoryOnlineOrderViewModel(viewModelCImpl.orderRepository(), viewModelCImpl.shopRepository(), viewModelCImpl.userRepository());

          case 21:
          return (T) new HistoryOrderViewModel(viewModelCImpl.userRepository(), viewModelCImpl.shopRepository());

          case 22:
          return (T) new ImageViewModel();

          case 23:
          return (T) new KitchenReceiptSelectProductViewModel(viewModelCImpl.dishesRepository(), viewModelCImpl.userRepository());

          case 24:
          return (T) new KitchenReceiptViewModel();

          case 25:
          // Same three repositories in the same order as cases 0, 40, 50 and 66; only the view
          // model class differs.
          return (T) new LoginViewModel(viewModelCImpl.loginRepository(), viewModelCImpl.userRepository(), viewModelCImpl.shopRepository());

          case 26:
          // Builds its MessageCenterRepository inline from the root's cached message-center API
          // rather than through a helper; ServiceCImpl.messageCenterRepository() constructs the
          // same kind of object for the messaging service.
          return (T) new MainViewModel(viewModelCImpl.userRepository(), viewModelCImpl.shopRepository(), viewModelCImpl.printerRepository(), viewModelCImpl.callServiceRepository(), new MessageCenterRepository(appComponentImpl.messageCenterApiProvider.get()));

          case 27:
          return (T) new ModifyPasswordViewModel(viewModelCImpl.userRepository());

          case 28:
          return (T) new MoveDishSelectDishViewModel();

          case 29:
          return (T) new MoveDishSelectSeatViewModel(viewModelCImpl.orderRepository(), viewModelCImpl.userRepository());

          case 30:
          return (T) new NewOrderViewModel(viewModelCImpl.orderRepository(), viewModelCImpl.userRepository());

          case 31:
          // Needs eight repositories, including table and report. printerRepository() again adds
          // two DAO lookups per construction.
          return (T) new NewReportPrintViewModel(viewModelCImpl.printerRepository(), viewModelCImpl.cloudPrinterRepository(), viewModelCImpl.userRepository(), viewModelCImpl.shopRepository(), viewModelCImpl.orderRepository(), viewModelCImpl.tableRepository(), viewModelCImpl.reportRepository(), viewModelCImpl.onlinePayRepository());

          case 32:
          return (T) new NewReportViewModel(viewModelCImpl.userRepository(), viewModelCImpl.shopRepository(), viewModelCImpl.reportRepository());

          case 33:
          return (T) new OnlineOrderDetailViewModel(viewModelCImpl.orderRepository());

          case 34:
          return (T) new OpenPriceDishConfirmViewModel(viewModelCImpl.orderRepository(), viewModelCImpl.userRepository());

          case 35:
          return (T) new OrderReceiptViewModel();

          case 36:
          return (T) new OrderTransferViewModel(viewModelCImpl.shopRepository(), viewModelCImpl.userRepository(), viewModelCImpl.orderRepository());

          case 37:
          return (T) new OrderViewModel(viewModelCImpl.shopRepository(), viewModelCImpl.userRepository(), viewModelCImpl.orderRepository());

          case 38:
          return (T) new ParentOrderDetailViewModel(viewModelCImpl.orderRepository(), viewModelCImpl.shopRepository(), viewModelCImpl.userRepository(), viewModelCImpl.cloudPrinterRepository(), viewModelCImpl.printerRepository(), viewModelCImpl.changeScheduleRepository(), viewModelCImpl.onlinePayRepository(), viewModelCImpl.checkoutRepository());

          case 39:
          return (T) new PaymentTerminalViewModel(viewModelCImpl.userRepository(), viewModelCImpl.shopRepository());

          case 40:
          return (T) new PinLoginViewModel(viewModelCImpl.loginRepository(), viewModelCImpl.userRepository(), viewModelCImpl.shopRepository());

          case 41:
          // Needs seven repositories, including dishes and table. Each is newly built, while the
          // APIs behind them are shared with every other view model.
          return (T) new PlaceOrderViewModel(viewModelCImpl.dishesRepository(), viewModelCImpl.userRepository(), viewModelCImpl.tableRepository(), viewModelCImpl.printerRepository(), viewModelCImpl.shopRepository(), viewModelCImpl.orderRepository(), viewModelCImpl.cloudPrinterRepository());

          case 42:
          // printTaskQueueProvider.get() is called for both the first and third arguments. Because
          // that provider is DoubleCheck-wrapped, both receive the identical PrinterWorkState
          // instance, the same one any other reader of that provider sees.
          return (T) new PrintStatusViewModel(appComponentImpl.printTaskQueueProvider.get(), viewModelCImpl.printerRepository(), appComponentImpl.printTaskQueueProvider.get(), viewModelCImpl.userRepository());

          case 43:
          return (T) new PrinterConnectGuideViewModel();

          case 44:
          return (T) new PrinterTypeListViewModel(viewModelCImpl.userRepository(), viewModelCImpl.printerRepository(), viewModelCImpl.cloudPrinterRepository());

          case 45:
          return (T) new ReportSendEmailViewModel(viewModelCImpl.userRepository(), viewModelCImpl.reportRepository());

          case 46:
          return (T) new SaveEditTipsPreviewViewModel(viewModelCImpl.changeScheduleRepository(), viewModelCImpl.userRepository());

          case 47:
          return (T) new ScanViewModel(viewModelCImpl.userRepository(), viewModelCImpl.shopRepository(), viewModelCImpl.tableRepository(), viewModelCImpl.cRMRepository());

          case 48:
          return (T) new SearchTableViewModel(viewModelCImpl.tableRepository(), viewModelCImpl.userRepository());

          case 49:
          return (T) new SelectShopViewModel(viewModelCImpl.shopRepository(), viewModelCImpl.userRepository());

          case 50:
          return (T) new SettingViewModel(viewModelCImpl.loginRepository(), viewModelCImpl.userRepository(), viewModelCImpl.shopRepository());

          case 51:
          return (T) new SettlementHistoryViewModel(viewModelCImpl.changeScheduleRepository(), viewModelCImpl.userRepository());

          case 52:
          // Receives the cached ShiftSettlementApi twice: inside changeScheduleRepository() and
          // directly as its third argument. Both references are the same object.
          return (T) new SettlementRecordViewModel(viewModelCImpl.changeScheduleRepository(), viewModelCImpl.userRepository(), appComponentImpl.changeScheduleApiProvider.get());

          case 53:
          return (T) new SettlementSettingViewModel();

          case 54:
          return (T) new SettlementViewModel(viewModelCImpl.changeScheduleRepository(), viewModelCImpl.userRepository(), viewModelCImpl.shopRepository(), viewModelCImpl.barTabRepository(), viewModelCImpl.checkoutRepository());

          case 55:
          return (T) new ShiftViewModel(viewModelCImpl.userRepository(), viewModelCImpl.changeScheduleRepository(), viewModelCImpl.shopRepository());

          case 56:
          return (T) new SpecialDiscountViewModel();

          case 57:
          return (T) new SplashViewModel(viewModelCImpl.userRepository(), viewModelCImpl.shopRepository(), viewModelCImpl.loginRepository());

          case 58:
          return (T) new SplitOrderViewModel(viewModelCImpl.userRepository(), viewModelCImpl.shopRepository(), viewModelCImpl.orderRepository());

          case 59:
          return (T) new StepGuideViewModel(viewModelCImpl.userRepository(), viewModelCImpl.shopRepository());

          case 60:
          return (T) new SubOrderDetailViewModel(viewModelCImpl.orderRepository(), viewModelCImpl.shopRepository(), viewModelCImpl.userRepository(), viewModelCImpl.cloudPrinterRepository(), viewModelCImpl.printerRepository(), viewModelCImpl.onlinePayRepository());

          case 61:
          // Needs seven repositories, including online pay and cloud printer, the same set as the
          // order detail cases 19 and 60 plus table.
          return (T) new TableDetailViewModel(viewModelCImpl.tableRepository(), viewModelCImpl.shopRepository(), viewModelCImpl.userRepository(), viewModelCImpl.orderRepository(), viewModelCImpl.cloudPrinterRepository(), viewModelCImpl.printerRepository(), viewModelCImpl.onlinePayRepository());

          case 62:
          // Builds its CallServiceRepository from the cached call-service API; case 26
          // (MainViewModel) wraps that same API object in a separate repository.
          return (T) new TableViewModel(viewModelCImpl.tableRepository(), viewModelCImpl.userRepository(), viewModelCImpl.callServiceRepository(), viewModelCImpl.shopRepository());

          case 63:
          return (T) new TemporaryChargeViewModel();

          case 64:
          return (T) new TipsSettingViewModel();

          case 65:
          return (T) new UnpaidOrderViewModel(viewModelCImpl.orderRepository(), viewModelCImpl.shopRepository(), viewModelCImpl.userRepository());

          case 66:
          return (T) new WebPageViewModel(viewModelCImpl.loginRepository(), viewModelCImpl.userRepository(), viewModelCImpl.shopRepository());

          case 67:
          return (T) new WebSocketViewModel(viewModelCImpl.userRepository(), viewModelCImpl.shopRepository());

          // Reached only when a provider was created with an id outside 0-67.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Per-activity component. It keeps the root and retained component, so the view model and
   * fragment components created from it share both.
   */
  public static final class ActivityCImpl extends ActivityComponent {
    public final ActivityCImpl activityCImpl = this;

    public final AppComponentImpl appComponentImpl;

    public final ActivityRetainedCImpl activityRetainedCImpl;

    public ActivityCImpl(AppComponentImpl appComponentImpl,
        ActivityRetainedCImpl activityRetainedCImpl, Activity activityParam) {
      this.appComponentImpl = appComponentImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public void injectSettingActivity(SettingActivity settingActivity) {

    }

    @Override
    public void injectSelectShopActivity(SelectShopActivity selectShopActivity) {

    }

    @Override
    public void injectAccountDeleteActivity(AccountDeleteActivity accountDeleteActivity) {

    }

    @Override
    public void injectAccountActivity(AccountActivity accountActivity) {

    }

    @Override
    public void injectModifyPasswordActivity(ModifyPasswordActivity modifyPasswordActivity) {

    }

    @Override
    public void injectLoginActivity(LoginActivity activity) {

    }

    @Override
    public void injectPinLoginActivity(PinLoginActivity activity) {

    }

    @Override
    public void injectCheckoutActivity(CheckoutActivity activity) {

    }

    @Override
    public void injectSplitOrderActivity(SplitOrderActivity activity) {

    }

    @Override
    public void injectSpecialDiscountActivity(SpecialDiscountActivity activity) {

    }

    @Override
    public void injectTipsSettingActivity(TipsSettingActivity activity) {

    }

    @Override
    public void injectTemporaryChargeActivity(TemporaryChargeActivity activity) {

    }

    @Override
    public void injectSplashActivity(SplashActivity activity) {

    }

    @Override
    public void injectMainActivity(MainActivity activity) {

    }

    @Override
    public void injectPrinterTypeListActivity(PrinterTypeListActivity activity) {

    }

    @Override
    public void injectBluetoothPrinterActivity(BluetoothPrinterActivity activity) {

    }

    @Override
    public void injectPrinterConnectGuideActivity(PrinterConnectGuideActivity activity) {

    }

    @Override
    public void injectAddPrinterActivity(AddPrinterActivity activity) {

    }

    @Override
    public void injectKitchenSelectDishPrintActivity(KitchenSelectDishPrintActivity activity) {

    }

    @Override
    public void injectKitchenReceiptActivity(KitchenReceiptActivity activity) {

    }

    @Override
    public void injectKitchenReceiptSelectProductActivity(KitchenReceiptSelectProductActivity activity) {

    }

    @Override
    public void injectOrderReceiptActivity(OrderReceiptActivity activity) {

    }

    @Override
    public void injectReportActivity(ReportActivity activity) {

    }

    @Override
    public void injectReportSettingActivity(ReportSettingActivity activity) {

    }

    @Override
    public void injectEmailReportSettingActivity(EmailReportSettingActivity activity) {

    }

    @Override
    public void injectReportSendEmailActivity(ReportSendEmailActivity activity) {

    }

    @Override
    public void injectReportSendEmailSuccessActivity(ReportSendEmailSuccessActivity activity) {

    }

    @Override
    public void injectNewReportPrintActivity(NewReportPrintActivity activity) {

    }

    @Override
    public void injectPlaceOrderActivity(PlaceOrderActivity activity) {

    }

    @Override
    public void injectCrmVipCouponSendListActivity(CrmVipCouponSendListActivity activity) {

    }

    @Override
    public void injectCrmVipRedeemActivity(CrmVipRedeemActivity activity) {

    }

    @Override
    public void injectOnlineOrderDetailActivity(OnlineOrderDetailActivity activity) {

    }

    @Override
    public void injectHistoryOnlineOrderDetailActivity(HistoryOnlineOrderDetailActivity activity) {

    }

    @Override
    public void injectConfirmOrderActivity(ConfirmOrderActivity activity) {

    }

    @Override
    public void injectOpenPriceDishConfirmActivity(OpenPriceDishConfirmActivity activity) {

    }

    @Override
    public void injectParentOrderDetailActivity(ParentOrderDetailActivity activity) {

    }

    @Override
    public void injectSubOrderDetailActivity(SubOrderDetailActivity activity) {

    }

    @Override
    public void injectCheckoutHistoryActivity(CheckoutHistoryActivity activity) {

    }

    @Override
    public void injectScanActivity(ScanActivity activity) {

    }

    @Override
    public void injectLanguageActivity(LanguageActivity activity) {

    }

    @Override
    public void injectSearchTableActivity(SearchTableActivity activity) {

    }

    @Override
    public void injectTableListActivity(TableListActivity activity) {

    }

    @Override
    public void injectTableDetailActivity(TableDetailActivity activity) {

    }

    @Override
    public void injectMoveDishSelectDishActivity(MoveDishSelectDishActivity activity) {

    }

    @Override
    public void injectMoveDishSelectSeatActivity(MoveDishSelectSeatActivity activity) {

    }

    @Override
    public void injectOrderTransferActivity(OrderTransferActivity activity) {

    }

    @Override
    public void injectSaveEditTipsPreviewActivity(SaveEditTipsPreviewActivity activity) {

    }

    @Override
    public void injectSettlementActivity(SettlementActivity activity) {

    }

    @Override
    public void injectEnterTipsActivity(EnterTipsActivity activity) {

    }

    @Override
    public void injectSettlementRecordActivity(SettlementRecordActivity activity) {

    }

    @Override
    public void injectSettlementHistoryActivity(SettlementHistoryActivity activity) {

    }

    @Override
    public void injectSettlementSettingActivity(SettlementSettingActivity activity) {

    }

    @Override
    public void injectWebViewActivity(WebViewActivity activity) {

    }

    @Override
    public void injectCallServiceActivity(CallServiceActivity activity) {

    }

    @Override
    public void injectPaymentTerminalActivity(PaymentTerminalActivity activity) {

    }

    @Override
    public void injectPaymentTerminalModifyActivity(PaymentTerminalModifyActivity activity) {

    }

    /**
     * Combines two parts. The first is a Class-keyed map that marks every registered view model
     * key as true: Maps.asMap gives a live view over the key set with each value true, and
     * LazyClassKeyMap.of adapts its string keys for Class lookup. The second is a new
     * ViewModelCBuilder tied to this activity's retained component. Both parts are recreated on
     * each call.
     */
    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(LazyClassKeyMap.of(Maps.asMap(getViewModelKeys(), key -> true)), new ViewModelCBuilder(appComponentImpl, activityRetainedCImpl));
    }

    /**
     * Passes this activity component, so fragments reuse its view model factory rather than
     * building their own key set.
     */
    @Override
    public FragmentComponentBuilder fragmentComponentBuilder() {
      return new FragmentCBuilder(appComponentImpl, activityRetainedCImpl, activityCImpl);
    }

    // Keys of all view models that can be created through the Hilt factory
    public Set<String> getViewModelKeys() {
      // Each key class supplies one string. ImmutableSet.of drops duplicates, so two key classes
      // returning the same string would leave a single entry. This list has to stay in step with
      // the names in getHiltViewModelMap whenever a view model is added or removed.
      return ImmutableSet.of(AccountDeleteViewModelKey.provide(), AccountViewModelKey.provide(),
          AddPrinterViewModelKey.provide(), AutoPrintViewModelKey.provide(),
          BluetoothPrinterAutoPrintViewModelKey.provide(), BluetoothPrinterListViewModelKey.provide(),
          BluetoothPrinterViewModelKey.provide(), CallServiceNotificationViewModelKey.provide(),
          CallServiceViewModelKey.provide(), CheckoutHistoryViewModelKey.provide(),
          CheckoutViewModelKey.provide(), CommonWebViewViewModelKey.provide(),
          ConfirmOrderViewModelKey.provide(), CrmVipCouponSendListViewModelKey.provide(),
          CrmVipRedeemViewModelKey.provide(), DeJaVooSettlementViewModelKey.provide(),
          EmailReportSettingViewModelKey.provide(), EnterTipsViewModelKey.provide(),
          HistoryInStoreOrderViewModelKey.provide(), HistoryOnlineOrderDetailViewModelKey.provide(),
          HistoryOnlineOrderViewModelKey.provide(), HistoryOrderViewModelKey.provide(),
          ImageViewModelKey.provide(), KitchenReceiptSelectProductViewModelKey.provide(),
          KitchenReceiptViewModelKey.provide(), LoginViewModelKey.provide(),
          MainViewModelKey.provide(), ModifyPasswordViewModelKey.provide(),
          MoveDishSelectDishViewModelKey.provide(), MoveDishSelectSeatViewModelKey.provide(),
          NewOrderViewModelKey.provide(), NewReportPrintViewModelKey.provide(),
          NewReportViewModelKey.provide(), OnlineOrderDetailViewModelKey.provide(),
          OpenPriceDishConfirmViewModelKey.provide(), OrderReceiptViewModelKey.provide(),
          OrderTransferViewModelKey.provide(), OrderViewModelKey.provide(),
          ParentOrderDetailViewModelKey.provide(), PaymentTerminalViewModelKey.provide(),
          PinLoginViewModelKey.provide(), PlaceOrderViewModelKey.provide(),
          PrintStatusViewModelKey.provide(), PrinterConnectGuideViewModelKey.provide(),
          PrinterTypeListViewModelKey.provide(), ReportSendEmailViewModelKey.provide(),
          SaveEditTipsPreviewViewModelKey.provide(), ScanViewModelKey.provide(),
          SearchTableViewModelKey.provide(), SelectShopViewModelKey.provide(),
          SettingViewModelKey.provide(), SettlementHistoryViewModelKey.provide(),
          SettlementRecordViewModelKey.provide(), SettlementSettingViewModelKey.provide(),
          SettlementViewModelKey.provide(), ShiftViewModelKey.provide(),
          SpecialDiscountViewModelKey.provide(), SplashViewModelKey.provide(),
          SplitOrderViewModelKey.provide(), StepGuideViewModelKey.provide(),
          SubOrderDetailViewModelKey.provide(), TableDetailViewModelKey.provide(),
          TableViewModelKey.provide(), TemporaryChargeViewModelKey.provide(),
          TipsSettingViewModelKey.provide(), UnpaidOrderViewModelKey.provide(),
          WebPageViewModelKey.provide(), WebSocketViewModelKey.provide());
    }
  }

  /**
   * Per-fragment component. It holds its activity component, so view models requested by fragments
   * are created through the activity's factory.
   */
  public static final class FragmentCImpl extends FragmentComponent {
    public final FragmentCImpl fragmentCImpl = this;

    public final AppComponentImpl appComponentImpl;

    public final ActivityRetainedCImpl activityRetainedCImpl;

    public final ActivityCImpl activityCImpl;

    public FragmentCImpl(AppComponentImpl appComponentImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        Fragment fragmentParam) {
      this.appComponentImpl = appComponentImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public void injectTableFragment(TableFragment fragment) {

    }

    @Override
    public void injectOrderFragment(OrderFragment fragment) {

    }

    @Override
    public void injectNewOrderFragment(NewOrderFragment fragment) {

    }

    @Override
    public void injectHistoryOrderFragment(HistoryOrderFragment fragment) {

    }

    @Override
    public void injectUnpaidOrderFragment(UnpaidOrderFragment fragment) {

    }

    @Override
    public void injectHistoryInStoreOrderFragment(HistoryInStoreOrderFragment fragment) {

    }

    @Override
    public void injectHistoryOnlineOrderFragment(HistoryOnlineOrderFragment fragment) {

    }

    @Override
    public void injectCallServiceFragment(CallServiceFragment fragment) {

    }

    /**
     * Delegates to the owning activity component, so a fragment and its activity use the same key
     * set and the same retained component for view models; a new factory is still assembled on
     * each call.
     */
    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      return activityCImpl.getHiltInternalFactoryFactory();
    }
  }

  /**
   * The caller must pass a non-null Service through service(...) before build(); each build()
   * returns a new ServiceCImpl bound to the same root.
   */
  public static final class ServiceCBuilder implements ServiceComponentBuilder {
    public Service service;

    public final AppComponentImpl appComponentImpl;

    public ServiceCBuilder(AppComponentImpl appComponentImpl) {
      this.appComponentImpl = appComponentImpl;
    }

    @Override
    public ServiceComponent build() {
      // Throws IllegalStateException if service(...) was never called.
      Preconditions.checkBuilderRequirement(service, Service.class);
      return new ServiceCImpl(appComponentImpl, service);
    }

    @Override
    public ServiceCBuilder service(Service service) {
      // checkNotNull throws NullPointerException on null, so the check in build() only catches a
      // missing call, never a null argument.
      this.service = Preconditions.checkNotNull(service);
      return this;
    }
  }

  /**
   * A new one is created by each getHiltInternalFactoryFactory() call; it requires a
   * SavedStateHandle before build().
   */
  public static final class ViewModelCBuilder implements ViewModelComponentBuilder {
    public SavedStateHandle savedStateHandle;

    public final AppComponentImpl appComponentImpl;

    public final ActivityRetainedCImpl activityRetainedCImpl;

    public ViewModelCBuilder(AppComponentImpl appComponentImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.appComponentImpl = appComponentImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ViewModelComponent build() {
      // Throws IllegalStateException when no handle was supplied. Each build() returns a new
      // ViewModelCImpl with its own 68 providers.
      Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
      return new ViewModelCImpl(appComponentImpl, activityRetainedCImpl, savedStateHandle);
    }

    @Override
    public ViewModelCBuilder savedStateHandle(SavedStateHandle handle) {
      // A null handle fails here with NullPointerException, before build() is reached.
      this.savedStateHandle = Preconditions.checkNotNull(handle);
      return this;
    }
  }

  /**
   * Builds fragment components under one activity component; a Fragment must be set before
   * build().
   */
  public static final class FragmentCBuilder implements FragmentComponentBuilder {
    public Fragment fragment;

    public final AppComponentImpl appComponentImpl;

    public final ActivityRetainedCImpl activityRetainedCImpl;

    public final ActivityCImpl activityCImpl;

    public FragmentCBuilder(AppComponentImpl appComponentImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
      this.appComponentImpl = appComponentImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public FragmentComponent build() {
      // Throws IllegalStateException if fragment(...) was never called; each build() creates a new
      // FragmentCImpl sharing the same parents.
      Preconditions.checkBuilderRequirement(fragment, Fragment.class);
      return new FragmentCImpl(appComponentImpl, activityRetainedCImpl, activityCImpl, fragment);
    }

    @Override
    public FragmentCBuilder fragment(Fragment fragment) {
      this.fragment = Preconditions.checkNotNull(fragment);
      return this;
    }
  }

  /**
   * Builds activity components under one retained component; an Activity must be set before
   * build().
   */
  public static final class ActivityCBuilder implements ActivityComponentBuilder {
    public Activity activity;

    public final AppComponentImpl appComponentImpl;

    public final ActivityRetainedCImpl activityRetainedCImpl;

    public ActivityCBuilder(AppComponentImpl appComponentImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.appComponentImpl = appComponentImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ActivityCBuilder activity(Activity activity) {
      this.activity = Preconditions.checkNotNull(activity);
      return this;
    }

    @Override
    public ActivityComponent build() {
      // Throws IllegalStateException if activity(...) was never called; each build() creates a new
      // ActivityCImpl sharing the same retained component.
      Preconditions.checkBuilderRequirement(activity, Activity.class);
      return new ActivityCImpl(appComponentImpl, activityRetainedCImpl, activity);
    }
  }

  /**
   * Needs no input. Every build() produces an independent retained component with its own
   * lifecycle, still tied to the same root.
   */
  public static final class ActivityRetainedCBuilder implements ActivityRetainedComponentBuilder {
    public final AppComponentImpl appComponentImpl;

    public ActivityRetainedCBuilder(AppComponentImpl appComponentImpl) {
      this.appComponentImpl = appComponentImpl;
    }

    @Override
    public ActivityRetainedComponent build() {
      return new ActivityRetainedCImpl(appComponentImpl);
    }
  }
}
