package api

import org.json.JSONObject

data class AuthResponse(val authToken: String?, val clientId: String?, val uid: String?) {
    fun toJson() = JSONObject().put("auth_token", authToken).put("client_id", clientId).put("uid", uid).toString()

    companion object {
        // Throws JSONException unless the value holds auth_token, client_id and uid
        fun fromJson(json: String) = JSONObject(json).run { AuthResponse(getString("auth_token"), getString("client_id"), getString("uid")) }
    }
}
