/*
 * Turns lists of `CommonPrintModel` into byte arrays for a receipt printer. `buildPrintData` hands
 * the whole list to `ReceiptBuilder` when any model is struck through. Otherwise it sends an init
 * command followed by each model's `buildCommands`. Per model, `buildLineCommands` emits one
 * header of alignment, size and bold bytes, then image, QR code or encoded text bytes. Text and QR
 * encodings follow the app's current language.
 */
package app.printer2

import com.blankj.utilcode.util.LanguageUtils
import com.fensaren.data.printer.common_template.CommonPrintType
import printer.assemble.AssemblePrinterService
import printer.escpos.EscPosCommands
import printer.escpos.EscPosEncoder
import printer.escpos.ImageCommandBuilder
import printer.receipt.ReceiptBuilder
import util.BoolUtils

// CommonPrintModel 到打印数据的转换扩展，用于将模型转换为小票打印命令

/**
 * 解析 base64 图片为 Bitmap
 */
fun CommonPrintModel.decodeImageBitmap(): android.graphics.Bitmap? {
    // The payload must be exactly "prefix,base64"; with no comma or several commas the result is
    // null.
    val split = getPrintText().split(",")
    val result = if (split.size == 2) {
        // Invalid base64 throws and is caught; bytes that `BitmapFactory` cannot read give null.
        try {
            android.util.Base64.decode(split[1], android.util.Base64.DEFAULT).let {
                android.graphics.BitmapFactory.decodeByteArray(it, 0, it.size)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    } else null
    return if (result == null) null else result
}

/**
 * 将图片转换为打印用的字节数组
 */
fun CommonPrintModel.toImageBytes(): ByteArray? {
    val bitmap = decodeImageBitmap()
    return bitmap?.let {
        ImageCommandBuilder.bitmapToBytes(
            it,
            256,
            0
        )
    }
}

fun CommonPrintModel.buildLineCommands(): List<ByteArray> {
    val command = mutableListOf<Byte>()

    // 设置 align
    when (align) {
        "center" -> {
            // The value is written into byte 2 of the shared `EscPosCommands` array before
            // copying, so the copy holds this model's setting while the shared array keeps the
            // last value written.
            EscPosCommands.alignCommand[2] = 1
            command += EscPosCommands.alignCommand.toList()
        }

        "right" -> {
            EscPosCommands.alignCommand[2] = 2
            command += EscPosCommands.alignCommand.toList()
        }

        else -> {
            EscPosCommands.alignCommand[2] = 0
            command += EscPosCommands.alignCommand.toList()
        }
    }

    //设置字体大小
    if (scaleWidth == 0 && scaleHeight == 0) {
        EscPosCommands.textSizeCommand[2] = 0
    } else if (scaleWidth == 1 && scaleHeight == 1) {
        EscPosCommands.textSizeCommand[2] = 17
    } else {
        EscPosCommands.textSizeCommand[2] = 1
    }
    command += EscPosCommands.textSizeCommand.toList()

    //设置加粗
    if (bold) {
        EscPosCommands.boldCommand[2] = 1
    } else {
        EscPosCommands.boldCommand[2] = 0
    }
    command += EscPosCommands.boldCommand.toList()
    // The settings header is always the first array, and content arrays follow it.
    val commands = mutableListOf<ByteArray>()
    commands.add(command.toByteArray())

    //下面是设置打印内容
    if (type == CommonPrintType.Image) {
        toImageBytes()?.let { commands.add(it) }
    } else if (type == CommonPrintType.QRCode) {
        commands += buildQrCodeBytes()
    } else {
        // For example, language "th" gives cp874, along with the code page id for the same
        // language.
        val printTextEncodingName = encodingForLocale(getLocaleLanguage())
        val printText = content.let {
            EscPosEncoder.encodeText(
                it,
                printTextEncodingName,
                AssemblePrinterService.getCodePageId(getLocaleLanguage()),
                scaleWidth,
                scaleHeight,
                0
            )
        }
        // A null encoding adds nothing, so only the header is sent.
        printText?.let { commands.add(it) }
    }
    return commands
}

fun CommonPrintModel.buildCommands(): MutableList<ByteArray> {
    val commands = mutableListOf<ByteArray>()
    when (type) {
        //把同一行打印的内容放在一次发送
        CommonPrintType.Tests -> {
            models.forEach {
                commands.addAll(it.buildLineCommands())
            }
            commands.add(EscPosCommands.lineFeedCommand)
        }

        CommonPrintType.Cut -> {
            //设置切纸
            EscPosEncoder.setCutMode(0x42)
            commands.add(EscPosCommands.cutCommand)
        }

        else -> {
            commands.addAll(buildLineCommands())
            commands.add(EscPosCommands.lineFeedCommand)
        }
    }
    return commands
}

/**
 * Falls back to the app context language, then to an empty string, which `encodingForLocale` maps
 * to GBK.
 */
fun getLocaleLanguage() =
    LanguageUtils.getAppliedLanguage()?.language ?: LanguageUtils.getAppContextLanguage()?.language ?: ""

/**
 * 根据语言返回对应的字符编码名称
 */
fun encodingForLocale(locale: String): String {
    return when (locale) {
        "tr" -> "cp857"
        "th" -> "cp874"
        else -> "GBK"
    }
}


/**
 * Uses the same size cases as the text size command: (0,0) gives 10, (1,1) gives 16, and any other
 * pair gives 13.
 */
fun CommonPrintModel.getFontMode(): Int {
    return if (scaleWidth == 0 && scaleHeight == 0) {
        10
    } else if (scaleWidth == 1 && scaleHeight == 1) {
        16
    } else {
        13
    }
}

/**
 * 构建二维码打印命令
 */
fun CommonPrintModel.buildQrCodeBytes(): ByteArray = EscPosEncoder.encodeQrCode(
    getFontMode(),
    content,
    java.nio.charset.Charset.forName(encodingForLocale(getLocaleLanguage()))
)

/**
 * Children's contents are joined with no separator, so "A" and "B" become "AB".
 */
fun CommonPrintModel.getPrintText(): String = when (type) {
    CommonPrintType.Tests -> models.joinToString("") { it.content }
    else -> content
}

/**
 * 将 List<CommonPrintModel> 转换为打印数据
 * @param paperWidth 纸宽
 * @param printerResolution 打印机分辨率
 * @param manuallyPaperWidthPx 手动设置的纸宽（px）
 */
fun List<CommonPrintModel>.buildPrintData(
    paperWidth: Int,
    printerResolution: String,
    manuallyPaperWidthPx: Int
): List<ByteArray> {
    val data = mutableListOf<ByteArray>()
    // One struck-through model is enough to send the entire list through `ReceiptBuilder` as a
    // single array, and no init command is added on that path.
    val needStrike = any {
        BoolUtils.isTrue(it.strikeThrough)
    }
    if (needStrike) {
        data.add(
            ReceiptBuilder.buildPrintData(
                this,
                paperWidth = paperWidth,
                printerResolution = printerResolution,
                manuallyPaperWidthPx = manuallyPaperWidthPx
            )
        )
    } else {
        //初始化打印机
        data.add(EscPosCommands.initCommand)
        // An empty list yields only the init command.
        forEach {
            data.addAll(it.buildCommands())
        }
    }
    return data
}
