/*
 * Holds the image-processing, job and cutting options for one printer model in a mutable,
 * serializable object, exposed through the PrintSettings and PrintImageSettings interfaces. The
 * constructor stores the model and applies defaults. Setters keep any value without checks, and
 * enum getters turn a stored null into that same default. The cutting options are autoCut,
 * cutAtEnd and a page interval, plus a free-form custom record string; the class only stores and
 * returns them. copyPrintSettings creates a fresh instance for another model, copies every option
 * across and shares the paper-size object.
 */
package com.brother.sdk.lmprinter.setting;

import com.brother.sdk.lmprinter.PrinterModel;

import java.io.Serializable;

import com.brother.sdk.lmprinter.setting.PrintSettings;

/**
 * TD印刷設定クラス
 */
public class TDPrintSettings implements PrintSettings, PrintImageSettings, Serializable {
    /**
     * Null until setWorkPath is called; no default is assigned.
     */
    private String workPath;
    /**
     * Fixed by the constructor with no setter; settings for a different model come from
     * copyPrintSettings.
     */
    private PrinterModel printerModel;

    /**
     * Types such as ScaleMode are named unqualified here. They resolve as member types inherited
     * from PrintImageSettings, the same ones RJPrintSettings writes as
     * PrintImageSettings.ScaleMode.
     */
    private ScaleMode scaleMode;
    private float scaleValue;
    private Orientation printOrientation;
    private Rotation imageRotation;
    private Halftone halftone;
    private HorizontalAlignment hAlignment;
    private VerticalAlignment vAlignment;
    private CompressMode compress;
    private PrintQuality printQuality;
    private int halftoneThreshold;
    private int numCopies;
    private CustomPaperSize customPaperSize;

    private boolean skipStatusCheck;
    /**
     * Starts false because setDefaultPrintSettings does not assign it.
     */
    private boolean trimTrailingBlankData;
    /**
     * Typed by this class's own Density enum, which is a distinct type from
     * RJPrintSettings.Density even though both list the same constants in the same order.
     */
    private Density density;
    /**
     * Starts at 0 because setDefaultPrintSettings does not assign it.
     */
    private int feedDirectionMargins;

    private boolean peelLabel;

    /**
     * cutAtEnd and autoCut start at the Java default false; among the cutting fields, only the
     * page interval gets an explicit default.
     */
    private boolean cutAtEnd;
    /**
     * Defaults to 1; the setter accepts 0 or negative values unchanged.
     */
    private int autoCutForEachPageCount;
    private boolean autoCut;
    /**
     * Stays null unless setCustomRecord is called.
     */
    private String customRecord;

    /**
     * プリントイメージ処理時の濃度設定
     */
    public enum Density {
        /**
         * 濃度- 5
         */
        WeakLevel5,
        /**
         * 濃度- 4
         */
        WeakLevel4,
        /**
         * 濃度- 3
         */
        WeakLevel3,
        /**
         * 濃度- 2
         */
        WeakLevel2,
        /**
         * 濃度- 1
         */
        WeakLevel1,
        /**
         * 濃度 0
         */
        Neutral,
        /**
         * 濃度+ 1
         */
        StrongLevel1,
        /**
         * 濃度+ 2
         */
        StrongLevel2,
        /**
         * 濃度+ 3
         */
        StrongLevel3,
        /**
         * 濃度+ 4
         */
        StrongLevel4,
        /**
         * 濃度+ 5
         */
        StrongLevel5,
        /**
         * プリンタ本体の設定値から濃度を決めます。
         */
        UsePrinterSetting,
    }

    /**
     * Constructor
     *
     * @param model モデル名
     */
    public TDPrintSettings(PrinterModel model) {
        // Assigned before the defaults; setDefaultPrintSettings never touches the model.
        printerModel = model;
        // Unlike the RJ constructor, nothing overrides the defaults afterward, so print quality
        // starts at Best.
        setDefaultPrintSettings();
    }

