// Stand-in for StarXpand's StarXpandCommandBuilder (StarIO10, not served by any registry). getCommands()
// gives one action per line, which the StarXpandCommandParser stand-in turns into bytes.
package com.starmicronics.stario10.starxpandcommand

class StarXpandCommandBuilder {
    private val actions = mutableListOf<String>()

    fun addDocument(builder: DocumentBuilder): StarXpandCommandBuilder {
        actions.addAll(builder.actions)
        return this
    }

    /** Appends the documents of another builder after this one's. */
    fun add(builder: StarXpandCommandBuilder): StarXpandCommandBuilder {
        actions.addAll(builder.actions)
        return this
    }

    fun getCommands(): String = actions.joinToString("\n")
}
