package requests

enum class RequestDefaults(val timeoutMillis: Int) {
    DEFAULT(30000)
}
