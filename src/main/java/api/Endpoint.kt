package api

enum class Endpoint(val method: String, val path: String) {
    UsersLogout("POST", "users/logout")
}
