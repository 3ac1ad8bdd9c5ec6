/*
 * Declares a collection of mappings from generated line and column positions to source file
 * positions, filled through addMapping, queried by position or by iteration, and rendered as text.
 */
package com.cytavia.sourcemap

interface SourceMap {

    fun addMapping(
        generatedLine: Int,
        generatedColumn: Int,
        sourceLine: Int,
        sourceColumn: Int,
        sourceFileName: String
    )

    fun addMapping(
        generatedLine: Int,
        generatedColumn: Int,
        sourceLine: Int,
        sourceColumn: Int,
        sourceFileName: String,
        sourceSymbolName: String
    )

    fun addMapping(mapping: Mapping)
    fun eachMapping(callback: EachMappingCallback)
    fun getMapping(lineNumber: Int, column: Int): Mapping?
    fun getSourceFileNames(): List<String>
    fun generate(): String
    fun generateForHumans(): String


    /**
     * Receives the mappings that eachMapping passes out.
     */
    interface EachMappingCallback {
        fun apply(mapping: Mapping)
    }
}
