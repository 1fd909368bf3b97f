/*
 * Holds the image-processing and job options for one printer model in a mutable, serializable
 * object, exposed through the PrintSettings and PrintImageSettings interfaces. The constructor
 * fills the options with defaults and then sets print quality to Fast, so a fresh instance differs
 * from what the quality getter returns for null. Setters store values as given, without checks.
 * Enum getters substitute a default when the stored value is null, while numbers, booleans, the
 * paper size and the work path come back exactly as stored. copyPrintSettings builds a new
 * instance for another model and copies each option across.
 */
package com.brother.sdk.lmprinter.setting;

import com.brother.sdk.lmprinter.PrinterModel;

import java.io.Serializable;

import com.brother.sdk.lmprinter.setting.PrintSettings;

/**
 * RJ印刷設定クラス
 */
public class RJPrintSettings implements PrintSettings, PrintImageSettings, Serializable {
    /**
     * Stays null until setWorkPath is called; setDefaultPrintSettings never assigns it.
     */
    private String workPath;
    /**
     * Set only by the constructor, and copyPrintSettings takes it from its argument rather than
     * from the source object; there is no setter.
     */
    private PrinterModel printerModel;

    /**
     * The enum fields below accept null through their setters. The matching getters turn null into
     * the same value setDefaultPrintSettings assigns, except print quality, as noted at its
     * getter.
     */
    private PrintImageSettings.ScaleMode scaleMode;
    private float scaleValue;
    private PrintImageSettings.Orientation printOrientation;
    private PrintImageSettings.Rotation imageRotation;
    private PrintImageSettings.Halftone halftone;
    private PrintImageSettings.HorizontalAlignment hAlignment;
    private PrintImageSettings.VerticalAlignment vAlignment;
    private PrintImageSettings.CompressMode compress;
    private PrintImageSettings.PrintQuality printQuality;
    /**
     * Defaults to 128; the setter stores any int without a range check.
     */
    private int halftoneThreshold;
    /**
     * Defaults to 1; zero or negative counts are stored as given.
     */
    private int numCopies;
    private CustomPaperSize customPaperSize;

    private boolean skipStatusCheck;

    /**
     * Although deprecated, it is still defaulted to false and carried over by copyPrintSettings.
     */
    @Deprecated
    private boolean rotate180degrees;

    /**
     * Not assigned in setDefaultPrintSettings, so a new instance starts at the Java default false.
     */
    private boolean trimTrailingBlankData;
    private Density density;
    /**
     * Not assigned in setDefaultPrintSettings, so it starts at 0; no unit or range is enforced in
     * this class.
     */
    private int feedDirectionMargins;

    private boolean peelLabel;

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
    public RJPrintSettings(PrinterModel model) {
        // Assigned before the defaults are applied; setDefaultPrintSettings leaves the model
        // alone.
        printerModel = model;
        setDefaultPrintSettings();
        // Must stay after setDefaultPrintSettings, which sets Best; this line overrides it so new
        // RJ settings start at Fast. Without it the RJ default would match TDPrintSettings, which
        // keeps Best.
        this.printQuality = PrintImageSettings.PrintQuality.Fast;
    }

    /**
     * Assigns defaults to every option except trimTrailingBlankData, feedDirectionMargins and
     * workPath. Those keep their Java defaults of false, 0 and null.
     */
    private void setDefaultPrintSettings() {
        this.scaleMode = PrintImageSettings.ScaleMode.FitPageAspect;
        this.scaleValue = 1;
        this.printOrientation = PrintImageSettings.Orientation.Portrait;
        this.imageRotation = PrintImageSettings.Rotation.Rotate0;
        this.halftone = PrintImageSettings.Halftone.Threshold;
        this.hAlignment = PrintImageSettings.HorizontalAlignment.Left;
        this.vAlignment = PrintImageSettings.VerticalAlignment.Top;
        this.compress = PrintImageSettings.CompressMode.Mode9;
        this.halftoneThreshold = 128;
        this.numCopies = 1;
        this.skipStatusCheck = false;
        this.printQuality = PrintImageSettings.PrintQuality.Best;
        // The default paper is a roll size built from 2 with four zero margins, measured in
        // inches.
        this.customPaperSize = CustomPaperSize.newRollPaperSize(2, new CustomPaperSize.Margins(0, 0, 0, 0), CustomPaperSize.Unit.Inch);
        this.density = Density.UsePrinterSetting;
        this.rotate180degrees = false;

        this.peelLabel = false;
    }

    /**
     * 設定をコピーします
     *
     * @param model コピー対象モデル
     * @return RJ用プリント設定のクローン
     */
    public RJPrintSettings copyPrintSettings(PrinterModel model) {
        // The constructor first applies defaults, including Fast quality, and every assignment
        // below overwrites them. The copy therefore ends up with this object's values but the
        // model passed in.
        RJPrintSettings newObj = new RJPrintSettings(model);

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
        // Copies the reference only, so both settings objects point to the same CustomPaperSize
        // instance.
        newObj.customPaperSize = this.customPaperSize;
        newObj.density = this.density;
        newObj.rotate180degrees = this.rotate180degrees;

        newObj.peelLabel = this.peelLabel;
        newObj.feedDirectionMargins = this.feedDirectionMargins;
        newObj.workPath = this.workPath;

        return newObj;
    }


