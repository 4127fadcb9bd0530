package tr.com.pelmelin.vlstory.resolver

/**
 * Where the clips of a kind of story are kept: a directory of the app's private storage.
 */
class StorageConfig(val directoryName: String) {
    companion object {
        @JvmField
        val private_Default = StorageConfig("PrivateStory")
    }
}
