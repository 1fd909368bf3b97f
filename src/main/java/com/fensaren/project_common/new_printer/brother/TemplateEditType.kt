package com.fensaren.project_common.new_printer.brother

/**
 * Template edit modes, stored by name inside TemplatePrintData's parcel.
 */
enum class TemplateEditType {
    Index,
    ObjectName,
    NoText
}
