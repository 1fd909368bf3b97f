package converters

import androidx.room.TypeConverter
import com.fensaren.data.dish.model.DishesModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Stores a category's dish list as one JSON column; null stays null both ways.
 */
class CategorizedDishesTypeConverters {

    @TypeConverter
    fun fromDishesList(dishes: MutableList<DishesModel>?): String? =
        dishes?.let { Gson().toJson(it) }

    @TypeConverter
    fun toDishesList(json: String?): MutableList<DishesModel>? =
        json?.let { Gson().fromJson(it, object : TypeToken<MutableList<DishesModel>>() {}.type) }
}
