package params

object QueryParams {
    // "ScreenId" -> "screen_id"
    fun key(name: String): String {
        return name.replace(Regex("(?<=[a-z0-9])([A-Z])"), "_$1").lowercase()
    }
}
