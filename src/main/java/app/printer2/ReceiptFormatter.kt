/*
 * Lays out receipt text in fixed-width columns by measuring display width, padding, wrapping and
 * filling templates. Width comes from UTF-8 byte length: one column for a one-byte character and
 * two otherwise, doubled when maxScale is set. parsePrintValue expands #[key] label tags, may move
 * Arabic or Thai characters aside, and then fills #{key} placeholders from the data map.
 */
package app.printer2

// 添加对齐填充
fun MutableList<String>.addAlignPadding(
    width: Int,
    origin: String,
    align: String,
    maxScale: Boolean
) {
    // Padding is counted in display columns, and nothing is added when the text already fills or
    // overflows width.
    val paddingWidth = width - origin.textWidth(maxScale)
    if (paddingWidth > 0) {
        val spaces = when (align) {
            "left" -> " ".repeat(paddingWidth)
            "right" -> " ".repeat(paddingWidth)
            else -> " ".repeat(paddingWidth / 2) + " ".repeat(paddingWidth - (paddingWidth / 2))
        }
        if (align == "right") {
            // Right alignment inserts paddingWidth separate one-space elements at the front, so
            // the list grows by that many entries.
            addAll(0, List(paddingWidth) { " " })
        } else {
            // Left appends one string of paddingWidth spaces. Centre puts the first half in front
            // and the rest after. Example: width 32 and "Total" without maxScale give 27 spaces.
            if (align == "left") {
                add(spaces)
            } else {
                // Any other align value centres the text with the smaller half first: padding 7
                // gives 3 spaces before and 4 after.
                add(0, " ".repeat(paddingWidth / 2))
                add(" ".repeat(paddingWidth - (paddingWidth / 2)))
            }
        }
    }
}

// 计算字符宽度
fun Char.charWidth(maxScale: Boolean): Int {
    // Any character that needs more than one UTF-8 byte counts as 2, so 'é' is 2, or 4 with
    // maxScale.
    val bytes = toString().toByteArray(Charsets.UTF_8)
    val isNonAscii = bytes.size > 1 // 如果字节数大于1，说明是非英文字符
    val width = if (isNonAscii) 2 else 1 // 非英文字符宽度为2，否则为1
    return if (maxScale) width * 2 else width
}

// 计算文本宽度
fun String.textWidth(maxScale: Boolean): Int {
    // Uses the same rule as charWidth but doubles only the total: "Aé" gives 3, or 6 with
    // maxScale.
    var width = 0
    for (c in this) {
        // 使用 UTF-8 编码计算字符的字节长度，宽度1byte长度为1，其他为2
        val byteLength = c.toString().toByteArray(Charsets.UTF_8).size
        width += if (byteLength > 1) 2 else 1
    }
    return if (maxScale) width * 2 else width
}

// 替换变量
fun String.replaceVariables(data: Map<String, Any>): String {
    var result = this
    val regex = Regex("#\\{(.*?)\\}")

    if (result.contains("#")) {
        // If the replacement throws, the assignment never happens and no placeholder in the text
        // is replaced.
        try {
            result =  regex.replace(result) { matchResult ->
                val key = matchResult.groupValues[1]
                // A missing key or a non-String value counts as absent and falls through to the
                // fallback below.
                var replacement = data[key] as? String
                if (replacement != null && key == "table_number"){
                    // A table number like 'T5 (3 Guests)' has its guest word rebuilt as a
                    // #[Guests] tag and expanded, so the localized label replaces 'Guests'.
                    val guestsMatch = Regex("\\((\\d+)\\s+(Guests?)\\)").find(replacement)
                    if (guestsMatch != null) {
                        val print_Guest = ("(" + guestsMatch.groupValues[1] + " #[" + guestsMatch.groupValues[2].trim() + "]" ).expandPrintTags() + ")"
                        replacement = replacement.replace(guestsMatch.value, print_Guest)
                    }
                }
                if (replacement == null) {
                    // The fallback reads replace_outer from the only element of a one-element
                    // dishes_items list; otherwise the placeholder becomes empty.
                    val itemsList = data["dishes_items"] as? List<*>
                    if (itemsList?.size == 1) {
                        val item = itemsList.firstOrNull() as? Map<*, *>
                        val replaceOuter = item?.get("replace_outer") as? Map<*, *>
                        replacement = replaceOuter?.get(key) as? String
                    }
                }
                replacement ?: ""
            }
        } catch (e: Exception) {
            // 忽略异常
        }
    }
    return result
}

// 判断是否有填充的变量
fun String.hasFilledVariables(data: Map<String, Any>): Boolean {
    val regex = Regex("#\\{(.*?)\\}")
    val matches = regex.findAll(this)
    // Text with no placeholders counts as filled; otherwise at least one key must map to a
    // non-empty String, so '#{a} #{b}' with a empty and b 'x' is true.
    if (matches.count() > 0) {
        var hasFilled = false
        matches.forEach { match ->
            val key = match.groupValues[1]
            val value = data[key] as? String ?: ""
            // return true if any value is not empty
            if (value.isNotEmpty()) {
                hasFilled = true
            }
        }
        return hasFilled
    }
    return true
}

fun String.expandPrintTags(): String {
    var result = this
    // The key must have at least one char and no ']', so "#[]" stays as typed.
    val regex = Regex("#\\[([^\\]]+)]")
    if (contains("#")) {
        try {
            result =  regex.replace(this, PrintTagLocalizer)
        } catch (e: Exception) {
            // 忽略异常
        }
    }
    return result
}