    /**
     * Leaves trimTrailingBlankData, feedDirectionMargins, autoCut, cutAtEnd, customRecord and
     * workPath at their Java defaults: false, 0, false, false, null and null.
     */
    private void setDefaultPrintSettings() {
        this.scaleMode = ScaleMode.FitPageAspect;
        this.scaleValue = 1;
        this.printOrientation = Orientation.Portrait;
        this.imageRotation = Rotation.Rotate0;
        this.halftone = Halftone.Threshold;
        this.hAlignment = HorizontalAlignment.Left;
        this.vAlignment = VerticalAlignment.Top;
        this.compress = CompressMode.Mode9;
        this.halftoneThreshold = 128;
        this.numCopies = 1;
        this.skipStatusCheck = false;
        this.printQuality = PrintQuality.Best;
        // The default paper is a roll size built from 2 with four zero margins, measured in
        // inches.
        this.customPaperSize = CustomPaperSize.newRollPaperSize(2, new CustomPaperSize.Margins(0, 0, 0, 0), CustomPaperSize.Unit.Inch);
        this.density = Density.UsePrinterSetting;

        this.peelLabel = false;
        this.autoCutForEachPageCount = 1;
    }

    /**
     * 設定をコピーします
     *
     * @param model コピー対象モデル
     * @return TD用プリント設定のクローン
     */
    public TDPrintSettings copyPrintSettings(PrinterModel model) {
        // Starts from a defaulted instance for the new model, then overwrites each field. The
        // result keeps this object's values but reports the new model.
        TDPrintSettings newObj = new TDPrintSettings(model);

        newObj.scaleMode = this.scaleMode;
        newObj.scaleValue = this.scaleValue;
        newObj.printOrientation = this.printOrientation;
        newObj.imageRotation = this.imageRotation;
        newObj.halftone = this.halftone;
        newObj.hAlignment = this.hAlignment;
        newObj.vAlignment = this.vAlignment;
        newObj.compress = this.compress;
        newObj.halftoneThreshold = this.halftoneThreshold;
        newObj.numCopies = this.numCopies;
        newObj.skipStatusCheck = this.skipStatusCheck;
        newObj.printQuality = this.printQuality;
        newObj.trimTrailingBlankData = this.trimTrailingBlankData;
        // Reference copy: both objects share the same CustomPaperSize instance.
        newObj.customPaperSize = this.customPaperSize;
        newObj.density = this.density;

        newObj.peelLabel = this.peelLabel;
        newObj.workPath = this.workPath;

        newObj.autoCut = this.autoCut;
        newObj.cutAtEnd = this.cutAtEnd;
        newObj.autoCutForEachPageCount = this.autoCutForEachPageCount;
        newObj.feedDirectionMargins = this.feedDirectionMargins;

        // Java strings cannot be modified, so sharing the reference cannot make the two objects'
        // records diverge.
        newObj.customRecord = this.customRecord;

        return newObj;
    }


    /**
     * オートカット機能向け
     *
     * @return カット間隔ページ枚数
     */
    public int getAutoCutForEachPageCount() {
        return autoCutForEachPageCount;
    }

    /* getter */
    @Override
    public CompressMode getCompress() {
        // Null falls back to Mode9, the constructor default.
        return compress == null ? CompressMode.Mode9 : compress;
    }

    /**
     * カスタム用紙サイズ設定
     *
     * @return カスタム用紙サイズ
     */
    public CustomPaperSize getCustomPaperSize() {
        // No null fallback, unlike the enum getters.
        return customPaperSize;
    }

    /**
     * カスタムレコードデータを返します。
     *
     * @return カスタムレコードデータ
     */
    public String getCustomRecord() {
        return customRecord;
    }

    /**
     * プリントイメージ処理時の濃度設定
     *
     * @return 濃度設定値
     */
    public Density getDensity() {
        // A null density reads as UsePrinterSetting.
        return density == null ? Density.UsePrinterSetting : density;
    }

    /**
     * 送り方向マージンを返します
     */
    public int getFeedDirectionMargins() {
        return feedDirectionMargins;
    }

