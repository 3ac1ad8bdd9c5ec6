/*
 * Keeps an in-memory tree of FileEntry nodes under rootDir and provides path-based lookup,
 * creation, deletion, listing and size tracking over it. Paths are normalized by collapsing runs
 * of slashes or backslashes into one separator, then matched against the tree one component at a
 * time. Apart from setupTestDirs, the operations that touch the tree first reach
 * internalLoadPersistedEntries, either directly or through search or mkdir. That call swaps in the
 * persisted tree once, and mutating operations then call persistEntries. Lookups write the
 * resolved path back into the FileEntry they return, so callers read path from the results.
 */
package com.cytavia.kmm.commons.platform.file

import com.cytavia.kmm.commons.platform.file.model.DirectoryState
import com.cytavia.kmm.commons.platform.file.model.FileEntry
import kotlinx.serialization.json.Json

/**
 * File system management utility. Note: all provided apis are not thread safe.
 */
object FileSystem {

    const val EOF = -1
    const val PATH_SEPARATOR_CHAR = '/'

    /**
     * Set after the first load attempt, even when nothing was loaded, so loading is not attempted
     * again.
     */
    private var loadedPersistedEntriesOnce = false

    /**
     * Replaced by the persisted tree on first access when loadPersistedEntries returns one; until
     * then it is an empty root named "/".
     */
    internal var rootDir = FileEntry("/")