    /* getter */
    @Override
    public CompressMode getCompress() {
        // Falls back to Mode9, the constructor default, when setCompress was given null.
        return compress == null ? PrintImageSettings.CompressMode.Mode9 : compress;
    }

    /**
     * カスタム用紙サイズ設定
     *
     * @return カスタム用紙サイズ
     */
    public CustomPaperSize getCustomPaperSize() {
        // No null fallback: it returns null if setCustomPaperSize(null) was called.
        return customPaperSize;
    }

    /**
     * プリントイメージ処理時の濃度設定
     *
     * @return 濃度設定値
     */
    public Density getDensity() {
        // A null density reads as UsePrinterSetting, matching the default.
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
    public PrintImageSettings.HorizontalAlignment getHAlignment() {
        return hAlignment == null ? PrintImageSettings.HorizontalAlignment.Left : hAlignment;
    }

    /**
     * プリントイメージ処理時の網かけ設定
     *
     * @return 網かけ設定値
     */
    @Override
    public PrintImageSettings.Halftone getHalftone() {
        return halftone == null ? PrintImageSettings.Halftone.Threshold : halftone;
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
    public PrintImageSettings.Rotation getImageRotation() {
        return imageRotation == null ? PrintImageSettings.Rotation.Rotate0 : imageRotation;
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
    public PrintImageSettings.Orientation getPrintOrientation() {
        return printOrientation == null ? PrintImageSettings.Orientation.Portrait : printOrientation;
    }

    /**
     * プリントイメージ処理時の印刷品質設定を返します。
     *
     * @return 印刷品質設定値
     */
    @Override
    public PrintImageSettings.PrintQuality getPrintQuality() {
        // Null maps to Best, which differs from the Fast value the constructor stores. For
        // example, after setPrintQuality(null) this returns Best, not Fast.
        return printQuality == null ? PrintImageSettings.PrintQuality.Best : printQuality;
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
    public PrintImageSettings.ScaleMode getScaleMode() {
        return scaleMode == null ? PrintImageSettings.ScaleMode.FitPageAspect : scaleMode;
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
    public PrintImageSettings.VerticalAlignment getVAlignment() {
        return vAlignment == null ? PrintImageSettings.VerticalAlignment.Top : vAlignment;
    }

    /**
     * 一時ファイル展開時のワークディレクトリパスを返します。
     *
     * @return ワークディレクトリパス
     */
    public String getWorkPath() {
        // Returns null until setWorkPath is called.
        return workPath;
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
     * 180度回転プリントをする
     *
     * @return <ul><li>true: 180度回転する</li><li>false: 0度回転のまま印刷する</li></ul>
     */
    @Deprecated()
    public boolean isRotate180degrees() {
        return rotate180degrees;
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


    /* setter */
    public void setCompress(CompressMode compress) {
        // Null is accepted; getCompress then reports Mode9.
        this.compress = compress;
    }

    /**
     * カスタム用紙サイズ設定
     *
     * @param customPaperSize カスタム用紙サイズ
     */
    public void setCustomPaperSize(CustomPaperSize customPaperSize) {
        // Stored by reference; later changes to the caller's object are seen here.
        this.customPaperSize = customPaperSize;
    }

    public void setDensity(Density density) {
        // Takes this class's own nested Density type, so TDPrintSettings.Density values cannot be
        // passed.
        this.density = density;
    }

    public void setFeedDirectionMargins(int feedDirectionMargins) {
        // Any int is kept, including negative values.
        this.feedDirectionMargins = feedDirectionMargins;
    }

    public void setHAlignment(HorizontalAlignment hAlignment) {
        this.hAlignment = hAlignment;
    }

    public void setHalftone(Halftone halftone) {
        this.halftone = halftone;
    }

    public void setHalftoneThreshold(int halftoneThreshold) {
        // No check against a range; getHalftoneThreshold returns exactly this value.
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
        // Passing null makes getPrintQuality report Best.
        this.printQuality = printQuality;
    }

    /**
     * 180度回転プリントをする
     *
     * @param rotate180degrees <ul><li>true: 180度回転する</li><li>false: 0度回転のまま印刷する</li></ul>
     */
    @Deprecated()
    public void setRotate180degrees(boolean rotate180degrees) {
        this.rotate180degrees = rotate180degrees;
    }

    public void setScaleMode(ScaleMode scaleMode) {
        this.scaleMode = scaleMode;
    }

    public void setScaleValue(float scaleValue) {
        // Stored without checking for zero, negative or NaN values.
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
