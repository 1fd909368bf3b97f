package app.layout

/** The main axis of a flow layout (accompanist keeps its own copy internal). */
enum class LayoutOrientation {
    Horizontal,
    Vertical
}
