/*
 * Serializable latitude/longitude pair; each defaults to 0.0 rather than null when omitted.
 */
package com.fensaren.data.crm.model

import java.io.Serializable

data class CustomerCoordinate(var latitude: Double?=0.0, var longitude:Double?=0.0 ): Serializable{
}
