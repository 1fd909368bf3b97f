/*
 * Declares an empty inventory repository class with no properties or methods.
 */
package com.fensaren.data.inventory.repository

class InventoryRepository