    /**
     * Decoding skips JSON keys the model does not declare, and encoding writes properties even
     * when they hold their default values.
     */
    internal val jsonSerializer = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
    }

    /**
     * Performs a search on file system, search contains but does not locks any [FileEntry]
     */
    suspend fun search(path: String, initialDir: FileEntry? = null): FileEntry? {
        // Blank input cannot name any entry, so null is returned before the persisted tree is
        // loaded.
        if (path.isBlank()) {
            return null
        }
        internalLoadPersistedEntries()
        var currentDir = initialDir ?: rootDir
        val normalizedPathWithoutLast =
            normalizePath(path).trimEnd(PATH_SEPARATOR_CHAR).takeUnless { it.isBlank() } ?: "/"
        val pathNames = normalizedPathWithoutLast.split(PATH_SEPARATOR_CHAR)
        val visitStack = ArrayDeque<DirectoryState>()
        // Splitting an absolute path gives an empty first element; for example, "/a/b" becomes
        // ["", "a", "b"], so the first real name is at index 1.
        var pathIndex = 1

        // The visit stack holds the path already resolved to currentDir, starting at initialDir's
        // own path or at "/".
        visitStack.addLast(DirectoryState(0, null, initialDir?.path ?: "/"))

        while (true) {
            val currentDirState = visitStack.last()
            var i = currentDirState.index
            val currentPath = currentDirState.path
            val searchedFileName =
                pathNames[pathIndex].takeUnless { it.isBlank() } ?: "/"

            // Matches when the directory reached so far is itself the target, such as the root for
            // "/".
            if (currentPath == normalizedPathWithoutLast) {
                currentDir.path = currentPath
                return currentDir
            }

            var noMatchingDir = true
            while (i < currentDir.entries.size) {
                val f = currentDir.entries[i]
                // Joining onto "/" gives "//name", which normalizePath folds back to "/name".
                val fPath = normalizePath("$currentPath/${f.name}")
                if (fPath == normalizedPathWithoutLast) {
                    f.path = normalizedPathWithoutLast
                    return f
                }

                // Descends only into a directory named like the next path component; break makes
                // the outer loop rescan the child from index 0.
                if (f.isDir() && f.name == searchedFileName) {
                    noMatchingDir = false
                    pathIndex++
                    visitStack.addLast(DirectoryState(0, currentDir, fPath))
                    currentDir = f
                    break
                }

                i++
            }

            // no matching sub-directory on this level, the path doesn't exist
            if (noMatchingDir) {
                break
            }
        }
        return null
    }

    /**
     * Performs a deep search on file system, search contains but does not locks any [FileEntry]
     */
    suspend fun deepSearch(path: String): FileEntry? {
        if (path.isBlank()) {
            return null
        }
        internalLoadPersistedEntries()
        var currentDir = rootDir
        // Unlike search, this has no "/" fallback, so the root path trims to an empty string.
        val normalizedPathWithoutLast = normalizePath(path).trimEnd(PATH_SEPARATOR_CHAR)
        val visitStack = ArrayDeque<DirectoryState>()

        // Walks the whole tree depth-first, ignoring component names, and compares each entry's
        // built path with the target.
        visitStack.addLast(DirectoryState(0, null, "/"))

        while (true) {
            val currentDirState = visitStack.last()
            var i = currentDirState.index
            val currentPath = currentDirState.path

            if (currentPath == normalizedPathWithoutLast) {
                currentDir.path = currentPath
                return currentDir
            }

            var visited = false
            while (i < currentDir.entries.size) {
                val f = currentDir.entries[i]
                val fPath = normalizePath("$currentPath/${f.name}")
                if (fPath == normalizedPathWithoutLast) {
                    f.path = normalizedPathWithoutLast
                    return f
                }

                // The first directory found from the stored index is entered, and the scan of the
                // current level pauses here.
                if (f.isDir()) {
                    visited = true
                    visitStack.addLast(DirectoryState(0, currentDir, fPath))
                    currentDir = f
                    break
                }

                i++
            }

            // A directory with no further subdirectory to enter is finished, so control returns to
            // its parent.
            if (!visited) {
                if (currentDirState.parent != null) {
                    currentDir = currentDirState.parent
                    visitStack.removeLast()
                    val lastEl = visitStack.last()
                    // After popping, the parent's stored index is moved one step on, so the next
                    // pass resumes its scan further along.
                    visitStack[visitStack.size - 1] = lastEl.copy(index = lastEl.index + 1)
                } else {
                    // The root state has no parent, so an exhausted root ends the search with
                    // null.
                    break
                }
            }
        }
        return null
    }

    /**
     * @return whether a new file was created
     */
    suspend fun createNewFile(path: String): Boolean {
        internalLoadPersistedEntries()
        val normalizedPath = normalizePath(path)
        // A trailing slash on the raw path is rejected, because it names a directory rather than a
        // file.
        if (normalizedPath.isBlank() || normalizedPath == "/" || path.endsWith('/')) {
            throw Throwable("Invalid file path $path")
        }
        val pathWithoutTrailingSlash = normalizedPath.trimEnd(PATH_SEPARATOR_CHAR)
        val parentPath = parentPath(pathWithoutTrailingSlash) ?: "/"
        val fileName = pathName(pathWithoutTrailingSlash) ?: throw Throwable("File name must not be empty")
        // A missing parent throws here, whereas mkdir returns false in the same case.
        val parentDir = search(parentPath) ?: throw Throwable("Parent directory don't exists $parentPath")

        // An existing entry at that path leaves the tree unchanged and nothing is persisted.
        if (search(pathWithoutTrailingSlash, parentDir) != null) {
            return false
        }
        parentDir.createNewFile(fileName)
        persistEntries()
        return true
    }

    /**
     * Creates only a single new directory
     *
     * @return if the directory was created
     */
    suspend fun mkdir(path: String): Boolean {
        internalLoadPersistedEntries()
        val normalizedPath = normalizePath(path)
        if (normalizedPath.isBlank()) {
            throw Throwable("Invalid directory path $path")
        }
        if (normalizedPath == "/") {
            return false
        }
        val normalizedPathWithoutLast = normalizedPath.trimEnd(PATH_SEPARATOR_CHAR)
        val parentPath = parentPath(normalizedPathWithoutLast) ?: "/"
        val dirName = pathName(normalizedPathWithoutLast) ?: throw Throwable("Directory name must not be empty")
        // Creates only the last component, so a missing parent yields false; use mkdirs for nested
        // paths.
        val parentDir = search(parentPath) ?: return false

        if (search(path, parentDir) != null) {
            return false
        }
        parentDir.mkdir(dirName)
        persistEntries()
        return true
    }

    /**
     * Creates directories until the path point to a valid, existing directory
     *
     * @return whether all sub-dirs were created successfully, false if any error occurred
     */
    suspend fun mkdirs(path: String): Boolean {
        val normalizedPath = normalizePath(path)
        if (normalizedPath.isBlank()) {
            throw Throwable("Invalid directory path $path")
        }
        if (normalizedPath == "/") {
            return false
        }
        val normalizedPathWithoutLast = normalizedPath.trimEnd(PATH_SEPARATOR_CHAR)
        var pathName = ""

        // Builds growing prefixes; for "/a/b" it checks "/", then "/a", then "/a/b", creating any
        // that are missing, and stops with false at the first mkdir that fails.
        normalizedPathWithoutLast.split(PATH_SEPARATOR_CHAR).forEach {
            pathName = normalizePath("$pathName/$it")
            if (search(pathName) == null && !mkdir(pathName)) {
                return false
            }
        }
        return true
    }

    /**
     * Deletes either an empty dir or a single file
     *
     * @param path directory or file path to delete
     */
    suspend fun delete(path: String): Boolean {
        internalLoadPersistedEntries()
        val normalizedPath = normalizePath(path)
        // Compares the raw path, so an input such as "//" passes this check and proceeds to the
        // lookups below.
        if (path == "/") {
            //can't remove root
            return false
        }
        val normalizedPathWithoutLast = normalizedPath.trimEnd(PATH_SEPARATOR_CHAR)
        val parentPath = parentPath(normalizedPathWithoutLast) ?: return false
        val parent = search(parentPath) ?: return false
        val toDelete = search(normalizedPathWithoutLast) ?: return false
        val fileName = pathName(path) ?: return false

        // Deletes only a file or an empty directory; a non-empty directory yields false without
        // changes.
        return if (toDelete.isFile || (toDelete.isDir() && toDelete.entries.isEmpty())) {
            // Persists only when the parent reports an actual removal.
            parent.delete(fileName).also { if (it) persistEntries() }
        } else {
            false
        }
    }

    /**
     * Returns a list of files with path normalized
     */
    suspend fun listFiles(path: String): List<FileEntry> {
        internalLoadPersistedEntries()
        val dir = search(path) ?: throw Exception("Directory not found for given path $path")
        return dir.entries.map {
            // Sets each child's path from the directory path that search has just assigned; the
            // returned list holds those same entry objects.
            it.path = normalizePath("${dir.path}/${it.name}")
            return@map it
        }
    }

    /**
     * Adds a sample directory tree to the root directory
     */
    fun setupTestDirs() {
        // Adds to whatever rootDir holds now and neither loads nor persists, so a later first load
        // that returns a tree discards these entries.
        rootDir.entries.add(
            FileEntry(
                "Programming",
                entries = arrayListOf(
                    FileEntry("Project 1"),
                    FileEntry("Project 2"),
                    FileEntry("Project 3"),
                    FileEntry(
                        "Project 4",
                        entries = arrayListOf(
                            FileEntry("ActivityMain.kt", isFile = true),
                            FileEntry("ActivityMain2.kt", isFile = true)
                        )
                    ),
                    FileEntry("Project 5")
                )
            )
        )
    }

    suspend fun printStructure() {
        internalLoadPersistedEntries()
        println("rootDir: ${jsonSerializer.encodeToString(FileEntry.serializer(), rootDir)}")
    }

    suspend fun fileSize(path: String): Long {
        internalLoadPersistedEntries()
        // A missing path reports size 0, the same as an empty file.
        return search(path)?.size ?: 0L
    }

    suspend fun setFileSize(path: String, size: Long) {
        internalLoadPersistedEntries()
        // A missing path leaves the tree unchanged, but persistEntries still runs.
        search(path)?.size = size
        persistEntries()
    }

    /**
     * @return the path of the parent of [path], or null if it has none
     */
    fun parentPath(path: String, separatorChar: Char = PATH_SEPARATOR_CHAR): String? {
        val trimmedPath = normalizePath(path, separatorChar).trimEnd(separatorChar)
        val parts = trimmedPath.split(separatorChar)
        // A single-level path has a root parent; for example, "/a" splits to ["", "a"] and returns
        // "/".
        if (parts.size == 2 && trimmedPath.length > 1) {
            return separatorChar.toString()
        }
        // Drops the last part and rejoins the rest, so "/a/b" gives "/a", while "/" trims to ""
        // and gives null.
        return parts.filterIndexed { index, _ -> index < parts.size - 1 }
            .joinToString(separatorChar.toString())
            .takeUnless { it.isBlank() }
    }

    /**
     * @return the last name of [path], or null if it is blank
     */
    fun pathName(path: String, separatorChar: Char = PATH_SEPARATOR_CHAR): String? {
        val trimmedPath = normalizePath(path, separatorChar).trimEnd(separatorChar)
        // Takes the text after the last separator, so "/a/b/" gives "b", while "/" gives an empty
        // string and therefore null.
        return trimmedPath.substring(trimmedPath.lastIndexOf(separatorChar) + 1)
            .takeUnless { it.isBlank() }
    }

    fun normalizePath(path: String, separatorChar: Char = PATH_SEPARATOR_CHAR): String {
        // Only separators are collapsed, so "a\\\\b//c" becomes "a/b/c"; "." and ".." are kept,
        // and leading or trailing separators are not removed.
        return Regex("[\\\\/]+").replace(path, separatorChar.toString())
    }

    private suspend fun internalLoadPersistedEntries() {
        if (!loadedPersistedEntriesOnce) {
            // A null result from loadPersistedEntries keeps the current rootDir, including
            // anything added by setupTestDirs.
            rootDir = loadPersistedEntries() ?: rootDir
            loadedPersistedEntriesOnce = true
        }
    }
}
