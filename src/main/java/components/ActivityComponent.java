/*
 * One type stands for the activity-level component: because it implements every screen's injector,
 * a single instance can be cast to whichever one a screen's base class asks for. A concrete
 * subclass supplies each abstract inject<Screen> body; this class holds no state and adds only
 * final forwarding overloads, so a subclass cannot make the interface name and the inject<Screen>
 * name do different work. Interfaces whose method already carries the inject<Screen> name, as
 * OrderTransferActivityInjector does, need no overload here. Through ActivityEntryPoint the same
 * object also feeds DefaultViewModelFactories.getActivityFactory, which Hilt_OrderTransferActivity
 * uses for its default view-model factory.
 */
package components;

import callservice.CallServiceActivityInjector;
import com.fensaren.phone_app.main.activity.MainActivity;
import com.fensaren.phone_app.main.activity.MainActivityInjector;
import com.fensaren.phone_app.splash.activity.SplashActivity;
import com.fensaren.phone_app.splash.activity.SplashActivityInjector;
import com.fensaren.phone_checkout.checkout.activity.CheckoutActivity;
import com.fensaren.phone_checkout.checkout.activity.CheckoutActivityInjector;
import com.fensaren.phone_checkout.checkout_history.activity.CheckoutHistoryActivity;
import com.fensaren.phone_checkout.checkout_history.activity.CheckoutHistoryActivityInjector;
import com.fensaren.phone_checkout.special_discount.activity.SpecialDiscountActivity;
import com.fensaren.phone_checkout.special_discount.activity.SpecialDiscountActivityInjector;
import com.fensaren.phone_checkout.split_order.activity.SplitOrderActivity;
import com.fensaren.phone_checkout.split_order.activity.SplitOrderActivityInjector;
import com.fensaren.phone_checkout.temporary_price.activity.TemporaryChargeActivity;
import com.fensaren.phone_checkout.temporary_price.activity.TemporaryChargeActivityInjector;
import com.fensaren.phone_checkout.tips.activity.TipsSettingActivity;
import com.fensaren.phone_checkout.tips.activity.TipsSettingActivityInjector;
import com.fensaren.phone_common.printer.activity.KitchenSelectDishPrintActivity;
import com.fensaren.phone_common.printer.activity.KitchenSelectDishPrintActivityInjector;
import com.fensaren.phone_common.settlement.activity.EnterTipsActivity;
import com.fensaren.phone_common.settlement.activity.EnterTipsActivityInjector;
import com.fensaren.phone_common.settlement.activity.SaveEditTipsPreviewActivity;
import com.fensaren.phone_common.settlement.activity.SaveEditTipsPreviewActivityInjector;
import com.fensaren.phone_common.settlement.activity.SettlementActivity;
import com.fensaren.phone_common.settlement.activity.SettlementActivityInjector;
import com.fensaren.phone_common.settlement.activity.SettlementHistoryActivity;
import com.fensaren.phone_common.settlement.activity.SettlementHistoryActivityInjector;
import com.fensaren.phone_common.settlement.activity.SettlementRecordActivity;
import com.fensaren.phone_common.settlement.activity.SettlementRecordActivityInjector;
import com.fensaren.phone_common.settlement.activity.SettlementSettingActivity;
import com.fensaren.phone_common.settlement.activity.SettlementSettingActivityInjector;
import com.fensaren.phone_common.webview.activity.WebViewActivity;
import com.fensaren.phone_common.webview.activity.WebViewActivityInjector;
import com.fensaren.phone_login.password.activity.LoginActivity;
import com.fensaren.phone_login.password.activity.LoginActivityInjector;
import com.fensaren.phone_login.pin.activity.PinLoginActivity;
import com.fensaren.phone_login.pin.activity.PinLoginActivityInjector;
import com.fensaren.phone_manage.account.activity.AccountActivity;
import com.fensaren.phone_manage.account.activity.AccountActivityInjector;
import com.fensaren.phone_manage.account.activity.ModifyPasswordActivity;
import com.fensaren.phone_manage.account.activity.ModifyPasswordActivityInjector;
import com.fensaren.phone_manage.call_service.activity.CallServiceActivity;
import com.fensaren.phone_manage.language.activity.LanguageActivity;
import com.fensaren.phone_manage.manage.activity.AccountDeleteActivity;
import com.fensaren.phone_manage.manage.activity.AccountDeleteActivityInjector;
import com.fensaren.phone_manage.manage.activity.SelectShopActivity;
import com.fensaren.phone_manage.manage.activity.SelectShopActivityInjector;
import com.fensaren.phone_manage.manage.activity.SettingActivity;
import com.fensaren.phone_manage.manage.activity.SettingActivityInjector;
import com.fensaren.phone_manage.payment_terminal.PaymentTerminalActivity;
import com.fensaren.phone_manage.payment_terminal.PaymentTerminalActivityInjector;
import com.fensaren.phone_manage.payment_terminal.PaymentTerminalModifyActivity;
import com.fensaren.phone_manage.payment_terminal.PaymentTerminalModifyActivityInjector;
import com.fensaren.phone_order.confirm_order.activity.ConfirmOrderActivity;
import com.fensaren.phone_order.confirm_order.activity.ConfirmOrderActivityInjector;
import com.fensaren.phone_order.crm_coupon.activity.CrmVipCouponSendListActivity;
import com.fensaren.phone_order.crm_coupon.activity.CrmVipCouponSendListInjector;
import com.fensaren.phone_order.crm_coupon.activity.CrmVipRedeemActivity;
import com.fensaren.phone_order.crm_coupon.activity.CrmVipRedeemInjector;
import com.fensaren.phone_order.history_online_order_detail.activity.HistoryOnlineOrderDetailActivity;
import com.fensaren.phone_order.history_online_order_detail.activity.HistoryOnlineOrderDetailInjector;
import com.fensaren.phone_order.parent_order_detail.activity.ParentOrderDetailActivity;
import com.fensaren.phone_order.parent_order_detail.activity.ParentOrderDetailActivityInjector;
import com.fensaren.phone_order.online_order.activity.OnlineOrderDetailActivity;
import com.fensaren.phone_order.online_order.activity.OnlineOrderDetailActivityInjector;
import com.fensaren.phone_order.open_price.activity.OpenPriceDishConfirmActivity;
import com.fensaren.phone_order.open_price.activity.OpenPriceDishConfirmActivityInjector;
import com.fensaren.phone_order.place_order.activity.PlaceOrderActivity;
import com.fensaren.phone_order.place_order.activity.PlaceOrderActivityInjector;
import com.fensaren.phone_order.sub_order_detail.activity.SubOrderDetailActivity;
import com.fensaren.phone_order.sub_order_detail.activity.SubOrderDetailActivityInjector;
import com.fensaren.phone_printer.add_printer.activity.AddPrinterActivity;
import com.fensaren.phone_printer.add_printer.activity.AddPrinterActivityInjector;
import com.fensaren.phone_printer.bluetooth_printer.activity.BluetoothPrinterActivity;
import com.fensaren.phone_printer.bluetooth_printer.activity.BluetoothPrinterActivityInjector;
import com.fensaren.phone_printer.bluetooth_printer.activity.PrinterConnectGuideActivity;
import com.fensaren.phone_printer.bluetooth_printer.activity.PrinterConnectGuideActivityInjector;
import com.fensaren.phone_printer.printer_receipt.kitchen_receipt.activity.KitchenReceiptActivity;
import com.fensaren.phone_printer.printer_receipt.kitchen_receipt.activity.KitchenReceiptActivityComponent;
import com.fensaren.phone_printer.printer_receipt.kitchen_receipt.activity.KitchenReceiptSelectProductActivity;
import com.fensaren.phone_printer.printer_receipt.kitchen_receipt.activity.KitchenReceiptSelectProductActivityComponent;
import com.fensaren.phone_printer.printer_receipt.order_receipt.activity.OrderReceiptActivity;
import com.fensaren.phone_printer.printer_receipt.order_receipt.activity.OrderReceiptActivityComponent;
import com.fensaren.phone_printer.printer_type_list.activity.PrinterTypeListActivity;
import com.fensaren.phone_printer.printer_type_list.activity.PrinterTypeListActivityComponent;
import com.fensaren.phone_report.email.activity.ReportSendEmailActivity;
import com.fensaren.phone_report.email.activity.ReportSendEmailActivityComponent;
import com.fensaren.phone_report.email.activity.ReportSendEmailSuccessActivity;
import com.fensaren.phone_report.email.activity.ReportSendEmailSuccessActivityComponent;
import com.fensaren.phone_report.main_report.activity.ReportActivity;
import com.fensaren.phone_report.main_report.activity.ReportActivityComponent;
import com.fensaren.phone_report.report_print.activity.NewReportPrintActivity;
import com.fensaren.phone_report.report_print.activity.NewReportPrintActivityInjector;
import com.fensaren.phone_report.setting.activity.EmailReportSettingActivity;
import com.fensaren.phone_report.setting.activity.EmailReportSettingActivityInjector;
import com.fensaren.phone_report.setting.activity.ReportSettingActivity;
import com.fensaren.phone_report.setting.activity.ReportSettingActivityInjector;
import com.fensaren.phone_scan.activity.ScanActivity;
import com.fensaren.phone_scan.activity.ScanActivityInjector;
import com.fensaren.phone_table.table.activity.SearchTableActivity;
import com.fensaren.phone_table.table.activity.SearchTableActivityInjector;
import com.fensaren.phone_table.table.activity.TableListActivity;
import com.fensaren.phone_table.table.activity.TableListActivityInjector;
import com.fensaren.phone_table.table_detail.activity.MoveDishSelectDishActivity;
import com.fensaren.phone_table.table_detail.activity.MoveDishSelectDishActivityInjector;
import com.fensaren.phone_table.table_detail.activity.MoveDishSelectSeatActivity;
import com.fensaren.phone_table.table_detail.activity.MoveDishSelectSeatActivityInjector;
import com.fensaren.phone_table.table_detail.activity.TableDetailActivity;
import com.fensaren.phone_table.table_detail.activity.TableDetailActivityInjector;
import com.fensaren.phone_table.transfer.activity.OrderTransferActivity;
import com.fensaren.phone_table.transfer.activity.OrderTransferActivityInjector;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponent;
import injection.LanguageActivityInjector;

