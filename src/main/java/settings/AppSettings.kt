package settings

/** The app's build settings. */
class AppSettings private constructor(val version: String) {
    companion object {
        fun create() = AppSettings("1.0")
    }
}
