package app.mapper

import shopSetting.Options

/**
 * A interface for converting input data to output data.
 */
internal interface Mapper<T : Any, V : Any> {

    /**
     * Convert [data] to another object or null.
     *
     * @return The mapped data, or null if [data] was not converted.
     */
    fun map(data: T, options: Options): V?
}