/**
 * Base of the activity component. It implements each screen's injector interface, so the cast in
 * each Hilt_X.inject succeeds; where the interface names its method inject, the bridge below
 * forwards to the component's inject<Screen> method.
 */
public abstract class ActivityComponent implements
    AccountActivityInjector, AccountDeleteActivityInjector, AddPrinterActivityInjector,
    BluetoothPrinterActivityInjector, CallServiceActivityInjector, CheckoutActivityInjector,
    CheckoutHistoryActivityInjector, ConfirmOrderActivityInjector, CrmVipCouponSendListInjector,
    CrmVipRedeemInjector, EmailReportSettingActivityInjector, EnterTipsActivityInjector,
    HistoryOnlineOrderDetailInjector, KitchenReceiptActivityComponent,
    KitchenReceiptSelectProductActivityComponent, KitchenSelectDishPrintActivityInjector,
    LanguageActivityInjector, LoginActivityInjector, MainActivityInjector,
    ModifyPasswordActivityInjector, MoveDishSelectDishActivityInjector,
    MoveDishSelectSeatActivityInjector, NewReportPrintActivityInjector,
    OnlineOrderDetailActivityInjector, OpenPriceDishConfirmActivityInjector,
    OrderReceiptActivityComponent, OrderTransferActivityInjector, ParentOrderDetailActivityInjector,
    PaymentTerminalActivityInjector, PaymentTerminalModifyActivityInjector,
    PinLoginActivityInjector, PlaceOrderActivityInjector, PrinterConnectGuideActivityInjector,
    PrinterTypeListActivityComponent, ReportActivityComponent, ReportSendEmailActivityComponent,
    ReportSendEmailSuccessActivityComponent, ReportSettingActivityInjector,
    SaveEditTipsPreviewActivityInjector, ScanActivityInjector, SearchTableActivityInjector,
    SelectShopActivityInjector, SettingActivityInjector, SettlementActivityInjector,
    SettlementHistoryActivityInjector, SettlementRecordActivityInjector,
    SettlementSettingActivityInjector, SpecialDiscountActivityInjector, SplashActivityInjector,
    SplitOrderActivityInjector, SubOrderDetailActivityInjector, TableListActivityInjector,
    TableDetailActivityInjector,
    TemporaryChargeActivityInjector, TipsSettingActivityInjector, WebViewActivityInjector,
    DefaultViewModelFactories.ActivityEntryPoint,
    FragmentComponentManager.FragmentComponentBuilderEntryPoint,
    dagger.hilt.android.components.ActivityComponent, GeneratedComponent {

  // Left abstract like each inject<Screen> method here: a concrete subclass writes the body, and
  // this class only routes the interface call to it.
  public abstract void injectAccountActivity(AccountActivity accountActivity);

  // The compiler checks this against an inject(AccountActivity) declared by an implemented
  // interface; if that interface renames its method, compilation stops here instead of leaving the
  // method unimplemented.
  @Override
  public final void inject(AccountActivity accountActivity) {
    // Pure forwarding: the argument goes on unchanged, null included, and whatever
    // injectAccountActivity throws reaches the caller of inject as is.
    injectAccountActivity(accountActivity);
  }

  // Each screen gets its own method name, so the subclass implements them side by side instead of
  // through one heavily overloaded name.
  public abstract void injectModifyPasswordActivity(ModifyPasswordActivity modifyPasswordActivity);

  // Because this class is abstract, dropping a bridge like this one would still compile here; the
  // error would surface only in the concrete subclass, which would then need its own
  // inject(ModifyPasswordActivity).
  @Override
  public final void inject(ModifyPasswordActivity modifyPasswordActivity) {
    injectModifyPasswordActivity(modifyPasswordActivity);
  }

  // Renaming this method means changing this declaration, the call in the bridge below and the
  // subclass's body together.
  public abstract void injectLoginActivity(LoginActivity loginActivity);

  // Java picks the inject overload from the argument's compile-time type: a LoginActivity variable
  // resolves here, while a reference typed only as Activity matches none of the overloads declared
  // in this class.
  @Override
  public final void inject(LoginActivity loginActivity) {
    injectLoginActivity(loginActivity);
  }

  public abstract void injectPinLoginActivity(PinLoginActivity pinLoginActivity);

  // The bridge must be public, since it overrides an interface method and an override cannot
  // narrow access.
  @Override
  public final void inject(PinLoginActivity pinLoginActivity) {
    // An argument whose class extends PinLoginActivity still lands here, as the most specific
    // applicable overload wins.
    injectPinLoginActivity(pinLoginActivity);
  }

  // No throws clause, so the subclass's body can raise only unchecked exceptions; the bridge below
  // declares none either.
  public abstract void injectSplitOrderActivity(SplitOrderActivity splitOrderActivity);

  // On a reference typed as this class, inject(null) fails to compile as ambiguous, as long as no
  // screen class extends another, because every overload accepts null; through the
  // SplitOrderActivityInjector type only that interface's methods are candidates.
  @Override
  public final void inject(SplitOrderActivity splitOrderActivity) {
    injectSplitOrderActivity(splitOrderActivity);
  }

  public abstract void injectSpecialDiscountActivity(SpecialDiscountActivity specialDiscountActivity);

  // final keeps a subclass from replacing this forwarding, so inject and
  // injectSpecialDiscountActivity always do the same work.
  @Override
  public final void inject(SpecialDiscountActivity specialDiscountActivity) {
    injectSpecialDiscountActivity(specialDiscountActivity);
  }

  public abstract void injectTipsSettingActivity(TipsSettingActivity tipsSettingActivity);

  // The parameter types all differ, so the overloads keep distinct signatures after erasure; two
  // injectors declaring inject for the same screen class would both be met by one method.
  @Override
  public final void inject(TipsSettingActivity tipsSettingActivity) {
    injectTipsSettingActivity(tipsSettingActivity);
  }

  public abstract void injectTemporaryChargeActivity(TemporaryChargeActivity temporaryChargeActivity);

  // No state is read or written here and nothing stops a second call for the same activity, so a
  // once-only rule such as the injected flag in Hilt_OrderTransferActivity has to live in the
  // caller.
  @Override
  public final void inject(TemporaryChargeActivity temporaryChargeActivity) {
    injectTemporaryChargeActivity(temporaryChargeActivity);
  }

  public abstract void injectBluetoothPrinterActivity(BluetoothPrinterActivity bluetoothPrinterActivity);

  // Interface calls reach this method by dynamic dispatch, and it dispatches again to the
  // subclass's injectBluetoothPrinterActivity; a failing injection shows both frames in its stack
  // trace.
  @Override
  public final void inject(BluetoothPrinterActivity bluetoothPrinterActivity) {
    injectBluetoothPrinterActivity(bluetoothPrinterActivity);
  }

  public abstract void injectPrinterConnectGuideActivity(PrinterConnectGuideActivity printerConnectGuideActivity);

  // The parameter name plays no part in overriding; only the PrinterConnectGuideActivity type has
  // to match the interface's declaration.
  @Override
  public final void inject(PrinterConnectGuideActivity printerConnectGuideActivity) {
    injectPrinterConnectGuideActivity(printerConnectGuideActivity);
  }

  // Adding a screen whose injector declares inject(X) takes three matching edits here: the
  // injector in the class header, an abstract inject<Screen> method and a final bridge like the
  // one below.
  public abstract void injectAddPrinterActivity(AddPrinterActivity addPrinterActivity);

  @Override
  public final void inject(AddPrinterActivity addPrinterActivity) {
    injectAddPrinterActivity(addPrinterActivity);
  }

  public abstract void injectKitchenSelectDishPrintActivity(KitchenSelectDishPrintActivity kitchenSelectDishPrintActivity);

  // Like the other bridges, this is the only code in the class that calls
  // injectKitchenSelectDishPrintActivity.
  @Override
  public final void inject(KitchenSelectDishPrintActivity kitchenSelectDishPrintActivity) {
    injectKitchenSelectDishPrintActivity(kitchenSelectDishPrintActivity);
  }

  public abstract void injectPlaceOrderActivity(PlaceOrderActivity placeOrderActivity);

  // A caller holding the component as PlaceOrderActivityInjector sees only that interface's
  // methods, so overload choice among this class's many inject methods never comes into play;
  // Hilt_OrderTransferActivity calls through its own injector type the same way.
  @Override
  public final void inject(PlaceOrderActivity placeOrderActivity) {
    injectPlaceOrderActivity(placeOrderActivity);
  }

  // Its injector in the class header is CrmVipCouponSendListInjector; what the override must match
  // is the parameter type of inject, not the interface's name.
  public abstract void injectCrmVipCouponSendListActivity(CrmVipCouponSendListActivity crmVipCouponSendListActivity);

  @Override
  public final void inject(CrmVipCouponSendListActivity crmVipCouponSendListActivity) {
    injectCrmVipCouponSendListActivity(crmVipCouponSendListActivity);
  }

  public abstract void injectCrmVipRedeemActivity(CrmVipRedeemActivity crmVipRedeemActivity);

  // Same shape for CrmVipRedeemInjector, whose name also drops Activity; only the
  // CrmVipRedeemActivity parameter type matters for the override.
  @Override
  public final void inject(CrmVipRedeemActivity crmVipRedeemActivity) {
    injectCrmVipRedeemActivity(crmVipRedeemActivity);
  }

  public abstract void injectOnlineOrderDetailActivity(OnlineOrderDetailActivity onlineOrderDetailActivity);

  @Override
  public final void inject(OnlineOrderDetailActivity onlineOrderDetailActivity) {
    injectOnlineOrderDetailActivity(onlineOrderDetailActivity);
  }

  public abstract void injectHistoryOnlineOrderDetailActivity(HistoryOnlineOrderDetailActivity historyOnlineOrderDetailActivity);

  // HistoryOnlineOrderDetailInjector likewise has no Activity in its name; the override is matched
  // by the parameter type.
  @Override
  public final void inject(HistoryOnlineOrderDetailActivity historyOnlineOrderDetailActivity) {
    injectHistoryOnlineOrderDetailActivity(historyOnlineOrderDetailActivity);
  }

  public abstract void injectOpenPriceDishConfirmActivity(OpenPriceDishConfirmActivity openPriceDishConfirmActivity);

  // The bridge returns void, so the interface method it overrides must return void too.
  @Override
  public final void inject(OpenPriceDishConfirmActivity openPriceDishConfirmActivity) {
    injectOpenPriceDishConfirmActivity(openPriceDishConfirmActivity);
  }

  public abstract void injectParentOrderDetailActivity(ParentOrderDetailActivity parentOrderDetailActivity);

  @Override
  public final void inject(ParentOrderDetailActivity parentOrderDetailActivity) {
    injectParentOrderDetailActivity(parentOrderDetailActivity);
  }

  public abstract void injectSubOrderDetailActivity(SubOrderDetailActivity subOrderDetailActivity);

  // Kept final and one line long; any per-screen injection logic belongs in the subclass's
  // injectSubOrderDetailActivity, not here.
  @Override
  public final void inject(SubOrderDetailActivity subOrderDetailActivity) {
    injectSubOrderDetailActivity(subOrderDetailActivity);
  }

  public abstract void injectTableDetailActivity(TableDetailActivity tableDetailActivity);

  public abstract void injectSaveEditTipsPreviewActivity(SaveEditTipsPreviewActivity saveEditTipsPreviewActivity);

  // Java ignores declaration order, so this bridge works wherever it sits in the class; keeping it
  // under its abstract method only eases reading.
  @Override
  public final void inject(SaveEditTipsPreviewActivity saveEditTipsPreviewActivity) {
    injectSaveEditTipsPreviewActivity(saveEditTipsPreviewActivity);
  }

  public abstract void injectSettlementActivity(SettlementActivity settlementActivity);

  // Each settlement screen has its own injector interface and bridge; sharing a package does not
  // let one bridge serve several activity types.
  @Override
  public final void inject(SettlementActivity settlementActivity) {
    injectSettlementActivity(settlementActivity);
  }

  public abstract void injectEnterTipsActivity(EnterTipsActivity enterTipsActivity);

  @Override
  public final void inject(EnterTipsActivity enterTipsActivity) {
    injectEnterTipsActivity(enterTipsActivity);
  }

  public abstract void injectSettlementRecordActivity(SettlementRecordActivity settlementRecordActivity);

  @Override
  public final void inject(SettlementRecordActivity settlementRecordActivity) {
    injectSettlementRecordActivity(settlementRecordActivity);
  }

  public abstract void injectSettlementHistoryActivity(SettlementHistoryActivity settlementHistoryActivity);

  // The bridge takes no lock and holds no state, so it adds no ordering between concurrent
  // injections.
  @Override
  public final void inject(SettlementHistoryActivity settlementHistoryActivity) {
    injectSettlementHistoryActivity(settlementHistoryActivity);
  }

  public abstract void injectSettlementSettingActivity(SettlementSettingActivity settlementSettingActivity);

  @Override
  public final void inject(SettlementSettingActivity settlementSettingActivity) {
    injectSettlementSettingActivity(settlementSettingActivity);
  }

  // The abstract method carries no annotation; what happens to the WebViewActivity passed in is
  // decided in the subclass, not in this class.
  public abstract void injectWebViewActivity(WebViewActivity webViewActivity);

  @Override
  public final void inject(WebViewActivity webViewActivity) {
    injectWebViewActivity(webViewActivity);
  }

  public abstract void injectCallServiceActivity(CallServiceActivity callServiceActivity);

  // CallServiceActivity comes from the manage package while CallServiceActivityInjector is
  // imported from callservice; the override only needs the parameter types to be the same class.
  @Override
  public final void inject(CallServiceActivity callServiceActivity) {
    injectCallServiceActivity(callServiceActivity);
  }
}
