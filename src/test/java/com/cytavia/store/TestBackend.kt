package com.cytavia.store

import java.io.File

/**
 * Starts the backend stand-in (stubs/StoreBackend.java) once per test JVM on a free port of this
 * machine and points the app at it through store.api.url, unless that is already set.
 */
object TestBackend {
    val url: String by lazy {
        System.getProperty("store.api.url")?.takeIf { it.isNotBlank() } ?: start()
    }

    private fun start(): String {
        val java = File(System.getProperty("java.home"), "bin/java").path
        val process = ProcessBuilder(java, "stubs/StoreBackend.java", "0", "stubs/data")
            .redirectErrorStream(true)
            .start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        val reader = process.inputStream.bufferedReader()
        val first = reader.readLine() ?: error("backend stand-in did not start")
        val address = first.substringAfter("listening on ").trim()
        // Keeps reading its console (the verification links) so the process never blocks on output.
        Thread { reader.forEachLine { } }.apply { isDaemon = true }.start()
        System.setProperty("store.api.url", address)
        return address
    }
}