    /**
     * プリントイメージ描画時の水平配置設定
     *
     * @return 配置設定値
     */
    @Override
    public HorizontalAlignment getHAlignment() {
        return hAlignment == null ? HorizontalAlignment.Left : hAlignment;
    }

    /**
     * プリントイメージ処理時の網かけ設定
     *
     * @return 網かけ設定値
     */
    @Override
    public Halftone getHalftone() {
        return halftone == null ? Halftone.Threshold : halftone;
    }

    /**
     * プリントイメージ処理時の二値化しきい値を返します
     *
     * @return 二値化しきい値
     */
    @Override
    public int getHalftoneThreshold() {
        return halftoneThreshold;
    }

    /**
     * プリントイメージ処理時のイメージ回転設定
     *
     * @return 回転設定値
     */
    @Override
    public Rotation getImageRotation() {
        return imageRotation == null ? Rotation.Rotate0 : imageRotation;
    }

    /**
     * 印刷部数を返します
     *
     * @return 印刷部数
     */
    @Override
    public int getNumCopies() {
        return numCopies;
    }

    /**
     * プリントイメージ処理時の用紙向き設定
     *
     * @return 用紙向き設定値
     */
    @Override
    public Orientation getPrintOrientation() {
        return printOrientation == null ? Orientation.Portrait : printOrientation;
    }

    /**
     * プリントイメージ処理時の印刷品質設定を返します。
     *
     * @return 印刷品質設定値
     */
    @Override
    public PrintQuality getPrintQuality() {
        // Null reads as Best, which here equals the constructor default.
        return printQuality == null ? PrintQuality.Best : printQuality;
    }

    /**
     * プリンターモデルを返します
     *
     * @return モデル
     */
    @Override
    public PrinterModel getPrinterModel() {
        return printerModel;
    }


    /**
     * プリントイメージ処理時のスケール設定
     *
     * @return スケール設定値
     */
    @Override
    public ScaleMode getScaleMode() {
        return scaleMode == null ? ScaleMode.FitPageAspect : scaleMode;
    }

    /**
     * プリントイメージ処理時のスケール値を返します。
     *
     * @return スケール値
     */
    @Override
    public float getScaleValue() {
        return scaleValue;
    }

    /**
     * プリントイメージ描画時の垂直配置設定
     *
     * @return 配置設定値
     */
    @Override
    public VerticalAlignment getVAlignment() {
        return vAlignment == null ? VerticalAlignment.Top : vAlignment;
    }

    /**
     * 一時ファイル展開時のワークディレクトリパスを返します。
     *
     * @return ワークディレクトリパス
     */
    public String getWorkPath() {
        return workPath;
    }

    /**
     * オートカット機能向け
     *
     * @return <ul><li>true: 有効</li><li>false: 無効</li></ul>
     */
    public boolean isAutoCut() {
        // Returned independently of cutAtEnd and the page interval; this class does not relate the
        // three values.
        return autoCut;
    }

    /**
     * オートカット機能向け
     *
     * @return <ul><li>true: 有効</li><li>false: 無効</li></ul>
     */
    public boolean isCutAtEnd() {
        return cutAtEnd;
    }

    /**
     * ラベルピール用紙かどうか
     *
     * @return ラベルピール設定値
     */
    public boolean isPeelLabel() {
        return peelLabel;
    }

    /**
     * 印刷中のステータス確認スキップ
     *
     * @return <ul><li>true: ステータス確認をせずに印刷する</li><li>false: ステータス確認してから印刷する</li></ul>
     */
    @Override
    public boolean isSkipStatusCheck() {
        return skipStatusCheck;
    }

    /**
     * プリントイメージの不要な白領域カット
     *
     * @return <ul>
     * <li>true: 白領域自動カット機能 ON</li>
     * <li>false: 白領域自動カット機能 OFF</li>
     * </ul>
     */
    @Override
    public boolean isTrimTrailingBlankData() {
        return trimTrailingBlankData;
    }