/**
 * Tags are expanded before the script check, so Arabic or Thai text produced by a label also
 * triggers the split.
 */
fun String.parsePrintValue(data: Map<String, Any>): ParsePrintValueModel {

    val result =  expandPrintTags()
    val regex = Regex("#\\{(.*?)\\}")
    if (result.containsArabicOrThai() && regex.containsMatchIn(result)){
        var afterReplaceResult: StringBuilder = StringBuilder()
        var arString: StringBuilder = StringBuilder()

        var index = 0
        var isFirstArabic = true
        while (index < result.length){
            val char = result[index]
            if ("$char".containsArabicOrThai()){
                // The marker goes in once, where the first Arabic or Thai character was, and every
                // such character moves to arString in order: for 'AB: #{n}' with A and B Arabic,
                // the main text is the marker plus ': #{n}' and arStr is 'AB'.
                if (isFirstArabic){
                    afterReplaceResult.append("`a_t`")
                    afterReplaceResult.append("`a_i`")
                    afterReplaceResult.append("`a_t`")
                    isFirstArabic = false
                }
                arString.append("$char")
            }else{
                afterReplaceResult.append("$char")
            }
            index++
        }
        val resultString = afterReplaceResult.toString()
        // Placeholders are filled after the split, so values taken from data stay in the main text
        // even when they are Arabic or Thai.
        val handledValue = resultString.replaceVariables(data)

        return ParsePrintValueModel(handledValue, arString.toString())
    }
    val handledValue = result.replaceVariables(data)
    return ParsePrintValueModel(handledValue, null)
}

// 文本换行
fun String.wrapText(maxScale: Boolean, length: Int, indentNumber: Int): MutableList<String> {
    val newTexts = mutableListOf<String>()

    // Text without a newline and without whitespace takes the per-character path.
    if (!contains("\n") && !contains(Regex("\\s+"))) {
        // indentNumber is not applied on this path.
        var line = ""
        for (char in this) {
            // Calculate byte length of the character using UTF-8
            val isNonAscii = char.toString().toByteArray(Charsets.UTF_8).size > 1

            // Check if adding this char would exceed the allowed width
            if (line.textWidth(maxScale) + char.charWidth(maxScale) >= length + if (isNonAscii) 2 else 0) {
                newTexts.add(line.trim())
                line = char.toString()
            } else {
                line += char
            }
        }
        if (!line.isNullOrBlank()) newTexts.add(line.trim())
    } else {
        val allStrings = mutableListOf<String>()
        // 使用 \n 分割
        val lines = split("\n")
        lines.forEach {
            if (it.isNotEmpty()) {
                // 使用 \s+ 分割each item
                val strings = it.trim().split("\\s+".toRegex())
                strings.forEachIndexed { index, element ->
                    // 如果该item后面带\n则追加\n
                    if (lines.count() > 1 && (strings.count() - 1) == index) { // the last item of split
                        allStrings.add("$element\n")
                    } else{
                        allStrings.add(element)
                    }
                }
            }
        }


        var currentLine = StringBuilder()
        allStrings.forEach{ word ->

            // first we must check if the current word will enter new line
            if (currentLine.isEmpty()) {
                currentLine.append(" ".repeat(indentNumber))
            } else {
                val currentWidth = currentLine.toString().textWidth(maxScale) + word.textWidth(
                    maxScale
                )
                // The joining space is not counted and the limit is length + 2, so a line can
                // reach length + 1: with length 10 and no indent, 'hello world' (11 columns) stays
                // together.
                if (currentWidth >= length + 2) {
                    newTexts.add(currentLine.toString())
                    currentLine = StringBuilder(" ".repeat(indentNumber))
                } else {
                    currentLine.append(" ")
                }
            }

            currentLine.append(word)

            // we first check if current word is ending with \n
            // if it has we add end word to new line then adding current
            if (word.endsWith("\n")) {
                newTexts.add(currentLine.toString().trimTrailingWhitespace())
                currentLine = StringBuilder(" ".repeat(indentNumber))
            }
        }
        if (currentLine.isNotEmpty()) {
            newTexts.add(currentLine.toString())
        }
    }
    return newTexts
}


fun String.trimTrailingWhitespace(): String {
    var i = length;
    while (i > 0) {
        if (!this[i-1].isWhitespace()) {
            break;
        }
        i--;
    }
    return substring(0, i);
}

/**
 * Plain-call wrappers, each delegating to the extension function of the same name.
 */
object ReceiptFormatter {
    fun addAlignPadding(list: MutableList<String>, width: Int, origin: String, align: String, maxScale: Boolean) =
        list.addAlignPadding(width, origin, align, maxScale)
    fun textWidth(text: String, maxScale: Boolean) = text.textWidth(maxScale)
    fun hasFilledVariables(text: String, data: Map<String, Any>) = text.hasFilledVariables(data)
    fun parsePrintValue(text: String, data: Map<String, Any>) = text.parsePrintValue(data)
    fun wrapText(text: String, maxScale: Boolean, length: Int, indentNumber: Int) = text.wrapText(maxScale, length, indentNumber)
    fun trimTrailingWhitespace(text: String) = text.trimTrailingWhitespace()
}
