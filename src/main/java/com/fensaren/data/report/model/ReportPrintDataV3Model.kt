/*
 * Declares a class that has no properties, parameters or functions.
 */
package com.fensaren.data.report.model

class ReportPrintDataV3Model
