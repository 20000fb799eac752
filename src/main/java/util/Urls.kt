package util

object Urls {
    const val START_URL = "https://www.example.com/"

    // api.url: another API server, as in tests
    val API_URL: String
        get() = System.getProperty("api.url") ?: "${START_URL}api/"
}
