package com.cytavia.sourcemap

/**
 * One position correspondence between a generated file and its source; source name and symbol name
 * may be null.
 */
interface Mapping {
    /**
     * Line in the generated file that this mapping points to.
     */
    val generatedLine: Int

    /**
     * Column in the generated file that this mapping points to.
     */
    val generatedColumn: Int

    /**
     * Path to the source file that this mapping refers to.
     */
    val sourceFileName: String?

    /**
     * Line in the source file that this mapping refers to.
     */
    val sourceLine: Int

    /**
     * Column in the source file that this mapping refers to.
     */
    val sourceColumn: Int

    /**
     * Name of the symbol in the source that this mapping refers to.
     */
    val sourceSymbolName: String?
}
