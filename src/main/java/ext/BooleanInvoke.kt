package ext

// A nullable flag read as a condition: only true counts.
operator fun Boolean?.invoke(): Boolean = this == true