    /**
     * オートカット機能向け
     *
     * @param autoCut <ul><li>true: 有効</li><li>false: 無効</li></ul>
     */
    public void setAutoCut(boolean autoCut) {
        // Stored on its own; no other cutting field changes when this is set.
        this.autoCut = autoCut;
    }

    /**
     * オートカット機能向け
     *
     * @param autoCutForEachPageCount カット間隔ページ枚数
     */
    public void setAutoCutForEachPageCount(int autoCutForEachPageCount) {
        // No lower bound is applied, so a count of 0 stays 0.
        this.autoCutForEachPageCount = autoCutForEachPageCount;
    }

    /* setter */
    public void setCompress(CompressMode compress) {
        this.compress = compress;
    }

    /**
     * カスタム用紙サイズ設定
     *
     * @param customPaperSize カスタム用紙サイズ
     */
    public void setCustomPaperSize(CustomPaperSize customPaperSize) {
        this.customPaperSize = customPaperSize;
    }

    /**
     * カスタムレコード設定
     */
    public void setCustomRecord(String customRecord) {
        // Any string, including null, is stored unchanged.
        this.customRecord = customRecord;
    }

    /**
     * オートカット機能向け
     *
     * @param cutAtEnd <ul><li>true: 有効</li><li>false: 無効</li></ul>
     */
    public void setCutAtEnd(boolean cutAtEnd) {
        this.cutAtEnd = cutAtEnd;
    }

    public void setDensity(Density density) {
        // Passing null makes getDensity report UsePrinterSetting.
        this.density = density;
    }

    public void setFeedDirectionMargins(int feedDirectionMargins) {
        this.feedDirectionMargins = feedDirectionMargins;
    }

    public void setHAlignment(HorizontalAlignment hAlignment) {
        this.hAlignment = hAlignment;
    }

    public void setHalftone(Halftone halftone) {
        this.halftone = halftone;
    }

    public void setHalftoneThreshold(int halftoneThreshold) {
        this.halftoneThreshold = halftoneThreshold;
    }

    public void setImageRotation(Rotation imageRotation) {
        this.imageRotation = imageRotation;
    }

    public void setNumCopies(int numCopies) {
        // No check for zero or negative copy counts.
        this.numCopies = numCopies;
    }

    /**
     * ラベルピール用紙かどうか
     *
     * @param peelLabel ラベルピール設定値
     */
    public void setPeelLabel(boolean peelLabel) {
        this.peelLabel = peelLabel;
    }

    public void setPrintOrientation(Orientation printOrientation) {
        this.printOrientation = printOrientation;
    }

    public void setPrintQuality(PrintQuality printQuality) {
        this.printQuality = printQuality;
    }

    public void setScaleMode(ScaleMode scaleMode) {
        this.scaleMode = scaleMode;
    }

    public void setScaleValue(float scaleValue) {
        // Stored without checks for zero, negative or NaN values.
        this.scaleValue = scaleValue;
    }

    /**
     * 印刷中のステータス確認スキップ
     *
     * @param skipStatusCheck <ul><li>true: ステータス確認をせずに印刷する</li><li>false: ステータス確認してから印刷する</li></ul>
     */
    public void setSkipStatusCheck(boolean skipStatusCheck) {
        this.skipStatusCheck = skipStatusCheck;
    }

    /**
     * トランケート機能有効化設定
     *
     * @param trimTrailingBlankData <ul><li>true: 白領域自動カット機能 ON</li><li>false: 白領域自動カット機能 OFF</li></ul>
     */
    public void setTrimTrailingBlankData(boolean trimTrailingBlankData) {
        this.trimTrailingBlankData = trimTrailingBlankData;
    }

    public void setVAlignment(VerticalAlignment vAlignment) {
        this.vAlignment = vAlignment;
    }

    /**
     * 一時ファイル展開時のワークディレクトリパスを設定します。
     *
     * @param workPath ワークディレクトリパス
     */
    public void setWorkPath(String workPath) {
        this.workPath = workPath;
    }
}
