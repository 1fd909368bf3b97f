package com.fensaren.export_db.entity

/**
 * One category of the menu as NewDishModel decodes it; nothing reads its fields yet.
 */
class NewDishCategoryEntity
