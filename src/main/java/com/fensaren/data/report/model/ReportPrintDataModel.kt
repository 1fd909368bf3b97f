package com.fensaren.data.report.model

class ReportPrintDataModel
